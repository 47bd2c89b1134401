/*
 * Builds an editable blank row for one table of a database, fills it with each column's default
 * value, and inserts it when the user taps the add button. The database path, table name, column
 * names and column types come from the starting intent. The schema comes from
 * AnyDBAdapter.buildSchema. Each column becomes an SQLColumnValue in res_currow, which
 * RowUpdateAdpater shows and edits. On save, the adapter's edited values are compared with
 * res_currow and turned into ContentValues for the insert. A blob column asks for a file through
 * the adapter callback, and curBlobImortPos links that request to the file picker's result.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.sqlitemasterpro2.util.UtilTheme;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the adapter's callback so a row in the list can ask this screen to load blob data
 * from a file.
 */
public class RowDisplayForInsert extends AppCompatActivity implements RowUpdateAdpater.IRowUpdateAdpater {

    private CoordinatorLayout coordinatorLayout;
    String dbPath = "";
    AnyDBAdapter dba = null;
    RecyclerView rclViewRowForInsert = null;
    RowUpdateAdpater rowAdp;
    /**
     * Holds each column's starting value, so insertColumn can tell which defaults the user left
     * unchanged.
     */
    ArrayList<SQLColumnValue> res_currow = new ArrayList<>();
    ArrayList<HashMap<String, String>> tblinfo = null;
    ArrayList<String> tbl_columns;
    ArrayList<Integer> tbl_types;
    String currentTbl = null;
    /**
     * Index of the list row that gets the picked file's bytes, or -1 before any blob request.
     */
    int curBlobImortPos = -1;

    /**
     * Opens DisplayFileExplorer with a filter that allows every file type, rooted at external
     * storage. Request code 2 is the one onActivityResult checks for.
     */
    public void showFilePicker() {
        Intent intent = new Intent(this, DisplayFileExplorer.class);
        ArrayList<String> filetypes = new ArrayList<>();
        filetypes.add("*.*");
        intent.putStringArrayListExtra("filetypes", filetypes);
        intent.putExtra("message", "[ Select file ]");
        intent.putExtra("rootpath", Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(intent, 2);
    }

   @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The blob column that opened the file picker is kept across a recreation.
        if (savedInstanceState != null) curBlobImortPos = savedInstanceState.getInt("curBlobImortPos", -1);

        UtilTheme.setCurrentTheme(this);
        setContentView(R.layout.activity_row_insert);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);

