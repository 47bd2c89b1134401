package com.quarelia.sqlitemasterpro2.BottomSheets;

//Interface for popup menu responses and data passing
public interface IBottomSheetMainFragments {
    /**
     * Actions from the main options sheet; isLightVersion is queried while the sheet is being
     * built.
     */
    void BottomSheetChangeSettings();
    void BottomSheetEmailUs();
    void BottomSheetRateIt();
    void BottomSheetAboutMe();
    void BottomSheetProThemeClick();
    void BottomSheetSelectTheme(String theme);
    boolean isLightVersion();
}
