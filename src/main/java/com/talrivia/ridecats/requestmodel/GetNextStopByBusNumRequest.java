package com.talrivia.ridecats.requestmodel;

/**
 * Body for getNextStopByBusNum. The stop count is kept as text and is never parsed or checked
 * here, so any string is sent.
 */
public class GetNextStopByBusNumRequest {
	String busNum;
	String noOfStopsToReturn;

	/**
	 * @return The noOfStopsToReturn
	 */
	public String getNoOfStopsToReturn() {
		return noOfStopsToReturn;
	}

	/**
	 * @param noOfStopsToReturn The noOfStopsToReturn
	 */
	public void setNoOfStopsToReturn(String noOfStopsToReturn) {
		this.noOfStopsToReturn = noOfStopsToReturn;
	}

	/**
	 * @return The busNum
	 */
	public String getBusNum() {
		return busNum;
	}

	/**
	 * @param busNum The busNum
	 */
	public void setBusNum(String busNum) {
		this.busNum = busNum;
	}

	
}
