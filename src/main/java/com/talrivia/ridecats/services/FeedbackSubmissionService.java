/*
 * Submits each feedback entry in the intent as an HTTP GET whose query string carries an email
 * body built from the entry's fields. onHandleIntent first reports a running status to the
 * caller's ResultReceiver. iterateFeedbackListAndSubmitToServer then sends the entries in list
 * order and reports a finished status, with the entry attached, for each non-empty reply. Failed
 * requests are only printed, so the caller hears only about entries that got a reply.
 */
package com.talrivia.ridecats.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.talrivia.ridecats.requestmodel.FeedbackSubmissionRequest;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.StorageContants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class FeedbackSubmissionService extends IntentService{

	private int actionToPerform;
	private ResultReceiver receiver;
	/**
	 * Replaced by the intent's "feedbackData" list in onHandleIntent; setFeedbackData also assigns
	 * it.
	 */
	private ArrayList<FeedbackSubmissionRequest> feedbackSubmissionRequests = new ArrayList<FeedbackSubmissionRequest> ();

	public FeedbackSubmissionService() {
		super(FeedbackSubmissionService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The intent must carry a "receiver" extra, because it is used below without a null check.
		receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
		actionToPerform = intent.getIntExtra("actionToPerform", 0);
		feedbackSubmissionRequests = (ArrayList<FeedbackSubmissionRequest>) intent.getSerializableExtra("feedbackData");
		receiver.send(StorageContants.SERVICE_STATUS_RUNNING, Bundle.EMPTY); // in progress
		iterateFeedbackListAndSubmitToServer();
		stopSelf();
	}

	public void setFeedbackData(ArrayList<FeedbackSubmissionRequest> feedbackList){
		feedbackSubmissionRequests = feedbackList;
	}

	private void iterateFeedbackListAndSubmitToServer(){
		// A null or empty list sends nothing after the running status.
		if(feedbackSubmissionRequests != null && !feedbackSubmissionRequests.isEmpty()){
			for (int i = 0; i < feedbackSubmissionRequests.size(); i++) {
				// A new client is created for each entry, and requests run one after another on
				// the worker thread.
				HttpClient client = new DefaultHttpClient();
				if(feedbackSubmissionRequests.get(i) != null){
					String url = getFeedabackSubmissionURL(feedbackSubmissionRequests.get(i));
					HttpGet request = new HttpGet(url);
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					try {
						// BasicResponseHandler throws for statuses of 300 and above. The catch
						// below swallows that, so the entry gets no finished message.
						String response_str = client.execute(request, responseHandler);
						// An empty body is treated as not submitted.
						if(!response_str.equalsIgnoreCase("")){
							Bundle bundle = new Bundle();
							// The submitted entry is sent back so the receiver can tell which one
							// succeeded; one message is sent per entry.
							bundle.putSerializable("feedbackData", feedbackSubmissionRequests.get(i));
							receiver.send(StorageContants.SERVICE_STATUS_FINISHED, bundle); // submitted
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Builds a GET URL on SUBMIT_FEEDBACK_API whose body joins the entry's fields with " <br> "
	 * and URL-encodes them as UTF-8. For a type of "Compliment" (case-insensitive), the body also
	 * carries a subject line, for example "Type : Compliment <br> Issue : ... <br> subject : ...
	 * <br> Route : ...". Other types omit it. Both branches end with the same fixed parameters,
	 * and a null request gives "".
	 */
	public String getFeedabackSubmissionURL(FeedbackSubmissionRequest feedbackSubmissionRequest)
	{
		String url="";

		try 
		{
			if(feedbackSubmissionRequest!=null)
			{
				if(feedbackSubmissionRequest.getFeedbackReqType().equalsIgnoreCase("Compliment"))
				{
					url = Constants.SUBMIT_FEEDBACK_API + "/AbbyEmail?action=usedefaultemailsettings&mimetype=" 
							+ URLEncoder.encode("text/plain", "UTF-8")
							+ "&from=" 
							+ URLEncoder.encode(feedbackSubmissionRequest.getFromEmailId(), "UTF-8")
							+"&body="
							+URLEncoder.encode
							("Type : "+feedbackSubmissionRequest.getFeedbackReqType()+" <br> Issue : "+
									feedbackSubmissionRequest.getCategory()+" <br> Date / Time : "+
									feedbackSubmissionRequest.getDateTime()+" <br> Comment : "+
									feedbackSubmissionRequest.getComment()+" <br> subject : "+
									feedbackSubmissionRequest.getSubject()+" <br> Route : "+
									feedbackSubmissionRequest.getSelectedRoute(), "UTF-8")+
									"&overrideet_id=true&et_id=2545&cmn_id=1481&c_id=8";

				}
				else
				{
					url = Constants.SUBMIT_FEEDBACK_API + "/AbbyEmail?action=usedefaultemailsettings&mimetype=" 
							+ URLEncoder.encode("text/plain", "UTF-8")
							+ "&from=" 
							+ URLEncoder.encode(feedbackSubmissionRequest.getFromEmailId(), "UTF-8")
							+"&body="
							+URLEncoder.encode
							("Type : "+feedbackSubmissionRequest.getFeedbackReqType()+" <br> Issue : "+
									feedbackSubmissionRequest.getCategory()+" <br> Date / Time : "+
									feedbackSubmissionRequest.getDateTime()+" <br> Comment : "+
									feedbackSubmissionRequest.getComment()+" <br> Route : "+
									feedbackSubmissionRequest.getSelectedRoute(), "UTF-8")+
									"&overrideet_id=true&et_id=2545&cmn_id=1481&c_id=8";

				}
			}

			return url;
		}

		catch (UnsupportedEncodingException e) 
		{
		}
		catch (IOException e) 
		{
		}

		// Reached only when encoding throws, so a failure yields an empty URL.
		return "";
	}


}
