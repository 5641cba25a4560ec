/*
 * Runs the search screen. Each edit of the text box, or a tap on one of five shuffled hashtag
 * suggestions, stores the text in the static search_term and reruns a LIKE query over the content4
 * table. The resulting cursor goes to a new SearchAdapter shown in a RecyclerView. Because
 * search_term is static, onCreate refills the box and searches again when it is non-empty, and the
 * list's scroll position is kept in AppClass fields and restored. The activity owns the current
 * cursor, closing the previous one on each new search and the last one in onDestroy; result taps
 * come back through onAdapterItemClick.
 */
package org.valravel.deepmeditation.Tabs.Search;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.ContentLaunchTool;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener, IOnAdapterItemReact {

    ImageView close;

    RecyclerView recList;

    LinearLayout empty_placeholder;
    EditText searchBox;
    TextView suggestion1,suggestion2,suggestion3,suggestion4,suggestion5;
    RecyclerView.Adapter<SearchAdapter.CustomViewHolder> mSearchAdapter;
    /**
     * Static, so the term outlives this activity instance and is read back in onCreate; it is
     * written both by the text watcher and by suggestion taps.
     */
    public static String search_term;
    LinearLayoutManager llm;

    /**
     * Cursor currently bound to the adapter; this activity closes it when a new search replaces it
     * or when the activity is destroyed.
     */
    Cursor cursor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // layout uses it.
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Screen Name", this.getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed",properties);


        empty_placeholder=findViewById(R.id.empty_placeholder);
        close=findViewById(R.id.close);
        searchBox=findViewById(R.id.searchBox);
        suggestion1=findViewById(R.id.suggestion1);
        suggestion2=findViewById(R.id.suggestion2);
        suggestion3=findViewById(R.id.suggestion3);
        suggestion4=findViewById(R.id.suggestion4);
        suggestion5=findViewById(R.id.suggestion5);

        // Runs after the five suggestion views are looked up, since it writes their text and tags.
        setupSuggestedKeywords();

        recList = (RecyclerView) findViewById(R.id.my_recycler_view);
        llm = new LinearLayoutManager(getApplicationContext());
        recList.setLayoutManager(llm);

        if(search_term!=null && !search_term.equals("")){

            // The text watcher is registered further down, so appending here does not start a
            // search by itself, hence the explicit call that follows.
            searchBox.append(search_term);

            searchForContent();

        }

        try {
            // An index of -1 means nothing was saved; otherwise the saved item is placed at the
            // saved pixel offset from the top.
            if (AppClass.searchRVPositionIndex!=-1) {
                llm.scrollToPositionWithOffset(AppClass.searchRVPositionIndex, AppClass.searchRVTopView);
            }
        }catch (Exception e){ }

        recList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int posIndex = llm.findFirstVisibleItemPosition();

                    // A saved index above 1 is not overwritten by a report of position 0, so only
                    // positions 1 and up, or 0 when the saved index is 1 or lower, are stored.
                    if(posIndex==0 && AppClass.searchRVPositionIndex > 1 ){
                        //Dont persist 0 pos and an offset
                    }else {
                        AppClass.searchRVPositionIndex = posIndex;

                        View topView = recyclerView.getChildAt(0);
                        // Offset of the first visible child from the padded top, zero or negative
                        // once scrolled; for example, a child top of 12 with padding 16 stores -4,
                        // and no child stores 0.
                        AppClass.searchRVTopView = (topView == null) ? 0 : (topView.getTop() - recyclerView.getPaddingTop());
                    }

                }catch (Exception e){ }
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole box rather than the Editable, and runs a new query on every
                // keystroke.
                search_term=searchBox.getText().toString();
                searchForContent();
            }
        });


        close.setOnClickListener(this);

        suggestion1.setOnClickListener(this);
        suggestion2.setOnClickListener(this);
        suggestion3.setOnClickListener(this);
        suggestion4.setOnClickListener(this);
        suggestion5.setOnClickListener(this);



    }

    /**
     * Shuffles 18 fixed keywords and shows the first five, so each creation of the screen can
     * offer a different set; the text gets a leading "#" for display while the tag keeps the bare
     * word that onClick searches for.
     */
    private void setupSuggestedKeywords() {
        ArrayList<String> keywords=new ArrayList<>();
        keywords.add("Anxiety");
        keywords.add("Sleep");
        keywords.add("Calm");
        keywords.add("Anger");
        keywords.add("Relax");
        keywords.add("Overthink");
        keywords.add("Mindfulness");
        keywords.add("Focus");
        keywords.add("Joy");
        keywords.add("Happiness");
        keywords.add("Chakra");
        keywords.add("Peace");
        keywords.add("Gratitude");
        keywords.add("Self Belief");
        keywords.add("Satisfaction");
        keywords.add("Affirmation");
        keywords.add("Kindness");
        keywords.add("Purpose");

        Collections.shuffle(keywords);

        suggestion1.setText("#"+keywords.get(0));
        suggestion2.setText("#"+keywords.get(1));
        suggestion3.setText("#"+keywords.get(2));
        suggestion4.setText("#"+keywords.get(3));
        suggestion5.setText("#"+keywords.get(4));

        // The tag, not the displayed text, is what onClick puts into the search box, so the "#" is
        // never searched.
        suggestion1.setTag(keywords.get(0));
        suggestion2.setTag(keywords.get(1));
        suggestion3.setTag(keywords.get(2));
        suggestion4.setTag(keywords.get(3));
        suggestion5.setTag(keywords.get(4));

    }

    private void searchForContent() {
        // An empty box hides both the result list and the no-results placeholder and returns
        // before touching the cursor.
        if(searchBox.getText().toString().equals("")) {
            empty_placeholder.setVisibility(View.GONE);
            recList.setVisibility(View.GONE);
            return;
        }

        // Lowercased term wrapped in % for a substring match, e.g. "Sleep" becomes "%sleep%"; the
        // columns are lowercased too, so matching ignores case.
        String searchQuery = "%"+search_term.toLowerCase()+"%";
        Cursor oldCursor = cursor;
        // The same pattern is bound to all five placeholders; rows of type sound or not marked
        // searchable are excluded, newest id first, at most 25 rows, which the adapter shows as up
        // to 13 rows.
        cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE type != 'sound' AND searchable = 1 AND (lower(title) LIKE ? OR lower(uid) LIKE ? OR lower(categories) LIKE ? OR lower(subtitle) LIKE ? OR lower(json) LIKE ?) ORDER BY id DESC LIMIT 25",new String[]{searchQuery,searchQuery,searchQuery,searchQuery,searchQuery});
        mSearchAdapter = new SearchAdapter(this.getApplicationContext(), cursor, this);
        recList.setAdapter(mSearchAdapter);
        // The old cursor is closed only after the new adapter has replaced it, so the list never
        // binds from a closed cursor.
        if (oldCursor != null) {
            oldCursor.close();
        }
        recList.setVisibility(View.VISIBLE);
        // The placeholder appears only when the query matched nothing.
        if(cursor!=null && cursor.getCount()!=0){
            empty_placeholder.setVisibility(View.GONE);
        }else{
            empty_placeholder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.close) {
            finish();

        }else if (id == R.id.suggestion1 || id == R.id.suggestion2 || id == R.id.suggestion3 || id == R.id.suggestion4 || id == R.id.suggestion5 ) {
            // setText also fires the text watcher, which stores the term and runs the same search.
            searchBox.setText((String)v.getTag());
            search_term=searchBox.getText().toString();
            searchForContent();

        }




    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after closing so the field no longer refers to a closed cursor.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onAdapterItemClick(String identifier, String[] data) {
        // Only "launch_content" is handled; data holds type, uid and the locked flag as a string,
        // in the order SearchAdapter tags each card.
        if(identifier.equals("launch_content")){
            new ContentLaunchTool(this).launchContent(data[0],data[1],data[2],null);
        }
    }
}
