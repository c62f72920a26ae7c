/*
 * Serializable record for one exchangeable item, tied to a user name and phone, with every field
 * held as a string.
 */
package com.miralin.bean;

import java.io.Serializable;

/**
 *@Description: 可兑换物品
 */
public class ConvertibleEntity implements Serializable {

	private String goodsID;
	private String userName;
	private String userPhone;
	private String goodsTitle;
	/**
	 * The score is a String, so comparing or summing scores needs a parse first, which throws
	 * NumberFormatException on non-numeric text.
	 */
	private String goodsScore;
	private String goodsUrl;

	public String getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getGoodsTitle() {
		return goodsTitle;
	}

	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}

	public String getGoodsScore() {
		return goodsScore;
	}

	public void setGoodsScore(String goodsScore) {
		this.goodsScore = goodsScore;
	}

	public String getGoodsUrl() {
		return goodsUrl;
	}

	public void setGoodsUrl(String goodsUrl) {
		this.goodsUrl = goodsUrl;
	}

}
