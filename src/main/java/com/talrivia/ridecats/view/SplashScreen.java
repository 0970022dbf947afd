/*
 * Runs at app launch to make sure the transit database and feedback data are on the device, then
 * takes the user through internet, location, permission and registration checks before opening the
 * main screen or the register screen. On a first run (no database file and the import flag unset)
 * it shows a progress indicator and starts two services that copy bundled data; the service result
 * callback then starts the checks. Otherwise it asks the web service for version info and starts
 * the checks after one second. Entries tagged "FEDB" or "GTFS" are compared with stored
 * "identifier-filename" strings, and a mismatch starts a download service. The fields isProgress,
 * presentREquirement and dialogs record what is on screen, so the checks don't stack a second
 * dialog.
 */
package com.talrivia.ridecats.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.application.RideCatsApplication;
import com.talrivia.ridecats.common.managers.DataManager;
import com.talrivia.ridecats.common.permissions.AfterPermissionGranted;
import com.talrivia.ridecats.common.permissions.MPermissions;
import com.talrivia.ridecats.dialog.CommonDialogs;
import com.talrivia.ridecats.dialog.DialogConstants;
import com.talrivia.ridecats.dialog.DialogListener;
import com.talrivia.ridecats.dialog.DialogOperations;
import com.talrivia.ridecats.receivers.ServiceDownloadRideCatsReceiver;
import com.talrivia.ridecats.requestmodel.WebServiceRequest;
import com.talrivia.ridecats.responsemodel.VersionInfoResponse;
import com.talrivia.ridecats.services.FeedbackService;
import com.talrivia.ridecats.services.ServiceDownloadRideCatsDB;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.IntentPassingConstants;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.StorageContants;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.webservice.ResponseListener;
import com.talrivia.ridecats.widgets.GPSTracker;
import com.talrivia.ridecats.widgets.customprogress.CustomProgressDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each implemented interface is a way back into the check sequence: dialog buttons, service
 * results, web responses and permission results.
 */
