/*
 * Serializable record pairing a user id string with an int flag and an optional nested User
 * object.
 */
package com.miralin.bean;

import java.io.Serializable;

public class CustomerGather implements Serializable {

	private String ID;
	/**
	 * UserID and UserInfo are set independently, so nothing keeps the id string matching the
	 * nested User.
	 */
	private String UserID;
	private int Valid;
	private User UserInfo;// 用户信息

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public int getValid() {
		return Valid;
	}

	public void setValid(int valid) {
		Valid = valid;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public User getUserInfo() {
		return UserInfo;
	}

	public void setUserInfo(User userInfo) {
		UserInfo = userInfo;
	}

}
