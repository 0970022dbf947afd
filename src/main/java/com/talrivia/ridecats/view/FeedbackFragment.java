/*
 * Hosts the feedback form as a local HTML template in a WebView and connects it to the app through
 * a JavaScript bridge named "Android". When the template finishes loading, MyWebViewClient fills
 * it by loading javascript: URLs that pick the page view and pass the request categories and
 * routes, in English or Spanish from the stored language preference. The page hands a submission
 * to WebAppInterface. When online, the submission goes to the web service; when offline, it is
 * saved through the local database. A successful result on either path switches the page to the
 * thank-you view. setDataIdentifier must be called before the view is created, because
 * onCreateView uses the key to choose the template.
 */
package com.talrivia.ridecats.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.application.RideCatsApplication;
import com.talrivia.ridecats.common.activities.BaseActivity;
import com.talrivia.ridecats.common.sqlite.AsynchronousDBSender;
import com.talrivia.ridecats.common.sqlite.DBConstants;
import com.talrivia.ridecats.common.sqlite.DBListener;
import com.talrivia.ridecats.common.sqlite.RequestInfo;
import com.talrivia.ridecats.requestmodel.FeedbackSubmissionRequest;
import com.talrivia.ridecats.requestmodel.WebServiceRequest;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.IntentPassingConstants;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.webservice.ResponseListener;
import com.talrivia.ridecats.widgets.LanguageController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment implements LanguageController {

    private WebView mWebView;
    private Context mContext;
    /**
     * Page key from setDataIdentifier; only START_FEEDBACK_KEY selects a template, and any other
     * value leaves the WebView empty.
     */
    private int screenIdentifier;
    private FeedbackSubmissionRequest feedbackSubmissionRequest;
    public static final String TAG = FeedbackFragment.class.getName();

    /**
     * Receives the result of the offline save started by saveFeedbackDataLocally. A null result or
     * another request id is ignored, and only a Long above zero counts as a successful save.
     */
    private DBListener dbListener = new DBListener() {
        @Override
        public void onDBReceived(Object data, int requestId){
            if(data != null){
                switch (requestId) {
                    case DBConstants.SAVE_FEEDBACK_LOCALLY:
                        // The save may end after the user has left the screen.
                        if (getActivity() != null)
                            ((BaseActivity)(getActivity())).hideProgress();
                        if (data != null && data instanceof Long && (Long) data > 0L) {
                            // Here any language other than "en" gets the Spanish thank-you page,
                            // while startMenuWebView loads no template at all for a third
                            // language.
                            mWebView.loadUrl(getSelectedLanguage().equalsIgnoreCase("en") ? getThankYouPage() : getSpanishThankYouPage());
                        }
                        break;
                }
            }
        }
    };


    /**
     * Returns a bare fragment; the caller must still pass the page key through setDataIdentifier
     * before it is shown.
     */
    public static FeedbackFragment newInstance() {
        FeedbackFragment frag = new FeedbackFragment();
        Log.d(TAG, "New Instance");
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        ((BaseActivity) getActivity()).setLanguageController(this);
        // getSelectedLanguage reads preferences through mContext, so it has to be set before
        // startMenuWebView runs.
        mContext = getActivity();

        mWebView = (WebView) view.findViewById(R.id.webview);
        // Keeps the WebView from storing what the user types into the feedback form.
        mWebView.getSettings().setSaveFormData(false);
        startMenuWebView(screenIdentifier);
        Log.d(TAG, "OnCreateView");
        return view;
    }

    /**
     * Only read when the view is built, so a call after onCreateView takes effect at the next
     * rebuild.
     */
    public void setDataIdentifier(int page) {
        screenIdentifier = page;
    }

    /**
     * Enables JavaScript, installs the page client and the bridge, then loads only the bare
     * template: "en" loads feedback.html and "es" loads feedback_es.html. Any other key or
     * language leaves url null and nothing loads. The template is filled later, in
     * MyWebViewClient.onPageFinished.
     */
    @SuppressLint("JavascriptInterface")
    private void startMenuWebView(int screenIdentifier) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        // The page reaches this bridge as Android. The javascript: URLs below call the page's own
        // object android, which is a separate name because JavaScript is case-sensitive.
        mWebView.addJavascriptInterface(new FeedbackFragment.WebAppInterface(getContext()), "Android");
        String url = null;
        switch (screenIdentifier) {
            case IntentPassingConstants.START_FEEDBACK_KEY:
                if (getSelectedLanguage().equalsIgnoreCase("en")) {
                    url = "file:///android_asset/staticPages/template/feedback.html";
                } else if (getSelectedLanguage().equalsIgnoreCase("es")) {
                    url = "file:///android_asset/staticPages/template/feedback_es.html";
                }
                break;
        }

        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Read fresh on each call, so a language changed elsewhere is used by the next load.
     */
    private String getSelectedLanguage() {
        return Preferences.getCurrentLanguage(mContext);
    }

    @Override
    public void onLanguageChanged(boolean change) {
        // Reloads only on a real change, and always with START_FEEDBACK_KEY rather than the stored
        // screenIdentifier.
        if (change)
            startMenuWebView(IntentPassingConstants.START_FEEDBACK_KEY);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);

            // Only the two template URLs trigger filling; later javascript: loads and other pages
            // fall through untouched.
            if ((url.contains("feedback.html") || url.contains(("feedback_es.html")))) {
                if (getSelectedLanguage().equalsIgnoreCase("en")) {
                    // Three javascript: loads run in this order: showPage picks the view,
                    // enable(1) follows, and setRequests passes the categories for the same
                    // language.
                    mWebView.loadUrl(getFeedbackPage());
                    Log.v(" TAG ", " load url  " + getFeedbackPage());
                    mWebView.loadUrl("javascript:android.enable(1)");
                    mWebView.loadUrl(getFeedbackData());
                } else if (getSelectedLanguage().equalsIgnoreCase("es")) {
                    mWebView.loadUrl(getSpanishFeedbackPage());
                    Log.v(" TAG ", " load url  " + getSpanishFeedbackPage());
                    mWebView.loadUrl("javascript:android.enable(1)");
                    mWebView.loadUrl(getSpanishFeedbackData());
                }
                // Routes are sent for either language after the language-specific calls. The
                // stored text is inserted unquoted into the call, so it must already be a valid
                // JavaScript value such as a JSON array; null skips it.
                String Str_routeList = Preferences.getJsonAllRoutesListForFeedback(mContext);
                if (Str_routeList != null) {
                    mWebView.loadUrl("javascript:android.setRoutes(" + Str_routeList + ")");
                }

            }
        }
    }

    /**
     * Methods exposed to the page's javascript under the name "Android".
     */

    public class WebAppInterface implements ResponseListener {

        /**
         * Shadows the fragment's mContext, so Preferences calls in this class use the context
         * given to the constructor.
         */
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Receives a feedback submission from the web page
         * @param feedBackType - feedback type
         *@param routeId - Selected Route for feedback
         *
         *@param subject - Selected subject type
         * @param requestType - Selected request type
         * @param feedbackText  - feedback comments
         */
        @JavascriptInterface
        public void submitFeedBackResponse(String feedBackType,String routeId, String subject, String requestType, String feedbackText) {
            ((BaseActivity) getActivity()).showProgressDialog("");
            Log.v(" Feedback Fragment ", " Response from js " + routeId + subject + requestType + feedbackText + feedBackType);
            // The progress dialog shown above is closed by onResponseReceived for the online path
            // or by dbListener for the offline one.
            sendSubmitFeedbackRequest(feedBackType,routeId, subject, requestType, feedbackText);
        }

        /**
         * Called from the page's home control; it does nothing once the fragment has been
         * detached.
         */
        @JavascriptInterface
        public void homeButtonClicked() {
            if (getActivity() != null) {
                ((BaseActivity) (getActivity())).goToStopLevel();
            }
        }

        /**
         * Copies the page's values into a request stamped with the current epoch milliseconds. The
         * "" + prefix turns a null from the page into the text "null", while feedbackType is
         * passed as is. A missing registered email becomes an empty string.
         */
        private void sendSubmitFeedbackRequest(String feedbackType,String routeId, String subject, String requestType, String feedbackText) {
            Log.v("FEEDBACK screen ", " sendSubmitFeedbackRequest ");
            String email = Preferences.getRegisteredEmail(mContext);

            FeedbackSubmissionRequest requestInfo = new FeedbackSubmissionRequest();
            requestInfo.setSelectedRoute("" + routeId);
            requestInfo.setCategory("" + requestType);
            requestInfo.setComment("" + feedbackText);
            requestInfo.setFeedbackReqType(feedbackType);
            requestInfo.setSubject("" + subject);
            if (email != null) {
                requestInfo.setFromEmailId(email);
            } else {
                requestInfo.setFromEmailId("");
            }

            requestInfo.setDateTime(System.currentTimeMillis());
            checkForOnlineAndStoreLocally(requestInfo);
        }

        /**
         * When online, the request goes out with this object as listener and SUBMIT_FEEDBACK_INFO
         * as id, which onResponseReceived matches. When offline, it is saved through the database
         * path instead. A failed online send shows an error and is not saved locally.
         */
        private void checkForOnlineAndStoreLocally(FeedbackSubmissionRequest requestInfo) {
            if (Utilities.checkIsOnline(getActivity())) {
                feedbackSubmissionRequest = requestInfo;
                WebServiceRequest.sendFeedbackSubmissionRequest(this, Constants.SUBMIT_FEEDBACK_INFO, requestInfo);
            } else {
                Log.v("FEEDBACK screen ", " checkForOnlineAndStoreLocally offline ");
                saveFeedbackDataLocally(requestInfo);
            }
        }

        /**
         * Runs SAVE_FEEDBACK_LOCALLY through AsynchronousDBSender with the application context
         * rather than the activity, and delivers the result to dbListener.
         */
        private void saveFeedbackDataLocally(FeedbackSubmissionRequest requestInfo) {
            Log.v("FEEDBACK screen ", " saveFeedbackDataLocally ");
            RequestInfo reqInfo = new RequestInfo();
            reqInfo.setCtxt(RideCatsApplication.getAppCtxt());
            reqInfo.setActionToPerform(DBConstants.SAVE_FEEDBACK_LOCALLY);
            reqInfo.setResponseListener(dbListener);
            AsynchronousDBSender asyncMgr = new AsynchronousDBSender(reqInfo);
            asyncMgr.setCommonReqObjectForUserDB(requestInfo);
            asyncMgr.execute();
        }

        /**
         * A non-null reply for SUBMIT_FEEDBACK_INFO shows the thank-you page: English for "en" and
         * Spanish for anything else. A null reply calls the page's showErrorFeedbackSubmission
         * with a fixed English message in either language.
         */
        @Override
        public void onResponseReceived(Object data, int requestId) {
            // The answer may arrive after the user has left the screen.
            if (getActivity() != null)
                ((BaseActivity) getActivity()).hideProgress();
            if (data != null) {
                switch (requestId) {

                    case Constants.SUBMIT_FEEDBACK_INFO:
                        if (getSelectedLanguage().equalsIgnoreCase("en")) {
                            mWebView.loadUrl(getThankYouPage());
                        }else
                        {
                            mWebView.loadUrl(getSpanishThankYouPage());
                        }
                        break;
                }
            } else {
                mWebView.loadUrl("javascript:android.showErrorFeedbackSubmission('Feedback Submission Failed')");

            }

        }
    }


    /**
     * FeedbackCriteria and its SPANISH entry are each read as text and parsed again. Any
     * JSONException leaves the empty array, so the page then receives setRequests([]).
     */
    private String getSpanishFeedbackData() {
        {
            String result = Preferences.getFeedbackJson(getActivity());
            Log.v(" TAG ", " feedback " + result);
            JSONObject jsonObj = null;
            JSONObject FeedbackCriteriaObj = null;
            JSONArray jsonFeedbackReqestDataArray = new JSONArray();
            try {
                jsonObj = new JSONObject(result);
                FeedbackCriteriaObj = new JSONObject(jsonObj.getString("FeedbackCriteria"));
                jsonFeedbackReqestDataArray = new JSONArray(FeedbackCriteriaObj.getString("SPANISH"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.v(" TAG ", " feedback array string " + jsonFeedbackReqestDataArray.toString());

            return "javascript:android.setRequests(" + jsonFeedbackReqestDataArray.toString() + ")";
        }
    }


    /**
     * Same as getFeedbackPage but with isSpanish 1, giving e.g.
     * javascript:android.showPage({"platform":1,"pagename":"feedback","isSpanish":1}).
     */
    private String getSpanishFeedbackPage() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("platform", 1);
            obj.put("pagename", "feedback");
            obj.put("isSpanish", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "javascript:android.showPage(" + obj.toString() + ")";
    }

    /**
     * Differs from the Spanish form page only in pagename feedbackThank.
     */
    private String getSpanishThankYouPage() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", 1);
            obj.put("pagename", "feedbackThank");
            obj.put("isSpanish", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "javascript:android.showPage(" + obj.toString() + ")";
    }



    /**
     * @return javascript call passing the feedback request data
     **/

    private String getFeedbackData() {
        {
            // Same parsing as getSpanishFeedbackData but reads the ENGLISH entry; on any parse
            // error the page gets an empty array.
            String result = Preferences.getFeedbackJson(getActivity());
            Log.v(" TAG ", " feedback " + result);
            JSONObject jsonObj = null;
            JSONObject FeedbackCriteriaObj = null;
            JSONArray jsonFeedbackReqestDataArray = new JSONArray();
            try {
                jsonObj = new JSONObject(result);
                FeedbackCriteriaObj = new JSONObject(jsonObj.getString("FeedbackCriteria"));
                jsonFeedbackReqestDataArray = new JSONArray(FeedbackCriteriaObj.getString("ENGLISH"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.v(" TAG ", " feedback array string " + jsonFeedbackReqestDataArray.toString());
            return "javascript:android.setRequests(" + jsonFeedbackReqestDataArray.toString() + ")";
        }

    }

    /**
     * @return javascript call showing the main feedback page
     **/
    private String getFeedbackPage() {
        // The puts use fixed keys and values, so the catch is only there because put declares
        // JSONException.
        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", 1);
            obj.put("pagename", "feedback");
            obj.put("isSpanish", 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "javascript:android.showPage(" + obj.toString() + ")";
    }


    /**
     * @return javascript call showing the thank you page
     **/
    private String getThankYouPage() {
        // English thank-you page.
        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", 1);
            obj.put("pagename", "feedbackThank");
            obj.put("isSpanish", 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "javascript:android.showPage(" + obj.toString() + ")";
    }

}
