/*
 * Lets the user browse installed apps, open files from an app's data folder and hand them to a
 * table viewer or a text editor. refresh() scans packages on a background thread into the static
 * installedapps list, and showAppsList() filters it by the search box into a
 * HotAppExplorerAdapter. A tap on an app switches the same RecyclerView into folder mode through
 * showFileList(). A tap on a file copies it to a per-app temp folder, then opens that copy.
 * onActivityResult() later copies the edited temp file back to the app folder or deletes it. The
 * three path fields link the click handler to that step.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.gadownloading.ui.GADownloadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TabAppsFragment extends Fragment implements HotAppExplorerAdapter.HotAppExplorerAdapterClick, GADownloadingView.GAAnimatorListener {

    /**
     * Static, so a list filled by one refresh() outlives this fragment instance and is reshown by
     * onActivityCreated(). refresh() replaces it with a new sorted list rather than filling it in
     * place.
     */
    public static ArrayList<InfoObject> installedapps = new ArrayList<InfoObject>();
    HotAppExplorerAdapter gappadapter = null;

    /**
     * Temp copy of the opened file, built as sqliMasgterDestPath + "/" + file name in
     * appOnItemClickListener(). The YES button of the dialog in onActivityResult() reads it.
     */
    String sqliteMasterdb = new String("");
    /**
     * Temp folder for the current app's files. The NO button of the result dialog removes it.
     */
    String sqliMasgterDestPath = new String("");
    /**
     * Source path of the opened file inside the app's folder, the target of the copy back on YES.
     */
    String appdatabase =new String("");

    private GADownloadingView mGADownloadingView = null;

    /**
     * Passes the temp copy as the "DBPATH" extra. The result comes back through onActivityResult()
     * under SQLiteMaster.SHOW_DATABASE_TABLE.
     */
    public void showCurrentDatabaseTables(String file) {
        Intent i = new Intent();
        i.setClass(getActivity(), DataBaseDisplay.class);
        i.putExtra("DBPATH", file);

        startActivityForResult(i, SQLiteMaster.SHOW_DATABASE_TABLE);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    /**
     * Used for text-like files: .xml, .prop, .txt and .csv. The editor gets the temp copy path,
     * not the app's own file.
     */
    public void showXMLFileEditor(String file) {
        Intent i = new Intent();
        i.putExtra("file", file);
        i.setClass(getActivity(), NotepadActivity.class);
        startActivityForResult(i, SQLiteMaster.SHOW_NOTE_EDITOR);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    /**
     * Resolves this app's own data folder, not that of the app being browsed. On
     * NameNotFoundException it shows the message and returns null.
     */
    public String getAppDataFolder() {
        ApplicationInfo ai;
        try {
            String pkgName = Utils.getPkgName(getActivity().getApplicationContext());
            PackageManager packageManager = getActivity().getPackageManager();
            ai = packageManager.getApplicationInfo(pkgName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity().getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
        return ai.dataDir;
    }

    /**
     * Reloads the app history from the "appshistory" file in this app's data folder, then appends
     * dbfile if it is non-empty and new. The oldest entry is dropped only when more than 10 are
     * present, so an 11-entry list stays at 11 after the add. The two provider packages are
     * appended only after Utils.addLines has written the file, so they live in the in-memory list
     * only.
     */
    public void addAppInHistory(String dbfile) {
        String folder = getAppDataFolder();
        SQLiteMaster.hotappshistory = Utils.getDataFromFile(folder + "/appshistory");
        if (!dbfile.equals("") && !SQLiteMaster.hotappshistory.contains(dbfile)) {
            if (SQLiteMaster.hotappshistory.size() > 10) {
                SQLiteMaster.hotappshistory.remove(0);
            }
            SQLiteMaster.hotappshistory.add(dbfile);
            Utils.addLines(folder + "/appshistory", SQLiteMaster.hotappshistory);
            if (!SQLiteMaster.hotappshistory.contains("com.android.providers.settings")) {
                SQLiteMaster.hotappshistory.add("com.android.providers.settings");
            }

            if (!SQLiteMaster.hotappshistory.contains("com.android.providers.contacts")) {
                SQLiteMaster.hotappshistory.add("com.android.providers.contacts");
            }
        }
    }

    /**
     * Runs for every request and result code, after the viewer or the editor closes. It releases
     * the shared database adapter so the temp file is no longer open before it may be copied back.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SQLiteMaster.gdba != null) {
            SQLiteMaster.gdba.close();
            SQLiteMaster.gdba = null;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

// set title
        alertDialogBuilder.setTitle("Confirm application's configuration change...");

// set dialog message
        alertDialogBuilder
                .setMessage("You may have modified the app's config database. Do you want to apply the changes? Press yes to apply the change. You may need to restart that particular app to see the config changes")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    // Copies the temp file at sqliteMasterdb back over appdatabase, using the
                    // paths stored by the last file click.
                    public void onClick(DialogInterface dialog, int id) {
                        Utils.copysqlitredatabasefilesBaktoAppDirAll(appdatabase, sqliteMasterdb, getActivity(), "TabAppsFragment");
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(getActivity(), "Changes were dismissed", Toast.LENGTH_SHORT).show();
                        FileLog.v("sqlitemaster", "Changes were dismissed");
                        // Deletes the whole temp folder for this app, not just the one file.
                        RootUtils.removefile(sqliMasgterDestPath);
                        dialog.cancel();
                    }
                });

// create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // The window exists once create() has run, so the animation style is set between create()
        // and show().
        alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
// show it
        alertDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_apps, container, false);
        // The loading view is kept in a field. showAppsList(), showFileList() and refresh() switch
        // between it and the RecyclerView.
        mGADownloadingView = (GADownloadingView)rootView.findViewById(R.id.ga_downloading);
        mGADownloadingView.setListener(this);

        ((CardView) rootView.findViewById(R.id.cardAppsRefresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
        final EditText edtSearchFilter = ((EditText) rootView.findViewById(R.id.edtAppsTopSearchFilter1));
        edtSearchFilter.setText("");
        // Each edit rebuilds the list from the full installedapps list, so deleting characters
        // widens the result again.
        edtSearchFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                showAppsList(installedapps);
            }
        });
        ((ImageView) rootView.findViewById(R.id.imgAppsTopSearchClear1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtSearchFilter.setText("");
                showAppsList(installedapps);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (installedapps.size() > 0)
            showAppsList(installedapps);
    }

    /**
     * Builds a new adapter on every call instead of updating the old one. The loader is hidden
     * before the null check, so it is gone even when the RecyclerView is not found.
     */
    public void showAppsList(ArrayList<InfoObject> apps) {
        RecyclerView listFileExplorer = (RecyclerView) getActivity().findViewById(R.id.rclAppsView);
        mGADownloadingView.setVisibility(View.GONE);

        if (listFileExplorer == null)
            return;
        listFileExplorer.setVisibility(View.VISIBLE);
        ( (CardView)getActivity().findViewById(R.id.cardAppsTopSearch)).setVisibility(View.VISIBLE);
        ArrayList<InfoObject> filteredapps = null;
        // The filter and each app name are both lower-cased, so a case-insensitive substring test
        // results. For example, "EDIT" matches "Photo Editor".
        final String filter = ((EditText) getActivity().findViewById(R.id.edtAppsTopSearchFilter1)).getText().toString().toLowerCase();
        if (!filter.equals("")) {
            filteredapps = new ArrayList<InfoObject>();
            for (int i = 0; i < apps.size(); i++) {
                //filter
                if (apps.get(i).appname.toLowerCase().contains(filter)) {
                    filteredapps.add(apps.get(i));
                }
            }
        } else {
            // An empty filter still copies the list, so the adapter never holds the static
            // installedapps list itself.
            filteredapps = new ArrayList<InfoObject>(apps);
        }

        gappadapter = new HotAppExplorerAdapter(getActivity(), this, filteredapps, listFileExplorer);
        listFileExplorer.setLayoutManager(new LinearLayoutManager(getActivity()));
        listFileExplorer.setAdapter(gappadapter);

    }

    /**
     * Puts the adapter in folder mode, rooted at dbpath. pkg_datadir is kept as the upper bound
     * for ".." navigation. The search card is hidden because the filter applies only to the app
     * list.
     */
    public void showFileList(String dbpath, String pkg_datadir, String pkg_appname) {
        ( (CardView)getActivity().findViewById(R.id.cardAppsTopSearch)).setVisibility(View.GONE);
        RecyclerView listFileExplorer = (RecyclerView) getActivity().findViewById(R.id.rclAppsView);
        mGADownloadingView.setVisibility(View.GONE);
        listFileExplorer.setVisibility(View.VISIBLE);
        gappadapter = new HotAppExplorerAdapter(getActivity(), this, dbpath, listFileExplorer);
        listFileExplorer.setLayoutManager(new LinearLayoutManager(getActivity()));
        listFileExplorer.setAdapter(gappadapter);
        gappadapter.setDataDir(pkg_datadir);
        gappadapter.setAppName(pkg_appname);
    }

    /**
     * Same bounded history as addAppInHistory(), but kept in the "history" file and
     * SQLiteMaster.history, and fed with opened file paths.
     */
    public void addInHistory(String dbfile) {
        String folder = Utils.getAppDataFolder(getActivity());
        SQLiteMaster.history = Utils.getDataFromFile(folder + "/history");
        if (!dbfile.equals("") && !SQLiteMaster.history.contains(dbfile)) {
            if (SQLiteMaster.history.size() > 10) {
                SQLiteMaster.history.remove(0);
            }
            SQLiteMaster.history.add(dbfile);
            Utils.addLines(folder + "/history", SQLiteMaster.history);
        }
    }

    @Override
    public void appOnItemClickListener(int pos) {
        final String fname = gappadapter.getFileName(pos);
        if (gappadapter.getMode() == 0) //if app apps screen mode
        {
            if (!RootUtils.hasBusybox()) {
                Utils.show_busybox_unavailable("Error", "Sorry it seems you do not have busybox installed. It is required." + RootUtils.genError, getActivity());
                return;
            }
            final String datadir = gappadapter.getDatadir(pos);
            final String pkg_appname = gappadapter.getFileInfo(pos);
            // showFileList() replaces gappadapter, so the next two setters act on the new
            // folder-mode adapter. The app name it set is overwritten with fname.
            showFileList(datadir, datadir, pkg_appname);
            gappadapter.setDataDir(datadir);
            gappadapter.setAppName(fname);
            addAppInHistory(pkg_appname);
            // A toast points to the settings XML files when the chosen entry is
            // Utils.SETTINGS_GLOBAL_NEW and its folder lists at most one entry.
            if ((fname.equals(Utils.SETTINGS_GLOBAL_NEW)) && (gappadapter.getItemCount() <= 1)) {
                Toast.makeText(getActivity(), "On Android Marsmallow and above some settings have been moved to xml files in /data/system/users/0 folder. Please click on first tab and browse to that folder to edit settings.", Toast.LENGTH_LONG).show();
            }
        } else if (gappadapter.getMode() == 1) //if it is file explorer screen mode
        {
            final String currdblist_pkg_datadir = gappadapter.getDataDir();
            if (fname.equals("..")) {
                final String updirhierarchy = gappadapter.getParentOfCurrentRoot();
                // A parent shorter than the app's data folder means the user left that folder. For
                // example, with data folder "/data/data/pkg", going up from "/data/data/pkg" gives
                // "/data/data", which is shorter, so the app list returns.
                if (updirhierarchy.length() < currdblist_pkg_datadir.length()) {
                    showAppsList(installedapps);
                } else {
                    showFileList(updirhierarchy, currdblist_pkg_datadir, gappadapter.getAppName());
                }
            } else if (gappadapter.isFolder(pos)) {
                final String newpath = gappadapter.getFullPath(pos);
                showFileList(newpath, currdblist_pkg_datadir, gappadapter.getAppName());
            } else {
                // The hex of the app name gives each app its own temp folder under the app temp
                // dir.
                String hexName = Utils.stringToHex(gappadapter.getAppName());

                appdatabase = gappadapter.getCurrentRoot() + "/" + fname;
                sqliMasgterDestPath = Utils.getAppTempDir(getActivity()) + hexName;
                sqliteMasterdb = sqliMasgterDestPath + "/" + fname;

                FileLog.v("sqlitemaster", "Apps: pkg-" + gappadapter.getAppName() + ", file path-" + appdatabase);
                File file = new File(sqliMasgterDestPath);

                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        Toast.makeText(getActivity(), "Error writing temp file: " + sqliMasgterDestPath, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Files are always opened from this temp copy. The copy back to appdatabase
                // happens only if the user picks YES in onActivityResult().
                Utils.copysqlitredatabasefilesBaktoTempPath(appdatabase, sqliteMasterdb, getActivity(), "Apps");

                // The listing of the temp path goes only to the log.
                String tmplines = RootUtils.getApplsout(getActivity(), sqliteMasterdb);

                if (tmplines != null) {
                    FileLog.v("sqlitemaster", "Apps list 0:@@\n" + tmplines + "\n@@");
                }

                if ((fname.endsWith(".xml")) || (fname.endsWith(".prop")) || (fname.endsWith(".txt")) || (fname.endsWith(".csv")))
                {
                    showXMLFileEditor(sqliteMasterdb);
                } else {
                    // Only one database adapter is kept, in SQLiteMaster.gdba, so the previous one
                    // is closed before it is replaced.
                    if (SQLiteMaster.gdba != null) {
                        SQLiteMaster.gdba.close();
                    }
                    SQLiteMaster.gdba = new AnyDBAdapter(getActivity());
                    boolean foreignkey = Utils.conf_get_fcEnabled(getActivity());
                    boolean recursive_triggers = Utils.conf_get_rtEnabled(getActivity());
                    SQLiteMaster.gdba.openDataBase2(sqliteMasterdb,foreignkey,recursive_triggers);
                    // An empty errstr means the open worked. Only then does the viewer start, and
                    // the original app path, not the temp copy, goes into history.
                    if (SQLiteMaster.gdba.errstr.equals("")) {
                        showCurrentDatabaseTables(sqliteMasterdb);
                        addInHistory(appdatabase);
                    } else {
                        FileLog.v("sqlitemaster", "listFileExplorer.setOnItemClickListener() 3: "+sqliteMasterdb+" "+SQLiteMaster.gdba.errstr+RootUtils.genError);
                        Toast.makeText(getActivity(), SQLiteMaster.gdba.errstr + RootUtils.genError, Toast.LENGTH_LONG).show();
                        FileLog.v("sqlitemaster", "Apps () 6: "+SQLiteMaster.gdba.errstr);
                        Toast.makeText(getActivity(), SQLiteMaster.gdba.errstr, Toast.LENGTH_LONG).show();
                        FileLog.v("sqlitemaster", "Apps Open() 6: more on the error>>");
                        String tmplines2 = RootUtils.getApplsout(getActivity(), sqliteMasterdb);
                        if (tmplines2 != null) {
                            FileLog.v("sqlitemaster", "Apps () 6 1: " + tmplines2);
                        }
                        FileLog.v("sqlitemaster", "<<Apps() 6: more on the error");
                    }
                }
            }
        }
    }

    @Override
    public void gaAnimationEnd() {
        showAppsList(installedapps);
    }

    /**
     * Clears the cached list and shows the animated loader before the scan starts. An early call
     * to showAppsList() from the search box then finds an empty list.
     */
    public void refresh() {
        installedapps.clear();
        getActivity().findViewById(R.id.rclAppsView).setVisibility(View.GONE);
        mGADownloadingView.setVisibility(View.VISIBLE);
        mGADownloadingView.releaseAnimation();
        mGADownloadingView.performAnimation();
        mGADownloadingView.updateProgress(0);

        new Thread() {
            @Override
            public void run() {
                // Do some long work
                try {
                    // Filled here and handed over whole when sorted, so the search box or a
                    // second refresh on the UI thread never sees a half-built list.
                    ArrayList<InfoObject> apps = new ArrayList<InfoObject>();
                    List<PackageInfo> packagelist = getActivity().getPackageManager().getInstalledPackages(0);
                    String pkgNamePremium = Utils.getPkgName(getActivity().getApplicationContext());
                    for (int i = 0; i < packagelist.size(); i++) {
                        PackageInfo pinfo = packagelist.get(i);
                        InfoObject field = new InfoObject();
                        field.appname = pinfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
                        field.pname = pinfo.packageName;
                        // The package whose name Utils.getPkgName returns is left out of the list.
                        // Progress is updated only for the packages that are kept.
                        if (!pkgNamePremium.equals(pinfo.packageName)) {
                            field.versionName = pinfo.versionName;
                            if (field.versionName == null)
                                field.versionName = "";

                            // For example, "1.2.3-beta" becomes "1.2.3". A null version was
                            // already turned into "", and splitting "" gives [""], so index 0
                            // always exists.
                            field.versionName = field.versionName.split("-")[0]; //keep only the part before the first dash
                            field.icon = null;
                            field.datadir = pinfo.applicationInfo.dataDir;
                            apps.add(field);

                            // Progress is based on the index in the full package list, so i = 50
                            // of 200 gives 5000 / 200 = 25.
                            int tmpprogress = (i * 100) / packagelist.size();
                            mGADownloadingView.updateProgress(tmpprogress);
                            Log.d("progress", tmpprogress + "");
                        }
                    }
                    // The list is sorted before it replaces installedapps, so readers see only a
                    // complete, sorted list.
                    Collections.sort(apps, new SortApps());
                    installedapps = apps;
                    mGADownloadingView.updateProgress(100);
                } catch (final Exception e) {
                    FileLog.v("sqlitemaster", "Apps list scan failed: " + e);
                    mGADownloadingView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mGADownloadingView.getContext(), "Error reading the apps list: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            // Views are touched on the UI thread only.
                            gaAnimationEnd();
                        }
                    });
                    // Runs on the background thread right after the post, so the error toast and
                    // the list refresh wait for the UI thread.
                    mGADownloadingView.updateProgress(100);
                }


            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGADownloadingView != null) {
            mGADownloadingView.releaseAnimation();
        }
    }

    //Sort class to sort apps list alphabetically in ascending order
    public class SortApps implements Comparator<InfoObject> {
        /**
         * String.compareTo is case-sensitive and compares character codes, so upper-case names
         * come first. For example, "Zed" sorts before "apple".
         */
        public int compare(InfoObject a, InfoObject b) {
            return a.appname.compareTo(b.appname);
        }
    }
}
