/*
 * Serializable bean carrying the outcome of a login: a success code, a user id, two status codes
 * and two address strings.
 */
package com.miralin.bean;

import java.io.Serializable;

public class LoginResult implements Serializable {

	/**
	 * success is a plain int; this bean does not define which values count as success.
	 */
	private int success;
	private String pK;
	private String pKOverDate;
	/**
	 * Because userState and register are ints defaulting to 0, a newly constructed instance reads
	 * as verified and registered under the codes noted on these fields until the setters run.
	 */
	private int userState; // 表示用户实名认证的状态,0表示实名认证通过，1表示未通过，2表示正在申请
	private int register; //表示用户是否注册，0表示已注册，1表示未注册
	private String userID;
	private String registerAddress;
	private String realAddress;
	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public String getpK() {
		return pK;
	}

	public void setpK(String pK) {
		this.pK = pK;
	}

	public String getpKOverDate() {
		return pKOverDate;
	}

	public void setpKOverDate(String pKOverDate) {
		this.pKOverDate = pKOverDate;
	}

	public int getUserState() {
		return userState;
	}

	public void setUserState(int userState) {
		this.userState = userState;
	}

	public int getRegister() {
		return register;
	}

	public void setRegister(int register) {
		this.register = register;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getRegisterAddress() {
		return registerAddress;
	}

	public void setRegisterAddress(String registerAddress) {
		this.registerAddress = registerAddress;
	}

	public String getRealAddress() {
		return realAddress;
	}

	public void setRealAddress(String realAddress) {
		this.realAddress = realAddress;
	}
}
