/*
 * Runs RootUtils against real shell tools. The storage listing goes through the su at stubs/su and
 * through /bin/busybox, and the test reads back name, size, permissions, date and directory flag
 * for a file and a folder. The remount builder is tested first with a su path that does not exist,
 * then with a su script that starts a shell with a temp folder holding a mount script first on
 * PATH.
 */
package com.quarelia.sqlitemasterpro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quarelia.sqlitemasterpro2.util.FileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;

// Lists a folder through su (stubs/su) and busybox (Debian's /bin/busybox), as the storage
// browser does with root, and reads back name, size, date and permissions.
@RunWith(RobolectricTestRunner.class)
public class RootUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsFolderThroughSuAndBusybox() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The su and busybox paths are set on RootUtils before the listing, which runs through
        // them.
        RootUtils.setSuPath(new File("stubs/su").getAbsolutePath());
        RootUtils.setBusyboxPath("/bin/busybox", activity);
        FileWriter w = new FileWriter(tmp.newFile("my data.db"));
        w.write("12345");
        w.close();
        // The mode rw-r----- is expected back as "-rw-r-----", where the leading dash marks a
        // regular file.
        Files.setPosixFilePermissions(new File(tmp.getRoot(), "my data.db").toPath(),
                PosixFilePermissions.fromString("rw-r-----"));
        tmp.newFolder("sub");

        ArrayList<FileInfo> list = RootUtils.getChildFilesListFull(activity, tmp.getRoot().getPath());

        // Two entries come back, the file before the folder; "my data.db" coming back whole shows
        // that a name with a space is not split.
        assertEquals(2, list.size());
        FileInfo file = list.get(0);
        assertEquals("my data.db", file.name);
        assertEquals(5, file.size);
        assertEquals("-rw-r-----", file.perm);
        // The date only has to look like "Jan 5 10:30": three word characters, a day number, then
        // digits and colons.
        assertTrue(file.date.matches("\\w{3} \\d+ [0-9:]+"));
        assertFalse(file.isdir);
        assertEquals("sub", list.get(1).name);
        assertTrue(list.get(1).isdir);
    }

    @Test
    public void buildsRemountCommandFromMountOutput() throws Exception {
        // SU_COMMAND is a static field, so its value is saved here and put back at the end of the
        // test.
        String su = RootUtils.SU_COMMAND;
        RootUtils.SU_COMMAND = new File(tmp.getRoot(), "missing").getPath();
        // With su missing the builder returns an empty string, and a direct run reports the
        // missing path in its error text.
        assertEquals("", RootUtils.buildMountCommand());
        assertTrue(RootUtils.runRootCommand("mount").error.contains("missing"));

        // A su whose shell finds a mount that lists /system
        File mount = tmp.newFile("mount");
        Files.write(mount.toPath(), "#!/bin/sh\necho /dev/block/sda1 on /system type ext4 ro\n".getBytes());
        File fakeSu = tmp.newFile("su");
        // This su execs /bin/sh with the temp folder first on PATH, so commands reaching that
        // shell find the mount script written above before any system mount.
        Files.write(fakeSu.toPath(), ("#!/bin/sh\nPATH=" + tmp.getRoot() + ":$PATH exec /bin/sh\n").getBytes());
        mount.setExecutable(true);
        fakeSu.setExecutable(true);
        RootUtils.SU_COMMAND = fakeSu.getPath();
        // From "/dev/block/sda1 on /system type ext4 ro" the builder takes the device and the
        // /system mount point to form the remount command.
        assertEquals("mount -o remount,rw /dev/block/sda1 /system", RootUtils.buildMountCommand());
        RootUtils.SU_COMMAND = su;
    }
}
