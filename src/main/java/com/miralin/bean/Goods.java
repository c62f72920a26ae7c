/*
 * Serializable bean for one shipment of goods: route endpoints, receive and delivery time strings,
 * name, weight, price, receiver contact and a memo, all exposed by plain accessors.
 */
package com.miralin.bean;

import java.io.Serializable;

/**
 *@Description: 货物
 */
public class Goods implements Serializable {

	private String Id;
	private String fromAddress; // From地点
	private String toAddress; // 到达地点
	/**
	 * The time fields are free strings, so the earliest-before-latest ordering is not checked
	 * here.
	 */
	private String earlyReceiveTime; // 最早收货时间
	private String lateReceiveTime; // 最迟收货时间
	private String dliverTime; // 送达时间
	private String goodsName; // 货物名称
	/**
	 * goodsWeight is a boxed Double and may be null; unboxing it, as in double w =
	 * getGoodsWeight(), throws NullPointerException when it was never set.
	 */
	private Double goodsWeight; // 货物重量
	/**
	 * goodsPrice is a primitive int, so it defaults to 0 and holds whole numbers only; a price
	 * like 12.5 cannot be stored.
	 */
	private int goodsPrice; // 货物价格
	/**
	 * ReceivePeople and ReceivePhone keep capitalized field names while their accessors use the
	 * setReceivePeople style.
	 */
	private String ReceivePeople;
	private String ReceivePhone;
	private String memo;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getEarlyReceiveTime() {
		return earlyReceiveTime;
	}

	public void setEarlyReceiveTime(String earlyReceiveTime) {
		this.earlyReceiveTime = earlyReceiveTime;
	}

	public String getLateReceiveTime() {
		return lateReceiveTime;
	}

	public void setLateReceiveTime(String lateReceiveTime) {
		this.lateReceiveTime = lateReceiveTime;
	}

	public String getDliverTime() {
		return dliverTime;
	}

	public void setDliverTime(String dliverTime) {
		this.dliverTime = dliverTime;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public Double getGoodsWeight() {
		return goodsWeight;
	}

	public void setGoodsWeight(Double goodsWeight) {
		this.goodsWeight = goodsWeight;
	}

	public int getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(int goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getReceivePeople() {
		return ReceivePeople;
	}

	public void setReceivePeople(String receivePeople) {
		ReceivePeople = receivePeople;
	}

	public String getReceivePhone() {
		return ReceivePhone;
	}

	public void setReceivePhone(String receivePhone) {
		ReceivePhone = receivePhone;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

}
