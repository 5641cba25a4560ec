/*
 * Runs the account screens and the support form against a LocalBackend started fresh for each
 * test, with the api_base preference pointed at it. The signIn helper drives ProfileCreateActivity
 * the way a user would: it enters the email, enters a name if one is given, reads the emailed code
 * that the backend wrote to disk, and types it in. The tests then check what ended up in
 * AppClass.applicationPrefs and the local database. Each await call runs the main looper until the
 * backend's reply has reached the screen.
 */
package org.valravel.deepmeditation.Tabs.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valravel.deepmeditation.LocalBackend.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;
import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.LocalBackend;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.SupportActivity;

/** The account screens and the support form against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * One backend per test, created in startBackend and stopped in stopBackend.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // start takes a free loopback port and a new temporary folder, so tests share no accounts
        // or codes.
        backend = LocalBackend.start();
        // Writing the backend's url here sends the screens' requests to this instance; the later
        // assertion that userpictureURL starts with backend.url() relies on it.
        AppClass.applicationPrefs.edit().putString("api_base", backend.url()).apply();
    }

    @After
    public void stopBackend() {
        // Stopping here releases the port before the next test starts its own backend.
        backend.stop();
    }

    /**
     * Only sets the text with setText and sends no key events; any watcher on the field still
     * fires.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Goes through the create screen with email (and name, for a new account) and the mailed code. */
    private Activity signIn(String email, String name) throws Exception {
        // Each call builds a new screen, so a second sign-in does not inherit the state of the
        // first.
        Activity activity = Robolectric.buildActivity(ProfileCreateActivity.class).setup().get();
        type(activity, R.id.emailET, email);
        activity.findViewById(R.id.sign_in_dm).performClick();
        // A null name means the email is expected to be known: no name step is awaited. If the
        // backend asked for a name anyway, the pin layout would never appear and await would fail
        // with a timeout.
        if (name != null) {
            await(() -> activity.findViewById(R.id.nameLayout).getVisibility() == View.VISIBLE);
            type(activity, R.id.nameET, name);
            activity.findViewById(R.id.sign_in_dm).performClick();
        }
        // The pin layout appears only after the backend has sent the code, so the file read on the
        // next line already exists.
        await(() -> activity.findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        // The backend stores the code under codes/<email> in its folder; reading it stands in for
        // reading the mail.
        String code = Files.readString(new File(backend.dir, "codes/" + email).toPath());
        type(activity, R.id.pinET, code);
        // No button is pressed after the code. Typing it is enough for the screen to verify it and
        // finish, and await waits for that.
        await(activity::isFinishing);
        return activity;
    }

    @Test
    public void createAnAccountThenLogInAgain() throws Exception {
        // A new address goes through the name step, so the account is created with the name Ann.
        signIn("ann@example.com", "Ann");
        String userid = AppClass.applicationPrefs.getString("userid", "");
        assertFalse(userid.isEmpty());
        assertEquals("Ann", AppClass.applicationPrefs.getString("username", ""));
        assertTrue(AppClass.applicationPrefs.getString("userpictureURL", "").startsWith(backend.url()));
        assertEquals("Welcome, Ann!", ShadowToast.getTextOfLatestToast());

        // A known email skips the name step and logs into the same account.
        AppClass.applicationPrefs.edit().clear().putString("api_base", backend.url()).apply();
        // The preferences were just cleared, with api_base written back because clear removed it
        // too. This null-name sign-in passes only if the backend recognises the email and skips
        // the name step.
        signIn("ann@example.com", null);
        assertEquals(userid, AppClass.applicationPrefs.getString("userid", ""));
        assertEquals("Ann", AppClass.applicationPrefs.getString("username", ""));
    }

    @Test
    public void aWrongCodeKeepsTheUserOut() throws Exception {
        Activity activity = Robolectric.buildActivity(ProfileCreateActivity.class).setup().get();
        type(activity, R.id.emailET, "bob@example.com");
        activity.findViewById(R.id.sign_in_dm).performClick();
        await(() -> activity.findViewById(R.id.nameLayout).getVisibility() == View.VISIBLE);
        type(activity, R.id.nameET, "Bob");
        activity.findViewById(R.id.sign_in_dm).performClick();
        await(() -> activity.findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        String code = Files.readString(new File(backend.dir, "codes/bob@example.com").toPath());
        // Picks a code that is guaranteed to be wrong: 0000, unless the real code happens to be
        // 0000, in which case 1111.
        type(activity, R.id.pinET, code.equals("0000") ? "1111" : "0000");
        await(() -> "That is not the right 4-digit code.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The preference default is "", so this proves no userid was ever stored.
        assertEquals("", AppClass.applicationPrefs.getString("userid", ""));
    }

    @Test
    public void editLogOutAndDelete() throws Exception {
        signIn("cy@example.com", "Cy");
        String userid = AppClass.applicationPrefs.getString("userid", "");

        // The edit screen is filled from the stored profile, so nameET shows Cy from the sign-in.
        Activity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        assertEquals("Cy", ((EditText) edit.findViewById(R.id.nameET)).getText().toString());
        type(edit, R.id.nameET, "Cyrus");
        type(edit, R.id.motivationET, "Sleep better");
        edit.findViewById(R.id.saveChangesButton).performClick();
        // Saving waits for the backend, and the preferences are checked only once the screen has
        // finished.
        await(edit::isFinishing);
        assertEquals("Cyrus", AppClass.applicationPrefs.getString("username", ""));
        assertEquals("Sleep better", AppClass.applicationPrefs.getString("goalText", ""));

        Activity logout = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        logout.findViewById(R.id.logoutButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is run by idling the looper; the next two lines check it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logout.isFinishing());
        assertEquals("", AppClass.applicationPrefs.getString("userid", ""));

        // Logging in again brings back the edited profile.
        signIn("cy@example.com", null);
        assertEquals(userid, AppClass.applicationPrefs.getString("userid", ""));
        assertEquals("Cyrus", AppClass.applicationPrefs.getString("username", ""));
        // A local statistics row of 600 s, so that the assertion after deletion shows the local
        // history was cleared.
        ProfileScreensTest.statistic(System.currentTimeMillis(), 600, "", "");
        Activity delete = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        delete.findViewById(R.id.deleteAccountButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(delete::isFinishing);
        assertEquals("", AppClass.applicationPrefs.getString("userid", ""));
        // Deleting the account also empties the statistics table, not just the preferences.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(AppClass.applicationDatabase, "statistics"));
        // The email is free again: signing in with it asks for a name, as for a new account.
        signIn("cy@example.com", "Cy");
    }

    @Test
    public void aBugReportIsSentAndConfirmed() throws Exception {
        // The subject extra fills subjectET in advance, as the first assertion shows.
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class,
                new Intent().putExtra("subject", "Bug report")).setup();
        Activity support = controller.get();
        assertEquals("Bug report", ((EditText) support.findViewById(R.id.subjectET)).getText().toString());
        type(support, R.id.messageET, "The timer stops at 5 minutes");
        support.findViewById(R.id.sendButton).performClick();
        // The spinner is checked right after the click, before any looper idling, so it must be
        // shown synchronously while the send is in progress.
        assertEquals(View.VISIBLE, support.findViewById(R.id.sendSpinner).getVisibility());
        await(() -> support.findViewById(R.id.successHolder).getVisibility() == View.VISIBLE);
    }
}
