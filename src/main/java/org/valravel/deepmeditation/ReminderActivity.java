/*
 * Shows the reminder settings screen and turns its switches into AlarmManager schedules: a daily
 * streak reminder at 20:15, two daily meditation reminders at times the user picks, and one to
 * five daily meditative-moment broadcasts. onCreate builds one PendingIntent per alarm slot and
 * restores each switch from the "reminder" and "happyreminder" preferences before attaching its
 * listener. Each listener then writes its preference and schedules or cancels the matching
 * PendingIntent. The alpha of mainHolderLayout doubles as the master notifications state: the four
 * row switch listeners and most click cases act only while it is at least 1.0. The schedule and
 * format methods read the same preference keys that the listeners write.
 */
package org.valravel.deepmeditation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

/**
 * Activity to manage reminders.
 * */
public class ReminderActivity extends AppCompatActivity implements View.OnClickListener {

	public SharedPreferences reminderPrefs;
	public SharedPreferences happyReminderPrefs;

	public AlarmManager alarmManager;

	/**
	 * Each alarm gets its own request code, so the PendingIntents for different alarms never match
	 * one another.
	 */
	public static int streakReminderRequestCode = 24322;
	public static int extraRequestCode24323 = 24323;
	public static int reminder2RequestCode = 21;
	public static int reminder1RequestCode = 22;
	/**
	 * One request code per daily moment slot, indexed in step with meditativeMomentIntents and
	 * with the hour table in scheduleMeditativeMoments, which caps the moments at five a day.
	 */
	public static int[] meditativeMomentRequestCodes = {23, 24, 25, 26, 27};
	
	public static int extraRequestCode43277 = 43277;
	public static int extraRequestCode43276 = 43276;
	public static int extraRequestCode43275 = 43275;
	public static int extraNumber3920 = 3920;
	public static int extraNumber23 = 23;
	public static int extraNumber291 = 291;
	
	public static String notificationIdString10012 = "10012";
	public static String notificationIdString10001 = "10001";
	public static String notificationIdString10009 = "10009";
	public static String notificationIdString10002 = "10002";
	public static String notificationIdString10040 = "10040";

	public RelativeLayout mainHolderLayout;
	public Switch notificationsSwitch;

	public RelativeLayout streakSaverLayout;
	public Switch streakSaverSwitch;
	
	public RelativeLayout dailyMomentsLayout;
	public Switch dailyMomentsSwitch;
	
	public RelativeLayout dailyMomentsFreqLayout;
	public SeekBar dailyMomentsFreqSeekBar;
	public LinearLayout trialNotificationMomentsLayout;

	public RelativeLayout dailyMeditation1Layout;
	public Switch dailyMeditation1Switch;
	public RelativeLayout dailyMeditation1TimeLayout;
	public TextView dailyMeditation1TimeTitle;

	public RelativeLayout dailyMeditation2Layout;
	public Switch dailyMeditation2Switch;
	public RelativeLayout dailyMeditation2TimeLayout;
	public TextView dailyMeditation2TimeTitle;

	public PendingIntent streakReminderIntent;
	public PendingIntent reminder1Intent;
	public PendingIntent reminder2Intent;
	public PendingIntent meditativeMomentIntents[] = new PendingIntent[5];

