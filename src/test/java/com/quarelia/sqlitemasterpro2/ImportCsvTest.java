/*
 * Robolectric tests for CSV import into table t, which has three columns. Each test writes a file
 * under external storage, starts DisplayImportFile with TBLNAME and returns the file's path as the
 * file picker would. importAndCommit then sets separator, quote character and header option,
 * presses OK, reads the status dialog and confirms it, and rows() reads t back through the shared
 * adapter. openDb and closeDb open and close that adapter around each test.
 */
package com.quarelia.sqlitemasterpro2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportCsvTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	String path;

	@Before
	public void openDb() {
		app = RuntimeEnvironment.getApplication();
		path = tmp.getRoot().getPath() + "/t.db";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		db.execSQL("create table t(name text, note text, n integer)");
		db.close();
		SQLiteMaster.gdba = new AnyDBAdapter(app); // opened by the STORAGE tab before DataBaseDisplay
		SQLiteMaster.gdba.openDataBase2(path, false, false);
	}

	@After
	public void closeDb() {
		SQLiteMaster.gdba.close();
		SQLiteMaster.gdba = null;
	}

	/** Starts the screen with the one extra both callers pass and picks the file as DisplayFileExplorer returns it. */
	DisplayImportFile startAndPick(String name, String... lines) throws Exception {
		// The file goes under Robolectric's external storage directory, and its full path is what
		// the picker result carries.
		File csv = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(csv.toPath(), Arrays.asList(lines));
		Intent i = new Intent(app, DisplayImportFile.class).putExtra("TBLNAME", "t");
		DisplayImportFile act = Robolectric.buildActivity(DisplayImportFile.class, i).setup().get();
		act.findViewById(R.id.imgImportFolderPicker).performClick();
		Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(DisplayFileExplorer.class.getName(), picker.getComponent().getClassName());
		// The picker's answer is a "path" extra on a RESULT_OK intent.
		shadowOf(act).receiveResult(picker, DisplayImportFile.RESULT_OK, new Intent().putExtra("path", csv.getPath()));
		return act;
	}

	/** Sets the options, imports, commits; returns the status dialog's message. */
	String importAndCommit(DisplayImportFile act, String sep, String quote, boolean header) {
		((EditText) act.findViewById(R.id.edtImportFieldSeperator)).setText(sep);
		((EditText) act.findViewById(R.id.edtQuoteChar)).setText(quote);
		((CheckBox) act.findViewById(R.id.chk_ImportIgnoreColumnHeaders)).setChecked(header);
		// OK parses the file and shows a dialog asking whether to commit; its positive button does
		// the commit.
		act.findViewById(R.id.cardImportOK).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(d).getMessage().toString();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return msg;
	}

	List<String> rows() {
		List<String> out = new ArrayList<>();
		// typeof(n) checks that imported numbers are stored as integers, and order by rowid keeps
		// insert order.
		Cursor c = SQLiteMaster.gdba.ExecuteSQLSelectReturnCursor("select name, note, typeof(n), n from t order by rowid", 0);
		while (c.moveToNext()) out.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
		c.close();
		return out;
	}

	String text(DisplayImportFile act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void importsCommaFileWithHeaderThenTabFile() throws Exception {
		DisplayImportFile act = startAndPick("a.csv", "name,note,n", "\"a,b\",\"say \"\"hi\"\"\",1", "c,x,2");
		// The first two lines of the chosen file are shown as a preview.
		assertEquals("name,note,n", text(act, R.id.txt_importdatacontent1));
		assertEquals("\"a,b\",\"say \"\"hi\"\"\",1", text(act, R.id.txt_importdatacontent2));
		// With the header box checked, the header line is skipped, yet the message counts all 3
		// lines read.
		String msg = importAndCommit(act, ",", "\"", true);
		assertEquals(true, msg.startsWith("Parsed file and processed 3 lines.\nDo you want to commit"));
		assertEquals(DisplayImportFile.RESULT_OK, shadowOf(act).getResultCode());

		act = startAndPick("b.txt", "'d\te'\t'it''s'\t3");
		// The two characters backslash and t are taken as a tab; with ' as the quote, '' inside a
		// field gives one ', and a tab inside quotes stays in the field.
		importAndCommit(act, "\\t", "'", false);
		assertEquals(Arrays.asList("a,b|say \"hi\"|integer|1", "c|x|integer|2", "d\te|it's|integer|3"), rows());
	}

	@Test
	public void lineWithMoreFieldsThanColumnsIsReported() throws Exception {
		DisplayImportFile act = startAndPick("c.csv", "e,f,4", "g,h,5,extra");
		String msg = importAndCommit(act, ",", "\"", false);
		// The message names the failing line, its fields and both counts.
		assertEquals(true, msg.contains("Too many values(4), more than total columns(3) in the table.\nFix the error at line 2:[g, h, 5, extra] and retry import."));
		// The line before the bad one is still committed.
		assertEquals(Arrays.asList("e|f|integer|4"), rows());
	}

	@Test
	public void dismissingTheStatusDialogCancelsTheImport() throws Exception {
		DisplayImportFile act = startAndPick("d.csv", "i,j,6");
		((EditText) act.findViewById(R.id.edtImportFieldSeperator)).setText(",");
		((EditText) act.findViewById(R.id.edtQuoteChar)).setText("\"");
		act.findViewById(R.id.cardImportOK).performClick();
		// Cancelling the dialog must drop the import and end its transaction.
		ShadowAlertDialog.getLatestAlertDialog().cancel(); // as back or a tap outside does
		ShadowLooper.idleMainLooper();
		// Writing through a second connection succeeds only if the cancelled import holds no lock
		// on the file.
		SQLiteDatabase other = SQLiteDatabase.openDatabase(path, null, 0); // not left locked
		other.execSQL("insert into t values('k','l',7)");
		other.close();
		// Only the row written here exists, so i,j,6 was never committed.
		assertEquals(Arrays.asList("k|l|integer|7"), rows());
	}
}
