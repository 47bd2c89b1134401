/*
 * Robolectric tests that drive TableDisplay and the row editors it opens against a real SQLite
 * file rebuilt for every test. makeTable fills table t and opens it through the static
 * SQLiteMaster.gdba, which closeDb closes and clears after each test. start launches TableDisplay
 * from intent extras, and cell and shown read the rows it lays out in tblRows. Editor tests
 * capture the intent TableDisplay starts, build that activity from it, press its buttons, and then
 * check the stored rows with one().
 */
package com.quarelia.sqlitemasterpro2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** TableDisplay on a table of 250 rows (row 1 holds a PNG blob, row 2 a NULL). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1600dp") // a row screen lists every column at once
public class TableDisplayTest {
	/**
	 * Gives each test a fresh directory, so rows.db is created anew and edits from one test never
	 * reach another.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	String db;
	/**
	 * Kept so tests can check a stored blob against png.length and compare saved or shared files
	 * byte for byte.
	 */
	byte[] png;

	@Before
	public void makeTable() throws Exception {
		app = RuntimeEnvironment.getApplication();
		db = tmp.getRoot().getPath() + "/rows.db";
		// An all-red 8x6 image, so the thumbnail test can expect red at the centre pixel whatever
		// scaling is applied.
		Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		png = out.toByteArray();
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
		// The NOT NULL on name is what the insert test trips, and the default 'dflt' on note is
		// why every seeded row reads "dflt" in that column.
		d.execSQL("create table t(id integer primary key, name text not null, n real, note text default 'dflt', img blob)");
		// Row i gets name "r"+i and n = i*1.5, except row 2, whose n is NULL; only row 1 gets the
		// PNG. For example row 3 stores 4.5, which the update test expects to remain unchanged.
		for (int i = 1; i <= 250; i++)
			d.execSQL("insert into t(id,name,n,img) values(?,?,?,?)", new Object[]{i, "r" + i, i == 2 ? null : i * 1.5, i == 1 ? png : null});
		// The raw handle is closed before the app adapter opens the same file.
		d.close();
		// A static field, so it outlives the test instance; tests also run their own SQL through
		// it with ExecuteStmt and one().
		SQLiteMaster.gdba = new AnyDBAdapter(app);
		SQLiteMaster.gdba.openDataBase2(db, false, false);
	}

	@After
	public void closeDb() {
		// The null check covers a setup that failed before the adapter was assigned.
		if (SQLiteMaster.gdba != null) SQLiteMaster.gdba.close();
		// Clearing it keeps a closed adapter from being seen by the next test.
		SQLiteMaster.gdba = null;
	}

	TableDisplay start() {
		return start("t");
	}

