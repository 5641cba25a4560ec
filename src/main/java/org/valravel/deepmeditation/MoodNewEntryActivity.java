/*
 * Records a mood for a chosen day. It loads any mood already stored for that date through
 * MoodRepository, shows it as an icon and label, lets the user pick one of five levels from -2 to
 * 2, and inserts a journal3 row for it. The shared state is timestamp, the chosen day in epoch
 * milliseconds as a string, and selectedMood, a numeric string in which -3000 means no mood. After
 * start-up, each change to either one runs updateMoodView, which keeps the icon, the label and the
 * sentinel in step.
 */
package org.valravel.deepmeditation;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.skydoves.elasticviews.ElasticLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import shared.ui.components.MoodRepository;
import shared.ui.components.AnalyticsTracker;

public class MoodNewEntryActivity extends AppCompatActivity implements View.OnClickListener{

    public ImageView backButton;
    public LinearLayout selectStartDateLayout;
    public TextView startDateText;
    public ImageView primaryMoodIcon;
    public TextView primaryMoodText;
    public ImageView emotion1, emotion2, emotion3, emotion4, emotion5;
    public ElasticLayout addEmotionLayout;
    public TextView addEmotionButtonText;

    /**
     * Starts at the creation time. It is replaced when a date is picked and is parsed back with
     * Long.parseLong wherever it is used.
     */
    public String timestamp = String.valueOf(System.currentTimeMillis());
    /**
     * -3000 is the no-mood sentinel; any accepted mood is "-2" to "2".
     */
    public String selectedMood = "-3000";
    /**
     * Label of the current mood, set by updateMoodView and used in the confirmation toast.
     */
    public String selectedMoodLabel = "";

    @Override
    public void onCreate(Bundle savedInstanceState){
        if(ApplicationClass.prefs.getBoolean("NIGHT_MODE",false)) setTheme(R.style.DarkAppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mood_entry);

        backButton = (ImageView) findViewById(R.id.back);
        selectStartDateLayout = (LinearLayout) findViewById(R.id.selectStartDate);
        startDateText = (TextView) findViewById(R.id.startDate);
        startDateText.setText(formatDate(timestamp));
        primaryMoodIcon = (ImageView) findViewById(R.id.primaryMoodIcon);
        primaryMoodText = (TextView) findViewById(R.id.primaryMoodText);
        emotion1 = (ImageView) findViewById(R.id.emotion1);
        emotion2 = (ImageView) findViewById(R.id.emotion2);
        emotion3 = (ImageView) findViewById(R.id.emotion3);
        emotion4 = (ImageView) findViewById(R.id.emotion4);
        emotion5 = (ImageView) findViewById(R.id.emotion5);
        addEmotionLayout = (ElasticLayout) findViewById(R.id.addEmotion);
        addEmotionButtonText = (TextView) findViewById(R.id.addEmotionButton);

        // updateMoodView turns any unrecognized value into -3000, so the button reads Update Mood
        // only when a mood of -2 to 2 came back for today.
        selectedMood = new MoodRepository(getApplicationContext()).getMoodForDate(Long.parseLong(timestamp));
        updateMoodView();
        if(!(selectedMood==null || selectedMood.equals("-3000"))) addEmotionButtonText.setText("Update Mood");

        backButton.setOnClickListener(this);
        selectStartDateLayout.setOnClickListener(this);
        emotion1.setOnClickListener(this);
        emotion2.setOnClickListener(this);
        emotion3.setOnClickListener(this);
        emotion4.setOnClickListener(this);
        emotion5.setOnClickListener(this);
        addEmotionLayout.setOnClickListener(this);
    }

    public final String formatDate(String timelong){
        // Builds the day number, month name and year for both now and the entry and compares the
        // two strings. Any time on the current calendar day yields "Today"; any other day yields
        // its day number, month name and year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        String todayInWords = ""+calendar.get(Calendar.DATE)+" "+JournalEntryActivity.monthName(calendar.get(Calendar.MONTH))+" "+calendar.get(Calendar.YEAR);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(Long.valueOf(timelong));
        String entryDateInWords = ""+calendar2.get(Calendar.DATE)+" "+JournalEntryActivity.monthName(calendar2.get(Calendar.MONTH))+" "+calendar2.get(Calendar.YEAR);
        if(todayInWords.equals(entryDateInWords)) entryDateInWords = "Today";
        return entryDateInWords;
    }

