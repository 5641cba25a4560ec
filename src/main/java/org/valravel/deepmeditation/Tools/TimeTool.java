/*
 * Static helpers that turn second or millisecond counts and epoch timestamps into short display
 * strings. These are spans such as "1 hrs 2 mins", clock-style "m:ss" and "mm:ss", relative ages
 * like "3 mins ago", 12-hour times, and day labels that collapse to "Today" or "Yesterday".
 * Calendar-based methods use the device's default time zone and locale. The methods share only the
 * millisecond constants and no mutable state, so they can be called in any order.
 */
package org.valravel.deepmeditation.Tools;

import java.util.Calendar;
import java.util.Locale;

public class TimeTool {
    /**
     * Only getTimeAgo reads these; DAY_MILLIS is 86,400,000, which still fits in an int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Hours wrap at 24, so whole days are dropped, and zero parts are omitted. Each part is added
     * with a trailing space that is trimmed at the end: 3725 gives "1 hrs 2 mins 5 secs ",
     * returned as "1 hrs 2 mins 5 secs".
     */
    public static String getTimeDuration(long timeInSeconds) {
        int secs = (int) timeInSeconds % 60;
        int mins = (int) (timeInSeconds/60 % 60);
        int hrs = (int) (timeInSeconds/3600 % 24);
        String duration = "";

        if(hrs > 1) duration += hrs + " hrs ";
        else if(hrs == 1) duration += hrs + " hrs ";

        if(mins > 1) duration += mins + " mins ";
        else if(mins == 1) duration += mins + " mins ";

        if(secs > 1) duration += secs + " secs ";
        else if(secs == 1) duration += secs + " secs ";

        // Zero input, or an exact multiple of a day, would leave nothing, so fall back to "0 secs
        // " before trimming; this also keeps substring from failing on an empty string.
        if (duration.equals("")) duration = "0 secs ";
        duration = duration.substring(0, duration.length()-1);

        return duration;
    }

    public static String getTimeAgo(long time) {
        // Values below 10^12 are taken as seconds and scaled to milliseconds, so 1,700,000,000
        // seconds and 1,700,000,000,000 ms land on the same instant.
        if (time < 1000000000000L) time *= 1000;

        long now = System.currentTimeMillis();
        // Future or non-positive times give null, which callers must handle.
        if (time > now || time <= 0) return null;

        final long diff = now - time;
        // Under one minute gives "now", and 50 to 89 minutes round to "1 hrs ago". Other buckets
        // use truncating integer division, so a 130-minute gap gives "2 hrs ago" and 50 hours
        // gives "2 days ago".
        if (diff < MINUTE_MILLIS) return "now";
        else if (diff < 2 * MINUTE_MILLIS) return "1 min ago";
        else if (diff < 50 * MINUTE_MILLIS) return diff / MINUTE_MILLIS + " mins ago";
        else if (diff < 90 * MINUTE_MILLIS) return "1 hrs ago";
        else if (diff < 24 * HOUR_MILLIS) return diff / HOUR_MILLIS + " hrs ago";
        else if (diff < 48 * HOUR_MILLIS) return "1 day ago";
        else return diff / DAY_MILLIS + " days ago";
    }

    /**
     * Minutes are not capped at 60, so 3,725,000 ms becomes "62:05"; single-digit seconds get a
     * leading zero.
     */
    public static String millisecondToDuration(long durationInMillis) {
        long secs = durationInMillis/1000;
        long mins = secs/60;
        secs %= 60;

        String convertedSecs = Long.toString(secs);
        convertedSecs = convertedSecs.length() >= 2 ? convertedSecs.substring(0,2) : "0" + convertedSecs;

        return mins + ":" + convertedSecs;
    }

    /**
     * Calendar.HOUR runs 0 to 11, so 0 is shown as 12, and an AM_PM value of 1 marks afternoon;
     * 13:05 local time becomes "1:05 PM".
     */
    public static String timestampToTime(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        String strTimeHour = String.valueOf(cal.get(Calendar.HOUR));
        if(strTimeHour.equals("0")) strTimeHour = "12";
        String strTimeMin = String.valueOf(cal.get(Calendar.MINUTE));
        String strAmPm = cal.get(Calendar.AM_PM) == 1 ? "PM" : "AM";

        if(strTimeMin.length()==1){
            strTimeMin = "0" + strTimeMin;
        }
        return strTimeHour + ":" + strTimeMin + " " + strAmPm;
    }

    /**
     * Today and yesterday are formatted the same way as the timestamp and compared as strings. The
     * match is therefore by calendar day in the default time zone, not by a 24-hour window.
     */
    public static String timestampToDate(long timestamp) {
        Calendar cal = Calendar.getInstance();
        String todayDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        String todayMonth = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        String todayYear = String.valueOf(cal.get(Calendar.YEAR));
        String todayDate = todayDay + " " + todayMonth + " " + todayYear;

        // Adding -1 to DAY_OF_YEAR also rolls the month and year back, so on 1 January yesterday
        // is 31 December of the year before.
        cal.add(Calendar.DAY_OF_YEAR, -1);
        String yesterdayDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        String yesterdayMonth = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        String yesterdayYear = String.valueOf(cal.get(Calendar.YEAR));
        String yesterdayDate = yesterdayDay + " " + yesterdayMonth + " " + yesterdayYear;

        cal.setTimeInMillis(timestamp);
        String strDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        String strMonth = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        String strYear = String.valueOf(cal.get(Calendar.YEAR));
        String strDate = strDay + " " + strMonth + " " + strYear;

        if(strDate.equals(todayDate)) return "Today";
        else if(strDate.equals(yesterdayDate)) return "Yesterday";
        else return strDate;
    }

    /**
     * Hours are dropped, so 3725 gives "02:05". For negative input both parts carry the sign: -75
     * gives secs -15 and mins -1. The "-1" is padded to "0-1", producing "0-1:-15", which the
     * final step folds into "-01:15".
     */
    public static String secondsToTime(long durationInSeconds) {
        long secs = durationInSeconds%60;
        long mins = durationInSeconds/60%60;

        // Build the string
        String strSecs = String.valueOf(secs);
        strSecs = strSecs.length()==1 || strSecs.contains("-") && strSecs.length()==2 ? "0" + strSecs : strSecs;
        String strMins = String.valueOf(mins);
        strMins = strMins.length()==1 || strMins.contains("-") && strMins.length()==2 ? "0" + strMins : strMins;

        String strDuration = strMins+":"+strSecs;
        if(strDuration.contains("-")) strDuration = "-" + strDuration.replace("-","");
        return strDuration;
    }

    /**
     * Zero-based like Calendar.MONTH; any value outside 0 to 10, including 12 or negatives, yields
     * "December".
     */
    public static String getFullMonthNameString(int monthNumber) {
        String strMonth = "January";
        if(monthNumber==0) strMonth = "January";
        else if(monthNumber==1) strMonth = "February";
        else if(monthNumber==2) strMonth = "March";
        else if(monthNumber==3) strMonth = "April";
        else if(monthNumber==4) strMonth = "May";
        else if(monthNumber==5) strMonth = "June";
        else if(monthNumber==6) strMonth = "July";
        else if(monthNumber==7) strMonth = "August";
        else if(monthNumber==8) strMonth = "September";
        else if(monthNumber==9) strMonth = "October";
        else if(monthNumber==10) strMonth = "November";
        else strMonth = "December";
        return strMonth;
    }
}
