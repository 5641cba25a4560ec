/*
 * Shows the list of music tracks in a dark-styled screen. MusicListAdapter fills the list and
 * reports user actions back through onEvent. A "music_card" action first asks TimerService to
 * quit. It then opens MusicPlayerActivity to start the chosen track fresh. A
 * "show_purchase_screen" action opens the subscription purchase screen, and "backbutton" hands
 * exit to ExitHelper.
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
import app.ui.lists.MusicListAdapter;

public class SleepAllSoundsActivity extends AppCompatActivity implements AudioEventListener {

    //layout objects
    public TextView titleText;
    public ImageView backButton;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter<MusicListAdapter.ViewHolder> musicAdapter;
    public RecyclerView.LayoutManager layoutManager;
    
    @Override
    public void onEvent(String action, String music_intName) {

        // Actions other than the three checked here are ignored.
        if(action.equals("backbutton")){
            ExitHelper.exit();
        }else {

            if(action.equals("music_card")) {

                //tell the timer service to quit
                try{
                    // The quit request is sent as a start command carrying the TIMER_ACTION_QUIT
                    // action.
                    Intent timerActiveIntent = new Intent(getApplicationContext(), TimerService.class);
                    timerActiveIntent.setAction("TIMER_ACTION_QUIT");
                    // Any exception from starting the service is swallowed, so the player still
                    // opens even when the timer cannot be reached.
                    startService(timerActiveIntent);
                }catch(Exception e){}

                //start player
                Intent tempIntent = new Intent();
                tempIntent.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.MusicPlayerActivity");
                // These extras tell the player which track to load; startNew set to true asks it
                // to begin playback anew.
                tempIntent.putExtra("key", "audio");
                tempIntent.putExtra("music_intName", music_intName);
                tempIntent.putExtra("startNew", true);
                startActivity(tempIntent);
            }else if(action.equals("show_purchase_screen")){

                Intent tempIntent = new Intent();
                // Opened by explicit class name with no extras.
                tempIntent.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.PurchaseSubscriptionActivity");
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
            // flags so their icons stay visible.
            getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.darkNavigationBarColor));        
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.darkNavigationBarColor));
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
        
        //pick objects
        backButton = (android.widget.ImageView) this.findViewById(R.id.back);
        // The title is set in code because this screen reuses the wind-down list layout.
        titleText = (TextView) this.findViewById(R.id.title);
        
        //load text
        titleText.setText("Melodies");
        
        //set up recycler view
        recyclerView = (RecyclerView) this.findViewById(R.id.my_recycler_view);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // Passing this activity lets the adapter deliver card taps, purchase requests and back
        // events to onEvent.
        musicAdapter = new MusicListAdapter(getApplicationContext(), this);
        recyclerView.setAdapter(musicAdapter);
        
        //listeners
        backButton.setOnClickListener(v -> finish());
    }

}
