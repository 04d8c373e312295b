package config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Utils {

    public interface GetSuccess {
        void onPostExcute(JSONObject response);

        /**
         * path is the server path of an upload, or the local file of a download.
         */
        void onPostExcute(String url, String path);

        void onError(VolleyError error);
    }

    /**
     * A stored server path as the address it is served at; addresses and local files stay as they
     * are.
     */
    public static String convertString(String path) {
        if (path == null || path.startsWith("http") || path.startsWith("file:")
                || path.startsWith("content:") || path.startsWith("/")) {
            return path;
        }
        return Config.getInstance().getImageUrl() + path;
    }

    /**
     * Fetches url into the app's files and answers, on the main thread, with the local path.
     */
    public static void downloadFile(final Context context, final String url, final GetSuccess getSuccess) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = new File(context.getFilesDir(), url.substring(url.lastIndexOf('/') + 1));
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getSuccess.onPostExcute(url, file.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getSuccess.onError(new VolleyError(e));
                        }
                    });
                }
            }
        }).start();
    }
}
