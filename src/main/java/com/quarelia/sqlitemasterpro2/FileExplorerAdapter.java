/*
 * Lists one folder in a RecyclerView: subfolders, plus files that test as SQLite databases or end
 * in .xml, .prop, .txt or .csv. buildData reads the folder directly when Utils reports read
 * permission and through RootUtils otherwise. It then applies the search text, sorts folders first
 * and then by name, drops other files and the folder named like the app package, and gives each
 * kept row a serial_number. Rows are found by that number rather than by list position: taps pass
 * it to TabStorageFragment.loadSubFolderItems or showDataBaseMorePopUp, and getFullPath, getPath
 * and removeItem search for it. curroot holds the listed folder and is read by addItemToEnd and
 * getFullPath(int).
 */
package com.quarelia.sqlitemasterpro2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.sqlitemasterpro2.util.FileInfo;
import com.zach.salman.springylib.springyRecyclerView.SpringyAdapterAnimationType;
import com.zach.salman.springylib.springyRecyclerView.SpringyAdapterAnimator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * FileExplorerAdapter is an adapter class that lists the entries of the current folder
 * (sub folders, SQLite databases and text-like files).
 */

public class FileExplorerAdapter  extends RecyclerView.Adapter<FileExplorerAdapter.MyViewHolder> {
    private Activity activity;
    private LayoutInflater inflater = null;
    TabStorageFragment storage;
    /**
     * Rows in display order; after a build the serial numbers run 0, 1, 2… but can stop matching
     * positions once removeItem or addItemToEnd has changed the list.
     */
    private ArrayList<FileInfo> data = new ArrayList<FileInfo>();
    /**
     * Folder that data describes; set by buildData and used to rebuild full paths from the bare
     * names.
     */
    String curroot = new String("/");

    private SpringyAdapterAnimator mAnimator;

    public FileExplorerAdapter(
            Activity a,
            TabStorageFragment storage,
            String root,
            String sf,
            RecyclerView recyclerView) {
        activity = a;
        this.storage = storage;
        curroot = root;
        // Data is built for root before the animator exists; an sf of "" means no name filter.
        buildData(curroot, sf);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Creating an SpringyAdapterAnimator to animate the views on this screen
        mAnimator = new SpringyAdapterAnimator(recyclerView);
        mAnimator.setSpringAnimationType(SpringyAdapterAnimationType.SLIDE_FROM_BOTTOM);
        // Set initial delay
        mAnimator.setInitDelay(0);
        // Set per item animation delay
        mAnimator.setPerItemGap(10);
        mAnimator.addConfig(55, 15);

    }

    /**
     * An unreadable path reports a fixed 51200 bytes without touching the file, so it passes
     * buildData's 512-byte minimum and still gets the SQLite check. Directories report 0.
     */
    public long getFileLength(String fpath)
    {
        long flen = 0;

        if (Utils.hasReadPermission(fpath, activity) == false)  {
            flen = 1024 * 50;
            return flen;
        }

        File f = new File(fpath);
        if (f.isDirectory()) {
            return  flen;
        }
        return f.length();
    }

    /**
     * Takes the largest power of 1024 not above size by logarithms: 1536 gives exp 1 and "1.5 KB",
     * and 3145728 gives exp 2 and "3.0 MB". Sizes under 1024 print as bytes, e.g. "512B". The
     * prefix string covers K to T only.
     */
    public String getFileLengthHuman(long size) {
        if(size < 1024) return size+"B";
        int exp = (int) (Math.log(size) / Math.log(1024));
        String pre = "" + "KMGT".charAt(exp - 1);
        return String.format("%.1f %sB", size / Math.pow(1024, exp), pre);
    }

    /**
     * Returns null for a hidden entry when showhidden is false, and callers treat null as "skip".
     * Whether the entry is a folder and its date are read before the hidden test, and islink is
     * always false here.
     */
    public FileInfo makeNodeEntry(String f, String bp, boolean showhidden) {
        FileInfo node = new FileInfo();
        node.name = f;
        //path omitted, +bp to the filename to get it
        String fullpath;

        Log.v("f: ", node.name);

        if (bp.equals("/")) {
            fullpath = "/"+node.name;
        } else {
            fullpath = bp + "/"+node.name;
        }

        node.isdir = isDirectory1(fullpath);
        node.islink = false;
        node.date = getModTime(fullpath);

        if (!showhidden) {
            if (isHiddenFile(fullpath)) {
                return null;
            }
        }

        node.size = getFileLength(fullpath);
        node.perm = getPermission(fullpath);
        node.readperm = Utils.hasReadPermission(fullpath, activity);
        return node;
    }

