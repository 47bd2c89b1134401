/*
 * Loads a file of SQL statements, shows its text and statement count, and lets the user either run
 * the batch now or schedule it as a repeating job. Running builds a fresh QueryRunBatchAsync over
 * sqlList; its per-query callbacks append to the log box, and stop or back cancels it. Scheduling
 * relies on the shared pickedDate, which the date and time pickers edit through SetCurrentDate and
 * SetCurrentTime. scheduleBatch then turns it into key=value rows through startScheduleRows and
 * hands them to confirmSchedule, which writes the .sch file and sets the alarm only when the user
 * confirms.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quarelia.sqlitemasterpro2.util.DateTimeOps;
import com.quarelia.sqlitemasterpro2.util.UtilTheme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QueryRunBatch extends AppCompatActivity implements QueryRunBatchAsync.QueryRunBatchAsyncListener,
                                                                DateTimeOps {

    /**
     * Path taken from the DBPATH intent extra and used to fetch the adapter in onCreate.
     */
    String dbPath="";
    AnyDBAdapter dba = null;
    String mBatchFile=null;
    String queries="";
    /**
     * One entry per statement as split by Utils.getDataFromFile; it stays empty if reading the
     * file throws.
     */
    ArrayList<String> sqlList = new ArrayList<>();
    int cursorWindowSize=0;
    EditText edtQueryBatchRunLog;
    /**
     * The task currently running, or null when none is running; both the finish callback and
     * stopbatch clear it.
     */
    QueryRunBatchAsync qeryBatchAsync=null;
    /**
     * Filled by startScheduleRows from pickedDate and later passed to Utils.SetAlarm.
     */
    DateTimeMy dt = new DateTimeMy();
    /**
     * The schedule moment that the pickers edit; SetCurrentDate replaces the object, while
     * SetCurrentTime mutates it in place.
     */
    Date pickedDate=new Date();
    /**
     * Lines written to the job's .sch file; startScheduleRows clears the list and refills it on
     * every scheduling attempt.
     */
    ArrayList<String> mSchedulerRows=new ArrayList<>();
    SchedulerObject mSchedulerObj = new SchedulerObject();
    long mSchedulerInterval;
    ActionBar actionBar;

    @Override
    public Date GetCurrentDate(){
        return pickedDate;
    }

    @Override
    public void SetCurrentDate(Date d){
        TextView tv = (TextView) findViewById(R.id.textBatchScheduleDate);
        pickedDate=d;
        int day = pickedDate.getDate();
        String sday = "";
        if (day < 10) {
            sday = "0" + day;
        }else{
            sday=day+"";
        }
        int month = pickedDate.getMonth() + 1;
        String smonth = "";
        if (month < 10) {
            smonth = "0" + month;
        }else{
            smonth = month+"";
        }
        int year = pickedDate.getYear() + 1900;
        String syear = year+"";

        tv.setText(sday + "-" + smonth + "-" + syear);
    }

    @Override
    public void SetCurrentTime(int h,int m, int s){
        TextView tv = (TextView) findViewById(R.id.textBatchScheduleTime);
        pickedDate.setHours(h);
        pickedDate.setMinutes(m);
        tv.setText(""+ Utils.getTimeString(h,m,s));
    }

    /**
     * Starts the schedule rows of a job (sid, time, date) and checks the time is in the future;
     * returns the job's .sch file name, or null when the time has passed. QueryRunBatch and
     * ExportData both schedule through it.
     */
    static String startScheduleRows(Activity a, Date pickedDate, DateTimeMy dt, SchedulerObject mSchedulerObj, ArrayList<String> mSchedulerRows) {
        String folder= Utils.getAppDataFolder(a)+"/schedules";
        // The id is the current epoch seconds cast to int, so two jobs created in the same second
        // get the same sid and the same .sch path.
        String sid="sid="+(int)(System.currentTimeMillis()/1000);
        mSchedulerObj.name=sid;
        mSchedulerRows.clear();
        mSchedulerRows.add(sid);
        // The value is read back from the row just added, with "0" as the default.
        mSchedulerObj.sid=Utils.getItemValue(mSchedulerRows,"sid","0");
        dt.iDay= pickedDate.getDate();
        // iMonth stays 0-based as Date returns it; only the date string adds 1, and the year is
        // converted to a full year.
        dt.iMonth= pickedDate.getMonth();
        dt.iYear=pickedDate.getYear()+1900;
        dt.iHr= pickedDate.getHours();
        dt.iMin= pickedDate.getMinutes();
        dt.iSec= pickedDate.getSeconds();
        mSchedulerObj.time= Utils.getTimeString(dt.iHr,dt.iMin,dt.iSec);
        mSchedulerRows.add("time="+mSchedulerObj.time);
        mSchedulerObj.date= Utils.getDateString(dt.iDay,dt.iMonth+1,dt.iYear);
        mSchedulerRows.add("date="+mSchedulerObj.date);
        //if selected time is older than current time throw error
        Calendar cal1=Calendar.getInstance();
        cal1.setTime(pickedDate);
        Date cdate=new Date();
        // A moment equal to now passes; any moment before now shows an error and returns null with
        // nothing written. The default set in onCreate is the time the screen opened, so the user
        // must pick a later time first.
        if(cdate.after(cal1.getTime())){
            Toast.makeText(a.getApplicationContext(),"Error: Please choose a date later than current time.", Toast.LENGTH_SHORT).show();
            return null;
        }
        // The file is named after the sid inside the schedules folder under the app data folder.
        return folder+"/"+sid+".sch";
    }

    public void scheduleBatch() {
        // A null result means the chosen time is already past and the error toast was shown, so no
        // rows are added.
        final String schfilename=startScheduleRows(this,pickedDate,dt,mSchedulerObj,mSchedulerRows);
        if(schfilename==null)
            return;
        // The database row comes from SQLiteMaster.gdba.dbpath, not from this screen's dbPath
        // field.
        mSchedulerObj.database=SQLiteMaster.gdba.dbpath;
        mSchedulerRows.add("database="+mSchedulerObj.database);
        mSchedulerObj.type="batch";
        mSchedulerRows.add("type="+mSchedulerObj.type);
        mSchedulerObj.batchfile=mBatchFile;
        mSchedulerRows.add("batchfile="+ mSchedulerObj.batchfile);
        // A batch job has no export target, so this row is written with an empty value.
        mSchedulerObj.exportfile="";
        mSchedulerRows.add("exportfile="+mSchedulerObj.exportfile);
        final TextView txtFreq = (TextView) findViewById(R.id.txtSchedulerBatchFreq);
        // The interval and the row text both come from the frequency label the popup menu set.
        // freqText is added as it is, without the key= prefix that the rows above get here.
        mSchedulerInterval=SchedulerExplorerAdapter.getCurrentScheduleIntervalLong(txtFreq.getText().toString(),getApplicationContext());
        String freqText=SchedulerExplorerAdapter.getCurrentScheduleIntervalText(txtFreq.getText().toString(),getApplicationContext());
        mSchedulerObj.interval=freqText;
        mSchedulerRows.add(freqText);

        // Nothing is written yet; the file, the alarm and the boot receiver all wait for the YES
        // button.
        confirmSchedule(this,"schedule batch",schfilename,mSchedulerRows,mSchedulerInterval,dt,mSchedulerObj);
    }

    /**
     * Asks to confirm a job built by startScheduleRows; YES writes its .sch file, sets the alarm,
     * enables the boot receiver and closes the screen.
     */
    static void confirmSchedule(final Activity a, String job, final String schfilename, final ArrayList<String> mSchedulerRows,
                                final long mSchedulerInterval, final DateTimeMy dt, final SchedulerObject mSchedulerObj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setTitle("Confirm scheduling job...");
        builder.setMessage("Do you want to create this new scheduled job: name="+mSchedulerObj.name+", job id="+
                mSchedulerObj.sid+
                "? It will "+job+" at the chosen time. You will be able to cancel it at Scheduler tab anytime."+
                " Press yes to create");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A return of 0 is treated as failure: only the error toast is shown, with no
                // alarm set and the screen left open.
                int ret=Utils.addLines(schfilename,mSchedulerRows);
                if(ret==0){
                    Toast.makeText(a.getApplicationContext(),"Error: Could not add the scheduled job: name="+mSchedulerObj.name+", job id="+
                            mSchedulerObj.sid, Toast.LENGTH_LONG).show();
                }else{
                    //set the alarm now
                    Utils.SetAlarm(a.getApplicationContext(), mSchedulerInterval, dt, mSchedulerObj );
                    Toast.makeText(a.getApplicationContext(),"New Scheduled job created: name="+mSchedulerObj.name+", job id="+
                            mSchedulerObj.sid, Toast.LENGTH_LONG).show();
                    //enable the boot receiver
                    ComponentName receiver = new ComponentName(a.getApplicationContext(), SqliteBootReceiver.class);
                    PackageManager pm = a.getApplicationContext().getPackageManager();

                    // DONT_KILL_APP keeps the app process alive while the component state changes;
                    // this code only ever enables the receiver and never disables it.
                    pm.setComponentEnabledSetting(receiver,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                    dialog.dismiss();
                    // The screen closes only after a successful write; pressing NO just closes the
                    // dialog and leaves the form as it was.
                    a.finish();
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public static void showFreqPopUpMenu(Activity a, View v, final TextView txtFreq){
        final List<String> strFreqList=SchedulerExplorerAdapter.getScheduleFreq();

        PopupMenu popup = new PopupMenu(a, v);

        for(int i=0;i<strFreqList.size();i++) {
            // Each item id is its index in strFreqList, so the click handler maps the item back
            // with getItemId().
            popup.getMenu().add(1, i, i, strFreqList.get(i));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int pos=item.getItemId();
                txtFreq.setText(strFreqList.get(pos));
                // The tag keeps the chosen index next to the shown text.
                txtFreq.setTag(pos);
                return true;
            }
        });

        popup.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilTheme.setCurrentTheme(this);
        setContentView(R.layout.activity_query_run_batch);
        actionBar = getSupportActionBar();
        // Setting DISPLAY_SHOW_CUSTOM alone turns off the other display options, so only the
        // inflated custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);
        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_query_run_batch, null);
        actionBar.setCustomView(v);
        dbPath = getIntent().getStringExtra("DBPATH");
        dba= SQLiteMaster.getDBA(this,dbPath);
        // Without an adapter nothing below can work, so the screen finishes and the return stops
        // the rest of the setup.
        if(dba==null){
            Toast.makeText(getApplicationContext(),"Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mBatchFile=this.getIntent().getStringExtra("file");
        FileLog.v("sqlitemaster","noeteditor filePath="+mBatchFile);

        try{
            // The file is read twice: once as raw text to display and once as a list to execute.
            // If either read throws, the fields keep what they had, so the batch may show text but
            // count 0 queries.
            queries=Utils.readAllDataFromFile(mBatchFile);
        sqlList=Utils.getDataFromFile(mBatchFile);
        }catch(OutOfMemoryError e){
            Toast.makeText(getApplicationContext(),"Insufficient memory for loading "+ mBatchFile+". Error-"+e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
            FileLog.v("sqlitemaster", "query batch run error="+e.getLocalizedMessage());
        }catch(Exception e){
            Toast.makeText(getApplicationContext(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
            FileLog.v("sqlitemaster", "query batch run error="+e.getLocalizedMessage());
        }
        cursorWindowSize = Utils.conf_get_CursorWindowSizeInt(getApplicationContext());
        EditText et = (EditText) findViewById(R.id.edtQueryBatchRunQueries);
        et.setText(queries);
        TextView tv = (TextView) findViewById(R.id.txtQueryBatchRunQueriesCount);
        // The count includes blank and comment entries, which the task skips but still reports.
        tv.setText("Batch: "+sqlList.size()+" queries" );
        tv = (TextView) findViewById(R.id.txtQueryBatchRunExecute);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask instance can run only once, so each click builds a new task;
                // passing a null receiver means goAsync is not used.
                QueryRunBatchAsync a= new QueryRunBatchAsync();
                a.setOptions(dba,sqlList,cursorWindowSize,QueryRunBatch.this,null);
                qeryBatchAsync=a;
                // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
                // queuing behind them on the default serial executor.
                qeryBatchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            }
        });
        tv = (TextView) findViewById(R.id.txtQueryBatchRunStop);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopbatch();
            }
        });
        ((TextView)findViewById(R.id.textBatchScheduleDate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment df=new DatePickerFragment();
                // The fragment calls back into SetCurrentDate or SetCurrentTime on this activity.
                df.setListener(QueryRunBatch.this);
                df.show(getFragmentManager(), "datePicker" );
            }
        });
        ((TextView)findViewById(R.id.textBatchScheduleTime)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment df=new TimePickerFragment();
                df.setListener(QueryRunBatch.this);
                df.show(getFragmentManager(), "timePicker" );
            }
        });

        // set default time and date
        Calendar c = Calendar.getInstance();
        // Both pickers start at the current moment, which is already past by the time the user
        // taps schedule.
        SetCurrentDate(new Date());
        SetCurrentTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),c.get(Calendar.SECOND));

        ((LinearLayout)findViewById(R.id.llScheduleAnBatch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleBatch();
            }
        });

        //show freqList
        List<String> freqList=SchedulerExplorerAdapter.getScheduleFreq();
        final TextView txtFreq=(TextView)findViewById(R.id.txtSchedulerBatchFreq);
        // The first frequency is the default, and its index 0 is stored as the tag just as the
        // popup does.
        txtFreq.setText(freqList.get(0));
        txtFreq.setTag(0);
        final LinearLayout llFreq=(LinearLayout)findViewById(R.id.llSchedulerBatchFreq);
        llFreq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFreqPopUpMenu(QueryRunBatch.this,v,txtFreq);
            }
        });

        edtQueryBatchRunLog=(EditText)findViewById(R.id.edtQueryBatchRunLog);
        // The callbacks append to this text, so this prompt stays at the top of the log.
        edtQueryBatchRunLog.setText("please click execute button to start batch");
    }

    @Override
    public void QueryRunBatchAsyncCurrentQuery(String query, Exception e,String msg){
        // The task's placeholders decide the branch. An empty msg means either a failed query,
        // where the exception holds the error, or a skipped blank or comment line, where the
        // exception message is also empty. A non-empty msg is the "Row affected n" status. Each
        // call rewrites the whole log text.
        if(msg.equals("")) {
            edtQueryBatchRunLog.setText(edtQueryBatchRunLog.getText() + "\n\nExecuting query:" +query+"\nresult:"+ e.getLocalizedMessage());
            FileLog.v("sqlitemaster","batch error query:"+query+"\nresult:"+ e.getLocalizedMessage());
        }else{
            edtQueryBatchRunLog.setText(edtQueryBatchRunLog.getText() + "\n\nExecuting query:" +query+"\nresult:"+ msg);
            FileLog.v("sqlitemaster","batch status query:"+query+"\nresult:"+ msg);
        }
    }

    @Override
    public void QueryRunBatchAsyncFinished(int success){
        // The success count is ignored here; clearing the reference makes a later stop a no-op.
        edtQueryBatchRunLog.setText(edtQueryBatchRunLog.getText() + "\n\nBatch run Completed");
        qeryBatchAsync=null;
    }

    public void stopbatch(){
        if(qeryBatchAsync!=null){
            if(!qeryBatchAsync.isCancelled()){
                // The interrupt flag is set, but the task only checks isCancelled between
                // statements; after cancelling, its progress and finish callbacks are dropped, so
                // "Batch run Completed" never appears.
                qeryBatchAsync.cancel(true);
                qeryBatchAsync=null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling first keeps the task from reporting to a finished screen.
        stopbatch();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }

}
