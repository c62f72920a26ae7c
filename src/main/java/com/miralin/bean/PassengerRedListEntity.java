/*
 * One row of the welfare record. Every field is kept as a String, money and time included, so any
 * parsing or formatting is left to the caller.
 */
package com.miralin.bean;

/**
 * 福利（红包）流水记录，manner 为 "0" 表示收入
 */
public class PassengerRedListEntity {

	private String title;
	private String money;
	/**
	 * Compared as text, not as a number.
	 */
	private String manner;
	private String createTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getManner() {
		return manner;
	}

	public void setManner(String manner) {
		this.manner = manner;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
