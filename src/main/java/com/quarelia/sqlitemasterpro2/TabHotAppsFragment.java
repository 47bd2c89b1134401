/*
 * Shows apps listed in SQLiteMaster.hotappshistory, lets the user browse an app's data folder, and
 * opens a chosen file. The adapter runs in mode 0, a list of apps, or mode 1, the files under one
 * app's data folder; each step builds a new adapter. A chosen file is copied into a per-app temp
 * folder, then text-like files open in NotepadActivity and others open as a database through the
 * shared SQLiteMaster.gdba. On return, onActivityResult closes gdba and asks whether to copy the
 * temp file back or delete the temp folder.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.sqlitemasterpro2.util.UtilsAnimation;

import java.io.File;
import java.util.ArrayList;

public class TabHotAppsFragment extends Fragment implements HotAppExplorerAdapter.HotAppExplorerAdapterClick{
	/**
	 * Static list rebuilt by refresh; going ".." above an app's data folder shows this list again.
	 */
	public static ArrayList<InfoObject> hotinstalledapps=new ArrayList<InfoObject>();
	/**
	 * Replaced each time the list changes; click handling reads mode, paths and names from the
	 * current one.
	 */
	HotAppExplorerAdapter gappadapter = null;
	/**
	 * Temp copy of the chosen file, sqliMasgterDestPath plus "/" plus the file name.
	 */
	String sqliteMasterdb=new String("");
	/**
	 * Per-app temp folder, the app temp dir plus the hex of the package name; the NO branch of the
	 * prompt removes it.
	 */
	String sqliMasgterDestPath =new String("");
	/**
	 * Source path of the chosen file, the current folder plus "/" plus the file name; YES copies
	 * the temp file back here.
	 */
	String appdatabase=new String("");
	
	
	
	/**
	 * False until the first list is shown, so the first showAppsList is not animated and later
	 * ones are.
	 */
	boolean inited=false;
	
	
	public  void showCurrentDatabaseTables(String path)
    {
		 Intent intent = new Intent(getActivity(), DataBaseDisplay.class);
	     intent.putExtra("DBPATH", path);
	    startActivityForResult(intent,SQLiteMaster.SHOW_DATABASE_TABLE);
	    getActivity().overridePendingTransition(
				R.anim.slide_in_right, R.anim.alpha_1_0);
    }
	
	public  void showXMLFileEditor(String path)
	{
	    Intent intent=new Intent();
	    intent.putExtra("file",path);
	    intent.setClass(getActivity(), NotepadActivity.class);
	    startActivityForResult(intent,SQLiteMaster.SHOW_NOTE_EDITOR);  
	    getActivity().overridePendingTransition(
			R.anim.slide_in_right, R.anim.alpha_1_0);
	}
	
	/**
	 * Runs for both the database display and the note editor, since the request code is not
	 * checked. Unlike the history tab it does not test appdatabase, so the prompt appears on every
	 * return.
	 */
	public void onActivityResult(int requestCode,int resultCode,Intent data ){
    	if(SQLiteMaster.gdba!=null)
    	{//must close before exit
    		SQLiteMaster.gdba.close();
    		SQLiteMaster.gdba=null;
    	}
    	
    	//if config file was edited ask to apply it to Android
    	android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle("Confirm application's configuration change...");
	    builder.setMessage("You may have modified the app's config database. Do you want to apply the changes? Press yes to apply the change. You may need to restart that particular app to see the config changes");
	    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        		Utils.copysqlitredatabasefilesBaktoAppDirAll(appdatabase,sqliteMasterdb,getActivity(),"TabHotAppsFragment");
	        }
	    });

	    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	
	        	Toast.makeText(getActivity(), "Changes were dismissed", Toast.LENGTH_SHORT).show();
	        	FileLog.v("sqlitemaster", 	"Changes were dismissed");
	        	RootUtils.removefile(sqliMasgterDestPath);
	        	
	        	dialog.cancel();
	        }
	    });
	    
	    AlertDialog dialog = builder.create();

	    
	    dialog.getWindow().setWindowAnimations(R.style.DialogAnimation); 
	    dialog.show();    	
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		

		
	    View rootView = inflater.inflate(R.layout.fragment_hotapps, container, false);  
	    
	    return rootView;
	}
	

	
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Reset so the list shown by the refresh call below appears without animation.
	    inited=false;
	    
		CardView cardRefresh = (CardView)getActivity().findViewById(R.id.cardHotAppsRefresh);

		cardRefresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				refresh();
			}});
		
		refresh();
	    

	}	
	
	/**
	 * Builds a mode 0 adapter over applist; animates only after a list or file view has already
	 * been shown.
	 */
	public void showAppsList(ArrayList<InfoObject> applist){
		RecyclerView mRecyclerView;
		mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.rclHotAppsView);
		
    	gappadapter = new HotAppExplorerAdapter(getActivity(),this,applist,mRecyclerView);
    	mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    	mRecyclerView.setAdapter(gappadapter);
    	
        if(inited){
	        //-------------animation
	    	UtilsAnimation.startSpringAnimation(
					mRecyclerView, SpringAnimation.Y, 0f, 100f, 50, 0.75f);
        }  
        inited=true;
	}
	
	/**
	 * Builds a mode 1 adapter for dir; dataDir is kept as the app's root, the lower bound for
	 * "..". It never animates, but sets inited so the next app list does.
	 */
	public void showFileList(String dir,String dataDir,String packageName){

		RecyclerView mRecyclerView;
		mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.rclHotAppsView);
		
    	gappadapter = new HotAppExplorerAdapter(getActivity(),this,dir,mRecyclerView);
    	mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    	mRecyclerView.setAdapter(gappadapter);
    	gappadapter.setDataDir(dataDir);
		gappadapter.setAppName(packageName);
		
    	inited=true;    	
	}
	
	@Override
	public void appOnItemClickListener(int pos)
	{
		// fn is read before the mode test because both modes use it.
		String fn=gappadapter.getFileName(pos);
		

		// mode 0: the list of apps
		if(gappadapter.getMode()==0)
		{
			
			// Mode 0 needs busybox; without it an error is shown and nothing opens.
			if(!RootUtils.hasBusybox())
				{
					Utils.show_busybox_unavailable("Error", "Sorry it seems you do not have busybox installed. It is required."+RootUtils.genError,getActivity());
					return;
				}
				
				
				String dir=gappadapter.getDatadir(pos);
				
				String packageName=gappadapter.getFileInfo(pos);		       				
				FileLog.v("sqlitemaster", 	"HotApps: pkg-"+packageName);
		        // The app's data folder is passed as both the folder to list and the app root.
		        showFileList(dir,dir,packageName);
		        //warn when the global settings folder shows nothing to edit
		        boolean isSettingsGlobal=fn.equals( Utils.SETTINGS_GLOBAL_NEW);
			  	// When the global settings entry lists one item or fewer, a toast points the user
			  	// to the folder in the first tab.
			  	if(isSettingsGlobal && gappadapter.getItemCount()<=1)
			  	{
			  	Toast.makeText(getActivity(), "On Android Marsmallow and above some settings have been moved to xml files in /data/system/users/0 folder. Please click on first tab and browse to that folder to edit settings."
						, Toast.LENGTH_LONG).show();		
			  	}		        				
		}
		else
		// mode 1: the files of one app
		if(gappadapter.getMode()==1)
		{		
			String appDataDir=gappadapter.getDataDir();
			if(fn.equals("..")){
				// With appDataDir /data/data/p, a parent of /data/data is shorter and returns to
				// the app list, while a parent of /data/data/p stays in the file list.
				String parent=gappadapter.getParentOfCurrentRoot();
				if(parent.length()<appDataDir.length())
				{
					showAppsList(hotinstalledapps);
				}
				else
					showFileList(parent,appDataDir,gappadapter.getAppName());
				
			}else          	
		    if(gappadapter.isFolder(pos)){
		    	
		    	showFileList(gappadapter.getFullPath(pos),appDataDir,gappadapter.getAppName());
		    }
			else
			{
				
				
				String hexName=Utils.stringToHex(gappadapter.getAppName());
				appdatabase=gappadapter.getCurrentRoot()+"/"+fn;
				sqliMasgterDestPath=Utils.getAppTempDir(getActivity())+hexName;
				sqliteMasterdb=sqliMasgterDestPath+"/"+fn;
				
				
				FileLog.v("sqlitemaster", 	"HotApps: pkg-"+gappadapter.getAppName()+", file path-"+appdatabase);			 																
				
	    	    File f = new File(sqliMasgterDestPath);
	    		// If the temp folder is missing and cannot be created, a toast is shown and
	    		// nothing is copied or opened.
	    		if(!f.exists())
	    		{
	    			if(!f.mkdirs())
	    	        {
	    				Toast.makeText(getActivity(), "Error writing temp file: "+sqliMasgterDestPath, Toast.LENGTH_LONG).show();
	    				return;
	    	        }
	    		    				    
	    			
	    		}
	    		
	    		// The copy's result is not checked; the temp file's listing is logged after it.
	    		Utils.copysqlitredatabasefilesBaktoTempPath(appdatabase,sqliteMasterdb,getActivity(),"HotApps");
	    			    		
	    		String outstr;
	        		outstr=RootUtils.getApplsout(getActivity(), sqliteMasterdb);
				if(outstr!=null)FileLog.v("sqlitemaster", 	"HotApps list 0:@@\n"+outstr+"\n@@");
	    		
	    		
				// The extension picks the viewer: "prefs.xml" opens in the editor, "app.db" as a
				// database.
				if(fn.endsWith(".xml") || fn.endsWith(".prop") || fn.endsWith(".txt") || fn.endsWith(".csv")){
					showXMLFileEditor(sqliteMasterdb);
				}else{
		    		// gdba is shared, so an open adapter is closed before a new one is made.
		    		if(SQLiteMaster.gdba!=null)
		    		{//must close before exit
		    			SQLiteMaster.gdba.close();    			
		    		}
		    		SQLiteMaster.gdba=new AnyDBAdapter(getActivity());
		    	
			    
		    		
		    		boolean foreignkey=Utils.conf_get_fcEnabled(getActivity());
					boolean recursive_triggers=Utils.conf_get_rtEnabled(getActivity());
					
		    		
		    		SQLiteMaster.gdba.openDataBase2(sqliteMasterdb,foreignkey,recursive_triggers);	    
		    		// An empty errstr means the copy opened; otherwise the error is shown and the
		    		// temp file's listing is logged.
		    		if (SQLiteMaster.gdba.errstr.equals("")) { 
		    			showCurrentDatabaseTables(sqliteMasterdb);
		    		} else
		    		{
		    			FileLog
							.v("sqlitemaster", "HotApps 6: "
									+ SQLiteMaster.gdba.errstr + RootUtils.genError);			    		
			    		Toast.makeText(getActivity(),
			    				SQLiteMaster.gdba.errstr+RootUtils.genError, Toast.LENGTH_LONG).show();
			    		outstr=RootUtils.getApplsout(getActivity(), sqliteMasterdb );
			    		
						if(outstr!=null)FileLog.v("sqlitemaster", "HotApps () 6 1: "+outstr);
			    		
						FileLog.v("sqlitemaster", "<<HotApps 6: more on the error");
		    		}
		        
				}
			}			
		}
  	}
	

	/**
	 * Rebuilds hotinstalledapps in the order of SQLiteMaster.hotappshistory. The global settings
	 * id gets a built-in entry with a fixed data folder; other ids are looked up with
	 * PackageManager, and any exception, such as a package that is no longer installed, skips that
	 * entry.
	 */
	public void refresh(){
		hotinstalledapps.clear();
		for(int i=0;i<SQLiteMaster.hotappshistory.size();i++) {
            try{
		     PackageManager mypkgmgr;
		     PackageInfo packageInfo;
		     InfoObject o=new InfoObject();
		    	o.icon=null;
		        String pkg =SQLiteMaster.hotappshistory.get(i);
		        
		        
		        mypkgmgr = getActivity().getPackageManager();
		        			        
                
		        if(pkg.equals(Utils.SETTINGS_GLOBAL_NEW_ID))
		        {
		        		o.appname=Utils.SETTINGS_GLOBAL_NEW;
		        		o.pname=pkg;
		        		o.versionName="";
		        		o.datadir="/data/system/users/0";
		        		
		        }
		        else
		        {
				    packageInfo = mypkgmgr.getPackageInfo(pkg, 0);
				    
				    o.appname=packageInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
				    o.pname=packageInfo.packageName;
				    o.versionName=packageInfo.versionName;
				    
				    if(o.versionName==null)o.versionName="";
				    // Keeps the text before the first dash: "2.1-beta" becomes "2.1"; a null
				    // version becomes "".
				    String [] subparts=o.versionName.split("-");
				    o.versionName=subparts[0];
				    
				    o.datadir=packageInfo.applicationInfo.dataDir;
		        }
		        

		       
		        // Entries without a data folder are left out, since they cannot be browsed.
		        if(o.datadir!=null)
		    	hotinstalledapps.add(o);
            }catch (Exception e) {
            	//do nothing;
			}
        }
		
		showAppsList(hotinstalledapps);
		
		
	}
	
}
