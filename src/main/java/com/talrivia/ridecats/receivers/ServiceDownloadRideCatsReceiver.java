package com.talrivia.ridecats.receivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.talrivia.ridecats.utilities.MLog;

/**
 * Passes the results of the download, feedback and feedback-submission services to a Receiver.
 */
public class ServiceDownloadRideCatsReceiver extends ResultReceiver {
    private Receiver mReceiver;

    /**
     * Results are delivered on the thread of the given handler.
     */
    public ServiceDownloadRideCatsReceiver(Handler handler) {
        super(handler);
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        MLog.d("", "result  Service  " + resultCode);
        // Results that arrive before setReceiver is called are dropped.
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
