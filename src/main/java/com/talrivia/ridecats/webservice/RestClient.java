/*
 * Holds a URL, a request type, param and header lists, and an optional map of extra values.
 * execute turns them into an HttpGet or HttpPost and hands it, with the listener, to an
 * AsynchronousSender task. RequestManager constructs it, sets the extra map, then calls execute
 * once.
 */
package com.talrivia.ridecats.webservice;

import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.MLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * This object is for constructing a RESTful webservice request.
 * 
 */
public class RestClient {

	public enum RequestMethod {
		GET, POST, PUT
	}

	private ArrayList<NameValuePair> mParams;
	private ArrayList<NameValuePair> mHeaders;

	private String mUrl;

	private int mRequestType;
	private HashMap<String, String> extraParams;

	public void addParam(String name, String value) {
		mParams.add(new BasicNameValuePair(name, value));
	}

	public void addHeader(String name, String value) {

	}

	public RestClient(String url, int requestType) {
		mUrl = url;
		mRequestType = requestType;
		mHeaders = new ArrayList<NameValuePair>();
		mParams = new ArrayList<NameValuePair>();
	}

	/**
	 * Based to the request method, starts an asynchronous HTTP request.
	 * 
	 * @param method
	 *            The POST or GET.
	 * @param responseListener
	 *            The object which will receive the response.
	 * @throws Exception
	 */
	public void execute(RequestMethod method, ResponseListener responseListener)
			throws Exception {
		switch (method) {
		case GET: {
			// add parameters
			String combinedParams = "";
			// Params become a query string. A jsonBody value is appended raw; others go in as
			// name=encoded value joined by '&'. The length check skips the '&' after the lone "?",
			// so a=1 then b="x y" give "?a=1&b=x+y".
			if (!mParams.isEmpty()) {
				combinedParams += "?";
				for (NameValuePair p : mParams) {
					if (p.getName().equalsIgnoreCase("jsonBody")) {
						combinedParams += p.getValue();
					} else {
						String paramString = p.getName() + "="
								+ URLEncoder.encode(p.getValue(), "UTF-8");
						if (combinedParams.length() > 1) {
							combinedParams += "&" + paramString;
						} else {
							combinedParams += paramString;
						}
					}
				}
			}

			// Encode URL
			String reqUrl = (mUrl + combinedParams).replace("{", "%7B").replace("}", "%7D");
			MLog.i("Url in Get", "Request params after encoding " + reqUrl);
			HttpGet request = new HttpGet(reqUrl);

			// trip and favourite arrivals carry extra params to the response handler
			if (mRequestType == Constants.GET_TRIP_LEVEL_ARRIVALS
					|| mRequestType == Constants.GET_FAVOURITES_NEXT_ARRIVALS) {
				AsynchronousSender task = new AsynchronousSender(responseListener, mRequestType,
						extraParams);
				task.execute(request);
			} else {
				AsynchronousSender task = new AsynchronousSender(responseListener, mRequestType);
				task.execute(request);
			}

			break;
		}
		case POST: {
			MLog.d("", "Request params post " + mUrl);
			HttpPost request = new HttpPost(mUrl);

			for (NameValuePair h : mHeaders) {
				request.addHeader(h.getName(), h.getValue());
				MLog.d("", "Setting header :" + h.getName() + " = " + h.getValue());
			}

			// Each jsonBody param sets a string body. The first other param sets a form body of
			// all params, replaces any earlier body and ends the loop, so [jsonBody, a] ends with
			// the form body of both.
			if (!mParams.isEmpty()) {
				for (NameValuePair p : mParams) {
					MLog.d("", "Setting param :" + p.getName() + " = " + p.getValue());
					if (p.getName().equalsIgnoreCase("jsonBody")) {
						request.setEntity(new StringEntity(p.getValue(),
								"UTF-8"));
					} else {
						request.setEntity(new UrlEncodedFormEntity(mParams));
						break;
					}

				}
			}

			// A null listener is only logged; the request is still sent.
			if (null == responseListener) {
				MLog.e("", " response Listener null");
			}

			AsynchronousSender task = new AsynchronousSender(responseListener, mRequestType);
			task.execute(request);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * @param extraParams
	 *            the extraParams to set
	 */
	public void setExtraParams(HashMap<String, String> extraParams) {
		this.extraParams = extraParams;
	}

}