public class SplashScreen extends Activity implements DialogListener,
        ServiceDownloadRideCatsReceiver.Receiver, ResponseListener, MPermissions.PermissionCallbacks {

    /**
     * Last dialog returned by Utilities.showDialogMessage; it may be null, and hideDialog
     * dismisses it only when isProgress is set and presentREquirement is positive.
     */
    private CommonDialogs dialogs;
    private boolean isDBImported;
    private Handler myHandler;
    /**
     * Latest version list from the web service, read by checkIfFeedbackAndGTFSVersionChanged.
     */
    private ArrayList<VersionInfoResponse> versionInfoResponsesFromWS;
    private HashMap<String, String> versionInfoResponsesFromDB;
    /**
     * Kept from the latest version response so the service starters can attach them to intents and
     * the version strings can be stored later.
     */
    private VersionInfoResponse gtfsVersionInfo, feedbackVersionInfo;
    /**
     * One guard shared by the progress indicator and every dialog: while true, no new dialog or
     * progress is shown. Button callbacks, hideDialog and hideProgress clear it.
     */
    private boolean isProgress = false;
    /**
     * -1 means no dialog; 1 is the internet dialog, 2 the location dialog or the register dialog
     * from showRegisterIfNeeded, and 3 the register dialog shown after cancelling the location
     * dialog.
     */
    private int presentREquirement = -1;
    /**
     * Set false after a denial so locationTask stops asking for the permission on each resume; a
     * grant sets it true again.
     */
    private boolean canShowDialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        initGoogleAnalytics(); // initiating google analytics
        sendDataForGoogleAnalytics();
        Utilities.setLanguage(this);
        // The device id is fetched once, on a background thread, only while none is stored.
        if (Preferences.getDeviceId(getApplicationContext()) == null) {
            saveDeviceId();
        }
        initLocationServices();
        // On a first run the checks wait for the copy service to report that the data was
        // inserted. On later runs the version request goes out and the checks start after a delay.
        if (!Utilities.isDBFileExist() && !Preferences.getDBImportedStatus(SplashScreen.this)) {
            showProgres(getResources().getString(R.string.configuring_app));
            startServiceForDownloadDBFromAssets();
            startServiceForGetFeedbackFromAssets();
        } else {
            isDBImported = true;
            sendRequestToVersionInfoAPI();
            // onResume also runs initialChecking when the import flag is set, so the checks can
            // run twice on one launch; the isProgress tests before each dialog keep a second
            // dialog from stacking.
            startWithDelay();
        }
        // Incremented on every onCreate, including when the activity is recreated.
        Preferences.setAppOpenCount(SplashScreen.this,
                (Preferences.getAppOpenCount(SplashScreen.this) + 1));
    }

    /**
     * Sends the tracking key event to Google Analytics
     */
    private void sendDataForGoogleAnalytics() {

        // Label used when no tracking key is stored.
        String strTrackingKey = "xxxxxxxxxx";
        if (Preferences.getTrackingKey(this) != null) {
            strTrackingKey = Preferences.getTrackingKey(this);
        }

        Map<String, String> hitParameters = new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("TrackingKey")
                .setLabel(strTrackingKey)
                .build();

        // Sends the event under the screen name "Screen Name - RideCATS".
        sendScreenImageName(hitParameters, "RideCATS");
    }

    /**
     * Sets the screen name on the tracker and sends the given hit
     */
    public void sendScreenImageName(Map<String, String> hitBuilderParm, String strTAG) {
        String name = strTAG;
        Log.i("TAG", "Setting screen name: " + name);
        // mTracker is null until initGoogleAnalytics runs, so calling this first would throw a
        // NullPointerException; onCreate calls them in the right order.
        mTracker.setScreenName("Screen Name - " + name);
        mTracker.send(hitBuilderParm);
    }

    // initiating google analytics
    private Tracker mTracker;

    private void initGoogleAnalytics() {
        // Obtain the shared Tracker instance.
        RideCatsApplication application = (RideCatsApplication) getApplication();
        // The cast throws ClassCastException unless the application object is a
        // RideCatsApplication.
        mTracker = application.getDefaultTracker();
    }

    private void startWithDelay() {
        // One handler is reused so that onStop's removeCallbacksAndMessages cancels the pending
        // delayed check.
        if (myHandler == null) {
            myHandler = new Handler();
        }
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initialChecking();
            }
        }, 1000);
    }

    private void checkLocationStatus() {
        boolean canGetLocation = new GPSTracker(SplashScreen.this).canGetLocation();
        if (!canGetLocation) {
            // A dialog is shown only when nothing else is on screen and the activity isn't
            // finishing. The flags are set only when showDialogMessage returned a dialog.
            if (!isProgress && !isFinishing()) {
                dialogs = Utilities.showDialogMessage(this, this, DialogConstants.LOCATION_ACCESS_DIALOG);
                if (dialogs != null) {
                    presentREquirement = 2;
                    isProgress = true;
                }
            }
        } else {
            // At API level 21 or lower it goes straight to registration; higher levels go through
            // the runtime permission step in locationTask.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                showRegisterIfNeeded();
            } else {
                locationTask();
            }
        }
    }

    /**
     * Start of the check sequence: online, then location enabled, then permission, then the
     * register dialog or the main screen.
     */
    private void initialChecking() {
        boolean isOnline = Utilities.checkIsOnline(SplashScreen.this);
        if (isOnline) {
            checkLocationStatus();
        } else {
            if (!isProgress && !isFinishing()) {
                dialogs = Utilities.showDialogMessage(this, SplashScreen.this, DialogConstants.INTERNET_ACCESS_DIALOG);
                MLog.d("splash", " splash pre INTERNET_ACCESS_DIALOG is progress:" + isProgress
                        + " pr:" + presentREquirement + " dialog:" + dialogs);
                if (dialogs != null) {
                    presentREquirement = 1;
                    isProgress = true;
                    MLog.d("splash", " splash post INTERNET_ACCESS_DIALOG progress:" + isProgress
                            + " pr:" + presentREquirement + " dialog:" + dialogs);
                }
            }
        }
    }

    /**
     * used to close this screen
     */
    private void closeActivity() {
        finish();
    }

    @Override
    public void onOkClicked(int dialogType) {
        // Each button clears isProgress so the sequence can show a dialog again when it next runs.
        isProgress = false;
        switch (dialogType) {
            case DialogConstants.INTERNET_ACCESS_DIALOG:
                presentREquirement = -1;
                // The settings screens take the user away; coming back triggers onResume, which
                // runs the checks again.
                DialogOperations.openDefaultSettingsScreen(this);
                break;
            case DialogConstants.LOCATION_ACCESS_DIALOG:
                presentREquirement = -1;
                DialogOperations.openLocationSettings(this);
                break;
            case DialogConstants.REGISTER_DIALOG:
                presentREquirement = -1;
                DialogOperations.openRegisterFragment(this);
                closeActivity();
                break;
        }
    }

    @Override
    public void onCancelClicked(int dialogType) {
        isProgress = false;
        switch (dialogType) {
            case DialogConstants.INTERNET_ACCESS_DIALOG:
                presentREquirement = -1;
                // Cancelling the internet dialog goes on to the location check anyway, without a
                // connection.
                checkLocationStatus();
                break;
            case DialogConstants.LOCATION_ACCESS_DIALOG:
                presentREquirement = -1;
                // If registration is not needed, a cancelled location dialog opens the main
                // screen, records that location is unavailable and closes. Otherwise it offers
                // registration.
                if (!DialogOperations.canShowRegisterDialog(getApplicationContext())) {
                    DialogOperations.openMainActivity(this);
                    Preferences.setCanGetLocation(this, false);
                    closeActivity();
                } else {
                    // isProgress was cleared at the top of this method, so here the guard only
                    // stops the dialog when the activity is finishing.
                    if (!isProgress && !isFinishing()) {
                        dialogs = Utilities.showDialogMessage(this, this, DialogConstants.REGISTER_DIALOG);
                        MLog.d("splash", " splash pre oncancel is progress:" + isProgress
                                + " pr:" + presentREquirement + " dialog:" + dialogs);
                        if (dialogs != null) {
                            presentREquirement = 3;
                            isProgress = true;
                            MLog.d("splash", " splash oncancel is progress:" + isProgress + " pr:"
                                    + presentREquirement + " dialog:" + dialogs);
                        }
                    }
                }
                break;
            case DialogConstants.REGISTER_DIALOG:
                presentREquirement = -1;
                // Declining registration still opens the main screen.
                DialogOperations.openMainActivity(this);
                closeActivity();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On a first run the flag is still false, so resuming does nothing until the copy service
        // reports success.
        if (Preferences.getDBImportedStatus(this)) {
            initialChecking();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here also clears isProgress, so the next onResume can show the needed dialog
        // again.
        hideDialog();
        hideProgress();
    }

    /**
     * data is the download URL. gtfsVersionInfo travels with the intent, and its version string is
     * stored when the service reports a finished swap.
     */
    private void startServiceForDownloadDBFromWS(String data) {
        ServiceDownloadRideCatsReceiver mServiceDownloadDBReceiver =
                new ServiceDownloadRideCatsReceiver(new Handler());
        mServiceDownloadDBReceiver.setReceiver(this);
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this,
                ServiceDownloadRideCatsDB.class);
        // Send optional extras to Download IntentService
        intent.putExtra("actionToPerform", IntentPassingConstants.INTENT_ACTION_DOWNLOAD_FROM_SERVER);
        intent.putExtra("receiver", mServiceDownloadDBReceiver);
        intent.putExtra("downloadDBFromWS", data);
        // gtfsVersionInfo is set in compareVersioFromWSwithVersionFromSP just before this method
        // is called.
        intent.putExtra("versionInfoFromWS", gtfsVersionInfo);
        startService(intent);
    }

    /**
     * Copies the bundled database. The version string built from the fixed identifier and filename
     * is stored before the service has run, and later web responses are compared against it.
     */
    private void startServiceForDownloadDBFromAssets() {
        ServiceDownloadRideCatsReceiver mServiceDownloadDBReceiver =
                new ServiceDownloadRideCatsReceiver(new Handler());
        mServiceDownloadDBReceiver.setReceiver(this);
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this,
                ServiceDownloadRideCatsDB.class);
        // Send optional extras to Download IntentService
        intent.putExtra("actionToPerform", IntentPassingConstants.INTENT_ACTION_DOWNLOAD_FROM_ASSETS);
        intent.putExtra("receiver", mServiceDownloadDBReceiver);
        VersionInfoResponse versionInfoResponse = new VersionInfoResponse();
        versionInfoResponse.setFilename("201602091251GTFS");
        versionInfoResponse.setIdentifier("GTFS");
        versionInfoResponse.setURL("");
        Preferences.setGtfsVersion(this,
                versionInfoResponse.getIdentifier() + "-" + versionInfoResponse.getFilename());

        intent.putExtra("versionInfoFromWS", versionInfoResponse);
        startService(intent);
    }

    /**
     * Same pattern for the bundled feedback data: the "FEDB-" version string is stored right away.
     */
    private void startServiceForGetFeedbackFromAssets() {
        ServiceDownloadRideCatsReceiver mServiceDownloadDBReceiver =
                new ServiceDownloadRideCatsReceiver(new Handler());
        mServiceDownloadDBReceiver.setReceiver(this);
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this,
                FeedbackService.class);
        // Send optional extras to Download IntentService
        intent.putExtra("actionToPerform", IntentPassingConstants.INTENT_ACTION_GET_FEDB_ASSETS);
        intent.putExtra("receiver", mServiceDownloadDBReceiver);

        VersionInfoResponse versionInfoResponse = new VersionInfoResponse();
        versionInfoResponse.setFilename("201606130916GTFS");
        versionInfoResponse.setIdentifier("FEDB");
        versionInfoResponse.setURL("");
        Preferences.setFeedbackVersion(this,
                versionInfoResponse.getIdentifier() + "-" + versionInfoResponse.getFilename());
        intent.putExtra("versionInfoFromWS", versionInfoResponse);
        startService(intent);
    }

    /**
     * Unlike the database download, the feedback version is recorded when the service starts, not
     * when it reports a result.
     */
    private void startServiceForGetFeedbackFromWS() {
        ServiceDownloadRideCatsReceiver mServiceDownloadDBReceiver =
                new ServiceDownloadRideCatsReceiver(new Handler());
        mServiceDownloadDBReceiver.setReceiver(this);
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this,
                FeedbackService.class);
        // Send optional extras to Download IntentService
        intent.putExtra("actionToPerform", IntentPassingConstants.INTENT_ACTION_GET_FEEDBACK_WS);
        intent.putExtra("receiver", mServiceDownloadDBReceiver);
        intent.putExtra("versionInfoFromWS", feedbackVersionInfo);
        if (null != feedbackVersionInfo)
            Preferences.setFeedbackVersion(this,
                    feedbackVersionInfo.getIdentifier() + "-" + feedbackVersionInfo.getFilename());
        startService(intent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Result codes from the services started by this screen; codes not listed are ignored.
        switch (resultCode) {
            case StorageContants.SERVICE_STATUS_FINISHED:
                MLog.v(" Splash Screen ", " DB download Finished ");
                break;

            // Code 6 (update swapped in) records the new GTFS version but starts no checks; code 4 is
            // only logged.
            case StorageContants.SERVICE_STATUS_RIDECATS_DB_EXISTS_AND_TEMP_CLEAN:
                // A database download from the web only records its version here, after the
                // service reports the update.
                if (null != gtfsVersionInfo)
                    Preferences.setGtfsVersion(this,
                            gtfsVersionInfo.getIdentifier() + "-" + gtfsVersionInfo.getFilename());
                Preferences.setDBimportedStatus(SplashScreen.this, true);
                isDBImported = true;
                break;

            case StorageContants.SERVICE_STATUS_RIDECATS_DB_NOTEXISTS_AND_INSERT:
                // On the first-run path the flag is still false, so the progress is hidden and the
                // checks begin. Setting the flag afterwards keeps a later report from starting
                // them again.
                if (!Preferences.getDBImportedStatus(this)) {
                    hideProgress();
                    initialChecking();
                }
                Preferences.setDBimportedStatus(SplashScreen.this, true);
                isDBImported = true;
                break;
        }
    }

    private void checkIfFeedbackAndGTFSVersionChanged() {
        // A null or empty list does nothing, and null entries are skipped.
        if (versionInfoResponsesFromWS != null && !versionInfoResponsesFromWS.isEmpty()) {
            for (int i = 0; i < versionInfoResponsesFromWS.size(); i++) {
                if (versionInfoResponsesFromWS.get(i) != null) {
                    compareVersioFromWSwithVersionFromSP(versionInfoResponsesFromWS.get(i));
                }
            }
        }
    }

    /**
     * Sends entries by identifier, "FEDB" to feedback and "GTFS" to the database; other
     * identifiers are ignored. With no stored version the bundled copy runs again. For example,
     * stored "GTFS-A" and a web entry with identifier "GTFS" and filename "B" give "GTFS-B", which
     * differs, so the download service starts.
     */
    private void compareVersioFromWSwithVersionFromSP(
            VersionInfoResponse versionInfoResponseFromWS) {
        if (versionInfoResponseFromWS != null
                && versionInfoResponseFromWS.getIdentifier() != null
                && versionInfoResponseFromWS.getIdentifier().equals("FEDB")) {
            String feedbackVesrionFromSP = Preferences.getFeedbackVersion(this);
            // Stored before the comparison so startServiceForGetFeedbackFromWS can attach it to
            // its intent.
            feedbackVersionInfo = versionInfoResponseFromWS;
            if (feedbackVesrionFromSP != null) {
                if (!ifVesrionAlreadyExistsInDB(feedbackVesrionFromSP, versionInfoResponseFromWS)) {
                    startServiceForGetFeedbackFromWS();
                }
            } else {
                startServiceForGetFeedbackFromAssets();
            }
        } else if (versionInfoResponseFromWS != null
                && versionInfoResponseFromWS.getIdentifier() != null
                && versionInfoResponseFromWS.getIdentifier().equals("GTFS")) {
            String GTFSVesrionFromSP = Preferences.getGTFSVersion(this);
            gtfsVersionInfo = versionInfoResponseFromWS;
            if (GTFSVesrionFromSP != null) {
                if (!ifVesrionAlreadyExistsInDB(GTFSVesrionFromSP, versionInfoResponseFromWS)) {
                    startServiceForDownloadDBFromWS(Constants.DOWNLOAD_DB_FROM_ABBY_URL);
                }
            } else {
                startServiceForDownloadDBFromAssets();
            }
        }
    }

    /**
     * Used for both feedback and database versions despite the parameter name. The comparison
     * ignores case, so "gtfs-a" matches identifier "GTFS" with filename "A".
     */
    private boolean ifVesrionAlreadyExistsInDB(String feedbackVesrionFromSP,
                                               VersionInfoResponse versionInfoResponseFromWS) {
        return feedbackVesrionFromSP.equalsIgnoreCase(versionInfoResponseFromWS.getIdentifier()
                + "-" + versionInfoResponseFromWS.getFilename());
    }

    private void saveDeviceId() {
        // Reads ANDROID_ID off the main thread. Until the thread finishes, Preferences.getDeviceId
        // still returns null.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                Preferences.setDeviceId(getApplicationContext(), android_id);
            }
        });

        thread.start();
    }

    @Override
    protected void onStop() {
        super.onStop();

        hideDialog();
        // Drops the pending delayed check so it can't run after the activity has stopped.
        if (myHandler != null)
            myHandler.removeCallbacksAndMessages(null);
    }

    private void showProgress(final String message) {
        // Does nothing while any dialog or progress is already marked as showing.
        if (isProgress)
            return;
        CustomProgressDialog.showProgressDialog(this, message);
        isProgress = true;
    }

    /**
     * method to show progress, with a default message when none is given
     */
    public void showProgres(String message) {
        // A null or empty message falls back to a default text.
        if (message == null || message.isEmpty()) {
            message = "Please wait...";
        }

        showProgress(message);

    }

    /**
     * method to dismiss progress
     */
    public void hideProgress() {
        // Clears the shared flag even if a dialog, not the progress, had set it.
        isProgress = false;
        CustomProgressDialog.hideProgressDialog();
    }

    private void hideDialog() {
        MLog.d("splash", " splash screen is progress:" + isProgress + " pr:" + presentREquirement
                + " dialog:" + dialogs);
        // Dismisses only a dialog this screen recorded; isProgress is cleared either way.
        if (isProgress && dialogs != null && presentREquirement > 0) {
            dialogs.dismissDialog();
            presentREquirement = -1;
        }
        isProgress = false;
    }

    private void initLocationServices() {
        // Only creates the DataManager instance early; the return value is not used.
        DataManager.getDataManagerInstance(this);
    }

    public boolean isLocationServicesReady() {
        return DataManager.getDataManagerInstance(this).isLocationServicesReady(this);
    }

    @Override
    public void onResponseReceived(Object responseObject, int requestType) {
        // Null responses and other request types are ignored. The cast assumes the version request
        // returns an ArrayList of VersionInfoResponse.
        if (responseObject != null) {
            switch (requestType) {
                case Constants.GET_VERSION_INFO:
                    ArrayList<VersionInfoResponse> versionInfoResponsesFromws =
                            (ArrayList<VersionInfoResponse>) responseObject;
                    if (null != versionInfoResponsesFromws) {
                        versionInfoResponsesFromWS = versionInfoResponsesFromws;
                        checkBeforeInsertVersionInfoToAudit();
                    }
                    break;
            }
        }
    }

    private void sendRequestToVersionInfoAPI() {
        // The reply comes back through onResponseReceived with this request type.
        WebServiceRequest.sendVersionInfoRequest(this, Constants.GET_VERSION_INFO);
    }

    private void checkBeforeInsertVersionInfoToAudit() {
        Log.v("Splash screen ", " Step 2: checkBeforeInsertVersionInfoToAudit");
        checkIfFeedbackAndGTFSVersionChanged();
    }

    @AfterPermissionGranted(Constants.RC_LOCATION_PERM)
    public void locationTask() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (MPermissions.hasPermissions(this, perms)) {
            DataManager.getDataManagerInstance(this).initLocationServices(this);
            showRegisterIfNeeded();
        } else {
            if (canShowDialog) {
                MPermissions.requestPermissions(this, getString(R.string.access_location_dialog_msg),
                        Constants.RC_LOCATION_PERM, perms);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to MPermissions with this activity as the callback target.
        MPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (Constants.RC_LOCATION_PERM == requestCode) {
            canShowDialog = true;
            DataManager.getDataManagerInstance(this).initLocationServices(this);
            showRegisterIfNeeded();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (Constants.RC_LOCATION_PERM == requestCode) {
            // After a denial, DataManager is told and the sequence still goes on to registration
            // or the main screen.
            canShowDialog = false;
            DataManager.getDataManagerInstance(this).locationPermissionDenied(this);
            showRegisterIfNeeded();
        }
    }

    /**
     * Last step: the register dialog if needed, otherwise the main screen opens and this one
     * closes.
     */
    private void showRegisterIfNeeded() {
        if (isFinishing()) return;
        if (DialogOperations.canShowRegisterDialog(getApplicationContext())) {
            if (!isProgress && !isFinishing()) {
                dialogs = Utilities.showDialogMessage(this, this, DialogConstants.REGISTER_DIALOG);
                if (dialogs != null) {
                    // Uses code 2, which hideDialog treats like any other positive code.
                    presentREquirement = 2;
                    isProgress = true;
                }
            }
        } else {
            startActivity(new Intent(this, ActivityMain.class));
            closeActivity();
        }
    }
}
