package com.talrivia.ridecats.webservice;

/**
 * This interface is implemented to receive response from asynchronous webservice requests.
 *
 */
public interface ResponseListener {
	/**
	 * requestType is the type given to the request, so one listener can tell its responses apart.
	 */
	void onResponseReceived(Object response, int requestType);
}
