/*
 * Dialog that shows the app name and the version name read through Utils, with no title bar.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * About box: the app's name and version.
 */
public class DisplayAbout extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built; 0 keeps the default theme
        // for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into the dialog's container, and its root holds both labels
        // looked up below.
        View rootView = inflater.inflate(R.layout.activity_about, container);

        TextView txtAboutAppName = (TextView) rootView.findViewById(R.id.txtAboutAppName);
        TextView txtAboutVersion = (TextView) rootView.findViewById(R.id.txtAboutVersion);
        txtAboutAppName.setText(R.string.app_name);
        txtAboutVersion.setText("Version " + Utils.getAppVersionName(getActivity()));

        return rootView;
    }
}
