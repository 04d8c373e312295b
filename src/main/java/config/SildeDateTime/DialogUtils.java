package config.SildeDateTime;

import android.content.Context;
import android.widget.Toast;

public class DialogUtils {

    /**
     * Shows the message for a long while.
     */
    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
