/*
 * Fetches a zipped database, either from a server-listed URL or from a bundled asset, unpacks it
 * into a cache directory, and then creates or replaces the local database. Progress goes to the
 * caller's ResultReceiver. On the server path, a version list JSON is downloaded first, and its
 * first "GTFS" entry supplies the zip URL and is later written to the audit table. After
 * unzipping, performDBOperationsAfterDownload creates the database on first run. If the database
 * already exists and the zip came from the server, it builds a temporary database, checks it, and
 * swaps it in. Any exception yields an error status, and the temporary zip is deleted in every
 * case.
 */
package com.talrivia.ridecats.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.talrivia.ridecats.common.managers.DataManager;
import com.talrivia.ridecats.common.managers.DownloadFileManager;
import com.talrivia.ridecats.common.managers.ZIPManager;
import com.talrivia.ridecats.common.sqlite.RequestInfo;
import com.talrivia.ridecats.responsemodel.VersionInfoResponse;
import com.talrivia.ridecats.utilities.ExternalStorage;
import com.talrivia.ridecats.utilities.IntentPassingConstants;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.StorageContants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ServiceDownloadRideCatsDB extends IntentService{

	private int actionToPerform;
	private ResultReceiver receiver;
	/**
	 * Starts as the intent's version info. The server path replaces it with the looked-up entry,
	 * or with null if the lookup fails, and the audit step reads it afterwards.
	 */
	private VersionInfoResponse versionInfoResponse;

	/**
	 * A constructor is required, and must call the super IntentService constructor, with
	 * a name for the worker thread.
	 */
	public ServiceDownloadRideCatsDB() {
		super(ServiceDownloadRideCatsDB.class.getName());
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */

	@Override
	protected void onHandleIntent(Intent intent) {

		receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
		actionToPerform = intent.getIntExtra("actionToPerform", 0);
		// The running status goes out before any work, so the receiver hears of the start even if
		// later steps fail.
		receiver.send(StorageContants.SERVICE_STATUS_RUNNING, Bundle.EMPTY); // in progress

		File file = ExternalStorage.getSDCacheDir(this, "tmp");
		// The zip is written into the "tmp" cache directory and extracted into the "RideCATS" one.
		File zipFile = new File(file.getPath() + "/temp.zip");
		File dir = ExternalStorage.getSDCacheDir(this, "RideCATS");
		versionInfoResponse = (VersionInfoResponse)intent.getSerializableExtra("versionInfoFromWS");
		
		try {
			switch (actionToPerform) {
			case IntentPassingConstants.INTENT_ACTION_DOWNLOAD_FROM_SERVER: // download from WS

				String urlToDownLoad = intent.getStringExtra("downloadDBFromWS");
				if (urlToDownLoad != null) {
					// A failed lookup returns null, which skips the download and later skips the
					// audit insert.
					versionInfoResponse = getDownloadDBUrlFromAbbyWebSite(urlToDownLoad);
					MLog.d("", "versionInfoResponse: : :"+versionInfoResponse);
					if (versionInfoResponse != null && versionInfoResponse.getURL() != null) {
						MLog.d("", "versionInfoResponse: : :"+versionInfoResponse.getURL());
						DownloadFileManager.download(versionInfoResponse.getURL(), zipFile, file);
					}
				}
				break;

			case IntentPassingConstants.INTENT_ACTION_DOWNLOAD_FROM_ASSETS: // download from assets
				String dbFileFromAssets = "RideCATS.db.zip";
				DownloadFileManager.downloadFromAssets(dbFileFromAssets, zipFile, file);
				break;
			}

			// Unzipping runs after the switch whatever the action was. Any exception from here on
			// produces the error status instead of the finished one.
			unzipFile(zipFile, dir);
			performDBOperationsAfterDownload();
			Bundle bundle = new Bundle();
			bundle.putString(Intent.EXTRA_TEXT, "Success ..");
			receiver.send(StorageContants.SERVICE_STATUS_FINISHED, bundle);
		} catch (Exception e) {
			Bundle bundle = new Bundle();
			bundle.putString(Intent.EXTRA_TEXT, "Error in downloading/unzipping ..");
			receiver.send(StorageContants.SERVICE_STATUS_ERROR, bundle);
		} finally {
			// The temporary zip is deleted after both success and failure.
			zipFile.delete();
		}
		stopSelf();
	}

	/*
	 * Gives the URL which Contains Place to download DB from Webservice
	 */
	private VersionInfoResponse getDownloadDBUrlFromAbbyWebSite(
			String UrltoDownload) {

		VersionInfoResponse versionInfo = null;
		Object versionInfoObject;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(
					UrltoDownload));
			HttpEntity resEntity = response.getEntity();

			// Only a 200 status with a body is read; otherwise the lookup returns null.
			if (200 ==
					response.getStatusLine().getStatusCode() && response.getEntity() != null) {
				String versionResponseString = getResponseString(resEntity);
				if(versionResponseString != null){
					versionInfoObject = parseVersionResponse(versionResponseString);
					if(versionInfoObject != null){
						ArrayList<VersionInfoResponse> versionInfoResponses = 
								(ArrayList<VersionInfoResponse>)versionInfoObject;
						versionInfo = getUrlVersionInfoFromVersionInfo(versionInfoResponses);
					}
				}
			}
		} catch (Exception e) {
			// Any exception, network errors included, is logged and yields a null result.
			Log.d("InputStream", e.getLocalizedMessage());
		}
		return versionInfo;
	}

	/**
	 * Returns the first non-null entry whose identifier equals "GTFS" ignoring case, or null if
	 * none matches. For example, for entries [FEDB, gtfs, GTFS], the one at index 1 is returned.
	 */
	private VersionInfoResponse getUrlVersionInfoFromVersionInfo(
			ArrayList<VersionInfoResponse> versionInfoResponses) {
		VersionInfoResponse versionInfoResponse = null;
		if(versionInfoResponses != null && !versionInfoResponses.isEmpty()){
			for (int i = 0; i < versionInfoResponses.size(); i++) {
				if(versionInfoResponses.get(i) != null){
					if(versionInfoResponses.get(i).getIdentifier().equalsIgnoreCase
							("GTFS")){
						versionInfoResponse = versionInfoResponses.get(i);
						return versionInfoResponse;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Expects a JSON array of version entries and binds it through a tree traversal. Parse errors
	 * are IOExceptions and return null.
	 */
	private Object parseVersionResponse(String versionResponseString) {

		ArrayList<VersionInfoResponse> versionInfoResponses = null;
		ObjectMapper mapper = new ObjectMapper();
		MLog.d("", "response from server abby API : "+ versionResponseString );
		JsonNode rootNode;
		JsonParser jp;
		try {
			rootNode = mapper.readTree(versionResponseString);
			TypeReference<ArrayList<VersionInfoResponse>> typeRef = new TypeReference<ArrayList<VersionInfoResponse>>() {};
			jp = rootNode.traverse();
			versionInfoResponses = mapper.readValue(jp, typeRef);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return versionInfoResponses;     
	}

	/**
	 * Reads with the platform default charset and returns null on a read error.
	 */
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
			return null;
		}
		return builder.toString();
	}

	/* 
	 * This method will insert record to AuditLog table
	 * */
	private void insertIntoAuditLogTable() {
		Log.v("Splash screen ", " Step 8: insertIntoAuditLogTable");
		DataManager dataMgr = DataManager
				.getDataManagerInstance(getApplicationContext());
		// With no version info, the audit table is left unchanged.
		if (versionInfoResponse != null) {
			dataMgr.insertIntoAuditTable(versionInfoResponse);
		}
	}

	protected void unzipFile(File zipFile, File destinationDir) {

		// The destination path gets a trailing separator before it is passed to ZIPManager.
		ZIPManager decomp = new ZIPManager(zipFile.getPath(),
				destinationDir.getPath() + File.separator);
		decomp.unzip();
		MLog.v(" ServiceDownload db ", " UNZipping");
	}

	/**
	 * Writes the audit row first, then branches on whether the database exists. On first run it
	 * creates the database, signals the receiver, and then loads stops and routes. With an
	 * existing database, only a server download builds and checks a temp database, swaps it in,
	 * reloads, and then signals. An asset zip with an existing database does nothing more.
	 */
	private void performDBOperationsAfterDownload() {
		// call INSERT AUDIT IN LOCAL DB
		insertIntoAuditLogTable();
		DataManager dataMgr = DataManager.getDataManagerInstance(this);
		boolean isDBExists = dataMgr.isDBExists();
		if(!isDBExists){ //DB Not Exists.
			createRideCATSDBInitialTime();
			receiver.send(StorageContants.SERVICE_STATUS_RIDECATS_DB_NOTEXISTS_AND_INSERT, Bundle.EMPTY);
			RequestInfo reqInfo = new RequestInfo(); 
			DataManager dataManager = DataManager.getDataManagerInstance(this);
			dataManager.fetchAllStopsForAllLocations(reqInfo);
			dataManager.getAllRoutesForFeedback();
			MLog.v(" ServiceDownload db ", "performDBOperationsAfterDownload ");
		}
		else{ //DB exists.
			MLog.v(" ServiceDownload db ", " DB EXISTS");
			switch (actionToPerform) {
			case IntentPassingConstants.INTENT_ACTION_DOWNLOAD_FROM_SERVER: // download from WS
				dataMgr.createRideCATSTempDB();
				boolean isCheckIfTempDBIsWorkingFineCalled = checkIfTempDBIsWorkingFine();
				// When the check fails, the current database stays in place, and the only status
				// sent is the finished message from onHandleIntent.
				if(isCheckIfTempDBIsWorkingFineCalled){ //true
					dataMgr.deleteRideCATSdbAndRenameTempDB();
					RequestInfo reqInfo = new RequestInfo(); 
					dataMgr.fetchAllStopsForAllLocations(reqInfo);
					dataMgr.getAllRoutesForFeedback();
					receiver.send(StorageContants.SERVICE_STATUS_RIDECATS_DB_EXISTS_AND_TEMP_CLEAN, Bundle.EMPTY);
				}else{
					Log.v("Tag ", " checkIfTempDB Not WorkingFine ");
				}
				break;
			case IntentPassingConstants.INTENT_ACTION_DOWNLOAD_FROM_ASSETS: // download from assets
				MLog.v(" ServiceDownload db ", " INTENT_ACTION_DOWNLOAD_FROM_ASSETS");
				break;
			default:
				break;
			}
		}
	}

	/*
	 * This method will create RideCATS sqlite DB
	 * */
	private void createRideCATSDBInitialTime() {
		DataManager dataManager = DataManager.getDataManagerInstance(this);
		dataManager.createRideCATSDB();
	}

	/*
	 * This method will return TRUE if DB is working Fine else false.
	 * */
	private boolean checkIfTempDBIsWorkingFine() {
		DataManager dataMgr = DataManager.getDataManagerInstance(this);
		// Delegates the health check of the temporary database to DataManager.
		return dataMgr.checkTempDBWorkingOrNot();
	}

}
