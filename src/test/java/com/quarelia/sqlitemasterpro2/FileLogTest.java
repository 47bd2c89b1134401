/*
 * Checks that once the log passes the byte limit given to FileLog.open, the next message moves the
 * current file to a ".old" file and starts a new one holding only that message.
 */
package com.quarelia.sqlitemasterpro2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileLogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rollsOverToOldPastMaxBytes() throws IOException {
        String path = tmp.getRoot() + "/sqlitemaster.log";
        // The first message alone is over 100 bytes, the limit this test relies on, so the second
        // write triggers the roll-over.
        FileLog.open(path, 2, 100);
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 120; i++)
            big.append('x');
        FileLog.v("tag1", "first " + big);
        FileLog.v("tag2", "second");

        String old = new String(Files.readAllBytes(new File(path + ".old").toPath()));
        String cur = new String(Files.readAllBytes(new File(path).toPath()));
        // Each entry is written as the tag, a space and the message.
        assertTrue(old.contains("tag1 first xxx"));
        assertFalse(old.contains("second"));
        assertTrue(cur.contains("tag2 second"));
        assertFalse(cur.contains("first"));
    }
}
