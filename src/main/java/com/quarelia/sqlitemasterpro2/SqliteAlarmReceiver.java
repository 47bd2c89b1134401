/*
 * Handles scheduled alarm broadcasts: the "type" extra picks between exporting a query's result to
 * a delimited text file and running a batch of queries read from a file against a database.
 * onReceive logs a job summary through Utils.addappLog, then calls exportNow or executeBatchNow.
 * Export is synchronous: it opens its own read-only adapter, formats and writes the rows, then
 * closes the adapter. Batch work reuses the main app's adapter SQLiteMaster.gdba when it is
 * non-null and runs on a QueryRunBatchAsync task. The fields carry the batch adapter and task
 * between the start and the finished callback, where the adapter is closed.
 */
package com.quarelia.sqlitemasterpro2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Registers itself as the QueryRunBatchAsync listener, so batch completion comes back to this
 * receiver instance.
 */
public class SqliteAlarmReceiver extends BroadcastReceiver implements QueryRunBatchAsync.QueryRunBatchAsyncListener {

    /**
     * Holds the batch task while it runs; QueryRunBatchAsyncFinished sets it back to null.
     */
    QueryRunBatchAsync qeryBatchAsync = null;
    /**
     * Read from the app configuration at the start of each batch or export and passed on as the
     * cursor window size.
     */
    int cursorWindowSize = 0;
    /**
     * Adapter used by the batch task: either the shared SQLiteMaster.gdba or one created here,
     * which the finished callback closes.
     */
    AnyDBAdapter mDbaBatch = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        //Get details
        String vInfostr="";
        String vType=intent.getStringExtra("type");
        String vName=intent.getStringExtra("name");
        String vInterval=intent.getStringExtra("interval");
        String vDatabase=intent.getStringExtra("database");
        vInfostr += "Starting a scheduled job: ";
        vInfostr += vName;
        vInfostr += "/" + vType;
        vInfostr += "/interval:" + vInterval;
        vInfostr += "/db:" + vDatabase;
        // Only the exact values "export" and "batch" do work; any other type is just logged.
        if (vType.equals("export")) {
            String query = intent.getStringExtra("query");
            if (query != null) {
                // Caps the logged query at 20 characters, so a 50-character query appears as its
                // first 20 only.
                int querylen = query.length() > 20 ? 20 : query.length();
                query = query.substring(0, querylen);
                vInfostr +=", query=" ;
                vInfostr +=query;
            }
            vInfostr +=", file " + intent.getStringExtra("exportfile");
            vInfostr +=", enclosed " + intent.getStringExtra("enclosedby");
            vInfostr +=", header? " + intent.getStringExtra("addcolheader");
            vInfostr +=", append? " + intent.getStringExtra("appendtoexportfile");
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", vInfostr, 100);

            exportNow(context, intent);
        }else if(vType.equals("batch")){
            vInfostr +=", batchfile " + intent.getStringExtra("batchfile");
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", vInfostr, 100);

            executeBatchNow(context, intent);
        }else {
            vInfostr +=", not an export";
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", vInfostr, 100);
        }
    }
    /**
     * Opens the target database read/write with the configured flags and starts the batch task; it
     * returns before the queries finish.
     */
    public void executeBatchNow(Context context, Intent intent) {
        //Get all params from intent to be passed to QueryRunBatchAsync
        String db2BatchIn = intent.getStringExtra("database");
        String db2BatchInFile = intent.getStringExtra("batchfile");
        cursorWindowSize = Utils.conf_get_CursorWindowSizeInt(context);
        boolean fc_enabled_1 = Utils.conf_get_fcEnabled1(context);
        boolean rt_enabled_1 = Utils.conf_get_rtEnabled1(context);
        // Reusing the open adapter of the main app avoids a second connection; that shared adapter
        // is never closed by this class.
        if (SQLiteMaster.gdba == null) {
            mDbaBatch = new AnyDBAdapter(context);
        } else {
            mDbaBatch = SQLiteMaster.gdba;//If the main app is open then the main app adapter is shared
        }

        // Success needs a non-null result from openDataBase2 and an errstr that is exactly empty;
        // a null errstr counts as failure.
        if ((mDbaBatch.openDataBase2(db2BatchIn, fc_enabled_1, rt_enabled_1) != null) && (mDbaBatch.errstr!= null) && (mDbaBatch.errstr.equals(""))) {
            QueryRunBatchAsync qeryBatchAsyncIn = new QueryRunBatchAsync();
            ArrayList<String> arrayOfQueries = com.quarelia.sqlitemasterpro2.Utils.getDataFromFile(db2BatchInFile);
            // This receiver is passed for both of the last two parameters, and its adapter,
            // queries and window size go in before the task starts.
            qeryBatchAsyncIn.setOptions(mDbaBatch, arrayOfQueries,
                    cursorWindowSize, this, this);

            qeryBatchAsync = qeryBatchAsyncIn;
            // The thread pool executor lets this batch run alongside other AsyncTasks instead of
            // queuing on the default serial executor.
            qeryBatchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);

        }else{
            //database open failed
            if ((mDbaBatch.errstr == null) ||
                    (mDbaBatch.errstr.equals(""))) {
                mDbaBatch.errstr = "unknown error while opening database "
                        + db2BatchIn;
            }
            Log.i("sqlitemaster_sch_tag", "Opening DB (read/write) failed" + mDbaBatch.errstr);

        }
    }
    /**
     * Opens the database read-only in a fresh adapter, runs ExportData on the calling thread and
     * always closes the adapter afterwards.
     */
    public void exportNow(Context context, Intent intent) {

        //Get all export params from intent
        String vDatabase=intent.getStringExtra("database");
        String vQuery=intent.getStringExtra("query");
        String vExportFile=intent.getStringExtra("exportfile");
        String vSep=intent.getStringExtra("sep");
        String vEnclosedBy=intent.getStringExtra("enclosedby");
        String vAddColHeader=intent.getStringExtra("addcolheader");
        String vAppendToFile=intent.getStringExtra("appendtoexportfile");
        boolean bAppendToFile, bAddColHeader;
        // Only the exact string "yes" turns these options on; any other value means false.
        bAddColHeader = vAddColHeader.equals("yes");
        bAppendToFile = vAppendToFile.equals("yes");

        AnyDBAdapter anyDBAdapter = new AnyDBAdapter(context);
        // Treats a null return, a null errstr or a non-empty errstr as a failed open.
        if ((anyDBAdapter.openDataBase2ReadOnly(vDatabase) == null) || (anyDBAdapter.errstr == null) || (!anyDBAdapter.errstr.equals(""))){
            //database open failed
            if ((anyDBAdapter.errstr == null) ||
                    (anyDBAdapter.errstr.equals(""))) {
                anyDBAdapter.errstr = "unknown error while opening database "
                        + vDatabase;
            }
            Log.i("sqlitemaster_sch_tag", "Opening DB (read/write) failed" + anyDBAdapter.errstr);

        }else{
            //now export data
            ExportData(context, anyDBAdapter, vQuery, vSep, vEnclosedBy, bAddColHeader, bAppendToFile, vExportFile);
        }
        // Runs on both the failure and success paths, so the adapter opened above is closed either
        // way.
        anyDBAdapter.close();
    }
    @Override
    public void QueryRunBatchAsyncFinished(int res) {
        qeryBatchAsync = null;
        // Closes the batch adapter only while no shared adapter exists, so an adapter owned by the
        // main app stays open.
        if (SQLiteMaster.gdba == null) {
            if (mDbaBatch != null) {
                mDbaBatch.close();
                mDbaBatch=null;
            }
        }
    }

    /**
     * Per-query progress and errors from the batch task are ignored.
     */
    @Override
    public void QueryRunBatchAsyncCurrentQuery(String cquery, Exception e, String alertd) {

    }
    /**
     * Runs the query, reads all rows into SQLResults, and writes them as delimited lines to the
     * file, logging every outcome with addappLog instead of throwing.
     */
    public void ExportData(Context context, AnyDBAdapter anyDBAdapter, String vQuery, String vSep,
                           String vEnclosedBy, boolean bAddColHeader, boolean bAppendToFile,
                           String vExportFile){
        StringBuffer strFormattedOutput = new StringBuffer();
        FileOutputStream exportStream;
        SQLResults ExportSQLResults;
        Cursor c;

        int ncol;
        int nrows;

        if(vExportFile.isEmpty()){
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", "Error during export: Empty file name was given!", 100);

            return;
        }
        //Fix up the separator in case it was given as an escaped tab
        String strSeparator= new StringBuilder().append(vSep).toString();
        // A separator given as the two characters backslash and t becomes a real tab; any other
        // value is used as given.
        if(vSep.equals("\\t")) strSeparator= new StringBuilder().append(Character.valueOf('\t')).toString();

        File fileExport= new File(vExportFile);
        // A directory path stops the export with a hint to add a file name.
        if(fileExport.isDirectory()) {
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", vExportFile + " is a folder. Please append a non-existent filename (e.g. " + vExportFile + "export.csv) to the folder path to export!", 100);

            return;
        }

        try {
            cursorWindowSize = Utils.conf_get_CursorWindowSizeInt(context);
            c = anyDBAdapter.ExecuteSQLSelectReturnCursor(vQuery, cursorWindowSize);
        } catch (SQLiteBlobTooBigException e) {
            // A row too large for the cursor window is logged with a suggestion built from the
            // exception message.
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", com.quarelia.sqlitemasterpro2.Utils.getCursorWindowSuggestion(e.getLocalizedMessage()), 100);

            return;
        } catch (Exception e) {
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", e.getLocalizedMessage(), 100);

            return;
        }
        if (c == null){
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", strFormattedOutput.toString(), 100);

            return;
        }
        try {
            // getCount fills the cursor window, so oversized rows or SQL errors can surface here
            // rather than at query time.
            nrows=c.getCount();
        } catch (SQLiteBlobTooBigException e) {
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", com.quarelia.sqlitemasterpro2.Utils.getCursorWindowSuggestion(e.getLocalizedMessage()), 100);
            c.close();

            return;
        } catch (SQLiteException e) {
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", e.getLocalizedMessage(), 100);
            c.close();

            return;
        }
        // An empty result writes nothing, so the export file is neither created nor truncated.
        if(nrows==0) {
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", "0 rows, No rows to export while executing query: " + vQuery, 100);
            c.close();

            return;
        }

        try {
            // Row indexes are inclusive, so 5 rows are read as 0 through 4.
            ExportSQLResults=anyDBAdapter.GetDataFromCursor(c, 0, nrows-1);//0 to (nrows-1)
            if ((ExportSQLResults == null) || (ExportSQLResults.rowNew == null)) {
                com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", "Some error, sql result is empty for some reason while executing query: " + vQuery, 100);

                return;
            }
        }catch (SQLiteBlobTooBigException sqlb) {
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", com.quarelia.sqlitemasterpro2.Utils.getCursorWindowSuggestion(sqlb.getLocalizedMessage()), 100);

            return;
        } catch(Exception e) {
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", "Error encountered- " + e.getLocalizedMessage() + vQuery, 100);

            return;
        } finally {
            // The finally block closes the cursor on the early returns as well as on success.
            c.close();
        }

        // The column count comes from the first row and is used for the header and every row.
        ncol=ExportSQLResults.rowNew.get(0).size();
        if(ncol==0) {
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", "0 columns found in export, Error while executing query: " + vQuery, 100);

            return;
        }

        // The stream is opened only after the rows are in memory; a false append flag truncates
        // any existing file.
        try {
            exportStream = new FileOutputStream(fileExport, bAppendToFile);
            try {
                OutputStreamWriter exportWriter = new OutputStreamWriter(exportStream);
                String strRow = new String("");
                int icol;
                if(bAddColHeader){
                    //add a header based on col names
                    strRow="";
                    // Header names are joined by the separator with no enclosing or escaping.
                    for(icol=0; icol<ncol; icol++){
                        if(icol==0) strRow +=ExportSQLResults.columns.get(icol);
                        else strRow +=(strSeparator + ExportSQLResults.columns.get(icol));
                    }
                    exportWriter.append(strRow + "\n");
                }
                //End of cols
                int irow=0;
                //along columns of each row
                for(irow=0; irow<nrows; irow++){
                    strRow="";
                    for(icol=0; icol<ncol; icol++){

                        String itemval = ExportSQLResults.rowNew.get(irow).get(icol).sData;
                        String string = itemval;
                        // String values get a backslash before the enclosing character (only when
                        // it is ' or ") and before a one-character separator, then are wrapped;
                        // with separator "," and enclosure ", the value a,"b" is written as
                        // "a\,\"b\"".
                        if(ExportSQLResults.rowtypes.get(irow).get(icol)== android.database.Cursor.FIELD_TYPE_STRING){
                            string=itemval;
                            if(vEnclosedBy.equals("'") || vEnclosedBy.equals("\"")){
                                string=string.replace(vEnclosedBy, "\\" + vEnclosedBy);
                            }
                            if (!strSeparator.isEmpty() && (strSeparator.length()==1)){
                                string=string.replace(strSeparator, "\\" + strSeparator);
                            }
                            string="" + vEnclosedBy + string + vEnclosedBy;
                        }else if(ExportSQLResults.rowtypes.get(irow).get(icol)==android.database.Cursor.FIELD_TYPE_BLOB){
                            string="";
                        }
                        // The first column has no leading separator, so 3 columns give 2
                        // separators per line.
                        if(icol==0) strRow +=(string);
                        else strRow +=(strSeparator + string);
                    }

                    // Each row ends with a bare newline, including the last.
                    exportWriter.append(strRow + "\n");
                }
                //End of rows

                exportWriter.close();
                exportStream.close();
            }catch (Exception e) {
                // The stream is closed here because the writer may not have been closed when the
                // exception was thrown.
                com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", "Error writing to file " + vExportFile + ", Error=" + e.getLocalizedMessage(), 100);
                exportStream.close();

                return;
            }
            // Logged only after the writer and stream closed without error.
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", "Successfully exported " + nrows + " rows into " + vExportFile + ". Please use a File explorer/Text Editor to view the exported rows.", 100);

        } catch (Exception e) {
            // Also catches failures from opening the stream, such as a missing folder, and from
            // the close in the inner catch.
            com.quarelia.sqlitemasterpro2.Utils.addappLog(context, "sqlitemaster_sch_tag", "Error writing to file " + vExportFile + ", Error=" + e.getLocalizedMessage(), 100);

        }
    }
}
