/*
 * The screen pre-fills its fields from the shared application preferences, and one click handler
 * routes taps on its four views by view id. Saving and deleting both start from userForm, which
 * holds the stored id and token, and post it with Sync; each passes the answer text to isOk. Local
 * state changes only when the answer is a JSON object whose status is "ok". Any other answer shows
 * a toast and leaves preferences and tables as they were. Account deletion reuses logout before it
 * clears the achievement preference and two tables.
 */
package org.valravel.deepmeditation.Tabs.Profile;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
 * Edits the name and motivation of the logged-in user on the backend, logs out (forgets the
 * user's preferences) or deletes the account (on the backend, then the user's local data).
 */
public class ProfileEditActivity extends AppCompatActivity implements View.OnClickListener {

    /** The preferences that belong to the logged-in user. */
    private static final String[] USER_PREFS = {"userid", "usertoken", "useremail", "username", "goalText", "userpictureURL", "usercoverURL"};

    /**
     * Bound once in onCreate; onClick compares view ids, not these fields.
     */
    private ImageView close;
    private TextView emailLabel;
    private EditText nameET;
    private EditText motivationET;
    private TextView saveChangesButton;
    private ProgressBar saveChangesSpinner;
    private LinearLayout logoutButton;
    private LinearLayout deleteAccountButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and the layout inflation, or the views
        // would be styled with the manifest theme.
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        // Logs a "Screen Viewed" event whose "Screen Name" is the class's simple name, here
        // "ProfileEditActivity".
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", properties);

        close = findViewById(R.id.close);
        emailLabel = findViewById(R.id.emailLabel);
        nameET = findViewById(R.id.nameET);
        motivationET = findViewById(R.id.motivationET);
        saveChangesButton = findViewById(R.id.saveChangesButton);
        saveChangesSpinner = findViewById(R.id.saveChangesSpinner);
        logoutButton = findViewById(R.id.logoutButton);
        deleteAccountButton = findViewById(R.id.deleteAccountButton);

        // A key that is absent shows as empty text rather than failing.
        emailLabel.setText(AppClass.applicationPrefs.getString("useremail", ""));
        nameET.setText(AppClass.applicationPrefs.getString("username", ""));
        motivationET.setText(AppClass.applicationPrefs.getString("goalText", ""));

        // The activity itself listens to all four views, so each new clickable view also needs a
        // branch in onClick.
        close.setOnClickListener(this);
        saveChangesButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        deleteAccountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.saveChangesButton) {
            // Trimming makes a name of only spaces, such as "   ", count as empty, so it is
            // rejected before any request. The motivation may stay empty.
            if (nameET.getText().toString().trim().equals("")) {
                Toast.makeText(getApplicationContext(), "Please enter your name", Toast.LENGTH_LONG).show();
            } else {
                saveChanges();
            }
        } else if (id == R.id.logoutButton) {
            // Logging out sends no request. The preference removal, toast and finish run only
            // after "Yes", and "No" has a null listener, so it only dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you wish to log out of your account?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        logout();
                        Toast.makeText(getApplicationContext(), "You have been logged out", Toast.LENGTH_LONG).show();
                        finish();
                    })
                    .setNegativeButton("No", null).show();
        } else if (id == R.id.deleteAccountButton) {
            // The backend request starts only after "Yes"; the local data is cleared later, inside
            // deleteAccount's callback.
            new AlertDialog.Builder(this)
                    .setTitle("Proceed with caution")
                    .setMessage("Are you sure you wish to delete your profile and all related data from our servers? This action will delete all your progress and journal notes from this device as well.")
                    .setPositiveButton("Yes", (dialog, which) -> deleteAccount())
                    .setNegativeButton("No", null).show();
        }
    }

    /**
     * Base form for both backend calls: the stored id under "userid" and the token under "token".
     * Missing preferences are sent as empty strings.
     */
    private HashMap<String, String> userForm() {
        HashMap<String, String> form = new HashMap<>();
        form.put("userid", AppClass.applicationPrefs.getString("userid", ""));
        form.put("token", AppClass.applicationPrefs.getString("usertoken", ""));
        return form;
    }

    /**
     * Sends the trimmed name and goal. The button is swapped for the spinner so it can't be tapped
     * again while the request runs, and the callback swaps them back whatever the answer.
     */
    private void saveChanges() {
        HashMap<String, String> form = userForm();
        form.put("name", nameET.getText().toString().trim());
        form.put("goal", motivationET.getText().toString().trim());
        saveChangesButton.setVisibility(View.GONE);
        saveChangesSpinner.setVisibility(View.VISIBLE);
        new Sync(getApplicationContext()).post("/v1/account_edit.php", form, answer -> {
            saveChangesSpinner.setVisibility(View.GONE);
            saveChangesButton.setVisibility(View.VISIBLE);
            if (isOk(answer)) {
                // Writes the values from the sent form rather than re-reading the fields, so " Ana
                // " typed is stored as "Ana", exactly as the backend got it.
                AppClass.applicationPrefs.edit().putString("username", form.get("name")).putString("goalText", form.get("goal")).apply();
                Toast.makeText(getApplicationContext(), "Your profile was saved", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Every answer that isn't "ok" gets this connectivity message, including a
                // parsable refusal from the server.
                Toast.makeText(getApplicationContext(), "You need to be connected to the internet in order to change your profile.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows no spinner while the request runs. Nothing local is touched until the backend
     * confirms.
     */
    private void deleteAccount() {
        new Sync(getApplicationContext()).post("/v1/account_delete.php", userForm(), answer -> {
            if (isOk(answer)) {
                // Order: the user keys go first, then the achievement list. Passing a null
                // where-clause to delete removes every row of statistics and journal3.
                logout();
                AppClass.applicationPrefs.edit().remove("userachievements").apply();
                AppClass.applicationDatabase.delete("statistics", null, null);
                AppClass.applicationDatabase.delete("journal3", null, null);
                Toast.makeText(getApplicationContext(), "Your profile was deleted", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Oh no! We encountered a problem while trying to delete your profile. Please try again later.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * One editor and one apply remove all seven keys in USER_PREFS; other preferences, such as
     * onboarding answers, remain.
     */
    private void logout() {
        SharedPreferences.Editor editor = AppClass.applicationPrefs.edit();
        for (String key : USER_PREFS) editor.remove(key);
        editor.apply();
    }

    /**
     * True only when the text parses as a JSON object whose "status" string equals "ok". Any
     * exception from parsing or from a missing "status" key gives false.
     */
    private static boolean isOk(String answer) {
        try {
            return new JSONObject(answer).getString("status").equals("ok");
        } catch (Exception e) {
            return false;
        }
    }
}
