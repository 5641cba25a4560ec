package org.valravel.deepmeditation;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Comparator;

import backend.Backend;

/**
 * Starts the backend stand-in in-process on a free loopback port, with the app's own seed as its
 * catalogue; what it stores goes to a temporary folder removed when the JVM exits.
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
}
