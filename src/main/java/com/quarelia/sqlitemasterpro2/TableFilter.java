/*
 * Lets the user pick a column, a comparison and a value for one table, then returns a SQL where
 * clause plus the chosen column, operator and value to the caller through the result intent.
 * onCreate reads the previous filter from the intent extras, loads column names and types through
 * SQLiteMaster.gdba and fills the column spinner. The column spinner's listener rebuilds the
 * operator spinner and input type for each selection, and the OK button runs buildWhereClause on
 * the current choices. tbltypes is indexed by column spinner position, and spnColOps only exists
 * once that listener has run.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableFilter extends Activity {

	String filter_tblname = "";
	String filter_colname = "";
	String filter_colop = "";
	String filter_colval = "";
	String filter_fistsearch = "";
	ArrayList<Integer> tbltypes;
	String strWhere = new String("");
	
	Spinner spnColNames = null;
	Spinner spnColOps = null;
	int poscol = 0;
	
	/**
	 * Builds the clause from the selected column, operator and typed value; text values have
	 * single quotes doubled and are wrapped in quotes, e.g. column name, contains, O'Neil gives `
	 * where "name" like '%O''Neil%'`, while age, >=, 30 gives ` where "age" >= 30`. The result
	 * starts with a space, and is empty for blob or null columns.
	 */
	public String buildWhereClause() {
		String whclause = "";
		int pos = spnColNames.getSelectedItemPosition();
		EditText edttblfilter_val = (EditText)findViewById(R.id.edttblfilter_val);	
		String value = edttblfilter_val.getText().toString();
		// Valid because tbltypes and the spinner's column list both come from the same tblinfo in
		// onCreate, in the same order.
		int type = tbltypes.get(pos);
		if ((type == SQLiteConstants.FIELD_TYPE_BLOB) || (type == SQLiteConstants.FIELD_TYPE_NULL)) {
			return "";
		}
		if (type == SQLiteConstants.FIELD_TYPE_STRING) {
        	//text add ' '
			whclause = "\"" + spnColNames.getSelectedItem().toString() + "\" ";
        	value = value.replace("'", "''");
        	if (spnColOps.getSelectedItem().toString().equals("contains")) {
        		whclause = whclause + "like '%" + value + "%'";
        	}
        	else {
        		whclause = whclause + spnColOps.getSelectedItem().toString() + " '" + value + "'";
        	}
        }
        else {
            // Non-text values are appended unquoted and unescaped, so the clause is only valid
            // when the field holds a number; an empty field has no operand, so like types 4 and
            // 0 it gives no clause and the filter is dropped.
            if (value.equals("")) {
            	return "";
            }
            whclause = "\"" + spnColNames.getSelectedItem().toString() + "\" ";
            whclause = whclause + spnColOps.getSelectedItem().toString() + " " +  value;            
        }		
		whclause =  " where " + whclause;
		return whclause;
	}
	
	/**
	 * Saves the checkbox state as the string "true" or "false"; onCreate reads it back through
	 * conf_get_SearchHistoryCheck to decide whether the passed value is kept.
	 */
	public void onTblFilterCheckboxRememberClicked(View view) {
	    boolean checked = ((CheckBox) view).isChecked();
	    if (checked == true) {
	    	Utils.conf_set_SearchHistoryCheck("true", this);
	    }
	    else {
	    	Utils.conf_set_SearchHistoryCheck("false", this);
	    }	    
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tablefilter);
		
	    ActionBar actionBar = getActionBar();
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
	    ViewGroup actionBarLayout =  (ViewGroup)getLayoutInflater().inflate(R.layout.actionbar_tabledatafilter, null);
	    actionBar.setCustomView(actionBarLayout);

	    Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/BIG JOHN.otf");
	    TextView txtTitle = (TextView)findViewById(R.id.tabledatafilter_title_text);
	    txtTitle.setTypeface(typeFace);
	    	
	    Bundle extras = getIntent().getExtras();
	    filter_tblname = extras.getString("filter_tblname" );
	    filter_colname = extras.getString("filter_colname" );
	    filter_colop = extras.getString("filter_colop" );
	    filter_colval = extras.getString("filter_colval" );
	    filter_fistsearch = extras.getString("filter_fistsearch" );
	    
	    ArrayList<HashMap<String, String>> tblinfo = SQLiteMaster.gdba.buildSchema(filter_tblname);
	    
	    ArrayList<String> tbl_columns = SQLiteMaster.gdba.getTblColumns(tblinfo);
	    tbltypes = SQLiteMaster.gdba.getTblTypes(tblinfo);
	    
	    spnColNames = (Spinner) findViewById(R.id.tblfilter_spinner_colnames);
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_text, tbl_columns);
	    spnColNames.setAdapter(dataAdapter);
	    
	    // The stored setting drives both the checkbox and whether the previous value is shown.
	    boolean chkSearchHistory = Utils.conf_get_SearchHistoryCheck(this); 	    
        CheckBox checkbox_tblfilter_remember = (CheckBox) findViewById(R.id.checkbox_tblfilter_remember);
        
        if (chkSearchHistory == true) {
        	checkbox_tblfilter_remember.setChecked(true);
        }
        else {
        	checkbox_tblfilter_remember.setChecked(false);
        }
        // With remembering off, the passed value is dropped so the field starts empty.
        if (chkSearchHistory == false) {
        	filter_colval = "";
        }
        // poscol keeps the index of the column passed in; the listener compares against it to
        // decide whether the passed operator and value still apply. If the column is absent it is
        // -1, no selection is made and the spinner stays on position 0.
        poscol = tbl_columns.indexOf(filter_colname);
	    if (poscol >= 0) {
	    	spnColNames.setSelection(poscol);
	    }
	    
	    final EditText edttblfilter_val = (EditText)findViewById(R.id.edttblfilter_val);
	    edttblfilter_val.setText(filter_colval);
	    edttblfilter_val.setSelection (edttblfilter_val.getText().length());	    
	    // The keyboard is shown on open unless the caller marks this as the first search with
	    // "yes".
	    if (filter_fistsearch.equals("yes") == false) {
	    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	    }
	    
	    spnColNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	    	@Override
	    	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {	    	    
	    		List<String> colops = new ArrayList<String>();
	    		// "contains" is offered only for text columns and comes first, so it is the
	    		// default there; other columns default to ">=".
	    		if (tbltypes.get(position) == SQLiteConstants.FIELD_TYPE_STRING)  {
	    			//text column
	    			colops.add("contains");
	    		}
	    		colops.add(">=");
	    		colops.add("=");
	    		colops.add(">");
	    		colops.add("<=");
	    		colops.add("!=");
	    		spnColOps = (Spinner) findViewById(R.id.tblfilter_spinner_ops);
	    		ArrayAdapter<String> dataColopsAdapter = new ArrayAdapter<String>(TableFilter.this, R.layout.spinner_item_text, colops);
	    		spnColOps.setAdapter(dataColopsAdapter);
	    		
	    		// Moving to a column other than the one passed in resets the operator to that
	    		// column's first entry; when poscol is -1 this happens on the first callback too.
	    		if (poscol != position) {
	    			filter_colop = colops.get(0);
	    		}
	    		
	    		int posop = colops.indexOf(filter_colop); 
	    		if (posop >= 0) {
	    			spnColOps.setSelection(posop);
	    		}	    		    		
	    		EditText edttblfilter_val = (EditText)findViewById(R.id.edttblfilter_val);
	    		// Integer columns get a signed number keyboard, float columns also allow a decimal
	    		// point, and every other type gets plain text.
	    		if (tbltypes.get(position) == SQLiteConstants.FIELD_TYPE_INTEGER)  {
	    			//numeric column
	    			edttblfilter_val.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);	    			
	    		}
	    		else if (tbltypes.get(position) == SQLiteConstants.FIELD_TYPE_FLOAT)  {
	    			//numeric column
	    			edttblfilter_val.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);	    			
	    		}
	    		else {
	    			edttblfilter_val.setInputType(InputType.TYPE_CLASS_TEXT);
	    		}
	    		// The passed value only fits the column it came with, so it is cleared on any
	    		// other column.
	    		if (poscol != position) {
	    			edttblfilter_val.setText("");
	    		}
	    		edttblfilter_val.setSelection(edttblfilter_val.getText().length());	    		
	    	}

	    	@Override
	    	public void onNothingSelected(AdapterView<?> parentView) {
	    	}

	    });
	    
	    // Finishing without setResult leaves the result as RESULT_CANCELED.
	    Button buttonCancel = (Button) findViewById(R.id.buttonFilterCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	    Button buttonOk = (Button) findViewById(R.id.buttonFilterOK);
		buttonOk.setOnClickListener(new View.OnClickListener() {
	   		@Override
	   		public void onClick(View v) {
	   			// The column, operator and value go back alongside the clause so the next open can
	   			// restore them; the clause may be empty, meaning no filter.
	   			String strWhere = buildWhereClause();
	   			Log.v("Filter: ", strWhere);
	   			filter_colname = spnColNames.getSelectedItem().toString();
	   			filter_colop = spnColOps.getSelectedItem().toString();
	   			EditText edttblfilter_val = (EditText)findViewById(R.id.edttblfilter_val);
	   			filter_colval = edttblfilter_val.getText().toString();
	   			
	   			Intent resultIntent = new Intent();
	   			resultIntent.putExtra("filter_colname", filter_colname);
		        resultIntent.putExtra("filter_colop", filter_colop);
		        resultIntent.putExtra("filter_colval", filter_colval);
		        resultIntent.putExtra("whereclause", strWhere);

		        setResult(Activity.RESULT_OK, resultIntent);
		        finish();	   			
	   		}
		});
	}
	
	/**
	 * The up arrow behaves like Back, so it also closes the screen with no result set.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
            onBackPressed();  
            break;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
