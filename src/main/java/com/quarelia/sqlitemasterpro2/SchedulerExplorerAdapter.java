/*
 * List adapter that shows a copy of the schedule list in rows inflated from list_schedules: a name
 * plus a one-line summary. Each row's "more" icon carries the schedule's sid as its tag and passes
 * clicks to the owning TabSchedulerFragment, which opens the popup. Static helpers map frequency
 * names to repeat intervals in milliseconds and to display labels.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SchedulerExplorerAdapter extends BaseAdapter {

    private Activity activity;
	private LayoutInflater inflater=null;
    private ArrayList<SchedulerObject> schedules=null;
    TabSchedulerFragment schedulerFragment;

    public SchedulerExplorerAdapter(Activity a, TabSchedulerFragment f, ArrayList<SchedulerObject> data) 
    {
        activity = a;
        // Works on a copy, so later changes to the caller's list are not shown, and removedata
        // edits only this copy.
        schedules = new ArrayList<>(data);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.schedulerFragment=f;
    }
    
    /**
     * Does not refresh the view; notifyDataSetChanged is needed afterwards. An out-of-range
     * position throws.
     */
    public void removedata(int position)
    {
    	schedules.remove(position);
    }
    
    @Override
    public int getCount() {
        return schedules.size();
    }

    /**
     * Returns the position itself, not the SchedulerObject.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
    	return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(convertView==null)
        	view = inflater.inflate(R.layout.list_schedules, null);
        if (schedules == null) return view;
        TextView txtName= (TextView)view.findViewById(R.id.schedule_name);
        TextView txtInfo= (TextView)view.findViewById(R.id.schedule_info);
        ImageView txtFilePopupMore= (ImageView)view.findViewById(R.id.imgScheduleFileMore);
        SchedulerObject obj=schedules.get(position);
        
        // The sid tag lets the popup handler tell which schedule was clicked.
        txtFilePopupMore.setTag(obj.sid);
        txtFilePopupMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					schedulerFragment.showScheduleMorePopUp(v);
				}
			});

        txtName.setText(obj.name);
        String info="";
        // For example, with the query "SELECT * FROM users WHERE id>5" the summary ends in its
        // first 20 characters, "SELECT * FROM users "; a shorter query is shown whole.
        if (!obj.exportfile.isEmpty())
        {
        	info=obj.date+" "+obj.time+", "+obj.interval+", "+obj.type+", export to "+obj.exportfile;
        	if (obj.appendtoexportfile.equals("yes"))
        		info=info+" | append";
        	info=info+", "+obj.query.substring(0, obj.query.length()<=20?obj.query.length():20);
        }
        else
        	info=obj.date+" "+obj.time+", "+obj.interval+", "+obj.type+", "+obj.batchfile;
        txtInfo.setText(info);
        return view;
    }
    
    /**
     * Offers only two choices, although the interval methods recognise five names.
     */
    public static List<String> getScheduleFreq()
    {
    	List<String> freq=new ArrayList<String>();
    	freq.add("Onetime");
        freq.add("Daily");
    	return freq;
    }

    
    /**
     * "Daily" gives 86,400,000 ms, which still fits in int arithmetic before widening. "Onetime"
     * and any unknown name give 0.
     */
    public static long getCurrentScheduleIntervalLong(String freq, Context context)
    {
    	AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	long intervalMs = 0;
        if (freq.equals("Onetime"))
            intervalMs = 0;
        else
        	if (freq.equals("EveryMinute"))
        		intervalMs = 1000 * 60;
        else        	
        	if (freq.equals("Every5Minute"))
        		intervalMs = 1000 * 60 * 5;
        else
        	if (freq.equals("Hourly")) {
            	intervalMs = 1000 * 60 * 60;
        	}
        else
        	if (freq.equals("Daily")) {
            	intervalMs = 1000 * 60 * 60 * 24;
        	}
        return intervalMs;
    }
    /**
     * An unknown name returns an empty string.
     */
    public static String getCurrentScheduleIntervalText(String freq, Context context)
    {
    	AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	String intervalText = "";
        if (freq.equals("Onetime"))
            intervalText = "interval=Onetime";
        else
        	if (freq.equals("EveryMinute")) 
        		intervalText = "interval=EveryMinute";
        else        	
        	if (freq.equals("Every5Minute")) 
        		intervalText = "interval=Every5Minute";
        else
        	if (freq.equals("Hourly")) 
            	intervalText = "interval=Hourly";
        else
        	if (freq.equals("Daily")) 
            	intervalText = "interval=Daily";
        return intervalText;
    }
}
