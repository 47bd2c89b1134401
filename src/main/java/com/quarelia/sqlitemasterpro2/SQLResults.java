/*
 * Holds a query result: column names, rows as strings or cell values, per-cell types, the cursor
 * and three int fields.
 */
package com.quarelia.sqlitemasterpro2;

import android.database.Cursor;

import java.util.ArrayList;

public class SQLResults {
    public ArrayList<ArrayList<SQLColumnValue>> rowNew=null;
    public ArrayList<ArrayList<String>> row=null;
    public ArrayList<ArrayList<Integer>> rowtypes=null;
    public ArrayList<String> columns;
    public Cursor cursor=null;

    public int spos;
    public int cpos;
    public int epos;

}
