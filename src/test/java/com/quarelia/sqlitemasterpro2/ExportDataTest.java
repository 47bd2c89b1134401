/*
 * Robolectric tests for the export screen, run on a three-row table whose text holds commas and
 * double quotes. openDb builds t.db and opens it in the shared SQLiteMaster.gdba, which closeDb
 * closes and clears. One test exports at once and then again with append, and the other schedules
 * an export, reads back the stored schedule, and fires its alarm by hand so the receiver writes
 * the file.
 */
package com.quarelia.sqlitemasterpro2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportDataTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	String dir;
	/**
	 * Expected file: a header line, text fields in double quotes with inner commas and quotes
	 * escaped by a backslash, and the integer column left bare, e.g. a,b becomes "a\,b".
	 */
	static final List<String> ROWS = Arrays.asList("name,note,n", "\"a\\,b\",\"say \\\"hi\\\"\",1",
			"\"c\",\"x\",2", "\"d\",\"\\\"q\\\"\",3");

	@Before
	public void openDb() throws Exception {
		app = RuntimeEnvironment.getApplication();
		dir = tmp.getRoot().getPath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/t.db", null);
		db.execSQL("create table t(name text, note text, n integer)");
		db.execSQL("insert into t values('a,b','say \"hi\"',1),('c','x',2),('d','\"q\"',3)");
		db.close();
		SQLiteMaster.gdba = new AnyDBAdapter(app);
		SQLiteMaster.gdba.openDataBase2(dir + "/t.db", false, false);
	}

	@After
	public void closeDb() {
		SQLiteMaster.gdba.close();
		SQLiteMaster.gdba = null;
	}

	ExportData start() {
		Intent i = new Intent(app, ExportData.class);
		i.putExtra("TBLNAME", "t");
		// The query is passed through as given; TBLNAME "t" gives the default file name t.csv,
		// written next to the database.
		i.putExtra("query", "select *from [t] where 1=1;");
		return Robolectric.buildActivity(ExportData.class, i).setup().get();
	}

	@Test
	public void exportNowWritesRowsAndAppends() throws Exception {
		ExportData act = start();
		act.findViewById(R.id.txtExportNow).performClick();
		File csv = new File(dir, "t.csv");
		assertEquals(ROWS, Files.readAllLines(csv.toPath()));
		// A finished export sets RESULT_OK on the screen.
		assertEquals(ExportData.RESULT_OK, shadowOf(act).getResultCode());

		((CheckBox) act.findViewById(R.id.chkExportAppend)).setChecked(true);
		act.findViewById(R.id.txtExportNow).performClick();
		List<String> twice = new ArrayList<>(ROWS);
		twice.addAll(ROWS);
		// With append checked, the second export adds the header and rows again after the first
		// copy.
		assertEquals(twice, Files.readAllLines(csv.toPath()));
	}

	@Test
	public void scheduledExportIsListedAndWritesFileWhenAlarmFires() throws Exception {
		ExportData act = start();
		String schedules = Utils.getAppDataFolder(act) + "/schedules";
		// The schedule is stored in this folder and read back below with Utils.loadScedules.
		new File(schedules).mkdirs(); // made by the SCHEDULES tab when the app starts
		((EditText) act.findViewById(R.id.edtExportFileName)).setText("s.csv");
		// The date is set an hour ahead so the scheduled time lies in the future.
		act.SetCurrentDate(new Date(System.currentTimeMillis() + 3600 * 1000));
		act.findViewById(R.id.llScheduleAnExport).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		ArrayList<SchedulerObject> schs = Utils.loadScedules(schedules);
		assertEquals(1, schs.size());
		assertEquals("export", schs.get(0).type);
		assertEquals("select *from [t] where 1=1;", schs.get(0).query);
		assertEquals(dir + "/s.csv", schs.get(0).exportfile);
		// The stored schedule keeps the full file path in the database folder and records that a
		// column header is wanted.
		assertEquals("yes", schs.get(0).addcolheader);

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = shadowOf(am).getNextScheduledAlarm().operation;
		// The alarm's saved intent is handed straight to the receiver, which must write s.csv with
		// the same content as an export done at once.
		new SqliteAlarmReceiver().onReceive(app, shadowOf(pi).getSavedIntent());
		assertEquals(ROWS, Files.readAllLines(new File(dir, "s.csv").toPath()));
	}
}
