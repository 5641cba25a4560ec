/*
 * Lets the user type feedback and send it to the server after a network check and a yes/no dialog.
 * onCreate wires the back image and the send layout to onClick. The send path checks connectivity
 * and, only when connected, builds a dialog listener whose Yes button hides the send button, shows
 * the confirmation text and hands the typed text, under the key user_story, to
 * UserTokenLogger.sendRequest.
 */
package org.valravel.deepmeditation;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.skydoves.elasticviews.ElasticLayout;

import java.util.HashMap;

import app.net.http.UserTokenLogger;
import crash.report.ErrorReporter;

public class PurchaseSubscriptionFeedbackActivity extends AppCompatActivity implements View.OnClickListener{
	
	public ImageView backButton;
	public EditText thoughtsInput;
	public TextView confirmationText;
	public ElasticLayout sendButton;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme has to be set before super.onCreate and setContentView so that the inflated
		// views pick it up.
		if (ApplicationClass.prefs.getBoolean("NIGHT_MODE", false)) {
			setTheme(R.style.DarkAppTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_subscription_feedback);
		
		backButton = (ImageView)findViewById(R.id.back);
		thoughtsInput = (EditText)findViewById(R.id.thoughts);
		confirmationText = (TextView)findViewById(R.id.confirmation);
		sendButton = (ElasticLayout) findViewById(R.id.sendButton);
		
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			ExitHelper.goBack();
		}
		else if (v.getId() == R.id.sendButton) {
			// Only an exactly empty field is skipped, and it is skipped silently; text made only
			// of spaces still goes on to be sent.
			if (!thoughtsInput.getText().toString().equals(""))
			{
				Context context = getApplicationContext().getApplicationContext();
			    Boolean isConnected = false;
				// getActiveNetworkInfo returns null when there is no default network, and that
				// counts as offline.
				try {
				    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				    isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
				} catch (Exception e){
				    // treated as offline
				}
				if (isConnected)
				{
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        switch (which){
					        case DialogInterface.BUTTON_POSITIVE:
					        	// The screen switches to its confirmed state before the request is
					        	// made, so it stays confirmed even if sending throws; with the
					        	// button gone, this screen cannot send a second time.
					        	confirmationText.setVisibility(View.VISIBLE);
					        	sendButton.setVisibility(View.GONE);
					        	try {
									HashMap<String, String> httpParams = new HashMap<String, String>();
									// The text is read when Yes is pressed, so any edits made
									// while the dialog is open are included.
									httpParams.put("user_story", thoughtsInput.getText().toString());
									UserTokenLogger lg = new UserTokenLogger(getApplicationContext());
									lg.sendRequest("https://api.example/app/v8/user_upgrade_feedback.php", httpParams);
								} catch (Exception e) {
									// Failures go only to ErrorReporter; nothing is shown to the
									// user.
									ErrorReporter.report(e);
								}
					            break;
					        case DialogInterface.BUTTON_NEGATIVE:
					            // No leaves the field and the button as they were, so the user can
					            // edit the text and try again.
					            break;
					        }
					    }
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseSubscriptionFeedbackActivity.this);
					builder.a.h = "Are you sure you wish to send this feedback?";
					builder.a.i = "Yes";
					builder.a.j = dialogClickListener;
					builder.a.k = "No";
					builder.a.l = dialogClickListener;
					builder.b();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Please connect to the internet in order to send us your feedback", Toast.LENGTH_LONG).show();
				}


			}
		}
	}
	
	
}
