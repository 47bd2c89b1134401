/*
 * Same column, operator and value filter screen as a plain activity, but it keeps the last three
 * submitted filters in a JSON file in the app data folder instead of a remember checkbox. onCreate
 * loads that history before restoring the selection, so an open with no column passed can bring
 * back the newest matching filter. The column spinner's listener rebuilds the operator list, whose
 * symbol entries carry padding, and the OK button builds the clause, saves the filter to the front
 * of the history and returns everything to the caller. buildWhereClause and addItemInHistory both
 * read the spinners and filter_* fields, so they rely on onCreate and the listener having run.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableFilterNew extends Activity {

	String filter_tblname = "";
	String filter_colname = "";
	String filter_colop = "";
	String filter_colval = "";
	ArrayList<Integer> tbltypes;
	/**
	 * Padding placed on both sides of each symbol operator in the operator spinner; "contains" is
	 * not padded.
	 */
	String sidePad = "    ";	//4 spaces
	String strWhere = new String("");
	
	Spinner spnColNames = null;
	Spinner spnColOps = null;
	
	/**
	 * One saved filter; its field names are the keys used in the JSON file.
	 */
	public class SearchHistInfo {
		String tablename;
		String colname;
		String colop;
		String keyword;
		int coltype;
	};
	/**
	 * Newest first, capped at three entries by addItemInHistory.
	 */
	ArrayList<SearchHistInfo> SearcHists = new ArrayList<SearchHistInfo>();
	/**
	 * Set by loadSearchHistory even when the file is missing, so the first save on a fresh install
	 * still has a path.
	 */
	String searchHistFile = "";
	String searchHistData = "";
	
	/**
	 * Builds the clause as in the other filter screen, using the operator text as shown, so
	 * padding ends up in the SQL, e.g. ` where "age"    >=    30`, which SQLite accepts since
	 * whitespace between tokens is ignored.
	 */
	public String buildWhereClause() {
		String whclause = "";
		String valop;
		int pos = spnColNames.getSelectedItemPosition();
		EditText edttblfilter_val = (EditText)findViewById(R.id.edttblfilter_val);	
		String value = edttblfilter_val.getText().toString();
		int type = tbltypes.get(pos);
		valop = spnColOps.getSelectedItem().toString();		
		valop.trim();
		if ((type == SQLiteConstants.FIELD_TYPE_BLOB) || (type == SQLiteConstants.FIELD_TYPE_NULL)) {
			return "";
		}
		if (type == SQLiteConstants.FIELD_TYPE_STRING) {
        	//text add ' '
			whclause = "\"" + spnColNames.getSelectedItem().toString() + "\" ";
        	value = value.replace("'", "''");
        	if (valop.equals("contains")) {
        		whclause = whclause + "like '%" + value + "%'";
        	}
        	else {
        		whclause = whclause + valop + " '" + value + "'";
        	}
        }
        else {
            whclause = "\"" + spnColNames.getSelectedItem().toString() + "\" ";
            // Numbers are appended without quotes, so a non-numeric entry yields an invalid
            // clause; a blank one has no operand, so like types 4 and 0 it gives no clause and
            // the filter is dropped.
            if (value.equals("")) {
            	return "";
            }
            whclause = whclause + valop + " " +  value;            
        }		
		whclause =  " where " + whclause;
		return whclause;
	}

	/**
	 * An empty string gives an empty list; each object needs all five keys, and a missing key or
	 * bad JSON throws to the caller.
	 */
	public ArrayList<SearchHistInfo> getSearcHistoryJsonArray(String jsonArrayString) throws Exception{
    	//--Get Array--//
		ArrayList<SearchHistInfo> hists = new ArrayList<SearchHistInfo>();
		if (jsonArrayString.equals("") == false) {
	    	JSONArray jArray = new JSONArray(jsonArrayString);
			for (int i=0; i < jArray.length(); i++)
			{
			    SearchHistInfo histCur = new SearchHistInfo();
			    JSONObject rec = jArray.getJSONObject(i);
			    histCur.tablename = rec.getString("tablename");
			    histCur.colname = rec.getString("colname");
			    histCur.colop = rec.getString("colop");
			    histCur.coltype = rec.getInt("coltype");
			    histCur.keyword = rec.getString("keyword");			    
			    hists.add(histCur);
			}
		}		
		return hists;
	}
	
	/**
	 * Inverse of getSearcHistoryJsonArray with the same keys, coltype written as a number.
	 */
	public String getJStringFromHists(ArrayList<SearchHistInfo> hists) throws Exception {
		JSONArray jArray = new JSONArray();
		for (int i = 0; i < hists.size(); i++) {
			SearchHistInfo tabCur = hists.get(i);
			JSONObject jObj = new JSONObject();
			jObj.put("tablename", tabCur.tablename);
			jObj.put("colname", tabCur.colname);
			jObj.put("colop", tabCur.colop);
			jObj.put("coltype", tabCur.coltype);
			jObj.put("keyword", tabCur.keyword);
			jArray.put(jObj);
		}
        return jArray.toString();		
	}
	
	/**
	 * Reads filter_* fields, so it must run after the OK handler has copied the current choices
	 * into them; the column type comes from the current spinner position.
	 */
	public void addItemInHistory() {
		SearchHistInfo sinfo = new SearchHistInfo();		
		sinfo.tablename = filter_tblname; 
		sinfo.colname = filter_colname;
		sinfo.colop = filter_colop;
		int poscol = spnColNames.getSelectedItemPosition();
		sinfo.coltype = tbltypes.get(poscol);
		sinfo.keyword = filter_colval;

		// Keeps at most three entries: with 3 stored, the oldest is removed and the new one added
		// back to 3; with 2 stored, the add brings it to 3.
		if (SearcHists.size() > 2) {
			int sz = SearcHists.size();
			SearcHists.remove(sz - 1);
		}
		SearcHists.add(0, sinfo);
		
		// Write failures are ignored; the in-memory history is still updated.
		try 
		{
			String jsonSData = getJStringFromHists(SearcHists);					
			Utils.writeDataToFile(searchHistFile, jsonSData);
					
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Reads the history file at dataDir/searchHists into SearcHists; a missing file or a read or
	 * parse failure leaves the list as it was, empty on a fresh open.
	 */
	void loadSearchHistory() {
		String dataDir = Utils.getAppDataFolder(this);
		searchHistFile = dataDir + "/searchHists";
		File hFile = new File(searchHistFile);
		if (hFile.exists() == false)  {
			return;
		}
		try 
		{
			searchHistData = Utils.readDataFromFile(searchHistFile);
			SearcHists = getSearcHistoryJsonArray(searchHistData);					
		}
		catch(Exception e) {
			return;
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
	    
	    
	    ArrayList<HashMap<String, String>> tblinfo = SQLiteMaster.gdba.buildSchema(filter_tblname);
	    // History must be loaded before the restore step below walks it.
	    loadSearchHistory();
	    ArrayList<String> tbl_columns = SQLiteMaster.gdba.getTblColumns(tblinfo);
	    tbltypes = SQLiteMaster.gdba.getTblTypes(tblinfo);
	    
	    spnColNames = (Spinner) findViewById(R.id.tblfilter_spinner_colnames);
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_text, tbl_columns);
	    spnColNames.setAdapter(dataAdapter);
	    
	    // Reuse happens only when no column was passed in; the newest entry of this table whose
	    // column is still in it is restored, column included.
	    if (filter_colname.equals("")) {		//reuse history
		    for (int i = 0; i < SearcHists.size(); i++) {
		    	SearchHistInfo sinfo = SearcHists.get(i);
		    	int poscol = tbl_columns.indexOf(sinfo.colname);
		    	if ((sinfo.tablename.equals(filter_tblname)) && (poscol >= 0)) {
		    		int type = tbltypes.get(poscol);
		    		// The saved type must match the column's current type, so an entry whose
		    		// column changed type is skipped.
		    		if (sinfo.coltype == type) {
		    			spnColNames.setSelection(poscol);
		    			filter_colop = sinfo.colop;
		                filter_colval = sinfo.keyword;
		                break;
		    		}
		    	}
		    }    	
	    }
	    else {
	    	int poscol = tbl_columns.indexOf(filter_colname);
		    if (poscol >= 0) {
		    	spnColNames.setSelection(poscol);
		    }
		    else {
		    	// The passed column no longer exists, so the spinner stays on position 0 and its
		    	// operator and value are cleared.
		    	filter_colop = "";	//reset colop
		    	filter_colval = "";
		    }
	    }
	    
	    
	    final EditText edttblfilter_val = (EditText)findViewById(R.id.edttblfilter_val);
	    edttblfilter_val.setText(filter_colval);
	    edttblfilter_val.setSelection (edttblfilter_val.getText().length());	    
	    
	    
	    spnColNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	    	@Override
	    	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {	    	    
	    		List<String> colops = new ArrayList<String>();
	    		if (tbltypes.get(position) == SQLiteConstants.FIELD_TYPE_STRING) {
	    			//text column
	    			colops.add("contains");
	    		}
	    		colops.add(sidePad + ">=" + sidePad);
	    		colops.add(sidePad + "=" + sidePad);
	    		colops.add(sidePad + ">" + sidePad);
	    		colops.add(sidePad + "<=" + sidePad);
	    		colops.add(sidePad + "!=" + sidePad);
	    		
	    		spnColOps = (Spinner) findViewById(R.id.tblfilter_spinner_ops);
	    		ArrayAdapter<String> dataColopsAdapter = new ArrayAdapter<String>(TableFilterNew.this, R.layout.spinner_item_text, colops);
	    		spnColOps.setAdapter(dataColopsAdapter);
	    		
	    		// Compares each entry as shown, padding included, with filter_colop; with no match
	    		// the first entry stays selected.
	    		for (int posOp = 0; posOp < colops.size(); posOp++) {
		    		String valOp = colops.get(posOp);
		    		valOp.trim();
		    		if (valOp.equals(filter_colop)) {
		    			spnColOps.setSelection(posOp);
		    			break;
		    		}
	    		}
	    		
	    		EditText edttblfilter_val = (EditText)findViewById(R.id.edttblfilter_val);
	    		if (tbltypes.get(position) == SQLiteConstants.FIELD_TYPE_INTEGER) {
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
	    		
	    		// The typed value is kept when the column changes; only the keyboard type follows
	    		// the column.
	    		edttblfilter_val.setSelection(edttblfilter_val.getText().length());	    		
	    	}

	    	@Override
	    	public void onNothingSelected(AdapterView<?> parentView) {
	    	}

	    });
	    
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
	   			String strWhere = buildWhereClause();
	   			Log.v("Filter: ", strWhere);
	   		   
	   			filter_colname = spnColNames.getSelectedItem().toString();
	   			// The operator is stored as shown in the spinner, padding included, and this is
	   			// what goes to the history and the result.
	   			filter_colop = spnColOps.getSelectedItem().toString();
	   			filter_colop.trim();
	   			
	   			EditText edttblfilter_val = (EditText)findViewById(R.id.edttblfilter_val);
	   			filter_colval = edttblfilter_val.getText().toString();
	   			// Must come after the field updates above, since it saves those fields.
	   			addItemInHistory();
	   			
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
	 * The up arrow behaves like Back, so the screen closes with no result set and no history
	 * entry.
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
