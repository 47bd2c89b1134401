/*
 * Exercises the STORAGE and RECENT tabs from one main screen per test. Covered are browsing and
 * filtering, opening databases plain and read-only, deleting, creating a database, and editing a
 * text file in NotepadActivity. It also opens a database the app cannot write, which goes through
 * su to a temp copy and an offered copy-back. Each run builds a.db and note.txt under "one" and
 * b.db under "two" in external storage, and RECENT reads a "history" file. tab builds the activity
 * on first use, row lays out a list and taps a named row, and menu picks from the latest popup.
 */
package com.quarelia.sqlitemasterpro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

// STORAGE and RECENT tabs driven from the main screen, on two databases in two folders and a
// text file made under external storage for each run.
@RunWith(RobolectricTestRunner.class)
public class StorageTabTest {
	Application app;
	File one, two, a, b, note;
	/**
	 * Built on first use by tab and kept for the rest of the test.
	 */
	SQLiteMaster main;

	@Before
	public void files() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File ext = Environment.getExternalStorageDirectory();
		one = new File(ext, "one");
		two = new File(ext, "two");
		a = db(new File(one, "a.db"));
		b = db(new File(two, "b.db"));
		note = new File(one, "note.txt");
		Files.write(note.toPath(), "hello".getBytes());
	}

	static File db(File f) {
		f.getParentFile().mkdirs();
		// Each database gets table t with one row, so row counts later show whether writes landed.
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(f, null);
		d.execSQL("create table t(x)");
		d.execSQL("insert into t values(1)");
		d.close();
		return f;
	}

	@After
	public void close() throws Exception {
		// a is unlocked after every test, failed ones too, so the immutable flag does not outlive
		// the test.
		lock(a, false);
		if (SQLiteMaster.gdba != null)
			SQLiteMaster.gdba.close();
		SQLiteMaster.gdba = null;
	}

	// Makes a file one the app cannot write in place. The tests run as root, whom only the
	// immutable flag stops; su (root on a device) can write it, so the flag is lifted before the
	// copy-back.
	static void lock(File f, boolean on) throws Exception {
		// ownerOnly false makes the write permission change apply to all users, not just the
		// owner.
		f.setWritable(!on, false);
		// waitFor makes the flag change take effect before the caller's next step.
		new ProcessBuilder("chattr", on ? "+i" : "-i", f.getPath()).start().waitFor();
	}

	Object tab(int i) {
		if (main == null) {
			main = Robolectric.buildActivity(SQLiteMaster.class).setup().get();
			ShadowLooper.idleMainLooper();
		}
		// Index 0 is the STORAGE fragment and 1 the RECENT fragment.
		return ((TabsPagerAdapter) ((ViewPager) main.findViewById(R.id.mainscreen_pager)).getAdapter()).fragments[i];
	}

	// Taps the list row (or its "more" icon) showing name, in the list with the given id.
	View row(int list, String name, int part) {
		RecyclerView rv = main.findViewById(list);
		// The list is measured and laid out at 1080 by 1920 so it creates child views; only rows
		// within that height are searched.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 1920);
		for (int i = 0; i < rv.getChildCount(); i++) {
			View v = rv.getChildAt(i);
			// Matches the exact file name, and the part id chooses which view in that row gets the
			// click.
			if (((TextView) v.findViewById(R.id.filename)).getText().toString().equals(name)) {
				v.findViewById(part).performClick();
				ShadowLooper.idleMainLooper();
				return v;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	void menu(int item) {
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the popup's listener directly with the chosen item instead of showing the menu.
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
		ShadowLooper.idleMainLooper();
	}

	// Root paths go through the su and busybox stand-ins.
	static void useStubSu() {
		Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
		// Saved as settings, which the main screen reads into RootUtils when it starts.
		Utils.conf_set_UseSuPath(new File("stubs/su").getAbsolutePath(), settings);
		Utils.conf_set_UseBusyBoxPath("/bin/busybox", settings);
	}

	// Opens a.db through a list's popup menu and returns from it: no copy-back dialog may follow.
	void popupOpenOffersNoCopyBack(int list, int more, int item) {
		row(list, "a.db", more);
		menu(item);
		Intent shown = shadowOf(main).getNextStartedActivityForResult().intent;
		// Cleared so a dialog from earlier in the test is not taken for one shown after this
		// result.
		ShadowAlertDialog.reset();
		shadowOf(main).receiveResult(shown, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	String opened() {
		Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
		// The short class name of a class in the app package starts with a dot, hence
		// ".DataBaseDisplay".
		return i.getComponent().getShortClassName() + " " + i.getStringExtra("DBPATH");
	}

	@Test
	public void browsesFilterAndOpensDatabases() throws Exception {
		tab(0);
		row(R.id.rclFileView, "one", R.id.llrStorageFileFull);
		((EditText) main.findViewById(R.id.edtStorageTopSearchFilter1)).setText("A.D");
		assertEquals(1, ((RecyclerView) main.findViewById(R.id.rclFileView)).getAdapter().getItemCount());
		row(R.id.rclFileView, "a.db", R.id.llrStorageFileFull);
		assertEquals(".DataBaseDisplay " + a, opened());
		// Opening a database writes its path to history, here as the only line.
		assertEquals(Arrays.asList(a.getPath()), Files.readAllLines(new File(Utils.getAppDataFolder(main), "history").toPath()));

		// The path bar's nodes are tagged with their folder path; clicking the external storage
		// node goes back up from "one".
		main.findViewById(R.id.llFileNodes).findViewWithTag(one.getParent()).performClick();
		row(R.id.rclFileView, "two", R.id.llrStorageFileFull);
		row(R.id.rclFileView, "b.db", R.id.imgStorageFileMore);
		menu(R.id.menu_open);
		assertEquals(".DataBaseDisplay " + b, opened());
		menu(R.id.menu_open_readonly);
		assertEquals(".DataBaseDisplay " + b, opened());
		menu(R.id.menu_delete);
		// Delete only happens once its confirmation dialog is accepted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(b.exists());
	}

	@Test
	public void newDatabaseDialogCreatesItInTheFolderShown() throws Exception {
		tab(0);
		row(R.id.rclFileView, "two", R.id.llrStorageFileFull);
		main.findViewById(R.id.cardfab_add_newdb).performClick();
		ShadowLooper.idleMainLooper();
		DisplayNewDBPath dlg = (DisplayNewDBPath) main.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
		View create = dlg.getDialog().findViewById(R.id.cardNewDBCreate);
		create.performClick();
		// With an empty name the dialog shows a toast and creates nothing, so "two" still holds
		// only b.db.
		assertEquals("Empty database name!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, two.list().length);

		((EditText) dlg.getDialog().findViewById(R.id.edtNewDBName)).setText("new.db");
		create.performClick();
		// Runs the looper three seconds ahead so delayed work from the create runs; the dialog is
		// then expected to be gone.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(new File(two, "new.db").exists());
		assertFalse(dlg.isAdded());
		// The new database must appear in the folder listing.
		row(R.id.rclFileView, "new.db", R.id.llrStorageFileFull);
	}

	@Test
	public void textFileOpensInNotepadAndSaves() throws Exception {
		tab(0);
		row(R.id.rclFileView, "one", R.id.llrStorageFileFull);
		row(R.id.rclFileView, "note.txt", R.id.llrStorageFileFull);
		Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
		// The notepad is started by hand with the intent the tab produced.
		NotepadActivity pad = Robolectric.buildActivity(NotepadActivity.class, i).setup().get();
		EditText text = pad.findViewById(R.id.edtNoteDisplay);
		assertEquals("hello", text.getText().toString());
		text.setText("hello again");
		pad.findViewById(R.id.imagesavenotepad).performClick();
		assertEquals("hello again", new String(Files.readAllBytes(note.toPath())));
		assertTrue(pad.isFinishing());

		// A save that cannot write keeps the editor open, not closed as if saved.
		pad = Robolectric.buildActivity(NotepadActivity.class, i).setup().get();
		// The lock comes after setup, so the file was read normally but cannot be written back.
		lock(note, true);
		pad.findViewById(R.id.imagesavenotepad).performClick();
		lock(note, false);
		assertFalse(pad.isFinishing());
		// A file too big to load opens blank, and save does not write the blank over it.
		try (RandomAccessFile big = new RandomAccessFile(note, "rw")) { big.setLength(3L << 30); }
		pad = Robolectric.buildActivity(NotepadActivity.class, i).setup().get();
		pad.findViewById(R.id.imagesavenotepad).performClick();
		// An unchanged length shows that save wrote nothing.
		assertEquals(3L << 30, note.length());
	}

	@Test
	public void unwritableDatabaseGoesThroughRootCopyAndBack() throws Exception {
		useStubSu();
		lock(a, true);
		assertFalse(a.canWrite());
		tab(0);
		// Building the main screen loads the saved su path into RootUtils.
		assertEquals(new File("stubs/su").getAbsolutePath(), RootUtils.SU_COMMAND);
		row(R.id.rclFileView, "one", R.id.llrStorageFileFull);
		row(R.id.rclFileView, "a.db", R.id.llrStorageFileFull);
		assertEquals(0, ShadowToast.shownToastCount()); // the root path (toybox ls -Z) reported no error
		Intent shown = shadowOf(main).getNextStartedActivityForResult().intent;
		String copy = shown.getStringExtra("DBPATH");
		// The unwritable file is opened from a copy at normalfile/a.db under the app's temp
		// folder.
		assertEquals(Utils.getAppTempDir(main) + "normalfile/a.db", copy);
		// Flag 0 is OPEN_READWRITE, so a second row is written into the copy as the database
		// screen could do.
		SQLiteDatabase d = SQLiteDatabase.openDatabase(copy, null, 0);
		d.execSQL("insert into t values(2)");
		d.close();

		// Unlocked before returning, so the copy-back can write a.db.
		lock(a, false);
		shadowOf(main).receiveResult(shown, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		// Accepts the copy-back dialog that follows the return.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		d = SQLiteDatabase.openDatabase(a.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// a.db now has both rows and the temp copy is gone.
		assertEquals(2, DatabaseUtils.queryNumEntries(d, "t"));
		d.close();
		assertFalse(new File(copy).exists());

		// A later open from the popup menu is in place, so no copy-back is offered on return
		popupOpenOffersNoCopyBack(R.id.rclFileView, R.id.imgStorageFileMore, R.id.menu_open);
	}

	@Test
	public void failedCopyBackFromRecentKeepsTheOriginalsLog() throws Exception {
		useStubSu();
		// a.db gets a committed second row that is still in its write-ahead log
		File w = db(new File(app.getCacheDir(), "w.db"));
		// The insert stays in w.db-wal while d is open, so both the main file and the -wal file
		// are copied before d is closed.
		SQLiteDatabase d = SQLiteDatabase.openDatabase(w.getPath(), null, SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
		d.execSQL("insert into t values(2)");
		Files.copy(w.toPath(), a.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File(w + "-wal").toPath(), new File(a + "-wal").toPath());
		d.close();
		// RECENT lists a.db from this history line.
		Files.write(new File(app.getApplicationInfo().dataDir, "history").toPath(), Arrays.asList(a.getPath()));
		lock(a, true);
		tab(0);
		((ViewPager) main.findViewById(R.id.mainscreen_pager)).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		row(R.id.rclHistoryView, "a.db", R.id.rlHistoryFileFull);
		Intent shown = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Utils.getAppTempDir(main) + "normalfile/a.db", shown.getStringExtra("DBPATH"));
		shadowOf(main).receiveResult(shown, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		// a.db is still locked, so both copy-backs fail and only a.db-bak is written
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After unlocking, a.db-bak exists and a.db still reads two rows, so its -wal file is
		// intact.
		lock(a, false);
		assertTrue(new File(a + "-bak").exists());
		d = SQLiteDatabase.openDatabase(a.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, DatabaseUtils.queryNumEntries(d, "t"));
		d.close();

		// A later open from the popup menu is in place, so no copy-back is offered on return
		popupOpenOffersNoCopyBack(R.id.rclHistoryView, R.id.imgFragmentHistDisplayMore, R.id.menu_hist_open);
	}

	@Test
	public void recentListsOpensAndManagesEntries() throws Exception {
		// History starts with a.db then b.db.
		Files.write(new File(app.getApplicationInfo().dataDir, "history").toPath(), Arrays.asList(a.getPath(), b.getPath()));
		TabStorageFragment storage = (TabStorageFragment) tab(0);
		((ViewPager) main.findViewById(R.id.mainscreen_pager)).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		row(R.id.rclHistoryView, "a.db", R.id.rlHistoryFileFull);
		assertEquals(".DataBaseDisplay " + a, opened());
		row(R.id.rclHistoryView, "b.db", R.id.imgFragmentHistDisplayMore);
		menu(R.id.menu_hist_open);
		assertEquals(".DataBaseDisplay " + b, opened());
		menu(R.id.menu_hist_open_readonly);
		assertEquals(".DataBaseDisplay " + b, opened());
		// "Open folder" switches to STORAGE and sets its lastpath to b.db's folder, where b.db is
		// then listed.
		menu(R.id.menu_hist_open_folder);
		assertEquals(0, ((ViewPager) main.findViewById(R.id.mainscreen_pager)).getCurrentItem());
		assertEquals(two.getPath(), storage.lastpath);
		row(R.id.rclFileView, "b.db", R.id.llrStorageFileFull);

		row(R.id.rclHistoryView, "a.db", R.id.imgFragmentHistDisplayMore);
		// Removing a.db's entry leaves only b.db in the history file.
		menu(R.id.menu_histhist_delete);
		assertEquals(Arrays.asList(b.getPath()), Files.readAllLines(new File(app.getApplicationInfo().dataDir, "history").toPath()));
		// Opening a.db from STORAGE adds it to history again.
		main.findViewById(R.id.llFileNodes).findViewWithTag(one.getParent()).performClick();
		row(R.id.rclFileView, "one", R.id.llrStorageFileFull);
		row(R.id.rclFileView, "a.db", R.id.llrStorageFileFull);
		RecyclerView.Adapter<?> before = ((RecyclerView) main.findViewById(R.id.rclHistoryView)).getAdapter();
		// Refresh replaces the adapter, and a.db is then listed again.
		main.findViewById(R.id.cardHistoryRefresh).performClick();
		assertNotSame(before, ((RecyclerView) main.findViewById(R.id.rclHistoryView)).getAdapter());
		row(R.id.rclHistoryView, "a.db", R.id.rlHistoryFileFull);
	}
}
