/*
 * Lists a table's columns with their name, type, not-null flag, default value and primary-key
 * flag, one inflated row per column. buildData must be called with a table name first; it loads a
 * list of string maps from the database adapter, and until then the count is zero. Each row's cell
 * widths are copied from header TextViews found in the hosting activity, so the rows line up under
 * those headers. Primary-key columns are drawn in red.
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

public class TableSchemaExplorer extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String,String>> data = null;
	private LayoutInflater inflater=null;
    public AnyDBAdapter curdba=null;

	
	public TableSchemaExplorer(Activity act, AnyDBAdapter dba) {
        activity = act;
        curdba = dba;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void buildData(String tblname) {
		// An empty name leaves any previously loaded schema in place rather than clearing it.
		if (!"".equals(tblname)){
			data = curdba.buildSchema(tblname);
		}
	}
	
	public int getCount() {
		return (data != null)?data.size():0;
	}

	public Object getItem(int position) {
		// The position serves as both item and id, so callers get no schema map from here.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {  
	    View vi=convertView;
	    int txtcolor = Color.rgb(0 , 0, 0); // regular black  

        if(convertView==null){
            vi = inflater.inflate(R.layout.list_tableschema_dbdisplay, null);
        }

        //Obtain column row headers
        TextView txtDbDisplayColName = (TextView) this.activity.findViewById(R.id.txtDbDisplayColName);
    	int widName = txtDbDisplayColName.getWidth();
        TextView txtDbDisplayColType = (TextView) this.activity.findViewById(R.id.txtDbDisplayColType);
    	int widType = txtDbDisplayColType.getWidth();    	
        TextView txtDbDisplayColNotNull = (TextView) this.activity.findViewById(R.id.txtDbDisplayColNotNull);
    	int widNotNull = txtDbDisplayColNotNull.getWidth();    	
        TextView txtDbDisplayColDef = (TextView) this.activity.findViewById(R.id.txtDbDisplayColDef);
    	int widDef = txtDbDisplayColDef.getWidth();     	
        TextView txtDbDisplayColPk = (TextView) this.activity.findViewById(R.id.txtDbDisplayColPk);
    	int widPk = txtDbDisplayColPk.getWidth();    	

        TextView txtcolname = (TextView)vi.findViewById(R.id.colname);
	    TextView txtcoltype = (TextView)vi.findViewById(R.id.coltype);
	    TextView txtcolisnull = (TextView)vi.findViewById(R.id.colisnull);
	    TextView txtcoldfltval = (TextView)vi.findViewById(R.id.coldfltval);
	    TextView txtcolpk = (TextView)vi.findViewById(R.id.colpk);
	    
	    txtcolname.setWidth(widName);
	    txtcoltype.setWidth(widType);
	    txtcolisnull.setWidth(widNotNull);
	    txtcoldfltval.setWidth(widDef);
	    txtcolpk.setWidth(widPk);
	    
        HashMap<String,String> datalist = data.get(position);
        
        String isPk = datalist.get("COL_pk");
		// Flags are compared as strings: "1" becomes "Y" and turns the whole row red, and any
		// other value shows blank.
		if (isPk.equals("1")){
			isPk = "Y";
		    txtcolor = Color.rgb(255 , 0, 0); // red for PK fields
		}else{
			isPk = "";
		}

        String isNotNull = datalist.get("COL_notnull");
		// Not-null uses the same test but does not change the colour.
		if (isNotNull.equals("1")){
			isNotNull = "Y";
		}else{
			isNotNull = "";
		}
        
        //set values
        txtcolname.setText(datalist.get("COL_NAME"));
        txtcoltype.setText(datalist.get("COL_TYPE"));
        txtcolisnull.setText(isNotNull);		
	    txtcoldfltval.setText(datalist.get("COL_dflt"));
	    txtcolpk.setText(isPk);
	    
	    //change txt color if PK
	    txtcolname.setTextColor(txtcolor);
	    txtcoltype.setTextColor(txtcolor);
        txtcolisnull.setTextColor(txtcolor);    
        txtcoldfltval.setTextColor(txtcolor);
        txtcolpk.setTextColor(txtcolor);
        
        return vi;
	}
}
