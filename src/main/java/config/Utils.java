/*
 * Helpers for server media and files: they turn stored paths into addresses, upload a local
 * picture, audio, video or file, and download a file, with a few device checks and number formats.
 * Uploads and downloads each run on a new thread. Each reports through GetSuccess on the main
 * thread via a Handler, so callers may touch views in the callbacks. Every address comes from
 * Config, so Config.init must have run, and a later saveServerUrl changes where the next call
 * goes. convertString also turns an upload's stored path into the url handed to onPostExcute.
 */
package config;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Utils {

    /**
     * Callbacks for upload and download; the code here only ever calls the two-string onPostExcute
     * and onError, both on the main thread.
     */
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
        // Addresses and local files pass through, and null comes back as null; for example
        // "img/a.jpg" becomes the image base plus "img/a.jpg", which after saveServerUrl(base) is
        // base + "portal/public/img/a.jpg".
        if (path == null || path.startsWith("http") || path.startsWith("file:")
                || path.startsWith("content:") || path.startsWith("/")) {
            return path;
        }
        return Config.getInstance().getImageUrl() + path;
    }

    /**
     * Where the device is taken to be when it knows no position: the province's centre, Vĩnh Long
     * city.
     */
    public static Location getLocation() {
        Location location = new Location("");
        location.setLatitude(10.2537);
        location.setLongitude(105.9722);
        return location;
    }

    /**
     * The address Android's Geocoder gives for the point, or the point itself when it gives none.
     */
    public static String getAddress(Context context, double lat, double lng) {
        try {
            // Geocoder is asked for at most one result; an empty list or an address with no lines
            // falls through to the coordinates.
            List<Address> addresses = new Geocoder(context).getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            ErrorUtils.logError(e);
        }
        // Locale.US keeps a dot as the decimal sign whatever the device language, e.g. lat 10.5
        // gives "10.50000".
        return String.format(Locale.US, "%.5f, %.5f", lat, lng);
    }

    public static void callPhone(Context context, String phone) {
        // ACTION_CALL dials at once instead of opening the dialer, so the app must hold the
        // CALL_PHONE permission or startActivity throws.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A distance in metres as kilometres, to one decimal.
     */
    public static String convertKm(double metres) {
        // For example 2340 metres gives "2.3 km"; Locale.US fixes the dot.
        return String.format(Locale.US, "%.1f km", metres / 1000);
    }

    /**
     * An export's path as the address the server serves it at.
     */
    public static String convertStringData(String path) {
        // Unlike convertString, only http addresses pass through; any other path, even a local
        // one, gets the export base in front.
        if (path == null || path.startsWith("http")) {
            return path;
        }
        return Config.getInstance().getExcelUrl() + path;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Sends the picture at localPath (a path or a file: or content: address) to the server, which
     * answers the path it is stored at.
     */
    public static void upLoad(Context context, String localPath, GetSuccess getSuccess) {
        // The stored name is the last segment of localPath, e.g. "/a/b/c.jpg" goes up as "c.jpg".
        upload(context, "image_upload", Uri.parse(localPath).getLastPathSegment(), localPath, getSuccess);
    }

    public static void upLoadAudio(Context context, String localPath, GetSuccess getSuccess) {
        upload(context, "audio_upload", Uri.parse(localPath).getLastPathSegment(), localPath, getSuccess);
    }

    public static void upLoadVideo(Context context, String localPath, GetSuccess getSuccess) {
        upload(context, "video_upload", Uri.parse(localPath).getLastPathSegment(), localPath, getSuccess);
    }

    /**
     * A file to share: the server keeps it as name_N + ext, so its name can be shown again.
     */
    public static void upLoadFile(Context context, String name, String ext, String localPath, GetSuccess getSuccess) {
        // Here the caller chooses the name, so name "report" with ext ".pdf" goes up as
        // "report.pdf".
        upload(context, "file_upload", name + ext, localPath, getSuccess);
    }

    private static void upload(final Context context, final String dir, final String name, final String localPath,
                               final GetSuccess getSuccess) {
        // Made before the thread starts and bound to the main looper, so results reach the main
        // thread whichever thread called.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(localPath);
                    // A plain path has no scheme and is opened as a file; file: and content:
                    // addresses go through the ContentResolver.
                    InputStream in = uri.getScheme() == null ? new FileInputStream(localPath)
                            : context.getContentResolver().openInputStream(uri);
                    HttpURLConnection connection = (HttpURLConnection) new URL(Config.getInstance().getServerUrl()
                            + "upload?dir=" + dir + "&name=" + URLEncoder.encode(name, "UTF-8")).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    OutputStream out = connection.getOutputStream();
                    copy(in, out);
                    // Closing out ends the request body before the answer is read.
                    out.close();
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    copy(connection.getInputStream(), answer);
                    // The answer must hold data.path; bad JSON or a missing key throws and ends in
                    // onError just like a network failure.
                    final String path = new JSONObject(answer.toString("UTF-8")).getJSONObject("data").getString("path");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The caller gets the full address to show and the raw stored path to
                            // save or send on to the server.
                            getSuccess.onPostExcute(convertString(path), path);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every failure, from opening the file to parsing the answer, is
                            // wrapped as a VolleyError so uploads and downloads share one error
                            // callback.
                            getSuccess.onError(new VolleyError(e));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Copies in to out and closes in; out stays open.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // The loop stops at end of stream (-1) or on a read of zero bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Only in is closed here; callers close out themselves, as upload and download do.
        in.close();
    }

    /**
     * Fetches url into the app's files and answers, on the main thread, with the local path.
     */
    public static void downloadFile(Context context, String url, GetSuccess getSuccess) {
        download(context.getFilesDir(), url, getSuccess);
    }

    /**
     * Fetches url into the device's downloads, with a waiting dialog while it comes.
     */
    public static void downloadFileProgress(Context context, String url, final GetSuccess getSuccess) {
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage("Đang tải xuống...");
        progress.show();
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable, so the file then
        // goes to internal storage.
        download(folder != null ? folder : context.getFilesDir(), url, new GetSuccess() {
            @Override
            public void onPostExcute(JSONObject response) {
            }

            @Override
            public void onPostExcute(String url, String path) {
                // The dialog is dismissed on success and on error before the caller hears back, so
                // it never stays open.
                progress.dismiss();
                getSuccess.onPostExcute(url, path);
            }

            @Override
            public void onError(VolleyError error) {
                progress.dismiss();
                getSuccess.onError(error);
            }
        });
    }

    private static void download(final File folder, final String url, final GetSuccess getSuccess) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The local name is the text after the last '/', e.g. ".../excel/list.xlsx" is
                    // saved as list.xlsx, overwriting any file of that name in folder.
                    final File file = new File(folder, url.substring(url.lastIndexOf('/') + 1));
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    OutputStream out = new FileOutputStream(file);
                    copy(connection.getInputStream(), out);
                    out.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The url passed back is the one fetched, and the path is the saved
                            // file's absolute path.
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
