/*
 * A dialog that asks for a file name and moves the file at curBlobFilePath to the external storage
 * root under that name, then optionally opens it. setOptions supplies the source path and the open
 * flag, and the export click handler reads both. Pressing txtBlobExport copies the file first,
 * then deletes the source, then reports the result and, if asked, opens the new copy.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarelia.sqlitemasterpro2.util.UtilsFile;

public class DisplayBlobExportFileName extends DialogFragment {

    TextView txtBlobExport = null;
    EditText edtBlobNewFileName = null;
    String curBlobFilePath = "";
    boolean openAsWell = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Sets the source path and whether to open the exported copy. Call it before the user can
     * press export, because the click handler reads both fields.
     */
    void setOptions(String filePath, boolean OpenAsWell) {
        curBlobFilePath = filePath;
        openAsWell = OpenAsWell;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_blobexportfilename, container);

        txtBlobExport = (TextView) rootView.findViewById(R.id.txtBlobExport);
        edtBlobNewFileName = (EditText) rootView.findViewById(R.id.edtBlobNewFileName);

        // Selecting all on focus lets the first keystroke replace whatever text the field already
        // holds.
        edtBlobNewFileName.setSelectAllOnFocus(true);

        // Shows the soft keyboard as soon as the dialog opens, ready for the file name.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        txtBlobExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View rootView = v.getRootView();
                if (rootView == null)
                    return;

                String fileName = edtBlobNewFileName.getText().toString();
                if (fileName.isEmpty()) {
                    Toast.makeText(rootView.getContext(), "Empty database name!", Toast.LENGTH_LONG).show();
                } else {
                    // The target is the external storage root plus the typed name, so report.pdf
                    // becomes <root>/report.pdf. A name containing slashes points into subfolders
                    // of that root.
                    String depositFileName = Environment.getExternalStorageDirectory().toString() + "/" + fileName;
                    try {
                        UtilsFile.copyFile(curBlobFilePath, depositFileName);
                    } catch (Exception e) {
                        Toast.makeText(rootView.getContext(), "Export failed: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        // If the copy fails, the source file is left untouched and the dialog
                        // closes.
                        dismiss();
                        return;
                    }

                    try {
                        // Deleting the source only after a successful copy turns the export into a
                        // move.
                        UtilsFile.DeleteRecursive(curBlobFilePath);
                    } catch (Exception ee1) {
                        // When the delete throws, the copy already exists, but no success message
                        // is shown and the file is not opened.
                        dismiss();
                        return;
                    }

                    Toast.makeText(rootView.getContext(), "Exported to " + depositFileName, Toast.LENGTH_LONG).show();

                    if (openAsWell) {
                        UtilsFile.openFileWithApp(rootView.getContext(), depositFileName);
                    }

                    dismiss();
                }
            }
        });

        return rootView;
    }
}
