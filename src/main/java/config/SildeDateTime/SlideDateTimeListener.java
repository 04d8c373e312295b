package config.SildeDateTime;

import java.util.Date;

/**
 * Hears what the user picked on a SlideDateTimePicker.
 */
public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    /**
     * The picker was closed without a choice; nothing happens unless overridden.
     */
    public void onDateTimeCancel() {
    }
}