	/**
	 * Number of daily moments, from 1 to 5; it is recomputed as seek bar progress plus one before
	 * each scheduling.
	 */
	public int happyFrequency = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		if (ApplicationClass.prefs.getBoolean("NIGHT_MODE", false)) {
			setTheme(R.style.DarkAppTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder);
		
		// Mode 0 is private. "reminder" holds the streak flag and both meditation times and flags;
		// "happyreminder" holds the moments flag and frequency.
		reminderPrefs = getSharedPreferences("reminder", 0);
		happyReminderPrefs = getSharedPreferences("happyreminder", 0);
		
		Intent streakReminderIntent2 = new Intent(this, StreakReminderNotifReceiver.class);
		// FLAG_UPDATE_CURRENT hands back the existing PendingIntent for this code and target. That
		// lets alarmManager.cancel remove an alarm that was scheduled during an earlier visit to
		// this screen.
		streakReminderIntent = PendingIntent.getBroadcast(this, streakReminderRequestCode, streakReminderIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent meditativeMomentIntent = new Intent(this, MeditativeMomentNotifReceiver.class);
		// All five slots wrap the same Intent; only the request code differs, and that is enough
		// to give each slot its own alarm.
		meditativeMomentIntents[0] = PendingIntent.getBroadcast(this, meditativeMomentRequestCodes[0], meditativeMomentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		meditativeMomentIntents[1] = PendingIntent.getBroadcast(this, meditativeMomentRequestCodes[1], meditativeMomentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		meditativeMomentIntents[2] = PendingIntent.getBroadcast(this, meditativeMomentRequestCodes[2], meditativeMomentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		meditativeMomentIntents[3] = PendingIntent.getBroadcast(this, meditativeMomentRequestCodes[3], meditativeMomentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		meditativeMomentIntents[4] = PendingIntent.getBroadcast(this, meditativeMomentRequestCodes[4], meditativeMomentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent intent2 = new Intent(this, MeditationReminderNotifReceiver1.class);
		reminder1Intent = PendingIntent.getBroadcast(this, reminder1RequestCode, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent intent3 = new Intent(this, MeditationReminderNotifReceiver2.class);
		reminder2Intent = PendingIntent.getBroadcast(this, reminder2RequestCode, intent3, PendingIntent.FLAG_UPDATE_CURRENT);

		mainHolderLayout = (RelativeLayout)findViewById(R.id.holderLay);
		notificationsSwitch = (Switch)findViewById(R.id.switch_notifications);

		streakSaverLayout = (RelativeLayout)findViewById(R.id.streaksaverholder);
		streakSaverSwitch = (Switch)findViewById(R.id.streaksaverswitch);
		
		dailyMomentsLayout = (RelativeLayout)findViewById(R.id.dailymomentsholder);
		dailyMomentsSwitch = (Switch)findViewById(R.id.dailymomentsswitch);
		
		dailyMomentsFreqLayout = (RelativeLayout)findViewById(R.id.dailymomentsfreqholder);
		dailyMomentsFreqSeekBar = (SeekBar)findViewById(R.id.dailymomentsfreqseekbar);
		trialNotificationMomentsLayout = (LinearLayout) findViewById(R.id.trial_notification_moments);

		dailyMeditation1Layout = (RelativeLayout)findViewById(R.id.dailymeditation1holder);
		dailyMeditation1Switch = (Switch)findViewById(R.id.dailymeditation1switch);
		dailyMeditation1TimeLayout = (RelativeLayout)findViewById(R.id.dailymeditation1timeholder);
		dailyMeditation1TimeTitle = (TextView)findViewById(R.id.dailymeditation1timetitle);

		dailyMeditation2Layout = (RelativeLayout)findViewById(R.id.dailymeditation2holder);
		dailyMeditation2Switch = (Switch)findViewById(R.id.dailymeditation2switch);
		dailyMeditation2TimeLayout = (RelativeLayout)findViewById(R.id.dailymeditation2timeholder);
		dailyMeditation2TimeTitle = (TextView)findViewById(R.id.dailymeditation2timetitle);

		streakSaverLayout.setOnClickListener(this);
		dailyMomentsLayout.setOnClickListener(this);
		trialNotificationMomentsLayout.setOnClickListener(this);
		dailyMeditation1Layout.setOnClickListener(this);
		dailyMeditation1TimeLayout.setOnClickListener(this);
		dailyMeditation2Layout.setOnClickListener(this);
		dailyMeditation2TimeLayout.setOnClickListener(this);

		// Each switch is restored before its listener is attached, so restoring the saved state
		// here never schedules or cancels anything.
		if (reminderPrefs.getBoolean("toRemindStreak", false)) {
			streakSaverSwitch.setChecked(true);
		}
		else {
			streakSaverSwitch.setChecked(false);
		}

		streakSaverSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            
            // Alpha 1.0 means the master notifications switch is on. At 0.4 the change is ignored,
            // and nothing is stored, scheduled or cancelled.
            if (mainHolderLayout.getAlpha() >= 1.0f) {
                if (isChecked) {
                    // The flag is stored first. RTC (not RTC_WAKEUP) means a sleeping device
                    // delivers the streak alarm only when it next wakes, and setInexactRepeating
                    // lets the system shift each daily delivery.
                    reminderPrefs.edit().putBoolean("toRemindStreak", true).apply();

                    // Get current time
                    Calendar calendar1 = Calendar.getInstance();
                    Calendar calendar2 = Calendar.getInstance();

                    // Set alarm to hr
                    calendar1.set(Calendar.HOUR_OF_DAY, 20);
                    calendar1.set(Calendar.MINUTE, 15);
                    calendar1.set(Calendar.SECOND, 0);

                    // Add 1 day to time if the chosen hr is before current
                    if (calendar1.before(calendar2)) {
                        // Example: switched on at 21:00, 20:15 today has already passed, so the
                        // first alarm is at 20:15 tomorrow; switched on at 19:00, it fires today.
                        calendar1.add(Calendar.DATE, 1);
                    }
					// Schedule the alarm
					alarmManager.setInexactRepeating(
                    AlarmManager.RTC, calendar1.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY, streakReminderIntent);
                } else {
                    reminderPrefs.edit().putBoolean("toRemindStreak", false).apply();
                    // Cancelling by PendingIntent removes the repeating alarm no matter which
                    // visit scheduled it.
                    alarmManager.cancel(streakReminderIntent);
                }
            }
        });
		
		
		if (happyReminderPrefs.getBoolean("happytoRemind", false)) {
			dailyMomentsFreqLayout.setAlpha(1.0f);
			dailyMomentsFreqSeekBar.setEnabled(true);
			dailyMomentsSwitch.setChecked(true);
		}
		else {
			// Alpha 0.4 marks the frequency row as inactive while moments are off.
			dailyMomentsFreqLayout.setAlpha(0.4f);
			dailyMomentsFreqSeekBar.setEnabled(false);
			dailyMomentsSwitch.setChecked(false);
		}
		
		// The progress range is 0 to 4, which maps to the 1 to 5 moments a day that are stored. The
		// default of 3 moments gives progress 2.
		dailyMomentsFreqSeekBar.setMax(4);
		dailyMomentsFreqSeekBar.setProgress(happyReminderPrefs.getInt("happyfrequency", 3) - 1);
		
		
		dailyMomentsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mainHolderLayout.getAlpha() >= 1.0f) {
                if (isChecked) {
                    // Progress 0 to 4 becomes 1 to 5 moments. For example, progress 2 saves 3 and
                    // schedules 10:00, 13:00 and 18:00.
                    happyFrequency = dailyMomentsFreqSeekBar.getProgress() + 1;
                    happyReminderPrefs.edit()
                            .putBoolean("happytoRemind", true)
                            .putInt("happyfrequency", happyFrequency)
                            .apply();
                    dailyMomentsFreqLayout.setAlpha(1.0f);
                    dailyMomentsFreqSeekBar.setEnabled(true);
                    // Only the first happyFrequency slots are scheduled; this path does not cancel
                    // the slots above that count.
                    scheduleMeditativeMoments(happyFrequency);
                } else {
                    happyReminderPrefs.edit().putBoolean("happytoRemind", false).apply();
                    dailyMomentsFreqLayout.setAlpha(0.4f);
                    dailyMomentsFreqSeekBar.setEnabled(false);
                    // All five slots are cancelled whether or not they were scheduled. An
                    // exception from one cancel is swallowed so that the remaining slots are still
                    // cancelled.
                    for(PendingIntent intent : meditativeMomentIntents) {
                        try {
                            alarmManager.cancel(intent);
                        }
                        catch (Exception e)
                        {}
                    }
                }
            }
        });
		
		
		dailyMomentsFreqSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags act, and only while moments are on; otherwise the new position
                // is neither saved nor scheduled.
                if (fromUser) {
                    if (happyReminderPrefs.getBoolean("happytoRemind", false)) {
                        happyFrequency = dailyMomentsFreqSeekBar.getProgress() + 1;
                        happyReminderPrefs.edit().putInt("happyfrequency", happyFrequency).apply();
                        // Cancelling all five slots first drops any slots above the new count. For
                        // example, moving from 5 to 2 leaves only the 10:00 and 17:00 alarms after
                        // rescheduling.
                        for(PendingIntent intent : meditativeMomentIntents) {
                            try {
                                alarmManager.cancel(intent);
                            }
                            catch (Exception e)
                            {}
                        }
                        scheduleMeditativeMoments(happyFrequency);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

		// -1 in both keys means no time was ever saved. The defaults of 08:00 and 20:00 are
		// written with commit, so the reads later in this method see them.
		if (reminderPrefs.getInt("remindTimeHour", -1) == -1 &&
				reminderPrefs.getInt("remindTimeMin", -1) == -1) {

			reminderPrefs.edit().putInt("remindTimeHour", 8).putInt("remindTimeMin", 0).commit();
			dailyMeditation1TimeTitle.setText("08:00 AM");
		}
		dailyMeditation1TimeTitle.setText(formatMeditation1Time());

		if (reminderPrefs.getBoolean("toRemind", false)) {
			dailyMeditation1TimeLayout.setAlpha(1.0f);
			dailyMeditation1Switch.setChecked(true);
		}
		else {
			dailyMeditation1TimeLayout.setAlpha(0.4f);
			dailyMeditation1Switch.setChecked(false);
		}

		dailyMeditation1Switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mainHolderLayout.getAlpha() >= 1.0f) {
                if (isChecked) {
                    dailyMeditation1TimeLayout.setAlpha(1.0f);
                    dailyMeditation1TimeLayout.setEnabled(true);
                    reminderPrefs.edit().putBoolean("toRemind", true).apply();

                    // The -1 check guards against an unset time. After the seeding above, both
                    // keys are normally present, so this path schedules the saved time.
                    if (reminderPrefs.getInt("remindTimeHour", -1) != -1 &&
                            reminderPrefs.getInt("remindTimeMin", -1) != -1) {
                        dailyMeditation1TimeTitle.setText(formatMeditation1Time());

                        scheduleMeditation1Alarm(
                        reminderPrefs.getInt("remindTimeHour", -1),
                        reminderPrefs.getInt("remindTimeMin", -1));
                    }
                } else {
                    dailyMeditation1TimeLayout.setAlpha(0.4f);
                    dailyMeditation1TimeLayout.setEnabled(false);
                    reminderPrefs.edit().putBoolean("toRemind", false).apply();

                    dailyMeditation1TimeTitle.setText(formatMeditation1Time());
                    // Turning the switch off cancels reminder1Intent but keeps the saved time, so
                    // turning it back on schedules the same hour and minute again.
                    alarmManager.cancel(reminder1Intent);
                }
            }
        });

		if (reminderPrefs.getInt("remindTimeHour2", -1) == -1 && reminderPrefs.getInt("remindTimeMin2", -1) == -1) {

			// The second reminder is seeded with 20:00, which formatMeditation2Time shows as 08:00
			// PM.
			reminderPrefs.edit().putInt("remindTimeHour2", 20).putInt("remindTimeMin2", 0).commit();
			dailyMeditation2TimeTitle.setText("08:00 PM");
		}
		dailyMeditation2TimeTitle.setText(formatMeditation2Time());

		if (reminderPrefs.getBoolean("toRemind2", false)) {
			dailyMeditation2TimeLayout.setAlpha(1.0f);
			dailyMeditation2Switch.setChecked(true);
		}
		else {
			dailyMeditation2TimeLayout.setAlpha(0.4f);
			dailyMeditation2Switch.setChecked(false);
		}

		dailyMeditation2Switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mainHolderLayout.getAlpha() >= 1.0f) {
                if (isChecked) {
                    dailyMeditation2TimeLayout.setAlpha(1.0f);
                    dailyMeditation2TimeLayout.setEnabled(true);
                    reminderPrefs.edit().putBoolean("toRemind2", true).apply();

                    if (reminderPrefs.getInt("remindTimeHour2", -1) != -1 && reminderPrefs.getInt("remindTimeMin2", -1) != -1) {

                        dailyMeditation2TimeTitle.setText(formatMeditation2Time());

                        scheduleMeditation2Alarm(
                        reminderPrefs.getInt("remindTimeHour2", -1),
                        reminderPrefs.getInt("remindTimeMin2", -1));
                    }
                } else {
                    dailyMeditation2TimeLayout.setAlpha(0.4f);
                    dailyMeditation2TimeLayout.setEnabled(false);
                    reminderPrefs.edit().putBoolean("toRemind2", false).apply();

                    dailyMeditation2TimeTitle.setText(formatMeditation2Time());
                    // Only reminder2Intent is cancelled; the stored second time is kept for the
                    // next time the switch is turned on.
                    alarmManager.cancel(reminder2Intent);
                }
            }
        });

		// showNotifications defaults to true, so a fresh install starts with every switch enabled.
		// The time rows and the seek bar are enabled only when their own flag is also on.
		if (ApplicationClass.prefs.getBoolean("showNotifications", true)) {

			notificationsSwitch.setChecked(true);
			mainHolderLayout.setAlpha(1.0f);
			streakSaverSwitch.setEnabled(true);

            if (reminderPrefs.getBoolean("toRemindStreak", false)) {
                streakSaverLayout.setEnabled(true);
            } else {
                streakSaverLayout.setEnabled(true);
            }
			
			dailyMomentsSwitch.setEnabled(true);
			
			if (happyReminderPrefs.getBoolean("happytoRemind", false)) {
				dailyMomentsFreqSeekBar.setEnabled(true);
			} else {
				dailyMomentsFreqSeekBar.setEnabled(false);
			}

			dailyMeditation1Switch.setEnabled(true);

			if (reminderPrefs.getBoolean("toRemind", false)) {
				dailyMeditation1TimeLayout.setEnabled(true);
			} else {
				dailyMeditation1TimeLayout.setEnabled(false);
			}

			dailyMeditation2Switch.setEnabled(true);

			if (reminderPrefs.getBoolean("toRemind2", false)) {
				dailyMeditation2TimeLayout.setEnabled(true);
			}
			else {
				dailyMeditation2TimeLayout.setEnabled(false);
			}
		}
		else {
			notificationsSwitch.setChecked(false);
			// Setting alpha to 0.4 is what makes every alpha-gated listener and click case ignore
			// input.
			mainHolderLayout.setAlpha(0.4f);
			streakSaverSwitch.setEnabled(false);
			dailyMomentsSwitch.setEnabled(false);
			dailyMomentsFreqSeekBar.setEnabled(false);
			dailyMeditation1Switch.setEnabled(false);
			dailyMeditation1TimeLayout.setEnabled(false);
			dailyMeditation2Switch.setEnabled(false);
			dailyMeditation2TimeLayout.setEnabled(false);
		}

		// The master switch only changes enablement, alpha and the stored flag. It makes no
		// AlarmManager calls, so alarms that are already scheduled stay in place.
		notificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                mainHolderLayout.setAlpha(1.0f);
                streakSaverSwitch.setEnabled(true);

                if (reminderPrefs.getBoolean("toRemindStreak", false)) {
                    streakSaverLayout.setEnabled(true);
                } else {
                    streakSaverLayout.setEnabled(true);
                }
				
				dailyMomentsSwitch.setEnabled(true);
				
				if (happyReminderPrefs.getBoolean("happytoRemind", false)) {
					dailyMomentsFreqSeekBar.setEnabled(true);
				} else {
					dailyMomentsFreqSeekBar.setEnabled(false);
				}

				dailyMeditation1Switch.setEnabled(true);

				if (reminderPrefs.getBoolean("toRemind", false)) {
					dailyMeditation1TimeLayout.setEnabled(true);
				} else {
					dailyMeditation1TimeLayout.setEnabled(false);
				}

				dailyMeditation2Switch.setEnabled(true);

				if (reminderPrefs.getBoolean("toRemind2", false)) {
					dailyMeditation2TimeLayout.setEnabled(true);
				} else {
					dailyMeditation2TimeLayout.setEnabled(false);
				}

				ApplicationClass.prefs.edit().putBoolean("showNotifications", true).apply();
			}
			else {
                mainHolderLayout.setAlpha(0.4f);
                streakSaverSwitch.setEnabled(false);
                dailyMomentsSwitch.setEnabled(false);
                dailyMomentsFreqSeekBar.setEnabled(false);
				dailyMeditation1Switch.setEnabled(false);
				dailyMeditation1TimeLayout.setEnabled(false);
				dailyMeditation2Switch.setEnabled(false);
				dailyMeditation2TimeLayout.setEnabled(false);

				ApplicationClass.prefs.edit().putBoolean("showNotifications", false).apply();

			}
		});
	}

	/**
	 * Schedules reminder 1 daily at hour:min with RTC_WAKEUP. Seconds and milliseconds keep the
	 * values of the current time, so picking 08:00 at 07:30:42 gives a first trigger at 08:00:42
	 * today. A time before now moves to tomorrow. Picking the current minute gives a time that is
	 * not before now, so it stays today. Scheduling again with the same PendingIntent replaces the
	 * earlier alarm.
	 */
	public final void scheduleMeditation1Alarm(int hour, int min) {

		// Get current time
		Calendar calendar2 = Calendar.getInstance();
		Calendar calendar1 = Calendar.getInstance();
		calendar2.setTimeInMillis(System.currentTimeMillis());
		calendar1.setTimeInMillis(System.currentTimeMillis());

		// Set alarm to hr
		calendar1.set(Calendar.HOUR_OF_DAY, hour);
		calendar1.set(Calendar.MINUTE, min);

		// Add 1 day to time if the chosen hr is before current
		if (calendar1.before(calendar2)) {
			calendar1.add(Calendar.DATE, 1);
		}

		alarmManager.setInexactRepeating(
				AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, reminder1Intent);
	}

	/**
	 * Same steps as scheduleMeditation1Alarm but for reminder2Intent. For example, 20:00 chosen at
	 * 21:10 first fires at 20:00 tomorrow.
	 */
	public final void scheduleMeditation2Alarm(int hour, int min) {

		Calendar calendar2 = Calendar.getInstance();
		Calendar calendar1 = Calendar.getInstance();
		calendar2.setTimeInMillis(System.currentTimeMillis());
		calendar1.setTimeInMillis(System.currentTimeMillis());

		calendar1.set(Calendar.HOUR_OF_DAY, hour);
		calendar1.set(Calendar.MINUTE, min);

		if (calendar1.before(calendar2)) {
			calendar1.add(Calendar.DATE, 1);
		}

		alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, reminder2Intent);
	}


	/**
	 * Maps the frequency to fixed hours and schedules slot i daily at hour[i]. A value of 0 or
	 * less schedules nothing. The callers pass seek bar progress plus one, which is always 1 to 5.
	 */
	public final void scheduleMeditativeMoments(int frequency) {

		int hour[] = new int[5];
		
		if (frequency == 1) {
			hour[0] = 10;
		} else if (frequency == 2) {
			hour[0] = 10;
			hour[1] = 17;
		} else if (frequency == 3) {
			hour[0] = 10;
			hour[1] = 13;
			hour[2] = 18;
		} else if (frequency == 4) {
			hour[0] = 10;
			hour[1] = 13;
			hour[2] = 15;
			hour[3] = 18;
		} else if (frequency == 5) {
			hour[0] = 10;
			hour[1] = 12;
			hour[2] = 14;
			hour[3] = 16;
			hour[4] = 19;
		}
		
		// Unlike the reminder methods, this loop zeroes the seconds, so each moment is due on the
		// hour. For example, at 11:20 with frequency 3, slot 0 (10:00) starts tomorrow, while
		// 13:00 and 18:00 start today.
		for (int i = 0; i < frequency; i++) {
			// Get current time
			Calendar calendar2 = Calendar.getInstance();
			Calendar calendar1 = Calendar.getInstance();
			calendar2.setTimeInMillis(System.currentTimeMillis());
			calendar1.setTimeInMillis(System.currentTimeMillis());

			// Set alarm to hr
			calendar1.set(Calendar.HOUR_OF_DAY, hour[i]);
			calendar1.set(Calendar.MINUTE, 0);
			calendar1.set(Calendar.SECOND, 0);

			// Add 1 day to time if the chosen hr is before current
			if (calendar1.before(calendar2)) {
				calendar1.add(Calendar.DATE, 1);
			}
			
			// Schedule the alarm
			alarmManager.setInexactRepeating(
					AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, meditativeMomentIntents[i]);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.streaksaverholder:

			// Tapping a row toggles its switch, which then runs that switch's listener; the alpha
			// check keeps the rows inert while notifications are off.
			if (mainHolderLayout.getAlpha() >= 1.0f) {
				streakSaverSwitch.toggle();
			}
			break;
		case R.id.dailymomentsholder:

			if (mainHolderLayout.getAlpha() >= 1.0f) {
				dailyMomentsSwitch.toggle();
			}
			break;
		case R.id.dailymeditation1holder:

			if (mainHolderLayout.getAlpha() >= 1.0f) {
				dailyMeditation1Switch.toggle();
			}
			break;

		case R.id.dailymeditation1timeholder:
			// The picker opens only when reminder 1 is on and the master switch is on.
			if (reminderPrefs.getBoolean("toRemind", false)) {

				if (mainHolderLayout.getAlpha() >= 1.0f) {
					Calendar c = Calendar.getInstance();
					int hour = reminderPrefs.getInt("remindTimeHour", 8);
					int minute = reminderPrefs.getInt("remindTimeMin", 0);
					// false asks for a 12-hour picker. The chosen time is saved before the title
					// is rebuilt because formatMeditation1Time reads from preferences, not from
					// the picker values.
					TimePickerDialog mTimePicker = new TimePickerDialog(ReminderActivity.this, (timePicker, selectedHour, selectedMinute) -> {
                        reminderPrefs.edit()
                                .putInt("remindTimeHour", selectedHour)
                                .putInt("remindTimeMin", selectedMinute)
                                .commit();

                        dailyMeditation1TimeTitle.setText(formatMeditation1Time());

                        scheduleMeditation1Alarm(selectedHour, selectedMinute);
                    }, hour, minute, false);
					mTimePicker.setTitle("Select Meditation Time");
					mTimePicker.show();
				}
			}
			break;

		case R.id.dailymeditation2holder:

			if (mainHolderLayout.getAlpha() >= 1.0f) {
				dailyMeditation2Switch.toggle();
			}
			break;

		case R.id.trial_notification_moments:

			// Sends an explicit broadcast straight to MeditativeMomentNotifReceiver so that a
			// sample moment arrives right away. This case skips the alpha check and schedules
			// nothing.
			Intent meditativeMomentIntent = new Intent();
			meditativeMomentIntent.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.MeditativeMomentNotifReceiver");
			sendBroadcast(meditativeMomentIntent);
			break;

		case R.id.dailymeditation2timeholder:
			if (reminderPrefs.getBoolean("toRemind2", false)) {
				if (mainHolderLayout.getAlpha() >= 1.0f) {
					Calendar c = Calendar.getInstance();
					int hour = reminderPrefs.getInt("remindTimeHour2", 20);
					int minute = reminderPrefs.getInt("remindTimeMin2", 0);
					// Same flow as reminder 1, using the remindTimeHour2 and remindTimeMin2 keys,
					// with 20:00 as the picker default.
					TimePickerDialog mTimePicker = new TimePickerDialog(ReminderActivity.this, (timePicker, selectedHour, selectedMinute) -> {
                        reminderPrefs.edit().putInt("remindTimeHour2", selectedHour)
                                .putInt("remindTimeMin2", selectedMinute)
                                .commit();

                        dailyMeditation2TimeTitle.setText(formatMeditation2Time());

                        scheduleMeditation2Alarm(selectedHour, selectedMinute);
                    }, hour, minute, false);
					mTimePicker.setTitle("Select Meditation Time");
					mTimePicker.show();
				}
			}
			break;
		}
	}

	/**
	 * Turns the stored 24-hour time into hh:mm with AM or PM. Both keys at -1 give 08:00 AM. Hours
	 * above 12 have 12 subtracted and are PM, 12 stays 12 PM, 0 becomes 12 AM, and 1 to 11 are AM;
	 * single-digit parts get a leading zero. Examples: 13:05 gives 01:05 PM, 0:30 gives 12:30 AM,
	 * and 9:00 gives 09:00 AM.
	 */
	public final String formatMeditation1Time() {

		if (reminderPrefs.getInt("remindTimeHour", -1) == -1 && reminderPrefs.getInt("remindTimeMin", -1) == -1) {
			return "08:00 AM";
		}

		if (reminderPrefs.getInt("remindTimeHour", -1) > 12) {

			String hr = "" + (reminderPrefs.getInt("remindTimeHour", -1) - 12);
			String min = "" + reminderPrefs.getInt("remindTimeMin", -1);

			if (hr.length() == 1) {
				hr = "0" + hr;
			}

			if (min.length() == 1) {
				min = "0" + min;
			}

			return hr + ":" + min + " PM";

		} else if (reminderPrefs.getInt("remindTimeHour", -1) == 12) {

			String hr = "12";
			String min = "" + reminderPrefs.getInt("remindTimeMin", -1);

			if (min.length() == 1) {
				min = "0" + min;
			}

			return hr + ":" + min + " PM";

		} else if (reminderPrefs.getInt("remindTimeHour", -1) == 0) {

			String hr = "12";
			String min = "" + reminderPrefs.getInt("remindTimeMin", -1);

			if (min.length() == 1) {
				min = "0" + min;
			}

			return hr + ":" + min + " AM";

		} else {

			String hr = "" + reminderPrefs.getInt("remindTimeHour", -1);
			String min = "" + reminderPrefs.getInt("remindTimeMin", -1);

			if (hr.length() == 1) {
				hr = "0" + hr;
			}

			if (min.length() == 1) {
				min = "0" + min;
			}

			return hr + ":" + min + " AM";
		}
	}

	/**
	 * Same conversion as formatMeditation1Time over the second reminder's keys, returning 08:00 PM
	 * when both are -1. For example, 20:00 gives 08:00 PM and 12:45 gives 12:45 PM.
	 */
	public final String formatMeditation2Time() {

		if (reminderPrefs.getInt("remindTimeHour2", -1) == -1 && reminderPrefs.getInt("remindTimeMin2", -1) == -1) {
			return "08:00 PM";
		}

		if (reminderPrefs.getInt("remindTimeHour2", -1) > 12) {
			String hr = "" + (reminderPrefs.getInt("remindTimeHour2", -1) - 12);
			String min = "" + reminderPrefs.getInt("remindTimeMin2", -1);

			if (hr.length() == 1) {
				hr = "0" + hr;
			}

			if (min.length() == 1) {
				min = "0" + min;
			}

			return hr + ":" + min + " PM";

		} else if (reminderPrefs.getInt("remindTimeHour2", -1) == 12) {
			String hr = "12";
			String min = "" + reminderPrefs.getInt("remindTimeMin2", -1);

			if (min.length() == 1) {
				min = "0" + min;
			}

			return hr + ":" + min + " PM";

		} else if (reminderPrefs.getInt("remindTimeHour2", -1) == 0) {
			String hr = "12";
			String min = "" + reminderPrefs.getInt("remindTimeMin2", -1);

			if (min.length() == 1) {
				min = "0" + min;
			}

			return hr + ":" + min + " AM";

		} else {

			String hr = "" + reminderPrefs.getInt("remindTimeHour2", -1);
			String min = "" + reminderPrefs.getInt("remindTimeMin2", -1);

			if (hr.length() == 1) {
				hr = "0" + hr;
			}

			if (min.length() == 1) {
				min = "0" + min;
			}

			return hr + ":" + min + " AM";
		}
	}
}
