/*
 * Lets the user compose, save and run SQL against one database, opened from the DBPATH extra
 * through SQLiteMaster.getDBA. A text editor is filled by keyword buttons, table and column
 * pickers, or a spinner of statements, and setNewString inserts text at the cursor. The spinner
 * list m_stmts holds a placeholder, one generated select per table, then the lines of the
 * app-private "sqls" file. The editor's view tag holds the spinner position last chosen or saved,
 * and the save button uses it to decide between rewriting an entry (updateString) and appending a
 * new one (addString). Running a query leaves its cursor in the static g_cursor for the results
 * screen, or closes it when the result is empty.
 */
package com.quarelia.sqlitemasterpro2;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.quarelia.sqlitemasterpro2.util.UtilTheme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class QueryMaker extends AppCompatActivity
{
	/**
	 * Cursor of the last query run; it stays open when results are shown and is closed and nulled
	 * on an empty result or on back.
	 */
	public static Cursor 	g_cursor=null;
	/**
	 * Database file path from the DBPATH extra, passed on to the results and batch screens.
	 */
	String					dbPath="";
	/**
	 * Adapter for the database at dbPath; onCreate finishes the activity at once if it is null.
	 */
	AnyDBAdapter 			dba=null;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult acts on FILEPICKER_ACTIVITY,
	 * FILEPICKER_BATCH_ACTIVITY and SHOW_NOTE_EDITOR, and passes through the other two without
	 * doing anything.
	 */
	final int 				SHOW_SQL_RESULTS=1;
	final int 				FILEPICKER_ACTIVITY=2;
	final int 				SHOW_NOTE_EDITOR=3;
	final int 				FILEPICKER_BATCH_ACTIVITY=4;

	final int 				BATCH_ACTIVITY=5;

	/**
	 * Table names from the TBL_LIST extra, kept so loadStmts can rebuild the generated selects
	 * after an import or an edit of the file.
	 */
	ArrayList<String> 		dbtbls = new ArrayList<String>();
	/**
	 * Count of leading m_stmts entries that are not from the sqls file: the placeholder plus one
	 * generated select per table; set by loadStmts.
	 */
	int 					default_queires=0;

	/**
	 * Tracks whether the query scroll view is shown, so the keyboard icon can toggle it.
	 */
	boolean					query_keyboard_visiable=true;
	/**
	 * CursorWindow size read from settings in onCreate and passed to every query run.
	 */
	int						cursorWindowSize=0;
	/**
	 * Opens the file explorer filtered to .sql files under external storage; a picked path comes
	 * back under FILEPICKER_ACTIVITY and is imported line by line.
	 */
	public void showFilePicker()
	{
		Intent 				i=new Intent();
        i.setClass(this, DisplayFileExplorer.class);
        
        ArrayList<String> fileTypes=new ArrayList<String>();
        fileTypes.add("sql");
        i.putStringArrayListExtra("filetypes",fileTypes);
        i.putExtra("message","[ Select file type *.sql. Provide file path of SQL statements. Please note that each SQL statement must be in a single line. Each line will be considered a SQL statement.]");
        i.putExtra("rootpath",Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(i, FILEPICKER_ACTIVITY);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
	}
	/**
	 * Same picker as showFilePicker, but the request code routes the chosen path to
	 * showQueryRunBatch instead of an import.
	 */
	public void showFilePickerForBatch()
	{
		Intent 				i=new Intent();
			i.setClass(this, DisplayFileExplorer.class);

		ArrayList<String> fileTypes=new ArrayList<String>();
		fileTypes.add("sql");
		i.putStringArrayListExtra("filetypes",fileTypes);
		i.putExtra("message","[ Select file type *.sql. Provide file path of SQL statements. Please note that each SQL statement must be in a single line. Each line will be considered a SQL statement.]");
		i.putExtra("rootpath",Environment.getExternalStorageDirectory().getPath());
		startActivityForResult(i, FILEPICKER_BATCH_ACTIVITY);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
	}
	/**
	 * Starts the results screen with the database path and query text; it runs only after g_cursor
	 * has been found to hold at least one row.
	 */
	public void showSQLResultsData(String query)
	{
		Intent 			i=new Intent();
	         i.setClass(this, SelectDisplay.class);
	         
	     i.putExtra("DBPATH",dbPath);
	     i.putExtra("query",query);
	     
	        startActivityForResult(i, SHOW_SQL_RESULTS);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
	} 
	
	/**
	 * Inserts newText at the caret and moves the caret to just after it, adding one space before
	 * it when the preceding character is not a space; nothing is added after it. Example: "select"
	 * with caret at 6 and "*" gives "select *" with caret at 8. With the caret at 0 no space is
	 * added.
	 */
	void setNewString(String newText)
	{
		final EditText edt=(EditText)findViewById(R.id.edtQMQueryDisplay);
		int curpos=edt.getSelectionStart();
		
		// Text after the caret is kept only when the caret is before the end; at the end, right
		// stays empty.
		CharSequence s=edt.getText().toString();

		String left=s.subSequence(0, curpos).toString();
		String right=new String("");
		if (curpos<edt.length()) right=s.subSequence(curpos, edt.length()).toString();
			
			
			int len=left.length();
			if (len>0)
			{
				if (left.charAt(len-1)!=' ') left+=" ";
			}
			edt.setText(left+newText+right);
			edt.setSelection(left.length()+newText.length());
			
	}
	
	/**
	 * Returns the app's data directory by looking up the package named in R.string.pkg_name; on
	 * lookup failure it shows the error and returns null.
	 */
	String getAppDataFolder()
	{
		try
		{
			String appname=getResources().getString(R.string.pkg_name);
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(appname, 0);
			String datadir = appInfo.dataDir;
			return datadir;
		}catch (PackageManager.NameNotFoundException e)
		{
			Toast.makeText(getApplicationContext(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
			return null;
		}
		
	}
	

	/**
	 * Opens ExportData with only the query set and table and row count empty, under request code
	 * 0, which onActivityResult does not handle.
	 */
	public void schedule_exprt_query(String query)
	{
		 
			if (Utils.isLightVersion(this.getApplicationContext())) {
				Toast.makeText(getApplicationContext(), "Schedule export data to csv is available in donate version only!", Toast.LENGTH_SHORT).show();

			}

		
		Intent		i=new Intent();
		
		
			i.setClass(this,ExportData.class);

		
		i.putExtra("table", "");
		i.putExtra("query", query);
		i.putExtra("nrows", "");
		startActivityForResult(i,0);
		overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
	
	}

	
	/**
	 * Only plain spaces are stripped, so "   " is empty but a string holding a tab or newline is
	 * not.
	 */
	boolean isemptyOrSpaced(String str)
	{
		if (str.replace(" ", "").equals("")==true) return true;
		return false;
	}
	/**
	 * Appends sql as one line of sqlfile and to m_stmts, then selects it in the spinner. It
	 * returns the new entry's index, or 0 for blank input or a write error. Since 0 is the
	 * placeholder and below default_queires, a tag of 0 makes the next save add again rather than
	 * update.
	 */
	int addLine(String sqlfile,String sql)
	{
		if (isemptyOrSpaced(sql)==true) return 0;
		// Newlines become spaces because each line of the sqls file is read back as one statement.
		sql=sql.replace("\n", " ");
		
		Spinner spnsqllist=(Spinner)findViewById(R.id.qm_spinner_sqllist);
        ArrayAdapter aadp=(ArrayAdapter)spnsqllist.getAdapter();
        
        try
        {
	        // Opened in append mode, so existing lines, including the "--" header, are kept.
	        FileOutputStream fostream=new FileOutputStream(sqlfile,true);
	        
	        OutputStreamWriter writer=new OutputStreamWriter(fostream);
	        
	        writer.append(sql+"\n");
	        writer.close();
	        fostream.close();
	        
	        // m_stmts is the list the spinner's ArrayAdapter was built on, so adding here and
	        // calling notifyDataSetChanged shows the new entry.
	        m_stmts.add(sql);
        	aadp.notifyDataSetChanged();
        	spnsqllist.setSelection(m_stmts.size()-1);
        	
        	
        } catch (Exception e)
        {
        	Toast.makeText(getApplicationContext(),"Error, "+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        	return 0;
        }
        Toast.makeText(getApplicationContext(),"Query saved.", Toast.LENGTH_SHORT).show();
        
        return m_stmts.size()-1;
	}
	int addString(String newText)
	{
		String filename=getAppDataFolder()+"/sqls";
		return addLine(filename,newText);
	}
	
	
	/**
	 * Replaces entry idx and rewrites the whole sqls file from m_stmts, starting after the
	 * generated entries, followed by the file lines past the load cap. An idx past the end is
	 * ignored. Other lines the load skipped, such as "--" comments, are not written back.
	 */
	void updateString(int idx,String newText)
	{
		
		   if (idx>=m_stmts.size()) return;
		   
		   // One statement per line, as in addLine.
		   m_stmts.set(idx,newText.replace("\n", " "));

        
		      String filename=getAppDataFolder()+"/sqls";
		      Spinner spnsqllist=(Spinner)findViewById(R.id.qm_spinner_sqllist);
		        ArrayAdapter aadp=(ArrayAdapter)spnsqllist.getAdapter();
		        
		        
		        try
		        {
			        // false truncates the file, since the loops below write its full content
			        // again.
			        FileOutputStream fostream=new FileOutputStream(filename,false);
			        
			        OutputStreamWriter writer=new OutputStreamWriter(fostream);
			        
			        int len=m_stmts.size();
			        // Starting at default_queires skips the placeholder and the generated table
			        // selects, which are rebuilt on each load rather than stored.
			        for (int i=this.default_queires;i<len;i++) writer.append(m_stmts.get(i)+"\n");
			        // Lines past the load cap are written after the loaded ones, keeping their
			        // order in the file.
			        for (int i=0;i<m_unloaded.size();i++) writer.append(m_unloaded.get(i)+"\n");
			        writer.close();
			        fostream.close();
			         
			        
		        } catch (Exception e)
		        {
		        	Toast.makeText(getApplicationContext(),"Error, "+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		        	return ;
		        }
		        Toast.makeText(getApplicationContext(),"Updated SQL stmt", Toast.LENGTH_SHORT).show();
				// The entry was changed in place in m_stmts, so this refreshes the spinner text
				// for idx.
				aadp.notifyDataSetChanged();
				spnsqllist.setSelection(idx);
	}
	
	/**
	 * Spinner entries: index 0 is the placeholder, then the generated selects, then the file
	 * statements. The spinner adapter holds this same list.
	 */
	ArrayList<String> 		m_stmts=new ArrayList<String>();
	// Lines of the sqls file past the load cap, kept so updateString writes them back.
	ArrayList<String> 		m_unloaded=new ArrayList<String>();
	/**
	 * Rebuilds m_stmts and default_queires and sets a new spinner adapter, so it must run before
	 * the spinner's listeners rely on indices. It ends by selecting the last entry equal to the
	 * current editor text.
	 */
	public void loadStmts(ArrayList<String> tbls)
	{
		
		int tcnt=tbls.size();
		
		m_stmts.clear();
		m_unloaded.clear();

		// Placeholder at index 0; the spinner listener never copies it into the editor.
		m_stmts.add("SELECT A QUERY");
		default_queires=1;
		// At most the first 20 names are examined, and android_metadata still uses up one of them
		// when skipped.
		for (int i=0;i<tcnt && i<20;i++)
		{
			String tblName=tbls.get(i).toString();
		
			String tn=tblName;
			if (tn.contains("android_metadata")) continue;
			
			// Names holding a space are bracketed. Example: table "my tbl" with columns id and
			// "first name" gives "select id,[first name] from [my tbl]".
			if (tn.contains(" ")==true) tn="["+tn+"]";
			
			// Schema lookup uses the raw name, not the bracketed one.
			ArrayList<HashMap<String,String>>	schema=dba.buildSchema(tblName);
			ArrayList<String>	colnames=dba.getTblColumns(schema);
			
		
			String instr=new String("");
			for (int j=0;j<colnames.size();j++)
			{
				
				String fname=colnames.get(j);
				if (fname.contains(" ")) fname="["+fname+"]";
				if (j!=0) instr+=","+fname;
				else instr+=fname;
			}
			
			
			String q="select "+instr+" from "+tn;
			
			m_stmts.add(q);
			default_queires++;
		}
		
		
		
		
		String filename=getAppDataFolder()+"/sqls";
		ArrayList<String> data=Utils.getDataFromFile(filename);
		
		int datalen=data.size(),i=0;
		// Blank lines and "--" lines are skipped. Once m_stmts exceeds 100 entries, the rest of
		// the file, raw and including comments, goes to m_unloaded. Example: with default_queires
		// 5, at most 96 file statements are loaded.
		while (i<datalen)
		{
			if(isemptyOrSpaced(data.get(i))==false && 
				data.get(i).startsWith("--")==false)
			   {
					m_stmts.add(data.get(i));
					if (m_stmts.size()>100)
					{
						m_unloaded.addAll(data.subList(i+1,datalen));
						break;
					}
			   }
			i++;
		}
		
		FileLog.v("sqlitemaster","load, total size="+m_stmts.size());
		
		Spinner spnsqllist=(Spinner)findViewById(R.id.qm_spinner_sqllist);
		
		// A new adapter over m_stmts, so entries added later through addLine appear after
		// notifyDataSetChanged.
		spnsqllist.setAdapter(new ArrayAdapter(this, R.layout.spinner_item_text,m_stmts));
		
		EditText edt=(EditText) findViewById(R.id.edtQMQueryDisplay);
		
		String str=edt.getText().toString();
		// With an empty editor no entry is matched and the spinner stays at its default position.
		if (str.equals("")) return;
		
		// The search runs from the end down to index 1, so the latest duplicate wins and the
		// placeholder never matches.
		for (i=m_stmts.size()-1;i>0;i--)
		{
		    if (m_stmts.get(i).equals(str)) 
			   {
		    	  spnsqllist.setSelection(i);
			      break;
			   }	
		}
		
		
		
		
		
	}
	
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      
      // The theme is applied before setContentView so the inflated views pick up its attributes.
      super.onCreate(savedInstanceState);

      // The activity is being created.

      //Theme Change,
      UtilTheme.setCurrentTheme(this);

       setContentView(R.layout.activity_querymaker);
       
       ActionBar actionBar = getSupportActionBar();
       // Only the custom view is shown in the action bar; it is inflated from actionbar_querymaker
       // below.
       actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
       getSupportActionBar().setDisplayShowCustomEnabled(true);

       
       //remove the shadow.
       actionBar.setElevation(0);

        
       this.getSupportActionBar().setCustomView((ViewGroup)this.getLayoutInflater().inflate(R.layout.actionbar_querymaker, null));
 
         // Keeps the soft keyboard hidden when the screen opens.
         getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
         
         Intent i=this.getIntent();
       
         dbtbls=i.getStringArrayListExtra("TBL_LIST");
         dbPath=i.getStringExtra("DBPATH");
         
         dba=SQLiteMaster.getDBA(this, dbPath);
         
         // Without an adapter nothing on this screen can run, so the activity closes before any
         // view is wired.
         if (dba==null) 
             {
        	  Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. "
        	        +"Click again to reopen the database. I do not know why, "
        	        +"tried hard to find it. Send me email if you know how "
        	        +"to reproduce this. I want to fix this, sorry.",Toast.LENGTH_LONG).show();
           	  this.finish();
           	  return;
        	 }
         

         
         String stmt=i.getStringExtra("CURRENT_SQL");
         // An empty CURRENT_SQL extra falls back to the text saved under "current_sql" by a run or
         // a back press.
         if (stmt.equals("")) stmt=Utils.getStringFromSharedPreferences(getApplicationContext(),"current_sql", "");
         
         EditText etext=(EditText)findViewById(R.id.edtQMQueryDisplay);
         etext.setText(stmt);
  		// Places the caret at the end so keyword buttons append to the restored text.
  		etext.setSelection(etext.getText().toString().length());
        
         String ncfg=Utils.conf_get_NotePadFontSize(this);
         // Any setting other than "default" is parsed as an integer text size in sp.
         if (!ncfg.equals("default"))etext.setTextSize(Integer.parseInt(ncfg));
     
         cursorWindowSize=Utils.conf_get_CursorWindowSizeInt(this.getApplicationContext());

         String filename=getAppDataFolder()+"/sqls";
         File qmsql=new File(filename);
         // Seeds a new sqls file with "--" header lines, which loadStmts skips. A failed write is
         // ignored, and loading then works from whatever exists.
         if (qmsql.exists()==false)
         {
 	        try
 	        {
 	        FileOutputStream fostream=new FileOutputStream(qmsql,true);
 	        OutputStreamWriter writer=new OutputStreamWriter(fostream);
 	        writer.append("--\n");
 	        writer.append("-- put/edit your custom sqls below, maximum 100 lines\n");
 	        writer.append("-- each line will be considered a single sql statement\n");
 	        writer.append("-- line start with -- will be skipped\n");
 	        writer.append("--\n");
 	        
 	        writer.close();
 	        fostream.close();
 	        } catch (Exception e)
 	        {
 	        	 
 	        }
         }
         
         // Must come before the spinner listener is set so positions match m_stmts.
         loadStmts(dbtbls);
        final Spinner spnSQLSelects=(Spinner) findViewById(R.id.qm_spinner_sqllist);

        spnSQLSelects.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int pos, long id) {
				
				ArrayAdapter aadp=(ArrayAdapter) spnSQLSelects.getAdapter();
				EditText etext=(EditText)findViewById(R.id.edtQMQueryDisplay);
				// Choosing the placeholder leaves the editor text alone.
				if (pos!=0) 
					{
					 etext.setText((String)aadp.getItem(pos));
					 etext.setSelection(etext.getText().toString().length());
					}
				// The tag is stored even for position 0, which makes a later save add a new entry
				// instead of updating.
				etext.setTag(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        	
        });
     
        

		//Theme Change
		TextView txtDropdown=(TextView)findViewById(R.id.txtUpdateQuery);


		TypedValue typedValue = new TypedValue();

		Resources.Theme theme = this.getTheme();

		// The theme's customButtonColor attribute is resolved once and reused to tint every
		// down-arrow background below; each background must be a GradientDrawable for the cast.
		theme.resolveAttribute(R.attr.customButtonColor, typedValue, true);

		int color = typedValue.data;
		GradientDrawable drawableDownarrow=(GradientDrawable) findViewById(R.id.txtUpdateQuery).getBackground();

		drawableDownarrow.setColor(color);


       txtDropdown.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			
			Spinner spnlist=(Spinner) findViewById(R.id.qm_spinner_sqllist);
			
			
				// No selection means no list is loaded, so the editor is not opened.
				if (spnlist.getSelectedItem()==null) return;
		
				String filename=getAppDataFolder()+"/sqls";
		        Intent i=new Intent();
		        i.putExtra("file", filename);
		        i.setClass(QueryMaker.this,NotepadActivity.class);
		        
		        // NotepadActivity edits the whole sqls file; RESULT_OK reloads the spinner through
		        // onActivityResult.
		        startActivityForResult(i, SHOW_NOTE_EDITOR);
		        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
	
			}
		});
       
       
       if (true)
       {
    	   ArrayList<String> items=dba.listSqliteMasterItems("table");
    	   // android_metadata is hidden from the table picker as it is from the generated selects.
    	   items.remove("android_metadata");
    	   
    	   
           final Spinner spnTblList=(Spinner)findViewById(R.id.qm_spinner_tbllist);

           spnTblList.setAdapter(new ArrayAdapter(this, R.layout.spinner_item_text,items));
           
           
           spnTblList.setOnItemSelectedListener(new OnItemSelectedListener() 
          {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,  int pos, long id)
			{
				ArrayAdapter aadptr=(ArrayAdapter)spnTblList.getAdapter();
				
				// Picking a table rebuilds the column spinner from its schema, so the column list
				// always matches the selected table.
				ArrayList<HashMap<String,String>>	schema=dba.buildSchema((String)aadptr.getItem(pos));
				ArrayList<String>	colnames=dba.getTblColumns(schema);
				
				Spinner spnCollList=(Spinner)findViewById(R.id.qm_spinner_tblcollist);
				spnCollList.setAdapter(new ArrayAdapter(QueryMaker.this, R.layout.spinner_item_text,colnames));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
               	   
          });
    	   
       
           TextView txtAppendTablename=(TextView)findViewById(R.id.txtQMdownarrowtablelist);
           
           //Theme Change
			GradientDrawable drawableQMdownarrow=(GradientDrawable) txtAppendTablename.getBackground();
			drawableQMdownarrow.setColor(color);


           txtAppendTablename.setOnClickListener(new OnClickListener() {
        	   
			@Override
			public void onClick(View v) {
				
				// The table name is inserted as is, without the brackets loadStmts adds for names
				// with spaces.
				String tblname=spnTblList.getSelectedItem().toString();
				setNewString(tblname);
			}
		});
           
           TextView btnColname=(TextView)findViewById(R.id.txtQMdownarrowtablecollist);

           //Theme Change
			GradientDrawable drawableQMcollistdownarrow=(GradientDrawable) btnColname.getBackground();
			drawableQMcollistdownarrow.setColor(color);

           btnColname.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v)
				{
					Spinner spnCollList=(Spinner)findViewById(R.id.qm_spinner_tblcollist);
					String colname=spnCollList.getSelectedItem().toString();
					setNewString(colname);
				}
			});  
       
           // With no tables, the table and column pickers and their append buttons are hidden.
           if (spnTblList.getCount()<=0)
           {
        	   
        	   txtAppendTablename.setVisibility(View.GONE);
        	   btnColname.setVisibility(View.GONE);
        	   spnTblList.setVisibility(View.GONE);
        	   spnTblList.setVisibility(View.GONE);
        	   ((Spinner)findViewById(R.id.qm_spinner_tblcollist)).setVisibility(View.GONE);
           	  
           }
           
       }
       
       
       ((ImageView)findViewById(R.id.querymaker_imageplus)).setOnClickListener(new View.OnClickListener()
       {
		
		@Override
		public void onClick(View v)
			{
				showFilePicker();
			}
	});
       
       ((ImageView)findViewById(R.id.querymaker_imageexport)).setOnClickListener(new View.OnClickListener()
       {
		
		@Override
		public void onClick(View v)
			{
				
				   // Only a query that is not blank is sent to the export screen.
				   String qry=((EditText)findViewById(R.id.edtQMQueryDisplay)).getText().toString();
				
				   if (isemptyOrSpaced(qry))
				   {
					    Toast.makeText(getApplicationContext(),"Empty query. Please type a query first to schedule it",Toast.LENGTH_LONG).show();
					    return;
				   }
				   
				   schedule_exprt_query(qry);
			}
	});
       
       ((ImageView)findViewById(R.id.querymaker_keyboard)).setOnClickListener(new View.OnClickListener()
       {
		
		@Override
		public void onClick(View v)
			{

				ScrollView scrl=(ScrollView) findViewById(R.id.scrlQMQueryDisplay);
				
				// Hides or shows the query scroll view and flips the flag to match.
				if (query_keyboard_visiable==true)
				{
					scrl.setVisibility(View.GONE);
					query_keyboard_visiable=false;
				}
				else
				{
					scrl.setVisibility(View.VISIBLE);
					query_keyboard_visiable=true;
				}
			}
	});
       
       final Button btnSelect=(Button)findViewById(R.id.btnQMSelect);
       
       btnSelect.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		// The keyword buttons insert their own label text, so the inserted SQL comes from
        		// the layout strings.
        		setNewString(btnSelect.getText().toString());
        	}
        	});
       
       final Button btnSelectStar=(Button)findViewById(R.id.btnQMSelectStart);
       btnSelectStar.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnSelectStar.getText().toString());
       	}
       });   
       final Button btnSelectFrom=(Button)findViewById(R.id.btnQMSelectFrom);
       btnSelectFrom.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnSelectFrom.getText().toString());
       	}
       });  
       final Button btnSelectWhere=(Button)findViewById(R.id.btnQMSelectWhere);
       btnSelectWhere.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnSelectWhere.getText().toString());
       	}
       });
      
       final Button btnSelectLimit=(Button)findViewById(R.id.btnQMSelectLimit);
       btnSelectLimit.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnSelectLimit.getText().toString());
       	}
       });

       final Button btnInsert=(Button)findViewById(R.id.btnQMInsert);
       btnInsert.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		// This button inserts a fixed string rather than its label.
       		setNewString("insert into ");
       	}
       });
       final Button btnInsertValue=(Button)findViewById(R.id.btnQMValue);
       btnInsertValue.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnInsertValue.getText().toString());
       	}
       });

       final Button btnInsertValuesEnd=(Button)findViewById(R.id.btnQMValuesEnd);
       btnInsertValuesEnd.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnInsertValuesEnd.getText().toString());
       	}
       });
       
       final Button btnUpdate=(Button)findViewById(R.id.btnQMUpdate);
       btnUpdate.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnUpdate.getText().toString());
       	}
       });
       
       final Button btnSet=(Button)findViewById(R.id.btnQMSet);
       btnSet.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnSet.getText().toString());
       	}
       });
       
       final Button btnDelete=(Button)findViewById(R.id.btnQMDelete);
       btnDelete.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnDelete.getText().toString());
       	}
       });
       
       final Button btnOrderby=(Button)findViewById(R.id.btnQMOrderby);
       btnOrderby.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnOrderby.getText().toString());
       	}
       });
       
       final Button btnQMAsc=(Button)findViewById(R.id.btnQMAsc);
       btnQMAsc.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnQMAsc.getText().toString());
       	}
       });

       final Button btnQMDesc=(Button)findViewById(R.id.btnQMDesc);
       btnQMDesc.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnQMDesc.getText().toString());
       	}
       });

       final Button btnGroupby=(Button)findViewById(R.id.btnQMGroupby);
       btnGroupby.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnGroupby.getText().toString());
       	}
       });
       
       final Button btnHaving=(Button)findViewById(R.id.btnQMHaving);
       btnHaving.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnHaving.getText().toString());
       	}
       });
       
       final Button btnDistinct=(Button)findViewById(R.id.btnQMDistinct);
       btnDistinct.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnDistinct.getText().toString());
       	}
       });
       
       final Button btnCreate=(Button)findViewById(R.id.btnQMCreateTable);
       btnCreate.setOnClickListener(new View.OnClickListener()
       {
		@Override
		public void onClick(View v)
		{
			
			// Inserts a sample CREATE TABLE with fixed names, for the user to edit.
			setNewString("create table if not exists testtbl(a Integer primary key asc, b Text not null);");
			
		}
       });

       final Button btnQMInteger=(Button)findViewById(R.id.btnInteger);
       btnQMInteger.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnQMInteger.getText().toString());
       	}
       });
       
       final Button btnQMReal=(Button)findViewById(R.id.btnQMReal);
       btnQMReal.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnQMReal.getText().toString());
       	}
       });
       
       final Button btnQMText=(Button)findViewById(R.id.btnQMText);
       btnQMText.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnQMText.getText().toString());
       	}
       });
       
       final Button btnQMBlob=(Button)findViewById(R.id.btnQMBlob);
       btnQMBlob.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnQMBlob.getText().toString());
       	}
       });

       final Button btnQMNull=(Button)findViewById(R.id.btnQMNull);
       btnQMNull.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnQMNull.getText().toString());
       	}
       });

       final Button btnQMNotNull=(Button)findViewById(R.id.btnQMNotNull);
       btnQMNotNull.setOnClickListener(new OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		setNewString(btnQMNotNull.getText().toString());
       	}
       });
       
       final Button btnQMDef=(Button)findViewById(R.id.btnQMDef);
       btnQMDef.setOnClickListener(new OnClickListener()
       {
        	@Override
        	public void onClick(View v)
        	{
        		setNewString(btnQMDef.getText().toString());
        	}
        });

       final Button btnQMDropTable=(Button)findViewById(R.id.btnQMDropTable);
       btnQMDropTable.setOnClickListener(new OnClickListener()
       {
        	@Override
        	public void onClick(View v)
        	{
        		EditText etext=(EditText)findViewById(R.id.edtQMQueryDisplay);
              
        		// Clearing first leaves left empty in setNewString, so no leading space is added
        		// and the statement replaces the editor content.
        		etext.setText("");
        		setNewString(btnQMDropTable.getText().toString());
        	}
        });
       
       
       
       Button btnQMListTables=(Button)findViewById(R.id.btnQMListTables);
       btnQMListTables.setOnClickListener(new OnClickListener()
       {
        	@Override
        	public void onClick(View v)
        	{
        		EditText etext=(EditText)findViewById(R.id.edtQMQueryDisplay);
                
        		etext.setText("");
        		// Lists tables from sqlite_master; the views, triggers and indexes buttons below
        		// differ only in the type filter.
        		setNewString("SELECT type, name, tbl_name, rootpage, sql FROM sqlite_master WHERE type='table'");
        	}
        });

       Button btnQMListViews=(Button)findViewById(R.id.btnQMListViews);
       btnQMListViews.setOnClickListener(new OnClickListener()
       {
        	@Override
        	public void onClick(View v)
        	{
        		EditText etext=(EditText)findViewById(R.id.edtQMQueryDisplay);
                
        		etext.setText("");
        		setNewString("SELECT type, name, tbl_name, rootpage, sql FROM sqlite_master WHERE type='view'");
        	}
        });

       Button bntQMListTriggers=(Button)findViewById(R.id.btnQMListTriggers);
       bntQMListTriggers.setOnClickListener(new OnClickListener()
       {
        	@Override
        	public void onClick(View v)
        	{
        		EditText etext=(EditText)findViewById(R.id.edtQMQueryDisplay);
                
        		etext.setText("");
        		setNewString("SELECT type, name, tbl_name, rootpage, sql FROM sqlite_master WHERE type='trigger'");
        	}
        });
       
       Button btnQMListIndexes=(Button)findViewById(R.id.btnQMListIndexes);
       btnQMListIndexes.setOnClickListener(new OnClickListener()
       {
        	@Override
        	public void onClick(View v)
        	{
        		EditText etext=(EditText)findViewById(R.id.edtQMQueryDisplay);
                
        		etext.setText("");
        		setNewString("SELECT type, name, tbl_name, rootpage, sql FROM sqlite_master WHERE type='index'");
        	}
        });
       
       Button bntQMCreateView=(Button)findViewById(R.id.btnQMCreateView);
       bntQMCreateView.setOnClickListener(new OnClickListener()
       {
        	@Override
        	public void onClick(View v)
        	{
        		EditText etext=(EditText)findViewById(R.id.edtQMQueryDisplay);
                
        		// Unlike the listing buttons, this keeps the existing text and inserts the sample
        		// at the caret.
        		setNewString("create view v1 as select '1'");
        	}
        });
       
       Button btnQMCreateIndex=(Button)findViewById(R.id.btnQMCreateIndex);
       btnQMCreateIndex.setOnClickListener(new OnClickListener()
       {
        	@Override
        	public void onClick(View v)
        	{
        		EditText etext=(EditText)findViewById(R.id.edtQMQueryDisplay);
                
        		setNewString("create index index1 on t1(a)");
        	}
        });
       
       Button btnQMSqliteVersion=(Button)findViewById(R.id.btnQMSqliteVersion);
       btnQMSqliteVersion.setOnClickListener(new OnClickListener()
       {
        	@Override
        	public void onClick(View v)
        	{
        		
        		EditText etext=(EditText)findViewById(R.id.edtQMQueryDisplay);
                
        		etext.setText("");
        		setNewString("select sqlite_version();");
        	}
        });
       
       
       CardView cdviewClear=(CardView) findViewById(R.id.cardQMClearPrev);
       cdviewClear.setOnClickListener(new OnClickListener()
       {
        	@Override
        	public void onClick(View v)
        	{
        		
        		EditText edt=(EditText)findViewById(R.id.edtQMQueryDisplay);
                
        		CharSequence s=edt.getText().toString();
       			int curpos=edt.getSelectionStart();
			
       			String right=new String("");
       			// Keeps only the text after the caret. When the editor ends empty the tag resets
       			// to 0, so the next save adds a new entry.
       			if (curpos<edt.length()) right=s.subSequence(curpos, edt.length()).toString();
       			
       			edt.setText(right);
       			
       			if (edt.getText().toString().equals("")) edt.setTag(0);
        	}
        });
       
       CardView cdviewClearAll=(CardView) findViewById(R.id.cardQMClear);
       cdviewClearAll.setOnClickListener(new OnClickListener()
       {
        	@Override
        	public void onClick(View v)
        	{
        		EditText edt=(EditText)findViewById(R.id.edtQMQueryDisplay);
                
        		edt.setText("");
        		// Tag 0 means the next save appends a new statement.
        		edt.setTag(0);
        		
        	}
        });
       
       
       CardView cdviewClearAfter=(CardView) findViewById(R.id.cardQMClearAfter);
       cdviewClearAfter.setOnClickListener(new OnClickListener()
       {
        	@Override
        	public void onClick(View v)
        	{
        		EditText edt=(EditText)findViewById(R.id.edtQMQueryDisplay);
                
        		CharSequence s=edt.getText().toString();
       			int curpos=edt.getSelectionStart();
			
       			// Keeps only the text before the caret and puts the caret at its end.
       			String left=s.subSequence(0, curpos).toString();
       			
       			edt.setText(left);
       			edt.setSelection(left.length());
       			if (edt.getText().toString().equals("")) edt.setTag(0);
       			
        	}
        });
       
       
     CardView  cdviewSave=(CardView)findViewById(R.id.cardQMSave);
     cdviewSave.setOnClickListener(new View.OnClickListener()
     {
		
		@Override
		public void onClick(View v)
		{
			EditText edt=(EditText)findViewById(R.id.edtQMQueryDisplay);
			
			String query=edt.getText().toString();
			
			int idx=0;
			
			// A tag at or above default_queires points at a file statement and is updated in
			// place. Anything lower, such as 0 or a generated select, is appended as new and the
			// tag moves to its index. Example: default_queires 4 and tag 6 rewrite entry 6; tag 2
			// appends.
			if (edt.getTag()!=null) idx=(Integer)edt.getTag();
			
			if (idx>=default_queires) updateString(idx,query);
			else edt.setTag( addString(query) );
		}
	});
     
     
     CardView  cdviewNew=(CardView)findViewById(R.id.cardQMSaveNew);
     cdviewNew.setOnClickListener(new View.OnClickListener()
     {
		
		@Override
		public void onClick(View v)
		{
			EditText edt=(EditText)findViewById(R.id.edtQMQueryDisplay);
			
			String query=edt.getText().toString();
			
			// Always appends, even when the editor came from an existing entry.
			edt.setTag( addString(query) );
		}
	});
     
     
     CardView  cdviewBatch=(CardView)findViewById(R.id.cardQMBatch);
     cdviewBatch.setOnClickListener(new View.OnClickListener()
     {
		
		@Override
		public void onClick(View v)
		{
			
			showFilePickerForBatch();
		}
	});

       
       ImageView imgRun=(ImageView)findViewById(R.id.imgQMOK);
       imgRun.setOnClickListener(new OnClickListener()
       {
        	@Override
        	public void onClick(View v)
        	{

        		
        		EditText edt=(EditText)findViewById(R.id.edtQMQueryDisplay);
        		String query0=edt.getText().toString();
        		// The editor text is saved before the blank check, so even a blank editor is
        		// restored next time.
        		Utils.storeStringInSharedPreferences(QueryMaker.this.getApplicationContext(),"current_sql", query0);    
        		
        		String query=edt.getText().toString();
        		
        		if (isemptyOrSpaced(query)==true)
        			{
        			 Toast.makeText(getApplicationContext(),"Empty query.",Toast.LENGTH_LONG).show();
        			 return;
        			}
        		
        		
        		StringBuffer	errmsg=new StringBuffer("");
        		try
        		{
        			// A failing statement throws here; BLOB-too-big errors get a cursor window
        			// size hint, and others show their message.
        			g_cursor=dba.ExecuteSQLSelectReturnCursor(query,cursorWindowSize);
        		}
				catch (SQLiteBlobTooBigException err)
				{
					Utils.msgbox("Error running query", Utils.getCursorWindowSuggestion(err.getLocalizedMessage()), QueryMaker.this, false);
					return;
				}
				catch(Exception err0)
        		{
					 Utils.msgbox("Error running query","SQLiteException= "+err0.getLocalizedMessage() ,QueryMaker.this,false);
					 return; 
        		}
        		
        		if (g_cursor==null)
        		{
					 // errmsg is never filled, so this message has no detail after the prefix.
					 Utils.msgbox("Error running query","SQLiteException= "+errmsg.toString() ,QueryMaker.this,false);
					 return; 
        		}
        		else
        		{
        			int rowcount=0;
        			try
					{
        				// getCount can raise SQLite errors too, including BLOB-too-big, so the
        				// cursor is closed and cleared before the message.
        				rowcount=g_cursor.getCount();
					}
					catch (SQLiteBlobTooBigException e)
					{
						g_cursor.close();
						g_cursor=null;
						Utils.msgbox("Error running query", Utils.getCursorWindowSuggestion(e.getLocalizedMessage()), QueryMaker.this, false);
						return;
					}
					catch(SQLiteException err)
        			{
						 g_cursor.close();
						 g_cursor=null;
						 Utils.msgbox("Error running query","SQLiteException= "+err.getLocalizedMessage() ,QueryMaker.this,false);
						 return; 
        			}      			
        			
					
					// With rows, g_cursor stays open for the results screen.
					if (rowcount>0) showSQLResultsData(query);
        			else
        			{	
        				String queryNoSpaceCase = query.trim().toLowerCase();
						 final String msg = "Query executed"
				                    + ", Row count in result = " + g_cursor.getCount() +".";

						 Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
						if (g_cursor!=null) 
							{
							 g_cursor.close();
							 g_cursor=null;
							}
						// After an empty result, any statement whose trimmed lowercase text does
						// not begin with "select" closes this screen with RESULT_OK. Example: "
						// UPDATE t SET a=1" closes it, while "Select * from t where 0" stays.
						if (queryNoSpaceCase.indexOf("select")!=0)
						{
							QueryMaker.this.setResult(RESULT_OK);
							finish();
						}
        			}
        		}
				
        	}
        });
      }


   /**
    * Starts the batch runner with the database path and the picked .sql file; its result is
    * received and ignored.
    */
   public void showQueryRunBatch(String file)
   {
	    Intent i=new Intent();

		i.setClass(this,QueryRunBatch.class);

		i.putExtra("DBPATH",dbPath);
		i.putExtra("file",file);

		startActivityForResult(i,BATCH_ACTIVITY);

		overridePendingTransition(R.anim.slide_in_right,R.anim.alpha_1_0);
   }

  
   @Override
   protected void onActivityResult(int requestCode,int resultCode,Intent data)
   {
	   	super.onActivityResult(requestCode, resultCode, data);
	   	
	   	switch (requestCode)
	   	{
	   	case FILEPICKER_ACTIVITY:
	   		// data is read only on RESULT_OK.
	   		if (resultCode==RESULT_OK)
	   		{
	   			String fpath=data.getStringExtra("path");
	   			importSqlsFromFile(fpath);
	   		}
	   		break;
	   	case FILEPICKER_BATCH_ACTIVITY:
	   		if (resultCode==RESULT_OK)
			{
				String fpath=data.getStringExtra("path");
				showQueryRunBatch(fpath);
			}
			break;
	   	case SHOW_NOTE_EDITOR:
	   		{
	   		
	   		if (resultCode==RESULT_OK)
	   		{
	   			// The notepad may have changed any line of the sqls file, so the list is rebuilt
	   			// from it.
	   			this.loadStmts(this.dbtbls);
	   		}
	   		break;
	   		}
		   	case BATCH_ACTIVITY:
		   	{

		   		break;
		   	}
	   	}
   }
    @Override
    public void onBackPressed() 
    {

		EditText etext=(EditText)findViewById(R.id.edtQMQueryDisplay);
		String query=etext.getText().toString();
		// Saves the editor text so onCreate can restore it when CURRENT_SQL is empty.
		Utils.storeStringInSharedPreferences(this.getApplicationContext(),"current_sql", query);    
		
    	// A cursor left open for the results screen is closed here before leaving.
    	if (g_cursor!=null) 
			{
			 g_cursor.close();
			 g_cursor=null;
			}

		QueryMaker.this.setResult(RESULT_OK);
        finish();
        // The slide animation is set after finish so it applies to the closing transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }
   
   public void importSqlsFromFile(String path)
   {
       // An empty path imports nothing and does not reload.
       if (path.isEmpty()==false)
       {
	       ArrayList<String> data=Utils.getDataFromFile(path);
	       
	       String filename=getAppDataFolder()+"/sqls";
	       int len=data.size();
	       int cnt=0;
	       for (int i=0;i<len;i++)
	       {
	    	  // Blank and "--" lines are skipped as in loadStmts. Each kept line goes through
	    	  // addLine, which toasts and selects it.
	    	  if (isemptyOrSpaced(data.get(i))==true) continue;
	    	  if (data.get(i).startsWith("--"))continue;  
	    	  addLine(filename,data.get(i));
	    	  cnt++;
	    	  // cnt counts lines passed to addLine, including ones that failed, and the loop stops
	    	  // once it reaches 42.
	    	  if (cnt>41) break;
	       }
	       
	       Utils.msgbox("SQL Statement import status", cnt+" SQL statement(s) were imported from "+path, QueryMaker.this, false);
	       
	       // Reload reapplies the load cap, so imported lines past it end up in m_unloaded.
	       loadStmts(this.dbtbls);
    }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {

		// No items are added; returning true still creates the options menu.
		return true;
	}

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// There is no break or return here, so super.onOptionsItemSelected still runs after
			// the back handling.
			this.onBackPressed();
		}
       return super.onOptionsItemSelected(item);
   } 
}
