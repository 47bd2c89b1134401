/*
 * Backs a RecyclerView whose rows come from one of two sources: a list of InfoObject apps (mode 0)
 * or a directory listing under a root path (mode 1). Each row is a string map, and the
 * position-based getters read its keys. In directory mode, buildData asks RootUtils for the
 * children and keeps folders, files RootUtils reports as SQLite databases, and
 * .xml/.prop/.txt/.csv files, after a leading ".." row. onBindViewHolder picks each row's icon
 * from the mode and the "ficon" marker. A row click sends its position back to the listener.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zach.salman.springylib.springyRecyclerView.SpringyAdapterAnimationType;
import com.zach.salman.springylib.springyRecyclerView.SpringyAdapterAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class HotAppExplorerAdapter extends RecyclerView.Adapter<HotAppExplorerAdapter.MyViewHolder>
{
    /**
     * Receives the adapter position of a tapped row; that position can be passed to getFullPath,
     * getFileName, getDatadir or isFolder.
     */
    public interface HotAppExplorerAdapterClick
    {
        void appOnItemClickListener(int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The inflated item root is cast to CardView, so list_hotapps must have a CardView as its
         * root view or the constructor throws ClassCastException.
         */
        public CardView ll;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            this.ll = (CardView) itemView;
        }
    }

    private Activity activity;
    private LayoutInflater inflater = null;
    /**
     * Rows are keyed by "fname", "finfo", "datadir", "ficon", "parent" and "fullpath"; each
     * buildData call swaps in a whole new list rather than editing this one.
     */
    private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    /**
     * Set by whichever buildData overload ran last, and read in onBindViewHolder to choose app
     * icons or file icons.
     */
    int mode = 0; // 0=apps ,1 = internal
    String approot = "";
    String datadir = "";
    String appname = "";

    HotAppExplorerAdapterClick listener;
    private SpringyAdapterAnimator mAnimator;

    public void setDataDir(String datadir_)
    {
        datadir = datadir_;
    }

    public String getDataDir()
    {
        return datadir;
    }

    /**
     * Only app-mode rows carry "finfo", so directory rows return null here.
     */
    public String getFileInfo(int pos)
    {
        HashMap<String, String> item = data.get(pos);
        return item.get("finfo");
    }

    public void setAppName(String name)
    {
        appname = name;
    }

    public String getAppName()
    {
        return appname;
    }

    public int getMode()
    {
        return mode;
    }

    public String getCurrentRoot()
    {
        return approot;
    }

    public String[] getChildFilesList(String parent_path)
    {
        return RootUtils.getChildFilesList(activity, parent_path);
    }

    //check file is folder
    public boolean isDirectory(String full_file_path, StringBuffer user_out_stderr)
    {
        return RootUtils.isDirectory(activity, full_file_path, user_out_stderr);
    }

    /**
     * Cuts at the last slash: "/data/data/pkg" gives "/data/data", while "/data" (slash at index
     * 0) and a root with no slash both fall back to "/".
     */
    public String getParentOfCurrentRoot()
    {
        String root_ = getCurrentRoot();
        int idx = root_.lastIndexOf("/");
        String parent = "/";
        if (idx > 0)
        {
            parent = root_.substring(0, idx);
        }
        return parent;
    }

    /**
     * Directory-mode constructor; activity must be assigned before buildData because the listing
     * and type checks use it.
     */
    public HotAppExplorerAdapter(Activity a, HotAppExplorerAdapterClick listener, String root, RecyclerView recyclerView)
    {
        activity = a;
        buildData(root);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;

        mAnimator = new SpringyAdapterAnimator(recyclerView);
        mAnimator.setSpringAnimationType(SpringyAdapterAnimationType.SLIDE_FROM_BOTTOM);
        mAnimator.setInitDelay(100);
        mAnimator.addConfig(50, 15);

    }

    /**
     * App-mode constructor; same setup with a shorter start delay and an explicit per-item gap for
     * the slide-in animation.
     */
    public HotAppExplorerAdapter(Activity a, HotAppExplorerAdapterClick listener, ArrayList<InfoObject> data, RecyclerView recyclerView)
    {
        activity = a;
        buildData(data);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        mAnimator = new SpringyAdapterAnimator(recyclerView);
        mAnimator.setSpringAnimationType(SpringyAdapterAnimationType.SLIDE_FROM_BOTTOM);
        mAnimator.setInitDelay(50);
        mAnimator.setPerItemGap(55);
        mAnimator.addConfig(55, 15);

    }


    /**
     * Creates the app temp directory if it is missing, then returns the row's "datadir"; the
     * mkdirs result is ignored, and directory rows return null.
     */
    public String getDatadir(int pos)
    {
        String tempDir = Utils.getAppTempDir(activity);
        File dirObj = new File(tempDir);
        if (!dirObj.exists())
        {
            dirObj.mkdirs();
        }

        HashMap<String, String> item = data.get(pos);
        return item.get("datadir");
    }

    public String getFileName(int pos)
    {
        HashMap<String, String> item = data.get(pos);
        return item.get("fname");
    }


    /**
     * The ".." row is stored with the folder marker, so it counts as a folder too.
     */
    public boolean isFolder(int pos)
    {
        HashMap<String, String> item = data.get(pos);
        boolean res = false;
        if (item.get("ficon").equals("@drawable/ic_folder_black_24dp"))
        {
            res = true;
        }
        return res;
    }

    public String getFullPath(int pos)
    {
        HashMap<String, String> item = data.get(pos);
        return item.get("fullpath");
    }


    public void buildData(String root)
    {
        mode = 1;
        ArrayList<HashMap<String, String>> datatemp_ = new ArrayList<HashMap<String, String>>();
        approot = root;
        // An empty or null listing leaves only the ".." row below.
        String[] list_files = getChildFilesList(root);

        // first entry is ".." for moving up
        String parent_di = "..";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fname", parent_di);
        map.put("ficon", "@drawable/ic_folder_black_24dp");
        map.put("parent", root);
        map.put("fullpath", root);

        datatemp_.add(map);

        if (list_files == null || list_files.length == 0)
        {
            data = datatemp_;
            return;
        }

        for (String item : Arrays.asList(list_files))
        {
            map = new HashMap<String, String>();
            map.put("fname", item);

            StringBuffer user_out_stderr = new StringBuffer("");


            // Each child costs a directory check, and non-folders also a database check, so
            // building a large folder does one or two RootUtils calls per entry.
            if (isDirectory(root + "/" + item, user_out_stderr))
            {
                map.put("ficon", "@drawable/ic_folder_black_24dp");
            } else
            {
                String tmpdir = Utils.getAppTempDir(activity);
                if (RootUtils.isSQLIiteDB(item, root + "/" + item, tmpdir, activity))
                {
                    map.put("ficon", "@drawable/database_add");
                } else if (item.endsWith(".xml") || item.endsWith(".prop") || item.endsWith(".txt") || item.endsWith(".csv"))
                    map.put("ficon", "@drawable/ic_insert_drive_file_yellow_48dp");
                else
                    continue;
            }

            map.put("parent", root);
            // Paths are joined with a plain "/": a root of "/" yields "//name".
            map.put("fullpath", root + "/" + item);

            datatemp_.add(map);
        }
        data = datatemp_;
    }

    public void buildData(ArrayList<InfoObject> data_raw)
    {
        // App rows get no "ficon", "parent" or "fullpath".
        mode = 0;
        ArrayList<HashMap<String, String>> data_temp = new ArrayList<HashMap<String, String>>();

        for (int x = 0; x < data_raw.size(); x++)
        {
            HashMap<String, String> map = new HashMap<String, String>();
            InfoObject item_ = data_raw.get(x);
            map.put("fname", item_.appname);
            map.put("finfo", item_.pname);
            map.put("datadir", item_.datadir);
            data_temp.add(map);
        }
        data = data_temp;
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    public Object getItem(int pos)
    {
        // Returns the position itself, not the row map.
        return pos;
    }

    @Override
    public long getItemId(int pos)
    {
        return pos;
    }

    // create a new view
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates through the parent's context; the inflater field is not used here.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_hotapps, parent, false);
        return new HotAppExplorerAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        ImageView image = null;
        TextView appnametv = null;
        TextView pnametv = null;
        String appname = "";
        String pname = "";

        image = (ImageView) holder.ll.findViewById(R.id.hotapp_image);
        appnametv = (TextView) holder.ll.findViewById(R.id.hotappname);
        pnametv = (TextView) holder.ll.findViewById(R.id.hotappinfo);
        HashMap<String, String> item = data.get(position);
        appname = item.get("fname");
        pname = item.get("finfo");

        Resources.Theme theme = activity.getTheme();
        TypedValue typedValue = new TypedValue();
        // One TypedValue is reused for both theme lookups; each colour is copied out before the
        // next resolveAttribute overwrites it.
        theme.resolveAttribute(R.attr.customIconAttributeColor, typedValue, true);
        int customIconAttributeColor = typedValue.data;

        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        int colorPrimaryDark = typedValue.data;

        // Recycled views may still carry a tint from an earlier row; app icons and database_add
        // are drawn untinted.
        image.clearColorFilter();

        try
        {
            if (mode == 0)
            {
                // The special settings id has no installed package, so it gets the bundled
                // database drawable instead of a PackageManager lookup.
                if (pname.equals(Utils.SETTINGS_GLOBAL_NEW_ID))
                {
                    image.setImageResource(R.drawable.database);
                } else
                {
                    // getApplicationInfo throws NameNotFoundException for a package that is not
                    // installed, which lands in the catch below.
                    image.setImageDrawable(activity.getPackageManager().getApplicationInfo(pname, 0).loadIcon(activity.getPackageManager()));
                }
            } else
            {

                String fileicon = item.get("ficon");
                if (fileicon.equals("@drawable/ic_insert_drive_file_yellow_48dp"))
                {
                    image.setImageResource(R.drawable.ic_insert_drive_file_yellow_48dp);
                    image.setColorFilter(colorPrimaryDark);
                } else if (fileicon.equals("@drawable/ic_folder_black_24dp"))
                {
                    image.setImageResource(R.drawable.ic_folder_black_24dp);
                    image.setColorFilter(customIconAttributeColor);
                } else if (fileicon.equals("@drawable/database_add"))
                {
                    image.setImageResource(R.drawable.database_add);
                }
            }
        } catch (Exception e)
        {
            String er = e.getLocalizedMessage();
            int resource_id = R.drawable.ic_folder_black_24dp;
            image.setImageResource(resource_id);
            image.setColorFilter(customIconAttributeColor);
            appname = "";
            pname = "";
        }

        appnametv.setText(appname);
        pnametv.setText(pname);

        final View rowView = holder.ll.findViewById(R.id.llHotapp);
        // The position is captured at bind time in the tag and read back on click.
        rowView.setTag(position);
        rowView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                int position = (Integer) view.getTag();
                listener.appOnItemClickListener(position);
            }
        });

    }

}
