/*
 * Shows one table row as a RecyclerView list with one editable item per column, where the user can
 * edit text, set null, insert date stamps, and load or share blob data. The constructor makes two
 * deep copies of the incoming row. result_currow keeps the original values, which the blob share
 * menu and share-button visibility read. result_currow_new takes every edit and is what
 * getUpdatedValues returns. Each bind tags the EditText with its column position, so the holder's
 * text watcher, the focus listener and the value menu write into the matching cell of
 * result_currow_new, while blob loading is passed to the IRowUpdateAdpater listener.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.sqlitemasterpro2.util.UtilsFile;
import com.zach.salman.springylib.springyRecyclerView.SpringyAdapterAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class RowUpdateAdpater extends RecyclerView.Adapter<RowUpdateAdpater.MyViewHolder> {

    /**
     * Display modes compared against display_type: INSERT adds default and auto-increment handling
     * and hides blob sharing, while SQL hides the null checkbox, the clear button and blob import.
     */
    public static int DISPLAY_TYPE_INSERT =1;
    public static int DISPLAY_TYPE_UPDATE =0;
    public static int DISPLAY_TYPE_SQL =2;

    private SpringyAdapterAnimator mAnimator;
    private IRowUpdateAdpater mListener=null;
    private Activity mAct=null;

    /**
     * tbl_columns and tbl_types are parallel lists indexed by item position; both are kept by
     * reference, so later changes by the caller show up at the next bind.
     */
    ArrayList<String> tbl_columns =new ArrayList<>();
    ArrayList<Integer> tbl_types =new ArrayList<>();
    /**
     * Names of the primary key columns; it may be null, and every use checks that first.
     */
    ArrayList<String> colPks=null;

    /**
     * Both rows are indexed by column position and must hold at least as many cells as tbl_columns
     * has names, because binding reads them by the same index.
     */
    public ArrayList<SQLColumnValue> result_currow;
    public ArrayList<SQLColumnValue> result_currow_new;
    int display_type;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll;
        public TextWatcher watcher;
        public MyViewHolder(View v) {
            super(v);
            ll =  (LinearLayout) v;
        }
    }

    public interface IRowUpdateAdpater {
        void RowUpdateAdpaterLoadBlob(int col_index);
    }

    /**
     * srcView is not used here. The two row copies are independent, so edits to result_currow_new
     * never reach result_currow or the caller's list.
     */
    public RowUpdateAdpater(Activity mAct,IRowUpdateAdpater listener, ArrayList<SQLColumnValue> result_currow,ArrayList<String> columns, ArrayList<Integer> row0type, ArrayList<HashMap<String, String>> tbl_info, int  display_type,RecyclerView srcView) {

        this.result_currow= cloneList(result_currow);
        this.result_currow_new= cloneList(result_currow);
        this.mAct = mAct;
        this.mListener = listener;
        this.display_type =display_type;
        tbl_columns=columns;
        tbl_types=row0type;

        colPks = AnyDBAdapter.getTblPks(tbl_info);
    }
    /**
     * Makes a deep clone of a list
     * @param list the list to clone
     * @return the cloned list
     */
    public ArrayList<SQLColumnValue> cloneList(ArrayList<SQLColumnValue> list) {
        // The copy constructor clones each blob array, so byte contents are not shared between the
        // lists; strings are shared because they are immutable.
        ArrayList<SQLColumnValue> clone = new ArrayList<SQLColumnValue>(list.size());
        for(SQLColumnValue item: list) clone.add(new SQLColumnValue(item));
        return clone;
    }

    @Override
    public int getItemCount() {
        // One item per column, so the item count follows the column list and not the row cells.
        return tbl_columns.size();
    }

    public ArrayList<SQLColumnValue> getUpdatedValues() {
        // Returns the live edited list, not a copy, so edits made after this call still appear in
        // it.
        return result_currow_new;
    }

    /**
     * Fills the field for one cell from result_currow_new. NULL-typed columns show a disabled
     * "null". Blobs show a disabled summary, for example "Hex(...), len=1000" for a 1000-byte
     * value. Other types show sData with a keyboard matched to the type.
     */
    void setColText(EditText col_text,int position,int col_type) {
        SQLColumnValue cell = result_currow_new.get(position);
        // The tag is the cell index that the focus listener, text watcher and value menu read back
        // to find which cell to write.
        col_text.setTag(position);
        if(col_type ==SQLiteConstants.FIELD_TYPE_NULL) {
            col_text.setEnabled(false);
            col_text.setText("null");
        }
        else if(col_type ==SQLiteConstants.FIELD_TYPE_NULL ||  col_type ==SQLiteConstants.FIELD_TYPE_BLOB) {
            if (cell.bData == null) {
                col_text.setText("null");
            }
            else {
                // Only a short hex prefix, limited by the 4 passed here, is shown, so large blobs
                // are never fully rendered in the field.
                String hex = Utils.getHexBlobInitials(cell.bData, 4);
                col_text.setText("Hex(" + hex + "...), len=" + cell.bData.length);
            }

            col_text.setEnabled(false);
        }
        else {
            col_text.setText(cell.sData);
            // A recycled field may have been disabled by a null, blob or nulled cell.
            col_text.setEnabled(true);
            if(col_type==SQLiteConstants.FIELD_TYPE_INTEGER) {
                // Integer columns get a signed numeric keyboard, float columns a signed decimal
                // one, and all other types multi-line text.
                col_text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            else if(col_type==SQLiteConstants.FIELD_TYPE_FLOAT) {
                col_text.setInputType(InputType.TYPE_CLASS_NUMBER |
                        InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);           }
            else {
                col_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            }
            // Clearing focus fires any attached focus listener with hasFocus false, which stores
            // the shown text into the cell the tag now points to.
            col_text.clearFocus();
        }
    }

    /**
     * Sets up the null checkbox for one cell. It is hidden in SQL mode, for not-null cells, and
     * for NULL- and INTEGER-typed columns; otherwise it is shown and mirrors isNull.
     */
    void setNullChk(CheckBox null_chkBox, int position,int col_type) {
        SQLColumnValue cell = result_currow_new.get(position);

        //Check NULL is not present for SQL
        if(display_type ==DISPLAY_TYPE_SQL) {
            null_chkBox.setVisibility(View.INVISIBLE);
        }
        else {
            null_chkBox.setTag(position);
            // Views are recycled, so the checked state is reset before it is applied again for
            // this cell.
            null_chkBox.setChecked(false);
            //Check NULL Allowed
            if (cell.notNull==true || col_type==SQLiteConstants.FIELD_TYPE_NULL || col_type==SQLiteConstants.FIELD_TYPE_INTEGER || cell.notNull == true) {
                null_chkBox.setVisibility(View.INVISIBLE);
            } else {
                null_chkBox.setVisibility(View.VISIBLE);
                // The edit field is reached by walking up through the checkbox's ancestors, so
                // this depends on the nesting in the row layout.
                LinearLayout LL1 = (LinearLayout) null_chkBox.getParent().getParent();
                LinearLayout LL2 = (LinearLayout) LL1.getParent();
                EditText col_text = LL2.findViewById(R.id.grid_item_edit);

                if (cell.isNull) {
                    null_chkBox.setChecked(true);
                    col_text.setText("null");
                    col_text.setEnabled(false);
                }
            }
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_rowupdate_grid_content, parent, false);

        return new MyViewHolder(v);
    }

    /**
     * Column index of the blob share menu most recently opened; the click handler reads it instead
     * of capturing the index.
     */
    int mCurrentBlobShare=0;
    /**
     * The menu titles double as the keys the click handler compares, so changing a string changes
     * both the label and the match.
     */
    final String SHARED_AS_PNG="share as PNG image";
    final String SHARED_AS_JPEG="share as JPEG image";
    final String SHARED_AS_PDF="share as PDF";
    final String SHARED_AS_FILE="share as file";
    final String SHARED_AS_FILE_OPEN="share as file and open";
    /**
     * Builds the blob share menu for one column. A click writes that column's original blob to a
     * file named by a random UUID in the public picture directory, then either shows an export
     * dialog or opens the file with an app.
     */
    public void showOpsPopUpMenu(View view,int col_index) {
        List<String> cmds = new ArrayList<String>();
        cmds.add(SHARED_AS_PNG);
        cmds.add(SHARED_AS_JPEG);
        cmds.add(SHARED_AS_PDF);
        cmds.add(SHARED_AS_FILE);
        cmds.add(SHARED_AS_FILE_OPEN);
        mCurrentBlobShare=col_index;

        PopupMenu  popup = new PopupMenu (mAct, view);
        for ( int i = 0;i<cmds.size();i++) {
            // Item ids follow list order, but the handler matches on the title, not the id.
            popup.getMenu().add(1, i, i, cmds.get(i));
        }
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                String itemTitle=item.getTitle().toString();
                // Shares the original value from result_currow, so a blob loaded during this edit
                // is not what gets shared.
                SQLColumnValue cell = result_currow.get(mCurrentBlobShare);
                String fname="";
                // A random UUID name keeps repeated shares from overwriting one another.
                String ts = UUID.randomUUID().toString();
                fname=Utils.getMyPublicPictureDir(Utils.getAppTag(mAct))+"/"+ts;
                if(itemTitle.equals(SHARED_AS_FILE) || itemTitle.equals(SHARED_AS_FILE_OPEN) ) {
                    Utils.writeFileDataAsBytes(cell .bData, fname);
                    FileLog.v("sqlitemaster","share: " + fname);
                    DisplayBlobExportFileName exportDialog = new DisplayBlobExportFileName();
                    // The second argument is true only for the "share as file and open" choice.
                    exportDialog.setOptions(fname,itemTitle.equals(SHARED_AS_FILE_OPEN));
                    exportDialog.show(mAct.getFragmentManager(), "fragment_edit_name");
                }
                else {
                    // The extension follows the choice, for example PNG gives "<dir>/<uuid>.png";
                    // any other title reaching this branch gets ".pdf".
                    if(itemTitle.equals(SHARED_AS_PNG)) fname+=".png";
                    else if(itemTitle.equals(SHARED_AS_JPEG)) fname+=".jpg";
                    else fname+=".pdf";
                    Utils.writeFileDataAsBytes(cell .bData, fname);
                    FileLog.v("sqlitemaster","share: " + fname);
                    UtilsFile.openFileWithApp(mAct, fname);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Builds the value menu for one field from its column type. NULL and BLOB columns get only Set
     * null, INTEGER columns get three numeric stamps, FLOAT gets none, and all other types get Set
     * null plus every format. Set Default is appended in insert mode.
     */
    public void showColEditOpsPopUpMenu(View view,EditText colText) {
        List<String> menuList = new ArrayList<String>();
        // The tag was set by setColText during binding, so this index is the column position.
        int index= (int) colText.getTag();
        int col_type=tbl_types.get(index);

        if(col_type ==SQLiteConstants.FIELD_TYPE_NULL || col_type ==SQLiteConstants.FIELD_TYPE_BLOB) {
            menuList.add(EDT_COL_VALUE_SETNULL);
        }
        else if(col_type ==SQLiteConstants.FIELD_TYPE_INTEGER) {
            menuList.add(EDT_COL_VALUE_SETyyyyMMdd);
            menuList.add(EDT_COL_VALUE_SETddMMyyyy);
            menuList.add(EDT_COL_VALUE_SEThhmm);
        } else if(col_type ==SQLiteConstants.FIELD_TYPE_FLOAT) {
            ;
        }
        else {
            menuList.add(EDT_COL_VALUE_SETNULL);
            menuList.add(EDT_COL_VALUE_SETyyyyMMdd);
            menuList.add(EDT_COL_VALUE_SETddMMyyyy);
            menuList.add(EDT_COL_VALUE_SEThhmm);
            menuList.add(EDT_COL_VALUE_SETStringDateF1);
            menuList.add(EDT_COL_VALUE_SETStringDateF2);
            menuList.add(EDT_COL_VALUE_SETStringDateF21);
            menuList.add(EDT_COL_VALUE_SETStringDateF3);
            menuList.add(EDT_COL_VALUE_SETStringDateF4);
            menuList.add(EDT_COL_VALUE_SETStringDateF41);

        }

        SQLColumnValue cell = result_currow_new.get(index);
        // For example, a float column with a default in insert mode gets a menu with only "Set
        // Default", while without a default its menu is empty.
        if(cell.hasDefault==true && display_type ==DISPLAY_TYPE_INSERT) {
            if (col_type!=SQLiteConstants.FIELD_TYPE_BLOB) {
                menuList.add(EDT_COL_VALUE_SETDefault);
            }
        }

        PopupMenu  popup = new PopupMenu (mAct, view);
        for ( int i = 0;i<menuList.size();i++) {
            popup.getMenu().add(1, i, i, menuList.get(i));
        }
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                String op=item.getTitle().toString();

                if(op.equals(EDT_COL_VALUE_SETNULL)) {
                    // The index is read again at click time, because the field may have been
                    // rebound to another column since the menu was built.
                    int index= (int) colText.getTag();
                    SQLColumnValue cell = result_currow_new.get(index);
                    colText.setText("null");
                    colText.setEnabled(false);
                    // isNull is set after setText, because the watcher fired by setText clears it.
                    cell.isNull= true;
                }
                else if(op.equals(EDT_COL_VALUE_SETyyyyMMdd)) {
                    // Each format uses the current time with the default locale and time zone;
                    // yyyyMMdd gives eight digits: year, month, day.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    String formattedDate = dateFormat.format(new Date());
                    colText.setText(formattedDate);
                }
                else if(op.equals(EDT_COL_VALUE_SETddMMyyyy)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
                    String formattedDate = dateFormat.format(new Date());
                    colText.setText(formattedDate);
                }
                else if(op.equals(EDT_COL_VALUE_SEThhmm)) {
                    // The pattern is HHmm, a 24-hour clock, so 2:05 pm gives "1405" even though
                    // the menu label reads "hhmm".
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
                    String formattedDate = dateFormat.format(new Date());
                    colText.setText(formattedDate);
                }
                else if(op.equals(EDT_COL_VALUE_SETStringDateF1)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String formattedDate = dateFormat.format(new Date());
                    colText.setText(formattedDate);
                }
                else if(op.equals(EDT_COL_VALUE_SETStringDateF2)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String formattedDate = dateFormat.format(new Date());
                    colText.setText(formattedDate);
                }
                else if(op.equals(EDT_COL_VALUE_SETStringDateF21)) {
                    // hh with a is a 12-hour clock followed by the locale's AM/PM marker.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
                    String formattedDate = dateFormat.format(new Date());
                    colText.setText(formattedDate);
                }
                else if(op.equals(EDT_COL_VALUE_SETStringDateF3)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    String formattedDate = dateFormat.format(new Date());
                    colText.setText(formattedDate);
                }
                else if(op.equals(EDT_COL_VALUE_SETStringDateF4)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String formattedDate = dateFormat.format(new Date());
                    colText.setText(formattedDate);
                }
                else if(op.equals(EDT_COL_VALUE_SETStringDateF41)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a");
                    String formattedDate = dateFormat.format(new Date());
                    colText.setText(formattedDate);
                }
                else if(op.equals(EDT_COL_VALUE_SETDefault)) {
                    SQLColumnValue cell = result_currow_new.get((int) colText.getTag());
                    // Setting the text runs the text watcher, which stores sData and clears isNull,
                    // so the null flag is set after it.
                    colText.setText(cell.defaultValue);
                    cell.isNull=false;
                    // A default spelled "null" in any letter case marks the cell null while the
                    // field shows that text.
                    if (cell.defaultValue.toLowerCase().equals("null")) {
                        cell.isNull=true;
                    }
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Menu labels, which are also the keys the click handler matches on.
     */
    final String EDT_COL_VALUE_SETNULL="Set null";
    final String EDT_COL_VALUE_SETyyyyMMdd="yyyyMMdd";
    final String EDT_COL_VALUE_SETddMMyyyy="ddMMyyyy";
    final String EDT_COL_VALUE_SEThhmm="hhmm";
    final String EDT_COL_VALUE_SETmaxplus1="max+1";

    final String EDT_COL_VALUE_SETStringDateF1="yyyy-MM-dd";
    final String EDT_COL_VALUE_SETStringDateF2="yyyy-MM-dd HH:mm:ss";
    final String EDT_COL_VALUE_SETStringDateF21="yyyy-MM-dd HH:mm:ss am/pm";
    final String EDT_COL_VALUE_SETStringDateF3="yyyy/MM/dd";
    final String EDT_COL_VALUE_SETStringDateF4="yyyy/MM/dd HH:mm:ss";
    final String EDT_COL_VALUE_SETStringDateF41="yyyy/MM/dd HH:mm:ss am/pm";
    final String EDT_COL_VALUE_SETDefault="Set Default";
    final String EDT_COL_VALUE_SETOldValue="Set Old value";

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Binds one column: styles the name label by key status, fills the edit field, reattaches
        // listeners that write into result_currow_new, and shows or hides the blob controls by
        // column type and mode.
        TextView grid_item_key = holder.ll.findViewById(R.id.grid_item_key);
        TextView grid_item_label =  holder.ll.findViewById(R.id.grid_item_label);

        String colName =  tbl_columns.get(position);
        int col_type=tbl_types.get(position);
        grid_item_label.setText(colName);
        grid_item_label.setTypeface(null, Typeface.BOLD);
        //set color
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mAct.getTheme();
        // The theme's colorAccent is resolved with references followed, so typedValue.data holds
        // the colour value.
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        int color = typedValue.data;
        // The label background is mutated so its colour is not shared with the other labels.
        grid_item_label.getBackground().mutate();
        // Key columns get accent-coloured label fill and stroke plus a key caption; "Composite
        // key" appears when the table has more than one key column.
        if(colPks!=null && colPks.contains(colName)) {
            grid_item_label.setTextColor(Color.WHITE);
            ((GradientDrawable)(holder.ll.findViewById(R.id.grid_item_label).getBackground())).setColor(color);

            ((GradientDrawable)(holder.ll.findViewById(R.id.grid_item_label).getBackground())).setStroke(2, color);
            grid_item_key.setVisibility(View.VISIBLE);
            if(colPks.size()>1) {
                grid_item_key.setText("Composite key");
            }
            else {
                grid_item_key.setText("Primary key");
            }
        }
        else {
            // Non-key labels are reset to black on white, because a recycled holder may still
            // carry key styling.
            grid_item_label.setTextColor(Color.parseColor("#000000"));
            ((GradientDrawable)(holder.ll.findViewById(R.id.grid_item_label).getBackground())).setColor(Color.WHITE);
            ((GradientDrawable)(holder.ll.findViewById(R.id.grid_item_label).getBackground())).setStroke(2, Color.WHITE);
            grid_item_key.setVisibility(View.INVISIBLE);
        }

        //--
        EditText col_text =holder.ll.findViewById(R.id.grid_item_edit);
        // The watcher of an earlier bind goes first, so showing this cell's text cannot store it.
        col_text.removeTextChangedListener(holder.watcher);
        setColText(col_text,position,col_type);


        // The auto-increment hint appears only when this column alone forms the key, is INTEGER
        // typed, and the row is being inserted.
        if(colPks!=null && colPks.size()==1 && colPks.contains(colName) && col_type==SQLiteConstants.FIELD_TYPE_INTEGER && display_type ==DISPLAY_TYPE_INSERT ) {
            col_text.setHint("Keep empty for auto increment");
        }
        else {
            col_text.setHint(null);
        }
        ImageView imgMoreOp =  holder.ll.findViewById(R.id.grid_item_label_more);
        // The edit field rides on the icon's tag so the click handler can reach it and its column
        // index.
        imgMoreOp.setTag(col_text);
        imgMoreOp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText clicked = (EditText) v.getTag();
                showColEditOpsPopUpMenu(v, clicked);
            }
        });



        ImageView imgClear = holder.ll.findViewById(R.id.imgRowUpdateClear);
        // Clearing empties the field, re-enables it and clears isNull; the watcher then stores ""
        // as sData for that cell.
        imgClear.setTag((Integer)position);
        imgClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LinearLayout LL1 = (LinearLayout) v.getParent();
                EditText col_text = LL1.findViewById(R.id.grid_item_edit);
                int pos =  (int) v.getTag();
                result_currow_new.get(pos).isNull= false;
                col_text.setEnabled(true);
                col_text.setText("");
            }
        });
        // Blob columns and SQL mode have no clear button.
        if(col_type==SQLiteConstants.FIELD_TYPE_BLOB /*blob*/ || display_type ==DISPLAY_TYPE_SQL) {
            imgClear.setVisibility(View.GONE);
        }
        else {
            imgClear.setVisibility(View.VISIBLE);
        }

        // setOnFocusChangeListener replaces the previous bind's listener. On focus loss the text
        // is stored and isNull cleared, so a field left enabled and showing "null" is stored as
        // the text "null".
        col_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String txt =((EditText)v).getText().toString();
                    int index=  Integer.parseInt(((EditText)v).getTag().toString());
                    SQLColumnValue cell = result_currow_new.get(index);

                    cell.sData=txt;
                    cell.isNull= false;;
                }
            }
        });

        // The holder keeps its one watcher, which reads the current tag to find the cell to write.
        col_text.addTextChangedListener (holder.watcher = new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                String txt =col_text.getText().toString();
                int index=  Integer.parseInt(col_text.getTag().toString());
                SQLColumnValue cell = result_currow_new.get(index);

                cell.sData=txt;
                cell.isNull= false;
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });



        LinearLayout ll_insertrow_import = (LinearLayout)holder.ll.findViewById(R.id.ll_insertrow_import);
        LinearLayout ll_insertrow_share = (LinearLayout)holder.ll.findViewById(R.id.ll_insertrow_share);

        // The tags give the click handlers the column index without capturing position, which
        // changes when the holder is recycled.
        ll_insertrow_import.setTag(position);

        ll_insertrow_import.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Loading a blob is handed to the listener with the column index.
                mListener.RowUpdateAdpaterLoadBlob((int) v.getTag());
            }
        });

        ll_insertrow_share.setTag(position);
        ll_insertrow_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showOpsPopUpMenu(v,(Integer) v.getTag());

            }
        });

        //Types: 0-null, 1-int, 2-float, 3-string, 4-blob
        if(col_type == SQLiteConstants.FIELD_TYPE_BLOB) {
            ll_insertrow_import.setVisibility(View.VISIBLE);

            // Share visibility depends on the original row, so a newly loaded blob does not reveal
            // the share button.
            SQLColumnValue cell= result_currow.get(position);
            if( display_type ==DISPLAY_TYPE_INSERT) {
                ll_insertrow_share.setVisibility(View.GONE);
            }
            else {
                if (cell.bData == null) {
                    ll_insertrow_share.setVisibility(View.GONE);
                } else {
                    ll_insertrow_share.setVisibility(View.VISIBLE);
                }
                if (display_type == DISPLAY_TYPE_SQL) {
                    ll_insertrow_import.setVisibility(View.GONE);
                }
            }
        }
        else {
            ll_insertrow_import.setVisibility(View.GONE);
            ll_insertrow_share.setVisibility(View.GONE);
        }


    }

    /**
     * Stores new blob bytes into the edited row as given, without copying. A null array marks the
     * cell null and any other array clears the null flag.
     */
    void setUpdatedBlobData(int index,byte[] newBlob) {
        SQLColumnValue cell= result_currow_new.get(index);
        cell.bData=newBlob;

        //Null or non-null
        if (cell.bData == null) {
            cell.isNull= true;
        }
        else {
            cell.isNull= false;

        }
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * Every position reports the same id, 0.
     */
    @Override
    public long getItemId(int position) {
        return 0L;
    }
}
