/*
 * Lists the user's journal notes and activity statistics through a JournalAdapter in a vertical
 * RecyclerView. Taps come back through onCardClick. There a journal note opens
 * JournalEntryActivity, and a statistic opens the timer, breathing module or meditation details
 * depending on its name.
 */
package org.valravel.deepmeditation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.app.core.AudioEventListener;
import common.app.core.JournalAdapter;

public class JourneyActivity extends AppCompatActivity implements View.OnClickListener, AudioEventListener {

    public RecyclerView recyclerView;
    public ImageView backButton;

    public RecyclerView.Adapter<JournalAdapter.ViewHolder> journalAdapter;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // check prefs for theme selection
        if (ApplicationClass.prefs.getBoolean("NIGHT_MODE", false)) {
            this.setTheme(R.style.DarkAppTheme);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_journal);

        backButton = findViewById(R.id.back);

        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter gets this activity as its listener, which is how taps reach onCardClick.
        journalAdapter = new JournalAdapter(this.getApplicationContext(), this);
        recyclerView.setAdapter(journalAdapter);

        backButton.setOnClickListener(this);
    }

    @Override
    public void onCardClick(String type, String intentName) {
        Intent i = null;
        if (type.equals("journal_entry")) {
            i = new Intent();
            i.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.JournalEntryActivity");
            i.putExtra("journal_entry_id", Integer.valueOf(intentName));
        } else if (type.equals("statistic_entry")) {
            // "timer" and "breathing" name built-in tools, and any other name is taken as a
            // meditation id for the info screen.
            if (intentName.equals("timer")) {
                i = new Intent();
                i.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.TimerActivity");
            } else if (intentName.equals("breathing")) {
                i = new Intent();
                i.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.ModuleBreathingBubble");
            } else {
                i = new Intent();
                i.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.MeditationInfoActivity");
                i.putExtra("meditation_intName", intentName);
            }
        }

        // Unrecognised types leave the intent null and do nothing.
        if (i != null) {
            startActivity(i);
        }
    }
}
