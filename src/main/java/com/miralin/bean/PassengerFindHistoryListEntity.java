/*
 * Plain, non-serializable holder for one listed goods item, with id, title, point value and URL
 * all as strings behind unchecked accessors.
 */
package com.miralin.bean;

public class PassengerFindHistoryListEntity {

	private String goodsID;
	private String goodsTitle;
	/**
	 * goodsPoint is a String, so numeric use needs parsing first.
	 */
	private String goodsPoint;
	private String goodsUrl;

	public String getGoodsTitle() {
		return goodsTitle;
	}

	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}

	public String getGoodsPoint() {
		return goodsPoint;
	}

	public void setGoodsPoint(String goodsPoint) {
		this.goodsPoint = goodsPoint;
	}

	public String getGoodsUrl() {
		return goodsUrl;
	}

	public void setGoodsUrl(String goodsUrl) {
		this.goodsUrl = goodsUrl;
	}

	public String getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}
}
