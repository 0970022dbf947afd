package com.talrivia.ridecats.requestmodel;

/**
 * Path segments of the parking-count call: the parking group and the lot type.
 */
public class ParkingCountRequest {
	private int groupId;
	private int lotType;

	/**
	 * @return The groupId
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * @param groupId The groupId
	 */
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * @return The lotType
	 */
	public int getLotType() {
		return lotType;
	}

	/**
	 * @param lotType The lotType
	 */
	public void setLotType(int lotType) {
		this.lotType = lotType;
	}

}
