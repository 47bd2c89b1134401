package com.quarelia.sqlitemasterpro2;

import android.os.Environment;

import java.io.File;

/**
 * @hide 
 */
public class settingconfImp1 {

	//Default path and CSV options
	/**  @hide */
	File f=Environment.getExternalStorageDirectory();
    /**
     * Evaluated when the object is built, so the default path follows external storage at that
     * moment.
     */
    public String lastfilepath = f.getPath();
	/**  @hide */
	public String headers = new String("1");
	/**  @hide */
	public String fieldsep = new String(",");
	/**  @hide */
	public String txtenclosedby = new String("'");

}
