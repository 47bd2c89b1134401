/*
 * Flattens a row-by-column query result into a single run of TextView cells for a grid-style
 * adapter view, reading cells in row-major order. Each cell's width comes from a caller-supplied
 * list of per-column maximum widths indexed by column, so that list needs an entry for every
 * column of the first row.
 */
package com.quarelia.sqlitemasterpro2;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

    public class TableAdapter extends BaseAdapter {
        private Context mContext;
        SQLResults tbldata;
        ArrayList<Integer> colMaxWidths;
        
        public TableAdapter(Context c, SQLResults data, ArrayList<Integer> maxColWidths) {
            mContext = c;
        	tbldata = data;
        	colMaxWidths = maxColWidths;
        }

        public int getCount() {
        	//determine how many columns are in this rs
        	int nrows = tbldata.row.size();
        	int ncolumns = 0;
        	if (nrows > 0){
        		ncolumns = tbldata.row.get(0).size();
        	}        	
            // Total cell count, for example 4 rows of 3 columns gives 12; zero when there are no
            // rows.
            return ncolumns * nrows;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new TextView for each cell in data, dynamically determine columns
        public View getView(int position, View convertView, ViewGroup parent) {
        
		    TextView txtView = (TextView)convertView;
        	int ncolumns = 0;
        	int nrows = tbldata.row.size();
        	if (nrows > 0){
        		ncolumns = tbldata.row.get(0).size();
        	}   
        	
        	if ((nrows != 0) && (ncolumns != 0)){
			    if(convertView==null){
			        txtView = new TextView(mContext);
			    }   
			
		    	//determine current row, column based on position
			    int currow = position / ncolumns;
			    int curcol = position % ncolumns;
			    
			    String data = tbldata.row.get(currow).get(curcol);
		        txtView.setText(data);
		        
		        //For alternate color
		        if(currow % 2 == 0){
		        	txtView.setBackgroundColor(Color.rgb(184, 220, 204));
		        }else{
		        	txtView.setBackgroundColor(Color.rgb(255, 255, 255));
		        }
		        
		        int width = colMaxWidths.get(curcol);
		        
		        // Adds 5 to the column's maximum, so a maximum of 120 gives a width of 125.
		        txtView.setWidth(width + 5);
		        txtView.setHeight(35);
        	}else{
        		txtView = null;
        	}
        	
            return txtView;

        }
    }
