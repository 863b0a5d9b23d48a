/*
 * Robolectric tests of FileLogger on a log file in external storage: the format of a written line,
 * that logging stops after release, and that init cuts an oversized file to its last lines before
 * anything is appended.
 */
package com.app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {

    private final File logFile = new File(Environment.getExternalStorageDirectory(), "Tracking_test.log");

    @After
    public void tearDown() {
        // Runs after each test, also after a failed assertion, so no test leaves the logger
        // initialised for the next.
        FileLogger.release();
    }

    private List<String> lines() throws IOException {
        return Files.readAllLines(logFile.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void writesFormattedLinesUntilReleased() throws IOException {
        logFile.getParentFile().mkdirs();
        FileLogger.init("Tracking test");

        FileLogger.info("loaded %s in %d ms", "dashboard", 12);
        FileLogger.release();
        // Logged after release, so it must not reach the file, which leaves exactly one line.
        FileLogger.info("after release");

        List<String> lines = lines();
        assertEquals(1, lines.size());
        // The line holds the level letter, the name given to init and, in brackets, the calling
        // class.
        assertTrue(lines.get(0).contains(" I/Tracking test [FileLoggerTest/"));
        assertTrue(lines.get(0).endsWith(":loaded dashboard in 12 ms"));
    }

    @Test
    public void fileOverTheSizeLimitIsCutToItsLastLines() throws IOException {
        logFile.getParentFile().mkdirs();
        char[] filler = new char[4000];
        Arrays.fill(filler, 'x');
        try (FileWriter writer = new FileWriter(logFile)) {
            // 2000 lines of 4 KB: about 8 MB, past the 5 MB limit
            for (int i = 0; i < 2000; i++) {
                writer.write("line" + i + " " + new String(filler) + "\n");
            }
        }
        FileLogger.init("Tracking test");

        FileLogger.warn("newest");

        List<String> lines = lines();
        assertEquals(501, lines.size());
        assertTrue(lines.get(0).startsWith("line1500 "));
        assertTrue(lines.get(500).endsWith(":newest"));
        assertFalse(lines.get(499).contains("newest"));
    }
}
