/*
 * Forwards results from a ResultReceiver to a DBListener: each bundle names its action under
 * actionToPerform, and for the rail static data and favourite arrival actions the payload is taken
 * from LOCAL_DB_OBJECT.
 */
package com.talrivia.ridecats.receivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.talrivia.ridecats.common.sqlite.DBConstants;
import com.talrivia.ridecats.common.sqlite.DBListener;
import com.talrivia.ridecats.utilities.MLog;

import java.io.Serializable;

public class LocalDbReceiver  extends ResultReceiver {
    private DBListener mReceiver;

    /**
     * Create a new ResultReceiver to receive results.  Your
     * {@link #onReceiveResult} method will be called on the handler
     * of the thread that created this receiver.
     *
     */
    public LocalDbReceiver() {
        // The Handler binds callbacks to the constructing thread, which therefore needs a Looper.
        super(new Handler());
    }

    public void setReceiver(DBListener receiver) {
        MLog.d("","set Service listener !!!!!!!!!!!!");
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        MLog.d("","result  Service  !!!!!!!!!!!!");
        // Results arriving before setReceiver is called, or with no listener set, are dropped
        // silently.
        if (mReceiver != null) {
            Serializable responseData = null;
            int actiontoPerform = resultData.getInt("actionToPerform");
            switch (actiontoPerform) {

                case DBConstants.GET_STOP_LEVEL_RAIL_STATIC_DATA: {
                    responseData = resultData.getSerializable("LOCAL_DB_OBJECT");
                }
                break;
                case DBConstants.GET_ROUTE_LEVEL_RAIL_STATIC_DATA:
                case DBConstants.GET_FAV_ARRIVAL: {
                    responseData = resultData.getSerializable("LOCAL_DB_OBJECT");
                }
                break;
                // For any other action the listener is still called, but with a null response.
                default:
                    break;
            }
            mReceiver.onDBReceived(responseData,actiontoPerform);
        }
    }
}
