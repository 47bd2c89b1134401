/*
 * Backs a list view that runs in two modes: mode 0 lists installed apps from InfoObject records,
 * and mode 1 lists the entries of one directory. Each row is a HashMap of strings under keys such
 * as "fname", "finfo", "datadir", "ficon" and "fullpath". Each buildData overload replaces the
 * whole row list and sets the mode, and getView reads that mode to choose between the
 * PackageManager app icon and a drawable picked from the "ficon" marker. Directory navigation goes
 * through approot, which buildData(String) records and getParentOfCurrentRoot trims, while listing
 * and type checks are handed to RootUtils with the activity.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AppExplorerAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private LayoutInflater inflater = null;
    /**
     * 0 means app rows and 1 means directory rows; only the buildData overloads set it, and
     * getView branches on it when picking an icon.
     */
    int mode = 0;

    /**
     * Directory most recently listed by buildData(String); it stays empty in app mode.
     */
    String approot = "";
    String datadir = "";
    String appname = "";

    /**
     * The Constructor
     *
     * @param act
     *            :The Activity
     * @param infoList
     *            :The Initial data from and object InfoObject
     */
    public AppExplorerAdapter(Activity act, ArrayList<InfoObject> infoList) {
        activity = act;
        buildData(infoList);
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Constructor 2
    public AppExplorerAdapter(Activity act, String appdatadir) {
        activity = act;
        // datadir is stored before the first listing, so that listing starts at the given app data
        // directory.
        this.setDataDir(appdatadir);
        buildData(datadir);
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataDir(String datadir) {
        this.datadir = datadir;
    }

    public String getDataDir() {
        return this.datadir;
    }

    public void setAppName(String appname) {this.appname = appname;}

    public String getAppName() {return appname; }

    public int getMode() {
        return this.mode;
    }

    public String getCurrentRoot() {
        return this.approot;
    }

    public String[] getChildFilesList(String root) {
        return RootUtils.getChildFilesList(activity, root);
    }

    /**
     * The buffer is passed straight to RootUtils.isDirectory; buildData gives it a fresh buffer
     * for each entry and never reads it afterwards.
     */
    public boolean isDirectory(String path, StringBuffer sbuffer) {
        return RootUtils.isDirectory(activity, path, sbuffer);
    }

    /**
     * Drops the last path segment, so "/data/data/x" gives "/data/data"; "/data" has its slash at
     * index 0 and gives "/", and a root without any slash also falls back to "/".
     */
    public String getParentOfCurrentRoot() {
        String approot = this.getCurrentRoot();
        String temproot = "/";
        int index = approot.lastIndexOf("/");
        if (index > 0) {
            temproot = approot.substring(0, index);
        }
        return temproot;
    }

    public void buildData(String approot) {
        mode = 1;
        ArrayList<HashMap<String, String>> resultList = new ArrayList<>();
        this.approot = approot;
        String[] folderList = getChildFilesList(approot);
        // The ".." row is always first, even when the listing is empty or fails; its "fullpath" is
        // approot itself, and the parent has to come from getParentOfCurrentRoot.
        HashMap<String, String> rec1 = new HashMap<String, String>();
        rec1.put("fname", "..");
        rec1.put("ficon", "@drawable/ic_folder_black_24dp");
        rec1.put("parent", approot);
        rec1.put("fullpath", approot);
        resultList.add(rec1);

        // A null or empty listing leaves only the ".." row.
        if (folderList != null && folderList.length != 0) {
            List<String> folderListNew = Arrays.asList(folderList);
            for (int i = 0; i < folderListNew.size(); i++) {
                String fname = folderListNew.get(i);
                HashMap<String, String> rec = new HashMap<String, String>();
                rec.put("fname", fname);
                StringBuffer ftypebuffer = new StringBuffer("");
                // Directories are tested first; only non-directories go through the database and
                // extension checks.
                if (isDirectory(approot + "/" + fname, ftypebuffer)) {
                    rec.put("ficon", "@drawable/ic_folder_black_24dp");
                } else {
                    //Check if it is a database file
                    String temppath = Utils.getAppTempDir(activity);
                    if (RootUtils.isSQLIiteDB(fname, approot + "/" + fname, temppath, activity)) {
                        rec.put("ficon", "@drawable/database_add");
                    } else if (fname.endsWith(".xml") || fname.endsWith(".prop")
                            || fname.endsWith(".txt") || fname.endsWith(".csv")) {
                        rec.put("ficon", "@drawable/ic_insert_drive_file_yellow_48dp");
                    } else {
                        // Files that are neither databases nor .xml, .prop, .txt or .csv are left
                        // out of the list, so "a.log" is dropped and "prefs.xml" appears with the
                        // file icon; the extension match is case-sensitive.
                        continue;
                    }
                }
                rec.put("parent", approot);
                rec.put("fullpath", approot + "/" + fname);
                resultList.add(rec);
            }
            // The list is replaced whole, so positions taken from the previous listing no longer
            // apply.
            this.data = resultList;
        } else {
            //No data to show
            this.data = resultList;
        }
    }

    /**
     * Creates the temp dir with mkdirs if it is missing, then returns the row's "datadir"; only
     * app-mode rows carry that key, and other rows give null.
     */
    public String getDatadir(int position) {
        String temppath = Utils.getAppTempDir(activity);
        File f = new File(temppath);
        if (!f.exists())
            f.mkdirs();

        HashMap<String, String> rec = data.get(position);
        return rec.get("datadir");
    }

    public String getFileName(int position) {
        HashMap<String, String> rec = data.get(position);
        return rec.get("fname");
    }

    public String getFileInfo(int position) {
        HashMap<String, String> rec = data.get(position);
        return rec.get("finfo");
    }

    /**
     * Folder status is read from the icon marker, so the ".." row counts as a folder.
     */
    public boolean isFolder(int position) {
        HashMap<String, String> rec = data.get(position);
        String ficon = rec.get("ficon");
        if (ficon.equals("@drawable/ic_folder_black_24dp")) {
            return true;
        }
        return false;
    }

    public String getFullPath(int position) {
        HashMap<String, String> rec1 = data.get(position);
        return rec1.get("fullpath");
    }

    // populate the  model and build the list
    public void buildData(ArrayList<InfoObject> infoList) {
        ArrayList<HashMap<String, String>> resultList = new ArrayList<>();
        mode = 0;
        for (int i = 0; i < infoList.size(); i++) {
            HashMap<String, String> rec = new HashMap<String, String>();
            InfoObject robj = infoList.get(i);
            rec.put("fname", robj.appname);
            rec.put("finfo", robj.pname);
            rec.put("datadir", robj.datadir);
            resultList.add(rec);
        }
        this.data = resultList;
    }


    public int getCount() {
        return this.data.size();
    }

    /**
     * Returns the position rather than the row map; row values are read through the typed getters.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public String getPackageName(int position) {
        HashMap<String, String> rec = data.get(position);
        return rec.get("finfo");
    }

    /**
     * Reuses convertView when one is given and rebinds the icon, the name and "finfo" on every
     * call. A lookup failure, such as a package that is no longer installed, lands in the catch
     * block, which shows a tinted folder icon and blanks both texts.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_apps, null);
        if (data == null)
            return (vi);
        ImageView appImage = (ImageView) vi.findViewById(R.id.app_image);
        TextView txtAppName = (TextView) vi.findViewById(R.id.appname);
        TextView txtAppInfo = (TextView) vi.findViewById(R.id.appinfo);

        HashMap<String, String> rec = this.data.get(position);
        String fname = rec.get("fname");
        String fextra = rec.get("finfo");

        Resources.Theme theme = activity.getTheme();
        TypedValue tempval = new TypedValue();

        // The same TypedValue is reused, and each resolveAttribute overwrites it, so each color is
        // copied out right after it is resolved. The value named colorPrimary comes from
        // customIconAttributeColor.
        theme.resolveAttribute(R.attr.customIconAttributeColor, tempval, true);
        int colorPrimary = tempval.data;

        theme.resolveAttribute(R.attr.colorPrimaryDark, tempval, true);
        int colorPrimaryDark = tempval.data;

        // Recycled rows may still carry a tint from an earlier row; clearing it first keeps
        // database icons untinted.
        appImage.clearColorFilter();
        try {
            if (this.mode == 0) {
                //Read App icon
                PackageManager pmanager = activity.getPackageManager();
                // In app mode "finfo" holds the package name used to look up the app icon.
                Drawable icon = pmanager.getApplicationInfo(fextra, 0).loadIcon(pmanager);
                appImage.setImageDrawable(icon);
            } else {
                String iconpath = rec.get("ficon");
                if (iconpath.equals("@drawable/ic_insert_drive_file_yellow_48dp")) {
                    appImage.setImageResource(R.drawable.ic_insert_drive_file_yellow_48dp);
                    appImage.setColorFilter(colorPrimaryDark);
                } else if (iconpath.equals("@drawable/ic_folder_black_24dp")) {
                    appImage.setImageResource(R.drawable.ic_folder_black_24dp);
                    appImage.setColorFilter(colorPrimary);
                } else if (iconpath.equals("@drawable/database_add")) {
                    // A marker that matches none of these leaves the image unchanged.
                    appImage.setImageResource(R.drawable.database_add);
                }
            }
        } catch (Exception e) {
            appImage.setImageResource(R.drawable.ic_folder_black_24dp);
            appImage.setColorFilter(colorPrimary);
            e.getLocalizedMessage();
            fname = "";
            fextra = "";
        }
        txtAppName.setText(fname);
        txtAppInfo.setText(fextra);
        return vi;
    }
}
