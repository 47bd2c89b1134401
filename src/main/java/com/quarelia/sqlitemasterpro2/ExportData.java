/*
 * Collects where and how to write a query's rows as CSV (folder, file name, separator, enclosing
 * text, header and append flags) and either hands them straight to the writer or turns them into a
 * schedule. The query and table name arrive in the intent, and the database is the one held in
 * SQLiteMaster.gdba. Folder and file name live in two views joined by getExportFile, so the file
 * picker's result is split back into them. Date and time pickers call back through DateTimeOps
 * into pickedDate, which scheduleExport passes on with the collected rows.
 */
package com.quarelia.sqlitemasterpro2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quarelia.sqlitemasterpro2.util.DateTimeOps;
import com.quarelia.sqlitemasterpro2.util.UtilTheme;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Screen that writes the rows of a query to a CSV file, now or as a scheduled job; the rows are
 * written by SqliteAlarmReceiver.ExportData in both cases.
 */
public class ExportData extends AppCompatActivity implements DateTimeOps {

    /**
     * Request code of the file picker; onActivityResult acts only on results carrying it.
     */
    static final int FILEPICKER_ACTIVITY = 2;
    AnyDBAdapter dba = null;
    String query = "";
    String tblname = "";
    TextView txtExportFolder;
    EditText edtExportFileName;
    EditText edtExportSeparator;
    EditText edtExportEnclosedBy;
    CheckBox chkExportColHeader;
    CheckBox chkExportAppend;
    DateTimeMy dt = new DateTimeMy();
    /**
     * Start of the scheduled run, set to now in onCreate and changed by the date and time pickers.
     */
    Date pickedDate = new Date();
    /**
     * Lines of the schedule file, filled in order by scheduleExport; mSchedulerObj holds the same
     * values as fields.
     */
    ArrayList<String> mSchedulerRows = new ArrayList<>();
    SchedulerObject mSchedulerObj = new SchedulerObject();
    /**
     * Interval in the long form that confirmSchedule takes, read from the frequency label.
     */
    long mSchedulerInterval;

    @Override
    public Date GetCurrentDate() {
        return pickedDate;
    }

    @Override
    public void SetCurrentDate(Date d) {
        TextView tv = (TextView) findViewById(R.id.textExportScheduleDate);
        pickedDate = d;
        // Date.getMonth counts from 0 and getYear from 1900, hence the +1 and +1900 before
        // formatting.
        tv.setText(Utils.getDateString(pickedDate.getDate(), pickedDate.getMonth() + 1, pickedDate.getYear() + 1900));
    }

    @Override
    public void SetCurrentTime(int h, int m, int s) {
        TextView tv = (TextView) findViewById(R.id.textExportScheduleTime);
        // Only hours and minutes go into pickedDate; s reaches the label only.
        pickedDate.setHours(h);
        pickedDate.setMinutes(m);
        tv.setText("" + Utils.getTimeString(h, m, s));
    }

    public void showFilePicker() {
        Intent intent = new Intent(ExportData.this, DisplayFileExplorer.class);
        ArrayList<String> fileTypes = new ArrayList<>();
        fileTypes.add("csv");
        fileTypes.add("txt");
        // Only csv and txt files are offered, starting from the external storage root.
        intent.putStringArrayListExtra("filetypes", fileTypes);
        intent.putExtra("message", "[ Choose a folder and press OK, or a file to write to ]");
        intent.putExtra("rootpath", Environment.getExternalStorageDirectory().getPath());
        // The chosen path comes back in onActivityResult under this request code.
        startActivityForResult(intent, FILEPICKER_ACTIVITY);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    public String getExportFile() {
        // The folder text is given a trailing "/" in onCreate and for picked files, so plain
        // joining gives a path: "/data/x/" plus "t.csv" is "/data/x/t.csv".
        return txtExportFolder.getText().toString() + edtExportFileName.getText().toString();
    }

    public void exportNow() {
        boolean islightversion = Utils.isLightVersion(getApplicationContext());
        // The light version only shows its message box; nothing is written.
        if (islightversion) {
            Utils.showLightMessageBox(ExportData.this);
            return;
        }
        String exportfile = getExportFile();
        new SqliteAlarmReceiver().ExportData(getApplicationContext(), dba, query,
                edtExportSeparator.getText().toString(), edtExportEnclosedBy.getText().toString(),
                chkExportColHeader.isChecked(), chkExportAppend.isChecked(), exportfile);
        // The writer reports success or its error only to the app log, so its last line is shown.
        ArrayList<String> log = Utils.getappLog(getApplicationContext(), "sqlitemaster_sch_tag");
        // With no log line yet, the target path is shown instead.
        String status = log.isEmpty() ? exportfile : log.get(log.size() - 1);
        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_LONG).show();
        // Marks the result for the caller but leaves this screen open.
        setResult(RESULT_OK);
    }

