/*
 * Runs shell commands as root through su and parses their text output so the app can reach other
 * apps' database files. Most helpers build a busybox or toybox command line and pass it to
 * runRootCommand2, which keeps a single su shell open in static fields and reuses it across calls.
 * runRootCommand starts a fresh su shell for each call instead. The results are file listings,
 * owner and mode strings, SELinux contexts and mode changes, and ownership and permission changes.
 * isSQLIiteDB chains several of these steps: it copies a file, takes over its owner from the app's
 * marker file, probes it, and then deletes the copy.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quarelia.sqlitemasterpro2.util.FileInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RootUtils {
	/**
	 * Fallback that setSqlitePath uses when the configured sqlite3 path is missing or not
	 * executable.
	 */
	public static final String SQLITE_PATH_DEF = "/system/xbin/sqlite3";
	
	private static final String SU_PATH = "/system/bin/su";
	private static final String SU_PATH_X = "/system/xbin/su";
	/**
	 * findSU overwrites this with whichever su location it checked last.
	 */
	public static String SU_PATH_ACTUAL = "/system/xbin/su";
	public static String SU_COMMAND_DEF = "su";
	/**
	 * The program that both root runners exec; setSuPath replaces it only with an existing
	 * executable path and otherwise restores "su".
	 */
	public static String SU_COMMAND = SU_COMMAND_DEF;
	public static final String bUSYBOX_PATH = "/system/xbin/busybox";
	/**
	 * Prefix of most commands here; setBusyboxPath and getDefaultBusyBoxPath decide its value.
	 */
	public static String BUSYBOX_PATH_ACTUAL = bUSYBOX_PATH;
	
	/**
	 * Binary used for the SELinux commands (ls -Z and chcon), because those go through toybox
	 * rather than busybox.
	 */
	public static String TOYLBOX_PATH_ACTUAL = "toybox";
	
	public static String SQLITE_PATH = SQLITE_PATH_DEF;

	/**
	 * Shared su session owned by runRootCommand2; it creates these lazily and sets all four back
	 * to null whenever it tears the session down.
	 */
	public static Process su_process = null;
	public static DataOutputStream su_os = null;
	public static DataInputStream su_stdout = null;
	public static DataInputStream su_stderr = null;
	
	/**
	 * Appended to the error text when runRootCommand2 catches an exception.
	 */
	public static String genError = "Click on option Settings from top right menu for advanced configuration/troubleshooting.";

	// Wraps an argument in single quotes for the shell, escaping any embedded single quotes
	private static String shellQuote(String arg) {
		// For example, it's becomes 'it'\''s': the quote closes, an escaped quote follows, and the
		// quote reopens, so the shell sees one argument.
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

	/**
	 * Returns 1 when an su binary exists at either fixed path and 0 otherwise; it does not run su.
	 */
	public static int hasRoot() {
		if (findSU()) {
			return 1;
		}
		return 0;
	}

	/**
	 * Only checks that a file exists at the current busybox path.
	 */
	public static boolean hasBusybox() {
		return findBusybox();
	}
	
	/**
	 * Returns the stderr text of the command, so an empty string means rm reported nothing.
	 */
	public static String removefile(String oldfile) {
		String ret = new String("");
		String command = new String(BUSYBOX_PATH_ACTUAL  + " rm -rf  " + shellQuote(oldfile));
		FileLog.v("sqlitemaster", "Utils: " + command);
		ret = RootUtils.runRootCommand2(command).error;
		return ret;
	}
	 
	public static String copydbfile(String oldfile, String tmpfile) {
		String ret = new String("");
		String command = new String(BUSYBOX_PATH_ACTUAL  + " cp -f " + shellQuote(oldfile) + " " + shellQuote(tmpfile));
		FileLog.v("sqlitemaster", "copydbfile: " + command);
		CommandResult cmdres = RootUtils.runRootCommand2(command);
		ret = cmdres.error;
		if (!ret.equals("")) {
			FileLog.v("sqlitemaster", "e: " + ret);
		}
		return ret;
	}
	
	/**
	 * Returns the raw ls -la output for the path, or "" after showing a toast when the shell wrote
	 * anything to stderr.
	 */
	public static String getApplsout(Context ctx, String path) {
		String res = "";
		String command = new String(BUSYBOX_PATH_ACTUAL  + " ls -la " + shellQuote(path));
		FileLog.v("sqlitemaster", "getApplsout: " + command);
		CommandResult cmdres = RootUtils.runRootCommand2(command);
		res = cmdres.error;
		if (!res.equals("")) {
			Toast.makeText(ctx, "Error: "+ res, Toast.LENGTH_LONG).show();
			FileLog.v("sqlitemaster", "e: " + res);
			return "";
		}
		return cmdres.result;
	}
	
	public static String getEnforce(Context ctx) {

		String command = new String("getenforce");
		// Below Android M these SELinux helpers do nothing and return "".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			FileLog.v("sqlitemaster", "gete");
			CommandResult cmdres = RootUtils.runRootCommand2(command);
			if (!cmdres.error.equals("")) {
				Toast.makeText(ctx, "Error: "+ cmdres.error, Toast.LENGTH_LONG).show();
				FileLog.v("sqlitemaster", "gete: " + cmdres.error);
				return "";
			}
			return cmdres.result;		
		}
		return "";
	}
	
	/**
	 * tf is written straight into the command, so 0 asks for permissive mode and 1 for enforcing.
	 * The stdout text is returned whether or not an error was shown.
	 */
	public static String setEnforce(Context ctx, int tf) {
		String command = new String("setenforce " + tf);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			FileLog.v("sqlitemaster", "sete " + tf);
			CommandResult cmdres = RootUtils.runRootCommand2(command);
			if (!cmdres.error.equals("")) {
				Toast.makeText(ctx, "Error: "+ cmdres.error, Toast.LENGTH_LONG).show();
				FileLog.v("sqlitemaster", "sete: " + cmdres.error);
				return cmdres.result;
			}
			return cmdres.result;		
		}
		return "";
	}
	
	/**
	 * Switches to permissive when getenforce reports Enforcing or Disabled, and returns true in
	 * that case so the caller can pass the flag to setEnforceRevert later.
	 */
	public static boolean setEnforceReset(Context ctx) {
		boolean ret = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String current_enforce = getEnforce(ctx);
			if (current_enforce.equals("Enforcing") || 
				current_enforce.equals("Disabled")) {
				setEnforce(ctx, 0);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Puts enforcing mode back when flagSet is true; the value it returns is false.
	 */
	public static boolean setEnforceRevert(Context ctx, boolean flagSet) {
		boolean ret = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (flagSet) {		
				setEnforce(ctx, 1);
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Takes the owner and group columns of an ls -l line, so "-rw-rw---- 1 u0_a12 u0_a12 ..."
	 * gives "u0_a12:u0_a12". It returns "" when the line has four fields or fewer.
	 */
	public static String getAppFileUID(String lsoutput) {
		String uid = "";
		if (lsoutput.equals(""))
			return "";
		String[] parts = lsoutput.split("\\s+");
		if (parts.length > 3) {
			uid = parts[2] + ":" + parts[3];
		}
		return uid;
	}

	/**
	 * Turns the mode column into a symbolic chmod argument, so "-rw-r--r--" gives
	 * "u=rw-,g=r--,o=r--". It returns "" when that column is shorter than ten characters.
	 */
	public static String getAppFilemod(String lsoutput) {
		String ret = "";
		if (lsoutput.equals(""))
			return "";
		String[] parts = lsoutput.split("\\s+");
		String perm = "";
		if (parts.length > 1) {
			perm = parts[0];
		}		
		
		if (perm.length() < 10) {
			return ret;
		}
		ret = "u=" + perm.charAt(1)+perm.charAt(2)+perm.charAt(3);
		ret += ",g=" + perm.charAt(4)+perm.charAt(5)+perm.charAt(6);
		ret += ",o=" + perm.charAt(7)+perm.charAt(8)+perm.charAt(9);
		return ret;
	}

	public static String getAppFileContext(Context ctx, String path) {
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return "";
		}
		
		String ret = "";
		// ls -Z prints the security context before the file name, and the code below takes that
		// first field.
		String command = new String(TOYLBOX_PATH_ACTUAL  + " ls -Z " + shellQuote(path));
		FileLog.v("sqlitemaster", "getsectx: " + command);

		CommandResult cmdres = RootUtils.runRootCommand2(command);
		if (!cmdres.error.equals("")) {
			Toast.makeText(ctx, "Error: "+ cmdres.error, Toast.LENGTH_LONG).show();
			FileLog.v("sqlitemaster", "e: " + cmdres.error);
			return "";
		}
		if (cmdres.result.equals("")) {
			return "";
		}
		FileLog.v("sqlitemaster", "ret.result: " + cmdres.result);
		
		// The context is the first whitespace-separated field, and it is taken only when at least
		// a second field (the name) follows it.
		String[] parts = cmdres.result.split("\\s+");
		String scontext = "";
		if (parts.length > 1) {
			scontext = parts[0];
		}

		FileLog.v("sqlitemaster", "se: " + scontext);
		
		// A context needs at least three colon-separated parts to be returned, for example
		// "u:object_r:app_data_file:s0"; anything with fewer parts gives "".
		parts = scontext.split(":");
		if (parts.length < 3) {
			return "";
		}
		return scontext;
	}

	/**
	 * Below Android M the given context is returned unchanged and no command runs. An empty
	 * context returns "" without running chcon. The context string goes into the command unquoted.
	 */
	public static String setAppFileContext(Context ctx, String path, String context) {
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return context;
		}
		if (context.equals("")) {
			return "";
		}
		
		String ret = "";
		String command = new String(TOYLBOX_PATH_ACTUAL  + " chcon " + context + " " + shellQuote(path));
		FileLog.v("sqlitemaster", "setsectx: " + command);
		
		CommandResult cmdres = RootUtils.runRootCommand2(command);
		ret = cmdres.error;
		if (!ret.equals("")) {
			FileLog.v("sqlitemaster", "e: " + ret);
			return "";
		}
		
		return ret;
	}

	public static String changeowner(String oldfile, String oldown) {
		String ret = new String("");
		// oldown is passed unquoted, typically the "uid:gid" string from getAppFileUID; an empty
		// owner still runs chown.
		String command = new String(BUSYBOX_PATH_ACTUAL  + " chown " + oldown + " " + shellQuote(oldfile));
		FileLog.v("sqlitemaster", "changeowner: " + command);
		
		CommandResult cmdres = RootUtils.runRootCommand2(command);
		ret = cmdres.error;
		if (!ret.equals("")) {
			FileLog.v("sqlitemaster", "e: " + ret);
		}
		return ret;
	}
	 
	public static String changepermission(String oldfile, String oldperm) {
		String ret = new String("");
		// oldperm is passed unquoted, typically the symbolic mode from getAppFilemod.
		String command = new String(BUSYBOX_PATH_ACTUAL  + " chmod " + oldperm + " " + shellQuote(oldfile));
		FileLog.v("sqlitemaster", "changepermission: " + command);
		
		CommandResult cmdres = RootUtils.runRootCommand2(command);
		ret = cmdres.error;
		if (!ret.equals("")) {
			FileLog.v("sqlitemaster", "e: " + ret);
		}
		return ret;
	}
	 
	/**
	 * ls -la of a directory lists its ".." entry, and that line starts with "d", so finding such a
	 * line means the path is a directory. A plain file's listing has no such line. On a shell
	 * error it shows a toast, appends the error to buf and returns false.
	 */
	public static boolean isDirectory(Context ctx, String folder1, StringBuffer buf) {
		
		String command = new String(BUSYBOX_PATH_ACTUAL + " ls -la " + shellQuote(folder1));
		Log.v("Utils: ", command);
		CommandResult cmdres = RootUtils.runRootCommand2(command);
		if (cmdres.error.equals("")) {
			String[] res = cmdres.result.split("\n");
			for (int ii=0; ii < res.length; ii++) {
				String f = res[ii];
				Log.v("f: ", f);
				if ((f.startsWith("d")) && (f.contains(".."))) {
					Log.v("f contains directory", "..");
					return true;
				}
			}
		}
		else {
			Toast.makeText(ctx, "Error: "+ cmdres.error, Toast.LENGTH_LONG).show();
			buf.append(cmdres.error);
		}

		return false;
	}

	/**
	 * Does the same as isDirectory but runs through Shell.sudo rather than the shared su session;
	 * a ShellException is reported through a toast and buf.
	 */
	public static boolean isDirectory11(Context ctx, String folder1, StringBuffer buf) {
		
		String command = new String(RootUtils.BUSYBOX_PATH_ACTUAL + " ls -la " + shellQuote(folder1));
		Log.v("Utils: ", command);
		try {
			String results = Shell.sudo(command);
			if (results != null) {
				String[] res = results.split("\n");
				for (int ii=0; ii < res.length; ii++) {
					String f = res[ii];
					Log.v("f: ", f);
					if ((f.startsWith("d")) && (f.contains(".."))) {
						Log.v("f contains directory", "..");
						return true;
					}
				}
			}
		} catch (Shell.ShellException e) {
				Toast.makeText(ctx, "Error: "+ e.getMessage(), Toast.LENGTH_LONG).show();
				buf.append( e.getLocalizedMessage());
		}

		return false;
	}
	
	/**
	 * Returns the bare names from ls, one per line. It returns null after showing a blocking
	 * dialog when the shell writes to stderr, and returns null when the listing is empty.
	 */
	public static String[] getChildFilesList(Context ctx, String folder) {
		String command = new String( BUSYBOX_PATH_ACTUAL + " ls " + shellQuote(folder));
		CommandResult cmdres = RootUtils.runRootCommand2(command);
		if (!cmdres.error.equals("")) {
			AlertDialog.Builder builder2 = new AlertDialog.Builder(ctx);
			builder2.setMessage("Sorry Android System denied opening this app/folder. "+
							"The device is not rooted. To modify app settings, device needs"+
							 " to be rooted first. Please note this is not a restriction in my app but in the device. "+
							 "I tried my best. You may need to root this device.\n\n"+
							 "Make sure\n"+
							 "1.Use root checker to check root\n"+
							 "2.Make sure good busybox is installed and works\n"+
							 "3.Go to settings in this app and put busybox path")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog alert2 = builder2.create();
			alert2.show();
			return null;
		}
		else if (cmdres.result.equals("")) {
			return null;
		}
		else {
			return cmdres.result.split("\n");
		}
	}
	
	/**
	 * Pairs each line of ls -lnA with the name at the same position in ls -1A. Index 0 of the long
	 * listing is skipped because it is the "total" header, so long line ii matches name ii-1.
	 */
	public static ArrayList<FileInfo> getChildFilesListFullold(Activity ma, String folder) {
		
		ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
		
		String command1 = new String(BUSYBOX_PATH_ACTUAL + " ls -lnA " + shellQuote(folder));
		String command2 = new String(BUSYBOX_PATH_ACTUAL + " ls -1A " + shellQuote(folder));
		CommandResult cmdres = RootUtils.runRootCommand2(command1);
		if (!cmdres.error.equals("")) {
			Toast.makeText(ma, "e: " + cmdres.error, Toast.LENGTH_LONG).show();
			return null;
		}
		else {
			if (cmdres.result.equals("")) {
				return null;
			}
			String[] res1 = cmdres.result.split("\n");
			CommandResult cmdres2 = RootUtils.runRootCommand2(command2);
			if (!cmdres2.error.equals("")) {
				Toast.makeText(ma, "e: " + cmdres2.error, Toast.LENGTH_LONG).show();
				return null;
			}	
			else {
				if (cmdres2.result.equals("")) {
					return null;
				}
				String[] res2 = cmdres2.result.split("\n");

				for (int ii = 1; ii < res1.length; ii ++) {
					String ln = res1[ii];
					ln = ln.replaceAll("\\s+", " ");
					String[] ent = ln.split(" ");
					FileInfo fi = new FileInfo();
					Log.v("f: ", ln);
					
					fi.isdir = false;
					fi.islink = false;
					// Socket entries are dropped from the result.
					if (ent[0].startsWith("d"))
						fi.isdir = true;
					else if (ent[0].startsWith("l"))
						fi.islink = true;
					else if (ent[0].startsWith("s"))
						continue;
					
					fi.size = 0;
					// In -n output the fifth field is the size; directories keep size 0.
					if ((!fi.isdir) && (ent.length >= 5) && (ent[4] != null) && (!ent[4].equals("")))
						fi.size = Integer.parseInt(ent[4]);
					
					fi.date = "----/--/-- --:--";
					if ((ent.length >= 8) && (ent[5] != null) && (ent[6] != null) && (ent[7] != null))
						fi.date = ent[5] + " " + ent[6] + " " + ent[7];
					
					// Stops when the name list runs out before the long listing does.
					if ((ii-1) > res2.length - 1)
						break;
					fi.name = res2[ii-1];

					// An entry is kept only when its long line ends with the paired name, which
					// guards against the two listings falling out of step.
					if (res1[ii].endsWith(fi.name)) {
						fi.perm = ent[0];
						
						String fp = folder;
						if (!fp.equals("/")) {
							fp += "/";
						}
						fp += fi.name;
						fi.readperm = Utils.hasReadPermission(fp, ma);
						filelist.add(fi);
					}
				}
			}
		}

		return filelist;
	}
	
	/**
	 * Fills fi from one ls -lnA line and returns false when the line cannot be parsed, so the
	 * caller drops it.
	 */
	static boolean getFileInfo(String ln, String folder, Activity ma, FileInfo fi) {

		// Collapsing whitespace first lets fixed indexes address the columns: 0 is the mode, 4 the
		// size, and 5 to 7 the date and time.
		String[] ent = ln.replaceAll("\\s+", " ").split(" ");
		
		fi.isdir = false;
		fi.islink = false;
		if (ent[0].startsWith("d"))
			fi.isdir = true;
		else if (ent[0].startsWith("l"))
			fi.islink = true;
		
		fi.size = 0;
		// Lines with fewer than seven fields, such as the "total" header, are rejected.
		if (ent.length < 7)
			return false;
		fi.perm = ent[0];
		if ((!fi.isdir) && (ent[4] != null) && (!ent[4].equals("")))
			fi.size = Integer.parseInt(ent[4]);
		
		fi.date = "--- -- --:--";
		if ((ent[5] != null) && (ent[6] != null) && (ent[7] != null)) {
			fi.date = ent[5] + " " + ent[6] + " " + ent[7];

			// The name is whatever follows the date/time columns in the raw line
			Pattern p = Pattern.compile(".*" + ent[5] + "\\s+" + ent[6] + "\\s+" + ent[7] + "\\s");
			Matcher m = p.matcher(ln);
			if (!m.find())
				return false;
			fi.name = ln.substring(m.end());
			// A link line reads "name -> target". The name is cut before " -> " only when exactly
			// one arrow appears; otherwise the line is rejected, because the split would be
			// ambiguous.
			if (fi.islink) {
				Pattern p2 = Pattern.compile("\\s\\-\\>\\s");
				Matcher m2 = p2.matcher(fi.name);
				int counter = 0;
				while(m2.find()) {
					counter ++;
				}
				
				int linkpos = fi.name.indexOf(" -> ", 0);
				if ((counter == 1) && (linkpos > 0)) {
					fi.name = fi.name.substring(0, linkpos);
				}
				else {
					return false;
				}
			}
			// Joins folder and name without doubling the slash at the root, so "/" plus "data"
			// gives "/data".
			String fp = folder;
			if (!fp.equals("/")) {
				fp += "/";
			}
			fp += fi.name;
			fi.readperm = Utils.hasReadPermission(fp, ma);
		}

		return true;
	}
	
	/**
	 * Lists the folder once with ls -lnA and parses each line after the first through getFileInfo.
	 * It returns null on a shell error or on empty output.
	 */
	public static ArrayList<FileInfo> getChildFilesListFull(Activity ma, String folder) {
		
		ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
		
		String command1 = new String(BUSYBOX_PATH_ACTUAL + " ls -lnA " + shellQuote(folder));
		CommandResult cmdres = RootUtils.runRootCommand2(command1);
		if (!cmdres.error.equals("")) {
			Toast.makeText(ma, "e: " + cmdres.error, Toast.LENGTH_LONG).show();
			return null;
		}
		else {
			if (cmdres.result.equals("")) {
				return null;
			}
			String[] res1 = cmdres.result.split("\n");
			for (int ii = 1; ii < res1.length; ii ++) {
				
				String ln = res1[ii];
				FileInfo fi = new FileInfo();
				if (getFileInfo(ln, folder, ma, fi)) {
					filelist.add(fi);
				}
			}
		}

		return filelist;
	}

	public static boolean isSQLIiteDB(String curdb, String oldfile, String tmpfilefolder,
			Activity ma) {
		boolean ret = false;

		// SQLite side files (journal, shm, wal) are never treated as databases.
		if (curdb.endsWith(".db-journal"))
			return false;
		if (curdb.endsWith(".db-shm"))
			return false;
		if (curdb.endsWith(".db-wal"))
			return false;
		
		// Known extensions decide the answer at once. Only files with other names are copied and
		// probed by content.
		if (curdb.endsWith(".db") || curdb.endsWith(".db3") || curdb.endsWith(".sqlite")) {
			return true;
		}
		if (curdb.endsWith(".rc") || curdb.endsWith(".log") || curdb.endsWith(".txt") ||
			curdb.endsWith(".sh") || curdb.endsWith(".xml") || curdb.endsWith(".csv")) {
			return false;
		}
		
	    // The temp folder is created if needed, because cp needs a destination that exists.
	    File filefold = new File(tmpfilefolder);
	    if (!filefold.exists()) {
	    	if (!filefold.mkdirs()) {
				Toast.makeText(ma, "Error writing temp file: "+ tmpfilefolder, Toast.LENGTH_LONG).show();
				return false;
	    	}
	    }
	    
	    // tmpfilefolder is the cp destination directory, and the copy keeps the file's base name.
	    String command = new String(BUSYBOX_PATH_ACTUAL + " cp -f " + shellQuote(oldfile) + " " + tmpfilefolder);
	    Log.v("Utils: ", command);
	    CommandResult cmdres = RootUtils.runRootCommand2(command);
		if (cmdres.error.equals("")) {
			if (SQLiteMaster.gdba == null) {
				SQLiteMaster.gdba = new AnyDBAdapter(ma);
			}
			// This path matches the copy only if tmpfilefolder ends with a separator and curdb is
			// the bare file name.
			String tempfile = tmpfilefolder + curdb;
			String destDir = ma.getApplicationInfo().dataDir;
			String curowner = "";
			// The owner comes from the app's marker file, and curowner stays "" when that file
			// doesn't exist. A failed chown deletes the copy and returns false.
			if ((new File((destDir + "/" + Utils.MARKER_FILE))).exists()) {
				String lsout = getApplsout(ma, destDir + "/" + Utils.MARKER_FILE);
				if (lsout != null) {
					FileLog.v("sqlitemaster", "rootutils isSQLIiteDB() 1: " + lsout);
				}
				curowner = getAppFileUID(lsout);
				if (curowner != null) {
					FileLog.v("sqlitemaster", "rootutils isSQLIiteDB() 2: " + curowner);
				}
			}
			// The copy belongs to root after cp, so its owner is set to the app's owner before the
			// app opens it.
			String chownerr = RootUtils.changeowner(tempfile, curowner);
			if (!chownerr.equals("")) {
				new File(tempfile).delete();
			    return false;
			}
			// The adapter is closed and the shared reference cleared before the temp copy is
			// deleted.
			ret = SQLiteMaster.gdba.isSQLiteDB(tempfile);
			if (SQLiteMaster.gdba != null) {
				SQLiteMaster.gdba.close();	    	
				SQLiteMaster.gdba = null;
			}
			new File(tempfile).delete();
		}

		return ret;
	}

	 /**
	  * Starts its own su process for each call and sends "exit" after the command, so the shell
	  * ends once the command has run. stdout and then stderr are read until the process closes
	  * them.
	  */
	 public static CommandResult runRootCommand(String command) {
	   Process process = null;
	   DataOutputStream os = null;
	   
	   DataInputStream stdout = null;
	   DataInputStream stderr = null;
	   CommandResult ret = new CommandResult();
		   
	   String newline = System.getProperty("line.separator");
	   String exitCommand = "exit" + newline;
	   
	   try {
		   StringBuffer sberr = new StringBuffer();
		   StringBuffer sb = new StringBuffer();
		   process = Runtime.getRuntime().exec(SU_COMMAND);
		   os = new DataOutputStream(process.getOutputStream());
		   os.writeBytes(command + newline);
		   os.flush();
		   os.writeBytes(exitCommand);
		   os.flush();
		   stdout = new DataInputStream(process.getInputStream());
		   // Read lines until the shell exits and closes its output
		   String line1 = null;
		   while((line1 = stdout.readLine()) != null){
			   sb.append(line1);
			   sb.append('\n');
		   }
			// stderr is read only after stdout reaches end of stream, once the shell has exited
			// because of the exit line.
			stderr = new DataInputStream(process.getErrorStream());
		   String line2 = null;
		   while((line2 = stderr.readLine()) != null) {
			   sberr.append(line2);
			   sberr.append('\n');
		   }
		   process.waitFor();
		   ret.result = sb.toString().trim();
		   ret.error = sberr.toString().trim();
	   } 
	   catch (Exception ex)
	   {
			// Any failure during exec, the writes or the reads gives an empty result and the
			// exception message as the error.
			ret.result = "";
			ret.error = ex.getMessage();
	   }
	   finally
	   {
	        // Streams are closed and the process destroyed on every path; a failure here
	        // overwrites the result with the cleanup error.
	        try
	        {
	        	if (os != null)
	        		os.close();
	            if (stdout != null)
	            	stdout.close();
	            if (stderr != null)
	            	stderr.close();
	            if (process != null)
	            	process.destroy();
	        }
	        catch (Exception ex)
	        {
				ret.result = "";
				ret.error = ex.getMessage();
	        }
	   }
       return ret;
	 }
	   
	   /**
	    * Sends the command to the shared su shell and reads stdout until the echoed marker, so the
	    * shell stays alive for the next call. Callers treat an empty error as success.
	    */
	   public static CommandResult runRootCommand2(String command) {
		   
		   CommandResult ret = new CommandResult();
		   try {
			   StringBuffer sberr = new StringBuffer();
			   StringBuffer sb = new StringBuffer();
	
			   if (su_process == null) {
				   su_process = Runtime.getRuntime().exec(SU_COMMAND);
			   }
			   if (su_stderr == null) {
				   su_stderr = new DataInputStream(su_process.getErrorStream());
			   }
			   if (su_os == null) {
				   su_os = new DataOutputStream(su_process.getOutputStream());
			   }
			   // Pending stderr output means the shared su shell is broken; reset it
			   int read1 = su_stderr.available();
			   // The pending bytes are returned as this call's error without running the command,
			   // and the next call starts a new su process.
			   if (read1 != 0) {
				   while (read1 > 0) {
					   int rch = su_stderr.read();
					   if (rch == -1)
						   break;
					   char ch = (char)rch;
					   sberr.append(ch);
					   read1 --;
				   }
				   sberr.append('\n');
				   ret.result = "";
				   su_os.close();
				   su_stderr.close();
				   su_process.destroy();
				   su_stdout = null;
				   su_stderr = null;
				   su_os = null;
				   su_process = null;
				   ret.error = sberr.toString().trim();
			   }
			   else {
				   // The marker is echoed after the command, so reading stops at the end of this
				   // command's output rather than waiting for the shell to exit.
				   su_os.writeBytes(command + "\n");
				   // Marker line that ends this command's output
				   su_os.writeBytes("echo \"---end---\"\n");
				   su_os.flush();
				   if (su_stdout == null) {
					   su_stdout = new DataInputStream(su_process.getInputStream());
				   }
				   while (true) {
					   String line1 = su_stdout.readLine();
					   if (line1 == null)
						   break;
					   // The echoed "---end---" line contains "--end--", so this test ends the
					   // loop on the marker.
					   if (line1.contains("--end--"))
						   break;
					   sb.append(line1);
					   sb.append('\n');
				   }
				   // Only stderr bytes already buffered at this point are collected; later output
				   // waits for the next call's check above.
				   read1 = su_stderr.available();
				   if (read1 != 0) {
					   while (read1 > 0) {
						   int rch = su_stderr.read();
						   if (rch == -1)
							   break;
						   char ch = (char)rch;
						   sberr.append(ch);
						   read1 --;
					   }
					   sberr.append('\n');
				   }
				   ret.result = sb.toString().trim();
				   ret.error = sberr.toString().trim();
			   }
		   } 
		   catch (Exception ex) {
			   // An exception drops the whole shared session, so the next call starts a fresh su
			   // process.
			   ret.result = "";
			   if (su_process != null)
				   su_process.destroy();
			   su_process = null;
			   su_stderr = null;
			   su_os = null;
			   su_stdout = null;
			   ret.error = new String("Error encountered: ") + ex.getLocalizedMessage() + genError;
		   }
	       return ret;
		 }

	/**
	 * Runs the command directly without su and without reading its output or waiting for it.
	 */
	public static void runCommand(final String command) {
	   try {
	       Runtime.getRuntime().exec(command);
	   } catch (IOException e) {
	       Log.e("runCommand",e.getMessage());
	   }
	 }
	


	/**
	 * The bin path is tried first and the xbin path second. If neither exists, SU_PATH_ACTUAL is
	 * left at the xbin path and false is returned.
	 */
	public static boolean findSU() {
		boolean ret1 = false;
		SU_PATH_ACTUAL = SU_PATH;
		ret1 = openFile(SU_PATH).exists();
		if (!ret1) {
			ret1 = openFile(SU_PATH_X).exists();
			SU_PATH_ACTUAL = SU_PATH_X;
		}
		return ret1;
	}

	/**
	 * A path that is missing or not executable falls back to getDefaultBusyBoxPath.
	 */
	public static void setBusyboxPath(String path, final Activity ma) {
		File fl = new File(path);
		if ((!(fl.exists())) || (!fl.canExecute())) 
			BUSYBOX_PATH_ACTUAL = getDefaultBusyBoxPath(ma);
		else
			BUSYBOX_PATH_ACTUAL = path;
	}

	public static void setSqlitePath(String path, final Activity ma) {
		File fl = new File(path);
		if ((!(fl.exists())) || (!fl.canExecute())) 
			SQLITE_PATH = SQLITE_PATH_DEF;
		else
			SQLITE_PATH = path;
	}

	/**
	 * The app's own busybox copy is used only on ARM, on Jelly Bean or later, and only when the
	 * file exists and is executable; otherwise the current busybox path is returned unchanged.
	 */
	public static String getDefaultBusyBoxPath(final Activity ma) {
		boolean useAppBusybox = true; 
		if (!System.getProperty("os.arch").toUpperCase().contains("ARM")) {
			useAppBusybox = false;
		}
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			useAppBusybox = false;
		}
		if (!useAppBusybox)
			return BUSYBOX_PATH_ACTUAL;
		String path = Utils.getAppDataFolder(ma) + "/busybox";
		File fl = new File(path);
		if ((!(fl.exists())) || (!fl.canExecute())) 
			return BUSYBOX_PATH_ACTUAL;
		return path;
	}

	public static void setSuPath(String path) {
		File fl = new File(path);
		if ((!(fl.exists())) || (!fl.canExecute())) 
			SU_COMMAND = SU_COMMAND_DEF;
		else
			SU_COMMAND = path;
	}

	private static boolean findBusybox() {
		return openFile(BUSYBOX_PATH_ACTUAL).exists();
	}

	private static File openFile(String path) {
		return new File(path);
	}
	
	/**
	 * Builds a remount command from the first mount line that mentions /system. For example,
	 * "/dev/block/x on /system type ext4 (ro)" becomes "/dev/block/x /system type ext4 (ro)" after
	 * " on " is dropped. Its first two non-empty fields give "mount -o remount,rw /dev/block/x
	 * /system". It returns "" when no such line exists or mount fails.
	 */
	public static String buildMountCommand() {
		// Uses the one-shot runner, so the shared su session is not involved.
		CommandResult mt = RootUtils.runRootCommand("mount");
		String str = "";
		if (mt.error.equals("")) {
			String[] mounts = mt.result.split("\n");
			for (String mo : mounts) {
				if (mo.contains("/system")) {
					int cnt = 0;
					mo = mo.replace(" on ", " ");
					mo = mo.trim();
					String[] fields = mo.split(" ");
					for (String f : fields) {
						if (cnt >= 2)
							break;
						if (!f.trim().equals("")) {
							str += " " + f;
							cnt++;
						}
					}
					break;
				}
			}
		}
		if (!str.equals("")) {
			str = "mount -o remount,rw" + str;
		}
		return str;
	}
	
	/**
	 * mntstr is appended as is after the remount options. The return value is the stderr text, so
	 * "" means nothing was reported.
	 */
	public static String remount(String mntstr) {
		String command = new String(" mount -o remount,rw " + mntstr);
		FileLog.v("sqlitemaster", "remount: " + command);
		
		String ret = new String("");
		CommandResult cmdres = RootUtils.runRootCommand2(command);
		ret = cmdres.error;
		if (!ret.equals("")) {
			FileLog.v("sqlitemaster", "e: " + ret);
		}
		return ret;
	}
}
