/*
 * Robolectric tests that drive the database browser screen against a real SQLite file built in a
 * temporary folder. openDb creates two tables, a view, an index and a trigger, then opens the file
 * in the static adapter SQLiteMaster.gdba that the screens read, and closeDb closes and clears it
 * so no test sees another's connection. The helpers start the screen, build list rows straight
 * from the adapter, run QueryMaker intents through to their OK button and count rows on a separate
 * read-only connection. The tests cover listing and filtering, the per-table menu, table creation
 * and the bottom sheet.
 */
package com.quarelia.sqlitemasterpro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextSwitcher;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class DataBaseDisplayTest {
	/**
	 * A new folder per test means every test starts from the same freshly built shop.db.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	String path;

	@Before
	public void openDb() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// This path is also the DBPATH extra that the helpers check on every QueryMaker intent.
		path = tmp.getRoot().getPath() + "/shop.db";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		db.execSQL("create table items(id integer primary key, name text not null, qty integer)");
		// Three rows, which the listing is expected to show as "3 rows".
		db.execSQL("insert into items values(1,'pen',3),(2,'ink',5),(3,'cap',7)");
		db.execSQL("create table tags(tag text, item_id integer)");
		db.execSQL("insert into tags values('blue',1),('red',2)");
		db.execSQL("create view items_v as select name from items");
		db.execSQL("create index tags_idx on tags(tag)");
		// The trigger and index exist so the listing has one object of each kind, shown with the
		// types "trigger" and "index".
		db.execSQL("create trigger items_trg after delete on items begin delete from tags where item_id=old.id; end");
		db.close();
		// as the STORAGE tab does before it starts the screen
		SQLiteMaster.gdba = new AnyDBAdapter(app);
		// The adapter must be open before start(), because the screen works through this static
		// field and not through its own connection.
		SQLiteMaster.gdba.openDataBase2(path, false, false);
	}

	@After
	public void closeDb() {
		// The null check keeps teardown from throwing a second error when openDb failed before the
		// assignment.
		if (SQLiteMaster.gdba != null) SQLiteMaster.gdba.close();
		SQLiteMaster.gdba = null;
	}

	DataBaseDisplay start() {
		Intent i = new Intent(app, DataBaseDisplay.class).putExtra("DBPATH", path);
		// setup() runs create, start and resume; idling the main looper then runs any work those
		// steps posted, so the list is filled before the asserts.
		DataBaseDisplay act = Robolectric.buildActivity(DataBaseDisplay.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		return act;
	}

	View row(DataBaseDisplay act, int pos) {
		ListView list = act.findViewById(R.id.listDatabaseTableExplorer);
		// Passing a null convertView builds a fresh row for the position, so rows can be read
		// without the ListView having laid anything out.
		return list.getAdapter().getView(pos, null, list);
	}

	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listsObjectsFiltersShowsAndCopiesSchema() {
		DataBaseDisplay act = start();
		// Expected order: tables with their row counts first (android_metadata is the table
		// Android adds on open), then the view, the trigger and the index.
		String[][] want = {{"android_metadata", "1 rows"}, {"items", "3 rows"}, {"tags", "2 rows"}, {"items_v", "view"},
				{"items_trg", "trigger"}, {"tags_idx", "index"}};
		ListView list = act.findViewById(R.id.listDatabaseTableExplorer);
		assertEquals(want.length, list.getAdapter().getCount());
		for (int i = 0; i < want.length; i++) {
			assertEquals(want[i][0], text(row(act, i), R.id.filename));
			assertEquals(want[i][1], text(row(act, i), R.id.fileinfo));
		}

		// Row 2 is tags; its schema icon puts the stored CREATE statement into tsSchema.
		row(act, 2).findViewById(R.id.imgDBDisplaySchema).performClick();
		String schema = text(act.findViewById(android.R.id.content), R.id.tsSchema);
		// SQLite stores the statement with its leading keywords upper-cased, which is why this
		// differs from the lower-case text in openDb.
		assertEquals("CREATE TABLE tags(tag text, item_id integer)", schema);
		act.findViewById(R.id.cardSchemaCopy).performClick();
		ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(schema, cb.getPrimaryClip().getItemAt(0).getText().toString());

		((EditText) act.findViewById(R.id.edtDbTblsTopSearchFilter1)).setText("Items_");
		// The filtered list is published through the main looper, so the count is only right after
		// idling.
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("items_v", text(row(act, 0), R.id.filename));
		assertEquals("items_trg", text(row(act, 1), R.id.filename));
	}

	/** Picks item from row pos's "more" menu; returns the QueryMaker intent it starts. */
	Intent menu(DataBaseDisplay act, int pos, int item) {
		// Clicking the row's More icon shows a popup; the latest popup's listener is then called
		// directly with the chosen item, and the next started activity is returned, or null when
		// the item starts nothing.
		row(act, pos).findViewById(R.id.imgDBDisplayMore).performClick();
		PopupMenu pop = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(pop).getOnMenuItemClickListener().onMenuItemClick(pop.getMenu().findItem(item));
		return shadowOf(act).getNextStartedActivity();
	}

	/** Runs the statement QueryMaker was opened with, or the user's edit of it. */
	void run(Intent qm, String edit) {
		assertEquals(QueryMaker.class.getName(), qm.getComponent().getClassName());
		assertEquals(path, qm.getStringExtra("DBPATH"));
		// Building QueryMaker from the intent fills its editor from CURRENT_SQL; a non-null edit
		// replaces that text before OK is pressed.
		QueryMaker q = Robolectric.buildActivity(QueryMaker.class, qm).setup().get();
		if (edit != null) ((EditText) q.findViewById(R.id.edtQMQueryDisplay)).setText(edit);
		q.findViewById(R.id.imgQMOK).performClick();
		// For these statements, which are not selects, OK is expected to run the SQL and finish
		// the screen.
		assertTrue(q.isFinishing());
	}

	long count(String sql) {
		// A separate read-only connection shows what actually reached the file, not only what the
		// shared adapter sees.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		try { return DatabaseUtils.longForQuery(db, sql, null); } finally { db.close(); }
	}

	@Test
	public void tableMenuOpensQueryMakerWithStatementsThatChangeTheDatabase() {
		DataBaseDisplay act = start();
		// Drop column starts no screen; it only shows an information dialog.
		assertEquals(null, menu(act, 1, R.id.DropAcolumn));
		assertEquals("Info of drop column", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		Intent imp = menu(act, 1, R.id.importCSV);
		assertEquals(DisplayImportFile.class.getName(), imp.getComponent().getClassName());
		assertEquals("items", imp.getStringExtra("TBLNAME"));

		// The generated data copy names othertbl as its target, so the schema is run under that
		// name first and the insert below then runs unedited.
		Intent qm = menu(act, 1, R.id.CloneTableSchema);
		String schema = qm.getStringExtra("CURRENT_SQL");
		assertEquals("CREATE TABLE items(id integer primary key, name text not null, qty integer)", schema);
		run(qm, schema.replace("items(", "othertbl("));
		qm = menu(act, 1, R.id.CloneTableData);
		// Column names are double-quoted and the source table single-quoted in the generated
		// insert.
		assertEquals("insert into othertbl select \"id\", \"name\", \"qty\" from 'items';", qm.getStringExtra("CURRENT_SQL"));
		run(qm, null);
		assertEquals(3, count("select count(*) from othertbl where name in ('pen','ink','cap')"));

		// The default ALTER statement adds a column named newcol.
		run(menu(act, 1, R.id.AlterTable), null);
		assertEquals(1, count("select count(*) from pragma_table_info('items') where name='newcol'"));
		run(menu(act, 1, R.id.deleteRowsTable), null);
		assertEquals(0, count("select count(*) from items"));
		// Position 3 is items_v; DropTable on a view row still yields a statement that removes it
		// from sqlite_master.
		run(menu(act, 3, R.id.DropTable), null); // the view, through menuviewoperation
		assertEquals(0, count("select count(*) from sqlite_master where name='items_v'"));
		// The default rename target is newtblname, which is why items is gone in the check below.
		run(menu(act, 1, R.id.renameTable), null);
		assertEquals(1, count("select count(*) from sqlite_master where name='newtblname'"));
		// Row 2 is still tags; after the rename and this drop, neither original table name
		// remains.
		run(menu(act, 2, R.id.DropTable), null);
		assertEquals(0, count("select count(*) from sqlite_master where name in ('items','tags')"));
	}

	/**
	 * Fills the column form: name, type by spinner index, an optional checkbox id (0 skips the
	 * click) and a default value.
	 */
	void column(TableCreate tc, String name, int type, int checkbox, String dflt) {
		((EditText) tc.findViewById(R.id.edtNewColumnName)).setText(name);
		((Spinner) tc.findViewById(R.id.newtbl_spinner_coltype)).setSelection(type);
		// Idling lets the spinner's selection callback run before the checkbox is clicked and the
		// default is typed.
		ShadowLooper.idleMainLooper();
		if (checkbox != 0) tc.findViewById(checkbox).performClick();
		((EditText) tc.findViewById(R.id.edtNewColumnDefltVal)).setText(dflt);
	}

	@Test
	public void addButtonCreatesTableOrHandsItsSqlToQueryMaker() {
		DataBaseDisplay act = start();
		act.findViewById(R.id.cardfab_add_newtable).performClick();
		// The add button starts TableCreate for a result, so the test builds it from that intent.
		Intent create = shadowOf(act).getNextStartedActivityForResult().intent;
		TableCreate tc = Robolectric.buildActivity(TableCreate.class, create).setup().get();
		tc.findViewById(R.id.cardTblCreateCreate).performClick();
		TextView err = (TextView) ((TextSwitcher) tc.findViewById(R.id.tsError)).getCurrentView();
		// Pressing Create with no table name shows this error in the text switcher.
		assertEquals("Error: Table name is empty!", err.getText().toString());

		((EditText) tc.findViewById(R.id.edtNewTableName)).setText("people");
		column(tc, "id", 0, R.id.newtbl_checkbox_colpk, "");
		tc.findViewById(R.id.imgcreate_buttonNewCol).performClick();
		column(tc, "name", 1, R.id.newtbl_checkbox_colnotnull, "'x'");
		ListView cols = tc.findViewById(R.id.listNewTableExplorer);
		// Selecting row 0 (id) makes the next added column go in after it, giving id, name and
		// then junk after id.
		cols.performItemClick(cols.getAdapter().getView(0, null, cols), 0, 0);
		tc.findViewById(R.id.imgcreate_buttonNewCol).performClick(); // goes in after id
		column(tc, "junk", 2, 0, "");
		tc.findViewById(R.id.imgcreate_buttonNewCol).performClick(); // goes in after junk
		tc.findViewById(R.id.tblcreate_buttonDeleteCol).performClick(); // selects name, below the rows the list lays out
		assertEquals("name", ((EditText) tc.findViewById(R.id.edtNewColumnName)).getText().toString());
		// Row 1 is now junk; deleting it leaves id and name, the two columns checked below.
		cols.performItemClick(cols.getAdapter().getView(1, null, cols), 1, 1);
		tc.findViewById(R.id.tblcreate_buttonDeleteCol).performClick();
		tc.findViewById(R.id.cardTblCreateCreate).performClick();
		assertEquals(1, count("select count(*) from pragma_table_info('people') where name='id' and type='INTEGER' and pk=1"));
		// dflt_value holds the literal 'x' with its quotes, which the SQL text writes as '''x'''.
		assertEquals(1, count("select count(*) from pragma_table_info('people') where name='name' and type='TEXT' and \"notnull\"=1 and dflt_value='''x'''"));
		assertEquals(2, count("select count(*) from pragma_table_info('people')"));
		// The result code is checked only after the clock is moved on 1200 ms, as TableCreate is
		// expected to set it after a delay.
		ShadowLooper.idleMainLooper(1200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(TableCreate.RESULT_OK, shadowOf(tc).getResultCode());

		act.findViewById(R.id.cardfab_add_newtable).performClick();
		create = shadowOf(act).getNextStartedActivityForResult().intent;
		tc = Robolectric.buildActivity(TableCreate.class, create).setup().get();
		((EditText) tc.findViewById(R.id.edtNewTableName)).setText("t2");
		// This button hands the generated SQL back as the screen's result instead of running it.
		tc.findViewById(R.id.createtable_sql).performClick();
		// Delivering that result to DataBaseDisplay makes it start QueryMaker with the SQL; with
		// no column added the statement has the single "Column0" INTEGER column.
		shadowOf(act).receiveResult(create, shadowOf(tc).getResultCode(), shadowOf(tc).getResultIntent());
		Intent qm = shadowOf(act).getNextStartedActivity();
		assertEquals("create table \"t2\" (\"Column0\" INTEGER)", qm.getStringExtra("CURRENT_SQL"));
		run(qm, null);
		assertEquals(1, count("select count(*) from sqlite_master where name='t2'"));
	}

	/** Opens the bottom sheet and clicks one of its entries; returns the screen it starts. */
	Intent sheet(DataBaseDisplay act, int entry) {
		// Idling after the tap lets the bottom-sheet fragment attach before its view is looked up.
		act.findViewById(R.id.dbdisplay_imagemoreitems).performClick();
		ShadowLooper.idleMainLooper();
		act.mBottomSheetStorageFragment.getView().findViewById(entry).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void sqlIconAndBottomSheetOpenTheirScreens() {
		DataBaseDisplay act = start();
		act.findViewById(R.id.dbdisplay_sql).performClick();
		Intent qm = shadowOf(act).getNextStartedActivity();
		// The table list holds the tables and the view but not the trigger or the index.
		assertEquals(java.util.Arrays.asList("android_metadata", "items", "tags", "items_v"), qm.getStringArrayListExtra("TBL_LIST"));
		run(qm, "insert into tags values('green',3)");
		assertEquals(3, count("select count(*) from tags"));

		// Tapping a row's schema icon also makes items the current table, which the sheet entries
		// below act on.
		row(act, 1).findViewById(R.id.imgDBDisplaySchema).performClick(); // selects items
		assertEquals(TableCreate.class.getName(), sheet(act, R.id.popupDatabaseDisplayLLAddtbl).getComponent().getClassName());
		Intent imp = sheet(act, R.id.popupDatabaseDisplayLLImportCSV);
		assertEquals(DisplayImportFile.class.getName(), imp.getComponent().getClassName());
		assertEquals("items", imp.getStringExtra("TBLNAME"));
		for (int entry : new int[] {R.id.popupDatabaseDisplayLLExport, R.id.popupDatabaseDisplayLLScheduleexport}) {
			Intent exp = sheet(act, entry);
			assertEquals(ExportData.class.getName(), exp.getComponent().getClassName());
			// Both export entries build the same query over the current table.
			assertEquals("select *from [items];", exp.getStringExtra("query"));
		}
		qm = sheet(act, R.id.popupDatabaseDisplayLLQuery);
		assertEquals(QueryMaker.class.getName(), qm.getComponent().getClassName());
		// The query entry opens QueryMaker with an empty statement.
		assertEquals("", qm.getStringExtra("CURRENT_SQL"));

		// the sheet is open when the screen rotates: the recreated screen drops it and opens it again on a tap
		ActivityController<DataBaseDisplay> c = Robolectric.buildActivity(DataBaseDisplay.class, new Intent(app, DataBaseDisplay.class).putExtra("DBPATH", path)).setup();
		c.get().findViewById(R.id.dbdisplay_imagemoreitems).performClick();
		ShadowLooper.idleMainLooper();
		act = c.recreate().get();
		ShadowLooper.idleMainLooper();
		// No fragments after recreation means the open sheet was not restored.
		assertTrue(act.getSupportFragmentManager().getFragments().isEmpty());
		assertEquals(QueryMaker.class.getName(), sheet(act, R.id.popupDatabaseDisplayLLQuery).getComponent().getClassName());
	}
}
