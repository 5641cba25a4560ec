package org.valravel.deepmeditation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the backend stand-in in-process on a free loopback port, with the app's own seed as its
 * catalogue; what it stores goes to a temporary folder removed when the JVM exits. await waits for
 * what the tests' requests and workers bring about, and received reads what the backend stored.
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

    /** The lines the backend stored for that endpoint so far, one posted form each. */
    public static List<String> received(Backend backend, String endpoint) {
        File file = new File(backend.dir, endpoint + ".jsonl");
        try {
            return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
