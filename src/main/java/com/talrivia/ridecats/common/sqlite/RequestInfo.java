package com.talrivia.ridecats.common.sqlite;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Class that holds request params.
 * Handles all the common request parameters to perform DB operations such as
 * context, action to perform ,response listener, where clause data.
 */
public class RequestInfo implements Serializable {
    /**
     * Fields are package-private, so classes in this package can bypass the setters.
     */
    Context ctxt;
    int actionToPerform;
    DBListener dbListener;
    HashMap<String, String> whereClauseValues;

    public Context getCtxt() {
        return ctxt;
    }

    public void setCtxt(Context ctxt) {
        this.ctxt = ctxt;
    }

    public int getActionToPerform() {
        return actionToPerform;
    }

    public void setActionToPerform(int actionToPerform) {
        this.actionToPerform = actionToPerform;
    }

    public DBListener getResponseListener() {
        return dbListener;
    }

    public void setResponseListener(DBListener responseListener) {
        this.dbListener = responseListener;
    }

    public HashMap<String, String> getWhereClauseValues() {
        return whereClauseValues;
    }

    /**
     * Stores the caller's map itself, not a copy, so changes made after the request is built are
     * seen by the task.
     */
    public void setWhereClauseValues(HashMap<String, String> whereClauseValues) {
        this.whereClauseValues = whereClauseValues;
    }
}
