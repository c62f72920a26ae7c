/*
 * A Serializable link between one driver and one order. id and orderNumber can only be set here,
 * while orderState and the Driver can also be read back.
 */
package com.miralin.bean;

import java.io.Serializable;

/**
 * 订单与车主的关系（每个车主×订单一条，orderState 为车主一侧的状态）
 */
public class DriverRelOrder implements Serializable {

	private String id;
	private String orderNumber;
	private int orderState;
	private Driver driver;

	public void setId(String id) {
		this.id = id;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	/**
	 * Returns the nested Driver as stored; it stays null unless setDriver has been called or the
	 * object was filled some other way.
	 */
	public Driver getDriver() {
		return driver;
	}

	public void setDriver(Driver driver) {
		this.driver = driver;
	}
}
