/*
 * Runs a list of SQL statements one by one on a background thread, keeping each one's result at
 * its index in mStatus and mException. After each statement it reports that result to the listener
 * on the UI thread, then reports the total success count at the end. setOptions must be called
 * before execute. When a BroadcastReceiver is given, goAsync in onPreExecute keeps the broadcast
 * alive until the loop ends and finish is called.
 */
package com.quarelia.sqlitemasterpro2;

import android.content.BroadcastReceiver;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.os.AsyncTask;

import java.util.ArrayList;

public class QueryRunBatchAsync extends AsyncTask<String,Integer,String> {

    public interface QueryRunBatchAsyncListener {
        public void QueryRunBatchAsyncCurrentQuery(String query, Exception e,String msg);
        public void QueryRunBatchAsyncFinished(int success);
    }

    ArrayList<String> mQueries; //queries to run
    AnyDBAdapter mDba;
    int mCursorWindowSize;
    QueryRunBatchAsyncListener mListener;
    /**
     * Counts skipped blank or comment lines as well as statements that returned a cursor.
     */
    int mSuccess=0;
    Cursor mCursor=null;
    ArrayList<Exception> mException;
    ArrayList<String> mStatus;
    BroadcastReceiver mBcReceiver=null;
    BroadcastReceiver.PendingResult pendingResult = null;

    public void setOptions(AnyDBAdapter dba, ArrayList<String> queries, int cursorWindowSize,QueryRunBatchAsyncListener listener,BroadcastReceiver bcr){
        mDba=dba;
        mCursorWindowSize=cursorWindowSize;
        mListener=listener;
        mQueries=queries;
        // The copy gives mStatus the same size as mQueries so set(i) works; each slot is reset to
        // "" before its statement runs.
        mStatus = new ArrayList<String>(mQueries);
        mException = new ArrayList<Exception>();
        mBcReceiver=bcr;
    }

    boolean isemptyOrSpaced(String s){
        // Only space characters are removed, so a line holding tabs or newlines counts as not
        // empty.
        if(s.replace(" ","").equals(""))
            return true;
        else
            return false;
    }
    @Override
    protected void onPreExecute(){
        if(mBcReceiver!=null) {
            pendingResult = mBcReceiver.goAsync();
        }
    }

    @Override
    protected String doInBackground(String... data) {
        String q;
        for(int i=0;i<mQueries.size();i++){
            // One placeholder is added per iteration, before the cancel check, which keeps index i
            // of mException aligned with query i.
            mException.add(new Exception(""));
            mStatus.set(i,"");
            if(isCancelled()){
                break;
            }
            q=mQueries.get(i);
            // The "--" test runs on the raw text, so a comment with leading spaces is still
            // executed.
            if(isemptyOrSpaced(q) || mQueries.get(i).startsWith("--")){
                mSuccess++;
                publishProgress(i);
                continue;
            }
            try {
                // Every statement goes through the cursor call, and the cursor's row count is what
                // gets reported as rows affected.
                mCursor = mDba.ExecuteSQLSelectReturnCursor(q, mCursorWindowSize);
                int affected=mCursor.getCount();
                mStatus.set(i,"Row affected "+affected);
                mSuccess++;
            }catch(SQLiteBlobTooBigException e){
                String res="Error running query"+Utils.getCursorWindowSuggestion(e.getLocalizedMessage());
                mException.set(i,new Exception(res));
            }catch(Exception e){
                String res="Error running query"+"SQLiteException= "+e.getLocalizedMessage();
                mException.set(i,new Exception(res));
            }finally{
                if(mCursor!=null) mCursor.close();
            }
            publishProgress(i);
        }
        // Called after the loop ends, including when a cancel broke it off, so the receiver's
        // broadcast is always released.
        if(pendingResult!=null){
            pendingResult.finish();
        }
        return "Done";
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Progress updates still queued when the task was cancelled are dropped here.
        if(isCancelled()){
            return;
        }
        if(mListener!=null){
            mListener.QueryRunBatchAsyncCurrentQuery(mQueries.get(progress[0]),mException.get(progress[0]),mStatus.get(progress[0]));
        }
    }

    @Override
    protected void onPostExecute(String res) {
        if(isCancelled()){
            return;
        }
        if(mListener!=null){
            mListener.QueryRunBatchAsyncFinished(mSuccess);
        }
    }

}
