/*
 * Shows a Google Maps page for the latitude and longitude stored in preferences inside a
 * JavaScript-enabled WebView, under a custom action bar. A flag-guarded progress dialog is closed
 * whenever a page finishes loading.
 */
package com.talrivia.ridecats.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.widgets.customprogress.CustomProgressDialog;

public class GoogleTripPlannerActivity extends AppCompatActivity {
    private WebView webView;
    private boolean isProgress=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.setLanguage(this);
        setContentView(R.layout.activity_google_map);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        }
        webView = (WebView) findViewById(R.id.webview);
// The stored latitude and longitude are joined with "+", which a URL reads as a space, e.g.
// q=12.5+45.25.
String urlString="http://maps.google.com/maps?" + "q=" +
        Preferences.getCurrentLatitude(this)
        +"+" + Preferences.getCurrentLongitude(this);

        openWebView(urlString);
    }

    private void openWebView(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // Each page that finishes loading calls hideProgress, including pages reached by later
        // navigation.
        webView.setWebViewClient(new WebViewClient() {

            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
            }
        });
    }


    /**
     * Takes a View so a layout onClick attribute can call it.
     */
    public void closeActivity(View v) {
        finish();
    }
    /**
     * isProgress stops a second call from opening another dialog until hideProgress clears it.
     */
    private void showProgress(String title) {
        if (! isProgress) {
            CustomProgressDialog.showProgressDialog(this, title);
            isProgress=true;
        }
    }
    /**
     * A null or empty message falls back to "Please wait...".
     */
    public void showProgres(String message) {
        if (message == null || message.isEmpty())
            message = "Please wait...";
        showProgress(message);
    }

    /**
     * Clears the flag and hides the dialog even if none was shown.
     */
    public void hideProgress() {
        isProgress = false;
        CustomProgressDialog.hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}
