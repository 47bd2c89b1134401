package com.quarelia.sqlitemasterpro2;

/**
 * @hide 
 */
public class settingconf1 {

	//Flags to allow unique state of the application
	/**  @hide */
    public String lastfilepath = new String("/");
	/**  @hide */
	public String lastTab = new String("0");

    //Search logged setting
    /**  @hide */
    public String chkSearchHistory = new String("true");

	/**  @hide */
	public String busyboxSystemPath = new String("");
	/**  @hide */
	public String suPath = new String("");
	/**  @hide */
	public static final String FONT_SIZE_DEFAULT="default";
	/**  @hide */
	public String tblFontSize = new String(FONT_SIZE_DEFAULT);
	/**  @hide */
	public String notePadFontSize = new String("12");
	/**  @hide */
	public String tblColExtWidth = new String("");
	/**  @hide */
	public String dbOpenCount = new String("0");
	/**  @hide */
	public String chkAutoSearch = new String("true");
	/**  @hide */
	public String chkShowHiddenFiles= new String("false");
	/**  @hide */
	public String fcEnabled = new String("false");
	/**  @hide */
	public static final String CURSOW_WINDOW_SIZE_DEFAULT="default";
	/**  @hide */
	public String tblBlobThumbnailWidth= new String("36");
	/**  @hide */
	public String tblBlobThumbnailHeight = new String("36");

	/**
	 * Settings are held as strings, including booleans and numbers, so readers must parse them.
	 */
	public String rtEnabled = new String("false");

	//cursorWindowSize
	public String cursorWindowSize = new String("0");
}
