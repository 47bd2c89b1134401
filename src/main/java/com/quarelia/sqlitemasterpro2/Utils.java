/*
 * Static helpers shared across the app: a line-based key=value settings file named confs in the
 * app data folder, read whole and rewritten whole on every setting change; RootUtils-driven
 * copying of another app's database and its -journal, -shm and -wal companions to a temp path
 * owned by this app and back again with the original owner, mode and context; arming of stored
 * batch and export jobs with AlarmManager from the schedules folder; and assorted dialogs, store
 * links, file I/O and formatting. Several readers swallow errors, so a missing file behaves like
 * empty content and settings fall back to defaults. The copy helpers return an empty string for
 * success and the error text otherwise, and callers branch on that. Scheduling events go to
 * log.txt in the app data folder.
 */
package com.quarelia.sqlitemasterpro2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.quarelia.sqlitemasterpro2.util.MountInfo;
import com.quarelia.sqlitemasterpro2.util.UtilsFile;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Utils {
	static String export_write_opt_append="Append to file";
	static String export_write_opt_overwrite="Overwrite file";

	/**
	 * Name of the marker file kept in the app data folder; copysqlitredatabasefilesBaktoTempPath
	 * reads its owner and security context to learn this app's own uid and context.
	 */
	public static String MARKER_FILE="myfile";
	public static String SETTINGS_GLOBAL_NEW="Setting Storage Global";
	public static String SETTINGS_GLOBAL_NEW_ID="com.android.providers.settings_global_xyz";

	/**
	 * Writes a short fixed text, not zero bytes, and only when the marker is absent, so an
	 * existing marker keeps its owner and context.
	 */
	public static void createAnEmptyFileMarker(String appdatadir){
		String file=appdatadir+"/"+MARKER_FILE;
		File f=new File(file);
		if(!f.exists()){
			util_write_string("hello", f);
		}
	}

	/**
	 * Screen width in pixels of the default display, taken from the same Display object as
	 * getHeight.
	 */
	@SuppressLint("NewApi") public static int getWidth(Context c) {
		int width=0;
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Display.getSize needs API 13 or later, so older releases fall back to the deprecated
		// getWidth; the SuppressLint annotation covers the newer call.
		if (Build.VERSION.SDK_INT > 12) 
		{
		  Point size = new Point();
		  display.getSize(size);
		  width = size.x;
		}
		else
		{
		  width = display.getWidth(); 
		}
		return width;
	}
	/**
	 * Screen height in pixels, chosen by the same API 13 split as getWidth.
	 */
	@SuppressLint("NewApi") public static int getHeight(Context c) {
		int height=0;
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT > 12) 
		{
		  Point size = new Point();
		  display.getSize(size); 
		  height = size.y;
		}
		else
		{
		  height = display.getHeight();
		}
		return height;
	}
	
	/**
	 * Returns the right edge of the glyph bounds, not just their width: bounds with left 2 and
	 * width 40 give 42.
	 */
	public static int getTextWidth(String str,Paint textPaint){
        Rect bounds = new Rect();
        textPaint.getTextBounds(str, 0, str.length(), bounds);
        return bounds.left + bounds.width();
	} 

	/**
	 * Adds the bounds height to their bottom offset below the baseline: top -20 and bottom 5 give
	 * height 25 and a result of 30.
	 */
	public static int getTextHeight(String str,Paint textPaint){
        Rect bounds = new Rect();
        textPaint.getTextBounds(str, 0, str.length(), bounds);
        return bounds.bottom + bounds.height();
	}
	
	
	/**
	 * Reads a text file into a list of lines without their terminators; any failure, including a
	 * missing file, is swallowed, leaving the lines read so far, which is an empty list when the
	 * file cannot be opened. getGenConf, loadScedules and addappLog rely on that empty list to
	 * fall back to defaults.
	 */
	public static ArrayList<String> getDataFromFile(String filename){

		ArrayList<String> lines = new ArrayList<String>();
		InputStream instream = null;

		try{
			instream = new FileInputStream(filename);
			if(instream!=null){
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;
				do {
					line = buffreader.readLine();
					// readLine returns null at end of file; the check keeps that null out of the
					// list and the loop condition stops on it.
					if(line!=null)
						lines.add(line);
				} while (line != null);
			}
		} catch (Exception e) {

		} finally {
			try {
				if(instream!=null) instream.close();
			} catch (IOException e) {
			}
		}

		return lines;
	}

	/**
	 * Joins a file's lines, each followed by "\n", into one string; on any error the text built so
	 * far is returned, so a missing log gives "".
	 */
	public static String getLogDataFromFileAsString(String filename){

		String retval=new String("");
		InputStream instream = null;
		try{
			instream = new FileInputStream(filename);
			if(instream!=null){
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;
				List<String> lines = new ArrayList<String>();
				do {
					line = buffreader.readLine();
					// The final null from readLine is also added here; the loop below skips it, so
					// no "null" text reaches the result.
					lines.add(line);
				} while (line != null);
				
				for(int i=0;i<lines.size();i++) {
					if(lines.get(i)!=null){
						retval=retval+lines.get(i);
						retval=retval+"\n";
					}
				}
			}
		} catch (Exception e) {

		} finally {
			try {
				if(instream!=null) instream.close();
			} catch (IOException e) {
			}
		}

		return retval;
	}
	/**
	 * Adds lines to selected file
	 * @param fname
	 * @param lines
	 * @return 1=successful 0=write error
	 */
	public static int addLines(String fname,ArrayList<String> lines){
		try
		{
			// Writes from a fresh stream with append set to false, so the file ends up holding
			// exactly the given list.
			int i, sz=lines.size();
			// create a file writer, overwriting the file
			FileOutputStream fos = new FileOutputStream(fname, false);

			OutputStreamWriter os = new OutputStreamWriter(fos);
			// Each entry is followed by "\n": ["a","b"] writes "a\nb\n", and an empty list leaves
			// a zero-length file.
			for(i=0;i<sz;i++)
				os.append(lines.get(i)+"\n");
			// Close connection to the file
			os.close();
			fos.close();
		}
		catch(Exception e)
		{
			// if failed, report an I/O error
			return 0;
		}
		return 1;
	}


	/**
	 * Writes all 16 settings as key=value lines, replacing the whole confs file; each conf_set_
	 * method therefore loads every value with getGenConf, changes one field and writes them all
	 * back, so no key is lost.
	 */
	public static void addGenConf(settingconf1 conf,String fname){
		ArrayList<String> g=new  ArrayList<String>();
		g.add("lastfilepath="+conf.lastfilepath);
		g.add("lastTab="+conf.lastTab);
		g.add("chkSearchHistory="+conf.chkSearchHistory);
		g.add("busyboxSystemPath="+conf.busyboxSystemPath);
		g.add("suPath="+conf.suPath);
		g.add("tblFontSize="+conf.tblFontSize);
		g.add("notePadFontSize="+conf.notePadFontSize);
		g.add("tblColExtWidth="+conf.tblColExtWidth);
		g.add("dbOpenCount="+conf.dbOpenCount);
		g.add("chkAutoSearch="+conf.chkAutoSearch);
		g.add("chkShowHiddenFiles="+conf.chkShowHiddenFiles);
		g.add("fcEnabled="+conf.fcEnabled);
		g.add("tblBlobThumbnailWidth="+conf.tblBlobThumbnailWidth);
		g.add("tblBlobThumbnailHeight="+conf.tblBlobThumbnailHeight);		
		g.add("rtEnabled="+conf.rtEnabled);
		g.add("cursorWindowSize="+conf.cursorWindowSize);
		Utils.addLines(fname, g);
	}

	/**
	 * Returns the text after the first "=" on the first line that contains the key anywhere in it,
	 * or defval when no such line has an "=". A line containing the key but no "=" is passed over
	 * and the search goes on.
	 */
	public static String getItemValue(ArrayList<String> lines,String key,String defval){
		String retstr=new String(defval);
		for(int i = 0, n = lines.size() ; i < n; i++) {
			if(lines.get(i).contains(key)){
				String line=lines.get(i);
				// A limit of 2 splits only at the first "=", so "query=a=b" yields "a=b", and
				// "key=" yields an empty second part that is returned as "".
				String arr[] =line.split("=",2);
				if(arr.length>1)
					return arr[1];
			}
		}
		return retstr;
	}

	/**
	 * Differs from getItemValue only when the first line containing the key has no "=": here that
	 * line ends the search and "" is returned instead of looking further.
	 */
	public static String getItemValueWithEmpty(ArrayList<String> lines,String key,String defval){
		String retstr=new String(defval);
		for(int i = 0, n = lines.size() ; i < n; i++) {
			if(lines.get(i).contains(key)){
				String line=lines.get(i);
				String arr[] =line.split("=",2);
				if(arr.length>1)
					return arr[1];
				else
					return "";
			}
		}
		return retstr;
	}


	/**
	 * Builds the general settings from the confs file; each key absent from the file, or the whole
	 * file when missing, takes the default shown beside it, such as "36" for both thumbnail sizes
	 * and the external storage root for lastfilepath.
	 */
	public static settingconf1 getGenConf(String fname){
		settingconf1 conf=new settingconf1();
		ArrayList<String> lines=Utils.getDataFromFile(fname);
		conf.lastfilepath=Utils.getItemValue(lines,"lastfilepath",Environment.getExternalStorageDirectory().toString());
		conf.lastTab=Utils.getItemValue(lines,"lastTab","0");
		conf.chkSearchHistory=Utils.getItemValue(lines,"chkSearchHistory","true");
		conf.busyboxSystemPath=Utils.getItemValue(lines,"busyboxSystemPath","");
		conf.suPath=Utils.getItemValue(lines,"suPath","");
		conf.tblFontSize=Utils.getItemValue(lines,"tblFontSize","default");
		conf.notePadFontSize=Utils.getItemValue(lines,"notePadFontSize","12");
		conf.tblColExtWidth=Utils.getItemValue(lines,"tblColExtWidth","0");
		conf.dbOpenCount=Utils.getItemValue(lines,"dbOpenCount","0");
		conf.chkAutoSearch=Utils.getItemValue(lines,"chkAutoSearch","true");
		conf.chkShowHiddenFiles=Utils.getItemValue(lines,"chkShowHiddenFiles","false");
		conf.fcEnabled=Utils.getItemValue(lines,"fcEnabled","false");
		conf.tblBlobThumbnailWidth=Utils.getItemValue(lines,"tblBlobThumbnailWidth","36");
		conf.tblBlobThumbnailHeight=Utils.getItemValue(lines,"tblBlobThumbnailHeight","36");
		conf.rtEnabled=Utils.getItemValue(lines,"rtEnabled","false");
		conf.cursorWindowSize=Utils.getItemValue(lines,"cursorWindowSize","0");
		return conf;
	}

	/**
	 * Loads the CSV import settings; defaults are a file named import.csv under external storage,
	 * headers "1" and a comma separator.
	 */
	public static settingconfImp1 getGenConfImport(String fname){
		settingconfImp1 conf=new settingconfImp1();
		ArrayList<String> lines=Utils.getDataFromFile(fname);
		conf.lastfilepath=Utils.getItemValue(lines,"lastfilepath",Environment.getExternalStorageDirectory().getPath()+"/import.csv");
		conf.headers=Utils.getItemValue(lines,"headers","1");
		conf.fieldsep=Utils.getItemValue(lines,"fieldsep",",");
		// Read with getItemValueWithEmpty so that a stored line without an "=" gives "" instead of
		// falling back to a single quote.
		conf.txtenclosedby=Utils.getItemValueWithEmpty(lines,"txtenclosedby",("'"));
		return conf;
	}

	/**
	 * Rewrites the whole import settings file with its four key=value lines, the counterpart of
	 * getGenConfImport.
	 */
	public static void addGenConfImp1(settingconfImp1 conf,String fname){
		ArrayList<String> g=new  ArrayList<String>();
		g.add("lastfilepath="+conf.lastfilepath);
		g.add("headers="+conf.headers);
		g.add("fieldsep="+conf.fieldsep);
		g.add("txtenclosedby="+conf.txtenclosedby);
		Utils.addLines(fname, g);
	}

	/**
	 * OK dismisses the dialog and, when finish is true, also ends the activity; because the dialog
	 * is cancelable, Back closes it without finishing.
	 */
	public static void msgbox(String t,String s,Activity a,boolean finish){
		AlertDialog alertDialog = new AlertDialog.Builder(a).create();
		alertDialog.setTitle(t);
		alertDialog.setMessage(s);
		alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
			  dialog.dismiss();
			  if(finish)
				a.finish();
		   }
		});
		alertDialog.setCancelable(true);
		alertDialog.show();
	}
	/**
	 * Two-button dialog: the positive button opens a store search for the term BusyBox, the
	 * negative one only dismisses.
	 */
	public static void show_busybox_unavailable(String t,String s,final Activity a){
		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		builder.setTitle(t);
		builder.setMessage(s);
		builder.setPositiveButton("Get Busybox", new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int id)
	        {
	        	Utils.openInPlayStoreSearch("BusyBox",a);
	        	dialog.dismiss();
	        }
	    });
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int id)
	        {
	        	dialog.dismiss();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();	
	}

	/**
	 * Opens the store listing of pkg, using the market scheme when the store app is installed and
	 * the https listing otherwise.
	 */
	public static void openInPlayStore(String pkg,Context context){
		String url="";
		try {
			// getPackageInfo throws when the store package is absent; only that failure path
			// selects the web URL.
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			url="market://details?id="+pkg;
		}
		catch(Exception e){
			url="https://play.google.com/store/apps/details?id="+pkg;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets the intent start even when the context is not an activity; NEW_DOCUMENT
		// opens the listing as its own task entry.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		context.startActivity(intent);
	}
	/**
	 * Same store-or-web choice as openInPlayStore, but opens a search for srch; the term is
	 * appended unencoded to both URLs.
	 */
	public static void openInPlayStoreSearch(String srch,Activity context){
		String url="";
		try {
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			url="market://search?q="+srch;
		}
		catch(Exception e){
			url="https://play.google.com/store/search?q="+srch+"&c=apps";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		context.startActivity(intent);
	}

	/**
	 * Opens an email chooser whose body holds the caller's text, a note asking the user to check
	 * it, then the current and previous app logs read from the app data folder.
	 */
	public static void sendEmail(String s,Activity a){
   	 	Intent emailIntent;
   	 	String subject=a.getString(R.string.app_name);
   	 	String oldlog=getLogDataFromFileAsString(Utils.getAppDataFolder(a)+"/sqlitemaster.log.old");
		String applog=getLogDataFromFileAsString(Utils.getAppDataFolder(a)+"/sqlitemaster.log");
   	 	// The note is placed before s and both log files after it, so the caller's details come
   	 	// first, then the newer log, then the older one.
   	 	s="\n\n"+"Please verify the following text before send. The information will be used for crash analysis (if you report) only. Thanks"+"\n\n"+s;
   	 	s=s+"\n\nlog= <<<new log below>>>\n\n";
		s=s+applog;
	 	s=s+"\n\nlog= <<<oold belw>>>\n\n";
		s=s+oldlog;
		// ACTION_SENDTO with a mailto URI limits the choice to email apps; when none exists, the
		// catch below shows a short toast instead of crashing.
		emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setType("text/plain");
		emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
   	 	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Details:"+s);
   	 	emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   	 	try {
   	 		a.startActivity(Intent.createChooser(emailIntent, "Send email using..."));
   	 	} catch (ActivityNotFoundException ex) {
   	 		Toast.makeText(a, "No email clients installed.",Toast.LENGTH_SHORT).show();
   	 	}
   	}

	/**
	 * True on API 23 and later for any path under /mnt or /storage when WRITE_EXTERNAL_STORAGE is
	 * granted, whatever File.canRead says; otherwise the result is File.canRead, which is false
	 * for a missing file.
	 */
	public static boolean hasReadPermission(String filepath,Activity a){
		File f=new File(filepath);
		if ((Build.VERSION.SDK_INT >= 23)
				&&
				(	filepath.startsWith("/mnt")
				||	filepath.startsWith("/storage")
				)
				&&
				(	ContextCompat.checkSelfPermission(a, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
				)
		){
			return true;
		}
		else if(f.canRead())
			return true;
		else
			return false;
	}
	/**
	 * Returns File.canWrite for the path, so a missing file reports false.
	 */
	public static boolean hasWritePermission(String filepath){
		File f=new File(filepath);
		if(f.canWrite())
			return true;
		else
			return false;
	}

	/**
	 * Deletes the temp copy, its companion files when it is a database, and then the whole temp
	 * folder returned by getAppTempDir.
	 */
	public static void removeTempDbCopy(String tempdbfile,Activity a){
		RootUtils.removefile(tempdbfile);
		// Files ending in .xml, .prop, .txt or .csv are treated as plain files with no -journal,
		// -shm or -wal companions; every other name is handled as a SQLite database.
		if(!tempdbfile.endsWith(".xml") && !tempdbfile.endsWith(".prop") && !tempdbfile.endsWith(".txt") && !tempdbfile.endsWith(".csv")){
			RootUtils.removefile(tempdbfile+"-journal");
			RootUtils.removefile(tempdbfile+"-shm");
			RootUtils.removefile(tempdbfile+"-wal");
		}
		// Removing the temp folder itself clears any other leftovers in it as well.
		RootUtils.removefile(getAppTempDir(a));
	}

	/**
	 * Copies the edited temp file over appdbfile, then sets its owner to otheraoouid, its mode to
	 * otherappmod and its security context back to the value it had before the copy. Each step
	 * runs only if the previous one returned "", and the first failure is logged, shown in a toast
	 * and returned; "" means every step succeeded.
	 */
	public static String copysqlitredatabasefilesBaktoAppDir(String appdbfile,String tempdbfile,String otheraoouid,String otherappmod,Activity a){
		FileLog.v("sqlitemaster", "\n\nc"+"appdir=>>\n"+
			"appdb="+appdbfile+"\n"+
			"tempdb="+tempdbfile+"\n"+
			"otheraoouid="+otheraoouid+"\n"+
			"otherappmod="+otherappmod+"\n\n");
		// Remember the original SELinux context so it can be restored after the copy
		String myse=null;
		// The context must be read before copydbfile overwrites the target, because it is taken
		// from the file at appdbfile itself.
		myse=RootUtils.getAppFileContext(a, appdbfile);

		FileLog.v("sqlitemaster","capp"+": tempdb="+tempdbfile+" myse="+myse);

		String errstr=RootUtils.copydbfile(tempdbfile,appdbfile);
		FileLog.v("sqlitemaster", "capp"+": tempdb="+tempdbfile+", appdb="+appdbfile);
		// Nested checks give the order copy, owner, mode, context; a later step never runs on a
		// file whose earlier step failed.
		if(errstr.equals("")){
			errstr=RootUtils.changeowner(appdbfile, otheraoouid);
			FileLog.v("sqlitemaster", "capp"+": otheraoouid="+otheraoouid+", appdb="+appdbfile);
			if(errstr.equals("")){
				errstr=RootUtils.changepermission(appdbfile,otherappmod);
				FileLog.v("sqlitemaster", "capp"+": otherappmod="+otherappmod+", appdb="+appdbfile);
				if(errstr.equals("")){
					errstr=RootUtils.setAppFileContext(a,appdbfile,myse);
					if(!errstr.equals("")){
						FileLog.v("sqlitemaster", "capp"+": sectx: "+appdbfile+" "+errstr);
						Toast.makeText(a,"Error encountered(chcon): for "+appdbfile+" "+errstr,Toast.LENGTH_LONG).show();
						return errstr;
					}
				}
				else{
					FileLog.v("sqlitemaster", "capp"+": "+errstr);
					Toast.makeText(a,"Error encountered: "+errstr,Toast.LENGTH_LONG).show();
					return errstr;
				}
			}
			else{
				FileLog.v("sqlitemaster", "capp"+": "+errstr);
				Toast.makeText(a,"Error encountered: "+errstr,Toast.LENGTH_LONG).show();
				return errstr;
			}
		}
		else{
			FileLog.v("sqlitemaster", "capp"+": "+errstr);
			Toast.makeText(a,"Error encountered: "+errstr,Toast.LENGTH_LONG).show();
			return errstr;
		}


		return "";
	}


	/**
	 * Copies appdbfile into tempdbfile, gives it to myuid with mode 666 and sets the context myse,
	 * so this app can open it. On a failure after the copy the temp file is removed and the error
	 * returned; "" means success.
	 */
	public static String copysqlitredatabasefiles(String appdbfile,String tempdbfile,String myuid,Activity a,String myse){
		FileLog.v("sqlitemaster", "\n\n"+"cpdb:"+
			"appdb="+appdbfile+"\n"+
			"tempdb="+tempdbfile+"\n"+
			"myuid="+myuid+"\n\n");

		// The listing of the source file is only written to the log and does not affect the copy.
		String str=RootUtils.getApplsout(a, appdbfile);
		if(str!=null){
			FileLog.v("sqlitemaster", "cpdb:"+str);
		}

		String errstr=RootUtils.copydbfile(appdbfile,tempdbfile);
		if(errstr.equals("")){
			errstr=RootUtils.changeowner(tempdbfile, myuid);
			if(errstr.equals("")){
				// Mode 666 lets any uid read and write the temp copy, which keeps it usable even
				// when myuid is "".
				errstr=RootUtils.changepermission(tempdbfile,"666");
				if(errstr.equals("")){
					errstr= RootUtils.setAppFileContext(a,tempdbfile,myse);
					// A chcon failure deletes the temp copy and returns the error.
					if(!errstr.equals("")){
						FileLog.v("sqlitemaster", "cpdb"+": sectx: "+tempdbfile+" "+errstr);
						Toast.makeText(a,"Error encountered(chcon): for "+tempdbfile+" "+errstr,Toast.LENGTH_LONG).show();
						RootUtils.removefile(tempdbfile);
						return errstr;
					}
				}
				else{
					FileLog.v("sqlitemaster", "cpdb"+": "+tempdbfile+" "+errstr);
					Toast.makeText(a,"Error encountered(chmod): "+tempdbfile+" "+errstr,Toast.LENGTH_LONG).show();
					RootUtils.removefile(tempdbfile);
					return errstr;
				}
			}
			else{
				FileLog.v("sqlitemaster", "cpdb"+": tempdb="+tempdbfile+" myuid="+myuid +" "+errstr);
				Toast.makeText(a,"Error encountered(chown): for "+tempdbfile+" with "+myuid+" "+errstr,Toast.LENGTH_LONG).show();
				RootUtils.removefile(tempdbfile);
				return errstr;
			}
		}
		else{
			// When the copy itself fails, the temp path is left untouched and only the error is
			// reported.
			FileLog.v("sqlitemaster", "cpdb"+": "+tempdbfile+" "+errstr);
			Toast.makeText(a,"Error encountered: "+errstr,Toast.LENGTH_LONG).show();
			return errstr;
		}

		// Reached only after the main file succeeded; the companion copies ignore their own
		// errors, so a database without a -wal or -journal still opens from the main file alone.
		if(!tempdbfile.endsWith(".xml") && !tempdbfile.endsWith(".prop") && !tempdbfile.endsWith(".txt") && !tempdbfile.endsWith(".csv")){
			RootUtils.copydbfile(appdbfile+"-journal",tempdbfile+"-journal");
			RootUtils.changeowner(tempdbfile+"-journal", myuid);
			// Companions get read-write for owner and group only, narrower than the 666 given to
			// the main file.
			RootUtils.changepermission(tempdbfile+"-journal","u=rw,g=rw");
			RootUtils.setAppFileContext(a,tempdbfile+"-journal",myse);

			RootUtils.copydbfile(appdbfile+"-shm",tempdbfile+"-shm");
			RootUtils.changeowner(tempdbfile+"-shm", myuid);
			RootUtils.changepermission(tempdbfile+"-shm","u=rw,g=rw");
			RootUtils.setAppFileContext(a,tempdbfile+"-shm",myse);

			RootUtils.copydbfile(appdbfile+"-wal",tempdbfile+"-wal");
			RootUtils.changeowner(tempdbfile+"-wal", myuid);
			RootUtils.changepermission(tempdbfile+"-wal","u=rw,g=rw");
			RootUtils.setAppFileContext(a,tempdbfile+"-wal",myse);
		}

		return "";
	}
	
	/**
	 * Temp folder under this app's data directory; the trailing slash lets callers append a file
	 * name directly.
	 */
	public static String getAppTempDir(Activity a){
		return a.getApplicationInfo().dataDir+"/databases/temp/";		
	}
		
	/**
	 * Reads the package name from the pkg_name string resource rather than from
	 * Context.getPackageName, so it follows the build's resources.
	 */
	public static String getPkgName(Context context){		
		String pkgname=(String)context.getResources().getString(R.string.pkg_name);
		return pkgname;
	}
	
	/**
	 * The light build is any whose pkg_name resource lacks "masterpro"; every name containing it
	 * counts as the Pro build.
	 */
	public static boolean isLightVersion(Context context){
		String apppkg=Utils.getPkgName(context);
		boolean chk1=(
				(!apppkg.contains("masterpro"))
			);
		return chk1;
	}
	
	/**
	 * Returns this package's versionName, or null after showing the lookup error in a toast.
	 */
	public static String getAppVersionName(Context c){
	    String pkgname=c.getPackageName();
	    String ret=null;
		try {
			ret = c.getPackageManager().getPackageInfo(pkgname, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(c,e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	    return ret;
	}
	

	/**
	 * Positive button opens the listing named by the pro_pkg_name resource; the builder dismisses
	 * the dialog itself on either button.
	 */
	public static void showLightMessageBox(final Activity c){
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle("Feature support");
		builder.setMessage("Dear user, thank you for using the light version! Pro theme, table export to CSV, CSV file import, quick support etc. functionality are available in the ad free Pro version. Little donation will help us continue improving this app. Thanks"+"\n");
		builder.setPositiveButton("Get Pro", new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int id)
	        {
	        	Utils.openInPlayStore(c.getString(R.string.pro_pkg_name), c);	        	
	        }
	    });
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int id)
	        {
	        	dialog.dismiss();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();	
	}

	/**
	 * Opens this app's own store listing straight away, with no dialog despite the name.
	 */
	public static void showRateItMessageBox(final Activity c){
		Utils.openInPlayStore(c.getString(R.string.pkg_name), c);
	}
	
	/**
	 * Overwrites f with s using the default charset; any failure is swallowed, so callers cannot
	 * tell whether the file was written.
	 */
	static void util_write_string(String s,File f){
		try {
			FileOutputStream fos = new FileOutputStream(f, false);
			OutputStreamWriter os = new OutputStreamWriter(fos);
			os.write(s);
			os.close();
			fos.close();
		
		} catch ( Exception exp ) {
	
		}
	}
	
    /**
     * Age in whole days since the file was last modified, or 0 when it does not exist.
     */
    public static long getAgeofaFile(String filename){
    	File file = new File(filename);
    	if(!file.exists())
    		return 0;
    	
    	Date lastModified=new Date(file.lastModified());
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(lastModified);
    	Calendar now = Calendar.getInstance();
    	long milis1 = now.getTimeInMillis();
    	long milis2 = cal.getTimeInMillis();
    	long diff = milis1 - milis2;
    	// Integer division truncates: a file changed 36 hours ago gives 129600000 ms, 1.5 days,
    	// returned as 1.
    	return (diff / (24 * 60 * 60 * 1000));
    }	

    /**
     * Promotional dialog whose Buy Now button opens the listing from pro_pkg_name and whose Not
     * now button only dismisses.
     */
    public static void showProBuyMessageBox(final Activity c){
		ArrayList<String> g=new ArrayList<String>();
		g.add("Thank you for using this SQLite editor.");
		g.add("If this is useful, you may like Pro version more.");
		g.add("Buy Pro for all features, support and no add.");
		g.add("");

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle("Pro Version");
		String msg="";
		// Each entry is followed by "\n", so the trailing empty entry ends the message with a
		// blank line.
		for(int i=0;i<g.size();i++)
			msg=msg+g.get(i)+"\n";
		builder.setMessage(msg);			
		builder.setPositiveButton("Buy Now", new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int id)
	        {
				Utils.openInPlayStore(c.getString(R.string.pro_pkg_name),c);
				dialog.dismiss();			                        
	        }
	    });
	    builder.setNegativeButton("Not now", new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int id)
	        {
	        	dialog.dismiss();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();	
    }

    /**
     * Shows the welcome dialog only on first use, using the existence of a file named welcome in
     * appdatadir as the flag.
     */
    public static void showWelcomeMessageBox(final Activity c,String appdatadir){
		String path=appdatadir+"/welcome";
		File f=new File(path);
		boolean first_time_use=false;
		// The flag file is created before the dialog is shown, so the dialog appears once even if
		// the user leaves without pressing OK; if creation fails it appears again next time.
		if(!f.exists()){
			try {
				f.createNewFile();
			}
			catch(Exception e){
				
			}
			first_time_use=true;
		}
		if(first_time_use){
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setTitle("Welcome");
			builder.setMessage("Thank you for installing this SQLite editor app. To start: locate your SQLite database using the file browser or click plus (+in the circular button) to create a new sqlite database in internal SDCARD.");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		    {
		        public void onClick(DialogInterface dialog, int id)
		        {
		        	dialog.dismiss();
		        }
		    });
		    AlertDialog alert = builder.create();
		    alert.show();	
		}
    }
    
    /**
     * Shows the rating dialog at most when the history file is at least 14 days old, the user has
     * not chosen Rate It, and any Cancel was 15 or more days ago. The state lives in a rateit file
     * in appdatadir holding either "yes" or the Cancel date as dd-MM-yyyy.
     */
    public static void showRateItMessageBoxWithCancel(final Activity c,String appdatadir){
		String filepath=appdatadir;
		final String ratefile=filepath+"/rateit";
		boolean bshowmsgbox=false;
		Date date = null;
		long daysSinceCancel=-1;
		// daysSinceCancel stays -1 when no rateit file exists or it is empty, which lets the
		// 15-day check below pass.
		if(new File(ratefile).exists()){
			ArrayList<String> g=Utils.getDataFromFile(ratefile);
			if(g.size()>0){
				// "yes" is written when Rate It is pressed, so the dialog never appears again once
				// it is there.
				if(g.get(0).toString().equals("yes"))
					return;
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
				date=new Date();
				try {
					// Text that is neither "yes" nor a dd-MM-yyyy date ends the method, so a
					// damaged rateit file suppresses the dialog.
					date = dateFormat.parse(g.get(0).toString());
				} catch (ParseException e) {
					return;
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				Calendar now = Calendar.getInstance();
				long milis1 = now.getTimeInMillis();
				long milis2 = cal.getTimeInMillis();
				long diff = milis1 - milis2;
				// Whole days between now and midnight of the stored date: 10.5 days after it gives
				// 10, which is still inside the 15-day wait.
				daysSinceCancel=diff / (24 * 60 * 60 * 1000);
			}
		}
		String file=filepath+"/history";
		
		// getAgeofaFile returns 0 for a missing history file, so no dialog is shown until that
		// file exists and is 14 days old.
		if(getAgeofaFile(file)<14)
			return;

		// Cancel on the rate dialog stores a date; wait 15 days after it
		if(daysSinceCancel>=0 && daysSinceCancel<15)
			return;
		
		bshowmsgbox=true;
		
		if(bshowmsgbox){
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setTitle("Rate It/feedback");
			String msg="Dear user, thank you for using this app!\n";
			msg=msg+"We worked hard to make this app useful for you.\n";
			msg=msg+"However it may not be perfect. It would be good if we get your feedback and rating.\n";
			msg=msg+"Your rating is important for us.";
			builder.setMessage(msg);			
			builder.setPositiveButton("Rate It", new DialogInterface.OnClickListener()
		    {
		        public void onClick(DialogInterface dialog, int id)
		        {
		        	// Stores "yes" before opening the listing so the dialog is never offered
		        	// again, even if the store does not open.
		        	util_write_string("yes", new File(ratefile));
	        		Utils.openInPlayStore(c.getString(R.string.pkg_name),c);
		        }
		    });
		    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		    {
		        public void onClick(DialogInterface dialog, int id)
		        {
		        	// Writes today's date in the day-month-year order parsed above, which starts
		        	// the 15-day wait.
		        	File f=new File(ratefile);
		        	Date dt=new Date();
		        	int month=dt.getMonth()+1;
		        	String mnth=""+month;
		        	if(month<10)
		        		mnth="0"+month;
		        	// Month is zero-padded but the day is not: day 5 of month 3 is written as
		        	// "5-03-" followed by the year, which the dd-MM-yyyy parser still reads.
		        	String ddmmyy=""+dt.getDate()+"-"+mnth+"-"+(dt.getYear()+1900);
		        	Utils.util_write_string(ddmmyy, f);
		        	dialog.dismiss();
		        }
		    });
		    AlertDialog alert = builder.create();
		    alert.show();	
		}
    }
    
    
	
	/**
	 * Data directory of the package named by the pkg_name resource; on lookup failure a toast is
	 * shown and null is returned, never "".
	 */
	public static String getAppDataFolder(Activity a){
		ApplicationInfo app;
		String dir="";
		try {
			String pkg=Utils.getPkgName(a.getApplicationContext());
			app = a.getPackageManager()
			        .getApplicationInfo(pkg, 0);
			dir=app.dataDir; 
			return dir;
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(a.getApplicationContext(),e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
		return null;
	}

	/**
	 * Same lookup as getAppDataFolder but from a plain Context, for callers such as setAlarms and
	 * addappLog that have no Activity.
	 */
	public static String getAppDataFolderUseContext(Context c){
		ApplicationInfo app;
		String dir="";
		try {
			String pkg=Utils.getPkgName(c);
			app = c.getPackageManager()
			        .getApplicationInfo(pkg, 0);
			dir=app.dataDir; 
			return dir;
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(c,e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
		return null;
	}


    /**
     * Last browsed path from the confs file, replaced by the external storage root when the stored
     * path cannot be read or no longer exists.
     */
    public static String conf_get_lastpath(Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return Environment.getExternalStorageDirectory().toString();
        String confFile=datafolder+"/confs";
        g=Utils.getGenConf(confFile);
        File f=new File(g.lastfilepath);
			// The missing-file default of getGenConf also points at the storage root, so this
			// fallback gives the same result for a fresh install.
			if(!f.canRead() || !f.exists())
			{
				g.lastfilepath=Environment.getExternalStorageDirectory().toString();
			}        
        return g.lastfilepath;
    }
    /**
     * Read-modify-write: every other setting is reloaded first so addGenConf rewrites them
     * unchanged alongside the new path.
     */
    public static void conf_set_lastpath(String lastpath,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return;
        g=Utils.getGenConf(confFile);
        g.lastfilepath=lastpath;
        Utils.addGenConf(g, confFile);
    }
    /**
     * True when the text parses as a double, so "12", "1e3" and "NaN" all count; null returns
     * false without parsing.
     */
    public static boolean isNumeric(String str){
        if(str==null)
            return false;
        try {
            Double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
    /**
     * Returns the stored lastTab only when it does not parse as a number; a numeric value,
     * including the default "0", yields defval.
     */
    public static String conf_get_lastTabSelection(Activity ca,String defval){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return defval;
        g=Utils.getGenConf(confFile);

        if(isNumeric(g.lastTab))
            return defval;
        else
            return g.lastTab;
    }
    /**
     * Stores the tab text as given and rewrites the whole confs file with the other settings
     * unchanged.
     */
    public static void conf_set_lastTabSelection(String lastTab,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return;
        String confFile=datafolder+"/confs";
        g=Utils.getGenConf(confFile);
        g.lastTab=lastTab;
        Utils.addGenConf(g, confFile);
    }

	//chkSearchHistory
	public static boolean conf_get_SearchHistoryCheck(Activity ca){
		// Only the exact text "true" counts as enabled; the default when the key is missing is
		// "true".
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return true;

		g=Utils.getGenConf(confFile);
		if(g.chkSearchHistory.equals("true"))
			return true;
		else
			return false;
	}
	/**
	 * check is stored verbatim, so it should be "true" or "false" for the getter to read it back
	 * as intended.
	 */
	public static void conf_set_SearchHistoryCheck(String check,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return;
        String confFile=datafolder+"/confs";
		g=Utils.getGenConf(confFile);
		g.chkSearchHistory=check;
		Utils.addGenConf(g, confFile);
	}

	//chkAutoSearch
	public static boolean conf_get_AutoSearch(Activity ca){
		// Same "true" test as the search history flag; a missing key defaults to enabled.
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return true;

		g=Utils.getGenConf(confFile);
		if(g.chkAutoSearch.equals("true"))
			return true;
		else
			return false;
	}

	public static void conf_set_AutoSearch(String check,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return;
        String confFile=datafolder+"/confs";
		g=Utils.getGenConf(confFile);
		g.chkAutoSearch=check;
		Utils.addGenConf(g, confFile);
	}

	//chkShowHiddenFiles

	public static boolean conf_get_ShowHiddenFiles(Activity ca){
		// Enabled only for the exact text "true"; the file default is "false", though an empty
		// data folder path returns true.
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return true;

		g=Utils.getGenConf(confFile);
		if(g.chkShowHiddenFiles.equals("true"))
			return true;
		else
			return false;
	}

	public static void conf_set_ShowHiddenFiles(String check,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return;
        String confFile=datafolder+"/confs";
		g=Utils.getGenConf(confFile);
		g.chkShowHiddenFiles=check;
		Utils.addGenConf(g, confFile);
	}


	//fcEnabled
	public static boolean conf_get_fcEnabled(Activity ca){
		// Reads fcEnabled with a default of "false"; any text other than "true" reads as disabled.
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return false;

		g=Utils.getGenConf(confFile);
		if(g.fcEnabled.equals("true"))
			return true;
		else
			return false;
	}
	/**
	 * Same as conf_get_fcEnabled but resolves the data folder from a Context instead of an
	 * Activity.
	 */
	public static boolean conf_get_fcEnabled1(Context c){
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolderUseContext(c);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return false;

		g=Utils.getGenConf(confFile);
		if(g.fcEnabled.equals("true"))
			return true;
		else
			return false;
	}

	public static void conf_set_fcEnabled(String check,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return;
        String confFile=datafolder+"/confs";
		g=Utils.getGenConf(confFile);
		g.fcEnabled=check;
		Utils.addGenConf(g, confFile);
	}		
	//rtEnabled	
	public static boolean conf_get_rtEnabled(Activity ca){
		// Reads rtEnabled with a default of "false"; only "true" enables it.
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return false;

		g=Utils.getGenConf(confFile);
		if(g.rtEnabled.equals("true"))
			return true;
		else
			return false;
	}
	/**
	 * Context-based twin of conf_get_rtEnabled, sharing the same confs file.
	 */
	public static boolean conf_get_rtEnabled1(Context c){
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolderUseContext(c);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return false;

		g=Utils.getGenConf(confFile);
		if(g.rtEnabled.equals("true"))
			return true;
		else
			return false;
	}


	public static void conf_set_rtEnabled(String check,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return;
        String confFile=datafolder+"/confs";
		g=Utils.getGenConf(confFile);
		g.rtEnabled=check;
		Utils.addGenConf(g, confFile);
	}

	/**
	 * Thumbnail width as stored text; "36" is both the file default and the value for an empty
	 * data folder path.
	 */
	public static String conf_get_BlobThumbnailWidth(Activity ca){
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return "36";

		g=Utils.getGenConf(confFile);
		return g.tblBlobThumbnailWidth;
	}
	public static void conf_set_BlobThumbnailWidth(String tblBlobThumbnailWidth,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return;
        String confFile=datafolder+"/confs";
		g=Utils.getGenConf(confFile);
		// An empty entry resets the width to the default "36" instead of storing "".
		if(tblBlobThumbnailWidth.equals(""))			
			g.tblBlobThumbnailWidth="36";
		else
			g.tblBlobThumbnailWidth=tblBlobThumbnailWidth;
		Utils.addGenConf(g, confFile);
	}

	/**
	 * Thumbnail height as stored text, with the same "36" default as the width.
	 */
	public static String conf_get_BlobThumbnailHeight(Activity ca){
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return "36";

		g=Utils.getGenConf(confFile);

		return g.tblBlobThumbnailHeight;
	}

	public static void conf_set_BlobThumbnailHeight(String tblBlobThumbnailHeight,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return;
        String confFile=datafolder+"/confs";
		g=Utils.getGenConf(confFile);
		// An empty entry resets the height to "36", matching the width setter.
		if(tblBlobThumbnailHeight.equals(""))			
			g.tblBlobThumbnailHeight="36";
		else
			g.tblBlobThumbnailHeight=tblBlobThumbnailHeight;
		Utils.addGenConf(g, confFile);
	}

	/**
	 * Stored path for the helper tool, "" when unset.
	 */
	public static String conf_get_UseBusyBoxPath(Activity ca){
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return "";

		g=Utils.getGenConf(confFile);

		return g.busyboxSystemPath;
	}

	public static void conf_set_UseBusyBoxPath(String busyboxSystemPath,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return;
        String confFile=datafolder+"/confs";
		g=Utils.getGenConf(confFile);
		g.busyboxSystemPath=busyboxSystemPath;
		Utils.addGenConf(g, confFile);
	}

	/**
	 * Returns "" for an empty data folder path, while a missing key in the file gives "12".
	 */
	public static String conf_get_NotePadFontSize(Activity ca){
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return "";

		g=Utils.getGenConf(confFile);

		return g.notePadFontSize;
	}
	public static void conf_set_NotePadFontSize(String notePadFontSize,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return;
        String confFile=datafolder+"/confs";
		g=Utils.getGenConf(confFile);
		g.notePadFontSize=notePadFontSize;
		Utils.addGenConf(g, confFile);
	}

	/**
	 * Table font size text; the file default is "default", not a number.
	 */
	public static String conf_get_TableFontSize(Activity ca){
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return "";

		g=Utils.getGenConf(confFile);

		return g.tblFontSize;
	}
	public static void conf_set_TableFontSize(String tblFontSize,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return;
        String confFile=datafolder+"/confs";
		g=Utils.getGenConf(confFile);
		g.tblFontSize=tblFontSize;
		Utils.addGenConf(g, confFile);
	}		

	/**
	 * Extra column width as text; the file default is "0".
	 */
	public static String conf_get_TableColExtWidth(Activity ca){
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return "";

		g=Utils.getGenConf(confFile);

		return g.tblColExtWidth;
	}
	public static void conf_set_TableColExtWidth(String tblColExtWidth,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return;
        String confFile=datafolder+"/confs";
		g=Utils.getGenConf(confFile);
		// An empty entry stores "0" so the value read back stays numeric.
		if(tblColExtWidth.equals(""))			
			g.tblColExtWidth="0";
		else
			g.tblColExtWidth=tblColExtWidth;
		Utils.addGenConf(g, confFile);
	}	

	/**
	 * Stored su path, "" when unset.
	 */
	public static String conf_get_UseSuPath(Activity ca){
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return "";

		g=Utils.getGenConf(confFile);

		return g.suPath;
	}
	public static void conf_set_UseSuPath(String suPath,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return;
        String confFile=datafolder+"/confs";
		g=Utils.getGenConf(confFile);
		g.suPath=suPath;
		Utils.addGenConf(g, confFile);
	}

	/**
	 * Open counter parsed as an int; the file default "0" gives 0.
	 */
	public static int conf_get_totalDBOpenAttempted(Activity ca){
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return 0;

		g=Utils.getGenConf(confFile);

		return Integer.parseInt(g.dbOpenCount);
	}

	public static void conf_set_totalDBOpenAttempted(int dbOpenCnt,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return;
        String confFile=datafolder+"/confs";
		g=Utils.getGenConf(confFile);
		// Stored as decimal text so the getter can parse it back with Integer.parseInt.
		g.dbOpenCount=""+dbOpenCnt;
		Utils.addGenConf(g, confFile);
	}

	/**
	 * Returns "default" both when the data folder path is empty and when the stored value is "",
	 * otherwise the stored text.
	 */
	public static String conf_get_CursorWindowSize(Context c){
		settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolderUseContext(c);
        String confFile=datafolder+"/confs";
        if(datafolder.equals(""))
            return "default";

		g=Utils.getGenConf(confFile);
		if(g.cursorWindowSize.equals(""))
			return "default";
		else
			return g.cursorWindowSize;
	}
	/**
	 * Maps "default" to 0 and parses anything else as an int, so "2048" gives 2048.
	 */
	public static int conf_get_CursorWindowSizeInt(Context c){
		String size=conf_get_CursorWindowSize(c);
		if(size.equals("default"))
			return 0;
		return Integer.parseInt(size);
	}
	
	/**
	 * Stores the size text as given; an empty string later reads back as "default".
	 */
	public static void conf_set_CursorWindowSize(String size,Activity ca){
        settingconf1 g=new settingconf1();
        String datafolder=Utils.getAppDataFolder(ca);
        if(datafolder.equals(""))
            return;
        String confFile=datafolder+"/confs";
		g=Utils.getGenConf(confFile);
		g.cursorWindowSize=size;
		Utils.addGenConf(g, confFile);
	}		
	
	/**
	 * Removes the first entry equal to item from the shared SQLiteMaster.history list, then
	 * rewrites the history file from that list so both stay in step.
	 */
	public static void deleteFromHistory(String item,Activity ca){
		String fl=Utils.getAppDataFolder(ca)+"/history";
		SQLiteMaster.history.remove(item);
		addLines(fl,SQLiteMaster.history);
	}
	

	/**
	 * Builds one SchedulerObject per file in dirName, reading its key=value lines; a missing or
	 * empty folder gives an empty list.
	 */
	public static ArrayList<SchedulerObject> loadScedules(String dirName){
		
		ArrayList<SchedulerObject> schs = new ArrayList<SchedulerObject>();
		schs.clear();
		
		
		File rf=new File(dirName);
		if(!rf.isDirectory())
			return schs;
	
	
		// File.list gives no particular order, so the returned jobs follow whatever order the file
		// system reports.
		String[] works=rf.list();
		if(works==null || works.length==0)
			return schs;

		int i=0;
		for(i=0;i<works.length;i++) {
			SchedulerObject sc=new SchedulerObject();
			ArrayList<String> sch=Utils.getDataFromFile(dirName+"/"+works[i]);
			// The file name becomes the job name; setAlarms uses it to delete the file of an
			// expired one-time job.
			sc.name=works[i];
			sc.sid=Utils.getItemValue(sch,"sid","0");
			sc.time=Utils.getItemValue(sch,"time","");
			sc.date=Utils.getItemValue(sch,"date","");
			sc.database=(Utils.getItemValue(sch,"database",""));
			
			sc.type=(Utils.getItemValue(sch,"type",""));
			sc.interval=(Utils.getItemValue(sch,"interval","0"));
			// Batch jobs only read batchfile; every other type reads the export fields instead, so
			// fields of the other kind stay unset.
			if(sc.type.equals("batch"))
				sc.batchfile=(Utils.getItemValue(sch,"batchfile",""));
			else{
				sc.exportfile=(Utils.getItemValue(sch,"exportfile",""));
				sc.query=(Utils.getItemValue(sch,"query",""));
				sc.sep=(Utils.getItemValue(sch,"sep",""));
				sc.enclosedby=(Utils.getItemValue(sch,"enclosedby",""));
				sc.addcolheader=(Utils.getItemValue(sch,"addcolheader",""));
				// Unlike the other export fields, a missing appendtoexportfile key yields ","
				// rather than "".
				sc.appendtoexportfile=(Utils.getItemValue(sch,"appendtoexportfile",","));
			}
			schs.add(sc);
		}	
		
		
		return schs;			
	}

	/**
	 * Orders InfoObject items by appname ignoring case, so "alpha" sorts before "Beta".
	 */
	public static class SortInfoObjects implements Comparator<InfoObject>
	{
		@Override
		public int compare(InfoObject r1, InfoObject r2) {
			return r1.appname.compareToIgnoreCase(r2.appname);
		}
	}	
	//Alarm receiver start
		//This class contains functions to use with AlarmReceiver
	public static void SetAlarm(Context context,long interval,DateTimeMy dt,SchedulerObject sch)
	{
		// Arms one job: the job's fields travel as intent extras to SqliteAlarmReceiver, and the
		// alarm fires at dt, once when interval is 0 or repeating every interval milliseconds
		// otherwise. A summary line is then added to the app log.
		AlarmManager am;
		am =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SqliteAlarmReceiver.class);
		intent.putExtra("sid", sch.sid);
		intent.putExtra("name", sch.name);
		intent.putExtra("type", sch.type);
		intent.putExtra("interval", sch.interval);
		intent.putExtra("database", sch.database);
		if(sch.type.equals("batch")){
			intent.putExtra("batchfile", sch.batchfile);
		}
		else{
			intent.putExtra("query", sch.query);
			intent.putExtra("exportfile", sch.exportfile);
			intent.putExtra("sep", sch.sep);
			intent.putExtra("enclosedby", sch.enclosedby);
			intent.putExtra("addcolheader", sch.addcolheader);
			intent.putExtra("appendtoexportfile", sch.appendtoexportfile);
		}

		// The request code is the job's sid parsed as an int, and FLAG_CANCEL_CURRENT replaces any
		// earlier pending intent with that code, so re-arming a job does not leave a duplicate.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(sch.sid), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar calendar = Calendar.getInstance();
		// dt.iMonth is zero-based as Calendar expects, and seconds are forced to 0 so the alarm
		// fires at the start of the minute.
		calendar.set(dt.iYear, dt.iMonth, dt.iDay, dt.iHr, dt.iMin, 0);
		calendar.set(Calendar.HOUR_OF_DAY, dt.iHr);
		calendar.set(Calendar.MINUTE, dt.iMin);
		// Interval 0 means a one-time alarm
		if(interval==0)
			am.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
		else
			am.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), interval, pendingIntent);

		String m="Scheduling job: "+sch.name+", type="+sch.type+", database="+sch.database;

		if(sch.type.equals("batch"))
			m=m+", batchfile="+sch.batchfile;
		else
			m=m+", exportfile="+sch.exportfile;

		// getDateString keeps the zero-based month and correctMonth adds one: day 7, iMonth 2
		// gives "07-02-" then the year, corrected to "07-3-" then the year.
		String ds=correctMonth(Utils.getDateString(dt.iDay,dt.iMonth,dt.iYear));
		m=m+", date="+ds+" "+getTimeString(dt.iHr,dt.iMin,dt.iSec);

		// Only the four intervals setAlarms knows get a label; any other nonzero value adds no
		// interval text to the log line.
		if(interval==0)
			m=m+", interval=Onetime";
		else
			if(interval==60*1000)
				m=m+", interval=EveryMinute/"+interval;
			else
				if(interval==60*1000*5)
					m=m+", interval=Every5Minute/"+interval;
				else
					if(interval==60*60*1000)
						m=m+", interval=Hourly/"+interval;
					else
						if(interval==24*60*60*1000)
							m=m+", interval=Daily/"+interval;

		if(sch.type.equals("export"))
			m=m+", query="+sch.query.substring(0,(sch.query.length()<=20)?sch.query.length():20);
		// Log entries for scheduling are capped at about 100 by addappLog.
		Utils.addappLog(context,"sqlitemaster_sch_tag", m,100);
	}
	/**
	 * Re-arms every stored job from the schedules folder, converting each stored date and interval
	 * into a DateTimeMy and a period in milliseconds. Jobs whose date cannot be parsed are logged
	 * and skipped, and one-time jobs past their cutoff have their file deleted.
	 */
	public static void setAlarms(Context context){

		DateTimeMy dt;
		long interval=0;
		
		ArrayList<SchedulerObject> schs=new ArrayList<SchedulerObject>();
		String dirName=Utils.getAppDataFolderUseContext(context)+"/schedules";
		schs=Utils.loadScedules(dirName);

		for (int i = 0; i < schs.size(); i++) {
			SchedulerObject sch=schs.get(i); 
			String logmessage="Boot time, job sid="+sch.sid;

		    // Stored date and time must be in the form dd-MM-yyyy HH:mm:ss; date and time fields
		    // are joined with a space first.
		    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		    String datestr=sch.date+" "+sch.time;
		    Date date=new Date();
			dt=new DateTimeMy();
		    try {
		    	date = dateFormat.parse(datestr);
		    } catch (ParseException e) {
		    	// The job is skipped but its file stays, so the same failure is logged on each
		    	// run.
		    	Utils.addappLog(context,"sqlitemaster_sch_tag","date time parse failed: "+datestr,100);
		    	continue;
			}
		    logmessage=logmessage+", date "+date.toString();
		    //Set the date time
		    dt.iDay=date.getDate();
		    // getMonth is zero-based, matching Calendar, while getYear counts from 1900 and needs
		    // 1900 added back.
		    dt.iMonth=date.getMonth();
		    dt.iYear=date.getYear()+1900;
		    dt.iHr=date.getHours();
		    dt.iMin=date.getMinutes();
		    dt.iSec=date.getSeconds();

			logmessage=logmessage+", interval="+sch.interval;
			interval=0;
			// Unknown interval names leave interval at 0, so such a job is armed as a one-time
			// alarm through the repeating branch below.
			if(!sch.interval.equals("Onetime")) {
				if (sch.interval.equals("EveryMinute"))
					interval=60*1000;
				else if (sch.interval.equals("Every5Minute"))
					interval=60*1000*5;
				else if (sch.interval.equals("Hourly"))
					interval=60*60*1000;
				else if (sch.interval.equals("Daily"))
					interval=24*60*60*1000;
			}
					    
			Date now=new Date();
			Calendar calobj = Calendar.getInstance();
			calobj.setTime(date);
			// The cutoff is the scheduled time plus one month, not the scheduled time itself.
			// For example, 10-03-2024 09:00 gives a cutoff of 10-04-2024 09:00.
			calobj.add(Calendar.MONTH, 1);

			// Computed from the scheduled date, so both branches compare now with one month after
			// that date.
			Date cutoff=calobj.getTime();
			Utils.addappLog(context,"sqlitemaster_sch_tag",logmessage,100);

			if(!sch.interval.equals("Onetime")) {				
				// Before the cutoff the repeating job keeps its stored date as the first trigger.
				if(now.before(cutoff)==true){

					logmessage="Boot: "+" freq=daily"+", current time is before ";
				}
				else{
					// Start the repeating alarm from tomorrow
					logmessage=("Boot: "+" freq=daily"+", current time is later ");
					// Only day, month and year move to tomorrow; hour and minute keep the stored
					// values, so a 09:00 job resumes at 09:00 the next day.
					Calendar calobj1 = Calendar.getInstance();
					calobj1.add(Calendar.DAY_OF_YEAR, 1);
					Date tomorrow=calobj1.getTime();
					dt.iDay=tomorrow.getDate();
					dt.iMonth=tomorrow.getMonth();
					dt.iYear=tomorrow.getYear()+1900;
				}
				logmessage=logmessage+now.toString()+" "+", sch "+cutoff.toString();
				Utils.addappLog(context,"sqlitemaster_sch_tag",logmessage,100);
				//set or add alaram here
				SetAlarm(context,interval,dt,sch);
			}
			else{
				// A one-time job is still armed up to a month after its stored time; only after
				// that is it dropped.
				if(now.before(cutoff)==true)
					{	
					logmessage="Boot: "+" freq=once"+", set now, after today "+now.toString();
					logmessage=logmessage+", sch "+cutoff.toString();
					Utils.addappLog(context,"sqlitemaster_sch_tag",logmessage,100);
					SetAlarm(context,interval,dt,sch);
					}
				else {
					logmessage="Boot: "+" freq=once"+", ignore, after";
					Utils.addappLog(context,"sqlitemaster_sch_tag",logmessage,100);
					// Deleting the job file keeps loadScedules from returning the expired job on
					// later runs.
					String fname=dirName+"/"+sch.name;
					File f=new File(fname);
					Utils.addappLog(context,"sqlitemaster_sch_tag","deleted"+fname,100);
					f.delete();
				}
			}
			
		}
	}
	//Alarm Receiver end	

	  
	public static void addappLog(Context c,String tag,String msg,int maxcnt){
		// Appends a timestamped line with tag and msg to log.txt in the app data folder, rewriting
		// the whole file each time.
		String filepath=Utils.getAppDataFolderUseContext(c);
		String fname=filepath+"/log.txt";
		ArrayList<String> entries = Utils.getDataFromFile(fname);
		// Only one old entry is dropped per call, and only once the count exceeds maxcnt: with
		// maxcnt 100 a 101-line log loses its first line and gains one, staying at 101.
		if(entries.size()>maxcnt)
			entries.remove(0);

		Date currentDate = new Date();
		
		entries.add(currentDate.toString()+" "+ tag+" "+msg);
		Utils.addLines(fname, entries);
	}
	/**
	 * Returns every log line with the tag text removed; lines written under other tags are kept as
	 * they are.
	 */
	public static ArrayList<String> getappLog(Context c,String tag){
		String filepath=Utils.getAppDataFolderUseContext(c);
		String fname=filepath+"/log.txt";
		ArrayList<String> entries = Utils.getDataFromFile(fname);
		ArrayList<String> log=new ArrayList<String>();
		int i=0;
		for(i=0;i<entries.size();i++) {
			// String.replace removes every occurrence of tag in the line, not just the first.
			log.add(entries.get(i).replace(tag, ""));
		}
		return log;
	}  

	/**
	 * Formats day-month-year with day and month padded to two digits; the month is used as given,
	 * so a zero-based month stays zero-based.
	 */
	public static String getDateString(int iDay, int iMonth, int iYear){
		String day=""+iDay;

		if(iDay<10)
			day="0"+iDay;
		else
			day=""+iDay;
		// A month of 2 gives "02", and 12 gives "12".
		String month=""+(iMonth);
		if(iMonth<10)
			month="0"+(iMonth);
		else
			month=""+(iMonth);
		String year=""+iYear;

		return day+"-"+month+"-"+year;
	}

	/**
	 * Formats hour, minute and second as two-digit fields joined by colons: 9, 5, 0 gives
	 * "09:05:00".
	 */
	public static String getTimeString(int iHr, int iMin, int iSec)
	{
		String hour=""+iHr;

		if(iHr<10)
			hour="0"+iHr;
		else
			hour=""+iHr;
		String minute=""+(iMin);
		if(iMin<10)
			minute="0"+(iMin);
		else
			minute=""+(iMin);
		String second=""+iSec;
		if(iSec<10)
			second="0"+(iSec);
		else
			second=""+(iSec);


		return hour+":"+minute+":"+second;
	}
	
	//Adds one to the zero-based month of a dd-MM-yyyy string
	public static String correctMonth(String date)
	{
		// Splits on "-"; input with fewer than three parts returns "", and the new month is not
		// padded, so a middle part "02" becomes "3".
		String month;
	 
		String[] arrstr=date.split("-");
		if(arrstr.length<3)
			return "";
		month=""+(Integer.parseInt(arrstr[1])+1);
		return arrstr[0]+"-"+month+ "-" + arrstr[2];
	}
	
	/**
	 * Hex form of each char, formatted as at least two lowercase digits and concatenated: "A"
	 * gives "41", while a char above 0xFF yields more than two digits.
	 */
	public static String stringToHex(String  arg) {
		StringBuilder sb = new StringBuilder(200);
		char[] ch = arg.toCharArray();
		for (int i = 0, sz=ch.length; i < sz; i++)
			sb.append( String.format("%02x", (int)ch[i]) );
	  return sb.toString( ); 
	}
    
    /** Copies an asset to the given file path **/
    public static boolean copyAssetFile(Context context,String filename,String dstFile) {
        // Streams the asset named filename into dstFile, overwriting it, and returns false after
        // logging on any I/O failure.
        AssetManager assetManager = context.getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {
        	in = assetManager.open(filename);

            out = new FileOutputStream(new File(dstFile));

            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1 KB chunks until read returns a non-positive count, so no size limit
            // applies to the asset.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (IOException e) {
            Log.e("SqliteMaster", "Failed to copy file: " + filename, e);
            return false;
        } finally {
            try {
                // Closing here covers the exception path; on success both references were already
                // set to null after closing.
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
        Log.i("SqliteMaster", "Copy success: " + filename);
        return true;
    }

	/**
	 * Writes the edited temp copy back over appdbfile with the owner and mode read from the
	 * current file, retrying once; if both tries fail it writes the copy to appdbfile with a -bak
	 * suffix instead. The temp copy is removed at the end either way, except when the owner or
	 * mode could not be read.
	 */
	public static void copysqlitredatabasefilesBaktoAppDirAll(String appdbfile,String tempdbfile,Activity a,String logprefix){
		int attempt=0;
		// For targets under /system the mount table is scanned for a read-only /system mount
		// before any write.
		if(appdbfile.startsWith("/system")){
			try{
				List<MountInfo> mounts=MountInfo.getMounts();
				for(int i=0;i<mounts.size();i++){
					MountInfo mi=mounts.get(i);
					// /system is usually mounted read-only; remount it before writing
					if(mi.mountpoint.equals("/system") && mi.options.startsWith("ro")){
						RootUtils.remount(mi.mountpoint);
						FileLog.v("sqlitemaster", logprefix+"Remounted /system as rw");
						break;
					}
				}
			}
			catch(Exception e){
				FileLog.v("sqlitemaster", logprefix+e.getLocalizedMessage());
				Toast.makeText(a,e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
			}
		}

		// An empty listing aborts before any copy, since the uid and mode below are parsed from
		// it.
		String otherappls=RootUtils.getApplsout(a, appdbfile);
		FileLog.v("sqlitemaster", logprefix+" root otherappls="+otherappls);
		if(otherappls.equals("")){
			Toast.makeText(a,"Sorry error encountered during running busybox command(ls -la). Please retry",Toast.LENGTH_LONG).show();
			return;
		}
		// Owner uid and mode are taken from the listing of the file being replaced, so the copy
		// gets the same owner and mode as the original.
		String otheraoouid=RootUtils.getAppFileUID(otherappls);
		FileLog.v("sqlitemaster", logprefix+" root storage otheraoouid="+otheraoouid);
		if(otheraoouid.equals("")){
			Toast.makeText(a,"Sorry error encountered during running busybox command(get app user uid). Please retry",Toast.LENGTH_LONG).show();
			return;
		}
		String otherappmod=RootUtils.getAppFilemod(otherappls);
		FileLog.v("sqlitemaster", logprefix+" root hotapp otherappmod="+otherappmod);
		if(otherappmod.equals("")){
			Toast.makeText(a,"Sorry error encountered during running busybox command(get app mod). Please retry",Toast.LENGTH_LONG).show();
			return;
		}

		// At most two attempts are made, each a full copy, owner, mode and context sequence.
		while(attempt<2){
			String errstr=copysqlitredatabasefilesBaktoAppDir(appdbfile,tempdbfile,otheraoouid,otherappmod,a);
			if(errstr.equals("")){
				// Only the main file is copied back, so the target's old -journal, -shm and -wal
				// files are deleted rather than left beside the new content.
				if(!tempdbfile.endsWith(".xml") && !tempdbfile.endsWith(".prop") && !tempdbfile.endsWith(".txt") && !tempdbfile.endsWith(".csv")){
					RootUtils.removefile(appdbfile+"-journal");
					RootUtils.removefile(appdbfile+"-shm");
					RootUtils.removefile(appdbfile+"-wal");
				}
				removeTempDbCopy(tempdbfile,a);
				String msg="Attempt "+(attempt+1)+" Changes applied to the app database. You may need to restart that particular app or restart your device to see the changes. You can use a task manager to kill that running process and start it again";
				FileLog.v("sqlitemaster", msg);
				Toast.makeText(a,msg,Toast.LENGTH_LONG).show();
				return;
			}
			attempt++;
			String msg="Changed were not appplied due to err="+errstr+". Attempt "+attempt+" failed. It will be retried 2 times";
			FileLog.v("sqlitemaster", msg);
			Toast.makeText(a,msg,Toast.LENGTH_LONG).show();
			try {
				// One-second pause before the retry; an interrupt simply ends the pause early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		// From here the original file stays unchanged and the edit is only kept as the -bak copy.
		String msg="Sorry: all attempts were unsuccesful to save the change, I will try to create a backup file with suffix -bak of the original file. You can use a busybox in command line shell to copy back the file to its original name";
		FileLog.v("sqlitemaster", msg);
		Toast.makeText(a,msg,Toast.LENGTH_LONG).show();
		if(copysqlitredatabasefilesBaktoAppDir(appdbfile+"-bak",tempdbfile,otheraoouid,otherappmod,a).equals("")){
			msg="We success fully copied the file as backup file. Please use a root editor and rename the file to the original file name";
			FileLog.v("sqlitemaster", msg);
			Toast.makeText(a,msg,Toast.LENGTH_LONG).show();
		}
		else{
			msg="Backup attempt of the file failed as well";
			FileLog.v("sqlitemaster", msg);
			Toast.makeText(a,msg,Toast.LENGTH_LONG).show();
		}
		// The original file is unchanged, so its companions stay; those of the backup copy are
		// removed and the temp copy is deleted whether or not the backup copy succeeded.
		if(!appdbfile.endsWith(".xml") && !appdbfile.endsWith(".prop") && !appdbfile.endsWith(".txt") && !appdbfile.endsWith(".csv")){
			RootUtils.removefile(appdbfile+"-bak-journal");
			RootUtils.removefile(appdbfile+"-bak-shm");
			RootUtils.removefile(appdbfile+"-bak-wal");
		}
		removeTempDbCopy(tempdbfile,a);
	}

	/**
	 * Copies appdbfile into the temp path owned by this app, taking the uid and security context
	 * from the marker file when it exists.
	 */
	public static void copysqlitredatabasefilesBaktoTempPath(String appdbfile,String tempdbfile,Activity a,String logprefix){
		String datadir=a.getApplicationInfo().dataDir;
		// Without the marker, uid and context stay "", and copysqlitredatabasefiles still runs
		// with those empty values.
		boolean markerExists=new File(datadir+"/"+MARKER_FILE).exists();
		String myse="";
		String myuid;
		if(markerExists){
			// The marker file carries this app's owner and SELinux context
			String markerfile=datadir+"/"+MARKER_FILE;
			String myappls=RootUtils.getApplsout(a, markerfile);
			FileLog.v("sqlitemaster", logprefix+" myappls="+myappls);
			if(myappls.equals("")){
				Toast.makeText(a,"Sorry error encountered during running busybox command(ls -la). Please retry",Toast.LENGTH_LONG).show();
				return;
			}
			myuid=RootUtils.getAppFileUID(myappls);
			FileLog.v("sqlitemaster", logprefix+" myuid="+myuid);
			if(myuid.equals("")){
				// An empty uid only shows a toast; the copy below still runs with that empty uid.
				Toast.makeText(a,"Sorry error encountered during running busybox command(get mod). Please retry",Toast.LENGTH_LONG).show();
			}
			myse=RootUtils.getAppFileContext(a, markerfile);
		}
		else{
			// Both myuid and myse end up as "" on this path.
			myuid="";
		}
		copysqlitredatabasefiles(appdbfile,tempdbfile,myuid,a,myse);
	}
	
    /**
     * Reads a whole file into a byte array sized from File.length; a missing file has length 0, so
     * the result is an empty array after the not-found error is printed.
     */
    public static byte[] getFileDataAsBytes(String filename) throws IOException{
        File file = new File(filename); 
        InputStream is = null;
        byte b[] = new byte[0];
        try {

            // The cast to int bounds the size that can be read into one array.
            b = new byte[(int) file.length()];
            is = new FileInputStream(file);
            is.read(b);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) is.close();
        }          
        return b;
    }
    
    /**
     * Writes the bytes over filename through a buffered stream; errors are printed and not
     * reported to the caller.
     */
    public static void writeFileDataAsBytes(byte[] b,String filename){
    	BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(filename));
			
			bos.write(b);
	        bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
    }


    /**
     * Returns the file's text with line terminators removed and lines joined directly, so "a\nb"
     * comes back as "ab"; a missing file throws.
     */
    public static String readDataFromFile(String fname) throws Exception{

	    InputStream instream = new FileInputStream(fname);
	    if(instream!=null){
	    	InputStreamReader inputreader = new InputStreamReader(instream);
	    	BufferedReader buffreader = new BufferedReader(inputreader);
	    	String line="";
	    	StringBuilder returnString = new StringBuilder();
	    	boolean a=true;
	        while (a) {
	           line = buffreader.readLine();
	           if(line!=null){
	               returnString.append(line);
	           }
	           else {
	               break;
	           }
	    	}	    
	    	instream.close();
	    	return returnString.toString();
	    }
	    return "";        
    }    
    /**
     * Sizes the buffer from available() and decodes it with the platform default charset.
     */
    public static String readAllDataFromFile(String fname) throws Exception{
	    InputStream instream = new FileInputStream(fname);
	    
	    byte[] buffer = new byte[instream.available()];
	    instream.read(buffer);
	    instream.close();
	    return new String(buffer);    
    }
    /**
     * Overwrites fname with str using the default charset; failures propagate to the caller.
     */
    public static void writeDataToFile(String fname,String str) throws Exception{
	    FileOutputStream fos = new FileOutputStream(fname, false);
	    OutputStreamWriter os = new OutputStreamWriter(fos);
	    os.write(str);
	    os.close();
    }

    /**
     * Recreates dirr under the public Downloads folder, deleting any existing folder and its
     * contents first, so the result is empty.
     */
    public static void createMyPublicPictureDir(String dirr){
        String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
	    filepath=filepath+"/"+dirr;
	    File file = new File(filepath);
	    if (file.exists()) {
			try {
				// A failed delete is ignored, and mkdirs then leaves whatever remained in place.
				UtilsFile.DeleteRecursive(filepath);
			} catch (Exception e) { }				
		}		 		
	    file.mkdirs();
    }
    
    /**
     * Same path that createMyPublicPictureDir creates, under the public Downloads folder.
     */
    public static String getMyPublicPictureDir(String dirr){
    	return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/"+dirr;
   }  
    
    /**
     * Uppercase hex of the first init_len bytes of blob, or "null" for a null array.
     */
    public static String getHexBlobInitials(byte blob[],int init_len){
        StringBuilder sb = new StringBuilder(init_len*2+10);
        int i;
        if(blob==null)
			sb.append("null");
		else{
			// init_len is clamped to the blob size: a 2-byte blob asked for 5 bytes prints 2.
			init_len=( init_len>blob.length) ? blob.length :init_len ;
			for(i=0;i<init_len;i++){
				// Byte arguments are formatted as unsigned, so -1 prints "FF" and 10 prints "0A".
				sb.append(String.format("%02X", blob[i]));
			}
		}		    	
    	return sb.toString();    	  	
    }    
    
   /**
    * Tag chosen by isLightVersion: the light build gets the light tag, any other build the Pro
    * tag.
    */
   public static String getAppTag(Activity ca){
	   String app_tag=Utils.isLightVersion(ca) ? "sqlmasterlighttmp" : "sqlmasterpro2tmp";
	   return app_tag;
   }

   /**
    * Stores a variable inside the SharedPreferences
    * (Require context, so cannot be called from other Activity/Fragment without the passing of variable context
    */
   public static void storeStringInSharedPreferences(Context context, String varName, String value){
       // Uses the default shared preferences file of the given context.
       SharedPreferences shar = PreferenceManager.getDefaultSharedPreferences(context);
       SharedPreferences.Editor editor = shar.edit();
       editor.putString(varName,value);
       // commit writes synchronously and its boolean result is not checked.
       editor.commit();
   }

   /**
    * Gets a variable inside the SharedPreferences
    * (Require context, so cannot be called from other Activity/Fragment without the passing of variable context
    */
   public static String getStringFromSharedPreferences(Context context,String varName, String defaultValue){
       // Returns defaultValue when varName has never been stored.
       SharedPreferences shar = PreferenceManager.getDefaultSharedPreferences(context);
       return shar.getString(varName, defaultValue);
   }
   
   /**
    * Makes the view unclickable for one second after a click; a view that is already unclickable
    * is left alone, so no second re-enable is queued.
    */
   public static void avoidDoubleClicks(final View view) {
       if (!view.isClickable()) {
           return;
       }
       view.setClickable(false);
       // Runs on the view's message queue after 1000 ms and restores clicking.
       view.postDelayed(new Runnable() {
           public void run() {
               view.setClickable(true);
           }
       }, 1000);
   }
   /**
    * On API 28 and later the message points to the cursor window size setting; older releases get
    * a message stating the limit of their version.
    */
   public static String getCursorWindowSuggestion(String msg){
	   if(Build.VERSION.SDK_INT>=28 )         	
		   msg="Error - "+msg+". Please go to settings and set appropriate cursor window size.";         	
	   else
		   msg="Error - "+msg+". This is a limitation with Android Orea (version 8 api 27) or older version. For newer version, I put a fix in this app";
	   
	   return msg;
   }   

   public static void showProBuyAndAdd(Activity a) {
   }
}
