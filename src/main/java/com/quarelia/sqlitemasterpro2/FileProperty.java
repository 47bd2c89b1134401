package com.quarelia.sqlitemasterpro2;

import android.graphics.drawable.Drawable;

//Class to hold file property data
class FileProperty {
	// file path
	public String filepath = "";
	
	// file icon
	public Drawable icon;
	
	// file mode in octal: 755, 644, 777, etc
	public String mode = "666";
	
	// file uid: like system, root
	public String uid = "";
	
	// application data dir if exists
	public String datadir = "";
}
