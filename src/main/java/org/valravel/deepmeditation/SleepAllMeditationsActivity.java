/*
 * Shows the list of meditations in a dark-styled screen. MeditationListAdapter fills the list and
 * reports taps back through this activity's AudioEventListener.onEvent. A "backbutton" action
 * hands exit to ExitHelper. A "meditation_card" action opens MeditationInfoActivity for the tapped
 * item's intName.
 */
package org.valravel.deepmeditation;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.lists.AudioEventListener;
import app.ui.lists.MeditationListAdapter;

public class SleepAllMeditationsActivity extends AppCompatActivity implements AudioEventListener {

    //layout objects
    public TextView titleText;
    public ImageView backButton;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter<MeditationListAdapter.ViewHolder> meditationAdapter;
    public RecyclerView.LayoutManager layoutManager;

    //other objects
    public String selectedIntName = "";

    @Override
    public void onEvent(String action, String intName) {
        // Actions other than the two checked here are ignored.
        if(action.equals("backbutton")){
            ExitHelper.exit();
        }else {
            if(action.equals("meditation_card")) {

                //start new activity
                selectedIntName = intName;
                Intent tempIntent = new Intent();
                tempIntent.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.MeditationInfoActivity");
                // MeditationInfoActivity receives the item to show through this extra.
                tempIntent.putExtra("meditation_intName", selectedIntName);
                startActivity(tempIntent);

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_wind_downs);

        //color the nav bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // The bars are colored dark, and clearing the system UI flags removes any light-bar
            // flags so their icons contrast with the dark color.
            getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.darkNavigationBarColor));
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.darkNavigationBarColor));
            getWindow().getDecorView().setSystemUiVisibility(0);
        }

        //pick objects
        backButton = (android.widget.ImageView) this.findViewById(R.id.back);
        // The title is set in code because this layout is shared with other list screens.
        titleText = (TextView) this.findViewById(R.id.title);

        //load text
        titleText.setText("Meditations");

        //set up recycler view
        recyclerView = (RecyclerView) this.findViewById(R.id.my_recycler_view);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // Passing this activity lets the adapter deliver card taps and back events to onEvent.
        meditationAdapter = new MeditationListAdapter(getApplicationContext(), this);
        // The toolbar back view set below just finishes this activity, unlike the adapter's
        // "backbutton" event.
        recyclerView.setAdapter(meditationAdapter);

        //listeners
        backButton.setOnClickListener(v -> finish());
    }
}
