/*
 * Lets the user pick a date and a time of day in a support-library dialog. Builder collects the
 * fragment manager, listener, start date and clock style, and build copies them into an immutable
 * picker. showw then creates a PickerDialog, hands it that picker through a field and shows it.
 * PickerDialog's onCreateDialog stacks a DatePicker above a TimePicker, both preset from the start
 * date, and its buttons report back to the listener.
 */
package config.SildeDateTime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog to pick a date and a time of day, built with Builder and shown with showw.
 */
public class SlideDateTimePicker {
    private final FragmentManager fragmentManager;
    private final SlideDateTimeListener listener;
    private final Date initialDate;
    private final boolean is24HourTime;

    private SlideDateTimePicker(Builder builder) {
        fragmentManager = builder.fragmentManager;
        listener = builder.listener;
        // With no start date, the picker uses now, taken when build runs rather than when the
        // dialog appears.
        initialDate = builder.initialDate == null ? new Date() : builder.initialDate;
        is24HourTime = builder.is24HourTime;
    }

    public void showw() {
        PickerDialog dialog = new PickerDialog();
        // The picker is set before show so that onCreateDialog can read it; it is not saved with
        // the fragment's state.
        dialog.picker = this;
        dialog.show(fragmentManager, "SlideDateTimePicker");
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;
        /**
         * This stays false unless set, and the time picker then uses a 12-hour clock.
         */
        private boolean is24HourTime;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            this.is24HourTime = is24HourTime;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    /**
     * The date above the time; OK hands the listener both as one Date.
     */
    public static class PickerDialog extends DialogFragment {
        private SlideDateTimePicker picker;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (picker == null) {
                // Recreated by Android without its picker: nothing to pick for.
                dismissAllowingStateLoss();
                // The empty dialog only meets the non-null return, since this fragment is already
                // being dismissed.
                return new AlertDialog.Builder(getActivity()).create();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(picker.initialDate);
            final DatePicker datePicker = new DatePicker(getActivity());
            // Calendar.MONTH is zero-based, as DatePicker expects, so no conversion is needed;
            // March, for example, passes as 2.
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            final TimePicker timePicker = new TimePicker(getActivity());
            timePicker.setIs24HourView(picker.is24HourTime);
            // HOUR_OF_DAY runs from 0 to 23 whatever the clock style; the picker displays it as
            // 12-hour when asked.
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(datePicker);
            layout.addView(timePicker);
            return new AlertDialog.Builder(getActivity())
                    .setView(layout)
                    .setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar picked = Calendar.getInstance();
                            // Seconds and milliseconds are zeroed, so picking 14:05 on the fifth
                            // of March gives exactly that minute, with nothing left over from the
                            // current time that Calendar.getInstance started with.
                            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                            picked.set(Calendar.MILLISECOND, 0);
                            picker.listener.onDateTimeSet(picked.getTime());
                        }
                    })
                    .setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the Hủy button calls onDateTimeCancel; closing the dialog
                            // another way, such as the back key or tapping outside, reports
                            // nothing.
                            picker.listener.onDateTimeCancel();
                        }
                    })
                    .create();
        }
    }
}
