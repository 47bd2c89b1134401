/*
 * Lists device storage folders in a RecyclerView with a tappable path bar and a search filter, and
 * opens a chosen file either as a SQLite database in DataBaseDisplay or as a text file in
 * NotepadActivity. displaySubFoldersAndFiles is the central refresh step: it builds a new
 * FileExplorerAdapter for a path and the lowercased filter text, switches between the list and the
 * empty card, saves the path as lastpath and in config, and rebuilds the path bar. Files the app
 * cannot read or write in place go through tempcopyAndOpen, which opens a copy in a temp
 * directory; onActivityResult then offers to copy the edited copy back over the original. State
 * shared across calls includes lastpath, the one-shot filter_off flag that stops the filter
 * watcher from relisting when code clears the filter, the original and temp paths, and the static
 * SQLiteMaster.gdba adapter.
 */
package com.quarelia.sqlitemasterpro2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.sqlitemasterpro2.util.UtilsAnimation;

import java.io.File;
import java.util.ArrayList;

public class TabStorageFragment extends Fragment {
	/**
	 * Replaced by a new instance on every listing, so every position-based call (item taps,
	 * delete, append, popup menu) indexes the most recently shown folder.
	 */
	FileExplorerAdapter gfadapter = null;
	/**
	 * Full path of the temp copy made by tempcopyAndOpen, passed as the source when
	 * onActivityResult copies changes back.
	 */
	String sqliteMasterTempdb =new String("");
	/**
	 * Temp folder that holds that copy; set to "" when a file is opened in place, and removed when
	 * the user dismisses changes.
	 */
	String sqliMasgterTempDestPath =new String("");

    /**
     * Original path of a file opened through a temp copy; an empty value makes onActivityResult
     * skip the copy-back dialog.
     */
    String appdatabase =new String("");
    /**
     * Folder currently listed; onCreateView replaces this "/" default with the value saved in
     * config before onActivityCreated first lists it.
     */
    String lastpath =new String("/");
    HorizontalScrollView hvFileNodes = null;
    LinearLayout llFileNodes = null;

    /**
     * Path prefixes for the path bar, rebuilt by displayPathsOnTopBar; for "/sdcard/db" it holds
     * "/", "/sdcard", "/sdcard/db".
     */
    ArrayList<String> mTabParentNodes = new ArrayList<String>();

