/*
 * Shows one meditation pack: its hero image, title, subtitle and the meditations it lists, laid
 * out two per row. onCreate applies the night theme, binds the views and reads the pack key from
 * the launching intent. onResume runs after it and again on every return to the screen; it clears
 * and rebuilds the list from the database, so rows never duplicate and status icons stay current.
 * Each card carries its meditation's internal name as its view tag, and the two click handlers
 * read that tag to open MeditationInfoActivity. The close button is the only view routed through
 * onClick.
 */
package org.valravel.deepmeditation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import c.c.a.n.p.e.c_2;
import c.g.c.r.p;

import k.a.a.l5;

public class MeditationPackInfoActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView heroImage, closeButton;
    public TextView header, brief, freeText;
    public LinearLayout holderLayout;
    /**
     * Default key, replaced in onCreate by the intent's pack_intName extra before onResume queries
     * with it.
     */
    public String packIntName = "BREATHE";
    /**
     * These card views are reassigned for each inflated row in onResume, so after the loop they
     * point at the last row's views only.
     */
    public TextView sleepStory1Name, sleepStory1Duration, sleepStory2Name, sleepStory2Duration;
    public ImageView sleepStory1Back, sleepStory1Lock, sleepStory2Back, sleepStory2Lock;
    public CardView sleepStory1Card, sleepStory2Card;
    public LinearLayout sleepStory1Content, sleepStory2Content;
    /**
     * Holds the name of the most recently tapped card; the click handlers set it just before
     * launching.
     */
    public String meditationIntName;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the close button registers this activity as its listener; the meditation cards use
        // the method references set in onResume, so any other id is ignored here.
        if (id == R.id.close) {
            ExitHelper.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps repeated resumes from stacking new rows on top of the old ones.
        holderLayout.removeAllViews();
        Cursor cursor = ApplicationClass.database.rawQuery("SELECT * FROM meditation_packs WHERE pack_intName = ? LIMIT 1", new String[]{packIntName});
        // A pack key with no matching row ends the activity through finish() in the else branch;
        // the pack cursor is closed in both cases.
        if (cursor.moveToFirst()) {
            try {
                // Any exception in this chain is swallowed, so a failure while filling heroImage
                // still lets the title, subtitle and list fill in.
                l5<Drawable> builder = p.G(getApplicationContext()).u(cursor.getString(cursor.getColumnIndex("pack_imageURL")));
                    {
                        c_2 options = new c_2();
                        options.c();
                        builder.X(options);
                    }
                builder.J(heroImage);
            } catch (Exception ignored) {
            }
            header.setText(cursor.getString(cursor.getColumnIndex("pack_title")));
            brief.setText(cursor.getString(cursor.getColumnIndex("pack_subtitle")));
            // The pack stores its meditations as one comma-separated string of internal names,
            // shown in that order.
            String[] meditationIntNames = cursor.getString(cursor.getColumnIndex("pack_content_intNames")).split(",");
            // show is never reset inside the loop: rows are skipped until one has a found first
            // meditation, and every row after that is added.
            boolean show = false;
            // Each template row holds two meditations of the pack
            for (int i = 1; i <= Math.ceil((double) meditationIntNames.length / 2.0); i++) {
                // Rows number ceil(n / 2), and row i covers indices 2i-2 and 2i-1. With 5 names,
                // rows 1 to 3 cover (0,1), (2,3) and (4,5), and index 5 is past the end, so the
                // last row's second card is hidden.
                final int meditation1 = i * 2 - 2, meditation2 = meditation1 + 1;
                // A fresh template per row; it is attached to holderLayout only at the end of the
                // iteration, when show is true.
                final View programTemplate = getLayoutInflater().inflate(R.layout.program_template, null);
                sleepStory1Card = programTemplate.findViewById(R.id.sleepstory1);
                sleepStory1Content = programTemplate.findViewById(R.id.ss1content);
                sleepStory1Back = programTemplate.findViewById(R.id.ss1back);
                sleepStory1Name = programTemplate.findViewById(R.id.ss1name);
                sleepStory1Duration = programTemplate.findViewById(R.id.medi1duration);
                sleepStory1Lock = programTemplate.findViewById(R.id.medi1lock);
                Cursor cursor1 = ApplicationClass.database.rawQuery("SELECT * FROM meditations5 WHERE meditation_intName = ? LIMIT 1", new String[]{meditationIntNames[meditation1]});
                // If the first name has no meditations5 row, the first card is hidden and the
                // second slot of this row is never looked at.
                if (cursor1.moveToFirst()) {
                    sleepStory1Card.setVisibility(View.VISIBLE);
                    sleepStory1Content.setVisibility(View.VISIBLE);
                    sleepStory1Name.setText(cursor1.getString(cursor1.getColumnIndex("meditation_title")));
                    sleepStory1Duration.setText(cursor1.getString(cursor1.getColumnIndex("meditation_duration")));
                    // The tag set on the next line is what onFirstMeditationClick reads, so
                    // listener and tag must stay on the same card.
                    sleepStory1Card.setOnClickListener(this::onFirstMeditationClick);
                    sleepStory1Card.setTag(cursor1.getString(cursor1.getColumnIndex("meditation_intName")));
                    getApplicationContext();
                    SharedPreferences preferences = ApplicationClass.prefs;
                    SQLiteDatabase database = ApplicationClass.database;
                    String title = cursor1.getString(cursor1.getColumnIndex("meditation_title"));
                    // Journal and statistics rows are matched on the meditation title, not its
                    // internal name, so meditations sharing a title share this done status.
                    Cursor journalCursor = database.rawQuery("SELECT * FROM journal3 WHERE subtitle = ? LIMIT 1", new String[]{title});
                    Cursor statisticsCursor = database.rawQuery("SELECT * FROM statistics WHERE extratwo = ? LIMIT 1", new String[]{title});
                    // Done if it appears in the journal or the statistics
                    boolean active = journalCursor.getCount() > 0 || statisticsCursor.getCount() > 0;
                    try {
                        journalCursor.close();
                        statisticsCursor.close();
                    } catch (Exception ignored) {
                    }
                    // Icon precedence: done wins; otherwise non-premium users see a lock only when
                    // meditation_restrict_to_plus is exactly the string "true", and everyone else
                    // sees play.
                    if (active) {
                        sleepStory1Lock.setImageResource(R.drawable.ic_done_primary_48dp);
                    } else {
                        if (!ApplicationClass.prefs.getBoolean("active_premium_subscription", false)) {
                            if (cursor1.getString(cursor1.getColumnIndex("meditation_restrict_to_plus")).equals("true")) {
                                sleepStory1Lock.setImageResource(R.drawable.ic_lock_outline_black_24dp);
                            } else {
                                sleepStory1Lock.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                            }
                        } else {
                            sleepStory1Lock.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                        }
                    }

                    try {
                        l5<Drawable> builder1 = p.G(getApplicationContext()).u(cursor1.getString(cursor1.getColumnIndex("meditation_imageURL")));
                            {
                                c_2 options = new c_2();
                                options.c();
                                builder1.X(options);
                            }
                        // As with the hero image, any exception here is swallowed so one failing
                        // card does not stop the rest of the row.
                        builder1.s(new ColorDrawable(Color.BLACK)).j(new ColorDrawable(Color.BLACK)).J(sleepStory1Back);
                    } catch (Exception ignored) {
                    }
                    sleepStory2Card = programTemplate.findViewById(R.id.sleepstory2);
                    sleepStory2Content = programTemplate.findViewById(R.id.ss2content);
                    sleepStory2Back = programTemplate.findViewById(R.id.ss2back);
                    sleepStory2Name = programTemplate.findViewById(R.id.ss2name);
                    sleepStory2Duration = programTemplate.findViewById(R.id.medi2duration);
                    sleepStory2Lock = programTemplate.findViewById(R.id.medi2lock);
                    // The first cursor is closed before the variable is reused for the second
                    // query.
                    cursor1.close();
                    // The length check runs first and short-circuits, so a row whose second index
                    // is past the end never queries or indexes out of bounds and falls through to
                    // hiding the second card.
                    if ((meditation2 < meditationIntNames.length) && (cursor1 = ApplicationClass.database.rawQuery("SELECT * FROM meditations5 WHERE meditation_intName = ? LIMIT 1", new String[]{meditationIntNames[meditation2]})).moveToFirst()) {
                        sleepStory2Card.setVisibility(View.VISIBLE);
                        sleepStory2Content.setVisibility(View.VISIBLE);
                        sleepStory2Name.setText(cursor1.getString(cursor1.getColumnIndex("meditation_title")));
                        sleepStory2Duration.setText(cursor1.getString(cursor1.getColumnIndex("meditation_duration")));
                        // Same tag-and-listener pairing as the first card, read by
                        // onSecondMeditationClick.
                        sleepStory2Card.setOnClickListener(this::onSecondMeditationClick);
                        sleepStory2Card.setTag(cursor1.getString(cursor1.getColumnIndex("meditation_intName")));
                        getApplicationContext();
                        SharedPreferences preferences2 = ApplicationClass.prefs;
                        SQLiteDatabase database2 = ApplicationClass.database;
                        String title2 = cursor1.getString(cursor1.getColumnIndex("meditation_title"));
                        Cursor journalCursor2 = database2.rawQuery("SELECT * FROM journal3 WHERE subtitle = ? LIMIT 1", new String[]{title2});
                        Cursor statisticsCursor2 = database2.rawQuery("SELECT * FROM statistics WHERE extratwo = ? LIMIT 1", new String[]{title2});
                        boolean active2 = journalCursor2.getCount() > 0 || statisticsCursor2.getCount() > 0;
                        try {
                            journalCursor2.close();
                            statisticsCursor2.close();
                        } catch (Exception ignored) {
                        }
                        if (active2) {
                            sleepStory2Lock.setImageResource(R.drawable.ic_done_primary_48dp);
                        } else {
                            if (!ApplicationClass.prefs.getBoolean("active_premium_subscription", false)) {
                                if (cursor1.getString(cursor1.getColumnIndex("meditation_restrict_to_plus")).equals("true")) {
                                    sleepStory2Lock.setImageResource(R.drawable.ic_lock_outline_black_24dp);
                                } else {
                                    sleepStory2Lock.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                                }
                            } else {
                                sleepStory2Lock.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                            }
                        }

                        try {
                            l5<Drawable> builder2 = p.G(getApplicationContext()).u(cursor1.getString(cursor1.getColumnIndex("meditation_imageURL")));
                                {
                                    c_2 options = new c_2();
                                    options.c();
                                    builder2.X(options);
                                }
                            builder2.s(new ColorDrawable(Color.BLACK)).j(new ColorDrawable(Color.BLACK)).J(sleepStory2Back);
                        } catch (Exception ignored) {
                        }
                    } else {
                        // Hidden when the pack has an odd count and this is the last row, or when
                        // the second name has no meditations5 row.
                        sleepStory2Card.setVisibility(View.GONE);
                        sleepStory2Content.setVisibility(View.GONE);
                    }
                    show = true;
                } else {
                    sleepStory1Card.setVisibility(View.GONE);
                    sleepStory1Content.setVisibility(View.GONE);
                }
                cursor1.close();
                if (show) {
                    holderLayout.addView(programTemplate);
                }
            }
        } else {
            finish();
        }
        cursor.close();
    }

    /**
     * Reads the internal name stored as the card's tag in onResume and opens
     * MeditationInfoActivity by explicit class name, passing it as the meditation_intName extra.
     */
    public void onFirstMeditationClick(View programTemplate) {
        meditationIntName = (String) programTemplate.getTag();
        Intent intent = new Intent();
        intent.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.MeditationInfoActivity");
        intent.putExtra("meditation_intName", meditationIntName);
        startActivity(intent);
    }

    /**
     * Behaves exactly like onFirstMeditationClick; the two cards differ only in the tag they
     * carry.
     */
    public void onSecondMeditationClick(View programTemplate) {
        meditationIntName = (String) programTemplate.getTag();
        Intent intent = new Intent();
        intent.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.MeditationInfoActivity");
        intent.putExtra("meditation_intName", meditationIntName);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // setTheme must come before super.onCreate and setContentView so the inflated views use
        // the dark theme.
        if (ApplicationClass.prefs.getBoolean("NIGHT_MODE", false)) {
            setTheme(R.style.DarkAppTheme);
        }
        super.onCreate(bundle);
        setContentView(R.layout.activity_program_info);

        heroImage = findViewById(R.id.hero);

        header = findViewById(R.id.header);
        brief = findViewById(R.id.brief);
        closeButton = findViewById(R.id.close);
        freeText = findViewById(R.id.freeText);

        holderLayout = findViewById(R.id.holderLinearLayout);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // getStringExtra returns null when the extra is absent, and that null still replaces the
        // BREATHE default that onResume would query with.
        packIntName = getIntent().getStringExtra("pack_intName");

        // Non-premium users keep the layout's own freeText text.
        if (ApplicationClass.prefs.getBoolean("active_premium_subscription", false)) {
            freeText.setText("Thank you for being a premium user and supporting our work");
        }

        LinearLayout meditationInfoLinearLayout = findViewById(R.id.modules);

        closeButton.setOnClickListener(this);
    }
}
