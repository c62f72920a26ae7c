/*
 * A plain holder for a custom push message: an int type, data and content strings, and the
 * sender's id, name, phone number and gender. No field is validated or converted here, so the code
 * that reads a message decides how to interpret type and data.
 */
package com.miralin.bean;

/**
 * 推送的自定义消息
 */
public class PushMessage {

	private int type;
	private String data;
	private String content;
	private String userID;
	private String userName;
	private String phoneNumber;
	private int gender;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}
