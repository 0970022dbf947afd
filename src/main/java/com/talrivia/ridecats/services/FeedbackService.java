/*
 * Loads feedback reference data as JSON and stores it in the local database. The JSON comes either
 * from a URL carried in the intent's version info or from a bundled asset, and is parsed into a
 * FeedbackResponse. onHandleIntent picks the source from the "actionToPerform" extra and passes
 * whatever object results to performDBOperationsAfterGettingFEDB. That method writes the feedback
 * table and, when version info came with the intent, the audit table. The raw JSON text is saved
 * to Preferences along the way, and any read or parse failure leaves the result null, so nothing
 * is stored.
 */
package com.talrivia.ridecats.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import com.talrivia.ridecats.application.RideCatsApplication;
import com.talrivia.ridecats.common.managers.DataManager;
import com.talrivia.ridecats.responsemodel.FeedbackResponse;
import com.talrivia.ridecats.responsemodel.VersionInfoResponse;
import com.talrivia.ridecats.utilities.IntentPassingConstants;
import com.talrivia.ridecats.utilities.Preferences;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Performs DB operations related to FEDB i.e
 *
 * 1.Get JSON from WS or from Assets
 * 2.Parse to Java Obj
 * 3.Insert into FEDB sqlite table
 *
 */
public class FeedbackService extends IntentService{

	private int actionToPerform;
	private ResultReceiver receiver;
	/**
	 * Set from each intent in onHandleIntent and read later in
	 * performDBOperationsAfterGettingFEDB. If an asset-load intent also carries version info, that
	 * info is audited too.
	 */
	private VersionInfoResponse feedbackVersionInfo = null;