    /**
     * Returns an empty list, never null, when path is not a directory, cannot be listed or is
     * empty. Entries come unsorted in File.list order; buildData sorts them.
     */
    public ArrayList<FileInfo> getChildFilesListFull(String path, boolean showhidden)
    {
        File f;
        ArrayList<FileInfo> ret = new ArrayList<FileInfo>();
        f = new File(path);
        if (f.isDirectory() == false) {
            return ret;
        }

        String[] lfs = f.list();
        if (lfs == null) {
            return ret;
        }

        if (lfs.length == 0) {
            return ret;
        }

        List<String> entryList = Arrays.asList(lfs);

        for (int i = 0; i < entryList.size(); i++) {
            FileInfo node;
            node = makeNodeEntry(entryList.get(i), path, showhidden);

            if (node == null) continue;
            ret.add(node);
        }
        return ret;
    }

    /**
     * For a missing file, lastModified is 0, so the text shows the epoch in the default time zone.
     */
    public String getModTime(String fname)
    {
        File f = new File(fname);
        Date lastModDate = new Date(f.lastModified());
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return  format.format(lastModDate);
    }

    public boolean isHiddenFile(String fname)
    {
        File f = new File(fname);
        return f.isHidden();
    }
    /**
     * Builds a four-character string in ls style: a type letter, then r, w and x for this app's
     * own access. For example, a readable, writable folder that can be entered gives "drwx", and a
     * file that is only readable gives "-r--".
     */
    public String getPermission(String fname) {
        StringBuilder sb;
        String str = "";

        File f = new File(fname);
        if (f.isDirectory()) {
            sb = new StringBuilder(str);
            sb.append("d");
            str = sb.toString();
        } else {
            sb = new StringBuilder(str);
            sb.append("-");
            str = sb.toString();
        }

        if (f.canRead()) {
            sb = new StringBuilder(str);
            sb.append("r");
            str = sb.toString();
        } else {
            sb = new StringBuilder(str);
            sb.append("-");
            str = sb.toString();
        }

        if (f.canWrite()) {
            sb = new StringBuilder(str);
            sb.append("w");
            str = sb.toString();
        } else {
            sb = new StringBuilder(str);
            sb.append("-");
            str = sb.toString();
        }

        if (f.canExecute()) {
            sb = new StringBuilder(str);
            sb.append("x");
            str = sb.toString();
        } else {
            sb = new StringBuilder(str);
            sb.append("-");
            str = sb.toString();
        }
        return str;
    }

    /**
     * Without read permission the answer comes from RootUtils, which also receives flistbuf;
     * otherwise only File.isDirectory is used, as in isDirectory1.
     */
    public boolean isDirectory(String fname, StringBuffer flistbuf)
    {
        if (Utils.hasReadPermission(fname, activity) == false) {
            return RootUtils.isDirectory(activity, fname, flistbuf);
        }

        File f = new File(fname);
        if (f.isDirectory()) {
            return true;
        }
        return false;
    }

