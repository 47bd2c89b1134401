/*
 * Shows one table row in a RecyclerView adapter and lets the user update it, delete it or insert a
 * copy of it. The row arrives through intent extras as parallel per-column lists: value strings,
 * column names, type codes, null flags and key column names. onCreate turns these into
 * SQLColumnValue objects in res_currow, which keep the row's original values. The adapter holds
 * the user's edits, read back with getUpdatedValues. Delete and update find the original row
 * through buildWhereClause, and blob cells are refilled through a file picker whose result returns
 * to the adapter position saved in curBlobImortPos.
 */
package com.quarelia.sqlitemasterpro2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.sqlitemasterpro2.util.UtilTheme;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;

import java.util.ArrayList;
import java.util.HashMap;

public class RowDisplayForUpdate extends AppCompatActivity implements RowUpdateAdpater.IRowUpdateAdpater
{
    /**
     * List with one item per column, bound to rowAdp in onCreate.
     */
    RecyclerView                     rclViewRowForInsert = null;

    String                          currentTbl;

    /**
     * Where clause of the latest delete or update attempt, rebuilt on every tap.
     */
    String                          strWhere = new String("");

    /**
     * Column names in table order; tbl_types, curRowStrings, currentNulls and res_currow are all
     * indexed the same way.
     */
    ArrayList<String> tbl_columns;
    ArrayList<Integer>              tbl_types;   // 1=integer 2=real 3=text 4=blob
    /**
     * Original row values, one per column in table order, appended once by
     * convertStringsToColumnDataArray. The update handler compares edits against them, and the
     * where clauses are built from them, so they must keep describing the stored row.
     */
    ArrayList <SQLColumnValue>      res_currow = new ArrayList<>();
    ArrayList<String>               curRowStrings;
    /**
     * One flag per column; 1 marks a value that was null when the row was read.
     */
    ArrayList<Integer> currentNulls    = new ArrayList<>();
    /**
     * Key column names; an empty list makes buildWhereClause match on every column instead.
     */
    ArrayList<String>               tbl_PrimaryKeyCol;
    /**
     * Schema rows from dba.buildSchema, used here only to build the adapter.
     */
    ArrayList<HashMap<String, String>>  tblinfo = null;
    RowUpdateAdpater                rowAdp;

    String                          dbPath      = "";
    AnyDBAdapter                    dba         = null;
    /**
     * Adapter position of the blob cell waiting for a picked file, or -1 when none. It is saved in
     * onSaveInstanceState and restored in onCreate, so the result still reaches the right cell
     * after the activity is recreated.
     */
    int                             curBlobImortPos = -1;

    /**
     * Walks tbl_types and appends one SQLColumnValue per column to res_currow. On any error it
     * stops part way and shows the error card, leaving res_currow shorter than the column count,
     * which onCreate checks. A second call would append a duplicate set, so it runs only once.
     */
    void convertStringsToColumnDataArray ()
    {
        try {
            for (int i = 0; i < tbl_types.size(); i++) {
                String curData = curRowStrings.get(i);
                SQLColumnValue srcData = new SQLColumnValue();
                srcData.colName = tbl_columns.get(i);
                srcData.type = tbl_types.get(i);
                if (srcData.type == SQLiteConstants.FIELD_TYPE_BLOB) {
                    // A non-empty blob string goes to Utils.getFileDataAsBytes, the same helper
                    // onActivityResult uses on a picked path; an empty string gives null bytes.
                    if (!curData.equals("")) {
                        srcData.bData = Utils.getFileDataAsBytes(curData);
                    } else {
                        srcData.bData = null;
                    }
                } else {
                    srcData.sData = curData;
                }
                // isNull follows the flag alone, so a null non-blob cell still keeps whatever
                // string came with it in sData.
                if (currentNulls.get(i) == 1) { // got from the db
                    srcData.isNull = true;
                } else {
                    srcData.isNull = false;
                }
                res_currow.add(srcData);
            }
        } catch ( OutOfMemoryError e) {
            displayError("Not enough memory. Error-"+e.getLocalizedMessage());
        } catch( Exception ex)
        {
            displayError("An error encountered. If you think this is some bug in my code, you can email me with details, I will fix it ASAP, error-"+ex.getLocalizedMessage());
        }
    }

