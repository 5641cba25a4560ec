/*
 * Runs as a JUnit test but works as a launcher. It starts LocalBackend, points api_base and
 * fileserver at it and prepares media playback, free space and service binding. Then, from the
 * launch intent, it builds each activity the previous one started, settles the main looper, prints
 * the visible texts and saves a PNG. On the onboarding screen it taps through the fixed ONBOARDING
 * labels, then Next and Continue. At the end it prints how many lines each .jsonl file in the
 * backend's directory holds.
 */
package org.valravel.deepmeditation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import backend.Backend;

import org.valravel.deepmeditation.Onboarding.OnboardingActivity;

/**
 * The start command (README "Start"), not a test: starts the backend stand-in and the program
 * from the manifest's MAIN/LAUNCHER activity as a first run, follows each activity the program
 * starts, and prints each screen's class and visible texts, saving a PNG of each.
 * -Dstart.mode=later is a later start, behind the onboarding paywall (onboarding_complete set, as the
 * onboarding sets it). -Dstart.out=DIR is where the PNGs go (default target/start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        Backend backend = LocalBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // commit stores both URLs before the first activity reads them.
        AppClass.applicationPrefs.edit().putString("api_base", backend.url())
                .putString("fileserver", backend.url() + "/files/").commit();
        // The host's part for playback: media the shadow MediaPlayer can play (60 s each), free
        // space for downloads, and AppService as the service that bindService connects to.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Enough free space in ROOT_DIR for downloads to proceed.
        ShadowStatFs.registerStats(new File(AppClass.ROOT_DIR), 100000, 100000, 100000);
        // Any bindService to AppService gets the binder of an AppService set up here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppService.class), Robolectric.setupService(AppService.class).onBind(null));
        // Without the start.mode property, the run is a first start.
        if (System.getProperty("start.mode", "first").equals("later")) {
            AppClass.applicationPrefs.edit().putBoolean("onboarding_complete", true).commit();
        }
        File out = new File(System.getProperty("start.out", "target/start")).getAbsoluteFile();
        out.mkdirs();
        System.out.println("Backend stand-in: " + backend.url());

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Stops when no activity was started, when the next intent has no component, such as an
        // ACTION_VIEW link, or after 10 screens, which bounds a loop between activities.
        for (int step = 1; intent != null && intent.getComponent() != null && step <= 10; step++) {
            // asSubclass throws if the started component isn't an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start and resume with the started intent, so its extras reach
            // the next screen.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            System.out.println("== Screen " + step + ": " + screen.getName() + (activity.isFinishing() ? " (finished)" : ""));
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // A screen that finished during setup is listed but not captured.
            if (!activity.isFinishing()) save(root, new File(out, step + "-" + screen.getSimpleName() + ".png"));
            if (activity instanceof OnboardingActivity) walkOnboarding(root, out, step);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Each line counts as one received item, reported under the file name without .jsonl.
        for (File received : backend.dir.listFiles((dir, name) -> name.endsWith(".jsonl"))) {
            System.out.println("Backend received " + Files.readAllLines(received.toPath()).size() + " x " + received.getName().replace(".jsonl", ""));
        }
        backend.stop();
    }

    /* A first run's way through the onboarding: taps these, then Next to the last slide and Continue. */
    private static final String[] ONBOARDING = {"Get started", "Up and down", "Sleep", "Continue",
            "I wake up in the night", "Some months", "Sleep better", "10 minutes", "Skip"};

    private static void walkOnboarding(View root, File out, int step) throws InterruptedException {
        int taps = 0;
        // Screenshots are named step-1, step-2 and so on, in tap order. After the fixed labels,
        // Next is tapped while it is visible, then Continue.
        for (String label : ONBOARDING) tap(root, label, out, step + "-" + (++taps));
        while (find(root, "Next") != null) tap(root, "Next", out, step + "-" + (++taps));
        tap(root, "Continue", out, step + "-" + (++taps));
    }

    private static void tap(View root, String label, File out, String name) throws InterruptedException {
        find(root, label).performClick();
        settle();
        System.out.println("   -> tapped \"" + label + "\"");
        printTexts(root);
        // After Continue the root may be detached from its window; no screenshot is taken then.
        if (root.isAttachedToWindow()) save(root, new File(out, name + "-OnboardingActivity.png"));
    }

    /**
     * Depth-first search that skips hidden subtrees. A view matches when its content description
     * or TextView text equals the label exactly, and the first match in child order wins.
     */
    public static View find(View view, String label) {
        if (!view.isShown()) return null;
        if (label.contentEquals(String.valueOf(view.getContentDescription()))
                || (view instanceof TextView && label.contentEquals(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /* Runs what the main thread has queued (a few seconds of delays) while background work lands. */
    private static void settle() throws InterruptedException {
        // Ten rounds, each advancing 300 ms of main-looper time and sleeping 100 ms of real time.
        // That is 3 s of posted delays and about 1 s for background threads to hand results back.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static void printTexts(View view) {
        // Prints only shown views, with text trimmed and newlines flattened so each text is one
        // line.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) System.out.println("   " + text.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void save(View root, File file) {
        try {
            // A zero-sized root makes createBitmap throw, and native graphics can fail with a
            // LinkageError. Both are caught so the run continues without that picture.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("   screenshot: " + file);
        } catch (Exception | LinkageError e) {
            System.out.println("   no screenshot: " + e);
        }
    }
}
