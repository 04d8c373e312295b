/*
 * Binds a list of stored picture paths to ImageViews. Each path goes through Utils.convertString,
 * is loaded with Glide, and opens a PhotoFullPopupWindow with the same string when tapped. The
 * list is kept by reference, not copied.
 */
package vn.velmeza.agrivinhlong3.main.feature.bug;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import config.PhotoFullPopupWindow;
import config.Utils;

import java.util.List;

import vn.velmeza.agrivinhlong3.R;

/**
 * A report's pictures in a strip; a tap shows one full size.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Viewholder> {
    private Context context;
    private List<String> imageList;

    public ImageAdapter(Context context, List<String> images) {
        this.context = context;
        imageList = images;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Viewholder(LayoutInflater.from(context).inflate(R.layout.item_bug_image, parent, false));
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        // Converted once per bind, so the thumbnail and the popup use the same string.
        final String url = Utils.convertString(imageList.get(position));
        Glide.with(context).load(url).into(holder.img);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is opened against the tapped view, with null as its last argument.
                new PhotoFullPopupWindow(context, R.layout.popup_photo_full, v, url, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One tile per stored path; an empty list shows nothing.
        return imageList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        private ImageView img;

        public Viewholder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
