/*
 * Creates one DefaultHttpClient on first use and returns that same instance to every caller;
 * synchronized guards the creation.
 */
package com.talrivia.ridecats.webservice;

import org.apache.http.impl.client.DefaultHttpClient;

public class WebServiceUtil {

	private static DefaultHttpClient mClient = null;

	public synchronized static DefaultHttpClient getThreadSafeClient() {
		if (mClient == null) {
			mClient = new DefaultHttpClient();
		}
		return mClient;
	}

}
