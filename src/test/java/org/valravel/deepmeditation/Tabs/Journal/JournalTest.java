/*
 * Drives the journal screens with clicks and checks what they write to the journal3 table: a
 * guided journal, a check-in, a free entry written and edited from the Journal tab, deletion with
 * and without a user id, and the timeline adapter's row count. Each flow follows the intent a
 * click started into the next activity, built from that intent by next(). click() idles the main
 * looper so work posted by a handler finishes before the test asserts. rows() and col() read
 * journal3 directly, and count() and journal() are shared with other tests. After each test, the
 * static todayTabStack is cleared.
 */
package org.valravel.deepmeditation.Tabs.Journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valravel.deepmeditation.CoreTest.count;
import static org.valravel.deepmeditation.Tabs.Profile.ProfileScreensTest.journal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.AppService;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.Journal.adapters.JournalEntriesAdapter;

/** Guided journals, check-ins and free entries in journal3. */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    /** The tab stacks are static: leave Today as the other tests expect it. */
    @After
    public void leaveTheJournalTab() {
        // Empties the shared stack so the next test's MainActivity starts on Today.
        AppClass.todayTabStack.clear();
    }

    /** The next screen the activity started of this class (MainActivity also starts others at launch). */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent;
        do {
            // Each call consumes one queued intent, so skipped ones are not seen again.
            intent = shadowOf(from).getNextStartedActivity();
            // Fails the test when the queue runs out before a matching intent appears.
            assertNotNull("no " + expected.getSimpleName() + " started", intent);
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(expected.getName()));
        return intent;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click handler posted, such as saves and screen changes, before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Cursor rows() {
        // Reads every column of all journal3 rows. Callers close the cursor.
        Cursor c = AppClass.applicationDatabase.rawQuery("SELECT * FROM journal3", null);
        // Leaves the cursor on the first row so col() reads it.
        c.moveToFirst();
        return c;
    }

    private static String col(Cursor c, String name) {
        // getColumnIndexOrThrow throws on a column name the table lacks, instead of returning -1.
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    @Test
    public void guidedJournalSavesOneEntryWithItsAnswers() {
        // journal_how_to_reflect (free): a statement, then two questions.
        JournalInfoActivity info = Robolectric.buildActivity(JournalInfoActivity.class,
                new Intent().putExtra("lastJournalUID", "journal_how_to_reflect")).setup().get();
        assertEquals("How to Reflect", text(info, R.id.titleTV));
        // The play button starts the player, and next() picks its intent.
        click(info, R.id.playButton);
        JournalPlayerActivity player = Robolectric.buildActivity(JournalPlayerActivity.class,
                next(info, JournalPlayerActivity.class)).setup().get();

        // The first press leaves the statement slide for the first question.
        click(player, R.id.nextButton);
        type(player, R.id.answer_question, "my first answer");
        // Back keeps the typed answer, as the previous button does.
        player.onBackPressed();
        // Returns to the first question, whose typed answer must still be there.
        click(player, R.id.nextButton);
        assertEquals("my first answer", text(player, R.id.answer_question));
        click(player, R.id.nextButton);
        type(player, R.id.answer_question, "my last answer");
        // Pressing on the last question saves the entry.
        click(player, R.id.nextButton);
        // A second press on the saved last slide adds nothing.
        click(player, R.id.nextButton);

        Cursor c = rows();
        // The extra press did not add a second row.
        assertEquals(1, c.getCount());
        assertEquals("How to Reflect", col(c, "title"));
        assertEquals("reflection", col(c, "subtitle"));
        // Guided entries store -3000 as the mood, as the free entry below does. The check-in
        // stores its chosen mood instead.
        assertEquals(-3000, c.getInt(c.getColumnIndexOrThrow("mood")));
        // Each answered question adds "Q:" and "A:" lines and a blank line. The statement slide
        // adds nothing.
        assertEquals("Q: What is on your mind right now?\nA: my first answer\n\n"
                + "Q: What is one small step you can take?\nA: my last answer\n\n", col(c, "thoughts"));
        c.close();

        // Back from the saved entry leaves the screen.
        player.onBackPressed();
        // Back on a saved entry finishes the player.
        assertTrue(player.isFinishing());
        // The complete button still starts the saved entry's info screen.
        click(player, R.id.completeButton);
        JournalEntryInfoActivity entry = Robolectric.buildActivity(JournalEntryInfoActivity.class,
                next(player, JournalEntryInfoActivity.class)).setup().get();
        assertEquals("How to Reflect", text(entry, R.id.titleTV));
    }

    @Test
    public void lockedJournalOpensThePaywall() {
        // journal_dont_burnout is locked, so play leads to the paywall instead of the player.
        JournalInfoActivity info = Robolectric.buildActivity(JournalInfoActivity.class,
                new Intent().putExtra("lastJournalUID", "journal_dont_burnout")).setup().get();
        click(info, R.id.playButton);
        // next() fails if no paywall intent was started.
        next(info, PaywallDefaultActivity.class);
    }

    @Test
    public void checkInSavesItsMoodAndOpensTheEntry() {
        CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        // emotion4 is stored as mood 1, and it sets the "pretty good" wording of the later
        // question.
        click(checkIn, R.id.emotion4);
        click(checkIn, R.id.nextButton);
        // The description text is read before clicking it, so the check below holds for whatever
        // the first description says.
        String feeling = text(checkIn, R.id.moodDescription1);
        click(checkIn, R.id.moodDescription1);
        click(checkIn, R.id.nextButton);
        click(checkIn, R.id.workBubble);
        click(checkIn, R.id.nextButton);
        assertEquals("Why is your work making you feel pretty good?", text(checkIn, R.id.title_question));
        type(checkIn, R.id.answer_question, "a good day");
        click(checkIn, R.id.nextButton);

        Cursor c = rows();
        assertEquals(1, c.getCount());
        assertEquals("Check in", col(c, "title"));
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("mood")));
        assertTrue(col(c, "thoughts").contains("A: " + feeling + "\n"));
        assertTrue(col(c, "thoughts").contains("A: Work\n"));
        // Unlike guided entries, the check-in's thoughts end on the last answer with no trailing
        // newlines.
        assertTrue(col(c, "thoughts").endsWith("A: a good day"));
        String id = col(c, "id");
        c.close();

        click(checkIn, R.id.completeButton);
        // The entry screen receives the new row's id as a string extra.
        assertEquals(id, next(checkIn, JournalEntryInfoActivity.class).getStringExtra("lastReflectionUID"));
    }

    @Test
    public void freeEntryFromTheJournalTabIsWrittenEditedAndDeleted() {
        // MainActivity binds AppService; Robolectric hands it the service's own binder.
        AppService service = Robolectric.buildService(AppService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AppService.class), service.onBind(null));
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        click(main, R.id.nav_journal);
        click(main, R.id.freehandButton);
        JournalFreehandActivity freehand = Robolectric.buildActivity(JournalFreehandActivity.class,
                next(main, JournalFreehandActivity.class)).setup().get();
        type(freehand, R.id.titleET, "Today");
        type(freehand, R.id.thoughtsET, "First thoughts");
        click(freehand, R.id.saveChangesButton);
        // The free entry stores its title and thoughts as typed, with -3000 as the mood.
        assertEquals(1, count("SELECT COUNT(*) FROM journal3 WHERE title = 'Today' AND thoughts = 'First thoughts' AND mood = -3000"));
        JournalEntryInfoActivity entry = Robolectric.buildActivity(JournalEntryInfoActivity.class,
                next(freehand, JournalEntryInfoActivity.class)).setup().get();
        assertEquals("Today", text(entry, R.id.titleTV));

        // Back on the journal tab the timeline lists it; a tap opens it.
        mainController.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Today", text(main, R.id.journalTitle));
        click(main, R.id.journalBlock);
        // next() fails unless the tap started the entry's info screen.
        next(main, JournalEntryInfoActivity.class);

        click(entry, R.id.edit);
        JournalFreehandActivity edit = Robolectric.buildActivity(JournalFreehandActivity.class,
                next(entry, JournalFreehandActivity.class)).setup().get();
        // The edit screen opens with the saved thoughts filled in.
        assertEquals("First thoughts", text(edit, R.id.thoughtsET));
        type(edit, R.id.thoughtsET, "Second thoughts");
        click(edit, R.id.saveChangesButton);
        // Saving an edit finishes the edit screen.
        assertTrue(edit.isFinishing());
        // The edit updated the one row rather than adding a second one with the new text.
        assertEquals(1, count("SELECT COUNT(*) FROM journal3 WHERE thoughts = 'Second thoughts'"));

        // Not logged in: the row is removed.
        click(entry, R.id.delete);
        // Confirms the delete dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no user id set, the row is gone.
        assertEquals(0, count("SELECT COUNT(*) FROM journal3"));
    }

    @Test
    public void loggedInDeleteKeepsTheRowMarkedDeleted() {
        // A user id makes delete keep the row, marked with deleted = '1'.
        AppClass.applicationPrefs.edit().putString("userid", "42").commit();
        // journal() inserts a row from a timestamp, title, thoughts and mood, and returns its id.
        long id = journal(System.currentTimeMillis(), "", "Some thoughts", -3000);
        JournalEntryInfoActivity entry = Robolectric.buildActivity(JournalEntryInfoActivity.class,
                new Intent().putExtra("lastReflectionUID", String.valueOf(id))).setup().get();
        click(entry, R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("SELECT COUNT(*) FROM journal3 WHERE deleted = '1'"));
        // The timeline leaves deleted rows out and shows its one placeholder row.
        assertEquals(1, new JournalEntriesAdapter(RuntimeEnvironment.getApplication(), null).getItemCount());
        // The newest entry left, not the deleted one, opens as the latest.
        journal(System.currentTimeMillis() - 60_000, "Earlier", "Earlier thoughts", -3000);
        // "latest" picks the newest remaining entry. The deleted row is 60 s newer but is skipped.
        JournalEntryInfoActivity latest = Robolectric.buildActivity(JournalEntryInfoActivity.class,
                new Intent().putExtra("lastReflectionUID", "latest")).setup().get();
        assertEquals("Earlier", text(latest, R.id.titleTV));
    }

    @Test
    public void timelineShowsMoodsAndThoughtsButNotEmptyRows() {
        // Three rows: thoughts only, mood only, and neither.
        long now = System.currentTimeMillis();
        journal(now, "", "Some thoughts", -3000);
        long mood = journal(now, "", "", 1);
        journal(now, "", "", -3000);
        // The row with neither thoughts nor mood is left out, leaving two.
        assertEquals(2, new JournalEntriesAdapter(RuntimeEnvironment.getApplication(), null).getItemCount());

        JournalEntryInfoActivity entry = Robolectric.buildActivity(JournalEntryInfoActivity.class,
                new Intent().putExtra("lastReflectionUID", String.valueOf(mood))).setup().get();
        // A mood-only entry with no title gets a title from its mood: 1 reads as Pretty Good.
        assertEquals("Mood was recorded as Pretty Good", text(entry, R.id.titleTV));
        // Such an entry stays open instead of closing.
        assertFalse(entry.isFinishing());
    }
}
