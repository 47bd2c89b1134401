/*
 * Shows a full-size, transparent dialog, anchored bottom-right, that asks for a name and creates a
 * SQLite database file in the folder held in the static dbpath. Clicking the create card joins
 * dbpath and the typed name. It refuses an empty name or an existing file, then calls
 * AnyDBAdapter.createDataBase with the foreign-key setting read through Utils. On success a
 * checkbox animation plays, and after two delays the soft keyboard is hidden, the name is appended
 * to the list in fg, and the dialog closes. Callers set dbpath, and fg if wanted, before the
 * create card is clicked.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.github.lguipeng.library.animcheckbox.AnimCheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * DisplayNewDBPath is a Dialog Fragment used to display Create New database view
 */

public class DisplayNewDBPath extends DialogFragment {
    EditText gnewDB = null;
    CardView cardNewDBCreate = null;
    String err = null;
    /**
     * Static, so the name set on click is still there when the delayed dismissal reads it. It
     * holds only the file name, not the full path.
     */
    public static String dbname = "";
    /**
     * Target folder, set from outside before use; the root folder "/" is joined without doubling
     * the slash.
     */
    public static String dbpath = "";
    /**
     * Gets the new name through addItemToEnd after a successful create; when null, no list is
     * updated.
     */
    public TabStorageFragment fg = null;
    List<View> views = new ArrayList<>();

    /**
     * Host activity, cleared in onDetach; the delayed runnables test it so that they do nothing
     * once the dialog is detached.
     */
    Activity mListener = null;

    public DisplayNewDBPath() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the hosting context to be an Activity.
        mListener = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = 0;
        setStyle(style, theme);
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_newdb, container);

        cardNewDBCreate = (CardView) view.findViewById(R.id.cardNewDBCreate);
        gnewDB = (EditText) view.findViewById(R.id.edtNewDBName);

        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        cardNewDBCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View v = view.getRootView();
                if(v != null) {
                    dbname = gnewDB.getText().toString();
                    if(dbname.isEmpty()) {
                        Toast.makeText(v.getContext(), "Empty database name!", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                boolean fkeyenabled;

                AnyDBAdapter dba = new AnyDBAdapter(v.getContext());

                String newdbpath = dbpath;
                // The root gives "/name"; any other folder is joined with a slash, e.g.
                // "/sdcard/db" and "a.db" give "/sdcard/db/a.db".
                if (newdbpath == "/")  {
                    newdbpath = "/"+dbname;
                } else  {
                    newdbpath = dbpath+"/"+dbname;
                }

                File f = new File(newdbpath);
                // Any existing file or folder at that path stops creation, so nothing is
                // overwritten.
                if (f.exists())  {
                    Toast.makeText(v.getContext(),
                            "A file "+newdbpath +" or database already exists!. Please provide a new  name.",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                fkeyenabled = Utils.conf_get_fcEnabled(mListener);
                // A null result means success; otherwise the returned text is shown as the SQLite
                // error, and the adapter is closed only on success.
                err = dba.createDataBase (newdbpath, fkeyenabled);
                if (err == null)  {
                    dba.close();

                    showSuccessAnimation();
                } else {
                    Toast.makeText(v.getContext(),
                            "Error creating new database " + newdbpath + ", error from sqlite=[" + err + "]",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        views.add(view.findViewById(R.id.textNewDBTitle));
        views.add(view.findViewById(R.id.textNewDBPath));
        views.add(view.findViewById(R.id.edtNewDBName));
        views.add(view.findViewById(R.id.cardNewDBCreate));

        return view;
    }

    /**
     * Shows and checks the animated checkbox, then after 1200 ms runs showSuccessDismiss on the UI
     * thread, unless the activity has detached by then.
     */
    public void showSuccessAnimation() {
        Handler h = new Handler();
        AnimCheckBox acb = ((AnimCheckBox)getDialog().findViewById(R.id.checkCreateDb));
        acb.setVisibility(View.VISIBLE);
        acb.setChecked(true);
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                mListener.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSuccessDismiss();
                    }
                });
            }
        }, 1200);
    }

    /**
     * Hides the keyboard for the focused view, then after 1000 more ms (about 2.2 s after success
     * in all) appends dbname to fg and dismisses.
     */
    public void showSuccessDismiss() {
        Handler h = new Handler();
        // Hide the soft keyboard before the dialog is dismissed.
        InputMethodManager imm = (InputMethodManager) mListener.getSystemService(getActivity().INPUT_METHOD_SERVICE);
        View v = getDialog().getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }


        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                mListener.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fg != null) {
                            fg.addItemToEnd(dbname);
                        }
                        dismiss();
                    }
                });
            }
        }, 1000);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // With no dialog window there is nothing to animate, so the window animation is skipped.
        if (getDialog() == null) {
            return;
        }
        getDialog().getWindow().
                setWindowAnimations(R.style.DialogAnimation);
    }
}
