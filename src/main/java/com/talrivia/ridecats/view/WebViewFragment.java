package com.talrivia.ridecats.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.utilities.MLog;

/**
 * Shows a web page (an alert's link, the privacy page) inside the app. Callers queue the
 * transaction first and then hand over the URL through sendUrl, so the URL is kept statically and
 * loaded when the view is created.
 */
public class WebViewFragment extends Fragment {

    public static final String TAG = WebViewFragment.class.getName();
    private static String url;
    private WebView webView;

    public static void sendUrl(String callerTag, String urlToLoad) {
        MLog.d(TAG, "url from " + callerTag + ": " + urlToLoad);
        url = urlToLoad;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open in this WebView instead of the browser.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }
}
