/*
 * Lets the user browse folders, starting at the rootpath intent extra, through a FilePickerAdapter
 * that also receives the filetypes extra. It returns the chosen path to the caller as the path
 * result extra. Tapping a folder refills the same adapter for that folder and updates currootpath
 * and the header. Tapping a file returns its full path at once, while the OK card returns the
 * current folder. Back and the home button close the screen without setting a result.
 */
package com.quarelia.sqlitemasterpro2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.quarelia.sqlitemasterpro2.util.UtilTheme;

import java.util.ArrayList;

public class DisplayFileExplorer extends AppCompatActivity {
    /**
     * Holds the entries of the folder being shown and is refilled in place as the user navigates.
     */
    FilePickerAdapter gfadapter = null;
    /**
     * The folder currently on screen; the OK handler and the item handler both read it, and the
     * item handler also updates it.
     */
    String currootpath                                                          = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilTheme.setCurrentTheme(this);
        setContentView(R.layout.activity_fileexplorer);

        // Set Action Bar
        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ab.setElevation(0);
        ab.setCustomView((ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_filepicker, null));

        // Keep the soft keyboard hidden on launch
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Extract parameters from intent
        Intent intent = getIntent();
        // The list is handed to the adapter along with the starting folder.
        ArrayList<String> filetypes = intent.getStringArrayListExtra("filetypes");
        String rootpath = intent.getStringExtra("rootpath");

        // Set path in the top TextView
        TextView txtTopPath = (TextView) findViewById(R.id.txtFXPath);
        txtTopPath.setText("Path: " + rootpath);

        currootpath = rootpath;

        // populate the main listview
        ListView lvFXExplorer = (ListView) findViewById(R.id.listFXExplorer);
        gfadapter = new FilePickerAdapter(this, rootpath, filetypes);
        lvFXExplorer.setAdapter(gfadapter);

        // Display a message if any
        String szMsgText = intent.getStringExtra("message");
        TextView txtMessage = (TextView) findViewById(R.id.txtFXMessage);
        if (szMsgText != null)
            txtMessage.setText(szMsgText);
        else
            txtMessage.setText("");

        // OK Button - Return current root path and finish this activity
        CardView cardFXOK = (CardView) findViewById(R.id.cardFXOK);
        cardFXOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Makes the returned folder end in a slash, so callers can append a file name
                // directly. For example, /sdcard/Download becomes /sdcard/Download/, while
                // /sdcard/Download/ and / stay unchanged.
                if (!currootpath.equals("/") && !currootpath.endsWith("/"))
                    currootpath = currootpath + "/";
                returnIntent.putExtra("path", currootpath);
                setResult(RESULT_OK, returnIntent);
                finish();
                // Called right after finish() so this animation replaces the default closing
                // transition.
                overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
            }
        });

        // Set click handler on listview items
        lvFXExplorer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String strItemFullPath = new String();
                boolean bDir = false;

                // The .. entry resolves to the parent of the current folder; every other entry
                // resolves to its full path.
                if (gfadapter.getPath(i) == "..")
                    strItemFullPath = gfadapter.getParentOfCurrentRoot();
                else
                    strItemFullPath = gfadapter.getFullPath(i);


                // The folder check runs on the resolved path, so .. moves upward like any other
                // folder.
                bDir = gfadapter.isDirectory(strItemFullPath);
                if (bDir) {
                    currootpath = strItemFullPath;
                    // Directory, repopulate the listview
                    gfadapter.buildData(strItemFullPath);
                    gfadapter.notifyDataSetChanged();

                    // Update the top TextView path text
                    TextView txtTopPath = (TextView) findViewById(R.id.txtFXPath);
                    txtTopPath.setText("Path: " + strItemFullPath);

                } else {
                    // A file has been selected, return its full path and finish this activity
                    Intent returnIntent = new Intent();
                    // A file path is returned as is, without the trailing slash the OK card adds
                    // to folders.
                    returnIntent.putExtra("path", strItemFullPath);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // Home is routed through onBackPressed, and the call still falls through to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult gives the caller RESULT_CANCELED and no path extra.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
        return;
    }
}
