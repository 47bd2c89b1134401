/*
 * Adapter for DataBaseDisplay that lists a database's schema objects through AnyDBAdapter: tables
 * with row counts, then views, triggers and indexes. buildData builds every row from
 * listSqliteMasterItems one type at a time, then narrows the list by name prefix when a search
 * string is given. Each row holds "tblname", "tblinfo" and "tbltype"; getView maps the type to an
 * icon and wires two row buttons back to the activity, with the row position as the view tag.
 */
package com.quarelia.sqlitemasterpro2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class DBExplorer extends BaseAdapter {
    private DataBaseDisplay activity;
    /**
     * Replaced by each buildData call.
     */
    public ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    /**
     * Reset to 0 only when buildData runs without a filter; a filtered build leaves it unchanged.
     */
    public int selectedItem = 0;

    public DBExplorer(DataBaseDisplay act, AnyDBAdapter anydbadapter, String filterdata) {
        activity = act;
        buildData(anydbadapter, filterdata);
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getTableName(int position) {
        HashMap<String, String> rec1 = data.get(position);
        return rec1.get("tblname");
    }

    // populate the  model and build the list
    public void buildData(AnyDBAdapter anydbadapter, String searchdata) {
        HashMap<String, String> rec = new HashMap<String, String>();
        ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
        // Tables come first, and each row count is queried separately, giving "tblinfo" such as
        // "12 rows".
        ArrayList<String> tablesList = anydbadapter.listSqliteMasterItems("table");
        for (int i = 0; i < tablesList.size(); i++) {
            rec = new HashMap<String, String>();
            rec.put("tblname", tablesList.get(i).toString());
            rec.put("tblinfo", anydbadapter.getTableRowCount(tablesList.get(i).toString()) + " rows");
            rec.put("tbltype", "table");
            resultList.add(rec);
        }

        ArrayList<String> viewsList = anydbadapter.listSqliteMasterItems("view");
        for (int i = 0; i < viewsList.size(); i++) {
            rec = new HashMap<String, String>();
            rec.put("tblname", viewsList.get(i).toString());
            rec.put("tblinfo", "view");
            rec.put("tbltype", "view");
            resultList.add(rec);
        }

        ArrayList<String> triggersList = anydbadapter.listSqliteMasterItems("trigger");
        for (int i = 0; i < triggersList.size(); i++) {
            rec = new HashMap<String, String>();
            rec.put("tblname", triggersList.get(i).toString());
            rec.put("tblinfo", "trigger");
            rec.put("tbltype", "trigger");
            resultList.add(rec);
        }

        ArrayList<String> indexesList = anydbadapter.listSqliteMasterItems("index");
        for (int i = 0; i < indexesList.size(); i++) {
            rec = new HashMap<String, String>();
            rec.put("tblname", indexesList.get(i).toString());
            rec.put("tblinfo", "index");
            rec.put("tbltype", "index");
            resultList.add(rec);
        }
        // The filter lowercases each name and tests it against searchdata as given, so "us"
        // matches "Users". Matching rows keep their table, view, trigger and index order.
        data = new ArrayList<HashMap<String, String>>();
        // An empty search string keeps every row.
        if (!searchdata.equals("")) {
            for (int i = 0; i < resultList.size(); i++) {
                rec = resultList.get(i);
                if (rec.get("tblname").toLowerCase().startsWith(searchdata)) {
                    data.add(rec);
                }
            }
        } else {
            selectedItem = 0;
            data = resultList;
        }
    }

    public int getCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the row's name, or null when the list is empty.
     */
    public String getDataFrom(int position, String itemtype) {
        String tablename = null;
        if (getCount() > 0) {
            HashMap<String, String> rec = data.get(position);
            tablename = rec.get("tblname");
        }
        return tablename;
    }

    /**
     * Returns "table", "view", "trigger" or "index" for the row, or null when the list is empty.
     */
    public String getDataTypeFrom(int position) {
        String tbltype = null;
        if (getCount() > 0) {
            HashMap<String, String> rec = data.get(position);
            tbltype = rec.get("tbltype");
        }
        return tbltype;
    }

    // build the view for each row
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_tablesrow, null);
        if (data == null)
            return (vi);
        TextView txtName = (TextView) vi.findViewById(R.id.filename);
        TextView txtInfo = (TextView) vi.findViewById(R.id.fileinfo);
        ImageView itemImage = (ImageView) vi.findViewById(R.id.list_image);
        HashMap<String, String> rec = this.data.get(position);
        txtName.setText(rec.get("tblname"));
        txtInfo.setText(rec.get("tblinfo"));

        String tbltype = rec.get("tbltype");
        if (tbltype.equals("table")) {
            itemImage.setImageResource(R.drawable.ic_grid_on_blue_24dp);
        } else if (tbltype.equals("view")) {
            itemImage.setImageResource(R.drawable.ic_view_week_black_24dp);
        } else if (tbltype.equals("trigger")) {
            itemImage.setImageResource(R.drawable.ic_alarm_add_black_24dp);
        } else if (tbltype.equals("index")) {
            itemImage.setImageResource(R.drawable.ic_format_list_numbered_black_24dp);
        }

        // Tag and listener are set again on every bind, so a recycled row reports its current
        // position; showTableSchemaClick receives that position index.
        ImageView opentable = (ImageView) vi.findViewById(R.id.imgDBDisplaySchema);
        opentable.setTag(position);
        opentable.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.showTableSchemaClick((Integer) v.getTag());
            }
        });

        // The clicked view itself is passed on, and its tag holds the row position for the popup.
        ImageView imgDBDisplayMore = (ImageView) vi.findViewById(R.id.imgDBDisplayMore);
        imgDBDisplayMore.setTag(position);
        imgDBDisplayMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showDataBaseMorePopUp(v);
            }
        });

        return vi;
    }
}
