/*
 * Hosts a local HTML registration page in a WebView and links it to the app's registration web
 * service. The page calls the JavaScript interface named Android to register or unregister an
 * e-mail address. The service answer updates the stored e-mail, opt-in flag and tracking key. A
 * javascript: URL calling android.showPage then tells the page which view to show. After each
 * registration page loads, the client pushes the state built from preferences; the static
 * canShowHome flag, set through senData, adds canShow to those states.
 */
package com.talrivia.ridecats.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.common.activities.BaseActivity;
import com.talrivia.ridecats.requestmodel.WebServiceRequest;
import com.talrivia.ridecats.responsemodel.RegistrationResponse;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.IntentPassingConstants;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.webservice.ResponseListener;
import com.talrivia.ridecats.widgets.LanguageController;
import com.google.android.gms.analytics.HitBuilders;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements LanguageController {

    public static final String TAG = RegisterFragment.class.getName();

    private WebView mWebView;
    private int screenIdentifier;
    private Context mContext;
    /**
     * Static, so the flag stays set for every later instance until senData is called again.
     */
    private static boolean canShowHome;

    public static void senData(boolean canShow) {
        canShowHome = canShow;
    }

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        ((BaseActivity) getActivity()).setLanguageController(this);


        mContext = getActivity();
        mWebView = (WebView) view.findViewById(R.id.webview);
        // setDataIdentifier must run before the view is created; otherwise screenIdentifier keeps
        // its default of zero.
        startMenuWebView(screenIdentifier);
        return view;
    }

    public void setDataIdentifier(int page) {
        screenIdentifier = page;
    }

    /**
     * Loads the local registration page for the current language.
     *
     * @param screenIdentifier screen to show
     */
    private void startMenuWebView(int screenIdentifier) {

        // JavaScript is needed both by the page itself and for the javascript: URLs this fragment
        // loads to drive it.
        mWebView.getSettings().setJavaScriptEnabled(true);


        mWebView.setWebViewClient(new MyWebViewClient());
        // The page reaches WebAppInterface as the global object Android, and only its
        // @JavascriptInterface methods are visible to the page.
        mWebView.addJavascriptInterface(new WebAppInterface(getContext()), "Android");

        String page = null;
        switch (screenIdentifier) {
            case IntentPassingConstants.START_REGISTERATION_KEY:
                // Only en and es choose a page; for any other language page stays null and nothing
                // is loaded.
                if (Preferences.getCurrentLanguage(mContext).equalsIgnoreCase("en"))
                    page = "file:///android_asset/staticPages/template/register.html";
                else if (Preferences.getCurrentLanguage(mContext).equalsIgnoreCase("es"))
                    page = "file:///android_asset/staticPages/template/register_es.html";

                break;
            default:
                break;
        }

        if (page != null)
            mWebView.loadUrl(page);

    }

    /**
     * A language change reloads the registration page in the new language, whatever
     * screenIdentifier was set.
     */
    @Override
    public void onLanguageChanged(boolean isChanged) {
        if (isChanged) {
            startMenuWebView(IntentPassingConstants.START_REGISTERATION_KEY);
        }
    }

    public class WebAppInterface implements ResponseListener {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Show a toast from the web page
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void homeButtonClicked() {
            ((BaseActivity) getActivity()).onBackPressed();
        }

        /**
         * Registers the e-mail entered in the web page
         */
        @JavascriptInterface
        public void getUserInfo(String emailEntered, String notifyMode) {
            ((BaseActivity) getActivity()).showProgressDialog("");

            String preexistsEmail = Preferences.getRegisteredEmail(mContext);

            // An e-mail different from the stored one clears the tracking key before sending. With
            // no stored e-mail, or the same one in any case, the key is kept.
            if (preexistsEmail != null && !preexistsEmail.equalsIgnoreCase(emailEntered)) {
                Preferences.setTrackingKey(mContext, "");
            }
            // Passing this as the listener means the answer reaches onResponseReceived with
            // Constants.REGISTERATION as the request type.
            WebServiceRequest.sendRegisterRequest(this, mContext, emailEntered, notifyMode, Constants.REGISTERATION);
        }

        /**
         * Unregisters the e-mail from the web page
         */
        @JavascriptInterface
        public void unRegisterEmail(String email) {
            ((BaseActivity) getActivity()).showProgressDialog("");
            // Unregistering reuses the register request, with notify mode "FALSE" and the
            // UNREGISTER type.
            WebServiceRequest.sendRegisterRequest(this, mContext, email, "FALSE", Constants.UNREGISTER);
        }


        @Override
        public void onResponseReceived(Object response, int requestType) {
            RegistrationResponse regResponse;
            // No RegistrationResponse (no answer, an HTTP error or an unreadable reply) shows the
            // same error as a refused registration.
            if (response instanceof RegistrationResponse && response != null) {

                // Hides the progress dialog that getUserInfo or unRegisterEmail showed, before the
                // answer is handled.
                if (getActivity() != null)
                    ((BaseActivity) getActivity()).hideProgress();
                regResponse = (RegistrationResponse) response;
                // Only a response code equal to "200" counts as success; any other code shows the
                // failure message on the page.
                if (regResponse.getResponseCode().equals("200")) {
                    if (Constants.REGISTERATION == requestType) {
                        Preferences.setOptInDetail(mContext, regResponse.getOptIn());
                        Preferences.setRegisteredEmail(mContext, regResponse.getEmailAddress());
                        Preferences.setTrackingKey(mContext, regResponse.getTrackingKey());

                        sendDataForGoogleAnalytics();
                        // After opt-in, the state page is built from the values just stored; after
                        // opt-out, the thank-you state is shown instead.
                        if ((regResponse.getOptIn())) {
                            mWebView.loadUrl(getMyStateFunction());
                        } else {
                            mWebView.loadUrl(getOptOutThankYou());
                        }
                    } else if (Constants.UNREGISTER == requestType) {
                        // Unregistering clears the opt-in flag and the e-mail but keeps the
                        // tracking key, then returns the page to its register view.
                        Preferences.setOptInDetail(mContext, false);
                        Preferences.setRegisteredEmail(mContext, "");
                        mWebView.loadUrl(getRegistration());
                    }
                } else {
                    mWebView.loadUrl("javascript:android.showErrorRegistration('Registration Failed')");
                }

            } else if (getActivity() != null) {
                ((BaseActivity) getActivity()).hideProgress();
                mWebView.loadUrl("javascript:android.showErrorRegistration('Registration Failed')");
            }

        }
    }

    /**
     * Web view client that passes the user's state to the registration page once it has loaded
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webviewLocal, String url) {
            super.onPageFinished(webviewLocal, url);

            // Both language variants match by substring, and the state script runs after every
            // such load, including the reload from onLanguageChanged.
            if (url.contains("register.html") || url.contains("register_es.html")) {
                mWebView.loadUrl(getMyStateFunction());
            }
        }
    }

    /**
     * Function to return current state of user actually whether is he registered or not.
     *
     * @return string
     */
    private String getMyStateFunction() {
        String email = null;
        String trackingKey = null;
        boolean optInStatus = false;

        email = Preferences.getRegisteredEmail(mContext);
        trackingKey = Preferences.getTrackingKey(mContext);
        optInStatus = Preferences.getOptInDetail(mContext);


        JSONObject myObject = new JSONObject();
        try {
            myObject.put("platform", 1);

            // lang is 0 for en and 1 for every other language.
            if (Preferences.getCurrentLanguage(mContext).equalsIgnoreCase("en"))
                myObject.put("lang", 0);
            else
                myObject.put("lang", 1);

            // canShow is added only when canShowHome is true; otherwise the key is absent rather
            // than 0.
            if(canShowHome)
                myObject.put("canShow", 1);

            // && binds tighter than ||, so this reads: opt-in off, or both e-mail and tracking key
            // empty.
            if (!optInStatus || (email == null || email.isEmpty()) && (trackingKey == null || trackingKey.isEmpty())) {
                myObject.put("pagename", "register");
            } else if (email != null && email.trim().length() > 0 && trackingKey != null && trackingKey.trim().length() > 0 && optInStatus) {
                myObject.put("pagename", "unregister");
                myObject.put("showUnregister", 1);
                myObject.put("email", email);
            } else if (!optInStatus || (email != null && email.trim().length() > 0) && trackingKey != null) {
                myObject.put("pagename", "unregister");
                myObject.put("showUnregister", 0);
                myObject.put("email", email);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Wraps the JSON object literal as the argument of the page's android.showPage, for
        // example a call carrying platform 1, lang 0 and pagename register.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:android.showPage");
        stringBuilder.append("(");
        stringBuilder.append(myObject.toString());
        stringBuilder.append(")");

        return stringBuilder.toString();
    }

    /**
     * Function to return the script that shows the registration page.
     *
     * @return string
     */
    private String getRegistration() {
        // Builds the same script shape, always for the register page and without canShow.
        JSONObject myObject = new JSONObject();
        try {

            if (Preferences.getCurrentLanguage(mContext).equalsIgnoreCase("en"))
                myObject.put("lang", 0);
            else
                myObject.put("lang", 1);

            myObject.put("platform", 1);
            myObject.put("pagename", "register");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:android.showPage");
        stringBuilder.append("(");
        stringBuilder.append(myObject.toString());
        stringBuilder.append(")");

        return stringBuilder.toString();
    }


    /**
     * Function to return Opt-out thank you data
     *
     * @return string
     */
    private String getOptOutThankYou() {
        // Shows the unregister page with showUnregister 0 and the e-mail read from preferences, so
        // it must run after setRegisteredEmail has stored the new address.
        JSONObject myObject = new JSONObject();
        try {

            if (Preferences.getCurrentLanguage(mContext).equalsIgnoreCase("en"))
                myObject.put("lang", 0);
            else
                myObject.put("lang", 1);
            if(canShowHome)
                myObject.put("canShow", 1);
            myObject.put("platform", 1);
            myObject.put("pagename", "unregister");
            myObject.put("showUnregister", 0);
            myObject.put("email", Preferences.getRegisteredEmail(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:android.showPage");
        stringBuilder.append("(");
        stringBuilder.append(myObject.toString());
        stringBuilder.append(")");

        return stringBuilder.toString();
    }

    /**
     * This method sends data to google analytics to monitor events
     */
    private void sendDataForGoogleAnalytics() {
        // mContext, not getActivity(): the answer may arrive after the user has left the page.
        ((BaseActivity) mContext).sendScreenImageName(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Register")
                .setLabel(Preferences.getTrackingKey(mContext))
                .build(), TAG);

    }
}
