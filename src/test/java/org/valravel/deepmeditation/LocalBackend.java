package org.valravel.deepmeditation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the backend stand-in in-process on a free loopback port, with the app's own seed as its
 * catalogue; what it stores goes to a temporary folder removed when the JVM exits. await waits for
 * what the tests' requests and workers bring about.
 */
public class LocalBackend {

    public static Backend start() throws Exception {
        File dir = Files.createTempDirectory("backend").toFile();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (var files = Files.walk(dir.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (Exception ignored) {
            }
        }));
        File catalogue = new File(dir, "db_init_content");
        try (InputStream seed = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.db_init_content)) {
            Files.copy(seed, catalogue.toPath());
        }
        return new Backend(dir, catalogue).start(0);
    }

    /** Runs the main looper until done holds, or fails after 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
