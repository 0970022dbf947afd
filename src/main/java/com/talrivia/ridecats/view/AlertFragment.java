/*
 * Downloads an XML alerts feed, turns each item element into an AlertsResponse and shows the
 * results in a list. onCreateView finds the views, registers with the host activity for language
 * changes, shows a progress dialog and starts AlertTask. The task fetches and parses off the UI
 * thread, then hands the list, or null on any failure, to alertResponseReceived. That callback
 * binds the adapter and hides the progress dialog. Tapping a row with a non-empty url opens
 * WebViewFragment with that link; any other row shows a toast.
 */
package com.talrivia.ridecats.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.common.activities.BaseActivity;
import com.talrivia.ridecats.responsemodel.AlertsResponse;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.widgets.AlertsAdapter;
import com.talrivia.ridecats.widgets.LanguageController;

import java.io.StringReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AlertFragment extends Fragment implements LanguageController {

    /**
     * The fragment's class name; it is passed as the sender tag when a link is handed to
     * WebViewFragment.
     */
    public static final String TAG = AlertFragment.class.getName();
    private Context context;
    private ListView listView;
    private AlertsAdapter alertsAdapter;
    private TextView alertTitle;
    private RelativeLayout emptyView;
    private TextView noDataLb;
    private int screenIdentifier;

    public static AlertFragment newInstance() {
        return new AlertFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert, container, false);
        // Kept for the adapter and the toast, which run in callbacks after onCreateView returns.
        context = getActivity();
        ((BaseActivity) getActivity()).setLanguageController(this);
        listView = (ListView) view.findViewById(R.id.alerts_listview);
        alertTitle = (TextView) view.findViewById(R.id.alerts_title);
        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        noDataLb = (TextView) view.findViewById(R.id.no_data_lb);

        ((MenuActivity) getActivity()).showProgressDialog("loading...");
        // The host activity must be a MenuActivity. The dialog shown just before this is hidden by
        // alertResponseReceived when the task reports back, whether or not the fetch succeeded.
        new AlertTask().execute();

        handlingListViewItemClick();
        return view;
    }


    public void setDataIdentifier(int page) {
        screenIdentifier = page;
    }


    /**
     * Handling the events while the user selects an item from the available list.
     */
    private void handlingListViewItemClick() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // A list with no adapter has no rows to tap, so alertsAdapter is set by the time a
                // click arrives.
                AlertsResponse data = alertsAdapter.getItem(position);
                // A row opens only when its url is non-null and non-empty; otherwise a short toast
                // is shown.
                if (data != null && data.getUrl() != null && !data.getUrl().isEmpty()) {
                    ((MenuActivity) getActivity()).startTransaction(Utilities.getFragmentByTag(getActivity()
                                                                                                       .getSupportFragmentManager(), WebViewFragment.TAG), WebViewFragment.TAG);
                    // The web view fragment is brought forward first, then given the link together
                    // with this fragment's TAG as the source.
                    WebViewFragment.sendUrl(TAG, data.getUrl());
                } else {
                    Toast.makeText(context, "No Data Found", Toast.LENGTH_SHORT).show();

                }

            }
        });
    }


    /**
     * Runs on the UI thread from onPostExecute. A null result means the fetch or the parse failed.
     * The empty view is attached first, so it shows then and also for a feed with no items.
     */
    AlertResponseReceived alertResponseReceived = new AlertResponseReceived() {
        @Override
        public void onAlertResponseReceived(Object obj) {

            listView.setEmptyView(emptyView);
            if (obj != null) {
                ArrayList<AlertsResponse> response = (ArrayList<AlertsResponse>) obj;
                alertsAdapter = new AlertsAdapter(context, response);
                listView.setAdapter(alertsAdapter);
            }
            if (getActivity() != null) {
                ((MenuActivity) getActivity()).hideProgress();
            }
        }

    };


    /**
     * Fetches the alerts feed on a background thread and delivers the parsed list, or null, to
     * alertResponseReceived on the UI thread.
     */
    public class AlertTask extends AsyncTask<Object, Void, Object> {

        private Object obj = null;

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // If the download fails, this returns null; the StringReader in parseXml then
                // throws on the null input, the exception is caught there, and obj stays null.
                String response = getXmlFromUrl(Constants.ALERTS_API);
                obj = parseXml(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }


        /**
         * Performs one blocking HTTP GET and returns the whole response body as a string, or null
         * when any step throws.
         */
        public String getXmlFromUrl(String url) {
            String responseXml = null;
            try {

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                responseXml = EntityUtils.toString(httpEntity);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseXml;
        }

        /**
         * Construct alerts objects.
         */
        private ArrayList<AlertsResponse> parseXml(String response) {

            // The list is replaced with null whenever an exception escapes the parse loop, so
            // callers get either a complete list or null.
            ArrayList<AlertsResponse> alertsList = null;

            try {
                alertsList = new ArrayList<AlertsResponse>();
                AlertsResponse serObj = null;

                // value holds the most recent TEXT event since the last start tag, so an element
                // with no text of its own reads as "".
                String tag = "";
                // Records whether the parser is inside a channel or an item; only END_TAG events
                // seen while it is "item" write into serObj.
                String presentTag = "";
                String value = "";
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new StringReader(response));
                int eventType = xpp.getEventType();
                // Worked example: for <item><title>Delay</title><link>u</link></item>, serObj is
                // created at <item>, gets title "Delay" at </title> and url "u" at </link>, and is
                // appended at </item>.
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    // getName returns null for TEXT events, but tag is only compared in the
                    // START_TAG and END_TAG branches.
                    tag = xpp.getName();

                    if (eventType == XmlPullParser.START_DOCUMENT) {

                    } else if (eventType == XmlPullParser.START_TAG) {
                        value = "";
                        if (tag.equalsIgnoreCase("channel")) {
                            presentTag = "channel";
                        } else if (tag.equalsIgnoreCase("item")) {
                            serObj = new AlertsResponse();
                            presentTag = "item";
                        }

                    }
                    else if (eventType == XmlPullParser.END_TAG) {
                        // Names are matched case-insensitively, and any other child element of an
                        // item is skipped.
                        if (presentTag.equalsIgnoreCase("item")) {

                            if (tag.equalsIgnoreCase("item")) {
                                alertsList.add(serObj);
                            } else if (tag.equalsIgnoreCase("title")) {
                                serObj.setTitle(value);

                            } else if (tag.equalsIgnoreCase("description")) {
                                serObj.setDescription(value);

                            } else if (tag.equalsIgnoreCase("link")) {
                                serObj.setUrl(value);

                            }
                        }
                        // Clearing presentTag after </item> stops channel-level elements that come
                        // after the items from overwriting the last appended object, which serObj
                        // still references.
                        if (tag.equalsIgnoreCase("item") || tag.equalsIgnoreCase("channel")) {
                            presentTag = "";

                        }
                    } else if (eventType == XmlPullParser.TEXT) {
                        value = xpp.getText();

                    }
                    eventType = xpp.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partly built list is dropped, so the callback sees null just as it would for a
                // failed download.
                alertsList = null;
            }

            return alertsList;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // onPostExecute runs on the UI thread, so the callback can touch the list views
            // directly.
            alertResponseReceived.onAlertResponseReceived(o);
        }
    }


    /**
     * Callback through which AlertTask hands its result back to the fragment.
     */
    private interface AlertResponseReceived {
        void onAlertResponseReceived(Object obj);
    }

    @Override
    public void onLanguageChanged(boolean languageChanged) {
        // Re-reads the empty-state label from resources so it follows the current locale.
        noDataLb.setText(getString(R.string.no_data_found));
    }
}
