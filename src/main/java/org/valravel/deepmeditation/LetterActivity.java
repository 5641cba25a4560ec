/*
 * Shows a letter screen from a fixed layout and closes on the back button. It reads an "ID" extra,
 * but no branch changes the content. When the activity is destroyed it sets the
 * "seen_july2020letter" preference, so the letter counts as read however the screen was left.
 */
package org.valravel.deepmeditation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class LetterActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView backButton;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // check prefs for theme selection
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_letter);

        backButton = findViewById(R.id.back);
        ImageView letterImage = findViewById(R.id.letterImage);
        TextView letterTitle = findViewById(R.id.letterTitle);
        TextView letterSubtitle = findViewById(R.id.letterSubtitle);
        TextView letterBody = findViewById(R.id.letterBody);

        // check if valid letter id was passed
        Intent i = getIntent();
        String letterId = i.getStringExtra("ID");
        // A null "ID" extra just skips the check and shows the same layout.
        if (letterId != null) {
            if (letterId.equals("july2020")) {
                // no letter-specific content is set
            }
        }
        backButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // mark this letter as seen in the prefs
        AppClass.applicationPrefs.edit().putBoolean("seen_july2020letter", true).apply();

        super.onDestroy();
    }
}
