/*
 * Shows a purchase-success screen: logs a "Screen Viewed" analytics event with the class's simple
 * name, loads an animated image into the view, and closes when the close button is tapped.
 */
package org.valravel.deepmeditation.Paywall;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.skydoves.elasticviews.ElasticLayout;

import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tools.AnalyticsTool;

public class PaywallSuccessActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView successImage;
    private ElasticLayout closeSuccessButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Apply the app's default theme
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paywall_success);

        HashMap<String, String> properties = new HashMap<>();
        properties.put("Screen Name", this.getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", properties);

        successImage = findViewById(R.id.successImage);
        closeSuccessButton = findViewById(R.id.closeSuccessButton);

        // Disk and memory caching are both off, so the image is fetched again each time the screen
        // opens.
        Glide.with(getApplicationContext()).load("https://media.giphy.com/media/l0MYt5jPR6QX5pnqM/giphy.gif").diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(successImage);

        closeSuccessButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the close button registers this listener; the id check keeps other views from
        // closing the screen.
        if (view.getId() == R.id.closeSuccessButton) {
            finish();
        }
    }
}
