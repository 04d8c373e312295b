/*
 * Builds a confirm-or-cancel dialog fragment. newInstance stores the message in the fragment's
 * arguments, and the two setters keep the button listeners in plain fields. onCreateDialog reads
 * both when the dialog is created, so the listeners must be set before the dialog is shown.
 */
package config;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A question the user confirms or cancels; each answer runs the listener set for it.
 */
public class AlertDialog extends DialogFragment {
    private DialogInterface.OnClickListener positive;
    private DialogInterface.OnClickListener negative;

    public static AlertDialog newInstance(String message) {
        AlertDialog dialog = new AlertDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setPositiveButton(DialogInterface.OnClickListener listener) {
        positive = listener;
    }

    public void setNegativeButton(DialogInterface.OnClickListener listener) {
        negative = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener still shows its button, and tapping that button just closes the dialog.
        return new android.app.AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton("Đồng ý", positive)
                .setNegativeButton("Hủy", negative)
                .create();
    }
}
