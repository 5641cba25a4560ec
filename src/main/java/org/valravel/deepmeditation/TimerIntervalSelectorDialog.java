/*
 * Lets the user choose how many minutes the timer's interval should be, then closes. Each option
 * maps to a fixed value of 0, 1, 2, 5, 10, 15 or 30. Any click, Back included, writes
 * selectedInterval to TimerActivity.intervalMinutes before finishing.
 */
package org.valravel.deepmeditation;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TimerIntervalSelectorDialog extends AppCompatActivity implements View.OnClickListener {

    public ImageView backButton;

    public LinearLayout interval1Button;

    public TextView interval2Button, interval3Button, interval4Button, interval5Button, interval6Button, interval7Button;

    /**
     * Static and loaded from TimerActivity.intervalMinutes in onCreate, so Back writes that same
     * value back.
     */
    public static int selectedInterval = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interval_selector_dialog);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        interval1Button = (LinearLayout) findViewById(R.id.interval1);
        interval2Button = (TextView) findViewById(R.id.interval2);
        interval3Button = (TextView) findViewById(R.id.interval3);
        interval4Button = (TextView) findViewById(R.id.interval4);
        interval5Button = (TextView) findViewById(R.id.interval5);
        interval6Button = (TextView) findViewById(R.id.interval6);
        interval7Button = (TextView) findViewById(R.id.interval7);
        backButton = (ImageView) findViewById(R.id.back);

        interval1Button.setOnClickListener(this);
        interval2Button.setOnClickListener(this);
        interval3Button.setOnClickListener(this);
        interval4Button.setOnClickListener(this);
        interval5Button.setOnClickListener(this);
        interval6Button.setOnClickListener(this);
        interval7Button.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Seeds the selection from the timer so a Back press keeps the current interval.
        selectedInterval = TimerActivity.intervalMinutes;

    }

    @Override
    public void onClick(View v) {

        // Maps each option view to its minute value. For example, interval5 gives 10. Back changes
        // nothing here.
        switch(v.getId()){
            case R.id.interval1:
                selectedInterval = 0;
                break;
            case R.id.interval2:
                selectedInterval = 1;
                break;
            case R.id.interval3:
                selectedInterval = 2;
                break;
            case R.id.interval4:
                selectedInterval = 5;
                break;
            case R.id.interval5:
                selectedInterval = 10;
                break;
            case R.id.interval6:
                selectedInterval = 15;
                break;
            case R.id.interval7:
                selectedInterval = 30;
                break;
            case R.id.back:
                finish();
                break;
        }
        // Runs for every click, including Back, so the timer always receives selectedInterval
        // before the screen closes.
        TimerActivity.intervalMinutes = selectedInterval;
        finish();
    }
}
