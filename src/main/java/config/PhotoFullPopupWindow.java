/*
 * Shows an image in a full-screen, zoomable popup, either from a bitmap already in memory or by
 * loading a URL string through Glide. The constructor inflates the layout, wires the close button
 * and then takes one of two paths. With a bitmap it sets a background derived from the image and
 * shows the image at once, but it does not display the window, so the caller must call
 * showAtLocation itself. Without a bitmap it shows a spinner, starts the download and displays the
 * popup centred over the anchor's window.
 */
package config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.graphics.Palette;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import config.SildeDateTime.Constants;
import vn.velmeza.agrivinhlong3.R;

/**
 * PopupWindow for full image. Dismiss on touch outside or on back key
 */
public class PhotoFullPopupWindow extends PopupWindow {
    private static PhotoFullPopupWindow instance = null;
    SubsamplingScaleImageView photoView;
    ImageView imageView;
    Context mContext;
    View view;
    ProgressBar loading;
    ViewGroup parent;
    /**
     * anchor is read only on the URL path, where it supplies the window for showAtLocation.
     */
    public PhotoFullPopupWindow(Context context, int resource, View anchor, final String img, final Bitmap bitmap) {
        // The content view is inflated with a null root, so the MATCH_PARENT sizes passed here
        // decide the popup's size.
        super(((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_photo_full, null), LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // setElevation exists only from Lollipop, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(5.0f);
        }

        mContext = context;
        view = getContentView();
        ImageButton btn = (ImageButton) view.findViewById(R.id.ib_close);
        imageView = (ImageView) view.findViewById(R.id.img);
        // Close
        setOutsideTouchable(true);
        // Being focusable lets the window receive the back key, and together with outside
        // touchability this makes both back and outside taps dismiss it.
        setFocusable(true);
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        // This id comes from the cropper library's R class, not the app's, so popup_photo_full
        // must contain a view with that library id.
        photoView = (SubsamplingScaleImageView) view.findViewById(com.ttoworld.cropper.R.id.image);
        loading = (ProgressBar)view.findViewById(R.id.loading);
        // The container of the zoom view receives the blurred background on the bitmap path.
        parent = (ViewGroup) photoView.getParent();
        photoView.setZoomEnabled(true);
        if(bitmap != null){
            loading.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The bitmap is first scaled to 50 by 50, so Constants.fastblur works on only
                // 2,500 pixels; the result is then stretched over the container as its background.
                parent.setBackground(new BitmapDrawable(
                        mContext.getResources(), Constants.fastblur(Bitmap.createScaledBitmap(bitmap, 50, 50, true))));
            } else {
                // setBackground with a drawable needs Jelly Bean, so older devices get a flat
                // colour taken from the bitmap's palette instead.
                onPalette(Palette.from(bitmap).generate());
            }
            photoView.setImage(ImageSource.bitmap(bitmap));
        }else {
            loading.setIndeterminate(true);
            loading.setVisibility(View.VISIBLE);
            // Glide loads into the hidden imageView target, and the listener copies the decoded
            // bitmap into photoView. Returning false from both callbacks leaves Glide's normal
            // handling of the target in place.
            Glide.with(context).load(img).asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    // On failure the spinner stops animating but stays visible with a light grey
                    // background, which marks the error.
                    loading.setIndeterminate(false);
                    loading.setBackgroundColor(Color.LTGRAY);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    photoView.setImage(ImageSource.bitmap(resource));
                    loading.setVisibility(View.GONE);
                    return false;
                }
            }).into(imageView);
            // The popup appears immediately, before the download finishes, so the spinner is what
            // shows while loading.
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    @SuppressWarnings({"deprecation", "NewApi"})
    public void onPalette(Palette palette) {
        if (null != palette) {
            // This uses the grandparent of photoView, one level above the view the blur path
            // colours. Gray is used when the palette has no dark vibrant swatch.
            ViewGroup parent = (ViewGroup) photoView.getParent().getParent();
            parent.setBackgroundColor(palette.getDarkVibrantColor(Color.GRAY));
        }
    }

}
