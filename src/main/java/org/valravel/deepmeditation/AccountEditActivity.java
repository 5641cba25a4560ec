/*
 * Lets the user view and edit their profile: name, a motivation text, a daily minutes goal and a
 * profile picture, with options to log out and to delete the account. onCreate fills the fields
 * from the shared preferences in ApplicationClass.prefs. When no email is stored yet and a network
 * is present, it also asks the backend for one and saves it for a later visit. Every tappable view
 * sends its click to the single onClick switch, where discard, logout and delete first pass
 * through a confirmation dialog. Choosing a picture takes two steps: a storage permission request
 * (code 1) is answered in onRequestPermissionsResult, then the picker result (code 112) is copied
 * into app storage in onActivityResult.
 */
package org.valravel.deepmeditation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.account.network.DeleteProfileRequest;
import app.account.network.DeleteProfileResponseListener;
import app.account.network.EditProfileErrorListener;
import app.account.network.EditProfileRequest;
import app.account.network.EditProfileResponseListener;
import app.account.network.GetUserEmailRequest;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import c.b.c.n;
import c.b.c.o;
import c.b.c.v.i_2;
import c.c.a.n.n.k_2;
import c.c.a.r.e_2;
import c.c.a.s.d_2;

import com.revenuecat.purchases.Purchases;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class AccountEditActivity extends AppCompatActivity implements View.OnClickListener {


    public TextView profilePictureEdit;
    public ImageView backButton;
    public EditText nameEdit;
    public EditText motivationEdit;
    public EditText goalEdit;
    public TextView idText;
    public ImageView profilePicture;
    public LinearLayout doneButton;
    public ProgressBar progressSpinner;
    public LinearLayout logoutHolder;
    public LinearLayout deleteAccountButton;
    /**
     * savedUsername and savedGoalText are snapshots taken in onCreate. The back handlers compare
     * the edit fields against them to decide whether to ask about discarding changes. Note that
     * savedGoalText holds the "goalText" preference, which is shown in motivationEdit, not in
     * goalEdit.
     */
    public String savedUsername;
    public String savedGoalText;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView, so the inflated views
        // pick up the dark style.
        if (ApplicationClass.prefs.getBoolean("NIGHT_MODE", false)) {
            setTheme(R.style.DarkAppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_edit);

        profilePicture = findViewById(R.id.profilepicture);
        profilePictureEdit = findViewById(R.id.profilepictureedit);
        idText = findViewById(R.id.idET);

        // With no stored email, the user id is shown instead. The email fetch below only updates
        // preferences, so a fetched email appears the next time this screen is created, not in the
        // current one.
        if (ApplicationClass.prefs.getString("useremail", "").equals("")) {

            idText.setText(ApplicationClass.prefs.getString("userid", ""));

            try {
                Context context;
                context = getApplicationContext().getApplicationContext();
                boolean isnetworkAvailable;
                // No active network info (null), or any exception while asking, counts as offline.
                // A network that is still connecting counts as available.
                try {
                    ConnectivityManager m;
                    m = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo n = m.getActiveNetworkInfo();
                    isnetworkAvailable = n != null && n.isConnectedOrConnecting();
                } catch (Exception e) {
                    isnetworkAvailable = false;
                }

                if (isnetworkAvailable) {

                    o requestQueue = i_2.i(getApplicationContext());

                    n stringRequest = new GetUserEmailRequest(this, 1, "https://backend.example/app/v8/get_user_email.php",
                            response -> {

                                try {

                                    JSONObject jsonRootObject = new JSONObject(response);
                                    String user_email = jsonRootObject.getString("user_email");
                                    // Only a value containing "@" is stored. Otherwise "useremail"
                                    // stays empty and the fetch runs again the next time the
                                    // screen opens. Parse failures and request errors are ignored,
                                    // with the same effect.
                                    if (user_email.contains("@")) {
                                        ApplicationClass.prefs.edit().putString("useremail", user_email).apply();
                                    }

                                } catch (Exception e) {
                                }
                            },
                            error -> {
                            });

                    stringRequest.j = false;

                    requestQueue.a(stringRequest);
                }

            }catch (Exception e) {

                f.a.b_2.a(e);
            }

        } else {
            idText.setText(ApplicationClass.prefs.getString("useremail", ""));
        }

        nameEdit = findViewById(R.id.nameET);
        motivationEdit = findViewById(R.id.motivationET);
        goalEdit = findViewById(R.id.goalET);
        savedUsername = ApplicationClass.prefs.getString("username", "");
        nameEdit.setText(savedUsername);
        savedGoalText = ApplicationClass.prefs.getString("goalText", "");
        motivationEdit.setText(savedGoalText);
        // Any stored goal below 1, including the -1 default, is shown as "0". For example, a
        // stored 15 shows as "15" and a stored -1 shows as "0".
        int savedGoalMinutes = ApplicationClass.prefs.getInt("onboardingMinutesGoals", -1);
        if (savedGoalMinutes < 1) goalEdit.setText("0");
        else goalEdit.setText(savedGoalMinutes + "");
        doneButton = findViewById(R.id.done);
        progressSpinner = findViewById(R.id.spinner);
        backButton = findViewById(R.id.back);
        logoutHolder = findViewById(R.id.logoutHolder);
        // The logout entry is hidden when no user token is stored.
        if (ApplicationClass.prefs.getString("usertoken", "").equals("")) logoutHolder.setVisibility(View.GONE);
        deleteAccountButton = findViewById(R.id.deleteAcc);

        // Any exception while loading the stored picture is swallowed, so the screen still opens
        // with the view as laid out.
        try {
            c.g.c.r.p.G(getApplicationContext()).u(ApplicationClass.prefs.getString("userpictureURL", ""))
                    .w(new d_2(System.currentTimeMillis())).Q(k_2.a).O(e_2.E())
                    .r(R.drawable.profilerounded_dark).i(R.drawable.profilerounded_dark)
                    .J(profilePicture);
        } catch (Exception e) {
        }

        profilePicture.setOnClickListener(this);
        profilePictureEdit.setOnClickListener(this);
        idText.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        logoutHolder.setOnClickListener(this);
        deleteAccountButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Confirmation is asked only when the name is non-empty and differs from the snapshot. In
        // every other case f_3.a() runs at once.
        if (!nameEdit.getText().toString().equals("")
                && !(nameEdit.getText().toString().equals(savedUsername))) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    f_3.a();
                }
            };

                AlertDialog.Builder builder = new AlertDialog.Builder(AccountEditActivity.this);
                builder.setMessage("Are you sure you wish to discard your changes?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                // The return stops the call below from running before the user answers. The Yes
                // button performs it later, and No just dismisses the dialog.
                return;

        }
        f_3.a();
        return;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.profilepicture:
            case R.id.profilepictureedit:

                // Runtime permission is needed only on Android 6.0 (M) and newer, because older
                // versions grant it at install. Request code 1 must match the case in
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        b.h.e.a_2.m(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                1);
                    } else {
                        openPhotoPicker();
                    }
                } else {
                    openPhotoPicker();
                }
                break;

            case R.id.done:

                // When both name and motivation are empty, nothing is saved or sent, not even the
                // goal, and f_3.a() is called.
                if (nameEdit.getText().toString().equals("") && motivationEdit.getText().toString().equals("")) {
                    f_3.a();
                } else {
                    int goalMinutes;
                    try {
                        // Parsing example: "20" stores 20, while "0", "-5", "" or "abc" all end up
                        // as -1. The goal is written before the network check, so it is kept
                        // locally even when offline or when the request later fails.
                        goalMinutes = Integer.parseInt(goalEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        // An empty or non-numeric goal counts as no goal
                        goalMinutes = -1;
                    }
                    if (goalMinutes < 1) goalMinutes = -1;
                    ApplicationClass.prefs.edit().putInt("onboardingMinutesGoals", goalMinutes).apply();

                    Context context;
                    context = getApplicationContext().getApplicationContext();
                    boolean isnetworkAvailable;
                    try {
                        ConnectivityManager m;
                        m = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo n = m.getActiveNetworkInfo();
                        isnetworkAvailable = n != null && n.isConnectedOrConnecting();
                    } catch (Exception e) {
                        isnetworkAvailable = false;
                    }

                    if (isnetworkAvailable) {

                        // Makes sure ApplicationClass.prefs is non-null again before the request
                        // is built with this activity.
                        if (ApplicationClass.prefs == null) {
                            ApplicationClass.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        }

                        // Hiding the done button while the spinner shows stops a second submit
                        // during the request.
                        progressSpinner.setVisibility(View.VISIBLE);
                        doneButton.setVisibility(View.GONE);

                        try {
                            o requestQueue = i_2.i(this);

                            n stringRequest = new EditProfileRequest(this, 1, "https://backend.example/app/v7/edit_user_profile.php", new EditProfileResponseListener(this),
                                    new EditProfileErrorListener(this));

                            stringRequest.j = false;

                            requestQueue.a(stringRequest);

                        } catch (Exception e) {

                            // A failure to build or queue the request is reported through
                            // f.a.b_2.a and shown to the user. The spinner and done button stay as
                            // they were set just above.
                            f.a.b_2.a(e);
                            Toast.makeText(getApplicationContext(), "Oh no! We encountered a problem while trying to do that. Worry not, we'll fix this soon.", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "You need to be connected to the internet in order to change your profile name.", Toast.LENGTH_LONG).show();
                    }

                }
                break;

            case R.id.back:

                // Any difference from the snapshots, in name or in motivation, brings up the
                // dialog. This includes clearing a field that had text.
                if (!nameEdit.getText().toString().equals(savedUsername)
                        || !motivationEdit.getText().toString().equals(savedGoalText)) {
                    DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                f_3.a();
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(AccountEditActivity.this);
                        builder.setMessage("Are you sure you wish to discard your changes?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                        // The return skips finish(), so the screen closes only through the Yes
                        // button.
                        return;

                }
                finish();
                break;

            case R.id.logoutHolder:

                // Logging out wipes local data, so it runs only after the user confirms with Yes.
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        logout();
                    }
                };

                    AlertDialog.Builder builder = new AlertDialog.Builder(AccountEditActivity.this);
                    builder.setMessage("Are you sure you wish to log out of your account?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();

                break;

            case R.id.deleteAcc:

                // The delete request goes through the static deleteProfile, which gets the
                // enclosing activity explicitly.
                DialogInterface.OnClickListener dialogClickListenerDelete = (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        deleteProfile(AccountEditActivity.this);
                    }
                };

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this)
                            .setTitle("Proceed with caution");
                    builder2.setMessage("Are you sure you wish to delete your profile and all related data from our servers? This action will delete all your progress and journal notes from this device as well.").setPositiveButton("Yes", dialogClickListenerDelete)
                            .setNegativeButton("No", dialogClickListenerDelete).show();
                break;

            case R.id.idET:

                Toast.makeText(getApplicationContext(), "You cannot change this value currently. If you would like us to add this feature please send us an email at support@backend.example with your request.", Toast.LENGTH_LONG).show();

                Toast.makeText(getApplicationContext(), "You cannot change this value currently. If you would like us to add this feature please send us an email at support@backend.example with your request.", Toast.LENGTH_LONG).show();

                break;
        }


    }

    /**
     * Runs the same connectivity check, then sends a delete request whose success is handled by
     * DeleteProfileResponseListener, bound to the given activity. A network error and an exception
     * while building the request both show the same message. When offline, nothing is sent and
     * only a toast appears.
     */
    public static void deleteProfile(final AccountEditActivity accountEditActivity) {

        Context context;
        context = accountEditActivity.getApplicationContext().getApplicationContext();
        boolean isnetworkAvailable;
        try {
            ConnectivityManager m;
            m = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo n = m.getActiveNetworkInfo();
            isnetworkAvailable = n != null && n.isConnectedOrConnecting();
        } catch (Exception e) {
            isnetworkAvailable = false;
        }

        if (isnetworkAvailable) {

            // Restores the shared preferences reference if it is null, before the request is
            // built.
            if (ApplicationClass.prefs == null) {
                ApplicationClass.prefs = PreferenceManager.getDefaultSharedPreferences(accountEditActivity.getApplicationContext());
            }

            try {
                o requestQueue = i_2.i(accountEditActivity.getApplicationContext());

                n stringRequest = new DeleteProfileRequest(accountEditActivity, 1, "https://backend.example/app/v6/delete_user_profile.php", new DeleteProfileResponseListener(accountEditActivity),
                        error -> Toast.makeText(accountEditActivity.getApplicationContext(), "Oh no! We encountered a problem while trying to delete your profile. Please use the alternate contact form if you wish to continue.", Toast.LENGTH_LONG).show()
                        );

                stringRequest.j = false;

                requestQueue.a(stringRequest);

            } catch (Exception e) {

                f.a.b_2.a(e);
                Toast.makeText(accountEditActivity.getApplicationContext(), "Oh no! We encountered a problem while trying to delete your profile. Please use the alternate contact form if you wish to continue.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(accountEditActivity.getApplicationContext(), "You need to be connected to the internet in order to delete your profile.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears every default shared preference, resets the Purchases identity, and empties the local
     * "statistics" and "journal3" tables, then closes the screen. All of this runs on the main
     * thread before the toast and finish().
     */
    public void logout() {

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().apply();
        Purchases.getSharedInstance().reset();
        ApplicationClass.database.delete("statistics", null, null);
        ApplicationClass.database.delete("journal3", null, null);

        c.d.a_2 accessToken = c.d.a_2.b();
        // The extra sign-out call c.d.p0.t.b().e() runs only when a token object exists and its
        // e() check returns false.
        boolean isLoggedIn = accessToken != null && !accessToken.e();
        if (isLoggedIn) {
            c.d.p0.t.b().e();
        }

        Toast.makeText(getApplicationContext(), "You have been logged out", Toast.LENGTH_LONG).show();
        finish();
    }

    public final void openPhotoPicker() {

        // Opens the system image picker over external images. Request code 112 is the value
        // onActivityResult looks for.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, 112);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only the request code is checked. If the picker returns no intent or no data, the
        // resulting exception lands in the catch and the stored picture stays unchanged.
        if (requestCode == 112){
            try {
                File myDir = getFilesDir();
                Uri uri = intent.getData();

                InputStream input = getContentResolver().openInputStream(uri);

                File file = new File(myDir + "/" + "profilepicture.png");
                // Any earlier copy is removed first, so the new image replaces it under the same
                // fixed name.
                if (file.exists()) file.delete();

                OutputStream output = new FileOutputStream(new File(myDir+"/profilepicture.png"));

                // Copies in 1024-byte chunks until read returns 0 or -1. For example, a 2500-byte
                // image is written as 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int size;

                while ((size = input.read(buffer)) > 0) {
                    output.write(buffer, 0, size);
                }

                output.close();
                input.close();

                // onCreate loads from whatever this key holds, so after a pick, later visits show
                // the local file rather than an earlier address.
                ApplicationClass.prefs.edit().putString("userpictureURL", myDir+"/profilepicture.png").apply();

                c.g.c.r.p.G(getApplicationContext()).u(myDir+"/profilepicture.png")
                        .w(new d_2(System.currentTimeMillis())).Q(k_2.a).O(e_2.E())
                        .r(R.drawable.profilerounded_dark).i(R.drawable.profilerounded_dark)
                        .J(profilePicture);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // super is called for every request code, so results not handled here still reach the base
        // class.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // manage to be ready when permission grants

            case 1: {

                Context context;
                context = getApplicationContext();

                // An empty grantResults array, which can happen when the request is interrupted,
                // is treated the same as a denial.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openPhotoPicker();

                } else {


                    Toast.makeText(context, "Permission to open the photo picker on device is needed before this scene download can begin.", Toast.LENGTH_LONG).show();

                }
                break;
            }
        }
    }

}
