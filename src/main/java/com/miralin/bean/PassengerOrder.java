/*
 * Serializable bundle of an Order, a driver phone number string and a DriverRelOrder, each set and
 * read independently.
 */
package com.miralin.bean;

import java.io.Serializable;

public class PassengerOrder implements Serializable {

	private Order Order;
	/**
	 * The phone number is kept apart from Rel, so the two are never cross-checked.
	 */
	private String DriverPhoneNumber;
	private DriverRelOrder Rel;

	public DriverRelOrder getRel() {
		return Rel;
	}

	public void setRel(DriverRelOrder rel) {
		Rel = rel;
	}

	public Order getOrder() {
		return Order;
	}

	public void setOrder(Order order) {
		Order = order;
	}

	public String getDriverPhoneNumber() {
		return DriverPhoneNumber;
	}

	public void setDriverPhoneNumber(String driverPhoneNumber) {
		DriverPhoneNumber = driverPhoneNumber;
	}

}
