/*
 * Reacts to broadcasts by checking connectivity and, when online, loading all feedback stored
 * locally through DataManager and handing it to FeedbackSubmissionService in one start intent. The
 * service reports back through a ServiceDownloadRideCatsReceiver wired to this object, and each
 * finished result carries one submitted feedback request, which is then deleted from local storage
 * so it is not sent again on a later broadcast.
 */
package com.talrivia.ridecats.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.talrivia.ridecats.common.managers.DataManager;
import com.talrivia.ridecats.common.sqlite.AsynchronousDBSender;
import com.talrivia.ridecats.common.sqlite.DBConstants;
import com.talrivia.ridecats.common.sqlite.DBListener;
import com.talrivia.ridecats.common.sqlite.RequestInfo;
import com.talrivia.ridecats.requestmodel.FeedbackSubmissionRequest;
import com.talrivia.ridecats.requestmodel.WebServiceRequest;
import com.talrivia.ridecats.services.FeedbackSubmissionService;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.StorageContants;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.webservice.ResponseListener;

import java.util.ArrayList;

/**
 * Purpose : This receiver will capture network changes, if online will trigger Feedback submission to the service.
 */
public class NetworkCheckingReceiver extends BroadcastReceiver implements ServiceDownloadRideCatsReceiver.Receiver{

    /**
     * Context of the latest broadcast; onReceiveResult runs later and uses it for the toast and
     * DataManager, so it must be set in onReceive before the service starts.
     */
    private Context ctxt;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.ctxt = context;
        // Offline broadcasts do nothing; stored feedback waits until a later broadcast finds the
        // network up.
        if (Utilities.checkIsOnline(context)) {
            startServiceForFeedbackSubmission();
        }
    }

    /**
     * Method to start the feedback submission service.
     * checks if they is any availble data to submit as feedback, if yes. Starts the service
     */
    private void startServiceForFeedbackSubmission() {

        DataManager dm = DataManager.getDataManagerInstance(ctxt);
        ArrayList<FeedbackSubmissionRequest> feedbackSubmissionRequests = dm.fetchAllLocallyStoredFeedbackToSubmit();

        // A null or empty list starts no service, so no result callback follows.
        if (feedbackSubmissionRequests != null && !feedbackSubmissionRequests.isEmpty()){

            // A new Handler posts the service's results back to the thread running onReceive.
            ServiceDownloadRideCatsReceiver mServiceDownloadDBReceiver = new ServiceDownloadRideCatsReceiver(new Handler());
            mServiceDownloadDBReceiver.setReceiver(this);
            // ACTION_SYNC together with an explicit class targets FeedbackSubmissionService
            // directly; the action string itself does not pick the component.
            Intent intent = new Intent(Intent.ACTION_SYNC, null, ctxt, FeedbackSubmissionService.class);
            intent.putExtra("actionToPerform", 2);
            intent.putExtra("receiver", mServiceDownloadDBReceiver);
            // The whole list goes in this single intent rather than one intent per request.
            intent.putExtra("feedbackData", feedbackSubmissionRequests);
            ctxt.startService(intent);
        }

    }


    private DBListener dbListener = new DBListener(){

        @Override
        public void onDBReceived(Object response, int requestType) {
            if(response !=null && requestType == DBConstants.GET_ALL_LOCALLY_STORED_FEEDBACK)
            {
                Toast.makeText(ctxt," Feedback Data retreived from local db ..",Toast.LENGTH_LONG).show();
                ArrayList<FeedbackSubmissionRequest> feedbackSubmissionRequests = (ArrayList<FeedbackSubmissionRequest>) response;
                if (feedbackSubmissionRequests != null && !feedbackSubmissionRequests.isEmpty()){
                    for (int i=0;i<feedbackSubmissionRequests.size();i++) {
                        //call service per feedback sending request
                        WebServiceRequest.sendFeedbackSubmissionRequest(responseListener,Constants.SUBMIT_FEEDBACK_INFO,feedbackSubmissionRequests.get(i));
                    }
                }
            }
        }
    };

    /**
     * Method to submit feedback data  stored  in local database to service.
     */
    private void submitLocallyStoredFeedbackDatatoServer() {
        RequestInfo reqInfo=new RequestInfo();
        reqInfo.setCtxt(ctxt);
        reqInfo.setActionToPerform(DBConstants.GET_ALL_LOCALLY_STORED_FEEDBACK);
        reqInfo.setResponseListener(dbListener);
        AsynchronousDBSender asyncMgr=new AsynchronousDBSender(reqInfo);
        asyncMgr.execute();
    }

    /**
     * Method to deal with response obtained from server and process it accordingly
     */
    private ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponseReceived(Object response, int requestType) {

//          On sucessfull submission of feedback DB deletiion is done in onReceiveResult() method.
        }
    };

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        Log.v(" NetworkChangingR ","onReceiveResult" + resultCode + resultCode);

        // Only SERVICE_STATUS_FINISHED is acted on; any other result code is logged and ignored.
        switch (resultCode) {

            case StorageContants.SERVICE_STATUS_FINISHED: {


                // The finished bundle is expected to hold the single submitted request under
                // feedbackData; a null bundle or a missing request deletes nothing.
                if (resultData != null){
                    FeedbackSubmissionRequest feedbackSubmissionRequest = (FeedbackSubmissionRequest) resultData.getSerializable("feedbackData");
                    if (feedbackSubmissionRequest!=null){
                        Toast.makeText(ctxt," Feedback Data submitted to WS..",Toast.LENGTH_LONG).show();
                        DataManager dm = DataManager.getDataManagerInstance(ctxt);
                        // Deleting only after the service reports it finished keeps unsent
                        // feedback in storage for a retry on a later broadcast.
                        dm.deleteLocallySavedFeedbackAFterSubmission(feedbackSubmissionRequest);
                    }else
                    {Log.v(" NetworkChangingR ","SERVICE_STATUS_FINISHED ");}
                }
            }
        }

    }
}
