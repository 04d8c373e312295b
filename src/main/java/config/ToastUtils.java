/*
 * Shows long toasts from anywhere without passing a Context, once init has stored the application
 * context.
 */
package config;

import android.content.Context;
import android.widget.Toast;

/**
 * Long toasts shown with the application context that init gives.
 */
public class ToastUtils {
    /**
     * Stays null until init runs, so a toast shown before then has no context.
     */
    private static Context context;

    public static void init(Context context) {
        ToastUtils.context = context.getApplicationContext();
    }

    public static void longToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void longToast(int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
    }
}