	/**
	 * A constructor is required, and must call the super IntentService constructor, with
	 * a name for the worker thread.
	 */
	public FeedbackService() {
		super(FeedbackService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Object feedbackObject = null;
		receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
		// A missing extra gives 0, which reaches the default branch, so feedbackObject stays null
		// and nothing is stored.
		actionToPerform = intent.getIntExtra("actionToPerform", 0);
		feedbackVersionInfo = (VersionInfoResponse)intent.getSerializableExtra("versionInfoFromWS");
		switch (actionToPerform) {
		case IntentPassingConstants.INTENT_ACTION_GET_FEEDBACK_WS: // insert feedback from WS
			// Both the version info and its URL must be present before a download is attempted;
			// otherwise the result stays null.
			if(feedbackVersionInfo != null){
				String urlToDownLoad = feedbackVersionInfo.getURL();
				if (urlToDownLoad != null) {
					feedbackObject = getFeedbackDataFromWS(urlToDownLoad);
				}
			}
			break;
			
		case IntentPassingConstants.INTENT_ACTION_GET_FEDB_ASSETS: // insert feedback from assets
			feedbackObject = getFeedbackDataFromAssets();
			break;

		default:
			break;
		}
		// Runs for every action; a null object makes it a no-op.
		performDBOperationsAfterGettingFEDB(actionToPerform, feedbackObject);
		stopSelf();
	}

	/*
	 * Reads the FEDB JSON from Assets & Parses it
	 * 
	 * Returns : Java Object i.e FeedbackResponse
	 */
	private Object getFeedbackDataFromAssets() {
		Object object;
		// On a read error this returns whatever was read before the failure, possibly an empty
		// string, and parsing then yields null.
		String feedbackJson = loadJSONFromAsset();
		// The text is saved before parsing, so it is kept even if parsing fails.
		Preferences.setFeedbackJson(this, feedbackJson);
		object = parseFeedbackResponse(feedbackJson);
		return object;
	}

	/*
	 * After getting a java object , i.e FeedbackResponse , inserts the FEDB data to SQLITE Table
	 * called "FeedBack"
	 * 
	 * */
	private void insertFeedBackResponseIntoDB(FeedbackResponse feedbackResponse){
		if(feedbackResponse != null){
			DataManager dataMgr = DataManager.getDataManagerInstance(getApplicationContext());
			dataMgr.insertIntoFeedbackTable(feedbackResponse);
		}
	}

	private String loadJSONFromAsset() {
		StringBuilder builder = new StringBuilder();
		InputStream is = null;
		try {

			is = getAssets().open("201603181233FEDB.json");
			// The reader's charset comes from any byte order mark at the start of the asset.
			BufferedReader reader = new BufferedReader(inputStreamToReader(is));

			String line = null;
			// readLine strips line terminators, so lines are joined with no separator. JSON
			// tolerates this between tokens.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// The asset stream is closed whether or not reading succeeded.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return builder.toString();
	}

	/*
	 * Reads the FEDB JSON from webservice & Parses it
	 * 
	 * Returns : Java Object i.e FeedbackResponse
	 */
	private Object getFeedbackDataFromWS(String urlToDownLoad) {
		Object feedbackObject = null;
		String feedbackResponseJson = null;
		try {
			// A new client is created for each download.
			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse response = httpclient.execute(new HttpGet(
					urlToDownLoad));

			HttpEntity resEntity = response.getEntity();

			// Only a 200 status with a body is read; any other status returns null.
			if (200 ==
					response.getStatusLine().getStatusCode() && response.getEntity() != null) {

				// Returns null on a read error, which skips both the Preferences write and the
				// parse.
				feedbackResponseJson = getResponseStringDiffFormat(resEntity);
				if(feedbackResponseJson != null){
					Preferences.setFeedbackJson(this, feedbackResponseJson);
					Log.v("TAG "," Response String of feedback WS "+ feedbackResponseJson);
					feedbackObject = parseFeedbackResponse(feedbackResponseJson);
				}
			}
		} catch (Exception e) {
			// Every exception, network failures included, is only logged, and the method returns
			// null.
			Log.d("InputStream", e.getLocalizedMessage());
		}
		return feedbackObject;
	}

	/**
	 * Parses single-quote-tolerant JSON into a tree, then binds the tree to FeedbackResponse
	 * through a parser that traverses it. Jackson's parse errors are IOExceptions, so malformed
	 * JSON returns null rather than throwing.
	 */
	private Object parseFeedbackResponse(String feedbackResponseJson) {

		FeedbackResponse feedbackResponse = null;
		JsonFactory factory = new JsonFactory();
		factory.enable(JsonParser.Feature.ALLOW_SINGLE_QUOTES);
		ObjectMapper mapper = new ObjectMapper(factory);
		// Saves the text again through the application context, so it is stored even when a caller
		// did not save it.
		Preferences.setFeedbackJson(RideCatsApplication.getAppCtxt(), feedbackResponseJson);
		
		JsonNode rootNode;
		JsonParser jp;
		try {
			rootNode = mapper.readTree(feedbackResponseJson);
			// The anonymous subclass keeps the target type available at runtime for readValue.
			TypeReference<FeedbackResponse> typeRef = new TypeReference<FeedbackResponse>() {};
			jp = rootNode.traverse();

			feedbackResponse = mapper.readValue(jp, typeRef);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return feedbackResponse;
	}

	private String getResponseString(HttpEntity resEntity) {
		StringBuilder builder = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(resEntity.getContent()));

			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	
	private String getResponseStringDiffFormat(HttpEntity resEntity) {
		StringBuilder builder = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(inputStreamToReader(resEntity.getContent()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return builder.toString();
	}

	/**
	 * Picks a charset from a leading byte order mark and consumes the mark. For example, a stream
	 * starting FF FE is read as UTF-16LE from its third byte on, and EF BB BF gives UTF-8 from the
	 * fourth byte. Anything else is rewound and read with the platform default charset. Streams
	 * shorter than two bytes read -1 and fall through to the default case.
	 */
	public Reader inputStreamToReader(InputStream is) throws IOException {

		Reader reader;

		// An HTTP content stream cannot rewind, so the reset below needs a buffered one.
		is = new BufferedInputStream(is);
		// A limit of 3 covers the longest mark checked, so reset stays valid after three reads.
		is.mark(3);
		int byteOne = is.read();
		int byteTwo = is.read();
		if (byteOne == 0xFF && byteTwo == 0xFE) {// 11111111 11111110 
			reader = new InputStreamReader(is, "UTF-16LE");

		} else if (byteOne == 0xFE && byteTwo == 0xFF) { // 11111110 11111111
			reader = new InputStreamReader(is, "UTF-16BE");

		} else {
			// A third byte is read only when the first two are not a UTF-16 mark.
			int byteThree = is.read();
			// 11101111 10111011 10111111
			if (byteOne == 0xEF && byteTwo == 0xBB && byteThree == 0xBF) {
				reader = new InputStreamReader(is, "UTF-8");
			} else {
				// no byte order mark: rewind and read with the default charset
				is.reset();
				reader = new InputStreamReader(is);
			}

		}
		return reader;
	}

	/**
	 * Inserts the parsed feedback into the DB and, when version info is present,
	 * records it in the audit table.
	 */
	private void performDBOperationsAfterGettingFEDB(
			int actionToPerform, Object feedbackObject) {
		// Null covers a failed download, a failed parse, and an unknown action.
		if(feedbackObject != null){

			// The cast holds because both loaders return only a FeedbackResponse or null.
			FeedbackResponse feedbackRes = (FeedbackResponse)feedbackObject;
			insertFeedBackResponseIntoDB(feedbackRes);
			// The audit row is written only after the feedback insert and only when version info
			// was supplied.
			if(feedbackVersionInfo != null){
				DataManager dataMgr = DataManager.getDataManagerInstance(FeedbackService.this);
				dataMgr.insertIntoAuditTable(feedbackVersionInfo);

			}
		}

	}

	private void fetchFeedbackDataFromDBAndLoadToSP() {

	}
}
