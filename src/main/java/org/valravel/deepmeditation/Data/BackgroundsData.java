package org.valravel.deepmeditation.Data;

import org.valravel.deepmeditation.AppClass;

import java.util.Calendar;

/**
 * Background images under the file server, as full URLs that Glide loads.
 */
public class BackgroundsData {

    private static String fileserver() {
        return AppClass.applicationPrefs.getString("fileserver", "https://files.example/");
    }

    /** One image per part of the day: morning 4-11, afternoon 12-17, evening 18-21, else night. */
    public static String getTimeSensitiveBackground() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String part;
        if (hour >= 4 && hour < 12) part = "morning";
        else if (hour >= 12 && hour < 18) part = "afternoon";
        else if (hour >= 18 && hour < 22) part = "evening";
        else part = "night";
        return fileserver() + "background_" + part + ".png";
    }

    /** One image per day of the week, background_day_1.png (Sunday) to background_day_7.png. */
    public static String getTodayBackground() {
        return fileserver() + "background_day_" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + ".png";
    }
}
