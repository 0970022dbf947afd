package com.talrivia.ridecats.requestmodel;

/**
 * Body for getBusesOnRoute. When built there, direction is always IN or OUT. The fields are
 * package-private.
 */
public class GetBusesOnRouteRequest {
	String routId;
	String direction;

	/**
	 * @return The routId
	 */
	public String getRoutId() {
		return routId;
	}

	/**
	 * @param routId The routId
	 */
	public void setRoutId(String routId) {
		this.routId = routId;
	}

	/**
	 * @return The direction
	 */
	public String getDirection() {
		return direction;
	}

	/**
	 * @param direction The direction
	 */
	public void setDirection(String direction) {
		this.direction = direction;
	}

}
