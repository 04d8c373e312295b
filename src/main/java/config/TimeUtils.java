/*
 * Converts between epoch milliseconds, Date objects and text, using ten fixed day-month-year and
 * time patterns plus one ISO-style timestamp pattern. Every formatter is a shared static
 * SimpleDateFormat in the device's default zone, except frm, which the static block pins to UTC.
 * The parsing methods catch ParseException, print the trace and return a fallback that differs by
 * method: 0, an empty string, null, the current time or the input time. Callers must check for
 * these values rather than expect an exception.
 */
package config;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {
    private static SimpleDateFormat mFormatTimeDate = new SimpleDateFormat("HH:mm, dd-MM-yyyy");
    private static SimpleDateFormat mFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    private static SimpleDateFormat mFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    private static SimpleDateFormat mFormatEx = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
    private static SimpleDateFormat fmNoMonth = new SimpleDateFormat("dd/yyyy");
    private static SimpleDateFormat fmMonth = new SimpleDateFormat("MM");
    private static SimpleDateFormat fmDay = new SimpleDateFormat("dd-MM");
    private static SimpleDateFormat fm = new SimpleDateFormat("dd-MM-yyyy");
    private static SimpleDateFormat fmShortDate = new SimpleDateFormat("ddMMyy");
    private static SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
    /**
     * The trailing Z marks UTC, so the timestamp is read in UTC.
     */
    private static SimpleDateFormat frm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
        frm.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Equals 86,400,000. It is computed in int arithmetic, which fits without overflow, before
     * being widened to long.
     */
    public static long MILISECOND_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * Expects text in the dd-MM-yyyy HH:mm form, read in local time; text that does not parse
     * gives 0.
     */
    public static long convertToMili(String datetime) {
        try {
            Date dt = mFormatter.parse(datetime);
            return dt.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The month here is 1-based, because it becomes the MM text field, unlike Calendar's 0-based
     * months. Single-digit values give text such as 5-3 followed by the year, which the lenient
     * parser still accepts. The result is local midnight of that day.
     */
    public static long getMilisFromYearMonthDay(int year, int month, int day) {
        String date = day + "-" + month + "-" + year;
        try {
            Date dt = fm.parse(date);
            return dt.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String formatToDateTime(String datetime) {
        try {
            // Parsing and reformatting normalises the text: fields are re-padded, and the lenient
            // parser rolls out-of-range values into the next unit.
            return mFormat.format(mFormat.parse(datetime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Date formatStringToDateTime(String datetime) {
        try {
            return mFormat.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String convertMilisToDateTime(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return mFormat.format(calendar.getTime());
    }

    public static String convertMilisToTimeDate(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return mFormatTimeDate.format(calendar.getTime());
    }

    public static String convertMilisToMonth(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return fmMonth.format(calendar.getTime());
    }

    public static String convertMilisToDayNoMonth(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return fmNoMonth.format(calendar.getTime());
    }

    /**
     * Takes the calendar day from date and the hour and minute from time, both in local time.
     * Seconds and milliseconds are dropped, and time is returned unchanged if the parse fails.
     */
    public static long mergeTime(long date, long time) {
        String ssDate = fm.format(new Date(date));
        String ssTime = formatTime.format(new Date(time));
        Log.e("time ", ssDate + " " + ssTime);
        try {
            return mFormatter.parse(ssDate + " " + ssTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * The difference is measured from now, so a time in the past gives a negative input to
     * convertSecondToDay.
     */
    public static String getCountTime(long milis) {
        return convertSecondToDay(new Date(milis).getTime() - new Date().getTime());
    }

    public static String convertMiliToDay(long milis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milis);
        return fm.format(calendar.getTime());
    }

    public static String convertMiliToTime(long milis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milis);
        return formatTime.format(calendar.getTime());

    }

    /**
     * Only HH:mm is parsed, so the date part is the epoch day in the local zone. For example, in
     * UTC "01:00" gives 3,600,000.
     */
    public static long convertStringMiliTime(String milis) {
        long mili = 0;
        try {
            Date dt = formatTime.parse(milis);
            mili = dt.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mili;
    }

    public static Date formatStringToDate(String date) {
        try {
            return fm.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Falls back to the current time on failure, whereas formatStringToDate returns null.
     */
    public static long convertStringToMilis(String date) {
        try {
            return fm.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date().getTime();
    }

    /**
     * The input must carry seconds in the dd-MM-yyyy HH:mm:ss form; the output keeps only the
     * date.
     */
    public static String formatToDate(String date) {
        try {
            return fm.format(mFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatToDate(Date date) {
        return fm.format(date);
    }

    public static String formatToDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return fm.format(calendar.getTime());
    }

    public static String formatToShortDate(Date date) {
        return fmShortDate.format(date);
    }

    /**
     * Uses the underscore pattern, which has no spaces, dashes or colons, unlike
     * formatToDateTime(String).
     */
    public static String formatToDateTime(Date date) {
        return mFormatEx.format(date);
    }

    public static String convertMilisToString(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return mFormatter.format(calendar.getTime());
    }

    /**
     * frm reads the text as UTC but fm writes local time, so the day can shift: a value ending
     * T20:00:00.000Z shows as the next day in UTC+7.
     */
    public static String convertTimestampToString(String timestamp) {
        try {
            return fm.format(frm.parse(timestamp));
        } catch (ParseException e) {
            e.printStackTrace();
            return fm.format(new Date());
        }
    }

    public static String convertTimestampToDatetime(String timestamp) {
        try {
            return mFormat.format(frm.parse(timestamp));
        } catch (ParseException e) {
            e.printStackTrace();
            return mFormat.format(new Date());
        }
    }

    public static Date convertTimestampToDate(String timestamp) {
        try {
            return frm.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * The output is the same as convertMilisToString, including the date.
     */
    public static String convertMilisToHour(long mili) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mili);
        return mFormatter.format(calendar.getTime());
    }

    public static String convertMilisToDayMonth(long mili) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mili);
        return fmDay.format(calendar.getTime());
    }

    /**
     * Hours are omitted when zero, minutes are not padded and seconds are padded to two digits.
     * For example, 3,725,000 gives 1 hour, remainder 125,000, so 2 minutes and 5 seconds, printed
     * as "1:2:05"; 65,000 prints as "1:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        return finalTimerString + minutes + ":" + secondsString;
    }

    /**
     * Under 86,400 seconds the result is unpadded hour:minute, so 3,780,000 becomes 3,780 seconds
     * and prints as "1:3". Longer spans print whole days, truncated by the integer division before
     * Math.round, so 172,800,000 prints as "2 ngày".
     */
    public static String convertSecondToDay(long milisecond) {
        long second = milisecond / 1000;
        if (second < 86400) {
            int hour = (int) (second / 3600);
            int minute = (int) ((second % 3600) / 60);
            return hour + ":" + minute;
        } else {
            long millsDiff = Math.round(second / 86400);
            return millsDiff + " ngày";
        }
    }
    /**
     * The day count is truncated by the integer division, so 129,600,000 (a day and a half) gives
     * 1.
     */
    public static int convertMilisToDay(long milisecond) {
        long second = milisecond / 1000;
        return Math.round(second / 86400);
    }
}