    /**
     * Opens DisplayFileExplorer at the external storage root with every file type allowed. Request
     * code 2 is the only one onActivityResult acts on.
     */
    public void showFilePicker () // for blob
    {
        Intent newActIntent = new Intent(this, DisplayFileExplorer.class);

        ArrayList<String> filetypes = new ArrayList<>();
        filetypes.add("*.*");

        newActIntent.putStringArrayListExtra("filetypes", filetypes);
        newActIntent.putExtra("message", "[ Select file ]");
        newActIntent.putExtra("rootpath", Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(newActIntent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for any other request code get only the super call.
        if (requestCode != 2)   // it is not from loadFile..
        {
            return;
        }

        // A cancelled pick changes nothing and the cell keeps its value.
        if (resultCode == RESULT_OK) {
            try {
                String fullPath = data.getStringExtra("path");
                byte[] bdata = Utils.getFileDataAsBytes(fullPath);
                // The bytes go into the adapter's edited values at the saved position, while
                // res_currow stays as it was, so the update handler sees the blob as changed.
                // notifyItemChanged redraws just that item.
                rowAdp.setUpdatedBlobData(curBlobImortPos, bdata);
                rowAdp.notifyItemChanged(curBlobImortPos);
            } catch (OutOfMemoryError e) {
                displayError("Loading blob data from file failed. Not enough memory. Error-"+e.getLocalizedMessage());
            }
            catch( Exception ex)
            {
                displayError("An error encountered. If you think this is some bug in my code, you can email me with details, I will fix it, error-"+ex.getLocalizedMessage());
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so that a picker result arriving after recreation still targets the same cell.
        outState.putInt("curBlobImortPos", curBlobImortPos);
    }

    @Override
    public void RowUpdateAdpaterLoadBlob(int pos) {
        // The position must be stored before the picker opens, because its result arrives later in
        // onActivityResult.
        curBlobImortPos = pos;
        showFilePicker ();
    }

    /**
     * Builds one condition: the double-quoted column name followed by an is null test or an
     * equality. Example: a text column note holding it's gives "note"='it''s'. An integer column
     * id holding 5 gives "id"='5', since numbers are also written in single quotes.
     */
    public String BuildColStringForWhereClause (String colName, int srcType, String srcS, byte[] srcB,
            boolean isnull )
    {
        String res  = new String ("");

        res += "\""+colName+"\"";

        // The null flag wins over the value, so a null cell is matched with is null whatever its
        // string holds.
        if( isnull )
        {
            res += " is null";
        }
        else    {
            if( srcType == SQLiteConstants.FIELD_TYPE_INTEGER || srcType == SQLiteConstants.FIELD_TYPE_FLOAT || srcType == SQLiteConstants.FIELD_TYPE_STRING)
            {
                // Only text values are escaped; integer and real strings are inserted as they are.
                if(srcType == SQLiteConstants.FIELD_TYPE_STRING ) {
                    // it is actually a string. escape single quotes by doubling them
                    String escaped = srcS.replace("'","''");
                    res += "='"+escaped+"'";
                }
                else {
                    // An empty integer or real string is matched as null rather than as an empty
                    // value.
                    if(srcS.equals(""))
                    {
                        res += "is null";
                    }
                    else {
                        res += "='" + srcS + "'";
                    }
                }
            }
            else    if( srcType == SQLiteConstants.FIELD_TYPE_NULL)
            {
                // A column whose type code is the null type always gets a null test.
                res += " is null";
            }
            else    if( srcType == SQLiteConstants.FIELD_TYPE_BLOB)
            {
                if( srcB == null )
                {
                    res += " is null";
                }
                else {
                    // Compares against a hex blob literal built by Utils.getHexBlobInitials over
                    // all of srcB's bytes.
                    res += "=x'" + Utils.getHexBlobInitials(srcB,srcB.length) + "'";
                }
            }
        }

        return  res;
    }



    /**
     * Joins conditions with " and ". The loops run over all
     * table columns. Columns are emitted in table order, not colList order, and a name listed
     * twice in colList adds its condition twice.
     */
    public String buildWhereClause (ArrayList<String> colList)
    {
        // loop through all the columns, if the column is in the list
        // append the <column_name>=<value>

        String res = new String ("");
        String condition;
        int tableColumnCount = tbl_columns.size();
        int inputColListLen =    colList.size();
        int i;

        // With key names given, only those columns contribute. With an empty list, every column
        // contributes, so on a table without a key every row with identical values matches.
        // Example: columns id and name with key list [id] and id 5 give "id"='5'.
        if( inputColListLen > 0 )
        {
            for( i=0; i < tableColumnCount; i++ )
            {
                String curPrimaryKeyColName = tbl_columns.get(i);

                for( int k=0; k < colList.size(); k++)
                {
                    if(colList.get(k).equals(curPrimaryKeyColName))
                    {
                        // format the data we have ..
                        int curPrimaryColTypeCode = tbl_types.get(i);
                        // The column index also indexes the row value, since res_currow was built
                        // in table order.
                        int rowDataIndex = i;
                        condition = BuildColStringForWhereClause (curPrimaryKeyColName,
                                curPrimaryColTypeCode,
                                res_currow.get(rowDataIndex).sData,
                                res_currow.get(rowDataIndex).bData,
                                    res_currow.get(rowDataIndex).isNull);
                        // " and " goes only between conditions. If no name in colList matches a
                        // table column, the result stays empty and both callers refuse to run.
                        if( !res.isEmpty() ) {
                            res += " and ";
                        }
                        res += condition;

                    }
                }
            }
        }
        else { // no primary key, table scan
            // Every column is compared here, blobs included as hex literals.
            for( i=0; i < tableColumnCount; i++ )
            {
                String curRowColName = tbl_columns.get(i);
                int curPrimaryColTypeCode = tbl_types.get(i);
                int rowDataInex = i;

                if( !res.isEmpty() ) {
                    res += " and ";
                }

                condition = BuildColStringForWhereClause (curRowColName,
                        curPrimaryColTypeCode,
                        res_currow.get(rowDataInex).sData,
                        res_currow.get(rowDataInex).bData,
                        res_currow.get(rowDataInex).isNull );
                res +=condition;

            }
        }

        return res;
    }

    /**
     * Shows the check box, then after 800 ms hides the keyboard, returns RESULT_OK and closes with
     * the slide animation. The delay lets the check animation be seen first.
     */
    void animateSuccess()
    {
        final AnimCheckBox checkRowUpdate = findViewById(R.id.checkRowDeleteUpdate);

        checkRowUpdate.setVisibility(View.VISIBLE);
        checkRowUpdate.setChecked(true);

        checkRowUpdate.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //Find the currently focused view, so we can grab the correct window token from it.
                View view = getCurrentFocus();
                if (view != null) {
                    // Hiding the keyboard needs the window token of the focused view, so nothing
                    // is done when no view has focus.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                setResult(RESULT_OK);
                finish();
                overridePendingTransition (R.anim.slide_in_left, R.anim.alpha_1_0);
            }
        }, 800);
    }



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The blob column that opened the file picker is kept across a recreation.
        if (savedInstanceState != null) curBlobImortPos = savedInstanceState.getInt("curBlobImortPos", -1);
        // The theme is set before setContentView so the layout inflates with it.
        UtilTheme.setCurrentTheme(this);

        setContentView(R.layout.activity_row_modify);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);

        // The custom action bar view holds the title and subtitle texts found next.
        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_rowdisplayforupdate, null);
        actionBar.setCustomView(v);

