/*
 * Plain, non-serializable holder for one goods item in a list, carrying a number, id, title, score
 * and URL as strings.
 */
package com.miralin.bean;

public class PassengerFindListEntity {
	/**
	 * goodsNumber and goodsScore are strings, so string comparison puts "10" before "9" unless the
	 * values are parsed first.
	 */
	private String goodsNumber;
	private String goodsID;
	private String goodsTitle;
	private String goodsScore;
	private String goodsUrl;

	public String getGoodsNumber() {
		return goodsNumber;
	}

	public void setGoodsNumber(String goodsNumber) {
		this.goodsNumber = goodsNumber;
	}

	public String getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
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
