/*
 * Lists scheduled export and batch jobs, which are stored as files in a schedules folder under the
 * app data folder, and shows the scheduler log. It also lets the user delete a job. The views are
 * found through the host activity once it exists. refresh reloads both lists, and each card click
 * reloads one list with a spring animation. Deleting starts from a popup on a row and passes
 * through a confirmation dialog to deleteAScheduledJob, which cancels the alarm, removes the file
 * and the list entry, writes a log line and redraws the log.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.cardview.widget.CardView;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.fragment.app.Fragment;

import com.quarelia.sqlitemasterpro2.util.UtilsAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class TabSchedulerFragment extends Fragment {

    /**
     * Rebuilt on every showSchedules call; deleteAScheduledJob changes it in place, so it must
     * exist before a delete runs.
     */
    SchedulerExplorerAdapter scheduleradapter = null;
    /**
     * Static, so every instance of the fragment sees the same list. showSchedules replaces it with
     * what loadScedules reads from disk, and deleteAScheduledJob looks jobs up in it by sid.
     */
    public static ArrayList<SchedulerObject> schedules = new ArrayList<SchedulerObject>();
    String schedules_path = null;

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {


        View rootView = inflater.inflate(
                R.layout.fragment_scheduler, container, false);

        // Creating the folder here means later loads and deletes find the directory even before
        // any job has been saved; mkdirs does nothing when it already exists.
        schedules_path = Utils.getAppDataFolder(getActivity()) + "/schedules";
        File Folder = new File(schedules_path);
        Folder.mkdirs();


        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here, after the activity is created, because showSchedules and showLog find their
        // list views through getActivity().
        refresh();

        CardView cardScheduleHelp = (CardView) getActivity().findViewById(R.id.cardScheduleHelp);
        cardScheduleHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Info Scheduler");
                builder.setMessage("To schedule an Export job\nGo to Table Display or Execute a Query, then click option schedule this export\nor\nTo schedule a Batch job\nGo to Query Maker, click on Batch button, then click on schedule this batch.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().setWindowAnimations(
                        R.style.DialogAnimation);
                alertDialog.show();
            }
        });

        CardView cardScheduleItems = (CardView) getActivity().findViewById(R.id.cardScheduleItems);
        cardScheduleItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSchedules(true);
            }
        });

        CardView cardScheduleLog = (CardView) getActivity().findViewById(R.id.cardScheduleLog);
        cardScheduleLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLog(true);
            }
        });

    }

    public void showLog(boolean animate) {
        ListView listSchedulerViewLog = (ListView) getActivity().findViewById(R.id.listSchedulerViewLog);
        ArrayList<String> log = new ArrayList<String>();
        // The empty list is replaced at once by what getappLog returns for the scheduler tag, the
        // same tag deleteAScheduledJob writes to.
        log = Utils.getappLog(getActivity().getApplicationContext(), "sqlitemaster_sch_tag");
        // Reversed so the last entry returned by getappLog is shown at the top.
        Collections.reverse(log);
        ArrayAdapter<String> logadapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, log);

        listSchedulerViewLog.setAdapter(logadapter);

        if (animate)
            UtilsAnimation.startSpringAnimation(listSchedulerViewLog, SpringAnimation.Y, 0.0f, 100, 50, 0.75f);

    }

    public void showSchedules(boolean animate) {
        schedules_path = Utils.getAppDataFolder(getActivity()) + "/schedules";
        // Replaces the static list, so a reload drops any in-memory change that is not in the
        // schedules folder.
        schedules = Utils.loadScedules(schedules_path);

        ListView listSchedulerView = (ListView) getActivity().findViewById(R.id.listSchedulerView);
        scheduleradapter = new SchedulerExplorerAdapter(getActivity(), this, schedules);
        listSchedulerView.setAdapter(scheduleradapter);

        if (animate)
            UtilsAnimation.startSpringAnimation(listSchedulerView, SpringAnimation.Y, 0.0f, 100, 50, 0.75f);

    }

    public void showScheduleMorePopUp(View view) {
        // The row view carries the job's sid as its tag; it is captured as final so the menu
        // callback can pass it on.
        final String sid = (String) view.getTag();
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.getMenuInflater().inflate(R.layout.menuschedulerops, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.schedule_delete: {
                        deleteAScheduledJobConfirm(sid);
                    }
                    break;
                }
                // Every item counts as handled, but only schedule_delete does anything.
                return true;
            }
        });

        popup.show();

    }

    public void deleteAScheduledJobConfirm(final String sid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm Scheduler job deletion");
        builder.setMessage("Do you really want to delete this schedler job " + sid + "?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteAScheduledJob(sid);
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setWindowAnimations(
                R.style.DialogAnimation);
        alertDialog.show();

    }

    public void deleteAScheduledJob(String sid) {

        int index_schedule = -1;

        // Scans the whole list without breaking, so if two entries share a sid the last one wins.
        // With no match the method returns before touching the alarm, the file or the list.
        for (int i = 0; i < schedules.size(); i++)
            if (schedules.get(i).sid.equals(sid))
                index_schedule = i;

        if (index_schedule < 0)
            return;



        SchedulerObject scheduelobject = schedules.get(index_schedule);



        Context context = getActivity().getApplicationContext();
        Intent myIntent = new Intent(context, SqliteAlarmReceiver.class);
        // The request code is the sid parsed as a long and narrowed to int, which keeps its low 32
        // bits. AlarmManager.cancel clears only an alarm whose PendingIntent matches this one in
        // request code and receiver intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) Long.parseLong(scheduelobject.sid), myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
        // Cancels the PendingIntent itself as well, so it can no longer be sent.
        pendingIntent.cancel();


        schedules_path = Utils.getAppDataFolder(getActivity()) + "/schedules";
        // The job file is named after the object's name field, not its sid.
        String full_file_name_path = schedules_path + "/" + scheduelobject.name;

        File scheduleFile = new File(full_file_name_path);
        scheduleFile.delete();

        // The adapter and the static list are both given the same index, and then the list view is
        // redrawn.
        scheduleradapter.removedata(index_schedule);
        schedules.remove(index_schedule);
        scheduleradapter.notifyDataSetChanged();

        Utils.addappLog(context, "sqlitemaster_sch_tag", "Deleted and cancelled a scheduled job: " + scheduelobject.name, 100);

        // When the last job is gone, the boot receiver component is disabled so the system stops
        // delivering boot broadcasts to it. DONT_KILL_APP keeps the running app alive through the
        // component change.
        if (schedules.size() == 0) {
            ComponentName receiver = new ComponentName(context, SqliteBootReceiver.class);
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            Utils.addappLog(context, "sqlitemaster_sch_tag", "Disable resetting scheduler during boot", 100);
        }
        // Redrawn without animation so the new log lines appear at once.
        showLog(false);

    }

    /**
     * Called from onActivityCreated; reloads both lists without animation.
     */
    public void refresh() {
        showSchedules(false);
        showLog(false);
    }
}
