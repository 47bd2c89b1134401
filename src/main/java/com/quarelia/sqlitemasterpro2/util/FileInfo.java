package com.quarelia.sqlitemasterpro2.util;

//Class to hold one directory entry of the storage browser
public class FileInfo {
	public String name;
	public boolean isdir;
	public boolean islink;
	public String date;
	public long size;
	public String perm;
	public boolean readperm;
	// stable key of the entry in the list
	public int serial_number;
}
