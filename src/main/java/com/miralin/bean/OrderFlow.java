/*
 * Serializable record of one step in an order's flow: the state reached, when, which user changed
 * it, that user's name, phone and gender, and the related driver order as both an id string and an
 * object.
 */
package com.miralin.bean;

import java.io.Serializable;

/**
 *@Description: 表示订单的流程
 */
public class OrderFlow implements Serializable {

	private String ID; // ID
	private int OrderState; // 流程状态
	private String AtThatTime;// 状态发生时间
	private int ChangedUser;// 表示是哪位用户
	/**
	 * DriverRelOrderID and the DriverRelOrder object are set separately and are not kept in sync.
	 */
	private String DriverRelOrderID;// 相关运货订单
	private String UserName;// 用户姓名
	private String UserPhoneNumber; // 用户电话
	/**
	 * The field shares its type's simple name; where a name could mean either, such as
	 * DriverRelOrder.someMember inside this class, Java resolves it to the field, not the type.
	 */
	private DriverRelOrder DriverRelOrder; // 相关订单
	/**
	 * Gender defaults to 0, which the note reads as male, so an unset value looks the same as
	 * male.
	 */
	private int Gender; //性别，1表示女， 0表示男，2表示保密（如果userName为null，该属性才有值）

	public int getGender() {
		return Gender;
	}

	public void setGender(int gender) {
		Gender = gender;
	}

	public String getUserPhoneNumber() {
		return UserPhoneNumber;
	}

	public void setUserPhoneNumber(String userPhoneNumber) {
		UserPhoneNumber = userPhoneNumber;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public int getOrderState() {
		return OrderState;
	}

	public void setOrderState(int orderState) {
		OrderState = orderState;
	}

	public int getChangedUser() {
		return ChangedUser;
	}

	public void setChangedUser(int changedUser) {
		ChangedUser = changedUser;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getAtThatTime() {
		return AtThatTime;
	}

	public void setAtThatTime(String atThatTime) {
		AtThatTime = atThatTime;
	}

	public String getDriverRelOrderID() {
		return DriverRelOrderID;
	}

	public void setDriverRelOrderID(String driverRelOrderID) {
		DriverRelOrderID = driverRelOrderID;
	}

	public DriverRelOrder getDriverRelOrder() {
		return DriverRelOrder;
	}

	public void setDriverRelOrder(DriverRelOrder driverRelOrder) {
		DriverRelOrder = driverRelOrder;
	}

}
