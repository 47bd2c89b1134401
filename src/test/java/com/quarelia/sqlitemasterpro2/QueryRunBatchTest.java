/*
 * Drives a batch run end to end. QueryMaker's batch card starts a file picker, and the picked path
 * makes QueryMaker start QueryRunBatch. That screen's execute button then runs a five-line .sql
 * file on a background executor. The test checks the per-statement log, that a failing statement
 * does not stop the rest, that stop after a finished run leaves the log unchanged, and that the
 * table holds only the rows whose inserts succeeded.
 */
package com.quarelia.sqlitemasterpro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Batch run of a .sql file, from QueryMaker's batch card and a picked file. */
@RunWith(RobolectricTestRunner.class)
public class QueryRunBatchTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void closeDb() {
		// The batch screen leaves its connection in the static SQLiteMaster.gdba, so it is closed
		// and cleared here and the next test starts with no open handle on this run's temp
		// database.
		if (SQLiteMaster.gdba != null) SQLiteMaster.gdba.close();
		SQLiteMaster.gdba = null;
	}

	@Test
	public void batchRunsEachStatementAndStopHalts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String db = tmp.getRoot().getPath() + "/b.db";
		// The file has to exist before the screens are started with its path in DBPATH.
		SQLiteDatabase.openOrCreateDatabase(db, null).close();
		File sql = tmp.newFile("run.sql");
		// The screen counts five queries for these five lines, so the comment line counts as a
		// query too, and one insert targets a missing table.
		Files.write(sql.toPath(), Arrays.asList("create table b(x integer);", "-- a comment",
				"insert into b values(1);", "insert into nosuch values(2);", "insert into b values(3);"));

		Intent i = new Intent(app, QueryMaker.class).putExtra("DBPATH", db).putExtra("CURRENT_SQL", "")
				.putStringArrayListExtra("TBL_LIST", new ArrayList<String>());
		QueryMaker qm = Robolectric.buildActivity(QueryMaker.class, i).setup().get();
		qm.findViewById(R.id.cardQMBatch).performClick();
		// The batch card opens a picker for a result, and answering with a "path" extra is what
		// makes QueryMaker start QueryRunBatch, as checked next.
		Intent pick = shadowOf(qm).getNextStartedActivityForResult().intent;
		shadowOf(qm).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", sql.getPath()));
		Intent run = shadowOf(qm).getNextStartedActivityForResult().intent;
		assertEquals(QueryRunBatch.class.getName(), run.getComponent().getClassName());

		// AsyncTask work goes to a paused executor, so the batch runs only when bg.runAll is
		// called, and idleMainLooper then delivers the task's main-thread callbacks.
		PausedExecutorService bg = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(bg);
		QueryRunBatch qb = Robolectric.buildActivity(QueryRunBatch.class, run).setup().get();
		assertEquals("Batch: 5 queries", ((TextView) qb.findViewById(R.id.txtQueryBatchRunQueriesCount)).getText().toString());
		qb.findViewById(R.id.txtQueryBatchRunExecute).performClick();
		// The task started by the click is kept so its cursor can be checked once it has finished.
		QueryRunBatchAsync task = qb.qeryBatchAsync;
		bg.runAll();
		ShadowLooper.idleMainLooper();
		assertTrue(task.mCursor.isClosed());
		String log = qb.edtQueryBatchRunLog.getText().toString();
		// Splitting on the marker gives one more piece than there are matches: five markers give
		// six pieces, hence the minus one.
		assertEquals(5, log.split("Executing query:").length - 1);
		// The error for the missing table is logged, and the run goes on to the next statement, as
		// the following assertion shows.
		assertEquals(true, log.contains("insert into nosuch values(2);\nresult:Error running querySQLiteException= no such table: nosuch"));
		assertEquals(true, log.contains("insert into b values(3);\nresult:Row affected 0"));
		assertEquals(true, log.endsWith("Batch run Completed"));

		// A second execute followed at once by stop, before the executor runs anything, must leave
		// the log exactly as it was after the first run.
		qb.findViewById(R.id.txtQueryBatchRunExecute).performClick();
		qb.findViewById(R.id.txtQueryBatchRunStop).performClick();
		bg.runAll();
		ShadowLooper.idleMainLooper();
		assertEquals(log, qb.edtQueryBatchRunLog.getText().toString());

		// The shared handle is released before the file is reopened read-only; group_concat gives
		// "1,3" because the insert of 2 went to the missing table.
		SQLiteMaster.gdba.close();
		SQLiteMaster.gdba = null;
		SQLiteDatabase d = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
		assertEquals("1,3", DatabaseUtils.stringForQuery(d, "select group_concat(x) from b", null));
		d.close();
	}
}
