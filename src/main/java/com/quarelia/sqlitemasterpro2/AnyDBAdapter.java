package com.quarelia.sqlitemasterpro2;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AnyDBAdapter
{

 	/**
 	 * Passed only to the SQLiteOpenHelper constructor; the open paths below use static
 	 * SQLiteDatabase methods by path, so onCreate and onUpgrade are not reached through them.
 	 */
 	private static final String DATABASE_NAME = "testdb";
    private static final int DATABASE_VERSION = 3;
    /**
     * The connection every query method uses; it is reset to null at the start of each open and by
     * close.
     */
    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;
    
    /**
     * Values of the sqlite_master type column, meant as the type argument of listSqliteMasterItems
     * and listSqliteMasterItemSql.
     */
    public static final String TYPE_TBL="table";
    public static final String TYPE_VIEW="view";
    public static final String TYPE_INDEX="index";
    public static final String TYPE_TRIGGER="trigger";
    
    /**
     * Path of the last successful open or create; a failed open leaves the previous value in
     * place.
     */
    public String dbpath=null;
    /**
     * Cleared at the start of each open and set only on failure; createDataBase returns its
     * message instead of setting this.
     */
    public String errstr="";
    
    public AnyDBAdapter(Context context) 
    {
        mDbHelper = new DatabaseHelper(context);
        errstr="";
    }
    
    public void close()
    {
    	// Nulling the helper makes a second close a no-op, but the adapter cannot be opened again
    	// afterwards.
    	if(mDbHelper!=null)
    	{
    		mDbHelper.close();
    		mDbHelper=null;mDb=null;
    	}
    }

    /**
     * Replaces the platform default handler, which deletes a corrupt file, with one that only
     * records that corruption was reported.
     */
    public class DErrorHandler implements DatabaseErrorHandler
    {
    	public boolean corrupted=false;
    	DErrorHandler()
    	{corrupted=false;}
    	
		@Override
		public void onCorruption(SQLiteDatabase arg0)
		{
			corrupted=true;
		}
		
		boolean isCorrupted()
		{ return corrupted; }
    	
    }
    
    public SQLiteDatabase openDataBase2(String path,boolean fk,boolean recursiveTriggers)
    {
    	mDb=null;errstr="";
    	try
    	{
    		// The helper installs a fresh error handler before opening, so the corrupted flag
    		// checked below belongs to this attempt.
    		mDb = mDbHelper.openDataBase2(path);
    		if (fk) setForeignKeyConstraintsEnabled();
    		if (recursiveTriggers) setRecursiveTriggerEnabled();
    		dbpath=path;
    	}
    	catch(SQLException e)
    	{
    		// A null message becomes the text "null". For a corrupt /x.db the result reads "/x.db
    		// seems to be corrupted or not a valid sqlite database. Error detail: /x.db seems to
    		// be corrupted or is not a sqlite database."
    		errstr=""+e.getLocalizedMessage();
    		if (mDbHelper.dbe!=null)
    		{
    	    	if (mDbHelper.dbe.corrupted)
    	    	{
    	    		errstr=path+" seems to be corrupted or not a valid sqlite database. Error detail: "+errstr;
    	    	}
    		}
        }
    	catch(StackOverflowError  e)
    	{
    		// Handled like the other failures; only the wording of the message differs.
    		errstr=""+e.getLocalizedMessage();
    		if (mDbHelper.dbe!=null)
    		{
    	    	if (mDbHelper.dbe.corrupted)
    	    	{
    	    		errstr=path+" seems to be corrupted or not a valid sqlite database. StackOverflowError error. Error details: "+errstr;
    	    	}
    		}
        }
    	catch(Throwable e)
    	{
    		errstr=""+e.getLocalizedMessage();
    		if (mDbHelper.dbe!=null)
    		{
    	    	if (mDbHelper.dbe.corrupted)
    	    	{
    	    		errstr=path+" seems to be corrupted or not a valid sqlite database. Error details: "+errstr;
    	    	}
    		}
        }
    	
    	return mDb;
    }
    
    //Enable foreign key constraints    
    private void setForeignKeyConstraintsEnabled() 
    { 
      if(Build.VERSION.SDK_INT < 
         Build.VERSION_CODES.JELLY_BEAN) 
        { 
          setForeignKeyConstraintsEnabledPreJellyBean(); 
        }

       else 
          { 
            setForeignKeyConstraintsEnabledPostJellyBean(); 
          } 
    } 
    
    private void setRecursiveTriggerEnabled() 
    { 
    	mDb.execSQL("PRAGMA recursive_triggers=ON;");
    }

    private void setForeignKeyConstraintsEnabledPreJellyBean()
    { 
    	mDb.execSQL("PRAGMA foreign_keys=ON;");
    } 

    /**
     * The annotation only quiets lint; the version check in the caller is what keeps older devices
     * off this path.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
    private void setForeignKeyConstraintsEnabledPostJellyBean()
    { 
	  mDb.setForeignKeyConstraintsEnabled(true); 
    } 
    
    public SQLiteDatabase openDataBase2ReadOnly(String path) throws SQLException
    {
    	mDb=null;errstr="";
    	try
    	{
    		mDb = mDbHelper.openDataBase2ReadOnly(path);
    		dbpath=path;
    	}
    	catch(SQLException e)
    	{
    		errstr=""+e.getLocalizedMessage();
    		if (mDbHelper.dbe!=null)
    		{
    	    	if (mDbHelper.dbe.corrupted)
    	    	{
    	    		errstr=path+" seems to be corrupted or not a valid sqlite database. Error detail: "+errstr;
    	    	}
    		}
    	}
    	catch(StackOverflowError  e)
    	{
    		errstr=""+e.getLocalizedMessage();
    		if (mDbHelper.dbe!=null)
    		{
    	    	if (mDbHelper.dbe.corrupted)
    	    	{
    	    		errstr=path+" seems to be corrupted or not a valid sqlite database. StackOverflowError error. Error details: "+errstr;
    	    	}
    		}
        }
    	catch(Throwable e)
    	{
    		errstr=""+e.getLocalizedMessage();
    		if (mDbHelper.dbe!=null)
    		{
    	    	if (mDbHelper.dbe.corrupted)
    	    	{
    	    		errstr=path+" seems to be corrupted or not a valid sqlite database. Error details: "+errstr;
    	    	}
    		}
        }
    	return mDb;
    }
    
    /**
     * Cheap check before opening: files under 512 bytes, directories and missing files (whose
     * length reads as 0) give false without being read.
     */
    public boolean isSQLiteDB(String filename) 
{
long fileSize=0;
File dbFile=null;
    try 
    {
	    	dbFile =  new File(filename);
	        if (!dbFile.isDirectory()) fileSize = dbFile.length();
	        else fileSize = 0L;
	        if(fileSize < 512)
	        	return false;
	        
	        //Try to read header
	        byte[] b = new byte[16];
	        final BufferedInputStream in = new BufferedInputStream( new FileInputStream( dbFile ) );
	        // A single read may fill fewer than 16 bytes, and the unread bytes stay zero.
	        in.read(b,0,b.length);
	        in.close();
	        
	        String header=new String(b,"UTF-8");
            // A contains check rather than equality, so the bytes that follow the marker do not
            // affect the result.
            if (header.contains("SQLite format ")==true)
            	return true;
            else
            	return false;
    	}
        catch (Throwable t)
        {
            return false;
        }    
    }
    
    /**
     * Creates the file if absent; returns null on success or the error message on failure, and
     * leaves errstr untouched.
     */
    public String createDataBase(String path,boolean fk)
    {
    	mDb=null;
    	try
    	{
    		mDb = mDbHelper.createDataBase(path);
    		if (fk) setForeignKeyConstraintsEnabled();
    		dbpath=path;
    		return null;
    	}
    	catch(Throwable e)
        {
    		return e.getLocalizedMessage();
        }
    }
    
    /**
     * Exists mainly to hold the error handler and the last database it opened; its creation and
     * upgrade callbacks do nothing.
     */
    private class DatabaseHelper extends SQLiteOpenHelper 
    {
    	/**
    	 * Replaced before each read-write or read-only open and read by the adapter's catch
    	 * blocks.
    	 */
    	public DErrorHandler dbe=null;
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        /**
         * Separate from the adapter's mDb field; it is the handle that this helper's close shuts.
         */
        private SQLiteDatabase mDb;
        @Override
        public void onCreate(SQLiteDatabase db) 
        {
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
           onCreate(db);
        }
       
        public SQLiteDatabase createDataBase(String dbName) throws IOException
		{
		    try
		    {
		        mDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
		    }
		    catch(SQLiteException e) 
		    { throw e;}
		    return mDb;
		}
        
        public SQLiteDatabase openDataBase2(String dbName) throws SQLException
		{
		    dbe=new DErrorHandler();
		    // A flag of 0 opens read-write without creating, so a missing file fails here.
		    mDb = SQLiteDatabase.openDatabase(dbName, null, 0, dbe);
		    // Corruption found while opening calls the handler rather than throwing, so the flag
		    // is checked afterwards.
		    if(dbe.isCorrupted()==true)
		    	throw new SQLException(dbName+" seems to be corrupted or is not a sqlite database." );
		    return mDb;
		}
        
        public SQLiteDatabase openDataBase2ReadOnly(String dbName) throws SQLException
		{
		    dbe=new DErrorHandler();
		    mDb = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READONLY,dbe);
		    if(dbe.isCorrupted()==true)
		    	throw new SQLException(dbName+" seems to be corrupted or is not a sqlite database." );
		    return mDb;
		}

        @Override
        public synchronized void close()
		{
		    // Closes the last database this helper opened or created, then the helper's own
		    // connection.
		    if(mDb != null)
		        mDb.close();
		    super.close();
		}
    }

    // Doubles single quotes so the value stays inside a quoted SQL literal
    private static String escapeSqlLiteral(String value)
    {
    	// Example: O'Brien becomes O''Brien; null stays null and then concatenates as the text
    	// null.
    	return value==null ? null : value.replace("'", "''");
    }

    /**
     * Returns the names of all objects of the given type, sorted case-insensitively; no rows or an
     * SQLiteException give an empty list.
     */
    public ArrayList<String> listSqliteMasterItems(String type)
    {
   	 final ArrayList<String> list=new ArrayList<String>();
   	 final String query="SELECT name FROM sqlite_master WHERE type='"+escapeSqlLiteral(type)+"' ORDER BY name COLLATE NOCASE";
	 Cursor cursor=null;
	 try
	 {
	 	 cursor = mDb.rawQuery(query, null);
		 int nameIdx = cursor.getColumnIndex("name");
		     
		 if (cursor.moveToFirst())
		 {
			 do
			 {
				 list.add(cursor.getString(nameIdx));
			 } while (cursor.moveToNext());
		 }
		 cursor.close();
	 }
	 catch(SQLiteException e){ if (cursor!=null) cursor.close(); }
	 return list;
	}
    
    /**
     * Returns the stored CREATE text of the first matching object, or an empty string when there
     * is no row, the query fails, or the sql column is NULL, as it is for automatic indexes.
     */
    public String listSqliteMasterItemSql(String type,String name)
    {
   	 final String query="SELECT sql FROM sqlite_master WHERE type='"+escapeSqlLiteral(type)+"' and name='"+escapeSqlLiteral(name)+"'";
   	 String sql="";
	 Cursor cursor=null;
	 try
	 {
	 	 cursor = mDb.rawQuery(query, null);
		 int sqlIdx = cursor.getColumnIndex("sql");
		     
		 if (cursor.moveToFirst())
		 {
			 sql=cursor.getString(sqlIdx);
		 }
		 else sql = "";
		 cursor.close();
	 }
	 catch(SQLiteException e){ if (cursor!=null) cursor.close(); }
	 if (sql==null) sql="";
	 return sql;
	}
    
    /**
     * The usual pattern is begin, do work, setTransactionSuccessful, then endTransaction in
     * finally, which commits only if success was marked.
     */
    public void beginTransaction()
    {
    	mDb.beginTransaction();
    }
    
    /**
     * Returns the number of rows changed.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
    	return mDb.update(table, values, whereClause, whereArgs);
    }
    
    /**
     * Returns the new row id; a failed insert throws SQLException instead of returning -1.
     */
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values)
    {
    	return mDb.insertOrThrow(table,nullColumnHack,values);
    }
    
    public void setTransactionSuccessful()
    {
    	mDb.setTransactionSuccessful();
    }
    
    public void endTransaction()
    {
    	mDb.endTransaction();
    }
    
    public int getTableRowCount(String TableName)
    {
   	 // SQLite accepts the single-quoted name as a table identifier here; the count is aliased cnt
   	 // so the index lookup finds it.
   	 final String query="SELECT count(*) cnt FROM '"+escapeSqlLiteral(TableName)+"'";
	 int count=0;
	 Cursor cursor=null;
	 try
	 {
	 	 cursor = mDb.rawQuery(query, null);
		 int cntIdx = cursor.getColumnIndex("cnt");
		 if (cursor.moveToFirst())
		 {
			count=cursor.getInt(cntIdx);
		 }
		 else count=0;
		 cursor.close();
	 }
	 catch(SQLiteException e){ if (cursor!=null) cursor.close(); }
	 return count;
    }
    
    /**
     * Maps a declared column type to one of five type names by substring, and the order of checks
     * decides overlaps: datetime gives TEXT, bigint and point give INTEGER, double precision gives
     * REAL, and an empty type gives NULL. A null type throws NullPointerException.
     */
    public String ConvertToSQLiteType(String type)
    {
    	type=type.toLowerCase();
    	if (type.indexOf("char")>=0 || type.indexOf("text")>=0 || type.indexOf("clob")>=0 || type.indexOf("date")>=0)
    	{
    		return "TEXT";
    	}
    	else if (type.indexOf("int")>=0 || type.indexOf("bool")>=0 || type.indexOf("bit")>=0)
    	{
    		return "INTEGER";
    	}
    	else if (type.indexOf("blob")>=0)
    	{
    		return "BLOB";
    	}
    	else if (type.indexOf("real")>=0 || type.indexOf("double")>=0 || type.indexOf("decimal")>=0 || type.indexOf("numeric")>=0 || type.indexOf("float")>=0)
    	{
    		return "REAL";
    	}
    	else
    	{
    		return "NULL";
    	}	
    }
    
    /**
     * Builds one map per column in cid order; a nonexistent table yields an empty list, and a
     * query error yields null.
     */
    public ArrayList<HashMap<String,String>> buildSchema2(String tablename)
    {
        final ArrayList<HashMap<String,String>> _mySchema=new ArrayList<HashMap<String,String>>();
        final String query="PRAGMA table_info('"+escapeSqlLiteral(tablename)+"')";
        Cursor cursor;
    	try
		{
    		cursor = mDb.rawQuery(query, null);
    		
		}
		catch(SQLException e)
		{
			FileLog.v("sqlitemaster", "buildSchema2: "+tablename+" "+e.getLocalizedMessage());
			return null;
		}

		HashMap<String,String> hm=null;
		String colid,colname,coltype,notnull,dflt_value,pk;	
		if (cursor.moveToFirst())
		{
			int cidx=cursor.getColumnIndex("cid");
			int nameidx=cursor.getColumnIndex("name");
			int typeidx=cursor.getColumnIndex("type");
			int notnullidx=cursor.getColumnIndex("notnull");
			int dfltidx=cursor.getColumnIndex("dflt_value");
			int pkidx=cursor.getColumnIndex("pk");
			do
			{
				hm=new HashMap<String,String>();
				colid=cursor.getString(cidx);
				hm.put("COL_ID", colid);
				colname=cursor.getString(nameidx);
				hm.put("COL_NAME", colname);
				coltype=ConvertToSQLiteType(cursor.getString(typeidx));
				hm.put("COL_TYPE", coltype);
				// Both branches store the column's own string, and only a NULL value is turned
				// into "0".
				if (cursor.isNull(notnullidx)==false)
				{
					if(cursor.getString(notnullidx).equals("0"))
					{notnull="0";}
					else
					{notnull=cursor.getString(notnullidx);}
					hm.put("COL_notnull", notnull);
				}
				else
				{
					notnull="0";
					hm.put("COL_notnull", notnull);
				}
				// COL_dflt_has tells a missing default apart from a stored one, because both can
				// leave COL_dflt looking empty.
				if (cursor.isNull(dfltidx)==true)
				{
					dflt_value="";
					hm.put("COL_dflt", dflt_value);
					hm.put("COL_dflt_has", "false");
				}
				else
				{
					dflt_value=cursor.getString(dfltidx);
					hm.put("COL_dflt", dflt_value);
					hm.put("COL_dflt_has", "true");
				}
				// A nonzero pk is the column's 1-based position in the primary key; 0 or NULL
				// becomes an empty string, meaning not a key column.
				if (cursor.isNull(pkidx)==true)
				{
					pk="";
		        	hm.put("COL_pk", pk);
				}
				else
				{
					pk=cursor.getString(pkidx);
					if (pk.equals("0")==true)
					{pk="";}
		        	hm.put("COL_pk", pk);
				}
				_mySchema.add(hm);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		return _mySchema;
    }
    
    public ArrayList<HashMap<String,String>> buildSchema(String tablename)
    { 
    	// buildSchema2 already returns null when the query fails, so this catch covers errors
    	// raised while reading rows.
    	try
		{
    		return buildSchema2(tablename);
		}
		catch(SQLException e)
		{return null;}
    }
    
    /**
     * A null schema gives an empty list, not null.
     */
    public ArrayList<String> getTblColumns(ArrayList<HashMap<String,String>> schemaarraylist)
    {
    	ArrayList<String> result=new ArrayList<String>();
    	HashMap<String,String> hm;
    	if (schemaarraylist==null)
    		return result;
    	int count=schemaarraylist.size();
    	for (int i=0;i<count;i++)
    	{
    		hm=schemaarraylist.get(i);
    		result.add(hm.get("COL_NAME"));
    	}
    	return result;
    }
    
    /**
     * ConvertToSQLiteType yields only these five names, so a schema from buildSchema2 gives
     * exactly one type per column.
     */
    public ArrayList<Integer> getTblTypes(ArrayList<HashMap<String,String>> schemaarraylist)
    {
    	ArrayList<Integer> result=new ArrayList<Integer>();
    	HashMap<String,String> hm;
    	if (schemaarraylist==null)
    		return result;
    	int count=schemaarraylist.size();
    	String type;
    	for (int i=0;i<count;i++)
    	{
    		hm=schemaarraylist.get(i);
    		type=hm.get("COL_TYPE");
    		if (type.equals("NULL")==true)
    			result.add(SQLiteConstants.FIELD_TYPE_NULL);
    		else if (type.equals("INTEGER")==true)
    			result.add(SQLiteConstants.FIELD_TYPE_INTEGER);
    		else if (type.equals("REAL")==true)
    			result.add(SQLiteConstants.FIELD_TYPE_FLOAT);
    		else if (type.equals("TEXT")==true)
    			result.add(SQLiteConstants.FIELD_TYPE_STRING);
    		else if (type.equals("BLOB")==true)
    			result.add(SQLiteConstants.FIELD_TYPE_BLOB);
    	}
    	return result;
    }
    
    /**
     * Keeps schema (cid) order, not key order: for columns a, b with PRIMARY KEY(b, a), the result
     * is [a, b].
     */
    public static ArrayList<String> getTblPks(ArrayList<HashMap<String,String>> schemaarraylist)
    {
    	ArrayList<String> result=new ArrayList<String>();
    	HashMap<String,String> hm;
    	if (schemaarraylist==null)
    		return result;
    	int count=schemaarraylist.size();
    	for (int i=0;i<count;i++)
    	{
    		hm=schemaarraylist.get(i);
    		if (hm.get("COL_pk").equals("")==false)
    			result.add(hm.get("COL_NAME"));
    	}
    	return result;
    }
    
    /**
     * Returns an empty string on success or the exception message on SQLException; other
     * exceptions propagate.
     */
    public String ExecuteStmt(String sql)
    {
    	String errMsg=new String("");
    	try
    	{
    		mDb.execSQL(sql);
    	}
    	catch(SQLException e)
    	{
    		errMsg=e.getMessage();
    	}
    	return errMsg;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor ExecuteSQLSelectReturnCursor(String sql, long cw_win_size)
    {
    	Cursor mCursor = mDb.rawQuery(sql, null);
    	// The window size is given in MiB, so 4 becomes 4*1024*1024 = 4194304 bytes; the
    	// sized-window constructor requires API 28, and older devices keep the default window.
    	if (Build.VERSION.SDK_INT>=28 && cw_win_size>0)
    	{
    		CursorWindow cw=new CursorWindow("test",cw_win_size*1024*1024); //in bytes
    		((AbstractWindowedCursor) mCursor).setWindow(cw);
    	}
    	return mCursor;
    }
    
    /**
     * Copies rows startOffset through endOffset inclusive into SQLResults, with one SQLColumnValue
     * per cell and a parallel list of Cursor type codes. A null cursor or a start past the last
     * row gives null.
     */
    public SQLResults GetDataFromCursor(Cursor c1,int startOffset,int endOffset)
    {
    	SQLResults result=new SQLResults();
    	ArrayList<ArrayList<SQLColumnValue>> rowNew=new ArrayList<ArrayList<SQLColumnValue>>();
    	ArrayList<ArrayList<Integer>> rowtypes=new ArrayList<ArrayList<Integer>>();
    	ArrayList<SQLColumnValue> rowB;
    	ArrayList<Integer> rowIT;

    	int index;
    	SQLColumnValue sv;
		if (c1 != null && c1.moveToPosition(startOffset) == true)
		{
			ArrayList<String> fieldNames=new ArrayList<String>();
			int dataCnt=c1.getColumnCount();
			for (int dIdx=0;dIdx<dataCnt;dIdx++)
			{fieldNames.add(c1.getColumnName(dIdx));}
            // Trace start=0, end=2: rows 0, 1 and 2 are read and the loop stops when startOffset
            // reaches 3. Because this is a do-while, at least one row is read even when end is
            // below start.
            do
            {
            	int count=dataCnt;
       	        rowB=new ArrayList<SQLColumnValue>();
       	        rowIT=new ArrayList<Integer>();
       	        for (int i = 0; i < count; i++)
       	        {
       	        	index = i;
       	        	sv=new SQLColumnValue();
       	        	// Integers and floats are stored as text, blobs go to bData, and NULL only
       	        	// sets isNull.
       	        	if (c1.getType(index)==Cursor.FIELD_TYPE_NULL)
       	        	{
       	        		sv.isNull=true;
       	        	}
       	        	else if (c1.getType(index)==Cursor.FIELD_TYPE_INTEGER)
       		    	{
       		    		sv.sData=String.valueOf(c1.getLong(index));		
       		    	}
       	        	else if (c1.getType(index)==Cursor.FIELD_TYPE_FLOAT)
       		    	{
       	        		sv.sData=String.valueOf(c1.getDouble(index));	
       		    	}
       	        	else if (c1.getType(index)==Cursor.FIELD_TYPE_STRING)
       		    	{
       	        		sv.sData=c1.getString(index);
       		    	}
       	        	else if (c1.getType(index)==Cursor.FIELD_TYPE_BLOB)
       		    	{
       		    		sv.bData=c1.getBlob(index);
       		    	}
       	        	else
       	        	{
       	        		sv.sData="";
       	        	}
       	        	rowB.add(sv);
       	        	rowIT.add(c1.getType(index));
       	        }
       	        rowNew.add(rowB);
       	        rowtypes.add(rowIT);
       	        startOffset+=1;
            }
            while(c1.moveToNext() && startOffset<=endOffset);
            result.rowNew=rowNew;
            result.rowtypes=rowtypes;
            result.columns=fieldNames;
		}
		else
		{return null;}
		return result;
    }
}
