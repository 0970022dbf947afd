/*
 * Static helpers for an Android transit app. They check network and storage state, turn server
 * timestamps and "H:M:S" strings into times in the Constants.CHARLOTTE_TIMEZONE zone, and format
 * second counts as short labels. They also choose colour and icon resources for a route row and
 * schedule broadcast alarms through CompactAlarmManager. The time helpers chain: getMilliSecond
 * pulls a millisecond value from a server string, timeDiff passes two such values through
 * getUTCCorrectedTime, and toMinOrHour or toMinOrHours renders the result. Each alarm helper
 * builds a PendingIntent keyed by an int request code with FLAG_UPDATE_CURRENT, so a later call
 * with the same code and a matching intent updates the earlier one's extras.
 */
package com.talrivia.ridecats.utilities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.common.CompactAlarmManager;
import com.talrivia.ridecats.common.LiveTrackerState;
import com.talrivia.ridecats.dialog.CommonDialogs;
import com.talrivia.ridecats.dialog.DialogListener;
import com.talrivia.ridecats.view.FavouritesFragment;
import com.talrivia.ridecats.view.PreviewFragment;
import com.talrivia.ridecats.view.RouteLevelFragment;
import com.talrivia.ridecats.view.StopLelvelFragment;
import com.talrivia.ridecats.widgets.ExpandableListview.RouteLevelViewProperties;
import com.talrivia.ridecats.widgets.StopArrivalReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class Utilities {
	/**
	 * Shared between showProgressDialog and hideProgress; each show overwrites it, so only the
	 * most recently created dialog can be dismissed, and shows and hides must be paired one to
	 * one.
	 */
	private static ProgressDialog progressDialog;
	private static AlarmManager alarmManager;

	/**
	 * A null NetworkInfo means there is no active network and gives false; a network that is still
	 * connecting already counts as online.
	 */
	public static boolean checkIsOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * A new indeterminate dialog is created on every call and made non-cancelable, so the back
	 * button cannot close it and hideProgress is the only way to remove it; any exception while
	 * configuring or showing it is printed and swallowed.
	 */
	public static void showProgressDialog(Context ctx, String title) {
		progressDialog = new ProgressDialog(ctx);
		try {
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);

			progressDialog.setMessage(title);

			if (!progressDialog.isShowing())
				progressDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Does nothing before the first show; the reference is kept after dismissing, so calling it
	 * again dismisses the same dialog again.
	 */
	public static void hideProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();

	}


	/**
	 * Stores the pin coordinates as the given strings, without parsing or range checks.
	 */
	public static void updateCurrentLocationFromPin(Context ctx, String lat,
			String lon) {
		Preferences.setCurrentLatitude(ctx, lat);
		Preferences.setCurrentLongitude(ctx, lon);
	}

	/**
	 * A zero argument leaves the calendar at the current instant. The zone's raw offset is then
	 * subtracted, and if the shifted instant falls in daylight time for that zone, the DST savings
	 * are subtracted as well. For a zone with a raw offset of -5 h and 1 h of savings, a summer
	 * instant moves 5 h later and then 1 h earlier, a net 4 h later.
	 */
	public static Date getUTCCorrectedTime(long serverOutTime) {
		TimeZone fromTimeZone = TimeZone
				.getTimeZone(Constants.CHARLOTTE_TIMEZONE);
		Calendar cal = Calendar.getInstance(fromTimeZone, java.util.Locale.US);
		if (0 != serverOutTime)
			cal.setTimeInMillis(serverOutTime);
		cal.add(Calendar.MILLISECOND, fromTimeZone.getRawOffset() * -1);
		if (fromTimeZone.inDaylightTime(cal.getTime())) {
			cal.add(Calendar.MILLISECOND,
					cal.getTimeZone().getDSTSavings() * -1);
		}

		return cal.getTime();

	}

	/**
	 * Both arguments get the same zone shift, so the shift cancels unless exactly one of them
	 * lands in daylight time. The result is the first argument minus the second, in whole seconds
	 * truncated toward zero. For example, 1,000,090,500 and 1,000,000,000 give 90,500 ms, which is
	 * 90 s. A zero argument stands for the current time.
	 */
	public static long timeDiff(long StopTimeFromServer, long nexBusTiming) {

		Date endDate = getUTCCorrectedTime(StopTimeFromServer);// Stop time
		Date startDate = getUTCCorrectedTime(nexBusTiming);// current time
		long diff = endDate.getTime() - startDate.getTime();
			MLog.d("",
				" startDate:" + startDate.getTime() + " end " + endDate.getTime() + " from server:" + StopTimeFromServer);
		long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
		return diffSeconds;

	}

	/**
	 * Ranges: 1–59 gives "N-sec", 60–7199 gives whole minutes (7199 gives "119-min"), and 7200 or
	 * more gives "H-hr,M-min"; zero and negative values return the empty string.
	 */
	public static String toMinOrHour(long diffSeconds) {
		String timeToDisplay="";
		// A negative value matches none of the branches below, so the empty string set here is
		// what is returned.
		if(diffSeconds<0){
			timeToDisplay="";
		}

		if (diffSeconds < 60 && diffSeconds > 0) {

			timeToDisplay = diffSeconds
					+ "-sec";

		} else if (diffSeconds < 7200 && diffSeconds > 0) {

			timeToDisplay = diffSeconds/60 + "-min";

		} else if (diffSeconds >= 7200) {

			// TimeUnit conversions truncate: 7500 s gives 2 hours and 125 minutes, so min is 125 -
			// 120 = 5 and the label is "2-hr,5-min".
			long hours = TimeUnit.SECONDS
					.toHours(diffSeconds);
			long min = TimeUnit.SECONDS
					.toMinutes(diffSeconds) - (60 * hours);
			timeToDisplay = hours + "-hr" + ","+min+"-min";
			MLog.d("", " Next arrival timingssssssssssss ^^^^^^^^^^^^^" + hours + "hr " + min + " min");
		}
		return timeToDisplay;

	}
	
	
	/**
	 * Uses the same ranges as toMinOrHour, but second and minute labels get a "--" prefix and
	 * hours are joined with "-" instead of a comma. Zero returns the fixed "--5-sec", and negative
	 * values return "".
	 */
	public static String toMinOrHours(long diffSeconds) {
		String timeToDisplay="";
		if(diffSeconds==0){
			timeToDisplay="--5-sec";
		}

		if (diffSeconds < 60 && diffSeconds > 0) {

			timeToDisplay = "--"+diffSeconds
					+ "-sec";
			

		} else if (diffSeconds < 7200 && diffSeconds > 0) {

			timeToDisplay = "--"+diffSeconds/60 + "-min";

		} else if (diffSeconds >= 7200) {

			long hours = TimeUnit.SECONDS
					.toHours(diffSeconds);
			long min = TimeUnit.SECONDS
					.toMinutes(diffSeconds) - (60 * hours);
			// For example, 7500 s gives "2-hr-5-min".
			timeToDisplay = hours + "-hr" + "-"+min+"-min";
			
		}
		
		
		if(diffSeconds>0&&!timeToDisplay.contains("-")){
			timeToDisplay=toMinOrHours(diffSeconds);
		}
		return timeToDisplay;

	}

	/**
	 * Takes the text between the first "(" and the next "-" and parses it as a long. For example,
	 * "x(12345-0400)" splits into "12345-0400)" and then "12345". Null gives 0. A string without
	 * "(" throws ArrayIndexOutOfBoundsException. A number followed by "+" instead of "-" leaves
	 * trailing text, so parseLong throws NumberFormatException.
	 */
	public static long getMilliSecond(String serverDate) {
		long milliSeconds = 0;
		if (null != serverDate) {

			String firstSplit = serverDate.split("\\(")[1];
			String secondSplit = firstSplit.split("-")[0];
			milliSeconds = Long.parseLong(secondSplit);
		}
		return milliSeconds;
	}

	/**
	 * Values come out in ascending key order. A null map returns null, while an empty map returns
	 * an empty list.
	 */
	public static ArrayList convertTreeMapToArrayList(TreeMap treemap) {
		ArrayList tempList = null;
		if (null != treemap) {
			tempList = new ArrayList<>(treemap.values());
		}
		return tempList;
	}

	/**
	 * The tag doubles as a fully qualified class name. When no fragment with that tag is attached,
	 * a new one is created through its no-argument constructor by reflection. That instance is not
	 * added to the manager, so the caller must add it under the same tag for later lookups to find
	 * it. An unknown class or a failing constructor is printed and returns null.
	 */
	public static Fragment getFragmentByTag(FragmentManager fm, String TAG) {
		Fragment fragment = fm.findFragmentByTag(TAG);
				MLog.d("fragment", "is----" + fragment + "taG IS---" + TAG);
		if (fragment==null) {
			try {
				fragment=(Fragment)Class.forName(TAG).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		return fragment;
	}
	
	
	//check if external directory writable
	public static  boolean isExternalStorageWritable() {
	    // Only MEDIA_MOUNTED counts, so a read-only mount returns false here but true from
	    // isExternalStorageReadable.
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	//check if external directory is readable
	public static  boolean isExternalStorageReadable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	
	
	/**
	 * Free blocks times block size, integer-divided by 1024 * 1024, gives whole mebibytes rounded
	 * down. For example, 1,000 blocks of 4,096 bytes is 4,096,000 bytes, which gives 3.
	 */
	public static long getAvailableSpaceOnSDCard() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long availableSpace = (availableBlocks * blockSize) / (1024 * 1024);//in Mb's
		return availableSpace;
		
	}



	/**
	 * Sets hour, minute and second on today's date in the zone. The millisecond field is not
	 * cleared, so two calls with the same string can differ by up to 999 ms. Calendar is lenient
	 * by default, so "25:00:00" rolls into the next day. A missing part, a non-number or a null
	 * string is printed and returns 0.
	 */
	public static long convertDateStringToMilliSeconds(String sdateString) {
		long timeInMillis = 0;
		try {

			TimeZone fromTimeZone = TimeZone
					.getTimeZone(Constants.CHARLOTTE_TIMEZONE);

			String sstrArray[] = sdateString.split(":");

			Calendar cal1 = Calendar.getInstance(fromTimeZone,
					java.util.Locale.US);
			cal1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sstrArray[0]));
			cal1.set(Calendar.MINUTE, Integer.parseInt(sstrArray[1]));
			cal1.set(Calendar.SECOND, Integer.parseInt(sstrArray[2]));
			System.out.println("HH "+ Integer.parseInt(sstrArray[0])+" MM "+Integer.parseInt(sstrArray[1])+" SS "+Integer.parseInt(sstrArray[2]));
			System.out
					.println(cal1.getTime().getTime());
			timeInMillis = cal1.getTimeInMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeInMillis;
	}

	/**
	 * Parses the string the same way, but nothing is caught here: a null string, a missing part or
	 * a non-number throws to the caller.
	 */
	public static Date convertDateStringToDate(String sdateString) {
		TimeZone fromTimeZone = TimeZone
				.getTimeZone(Constants.CHARLOTTE_TIMEZONE);

		String sstrArray[] = sdateString.split(":");

		Calendar cal1 = Calendar
				.getInstance(fromTimeZone, java.util.Locale.US);
		cal1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sstrArray[0]));
		cal1.set(Calendar.MINUTE, Integer.parseInt(sstrArray[1]));
		cal1.set(Calendar.SECOND, Integer.parseInt(sstrArray[2]));
		
		System.out.println("HH "+ Integer.parseInt(sstrArray[0])+" MM "+Integer.parseInt(sstrArray[1])+" SS "+Integer.parseInt(sstrArray[2]));
		System.out.println(cal1.getTime().getTime());
		return cal1.getTime();
	}

 /**
  * Keeps the map's iteration order. Unlike convertTreeMapToArrayList, an empty map also returns
  * null, so callers must check for null.
  */
 public static ArrayList convertHashMapToArrayList(LinkedHashMap linkedHashMap) {
	 ArrayList tempList = null;
	 if (null != linkedHashMap&&linkedHashMap.size()!=0) {
	 tempList = new ArrayList<>(linkedHashMap.values());
	 }
	 return tempList;
	 }
 
 
	/**
	 * Quote characters are stripped from all three inputs before comparing, and a null argument
	 * throws NullPointerException at these replace calls. The properties start as blue on grey.
	 * Route id "5" is styled by direction alone. Other routes are split into rail and bus by the
	 * route letter, then by direction. A direction other than "inbound" or "outbound" (ignoring
	 * case) keeps the starting values.
	 */
	public static RouteLevelViewProperties setViewProperty(
			String displayTxt, String routeLetter, String routeId) {
	String	displayText = displayTxt.replace("\"", "");
	String	routeNo = routeId.replace("\"", "");
	String	routeAlphabet = routeLetter.replace("\"", "");

		int bgColor = R.color.grey;
		int fontColor = R.color.blue;
		int transitImg = R.drawable.light_rail_blue_white;
		int dirImg = R.drawable.inbound_arrow_blue;
		int favImg = R.drawable.star_blue;
		int priviewImg = R.drawable.preview_icon_blue;
		int liveTrackerImg = R.drawable.live_tracker_icon_blue;

		// The route id is compared exactly after quote removal, so "05" or " 5" do not take this
		// branch.
		if (routeNo.equalsIgnoreCase("5")) {
			if (displayText.toLowerCase().equalsIgnoreCase("inbound")) {
				bgColor = R.color.grey;
				fontColor = R.color.light_green;
				transitImg = R.drawable.airport_intbound;
				dirImg = R.drawable.inbound_arrow_lightgreen;
				favImg = R.drawable.star_lightgreen;
				priviewImg = R.drawable.preview_icon_lightgreen;
				liveTrackerImg = R.drawable.live_tracker_icon_lightgreen;

			} else if (displayText.toLowerCase().equalsIgnoreCase("outbound")) {
				bgColor = R.color.light_green;
				fontColor = R.color.dark_grey;
				transitImg = R.drawable.airport_outbound;
				dirImg = R.drawable.outbound_arrow_grey;
				favImg = R.drawable.star_grey;
				priviewImg = R.drawable.preview_icon_grey;
				liveTrackerImg = R.drawable.live_tracker_icon_grey;
			}

		} else {
			if (displayText != null && routeAlphabet != null) {
				// Rail inbound changes only the GOLD_LINE row; the other rail line keeps the blue
				// defaults. Rail outbound has separate yellow and white-on-blue sets.
				if (getRouteTypeWithRouteName(routeAlphabet.toLowerCase()) == Constants.RAIL_ROUTE_TYPE) {
					if (displayText.toLowerCase().equalsIgnoreCase("inbound")) {
						if (routeAlphabet.toLowerCase().contains(
								Constants.GOLD_LINE.toLowerCase())) {
							bgColor = R.color.grey;
							fontColor = R.color.yellow;
							transitImg = R.drawable.light_rail_yellow_white;
							dirImg = R.drawable.inbound_arrow_yellow;
							favImg = R.drawable.star_yellow;
							priviewImg = R.drawable.preview_icon_yellow;
							liveTrackerImg = R.drawable.live_tracker_yellow;
						}

					} else if (displayText.toLowerCase().equalsIgnoreCase(
							"outbound")) {
						if (routeAlphabet.toLowerCase().contains(
								Constants.GOLD_LINE.toLowerCase())) {
							bgColor = R.color.yellow;
							fontColor = R.color.dark_grey;
							transitImg = R.drawable.light_rail_white_grey;
							dirImg = R.drawable.outbound_arrow_grey;
							favImg = R.drawable.star_with_grey_bg;
							priviewImg = R.drawable.preview_icon_grey;
							liveTrackerImg = R.drawable.live_tracker_icon_grey;
						} else if (routeAlphabet.toLowerCase().contains(
								Constants.LYNX_BLUE_LINE.toLowerCase())) {
							fontColor = R.color.white;
							bgColor = R.color.blue;
							transitImg = R.drawable.light_rail_white_blue;
							dirImg = R.drawable.outbound_arrow_white;
							favImg = R.drawable.star_white;
							priviewImg = R.drawable.preview_icon_white;
							liveTrackerImg = R.drawable.live_traker_icon_white;

						}
					}

				} else if (getRouteTypeWithRouteName(routeAlphabet.toLowerCase()) == Constants.BUS_ROUTE_TYPE) {
					if (displayText.toLowerCase().equalsIgnoreCase("inbound")) {
						// The check is case-sensitive: only a lowercase "x" in the route id
						// selects the red set instead of the green one.
						if (!routeNo.contains("x")) {
							bgColor = R.color.grey;
							fontColor = R.color.green;
							transitImg = R.drawable.bus_green_white;
							dirImg = R.drawable.inbound_arrow_green;
							favImg = R.drawable.star_green;
							priviewImg = R.drawable.preview_icon_green;
							liveTrackerImg = R.drawable.live_tracker_green;
						} else {
							bgColor = R.color.grey;
							fontColor = R.color.red;
							transitImg = R.drawable.bus_red_white;
							dirImg = R.drawable.inbound_arrow_red;
							favImg = R.drawable.star_red;
							priviewImg = R.drawable.preview_icon_red;
							liveTrackerImg = R.drawable.live_tracker_icon_red;
						}

					} else if (displayText.toLowerCase().equalsIgnoreCase(
							"outbound")) {
						if (!routeNo.contains("x")) {
							bgColor = R.color.green;
							fontColor = R.color.white;
							dirImg = R.drawable.outbound_arrow_white;
							favImg = R.drawable.star_white;
							priviewImg = R.drawable.preview_icon_white;
							transitImg = R.drawable.bus_white_green;
							liveTrackerImg = R.drawable.live_tracker_icon_white;
						} else {
							fontColor = R.color.white;
							bgColor = R.color.red;
							dirImg = R.drawable.outbound_arrow_white;
							favImg = R.drawable.star_white;
							priviewImg = R.drawable.preview_icon_white;
							liveTrackerImg = R.drawable.live_traker_icon_white;
							transitImg = R.drawable.bus_white_red;
						}
					}

				}
			}

		}

		return getRouteLevelProperties(bgColor, fontColor, transitImg, dirImg,
				favImg, priviewImg, liveTrackerImg);
	}

	/**
	 * Packs the seven resource ids into a new RouteLevelViewProperties; the order of the setter
	 * calls does not matter.
	 */
	private static RouteLevelViewProperties getRouteLevelProperties(int bgColor,
			int fontColor, int transitImg, int dirImg, int favImg,
			int priviewImg, int liveTrackerImg) {
		RouteLevelViewProperties routeLevelViewProperties = new RouteLevelViewProperties();
		routeLevelViewProperties.setTransitIcon(transitImg);
		routeLevelViewProperties.setBackgroundColour(bgColor);
		routeLevelViewProperties.setTextColour(fontColor);
		routeLevelViewProperties.setDirectionIcon(dirImg);
		routeLevelViewProperties.setStarIcon(favImg);
		routeLevelViewProperties.setPreviewIcon(priviewImg);
		routeLevelViewProperties.setLiveTrackerIcon(liveTrackerImg);
		return routeLevelViewProperties;
	}

	
	/**
	 * Defaults to the bus type and returns rail only when the name contains either rail line
	 * constant, ignoring case; a null name throws NullPointerException.
	 */
	private static int getRouteTypeWithRouteName(String routeNmae) {
		MLog.d("routeNmae is", "------>" + routeNmae);
		int routeTypeNumber = Constants.BUS_ROUTE_TYPE;
		if (routeNmae.toLowerCase().contains(
				Constants.LYNX_BLUE_LINE.toLowerCase())) {
			routeTypeNumber = Constants.RAIL_ROUTE_TYPE;
		}
		else if (routeNmae.toLowerCase().contains(
				Constants.GOLD_LINE.toLowerCase())) {
			routeTypeNumber = Constants.RAIL_ROUTE_TYPE;
		} 
		

		return routeTypeNumber;
	}

	/**
	 * The explicit intent targets StopArrivalReceiver. timeDifference is the request code, so
	 * alarms with different codes coexist, while the same code updates the stop and trip extras.
	 * alarmStartTime is wall-clock milliseconds, and RTC_WAKEUP wakes the device to deliver the
	 * broadcast.
	 */
	public static void setAlarmForStopArriving(Context context,
			long alarmStartTime, int timeDifference, String stopName,
			String tripIdentifier) {		
		
		Intent intent = new Intent(context,StopArrivalReceiver.class);
	    intent.setAction("STOP_ARRIVAL_RECEIVER_IDENTIFIER");
	    intent.putExtra("stop_name", stopName);
	    intent.putExtra("trip_id", tripIdentifier);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				timeDifference, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		CompactAlarmManager alarmManager = new CompactAlarmManager(context);
		alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
				alarmStartTime, pendingIntent);
	}

	/**
	 * Only the action is set, so any receiver registered for that action gets the broadcast;
	 * hashCode is the request code that tells separate alarms apart.
	 */
	public static void setAlarmForGreyout(Context context, long alarmStartTime,
			int hashCode) {
		Intent intent = new Intent();
		intent.setAction("GREYOUT_RECEIVER_IDENTIFIER");
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, hashCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		CompactAlarmManager alarmManager = new CompactAlarmManager(context);
		alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
				alarmStartTime, pendingIntent);
	}

	/**
	 * The coordinates travel as string extras and are updated in place when the same request code
	 * is reused.
	 */
	public static void setAlarmForMapMove(Context context, long alarmStartTime,
			int hashCode, String lat, String lon) {
		Intent intent = new Intent();
		intent.putExtra("latitude", lat);
		intent.putExtra("longitude", lon);
		intent.setAction("MAP_MOVE_ALARM");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, hashCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		CompactAlarmManager alarmManager = new CompactAlarmManager(context);
		alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
				alarmStartTime, pendingIntent);
	}

	/**
	 * diff is compared against 0 and 60001, so it is in milliseconds. Values strictly between
	 * LIVE_TRACKER_DEPARTING_MAX_VALUE and 0 are DEPARTING. Values from 0 to 60000 are ARRIVING,
	 * since that check comes before the UPCOMING one. Values above LIVE_TRACKER_ARRIVING_MAX_VALUE
	 * are UPCOMING. Anything else stays DEPARTED.
	 */
	public static LiveTrackerState getLiveTrackerState(long diff) {
		LiveTrackerState liveTrackerState = LiveTrackerState.DEPARTED;
		if (Constants.LIVE_TRACKER_DEPARTING_MAX_VALUE < diff && diff < 0) {
			liveTrackerState = LiveTrackerState.DEPARTING;
		} else if (-1 < diff && diff < 60001) {
			liveTrackerState = LiveTrackerState.ARRIVING;
		} else if (Constants.LIVE_TRACKER_ARRIVING_MAX_VALUE < diff) {
			liveTrackerState = LiveTrackerState.UPCOMING;
		}
		return liveTrackerState;
	}
	
	
	/**
	 * Fires 30 s after the moment of the call. The hashcode is both the request code and the
	 * "data_reminder_key" extra, so the receiver can tell which caller scheduled it.
	 */
	public static void setAlarm(Context mContext,int hashcode) {
		Calendar updateTime = Calendar.getInstance();
		Intent intent = new Intent("API_INTERVEL_CHECK");
		intent.putExtra("data_reminder_key", hashcode);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, hashcode, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		CompactAlarmManager alarmManagerLocal = new CompactAlarmManager(mContext);
		alarmManagerLocal.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis()+30000, pendingIntent);
	}
	
	/**
	 * Works the same way as setAlarm, but with a 5 s delay and its own action and extra key.
	 */
	public static void setAutosSwipeAlarm(Context mContext,int hashcode) {
		Intent intent = new Intent("AUTOSWIPE_INTERVEL_CHECK");
		intent.putExtra("autos_swipe_reminderkey", hashcode);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, hashcode, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		CompactAlarmManager alarmManagerLocal = new CompactAlarmManager(mContext);
		alarmManagerLocal.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis()+5000, pendingIntent);
	}
	
	
	/**
	 * Builds an intent that matches the one from setAlarmForStopArriving: same component and
	 * action, and extras take no part in matching. With the same request code, FLAG_UPDATE_CURRENT
	 * replaces that PendingIntent's extras, adding CANCEL_ALARM = -1. The receiver then has to act
	 * on that flag when the broadcast arrives at alarmStartTime.
	 */
	public static void deleteAlarm(Context context, long alarmStartTime,
			int hashCode, String stopName, String tripIdentifier) {
		Intent intent = new Intent(context,
				StopArrivalReceiver.class);
		intent.setAction("STOP_ARRIVAL_RECEIVER_IDENTIFIER");
		intent.putExtra("stop_name",
				stopName);
		intent.putExtra("trip_id",
				tripIdentifier);
		intent.putExtra("CANCEL_ALARM", -1);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				hashCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		CompactAlarmManager alarmManager = new CompactAlarmManager(context);
		alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
				alarmStartTime, pendingIntent);
	}
	
	/**
	 * currenttime is the absolute wall-clock trigger time, not a delay.
	 */
	public static void setAlarmForLiveDataFromDB(Context context,long currenttime,int hashCode) {
		Intent intent = new Intent();
		intent.setAction("LIVE_DATA_FROM_DB");
	
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,hashCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		CompactAlarmManager alarmManager = new CompactAlarmManager(context);
		alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,currenttime, pendingIntent);
	}

	/**
	 * Maps a level constant to a fragment class name, which getFragmentByTag uses as a tag. Any
	 * other value returns null, including FAVOURITE_LEVEL, even though geRepeatTypeForTag maps the
	 * favourites fragment.
	 */
	public static String geRepeatTagForType(int repeatType) {
		String repeatTag = null;
		switch (repeatType) {
		case Constants.STOP_LEVEL:
			repeatTag= StopLelvelFragment.class.getName();
			break;
		case Constants.ROUTE_LEVEL:
			repeatTag= RouteLevelFragment.class.getName();
			break;
		case Constants.PREVIEW_LEVEL:
			repeatTag= PreviewFragment.class.getName();
			break;

		default:
			break;
		}
		return repeatTag;
	}
	
	
	/**
	 * Comparison ignores case. An unknown name returns 0, and a null name throws
	 * NullPointerException.
	 */
	public static int geRepeatTypeForTag(String tagName) {
		int repeatType = 0;
		if (tagName
				.equalsIgnoreCase(StopLelvelFragment.class.getName())) {
			repeatType = Constants.STOP_LEVEL;
		} else if (tagName.equalsIgnoreCase(RouteLevelFragment.class
				.getName())) {
			repeatType = Constants.ROUTE_LEVEL;
		} else if (tagName
				.equalsIgnoreCase(PreviewFragment.class.getName())) {
			repeatType = Constants.PREVIEW_LEVEL;
		}else if (tagName
				.equalsIgnoreCase(FavouritesFragment.class.getName())) {
			repeatType = Constants.FAVOURITE_LEVEL;
		}
		return repeatType;

	}

	/**
	 * Applies getUTCCorrectedTime's shift to the current instant, but the calendar still reports
	 * fields in the zone, so the shift can carry the result across midnight. With timeType set to
	 * Calendar.DAY_OF_WEEK, the result runs from 1 for Sunday to 7 for Saturday.
	 */
	public static int getCurrentDayOfWeek(String mTimeStamp,int timeType) {
		TimeZone fromTimeZone = TimeZone.getTimeZone(Constants.CHARLOTTE_TIMEZONE);
		Calendar cal = Calendar.getInstance(fromTimeZone, java.util.Locale.US);	
	 cal.add(Calendar.MILLISECOND, fromTimeZone.getRawOffset()*-1);
 if(fromTimeZone.inDaylightTime(cal.getTime())){
	 cal.add(Calendar.MILLISECOND, cal.getTimeZone().getDSTSavings()*-1);
 }
	  return cal.get(timeType);
		
	}

	/**
	 * Returns null without creating a dialog when the activity is finishing, so callers must check
	 * for null before using the result.
	 */
	public static CommonDialogs showDialogMessage(Activity mActivity,DialogListener mDialogListener, int messageFlag) {
		
		if(mActivity.isFinishing()) {
			return null;
		}
		
		CommonDialogs d = new CommonDialogs(mActivity, mDialogListener);
		d.show(messageFlag);
		return d;
		
	}
	
	public static boolean isDBFileExist(){
		// The file name is appended directly, so the returned directory path must end with a
		// separator for the file to be found inside it.
		File file= new File(StorageContants.getPathToSaveDb()+"RideCATS.db");
		if(file.exists()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Reads the saved language code and applies it through changeLanguageResource.
	 */
	public static void setLanguage(Context mContext) {
		String langugageCode= Preferences.getCurrentLanguage(mContext);
		changeLanguageResource(mContext, langugageCode);
	}
	
	/**
	 * Changes the process-wide default Locale and this context's resources. A fresh Configuration
	 * carries only the locale, and text already on screen keeps its old strings until it is
	 * reloaded.
	 */
	private static void changeLanguageResource(Context mContext, String language) {
		Locale locale= new Locale(language);
		Locale.setDefault(locale);
		Configuration config= new Configuration();
		config.locale= locale;
		mContext.getResources().updateConfiguration(config, null);
	}
	
	
	/**
	 * Returns true only for a non-null, non-empty HashMap, and subclasses such as LinkedHashMap
	 * count; every other object returns false.
	 */
	public static boolean checkIfObjectIsUsable(Object object) {
		if(object==null) {
			return false;
		}
		
		if(object instanceof HashMap) {
			if(((HashMap)object).isEmpty()
					|| object instanceof ArrayList) {
				return false;
			}
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * The input is in miles and is multiplied by 5280 to get feet. Above DISTANCE_IN_FEET_MAX the
	 * result shows miles to two decimals; otherwise it shows rounded feet, so 0.5 mi within the
	 * limit gives "2640- feet". String.format uses the default locale, which setLanguage can
	 * change, so the decimal separator may be a comma. A null input throws NullPointerException on
	 * unboxing.
	 */
	public static String distanceMetricConveter(Double distanceFromServer) {
		String coverted ="";
			String FEET="- feet";
			String MILE = "- mile";
			Double fromObjectType = new Double(distanceFromServer);
			float distanceInMile= fromObjectType.floatValue();
			float distanceInFeet = distanceInMile* 5280;
			if(Float.compare(distanceInFeet, Constants.DISTANCE_IN_FEET_MAX) > 0) {
				coverted = String.format("%.2f", distanceInMile)+MILE;
			} else {
				coverted=Math.round(distanceInFeet)+FEET;
			}
		return coverted;
	}
	
	public static String distanceMetricConerterLanguage(Double distanceFromServer, String language) {
		String coverted ="";
		String FEET="feet";
		String MILE = "mile";
		// Only "es", ignoring case, switches the unit words; every other code, including null,
		// keeps the English words.
		if("es".equalsIgnoreCase(language)) {
			 FEET="pies";
			 MILE = "milla";
		}
		Double fromObjectType = new Double(distanceFromServer);
		float distanceInMile= fromObjectType.floatValue();
		float distanceInFeet = distanceInMile* 5280;
		if(Float.compare(distanceInFeet, Constants.DISTANCE_IN_FEET_MAX) > 0) {
			coverted = String.format("%.2f", distanceInMile)+"- "+MILE;
		} else {
			coverted=Math.round(distanceInFeet)+"- "+FEET;
		}
	return coverted;
	}
	
	/**
	 * it plays the notification sound and vibrates the device
	 * 
	 * @param c
	 * 
	 */

	public static void soundWithVibration(Context c) {
		// Without a default notification sound, the device still vibrates below.
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		final Vibrator vibrator = (Vibrator) c
				.getSystemService(Context.VIBRATOR_SERVICE);
		MediaPlayer mp = MediaPlayer.create(c, notification);
		// create gives null when the device has no default notification sound.
		if (mp != null) {
			// Releasing the player once playback completes frees its resources without the caller
			// keeping a reference.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		}
		// Vibrates for 500 ms whether or not a sound played, which requires the VIBRATE
		// permission.
		vibrator.vibrate(500);

	}

}
