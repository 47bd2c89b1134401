/*
 * Supplies one TextView per column header to an adapter-backed view, taking the count from the
 * first result row's size and the header text from the result's column-name list. Headers
 * alternate between a tinted and a white background by position.
 */
package com.quarelia.sqlitemasterpro2;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ColheaderAdapter extends BaseAdapter {
    private Context mContext;
    SQLResults tbldata;

    public ColheaderAdapter(Context c, SQLResults data ) {
        mContext = c;
        tbldata = data;
    }

    /**
     * Zero when the result has no rows, even if column names are present; otherwise the number of
     * values in the first row.
     */
    public int getCount() {
    	int ncolumns = 0;
    	int nrows = tbldata.row.size();
    	if (nrows > 0){
    		ncolumns = tbldata.row.get(0).size();
    	}
    	if ((nrows == 0) || (ncolumns == 0)){
    		ncolumns = 0;
    	}
        return ncolumns;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new TextView for each column header 
    public View getView(int position, View convertView, ViewGroup parent) {
    
	    TextView txtView = (TextView)convertView;
	    if(convertView==null){
	        txtView = new TextView(mContext);
	    }   
	    
	    String data = tbldata.columns.get(position);
        txtView.setText(data);
        
        //For alternate color
        if(position % 2 == 0){
        	txtView.setBackgroundColor(Color.rgb(184, 220, 204));
        }else{
        	txtView.setBackgroundColor(Color.rgb(255, 255, 255));
        }
        return txtView;

    }
}