    @Override
    public void onClick(View view){
        int id = view.getId();
        if(id==R.id.back){
            ExitHelper.exit();
        }
        else if(id==R.id.selectStartDate){
            // The picker opens on the currently chosen day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(timestamp));
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (view1,year,month,dayOfMonth)->{
                        // GregorianCalendar gives 23:58 local time on the picked day (the month is
                        // 0-based, as the picker supplies it). That keeps the entry inside
                        // that day, and it later displays as "11:58 PM".
                        timestamp = new GregorianCalendar(year,month,dayOfMonth,23,58).getTimeInMillis()+"";//23:58 local time on the chosen day
                        startDateText.setText(formatDate(timestamp));
                        // Reloads the stored mood for the newly picked day, which replaces
                        // whatever face was chosen before.
                        selectedMood = new MoodRepository(getApplicationContext()).getMoodForDate(Long.parseLong(timestamp));
                        updateMoodView();
                    },
                    calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setTitle("Select date");
            datePickerDialog.show();
        }
        else if(id==R.id.emotion1){
            // The five faces map to mood values -2 (emotion1) up to 2 (emotion5); each click
            // redraws the icon and label.
            selectedMood = "-2";
            updateMoodView();
        }
        else if(id==R.id.emotion2){
            selectedMood = "-1";
            updateMoodView();
        }
        else if(id==R.id.emotion3){
            selectedMood = "0";
            updateMoodView();
        }
        else if(id==R.id.emotion4){
            selectedMood = "1";
            updateMoodView();
        }
        else if(id==R.id.emotion5){
            selectedMood = "2";
            updateMoodView();
        }
        else if(id==R.id.addEmotion){
            // Saving does nothing until a mood is chosen: null, the -3000 sentinel or an empty
            // string skip the insert.
            if(!(selectedMood==null || selectedMood.equals("-3000") || selectedMood.equals(""))){

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(timestamp));

                //get entry date in day date format
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Day and month names come from the default locale, so the stored title follows
                // the device language.
                String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.LONG,Locale.getDefault());
                String month = calendar.getDisplayName(Calendar.MONTH,Calendar.LONG,Locale.getDefault());

                //get entry time in user readable form
                int hourOfHalfDay = calendar.get(Calendar.HOUR);
                // Calendar.HOUR runs 0–11, so 0 is shown as 12. For example, 00:05 gives "12:05
                // AM" and 13:07 gives HOUR 1, padded to "01:07 PM".
                String hour = (hourOfHalfDay==0 ? 12 : hourOfHalfDay)+"";//Prefixed with zero
                if(hour.length()==1) hour = "0"+hour;
                String minute = calendar.get(Calendar.MINUTE)+"";//Prefixed with zero
                if(minute.length()==1) minute = "0"+minute;
                String amPm = calendar.get(Calendar.AM_PM)==0 ? "AM" : "PM";

                String title = dayName+" "+day+" "+month;
                String timeStamp = hour+":"+minute+" "+amPm;

                // The mood is stored as an integer parsed from the string, the timestamp as the
                // epoch-millisecond string, and deleted as "0".
                ContentValues values = new ContentValues();
                values.put("timestamp",timestamp);
                values.put("title",title);
                values.put("subtitle","reflection");
                values.put("thoughts","");
                values.put("mood",Integer.parseInt(selectedMood));
                values.put("time",timeStamp);
                values.put("deleted","0");
                ApplicationClass.database.insert("journal3",null,values);
                new AnalyticsTracker(getApplicationContext()).update();
                // The toast lowercases the formatted date, giving e.g. "Mood for today has been
                // set to Okay"; finish then closes the screen.
                Toast.makeText(getApplicationContext(),
                        "Mood for "+formatDate(timestamp).toLowerCase()+" has been set to "+selectedMoodLabel,
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    public final void updateMoodView(){
        // A Java switch on a String needs selectedMood to be non-null. Any value other than "-2"
        // to "2" falls to default, which clears the icon and label and resets selectedMood to
        // -3000, so the save guard rejects it.
        switch(selectedMood){
            case "-2":
                primaryMoodIcon.setImageResource(R.drawable.emoji_angry);
                selectedMoodLabel = "Sad";
                primaryMoodText.setText(selectedMoodLabel);
                break;
            case "-1":
                primaryMoodIcon.setImageResource(R.drawable.emoji_unhappy);
                selectedMoodLabel = "Not good";
                primaryMoodText.setText(selectedMoodLabel);
                break;
            case "0":
                primaryMoodIcon.setImageResource(R.drawable.emoji_neutral);
                selectedMoodLabel = "Okay";
                primaryMoodText.setText(selectedMoodLabel);
                break;
            case "1":
                primaryMoodIcon.setImageResource(R.drawable.emoji_satisfied);
                selectedMoodLabel = "Satisfied";
                primaryMoodText.setText(selectedMoodLabel);
                break;
            case "2":
                primaryMoodIcon.setImageResource(R.drawable.emoji_veryhappy);
                selectedMoodLabel = "Very satisfied";
                primaryMoodText.setText(selectedMoodLabel);
                break;
            default:
                primaryMoodIcon.setImageResource(R.drawable.translucent_text_background);
                selectedMoodLabel = "";
                primaryMoodText.setText(selectedMoodLabel);
                selectedMood = "-3000";
                break;
        }
    }
}
