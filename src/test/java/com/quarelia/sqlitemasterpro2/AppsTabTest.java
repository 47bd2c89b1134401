/*
 * Drives the main screen's APPS tab under Robolectric: apps installed into the shadow package
 * manager, a background scan waited for by polling the main looper, and list rows read from
 * laid-out view holders. One test follows a database from the app list into DataBaseDisplay and
 * back; the others check that a repeated refresh gives no duplicates and that a failing scan
 * throws nothing on any thread.
 */
package com.quarelia.sqlitemasterpro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import java.util.ArrayList;
import java.util.List;

// APPS tab: installed apps (two added to Robolectric's package manager), filter, the data folder
// listed through su (stubs/su) and busybox (/bin/busybox), a database opened as a temp copy and
// written back over the original after the copy-back question.
@RunWith(RobolectricTestRunner.class)
public class AppsTabTest {
    /**
     * Each test's fake data folders live here and are removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void editsAnotherAppsDatabaseAndCopiesItBack() throws Exception {
        // Zeta is installed first, so the expected order shows the list sorted by label, not by
        // install order.
        String zetaDb = addApp("com.example.a.notes", "Zeta Notes");
        addApp("com.example.b.keys", "Alpha Keys");
        SQLiteMaster act = Robolectric.buildActivity(SQLiteMaster.class).setup().get();
        String su = new File("stubs/su").getAbsolutePath();
        Utils.conf_set_UseSuPath(su, act);  // Settings' save, as SqliteMasterSettings does it
        // Both the saved setting and RootUtils' current path are set, for su and for busybox.
        RootUtils.setSuPath(su);
        Utils.conf_set_UseBusyBoxPath("/bin/busybox", act);
        RootUtils.setBusyboxPath("/bin/busybox", act);

        ((ViewPager) act.findViewById(R.id.mainscreen_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        act.findViewById(R.id.cardAppsRefresh).performClick();
        RecyclerView list = act.findViewById(R.id.rclAppsView);
        // Polls at most 100 times 50 ms, about 5 s, for the scan thread to show the list.
        for (int i = 0; i < 100 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[Alpha Keys, Zeta Notes]", rows(list));

        ((EditText) act.findViewById(R.id.edtAppsTopSearchFilter1)).setText("zeta");
        assertEquals("[Zeta Notes]", rows(list));
        // Opening the app lists its data folder with ".." first; row 1 then enters databases and,
        // below it, opens notes.db.
        click(list, 0);
        assertEquals("[.., databases]", rows(list));
        click(list, 1);
        assertEquals("[.., notes.db]", rows(list));
        click(list, 1);

        assertEquals(0, ShadowToast.shownToastCount()); // the root path (toybox ls -Z) reported no error
        // Opening the database starts DataBaseDisplay for a result, with DBPATH naming a copy in
        // the app's temp folder rather than the original.
        Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
        String copy = started.getStringExtra("DBPATH");
        assertTrue(copy, copy.startsWith(Utils.getAppTempDir(act)));
        Activity display = Robolectric.buildActivity(DataBaseDisplay.class, started).setup().get();
        ListView tables = display.findViewById(R.id.listDatabaseTableExplorer);
        String shown = "";
        for (int i = 0; i < tables.getAdapter().getCount(); i++)
            shown += ((TextView) tables.getAdapter().getView(i, null, tables).findViewById(R.id.filename)).getText() + ",";
        // android_metadata is the table Android's SQLiteDatabase adds, t the one addApp made.
        assertEquals("android_metadata,t,", shown);
        // The copy is edited directly; the original keeps 'first' until copied back.
        SQLiteDatabase edit = SQLiteDatabase.openDatabase(copy, null, SQLiteDatabase.OPEN_READWRITE);
        edit.execSQL("update t set x='changed'");
        edit.close();
        display.finish();

        // Returning RESULT_OK brings up the copy-back question, answered yes by the positive
        // button.
        shadowOf(act).receiveResult(started, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zetaDb, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select x from t", null);
        c.moveToFirst();
        // 'changed' in the original proves the copy was written back over it.
        assertEquals("changed", c.getString(0));
        db.close();
        // Opening the app also recorded its package in the appshistory file.
        assertTrue(Utils.getDataFromFile(Utils.getAppDataFolder(act) + "/appshistory").contains("com.example.a.notes"));
    }

    @Test
    public void refreshTappedTwiceListsEachAppOnce() throws Exception {
        addApp("com.example.a.notes", "Zeta Notes");
        addApp("com.example.b.keys", "Alpha Keys");
        SQLiteMaster act = appsTab();
        act.findViewById(R.id.cardAppsRefresh).performClick();
        // Two taps in a row must still give one row per app.
        act.findViewById(R.id.cardAppsRefresh).performClick();
        assertEquals("[Alpha Keys, Zeta Notes]", rows(scanned(act)));
    }

    @Test
    public void aFailingScanEndsOnTheUiThread() throws Exception {
        addApp("com.example.b.keys", "Alpha Keys");
        // Nulling applicationInfo makes the scan meet a package it cannot read.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.example.b.keys").applicationInfo = null;
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run; the old
        // handler comes back in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            SQLiteMaster act = appsTab();
            act.findViewById(R.id.cardAppsRefresh).performClick();
            scanned(act);
            // An empty list means the failure was handled, with nothing thrown out of a thread.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    private static SQLiteMaster appsTab() {
        SQLiteMaster act = Robolectric.buildActivity(SQLiteMaster.class).setup().get();
        ((ViewPager) act.findViewById(R.id.mainscreen_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        return act;
    }

    // Waits until the background scan has ended and the app list is shown.
    private static RecyclerView scanned(SQLiteMaster act) throws Exception {
        // The same 5 s poll as above, then 200 ms more so results posted after the list appears
        // are applied too.
        RecyclerView list = act.findViewById(R.id.rclAppsView);
        for (int i = 0; i < 100 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        return list;
    }

    // Adds an installed app whose data folder holds databases/notes.db with one row.
    private String addApp(String pkg, String label) throws Exception {
        // Creates tmp/<pkg>/databases; the package folder above it becomes dataDir.
        File dbs = tmp.newFolder(pkg, "databases");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dbs, "notes.db"), null);
        db.execSQL("create table t(x text)");
        db.execSQL("insert into t values('first')");
        db.close();
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionName = "1.0";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        p.applicationInfo.dataDir = dbs.getParent();
        // Registers the package with the shadow package manager, so the scan lists it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        return new File(dbs, "notes.db").getPath();
    }

    private static String rows(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        // Measuring and laying out at 1000 by 2000 makes the RecyclerView bind a holder per row;
        // without it findViewHolderForAdapterPosition has none to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.hotappname)).getText().toString());
        return names.toString();
    }

    private static void click(RecyclerView list, int pos) {
        // llHotapp is the row's clickable view; idling the looper lets the tap's navigation
        // finish.
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.llHotapp).performClick();
        ShadowLooper.idleMainLooper();
    }
}
