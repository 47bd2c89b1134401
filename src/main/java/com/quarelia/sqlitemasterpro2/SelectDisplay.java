package com.quarelia.sqlitemasterpro2;

import android.content.ClipData;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quarelia.sqlitemasterpro2.util.UtilTheme;

import java.util.ArrayList;
import java.util.UUID;

/*
    Displays the results of an executed select query as a paged table,
    with shortcuts for paging, exporting and copying the selected row.
*/

public class SelectDisplay extends AppCompatActivity {

	/**
	 * The results are static and are replaced on every page load; the other row arrays are indexed
	 * by row within the current page.
	 */
	public static SQLResults sqlres=null;    		//sqlres: the query results
	public static int current_selection=-1;		//current row selection by user
	public int start_pos=1; 					//current starting pos to display in the next page,first page starts at pos 1
	public int cur_pos=1; 						//current offset position
	public int cur_display_rows=100;    			//how much rows to display per request,, default is 100 rows
	public int end_pos=100; 					//current ending offset position. end at 100 , next  end at 200 , etc
	boolean endof_res=false;    				//set to true when the end of the results is reached
	ArrayList<ArrayList<TextView>> tblListControls=null;    
	int total_rows=0;    				//total_rows of query execution
	String dbPath=""; 					//passed to us from another activity, the full path /sdcard/xyz/name.db of the database to open
	ViewGroup actionBarLayout;
	AnyDBAdapter dba=null; 					//current database connection
	Cursor g_cursor=null; 					//current query cursor need to be closed on exiting
	String sqlquery=new String(""); 			//current sqlquery we are dealing now, passed to us from another activity
	boolean executeSQL=false; 					//if true we run the query ourselves and close the cursor on going back, if false we reuse QueryMaker.g_cursor
	int cursorWindowSize=0;    					//cursor window size from the settings