    public boolean isDirectory1(String fname)
    {
        File f = new File(fname);
        if (f.isDirectory()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first path segment of sdpath below rpath. For example, "/storage/emulated/0"
     * under "/storage" leaves "/emulated/0", loses its leading slash and is cut at the next slash
     * to "emulated". Under "/" the same path gives "storage". Gives "" when rpath is not contained
     * or nothing follows it.
     */
    public String getChildFromSDCardPath(String sdpath, String rpath)
    {
        String retVal = "";
        if (sdpath.contains(rpath)) {
            if (sdpath.length() > 1)  {
                retVal = sdpath.substring(sdpath.indexOf(rpath) + rpath.length());
            }
            if (rpath.equals("/") == false) {
                if (retVal.length() > 0) {
                    retVal = retVal.substring(1);
                }
            }
            if (retVal.length() == 0) {
                return "";
            }
            int pos = retVal.indexOf("/");
            if (pos >= 0) {
                retVal = retVal.substring(0, pos);
            }
        }

        return retVal;
    }

    /**
     * Clears data before rebuilding. Returns false, leaving data empty, only when nothing was
     * found and root is not part of the external storage path. If root is part of that path, one
     * placeholder folder row for the next segment is added so the user can still walk down, e.g.
     * root "/storage" shows "emulated".
     */
    public boolean buildData(String root, String sf)
    {
        FileInfo node;
        data.clear();
        ArrayList<FileInfo> data1;
        String temp ;

        if (Utils.hasReadPermission(root, activity))  {
            data1 = getChildFilesListFull(root, Utils.conf_get_ShowHiddenFiles(activity));
        } else  {
            data1 = RootUtils.getChildFilesListFull(activity, root);
        }

        if (sf.equals("") == false) {
            ArrayList<FileInfo> filteredList = new ArrayList<FileInfo>();
            for (int i = 0; i < data1.size(); i++) {
                // Only the entry name is lowercased; sf is matched as passed in.
                if (data1.get(i).name.toLowerCase().contains(sf) == true) {
                    filteredList.add(data1.get(i));
                }
            }
            data1 = filteredList;
        }

        curroot = root;

        if ((data1 == null) || (data1.size() == 0)) {
            String spath = Environment.getExternalStorageDirectory().toString();
            if (spath.contains(curroot) == false) {
                return false;
            }

            node = new FileInfo();
            node.name = getChildFromSDCardPath(spath, root);
            node.isdir = true;
            node.date = "----/--/-- --:--";
            node.size = 0;//size
            node.perm = "---";//perm
            node.serial_number = 0;
            data.add(node);

            return true;
        }

        // Sorting comes before numbering, so serial numbers follow display order.
        Collections.sort(data1, new SortFilesDirFirst());
        int serno = 0;
        for (int i = 0; i < data1.size(); i++) {
            node = data1.get(i);
            temp = node.name;

            String fullpath = getFullPath(root, temp);

            boolean isSQLite = false;
            if (node.isdir == false) {
                // Only files of at least 512 bytes are probed. The shared gdba adapter is created
                // on first need, and unreadable files are tested through RootUtils using the app
                // temp folder.
                if (getFileLength(fullpath) >= 512) {
                    if (SQLiteMaster.gdba == null)  {
                        SQLiteMaster.gdba = new AnyDBAdapter(activity.getApplicationContext());
                    }
                    if (node.readperm) {
                        isSQLite = SQLiteMaster.gdba.isSQLiteDB(fullpath);
                    } else  {
                        String tmpdir = Utils.getAppTempDir(activity);
                        isSQLite = RootUtils.isSQLIiteDB(node.name, fullpath, tmpdir, activity);
                    }
                }

                // Files that are neither SQLite nor one of the four extensions are skipped and get
                // no serial number.
                if (isSQLite || temp.endsWith(".xml") || temp.endsWith(".prop") || temp.endsWith(".txt") || temp.endsWith(".csv"))
                {
                } else {
                    continue;
                }
            }

            if (node.isdir == true) {
                // A folder whose name equals the app package name is hidden from the list.
                if (temp.equals(Utils.getPkgName(activity))) {
                    continue;
                }
            }
            node.serial_number = serno++; // increment the serial number
            data.add(node);

        }
        return true;
    }

    @Override
    public int getItemCount(){
        return data.size();
    }

    public class SortFilesDirFirst implements Comparator<FileInfo>
    {
        public int compare(FileInfo a, FileInfo b)
        {
            // Any folder sorts before any file; within each group names compare case-sensitively,
            // so "B" comes before "a".
            if ((a.isdir == true) && (b.isdir == false)) {
                return -1;
            }
            if ((a.isdir == false) && (b.isdir == true)) {
                return 1;
            }
            return a.name.compareTo(b.name);
        }
    }

    /**
     * Returns the list position removed, for the caller to notify, or -1 when no row has that
     * number; other rows keep their numbers.
     */
    public int removeItem(int serno) {
        for (int i = 0; i < data.size(); i++) {
            if (serno == data.get(i).serial_number) {
                data.remove(i);
                return i;
            }
        }
        return -1;
    }

    public int addItemToEnd(String f) {
        FileInfo node;
        //Assuming data is sorted in ascending order
        boolean showhidden = Utils.conf_get_ShowHiddenFiles(activity);
        // The new row is added at the end without re-sorting and without the SQLite or extension
        // filter. Its number is the last row's plus one, e.g. after numbers 0 to 4 it gets 5.
        // Returns -1 when the entry is hidden and hidden files are off.
        node = makeNodeEntry(f, curroot, showhidden);
        if (node != null) {
            if (data.size() > 0) {
                FileInfo n = data.get(data.size()-1);
                node.serial_number = n.serial_number+1;
            } else {
                node.serial_number = 0;
            }
            data.add(node);
            return data.size()-1;
        }
        return -1;
    }

    /**
     * Joins curroot with the matching row's name; returns "/" when no row has that number.
     */
    public String getFullPath(int serno) {
        for (int i = 0; i < data.size(); i++) {
            if (serno == data.get(i).serial_number) {
                FileInfo n = data.get(i);
                String fullpath;
                if (curroot.equals("/")) {
                    fullpath = "/"+n.name;
                } else {
                    fullpath = curroot+"/"+n.name;
                }
                return fullpath;
            }
        }
        return "/";
    }

    /**
     * Returns only the bare name of the row, or "" when the number is unknown.
     */
    public String getPath(int serno) {
        for (int i = 0; i < data.size(); i++) {
            if (serno == data.get(i).serial_number) {
                return data.get(i).name;
            }
        }
        return "";
    }

    public String getFullPath(String p, String f) {
        if (p.equals("/")) {
            return  "/"+f;
        } else {
            return p+"/"+f;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView ll;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll = (CardView) itemView;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ImageView imgFileType = (ImageView)holder.ll.findViewById(R.id.list_image);
        ImageView imgNoReadPerm = (ImageView)holder.ll.findViewById(R.id.list_image2);
        TextView txtName = (TextView)holder.ll.findViewById(R.id.filename);
        TextView txtSize = (TextView)holder.ll.findViewById(R.id.filesize);
        TextView txtPerm = (TextView)holder.ll.findViewById(R.id.fileinfoperm);
        TextView txtDate = (TextView)holder.ll.findViewById(R.id.fileinfo);
        ImageView imgv = (ImageView)holder.ll.findViewById(R.id.imgStorageFileMore);
        FileInfo n1;

        // Every field is reset on bind because recycled holders keep the text, visibility and tint
        // of their last row.
        n1 = data.get(position);
        txtName.setText(n1.name);
        String s;
        if (n1.isdir == true) {
            s = "Directory";
            txtSize.setText(s);
            imgv.setVisibility(View.GONE);
        } else {
            s = getFileLengthHuman(n1.size);
            txtSize.setText(s);
            imgv.setVisibility(View.VISIBLE);
        }

        txtPerm.setText(n1.perm);
        txtDate.setText(n1.date);
        // Clears any earlier tint, since database icons are drawn without one while folder and
        // text icons get the theme colour.
        imgFileType.clearColorFilter();
        // get Activity's Theme
        Resources.Theme theme =  activity.getTheme();
        TypedValue typedValue = new TypedValue();
        // get color
        theme.resolveAttribute(R.attr.customIconAttributeColor, typedValue, true);
        int color = typedValue.data;

        // The no-read-permission marker is hidden first and shown again only for unreadable
        // folders.
        imgNoReadPerm.setVisibility(View.INVISIBLE);
        if (n1.isdir == true) {

            imgFileType.setImageResource(R.drawable.ic_folder_black_36dp);
            imgFileType.setColorFilter(color);
            if (n1.readperm == false) {
                imgNoReadPerm.setVisibility(View.VISIBLE);
            }

        } else if (n1.name.endsWith(".xml") || n1.name.endsWith(".prop") || n1.name.endsWith(".txt") || n1.name.endsWith(".csv")) {
            imgFileType.setImageResource(R.drawable.ic_insert_drive_file_black_48dp);
            imgFileType.setColorFilter(color);
        } else {
            imgFileType.setImageResource(R.drawable.database_add);
        }

        View ll = holder.ll.findViewById(R.id.llrStorageFileFull);
        // The tag carries the serial number rather than the position, so a click still finds the
        // right row after removals shift positions.
        ll.setTag(n1.serial_number);
        ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int serno;
                serno = (int) v.getTag();
                storage.loadSubFolderItems(serno);
            }
        });

        imgv.setTag(n1.serial_number);
        imgv.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                int serno;
                serno = (int) v.getTag();
                storage.showDataBaseMorePopUp(v, serno);
            }
        } );
    }
}
