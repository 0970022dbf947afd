/*
 * Holds the numeric and text codes used for web service calls, as compile-time constants with no
 * behaviour of their own. The int values fall into three separate groups: request codes 1 to 34,
 * info codes 100 to 104, and an error code. Values can repeat across groups, so each value only
 * means something within its own group.
 */
package com.talrivia.ridecats.utilities;

/**This class stores Web service Constants
 */

public class WSConstants 
{
		
	/**
	 * These two are Strings, not ints, so they cannot be compared directly with an int such as
	 * 200.
	 */
	public static final String APP_TYPE = "200";
	public static final String OUTPUT_TYPE = "1";
	/**
	 * Request codes run from 1 to 34 without gaps, so the next new request code would be 35.
	 */
	public static final int LOGIN_RQ = 1;
	public static final int COMMUNICATOR_MSG_ACK_REQ = 2;
	public static final int GETASSIGNMENT_RQ = 3;
	public static final int CAR_PULLER_RQ = 4;
	public static final int ORIGIN_UPLOAD_DATA_RQ = 5;
	public static final int DEST_UPLOAD_DATA_RQ = 6;
	public static final int CAR_PULLER_ENTRY_RQ = 7;
	public static final int CAR_PULLER_DELETE_RQ = 8;
	public static final int CAN_ADD_CAR = 9;
	public static final int GET_MUTEX_RQ = 10;
	public static final int GET_CONTACT_RQ = 11;
	public static final int GET_ASSIGNMENT_RECOMMENDATION_RQ = 12;
	public static final int GET_LOAD_RECOMMENDATION_RQ = 13;
	public static final int GET_LAT_LONG_RQ = 14;
	public static final int UPDATE_LAT_LONG_RQ = 15;
	public static final int CHECK_CALL_RQ = 16;
	public static final int SCAN_LOCATION_RQ = 17;
	public static final int PRE_TRIP_INSPECTION_RQ = 18;
	public static final int VIEW_PRE_TRIP_INSPECTION_RQ = 19;
	public static final int DRIVER_PAY_COMMUNICATION_RQ = 20;
	public static final int GET_COMPANY_RQ = 21;
	public static final int CHECK_CALL_UPLOAD_DATA_RQ = 22;
	public static final int GET_LOAD_FLEET_CAR_RQ = 23;
	public static final int HOME_UPLOAD_DATA_RQ = 24;
	public static final int GET_LOAD_REQ = 25;
	public static final int GET_CAR_REQ = 26;
	public static final int COMMUNICATOR_MSG_REQ = 27;
	public static final int LOG_ZIP_REQ = 28;
	public static final int GET_OEM_INFO_REQ = 29;
	public static final int UPLOAD_IMAGE_REQ = 30;
	public static final int UPGRADE_APK_REQ = 31;
	public static final int GENERATE_DC_PDF_RQ = 32;
	public static final int GENERATE_ASSIGNMENT_PDF_RQ = 33;
	public static final int CHECK_IF_CAR_IS_PENDING_RQ = 34;
	
	/**
	 * Info codes start at 100, which keeps them apart from the request range.
	 */
	public static final int DRIVER_INFO = 100;
	public static final int TRUCK_INFO = 101;
	public static final int LOAD_INFO = 102;
	public static final int CAR_PULLER_INFO = 103;
	public static final int CONTACT_INFO = 104;

	/**
	 * This value, 2, is the same as COMMUNICATOR_MSG_ACK_REQ.
	 */
	public static final int LOAD_ALREADY_DELEVERED_ERR_CODE = 2;

}