	/**
	 * Wires the storage tab once its view exists: the SD card button, the permission notice, the
	 * filter watcher and the clear icon, then lists lastpath if storage permission is already
	 * granted.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Kept false so the first listing in this lifecycle shows the list without the spring
        // animation; displaySubFoldersAndFiles sets it to true when it finishes.
        inited =false;

        CardView btnSDCARD = ((CardView)getView().findViewById(R.id.cardSDCARD));
		btnSDCARD.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String sdcardpath = Environment.getExternalStorageDirectory().toString();
                EditText edtStorageTopSearchFilter1 = ((EditText)getView().findViewById(R.id.edtStorageTopSearchFilter1));
                // filter_off is set before setText because setText fires afterTextChanged; the
                // watcher then uses up the flag and skips its own relist, so only the call below
                // lists the SD card folder.
                if (!edtStorageTopSearchFilter1.getText().toString().equals("")) {
                    filter_off =true;
                    edtStorageTopSearchFilter1.setText("");
                }
				displaySubFoldersAndFiles(sdcardpath);
			}
		} );


        TextView txtStorageSDCardPermission = ((TextView)getView().findViewById(R.id.txtStorageSDCardPermission));

        // isStoragePermissionGranted also starts the permission request when it returns false, so
        // the notice below is a way to ask again.
        if (isStoragePermissionGranted()) {
            txtStorageSDCardPermission.setVisibility(View.GONE);
            displaySubFoldersAndFiles(lastpath);
        } else {
            txtStorageSDCardPermission.setVisibility(View.VISIBLE);
            txtStorageSDCardPermission.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Request code 1 matches the request made in isStoragePermissionGranted.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            });
        }

        final EditText edtStorageTopSearchFilter1 = ((EditText)getView().findViewById(R.id.edtStorageTopSearchFilter1));
        // The filter is emptied before the watcher is attached, so this reset does not trigger a
        // listing.
        edtStorageTopSearchFilter1.setText("");
        edtStorageTopSearchFilter1.addTextChangedListener(new TextWatcher() {
            // Each user edit relists lastpath, because displaySubFoldersAndFiles reads the filter
            // text straight from this field; a programmatic clear that set filter_off is skipped
            // once and the flag is reset.
            public void afterTextChanged(Editable s) {
                if(filter_off) {
                    filter_off =false;
                    return;
                }
                displaySubFoldersAndFiles(lastpath);
                // Focus is set back on the filter after the list has been rebuilt, so typing can
                // continue.
                edtStorageTopSearchFilter1.requestFocus();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        ImageView imgStorageTopSearchClear = ((ImageView)getView().findViewById(R.id.imgStorageTopSearchClear1));
        imgStorageTopSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtStorageTopSearchFilter1.setText("");
                // Lists lastpath again with the now empty filter.
                displaySubFoldersAndFiles(lastpath);
            }
        });
	}


    /**
     * On API 23 and above it checks the runtime WRITE_EXTERNAL_STORAGE grant. When the grant is
     * missing it starts the request with code 1 and returns false right away, without waiting for
     * the answer. Below API 23 it returns true without any check.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                FileLog.v("sqlitemaster","init:storage sdcard permission granted");
                return true;
            } else {

                FileLog.v("sqlitemaster","init:storage sdcard permission requesting");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Handles the answer to the storage request; only the first result is checked. A grant hides
     * the notice and lists lastpath. A denial, or an empty result array from a cancelled request,
     * leaves the notice visible. permissions[0] is read only inside the non-empty branch.
     */
    public void onRequestPermissionsResult1(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        TextView txtStorageSDCardPermission = ((TextView)getView().findViewById(R.id.txtStorageSDCardPermission));

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FileLog.v("sqlitemaster","init:storage sdcard permission(allow): "+permissions[0]+" was "+grantResults[0]);
            txtStorageSDCardPermission.setVisibility(View.GONE);

            displaySubFoldersAndFiles(lastpath);
        }
        else {
            txtStorageSDCardPermission.setVisibility(View.VISIBLE);
            FileLog.v("sqlitemaster","init:storage sdcard permission(denied)");
        }
    }

    /**
     * Reloads the history from the file in the app data folder into the static
     * SQLiteMaster.history before editing it, and does this even when curr is empty. Empty and
     * duplicate entries are ignored. The oldest entry is dropped only when the size is above 10
     * before the add, so the list can reach 11: size 11, remove, 10, add, 11. The whole list is
     * then written back.
     */
    public void addInHistory(String curr){
        String appname=Utils.getAppDataFolder(getActivity());
        SQLiteMaster.history =Utils.getDataFromFile(appname + "/history");
        if (curr.equals(""))
            return;
        if (SQLiteMaster.history.contains(curr))
            return;
        if (SQLiteMaster.history.size()>10)
            SQLiteMaster.history.remove(0);
        SQLiteMaster.history.add(curr);

        Utils.addLines(appname+"/history",SQLiteMaster.history);
    }
	
	/**
	 * Opens DataBaseDisplay on the given path; the SHOW_DATABASE_TABLE result comes back through
	 * onActivityResult.
	 */
	public void showCurrentDatabaseTables(String currpath){
        Intent intent = new Intent(getActivity(), DataBaseDisplay.class);
        intent.putExtra("DBPATH", currpath);
        startActivityForResult(intent, SQLiteMaster.SHOW_DATABASE_TABLE);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
	}

    /**
     * Folder that another screen asks this tab to show; refresh_req uses it up.
     */
    public String reload_req_path = "";
    /**
     * One-shot flag: true means the next afterTextChanged comes from code clearing the filter and
     * must not relist.
     */
    boolean filter_off =false;

    /**
     * Acts only when a request is pending and differs from the folder shown. It quietly clears the
     * filter, switches lastpath, relists, then empties the request so repeated calls do nothing.
     */
    public void refresh_req(){
        if ( !reload_req_path.equals("") && !reload_req_path.equals(lastpath)) {
            EditText edtStorageTopSearchFilter1 = ((EditText) getView().findViewById(R.id.edtStorageTopSearchFilter1));
            if (!edtStorageTopSearchFilter1.getText().toString().equals("")) {
                filter_off =true;
                edtStorageTopSearchFilter1.setText("");
            }
            lastpath=reload_req_path;
            refresh();
            reload_req_path = "";
        }
    }

    public void refresh(){
	    displaySubFoldersAndFiles(lastpath);
    }

    /**
     * Runs for every request code (database view and note editor). It first closes and drops the
     * shared database adapter so the file is no longer held open. When the file was opened in
     * place, appdatabase is "" and nothing more happens. Otherwise YES copies the temp copy back
     * over the original path, and NO removes the temp folder.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SQLiteMaster.gdba != null) {
            SQLiteMaster.gdba.close();
            SQLiteMaster.gdba =null;
        }
        if (appdatabase.equals("")) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm application's configuration change...");
        builder.setMessage("You may have modified the app's config database. Do you want to apply the changes? Press yes to apply the change. You may need to restart that particular app to see the config changes");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.copysqlitredatabasefilesBaktoAppDirAll(appdatabase, sqliteMasterTempdb, getActivity(), "TabStorageFragment");
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getActivity(), "Changes were dismissed", Toast.LENGTH_SHORT).show();
                Utils.removeTempDbCopy(sqliMasgterTempDestPath, getActivity());
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        alertDialog.show();
    }

    /**
     * Shows RootUtils.genError with the message; "Go to Main" resets the folder to "/" and relists
     * it.
     */
    public void ErrorDisplayPath(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Notice");
        builder.setMessage("Error encountered, may be permission issue or device is not rooted. " + RootUtils.genError);
        builder.setPositiveButton("Go to Main", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                lastpath =new String("/");
                refresh();
            }
        });
        builder.setNegativeButton("Stay here", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Opens a file the app lacks direct access to by working on a copy. The original path is
     * stored for onActivityResult. The copy goes to the app temp dir plus "normalfile", and a
     * failed mkdirs aborts with a toast. When the marker file exists in the app data dir, a uid is
     * read from its listing; a context string is also read from the marker. Both go to the copy
     * helper. Text types open in the editor; other files open as a database.
     */
    public void tempcopyAndOpen(String appdatabase, String item) {
        this.appdatabase = appdatabase;
        File sqliteMasterDir;
        Utils.getAppTempDir(getActivity());
        sqliMasgterTempDestPath=Utils.getAppTempDir(getActivity())+"normalfile";
        sqliteMasterDir=new File(sqliMasgterTempDestPath);
        if(!sqliteMasterDir.exists())
            if (!sqliteMasterDir.mkdirs()) {
                Toast.makeText(getActivity(),"Error writing temp file: "+sqliMasgterTempDestPath,Toast.LENGTH_LONG).show();
                return;
            }
        // The copy keeps the item name, so the extension checks below still work on it.
        sqliteMasterTempdb=sqliMasgterTempDestPath+"/"+item;

        String dataDir=getActivity().getApplicationInfo().dataDir;
        String marker=dataDir+"/"+Utils.MARKER_FILE;

        // Stays "" when the marker file is missing, and is passed to the copy helper as is.
        String cuid = "";
        File fdr = new File(marker);
        if (fdr.exists()) {
            String stdout = RootUtils.getApplsout(getActivity(), dataDir+"/"+Utils.MARKER_FILE);
            if (stdout != null) {
                FileLog.v("sqlitemaster", "tempcopyAndOpen() 1: " + stdout);
            }
            cuid = RootUtils.getAppFileUID(stdout);
            if (cuid != null) {
                FileLog.v("sqlitemaster", "tempcopyAndOpen() 2: " + cuid);
            }
        }

        String mySeCtx =RootUtils.getAppFileContext(getActivity(), marker);
        FileLog.v("sqlitemaster", "tempcopyAndOpen() 2: mySeCtx="+mySeCtx);

        String copyerr = Utils.copysqlitredatabasefiles(appdatabase, sqliteMasterTempdb, cuid, getActivity(), mySeCtx);
        // Any non-empty error string from the copy ends the open here, with no message from this
        // method.
        if ( !copyerr.equals("")){
            return ;
        }

        String stdout = RootUtils.getApplsout(getActivity(), sqliteMasterTempdb);
        if (stdout != null) {
            FileLog.v("sqlitemaster", "storage list 0:@@\n"+stdout+"\n@@");
        }

        FileLog.v("sqlitemaster", "storage tempcopyAndOpen () 5_0: " + appdatabase);

        // The extension match is case-sensitive, so for example "NOTES.TXT" falls through to the
        // database path.
        if (item.endsWith(".xml") || item.endsWith(".prop") || item.endsWith(".txt")  || item.endsWith(".csv")) {
            showXMLFileEditor(sqliteMasterTempdb);
            return;
        }

		// Any adapter left from an earlier open is closed before the static reference is replaced.
		if (SQLiteMaster.gdba!= null)
            SQLiteMaster.gdba.close();
		SQLiteMaster.gdba = new AnyDBAdapter(getActivity());

        boolean foreignkeyenabled = Utils.conf_get_fcEnabled(getActivity());
        boolean recursive_triggers = Utils.conf_get_rtEnabled(getActivity());
        SQLiteMaster.gdba.openDataBase2(sqliteMasterTempdb, foreignkeyenabled, recursive_triggers);
		// An empty errstr means the open succeeded. History then records the original path, while
		// the viewer opens the temp copy.
		if (SQLiteMaster.gdba.errstr.equals(""))
		{
            addInHistory(appdatabase);
            showCurrentDatabaseTables(sqliteMasterTempdb);
		}
		else {
            FileLog.v("sqlitemaster","tempcopyAndOpen() 5: "+SQLiteMaster.gdba.errstr+ RootUtils.genError);
		    Toast.makeText(getActivity(), SQLiteMaster.gdba.errstr + RootUtils.genError, Toast.LENGTH_LONG).show();
            FileLog.v("sqlitemaster", "tempcopyAndOpen() 6: more on the error>>");
            // The file listing of the temp copy is logged to help diagnose why the open failed.
            String stdout1 = RootUtils.getApplsout(getActivity(), sqliteMasterTempdb);

            if (stdout1 !=null) {
                FileLog.v("sqlitemaster", "tempcopyAndOpen() 6 1: " + stdout1);
            }
            FileLog.v("sqlitemaster", "<<tempcopyAndOpen() 6: more on the error");
            // Dropping the failed adapter keeps later screens from using a database that did not
            // open.
            SQLiteMaster.gdba =null;
		}
	}

    /**
     * Opens the given path in NotepadActivity; the SHOW_NOTE_EDITOR result also passes through
     * onActivityResult, which copies the file back when a temp copy was used.
     */
    public void showXMLFileEditor(String item){
        Intent detail = new Intent();
        detail.putExtra("file", item);

        detail.setClass(getActivity(), NotepadActivity.class);
        startActivityForResult(detail, SQLiteMaster.SHOW_NOTE_EDITOR);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }


     /**
      * Rebuilds the path bar from the folder path. Splitting "/sdcard/db" on the separator gives
      * "", "sdcard", "db", which becomes the prefixes "/", "/sdcard", "/sdcard/db". Each prefix
      * becomes a clickable label showing its last segment, with an arrow between labels, and the
      * bar is then scrolled to its right end.
      */
     public void displayPathsOnTopBar(String sdcardDir) {
        String []items = sdcardDir.split(File.separator);
        mTabParentNodes.clear();
        if (items.length >0) {
            String path = "";
            for(int i=0; i<items.length; i++) {
                // The first item is always the empty string before the leading slash, so i == 0
                // adds "/" and i == 1 must append without another slash to give "/sdcard" and not
                // "//sdcard".
                if ( i == 1 )
                    path += items[i];
                else
                    path += "/" + items[i];
                mTabParentNodes.add(path);
            }
        }
        else {
            mTabParentNodes.add("/");
        }

        llFileNodes = ((LinearLayout)getView().findViewById(R.id.llFileNodes));
        llFileNodes.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        for (int i = 0; i< mTabParentNodes.size(); i++) {
           String strFullPathname= mTabParentNodes.get(i);
            String strPathname ="";
            // The label is the last segment; "/" splits to nothing and is shown as "/".
            String []pathItems = strFullPathname.split(File.separator);
            if (pathItems.length > 0)
                strPathname = pathItems[pathItems.length-1];
            else
                strPathname = "/";

            TextView tvPathNode =new TextView(getActivity());
            tvPathNode.setText(strPathname);
            tvPathNode.setTextColor(Color.WHITE);
            tvPathNode.setAlpha(0.6f);
            tvPathNode.setGravity(Gravity.CENTER);

            tvPathNode.setTextSize(18);
            tvPathNode.setTypeface(null, Typeface.NORMAL);
            if (strPathname.length() ==1) //wider padding for single-character nodes such as the root slash
                tvPathNode.setPadding(30,15,30,15);
            else
                tvPathNode.setPadding(20,15,20,15);

            tvPathNode.setLayoutParams(lp);
            // The tag holds the full prefix path so the click listener knows which folder to open.
            tvPathNode.setTag(strFullPathname);

            TypedValue outValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true);
            tvPathNode.setClickable(true);
            tvPathNode.setBackgroundResource(outValue.resourceId);

            llFileNodes.addView(tvPathNode);
            // The last label is the current folder, so it is drawn at full opacity with no arrow
            // after it.
            if (i == mTabParentNodes.size()-1) {
                tvPathNode.setAlpha(1.0f);
            }
            else {

                ImageView imgView =new ImageView(getActivity());
                imgView.setImageResource(R.drawable.ic_keyboard_arrow_right_blue_24dp);
                imgView.setColorFilter(Color.WHITE);
                imgView.setPadding(0,15,0,15);
                imgView.setLayoutParams(lp);
                imgView.setAlpha(0.6f);
                llFileNodes.addView(imgView);
            }

            //add on-click event
            tvPathNode.setOnClickListener(new View.OnClickListener() {
                // Clicking a label quietly clears any filter text and lists that prefix folder;
                // exceptions are swallowed so a failed listing leaves the screen as it was.
                public void onClick(View v) {

                    String dirpath = (String)v.getTag();

                    try {
                        EditText edtStorageTopSearchFilter1 = ((EditText)getView().findViewById(R.id.edtStorageTopSearchFilter1));
                        if (!edtStorageTopSearchFilter1.getText().toString().equals("")) {
                            filter_off =true;
                            edtStorageTopSearchFilter1.setText("");
                        }
                        displaySubFoldersAndFiles(dirpath);
                    }
                    catch(Exception ee) {
                    }
                }
            });
        }

        hvFileNodes = ((HorizontalScrollView)getView().findViewById(R.id.hvFileNodes));
        // Labels added just now have no width until the next layout pass, so the one-shot listener
        // repeats the scroll once llFileNodes has been measured and then removes itself.
        hvFileNodes.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        hvFileNodes.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                hvFileNodes.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                hvFileNodes.scrollTo(llFileNodes.getWidth(), 0);
            }
        });
     }

    /**
     * False until the first listing completes; it gates the spring animations.
     */
    boolean inited =false;

    /**
     * Hides the list and shows the empty card, animating the card only after the first listing.
     */
    public void hide_files_show_empty(){

        LinearLayout llFileView = ((LinearLayout)getView().findViewById(R.id.llFileView));
        llFileView.setVisibility(View.GONE);
        LinearLayout llrStorageFileInfEmpty = ((LinearLayout)getView().findViewById(R.id.llrStorageFileInfEmpty));
        llrStorageFileInfEmpty.setVisibility(View.VISIBLE);

        CardView cardStorageFileInfEmpty = ((CardView)getView().findViewById(R.id.cardStorageFileInfEmpty));
        if (inited)
            UtilsAnimation.startSpringAnimation(cardStorageFileInfEmpty, SpringAnimation.Y, 0f, 100f, 50f, 0.75f);
    }

    /**
     * Shows the list and hides the empty card, with the same first-listing rule for the animation.
     */
    public void show_files_hide_empty(){

        LinearLayout llrStorageFileInfEmpty = ((LinearLayout)getView().findViewById(R.id.llrStorageFileInfEmpty));
        llrStorageFileInfEmpty.setVisibility(View.GONE);
        LinearLayout llFileView = ((LinearLayout)getView().findViewById(R.id.llFileView));
        llFileView.setVisibility(View.VISIBLE);

        RecyclerView rcvStorageFiles = ((RecyclerView)getView().findViewById(R.id.rclFileView));
        if (inited)
            UtilsAnimation.startSpringAnimation(rcvStorageFiles, SpringAnimation.Y, 0f, 100f, 50f, 0.75f);

    }

	/**
	 * Lists rootpath: reads and lowercases the filter text, builds a new adapter for the path and
	 * filter, and reads its item count right away to choose between the list and the empty card.
	 * It then saves the path to config and lastpath even when the folder is empty, rebuilds the
	 * path bar, rebinds the add-database button, and marks the fragment as inited.
	 */
	public void displaySubFoldersAndFiles(String rootpath) {
	    RecyclerView rcvStorageFiles = ((RecyclerView)getActivity().findViewById(R.id.rclFileView));

        String strsearch = ((EditText)getActivity().findViewById(R.id.edtStorageTopSearchFilter1)).getText().toString();
        strsearch = strsearch.toLowerCase();
		gfadapter = new FileExplorerAdapter(getActivity(), this, rootpath, strsearch,  rcvStorageFiles);


        rcvStorageFiles.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcvStorageFiles.setAdapter(gfadapter);

        if (gfadapter.getItemCount() ==0) {
            hide_files_show_empty();
        }
        else {
            show_files_hide_empty();
            gfadapter.notifyDataSetChanged();
        }


        Utils.conf_set_lastpath(rootpath,getActivity());
        lastpath =rootpath;

        displayPathsOnTopBar(rootpath);


        CardView cardfab_add_newdb = ((CardView)getView().findViewById(R.id.cardfab_add_newdb));
        cardfab_add_newdb.setTag(this);
        final TabStorageFragment storageFG =this;
        cardfab_add_newdb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DisplayNewDBPath frag = new DisplayNewDBPath() ;
                frag.fg =  storageFG;
                // The static dbpath is read from lastpath at click time, so the dialog targets
                // whatever folder is shown at that moment.
                DisplayNewDBPath.dbpath =lastpath;
                frag.show(getActivity().getSupportFragmentManager(), "fragment_edit_name");
            }
        });
        inited =true;
    }


    /**
     * Handles a tap on a list item. Folders are listed. A non-folder that isDirectory fills with a
     * path raises the error dialog. A file missing read or write access goes through the temp-copy
     * route. Anything else is opened in place. The root "/" skips the read check.
     */
    public void loadSubFolderItems(int pos) {
        final String item = gfadapter.getPath(pos);
        final String dbfile = gfadapter.getFullPath(pos);
        StringBuffer dirabsnormalpath = new StringBuffer("");

        boolean readpermission = true;
        if(!dbfile.equals("/") && !Utils.hasReadPermission(dbfile, getActivity()))
            readpermission = false;
        // isDirectory also writes a path into dirabsnormalpath; a non-empty value on a non-folder
        // selects the error branch below.
        if (gfadapter.isDirectory(dbfile, dirabsnormalpath)) {
            EditText edtStorageTopSearchFilter1 = ((EditText)getView().findViewById(R.id.edtStorageTopSearchFilter1));
            if (!edtStorageTopSearchFilter1.getText().toString().equals("")) {
                filter_off =true;
                edtStorageTopSearchFilter1.setText("");
            }
            displaySubFoldersAndFiles(dbfile);
        } else if (!dirabsnormalpath.toString().equals("")) {
            ErrorDisplayPath();
        }



        //will be used as default viewer;sqliteMasterTempdb will be copied back on exit
        else if (!Utils.hasWritePermission(dbfile)  || !readpermission )
			{
                String tempdir = Utils.getAppTempDir(getActivity());
                FileLog.v("sqlitemaster", "TabStorage(no perm): " + dbfile);
                // A file that is neither a SQLite database nor one of the four text extensions is
                // refused with a toast; otherwise it is opened through tempcopyAndOpen.
                if (!RootUtils.isSQLIiteDB(item, dbfile, tempdir, getActivity())) {
                    if (item.endsWith(".xml") || item.endsWith(".prop") || item.endsWith(".txt") || item.endsWith(".csv")) {
                        tempcopyAndOpen(dbfile, item);
                        return;
                    }
                    Toast.makeText(getActivity().getApplicationContext(), dbfile + " is not a sqlite database/xml/txt/conf/csv file. Open failed.", Toast.LENGTH_LONG).show();
                } else {
                    tempcopyAndOpen(dbfile, item);

                }
				return;
			}


        //User has permission to open this  on normal file manager
        //allow file modification using this device itself
        else {
            // Clearing these paths tells onActivityResult that no temp copy has to be copied back.
            appdatabase = "";
            sqliMasgterTempDestPath = "";
            FileLog.v("sqlitemaster", "TabStorage(has perm): opening " + dbfile);
            if (item.endsWith(".xml") || item.endsWith(".prop") || item.endsWith(".txt") || item.endsWith(".csv")) {
                showXMLFileEditor(dbfile);
                return;
            }

            SQLiteMaster.gdba = new AnyDBAdapter(getActivity().getApplicationContext());

            boolean foreignkeyenabled = Utils.conf_get_fcEnabled(getActivity());
            boolean recursive_triggers = Utils.conf_get_rtEnabled(getActivity());

            android.database.sqlite.SQLiteDatabase gdbaret = SQLiteMaster.gdba.openDataBase2(dbfile, foreignkeyenabled, recursive_triggers);
            // A null database, a null errstr or a non-empty errstr all count as failure; an empty
            // message is replaced so the dialog always shows some reason.
            if (gdbaret == null || SQLiteMaster.gdba.errstr == null || !SQLiteMaster.gdba.errstr.equals("")) {

                if (SQLiteMaster.gdba.errstr == null || SQLiteMaster.gdba.errstr.equals(""))
                    SQLiteMaster.gdba.errstr = "unknown error while opening database " + dbfile;

                Utils.msgbox("Opening DB (read/write) failed", SQLiteMaster.gdba.errstr + ". If this is file permission related error, try read only mode, long press .. on the database and select open read only. or use a file manager to change its permission as r/w.", getActivity(), false);
                FileLog.v("sqlitemaster", "Opening DB (read/write) failed " + SQLiteMaster.gdba.errstr);
                SQLiteMaster.gdba = null;
            } else {
                addInHistory(dbfile);
                showCurrentDatabaseTables(dbfile);
            }
        }
		
	}
	
	/**
	 * Restores the last listed folder from config here; onActivityCreated lists it once permission
	 * is granted.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_storage, container, false);


		lastpath =Utils.conf_get_lastpath(getActivity());
        
		return rootView;
	}

	/**
	 * Asks for confirmation before deleting. After a successful delete of a non-text file, the
	 * -journal, -shm and -wal files with the same name are deleted too, and the results of those
	 * deletes are ignored. The row is removed through the index the adapter returns, the empty
	 * card is shown if nothing is left, and the path is removed from history. A failed delete only
	 * shows a toast and leaves the list as it is.
	 */
	public void deleteDatabase(final String dbfile, final int pos){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm Database deletion");
        builder.setMessage("Do you really want to delete this database "+ dbfile + " ??? It may be important for you!");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (new File(dbfile).delete()) {
                    if (!(dbfile.endsWith(".xml") || dbfile.endsWith(".prop") || dbfile.endsWith(".txt") || dbfile.endsWith(".csv"))) {
                        new File(dbfile + "-journal").delete();
                        new File(dbfile + "-shm").delete();
                        new File(dbfile + "-wal").delete();
                    }
                    int index = gfadapter.removeItem(pos);

                    if (gfadapter.getItemCount() ==0)
                        hide_files_show_empty();
                    else
                        gfadapter.notifyItemRemoved(index);
                    Utils.deleteFromHistory(dbfile, getActivity());
                }
                else {
                    Toast.makeText(getActivity(), "Error: file "+dbfile+" is not deleted.", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        alertDialog.show();
    }

    /**
     * After a 700 ms delay it updates the list on the UI thread. When the list was empty the empty
     * card is showing, so the adapter's folder is fully relisted. Otherwise the file is appended
     * and scrolled into view, and an index of -1 from the adapter leaves the list unchanged.
     */
    public void addItemToEnd(final String filename) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gfadapter.getItemCount() ==0)
                            displaySubFoldersAndFiles(gfadapter.curroot);
                        else {
                            int index =gfadapter.addItemToEnd(filename);
                            if (index !=-1) {
                                gfadapter.notifyItemInserted(index);
                                RecyclerView rcvStorageFiles = ((RecyclerView) getView().findViewById(R.id.rclFileView));
                                rcvStorageFiles.scrollToPosition(index);
                            }
                        }
                    }
                });
            }
        }, 700);
    }

    /**
     * The path comes from the position stored in the view tag, while pos is passed on only to
     * deleteDatabase; "/data" gets no menu. Open works like the in-place branch of
     * loadSubFolderItems but skips the permission checks. Read-only open uses
     * openDataBase2ReadOnly and does not add to history. Delete refuses folders.
     */
    public void showDataBaseMorePopUp(View v, final int pos) {
        Integer cint = (Integer)v.getTag();
        final String filename = gfadapter.getFullPath(cint.intValue());
        if (filename.equals("/data"))
            return;

        PopupMenu popup = new PopupMenu(getActivity(), v);

        MenuInflater popupMenuInflater = popup.getMenuInflater();
        popupMenuInflater.inflate(R.menu.menudatabasemainops, popup.getMenu());


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                StringBuffer dirabsnormalpath = new StringBuffer("");
                switch (menuItem.getItemId()) {
                    case R.id.menu_open:
                        // Folders are listed whichever menu item is chosen, except delete.
                        if (gfadapter.isDirectory(filename, dirabsnormalpath)) {
                            displaySubFoldersAndFiles(filename);
                        }
                        else {
                            FileLog.v("sqlitemaster", "TabStorage: opening " + filename);
                            appdatabase = "";
                            sqliMasgterTempDestPath = "";

                            if (filename.endsWith(".xml") || filename.endsWith(".prop") || filename.endsWith(".txt") || filename.endsWith(".csv")) {
                                showXMLFileEditor(filename);
                                return true;
                            }

                            SQLiteMaster.gdba = new AnyDBAdapter(getActivity().getApplicationContext());

                            boolean foreignkeyenabled = Utils.conf_get_fcEnabled(getActivity());
                            boolean recursive_triggers = Utils.conf_get_rtEnabled(getActivity());

                            android.database.sqlite.SQLiteDatabase gdbaret = SQLiteMaster.gdba.openDataBase2(filename, foreignkeyenabled, recursive_triggers);
                            if (gdbaret == null || SQLiteMaster.gdba.errstr == null || !SQLiteMaster.gdba.errstr.equals("")) {


                                if (SQLiteMaster.gdba.errstr == null || SQLiteMaster.gdba.errstr.equals(""))
                                    SQLiteMaster.gdba.errstr = "unknown error while opening database " + filename;

                                Utils.msgbox("Opening DB (read/write) failed", SQLiteMaster.gdba.errstr + ". If this is file permission related error, try read only mode, long press .. on the database and select open read only. or use a file manager to change its permission as r/w.", getActivity(), false);
                                FileLog.v("sqlitemaster", "Opening DB (read/write) failed " + SQLiteMaster.gdba.errstr);
                                SQLiteMaster.gdba = null;
                            } else {
                                addInHistory(filename);
                                showCurrentDatabaseTables(filename);
                            }
                        }
                        return true;

                    case R.id.menu_open_readonly:
                        if (gfadapter.isDirectory(filename, dirabsnormalpath)) {
                            displaySubFoldersAndFiles(filename);
                        } else {
                            FileLog.v("sqlitemaster", "TabStorage: opening as readonly " + filename);
                            appdatabase = "";
                            sqliMasgterTempDestPath = "";

                            if (filename.endsWith(".xml") || filename.endsWith(".prop") || filename.endsWith(".txt") || filename.endsWith(".csv")) {
                                showXMLFileEditor(filename);
                                return true;
                            }
                            SQLiteMaster.gdba = new AnyDBAdapter(getActivity().getApplicationContext());
                            // Read-only open skips the foreign key and recursive trigger settings
                            // that the read/write paths pass in.
                            android.database.sqlite.SQLiteDatabase gdbaret = SQLiteMaster.gdba.openDataBase2ReadOnly(filename);
                            if (gdbaret == null || SQLiteMaster.gdba.errstr == null || !SQLiteMaster.gdba.errstr.equals("")) {
                                if (SQLiteMaster.gdba.errstr == null || SQLiteMaster.gdba.errstr.equals(""))
                                    SQLiteMaster.gdba.errstr = "unknown error while opening database " + filename;

                                Utils.msgbox("Opening DB (readonly mode) failed", SQLiteMaster.gdba.errstr, getActivity(), false);
                                FileLog.v("sqlitemaster", "Opening DB (readonly mode) failed " + SQLiteMaster.gdba.errstr);
                                SQLiteMaster.gdba = null;
                            } else
                                showCurrentDatabaseTables(filename);
                        }
                        return true;

                    case R.id.menu_delete:
                        // Only files can be deleted from this menu; a folder gets a toast and
                        // stays.
                        if (gfadapter.isDirectory(filename, dirabsnormalpath)) {
                                Toast.makeText(getActivity().getApplicationContext(), "This application allows deleting database file only for safety", Toast.LENGTH_LONG).show();
                        } else
                            deleteDatabase(filename,pos);
                        return true;

                }
                return true;
            }
        });
        popup.show();
    }
}
