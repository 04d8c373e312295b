package config;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Picks a picture from the gallery for an activity, which gets it back in onActivityResult with
 * request code 1.
 */
public class ImageUtils {
    public static final int REQUEST_IMAGE = 1;
    private final Activity activity;

    public ImageUtils(Activity activity) {
        this.activity = activity;
    }

    public void getImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * The picture at uri, or null when it can't be read.
     */
    public Bitmap getBitmap(Uri uri) {
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            ErrorUtils.logError(e);
            return null;
        }
    }
}