	public void showRowForUpdate() {
		//open new activity that will provide option to either view full value of data of a cell (e.g blob or text 90000 chars and make it readonly OR edit row)
		Intent intent = new Intent(this, RowDisplayForUpdate.class);

		intent.putExtra("DBPATH", dbPath);
		intent.putExtra("CURRENT_TBLNAME", "");    //no table name to pass in query results


		int sz = sqlres.rowNew.get(current_selection).size();

		ArrayList<String> rowData = new ArrayList<String>();
		ArrayList<Integer> rowNulls = new ArrayList<Integer>();

		for (int i = 0; i < sz; i++) {

			Integer cellType = sqlres.rowtypes.get(current_selection).get(i);
			SQLColumnValue cellValue = sqlres.rowNew.get(current_selection).get(i);
			// Blob bytes are written to a file under a random UUID name and only the path is
			// passed in the intent; all other types pass their full text.
			if (cellType == SQLiteConstants.FIELD_TYPE_BLOB)    //is blob, write it to a file and pass the file path
			{
				String fn = UUID.randomUUID().toString();
				String path = Utils.getMyPublicPictureDir(Utils.getAppTag(this)) + "/" + fn;    //clear path to image
				Utils.writeFileDataAsBytes(cellValue.bData, path);

				rowData.add(path);
			} else    //not blob,add full text
				rowData.add(cellValue.sData);

			// Nulls are sent as a parallel list of 1/0 flags, because the text alone cannot tell a
			// SQL NULL from a stored string.
			if (cellValue.isNull)
				rowNulls.add(1);
			else
				rowNulls.add(0);
		}

		intent.putExtra("CURRENT_DISPLAY_TYPE", RowUpdateAdpater.DISPLAY_TYPE_SQL);
		intent.putIntegerArrayListExtra("CURRENT_ROWNULLS", rowNulls);
		intent.putStringArrayListExtra("CURRENT_ROWDATA", rowData);
		intent.putStringArrayListExtra("CURRENT_COLNAMES", sqlres.columns);
		intent.putIntegerArrayListExtra("CURRENT_ROWTYPES", sqlres.rowtypes.get(current_selection));
		intent.putStringArrayListExtra("CURRENT_PK", new ArrayList<String>());

		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);

	}
	
	void selectThisRow(int i)
	{

		LinearLayout rowsLayout = (LinearLayout) findViewById(R.id.SelectRows);    //SelectRows is linear layout pointing to the TABLE or ConsoleTableLayout
		int childCount = rowsLayout.getChildCount();
		if (childCount < (i + 1))
			return;    //out of range

		// Child 0 of SelectRows is the header, so data row i sits at child i+1.
		LinearLayout rowLayout = (LinearLayout) rowsLayout.getChildAt((i + 1));    //+1 skips the header row
		if (rowLayout == null)
			return;
		int maxChild = rowLayout.getChildCount();

		for (int k = 0; k < maxChild; k++) {


			View cell = rowLayout.getChildAt(k);
			if (cell == null)
				return;
			cell.setBackgroundColor(Color.rgb(241, 246, 254));
		}
	}

	void unSelectThisRow(int rowpos) {

		LinearLayout rowsLayout = (LinearLayout) findViewById(R.id.SelectRows);    //SelectRows is linear layout pointing to the TABLE or ConsoleTableLayout
		int childCount = rowsLayout.getChildCount();
		if (childCount < (rowpos + 1))
			return;    //out of range

		// Same header offset as in selectThisRow; a current_selection of -1 maps to the header
		// row, which then gets a white background.
		LinearLayout rowLayout = (LinearLayout) rowsLayout.getChildAt((rowpos + 1));    //+1 skips the header row
		if (rowLayout == null)
			return;
		int maxChild = rowLayout.getChildCount();

		for (int k = 0; k < maxChild; k++) {

			View cell = rowLayout.getChildAt(k);
			if (cell == null)
				return;
			cell.setBackgroundColor(Color.rgb(255, 255, 255));

		}


	}

	void copythisrowtoclipboard(int rowpos) {

		//get row data
		int sz = sqlres.rowNew.get(0).size();
		String clip = new String("");

		for (int i = 0; i < sz; i++) {
			SQLColumnValue cellValue = sqlres.rowNew.get(rowpos).get(i);
			String result = "";    //blobs are not copied
			// Blob cells add an empty field, so the column count of the copied line stays the
			// same. Values are joined with commas and nothing is quoted.
			if (cellValue.type != SQLiteConstants.FIELD_TYPE_BLOB)    //not blob
			{
				result = cellValue.sData;
			}
			if (i != 0)
				clip += "," + result;
			else
				clip += result;

		}

		// Below API 11 only the text-based clipboard exists, so the legacy
		// android.text.ClipboardManager is used there.
		if (Build.VERSION.SDK_INT < 11) {

			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(clip);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip2 = ClipData.newPlainText("sqlitemaster", clip);
			clipboard.setPrimaryClip(clip2);
		}

		Toast.makeText(getApplicationContext(), "Row copied to clipboard", Toast.LENGTH_LONG).show();
	}

	
	public TextView generateTextView(final int x, int y, int displayColor, String fontSize, float fontSizeFloat, ArrayList<Integer> maxColumnWidths, int padding)
	{
		SQLColumnValue colVal=sqlres.rowNew.get(x).get(y);
		Integer rowtype= sqlres.rowtypes.get(x).get(y);
		final TextView textView = new TextView(this);
		textView.setTextColor(displayColor);
		
		if (rowtype==SQLiteConstants.FIELD_TYPE_NULL)
			textView.setText("null");
		else if (rowtype==SQLiteConstants.FIELD_TYPE_BLOB)
			textView.setText("BLOB");
		else
		{
			String strShown=colVal.sData;
			
			// The cut to 50 chars plus ".." must match the measurement in showSqlResults, or the
			// cell text will not fit the computed column width.
			if (colVal.sData.length()>50)    //limit to 50 chars
			{
				strShown=colVal.sData.substring(0,50);
				strShown+="..";
			}
			textView.setText(strShown);
		}
		
		// The view id holds the row index within the current page, so the click handler can tell
		// which row was tapped without extra state.
		textView.setId(x);
		if (!fontSize.equals("default"))
			textView.setTextSize(fontSizeFloat);
		int col_width = maxColumnWidths.get(y);
		textView.setPadding(10, 15, 10, 15);    //padding left,top,right,bottom
		// Width is the widest measured text plus 20 scaled pixels plus the configured extra width,
		// the same formula as the header, so header and data columns line up.
		textView.setWidth(col_width+(int)((getResources().getDisplayMetrics().scaledDensity)*20) + padding);
		textView.setBackgroundColor(Color.rgb(255,255, 255));
		textView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
		       int row=((TextView) arg0).getId();
			   // The first tap on a row only moves the highlight, and a second tap on the already
			   // selected row opens it for viewing or editing.
			   if (current_selection!=row)
			   {
				   unSelectThisRow(current_selection);
				   selectThisRow(row);
				   current_selection=row;
			   }
			   else
			   {
				   //user selected same one again, open the row for viewing/editing
				   showRowForUpdate();
			   }
					   
			}
		});
		return textView;
	}
	
	Bitmap getBlobAnImage(byte[] data, int reqWidth, int reqHeight)
	{
		Bitmap bitmap = null;
		try
		{
			    BitmapFactory.Options options = new BitmapFactory.Options();
			 
			    // Equal default densities with inScaled off make the decode keep the raw pixel
			    // size.
			    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
			    options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
			    options.inScaled = false;
			    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			    // An outWidth or outHeight of -1 means the bytes could not be decoded as an image,
			    // and null then tells the caller to show the default blob icon.
			    if (options.outWidth==-1 || options.outHeight==-1)
			    	return null;
			    
			    //resize it here
				return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public ImageView generateImageView(int x, int y, int displayColor, final int reqWidth, final int reqHeight, ArrayList<Integer> maxColumnWidths, int padding)    //view blobs as thumbnails
	{
		SQLColumnValue colVal=sqlres.rowNew.get(x).get(y);
		
		Bitmap resizedbitmap = getBlobAnImage(colVal.bData,reqWidth,reqHeight);
		
		final ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams txtParams;
		txtParams =new LinearLayout.LayoutParams(reqWidth, reqHeight);
		txtParams.gravity=Gravity.CENTER;
		imageView.setLayoutParams(txtParams);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
			// The decoded bitmap is used only to test whether the blob is an image; Glide loads
			// the displayed thumbnail from the column value itself.
			if (resizedbitmap!=null)    //the blob is an image
			{
				GlideApp.with(this).asBitmap().load(colVal).fitCenter().override(reqWidth,reqHeight).centerCrop().into(imageView);    //load image by calling glide
			}
			else    //not an image, show default image 
			{
				 imageView.setImageResource(R.drawable.blob_new_36);
			}
	
		
		imageView.setId(x);
		imageView.setPadding(10, 15, 10, 15);    //padding left,top,right,bottom
		imageView.setBackgroundColor(Color.rgb(255,255, 255));
		
		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
		       int row=((ImageView) arg0).getId();
			   if (current_selection!=row)
			   {
				   unSelectThisRow(current_selection);
				   selectThisRow(row);
				   current_selection=row;
			   }
			   else
			   {
				   //user selected same one again, open the row for viewing/editing
				   showRowForUpdate();
			   }
					   
			}
		});
		return imageView;
	}
	
    boolean hasBlobs()
    {
    	boolean hasBlobs_=false;
    	// Only the first row's types are checked to decide whether the picture directory is
    	// created.
    	ArrayList<Integer> rowTypes= sqlres.rowtypes.get(0);
    	for (int i=0;i<rowTypes.size();i++)
    	{
    		if (rowTypes.get(i).equals(SQLiteConstants.FIELD_TYPE_BLOB))    //blob
    		{
    			hasBlobs_=true;
    			break;
    		}
    	}
    	return hasBlobs_;
    }
    
	public void showSqlResults(int offset, int endOffset) {


		tblListControls = new ArrayList<ArrayList<TextView>>();
		ArrayList<Integer> maxColumnWidths = new ArrayList<Integer>();
		// Each page starts with no selection; the block at the end of this method then selects row
		// 0.
		current_selection = -1;    //no item selected initially
		LinearLayout rowsLayout = (LinearLayout) findViewById(R.id.SelectRows);

		rowsLayout.removeAllViews();
		// The old page is cleared first, so an empty result leaves an empty table.
		if (total_rows == 0)
			return;

		BitmapFactory.Options dimensions = new BitmapFactory.Options();
		dimensions.inJustDecodeBounds = true;
		// With inJustDecodeBounds only the icon size is read. Its height is the default thumbnail
		// size when the settings give none, which makes the thumbnail square.
		BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_add_box_black_24dp, dimensions);
		int height = dimensions.outHeight;

		String value = Utils.conf_get_BlobThumbnailWidth(this);
		int thumbNailWidth = 0;
		if (!value.equals(""))
			thumbNailWidth = Integer.parseInt(value);
		else
			thumbNailWidth = height;    //square width=height

		value = Utils.conf_get_BlobThumbnailHeight(this);
		int thumbNailHeight;
		if (!value.equals(""))
			thumbNailHeight = Integer.parseInt(value);
		else
			thumbNailHeight = height;

		final float fontSizeFloat;
		final String fontSize = Utils.conf_get_TableFontSize(this);
		if (!fontSize.equals("default")) {
			int fontSizeInt = Integer.parseInt(fontSize);

			// The configured font size is in sp, which setTextSize scales by scaledDensity itself.
			fontSizeFloat = fontSizeInt;
		} else {
			fontSizeFloat = 10;
		}

		int padding = Integer.parseInt(Utils.conf_get_TableColExtWidth(this));    //extra column width from the settings


		LinearLayout headerItemsLayout = new LinearLayout(this);
		headerItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerItemsLayout.setBackgroundColor(Color.rgb(3, 169, 244));

		LinearLayout.LayoutParams r = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		try {
			sqlres = SQLiteMaster.gdba.GetDataFromCursor(g_cursor, offset, endOffset);
		} catch (SQLiteBlobTooBigException ex) {
			Utils.msgbox("Error running query", Utils.getCursorWindowSuggestion(ex.getLocalizedMessage()), this, false);
			// total_rows is set to 0 so that export and paging treat the result as empty after a
			// failed fetch.
			total_rows = 0;
			return;
		} catch (Exception e) {
			Utils.msgbox("Error running query", "Error encountered- " + e.getLocalizedMessage(), this, false);
			total_rows = 0;
			return;
		}

		if (sqlres == null)
			return;

		boolean hasBlobs = hasBlobs();

		if (hasBlobs) {
			Utils.createMyPublicPictureDir(Utils.getAppTag(this));
		}

		int rows = sqlres.rowNew.size();
		if ((endOffset - offset) < rows)    //end of results reached
			endof_res = true;
		int cols = sqlres.rowNew.get(0).size();

		TextView measureView = new TextView(this);
		if (!fontSize.equals("default"))
			measureView.setTextSize(fontSizeFloat);
		for (int i = 0; i < cols; i++) {
			maxColumnWidths.add(0);
		}

		for (int y = 0; y < cols; y++) {
			String columnName = sqlres.columns.get(y);
			int lenPixel = Utils.getTextWidth(columnName, measureView.getPaint());
			if (columnName.length() < 3) {
				// Names shorter than 3 chars get five times their width, so narrow headers still
				// leave room for their values.
				lenPixel *= 5;    //short column names get extra width
			}

			maxColumnWidths.set(y, lenPixel);
		}

		for (int x = 0; x < rows; x++) {
			for (int y = 0; y < cols; y++) {

				//gets the width of the char inside the string
				int lenPixel = 0;
				Integer rowtype = sqlres.rowtypes.get(x).get(y);
				// Blob cells take the thumbnail width instead of a text measurement, because they
				// render as images.
				if (rowtype == SQLiteConstants.FIELD_TYPE_BLOB)    //blob don't measure width now, we have fixed width already at given dimension
				{
					lenPixel = thumbNailWidth;
				} else {
					SQLColumnValue cellValue = sqlres.rowNew.get(x).get(y);
					String strShown = cellValue.sData;
					if (cellValue.sData.length() > 50)    //limit to 50 chars
					{
						strShown = cellValue.sData.substring(0, 50);
						strShown += "..";
					}
					lenPixel = Utils.getTextWidth(strShown, measureView.getPaint());
				}

				if (lenPixel > maxColumnWidths.get(y))
					maxColumnWidths.set(y, lenPixel);


			}
		}

		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = this.getTheme();
		theme.resolveAttribute(R.attr.customTextViewPrimaryColor, typedValue, true);
		int displayColor = typedValue.data;

		//create column titles (header)
		for (int y = 0; y < cols; y++) {
			String columnName = sqlres.columns.get(y);
			TextView textView = new TextView(this);

			textView.setText(columnName);
			textView.setTextColor(displayColor);
			textView.setBackgroundColor(Color.rgb(255, 255, 255));

			int col_width = maxColumnWidths.get(y);
			textView.setPadding(10, 20, 10, 20);    //padding left,top,right,bottom
			if (!fontSize.equals("default"))
				textView.setTextSize(fontSizeFloat);
			int PaddingBetweenColumns = (int) ((getResources().getDisplayMetrics().scaledDensity) * 20);    //padding between columns (not rows, add as padding on cell sizes)
			textView.setWidth(col_width + PaddingBetweenColumns + padding);    //ExtraWidth to make it bigger

			headerItemsLayout.addView(textView, r);
		}

		rowsLayout.addView(headerItemsLayout, r);

		//create other rows (normal values)
		for (int x = 0; x < rows; x++) {
			//new row
			LinearLayout singleRowLayout = new LinearLayout(this);
			singleRowLayout.setOrientation(LinearLayout.HORIZONTAL);

			for (int y = 0; y < cols; y++) {
				View cellView;
				Integer rowtype = sqlres.rowtypes.get(x).get(y);

				if (rowtype == SQLiteConstants.FIELD_TYPE_NULL)    //null value
					cellView = generateTextView(x, y, displayColor, fontSize, fontSizeFloat, maxColumnWidths, padding);
				else if (rowtype == SQLiteConstants.FIELD_TYPE_BLOB)    //blob value
					cellView = generateImageView(x, y, displayColor, thumbNailWidth, thumbNailHeight, maxColumnWidths, padding);
				else    //normal string value
					cellView = generateTextView(x, y, displayColor, fontSize, fontSizeFloat, maxColumnWidths, padding);

				singleRowLayout.addView(cellView, r);


			}

			rowsLayout.addView(singleRowLayout, r);

		}


		// The selection is clamped into the rows of this page before it is highlighted.
		if (rows > 0) {

			//after inserting all data, we set default selection
			if (current_selection < 0)
				current_selection = 0;
			else if (current_selection > (rows - 1))
				current_selection = (rows - 1);

			selectThisRow(current_selection);
		}
	}
	
	void showEndPosTxt(int start_pos_, int end_pos_, int total_rows_)    //to tell user how much items left, and how much items we show, where are we located now
	{

		// The last page can be shorter than a full page, so the shown end position is capped at
		// total_rows.
		if ((end_pos_ > total_rows_))
			end_pos_ = total_rows_;
		
		TextView tv=(TextView)actionBarLayout.findViewById(R.id.txtSelectDisplayResult);
		tv.setText("SQL Result: "+total_rows_+"/"+start_pos_+"-"+end_pos_);

	}
	
    public void showExportTableData(String dbTblName, String sqlQuery,int nrows)
	{
   	 if(Utils.isLightVersion(getApplicationContext()))
        {
       	 Toast.makeText(getApplicationContext(), "export data to csv is available only in pro version",
    				 Toast.LENGTH_LONG).show();       	 
        }
   	 
   	 Intent a=new Intent(this,ExportData.class);    //open the export screen
   	 // A table name replaces the query with a select of the whole table; this screen passes an
   	 // empty name, so its own query is exported.
   	 if (dbTblName!=null && !dbTblName.isEmpty())    //not sqlquery
   		sqlQuery="select *from ["+dbTblName+"];";
   	 a.putExtra("table",dbTblName);
   	 a.putExtra("query",sqlQuery);
   	 a.putExtra("nrows",nrows+"");
   	 startActivityForResult(a,0);
   	 overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
   	
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		UtilTheme.setCurrentTheme(this);
        
        setContentView(R.layout.activity_sqlselectdisplay);

        final ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		ab.setElevation(0);
        
        actionBarLayout = (ViewGroup)this.getLayoutInflater().inflate(R.layout.actionbar_selectquery, null);

        //Take control on how to handle click events on your custom action bar
        ab.setCustomView(actionBarLayout);
        
        //receive bundle
        Bundle extras = getIntent().getExtras();
        
        sqlquery=extras.getString("query");
        dbPath=extras.getString("DBPATH");
        executeSQL=extras.getBoolean("EXECUTESQL");
        
        
        //either reuse the cursor of the query the user just ran (QueryMaker.g_cursor) or run the query ourselves
        if (executeSQL==false)
        {
        	if (QueryMaker.g_cursor==null)    //we dont have any cursor, the caller might have lost it
        	{
        		executeSQL=true;    //must execute sql again, no choice
        	}
        }
        
        if (executeSQL) 
        {
	        cursorWindowSize=Utils.conf_get_CursorWindowSizeInt(getApplicationContext());
	        
	        //check that the db is accessible then perform query
			dba=SQLiteMaster.getDBA(this,dbPath);
	        // Without a connection nothing can be shown, so the activity closes at once.
	        if (dba==null)    //error
	        {
	        	Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. Click again to reopen the database. " +
	        			"I do not know why, tried hard to find it. Send me email if you know how to reproduce this. " +
	        			"I want to fix this, sorry.", Toast.LENGTH_LONG).show();
	        	finish();
	        	return ;
	        }

			StringBuffer e=new StringBuffer("");
	        try
	        {
	        	g_cursor=dba.ExecuteSQLSelectReturnCursor(sqlquery, cursorWindowSize);    //run the query
		        if (g_cursor==null)
		        {
		        	// The buffer e is still empty at this point, so the message carries no
		        	// exception text.
		        	Utils.msgbox("Error running query","SQLiteException= " + e.toString(),this, false);
		        	return ;
		        }
	        }
	        catch (SQLiteBlobTooBigException ex)
	        {
	        	Utils.msgbox("Error running query",Utils.getCursorWindowSuggestion(ex.getLocalizedMessage()),this, false);
	        	return ;
	        }
            catch (Exception ex)
            {
            	Utils.msgbox("Error running query","Error encountered- " + ex.getLocalizedMessage(),this, false);
            	return ;    //error running query
            }
        }
        else
        {
        	g_cursor=QueryMaker.g_cursor;
        }
        
        try 
        {
        	// getCount can throw on rows too large for the cursor window, so it is guarded like
        	// the query itself.
        	total_rows=g_cursor.getCount();
        }
        catch (SQLiteBlobTooBigException ex)
        {
        	Utils.msgbox("Error running query",Utils.getCursorWindowSuggestion(ex.getLocalizedMessage()),this, false);
        	return ;
        }
        catch (Exception ex)
        {
        	Utils.msgbox("Error running query","Error encountered- " + ex.getLocalizedMessage(),this, false);
        	return ;
        }

		start_pos=1;
		// The first page covers rows 1 to cur_display_rows, so 1..100 by default.
		end_pos=(start_pos+cur_display_rows)-1;	

		showEndPosTxt(start_pos, end_pos, total_rows);
		// showSqlResults takes zero-based row indexes, so the first page of 1..100 is requested as
		// offset 0 and end index 99 rather than a row count.
		showSqlResults(start_pos-1,end_pos-1);
		
		LinearLayout llSelectDisplayPrevBtn= (LinearLayout) this.findViewById(R.id.llSelectDisplayPrev);
		llSelectDisplayPrevBtn.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
        	public void onClick(View v) 
        	{
        		if (start_pos<=1)
        			return;
        		
        		// Steps back one page from the current start. From 101..200 this gives end 100 and
        		// start 1; the check above keeps the start from going below 1.
        		end_pos=(start_pos-1);
        		start_pos=(end_pos-(cur_display_rows-1));
        		showEndPosTxt(start_pos,end_pos,total_rows);
        		showSqlResults(start_pos-1,end_pos-1);
        		
        	}
        });
		
		LinearLayout llSelectDisplayNextBtn= (LinearLayout) this.findViewById(R.id.llSelectDisplayNext);
		llSelectDisplayNextBtn.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
        	public void onClick(View v) 
        	{
        		// Stops paging past the last row. From 201..300 with 250 rows nothing happens,
        		// because end_pos is not clamped here and already exceeds total_rows.
        		if (end_pos>=total_rows)
        			return;
        		
        		start_pos=end_pos+1;
        		end_pos=(start_pos+cur_display_rows)-1;
        		showEndPosTxt(start_pos,end_pos,total_rows);
        		showSqlResults(start_pos-1,end_pos-1);

        	}
        });
		
		LinearLayout llSelectDisplayBeginBtn= (LinearLayout) this.findViewById(R.id.llSelectDisplayBegin);
		llSelectDisplayBeginBtn.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
        	public void onClick(View v) 
        	{
        		start_pos=1;
        		end_pos=(start_pos+cur_display_rows)-1;
        		showEndPosTxt(start_pos,end_pos,total_rows);
        		showSqlResults(start_pos-1,end_pos-1);

        	}
        });
		
		LinearLayout llSelectDisplayEndBtn= (LinearLayout) this.findViewById(R.id.llSelectDisplayEnd);
		llSelectDisplayEndBtn.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
        	public void onClick(View v) 
        	{
        		// Jumps to the start of the last page. With 250 rows and 100 per page this gives
        		// 100*2+1 = 201 to 250; with exactly 200 rows it gives 201, which is past the end,
        		// so the next line steps back to 101 to 200.
        		start_pos=((cur_display_rows*(total_rows/cur_display_rows))+1);
        		if (start_pos>total_rows)
        			start_pos=start_pos-cur_display_rows;
        		end_pos=total_rows;
        		showEndPosTxt(start_pos,end_pos,total_rows);
        		showSqlResults(start_pos-1,end_pos-1);

        	}
        });
		
		//export only if there is data to export
		LinearLayout llSelectDisplayExportBtn= (LinearLayout) this.findViewById(R.id.llSelectDisplayExport);
		llSelectDisplayExportBtn.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
        	public void onClick(View v) 
        	{
        		if (total_rows>0)
        			showExportTableData("",sqlquery,total_rows);
        		else
        		{
					Toast.makeText(getApplicationContext(), "No data to export!",
							Toast.LENGTH_SHORT).show();	        			
        		}
        		
        	}
        });
		
		ImageView v=(ImageView)this.findViewById(R.id.selectdisplay_copy);
		// The copy button is hidden on an empty result, because there is no row to copy.
		if (total_rows<=0)
			v.setVisibility(View.GONE);
		else
		{
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					copythisrowtoclipboard(current_selection);
				}
			});
		}
		
    }
    


@Override
       public boolean onOptionsItemSelected(MenuItem item) 
        {
        switch (item.getItemId()) 
        {
        default:
            // The home button in the action bar goes back through onBackPressed, so a cursor
            // opened here is closed.
            if (item.getItemId() == android.R.id.home) 
            { 
            	onBackPressed();
            }     
        }
        return super.onOptionsItemSelected(item);
        }

@Override
public boolean onCreateOptionsMenu(Menu menu) 
{
	return true;
}

    @Override
    public void onBackPressed() 
    {
    	// Only a cursor opened by this activity is closed here; a cursor reused from QueryMaker
    	// stays open for its owner.
    	if (executeSQL)
    	{
    		if (g_cursor!=null)
			{
				g_cursor.close(); //we opened this cursor ourselves, so close it
				g_cursor=null;
			}
    	}
    	
    	finish();
    	overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);    //closing and moving away is by leaning right to left and fadeout
    }

    @Override
    protected void onDestroy()
    {
    	// As in onBackPressed, only a cursor opened by this activity is closed.
    	if (executeSQL && g_cursor!=null)
    	{
    		g_cursor.close();
    		g_cursor=null;
    	}
    	super.onDestroy();
    }
	
}
