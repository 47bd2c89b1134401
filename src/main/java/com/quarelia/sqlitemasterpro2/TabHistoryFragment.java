/*
 * Shows the history of opened databases in a RecyclerView and opens a chosen entry in the
 * DataBaseDisplay activity. A tap opens the path directly when the read and write checks pass;
 * otherwise tempcopyAndOpen copies the file into a temp folder, opens the copy and keeps the
 * source path in appdatabase. Every route stores the open adapter in the shared static
 * SQLiteMaster.gdba. When DataBaseDisplay returns, onActivityResult closes gdba and offers to copy
 * changes back only when appdatabase is non-empty; the direct-open paths clear it. A popup per row
 * offers open, read-only open, showing the folder in the storage tab, and deleting from history.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quarelia.sqlitemasterpro2.util.UtilsAnimation;

import java.io.File;

public class TabHistoryFragment extends Fragment {
	/**
	 * Built by loadHistory; clickListener and the row popup read entries from it, so loadHistory
	 * must run before any row can be tapped.
	 */
	HistoryExplorerAdapter ghadapter = null;
	/**
	 * Full path of the temp copy, the temp folder plus "/" plus the file name; the YES branch in
	 * onActivityResult copies from here back to appdatabase.
	 */
	String sqliteMasterTempdb=new String("");
	/**
	 * Temp folder that holds the copy; the NO branch in onActivityResult removes it.
	 */
	String sqliMasgterTempDestPath =new String("");
	/**
	 * Source path of a database opened through a temp copy; an empty string means the database was
	 * opened in place and onActivityResult asks nothing.
	 */
	String appdatabase=new String("");
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    View rootView = inflater.inflate(R.layout.fragment_history, container, false);  
	    return rootView;
	}
	
	/**
	 * The request code SHOW_DATABASE_TABLE makes this fragment's onActivityResult run when the
	 * display activity finishes.
	 */
	public void showCurrentDatabaseTables(String path)
    {
		Intent intent = new Intent(getActivity(), DataBaseDisplay.class);
	    intent.putExtra("DBPATH", path);
	    startActivityForResult(intent,SQLiteMaster.SHOW_DATABASE_TABLE);
	    getActivity().overridePendingTransition(
			R.anim.slide_in_right, R.anim.alpha_1_0);	
    }
	
	/**
	 * Each call builds a new adapter, so the list is read again from the history store; the spring
	 * animation runs only when doanimation is true, which is the refresh-card path.
	 */
	void loadHistory(boolean doanimation){
		RecyclerView mRecyclerView;
		mRecyclerView = (RecyclerView) getView().findViewById(R.id.rclHistoryView);
		
    	ghadapter = new HistoryExplorerAdapter(getActivity(),this,mRecyclerView);
    	mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    	mRecyclerView.setAdapter(ghadapter);
        
    	if(doanimation){
	        //-------------animation
	    	UtilsAnimation.startSpringAnimation(
					mRecyclerView, SpringAnimation.Y, 0f, 100f, 50, 0.75f);
    	}
	}
    /**
     * The first load is not animated; the refresh card is found through the activity's view tree,
     * not rootView.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    	loadHistory(false);
    	

    	CardView cardRefresh = (CardView)getActivity().findViewById(R.id.cardHistoryRefresh);

    	cardRefresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadHistory(true);
			}});
		
    }
	
	/**
	 * Opens a database through a private copy. With a temp dir T from Utils.getAppTempDir and
	 * filename "a.db", the folder is T+"normalfile" and the copy is T+"normalfile/a.db".
	 * appdatabase is set first, so it holds the source path even if a later step returns early.
	 */
	public void tempcopyAndOpen(String databasename,String filename){
    	
    	appdatabase=databasename;
   	  
    	   	
	    Utils.getAppTempDir(getActivity());

	    sqliMasgterTempDestPath=Utils.getAppTempDir(getActivity())+"normalfile";	    
		   
	    File f = new File(sqliMasgterTempDestPath);
		// If the temp folder is missing and cannot be created, a toast is shown and the method
		// returns without copying or opening.
		if(!f.exists())
		{
			if(!f.mkdirs())
	        {
				Toast.makeText(getActivity(), "Error writing temp file: "+sqliMasgterTempDestPath, Toast.LENGTH_LONG).show();
				
	        	return;
	        }					
		}
		
		
		sqliteMasterTempdb=sqliMasgterTempDestPath+"/"+filename;
		String dataDir = getActivity().getApplicationInfo().dataDir;
		String chkscriptfile=dataDir+"/"+ Utils.MARKER_FILE;
		// uid stays empty unless the marker file exists; in that case it is taken from the
		// getApplsout output for the marker file and passed to the copy.
		String uid="";
		File file = new File(chkscriptfile);		
		if(file.exists()){			
		
			//do permission test
			String result=RootUtils.getApplsout(getActivity(), dataDir+"/"+ Utils.MARKER_FILE);
			if(result!=null)FileLog.v("sqlitemaster","tempcopyAndOpenh() hist 1: "+result);					
			uid=RootUtils.getAppFileUID(result);
			if(uid!=null)FileLog.v("sqlitemaster","tempcopyAndOpehn() hist  2: "+uid);
			
			
			
		}
		
		// The context is read whether or not the marker file exists, and is passed to the copy
		// together with uid.
		String mySeCtx= RootUtils.getAppFileContext(getActivity(), chkscriptfile);
		FileLog.v("sqlitemaster", 	"tempcopyAndOpenh() hist  2: "+"mySeCtx="+mySeCtx);		
		
		String copyerr=Utils.copysqlitredatabasefiles(
				appdatabase,
				sqliteMasterTempdb,
				uid,getActivity(),mySeCtx);
    	
    	// An empty string from the copy means success; any other text is an error, which the copy
    	// has already shown, and the method ends without opening anything.
    	if(copyerr.equals("")){
    	
    		String outstr;
    		outstr=RootUtils.getApplsout(getActivity(), sqliteMasterTempdb);
			if(outstr!=null)FileLog.v("sqlitemaster", 	"hist storage list 0:@@\n"+outstr+"\n@@");
	    						
    		FileLog.v("sqlitemaster", 	"hist storage tempcopyAndOpenh() 5_0: "+appdatabase);
    			    		
    		// gdba is a shared static, so any adapter still open is closed before it is replaced.
    		if(SQLiteMaster.gdba!=null)
    		{	SQLiteMaster.gdba.close();    			
    		}
    		SQLiteMaster.gdba=new AnyDBAdapter(getActivity());
    		boolean foreignkey=Utils.conf_get_fcEnabled(getActivity());
    	    boolean recursive_triggers=Utils.conf_get_rtEnabled(getActivity());
    		SQLiteMaster.gdba.openDataBase2(sqliteMasterTempdb, foreignkey,recursive_triggers);
    		
    		// An empty errstr after openDataBase2 means the copy opened; on failure the error is
    		// logged and shown, the temp file's listing is logged, and gdba is cleared.
    		if (SQLiteMaster.gdba.errstr.equals("")) {
    			showCurrentDatabaseTables(sqliteMasterTempdb);
    		} else
    		{
    			FileLog
						.v("sqlitemaster", "tempcopyAndOpenh() 5: "
								+ SQLiteMaster.gdba.errstr + RootUtils.genError);
	    		Toast.makeText(getActivity(),
	    				SQLiteMaster.gdba.errstr+RootUtils.genError, Toast.LENGTH_LONG).show();
	    		FileLog.v("sqlitemaster", "tempcopyAndOpenh() 6: more on the error>>");
	    		outstr=RootUtils.getApplsout(getActivity(), sqliteMasterTempdb );	    		
				if(outstr!=null)FileLog.v("sqlitemaster", "tempcopyAndOpenh() 6 1: "+outstr);
				FileLog.v("sqlitemaster", "<<tempcopyAndOpenh() 6: more on the error");
	    		SQLiteMaster.gdba=null;
    		}    		
    	}
		return;
    	
    }
	/**
	 * Opens the history entry at pos. The path "/" counts as readable without a check; both read
	 * and write access are needed to open in place, otherwise the file is opened through
	 * tempcopyAndOpen.
	 */
	public void clickListener(int pos){
    	String database=ghadapter.getItem(pos).toString();

    	SQLiteMaster.gdba=new AnyDBAdapter(getActivity().getApplicationContext());
	    	    
	    boolean foreignkey=Utils.conf_get_fcEnabled(getActivity());
	    boolean recursive_triggers=Utils.conf_get_rtEnabled(getActivity());
	    
    	boolean read_access=(database.equals("/"))?true:
    		Utils.hasReadPermission(database,getActivity());
    	
    	boolean write_access=Utils.hasWritePermission(database);
    	
    	if(read_access && write_access){
        	
	    	// Clearing both fields makes onActivityResult skip the copy-back prompt for a database
	    	// opened in place.
	    	this.appdatabase="";
	    	this.sqliMasgterTempDestPath="";
			
	    	// Two failure forms are handled: a null return from openDataBase2, or a non-empty
	    	// errstr. If errstr is empty or null in either, a generic message naming the path is
	    	// shown instead.
	    	if(SQLiteMaster.gdba.openDataBase2(database,foreignkey,recursive_triggers)!=null ){
		    	if(SQLiteMaster.gdba.errstr!=null && SQLiteMaster.gdba.errstr.equals("")){
		    		showCurrentDatabaseTables(database);				
		    	}
		    	else
		    	{
		    		if(SQLiteMaster.gdba.errstr==null || SQLiteMaster.gdba.errstr.equals(""))SQLiteMaster.gdba.errstr="unknown error while opening database "+database;
		    		Toast.makeText(getActivity().getApplicationContext(), SQLiteMaster.gdba.errstr, Toast.LENGTH_LONG).show();
			        SQLiteMaster.gdba=null;
		    	}	    
		    	
			}
			else
			{
				if(SQLiteMaster.gdba.errstr==null || SQLiteMaster.gdba.errstr.equals(""))SQLiteMaster.gdba.errstr="unknown error while opening database "+database;
		    	Toast.makeText(getActivity().getApplicationContext(), SQLiteMaster.gdba.errstr, Toast.LENGTH_LONG).show();
				SQLiteMaster.gdba=null;
			}
    	}else{

    		
	    	FileLog.v("sqlitemaster", 	"hist (no perm): "+database);
	  	    	
	    	File file = new File(database);
	    	String filename = file.getName();	
	    	tempcopyAndOpen(database,filename);
	    }
    	
    }
	
	/**
	 * The adapter is only told to redraw, not rebuilt.
	 */
	public void deleteDatabaseFromHistory(String dbpath)
    {
    	Utils.deleteFromHistory(dbpath,getActivity());
		
    	ghadapter.notifyDataSetChanged();
    }
	
	/**
	 * requestCode and resultCode are not checked, so this runs for every result this fragment
	 * receives. gdba is closed and cleared first; then a temp copy (non-empty appdatabase)
	 * triggers a prompt: YES copies sqliteMasterTempdb back over appdatabase, NO deletes the temp
	 * folder.
	 */
	public void onActivityResult(int requestCode,int resultCode,Intent data ){
    	if(SQLiteMaster.gdba!=null)
    	{//must close before exit
    		SQLiteMaster.gdba.close();
    		SQLiteMaster.gdba=null;
    	}
    	
    	if(appdatabase.equals(""))
    	{
    		
    		return;
    	}
    	
    	//if config file was edited ask to apply it to Android
    	android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle("Confirm application's configuration change...");
	    builder.setMessage("You may have modified the app's config database. Do you want to apply the changes? Press yes to apply the change. You may need to restart that particular app to see the config changes");
	    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	
	        	Utils.copysqlitredatabasefilesBaktoAppDirAll(appdatabase,sqliteMasterTempdb,getActivity(),"TabStorageFragment");
	        }
	    });

	    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	
	        	Toast.makeText(getActivity(), "Changes were dismissed", Toast.LENGTH_SHORT).show();
	        	
	        	Utils.removeTempDbCopy(sqliMasgterTempDestPath,getActivity());
	        	
	        	dialog.cancel();
	        }
	    });
	    
	    AlertDialog dialog = builder.create();

	    
	    // The window animation must be set on the created dialog before show for it to apply.
	    dialog.getWindow().setWindowAnimations(R.style.DialogAnimation); 
	    dialog.show();    	
    }
	
	public void showHistoryMorePopUp(View popupView) {
		
		// The row's tag holds its position as an Integer; the cast unboxes it, and pos is final so
		// the menu listener can read it.
		final int pos=(int)popupView.getTag();
		
    	PopupMenu popup = new PopupMenu(getActivity(),popupView);
	
		//Inflating the Popup using xml file
		popup.getMenuInflater().inflate(R.menu.menudatabasehisops,popup.getMenu());
		 
		//registering popup with OnMenuItemClickListener
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			
		  	String db=ghadapter.getItem(pos).toString();		  	
		  	StringBuffer errstr=new StringBuffer("");
		  	
		  	switch(item.getItemId())
			  	{
			  	// Opens in place with no permission check and no temp-copy fallback; a failure
			  	// shows a message box that suggests read-only mode.
			  	case R.id.menu_hist_open:
			  		//open a db
			  		appdatabase="";
			  		sqliMasgterTempDestPath="";
			  		SQLiteMaster.gdba=new AnyDBAdapter(getActivity().getApplicationContext());
				    	    
				    boolean foreignkey=Utils.conf_get_fcEnabled(getActivity());
				    boolean recursive_triggers=Utils.conf_get_rtEnabled(getActivity());
				    				    	
			    	if(SQLiteMaster.gdba.openDataBase2(db,foreignkey,recursive_triggers)!=null ){
				    	if(SQLiteMaster.gdba.errstr!=null && SQLiteMaster.gdba.errstr.equals("")){
				    		showCurrentDatabaseTables(db);				
				    	}
				    	else
				    	{
				    		if(SQLiteMaster.gdba.errstr==null || SQLiteMaster.gdba.errstr.equals(""))SQLiteMaster.gdba.errstr="unknown error while opening database "+db;
				    		Utils.msgbox("Opening DB (read/write) failed"  
	    							, SQLiteMaster.gdba.errstr+". If this is file permission related error, try read only mode, long press .. on the database and select open read only. or use a file manager to change its permission as r/w."
	    							, getActivity(), false);
	    	    		
	    	    		
					        SQLiteMaster.gdba=null;
				    	}	    
				    	
					}
					else
					{
						if(SQLiteMaster.gdba.errstr==null || SQLiteMaster.gdba.errstr.equals(""))SQLiteMaster.gdba.errstr="unknown error while opening database "+db;
						Utils.msgbox("Opening DB (read/write) failed"  
    							, SQLiteMaster.gdba.errstr+". If this is file permission related error, try read only mode, long press .. on the database and select open read only. or use a file manager to change its permission as r/w."
    							, getActivity(), false);
    					
						SQLiteMaster.gdba=null;
					}
			  		
				  	break;
			  	
			  	// Hands the database's parent folder to the storage fragment at page 0 through
			  	// reload_req_path, then switches to that page. getParent returns null for a path
			  	// with no separator, which replaces the "/" default.
			  	case R.id.menu_hist_open_folder:
			  		//show the database's folder in the storage tab
			    	ViewPager mViewPager=(ViewPager)getActivity().findViewById(R.id.mainscreen_pager);
			  		TabsPagerAdapter adapter=((TabsPagerAdapter)mViewPager.getAdapter());
			  		
			  		Fragment frag=adapter.fragments[0];
			  		if(frag!=null && frag instanceof TabStorageFragment ) {
			  			
		  				File f=new File(db);
		    	    	
		    	    	String parentdir="/";
		    	    	
						
						parentdir=f.getParent();
			        	
						TabStorageFragment f2=(TabStorageFragment)frag;
						
						//send parent
						f2.reload_req_path=parentdir;
			  			
			  		}
			  		mViewPager.setCurrentItem(0);
			  		
				  	break;
			    
			  	// Same flow as the open case but through openDataBase2ReadOnly, and again with the
			  	// copy-back prompt disabled.
			  	case R.id.menu_hist_open_readonly:
			  		
			  		appdatabase="";
			  		sqliMasgterTempDestPath="";
				  	 SQLiteMaster.gdba=new AnyDBAdapter(getActivity().getApplicationContext());
				  	    				  	    
				    if(SQLiteMaster.gdba.openDataBase2ReadOnly(db)!=null ){
				    	if(SQLiteMaster.gdba.errstr!=null && SQLiteMaster.gdba.errstr.equals("")){
				    		showCurrentDatabaseTables(db);				
				    	}
				    	else
				    	{
				    		if(SQLiteMaster.gdba.errstr==null || SQLiteMaster.gdba.errstr.equals(""))SQLiteMaster.gdba.errstr="unknown error while opening database "+db;
				    		Utils.msgbox("Opening DB (read/write) failed"  
	    							, SQLiteMaster.gdba.errstr+". If this is file permission related error, try read only mode, long press .. on the database and select open read only. or use a file manager to change its permission as r/w."
	    							, getActivity(), false);
				    		
					        SQLiteMaster.gdba=null;
				    	}	    
				    	
					}
					else
					{
						if(SQLiteMaster.gdba.errstr==null || SQLiteMaster.gdba.errstr.equals(""))SQLiteMaster.gdba.errstr="unknown error while opening database "+db;
						Utils.msgbox("Opening DB (read/write) failed"  
    							, SQLiteMaster.gdba.errstr+". If this is file permission related error, try read only mode, long press .. on the database and select open read only. or use a file manager to change its permission as r/w."
    							, getActivity(), false);
						
						SQLiteMaster.gdba=null;
					}
			  		
				  	break;
			  	case R.id.menu_histhist_delete:
			  		
			  		deleteDatabaseFromHistory(db);
			  		
			  		
			  		break;
			  	}
		  	
		  	

		  // Returning true marks every menu click as handled.
		  return true;
		  }


		  });
		popup.show();//showing popup menu
	}
}
