/*
 * A Serializable count of orders for one address, split into pickups and deliveries. childList has
 * no setter in this class, so a newly constructed instance returns null from getChildList.
 */
package com.miralin.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 按地址分组的订单数（startCount 取货、endCount 送货），childList 为客户端加载的该地址订单
 */
public class DriverOrderCountByAddressResult implements Serializable {

	private String address;
	private int startCount;
	private int endCount;
	private List<Order> childList;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getStartCount() {
		return startCount;
	}

	public void setStartCount(int startCount) {
		this.startCount = startCount;
	}

	public int getEndCount() {
		return endCount;
	}

	public void setEndCount(int endCount) {
		this.endCount = endCount;
	}

	public List<Order> getChildList() {
		return childList;
	}
}
