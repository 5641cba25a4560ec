/*
 * Opens one article from the local content4 table in a custom tab, then closes its own screen. The
 * launching intent supplies the article's uid under lastArticleUID, and the row's json column must
 * hold a url field. After the tab launches, the view is written to history2, handed to Sync with
 * the uid and tracked as a content start. Any exception during lookup, parsing or launch shows a
 * toast, and the screen finishes 100 ms later either way.
 */
package org.valravel.deepmeditation.Tabs;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Sync;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.json.JSONObject;

public class ArticleInfoActivity extends AppCompatActivity {

    String uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the layout inflated below already uses it.
        AppClass appClass = (AppClass) getApplication();
        setTheme(appClass.getDefaultTheme());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_info);

        //Send Analytics Data
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("Screen Name", this.getClass().getSimpleName());
        AnalyticsTool analyticsTool = new AnalyticsTool(getApplicationContext());
        analyticsTool.track("Screen Viewed", eventProperties);

        try {
            uid = getIntent().getStringExtra("lastArticleUID");
            // The query is parameterised and limited to one row whose type is article; an unknown
            // uid gives an empty cursor, so nothing opens and no toast appears.
            Cursor cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE type = ? AND uid = ? LIMIT 1", new String[]{"article", uid});

            try {
            if (cursor.moveToFirst()) {
                // A missing json column or a JSON body without a url key throws here, which skips
                // the launch and logging and ends in the toast below.
                String json = cursor.getString(cursor.getColumnIndexOrThrow("json"));
                String url;
                JSONObject jsonObject = new JSONObject(json);
                url = jsonObject.getString("url");

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                builder.setToolbarColor(getResources().getColor(R.color.dark));
                builder.setShowTitle(false);
                // The tab slides up over a screen that stays still, and on exit it slides back
                // down.
                builder.setStartAnimations(this, R.anim.fade_in_slide_up, R.anim.no_change_anim);
                builder.setExitAnimations(this, R.anim.no_change_anim, R.anim.fade_out_slide_down);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(this, Uri.parse(url));

                ContentValues values = new ContentValues();
                // The timestamp is stored as a string of milliseconds since the epoch.
                values.put("timestamp", String.valueOf(System.currentTimeMillis()));
                values.put("type", "article");
                values.put("uid", uid);
                // SQLiteDatabase.insert returns -1 instead of throwing when the row can't be
                // written, so a failed history entry doesn't stop the sync or the tracking below.
                AppClass.applicationDatabase.insert("history2", null, values);

                HashMap<String, String> params = new HashMap<>();
                params.put("uid", uid);
                new Sync(getApplicationContext()).send("https://mobile.sample-app.example/v1/log_view.php", params);

                HashMap<String, String> eventProperties2 = new HashMap<>();
                eventProperties2.put("Type", "article");
                eventProperties2.put("UID", uid);
                AnalyticsTool analyticsTool2 = new AnalyticsTool(getApplicationContext());
                analyticsTool2.track("Content Start", eventProperties2);
            }
            } finally {
                // The cursor is closed whether the row was found, missing, or the block threw.
                cursor.close();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "There was an error, please try again", Toast.LENGTH_LONG).show();
        }

        // The article opens in a custom tab, so this screen closes itself shortly after
        new Handler().postDelayed(() -> finish(), 100);
    }
}
