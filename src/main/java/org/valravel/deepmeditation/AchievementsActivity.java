/*
 * Shows one badge whose internal name arrives in the badge_id extra, reading its title, subtitle
 * and image value from badges_table in the shared database. All the work happens in onCreate: a
 * missing extra or a missing row finishes the activity, and a found row fills the views.
 */
package org.valravel.deepmeditation;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import c.c.a.n.p.e.c_2;
import c.g.c.r.p;

import k.a.a.l5;

public class AchievementsActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView closeButton;
    public ImageView badgeImage;
    public TextView badgeTitle;
    public TextView badgeSubtitle;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                ExitHelper.exit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (ApplicationClass.prefs.getBoolean("NIGHT_MODE", false))
            setTheme(R.style.DarkAppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);

        closeButton = (ImageView) findViewById(R.id.close);
        badgeImage = (ImageView) findViewById(R.id.badgeImage);
        badgeTitle = (TextView) findViewById(R.id.badgeTitle);
        badgeSubtitle = (TextView) findViewById(R.id.badgeSubtitle);

        String badgeId = getIntent().getStringExtra("badge_id");
        if(badgeId != null) {
            // The id is passed as a bound argument, and LIMIT 1 keeps only the first row if names
            // repeat.
            Cursor c = ApplicationClass.database.rawQuery("SELECT * FROM badges_table WHERE badge_intName = ? LIMIT 1", new String[]{badgeId});
            if (c.moveToFirst()) {
                // Any exception from the column reads or the image calls is swallowed, so the
                // screen keeps whatever text was set before the failure.
                try {
                    badgeTitle.setText(c.getString(c.getColumnIndex("badge_title")));
                    badgeSubtitle.setText(c.getString(c.getColumnIndex("badge_subtitle")));

                    l5<Drawable> requestBuilder = p.G(getApplicationContext()).u(c.getString(c.getColumnIndex("badge_image")));
                    c_2 transformation = new c_2();
                    transformation.c();
                    requestBuilder.X(transformation);
                    requestBuilder.i(R.drawable.logo_primary).J(badgeImage);
                } catch (Exception e) {
                    // Just don't do anything
                }
            }
            else {
                finish();
            }
            // The cursor is closed on both the found and the not-found path.
            c.close();

        }
        else {
            finish();
        }

        // finish does not stop onCreate, so this listener is still attached after either finish
        // call above.
        closeButton.setOnClickListener(this);
    }
}
