package com.quarelia.sqlitemasterpro2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Debug log kept in a file, one "time tag msg" line per call. Past maxBytes the file is moved to
 * <path>.old (so files=2: the file and one old copy) and a new file is started. Calls before
 * open do nothing.
 */
public class FileLog {

	private static String mPath = null;
	private static int mMaxBytes = 0;

	public static synchronized void open(String path, int files, int maxBytes) {
		mPath = path;
		mMaxBytes = maxBytes;
	}

	public static synchronized void v(String tag, String msg) {
		if (mPath == null)
			return;
		try {
			File f = new File(mPath);
			if (f.length() > mMaxBytes) {
				File old = new File(mPath + ".old");
				old.delete();
				f.renameTo(old);
			}
			FileWriter w = new FileWriter(mPath, true);
			try {
				w.write(new Date().toString() + " " + tag + " " + msg + "\n");
			} finally {
				w.close();
			}
		} catch (IOException e) {
		}
	}
}
