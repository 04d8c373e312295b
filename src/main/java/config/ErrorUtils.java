/*
 * Reports exceptions and messages either to the user as long toasts or to the Android log. A null
 * or empty exception message is handled the same way throughout. The Context-taking methods need a
 * context that can show a Toast; the logError variants write only to logcat or standard error.
 */
package config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class ErrorUtils {
    public static void showError(Context context, Exception e){
        // A null or empty message leaves msg null, so no toast appears, but the stack trace is
        // still printed.
        String msg = null;
        if(!TextUtils.isEmpty(e.getMessage())){
            msg = e.getMessage();
        }
        if(msg !=null)
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        e.printStackTrace();
    }
    public static void showError(Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
    /**
     * Returns the toast without showing it, so the caller chooses when to show or cancel it.
     */
    public static Toast getErrorToast(Context context, String msg){
        return Toast.makeText(context, msg, Toast.LENGTH_LONG);
    }
    public static void logError(String TAG, Exception e) {
        // The empty default keeps Log.e from receiving a null message, and the throwable is still
        // passed so its stack trace is logged.
        String msg = "";
        if(!TextUtils.isEmpty(e.getMessage())){
            msg = e.getMessage();
        }
        Log.e(TAG, msg, e);
    }
     public static void logError(String TAG, String msg) {
         if(TextUtils.isEmpty(msg)){
             msg = "";
         }
        Log.e(TAG, msg);
    }
    public static void logError(Exception e) {
        e.printStackTrace();
    }

}
