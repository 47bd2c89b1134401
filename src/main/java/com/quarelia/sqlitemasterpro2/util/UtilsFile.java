package com.quarelia.sqlitemasterpro2.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilsFile {

	public static void copyFile(String src, String dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	// Deletes a file, or a directory with everything below it
	public static void DeleteRecursive(String path) {
		File f = new File(path);
		if (f.isDirectory()) {
			for (File child : f.listFiles())
				DeleteRecursive(child.getPath());
		}
		f.delete();
	}

	/**
	 * Offers the file to the apps that can view it; the type comes from the extension, any type
	 * when there is none. The file is handed over as a content:// Uri of the app's FileProvider.
	 */
	public static void openFileWithApp(Context c, String path) {
		File file = new File(path);
		String ext = "";
		int dot = file.getName().lastIndexOf('.');
		if (dot >= 0)
			ext = file.getName().substring(dot + 1).toLowerCase();
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (mime == null)
			mime = "*/*";
		Uri uri = FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mime);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		c.startActivity(Intent.createChooser(intent, "Open with"));
	}
}
