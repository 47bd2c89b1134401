/*
 * Shows the app's general options sheet: settings, email, rating, about, a palette of action bar
 * themes and a Pro theme entry. The host activity is the listener, captured in onAttach and
 * cleared in onDetach. onCreateView runs between those two, so it can call the host directly.
 * Every row and swatch only forwards its tap to the host, and each colour swatch passes a theme
 * name string to BottomSheetSelectTheme. The host must implement IBottomSheetMainFragments,
 * because onCreateView calls isLightVersion on the listener without checking it.
 */
package com.quarelia.sqlitemasterpro2.BottomSheets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarelia.sqlitemasterpro2.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetMoreOptions extends BottomSheetDialogFragment{
    /**
     * Theme name sent by the black swatch. It follows the same "CustomActionBarTheme" plus
     * upper-case colour pattern as the literal names passed by the other swatches.
     */
    public static final String CUSTOMTHEMEBLACK = "CustomActionBarThemeBLACK";
    public static final String CUSTOMTHEMEBLACKMSG = "BLACK THEME";
    /**
     * Listener taken from the host context; it stays null when the host does not implement the
     * interface.
     */
    IBottomSheetMainFragments mListener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that fails this check leaves mListener null, and the isLightVersion call in
        // onCreateView then throws a NullPointerException.
        if(context instanceof IBottomSheetMainFragments){
            mListener=(IBottomSheetMainFragments)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference once detached keeps the sheet from holding on to the activity
        // after the two are separated.
        mListener=null;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view;
        view=inflater.inflate(R.layout.popup_moreitems, container, false);

        view.findViewById(R.id.popupMoreLLSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetChangeSettings();
            }
        });

        view.findViewById(R.id.popupMoreLLEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetEmailUs();
            }
        });

        view.findViewById(R.id.popupMoreLLRateit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetRateIt();
            }
        });

        view.findViewById(R.id.popupMoreLLAboutMe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetAboutMe();
            }
        });

        // Each swatch sends its theme name unchanged, built as "CustomActionBarTheme" plus the
        // colour in capitals; for example, the red swatch sends "CustomActionBarThemeRED". The
        // host must recognise these exact strings.
        view.findViewById(R.id.imgPopupMoreLLColorRED).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeRED");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorPINK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemePINK");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorPURPLE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemePURPLE");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorDEEPPURPLE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeDEEPPURPLE");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorINDIGO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeINDIGO");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorBLUE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeBLUE");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorLIGHTBLUE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeLIGHTBLUE");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorCYAN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeCYAN");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorTEAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeTEAL");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorGREEN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeGREEN");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorLIGHTGREEN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeLIGHTGREEN");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorLIME).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeLIME");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorYELLOW).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeYELLOW");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorAMBER).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeAMBER");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorORANGE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeORANGE");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorDEEPORANGE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeDEEPORANGE");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorBROWN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeBROWN");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorGREY).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeGREY");
            }
        });
        view.findViewById(R.id.imgPopupMoreLLColorBLUEGREY).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme("CustomActionBarThemeBLUEGREY");
            }
        });
        // The Pro theme image and its label below both call BottomSheetProThemeClick, so a tap on
        // either one acts the same.
        ImageView imgProv=view.findViewById(R.id.popupImgThemePro);
        imgProv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.BottomSheetProThemeClick();
            }
        });
        TextView txtTmeProv=view.findViewById(R.id.txtThemePro);
        // In the light version the label is replaced with a purchase prompt; otherwise it keeps
        // the text set in the layout. The check runs once, when the view is built, so it does not
        // change while the sheet is open.
        if (mListener.isLightVersion()){
            txtTmeProv.setText("Buy Pro Theme");
        }
        txtTmeProv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.BottomSheetProThemeClick();
            }
        });
        // The black swatch uses the public constant instead of a literal, so other code can
        // compare a selected theme against CUSTOMTHEMEBLACK.
        view.findViewById(R.id.imgPopupMoreLLColorBLACK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.BottomSheetSelectTheme(CUSTOMTHEMEBLACK);
            }
        });

        return view;
    }
}
