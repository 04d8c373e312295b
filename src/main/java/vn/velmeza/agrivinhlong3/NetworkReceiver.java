/*
 * Reacts to connectivity broadcasts by recording whether any network is connected and, when one
 * is, pushing pending data and unsent chat messages to the server. onReceive refreshes the shared
 * Gson and calls checkInternetConenction, which writes the result to the static internet_status
 * and to Config. When online it calls JsonResult.requestSendData at once and again ten seconds
 * later, and starts the message chain in uploadMessage. Each chain step takes one unsent message
 * from Database, uploads any media first through Utils, then posts the message with sendMessage,
 * which deletes it locally and calls uploadMessage for the next one. The static sending flag marks
 * a chain in progress, and the error paths of the dispatched steps clear it so a later broadcast
 * can start over.
 */
package vn.velmeza.agrivinhlong3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import config.Config;
import config.JsonResult;
import config.Utils;
import config.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.database.Database;
import vn.velmeza.agrivinhlong3.main.feature.chat.ActivityChat;
import vn.velmeza.agrivinhlong3.object.Message;

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Static result of the latest check: true when at least one network reported CONNECTED, and
     * cleared at the start of every check.
     */
    public static boolean internet_status = false;

    public static void checkInternetConenction(final Context context) {
        // Resetting first stops a true value from an earlier broadcast from surviving a check that
        // finds nothing connected; if the ConnectivityManager is null, the flag stays false and
        // Config is left unchanged.
        internet_status = false;
        ConnectivityManager check = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (check != null) {
            NetworkInfo[] info = check.getAllNetworkInfo();
            // A single CONNECTED entry among all networks is enough, and later entries cannot turn
            // the flag back off.
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        internet_status = true;

                    }
            if (internet_status) {
                Config.getInstance().saveIsNetwork(true);
                Log.e("ok ", "yes");
                // Data is sent only once Config holds a type, which SplashActivity.signedIn sets
                // to "user"; all three callbacks ignore the outcome.
                if (ValidationUtils.checkDataInput(Config.getInstance().getType())) {
                    JsonResult.requestSendData(context, Config.getInstance().getUserId(), new JsonResult.GetSuccess() {
                        @Override
                        public void onResponse(JSONObject response) throws JSONException {
                        }

                        @Override
                        public void onResponse(String response) throws JSONException {

                        }

                        @Override
                        public void onError(VolleyError response) throws JSONException {

                        }
                    });
                }
                // The Handler posts to the calling thread's looper, and after 10000 ms (10 s) the
                // type is read again, so the second send depends on Config at that moment rather
                // than at the first check.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ValidationUtils.checkDataInput(Config.getInstance().getType())) {
                            JsonResult.requestSendData(context, Config.getInstance().getUserId(), new JsonResult.GetSuccess() {
                                @Override
                                public void onResponse(JSONObject response) throws JSONException {
                                }

                                @Override
                                public void onResponse(String response) throws JSONException {

                                }

                                @Override
                                public void onError(VolleyError response) throws JSONException {

                                }
                            });
                        }

                    }
                }, 10000);
                // Starts draining unsent chat messages. Each successful send calls uploadMessage
                // again, so messages go out one at a time in the order the database returns them.
                // A chain already under way is not started twice.
                if (!sending) {
                    uploadMessage(context);
                }

            } else {
                // Offline only updates Config; a chain already running keeps going until its own
                // callbacks end it.
                Config.getInstance().saveIsNetwork(false);
                Log.e("no", "no");
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("xo ", "ok ");
        // The static gson is assigned only here, and sendMessage's logging reads it. So
        // sendMessage must run after at least one broadcast has been received.
        gson = new Gson();
        // Any exception thrown during the check is dropped so the receiver returns normally;
        // exceptions inside the network callbacks happen later and are not caught here.
        try {
            checkInternetConenction(context);

        } catch (Exception e) {
        }
    }

    private static int total, current;
    /**
     * True from the start of a chain until it runs out of messages or a step fails.
     */
    private static boolean sending;

    /**
     * Picks the next unsent message for the room open in ActivityChat, falling back to room "0"
     * when checkDataInput rejects that id, and starts the upload step for its type.
     */
    private static void uploadMessage(final Context context) {
        Log.e("xzi upload ", "ipd a");
        String idroom = ActivityChat.idroom;
        if (!ValidationUtils.checkDataInput(idroom)) {
            idroom = "0";
        }
        final Message message = Database.getInstance().getMessageNotSend(idroom);
        // Setting the flag before any upload starts means a broadcast arriving mid-chain sees it
        // and does not begin a second chain; a getIsUp() value other than 1 means nothing is
        // waiting, so the chain ends here.
        sending = message.getIsUp() == 1;
        if (message.getIsUp() == 1) {
            Log.e("zo ", "omk " + message.getType() + " " + message.getNoidung());
            total = 0;
            current = 0;
            // Types 1 to 3 first upload the local file whose path is in getNoidung() and then send
            // the message carrying the returned URL; type 0 is sent unchanged.
            switch (message.getType()) {
                case 0:
                    sendMessage(context, message);
                    break;
                case 1:
                    uploadImage(context, message);
                    break;
                case 2:
                    uploadAudio(context, message);
                    break;
                case 3:
                    uploadFile(context, message);
                    break;
                // An unknown type ends the chain without deleting the message, so it stays in the
                // database.
                default:
                    sending = false;

            }

        }
    }

    /**
     * Uploads the video at the message's path and, on success, replaces that path with the
     * returned URL before sending.
     */
    private static void uploadVideo(final Context context, final Message message) {
        Utils.upLoadVideo(context, message.getNoidung(), new Utils.GetSuccess() {
            @Override
            public void onPostExcute(JSONObject response) {

            }

            @Override
            public void onPostExcute(String id, String url) {
                message.setNoidung(url);
                sendMessage(context, message);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    private static void uploadImage(final Context context, final Message message) {
        Log.e("data noi dung ", message.getNoidung());
        Utils.upLoad(context, message.getNoidung(), new Utils.GetSuccess() {
            @Override
            public void onPostExcute(JSONObject response) {

            }

            @Override
            public void onPostExcute(String id, String url) {
                Log.e("data res ", url);
                message.setNoidung(url);
                sendMessage(context, message);
            }

            @Override
            public void onError(VolleyError error) {
                // A failed upload ends the chain; the message is not deleted, so a later broadcast
                // can pick it up again.
                sending = false;
            }

        });
    }

    private static void uploadAudio(final Context context, final Message message) {
        Utils.upLoadAudio(context, message.getNoidung(), new Utils.GetSuccess() {
            @Override
            public void onPostExcute(JSONObject response) {

            }

            @Override
            public void onPostExcute(String id, String url) {
                Log.e("data res ", url);
                message.setNoidung(url);
                sendMessage(context, message);
            }

            @Override
            public void onError(VolleyError error) {
                // Same as the image case: the chain stops and the message is kept.
                sending = false;
            }

        });
    }
    public static  String getNameFile(String path)
    {
        // Returns everything after the last '/'; with no '/' lastIndexOf gives -1, so the whole
        // string comes back, e.g. "/x/a.pdf" gives "a.pdf" and "a.pdf" stays "a.pdf".
        return path.substring(path.lastIndexOf("/")+1);
    }
    /**
     * A name without a '.' has an empty ext. Example: "/sdcard/My file.pdf" gives ext ".pdf" and
     * name "My_file", with spaces replaced by underscores.
     */
    private static void uploadFile(final Context context, final Message message) {
        String file= getNameFile(message.getNoidung());
        int dot = file.lastIndexOf(".") < 0 ? file.length() : file.lastIndexOf(".");
        String ext = file.substring(dot,file.length());
        file= file.substring(0, dot).replace(" ", "_");
        // The cleaned base name and the extension go separately, and the unchanged path is passed
        // as well.
        Utils.upLoadFile(context, file, ext, message.getNoidung(), new Utils.GetSuccess() {
            @Override
            public void onPostExcute(JSONObject response) {

            }

            @Override
            public void onPostExcute(String id, String url) {
                Log.e("data res ", url);
                message.setNoidung(url);
                sendMessage(context, message);
            }

            @Override
            public void onError(VolleyError error) {
                sending = false;
            }

        });
    }

    private static Gson gson;

    /**
     * Posts the message through JsonResult.createMessage; a response code of 1000 counts as stored
     * and continues the chain.
     */
    private static void sendMessage(final Context context, final Message message) {
        Log.e("zo create ", "zo ");
        JsonResult.createMessage(context, message, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    // The server's copy, parsed from "data", replaces the local one in the open
                    // chat's adapter so the list shows the stored version.
                    Message sent = new Gson().fromJson(response.getString("data"), Message.class);
                    Log.e("messag ", gson.toJson(sent));
                    Log.e("messag 4", gson.toJson(message));
                    // equalsIgnoreCase returns false when ActivityChat.idroom is null, so with no
                    // chat open or another room shown the message is only removed from the
                    // database.
                    if (message.getIdphong().equalsIgnoreCase(ActivityChat.idroom) && ActivityChat.adapterChat != null) {
                        ActivityChat.adapterChat.changeMessage(message, sent);
                    }
                    // Deleting before the recursive call keeps uploadMessage from picking the same
                    // message again.
                    Database.getInstance().deleteMessage(message.getId());
                    uploadMessage(context);

                } else {
                    // Any other code ends the chain and keeps the message.
                    sending = false;
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {
                sending = false;
            }
        });
    }

}
