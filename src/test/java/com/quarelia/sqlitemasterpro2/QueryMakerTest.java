/*
 * Robolectric tests for the query editor and the result screen it opens. makeDb fills q.db with
 * 150 rows, more than the 100-row first result page. start() passes DBPATH, TBL_LIST and
 * CURRENT_SQL, and run() types a statement and presses OK. A select is expected to leave its rows
 * in the static QueryMaker.g_cursor and start SelectDisplay, which is why closeDb clears that
 * field as well as closing the shared adapter.
 */
package com.quarelia.sqlitemasterpro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Query maker and its result screen, started as DataBaseDisplay.showSQLActivity does. */
@RunWith(RobolectricTestRunner.class)
public class QueryMakerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	String db;

	@Before
	public void makeDb() {
		app = RuntimeEnvironment.getApplication();
		db = tmp.getRoot().getPath() + "/q.db";
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
		d.execSQL("create table t(id integer primary key, name text)");
		// 150 rows fill one 100-row page plus a second page of 50.
		for (int i = 1; i <= 150; i++) d.execSQL("insert into t values(?,?)", new Object[]{i, "n" + i});
		d.close();
	}

	@After
	public void closeDb() {
		if (SQLiteMaster.gdba != null) SQLiteMaster.gdba.close();
		SQLiteMaster.gdba = null;
		QueryMaker.g_cursor = null;
	}

	QueryMaker start(String sql) {
		Intent i = new Intent(app, QueryMaker.class);
		i.putExtra("DBPATH", db);
		i.putStringArrayListExtra("TBL_LIST", new ArrayList<>(Arrays.asList("t")));
		i.putExtra("CURRENT_SQL", sql);
		return Robolectric.buildActivity(QueryMaker.class, i).setup().get();
	}

	EditText editor(Activity a) {
		return a.findViewById(R.id.edtQMQueryDisplay);
	}

	void run(QueryMaker qm, String sql) {
		editor(qm).setText(sql);
		qm.findViewById(R.id.imgQMOK).performClick();
		ShadowLooper.idleMainLooper();
	}

	long count(String sql) {
		SQLiteDatabase d = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
		try { return android.database.DatabaseUtils.longForQuery(d, sql, null); } finally { d.close(); }
	}

	@Test
	public void buildAndRunStatements() {
		QueryMaker qm = start("");
		// These buttons add select, *, from and the only table in TBL_LIST, in that order.
		for (int id : new int[]{R.id.btnQMSelect, R.id.btnQMSelectStart, R.id.btnQMSelectFrom, R.id.txtQMdownarrowtablelist})
			qm.findViewById(id).performClick();
		assertEquals("select * from t", editor(qm).getText().toString());
		qm.findViewById(R.id.imgQMOK).performClick();
		// A select starts SelectDisplay for a result, passes the query, and leaves all 150 rows in
		// g_cursor.
		Intent sel = shadowOf(qm).getNextStartedActivityForResult().intent;
		assertEquals(SelectDisplay.class.getName(), sel.getComponent().getClassName());
		assertEquals("select * from t", sel.getStringExtra("query"));
		assertEquals(150, QueryMaker.g_cursor.getCount());

		run(qm, "insert into t(name) values('new')");
		// A statement that returns no rows gives this toast, RESULT_OK and a finished screen.
		assertEquals("Query executed, Row count in result = 0.", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(qm).getResultCode());
		assertTrue(qm.isFinishing());
		assertEquals(1, count("select count(*) from t where name='new'"));
	}

	@Test
	public void sqlErrorIsShownAndEmptyStatementRefused() {
		QueryMaker qm = start("select * from t");
		assertEquals("select * from t", editor(qm).getText().toString());
		run(qm, "select * from nosuch");
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// A failing statement opens an error dialog with SQLite's message.
		assertEquals("Error running query", shadowOf(dlg).getTitle().toString());
		assertTrue(shadowOf(dlg).getMessage().toString().contains("no such table: nosuch"));

		// Text of only spaces counts as empty: a toast, no screen started, and the editor stays
		// open.
		run(qm, "   ");
		assertEquals("Empty query.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(qm).getNextStartedActivity());
		assertTrue(!qm.isFinishing());
	}

	@Test
	public void savedStatementsListEditAndImport() throws Exception {
		QueryMaker qm = start("");
		Spinner list = qm.findViewById(R.id.qm_spinner_sqllist);
		// Saved statements live one per line in the file "sqls" under the app data folder.
		File sqls = new File(Utils.getAppDataFolder(qm), "sqls");
		editor(qm).setText("select name from t");
		qm.findViewById(R.id.cardQMSave).performClick();
		editor(qm).setText("select id from t");
		qm.findViewById(R.id.cardQMSaveNew).performClick();
		List<String> saved = Files.readAllLines(sqls.toPath());
		// With no saved entry selected, both Save and Save New add the statement as a new last
		// line.
		assertEquals(Arrays.asList("select name from t", "select id from t"), saved.subList(saved.size() - 2, saved.size()));
		assertEquals(4, list.getCount()); // placeholder, generated select of t, two saved

		// Position 2 is the first saved statement, after the placeholder and t's generated select.
		list.setSelection(2);
		ShadowLooper.idleMainLooper();
		assertEquals("select name from t", editor(qm).getText().toString());

		qm.findViewById(R.id.txtUpdateQuery).performClick();
		// Update opens NotepadActivity on the saved file, whose text ends with the last statement
		// and a newline.
		Intent note = shadowOf(qm).getNextStartedActivityForResult().intent;
		assertEquals(NotepadActivity.class.getName(), note.getComponent().getClassName());
		NotepadActivity pad = Robolectric.buildActivity(NotepadActivity.class, note).setup().get();
		assertTrue(((EditText) pad.findViewById(R.id.edtNoteDisplay)).getText().toString().endsWith("select id from t\n"));

		File imp = tmp.newFile("imp.sql");
		// The list grows from 4 to 6, so only the two statements are imported, without the comment
		// or blank lines.
		Files.write(imp.toPath(), Arrays.asList("-- two statements", "select 1", "", "select 2"));
		qm.findViewById(R.id.querymaker_imageplus).performClick();
		Intent pick = shadowOf(qm).getNextStartedActivityForResult().intent;
		assertEquals(DisplayFileExplorer.class.getName(), pick.getComponent().getClassName());
		shadowOf(qm).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", imp.getPath()));
		ShadowLooper.idleMainLooper();
		assertEquals(6, list.getCount());
		assertEquals("select 2", list.getItemAtPosition(5));
		saved = Files.readAllLines(sqls.toPath());
		assertEquals("select 2", saved.get(saved.size() - 1));
	}

	@Test
	public void updatingASavedStatementKeepsOneLineEachAndTheLinesPastTheListCap() throws Exception {
		// The file is written before the screen starts, so the list is loaded from these 120
		// lines.
		File sqls = new File(Utils.getAppDataFolderUseContext(app), "sqls");
		sqls.getParentFile().mkdirs();
		List<String> lines = new ArrayList<>();
		for (int i = 1; i <= 120; i++) lines.add("select " + i);
		Files.write(sqls.toPath(), lines);
		QueryMaker qm = start("");
		((Spinner) qm.findViewById(R.id.qm_spinner_sqllist)).setSelection(2); // "select 1", after the placeholder and t's select
		ShadowLooper.idleMainLooper();
		// The statement is edited to hold a newline before saving it back over the selected entry.
		editor(qm).setText("select 1,\n2");
		qm.findViewById(R.id.cardQMSave).performClick();
		// The saved line has the newline turned into a space and stays first, while the other 119
		// lines, including those past the list cap, are kept as they were.
		lines.set(0, "select 1, 2");
		assertEquals(lines, Files.readAllLines(sqls.toPath()));
	}

	@Test
	public void sameNamedColumnsShowTheirOwnValues() {
		QueryMaker qm = start("");
		// Each row pairs id n with n+1, so b.id on the first row is 2, not 1.
		run(qm, "select a.id, b.id from t a join t b on b.id = a.id + 1");
		SelectDisplay sd = Robolectric.buildActivity(SelectDisplay.class, shadowOf(qm).getNextStartedActivityForResult().intent).setup().get();
		// Child 0 is the header, so child 1 is the first data row, and its cell 1 is b.id.
		LinearLayout row = (LinearLayout) ((LinearLayout) sd.findViewById(R.id.SelectRows)).getChildAt(1);
		assertEquals("2", ((TextView) row.getChildAt(1)).getText().toString());
	}

	@Test
	public void resultsPageCopyOpenRowAndExport() {
		QueryMaker qm = start("");
		run(qm, "select id, name from t");
		Intent sel = shadowOf(qm).getNextStartedActivityForResult().intent;
		SelectDisplay sd = Robolectric.buildActivity(SelectDisplay.class, sel).setup().get();
		LinearLayout rows = sd.findViewById(R.id.SelectRows);
		// 100 rows per page plus one header child.
		assertEquals(101, rows.getChildCount()); // header + first page of 100
		sd.findViewById(R.id.llSelectDisplayNext).performClick();
		// The second page holds the last 50 rows and starts at id 101.
		assertEquals(51, rows.getChildCount());
		assertEquals("101", ((TextView) ((LinearLayout) rows.getChildAt(1)).getChildAt(0)).getText().toString());

		// Child 3 is the third data row of page 2, id 103.
		View cell = ((LinearLayout) rows.getChildAt(3)).getChildAt(1);
		cell.performClick();
		sd.findViewById(R.id.selectdisplay_copy).performClick();
		ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The first click selects the row; copy puts its values on the clipboard joined by commas.
		assertEquals("103,n103", cb.getPrimaryClip().getItemAt(0).getText().toString());

		// A second click on the selected cell opens it in RowDisplayForUpdate.
		cell.performClick();
		Intent row = shadowOf(sd).getNextStartedActivityForResult().intent;
		assertEquals(RowDisplayForUpdate.class.getName(), row.getComponent().getClassName());
		RowDisplayForUpdate rd = Robolectric.buildActivity(RowDisplayForUpdate.class, row).setup().get();
		// For a query result both update and delete are hidden.
		assertEquals(View.GONE, rd.findViewById(R.id.cardRowUpdate).getVisibility());
		assertEquals(View.GONE, rd.findViewById(R.id.cardRowDeleteForUpdate).getVisibility());
		assertEquals(Arrays.asList("103", "n103"), row.getStringArrayListExtra("CURRENT_ROWDATA"));
		assertEquals(new ArrayList<String>(), rd.tbl_PrimaryKeyCol); // was put as "" and read back as null

		sd.findViewById(R.id.llSelectDisplayExport).performClick();
		Intent exp = shadowOf(sd).getNextStartedActivityForResult().intent;
		assertEquals(ExportData.class.getName(), exp.getComponent().getClassName());
		// Export from the results passes the same query on to ExportData.
		assertEquals("select id, name from t", exp.getStringExtra("query"));
	}
}
