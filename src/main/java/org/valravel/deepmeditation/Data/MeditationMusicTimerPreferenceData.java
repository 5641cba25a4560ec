/*
 * Turns a duration in minutes, or one of two negative sentinels, into display text. One method
 * serves the meditation music setting and one the timer. The meditation method also resets an
 * unrecognized stored value.
 */
package org.valravel.deepmeditation.Data;

import org.valravel.deepmeditation.AppClass;

public class MeditationMusicTimerPreferenceData {
    /**
     * Sentinels are negative so they cannot collide with a positive minute count.
     */
    public static final int DURATION_INF = -1000;
    public static final int DURATION_EOM = -100;

    /**
     * The remaining constants are plain minute counts, so the hour values are 60 and 120.
     */
    public static final int DURATION_1MIN = 1;
    public static final int DURATION_2MIN = 2;
    public static final int DURATION_5MIN = 5;
    public static final int DURATION_10MIN = 10;
    public static final int DURATION_15MIN = 15;
    public static final int DURATION_30MIN = 30;
    public static final int DURATION_45MIN = 45;
    public static final int DURATION_1HOUR = 60;
    public static final int DURATION_2HOUR = 120;

    /**
     * An unrecognized value, e.g. 3, rewrites meditation_music_preference_duration_mins to
     * DURATION_EOM. It then returns the same text as DURATION_EOM.
     */
    public static String getMinutesDurationTextForMeditation(int minutes_selected)
    {
        if(minutes_selected==DURATION_INF) {
            return "Never";
        }else if(minutes_selected==DURATION_EOM){
            return "Immediately";
        }else if(minutes_selected==DURATION_1MIN) {
            return "after 1 min";
        }else if(minutes_selected==DURATION_2MIN) {
            return "after 2 mins";
        }else if(minutes_selected==DURATION_5MIN) {
            return "after 5 mins";
        }else if(minutes_selected==DURATION_10MIN) {
            return "after 10 mins";
        }else if(minutes_selected==DURATION_15MIN) {
            return "after 15 mins";
        }else if(minutes_selected==DURATION_30MIN){
            return "after 30 mins";
        }else if(minutes_selected==DURATION_45MIN){
            return "after 45 mins";
        }else if(minutes_selected==DURATION_1HOUR){
            return "after 1 hour";
        }else if(minutes_selected==DURATION_2HOUR) {
            return "after 2 hours";
        }else{
            //Failed to resolve
            AppClass.applicationPrefs.edit().putInt("meditation_music_preference_duration_mins",DURATION_EOM).apply();
        }

        return "Immediately";
    }

    /**
     * Only positive minute constants have text; both sentinels and any other value return an empty
     * string.
     */
    public static String getMinutesDurationTextForTimer(int minutes_selected)
    {
        if(minutes_selected==DURATION_1MIN) {
            return "1 minute";
        }else if(minutes_selected==DURATION_2MIN) {
            return "2 minutes";
        }else if(minutes_selected==DURATION_5MIN) {
            return "5 minutes";
        }else if(minutes_selected==DURATION_10MIN) {
            return "10 minutes";
        }else if(minutes_selected==DURATION_15MIN) {
            return "15 minutes";
        }else if(minutes_selected==DURATION_30MIN){
            return "30 minutes";
        }else if(minutes_selected==DURATION_45MIN){
            return "45 minutes";
        }else if(minutes_selected==DURATION_1HOUR){
            return "1 hour";
        }else if(minutes_selected==DURATION_2HOUR) {
            return "2 hours";
        }

        return "";
    }
}
