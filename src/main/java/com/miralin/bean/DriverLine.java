/*
 * A Serializable description of a driver's route: the start and end cities with their place names,
 * and returnAble and isEnabled stored as ints. isEnabled has only a setter, so it can't be read
 * back through this class.
 */
package com.miralin.bean;

import java.io.Serializable;

/**
 * 车主的配货线路
 */
public class DriverLine implements Serializable {

	/**
	 * Kept as a String, but DriverPublishedRouteActivity parses it with Integer.parseInt, so it
	 * has to be numeric there.
	 */
	private String id;
	private String startCityName;
	private String startName;
	private String endCityName;
	private String endName;
	private int returnAble;
	private int isEnabled;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStartCityName() {
		return startCityName;
	}

	public void setStartCityName(String startCityName) {
		this.startCityName = startCityName;
	}

	public String getStartName() {
		return startName;
	}

	public void setStartName(String startName) {
		this.startName = startName;
	}

	public String getEndCityName() {
		return endCityName;
	}

	public void setEndCityName(String endCityName) {
		this.endCityName = endCityName;
	}

	public String getEndName() {
		return endName;
	}

	public void setEndName(String endName) {
		this.endName = endName;
	}

	/**
	 * A plain int flag with no range check; its meaning is decided by the code that reads it.
	 */
	public int getReturnAble() {
		return returnAble;
	}

	public void setReturnAble(int returnAble) {
		this.returnAble = returnAble;
	}

	public void setIsEnabled(int isEnabled) {
		this.isEnabled = isEnabled;
	}
}
