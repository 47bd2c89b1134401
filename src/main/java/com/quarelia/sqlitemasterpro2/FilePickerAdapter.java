/*
 * Lists one directory's entries for a file-picker list view, keeping one row map per entry with an
 * icon key, name, info and size. buildData reads the directory and sorts directories before files,
 * then by name. It adds a ".." row unless at "/" and keeps every directory plus only those files
 * whose extension matches an entry in filetypes, or all files when "*.*" is present. getView then
 * fills each row from that list. Paths are always rebuilt by joining curroot with an entry name,
 * so curroot must point at the listed directory before sorting or looking anything up.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FilePickerAdapter extends BaseAdapter
{
	private Activity activity;
	
	/**
	 * Current directory, with no trailing slash except for the root "/"; every path join below
	 * relies on that form.
	 */
	public String curroot = new String();
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater=null;
	
	private ArrayList<String> filetypes = new ArrayList<String>();

	public FilePickerAdapter(Activity a, String root, ArrayList<String> filetypes) {
		activity = a;
		curroot = root;
		// Entries are extensions without the dot, such as "csv", or "*.*" to accept any file.
		this.filetypes = new ArrayList<String>(filetypes);
		buildData(curroot);

		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}	
	
	public String getCurrentRoot()
	{
		return curroot;
	}
	
	/**
	 * Directories report 0, and File.length also yields 0 for a path that does not exist.
	 */
	public long getFileLength(String path)
	{
		File f = new File(path);
		if (!f.isDirectory()) 
			return f.length();
		else
			return 0;
	}
	
	/**
	 * Example: 1536 gives exp 1, letter 'K' and 1536/1024 = "1.5 KB"; below 1024 the result has no
	 * space, as in "512B". The decimal separator follows the default locale.
	 */
	public String getFileLengthHuman(long len)
	{
		String prefix;
		if(len < 1024) { 
			prefix = len + "B";
		} else {      
			// exp is how many whole powers of 1024 fit into len, which picks the unit letter at
			// exp-1.
			int exp = (int) (Math.log(len) / Math.log(1024));
			prefix = ("KMGT").charAt(exp-1) + "";
			prefix = String.format("%.1f %sB", len / Math.pow(1024, exp), prefix);		
		}	
		return prefix;
	}
	
	/**
	 * Returns null for a non-directory, and File.list can also return null on an I/O error; names
	 * come back unsorted.
	 */
	public String[] getChildFilesList(String dirpath)
	{
		File f = new File(dirpath);
		if (f.isDirectory()) 
		{
			return f.list();
		}
		else
			return null;
	}
	
	public String getModTime(String path)
	{
		File f = new File(path);
		Date dt = new Date(f.lastModified());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		return sdf.format(dt);
	}
	
	/**
	 * Builds an ls-like four-character string such as "drw-", reflecting what this process may do
	 * with the file rather than its owner bits.
	 */
	public String getPermission(String path)
	{
		File f = new File(path);
		String perm = "";
		
		if (f.isDirectory()) {
			perm += "d";
		} else {
			perm += "-";
		}
		if (f.canRead()) {
			perm += "r";
		} else {
			perm += "-";
		}
		if (f.canWrite()) {
			perm += "w";
		} else {
			perm += "-";
		}
		if (f.canExecute()) {
			perm += "x";
		} else {
			perm += "-";
		}

		return perm;
	}
	
	public boolean isDirectory(String path)
	{
		File f = new File(path);
		if (f.isDirectory()) 
			return true;
		else
			return false;
	}
	
	/**
	 * Drops the last path segment: "/sdcard/db" becomes "/sdcard", and "/sdcard" becomes "/"
	 * because its only slash is at index 0; the root stays "/".
	 */
	public String getParentOfCurrentRoot()
	{
		String path = getCurrentRoot();
		if (!path.equals("/")) 
		{
			int i = path.lastIndexOf("/");
			if (i > 0) 
				path = path.substring(0, i);
			else
				path = "/";
		}
		
		return path;
	}
	
	public void buildData(String dirpath)
	{	
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		// Set before sorting because the comparator and getFullPath resolve names against curroot.
		curroot = dirpath;
		String[] childFiles = getChildFilesList(dirpath);
		
		// The ".." row carries the folder icon with empty info and size, and is left out at the
		// root.
		if (!curroot.equals("/")) {
			HashMap<String, String> map;
			map = new HashMap<String, String>();
			map.put("ficon", "@drawable/ic_folder_blue3_48dp");
			map.put("fname", "..");
			map.put("finfo", "");
			map.put("fsize", "");
			data.add(map);	
		}

		// An empty or unreadable directory leaves only the ".." row, or no rows at the root.
		if (childFiles == null || childFiles.length == 0) {
			this.data = data;
		} else {
			List<String> fl = Arrays.asList(childFiles);
			// Arrays.asList wraps the array, so this sort reorders childFiles in place.
			Collections.sort(fl, new SortFilesDirFirst());
		
			for (int i=0; i < fl.size(); i++) {
				// obtain icon name
				HashMap<String, String> map = new HashMap<String, String>();
				
				String filename = fl.get(i);
				String fullpath = getFullPath(filename);
				
				// obtain file information
				String finfo = getModTime(fullpath) + " " + getPermission(fullpath);
				String fsize = "";
				
				if (!isDirectory(fullpath)) {
					getFileLength(fullpath);
					fsize = getFileLengthHuman(getFileLength(getFullPath(filename)));
		
					int t;
					// The first matching type wins. With ["csv","sql"], "a.sql" stops at t=1 with
					// icon "@drawable/file_sql", while "a.txt" runs t up to 2 and is skipped. An
					// empty filetypes list hides every file.
					for (t=0; t<filetypes.size(); t++) 
					{
						if (filetypes.get(t).equals("*.*")) {
							map.put("ficon", "@drawable/ic_insert_drive_file_black_48dp");
							break;
						} else if (filename.endsWith("." + filetypes.get(t))) {
							map.put("ficon", "@drawable/file_" + filetypes.get(t));
							break;
						}				
					}
					
					// skip files matching none of the file types
					if (t == filetypes.size()) 
						continue;
				} else {
					// if is directory
					map.put("ficon", "@drawable/ic_folder_blue3_48dp");
				}
			
				// Rows store only the name; callers rebuild the full path with getFullPath.
				map.put("fname", filename);
				map.put("finfo", finfo);
				map.put("fsize", fsize);
				data.add(map);		
			}
			
			// put the list into data
			this.data = data;
		}
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	public String getFullPath(int position) {
		HashMap<String, String> map = data.get(position);
		if (curroot.equals("/")) {
			return "/" + map.get("fname");
		} else {
			return curroot + "/" + map.get("fname");
		}
	}

	public String getPath(int position) {
		HashMap<String, String> map = data.get(position);
		return map.get("fname");
	}

	/**
	 * Special-cases "/" so root children become "/name" rather than "//name".
	 */
	public String getFullPath(String filename) {
		if (curroot.equals("/")) {
			return "/" + filename;
		} else {
			return curroot + "/" + filename;
		}
	}

	/**
	 * Directories sort before files. Otherwise names compare with String.compareTo, which is
	 * case-sensitive, so uppercase names come first. Each comparison checks both paths on the file
	 * system.
	 */
	public class SortFilesDirFirst implements Comparator<String>
	{
	     public int compare(String a, String b) 
	     {
	    	 String fpa = getFullPath(a);
	    	 String fpb = getFullPath(b);
	    	 
	          int f1 = 0, f2 = 0;
	          File f = new File(fpa);
	          if (f.isDirectory()) {
	        	  f1 = 1;
	          }
	          f = new File(fpb);
	          if (f.isDirectory()) {
	        	  f2 = 1;
	          }
	          
	          if (f1 != 0  && f2 == 0) {
	        	  return -1;
	          } else if (f1 == 0 && f2 != 0){
	        	  return 1;
	          } else {
	        	  return a.compareTo(b);
	          }
	     }
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when given one, inflating list_row_filepicker only when
		// convertView is null.
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(R.layout.list_row_filepicker, null);

		if (data == null)
			return vi;

		ImageView fimage = (ImageView)vi.findViewById(R.id.list_image_filepicker);
		TextView fname = (TextView)vi.findViewById(R.id.filename_filepicker);
		TextView finfo = (TextView)vi.findViewById(R.id.fileinfo_filepicker);
		TextView fsize = (TextView)vi.findViewById(R.id.filesize_filepicker);
		
		HashMap<String, String> file = data.get(position);
		// Info and size are re-read from the file system here rather than taken from the row map.
		String fullpath = getFullPath(file.get("fname"));
		// Setting all values in listview
		String fileinfo = "";
		String filesize = "";
		if (!fullpath.equals("..")) {
			fileinfo = getModTime(fullpath) + " " + getPermission(fullpath);
			// Size is shown only for rows whose icon is not the folder icon.
			if (!file.get("ficon").equals("@drawable/ic_folder_blue3_48dp")) {					
				filesize = getFileLengthHuman(getFileLength(fullpath));
			}
		}
		
		if (file.get("ficon").equals("@drawable/ic_folder_blue3_48dp")) {
			fimage.setImageResource(R.drawable.ic_folder_blue3_48dp);
		} else {
			// Icon keys other than folder, csv and sql, including the generic "*.*" key, fall back
			// to the file_txt drawable.
			if (file.get("ficon").equals("@drawable/file_csv")) {
				fimage.setImageResource(R.drawable.file_csv);
			} else if (file.get("ficon").equals("@drawable/file_sql")) {
				fimage.setImageResource(R.drawable.file_sql);
			} else {
				fimage.setImageResource(R.drawable.file_txt);
			}
		}
		// Set filename
		fname.setText(file.get("fname"));
		// Set fileinfo
		finfo.setText(fileinfo);		
		// Set filesize
		fsize.setText(filesize);
		
		return vi;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