    /**
     * Builds the schedule rows through QueryRunBatch's helpers. Utils.getItemValue takes the
     * first line that contains a key, so the rows with fixed values come before the paths, the
     * export file before appendtoexportfile, and the query last.
     */
    public void scheduleExport() {
        boolean islightversion = Utils.isLightVersion(getApplicationContext());
        if (islightversion) {
            Utils.showLightMessageBox(ExportData.this);
            return;
        }
        // A null file name ends scheduling here, with no further rows added.
        final String schfilename = QueryRunBatch.startScheduleRows(this, pickedDate, dt, mSchedulerObj, mSchedulerRows);
        if (schfilename == null)
            return;
        mSchedulerObj.type = "export";
        mSchedulerRows.add("type=" + mSchedulerObj.type);
        mSchedulerObj.sep = edtExportSeparator.getText().toString();
        mSchedulerRows.add("sep=" + mSchedulerObj.sep);
        mSchedulerObj.enclosedby = edtExportEnclosedBy.getText().toString();
        mSchedulerRows.add("enclosedby=" + mSchedulerObj.enclosedby);
        // Flags are stored as the words yes and no, not as booleans.
        mSchedulerObj.addcolheader = chkExportColHeader.isChecked() ? "yes" : "no";
        mSchedulerRows.add("addcolheader=" + mSchedulerObj.addcolheader);
        final TextView txtFreq = (TextView) findViewById(R.id.txtSchedulerExportFreq);
        // The long and the text are both derived from the label's current text, so they name the
        // same interval.
        mSchedulerInterval = SchedulerExplorerAdapter.getCurrentScheduleIntervalLong(txtFreq.getText().toString(), getApplicationContext());
        String freqText = SchedulerExplorerAdapter.getCurrentScheduleIntervalText(txtFreq.getText().toString(), getApplicationContext());
        mSchedulerObj.interval = freqText;
        // The interval text is added as its own row, with no key prefix here.
        mSchedulerRows.add(freqText);
        // The shared adapter's database path is what gets saved.
        mSchedulerObj.database = dba.dbpath;
        mSchedulerRows.add("database=" + mSchedulerObj.database);
        mSchedulerObj.exportfile = getExportFile();
        mSchedulerRows.add("exportfile=" + mSchedulerObj.exportfile);
        mSchedulerObj.appendtoexportfile = chkExportAppend.isChecked() ? "yes" : "no";
        mSchedulerRows.add("appendtoexportfile=" + mSchedulerObj.appendtoexportfile);
        mSchedulerObj.query = query;
        mSchedulerRows.add("query=" + mSchedulerObj.query);

        // The message names the target file; rows, interval and schedule object are handed over
        // together.
        QueryRunBatch.confirmSchedule(this, "export the query to " + mSchedulerObj.exportfile, schfilename, mSchedulerRows,
                mSchedulerInterval, dt, mSchedulerObj);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views take it.
        UtilTheme.setCurrentTheme(this);
        setContentView(R.layout.activity_exportdata);
        ActionBar actionBar = getSupportActionBar();
        // Only the custom view is shown in the action bar, with no shadow under it.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);
        actionBar.setCustomView((ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_exportdata, null));
        // Keeps the keyboard closed when the screen opens, even though it has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // DataBaseDisplay names the table under "TBLNAME", the other screens under "table"; the
        // query always comes under "query". None passes DBPATH: the open database is exported.
        query = getIntent().getStringExtra("query");
        tblname = getIntent().getStringExtra("TBLNAME");
        if (tblname == null)
            tblname = getIntent().getStringExtra("table");
        // The adapter opened elsewhere is shared, not reopened; its dbpath gives the default
        // folder.
        dba = SQLiteMaster.gdba;

        ((TextView) findViewById(R.id.txtExportQuery)).setText(query);
        txtExportFolder = (TextView) findViewById(R.id.txtExportFolder);
        // The default folder is the database's own folder, with "/" added so getExportFile can
        // append the name.
        txtExportFolder.setText(new File(dba.dbpath).getParent() + "/");
        txtExportFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilePicker();
            }
        });
        findViewById(R.id.imgExportFolderPicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilePicker();
            }
        });
        edtExportFileName = (EditText) findViewById(R.id.edtExportFileName);
        // The default name is the table name, or export when none came: table "orders" gives
        // "orders.csv".
        edtExportFileName.setText((tblname == null || tblname.isEmpty() ? "export" : tblname) + ".csv");
        edtExportSeparator = (EditText) findViewById(R.id.edtExportSeparator);
        edtExportEnclosedBy = (EditText) findViewById(R.id.edtExportEnclosedBy);
        chkExportColHeader = (CheckBox) findViewById(R.id.chkExportColHeader);
        chkExportAppend = (CheckBox) findViewById(R.id.chkExportAppend);

        findViewById(R.id.txtExportNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportNow();
            }
        });

        findViewById(R.id.textExportScheduleDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment df = new DatePickerFragment();
                // The picker reports back through DateTimeOps into SetCurrentDate.
                df.setListener(ExportData.this);
                df.show(getFragmentManager(), "datePicker");
            }
        });
        findViewById(R.id.textExportScheduleTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment df = new TimePickerFragment();
                // The same for time; SetCurrentTime changes hours and minutes of pickedDate.
                df.setListener(ExportData.this);
                df.show(getFragmentManager(), "timePicker");
            }
        });
        // set default time and date
        Calendar c = Calendar.getInstance();
        // pickedDate is replaced by now and the label shows today; the time call then sets the
        // current hour and minute on it.
        SetCurrentDate(new Date());
        SetCurrentTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));

        findViewById(R.id.llScheduleAnExport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleExport();
            }
        });
        List<String> freqList = SchedulerExplorerAdapter.getScheduleFreq();
        final TextView txtFreq = (TextView) findViewById(R.id.txtSchedulerExportFreq);
        // The frequency label starts at the first entry; scheduleExport later reads this text, not
        // the tag.
        txtFreq.setText(freqList.get(0));
        txtFreq.setTag(0);
        findViewById(R.id.llSchedulerExportFreq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryRunBatch.showFreqPopUpMenu(ExportData.this, v, txtFreq);
            }
        });
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        if (aRequestCode == FILEPICKER_ACTIVITY && aResultCode == AppCompatActivity.RESULT_OK) {
            // The picker returns a folder ending in "/" (OK), or a file: then its name is used.
            String path = aData.getStringExtra("path");
            // Example: picking /storage/out/data.csv sets the name to data.csv and the folder to
            // /storage/out/.
            File f = new File(path);
            if (!f.isDirectory()) {
                edtExportFileName.setText(f.getName());
                path = f.getParent() + "/";
            }
            txtExportFolder.setText(path);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow takes the same path as Back, with its slide animation.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish comes first, then the slide-out transition replaces the default one; super is not
        // called.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }
}
