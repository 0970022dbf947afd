package com.talrivia.ridecats.requestmodel;

/**
 * Body for the closest-stops call, filled by WebServiceRequest.stopsRequest. That method fixes
 * imode at 0, mode at 10 and strRoute at "EMPTY". lat and lng travel as strings, unparsed and
 * unchecked.
 */
public class ClosestStopsRequest {


	private int imode;
	private String strRoute;
	private double mode;
	private String lng;
	private String lat;

	/**
	 * @return The imode
	 */
	public int getImode() {
		return imode;
	}

	/**
	 * @param imode The imode
	 */
	public void setImode(int imode) {
		this.imode = imode;
	}

	/**
	 * @return The strRoute
	 */
	public String getStrRoute() {
		return strRoute;
	}

	/**
	 * @param strRoute The strRoute
	 */
	public void setStrRoute(String strRoute) {
		this.strRoute = strRoute;
	}

	/**
	 * @return The mode
	 */
	public double getMode() {
		return mode;
	}

	/**
	 * @param mode The mode
	 */
	public void setMode(double mode) {
		this.mode = mode;
	}

	/**
	 * @return The lng
	 */
	public String getLng() {
		return lng;
	}

	/**
	 * @param lng The lng
	 */
	public void setLng(String lng) {
		this.lng = lng;
	}

	/**
	 * @return The lat
	 */
	public String getLat() {
		return lat;
	}

	/**
	 * @param lat The lat
	 */
	public void setLat(String lat) {
		this.lat = lat;
	}

}
