/*
 * Lets the user design a new SQLite table one column at a time, then either create it in the open
 * database or hand the generated statement back to the caller. Each column is a map of string
 * fields (COL_NAME, COL_TYPE, COL_notnull, COL_dflt, COL_pk) held in data. The adapter's
 * cur_selected_pos marks which column the editors are bound to. Text watchers, the type spinner
 * and the checkboxes write edits into the selected map and then notify the adapter, while
 * selecting a row copies its map back into the editors. Create validates the input, builds the
 * statement and runs it through the database adapter.
 */
package com.quarelia.sqlitemasterpro2;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.quarelia.sqlitemasterpro2.util.UtilTheme;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TableCreate extends AppCompatActivity {

    /**
     * Filled from the DBPATH extra in onCreate and used to fetch the database adapter.
     */
    String dbPath = "";
    AnyDBAdapter dba = null;
    TextView prevTxtView = null;

    /**
     * Its cur_selected_pos is the selection index that every editor callback reads. The field is
     * still null while onCreate seeds the first column.
     */
    public NewTableSchemaExplorer gTableSchemaAdapter = null;
    /**
     * Holds one map per column, in table order; create_newtable_stmt emits the columns in this
     * order.
     */
    private ArrayList<HashMap<String, String>> data = null;

    List<View> views = new ArrayList<View>();

    /**
     * Builds a column with default values and names it from the current count. With three columns,
     * the new one is Column3: INTEGER, nullable, no default, not a key.
     */
    public HashMap<String, String> AddNewColumn()
    {
        int datasize = data.size();
        HashMap<String, String> column = new HashMap<String, String>();

        column.put("COL_NAME", "Column" + datasize);
        column.put("COL_TYPE", "INTEGER");
        column.put("COL_notnull", "N");
        column.put("COL_dflt", "");
        column.put("COL_pk", "N");

        if (datasize != 0)
        {
            // insert after the selected column unless the last one is selected
            if (gTableSchemaAdapter == null || gTableSchemaAdapter.cur_selected_pos != --datasize)
                data.add(gTableSchemaAdapter.cur_selected_pos + 1, column);
            else
                data.add(column);
        }
        else data.add(column);

        // The selection then moves to the new column, the row after the one selected, so four
        // columns with index 1 selected give an insert at index 2 and a selection of 2. At startup
        // the adapter is null and the list is empty, so the first column is simply appended and
        // onCreate sets the selection itself.
        if (gTableSchemaAdapter != null)
            gTableSchemaAdapter.cur_selected_pos = Math.min(gTableSchemaAdapter.cur_selected_pos + 1, data.size() - 1);

        return column;
    }

    /**
     * Always keeps at least one column: with a single column it only resets the selection to 0.
     * Otherwise the selected row is removed. If that was the last row, for example index 3 of 4,
     * the selection steps back to 2; if not, it stays put and now points at the row that followed.
     */
    public void DeleteColumn()
    {
        if (data != null && data.size() != 1)
        {
            int datasize = data.size();
            data.remove(gTableSchemaAdapter.cur_selected_pos);
            if (gTableSchemaAdapter.cur_selected_pos == datasize - 1)
                gTableSchemaAdapter.cur_selected_pos = data.size() - 1;
        }
        else gTableSchemaAdapter.cur_selected_pos = 0;
    }

    /**
     * Changes the map at pos in place; callers follow with notifyDataSetChanged so the list shows
     * the new value.
     */
    public void UpdateDataByColName(int pos, String colname, String update_value)
    {
        HashMap<String, String> datacol = data.get(pos);
        datacol.put(colname, update_value);
    }

    /**
     * Seeds the list with one default column through AddNewColumn.
     */
    public void buildData(AnyDBAdapter dba, String tblname) {
        AddNewColumn();
    }

    /**
     * Shows the first problem found through displayError and returns false. It checks for an empty
     * table name first, then, for each column in order, an empty name or a name already seen.
     * HashSet.add returns false for a repeat, so a second Column1 fails; the comparison is exact
     * string equality.
     */
    boolean verify_newtable_info()
    {
        int row = data.size();
        HashMap<String, String> colrow = null;
        HashSet<String> colnames = new HashSet<String>();
        String colname = "";

        EditText edtNewTableName = (EditText) findViewById(R.id.edtNewTableName);
        String tblname = edtNewTableName.getText().toString();
        if (tblname.equals("")) {
            displayError( "Error: Table name is empty!");
            return false;
        }

        for (int a = 0; a < row; a++)
        {
            colrow = data.get(a);

            colname = colrow.get("COL_NAME");
            if (colname.equals("")) {
                displayError( "Error: A column name is empty!");
                return false;
            }

            if (!colnames.add(colrow.get("COL_NAME"))) {
                displayError( "Error: Duplicate column name " + colrow.get("COL_NAME") + "!");
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a create table statement from data. The table and column names go in double quotes,
     * and each column adds its type, then Not null, default and Primary Key in that order.
     */
    String create_newtable_stmt() {

        String stmt = new String();
        HashMap<String, String> colrow = null;

        int row = data.size();

        stmt ="create table \"" + ((EditText) findViewById(R.id.edtNewTableName)).getText().toString() + "\" (";

        int a = 0;
        for (a = 0; a < row; a++) {


            colrow = data.get(a);

            // The separator goes before every column except the first, so no comma is left before
            // the closing parenthesis.
            if (a > 0)
                stmt += ", ";

            String colname = colrow.get("COL_NAME");
            stmt += "\"" + colname + "\"";

            stmt += " " + colrow.get("COL_TYPE");

            String notnull = colrow.get("COL_notnull");
            if (notnull.equals("Y"))
                stmt += " Not null ";

            String dflt = colrow.get("COL_dflt");
            // The default text is inserted as typed, so a text default needs its own quotes. For
            // example, table t with id INTEGER as key and name TEXT not null with default 'x'
            // gives create table "t" ("id" INTEGER Primary Key , "name" TEXT Not null  default
            // 'x').
            if (!dflt.equals(""))
                stmt += " default " + dflt;

            String pk = colrow.get("COL_pk");
            if (pk.equals("Y"))
                stmt += " Primary Key ";
        }
        stmt += ")";


        return stmt;
    }


    /**
     * Copies a column map into the editors. Setting the name, the default text and the spinner
     * triggers their listeners, which write back into the row at cur_selected_pos, so that index
     * must already point at this column.
     */
    void showValuesForNewColumn(HashMap<String, String> newcol) {

        String cname = newcol.get("COL_NAME");
        EditText edtNewColumnName = (EditText) findViewById(R.id.edtNewColumnName);
        edtNewColumnName.setText(cname);
        // Places the cursor after the name so typing adds to its end.
        edtNewColumnName.setSelection(cname.length());

        String typ = newcol.get("COL_TYPE");
        Spinner spnColType = (Spinner) findViewById(R.id.newtbl_spinner_coltype);
        ArrayAdapter adapter = (ArrayAdapter) spnColType.getAdapter();
        // getPosition finds the type's index in the spinner's fixed list of five types.
        int typePosition = adapter.getPosition(typ);
        spnColType.setSelection(typePosition);

        String nnull = newcol.get("COL_notnull");
        CheckBox checkbox_newtbl_colnotnull = (CheckBox) findViewById(R.id.newtbl_checkbox_colnotnull);
        if (nnull.equals("Y"))
            checkbox_newtbl_colnotnull.setChecked(true);
        else checkbox_newtbl_colnotnull.setChecked(false);

        String dflt = newcol.get("COL_dflt");
        EditText edtNewColumnDefltVal = (EditText)findViewById(R.id.edtNewColumnDefltVal);
        edtNewColumnDefltVal.setText(dflt);

        String pk = newcol.get("COL_pk");
        CheckBox checkbox_newtbl_colpk = (CheckBox) findViewById(R.id.newtbl_checkbox_colpk);
        // setChecked is called only when the state differs, so a box that already matches is left
        // untouched.
        if (pk.equals("Y"))
        {
            if (checkbox_newtbl_colpk.isChecked() == false)
                checkbox_newtbl_colpk.setChecked(true);
        }
        else
        {
            if (checkbox_newtbl_colpk.isChecked() == true)
                checkbox_newtbl_colpk.setChecked(false);
        }
    }

    /**
     * Moves the selection to position before filling the editors, so their write-back listeners
     * target this row.
     */
    void SelectColumn(View view, int position) {
        LinearLayout cur_ll =  (LinearLayout)view;
        TextView colnameview = (TextView)cur_ll.findViewById(R.id.colname);

        gTableSchemaAdapter.cur_selected_pos = position;

        HashMap<String, String> column = data.get(position);

        showValuesForNewColumn(column);
    }

    /**
     * Stores the clicked box's new state as Y or N on the selected column. Any other view id only
     * triggers the redraw.
     */
    public void onCheckboxClickedOnCreateTable(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch (view.getId()) {
            case R.id.newtbl_checkbox_colnotnull:
                UpdateDataByColName(gTableSchemaAdapter.cur_selected_pos, "COL_notnull", (checked) ? "Y" : "N");
                break;

            case R.id.newtbl_checkbox_colpk:
                UpdateDataByColName(gTableSchemaAdapter.cur_selected_pos, "COL_pk", (checked) ? "Y" : "N");
                break;

        }

        gTableSchemaAdapter.notifyDataSetChanged();

    }

    /**
     * Shows the animated check mark. After 1200 ms it hides the keyboard and closes with RESULT_OK
     * and no SQL extra, unlike the SQL icon path.
     */
    void animateSuccess() {
        final AnimCheckBox checkCreateTbl = (AnimCheckBox) findViewById(R.id.checkCreateTbl);
        checkCreateTbl.setVisibility(View.VISIBLE);
        checkCreateTbl.setChecked(true);

        checkCreateTbl.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Check if no view has focus:
                View view = getCurrentFocus();
                // getCurrentFocus is null when no view has focus, and the keyboard can only be
                // hidden with a focused view's window token.
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);

            }
        }, 1200);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilTheme.setCurrentTheme(this);
        setContentView(R.layout.activity_tablecreate);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        mActionBar.setElevation(0);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar_newtable, null);

        mActionBar.setCustomView(mCustomView);

        Intent i = getIntent();
        dbPath = i.getStringExtra("DBPATH");

        // Without a database adapter nothing can be created, so the screen closes before any view
        // is wired up.
        dba = SQLiteMaster.getDBA(this, dbPath);
        if (dba == null) {
            Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. Click again to reopen the database." +
                    " I do not know why, tried hard to find it. Send me email if you know how to reproduce this." +
                    " I want to fix this, sorry.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }


        Resources.Theme theme = TableCreate.this.getTheme();
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's customButtonColor and uses it for both the fill and the stroke of
        // the column header background, which must be a GradientDrawable for the casts to work.
        theme.resolveAttribute(R.attr.customButtonColor, typedValue, true);
        int color = typedValue.data;
        ((GradientDrawable) findViewById(R.id.llColumnTop).getBackground()).setColor(color);
        ((GradientDrawable) findViewById(R.id.llColumnTop).getBackground()).setStroke(2, color);

        CardView cardTblCreateCreate = (CardView) this.findViewById(R.id.cardTblCreateCreate);

        // data must exist before buildData runs. The adapter is built only after seeding, so
        // AddNewColumn sees it as null.
        data = new ArrayList<HashMap<String, String>>();
        buildData(dba, "");

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextSwitcher mTextSwitcher = (TextSwitcher) findViewById(R.id.tsError);
        // The factory must be set before displayError calls setText, because the switcher builds
        // its text views through it.
        mTextSwitcher.setFactory(new TableCreate.TextViewFactory());


        final EditText edtNewTableName = (EditText) findViewById(R.id.edtNewTableName);

        edtNewTableName.setSelection(edtNewTableName.getText().length());

        final ListView DBlistTableColumnsSummary = (ListView) this.findViewById(R.id.listNewTableExplorer);


        gTableSchemaAdapter = new NewTableSchemaExplorer(this, data);

        // With the single seeded column, this selects index 0.
        gTableSchemaAdapter.cur_selected_pos = data.size() - 1;

        DBlistTableColumnsSummary.setAdapter(gTableSchemaAdapter);

        gTableSchemaAdapter.notifyDataSetChanged();

        ImageView buttonNewCol = (ImageView) this.findViewById(R.id.imgcreate_buttonNewCol);

        buttonNewCol.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // AddNewColumn moves the selection first; showValuesForNewColumn then fills the
                // editors, whose listeners write into the selected row.
                HashMap<String, String> column = AddNewColumn();
                showValuesForNewColumn(column);
                gTableSchemaAdapter.notifyDataSetChanged();
            }
        });

        ImageView buttonDeleteCol = (ImageView) this.findViewById(R.id.tblcreate_buttonDeleteCol);
        buttonDeleteCol.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DeleteColumn();

                gTableSchemaAdapter.notifyDataSetChanged();

                // The row is built by the adapter, as the rows laid out on screen may not include
                // it, so the editors always show the newly selected column.
                LinearLayout curselect_ll = (LinearLayout)gTableSchemaAdapter.getView(gTableSchemaAdapter.cur_selected_pos, null, DBlistTableColumnsSummary);
                if ( curselect_ll != null)
                    SelectColumn(curselect_ll, gTableSchemaAdapter.cur_selected_pos);

            }
        });

        cardTblCreateCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify_newtable_info()) {
                    String stmt = create_newtable_stmt();
                    // ExecuteStmt returns an empty string on success and the error text otherwise.
                    String res = dba.ExecuteStmt(stmt);
                    if (res.equals("")) {
                        animateSuccess();
                    } else {
                        displayError( "Error creating new Table! Error: "+ res );
                    }
                }
            }
        });

        DBlistTableColumnsSummary.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // argument position gives the index of item which is clicked
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

                SelectColumn(view, position);
            }
        });

        ImageView imgTblCreateSql = (ImageView) this.findViewById(R.id.createtable_sql);
        imgTblCreateSql.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify_newtable_info()) {
                    // Hands the statement back as the SQL extra on the launching intent without
                    // running it.
                    String stmt = create_newtable_stmt();

                    Intent intent = getIntent();
                    intent.putExtra("SQL",stmt);
                    setResult(RESULT_OK, intent);

                    finish();
                }
            }
        });


        final EditText edtNewColumnName = (EditText) findViewById(R.id.edtNewColumnName);
        edtNewColumnName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including text set by showValuesForNewColumn or by the clear icon,
                // is written to the selected row's COL_NAME.
                String newcolname = edtNewColumnName.getText().toString();
                UpdateDataByColName(gTableSchemaAdapter.cur_selected_pos, "COL_NAME", newcolname);
                gTableSchemaAdapter.notifyDataSetChanged();

            }
        });
        // Clearing goes through the name watcher, so the selected column's name becomes empty, and
        // verify_newtable_info rejects it until the column is renamed.
        ImageView imgColNameClear = (ImageView) findViewById(R.id.imgTableCreateColNameClear);
        imgColNameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) findViewById(R.id.edtNewColumnName)).setText("");
            }
        });


        final EditText edtNewColumnDefltVal = (EditText) findViewById(R.id.edtNewColumnDefltVal);
        edtNewColumnDefltVal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored as typed into COL_dflt; an empty field means no default clause.
                String newDefault = edtNewColumnDefltVal.getText().toString();
                UpdateDataByColName(gTableSchemaAdapter.cur_selected_pos, "COL_dflt", newDefault);
                gTableSchemaAdapter.notifyDataSetChanged();

            }
        });


        // These five are the only types offered, and showValuesForNewColumn looks COL_TYPE up in
        // this list.
        List types = new ArrayList<String>();
        types.add("INTEGER");
        types.add("TEXT");
        types.add("REAL");
        types.add("BLOB");
        types.add("NULL");

        final Spinner spnColType = (Spinner) findViewById(R.id.newtbl_spinner_coltype);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_text, types);
        spnColType.setAdapter(spinnerArrayAdapter);

        spnColType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ArrayAdapter adapter = (ArrayAdapter) spnColType.getAdapter();
                String colType = (String) adapter.getItem(position);
                // Writes the chosen type into the selected column.
                UpdateDataByColName(gTableSchemaAdapter.cur_selected_pos, "COL_TYPE", colType);
                gTableSchemaAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Reports the menu as shown without inflating any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Only home is handled. With no break, it falls through to the superclass call, whose
            // result is returned.
            case android.R.id.home:
                onBackPressed();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes without setting a result, so the caller gets RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }


    /**
     * Shows the error card and slides the new message in. The animations are set before setText so
     * the change is animated.
     */
    void displayError( String newerrmsg )
    {
        CardView cardError = (CardView) findViewById(R.id.cardError);
        cardError.setVisibility(View.VISIBLE);

        TextSwitcher mTextSwitcher = (TextSwitcher) findViewById(R.id.tsError);

        // Set the animation used when the text changes
        int[] animations = new int[]{
                R.anim.slide_in_right,
                R.anim.slide_out_left,
        };

        mTextSwitcher.setInAnimation(this, animations[0]);
        mTextSwitcher.setOutAnimation(this, animations[1]);

        mTextSwitcher.setText(newerrmsg);
    }




    /**
     * The Factory method for text switcher, creates the TextView to be used
     */
    private class TextViewFactory implements ViewSwitcher.ViewFactory {

        public TextViewFactory() {

        }

        /**
         * Called by the TextSwitcher for each of its text views. Each one is red and scrollable so
         * long database errors can still be read in full.
         */
        public View makeView() {

            // Create a new TextView
            LayoutInflater inflater = LayoutInflater.from(TableCreate.this);
            TextView t = (TextView) inflater.inflate(R.layout.text_view_for_text_switcher, null);
            t.setTextColor(Color.RED);
            t.setMovementMethod(new ScrollingMovementMethod());

            return t;
        }
    }


}
