package com.talrivia.ridecats.requestmodel;

/**
 * Body for registration. email and canNotify come from the caller; deviceKey and trackingKey come
 * from Preferences, with fixed fallbacks. sendVersionInfoRequest sends one with all four fields
 * null.
 */
public class RegistrationRequest {
	
	private String email;
	private String canNotify;
	private String deviceKey;
	private String trackingKey;
	/**
	 * @return The email
	 */
	public String getEmail() {
		return email;
	}
	/**
	 * @param email The email
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * @return The canNotify
	 */
	public String getCanNotify() {
		return canNotify;
	}
	/**
	 * @param canNotify The canNotify
	 */
	public void setCanNotify(String canNotify) {
		this.canNotify = canNotify;
	}
	/**
	 * @return The deviceKey
	 */
	public String getDeviceKey() {
		return deviceKey;
	}
	/**
	 * @param deviceKey The deviceKey
	 */
	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}
	/**
	 * @return The trackingKey
	 */
	public String getTrackingKey() {
		return trackingKey;
	}
	/**
	 * @param trackingKey The trackingKey
	 */
	public void setTrackingKey(String trackingKey) {
		this.trackingKey = trackingKey;
	}    

}
