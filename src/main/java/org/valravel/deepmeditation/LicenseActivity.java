/*
 * Shows the license text from the layout with working links, plus a close button that goes back.
 */
package org.valravel.deepmeditation;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class LicenseActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView infoText;
    public ImageView closeButton;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // check prefs for theme selection
        setTheme(((AppClass) getApplication()).getDefaultTheme());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license);

        infoText = findViewById(R.id.info);
        // LinkMovementMethod is needed for links inside the TextView to respond to taps.
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
        closeButton = findViewById(R.id.close);
        // Under SleepTheme the close icon is tinted opaque white.
        if (((AppClass) getApplication()).getDefaultTheme() == R.style.SleepTheme) {
            closeButton.setColorFilter(Color.argb(255, 255, 255, 255));
        }
        closeButton.setOnClickListener(this);
    }
}
