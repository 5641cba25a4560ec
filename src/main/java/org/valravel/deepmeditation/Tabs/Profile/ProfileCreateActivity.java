/*
 * Runs a three-step sign-in form in which a single button, signInButton, moves through the steps.
 * onClick checks the email, and the name once that step is shown, then calls requestCode. Its
 * reply either shows the code step, shows the name step or reports a failure. The code step logs
 * in through login, which is called by the button or by the watcher at four characters. The
 * visibility of loadingLayout doubles as the flag for a request in flight. A successful login
 * writes the profile into the application preferences, identifies and tracks the user, syncs and
 * closes.
 */
package org.valravel.deepmeditation.Tabs.Profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Sync;
import org.valravel.deepmeditation.Tools.AnalyticsTool;

/**
 * Creates an account or logs in with an email and a 4-digit code the backend mails: the email
 * step asks the backend for a code; an email it does not know first asks for a name; the code
 * step logs in, stores the profile preferences and syncs the user's rows.
 */
public class ProfileCreateActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView close;
    private LinearLayout emailLayout;
    private LinearLayout nameLayout;
    private LinearLayout pinLayout;
    private EditText emailET;
    private EditText nameET;
    private EditText pinET;
    private TextView pinInfo;
    private TextView signInButton;
    /**
     * Shown while a request runs and hidden first in every reply callback; its visibility is the
     * in-flight check.
     */
    private RelativeLayout loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_create);

        HashMap<String, String> properties = new HashMap<>();
        properties.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", properties);

        close = findViewById(R.id.close);
        emailLayout = findViewById(R.id.emailLayout);
        nameLayout = findViewById(R.id.nameLayout);
        pinLayout = findViewById(R.id.pinLayout);
        emailET = findViewById(R.id.emailET);
        nameET = findViewById(R.id.nameET);
        pinET = findViewById(R.id.pinET);
        pinInfo = findViewById(R.id.pinInfo);
        signInButton = findViewById(R.id.sign_in_dm);
        loadingLayout = findViewById(R.id.loadingLayout);

        // The code logs in as soon as its fourth digit is typed.
        pinET.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Fires only at exactly four characters and not while loading, so no second login
                // is sent while one is running. After a wrong code, the text must change before it
                // fires again.
                if (s.length() == 4 && loadingLayout.getVisibility() != View.VISIBLE) login();
            }
        });

        close.setOnClickListener(this);
        signInButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.sign_in_dm) {
            // Once the code step is shown, the button only logs in; the email and name checks
            // apply only to the earlier steps.
            if (pinLayout.getVisibility() == View.VISIBLE) {
                login();
            } else if (!Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString().trim()).matches()) {
                Toast.makeText(getApplicationContext(), "Please enter a valid email address", Toast.LENGTH_LONG).show();
            } else if (nameLayout.getVisibility() == View.VISIBLE && nameET.getText().toString().trim().equals("")) {
                Toast.makeText(getApplicationContext(), "Please enter your name", Toast.LENGTH_LONG).show();
            } else {
                requestCode();
            }
        }
    }

    /** Asks the backend to mail a code; an unknown email without a name gets the name step first. */
    private void requestCode() {
        HashMap<String, String> form = new HashMap<>();
        form.put("email", emailET.getText().toString().trim());
        // Sent on every request; on the first try it is empty, since the name step is still
        // hidden.
        form.put("name", nameET.getText().toString().trim());
        loadingLayout.setVisibility(View.VISIBLE);
        new Sync(getApplicationContext()).post("/v1/account_code.php", form, answer -> {
            // Hidden before parsing so that the form unblocks whatever the reply is.
            loadingLayout.setVisibility(View.GONE);
            try {
                JSONObject response = new JSONObject(answer);
                // email_success is checked first, and user_exists is read only when no code was
                // sent.
                if (response.getInt("email_success") == 1) {
                    emailLayout.setVisibility(View.GONE);
                    nameLayout.setVisibility(View.GONE);
                    pinLayout.setVisibility(View.VISIBLE);
                    pinInfo.setText("We've sent a 4 digit code to " + form.get("email") + ". Please type it in below.");
                    signInButton.setText("Log in");
                    pinET.requestFocus();
                } else if (response.getInt("user_exists") == 0) {
                    nameLayout.setVisibility(View.VISIBLE);
                    signInButton.setText("Create account");
                    nameET.requestFocus();
                } else {
                    Toast.makeText(getApplicationContext(), "We couldn't send you the code. Please try again.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "You need to be connected to the internet in order to sign in.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Checks the code; on success stores the profile, tracks Sign Up or Log In and syncs. */
    private void login() {
        HashMap<String, String> form = new HashMap<>();
        form.put("email", emailET.getText().toString().trim());
        form.put("code", pinET.getText().toString().trim());
        loadingLayout.setVisibility(View.VISIBLE);
        new Sync(getApplicationContext()).post("/v1/account_login.php", form, answer -> {
            loadingLayout.setVisibility(View.GONE);
            try {
                JSONObject response = new JSONObject(answer);
                // The code field keeps the wrong digits; editing it back to four characters
                // retries.
                if (response.getInt("login_success") != 1) {
                    Toast.makeText(getApplicationContext(), "That is not the right 4-digit code.", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject profile = response.getJSONObject("user_profile");
                // Each getString runs before apply(), so if any profile field is missing the chain
                // throws and nothing is stored. The email comes from the form, not from the reply.
                AppClass.applicationPrefs.edit()
                        .putString("userid", profile.getString("user_id"))
                        .putString("usertoken", profile.getString("user_token"))
                        .putString("useremail", form.get("email"))
                        .putString("username", profile.getString("user_name"))
                        .putString("goalText", profile.getString("user_goal"))
                        .putString("userpictureURL", profile.getString("user_picture"))
                        .putString("usercoverURL", profile.getString("user_cover"))
                        .apply();

                AnalyticsTool analyticsTool = new AnalyticsTool(getApplicationContext());
                analyticsTool.userIdentify(profile.getString("user_id"));
                // new_user is compared as the string "true"; any other value is tracked as a
                // login.
                analyticsTool.track(response.getString("new_user").equals("true") ? AnalyticsTool.EVENT_SIGNUP : AnalyticsTool.EVENT_LOGIN);

                // Runs only after the profile has been written to the preferences.
                new Sync(getApplicationContext()).syncUser();
                Toast.makeText(getApplicationContext(), "Welcome, " + profile.getString("user_name") + "!", Toast.LENGTH_LONG).show();
                finish();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "You need to be connected to the internet in order to sign in.", Toast.LENGTH_LONG).show();
            }
        });
    }
}
