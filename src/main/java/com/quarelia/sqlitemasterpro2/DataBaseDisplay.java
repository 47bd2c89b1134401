/*
 * Shows the tables, views and other schema items of one SQLite database as a filterable list, with
 * the selected item's SQL in a schema panel, and launches the table, query, create, import and
 * export screens for them. onCreate gets the database adapter from the DBPATH extra, builds the
 * DBExplorer list adapter and wires the click and filter listeners. The selected row is kept in
 * gfadapter.selectedItem and its name in currentTbl; clicks, the popup and the bottom-sheet
 * callbacks update both before launching a screen. Child screens report back through
 * onActivityResult, which rebuilds the list with refresh_databasedisplay when they return
 * RESULT_OK.
 */
package com.quarelia.sqlitemasterpro2;

import android.content.ClipData;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.quarelia.sqlitemasterpro2.BottomSheets.BottomSheetDatabaseDisplayMore;
import com.quarelia.sqlitemasterpro2.BottomSheets.IBottomSheetDatabaseDisplayMore;
import com.quarelia.sqlitemasterpro2.util.UtilTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives the bottom sheet's menu choices through the IBottomSheetDatabaseDisplayMore callbacks,
 * each of which closes the sheet before opening the next screen.
 */
public class DataBaseDisplay extends AppCompatActivity implements IBottomSheetDatabaseDisplayMore {
    /**
     * Read from the DBPATH extra in onCreate and forwarded to the table, create, query and batch
     * screens.
     */
    String dbPath = "";
    /**
     * SHOW_SQL_BATCH is defined as SHOW_SQL, so both are 1, as is SHOW_SQL_RESULTS below;
     * onActivityResult therefore handles results from all three the same way.
     */
    static final int DBDISPLAY_ACTIVITY_SHOW_TABLEDATA = 0,
            DBDISPLAY_ACTIVITY_SHOW_SQL = 1,
            DBDISPLAY_ACTIVITY_SHOW_SQL_BATCH = DBDISPLAY_ACTIVITY_SHOW_SQL,
            DBDISPLAY_ACTIVITY_CREATE_TABLE = 2,
            DBDISPLAY_ACTIVITY_IMPORT_CSV = 3;
    ActionBar actionBar;
    /**
     * Set in onCreate and set again by cloneTableData; the schema lookups and list rebuilds read
     * it.
     */
    AnyDBAdapter dba = null;
    /**
     * Name of the selected list item; refresh_databasedisplay uses it to find the same item again
     * after the list is rebuilt.
     */
    String currentTbl = null;
    /**
     * Its selectedItem index is the selection state shared by the click handlers, the popup, the
     * bottom sheet and refresh_databasedisplay.
     */
    DBExplorer gfadapter = null;
    List<View> views = new ArrayList<View>();
    List<View> views2 = new ArrayList<View>();
    TextView cardSchemaName;

    /**
     * Request code used when opening QueryMaker from showSQLActivity.
     */
    static final int SHOW_SQL_RESULTS = 1;

    @Override
    public void BottomSheetCreateNewTable() {
        // mBottomSheetStorageFragment is assigned only in showpBottomSheetMoreitems, so these
        // callbacks expect that sheet to have been shown first.
        mBottomSheetStorageFragment.dismiss();
        showTableCreate();
    }

    @Override
    public void BottomSheetImportFromCSV() {
        // Reads the "fname" of the highlighted row so the sheet acts on the item the user
        // selected.
        currentTbl = gfadapter.getDataFrom(gfadapter.selectedItem, "fname");
        mBottomSheetStorageFragment.dismiss();
        showImportData(currentTbl);
    }

    @Override
    public void BottomSheetExportToCSV() {
        currentTbl = gfadapter.getDataFrom(gfadapter.selectedItem, "fname");
        mBottomSheetStorageFragment.dismiss();
        showExportTableData(currentTbl);
    }

    @Override
    public void BottomSheetScheduleAnExport() {
        currentTbl = gfadapter.getDataFrom(gfadapter.selectedItem, "fname");
        mBottomSheetStorageFragment.dismiss();
        // Scheduling an export opens the same export screen as a plain CSV export.
        showExportTableData(currentTbl);
    }

