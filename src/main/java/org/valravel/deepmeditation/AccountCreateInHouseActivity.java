/*
 * Runs a three-step email sign-up and sign-in flow: the user enters an email, the server reports
 * whether it is registered, new users add a first name, and a four-digit code is then emailed and
 * typed in. currentSlide and the visibility of the three slide layouts track the active step;
 * onClick and onBackPressed move between steps, and the code field's watcher submits on its own.
 * Each server call checks connectivity first, shows syncingProgress, posts form fields and parses
 * the JSON reply in callbacks. A correct code stores the profile in ApplicationClass.prefs, merges
 * synced statistics and journal rows into ApplicationClass.database, starts a UserDataSync and
 * finishes with RESULT_OK.
 */
package org.valravel.deepmeditation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import c.b.c.n;
import c.b.c.o;
import c.b.c.p;
import c.b.c.v.i_2;

import com.revenuecat.purchases.Purchases;
import com.skydoves.elasticviews.ElasticLayout;

import java.util.HashMap;
import java.util.Map;

import shared.app.support.EmailCheckRequest;
import shared.app.support.PurchasesAliasListener;
import shared.app.support.PurchasesIdentifyListener;
import shared.app.support.UserDataSync;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the three step buttons wired in onCreate share one onClick,
 * which dispatches on the view id.
 */
