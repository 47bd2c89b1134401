/*
 * Checks that settings saved on SqliteMasterSettings reach the screens that read them. These are
 * cursor window size, font sizes, extra column width, foreign keys and recursive triggers, hidden
 * files in STORAGE, and the busybox and su paths. Other tests cover theme colours picked from the
 * main screen's bottom sheet, plus the About, email and rate items. Each test gets table t with
 * 250 rows and view v. The static RootUtils paths and SQLiteMaster.gdba are saved and restored, or
 * cleared, around each test because they outlive any activity.
 */
package com.quarelia.sqlitemasterpro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.sqlitemasterpro2.BottomSheets.BottomSheetMoreOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	String db, busybox, su;

	@Before
	public void makeTable() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Granted so screens that browse external storage can list the folder used below.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		db = tmp.getRoot() + "/s.db";
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
		d.execSQL("create table t(id integer primary key, name text)");
		// 250 rows span more than one page; jumping to the end later shows row 201 first.
		for (int i = 1; i <= 250; i++)
			d.execSQL("insert into t values(?,?)", new Object[]{i, "r" + i});
		d.execSQL("create view v as select * from t");
		d.close();
		// The settings test writes these static paths, so their earlier values are kept here and
		// put back in close.
		busybox = RootUtils.BUSYBOX_PATH_ACTUAL;
		su = RootUtils.SU_COMMAND;
	}

	@After
	public void close() {
		if (SQLiteMaster.gdba != null) SQLiteMaster.gdba.close();
		SQLiteMaster.gdba = null;
		RootUtils.BUSYBOX_PATH_ACTUAL = busybox;
		RootUtils.SU_COMMAND = su;
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		// Idling runs work the activity posted during setup before the caller inspects its views.
		ShadowLooper.idleMainLooper();
		return a;
	}

	SQLiteMaster main() {
		return start(SQLiteMaster.class, new Intent(app, SQLiteMaster.class));
	}

	/** Opens the main screen's bottom sheet and taps one of its items. */
	static void sheet(SQLiteMaster main, int item) {
		main.findViewById(R.id.imagemoreitems).performClick();
		ShadowLooper.idleMainLooper();
		// The bottom sheet is a support fragment, and only an instance that is added and has a
		// view gets the click.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof BottomSheetMoreOptions && f.getView() != null && f.isAdded())
				f.getView().findViewById(item).performClick();
		ShadowLooper.idleMainLooper();
	}

	TableDisplay table() {
		// Drops any shared connection first, so each call starts TableDisplay without a handle
		// left open by an earlier screen.
		if (SQLiteMaster.gdba != null) SQLiteMaster.gdba.close();
		SQLiteMaster.gdba = null;
		Intent i = new Intent(app, TableDisplay.class).putExtra("DBPATH", db).putExtra("TBLNAME", "t").putExtra("ITEMTYPE", "table");
		return start(TableDisplay.class, i);
	}

	static TextView firstCell(TableDisplay t) {
		// Child 2 of the rows container holds the first data row, and its child 0 is that row's
		// first cell.
		return (TextView) ((LinearLayout) ((LinearLayout) t.findViewById(R.id.tblRows)).getChildAt(2)).getChildAt(0);
	}

	static void pick(Activity a, int spinner, String value) {
		Spinner s = a.findViewById(spinner);
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).equals(value)) s.setSelection(i);
	}

	long pragma(String name) {
		Cursor c = SQLiteMaster.gdba.ExecuteSQLSelectReturnCursor("pragma " + name, 0);
		c.moveToFirst();
		try { return c.getLong(0); } finally { c.close(); }
	}

	static int attr(Activity a, int attr) {
		TypedValue v = new TypedValue();
		// With resolveRefs true a colour reference is followed, so data holds the final ARGB
		// value.
		a.getTheme().resolveAttribute(attr, v, true);
		return v.data;
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void eachSavedSettingChangesTheScreenThatUsesIt() throws Exception {
		// Width before any change, against which the 50 extra pixels are checked later.
		int width0 = firstCell(table()).getMinWidth();
		// A dot-named folder that STORAGE should list only once hidden files are switched on.
		File hidden = new File(Environment.getExternalStorageDirectory(), ".hidden");
		hidden.mkdirs();
		String stubSu = new File("stubs/su").getAbsolutePath();

		SQLiteMaster main = main();
		sheet(main, R.id.popupMoreLLSettings);
		SqliteMasterSettings s = start(SqliteMasterSettings.class, shadowOf(main).getNextStartedActivityForResult().intent);
		// 10 is the cursor window size in MB, as the comment further down states.
		pick(s, R.id.spinner_SettingsCursorWindowSize, "10");
		pick(s, R.id.spinner_SettingsTableDisplayFontSize, "14");
		pick(s, R.id.spinner_SettingsNotePadFontSize, "16");
		((EditText) s.findViewById(R.id.edtSettingsColWidthExtend)).setText("50");
		// Each checkbox is clicked once, turning on foreign keys, recursive triggers, hidden files
		// and both system paths.
		for (int id : new int[]{R.id.chk_fconstraint, R.id.chk_rtrigger, R.id.chk_ShowHiddenFiles, R.id.chk_UseBusyBoxFromSystem, R.id.chk_UseSuFromPath})
			s.findViewById(id).performClick();
		((EditText) s.findViewById(R.id.edtBusyBoxSystemPath)).setText("/usr/bin/busybox");
		((EditText) s.findViewById(R.id.edtSuSystemPath)).setText(stubSu);
		// OK saves the settings, finishes the screen and puts the busybox and su paths into
		// RootUtils at once.
		s.findViewById(R.id.cardSettingsOK).performClick();
		assertTrue(s.isFinishing());
		assertEquals("/usr/bin/busybox", RootUtils.BUSYBOX_PATH_ACTUAL);
		assertEquals(stubSu, RootUtils.SU_COMMAND);

		// the table screen pages 250 rows through a 10 MB cursor window, in the new font and column width
		TableDisplay t = table();
		float sp = t.getResources().getDisplayMetrics().scaledDensity;
		// 14 sp in pixels is 14 times scaledDensity, compared with a small tolerance because text
		// sizes are floats.
		assertEquals(14 * sp, firstCell(t).getTextSize(), 0.01);
		assertEquals(width0 + 50, firstCell(t).getMinWidth());
		// Jumps to the last page, whose first row is 201.
		t.findViewById(R.id.llTblDisplayEnd).performClick();
		assertEquals("201", firstCell(t).getText().toString());
		SelectDisplay sd = start(SelectDisplay.class, new Intent(app, SelectDisplay.class).putExtra("DBPATH", db).putExtra("query", "select * from t"));
		// SelectDisplay's first data row is child 1, not 2 as on TableDisplay.
		assertEquals(14 * sp, ((TextView) ((LinearLayout) ((LinearLayout) sd.findViewById(R.id.SelectRows)).getChildAt(1)).getChildAt(0)).getTextSize(), 0.01);
		// the shared connection has foreign keys and recursive triggers on
		assertEquals(1, pragma("foreign_keys"));
		assertEquals(1, pragma("recursive_triggers"));

		File note = tmp.newFile("n.txt");
		EditText pad = start(NotepadActivity.class, new Intent(app, NotepadActivity.class).putExtra("file", note.getPath())).findViewById(R.id.edtNoteDisplay);
		assertEquals(16 * sp, pad.getTextSize(), 0.01);

		// a restart applies the saved paths again and STORAGE lists hidden files
		RootUtils.BUSYBOX_PATH_ACTUAL = busybox;
		RootUtils.SU_COMMAND = su;
		RecyclerView files = main().findViewById(R.id.rclFileView);
		assertEquals("/usr/bin/busybox", RootUtils.BUSYBOX_PATH_ACTUAL);
		assertEquals(stubSu, RootUtils.SU_COMMAND);
		// The list is sized and laid out by hand so it creates row views that can be read.
		files.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		files.layout(0, 0, 1080, 4000);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < files.getChildCount(); i++)
			names.add(((TextView) files.getChildAt(i).findViewById(R.id.filename)).getText().toString());
		// The listed names go into the failure message.
		assertTrue(names.toString(), names.contains(".hidden"));
	}

	@Test
	public void tappedColourIsSavedAndTheRestartedScreenUsesIt() {
		SQLiteMaster main = main();
		// Tapping a colour stores the theme in default preferences and restarts the main screen by
		// finishing it and starting a new one.
		sheet(main, R.id.imgPopupMoreLLColorRED);
		assertEquals("CustomActionBarThemeRED", PreferenceManager.getDefaultSharedPreferences(app).getString("theme", ""));
		assertTrue(main.isFinishing());
		SQLiteMaster again = start(SQLiteMaster.class, shadowOf(main).getNextStartedActivity());
		// 0xFFD2392E is the button colour expected under the red theme, on the restarted main
		// screen and on settings.
		assertEquals(0xFFD2392E, attr(again, R.attr.customButtonColor));
		assertEquals(0xFFD2392E, attr(start(SqliteMasterSettings.class, new Intent(app, SqliteMasterSettings.class)), R.attr.customButtonColor));
	}

	@Test
	public void everyScreenOpensOnTheBlackTheme() throws Exception {
		SQLiteMaster main = main();
		sheet(main, R.id.imgPopupMoreLLColorBLACK);
		File sql = tmp.newFile("b.sql");
		Files.write(sql.toPath(), "select 1".getBytes());
		// Some screens in the list use the shared connection, so it is opened on db before they
		// start.
		SQLiteMaster.gdba = new AnyDBAdapter(app);
		SQLiteMaster.gdba.openDataBase2(db, false, false);
		TableDisplay td = start(TableDisplay.class, new Intent(app, TableDisplay.class).putExtra("DBPATH", db).putExtra("TBLNAME", "t").putExtra("ITEMTYPE", "table"));
		assertEquals(0xFF424242, attr(td, R.attr.customButtonColor));
		// Each of these calls starts an activity for a result, taken below as the third and fourth
		// intents.
		td.showRowForUpdate();
		td.showRowForInsert();
		// The first intent is the main screen's restart after the colour tap, and each other
		// intent carries only the extras its screen reads.
		List<Intent> screens = new ArrayList<>(Arrays.asList(
				shadowOf(main).getNextStartedActivity(),
				new Intent(app, DataBaseDisplay.class).putExtra("DBPATH", db),
				shadowOf(td).getNextStartedActivityForResult().intent,
				shadowOf(td).getNextStartedActivityForResult().intent,
				new Intent(app, TableCreate.class).putExtra("DBPATH", db),
				new Intent(app, QueryMaker.class).putExtra("DBPATH", db).putExtra("CURRENT_SQL", "").putStringArrayListExtra("TBL_LIST", new ArrayList<>(Arrays.asList("t", "v"))),
				new Intent(app, SelectDisplay.class).putExtra("DBPATH", db).putExtra("query", "select * from v"),
				new Intent(app, QueryRunBatch.class).putExtra("DBPATH", db).putExtra("file", sql.getPath()),
				new Intent(app, DisplayImportFile.class).putExtra("TBLNAME", "t"),
				new Intent(app, ExportData.class).putExtra("table", "t").putExtra("query", "select * from t").putExtra("nrows", "250"),
				new Intent(app, DisplayFileExplorer.class).putStringArrayListExtra("filetypes", new ArrayList<>(Arrays.asList("sql")))
						.putExtra("message", "[ Select file ]").putExtra("rootpath", Environment.getExternalStorageDirectory().getPath()),
				new Intent(app, NotepadActivity.class).putExtra("file", sql.getPath()),
				new Intent(app, SqliteMasterSettings.class)));
		for (Intent i : screens) {
			// The class comes from the intent's component so one loop can start every screen, with
			// the class name as the failure message.
			Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			assertEquals(c.getName(), 0xFF424242, attr(start(c, i), R.attr.customButtonColor));
		}
	}

	@Test
	public void aboutShowsNameAndVersionEmailAndRateStartTheirIntents() throws Exception {
		SQLiteMaster main = main();
		String data = Utils.getAppDataFolder(main);
		// An older rotated log whose text the email body is expected to include.
		Files.write(new File(data, "sqlitemaster.log.old").toPath(), "older log line".getBytes());
		sheet(main, R.id.popupMoreLLAboutMe);
		// The About dialog is a framework DialogFragment found by the tag "fragment_edit_name".
		View about = ((DialogFragment) main.getFragmentManager().findFragmentByTag("fragment_edit_name")).getView();
		assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.txtAboutAppName)).getText().toString());
		assertEquals("Version 2.0", ((TextView) about.findViewById(R.id.txtAboutVersion)).getText().toString());

		sheet(main, R.id.popupMoreLLEmail);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// The email item starts a chooser that wraps the SENDTO intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains("older log line"));
		assertTrue(body.contains("init:device= ")); // the first line the main screen writes to sqlitemaster.log

		sheet(main, R.id.popupMoreLLRateit);
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate link points at this package's store page.
		assertTrue(rate.getDataString().endsWith("details?id=com.quarelia.sqlitemasterpro2"));
	}
}
