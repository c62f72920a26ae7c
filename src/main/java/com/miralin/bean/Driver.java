/*
 * Serializable bean gathering a driver's document and vehicle strings, an image path, a counter,
 * status flags, the linked User, and two lists of DriverLine and DriverRelOrder. Every field is
 * set and read through a matching getter and setter with no checks or copying, so the bean holds
 * exactly what the caller puts in. Java serialization of an instance succeeds only if User,
 * DriverLine and DriverRelOrder are themselves serializable, since they are stored as fields.
 */
package com.miralin.bean;

import java.io.Serializable;
import java.util.List;

public class Driver implements Serializable {

	private String id;
	private String shenFenZheng;
	private String jiaZhao;
	private String xingShiZheng;
	private String cheLiang1;
	private String cheLiang2;
	private String cheXing;
	private String chePai;
	/**
	 * cheChang and cheWeight are strings, so any numeric use of them requires parsing by the
	 * caller.
	 */
	private String cheChang;
	private String cheWeight;
	private String imagePath;
	private String remark;
	private int userNumber;
	private User user;
	/**
	 * Both lists are stored and returned by reference: adding to the list obtained from
	 * getDriverLines or getOrders changes this Driver's state, and either getter returns null if
	 * its setter never ran.
	 */
	private List<DriverLine> driverLines;
	private List<DriverRelOrder> orders;
	/**
	 * validSubmit, valid and recivedPush default to 0 on construction, which cannot be told apart
	 * from an explicit 0 set later.
	 */
	private int validSubmit;
	private int valid;
	private int recivedPush;
	private String validSubmitDateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShenFenZheng() {
		return shenFenZheng;
	}

	public void setShenFenZheng(String shenFenZheng) {
		this.shenFenZheng = shenFenZheng;
	}

	public String getJiaZhao() {
		return jiaZhao;
	}

	public void setJiaZhao(String jiaZhao) {
		this.jiaZhao = jiaZhao;
	}

	public String getXingShiZheng() {
		return xingShiZheng;
	}

	public void setXingShiZheng(String xingShiZheng) {
		this.xingShiZheng = xingShiZheng;
	}

	public String getCheLiang1() {
		return cheLiang1;
	}

	public void setCheLiang1(String cheLiang1) {
		this.cheLiang1 = cheLiang1;
	}

	public String getCheLiang2() {
		return cheLiang2;
	}

	public void setCheLiang2(String cheLiang2) {
		this.cheLiang2 = cheLiang2;
	}

	public String getCheXing() {
		return cheXing;
	}

	public void setCheXing(String cheXing) {
		this.cheXing = cheXing;
	}

	public String getChePai() {
		return chePai;
	}

	public void setChePai(String chePai) {
		this.chePai = chePai;
	}

	public String getCheChang() {
		return cheChang;
	}

	public void setCheChang(String cheChang) {
		this.cheChang = cheChang;
	}

	public String getCheWeight() {
		return cheWeight;
	}

	public void setCheWeight(String cheWeight) {
		this.cheWeight = cheWeight;
	}

	public int getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(int userNumber) {
		this.userNumber = userNumber;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<DriverLine> getDriverLines() {
		return driverLines;
	}

	public void setDriverLines(List<DriverLine> driverLines) {
		this.driverLines = driverLines;
	}

	public List<DriverRelOrder> getOrders() {
		return orders;
	}

	public void setOrders(List<DriverRelOrder> orders) {
		this.orders = orders;
	}

	public int getValidSubmit() {
		return validSubmit;
	}

	public void setValidSubmit(int validSubmit) {
		this.validSubmit = validSubmit;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public int getRecivedPush() {
		return recivedPush;
	}

	public void setRecivedPush(int recivedPush) {
		this.recivedPush = recivedPush;
	}

	public String getValidSubmitDateTime() {
		return validSubmitDateTime;
	}

	public void setValidSubmitDateTime(String validSubmitDateTime) {
		this.validSubmitDateTime = validSubmitDateTime;
	}

}