    @Override
    public void BottomSheetQueryManager() {
        currentTbl = gfadapter.getDataFrom(gfadapter.selectedItem, "fname");
        mBottomSheetStorageFragment.dismiss();
        // Opens the query screen with an empty editor; it still receives the table and view names
        // from the current list.
        showSQLActivity("");
    }

    public void showImportData(String currentTblParam) {
        if (Utils.isLightVersion(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "import csv data is available in donate version only!", Toast.LENGTH_SHORT).show();
        }
        // Only the table name is passed to the import screen, not DBPATH.
        Intent intent = new Intent(this, DisplayImportFile.class);
        intent.putExtra("TBLNAME", currentTblParam);
        // On RESULT_OK the IMPORT_CSV request code makes onActivityResult rebuild the list.
        startActivityForResult(intent, DBDISPLAY_ACTIVITY_IMPORT_CSV);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    public void showData(String selectedItem, String selectedItemType) {
        // Only tables and views open TableDisplay; selecting a trigger or index does nothing here.
        if (selectedItemType.equals("table") || selectedItemType.equals("view")) {
            Intent intent = new Intent(this, TableDisplay.class);
            intent.putExtra("DBPATH", dbPath);
            intent.putExtra("TBLNAME", selectedItem);
            intent.putExtra("ITEMTYPE", selectedItemType);
            startActivityForResult(intent, DBDISPLAY_ACTIVITY_SHOW_TABLEDATA);
            overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
        }
    }

    public void showExportTableData(String selectedItem) {
        if (Utils.isLightVersion(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "export data to csv is available in donate version only!", Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(this, ExportData.class);
        // For a table named orders this gives "select *from [orders];"; the square brackets let
        // names containing spaces pass as one identifier.
        String query = "select *from [" + selectedItem + "];";
        intent.putExtra("TBLNAME", selectedItem);
        intent.putExtra("query", query);
        // Uses the SHOW_TABLEDATA request code, so RESULT_OK from the export screen refreshes the
        // list just as the table screen does.
        startActivityForResult(intent, DBDISPLAY_ACTIVITY_SHOW_TABLEDATA);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    public void showTableCreate() {
        //Explicit intent with using context and activity class
        Intent intent = new Intent(this, TableCreate.class);
        intent.putExtra("DBPATH", dbPath);
        startActivityForResult(intent, DBDISPLAY_ACTIVITY_CREATE_TABLE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    /**
     * Collects the names of every table and view in the list as it is currently filtered, keeping
     * list order; for rows table a, index i, view v, TBL_LIST is [a, v]. The sql argument is
     * preloaded into the query editor.
     */
    public void showSQLActivity(String sql) {
        Intent intent = new Intent(this, QueryMaker.class);
        ArrayList<String> tblList = new ArrayList<>();
        if (gfadapter.getCount() > 0) {
            int c = gfadapter.getCount();
            for (int i = 0; i < c; i++) {
                String name = gfadapter.getDataFrom(i, "fname");
                String type = gfadapter.getDataTypeFrom(i);
                if (type.equals("table") || type.equals("view")) {
                    tblList.add(name);
                }
            }
        }
        intent.putExtra("DBPATH", dbPath);
        intent.putStringArrayListExtra("TBL_LIST", tblList);
        intent.putExtra("CURRENT_SQL", sql);
        startActivityForResult(intent, SHOW_SQL_RESULTS);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    public void showQueryRunBatch() {
        Intent intent = new Intent(this, QueryRunBatch.class);
        intent.putExtra("DBPATH", dbPath);
        // The batch screen is always given the same fixed file path.
        intent.putExtra("file", "/mnt/sdcard/sql.txt");
        startActivityForResult(intent, DBDISPLAY_ACTIVITY_SHOW_SQL_BATCH);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    public void showTableSchema(String tblname, String itemType, int currentSelectedItem) {
        // Fetches the item's stored SQL by type and name, titles the schema card with the name,
        // and passes the SQL on to onDisplayItemSelected, which records the selection index.
        String tblSql = dba.listSqliteMasterItemSql(itemType, tblname);
        cardSchemaName.setText(tblname);
        onDisplayItemSelected(tblSql, currentSelectedItem);
    }

    public void showTableSchemaClick(int currentSelectedItem) {
        // Sets the selection first because getTableName and getDataTypeFrom read the row at
        // selectedItem; notifyDataSetChanged then redraws the list so the highlight moves.
        gfadapter.selectedItem = currentSelectedItem;
        currentTbl = gfadapter.getTableName(gfadapter.selectedItem);
        String itemType = gfadapter.getDataTypeFrom(gfadapter.selectedItem);
        showTableSchema(currentTbl, itemType, currentSelectedItem);
        gfadapter.notifyDataSetChanged();
    }

    void copyToClipBoard(final String value) {
        // Null or empty text leaves the clipboard untouched and shows no toast.
        if (value != null && !value.isEmpty()) {

            // Below API 11 only the text-only android.text.ClipboardManager exists; newer versions
            // store a ClipData labelled "sqlitemaster".
            if (Build.VERSION.SDK_INT < 11) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(value);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("sqlitemaster", value);
                clipboard.setPrimaryClip(clip);
            }
            Toast.makeText(getApplicationContext(), "Schema copied to clipboard", Toast.LENGTH_LONG).show();
        }
    }

    BottomSheetDatabaseDisplayMore mBottomSheetStorageFragment;

    public void showpBottomSheetMoreitems() {
        // With no rows there is nothing to act on, so the sheet is not shown.
        if (gfadapter.getCount() <= 0) {
            Toast.makeText(getApplicationContext(), "Empty table/view list", Toast.LENGTH_SHORT).show();
            return;
        }
        String type = gfadapter.getDataTypeFrom(gfadapter.selectedItem);
        // Only tables and views open the sheet; the type is passed on to it through setParams.
        if (type.equals("table") || type.equals("view")) {
            mBottomSheetStorageFragment = new BottomSheetDatabaseDisplayMore();
            mBottomSheetStorageFragment.setParams(this,R.layout.popup_databaseops,type);
            mBottomSheetStorageFragment.show(getSupportFragmentManager(), mBottomSheetStorageFragment.getTag());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView so the layout inflates with its
        // attributes, including customButtonColor resolved below.
        UtilTheme.setCurrentTheme(this);
        setContentView(R.layout.activity_dbdisplay);

        actionBar = getSupportActionBar();

        // Replaces the action bar's title with the custom actionbar_dbdisplay view and removes its
        // shadow.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);
        ViewGroup mCustomView = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_dbdisplay, null);
        actionBar.setCustomView(mCustomView);


        ListView listDatabaseExplorer = (ListView) findViewById(R.id.listDatabaseTableExplorer);
        listDatabaseExplorer.setVerticalScrollBarEnabled(false);

        //Intent to get values from other activity
        Intent intent = getIntent();
        dbPath = intent.getStringExtra("DBPATH");
        dba = SQLiteMaster.getDBA(this, dbPath);
        // Without an adapter nothing on this screen can work, so the activity closes; the return
        // keeps the rest of onCreate from using the null dba.
        if (dba == null) {
            Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        cardSchemaName = ((TextView) findViewById(R.id.cardSchemaName));
        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's customButtonColor and uses it to fill both card headers and draw
        // their 2-pixel strokes; the header backgrounds must be GradientDrawables or the casts
        // throw.
        theme.resolveAttribute(R.attr.customButtonColor, typedValue, true);
        int cardColor = typedValue.data;

        ((GradientDrawable) findViewById(R.id.cardTablesHeader).getBackground()).setColor(cardColor);
        ((GradientDrawable) findViewById(R.id.cardTablesHeader).getBackground()).setStroke(2, cardColor);

        ((GradientDrawable) findViewById(R.id.cardSchemaHeader).getBackground()).setColor(cardColor);
        ((GradientDrawable) findViewById(R.id.cardSchemaHeader).getBackground()).setStroke(2, cardColor);

        views.clear();
        views.add(findViewById(R.id.cardTablesHeader));
        views.add(findViewById(R.id.listDatabaseTableExplorer));
        views.add(findViewById(R.id.cardSchemaHeader));
        views.add(findViewById(R.id.tsSchema));

        List<Integer> durations = new ArrayList<Integer>();
        int duration = 2000;
        durations.add(duration);
        durations.add(duration + 100);
        durations.add(duration + 200);
        durations.add(duration + 300);

        // Makes the two headers, the list and the schema panel visible.
        for (int i = 0; i < views.size(); i++) {

            views.get(i).setVisibility(View.VISIBLE);
        }

        // An empty filter string makes the adapter list every item.
        gfadapter = new DBExplorer(this, dba, "");
        listDatabaseExplorer.setAdapter(gfadapter);

        final ImageView imgShowMoreItems = (ImageView) findViewById(R.id.dbdisplay_imagemoreitems);
        imgShowMoreItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showpBottomSheetMoreitems();
            }
        });
        String dbTitle = dbPath;
        TextView subtitle_text = ((TextView) findViewById(R.id.tabledisplay_subtitle_text));
        // Keeps at most 15 characters of the last path segment:
        // "/sdcard/db/warehouse_inventory.db" with 7 items shows "WAREHOUSE_INVEN, 7". A path
        // without "/" gives start 0, so the whole string is used. The count is written here only
        // and is not updated after a refresh.
        int start = dbTitle.lastIndexOf("/") + 1;
        dbTitle = dbTitle.substring(start);
        int len = dbTitle.length();
        len = len > 15 ? 15 : len;
        dbTitle = dbTitle.substring(0, len);
        subtitle_text.setText((dbTitle + ", " + gfadapter.getCount()).toUpperCase());

        listDatabaseExplorer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // A row click selects the row, shows its schema, redraws the highlight, blocks a
                // quick second tap via Utils.avoidDoubleClicks and then opens the data screen if
                // the row is a table or view.
                int selectedIndex = position;
                gfadapter.selectedItem = selectedIndex;
                currentTbl = gfadapter.getTableName(gfadapter.selectedItem);
                cardSchemaName.setText(currentTbl);
                String tblType = gfadapter.getDataTypeFrom(gfadapter.selectedItem);
                showTableSchema(currentTbl, tblType, selectedIndex);
                gfadapter.notifyDataSetChanged();
                Utils.avoidDoubleClicks(v);
                showData(currentTbl, tblType);
            }
        });
        final ImageView btnSQLMaker = (ImageView) findViewById(R.id.dbdisplay_sql);
        btnSQLMaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SQL button uses the highlighted row's "fname" as the current table before
                // opening an empty query editor.
                currentTbl = gfadapter.getDataFrom(gfadapter.selectedItem, "fname");
                cardSchemaName.setText(currentTbl);
                showSQLActivity("");
            }
        });
        final ImageView cardSchemaCopy = (ImageView) findViewById(R.id.cardSchemaCopy);
        cardSchemaCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever SQL the schema panel currently shows.
                String sqlText = ((TextView) findViewById(R.id.tsSchema)).getText().toString();
                copyToClipBoard(sqlText);
            }
        });
        final CardView cardfab_add_newtable = (CardView) findViewById(R.id.cardfab_add_newtable);
        cardfab_add_newtable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTableCreate();
            }
        });
        // Adds one to the stored count of database opens each time this screen is created.
        int totalDBOpentries = Utils.conf_get_totalDBOpenAttempted(this);
        totalDBOpentries++;
        Utils.conf_set_totalDBOpenAttempted(totalDBOpentries, this);

        // The selected row's type and name are read before the count check; the schema is shown
        // only when the list has at least one row.
        String tblType = gfadapter.getDataTypeFrom(gfadapter.selectedItem);
        String tbl = gfadapter.getDataFrom(gfadapter.selectedItem, "fname");
        TextView tsSchema = (TextView) findViewById(R.id.tsSchema);
        // -1 means no earlier selection; the tag must be set before the first showTableSchema
        // because onDisplayItemSelected unboxes it as an Integer.
        tsSchema.setTag(-1);
        if (gfadapter.getCount() > 0) {
            showTableSchema(tbl, tblType, gfadapter.selectedItem);
        }
        final EditText edtDbTblsTopSearchFilter1 = ((EditText) findViewById(R.id.edtDbTblsTopSearchFilter1));
        // Cleared before the watcher is attached, so this setup does not trigger a refresh.
        edtDbTblsTopSearchFilter1.setText("");
        edtDbTblsTopSearchFilter1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Every edit to the filter rebuilds the list and reselects the current item if it
                // still matches.
                refresh_databasedisplay();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        final ImageView edtDbTblsTopSearchClear1 = (ImageView) findViewById(R.id.edtDbTblsTopSearchClear1);
        edtDbTblsTopSearchClear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text also fires the watcher's refresh, and the next line rebuilds
                // the list again.
                edtDbTblsTopSearchFilter1.setText("");
                refresh_databasedisplay();
            }
        });
    }

    void refresh_databasedisplay() {
        // The selection falls back to row 0 unless the loop below finds currentTbl in the filtered
        // list.
        gfadapter.selectedItem = 0;
        EditText edtDbTblsTopSearchFilter1 = ((EditText) findViewById(R.id.edtDbTblsTopSearchFilter1));
        String filterText = edtDbTblsTopSearchFilter1.getText().toString().toLowerCase();
        // The filter is lowercased before it reaches buildData.
        gfadapter.buildData(dba, filterText);
        if (currentTbl != null && !currentTbl.equals("")) {
            if (gfadapter.getCount() > 0) {
                for (int i = 0; i < gfadapter.getCount(); i++) {
                    // Matches on the "tblname" key; with currentTbl orders at filtered index 3,
                    // selectedItem becomes 3, and if orders is filtered out it stays 0 and
                    // currentTbl becomes row 0's name below.
                    if (gfadapter.data.get(i).get("tblname").equals(currentTbl)) {
                        gfadapter.selectedItem = i;
                        break;
                    }
                }
            }
        }
        gfadapter.notifyDataSetChanged();
        // On an empty list currentTbl, the schema title and the schema text keep their previous
        // values.
        if (gfadapter.getCount() > 0) {
            currentTbl = gfadapter.getDataFrom(gfadapter.selectedItem, "fname");
            cardSchemaName.setText(currentTbl);
            String tblType = gfadapter.getDataTypeFrom(gfadapter.selectedItem);
            showTableSchema(currentTbl, tblType, gfadapter.selectedItem);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CardView cardfab_add_newtable = (CardView) findViewById(R.id.cardfab_add_newtable);
        // After a table is created, a returned non-empty SQL string opens the query screen with
        // it; no extras or an empty SQL string just rebuild the list.
        if (requestCode == DBDISPLAY_ACTIVITY_CREATE_TABLE) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    refresh_databasedisplay();
                } else {
                    Bundle b = data.getExtras();
                    String sql = b.getString("SQL", "");
                    if (sql.equals("")) {
                        refresh_databasedisplay();
                    } else {
                        showSQLActivity(sql);
                    }
                }
            }
            // Returns so a create-table result never reaches the general refresh branch; non-OK
            // results are ignored.
            return;
        }
        // Covers request codes 0, 1 and 3, and 1 also stands for the batch and query-result
        // requests.
        if (requestCode == DBDISPLAY_ACTIVITY_SHOW_SQL || requestCode == DBDISPLAY_ACTIVITY_SHOW_TABLEDATA || requestCode == DBDISPLAY_ACTIVITY_SHOW_SQL_BATCH || requestCode == DBDISPLAY_ACTIVITY_IMPORT_CSV) {
            if (resultCode == RESULT_OK) {
                refresh_databasedisplay();
            }
            return;
        }
    }

    public void onDisplayItemSelected(String tableSql, int selection) {
        TextView tableSchema = (TextView) findViewById(R.id.tsSchema);
        // The tag holds the last shown selection index; it is read before being overwritten so the
        // old and new values can be compared.
        int oldSelection = (Integer) tableSchema.getTag();
        tableSchema.setTag(selection);
        tableSchema.setText(tableSql);
        if (oldSelection != -1 && oldSelection != selection) {
            List<View> views = new ArrayList<View>();
            views.add(findViewById(R.id.tsSchema));
        }
    }

    String cloneTableData(String srctbl) {
        // Gets the database adapter again; on failure the activity closes and an empty string is
        // returned.
        dba = SQLiteMaster.getDBA(this, dbPath);
        if (dba == null) {
            Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.", Toast.LENGTH_LONG).show();
            finish();
            return "";
        }
        // Column names come from the table's schema rows; for columns a and b of table t the
        // result is: insert into othertbl select "a", "b" from 't';
        ArrayList<HashMap<String, String>> tblschema = dba.buildSchema(srctbl);
        ArrayList<String> tblColumns = dba.getTblColumns(tblschema);
        // The target table is always the literal name othertbl.
        String sql = "insert into othertbl select ";
        for (int i = 0; i < tblColumns.size(); i++) {
            sql += "\"" + tblColumns.get(i) + "\"";
            // A comma follows every column except the last.
            if (i != tblColumns.size() - 1) {
                sql += ", ";
            }
        }
        sql += " from '" + srctbl + "';";
        return sql;
    }

    public void showDataBaseMorePopUp(View v) {

        // The tapped view's tag must hold the row index as an Integer.
        final int selectedIndex = (Integer) v.getTag();
        gfadapter.selectedItem = selectedIndex;
        currentTbl = gfadapter.getDataFrom(gfadapter.selectedItem, "fname");
        cardSchemaName.setText(currentTbl);
        gfadapter.notifyDataSetChanged();
        String tblType = gfadapter.getDataTypeFrom(gfadapter.selectedItem);
        // The popup's row becomes the selection and its schema is shown before the menu opens.
        showTableSchema(currentTbl, tblType, gfadapter.selectedItem);


        PopupMenu pop = new PopupMenu(this, v);
        // Tables get the table menu; every other type gets the view menu.
        if (tblType.equals("table")) {
            pop.getMenuInflater().inflate(R.menu.menutableoperation, pop.getMenu());
        } else {
            pop.getMenuInflater().inflate(R.menu.menuviewoperation, pop.getMenu());
        }
        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Read when the menu item is clicked, so it uses the name set when this popup was
                // opened.
                String selectedTbl = currentTbl;
                String ftype = gfadapter.getDataTypeFrom(gfadapter.selectedItem);


                // Apart from the drop-column info box and the import and export screens, each
                // action builds an SQL statement and opens it in the query editor instead of
                // running it.
                switch (item.getItemId()) {
                    case R.id.DropAcolumn:
                        Utils.msgbox("Info of drop column", "Sqlite does not support drop column from a table. As a work around please\n" +
                                "1. Clone Table Schema excluding the column to be deleted.\n" +
                                "2. Clone original Table Data excluding the column to be deleted.\n" +
                                "3. Verify the new cloned table and its data\n" +
                                "4. Drop the original table.\n" +
                                "5. Rename cloned table to original table name.", DataBaseDisplay.this, false);
                        break;
                    case R.id.DropTable:
                        String sqlDropTbl = "";
                        if (ftype.equals("table")) {
                            sqlDropTbl = "drop table if exists '" + currentTbl + "';";
                        } else if (ftype.equals("view")) {
                            sqlDropTbl = "drop view if exists '" + currentTbl + "';";
                        } else if (ftype.equals("trigger")) {
                            sqlDropTbl = "drop trigger if exists '" + currentTbl + "';";
                        } else if (ftype.equals("index")) {
                            sqlDropTbl = "drop index if exists '" + currentTbl + "';";
                        }
                        showSQLActivity(sqlDropTbl);
                        break;
                    case R.id.deleteRowsTable:
                        String sqlDel = "delete from " + "'" + selectedTbl + "';";
                        showSQLActivity(sqlDel);
                        break;
                    case R.id.AlterTable:
                        // Prefills a placeholder column name newcol of type integer; the rename
                        // below uses the placeholder name newtblname.
                        String sqlAlter = "alter table " + "'" + selectedTbl + "' add column newcol integer;";
                        showSQLActivity(sqlAlter);
                        break;
                    case R.id.renameTable:
                        String sqlRenameTable = "alter table " + "'" + selectedTbl + "' rename to newtblname;";
                        showSQLActivity(sqlRenameTable);
                        break;
                    case R.id.CloneTableData:
                        String sqlcloneTableData = cloneTableData(currentTbl);
                        showSQLActivity(sqlcloneTableData);
                        break;
                    case R.id.CloneTableSchema:
                        // Schema cloning uses getTableName rather than the "fname" field, matching
                        // how showTableSchemaClick looks up the item.
                        currentTbl = gfadapter.getTableName(gfadapter.selectedItem);
                        String itemType = gfadapter.getDataTypeFrom(gfadapter.selectedItem);
                        // The item's stored CREATE statement becomes the editor's starting SQL.
                        String tublSql = dba.listSqliteMasterItemSql(itemType, currentTbl);
                        showSQLActivity(tublSql);
                        break;
                    case R.id.importCSV:
                        showImportData(selectedTbl);
                        break;
                    case R.id.exportToCSV:
                        showExportTableData(selectedTbl);
                        break;
                }
                return true;
            }
        });
        pop.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home button goes through onBackPressed so the same closing animation plays.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Applies the slide-in-left transition to this closing activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so this activity adds no options menu items.
        return true;
    }

}
