/*
 * Opens a full-screen progress report in the stored theme and loads the user's profile picture
 * into its image view.
 */
package org.valravel.deepmeditation;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import c.c.a.r.e_2;
import c.g.c.r.p;

public class ProgressReportActivity extends AppCompatActivity {
    
    public ImageView profilePictureView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(ApplicationClass.prefs.getBoolean("NIGHT_MODE", false)) {
            setTheme(R.style.DarkAppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_report);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        profilePictureView = findViewById(R.id.profilepicture);


        // The stored userpictureURL string, the dark rounded profile drawable and the image view
        // are passed through the p.G builder chain. Any exception from the chain is caught and
        // dropped, so onCreate still completes.
        try {
            p.G(getApplicationContext())
                    .u(ApplicationClass.prefs.getString("userpictureURL", ""))
                    .O(e_2.E())
                    .r(R.drawable.profilerounded_dark)
                    .i(R.drawable.profilerounded_dark)
                    .J(profilePictureView);
        } catch (Exception e) {}
    }
    

}
