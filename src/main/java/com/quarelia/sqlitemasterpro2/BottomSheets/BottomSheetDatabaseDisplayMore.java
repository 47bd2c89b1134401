/*
 * Shows a bottom sheet of actions for one database item and hands each tap to the listener given
 * in setParams. setParams must run first, because onCreateView inflates the layout it names and
 * uses the item type to choose which rows to show. Taps only forward to the listener; the sheet
 * does no work itself.
 */
package com.quarelia.sqlitemasterpro2.BottomSheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarelia.sqlitemasterpro2.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetDatabaseDisplayMore extends BottomSheetDialogFragment {
    /**
     * Set only through setParams and never restored, so a recreated sheet has none and relies on
     * the early dismiss in onCreateView.
     */
    IBottomSheetDatabaseDisplayMore mListener;
    /**
     * The layout must contain all five action rows and popupMoreDatabaseTxt2, because each
     * findViewById result is used without a null check.
     */
    int resource;
    String mItemType=null;
    /**
     * Must be called before the sheet is shown; a sheet the system recreates without it (e.g. on
     * rotation) dismisses itself in onCreateView.
     */
    public void setParams(IBottomSheetDatabaseDisplayMore listener,int resId,String databaseItemType){
        mListener=listener;
        resource=resId;
        mItemType =databaseItemType;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        if (mItemType == null) {
            dismiss();
            return null;
        }
        View view=inflater.inflate(resource, container, false);

        view.findViewById(R.id.popupDatabaseDisplayLLAddtbl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetCreateNewTable();
            }
        });
        // Held in a local so the same row can be hidden below when the item is a view.
        View viewImport= view.findViewById(R.id.popupDatabaseDisplayLLImportCSV);
        viewImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetImportFromCSV();
            }
        });
        view.findViewById(R.id.popupDatabaseDisplayLLExport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetExportToCSV();
            }
        });
        view.findViewById(R.id.popupDatabaseDisplayLLScheduleexport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetScheduleAnExport();
            }
        });
        view.findViewById(R.id.popupDatabaseDisplayLLQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetQueryManager();
            }
        });
        // The null check above makes this call safe to reach; only the exact string "view" hides
        // the import row and its text, and any other type shows all five actions.
        if (mItemType.equals("view")){
            //Remove import on views as it is is not possible
            viewImport.setVisibility(View.GONE);
            view.findViewById(R.id.popupMoreDatabaseTxt2).setVisibility(View.GONE);
        }

        return view;
    }
}
