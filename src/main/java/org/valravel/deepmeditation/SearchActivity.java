/*
 * Lets the user search downloaded content by typed or spoken text and lists the matches from four
 * tables. The term comes from the launching intent, from each edit of the search box, or from a
 * speech recognizer result. Each path sets searchTerm and calls updateResults. updateResults
 * closes the previous cursors, runs one capped LIKE query per table and hands all four cursors to
 * a new SearchResultsAdapter. It shows the empty placeholder only when no table matched. The four
 * cursor fields are owned by the activity and stay open until the next search or onDestroy.
 */
package org.valravel.deepmeditation;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.lists.SearchResultsAdapter;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener{

    //layout objects
    public RecyclerView recyclerView;
    /**
     * Replaced by a fresh adapter on every non-empty search, because each search produces new
     * cursors.
     */
    public RecyclerView.Adapter<SearchResultsAdapter.ViewHolder> resultsAdapter;
    public RecyclerView.LayoutManager layoutManager;
    public ImageView backButton, microphoneButton;
    public LinearLayout emptyPlaceholder;
    public EditText searchBox;

    //layout strings
    public String searchTerm = "";

    //cursors
    public Cursor meditationCursor, musicCursor, blogCursor, winddownCursor;

    @Override
    public void onClick(View v) {
        // Only the back and microphone views register this activity as their click listener.
        switch (v.getId()) {

            case R.id.back:
                ExitHelper.exit();
                break;

            case R.id.microphone:
                // The web-search language model tunes the recognizer for short query-like phrases
                // rather than dictation.
                Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
                try {
                    // The request code passed here is the one onActivityResult matches to
                    // recognize this result.
                    startActivityForResult(voiceIntent, 1121);
                } catch (android.content.ActivityNotFoundException ex) {}
                // If no speech recognizer is installed, the exception is swallowed, so the tap
                // simply does nothing.
                break;
        }
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 1121:
                super.onActivityResult(requestCode,resultCode,data);
                // A cancelled or failed recognition returns no usable data and leaves the search
                // untouched.
                if ((resultCode == RESULT_OK) && (data != null)){
                    try {
                        final ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // The recognizer returns a list of candidate phrases and only the first
                        // one is used; setText also fires the TextWatcher attached in onCreate,
                        // which runs its own update.
                        searchBox.setText(results.get(0));
                        this.searchTerm = searchBox.getText().toString();
                        updateResults();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The result is null when the launching intent carries no search_term extra, which the
        // check before the first query handles.
        this.searchTerm = getIntent().getStringExtra("search_term");

        //check for night mode
        if(ApplicationClass.prefs.getBoolean("NIGHT_MODE", false)){
            // The theme must be set before super.onCreate and setContentView so the inflated views
            // pick up the dark styles.
            this.setTheme(R.style.DarkAppTheme);
        }

        super.onCreate(savedInstanceState);

        //set the transition animation
        overridePendingTransition(R.anim.no_change_anim, R.anim.no_change_anim);
        setContentView(R.layout.activity_search);

        //pick objects
        emptyPlaceholder = (LinearLayout) this.findViewById(R.id.empty_placeholder);
        backButton = (android.widget.ImageView) this.findViewById(R.id.back);
        microphoneButton = (android.widget.ImageView) this.findViewById(R.id.microphone);
        searchBox = (android.widget.EditText) this.findViewById(R.id.searchBox);
        recyclerView = (RecyclerView) this.findViewById(R.id.my_recycler_view);

        layoutManager = new LinearLayoutManager(getApplicationContext());
        // The layout manager is attached once here; later searches only swap the adapter.
        recyclerView.setLayoutManager(layoutManager);

        // Prefilling happens before the TextWatcher is attached, so only the explicit
        // updateResults call runs the query here.
        if(this.searchTerm != null) {
            if(!this.searchTerm.equals("")) {
                searchBox.setText(this.searchTerm);
                updateResults();
            }
        }

        //listeners
        searchBox.addTextChangedListener(new TextWatcher() {
            // Runs after every edit, so each keystroke re-runs all four queries.
            public void afterTextChanged(Editable s) {
                searchTerm = searchBox.getText().toString();
                updateResults();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        backButton.setOnClickListener(this);
        microphoneButton.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        // Cursors are closed before the superclass tears the activity down, so none outlive the
        // screen.
        closeCursors();
        super.onDestroy();
    }

    /**
     * Each cursor is null until the first search, hence the individual checks.
     */
    private void closeCursors() {
        if (meditationCursor != null) meditationCursor.close();
        if (musicCursor != null) musicCursor.close();
        if (blogCursor != null) blogCursor.close();
        if (winddownCursor != null) winddownCursor.close();
    }

    public final void updateResults(){
        // An empty box hides both the list and the placeholder, so clearing the text shows a blank
        // area instead of a "no results" message; the old cursors stay open until the next search.
        if(searchBox.getText().toString().equals("")){
            emptyPlaceholder.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }else {
            //we have some search
            closeCursors();
            // The term is lowercased and wrapped in % for a substring match against lowercased
            // columns, e.g. "Sleep" becomes "%sleep%" and matches a title "Deep Sleep". It is
            // passed as a bound argument, so quotes in the term cannot break the SQL. Rows whose
            // availability is 'false' are excluded; the rest come newest first by local id, at
            // most 8.
            meditationCursor = ApplicationClass.database.rawQuery("SELECT * FROM meditations5 WHERE meditation_available <> 'false' AND (lower(meditation_title) LIKE ? OR lower(meditation_intName) LIKE ? OR lower(meditation_tags) LIKE ? OR lower(meditation_subtitle) LIKE ?) ORDER BY meditation_id_local DESC LIMIT 8", new String[]{"%" + searchTerm.toLowerCase() + "%", "%" + searchTerm.toLowerCase() + "%", "%" + searchTerm.toLowerCase() + "%", "%" + searchTerm.toLowerCase() + "%"});
            musicCursor = ApplicationClass.database.rawQuery("SELECT * FROM music3 WHERE lower(music_title) LIKE ? OR lower(music_intName) LIKE ? ORDER BY music_id_local DESC LIMIT 8", new String[]{"%" + searchTerm.toLowerCase() + "%", "%" + searchTerm.toLowerCase() + "%"});
            blogCursor = ApplicationClass.database.rawQuery("SELECT * FROM blogposts3 WHERE lower(post_title) LIKE ? ORDER BY post_id DESC LIMIT 8", new String[]{"%" + searchTerm.toLowerCase() + "%"});
            winddownCursor = ApplicationClass.database.rawQuery("SELECT * FROM sleep_winddowns3 WHERE lower(winddown_title) LIKE ? OR lower(winddown_intName) LIKE ? ORDER BY winddown_id_local DESC LIMIT 8", new String[]{"%" + searchTerm.toLowerCase() + "%", "%" + searchTerm.toLowerCase() + "%"});

            // The adapter reads directly from these cursors, which closeCursors closes on the next
            // search, so each adapter is only valid until it is replaced.
            resultsAdapter = new SearchResultsAdapter(getApplicationContext(), meditationCursor, musicCursor, blogCursor, winddownCursor);
            recyclerView.setAdapter(resultsAdapter);

            //display
            recyclerView.setVisibility(View.VISIBLE);

            //do we have any result?
            if ((meditationCursor == null) || (meditationCursor.getCount() == 0)) {
                // Reaching this check means no meditation matched. The nesting shows the
                // placeholder only when every one of the four cursors is null or has zero rows;
                // any single hit hides it.
                if ((musicCursor == null) || (musicCursor.getCount() == 0)) {
                    if ((blogCursor == null) || (blogCursor.getCount() == 0)){
                        if ((winddownCursor == null) || (winddownCursor.getCount() == 0)){
                            //nothing was returned
                            emptyPlaceholder.setVisibility(View.VISIBLE);
                        }else{
                            emptyPlaceholder.setVisibility(View.GONE);
                        }
                    }else{
                        emptyPlaceholder.setVisibility(View.GONE);
                    }
                }else{
                    emptyPlaceholder.setVisibility(View.GONE);
                }
            }else{
                emptyPlaceholder.setVisibility(View.GONE);
            }

        }
    }
}
