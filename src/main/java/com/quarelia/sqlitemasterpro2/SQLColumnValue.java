/*
 * Holds one cell of a row: its text value, blob bytes and null flag, plus column metadata such as
 * type, not-null and default. The copy constructor clones the blob array so copies can change
 * their bytes independently.
 */
package com.quarelia.sqlitemasterpro2;

import java.util.Arrays;

public class SQLColumnValue {
    String colName;
    int type;

    String sData="";
    byte[] bData=null;
    boolean notNull;

    boolean hasDefault=false;
    String defaultValue="";
    boolean isNull=false;

    SQLColumnValue() {
    }

    SQLColumnValue(SQLColumnValue src) {
        sData = src.sData;
        bData = (src.bData==null) ? null : src.bData.clone();
        type = src.type;
        colName = src.colName;
        hasDefault = src.hasDefault;
        notNull = src.notNull;
        defaultValue = src.defaultValue;
        isNull = src.isNull;
    }

    /**
     * Compares only the null flag, the text and the blob bytes by content; name, type, not-null
     * and default metadata are ignored.
     */
    public boolean equal(SQLColumnValue c) {
        if(isNull!= c.isNull ) {
            return false;
        }
        if(sData==null) {
            if(c.sData!=null)
                return false;
        }
        else {
            if(c.sData==null)
                return false;
            if(!sData.equals(c.sData)) {
                return false;
            }
        }

        if(bData==null) {
            if(c.bData!=null)
                return false;
        }
        else {
            if(c.bData==null)
                return false;
            if (!Arrays.equals(bData, c.bData)) {
                return false;
            }
        }

        return true;
    }

    public byte[] getbData() {
        return bData;
    }
}
