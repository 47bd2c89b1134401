/*
 * ListView adapter that shows one row per table column, built from maps keyed COL_NAME, COL_TYPE,
 * COL_notnull, COL_dflt and COL_pk. The row at cur_selected_pos is drawn with a light grey
 * background.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class NewTableSchemaExplorer extends BaseAdapter
{
    private Activity activity;
    private LayoutInflater inflater = null;

    private ArrayList<HashMap<String, String>> data = null;
    /**
     * Row to highlight; the new value shows only on views that getView draws afterwards.
     */
    public int cur_selected_pos = 0;

    public NewTableSchemaExplorer(Activity activity, ArrayList<HashMap<String, String>> data)
    {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
    }

    public int getCount()
    {
        if (data != null)
            return data.size();
        return 0;
    }

    public Object getItem(int pos)
    {
        return pos;
    }

    public long getItemId(int pos)
    {
        return pos;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = null;
        // Reuses the recycled row when there is one; otherwise it inflates a new row with no
        // parent.
        if (convertView == null)
        {
            vi = inflater.inflate(R.layout.list_tableschema, null);
        } else
        {
            vi = convertView;
        }

        // With null data getCount is 0, so this only guards direct calls and returns an unfilled
        // row.
        if (data == null)
            return vi;

        TextView colname = null;
        TextView colinfo = null;

        colname = (TextView) vi.findViewById(R.id.colname);
        colinfo = (TextView) vi.findViewById(R.id.colinfo);

        HashMap<String, String> col_kv;
        col_kv = data.get(position);
        colname.setText(col_kv.get("COL_NAME"));

        // Missing keys become the text "null" through string concatenation, for example "INTEGER
        // null null 1 ".
        String cinfo = "";
        cinfo = col_kv.get("COL_TYPE") + " ";
        cinfo = cinfo + col_kv.get("COL_notnull") + " ";
        cinfo = cinfo + col_kv.get("COL_dflt") + " ";
        cinfo = cinfo + col_kv.get("COL_pk") + " ";
        colinfo.setText(cinfo);

        // Both branches set a background, because a recycled view could still hold the highlight
        // from another position.
        if (position == cur_selected_pos)
        {
            colname.setBackgroundColor(Color.rgb(244, 244, 244));
            colinfo.setBackgroundColor(Color.rgb(244, 244, 244));

        } else
        {
            colname.setBackgroundResource(0);
            colinfo.setBackgroundColor(Color.TRANSPARENT);
        }

        return vi;
    }


}
