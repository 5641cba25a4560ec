/*
 * Opens the screen that matches a content type for a given uid, or the paywall when premium
 * content is requested. A "true" premium flag leads to the paywall unless the uid appears in one
 * of the twelve schedule cards saved in app preferences. Every launch first sets the static
 * MainActivity.goingForward flag, and several branches also reset a static scrollY field on the
 * target class before starting it. Each target receives the uid under its own extra key. Music and
 * sound also receive the queue.
 */
package org.valravel.deepmeditation.Tools;

import android.app.Activity;
import android.content.Intent;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.Tabs.ArticleInfoActivity;
import org.valravel.deepmeditation.Tabs.Breathe.BreatheInfoActivity;
import org.valravel.deepmeditation.Tabs.ContentLaunchActivity;
import org.valravel.deepmeditation.Tabs.Journal.JournalEntryInfoActivity;
import org.valravel.deepmeditation.Tabs.Journal.JournalInfoActivity;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationCourseInfoActivity;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationInfoActivity;
import org.valravel.deepmeditation.Tabs.Meditate.Timer.MeditationTimerActivity;
import org.valravel.deepmeditation.Tabs.Sleep.StoryInfoActivity;
import org.valravel.deepmeditation.Tabs.Wisdom.WisdomActivity;
import org.valravel.deepmeditation.YouTubeActivity;

public class ContentLaunchTool {
    /**
     * Used both to start each screen and as the Intent's source context.
     */
    Activity activity;

    public ContentLaunchTool(Activity argActivity) {
        this.activity = argActivity;
    }

    /**
     * The premium argument is compared as text, so only the exact string "true" counts as premium.
     * A type that matches no case does nothing.
     */
    public void launchContent(String type, String uid, String premium, String queue) {
        // With no activity, the call does nothing, not even the paywall.
        if (this.activity != null) {
            // Content featured on today's schedule cards is opened even when premium, so scheduled
            // items are never sent to the paywall.
            if (premium.equals("true") && !isUIDPartOfTodaySchedule(uid)) {
                // The flag is set before startActivity, so the flag is already set when the next
                // screen starts.
                MainActivity.goingForward = true;
                this.activity.startActivity(new Intent(this.activity, PaywallDefaultActivity.class));
                return;
            }

            switch (type) {
                case "timer": {
                    MainActivity.goingForward = true;
                    this.activity.startActivity(new Intent(this.activity, MeditationTimerActivity.class));
                    break;
                }

                case "meditation": {
                    MainActivity.goingForward = true;
                    // The target's static scroll offset is reset before the launch, so an earlier
                    // saved position does not carry over to this item.
                    MeditationInfoActivity.scrollY = 0;
                    this.activity.startActivity(new Intent(this.activity, MeditationInfoActivity.class).putExtra("lastMeditationUID", uid));
                    break;
                }

                // Music and sound both go to the same launch screen, and they are the only types
                // that pass the queue along.
                case "music": {
                    MainActivity.goingForward = true;
                    this.activity.startActivity(new Intent(this.activity, ContentLaunchActivity.class).putExtra("contentUID", uid).putExtra("queue", queue));
                    break;
                }

                case "story": {
                    MainActivity.goingForward = true;
                    StoryInfoActivity.scrollY = 0;
                    this.activity.startActivity(new Intent(this.activity, StoryInfoActivity.class).putExtra("lastStoryUID", uid));
                    break;
                }

                case "sound": {
                    MainActivity.goingForward = true;
                    this.activity.startActivity(new Intent(this.activity, ContentLaunchActivity.class).putExtra("contentUID", uid).putExtra("queue", queue));
                    break;
                }

                case "breathe": {
                    MainActivity.goingForward = true;
                    BreatheInfoActivity.scrollY = 0;
                    this.activity.startActivity(new Intent(this.activity, BreatheInfoActivity.class).putExtra("lastBreatheUID", uid));
                    break;
                }

                // For youtube items the uid is passed as the video id.
                case "youtube": {
                    MainActivity.goingForward = true;
                    this.activity.startActivity(new Intent(this.activity, YouTubeActivity.class).putExtra("videoID", uid));
                    break;
                }

                // Quote and article screens get no scrollY reset, unlike the info screens for
                // meditation, story, breathe, course, journal and reflection.
                case "quote": {
                    MainActivity.goingForward = true;
                    this.activity.startActivity(new Intent(this.activity, WisdomActivity.class).putExtra("lastQuoteUID", uid));
                    break;
                }

                case "article": {
                    MainActivity.goingForward = true;
                    this.activity.startActivity(new Intent(this.activity, ArticleInfoActivity.class).putExtra("lastArticleUID", uid));
                    break;
                }

                case "course": {
                    MainActivity.goingForward = true;
                    MeditationCourseInfoActivity.scrollY = 0;
                    this.activity.startActivity(new Intent(this.activity, MeditationCourseInfoActivity.class).putExtra("lastCourseUID", uid));
                    break;
                }

                case "journal": {
                    MainActivity.goingForward = true;
                    JournalInfoActivity.scrollY = 0;
                    this.activity.startActivity(new Intent(this.activity, JournalInfoActivity.class).putExtra("lastJournalUID", uid));
                    break;
                }
                // Reflection entries use their own extra key, "lastReflectionUID", on the journal
                // entry screen.
                case "reflection": {
                    MainActivity.goingForward = true;
                    JournalEntryInfoActivity.scrollY = 0;
                    this.activity.startActivity(new Intent(this.activity, JournalEntryInfoActivity.class).putExtra("lastReflectionUID", uid));
                    break;
                }
            }
        }
    }