        TextView actionbar_title_text = findViewById(R.id.rowdisplayforupdate_title_text);
        TextView actionbar_subtitle_text = findViewById(R.id.rowdisplayforupdate_subtitle_text);

        dbPath = this.getIntent().getStringExtra("DBPATH");
        // A null adapter means the database could not be opened, so the activity closes at once.
        dba = SQLiteMaster.getDBA(this,dbPath);

        if( dba==null)
        {
            Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        currentTbl = this.getIntent().getStringExtra("CURRENT_TBLNAME");
        rclViewRowForInsert  =  (RecyclerView)findViewById(R.id.rclViewRowForInsert);

        // The schema is read from the database, while names, types and values come from the
        // extras.
        tblinfo = dba.buildSchema(currentTbl);
        // These five lists must line up by column: the conversion reads curRowStrings and
        // currentNulls at every index of tbl_types.
        this.curRowStrings = this.getIntent().getStringArrayListExtra("CURRENT_ROWDATA");
        this.tbl_columns   = this.getIntent().getStringArrayListExtra("CURRENT_COLNAMES");
        this.tbl_types      = this.getIntent().getIntegerArrayListExtra("CURRENT_ROWTYPES");
        this.tbl_PrimaryKeyCol = this.getIntent().getStringArrayListExtra("CURRENT_PK");
        this.currentNulls       = this.getIntent().getIntegerArrayListExtra("CURRENT_ROWNULLS");

        convertStringsToColumnDataArray();
        // A row that could not be read in full is left with the error shown, as its lists would
        // not match the columns.
        if (res_currow.size() < tbl_types.size()) return;

        // The display type defaults to update. The SQL display type hides delete and update
        // further down, but clone stays available.
        int displayTypeCode = getIntent().getIntExtra("CURRENT_DISPLAY_TYPE", RowUpdateAdpater.DISPLAY_TYPE_UPDATE);

        // The adapter gets res_currow and the column lists. The update handler later compares
        // getUpdatedValues against res_currow index by index, so both must keep one entry per
        // column in table order.
        rowAdp =  new RowUpdateAdpater (this,this, res_currow, tbl_columns, tbl_types, tblinfo, displayTypeCode,
            rclViewRowForInsert );
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager( this);
        rclViewRowForInsert.setLayoutManager(linearLayoutManager);
        rclViewRowForInsert.setAdapter(rowAdp);
        rowAdp.notifyDataSetChanged();

        CardView cardRowDelete = (CardView)findViewById(R.id.cardRowDeleteForUpdate);

        cardRowDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String stmt = "delete from '" + currentTbl + "'";

                // build where clause from known primary key cols
                strWhere = buildWhereClause (tbl_PrimaryKeyCol);
                // An empty clause is refused so the delete never runs without a where clause,
                // which would remove every row.
                if (strWhere.equals("")) {
                    displayError("Could not build where clause, table may have blob (size > 50kb) and no primary key...");
                    return;
                }

                stmt += " where " + strWhere;

                // ExecuteStmt returns an empty string on success and the SQLite error text
                // otherwise.
                String errMsg = dba.ExecuteStmt(stmt);

                if(errMsg.equals(""))
                {
                    animateSuccess();
                }
                else
                {
                    displayError("Could not delete the row! Error from sqlite = "+errMsg);
                }

            }});

        CardView cardRowUpdate = (CardView)findViewById(R.id.cardRowUpdate);
        cardRowUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                long rc;

                // Only columns whose edited value differs from the original, as judged by
                // SQLColumnValue.equal, go into the ContentValues.
                ArrayList <SQLColumnValue> all = rowAdp.getUpdatedValues();
                int count = res_currow.size();
                SQLColumnValue srcData;
                SQLColumnValue cur;

                String colname_Quoted;
                ContentValues cv = new ContentValues();
                String stmt = new String ("");

                // build where clause from known primary key cols
                strWhere = buildWhereClause (tbl_PrimaryKeyCol);
                // Same guard as for delete: no update without a where clause.
                if( strWhere.equals ("")) {
                    Toast.makeText(getApplicationContext(), "Could not build where clause, table may have blob (size > 50kb) and no primary key...", Toast.LENGTH_LONG).show();
                    return;
                }

                for(int i =0; i < count; i++)
                {
                    srcData = res_currow.get(i);
                    cur = all.get(i);

                    if(cur.equal(srcData)) {
                        continue;
                    }

                    // Column names are double-quoted so they are used as ContentValues keys as
                    // they stand.
                    colname_Quoted = "\"" + cur.colName +"\"";
                    // A null flag writes NULL whatever the type.
                    if (cur.isNull)
                    {
                        cv.putNull(colname_Quoted);
                        continue;
                    }
                    if( cur.type == SQLiteConstants.FIELD_TYPE_STRING )
                    {   // string
                        cv.put(colname_Quoted, cur.sData);
                        // stmt is only the text written to the log on failure; it is never run.
                        stmt += colname_Quoted+"="+cur.sData+" ";
                    }
                    else    if( cur.type == SQLiteConstants.FIELD_TYPE_INTEGER )
                    {
                        // Blank text on a column that was null means the cell was left empty, so
                        // nothing is written. Example: old null and "" is skipped, while old 7
                        // cleared to "" becomes NULL.
                        if( (srcData.isNull == true && cur.sData.equals(""))	) {
                            ;   // value is not changed for old null int value
                        }
                        else {
                            // An empty string, null or the literal text null all write NULL.
                            if ((cur.sData == null || cur.sData.equals("") || cur.sData.equals("null"))) {
                                cv.putNull(colname_Quoted);
                            }
                            else {
                                cv.put(colname_Quoted, cur.sData);
                                stmt += colname_Quoted+"="+cur.sData+" ";
                            }
                        }
                    }
                    else    if( cur.type == SQLiteConstants.FIELD_TYPE_FLOAT )
                    {
                        if( (srcData.isNull == true && cur.sData.equals(""))	) {
                            // value is not changed for old null real value
                        }
                        else {
                            // For real columns only the empty string maps to NULL.
                            if( cur.sData.equals("") ) {
                                cv.putNull(colname_Quoted);
                            }
                            else {
                                cv.put(colname_Quoted, cur.sData);
                                stmt += colname_Quoted+"="+cur.sData+" ";
                            }
                        }
                    }
                    else    if( cur.type == SQLiteConstants.FIELD_TYPE_NULL ) // null
                    {
                            cv.putNull(colname_Quoted);
                    }
                    else    if( cur.type == SQLiteConstants.FIELD_TYPE_BLOB)  // blob
                    {
                        // A blob that was null and still has no bytes is left unchanged.
                        if( srcData.isNull == true && cur.bData == null ) {
                            // value is not changed for old null blob value
                        }
                        else {
                            if( cur.bData == null ) {
                                cv.putNull(colname_Quoted);
                            }
                            else {
                                // Byte arrays bind as a blob value.
                                cv.put(colname_Quoted, cur.bData);
                            }
                        }
                    }
                }

                // Nothing differs, so the database is not touched.
                if( cv.size() == 0 )
                {
                    Toast.makeText(getApplicationContext(), "Data has not changed. Update is not required.", Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // The values are already inside strWhere, so no where arguments are passed. A
                    // return of -1 is treated as failure.
                    rc = dba.update("'" + currentTbl + "'", cv, strWhere, null);
                } catch (Exception e) {
                    // Errors are logged with the changed column text and shown in the error card.
                    FileLog.v("sqlitemaster","Error details in update: table="+currentTbl+" columns values= "+stmt+" error: "+e.getLocalizedMessage() );
                    displayError("Error in updating the Row. Error: "+e.getLocalizedMessage());
                    return;
                }
                if( rc == -1 ) {
                    FileLog.v("sqlitemaster","Error details in update: table="+currentTbl+" columns values= "+stmt+" error: "+rc );
                    displayError("Could not update the row!, Error: "+rc);
                }
                else
                {
                    animateSuccess();
                }
            }});



        final CardView cardClone = (CardView)findViewById(R.id.cardRowClone);

        cardClone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The return value of insertColumn is not used.
                insertColumn ();

             }});

        // In SQL display mode the row is only shown, so the delete and update cards are hidden.
        if( displayTypeCode == RowUpdateAdpater.DISPLAY_TYPE_SQL)
        {
            cardRowDelete.setVisibility(View.GONE);
            cardRowUpdate.setVisibility(View.GONE);
            actionbar_title_text.setText("DISPLAY ROW");
            actionbar_subtitle_text.setText("select");
        }
        else {
            actionbar_title_text.setText("UPDATE ROW");
            actionbar_subtitle_text.setText(currentTbl);
        }

    } // end of on create..

    /**
     * Inserts a new row from the adapter's current values and always returns 1. Unlike update,
     * every column is written except those with a default left unchanged. It loops over
     * res_currow's size, so the adapter's list must be at least that long.
     */
    public int insertColumn () {

        int count = res_currow.size();
        String stmt = new String ("");
        String colname_Quoted;
        ArrayList <SQLColumnValue> all = rowAdp.getUpdatedValues();
        SQLColumnValue cur;
        ContentValues cv = new ContentValues();

        long rc;

        for(int i =0; i < count; i++) {
            cur = all.get(i);
            colname_Quoted = "\"" + cur.colName +"\"";

            // Null-flagged cells are written as NULL even if the column has a default.
            if( cur.isNull )
            {
                cv.putNull(colname_Quoted);
                continue;
            }

            // leave unchanged defaults to the database
            if( cur.hasDefault ) {
                // An edited default value is written; an unchanged one is left out so the database
                // fills it.
                if (cur.equal(res_currow.get(i))) {
                    continue;
                }
            }

            if( cur.type == SQLiteConstants.FIELD_TYPE_STRING )
            {   // string
                cv.put(colname_Quoted, cur.sData);
                stmt += colname_Quoted+"="+cur.sData+" ";
            }
            else    if( cur.type == SQLiteConstants.FIELD_TYPE_INTEGER )
            {
                // With no old value to compare, an empty string, null or the text null always
                // means NULL.
                if( (cur.sData == null || cur.sData.equals("") || cur.sData.equals("null") ))
                {
                    cv.putNull(colname_Quoted);
                }
                else {
                    cv.put(colname_Quoted, cur.sData);
                    stmt += colname_Quoted+"="+cur.sData+" ";
                }
            }
            else    if( cur.type == SQLiteConstants.FIELD_TYPE_FLOAT )
            {
                if( (cur.sData == null || cur.sData.equals("") || cur.sData.equals("null") ))
                {
                    cv.putNull(colname_Quoted);
                }
                else {
                    cv.put(colname_Quoted, cur.sData);
                    stmt += colname_Quoted+"="+cur.sData+" ";
                }
            }
            else    if( cur.type == SQLiteConstants.FIELD_TYPE_NULL ) // null
            {
                cv.putNull(colname_Quoted);
            }
            else    if( cur.type == SQLiteConstants.FIELD_TYPE_BLOB)  // blob
            {
                if( cur.bData == null )
                {
                    cv.putNull(colname_Quoted);
                }
                else {
                    cv.put(colname_Quoted, cur.bData);
                }
            }
        }  // for

        try{
            // The result is a row id, with -1 marking failure; thrown errors such as constraint
            // violations are caught below.
            rc = dba.insertOrThrow("'"+currentTbl+"'", null, cv);
            if( rc != -1) {  // it is row id
                // The clone button is turned off while the screen closes, so a second tap adds no copy.
                findViewById(R.id.cardRowClone).setEnabled(false);
                animateSuccess();
            }
            else {
                displayError("Could not add the row! Error: " + rc);
                FileLog.v("sqlitemaster", "Error details in insert: table=" + currentTbl + " columns values= " + stmt + " error: " + rc);
            }
        }
        catch(Exception ex)
        {
            displayError("Could not add the row! Error: "+ex.getLocalizedMessage());
            FileLog.v("sqlitemaster","Error details in insert: table="+currentTbl+" columns values= "+stmt+" error: "+ex.getLocalizedMessage() );
        }
        // The caller ignores this value, and success or failure is shown on screen instead.
        return  1;
    }

    /**
     * Shows the error card with the text. The hide and email listeners are set again on every
     * call, so the email button always sends the latest message.
     */
    void displayError(final String szText) {
        CardView cardError = (CardView)findViewById(R.id.cardError);

        cardError.setVisibility(View.VISIBLE);

        TextView tvErr = (TextView) findViewById(R.id.tsError);
        tvErr.setText(szText);


        CardView hideError = (CardView)findViewById(R.id.cardHideError);
        hideError.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v)
                                             {
                                                 CardView cardError = (CardView)findViewById(R.id.cardError);
                                                 cardError.setVisibility(View.GONE);

                                             }});

        CardView cardEmailError = (CardView)findViewById(R.id.cardEmailError);
        cardEmailError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The error text is handed to Utils.sendEmail.
                Utils.sendEmail(szText,RowDisplayForUpdate.this);
             }});
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so the caller receives the default cancelled result.
        finish();
        overridePendingTransition (R.anim.slide_in_left, R.anim.alpha_1_0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        switch( itemId )
        {
            case android.R.id.home: {
                // The home arrow goes through onBackPressed for the same close animation, and
                // super is still called afterwards.
                onBackPressed();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
