/*
 * Schedules a batch file through QueryRunBatch's date and time pickers, then follows the job. The
 * tests cover the .sch file saved under the app's schedules folder, the alarm set in AlarmManager,
 * and the boot receiver being enabled. They then fire the alarm to run the batch, refuse a past
 * time, list and delete the job on the SCHEDULES tab, and re-arm it from a boot broadcast.
 * makeDbAndBatch gives each test a table t and a batch of two inserts, and scheduleBatch stores
 * its target time in `when` for later comparisons.
 */
package com.quarelia.sqlitemasterpro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	AlarmManager am;
	String db, batch, schedules;
	/**
	 * Set by scheduleBatch and compared with alarm trigger times by the tests.
	 */
	Calendar when;

	@Before
	public void makeDbAndBatch() throws Exception {
		app = RuntimeEnvironment.getApplication();
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		db = tmp.getRoot() + "/b.db";
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
		d.execSQL("create table t(n integer)");
		d.close();
		batch = tmp.getRoot() + "/b.sql";
		// The batch holds two inserts with a comment line between them, so a full run leaves
		// exactly two rows in t.
		Files.write(new File(batch).toPath(), "insert into t values(1)\n-- two\ninsert into t values(2)\n".getBytes());
		schedules = Utils.getAppDataFolderUseContext(app) + "/schedules";
		new File(schedules).mkdirs(); // made by the SCHEDULES tab when the app starts
	}

	@After
	public void closeDb() {
		if (SQLiteMaster.gdba != null) SQLiteMaster.gdba.close();
		SQLiteMaster.gdba = null;
	}

	/** Opens the batch as QueryMaker does, picks date and time minutes ahead in the pickers, schedules and confirms. */
	QueryRunBatch scheduleBatch(int minutes) {
		Intent i = new Intent(app, QueryRunBatch.class).putExtra("DBPATH", db).putExtra("file", batch);
		QueryRunBatch act = Robolectric.buildActivity(QueryRunBatch.class, i).setup().get();
		// The target is now plus the given minutes; a negative count puts it in the past.
		when = Calendar.getInstance();
		when.add(Calendar.MINUTE, minutes);
		act.findViewById(R.id.textBatchScheduleDate).performClick();
		// The click shows the picker as a dialog fragment, which only exists once the main looper
		// has run.
		ShadowLooper.idleMainLooper();
		DatePickerDialog dd = (DatePickerDialog) ((DialogFragment) act.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
		dd.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		dd.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		act.findViewById(R.id.textBatchScheduleTime).performClick();
		ShadowLooper.idleMainLooper();
		TimePickerDialog td = (TimePickerDialog) ((DialogFragment) act.getFragmentManager().findFragmentByTag("timePicker")).getDialog();
		td.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
		td.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		// Only a future time is followed by a confirmation dialog; for the past case the test
		// expects a toast instead, so nothing is clicked.
		act.findViewById(R.id.llScheduleAnBatch).performClick();
		if (minutes > 0)
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return act;
	}

	/**
	 * Counts rows through its own read-only handle, closed in finally, so the count does not go
	 * through the app's shared connection.
	 */
	int rows() {
		SQLiteDatabase d = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
		try { return (int) android.database.DatabaseUtils.queryNumEntries(d, "t"); } finally { d.close(); }
	}

	/**
	 * Reads log.txt from the app data folder, where the scheduled run writes its start line.
	 */
	String log() throws Exception {
		return new String(Files.readAllBytes(new File(Utils.getAppDataFolderUseContext(app), "log.txt").toPath()));
	}

	/**
	 * The tests expect this to be enabled while a schedule exists and disabled once the last one
	 * is deleted.
	 */
	int bootReceiverState() {
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, SqliteBootReceiver.class));
	}

	@Test
	public void scheduledBatchRunsToItsEndWhenTheAlarmFires() throws Exception {
		// Scheduling finishes the activity and writes exactly one schedule file holding the
		// database, the batch path and a one-time interval.
		assertTrue(scheduleBatch(1).isFinishing());
		File[] files = new File(schedules).listFiles();
		assertEquals(1, files.length);
		List<String> sch = Files.readAllLines(files[0].toPath());
		assertTrue(sch.contains("database=" + db));
		assertTrue(sch.contains("batchfile=" + batch));
		assertTrue(sch.contains("interval=Onetime"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// Times are compared in whole minutes, because the pickers carry only hour and minute
		// while `when` also has seconds.
		assertEquals(when.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);

		SQLiteMaster.gdba.close(); // the app is closed when the alarm goes off
		SQLiteMaster.gdba = null;
		List<Runnable> pool = new ArrayList<>();
		// AsyncTask work is only collected here, so it runs after the broadcast's onReceive has
		// returned, in the order the comments below describe.
		ShadowPausedAsyncTask.overrideExecutor(pool::add);
		// Sending the alarm's PendingIntent delivers the broadcast that starts the scheduled job.
		alarm.operation.send();
		ShadowLooper.idleMainLooper(); // onReceive has returned
		pool.forEach(Runnable::run);    // then the pool thread runs the batch
		ShadowLooper.idleMainLooper();
		assertEquals(2, rows());
		// The log names the job by the schedule file name without ".sch", followed by "/batch".
		assertTrue(log().contains("Starting a scheduled job: " + files[0].getName().replace(".sch", "") + "/batch"));
	}

	@Test
	public void pickersOpenWhileTheScreenRotatesSetDateAndTime() {
		Intent i = new Intent(app, QueryRunBatch.class).putExtra("DBPATH", db).putExtra("file", batch);
		ActivityController<QueryRunBatch> c = Robolectric.buildActivity(QueryRunBatch.class, i).setup();
		c.get().findViewById(R.id.textBatchScheduleDate).performClick();
		ShadowLooper.idleMainLooper();
		// recreate rebuilds the activity as a rotation does; the picker's dialog fragment must
		// survive and still write into the new activity's views.
		QueryRunBatch act = c.recreate().get();
		ShadowLooper.idleMainLooper();
		DatePickerDialog dd = (DatePickerDialog) ((DialogFragment) act.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
		// Months are zero-based in the picker, so 2031, 0, 2 shows as 02-01-2031 in day-month-year
		// order.
		dd.updateDate(2031, 0, 2);
		dd.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("02-01-2031", ((TextView) act.findViewById(R.id.textBatchScheduleDate)).getText().toString());

		act.findViewById(R.id.textBatchScheduleTime).performClick();
		ShadowLooper.idleMainLooper();
		act = c.recreate().get();
		ShadowLooper.idleMainLooper();
		TimePickerDialog td = (TimePickerDialog) ((DialogFragment) act.getFragmentManager().findFragmentByTag("timePicker")).getDialog();
		td.updateTime(7, 5);
		td.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The expected text comes from Utils.getTimeString, so it follows the same time format the
		// screen uses.
		assertEquals(Utils.getTimeString(7, 5, 0), ((TextView) act.findViewById(R.id.textBatchScheduleTime)).getText().toString());
	}

	@Test
	public void aTimeInThePastIsRefused() {
		// A time one minute back must give the error toast, no schedule file and no alarm.
		scheduleBatch(-1);
		assertEquals("Error: Please choose a date later than current time.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(schedules).list().length);
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	@Test
	public void schedulesTabListsTheJobAndItsMenuDeletesIt() throws Exception {
		scheduleBatch(5);
		// The main screen's SCHEDULES tab reads the saved schedule when it is built, so it is
		// started after scheduling.
		SQLiteMaster main = Robolectric.buildActivity(SQLiteMaster.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView jobs = main.findViewById(R.id.listSchedulerView);
		assertEquals(1, jobs.getAdapter().getCount());
		View row = jobs.getAdapter().getView(0, null, jobs);
		// The row text ends with the interval, the job type and the batch path.
		assertTrue(((TextView) row.findViewById(R.id.schedule_info)).getText().toString().endsWith("Onetime, batch, " + batch));
		ListView log = main.findViewById(R.id.listSchedulerViewLog);
		// Item 0 is the newest log line, here the scheduling entry.
		assertTrue(log.getAdapter().getItem(0).toString().contains("Scheduling job: sid="));

		row.findViewById(R.id.imgScheduleFileMore).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the delete item, and then the confirmation
		// dialog is accepted.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.schedule_delete));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Deleting the only job removes its file and its alarm, disables the boot receiver,
		// empties the list and puts the receiver change at the top of the log.
		assertEquals(0, new File(schedules).list().length);
		assertNull(shadowOf(am).peekNextScheduledAlarm());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
		assertEquals(0, jobs.getAdapter().getCount());
		assertTrue(log.getAdapter().getItem(0).toString().contains("Disable resetting scheduler during boot"));
	}

	@Test
	public void bootReArmsTheSavedSchedules() {
		scheduleBatch(5);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			am.cancel(a.operation); // a reboot drops every alarm
		assertFalse(shadowOf(am).getScheduledAlarms().size() > 0);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
		// The receiver is still enabled, so the boot broadcast reaches it and it sets the alarm
		// again from the saved file.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(when.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);
		// The re-armed PendingIntent carries the batch file and the database path as extras.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(batch, fired.getStringExtra("batchfile"));
		assertEquals(db, fired.getStringExtra("database"));
	}
}
