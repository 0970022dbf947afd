/*
 * Keys and codes passed between screens: string keys for intent extras, int codes for starting
 * screens, and int codes naming the action to perform. Each start code from 101 to 108 and each
 * action code from 1 to 4 is distinct within its own set.
 */
package com.talrivia.ridecats.utilities;

public class IntentPassingConstants {

	public static final String INTENT_STATIC_PAGE_KEY = "staticPageIDKey";
	public static final String REQUEST_INFO = "REQUEST_INFO";

	public static final int START_REGISTERATION_KEY = 101;
	public static final int START_FEEDBACK_KEY = 102;
	public static final int START_VIEW_GUIDE_KEY = 103;
	public static final int START_FAVORITE_KEY = 104;
	public static final int START_LIVETRACKING_KEY = 105;
	public static final int START_PREVIEW_KEY = 106;
	public static final int START_ALERTS_KEY = 107;
	public static final int START_HELP_KEY = 108;

	public static final String INTENT_RECEIVER_KEY = "receiver";

	// next 3 elements are keys for objects passed as intent extras
	public static final String SENT_FEEDBACK_CLASS = "feedbackData";
	public static final String SENT_VERSIONINFORESPONSE_WS = "versionInfoFromWS";
	public static final String LOCAL_DB_OBJECT = "LOCAL_DB_OBJECT";
	
	// INTENT ACTION
	public static final String INTENT_ACTION_KEY = "actionToPerform";
	public static final String INTENT_ACTION_DOWNLOAD_DB_URL = "downloadDBFromWS";
	/**
	 * Action codes 1 to 4 differ from each other, so one int chooses a single action; the two
	 * String fields in this block are URL keys, not action codes.
	 */
	public static final int INTENT_ACTION_DOWNLOAD_FROM_SERVER = 1;
	public static final int INTENT_ACTION_DOWNLOAD_FROM_ASSETS = 2;
	public static final int INTENT_ACTION_GET_FEEDBACK_WS = 3;
	public static final int INTENT_ACTION_GET_FEDB_ASSETS = 4;	
	public static final String INTENT_ACTION_GET_FEDB_URL = "downloadFEDBFromWS";


}
