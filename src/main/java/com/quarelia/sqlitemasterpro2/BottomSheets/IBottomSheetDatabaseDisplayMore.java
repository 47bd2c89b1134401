package com.quarelia.sqlitemasterpro2.BottomSheets;

//Interface for popup menu responses and data passing
public interface IBottomSheetDatabaseDisplayMore {
    /**
     * Each method is one action from the database display sheet.
     */
    void BottomSheetCreateNewTable();
    void BottomSheetImportFromCSV();
    void BottomSheetExportToCSV();
    void BottomSheetScheduleAnExport();
    void BottomSheetQueryManager();
}
