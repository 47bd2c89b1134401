/*
 * Plain holder for one schedule; every field is a string that defaults to empty, and
 * appendtoexportfile is compared against "yes".
 */
package com.quarelia.sqlitemasterpro2;

class SchedulerObject {
	public String name="";
	public String sid="";
	public String time="";
	public String date="";
	public String database="";
	public String type="";
	public String query="";
	public String batchfile="";
	public String exportfile="";
	public String interval="";
	public String sep="";
	public String enclosedby="";
	public String addcolheader="";
	public String appendtoexportfile="";
}
