package config;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Reads a picked picture, scales it down to at most MAX pixels a side into a file of the app's
 * and hands the listener that file's Uri (null when the picture can't be read).
 * Executed with (ImageUtils, Uri).
 */
public class ReceiveUriScaledBitmapTask extends AsyncTask<Object, Void, Uri> {
    private static final int MAX = 1024;
    private final ReceiveUriScaledBitmapListener listener;

    public interface ReceiveUriScaledBitmapListener {
        void onUriScaledBitmapReceived(Uri uri);
    }

    public ReceiveUriScaledBitmapTask(ReceiveUriScaledBitmapListener listener) {
        this.listener = listener;
    }

    @Override
    protected Uri doInBackground(Object... params) {
        Bitmap bitmap = ((ImageUtils) params[0]).getBitmap((Uri) params[1]);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) MAX / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        try {
            File file = File.createTempFile("picked", ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            ErrorUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        listener.onUriScaledBitmapReceived(uri);
    }
}