    /**
     * Checks twelve preference keys, morning, afternoon and evening cards 1 to 4 in that order,
     * and returns on the first match. A key that has never been set is skipped.
     */
    public boolean isUIDPartOfTodaySchedule(String uid) {
        if (AppClass.applicationPrefs.getString("morningCard1Content", null) != null) {
            // Compares the second piece after splitting on ':', for example a stored "x:abc"
            // matches uid "abc". A value with more colons compares only the text between the first
            // two.
            if (AppClass.applicationPrefs.getString("morningCard1Content", null).split(":")[1].equals(uid)) {
                return true;
            }
        }

        if (AppClass.applicationPrefs.getString("morningCard2Content", null) != null) {
            if (AppClass.applicationPrefs.getString("morningCard2Content", null).split(":")[1].equals(uid)) {
                return true;
            }
        }

        if (AppClass.applicationPrefs.getString("morningCard3Content", null) != null) {
            if (AppClass.applicationPrefs.getString("morningCard3Content", null).split(":")[1].equals(uid)) {
                return true;
            }
        }

        if (AppClass.applicationPrefs.getString("morningCard4Content", null) != null) {
            if (AppClass.applicationPrefs.getString("morningCard4Content", null).split(":")[1].equals(uid)) {
                return true;
            }
        }

        if (AppClass.applicationPrefs.getString("afternoonCard1Content", null) != null) {
            if (AppClass.applicationPrefs.getString("afternoonCard1Content", null).split(":")[1].equals(uid)) {
                return true;
            }
        }

        if (AppClass.applicationPrefs.getString("afternoonCard2Content", null) != null) {
            if (AppClass.applicationPrefs.getString("afternoonCard2Content", null).split(":")[1].equals(uid)) {
                return true;
            }
        }

        if (AppClass.applicationPrefs.getString("afternoonCard3Content", null) != null) {
            if (AppClass.applicationPrefs.getString("afternoonCard3Content", null).split(":")[1].equals(uid)) {
                return true;
            }
        }

        if (AppClass.applicationPrefs.getString("afternoonCard4Content", null) != null) {
            if (AppClass.applicationPrefs.getString("afternoonCard4Content", null).split(":")[1].equals(uid)) {
                return true;
            }
        }

        if (AppClass.applicationPrefs.getString("eveningCard1Content", null) != null) {
            if (AppClass.applicationPrefs.getString("eveningCard1Content", null).split(":")[1].equals(uid)) {
                return true;
            }
        }

        if (AppClass.applicationPrefs.getString("eveningCard2Content", null) != null) {
            if (AppClass.applicationPrefs.getString("eveningCard2Content", null).split(":")[1].equals(uid)) {
                return true;
            }
        }

        if (AppClass.applicationPrefs.getString("eveningCard3Content", null) != null) {
            if (AppClass.applicationPrefs.getString("eveningCard3Content", null).split(":")[1].equals(uid)) {
                return true;
            }
        }

        if (AppClass.applicationPrefs.getString("eveningCard4Content", null) != null) {
            if (AppClass.applicationPrefs.getString("eveningCard4Content", null).split(":")[1].equals(uid)) {
                return true;
            }
        }

        // A uid found on none of the twelve cards is not scheduled, so premium content with that
        // uid goes to the paywall.
        return false;
    }
}