        ViewGroup myView = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_rowdisplayforinsert, null);

        actionBar.setCustomView(myView);

        dbPath = getIntent().getStringExtra("DBPATH");
        dba =  SQLiteMaster.getDBA(this, dbPath);

        // Each failure path returns right after finish(), so none of the setup below runs without
        // a database or a table.
        if(dba == null){
            Toast.makeText(getApplicationContext(),"Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.",Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        currentTbl = getIntent().getStringExtra("TBLNAME"); // the selected table

        if(currentTbl == null){
            Toast.makeText(getApplicationContext(),"Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.",Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        rclViewRowForInsert = findViewById(R.id.rclViewRowForInsert);

        tblinfo = dba.buildSchema(currentTbl);

        // The loop below runs over tbl_types and reads tblinfo at the same index, so the schema
        // must have at least as many entries as there are types, in the same order.
        tbl_columns = getIntent().getStringArrayListExtra("CURRENT_COLNAMES");
        tbl_types = getIntent().getIntegerArrayListExtra("CURRENT_ROWTYPES");

        ((TextView)findViewById(R.id.rowdisplayforinsert_subtitle_text)).setText(currentTbl);

        for(int i = 0; i<tbl_types.size(); i++){
            HashMap<String, String> cursch = tblinfo.get(i);
            SQLColumnValue sqlcv = new SQLColumnValue();

            sqlcv.colName = cursch.get("COL_NAME");
            sqlcv.type= tbl_types.get(i);

            // for default values we have to display them for insert
            String havedflt = cursch.get("COL_dflt_has");
            // The schema gives the default flag as the text "true". Any other value counts as no
            // default.
            if(havedflt.equals("true")){
                sqlcv.hasDefault = true;
                sqlcv.defaultValue = cursch.get("COL_dflt");
            }
            else{
                sqlcv.hasDefault = false;
            }

            // A column typed NULL starts out showing the text "null".
            if(sqlcv.type == Cursor.FIELD_TYPE_NULL){
                sqlcv.sData = "null";
            }
            else if(sqlcv.type == Cursor.FIELD_TYPE_BLOB) {
                sqlcv.bData = null;
                
                // A blob default is kept as the bytes of its default text.
                if(havedflt.equals("true")) {
                    sqlcv.bData  = sqlcv.defaultValue.getBytes();
                }
            }
            else{
                sqlcv.bData = null;
                sqlcv.sData = "";

                if(havedflt.equals("true")) {
                   
                    // A default of NULL in any letter case marks the value as null. For a non-text
                    // column the shown text is cleared: a column typed INTEGER with default "NULL"
                    // gets sData "" and isNull true. A text column keeps "NULL" as its text and
                    // also gets isNull true.
                    if (sqlcv.defaultValue.toLowerCase().equals("null")) {
                        if (sqlcv.type != Cursor.FIELD_TYPE_STRING)
                            sqlcv.defaultValue = "";
                        sqlcv.isNull = true;
                    }
                    sqlcv.sData = sqlcv.defaultValue;
                }
            }

            // A value of "0" means the column allows NULL. Any other value marks it NOT NULL.
            if (cursch.get("COL_notnull").equals("0"))
                sqlcv.notNull = false;
            else
                sqlcv.notNull = true;

            res_currow.add(sqlcv);
        }

        // DISPLAY_TYPE_INSERT sets the adapter to insert mode. The adapter gets res_currow
        // together with the column names, types and schema.
        rowAdp = new RowUpdateAdpater(this, this, res_currow, tbl_columns, tbl_types, tblinfo, RowUpdateAdpater.DISPLAY_TYPE_INSERT, rclViewRowForInsert);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        rclViewRowForInsert.setLayoutManager(llm);
        rclViewRowForInsert.setAdapter(rowAdp);

        rowAdp.notifyDataSetChanged();

        CardView cardSave = (CardView) findViewById(R.id.cardRowInsertAdd);
        cardSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertColumn();
            }
        });


    }

    /**
     * Returns 0 once the insert succeeds and the closing animation is queued. Returns 1 after any
     * error is shown. Only columns that hold a value, or that must be NULL, are put into the
     * ContentValues.
     */
    public int insertColumn() {
        int columnCount = res_currow.size();

        ArrayList<SQLColumnValue> updatedata = rowAdp.getUpdatedValues();

        ContentValues updtVlues = new ContentValues();
        String ColQryPart = "";

        // Loops over res_currow's size, so the adapter's edited list must have at least that many
        // entries.
        for (int index = 0; index < columnCount; index++) {
            SQLColumnValue sqlcv_updated = updatedata.get(index);

            // Column names are wrapped in double quotes so names with spaces or reserved words
            // work as identifiers.
            String colname = '"' + sqlcv_updated.colName + '"';

            // A null flag wins over every type, so the column is inserted as NULL whatever its
            // text holds.
            if(sqlcv_updated.isNull){
                updtVlues.putNull(colname);
            }
            else if (sqlcv_updated.hasDefault && sqlcv_updated.equal(res_currow.get(index))){
                // no need to change, the user did not change the default value
            }
            else {
                // ColQryPart is only used in the log line when the insert fails.
                if (sqlcv_updated.type == Cursor.FIELD_TYPE_STRING) {
                    updtVlues.put(colname, sqlcv_updated.sData);
                    ColQryPart += colname + "=" + sqlcv_updated.sData + " ";
                } else if (sqlcv_updated.type == Cursor.FIELD_TYPE_INTEGER) {
                    // For number columns, empty text or the text "null" becomes NULL. Any other
                    // text is passed as is, and SQLite applies the column's type affinity to it.
                    if (sqlcv_updated.sData == null || sqlcv_updated.sData.equals("") || sqlcv_updated.sData.equals("null")) {
                        updtVlues.putNull(colname);
                    } else {
                        updtVlues.put(colname, sqlcv_updated.sData);
                        ColQryPart += colname + "=" + sqlcv_updated.sData + " ";
                    }
                } else if (sqlcv_updated.type == Cursor.FIELD_TYPE_FLOAT) {
                    if (sqlcv_updated.sData == null || sqlcv_updated.sData.equals("") || sqlcv_updated.sData.equals("null")) {
                        updtVlues.putNull(colname);
                    } else {
                        updtVlues.put(colname, sqlcv_updated.sData);
                        ColQryPart += colname + "=" + sqlcv_updated.sData + " ";
                    }
                } else if (sqlcv_updated.type == Cursor.FIELD_TYPE_NULL) {
                    updtVlues.putNull(colname);
                } else if (sqlcv_updated.type == Cursor.FIELD_TYPE_BLOB) {
                    // A blob column with no bytes loaded is inserted as NULL.
                    if (sqlcv_updated.bData == null) {
                        updtVlues.putNull(colname);
                    } else {
                        updtVlues.put(colname, sqlcv_updated.bData);
                    }
                }
            }

        }

        try {

            // The table name is wrapped in single quotes so names with spaces are accepted. When
            // every column is left to its default, nothing is set and SQLite's DEFAULT VALUES form
            // is used, since an empty ContentValues gives no valid insert.
            long res_update = 0;
            if (updtVlues.size() == 0) {
                String err = dba.ExecuteStmt("insert into '" + currentTbl.replace("'", "''") + "' default values");
                // ExecuteStmt gives back empty text on success. Any other text is thrown as an
                // SQLException and reported by the catch below.
                if (!err.equals("")) throw new SQLException(err);
            }
            else res_update = dba.insertOrThrow("'" + currentTbl + "'", null, updtVlues);

            // On the DEFAULT VALUES path res_update stays 0, so that path counts as a success
            // unless it threw.
            if (res_update==-1) {
                displayError("Could not add the row! Error: "+res_update);
                FileLog.v("sqlitemaster", "Error details in insert: table=" + currentTbl+" columns values= " + ColQryPart + " error: "+res_update);
            } else {
                // The add button is turned off while the screen closes, so a second tap adds no copy.
                findViewById(R.id.cardRowInsertAdd).setEnabled(false);
                final AnimCheckBox animRed = (AnimCheckBox) findViewById(R.id.checkRowAdd);
                animRed.setVisibility(View.VISIBLE);
                animRed.setChecked(true);
                // The 800 ms delay lets the check animation play before the keyboard is hidden and
                // RESULT_OK is returned to the caller.
                animRed.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if(getCurrentFocus()!= null)
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
                    }
                }, 800);
                return 0;
            }
        } catch (Exception e) {
            displayError("Could not add the row! Error: "+e.getLocalizedMessage());
            FileLog.v("sqlitemaster", "Error details in insert: table=" + currentTbl+" columns values= " + ColQryPart + " error: "+e.getLocalizedMessage());
        }

        return 1;
    }

    /**
     * Shows the error card with the given text, wires the hide button to collapse it, and wires
     * the email button to send the text. The listeners are set again on each call, so the email
     * always carries the latest message.
     */
    void displayError(final String szText){
        ((CardView)findViewById(R.id.cardError)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tsError)).setText(szText);
        CardView cardHideError = (CardView)findViewById(R.id.cardHideError);
        cardHideError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CardView)findViewById(R.id.cardError)).setVisibility(View.GONE);
            }
        });

        CardView cardEmailError = (CardView)findViewById(R.id.cardEmailError);
        cardEmailError.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Utils.sendEmail(szText, RowDisplayForInsert.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button goes through onBackPressed to get the same closing animation. The event
        // is still passed to super afterward.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Closes without calling setResult, so the caller gets RESULT_CANCELED and knows no row
        // was added.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore which row was waiting on the file picker.
        outState.putInt("curBlobImortPos", curBlobImortPos);
    }

    @Override
    public void RowUpdateAdpaterLoadBlob(int position) {
        // The position must be stored before the picker opens, since the result comes back in
        // onActivityResult.
        curBlobImortPos = position;
        showFilePicker();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only answers the picker started with request code 2. A cancelled pick leaves the row as
        // it was.
        if (requestCode == 2){
            if(resultCode == Activity.RESULT_OK){

                try {
                    final String filePath = intent.getStringExtra("path");

                    // Reads the whole file into memory. OutOfMemoryError is an Error, not an
                    // Exception, so it is caught in its own branch.
                    byte[] bData = Utils.getFileDataAsBytes(filePath);

                    rowAdp.setUpdatedBlobData(curBlobImortPos, bData);

                    // Redraws only the row that received the bytes.
                    rowAdp.notifyItemChanged(curBlobImortPos);

                }catch (OutOfMemoryError outOfMemoryError) {
                    displayError("Not enough memory. Error-"+outOfMemoryError.getLocalizedMessage());
                } catch (Exception e) {
                    displayError("An error encountered. If you think this is some bug in my code, you can email me with details, I will fix it ASAP. Error-"+ e.getLocalizedMessage());
                }
            }
        }
    }
}
