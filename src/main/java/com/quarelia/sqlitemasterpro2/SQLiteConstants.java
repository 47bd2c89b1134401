/*
 * Integer codes for a cell's type, the same values Android's Cursor.getType returns.
 */
package com.quarelia.sqlitemasterpro2;

public class SQLiteConstants {
    static final int FIELD_TYPE_NULL = 0;
    static final int FIELD_TYPE_INTEGER = 1;
    static final int FIELD_TYPE_FLOAT = 2;
    static final int FIELD_TYPE_STRING = 3;
    static final int FIELD_TYPE_BLOB = 4;
}
