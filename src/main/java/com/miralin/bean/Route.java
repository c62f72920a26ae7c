/*
 * A Serializable route or place: start and end names, a city, an area code, and start and end
 * coordinates. The coordinates are kept as Strings, so the empty string is a possible value, as
 * when DriverPublishedRouteActivity builds routes from DriverLine entries.
 */
package com.miralin.bean;

import java.io.Serializable;

/**
 * 路线/地点（路线查询结果，也用作本地搜索历史）
 */
public class Route implements Serializable {

	/**
	 * An int, while DriverLine ids are Strings; routes built from lines get this value by parsing
	 * the line id.
	 */
	private int id;
	private String start;
	private String end;
	private String city;
	private String areaCode;
	/**
	 * X and Y are stored as separate strings for each point, and nothing here converts them to
	 * numbers.
	 */
	private String startPointX;
	private String startPointY;
	private String endPointX;
	private String endPointY;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getStartPointX() {
		return startPointX;
	}

	public void setStartPointX(String startPointX) {
		this.startPointX = startPointX;
	}

	public String getStartPointY() {
		return startPointY;
	}

	public void setStartPointY(String startPointY) {
		this.startPointY = startPointY;
	}

	public String getEndPointX() {
		return endPointX;
	}

	public void setEndPointX(String endPointX) {
		this.endPointX = endPointX;
	}

	public String getEndPointY() {
		return endPointY;
	}

	public void setEndPointY(String endPointY) {
		this.endPointY = endPointY;
	}
}
