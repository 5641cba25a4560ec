/*
 * Shows a vertical list of articles through ArticlesAdapter and remembers the scroll position in
 * static fields on AppClass, so the list reopens where it was left. Every scroll saves the first
 * visible index and that row's top offset, and onCreate restores both when the saved index isn't
 * -1. Item taps reach onAdapterItemClick and go to ContentLaunchTool, while the close view
 * finishes the screen.
 */
package org.valravel.deepmeditation.Tabs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.adapters.ArticlesAdapter;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.ContentLaunchTool;

public class ArticleListActivity extends AppCompatActivity implements View.OnClickListener, IOnAdapterItemReact {

    private RecyclerView.Adapter<ArticlesAdapter.CustomViewHolder> mArticlesAdapter;
    private ImageView close;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppClass appClass = (AppClass) getApplication();
        setTheme(appClass.getDefaultTheme());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);

        //Send Analytics Data
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("Screen Name", this.getClass().getSimpleName());
        AnalyticsTool analyticsTool = new AnalyticsTool(getApplicationContext());
        analyticsTool.track("Screen Viewed", eventProperties);

        close = findViewById(R.id.close);

        RecyclerView articlesRecyclerView = findViewById(R.id.articlesRecyclerView);
        // The layout manager is final so the scroll listener below can ask it for the first
        // visible position.
        final LinearLayoutManager llm = new LinearLayoutManager(this.getApplicationContext());
        articlesRecyclerView.setLayoutManager(llm);

        mArticlesAdapter = new ArticlesAdapter(getApplicationContext(), this);
        articlesRecyclerView.setAdapter(mArticlesAdapter);

        try {
            // A saved index of -1 means nothing to restore; otherwise the saved row is placed at
            // the saved offset, e.g. index 12 with offset -40 shows row 12 with its top 40 px
            // above the list's top padding.
            if (AppClass.articlesRVPositionIndex != -1) {
                llm.scrollToPositionWithOffset(AppClass.articlesRVPositionIndex, AppClass.articlesRVTopView);
            }
        } catch (Exception e) {

        }

        articlesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                try {
                    int firstVisiblePosition = llm.findFirstVisibleItemPosition();

                    // A report of position 0 never overwrites a saved index above 1: with 5 saved,
                    // a 0 returns early and keeps 5, but once scrolling has stored 1, a later 0 is
                    // saved normally.
                    if (firstVisiblePosition == 0 && AppClass.articlesRVPositionIndex > 1) {
                        return;
                    }

                    AppClass.articlesRVPositionIndex = firstVisiblePosition;

                    // In a linear list the first attached child is the row at
                    // firstVisiblePosition; its top minus the top padding is the offset restored
                    // later, and 0 is stored when no child exists.
                    View view = recyclerView.getChildAt(0);
                    AppClass.articlesRVTopView = (view == null) ? 0 : (view.getTop() - recyclerView.getPaddingTop());
                } catch (Exception e) {

                }
            }
        });

        close.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Letting the adapter go closes its cursor.
        ((RecyclerView) findViewById(R.id.articlesRecyclerView)).setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onAdapterItemClick(String action, String[] values) {
        // Only launch_content is acted on, and values must hold at least three entries, passed in
        // order to launchContent; other actions are ignored.
        if (action.equals("launch_content")) {
            ContentLaunchTool contentLaunchTool = new ContentLaunchTool(this);
            contentLaunchTool.launchContent(values[0], values[1], values[2], null);
        }
    }

    @Override
    public void onClick(View view) {
        // The close view is the only one registered with this listener.
        if (view.getId() == R.id.close) {
            finish();
        }
    }
}