public class AccountCreateInHouseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to 1 by the email-check reply and to 2 by the send-code reply; only onBackPressed reads
     * it, and it is reset to 0 only there.
     */
    public int currentSlide = 0; //0 = email, 1 = name, 2 = confirm code
    /**
     * Filled from emailInput only once the code email is reported sent; verifyCodeAndLogin sends
     * this value rather than the live field, so the code is checked against the address it went
     * to. It stays empty until that point.
     */
    public String submittedEmail = "";

    /**
     * Posts the email and first name to the send-code endpoint and, when the reply has
     * email_success 1, switches to the code slide. It is reached from the name step and directly
     * from the email check when the address is already registered, in which case firstNameInput
     * may still be empty.
     */
    public final void sendVerificationEmail() {

        // Same connectivity probe as in onClick and verifyCodeAndLogin: a missing network, a null
        // NetworkInfo or any exception leaves the flag false, so no request is made and the
        // offline toast is shown instead.
        boolean networkAvailable = false;
        Context contextNetwork = getApplicationContext().getApplicationContext();
        try {
            ConnectivityManager cm = (ConnectivityManager)contextNetwork.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            networkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Exception ignored) { }

        if (networkAvailable) {

            // The overlay is hidden again in the response and error callbacks below.
            syncingProgress.setVisibility(View.VISIBLE);

            try {
                o postServerCheck = i_2.i(this);
                String initServer = "https://deepmeditate.com/app/v7/signup_inhouse_step1.php";
                // method 1 = POST
                n sendToServer = new c.b.c.v.h_2(1, initServer,
                        response -> {
                            // Hidden before parsing, so a reply that is not valid JSON still
                            // clears the overlay before the catch shows its toast.
                            syncingProgress.setVisibility(View.GONE);

                            try{

                                JSONObject responseObject = new JSONObject(response);
                                // getInt throws when the key is missing or not numeric, which
                                // lands in the catch below rather than the else branch.
                                int email_success = responseObject.getInt("email_success");

                                if (email_success == 1) {

                                    // All three slides are set explicitly because this reply can
                                    // arrive while either the email slide or the name slide is
                                    // showing.
                                    currentSlide = 2;
                                    slideEmail.setVisibility(View.GONE);
                                    slideFirstName.setVisibility(View.GONE);
                                    slideVerifyCode.setVisibility(View.VISIBLE);

                                    //finally, allow them to verify their email.
                                    submittedEmail = emailInput.getText().toString();
                                    // The subtitle repeats the address just stored, so the user
                                    // can see where the code was sent.
                                    verifyEmailSubtitle.setText("We've sent a 4 digit verification code to " + submittedEmail + ". Please type in the code below:");

                                } else {
                                    Toast.makeText(getApplicationContext(),"Oh no! We encountered a problem while trying to send you the email.", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(),"Oh no! There was an unknown problem on our side.", Toast.LENGTH_SHORT).show();
                            }
                        }, error -> {
                    Toast.makeText(getApplicationContext(),"Oh no! We encountered a problem while trying to sign you up.", Toast.LENGTH_SHORT).show();
                    syncingProgress.setVisibility(View.GONE);
                }) {

                    @Override
                    public Map<String, String> p() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        return headers;
                    }

                    @Override
                    public Map<String, String> u() {
                        // Reads the email and name inputs each time it is called, so it sends
                        // whatever the fields hold at that moment rather than at construction.
                        Map<String, String> params = new HashMap<>();
                        params.put("auth_code", "YOUR_AUTH_CODE");
                        params.put("email", emailInput.getText().toString());
                        params.put("fname", firstNameInput.getText().toString());
                        return params;
                    }
                };

                sendToServer.j = false;
                postServerCheck.a(sendToServer);
            } catch (Exception problemCreatingAccount) {
                Toast.makeText(getApplicationContext(),"Oh no! We encountered a problem while trying to sign you up. Worry not, we'll fix this soon.", Toast.LENGTH_SHORT).show();
                problemCreatingAccount.printStackTrace();
            }
        } else {
            // Offline case: nothing is posted and the progress overlay is never shown.
            Toast.makeText(getApplicationContext(), "You need to be connected to the internet in order to sign in.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (currentSlide == 1) {
            currentSlide = 0;
            slideEmail.setVisibility(View.VISIBLE);
            slideFirstName.setVisibility(View.GONE);
            slideVerifyCode.setVisibility(View.GONE);
        } else {
            f_3.a();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the back arrow and one button per step, each button leading to
        // the next server call.
        switch (v.getId()) {
            case R.id.back:
                f_3.a();
                break;

            case R.id.signupbutton://the email was entered, so check whether it is already registered.
                // This step rejects only an empty field; the address format is checked later on
                // the name step.
                if (!emailInput.getText().toString().equals("")) {

                    boolean networkAvailable = false;
                    Context contextNetwork = getApplicationContext().getApplicationContext();
                    try {
                        ConnectivityManager cm = (ConnectivityManager)contextNetwork.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                        networkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();
                    } catch (Exception ignored) { }

                    if (networkAvailable) {

                        syncingProgress.setVisibility(View.VISIBLE);

                        try {

                            o postServerCheck = i_2.i(this);
                            String initServer = "https://deepmeditate.com/app/v7/check_if_email_registered.php";
                            // The reply is parsed below; both the response and error callbacks
                            // hide the progress overlay.
                            n sendToServer = new EmailCheckRequest(this, 1, initServer,
                                    (p.b_2<String>) response -> {
                                syncingProgress.setVisibility(View.GONE);

                                try{

                                    JSONObject responseObject = new JSONObject(response);
                                    // Both keys are read before branching, so a reply missing
                                    // user_exists falls to the catch even when
                                    // operation_successful is 0. Example: operation_successful 1
                                    // with user_exists 0 opens the name slide; 1 with 1 sends the
                                    // code directly, skipping the name step; 0 shows the retry
                                    // toast whatever user_exists holds.
                                    int operation_successful = responseObject.getInt("operation_successful");
                                    int userExists = responseObject.getInt("user_exists");

                                    if (operation_successful == 0) {
                                        Toast.makeText(getApplicationContext(),"Oh no! We encountered a problem while trying to do that. Please try again in a few minutes.", Toast.LENGTH_SHORT).show();
                                    } else {

                                        if (userExists == 0) {
                                            //the user doesnt exist so we can continue creating an account.
                                            currentSlide = 1;
                                            slideEmail.setVisibility(View.GONE);
                                            slideFirstName.setVisibility(View.VISIBLE);
                                            slideVerifyCode.setVisibility(View.GONE);

                                            // Focus moves to the name field so the user can type
                                            // at once on the new slide.
                                            firstNameInput.requestFocus();

                                        } else {
                                            //the user already exists, so we send the verification email.
                                            sendVerificationEmail();
                                        }
                                    }

                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(),"Oh no! We encountered a problem while trying to do that. Please try again in a few minutes.", Toast.LENGTH_SHORT).show();
                                }
                            }, error -> {
                                Toast.makeText(getApplicationContext(),"Oh no! We encountered a problem while trying to sign you up.", Toast.LENGTH_SHORT).show();
                                syncingProgress.setVisibility(View.GONE);
                            });

                            sendToServer.j = false;
                            postServerCheck.a(sendToServer);
                        } catch (Exception problemCreatingAccount) {
                            Toast.makeText(getApplicationContext(),"Oh no! We encountered a problem while trying to sign you up. Worry not, we'll fix this soon.", Toast.LENGTH_SHORT).show();
                            problemCreatingAccount.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "You need to be connected to the internet in order to sign in.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter your email", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.signupbutton2: //when they enter their name, send the code
                // The email is checked for format here as well, since the email step only refused
                // an empty field; a valid address goes on to send the code.
                if (!emailInput.getText().toString().equals("") && isValidEmail(emailInput.getText().toString())) {
                    sendVerificationEmail(); //sends the email with the code
                } else if(!isValidEmail(emailInput.getText().toString())){
                    //they didn't enter a valid email address
                    Toast.makeText(getApplicationContext(), "Please enter a valid email address before continuing", Toast.LENGTH_LONG).show();
                } else if(emailInput.getText().toString().equals("")){
                    //they didn't enter anything for the email.
                    Toast.makeText(getApplicationContext(), "Please enter your email address before continuing", Toast.LENGTH_LONG).show();
                }
                break;

            // The same method also runs automatically from the code field's watcher once four
            // characters are typed.
            case R.id.signupbutton3:
                //the user typed in the 4 digit code, and now we are verifying it.
                verifyCodeAndLogin();
                break;
        }
    }

    /**
     * Posts submittedEmail and the typed code to the login endpoint; a login_success of 1 means
     * the code matched and leads to storing the profile, merging synced rows and finishing with
     * RESULT_OK.
     */
    public final void verifyCodeAndLogin() {

        // Read once before the request is built; the anonymous request class captures this local,
        // so u() sends this snapshot even if the field changes later.
        String generatedCode = digitsInput.getText().toString();

        boolean networkAvailable = false;
        Context contextNetwork = getApplicationContext().getApplicationContext();
        try {
            ConnectivityManager cm = (ConnectivityManager)contextNetwork.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            networkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Exception ignored) { }

        if (networkAvailable) {

            syncingProgress.setVisibility(View.VISIBLE);

            try {
                o requestQueue = i_2.i(this);
                String URL = "https://deepmeditate.com/app/v6/login.php";
                // method 1 = POST
                n jsonObjectRequest = new c.b.c.v.h_2(1, URL,
                        response -> {

                            // Unlike sendVerificationEmail, the overlay is not hidden on entry:
                            // the success path ends by finishing the activity, while the failure
                            // paths hide it themselves.
                            try{

                                JSONObject responseObject = new JSONObject(response);
                                // Any value other than 1 is treated as a wrong code by the else
                                // branch below.
                                int login_result = responseObject.getInt("login_success");

                                if (login_result == 1) {

                                    JSONArray loginResults = responseObject.getJSONArray("user_profile");

                                    // The profile is applied only when exactly one row comes back,
                                    // so the loop runs once; with any other count, the row sync
                                    // and finish below still run without storing a profile.
                                    if(loginResults.length() == 1) {

                                        for (int i = 0; i < loginResults.length(); i++) {
                                            JSONObject loginResult = loginResults.getJSONObject(i);

                                            if (ApplicationClass.prefs != null) {
                                                //apply the premium override sent by the server.
                                                if (loginResult.getString("user_force_premium").equals("force_enable")) {
                                                    ApplicationClass.prefs.edit().putBoolean("active_premium_subscription", true).apply();
                                                } else if (loginResult.getString("user_force_premium").equals("force_disable")) {
                                                    ApplicationClass.prefs.edit().putBoolean("active_premium_subscription", false).apply();
                                                }

                                                //log them in for real
                                                String username = loginResult.getString("user_name");

                                                // One editor chain applied once; if any key is
                                                // missing, getString or getInt throws into the outer
                                                // catch and the activity stays open, although the
                                                // premium flag written above is already saved.
                                                ApplicationClass.prefs.edit().putString("userid", loginResult.getString("user_id"))
                                                        .putString("usertoken", loginResult.getString("user_token"))
                                                        .putString("username", username)
                                                        .putString("goalText", loginResult.getString("user_goal"))
                                                        .putString("userachievements", loginResult.getString("user_achievements"))
                                                        .putString("meditation_favorites", loginResult.getString("user_meditation_favorites"))
                                                        .putString("music_favorites", loginResult.getString("user_music_favorites"))
                                                        .putString("sleep_favorites", loginResult.getString("user_sleep_favorites"))
                                                        .putString("user_referral_code", loginResult.getString("user_referral_code"))
                                                        .putInt("user_referral_stat_opened", loginResult.getInt("user_referral_stat_opened"))
                                                        .putInt("user_referral_stat_downloaded", loginResult.getInt("user_referral_stat_downloaded")).apply();

                                                // The inner try keeps a failure in onboarding or the
                                                // Purchases call from aborting the row sync and
                                                // finish; the exception is passed to f.a.b_2.a.
                                                try {
                                                    //handle onboarding, and then identify/createAlias the user with revenuecat.
                                                    if (responseObject.getString("new_user").equals("false")) {
                                                        ApplicationClass.prefs.edit().putString("onboardingGoals", loginResult.getString("onboardingGoals"))
                                                                .putString("onboardingIntents", loginResult.getString("onboardingIntents"))
                                                                .putString("onboardingPath", loginResult.getString("onboardingPath"))
                                                                .putInt("onboardingMinutesGoals", loginResult.getInt("onboardingMinutesGoals")).apply();

                                                        Purchases.getSharedInstance().identify(loginResult.getString("user_token"), new PurchasesIdentifyListener(this, username));
                                                    } else if (responseObject.getString("new_user").equals("true")) {
                                                        Purchases.getSharedInstance().createAlias(loginResult.getString("user_token"), new PurchasesAliasListener(this, username));
                                                    }
                                                } catch (Exception e) {
                                                    f.a.b_2.a(e);
                                                }
                                            }
                                        }
                                    }

                                    //they logged in correctly, and we will add the synced statistics and journal entries to the db if
                                    //the user preferences specify that it's ok

                                    //go through the statistics to sync if needed.
                                    int statistics_rows = responseObject.getInt("user_statistics_rows");
                                    // statistics_rows is read before this preference check, so a
                                    // missing key aborts even when stats sync is off. The
                                    // preference defaults to true, and rows are merged only when
                                    // the array length equals that count; a reply of 5 rows with a
                                    // count of 4 is skipped entirely.
                                    if (ApplicationClass.prefs.getBoolean("user_preferences_sync_stats", true)) {
                                        JSONArray statistics = responseObject.getJSONArray("user_statistics");
                                        if (statistics.length() == statistics_rows) {
                                            for (int i = 0; i < statistics.length(); i++) {
                                                JSONObject statistics_row = statistics.getJSONObject(i);

                                                if (ApplicationClass.prefs != null) {

                                                    //data is valid, and we save to db
                                                    ContentValues values = new ContentValues();
                                                    // timeInMS is the key that decides between update
                                                    // and insert below, so it must be present in each
                                                    // row.
                                                    values.put("timeInMS", statistics_row.getString("statistic_timeInMS"));
                                                    values.put("durationInS", statistics_row.getInt("statistic_durationInS"));
                                                    values.put("extraone", statistics_row.getString("statistic_type"));
                                                    values.put("extratwo", statistics_row.getString("statistic_meditationTitle"));

                                                    //check whether the row already exists
                                                    Cursor cursor = ApplicationClass.database.rawQuery("SELECT timeInMS FROM statistics WHERE timeInMS = ? LIMIT 1",  new String[]{statistics_row.getString("statistic_timeInMS")});
                                                    // LIMIT 1 makes the count 0 or 1: a row with the
                                                    // same timeInMS is overwritten in place, otherwise a
                                                    // new row is inserted, so repeated logins do not
                                                    // duplicate statistics.
                                                    if(cursor.getCount() == 1) {
                                                        //the statistic already exists in our db, so we will update it.
                                                        ApplicationClass.database.update("statistics",values,"timeInMS=?", new String[]{statistics_row.getString("statistic_timeInMS")});
                                                    } else {
                                                        //the statistic does not exist in the db, so we add it.
                                                        ApplicationClass.database.insert("statistics", null, values);
                                                    }
                                                    // The cursor is closed per row because a new query
                                                    // is opened on each pass of the loop.
                                                    cursor.close();
                                                }
                                            }
                                        }
                                    }

                                    //go through the journal entries to sync if needed.
                                    int user_notebook_rows = responseObject.getInt("user_notebook_rows");
                                    // Journal entries follow the same pattern as statistics: the
                                    // count is read first, the preference defaults to true, and
                                    // rows are merged only when the array length matches the
                                    // count.
                                    if (ApplicationClass.prefs.getBoolean("user_preferences_sync_notes", true)) {
                                        JSONArray user_notebook = responseObject.getJSONArray("user_notebook");
                                        if (user_notebook.length() == user_notebook_rows) {
                                            for (int i = 0; i < user_notebook.length(); i++) {
                                                JSONObject journal_row = user_notebook.getJSONObject(i);

                                                if (ApplicationClass.prefs != null) {

                                                    //data is valid, and we save to db
                                                    ContentValues values = new ContentValues();
                                                    values.put("timestamp", journal_row.getString("notebook_timestamp"));
                                                    values.put("title", journal_row.getString("notebook_title"));
                                                    values.put("subtitle", journal_row.getString("notebook_subtitle"));
                                                    values.put("thoughts", journal_row.getString("notebook_thoughts"));
                                                    values.put("time", journal_row.getString("notebook_time"));
                                                    values.put("mood", journal_row.getString("notebook_mood"));
                                                    // The deleted flag is stored as a column value, so
                                                    // an entry marked deleted on the server is updated
                                                    // here rather than removed.
                                                    values.put("deleted", journal_row.getString("notebook_deleted"));

                                                    //check whether the row already exists
                                                    Cursor cursor = ApplicationClass.database.rawQuery("SELECT timestamp FROM journal3 WHERE timestamp = ? LIMIT 1",  new String[]{journal_row.getString("notebook_timestamp")});
                                                    // Upsert keyed by timestamp: an existing journal3
                                                    // row is updated, otherwise a new one is inserted.
                                                    if(cursor.getCount() == 1) {
                                                        //the journal already exists in our db, so we will update it.
                                                        ApplicationClass.database.update("journal3",values,"timestamp=?", new String[]{journal_row.getString("notebook_timestamp")});
                                                    } else {
                                                        //the journal entry does not exist in the db, so we add it.
                                                        ApplicationClass.database.insert("journal3", null, values);
                                                    }
                                                    cursor.close();
                                                }
                                            }
                                        }
                                    }

                                    //DONE syncing

                                    new UserDataSync(getApplicationContext()).sync(false);

                                    // The result extra and RESULT_OK tell the caller that the
                                    // login succeeded; finish runs after UserDataSync has been
                                    // started.
                                    Intent sendInfo = new Intent();
                                    sendInfo.putExtra("result","all good");
                                    setResult(Activity.RESULT_OK, sendInfo);

                                    finish();

                                } else {
                                    // Wrong code: the overlay is hidden and the code slide stays
                                    // up, so the user can edit the digits, which triggers the
                                    // watcher again.
                                    Toast.makeText(getApplicationContext(),"Oh no! That is not the right 4-digit verification code.", Toast.LENGTH_SHORT).show();
                                    syncingProgress.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                // Any JSON or database exception in the success path lands here;
                                // rows already written by then stay in the database.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(),"Oh no! We encountered a problem while trying to sign you in. Worry not, we'll fix this soon.", Toast.LENGTH_SHORT).show();
                                syncingProgress.setVisibility(View.GONE);
                            }
                        }, error -> {
                    Toast.makeText(getApplicationContext(),"Oh no! We encountered a problem while trying to sign you up.", Toast.LENGTH_SHORT).show();
                    syncingProgress.setVisibility(View.GONE);
                }
                ) {

                    @Override
                    public Map<String, String> u() {
                        String user_id = "";
                        String user_email = submittedEmail;
                        String user_name = "";
                        String login_via = "deepmeditate";
                        String login_token = generatedCode;

                        Map<String, String> params = new HashMap<>();

                        String key = "auth_code";

                        String generatedKey = "YOUR_AUTH_CODE";

                        params.put(key, generatedKey);

                        params.put("id", user_id);
                        params.put("email", user_email);
                        params.put("name", user_name);
                        params.put("via", login_via);
                        params.put("token", login_token);

                        return params;
                    }

                    @Override
                    public Map<String, String> p() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        return headers;
                    }
                };

                jsonObjectRequest.j = false;
                requestQueue.a(jsonObjectRequest);
            } catch (Exception problemCreatingAccount) {
                Toast.makeText(getApplicationContext(),"Oh no! We encountered a problem while trying to sign you up. Worry not, we'll fix this soon.", Toast.LENGTH_SHORT).show();
                problemCreatingAccount.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "You need to be connected to the internet in order to verify your email.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * TextUtils.isEmpty returns true for null or "", so both return false without reaching the
     * matcher; anything else must fully match Patterns.EMAIL_ADDRESS, so "ab" is rejected.
     */
    public final boolean isValidEmail(String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    // UI references.
    public ImageView backButton;
    /**
     * One layout per step; the code keeps exactly one of the three visible at a time.
     */
    public RelativeLayout slideEmail;
    public RelativeLayout slideFirstName;
    public RelativeLayout slideVerifyCode;
    public EditText emailInput;
    public EditText firstNameInput;
    public TextView verifyEmailSubtitle;
    public EditText digitsInput;
    /**
     * Full-screen overlay shown while a request is in flight.
     */
    public RelativeLayout syncingProgress;
    public TextView disclaimerText;
    public ElasticLayout emailSubmitButton;
    public ElasticLayout validateEmailButton;
    public ElasticLayout verifyCodeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so the inflated views use
        // the dark style; ApplicationClass.prefs must already be set here because it is read
        // without a null check.
        boolean nightMode = ApplicationClass.prefs.getBoolean("NIGHT_MODE", false);
        if (nightMode) {
            setTheme(R.style.DarkAppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        backButton = (ImageView) findViewById(R.id.back);

        // Set up the login form.
        slideEmail = (RelativeLayout) findViewById(R.id.slide1);
        slideFirstName = (RelativeLayout) findViewById(R.id.slide2);
        slideVerifyCode =  (RelativeLayout) findViewById(R.id.slide3);

        emailInput = (EditText) findViewById(R.id.email);
        // The screen opens on the email step, so focus starts in the email field.
        emailInput.requestFocus();

        firstNameInput = (EditText) findViewById(R.id.fname);

        verifyEmailSubtitle = (TextView) findViewById(R.id.verifyEmailSubtitle);

        digitsInput = (EditText) findViewById(R.id.digits);


        emailSubmitButton = (ElasticLayout) findViewById(R.id.signupbutton);
        validateEmailButton = (ElasticLayout) findViewById(R.id.signupbutton2);
        verifyCodeButton = (ElasticLayout) findViewById(R.id.signupbutton3);


        disclaimerText = (TextView) findViewById(R.id.disclaimer2);
        // LinkMovementMethod makes the links inside the disclaimer text respond to taps.
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());

        digitsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit whose resulting length is exactly 4. Typing 1, 2, 3, 4
                // submits once on the fourth digit; deleting one digit and retyping it submits
                // again, while pasting five characters never submits.
                if(!digitsInput.getText().toString().equals("")) {
                    //they input something, so we check if it's the correct length.
                    if(digitsInput.getText().length() == 4) {
                        //its the correct length, so lets verify the code.
                        verifyCodeAndLogin();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        syncingProgress = (RelativeLayout) findViewById(R.id.syncingProgress);

        backButton.setVisibility(View.VISIBLE);

        // The initial visibility matches currentSlide's starting value of 0.
        slideEmail.setVisibility(View.VISIBLE);
        slideFirstName.setVisibility(View.GONE);
        slideVerifyCode.setVisibility(View.GONE);

        // All three step buttons go through onClick, which tells them apart by view id.
        emailSubmitButton.setOnClickListener(this);
        validateEmailButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
    }

}
