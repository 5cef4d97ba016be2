/*
 * Abstract base for an AsyncTask that removes a record named by a string, holding the
 * DataBaseAccess to use and Handlers to inform. Handlers are kept through WeakReferences so the
 * task does not keep them alive, and notifyHandlers sends a Message to each one still reachable.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;

public abstract class BaseDeleteAsyncTask extends AsyncTask<Void, Void, Boolean> {
    
    /**
     * Codes 4 and 3 differ from the download task's 0, 1, 2, -1 and -2, so one Handler can tell
     * the kinds apart.
     */
    public static final int OK_REMOVE_MSG = 4;
    public static final int PROGRESS_REMOVE_MSG = 3;
    
    protected String identifier;
    protected List<WeakReference<Handler>> finishHandlers;
    protected DataBaseAccess db;

    public BaseDeleteAsyncTask(String recordIdentifier, Handler finishHandler, DataBaseAccess db) {
        this.identifier = recordIdentifier;
        this.finishHandlers = new ArrayList<WeakReference<Handler>>();
        registerHandler(finishHandler);
        this.db = db;
    }
    
    public BaseDeleteAsyncTask(String recordIdentifier, DataBaseAccess db) {
        this.identifier = recordIdentifier;
        this.db = db;
        this.finishHandlers = new ArrayList<WeakReference<Handler>>();
    }
    
    /**
     * Adds the handler only when Helper.indexOfHandler returns a negative index, so a second
     * registration sends no duplicate messages.
     */
    public void registerHandler(Handler handler){
        if (Helper.indexOfHandler(finishHandlers, handler) < 0)
            this.finishHandlers.add(new WeakReference<Handler>(handler));
    }
    
    /**
     * Each message goes to its handler's thread; references whose Handler was collected are
     * skipped.
     */
    public void notifyHandlers(int what,int arg1,int arg2,Object obj) {
    	for (int i = 0; i < finishHandlers.size(); i++) {
    		if (finishHandlers.get(i) != null) {
    			Handler handler = finishHandlers.get(i).get();
    			if (handler != null)
    				handler.obtainMessage(what,arg1,arg2, obj).sendToTarget();
    		}
    	}
    }
    
    public void unregisterHandlerIfThis(Handler handler){
        if (this.finishHandlers.contains(handler))
            unregisterHandler(handler);
    }
    
    public void unregisterHandler(Handler handler){
        this.finishHandlers.remove(handler);
    }

    public String getIdentifier() {
        return identifier;
    }
}