	TableDisplay start(String tbl) {
		Intent i = new Intent(app, TableDisplay.class);
		i.putExtra("DBPATH", db);
		i.putExtra("TBLNAME", tbl);
		i.putExtra("ITEMTYPE", "table");
		// setup() takes the activity through create, start and resume; idling the looper
		// afterwards runs the work it posted, so the rows are already shown when this returns.
		TableDisplay act = Robolectric.buildActivity(TableDisplay.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		return act;
	}

	static LinearLayout rows(TableDisplay act) {
		return act.findViewById(R.id.tblRows);
	}

	/** Text of a shown cell; data rows follow the header and its underline. */
	static String cell(TableDisplay act, int row, int col) {
		// The +2 skips the header row and its underline, so row 0 is the first data row on the
		// current page.
		return ((TextView) ((LinearLayout) rows(act).getChildAt(row + 2)).getChildAt(col)).getText().toString();
	}

	static int shown(TableDisplay act) {
		// Subtracts the header and underline, leaving the number of data rows on the page.
		return rows(act).getChildCount() - 2;
	}

	@Test
	public void browsePagesSortAndCopy() {
		TableDisplay act = start();
		assertEquals(100, shown(act));
		assertEquals("1", cell(act, 0, 0));
		act.findViewById(R.id.llTblDisplayNext).performClick();
		assertEquals("101", cell(act, 0, 0));
		act.findViewById(R.id.llTblDisplayEnd).performClick();
		assertEquals(50, shown(act));
		assertEquals("201", cell(act, 0, 0));
		act.findViewById(R.id.llTblDisplayPrev).performClick();
		assertEquals("101", cell(act, 0, 0));
		act.findViewById(R.id.llTblDisplayBegin).performClick();
		assertEquals("1", cell(act, 0, 0));

		// copy row 1 (its blob gives an empty field) and row 2 (its NULL gives an empty field)
		ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// No row has been picked yet and the first row is copied; its blob and row 2's NULL both
		// come out as empty fields in the comma-joined text.
		act.findViewById(R.id.tabledisplay_copy).performClick();
		assertEquals("1,r1,1.5,dflt,", cb.getPrimaryClip().getItemAt(0).getText().toString());
		((LinearLayout) rows(act).getChildAt(3)).getChildAt(1).performClick();
		act.findViewById(R.id.tabledisplay_copy).performClick();
		assertEquals("2,r2,,dflt,", cb.getPrimaryClip().getItemAt(0).getText().toString());

		// header "n": asc (the NULL first), then desc
		((LinearLayout) rows(act).getChildAt(0)).getChildAt(2).performClick();
		assertEquals("null", cell(act, 0, 2));
		((LinearLayout) rows(act).getChildAt(0)).getChildAt(2).performClick();
		assertEquals("250", cell(act, 0, 0));
	}

	/** Picks the popup menu item with this title from the last shown popup. */
	static void pick(String title) {
		// Titles are trimmed before comparison; every matching item is clicked, and a title that
		// matches nothing does nothing.
		PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < pm.getMenu().size(); i++)
			if (pm.getMenu().getItem(i).getTitle().toString().trim().equals(title))
				shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().getItem(i));
	}

	/** The edit field of a column in a row screen's list. */
	static EditText field(Activity act, int col) {
		RecyclerView rv = act.findViewById(R.id.rclViewRowForInsert);
		// The adapter position is the column index; a column that is not laid out has no view
		// holder here and the lookup fails.
		return rv.findViewHolderForAdapterPosition(col).itemView.findViewById(R.id.grid_item_edit);
	}

	static void click(Activity act, int col, int id) {
		RecyclerView rv = act.findViewById(R.id.rclViewRowForInsert);
		rv.findViewHolderForAdapterPosition(col).itemView.findViewById(id).performClick();
	}

	String one(String sql) {
		try (Cursor c = SQLiteMaster.gdba.ExecuteSQLSelectReturnCursor(sql, 0)) {
			c.moveToFirst();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++)
				sb.append(i > 0 ? "|" : "").append(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? "blob" + c.getBlob(i).length : c.getString(i));
			return sb.toString();
		}
	}

	@Test
	public void insertRowWithChoicesAndBlobFromFile() throws Exception {
		TableDisplay td = start();
		td.findViewById(R.id.cardfab_add_newrow).performClick();
		Intent ins = shadowOf(td).getNextStartedActivityForResult().intent;
		RowDisplayForInsert act = Robolectric.buildActivity(RowDisplayForInsert.class, ins).setup().get();
		ShadowLooper.idleMainLooper();

		click(act, 1, R.id.grid_item_label_more); // name: Set null, which NOT NULL refuses
		pick("Set null");
		act.findViewById(R.id.cardRowInsertAdd).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.cardError).getVisibility());
		assertTrue(((TextView) act.findViewById(R.id.tsError)).getText().toString().contains("NOT NULL"));

		click(act, 1, R.id.grid_item_label_more); // name: today's date
		pick("yyyy-MM-dd");
		field(act, 2).setText("2.5");
		field(act, 3).setText("zz");
		click(act, 3, R.id.grid_item_label_more); // note: back to its default
		pick("Set Default");
		File f = tmp.newFile("pic.png");
		Files.write(f.toPath(), png);
		click(act, 4, R.id.ll_insertrow_import);
		ShadowActivity.IntentForResult pickIt = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(DisplayFileExplorer.class.getName(), pickIt.intent.getComponent().getClassName());
		// Returns the picked file's path in the "path" extra, as the file explorer result is read.
		shadowOf(act).receiveResult(pickIt.intent, Activity.RESULT_OK, new Intent().putExtra("path", f.getPath()));
		act.findViewById(R.id.cardRowInsertAdd).performClick();
		// Idling for a second lets delayed work run, including the finish that the next assert
		// checks.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(act.isFinishing());

		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals("251|" + today + "|2.5|dflt|blob" + png.length, one("select * from t where id=251"));
		// Hands the insert result to TableDisplay; the last page then holds 51 rows (201..251), so
		// the new row is index 50.
		shadowOf(td).receiveResult(ins, Activity.RESULT_OK, null);
		td.findViewById(R.id.llTblDisplayEnd).performClick();
		assertEquals(today, cell(td, 50, 1));
	}

	/** Double taps a shown row and starts the row editor with the intent TableDisplay sends. */
	RowDisplayForUpdate edit(TableDisplay td, int row) {
		// Cell 1 of the row; clicking it twice counts as the double tap that opens the editor for
		// that row.
		View c = ((LinearLayout) rows(td).getChildAt(row + 2)).getChildAt(1);
		c.performClick();
		c.performClick();
		Intent i = shadowOf(td).getNextStartedActivityForResult().intent;
		RowDisplayForUpdate act = Robolectric.buildActivity(RowDisplayForUpdate.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		return act;
	}

	void done(Activity act) {
		// Idles for a second of looper time so the editor's delayed finish runs before its state
		// is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
	}

	@Test
	public void updateDeleteAndCloneFromDoubleTap() {
		TableDisplay td = start();
		// Display row 2 is id 3. Next, row 3 (id 4) is deleted, leaving 249 rows. Last, clearing
		// row 0's id and cloning it gives the copy the next id, 251, with the blob.
		RowDisplayForUpdate act = edit(td, 2);
		field(act, 1).setText("changed");
		act.findViewById(R.id.cardRowUpdate).performClick();
		done(act);
		assertEquals("3|changed|4.5|dflt|null", one("select * from t where id=3"));

		act = edit(td, 3);
		act.findViewById(R.id.cardRowDeleteForUpdate).performClick();
		done(act);
		assertEquals("249|0", one("select count(*), sum(id=4) from t"));

		act = edit(td, 0); // the row with the PNG
		click(act, 0, R.id.imgRowUpdateClear); // a new id for the copy
		act.findViewById(R.id.cardRowClone).performClick();
		done(act);
		assertEquals("251|r1|1.5|dflt|blob" + png.length, one("select * from t where id=251"));
	}

	@Test
	public void updateWithoutPkMatchesEveryColumn() {
		SQLiteMaster.gdba.ExecuteStmt("create table u(a text, b real, c blob)");
		SQLiteMaster.gdba.ExecuteStmt("insert into u values('a',1.5,x'01'),('a',null,null),('a',1.5,null)");
		TableDisplay td = start("u");
		RowDisplayForUpdate act = edit(td, 1);
		field(act, 0).setText("b");
		act.findViewById(R.id.cardRowUpdate).performClick();
		done(act);
		assertEquals("a|b|a", one("select group_concat(a,'|') from (select a from u order by rowid)"));
	}

	@Test
	public void nullsSurviveReboundCellsAndSetDefault() {
		StringBuilder cols = new StringBuilder("id integer primary key, a text default null");
		for (int i = 0; i < 30; i++) cols.append(", c").append(i).append(" text");
		SQLiteMaster.gdba.ExecuteStmt("create table w(" + cols + ")");
		SQLiteMaster.gdba.ExecuteStmt("insert into w(id, c1) values(1, 'x')");
		TableDisplay td = start("w");
		RowDisplayForUpdate act = edit(td, 0);
		click(act, 1, R.id.grid_item_label_more); // a: Set null
		pick("Set null");
		RecyclerView rv = act.findViewById(R.id.rclViewRowForInsert);
		// Eight row heights is enough to move a's view off screen so it is reused for a column
		// further down.
		int dy = rv.getChildAt(0).getHeight() * 8;
		rv.scrollBy(0, dy); // a's field is recycled for a column further down
		for (int i = 0; i < rv.getChildCount(); i++)
			assertTrue(rv.getChildAt(i).findViewById(R.id.grid_item_edit).isEnabled());
		rv.scrollBy(0, -dy); // the null cells a and c0 are bound again on recycled fields
		field(act, 3).setText("y");
		act.findViewById(R.id.cardRowUpdate).performClick();
		done(act);
		assertEquals("1|1|y", one("select a is null, c0 is null, c1 from w"));

		td.findViewById(R.id.cardfab_add_newrow).performClick();
		RowDisplayForInsert ins = Robolectric.buildActivity(RowDisplayForInsert.class, shadowOf(td).getNextStartedActivityForResult().intent).setup().get();
		ShadowLooper.idleMainLooper();
		click(ins, 1, R.id.grid_item_label_more); // a: its default, NULL
		pick("Set Default");
		ins.findViewById(R.id.cardRowInsertAdd).performClick();
		// Checked right after the click without idling, so this relies on the insert being done
		// synchronously; a's default NULL is stored for the new row 2.
		assertEquals("1", one("select a is null from w where id=2"));
	}

	@Test
	public void blobShowsAsThumbnailAndSavesToFile() throws Exception {
		TableDisplay td = start();
		// Cell 4 of the first data row is the img column of id 1.
		ImageView thumb = (ImageView) ((LinearLayout) rows(td).getChildAt(2)).getChildAt(4);
		// Polls at most 100 times at 50 ms, about five seconds, until a bitmap is set.
		for (int i = 0; i < 100 && !(thumb.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(50); // Glide decodes on its own threads, then posts to the main looper
			ShadowLooper.idleMainLooper();
		}
		Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

		RowDisplayForUpdate act = edit(td, 0);
		click(act, 4, R.id.ll_insertrow_share);
		pick("share as file");
		ShadowLooper.idleMainLooper();
		DisplayBlobExportFileName dlg = (DisplayBlobExportFileName) act.getFragmentManager().findFragmentByTag("fragment_edit_name");
		dlg.edtBlobNewFileName.setText("saved.png");
		dlg.txtBlobExport.performClick();
		// The save dialog writes the name typed into it under the external storage root.
		File saved = new File(Environment.getExternalStorageDirectory(), "saved.png");
		assertArrayEquals(png, Files.readAllBytes(saved.toPath()));

		click(act, 4, R.id.ll_insertrow_share);
		pick("share as PNG image");
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", view.getType());
		// The shared file is looked up by the last segment of the view intent's URI in the app's
		// public picture directory.
		File shared = new File(Utils.getMyPublicPictureDir(Utils.getAppTag(act)), view.getData().getLastPathSegment());
		assertArrayEquals(png, Files.readAllBytes(shared.toPath()));
	}

	@Test
	public void filterShowsMatchingRowsAndClearShowsAll() {
		TableDisplay act = start();
		EditText val = act.findViewById(R.id.edttblfilter_val1);
		// Typing alone filters while auto search is on; r25 and r250 are the only matching names,
		// with r250 second.
		val.setText("r25"); // auto search on "name" "with"
		assertEquals(2, shown(act));
		assertEquals("r250", cell(act, 1, 1));
		act.findViewById(R.id.imgTableFilterSearchClear1).performClick();
		assertEquals(100, shown(act));

		act.findViewById(R.id.chkTableFilterSearchAuto).performClick(); // auto search off
		act.findViewById(R.id.llTableDisplayColsNames).performClick();
		pick("n");
		act.findViewById(R.id.llTableDisplayColsOps).performClick();
		pick(">");
		val.setText("360");
		// With auto search off, typing changes nothing until the search icon is pressed.
		assertEquals(100, shown(act));
		act.findViewById(R.id.imgTableFilterSearch).performClick();
		// n = i*1.5 > 360 only when i > 240, which leaves ids 241..250.
		assertEquals(10, shown(act)); // 241..250
		assertEquals("241", cell(act, 0, 0));
		act.findViewById(R.id.imgTableFilterSearchClear1).performClick();
		assertEquals(100, shown(act));
		assertEquals("1", cell(act, 0, 0));
	}
}
