package com.quarelia.sqlitemasterpro2;

import android.graphics.drawable.Drawable;

//Class to hold one installed application
public class InfoObject {
	public String appname;
	public String pname;
	public String versionName;
	public String datadir;
	public Drawable icon;
}
