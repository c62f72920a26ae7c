/*
 * Pairs one Order with the list of User entries attached to it. Both are plain references, stored
 * and returned as given.
 */
package com.miralin.bean;

import java.util.List;

/**
 * 订单及已抢单的车主列表
 */
public class CustomerOrder {

	private Order orderInfo;
	private List<User> userList;

	public Order getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(Order orderInfo) {
		this.orderInfo = orderInfo;
	}

	public List<User> getUserList() {
		return userList;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}
}
