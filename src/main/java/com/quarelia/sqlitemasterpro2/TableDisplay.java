/*
 * Displays one database table or view as a paged grid of 100 rows at a time, with sorting by
 * tapping a column title, a one-column filter bar, row highlighting and buttons that open the
 * update, insert, import and export screens. ExecuteQueryToLoadTableData builds the SELECT and
 * stores its cursor in the static g_cursor and its row count in total_rows. showSqlResults then
 * reads one page slice from that cursor into sqlres and builds a header row, an underline row and
 * one row of cells per result. The paging buttons, applySearch and onActivityResult share
 * start_pos, end_pos and current_selection, and they re-query before they redraw. table_updated is
 * reported to the caller when the screen closes.
 */
package com.quarelia.sqlitemasterpro2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.quarelia.sqlitemasterpro2.util.Typewriter;
import com.quarelia.sqlitemasterpro2.util.UtilTheme;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class TableDisplay extends AppCompatActivity {


    /**
     * Path of the database file, taken from the DBPATH extra and forwarded to the row update and
     * insert screens; onCreate also checks it for the settings-storage marker.
     */
    String dbPath= "";


    private CoordinatorLayout coordinatorLayout;


    /**
     * Static, so one cursor is shared by every instance of this activity; each query closes the
     * previous cursor before replacing it, and onBackPressed closes it on exit. showSqlResults
     * reads its pages from it.
     */
    public static Cursor g_cursor;
    AnyDBAdapter dba=null;
    /**
     * start_pos and end_pos are 1-based, inclusive row numbers of the page on screen; every render
     * call passes them minus one, so rows 101..200 are read with indices 100 and 199.
     */
    int start_pos=1;
    /**
     * Rows per page, used by every paging computation below.
     */
    int cur_display_rows=100;
    int end_pos=cur_display_rows;
    /**
     * Rows of the page on screen, replaced by each showSqlResults call; current_selection indexes
     * into it.
     */
    SQLResults sqlres=null;
    /**
     * Request codes matched in onActivityResult; a RESULT_OK from any of these three reloads the
     * table.
     */
    int REQUEST_ROWUPDATE= 1;
    int REQUEST_INSERT=2;
    int DBDISPLAY_ACTIVITY_IMPORT_CSV=3;
    /**
     * Set in showSqlResults when the page slice returns more rows than maxrows minus i.
     */
    boolean endof_res=false;
    /**
     * Index of the selected row within the current page, not within the whole table; -1 means
     * none, and showSqlResults turns it into 0 when the page has rows.
     */
    int current_selection=-1;
    /**
     * Either "" or a string starting with " where ", appended directly after the table name in the
     * SELECT; the export screen reuses it.
     */
    String wclause="";
    /**
     * Row count of the current query's cursor, reset to 0 before each query and left at 0 if the
     * query fails.
     */
    int total_rows=0;
    /**
     * Set after a search or after a child screen returns RESULT_OK; onBackPressed then returns
     * RESULT_OK to the caller.
     */
    boolean table_updated=false;
    /**
     * Sort column name and sort state; the state is "", "asc" or "desc", and the column is "" when
     * no sort applies.
     */
    String orderbyColumn="";
    String orderbyState="";
    String currentTbl=null;
    /**
     * Compared against "table" and "view" to decide which controls appear.
     */
    String currentItemType=null;
    /**
     * Schema rows for the current table, from which the column names, types and primary keys are
     * taken.
     */
    ArrayList<HashMap<String, String>> tblinfo= new ArrayList<HashMap<String, String>>();
    ArrayList<String> tbl_columns;
    /**
     * Column types as Cursor.FIELD_TYPE_* values, parallel to tbl_columns; they decide the filter
     * operators and the keyboard type.
     */
    ArrayList<Integer> tbltypes;
    /**
     * Operator choices for the filter's selected column; "with" comes first only for string
     * columns.
     */
    List<String> colops;
    /**
     * Read from settings in onCreate and passed to every query.
     */
    int cursorWindowSize=0;

    /**
     * 0 when no filter is active, 1 after a non-empty search; applySearch uses it to ignore an
     * empty search when there is nothing to clear.
     */
    int current_search_type=0;
    /**
     * When true, each edit of the filter text runs applySearch through the TextWatcher.
     */
    boolean chkAutoSearch = true;

    /**
     * Opens the update screen for the selected row by sending parallel lists of values, null
     * flags, column names and types, plus the primary keys. Values are sent as text, except BLOBs:
     * their bytes are written to a new file named by a random UUID in the app's public picture
     * directory, and the file path is sent in their place. For a row whose second column is NULL
     * and third is a BLOB, the flags are [0,1,0] and the third value is a path.
     */
    public void showRowForUpdate()
    {
        Intent intent = new Intent(this, RowDisplayForUpdate.class);
        intent.putExtra("DBPATH",dbPath);
        intent.putExtra("CURRENT_TBLNAME",currentTbl);
        // The column count comes from the selected page row, so current_selection must be a valid
        // index into sqlres.rowNew.
        int tsz=sqlres.rowNew.get(current_selection).size();
        ArrayList<String> tblvalues= new ArrayList<String>();
        ArrayList<Integer> tbl_nullvalue_flag= new ArrayList<Integer>();

        for(int i=0;i<tsz;i++)
        {
            String imagePath="";
            int rtype=sqlres.rowtypes.get(current_selection).get(i);
            SQLColumnValue value=sqlres.rowNew.get(current_selection).get(i);
            // BLOB cells cannot travel as strings in the intent, so their bytes go to a file and
            // the path takes their place.
            if(rtype==Cursor.FIELD_TYPE_BLOB)
            {
                String uuid = UUID.randomUUID().toString();
                imagePath=Utils.getMyPublicPictureDir(Utils.getAppTag(this))+"/"+uuid;
                Utils.writeFileDataAsBytes(value.bData,imagePath);
                tblvalues.add(imagePath);
            }
            else {
                tblvalues.add(value.sData);
            }

            // One flag per column, 1 for NULL and 0 otherwise, in the same order as tblvalues.
            if(value.isNull) {
                tbl_nullvalue_flag.add(1);
            }
            else {
                tbl_nullvalue_flag.add(0);
            }
        }
        intent.putIntegerArrayListExtra("CURRENT_ROWNULLS",tbl_nullvalue_flag);
        intent.putStringArrayListExtra("CURRENT_ROWDATA",tblvalues);
        intent.putStringArrayListExtra("CURRENT_COLNAMES",tbl_columns);
        intent.putIntegerArrayListExtra("CURRENT_ROWTYPES",tbltypes);
        intent.putStringArrayListExtra("CURRENT_PK",AnyDBAdapter.getTblPks(tblinfo));
        // Views get a display-type extra set to RowUpdateAdpater.DISPLAY_TYPE_SQL; tables send
        // none.
        if(currentItemType.equals("view"))
            intent.putExtra("CURRENT_DISPLAY_TYPE",RowUpdateAdpater.DISPLAY_TYPE_SQL);
        // The result arrives in onActivityResult under REQUEST_ROWUPDATE, where RESULT_OK triggers
        // a reload.
        startActivityForResult(intent, REQUEST_ROWUPDATE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }


    /**
     * Opens the insert screen with only the table's metadata; no row data is sent. The result is
     * handled under REQUEST_INSERT.
     */
    public void showRowForInsert()
    {
        Intent intent = new Intent(this, RowDisplayForInsert.class);
        intent.putExtra("DBPATH",dbPath);
        intent.putExtra("TBLNAME",currentTbl);
        intent.putExtra("CURRENT_PK",AnyDBAdapter.getTblPks(tblinfo));
        intent.putStringArrayListExtra("CURRENT_COLNAMES",tbl_columns);
        intent.putIntegerArrayListExtra("CURRENT_ROWTYPES",tbltypes);
        startActivityForResult(intent, REQUEST_INSERT);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    /**
     * Highlights the data row at page index id by painting every cell in it light blue. The
     * children of tblRows are the header row at 0 and the sort underline row at 1, so page row 0
     * is child 2. The early returns cover an index past the last child, because getChildAt returns
     * null when the index equals the child count.
     */
    void selectThisRow(int id)
    {
        LinearLayout ll =(LinearLayout)findViewById(R.id.tblRows);
        int nchilds=ll.getChildCount();
        id=id+2;//because 0 index is column name and 1 index is underline color

        // For 3 page rows the container has 5 children; id 3 maps to 5, which passes this test,
        // but getChildAt(5) yields null, which is caught below.
        if(nchilds<id)
            return;

        LinearLayout llchild = (LinearLayout) ll.getChildAt(id);
        if(llchild==null)
            return;
        nchilds=llchild.getChildCount();
        for(int i=0;i<nchilds;i++)
        {
            View vo = llchild.getChildAt(i);
            if(vo==null)
                return;

            vo.setBackgroundColor(Color.rgb(241, 246, 254));
        }
    }

    /**
     * Mirror of selectThisRow: repaints the cells of the row white, using the same +2 child
     * offset.
     */
    void unSelectThisRow(int id)
    {
        LinearLayout ll =(LinearLayout)findViewById(R.id.tblRows);
        int nchilds=ll.getChildCount();
        id=id+2;//because 0 index is column name and 1 index is underline

        if(nchilds<id)
            return;

        LinearLayout llchild = (LinearLayout) ll.getChildAt(id);
        if(llchild==null)
            return;
        nchilds=llchild.getChildCount();
        for(int i=0;i<nchilds;i++)
        {
            View vo = llchild.getChildAt(i);
            if(vo==null)
                return;

            vo.setBackgroundColor(Color.rgb(255, 255, 255));
        }
    }





    /**
     * Copies page row id to the clipboard as its values joined by commas, with BLOB cells adding
     * an empty string; a row (1, "ab", blob) becomes "1,ab,". Values are not quoted, so commas
     * inside text stay as they are. Any exception is shown in the error card.
     */
    void copythisrowtoclipboard(int id)
    {
        try {
            int totalCols = sqlres.rowNew.get(id).size();
            int i;

            String clipstr = new String("");
            for (i = 0; i < totalCols; i++) {
                SQLColumnValue value = sqlres.rowNew.get(id).get(i);
                String textval = "";
                // A NULL cell is not BLOB-typed, so it adds whatever its sData holds.
                if (value.type != Cursor.FIELD_TYPE_BLOB)
                    textval = value.sData;

                if (i != 0)
                    clipstr = clipstr + "," + textval;
                else
                    clipstr = clipstr + textval;

            }


            //do the actual copy to clipboard
            //**********************************
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // Below Honeycomb only the older android.text clipboard exists, and it takes plain
                // text directly.
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(clipstr);
            } else {
                // From Honeycomb on, the text goes in as a plain-text ClipData labeled
                // sqlitemaster.
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("sqlitemaster", clipstr);
                clipboard.setPrimaryClip(clip);
            }

            displaySnakbar("Row has been copied to clipboard");
        }
        catch (Exception ex)
        {
            displayError("An error encountered. If you think this is some bug in my code, you can email me with details, I will fix it. " +
                    "Error-"+ex.getLocalizedMessage());
        }
    }



    /**
     * Builds the cell for page row i, column j. NULL shows "null" and BLOB shows "BLOB"; other
     * text is cut to its first 50 characters plus "..", so a 60-character value shows 52
     * characters. The width is the column's measured width plus 20 scaled pixels of padding plus
     * the configured extra width; at scaledDensity 2 and extwidth 10, a 100-pixel column becomes
     * 150.
     */
    public TextView generateTextView(int i,int j, int txtcolor, String fsize, float fpix, ArrayList<Integer> colwidths,int extwidth){
        SQLColumnValue value=sqlres.rowNew.get(i).get(j);
        int rtype=sqlres.rowtypes.get(i).get(j);
        TextView textView = new TextView(this);
        textView.setTextColor(txtcolor);

        if(rtype==Cursor.FIELD_TYPE_NULL)
            textView.setText("null");
        else if(rtype==Cursor.FIELD_TYPE_BLOB)
            textView.setText("BLOB");
        else
        {
            String sresult=value.sData;
            if(value.sData.length()>50)
                sresult=value.sData.substring(0,50)+"..";
            textView.setText(sresult);
            textView.setSingleLine(false);
        }
        // The view id is the page row index, which the click handler reads back to learn which row
        // was tapped; every cell of a row shares it.
        textView.setId(i);
        //if system does not know the font size then dont set it
        if(!fsize.equals("default")) {
            // fpix is the configured size in sp, the unit setTextSize takes, and is applied only
            // when a size is configured.
            textView.setTextSize(fpix);
        }

        int colwidth=colwidths.get(j);

        textView.setPadding(10, 15, 10, 15);
        // Computed the same way as in the header, so each cell lines up with its column title.
        int padding_size = (int)((20) * getResources().getDisplayMetrics().scaledDensity);
        textView.setWidth(colwidth + padding_size+extwidth);

        textView.setBackgroundColor(Color.rgb(255,255,255));


        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int id=((TextView)v).getId();
                // A first tap on a row moves the highlight to it; a second tap on the row that is
                // already selected opens it for update.
                if(current_selection!=id)
                {
                    unSelectThisRow(current_selection);
                    selectThisRow(id);
                    current_selection=id;
                }
                else {
                    //prevent from double clicks
                    //*********************************************
                    Utils.avoidDoubleClicks(v);
                    //**********************************************
                    showRowForUpdate();
                }
            }
        });

        return textView;
    }


    /**
     * Decodes the bytes with both densities at the default and scaling turned off, so the bitmap
     * keeps its pixel size before it is resized to width x height. Returns null when the bytes are
     * not a decodable image (outWidth or outHeight is -1) or when decoding throws.
     */
    Bitmap getBlobAnImage(byte[] data,int width,int height)
    {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
            options.inScaled = false;

            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if(options.outWidth == -1 ||
                    options.outHeight == -1)
                return null;
            return Bitmap.createScaledBitmap(bmp, width, height, false);
        }
        catch(Exception ex)
        {}
        return null;
    }

    /**
     * Builds a BLOB cell as an ImageView of the thumbnail size. The decoded bitmap only decides
     * between the two branches: decodable data is handed to Glide, which loads the SQLColumnValue
     * fitted to width x height, and anything else shows the blob_new_36 drawable. The id and the
     * tap behavior match generateTextView.
     */
    public ImageView generateImageView(int i,int j,int txtcolor,int width, int height, ArrayList<Integer> colwidths,int extwidth){
        SQLColumnValue value=sqlres.rowNew.get(i).get(j);
        Bitmap bp=getBlobAnImage(value.bData,width,height);

        ImageView imgView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width,height);
        params.gravity= Gravity.CENTER;
        imgView.setLayoutParams(params);
        imgView.setAdjustViewBounds(true);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        if(bp!=null){
            GlideApp
                    .with(this)
                    .asBitmap()
                    .load(value)
                    .fitCenter()
                    .override(width,height)
                    .centerCrop()
                    .into(imgView);
        }
        else {
            imgView.setImageResource(R.drawable.blob_new_36);
        }
        imgView.setId(i);
        imgView.setPadding(10, 15, 10, 15);

        imgView.setBackgroundColor(Color.rgb(255,255,255));

        imgView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int id=((ImageView)v).getId();
                // Same two-tap rule as the text cells: the first tap selects, the second tap on
                // the same row opens it for update.
                if(current_selection!=id)
                {
                    unSelectThisRow(current_selection);
                    selectThisRow(id);
                    current_selection=id;
                }
                else
                    showRowForUpdate();
            }
        });

        return imgView;
    }

    /**
     * Shows szText in the error card and rewires its two buttons on each call: one hides the card,
     * the other passes this same text to Utils.sendEmail.
     */
    void displayError(String szText)
    {
        CardView cdv=(CardView)findViewById(R.id.cardError);
        cdv.setVisibility(View.VISIBLE);
        final TextView textError=(TextView)findViewById(R.id.tsErrorableDisplay);
        textError.setText(szText);

        CardView cardHide=(CardView)findViewById(R.id.cardHideError);
        cardHide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CardView cdv=(CardView)findViewById(R.id.cardError);
                cdv.setVisibility(View.GONE);
            }
        });

        CardView cardEmail=(CardView)findViewById(R.id.cardEmailError);
        cardEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.sendEmail(szText,TableDisplay.this);
            }
        });
    }


    /**
     * Renders page indices i..maxrows (0-based) of the current cursor into tblRows. It clears the
     * grid, reads the slice into sqlres through dba.GetDataFromCursor and measures the column
     * widths. It then adds a header row, a sort-underline row and one row of cells per result row,
     * and finally highlights current_selection. It must run after ExecuteQueryToLoadTableData,
     * which sets g_cursor and total_rows.
     */
    public void showSqlResults(int i,int maxrows) {
        int j=0;
        ArrayList<Integer> colwidths=new ArrayList<Integer>();

        final LinearLayout ll = (LinearLayout) findViewById(R.id.tblRows);
        // Clearing first means that an empty result or an early return leaves a blank grid rather
        // than the previous page.
        ll.removeAllViews();

        // With no rows the grid stays empty; the rest needs at least one row, because the column
        // count is read from row 0.
        if(total_rows==0) {
            return;
        }

        int pix = 50;
        //**** for images
        //**********************************
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the drawable's size without allocating pixels; its height
        // becomes the default thumbnail width and height.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(),R.drawable.ic_add_box_black_24dp, options);
        // The resource has not been decoded,
        // original width and height obtained from the options.
        pix=options.outHeight;
        int imgwidth=pix;
        String imgallocwidth=Utils.conf_get_BlobThumbnailWidth(this);
        // Configured thumbnail sizes replace the default when they are set; an empty string means
        // not configured.
        if(!imgallocwidth.equals("")) {
            pix = Integer.parseInt(imgallocwidth);
            imgwidth=pix;
        }
        int imgheight=options.outHeight;
        String imgallocheight=Utils.conf_get_BlobThumbnailHeight(this);
        if(!imgallocheight.equals("")) {
            pix = Integer.parseInt(imgallocheight);
            imgheight=pix;
        }
        //*********************************

        final LinearLayout llHeaderTop = new LinearLayout(this);
        llHeaderTop.setOrientation(LinearLayout.HORIZONTAL);

        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.customDividerColor, typedValue, true);

        final LinearLayout llhorizontal = new LinearLayout(this);
        llhorizontal.setOrientation(LinearLayout.HORIZONTAL);
        llhorizontal.setBackgroundColor(Color.rgb(241,246, 254));


        //bottom open horizontal container before column names for column name alignment
        //***********************************************************************************
        LinearLayout.LayoutParams col_params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams col_title_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        col_title_params.gravity= Gravity.CENTER;

        SQLResults res=null;
        try {
            // A BLOB larger than the cursor window surfaces here, and the error asks the user to
            // set the window size in settings; either failure zeroes total_rows.
            res = dba.GetDataFromCursor(g_cursor, i, maxrows);
            sqlres=res;
        } catch (SQLiteBlobTooBigException e) {
            displayError("Error encountered- "+e.getLocalizedMessage()+". Please go to settings and set appropriate cursor window size.");
            total_rows=0;
            return;
        } catch (Exception e) {
            total_rows=0;
            displayError("An error encountered. If you think this is some bug in my code, you can email me with details, I will fix it. " +
                    "Error-"+e.getLocalizedMessage());
            return;
        }

        if (sqlres == null)
            return;

        int totalResRows=sqlres.rowNew.size();
        // For page 0..99, the flag is set when more than 99 rows come back.
        if( (maxrows-i) <totalResRows ) {
            endof_res = true;
        }



        //addColumns
        //**********************************
        String szfsize=Utils.conf_get_TableFontSize(this);
        float fpix=10;
        //no size is set if default size is in used
        if(!szfsize.equals("default")) {
            // The configured font size is in sp, which setTextSize scales itself; with "default"
            // fpix stays 10 and is never applied.
            fpix=Integer.parseInt(szfsize);
        }


        // Extra pixels added to every column, parsed from settings.
        int extwidth=Integer.parseInt(Utils.conf_get_TableColExtWidth(this));
        int totalCols=sqlres.rowNew.get(0).size();
        // An off-screen TextView used only for its Paint, so text is measured at the same font
        // size the cells will use.
        TextView textView = new TextView(this);
        if(!szfsize.equals("default")) {
            textView.setTextSize(fpix);
        }


        //set default colwidth to zero
        //**********************************
        for (j=0;j<totalCols;j++){
            colwidths.add(0);
        }
        //*********************************




        //predict column width
        // using column names
        //**********************************
        int t=0;
        for(j=0;j<totalCols;j++) {
            String colName = sqlres.columns.get(j);
            int colwidth = Utils.getTextWidth(colName, textView.getPaint());
            // Very short column names are widened fivefold, so a 2-letter name measuring 20 pixels
            // reserves 100.
            if (colName.length() < 3) {
                int m = 5;
                colwidth *= m;
            }
            // t advances in step with j, so each column's title width lands in its own slot.
            colwidths.set(t,colwidth);
            t++;
        }
        //**********************************


        //using column rows
        //**********************************
        int cmax_len=0;
        // Each column widens to its widest cell on this page; BLOB cells count as the thumbnail
        // width, and text is measured after the same 50-character cut the cells use. Column widths
        // can therefore change from page to page.
        for (i=0;i<totalResRows;i++){
            for(j=0;j<totalCols;j++){
                int rtype=sqlres.rowtypes.get(i).get(j);
                if(rtype==Cursor.FIELD_TYPE_BLOB)
                    cmax_len=imgwidth;
                else
                {
                    SQLColumnValue value=sqlres.rowNew.get(i).get(j);
                    String sresult=value.sData;
                    if(value.sData.length()>50)
                        sresult=value.sData.substring(0,50)+"..";
                    cmax_len=Utils.getTextWidth(sresult,textView.getPaint());
                }
                if( cmax_len > colwidths.get(j)) {
                    colwidths.set(j,cmax_len);
                }
            }
        }
        //**********************************


        //****************************************************************************
        //add the column titles and set partial alignment
        //get font color
        //********************************
        theme = getTheme();
        typedValue = new TypedValue();
        // The theme's primary text color is used for both the column titles and the cells.
        theme.resolveAttribute(R.attr.customTextViewPrimaryColor, typedValue, true);
        int txtcolor= typedValue.data ;

        for (j=0;j<totalCols;j++){
            String colName=sqlres.columns.get(j);
            {
                //Set column title properly
                //*********************************************
                TextView tvAddCol = new TextView(this);
                final TextView tvAddColLine = new TextView(this);


                tvAddCol.setText(colName);
                tvAddColLine.setText("");
                int bcolor= typedValue.data ;
                tvAddColLine.setTextColor(Color.rgb(255, 255, 255));

                tvAddCol.setTextColor(bcolor);


                int colwidth=colwidths.get(j);
                tvAddCol.setTypeface(null, Typeface.BOLD);

                tvAddCol.setPadding(10, 20, 10, 20);

                if(!szfsize.equals("default")) {
                    tvAddCol.setTextSize(fpix);
                }
                int padding_size = (int)((20) * getResources().getDisplayMetrics().scaledDensity);
                // The title and its underline get the same width as the cells below, so all three
                // rows line up.
                tvAddCol.setWidth(colwidth + padding_size + extwidth);
                tvAddColLine.setWidth(colwidth + padding_size + extwidth);
                tvAddColLine.setHeight(5);


                //highlight ascending and descending
                //*******************************************************
                if(colName.equals(orderbyColumn)) {
                    TypedValue tv = new TypedValue();
                    if(orderbyState.equals("asc")) {
                        theme.resolveAttribute(R.attr.colorPrimaryDark, tv, true);
                        tvAddColLine.setBackgroundColor(tv.data);
                    }
                    else
                    {
                        theme.resolveAttribute(R.attr.colorAccent, tv, true);
                        tvAddColLine.setBackgroundColor(tv.data);
                    }
                }
                else{
                    tvAddColLine.setBackgroundColor(Color.rgb(241,246, 254));
                }
                //*******************************************************




                llHeaderTop.addView(tvAddCol,col_title_params);
                llhorizontal.addView(tvAddColLine,col_title_params);



                // Tapping a title cycles its sort from unsorted to asc, to desc, and back to
                // unsorted; tapping a different column starts that column at asc. The query is
                // re-run before the page is redrawn, because the rows come from the new cursor.
                tvAddCol.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        TextView text_colv= (TextView)v;

                        String colSel= text_colv.getText().toString();
                        if(orderbyColumn.equals(colSel))
                        {

                            if(orderbyState.equals("asc"))
                            {
                                //set to order by future
                                orderbyState="desc";
                            }
                            else
                            if(orderbyState.equals("desc"))
                            {
                                //no orderby
                                orderbyState="";
                                orderbyColumn="";
                            }

                        }
                        else {
                            orderbyColumn=colSel;
                            orderbyState="asc";
                        }
                        // start_pos and end_pos are kept, so the same page number is shown under
                        // the new order.
                        ExecuteQueryToLoadTableData(orderbyColumn,orderbyState,wclause);
                        showSqlResults(start_pos-1, end_pos-1);

                    }
                });


            }

        }



        // The order of these two additions sets the child offset of 2 used by selectThisRow and
        // unSelectThisRow.
        ll.addView(llHeaderTop,col_params2);
        ll.addView(llhorizontal,col_params2);
        //bottom close horizontal layout
        //**********************************************************************************

        final LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        final LinearLayout.LayoutParams col_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        //******************************
        for (i=0;i<totalResRows;i++)
        {
            LinearLayout llhoriz= new LinearLayout(this);
            llhoriz.setOrientation(LinearLayout.HORIZONTAL);
            for (j=0;j<totalCols;j++){


                int rtype=sqlres.rowtypes.get(i).get(j);

                View itemView =null;
                // NULL cells and other non-BLOB cells both become text views; only BLOBs become
                // image views.
                if(rtype==Cursor.FIELD_TYPE_NULL)
                    itemView=generateTextView(i,j,txtcolor,szfsize,fpix,colwidths,extwidth);
                else if(rtype==Cursor.FIELD_TYPE_BLOB)
                    itemView=generateImageView(i,j,txtcolor,imgwidth,imgheight,colwidths,extwidth);
                else
                    itemView=generateTextView(i,j,txtcolor,szfsize,fpix,colwidths,extwidth);




                llhoriz.addView(itemView, col_params);
            }
            ll.addView(llhoriz,row_params);

        }

        // Clamps the saved selection into the page: -1 becomes 0, and an index past the last row,
        // say 7 on a page of 5 rows, becomes 4.
        if(totalResRows>0) {
            if (current_selection < 0)
                current_selection = 0;
            else if (current_selection > (totalResRows - 1))
                current_selection = totalResRows - 1;

            selectThisRow(current_selection);
        }

    }





    /**
     * Shows the table name, cut to 15 characters plus "...", and an animated "total/start-end"
     * line with the end capped at the total. On the last page of 250 rows, 201..300 appears as
     * "250/201-250"; with no rows the end is capped to 0, which gives "0/0-0".
     */
    void showEndPosTxt(int start_ps,int end_ps,int total)
    {
        String startpg = "" + start_ps;

        if (end_ps > total)
            end_ps = total;
        String endpg = "" + end_ps;

        String ctitle=currentTbl;
        if(currentTbl.length()>15)
            ctitle=currentTbl.substring(0,15)+"...";


        TextView txtTblName=(TextView)findViewById(R.id.tabledisplay_title_text);
        txtTblName.setText(ctitle);

        Typewriter t=(Typewriter) findViewById(R.id.tabledisplay_title_info);
        if(total==0)
            t.animateText(total+"/0-" + endpg);
        else
            t.animateText(total+"/" + startpg + "-" + endpg);

    }


    /**
     * Re-runs the table query with the given sort and filter. It shows a LOADING animation in
     * place of the info line and closes any previous cursor. It then builds Select * from 'table'
     * plus the where clause plus an optional order by, and stores the new cursor in g_cursor and
     * its count in total_rows. Callers render afterwards with showSqlResults.
     */
    void ExecuteQueryToLoadTableData(String oby,String ostate,String where_clause)
    {
        Typewriter tvline=(Typewriter) findViewById(R.id.tabledisplay_title_info);
        tvline.setVisibility(View.GONE);

        Typewriter tvloading=(Typewriter) findViewById(R.id.tblDisplayTypeWriter_info);
        tvloading.setCharacterDelay(25);
        tvloading.setVisibility(View.VISIBLE);
        tvloading.setEndtext("");
        tvloading.animateText("LOADING  ");

        // Reset first, so a failure below leaves the count at 0 and showSqlResults draws nothing.
        total_rows=0;

        if(g_cursor!=null)
        {
            g_cursor.close();
            g_cursor=null;
            total_rows=0;
        }


        String sqlcmd;

        // where_clause is appended as given, so it must be "" or start with a space, as
        // buildWhereClause's " where ..." does; with a sort the result looks like Select * from
        // 'T' where ... order by col asc.
        String sqlcmd_0 = "Select * from '"+currentTbl+"'"+ where_clause;

        sqlcmd=sqlcmd_0;
        // The sort column and state are inserted unquoted; an empty oby means no ORDER BY at all.
        if(!oby.equals(""))
            sqlcmd=sqlcmd_0+" order by "+oby+" "+ostate;



        try {

            g_cursor = dba.ExecuteSQLSelectReturnCursor(sqlcmd, cursorWindowSize);
            if(g_cursor!=null)
                total_rows = g_cursor.getCount();

        } catch (SQLiteBlobTooBigException e) {
            // A too-big BLOB is reported, but the method goes on to restore the info line;
            // total_rows keeps whatever was set before the throw, which is 0 if the query itself
            // failed.
            displayError(Utils.getCursorWindowSuggestion(e.getLocalizedMessage()));
        } catch (Exception e) {
            // This path returns before the loading animation is swapped back for the info line.
            displayError("An error encountered. If you think this is some bug in my code, you can email me with details, I will fix it. " +
                    "Error-"+e.getLocalizedMessage());
            return;
        }

        tvloading.setVisibility(View.GONE);
        tvline.setVisibility(View.VISIBLE);

    }

    /**
     * Runs the filter from the search bar. Empty text with no active filter does nothing; empty
     * text with an active filter clears it; any other text builds a where clause from the selected
     * column and operator. The table is then re-queried and the current page is kept, unless the
     * result has fewer pages, in which case the last page is shown. txt only decides which case
     * applies; the clause itself reads the EditText.
     */
    public void applySearch(String txt)
    {
        String where_clause=buildWhereClause();

        if(txt.toString().equals("") && current_search_type==0)
        {
            return;
        }
        else if( txt.toString().equals("")) {
            where_clause="";
            current_search_type = 0;
        }
        else
            current_search_type = 1;

        wclause=where_clause;
        ExecuteQueryToLoadTableData(orderbyColumn,orderbyState,wclause);


        // Pages are 1-based: start_pos 301 at 100 rows per page is page 4. Page counts round up,
        // so 150 rows give 2 pages and the view moves to start_pos 101.
        int current_page=(start_pos-1)/cur_display_rows+1;
        int nbrOfPages=total_rows/cur_display_rows;
        if( (cur_display_rows*nbrOfPages)<total_rows)
            nbrOfPages++;
        if(current_page>nbrOfPages)
        {
            current_page=nbrOfPages;
            start_pos=(current_page-1)*cur_display_rows+1;
            current_selection=-1;
        }

        // With no rows nbrOfPages is 0, so start_pos becomes (0-1)*100+1 = -99; this resets it to
        // 1.
        if(start_pos < 0)
            start_pos=1;

        end_pos = start_pos + cur_display_rows-1;
        showEndPosTxt(start_pos, end_pos, total_rows);

        showSqlResults(start_pos - 1, end_pos - 1);
        table_updated =true;

    }

    /**
     * Opens the CSV import screen for table tbl; in the light version a toast is shown and the
     * screen still opens. The result returns under DBDISPLAY_ACTIVITY_IMPORT_CSV and reloads the
     * table on success.
     */
    public void showImportData(String tbl)
    {
        if(Utils.isLightVersion(getApplicationContext())) {
            Toast.makeText(getApplicationContext(),"import csv data is available in donate version only!",Toast.LENGTH_SHORT).show();
        }

        Intent intent = new Intent(this, DisplayImportFile.class);
        intent.putExtra("TBLNAME",tbl);
        startActivityForResult(intent, DBDISPLAY_ACTIVITY_IMPORT_CSV);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }


    /**
     * Opens the export screen with the table name, a query and the row count as a string. A
     * non-empty table name replaces qry with Select * from that table plus the current filter, so
     * the export follows the filter but not the sort. Request code 0 is not matched in
     * onActivityResult.
     */
    public void showExportTableData(String tbl,String qry,int rows)
    {
        Intent intent = new Intent(this, ExportData.class);
        String sql=qry;
        if(tbl!=null && !tbl.isEmpty())
            sql="Select * from '"+tbl+"'"+ wclause;
        intent.putExtra("table",tbl);
        intent.putExtra("query",sql);
        intent.putExtra("nrows",""+rows);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    /**
     * Builds " where <column> <op> <value>" from the search bar: the column index comes from the
     * column label's tag, the operator from the operator label with its padding trimmed, and the
     * value from the EditText. BLOB and NULL typed columns give "", which means no filter. Text
     * columns get the value quoted, and "with" becomes a LIKE with % on both sides, so name with
     * O'B gives  where "name" like '%O''B%'.
     */
    public String buildWhereClause() {
        EditText edtsearch = (EditText)findViewById(R.id.edttblfilter_val1);
        String txt=edtsearch.getText().toString();
        String clause="";

        TextView text_colOps=(TextView)findViewById(R.id.txtTableDisplayColsOps);
        String colop=text_colOps.getText().toString().trim();
        TextView text_colname=(TextView)findViewById(R.id.txtTableDisplayColsNames);
        // DisplaySearchBar and showColsPopUpMenu set this tag; it must be set before this runs,
        // because the cast unboxes it.
        int colPos=(int)text_colname.getTag();
        String colname=tbl_columns.get(colPos);
        int colType=tbltypes.get(colPos);


        if(colType==Cursor.FIELD_TYPE_BLOB || colType==Cursor.FIELD_TYPE_NULL)
            return "";
        else if(colType==Cursor.FIELD_TYPE_STRING) {
            clause="\""+colname+"\" ";
            // Doubling single quotes keeps a typed quote inside the SQL string literal.
            txt=txt.replace("'", "''");
            if(colop.equals("with"))
                clause=clause+"like '%"+txt+"%'";
            else
                clause=clause+colop+" '"+txt+"'";
        }
        else {
            clause="\""+colname+"\" ";
            // Numeric and other non-text types append the text as typed, unquoted, e.g.  where
            // "age" >= 30.
            clause=clause+colop+" "+txt;
        }

        clause=" where "+clause;
        return clause;
    }

    /**
     * Pops up one menu item per column, with the column index as the item id. Choosing one
     * rebuilds the operator list for that column's type and selects its first operator. It also
     * sets the keyboard to signed integers, signed decimals or text, clears the value, and shows
     * the name cut to 8 characters with the index stored in the label's tag.
     */
    public void showColsPopUpMenu(View v){
        PopupMenu popup = new PopupMenu(this, v);
        int i=0;
        for(i=0;i<tbl_columns.size();i++)
            popup.getMenu().add(Menu.FIRST, i, i, tbl_columns.get(i));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id=item.getItemId();

                colops=new ArrayList<String>();
                if(tbltypes.get(id)==Cursor.FIELD_TYPE_STRING)
                    colops.add("with");
                colops.add(" >= ");
                colops.add(" =  ");
                colops.add(" >  ");
                colops.add(" <= ");
                colops.add(" != ");

                TextView text_colOps=(TextView)findViewById(R.id.txtTableDisplayColsOps);
                text_colOps.setText(colops.get(0));

                EditText edtsearch = (EditText)findViewById(R.id.edttblfilter_val1);
                if(tbltypes.get(id)==Cursor.FIELD_TYPE_INTEGER)
                    edtsearch.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
                else if(tbltypes.get(id)==Cursor.FIELD_TYPE_FLOAT)
                    edtsearch.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                else
                    edtsearch.setInputType(InputType.TYPE_CLASS_TEXT);
                // Clearing the text fires the TextWatcher, so with auto-search on, an active
                // filter is removed here through applySearch("").
                edtsearch.setText("");

                TextView text_colname=(TextView)findViewById(R.id.txtTableDisplayColsNames);
                String colName=tbl_columns.get(id);
                // Labels show at most 8 characters; the full name is recovered through the tag
                // index.
                String txt=colName.substring(0,colName.length()>8? 8 :colName.length());
                text_colname.setText(txt);
                text_colname.setTag(id);
                return true;
            }
        });



        popup.show();
    }

    /**
     * Pops up the current colops list; choosing one clears the value and shows the operator cut to
     * 8 characters, which buildWhereClause trims and inserts as is.
     */
    public void showOpsPopUpMenu(View v){
        PopupMenu popup = new PopupMenu(this, v);
        int i=0;
        for(i=0;i<colops.size();i++)
            popup.getMenu().add(Menu.FIRST, i, i, colops.get(i));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                EditText edtsearch = (EditText)findViewById(R.id.edttblfilter_val1);
                // As in the column menu, clearing fires the TextWatcher, so auto-search drops an
                // active filter when the operator changes.
                edtsearch.setText("");

                TextView text_colOps=(TextView)findViewById(R.id.txtTableDisplayColsOps);
                String txt=item.getTitle().toString();
                txt=txt.substring(0,txt.length()>8? 8 :txt.length());
                text_colOps.setText(txt);
                return true;
            }
        });



        popup.show();
    }



    /**
     * Wires up the search bar once, from onCreate: the column chooser, the operator chooser, the
     * value field with auto-search, the clear and search buttons, and the auto-search checkbox
     * state from settings. tbl_columns must hold at least one entry, since index pos is read from
     * it.
     */
    void DisplaySearchBar(){
        //setup column
        LinearLayout lloName= (LinearLayout)findViewById(R.id.llTableDisplayColsNames);
        lloName.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showColsPopUpMenu(v);
            }
        });

        // The default filter column is the first string column, or column 0 when no column is a
        // string.
        int pos=0,i=0;
        for(i=0;i<tbltypes.size();i++) {
            if(tbltypes.get(i)==Cursor.FIELD_TYPE_STRING)
            {
                pos=i;
                break;
            }
        }

        TextView text_colname=(TextView)findViewById(R.id.txtTableDisplayColsNames);
        String colName=tbl_columns.get(pos);
        String txt=colName.substring(0,colName.length()>8? 8 :colName.length());
        text_colname.setText(txt);
        // Sets the tag that buildWhereClause reads; without it the first search would have no
        // column index.
        text_colname.setTag(pos);


        //setup ops
        LinearLayout lloOps= (LinearLayout)findViewById(R.id.llTableDisplayColsOps);
        colops=new ArrayList<String>();
        if(tbltypes.get(pos)==Cursor.FIELD_TYPE_STRING)
            colops.add("with");
        colops.add(" >= ");
        colops.add(" =  ");
        colops.add(" >  ");
        colops.add(" <= ");
        colops.add(" != ");

        TextView text_colOps=(TextView)findViewById(R.id.txtTableDisplayColsOps);
        text_colOps.setText(colops.get(0));

        lloOps.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showOpsPopUpMenu(v);
            }
        });



        //*********************************************
        EditText edtsearch = (EditText)findViewById(R.id.edttblfilter_val1);

        if(tbltypes.get(pos)==Cursor.FIELD_TYPE_INTEGER)
            edtsearch.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
        else if(tbltypes.get(pos)==Cursor.FIELD_TYPE_FLOAT)
            edtsearch.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED |InputType.TYPE_NUMBER_FLAG_DECIMAL);
        else
            edtsearch.setInputType(InputType.TYPE_CLASS_TEXT);
        // Runs before the TextWatcher is added, so this reset starts no search.
        edtsearch.setText("");


        edtsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //if auto search is enable call this method
                //****************************************
                if(chkAutoSearch)
                    applySearch(s.toString());
                //****************************************
            }
        });


        //auto search
        //****************************************
        ImageView clearSearchBox=(ImageView)findViewById(R.id.imgTableFilterSearchClear1);
        clearSearchBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                EditText edtsearch = (EditText)findViewById(R.id.edttblfilter_val1);
                edtsearch.setText("");

                // With auto-search on, the setText above has already run applySearch(""), so the
                // explicit call is only needed when auto-search is off.
                if(!chkAutoSearch)
                    applySearch("");

            }
        });

        // Loaded after the watcher is installed, which is fine because the watcher reads this
        // field only later, on edits.
        chkAutoSearch=Utils.conf_get_AutoSearch(this);

        CheckBox chkIsAutoSearch=(CheckBox)findViewById(R.id.chkTableFilterSearchAuto);
        ImageView btnSearch=(ImageView)findViewById(R.id.imgTableFilterSearch);
        if(chkAutoSearch)
        {

            chkIsAutoSearch.setChecked(true);
        }
        else
        {

            chkIsAutoSearch.setChecked(false);
        }


        // The search button runs the filter with the current text whether auto-search is on or
        // off.
        btnSearch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                EditText edtsearch = (EditText)findViewById(R.id.edttblfilter_val1);
                String txt=edtsearch.getText().toString();
                applySearch(txt);
            }
        });

        //**************************************************

    }


    /**
     * Checkbox handler: updates chkAutoSearch and stores the choice in settings as "true" or
     * "false". Unchecking also attaches the same search-button listener that DisplaySearchBar
     * installed.
     */
    public void onTableFilterSearchAutoClicked(View v) {
        // Is the view now checked?
        boolean checked = ((CheckBox) v).isChecked();
        chkAutoSearch=checked;
        ImageView btnSearch=(ImageView)findViewById(R.id.imgTableFilterSearch);
        if (checked)
        {
            Utils.conf_set_AutoSearch("true", this);
        }
        else
        {
            Utils.conf_set_AutoSearch("false", this);

            btnSearch.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    EditText edtsearch = (EditText)findViewById(R.id.edttblfilter_val1);
                    String txt=edtsearch.getText().toString();
                    applySearch(txt);
                }
            });
            //******************************************************

        }
    }

    /**
     * True when any column is typed BLOB; onCreate then makes sure the public picture directory
     * exists, because showRowForUpdate writes BLOB bytes there.
     */
    boolean hasBlobs()
    {
        int i=0;
        for(i=0;i<tbltypes.size();i++)
        {
            if( tbltypes.get(i) == Cursor.FIELD_TYPE_BLOB )
                return true;
        }
        return false;
    }


    /**
     * Setup order matters. The theme is applied before the layout is inflated, then the database
     * adapter and the DBPATH, TBLNAME and ITEMTYPE extras are checked, and any missing one closes
     * the screen. Next the schema is read, the search bar is wired, the first query runs and page
     * 1 is rendered. Finally the paging, import, export, copy, edit and insert controls are
     * connected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //********************************************************************
        UtilTheme.setCurrentTheme(this);
        //********************************************************************

        setContentView(R.layout.activity_tabledisplay);

        ActionBar actionBar = getSupportActionBar();
        // A custom layout replaces the default action bar title, and the elevation is removed
        // below.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        //remove actionbar shadow
        //*****************************************************
        actionBar.setElevation(0);

        ViewGroup mCustomView = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_tabledisplay, null);

        actionBar.setCustomView(mCustomView);
        //***********************************************************************************


        dbPath=getIntent().getStringExtra("DBPATH");
        // The adapter is looked up by path through SQLiteMaster; when there is none, the screen
        // closes with a toast.
        dba=SQLiteMaster.getDBA(this,dbPath);
        if (dba==null)
        {
            Toast.makeText(getApplicationContext(),"Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        currentTbl = getIntent().getStringExtra("TBLNAME");
        if (currentTbl==null)
        {
            Toast.makeText(getApplicationContext(),"Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        currentItemType = getIntent().getStringExtra("ITEMTYPE");
        if (currentItemType==null)
        {
            Toast.makeText(getApplicationContext(),"Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.",Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        //cursor window size from settings
        //*************************************
        cursorWindowSize=Utils.conf_get_CursorWindowSizeInt(getApplicationContext());


        coordinatorLayout =
                (CoordinatorLayout) findViewById(R.id.coordinatorLayout);


        //Get current table info
        try {
            // A failing or null schema shows the error card and stops setup, so the grid and the
            // controls are never wired.
            tblinfo=dba.buildSchema2(currentTbl);
        } catch (Exception e) {
            displayError("An error encountered. Error-"+e.getLocalizedMessage());
            return;
        }
        if(tblinfo==null) {
            displayError("An error encountered. Could not retrieved table/view details");
            return;
        }

        // Both lists follow the schema's column order and are used as parallel lists everywhere
        // below.
        tbl_columns=dba.getTblColumns(tblinfo);
        tbltypes = dba.getTblTypes(tblinfo);

        //show search bar
        //****************************************************
        DisplaySearchBar();
        //****************************************************

        if(hasBlobs())
        {
            Utils.createMyPublicPictureDir(Utils.getAppTag(this));
        }


        //Settings storage only
        //set order by name for easy searching
        //**************************************
        if(dba!=null && dbPath!=null && !dbPath.equals(""))
        {
            // A database whose path contains the string returned by Utils.stringToHex for
            // "Settings Storage" opens sorted by its name column, ascending, if it has one and no
            // sort is set yet. The local tblinfo and tbl_columns here hide the fields and are read
            // through buildSchema.
            String cookiedb=Utils.stringToHex("Settings Storage");
            if(dbPath.contains(cookiedb))
            {
                ArrayList<HashMap<String, String>> tblinfo= dba.buildSchema(currentTbl);
                ArrayList<String> tbl_columns= dba.getTblColumns(tblinfo);
                if(tbl_columns.contains("name") && orderbyColumn.equals(""))
                {
                    orderbyColumn="name";
                    orderbyState="asc";
                }
            }
        }


        wclause="";
        try {
            // Only SQLiteException is caught here; ExecuteQueryToLoadTableData reports its other
            // errors in the error card itself.
            ExecuteQueryToLoadTableData(orderbyColumn,orderbyState,wclause);
        } catch (SQLiteException ex) {
            Toast.makeText(getApplicationContext(),ex.getLocalizedMessage(),Toast.LENGTH_LONG).show();
        }



        // Page 1 is rows 1..100, rendered from indices 0..99 with no selection, which
        // showSqlResults turns into row 0.
        start_pos=1;
        end_pos= start_pos+cur_display_rows-1;
        showEndPosTxt(start_pos,end_pos,total_rows);
        current_selection=-1;
        showSqlResults(start_pos-1, end_pos-1);

        //previous Button
        final LinearLayout llprev = (LinearLayout) findViewById(R.id.llTblDisplayPrev);
        llprev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moves back one page: start 201 gives end 200 and start 101. On the first page
                // nothing happens.
                if( start_pos > 1)
                {
                    end_pos = start_pos-1;
                    start_pos = end_pos - (cur_display_rows-1);
                    showEndPosTxt(start_pos, end_pos, total_rows);
                    current_selection=-1;
                    showSqlResults(start_pos-1, end_pos-1);
                }

            }
        });

        final LinearLayout llnext = (LinearLayout) findViewById(R.id.llTblDisplayNext);
        llnext.setOnClickListener(new View.OnClickListener()   {

            public void onClick(View v) {
                // Moves forward only while rows remain past end_pos: with 250 rows, 101..200 moves
                // to 201..300, which is shown as 201-250.
                if(end_pos < total_rows)
                {


                    start_pos = end_pos+1;
                    end_pos = start_pos + cur_display_rows-1;
                    showEndPosTxt(start_pos, end_pos, total_rows);
                    current_selection=-1;
                    showSqlResults(start_pos - 1, end_pos - 1);
                }

            }
        });

        LinearLayout llbegin = (LinearLayout) findViewById(R.id.llTblDisplayBegin);
        llbegin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Jumps to rows 1..100 and drops the selection.
                start_pos=1;
                end_pos = start_pos + cur_display_rows-1;
                showEndPosTxt(start_pos, end_pos, total_rows);
                current_selection=-1;
                showSqlResults(start_pos - 1, end_pos - 1);

            }
        });


        LinearLayout llend = (LinearLayout) findViewById(R.id.llTblDisplayEnd);
        llend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Finds the start of the last page: 250 rows give 2*100+1 = 201. An exact multiple
                // such as 200 also gives 201, which is past the end and is pulled back to 101.
                // end_pos becomes total_rows itself rather than the end of a full page.
                int current_page=total_rows/cur_display_rows;
                int s_pos=current_page*cur_display_rows+1;
                if(s_pos>total_rows)
                    s_pos-=cur_display_rows;
                start_pos=s_pos;
                end_pos = total_rows;
                showEndPosTxt(start_pos, end_pos, total_rows);
                current_selection=-1;
                showSqlResults(start_pos - 1, end_pos - 1);

            }
        });


        ImageView imgviewimport=(ImageView)findViewById(R.id.tabledisplay_imageimport);
        // Import is offered only for tables; for views the button is hidden.
        if(currentItemType.equals("table")) {
            imgviewimport.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (Utils.isLightVersion(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), "export data to csv is available only in pro version", Toast.LENGTH_LONG).show();
                    }
                    showImportData(currentTbl);
                }
            });
        }
        else
        {
            imgviewimport.setVisibility(View.GONE);
        }

        ImageView view=(ImageView)findViewById(R.id.tabledisplay_imageexport);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Export opens only when the current query returned rows.
                if(total_rows>0)
                {
                    if(Utils.isLightVersion(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(),"export data to csv is available only in pro version",Toast.LENGTH_LONG).show();
                    }
                    showExportTableData(currentTbl,"",total_rows);
                }
                else
                {
                    displaySnakbar("No data to export!");
                }
            }
        });




        ImageView imgCopy =(ImageView)findViewById(R.id.tabledisplay_copy);
        // The copy button's visibility follows the row count at creation and is not changed by
        // later searches.
        if(total_rows<=0)
            imgCopy.setVisibility(View.GONE);
        else {
            imgCopy.setVisibility(View.VISIBLE);
            imgCopy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Copies the highlighted row of the current page.
                    copythisrowtoclipboard(current_selection);
                }
            });
        }

        //***************************************************************************************
        LinearLayout llAddRow = (LinearLayout) findViewById(R.id.llTblDisplayEdit);
        llAddRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The edit button opens the highlighted row, which showSqlResults sets to row 0
                // when nothing was chosen.
                if(total_rows>0)
                {
                    showRowForUpdate();
                }
                else
                {
                    displaySnakbar("No table data found!");
                }
            }
        });

        //New row for insert
        //******************************************************************************************
        CardView cardNewRow=(CardView)findViewById(R.id.cardfab_add_newrow);
        // Inserting a row is offered only for tables.
        if(currentItemType.equals("table")) {
            cardNewRow.setVisibility(View.VISIBLE);
            cardNewRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showRowForInsert();
                }
            });
        }
        else
            cardNewRow.setVisibility(View.GONE);
        //******************************************************************************************
    }




    /**
     * On return from a child screen, the insert card's visibility is restored from the item type.
     * A RESULT_OK from update, insert or import reloads the table with the current sort and
     * filter. The page is kept, or moves to the last page if the table shrank, and table_updated
     * is set. Any other result changes nothing else.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CardView cardNewRow=(CardView)findViewById(R.id.cardfab_add_newrow);
        if(currentItemType.equals("table"))
            cardNewRow.setVisibility(View.VISIBLE);
        else
            cardNewRow.setVisibility(View.GONE);

        if( (requestCode== REQUEST_ROWUPDATE || requestCode== REQUEST_INSERT || requestCode== DBDISPLAY_ACTIVITY_IMPORT_CSV) ) {
            if (resultCode == RESULT_OK) {
                ExecuteQueryToLoadTableData(orderbyColumn, orderbyState, wclause);

                // Same page clamping as in applySearch: at start_pos 201 after the table drops to
                // 200 rows, page 3 of 2 moves to start_pos 101.
                int current_page = (start_pos - 1) / cur_display_rows + 1;
                int nbrOfPages = total_rows / cur_display_rows;
                if ((cur_display_rows * nbrOfPages) < total_rows)
                    nbrOfPages++;
                if (current_page > nbrOfPages) {
                    current_page = nbrOfPages;
                    start_pos = (current_page - 1) * cur_display_rows + 1;
                    current_selection = -1;
                }


                // With an empty table start_pos comes out as -99 and is reset to 1.
                if(start_pos < 0)
                    start_pos=1;

                end_pos = start_pos + cur_display_rows-1;
                showEndPosTxt(start_pos, end_pos, total_rows);
                showSqlResults(start_pos - 1, end_pos - 1);
                table_updated =true;
            }
        }


    }

    /**
     * Closes the shared cursor so it does not outlive the screen, and returns RESULT_OK when rows
     * were changed or a search ran. Then it finishes with the slide-out animation.
     */
    @Override
    public void onBackPressed() {

        if(g_cursor!=null)
        {
            g_cursor.close();
            g_cursor=null;
        }


        if(table_updated == true)
        {
            setResult(RESULT_OK);
        }
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home button acts like back, so the cursor is closed on that path too.
        if(id==android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * No items are added to the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * Shows msg in a long Snackbar anchored to the coordinator layout found in onCreate.
     */
    void displaySnakbar(String msg)
    {
        Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG)
                .show();
    }


}
