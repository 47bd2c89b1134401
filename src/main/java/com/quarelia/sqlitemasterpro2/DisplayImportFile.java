/*
 * Imports a delimited text file into an existing SQLite table named by the launching intent. Saved
 * import settings are loaded into the form, and the first two lines of the chosen file are
 * previewed; a separate file explorer activity picks the file and returns its path through
 * onActivityResult. On OK, the settings are checked and saved, then the file is parsed record by
 * record. Each record is inserted through the shared SQLiteMaster.gdba inside one transaction,
 * which stays open until a dialog's Commit, Cancel or dismissal ends it. The trx_started field,
 * shared by the click handler and the three dialog callbacks, tells them whether a transaction is
 * still open.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.quarelia.csvparser.CSVFormat;
import com.quarelia.csvparser.CSVParser;
import com.quarelia.csvparser.CSVRecord;
import com.quarelia.sqlitemasterpro2.util.UtilTheme;
import com.zach.salman.springylib.SpringAnimationType;
import com.zach.salman.springylib.SpringyAnimator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DisplayImportFile extends AppCompatActivity {
	TextView gcurDBPath = null;
	TextView txtFileImportPath = null;
	TextView txtErrorMsg = null;
	TextView textNewFileImportPath = null;
	CheckBox chk_IgnoreColumnHeaders = null;
	EditText edtImportFieldSeperator = null;
	EditText edtQuoteChar = null;
	CardView cardImportOK = null;
	ImageView imgImportFolderPicker = null;
	String err = null;
	String tblname = null;
	/**
	 * Request code passed to startActivityForResult in showFilePicker and matched again in
	 * onActivityResult to recognise the picker's reply.
	 */
	static final int FILEPICKER_ACTIVITY = 2;
	/**
	 * Holds the import settings; applyConf replaces it with the stored copy and saveConf fills it
	 * from the form before writing it back.
	 */
	settingconfImp1 impconf = new settingconfImp1();
    /**
     * Set true right after beginTransaction in the OK handler and cleared by whichever dialog
     * callback ends the transaction, so a transaction is never ended twice and none is ended when
     * parsing failed before it began.
     */
    boolean trx_started=false;
    /**
     * Opens the file explorer limited to csv and txt extensions, rooted at external storage; the
     * chosen path comes back under the "path" extra in onActivityResult.
     */
    public void showFilePicker(){
        Intent intent = new Intent(DisplayImportFile.this, DisplayFileExplorer.class);
        // Set some properties
        ArrayList<String> fileTypes=new ArrayList<>();
        fileTypes.add("csv");
        fileTypes.add("txt");
        intent.putStringArrayListExtra("filetypes", fileTypes);
        intent.putExtra("message","[ Select file type *.csv or *.txt ]");
        intent.putExtra("rootpath", Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(intent, FILEPICKER_ACTIVITY);
        // Called right after starting the activity so the slide-in animation replaces the default
        // transition for this launch.
        overridePendingTransition(R.anim.slide_in_right,R.anim.alpha_1_0);
    }

    /**
     * Reads at most the first two lines of the file into the two preview views and then sets the
     * header from how many were read or from whether the file exists.
     */
    public void ShowFileContents(String path) {
        //Display header for the contents being displayed
        TextView headerImportDataContent = (TextView) findViewById(R.id.txt_importdatacontent);

        TextView line1ImportDataContent = (TextView) findViewById(R.id.txt_importdatacontent1);
        TextView line2ImportDataContent = (TextView) findViewById(R.id.txt_importdatacontent2);
        // Takes the text after the last slash, or the whole string when there is none (lastIndexOf
        // gives -1, plus one is 0); "/sdcard/data/items.csv" gives "items.csv".
        String fname = path.substring(path.lastIndexOf("/") + 1);

        BufferedReader br = null;
        int linecount = 0;

        // Cleared first, so a shorter file does not show lines left from the previous preview.
        line1ImportDataContent.setText("");
        line2ImportDataContent.setText("");
        // A missing or unreadable file is swallowed here; the exists check below is what reports a
        // missing file to the user.
        try {
            br = new BufferedReader(new FileReader(path));
            String line;

            while ((line = br.readLine()) != null) {
                if (linecount == 0) {
                    line1ImportDataContent.setText(line);
                } else if (linecount == 1) {
                    line2ImportDataContent.setText(line);
                }
                linecount++;
                // Stops after the second line, so linecount ends at 0, 1 or 2; a one-line file
                // gives 1 and leaves the second preview empty.
                if (linecount > 1) {
                    break;
                }
            }
        } catch (IOException ex) {
        } finally {
            if (br != null) {

                try {
                    br.close();
                } catch (IOException ex) {
                }
            }
        }
        headerImportDataContent.setVisibility(View.VISIBLE);

        line1ImportDataContent.setVisibility(View.VISIBLE);

        // Checked after reading, so for a missing file the first preview line is overwritten with
        // the error text and the second is hidden.
        if (!new File(path).exists()) {
            headerImportDataContent.setText("Contents of " + fname);
            line1ImportDataContent.setText(fname
                    + " does not exist. Choose a different file.");
            line2ImportDataContent.setVisibility(View.GONE);
        } else {
            // Shows the count actually read, for example "First 2 lines", or "First 0 lines" for
            // an empty file that exists.
            headerImportDataContent.setText("Contents of " + fname + " First "
                    + linecount + " lines");
            line2ImportDataContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the stored settings into the form; when no app data folder is available it returns
     * early, leaving impconf at its defaults and the views untouched.
     */
    public void applyConf() {
        String appdatadir = Utils.getAppDataFolder(this);
        if (appdatadir.equals("")) {
            return;
        }
        String confpath=appdatadir+"/"+"conf_imp";
        impconf=Utils.getGenConfImport(confpath);
        txtFileImportPath.setText(impconf.lastfilepath);
        // The stored flag is the string "1" for checked; any other value leaves the box unchecked.
        if(impconf.headers.equals("1")){
            chk_IgnoreColumnHeaders.setChecked(true);
        }else{
            chk_IgnoreColumnHeaders.setChecked(false);
        }
        edtImportFieldSeperator.setText(impconf.fieldsep);
        // Puts the cursor after the restored separator text.
        edtImportFieldSeperator.setSelection(edtImportFieldSeperator.getText().length());
        edtQuoteChar.setText(impconf.txtenclosedby);
    }
    /**
     * Returns false at the first failing check after showing a toast; the separator only has to be
     * non-empty, while the quote must be exactly one ' or one " character.
     */
    public boolean checkconf(){
        //Field separator can not be empty
        if(edtImportFieldSeperator.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"Field separator can not be empty!",Toast.LENGTH_SHORT).show();
            return false;
        }
        //Quote char must either be ' or "
        String qc=edtQuoteChar.getText().toString();
        if(qc.equals("")){
            Toast.makeText(getApplicationContext(),"Quote char can not be empty!",Toast.LENGTH_SHORT).show();
            return false;
        }else if(!qc.equals("'") && !qc.equals("\"")){
            Toast.makeText(getApplicationContext(),"Quote char can only be ' or \"!",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * Copies the form into impconf before the folder check, so the in-memory settings change even
     * when nothing can be written to disk.
     */
    public void saveConf(){
        impconf.lastfilepath=txtFileImportPath.getText().toString();
        impconf.headers="0";
        if(chk_IgnoreColumnHeaders.isChecked()){
            impconf.headers="1";
        }
        impconf.fieldsep=edtImportFieldSeperator.getText().toString();
        impconf.txtenclosedby=edtQuoteChar.getText().toString();

        String appdatadir=Utils.getAppDataFolder(this);
        if(appdatadir.equals("")){
            return;
        }
        String confpath=appdatadir+"/"+"conf_imp";
        Utils.addGenConfImp1(impconf,confpath);
    }
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        UtilTheme.setCurrentTheme(DisplayImportFile.this);
		setContentView(R.layout.activity_importcsv);
        final ActionBar bar = getSupportActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        bar.setElevation(0);
        bar.setCustomView((ViewGroup) getLayoutInflater().inflate(
                R.layout.actionbar_import,null));
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Requires the launching intent to carry extras with a TBLNAME string naming the target
		// table.
		tblname = getIntent().getExtras().getString("TBLNAME");

		/**
		 * find all views
		 */
		textNewFileImportPath = (TextView) findViewById(R.id.textNewFileImportPath);
		txtFileImportPath=(TextView) findViewById(R.id.txtFileCSVImport);
        txtFileImportPath.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilePicker();
            }
        });
        chk_IgnoreColumnHeaders = (CheckBox) findViewById(R.id.chk_ImportIgnoreColumnHeaders);
        edtImportFieldSeperator = (EditText) findViewById(R.id.edtImportFieldSeperator);
        edtQuoteChar = (EditText) findViewById(R.id.edtQuoteChar);
		cardImportOK = (CardView) findViewById(R.id.cardImportOK);
		textNewFileImportPath.setText("Locate the csv file to import into table '" + tblname + "'");
		txtErrorMsg = (TextView) findViewById(R.id.txtErrorMsg);
		txtErrorMsg.setText("");
		imgImportFolderPicker = (ImageView) findViewById(R.id.imgImportFolderPicker);
		imgImportFolderPicker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilePicker();
            }
        });

        CardView cardImportBuyPro = (CardView) findViewById(R.id.cardImportBuyPro);
        // In the light version the buy card opens the store page for the pro package; otherwise
        // the card is hidden. The OK handler separately refuses to import in the light version.
        boolean islightversion = Utils.isLightVersion(getApplicationContext());
        if (islightversion) {
            cardImportBuyPro
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String mypkgname = getApplicationContext().getString(
                                    R.string.pro_pkg_name);
                            Utils.openInPlayStore(mypkgname,
                                    getApplicationContext());
                        }
                    });
        }else{
            cardImportBuyPro.setVisibility(View.GONE);
        }

        // Must run before the preview, because the preview reads impconf.lastfilepath, which
        // applyConf has just loaded.
        applyConf();
        ShowFileContents(impconf.lastfilepath);

        CardView cardimporthelp = (CardView) findViewById(R.id.cardImportHelp);
        cardimporthelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help panel is made visible and given a spring animation along the X axis,
                // posted to the panel's queue rather than run inside the click.
                final LinearLayout llImportHelp = (LinearLayout) findViewById(R.id.llImportHelp);

                final SpringyAnimator spring = new SpringyAnimator(SpringAnimationType.TRANSLATEX, 10,
                        12, getResources().getDisplayMetrics().heightPixels, 0);
                llImportHelp.postDelayed(new Runnable() {
                    public void run() {

                        llImportHelp.setVisibility(View.VISIBLE);
                        spring.startSpring(llImportHelp);
                    }
                }, 0);
            }
        });

        cardImportOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
                // Checked again at click time, so the light version shows its message and never
                // reaches parsing or the database.
                boolean islightversion = Utils
                        .isLightVersion(getApplicationContext());
                if (islightversion) {
                    Utils.showLightMessageBox(DisplayImportFile.this);
                    return;
                }

				//check current settings
                if(!checkconf()){
                    return;
                }

				//save config
				saveConf();

				//Initialize table / column information
				String fname=txtFileImportPath.getText().toString();
				// Checked only after saving, so an empty path is stored in the configuration
				// before the import is refused.
				if(fname.isEmpty()){
					Toast.makeText(getApplicationContext(),"Empty file name was given!",Toast.LENGTH_LONG).show();
					return;
				}

				String qualifier=edtQuoteChar.getText().toString();
				String fseperator=edtImportFieldSeperator.getText().toString();
                // Lets the user type the two characters backslash and t to mean a tab, since a
                // literal tab is awkward to enter in the field.
                if(fseperator.equals("\\t")){
                    fseperator=""+'\t';
                }
                // The schema gives column names and types in table order; CSV fields map by
                // position, so field i goes into column i.
                ArrayList<HashMap<String, String>> myTblInfoArr = SQLiteMaster.gdba.buildSchema(tblname);
                ArrayList<String> myTblColumns = SQLiteMaster.gdba.getTblColumns(myTblInfoArr);
                ArrayList<Integer> myTblTypes = SQLiteMaster.gdba.getTblTypes(myTblInfoArr);

				int linecount=0;
                // Defaults to a single quote when the field is empty, although checkconf already
                // rejects an empty quote.
                char qc='\'';
                if(!qualifier.isEmpty()){
                    qc=qualifier.charAt(0);
                }
                // Holds up to 50 characters of the current record's values for the error messages
                // below; it is cleared after each successful insert.
                String errRow=new String("");
                trx_started=false;
                int l_row_value_cnt=0;
                String importstatus = "";
                CSVParser parser = null;
                try  {
                    // Only the first character of the separator is used, so ";;" acts as ';'; a
                    // backslash escapes the quote or separator inside a field.
                    CSVFormat format = CSVFormat.newFormat(fseperator.charAt(0)).withQuote(qc).withEscape('\\');
                    if(chk_IgnoreColumnHeaders.isChecked()){
                        // With the header option, the first record is read as column names and
                        // skipped instead of inserted.
                        format=format.withHeader().withSkipHeaderRecord(true);
                    }
					parser = CSVParser.parse(new File(fname), Charset.defaultCharset(), format);
                    // The transaction stays open after this handler returns. Only the Commit or
                    // Cancel button in the dialog, or dismissing the dialog, ends it, and
                    // trx_started tells those whether there is one to end.
                    SQLiteMaster.gdba.beginTransaction();
                    trx_started=true;
                    linecount= chk_IgnoreColumnHeaders.isChecked()?1:0;
					for (CSVRecord csvRecord : parser) {
                        l_row_value_cnt=csvRecord.size();
                        ContentValues cv = new ContentValues();
                        int l_row_size= csvRecord.size();
                        // A record with more fields than the table has columns stops the import,
                        // and rows already inserted stay in the open transaction. A record with
                        // fewer fields is accepted, and the missing columns are left out of the
                        // insert.
                        if(l_row_size > myTblTypes.size()){
                            errRow=Arrays.toString(csvRecord.values());
                            // Truncates the printed record to 50 characters; a shorter string is
                            // kept whole.
                            errRow=errRow.substring(0,errRow.length()>50?50:errRow.length());
                            importstatus="Error occured: Too many values("
                                    +csvRecord.size()
                                    +"), more than total columns("
                                    + myTblTypes.size()
                                    + ") in the table.\nFix the error at line "
                                    + (linecount+1)
                                    + ":"
                                    + errRow
                                    + " and retry import.";
                            break;
                        }else{
                            for(int i=0; i < csvRecord.size(); i++){
                                String value=csvRecord.get(i).toString();
                                // Column names are wrapped in double quotes so names with spaces
                                // or reserved words still match the column.
                                String column_name="\""+myTblColumns.get(i)+"\"";
                                if(value.isEmpty()){
                                    // Empty values stay empty strings for text columns, NULL otherwise
                                    if(myTblTypes.get(i)== SQLiteConstants.FIELD_TYPE_STRING){
                                        cv.put(column_name,"");
                                    }else{
                                        cv.putNull(column_name);
                                    }
                                }else {
                                    cv.put(column_name, value);
                                }
                            }
                        }
                        // Set before the insert so that, if insertOrThrow fails, the catch blocks
                        // can show the record that caused it.
                        errRow=Arrays.toString(csvRecord.values());
                        errRow=errRow.substring(0,errRow.length()>50?50:errRow.length());
                        // The table name is wrapped in single quotes before being passed as the
                        // table to insert into.
                        SQLiteMaster.gdba.insertOrThrow("'"+tblname+"'", null, cv);
						// Incremented only after a successful insert, so on failure linecount
						// counts the lines already handled and linecount+1 points at the failing
						// one.
						linecount++;
                        errRow="";
                    }
			} catch (IOException ex) {
                // Covers read failures from opening or iterating the file; if opening fails, no
                // transaction was begun and trx_started stays false.
                importstatus+="Error occured - IOException \""
                        +ex.getLocalizedMessage()
                        + "\".\nFix error at line "
                        + (linecount+1)
                        + ":"+ errRow+ " and retry.";
			}
            catch (SQLException ex) {
                // This is android.database.SQLException, a RuntimeException subclass, so it has to
                // be caught before the RuntimeException clause below or the code would not
                // compile.
                importstatus+="Error occured - SQLException \""
                        +ex.getLocalizedMessage()
                        + "\".\nFix error at line "
                        + (linecount+1)
                        + ":"+ errRow+ " and retry.";
            }
            catch (RuntimeException ex) {
                importstatus+="Error occured - RuntimeException \""
                        +ex.getLocalizedMessage()
                        + "\".\nFix error at line "
                        + (linecount+1)
                        + ":"+ errRow+ " and retry.";
            }
            catch (Exception ex){
                importstatus+="Error occured - Exception \""
                        +ex.getLocalizedMessage()
                        + "\".\nFix error at line "
                        + (linecount+1)
                        + ":"+ errRow+ " and retry.";
            }
            finally {
                // Closed on every path, so a failed insert or a malformed record does not leave
                // the file open.
                if(parser!=null){
                    try {
                        parser.close();
                    } catch (IOException ex) {
                    }
                }
            }
            // The status is also left in the form's error view, so it stays visible after the
            // dialog closes.
            txtErrorMsg.setText(importstatus);
            txtErrorMsg.setVisibility(View.VISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    DisplayImportFile.this);
            builder.setTitle("Import status");
            // An empty status means every record was inserted. Commit is offered in both cases, so
            // committing after an error keeps the rows inserted before the failure.
            if(importstatus.equals("")) {
                builder.setMessage("Parsed file and processed "+linecount+" lines.\nDo you want to commit current transaction (all looks good) into table " + tblname + "?");
            }else{
                builder.setTitle("Import error");
                builder.setMessage("Parsed file and processed "+linecount+" lines.\n" + importstatus +"\nDo you want to commit current transaction (incomplete import)" + tblname + "?");
            }
            builder.setPositiveButton("Commit Transaction",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            // When parsing failed before the transaction began, Commit only
                            // reports success and closes the screen.
                            if(trx_started) {
                                SQLiteMaster.gdba.setTransactionSuccessful();
                                SQLiteMaster.gdba.endTransaction();
                                trx_started = false;
                            }
                            dialog.dismiss();
                            // Tells the calling activity that an import was committed before this
                            // screen closes.
                            setResult(RESULT_OK);
                            finish();
                            Toast.makeText(getApplicationContext(),"Import committed!",Toast.LENGTH_LONG).show();
                        }
                    });
            builder.setNegativeButton("Cancel",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            // Ends the transaction without marking it successful and keeps this
                            // screen open, so the user can change the settings and import again.
                            if(trx_started){
                                SQLiteMaster.gdba.endTransaction();
                                trx_started=false;
                            }
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(),"Import canceled!",Toast.LENGTH_SHORT).show();
                        }
                    });
            // Back or a tap outside the dialog runs neither button, so it ends the transaction as
            // Cancel does.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if(trx_started){
                                SQLiteMaster.gdba.endTransaction();
                                trx_started=false;
                            }
                        }
                    });
            // The dialog is shown while the transaction is still open; the handler returns here
            // and the dialog callbacks finish it.
            AlertDialog b = builder.create();
            b.show();
            }
        });
	}

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode,
                                    Intent aData) {

        // You can use the requestCode to select between multiple child
        // activities you may have started. Here there is only one thing
        // we launch.
        super.onActivityResult(aRequestCode, aResultCode, aData);
        // Only the picker's request with RESULT_OK is handled; a cancelled pick leaves the current
        // path and preview unchanged.
        if (aRequestCode == FILEPICKER_ACTIVITY) {
            if (aResultCode == AppCompatActivity.RESULT_OK) {
                String filepath = aData.getStringExtra("path");
                // The new path is stored in the settings only when OK is pressed next, through
                // saveConf.
                txtFileImportPath.setText(filepath);
                ShowFileContents(filepath);
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button goes through onBackPressed so it closes with the same
        // animation as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes before setting the transition, so the slide-in-left animation applies to this
     * activity closing.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }
}
