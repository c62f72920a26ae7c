/*
 * Serializable user record carrying identity, login, contact, push-channel, address and state
 * fields, plus nested Driver and Customer objects. Every member after the fields is a plain getter
 * or setter: each one assigns or returns its field with no validation, conversion or copying.
 */
package com.miralin.bean;

import java.io.Serializable;

/**
 * 类名：User<br/>
 * 说明：用户实体<br/>
 */
public class User implements Serializable{
		 /**
		 *@Fields id 用户ID
		 */
		private String id;
		/**
		 *@Fields userName 用户昵称
		 */
		private String  userName;
		/**
		 *@Fields userNumber 用户编号
		 */
		private String  userNumber;
		/**
		 *@Fields phoneNumber 用户手机号
		 */
		private String phoneNumber;
		
		/**
		 *@Fields phoneID 手机ID
		 */
		private String  phoneID;
		
		/**
		 *@Fields account 账户
		 */
		private String  account;
		
		/**
		 *@Fields password 密码
		 */
		private String  password;
		
		/**
		 *@Fields locked 锁定状态[0:未锁定；1:锁定]
		 */
		private int locked;
		
		/**
		 *@Fields pKey 登录密钥
		 */
		private String pKey;
		
		/**
		 *@Fields pKeyOverDate 登录过期时间
		 */
		private String pKeyOverDate;

		/** @Fields imagePath 头像路径 */
		private String imagePath;
		
		/** @Fields gender 性别：0男,1女,2保密 */
		private int gender;
		
		/** @Fields b_UserID 百度推送用户ID */
		private String b_UserID;
		
		/** @Fields b_Channel 百度推送通道ID */
		private String b_Channel;
		
		/** @Fields diverInfo 车辆信息 */
		private Driver diverInfo;
		
		/** @Fields customerInfo 个人实名认证信息 */
		private Customer customerInfo;
		
		/** @Fields userState 用户状态 注册未审核=0(停用=0), 注册已审核=1(启用=1), 注册审核未通过=2 */
		private int userState;
		
		/** @Fields shenFenZhengUpload 身份证是否上传 是=1  不是=0 */
		private int shenFenZhengUpload;
		
		/** @Fields orderQuotation 订单报价 */
		private int orderQuotation;
		
		/** @Fields joinDate 注册时间 */
		private String joinDate;
		
		/** @Fields registerAddress 注册地址 */
		private String registerAddress;
		
		/** @Fields realAddress 实际地址 */
		private String realAddress;
		
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getUserNumber() {
			return userNumber;
		}

		public void setUserNumber(String userNumber) {
			this.userNumber = userNumber;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public String getPhoneID() {
			return phoneID;
		}

		public void setPhoneID(String phoneID) {
			this.phoneID = phoneID;
		}

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		/**
		 * locked means 0 for unlocked and 1 for locked, per its field comment. The setter accepts
		 * any int, so that two-value rule is kept only by callers.
		 */
		public int getLocked() {
			return locked;
		}

		public void setLocked(int locked) {
			this.locked = locked;
		}

		/**
		 * pKey is a login key and pKeyOverDate holds its expiry as a String. Any check of whether
		 * the key has expired has to parse that string outside this class.
		 */
		public String getpKey() {
			return pKey;
		}

		public void setpKey(String pKey) {
			this.pKey = pKey;
		}

		public String getpKeyOverDate() {
			return pKeyOverDate;
		}

		public void setpKeyOverDate(String pKeyOverDate) {
			this.pKeyOverDate = pKeyOverDate;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		/**
		 * gender uses 0 for male, 1 for female and 2 for undisclosed, as listed on its field. No
		 * enum or range check backs those three values.
		 */
		public int getGender() {
			return gender;
		}

		public void setGender(int gender) {
			this.gender = gender;
		}

		/**
		 * b_UserID and b_Channel hold the push service's user ID and channel ID as plain strings,
		 * each with its own getter and setter.
		 */
		public String getB_UserID() {
			return b_UserID;
		}

		public void setB_UserID(String b_UserID) {
			this.b_UserID = b_UserID;
		}

		public String getB_Channel() {
			return b_Channel;
		}

		public void setB_Channel(String b_Channel) {
			this.b_Channel = b_Channel;
		}

		/**
		 * The Driver object is stored and returned by reference, so changes made through it after
		 * setDiverInfo are also visible through this User. The accessor names follow the field's
		 * spelling, diverInfo.
		 */
		public Driver getDiverInfo() {
			return diverInfo;
		}

		public void setDiverInfo(Driver diverInfo) {
			this.diverInfo = diverInfo;
		}

		/**
		 * The Customer object is shared by reference in the same way as the Driver object.
		 */
		public Customer getCustomerInfo() {
			return customerInfo;
		}

		public void setCustomerInfo(Customer customerInfo) {
			this.customerInfo = customerInfo;
		}

		/**
		 * userState is 0 for registered but not yet reviewed, which also counts as disabled; 1 for
		 * reviewed, which also counts as enabled; and 2 for rejected. Because 0 carries both
		 * meanings, the value alone cannot tell them apart.
		 */
		public int getUserState() {
			return userState;
		}

		public void setUserState(int userState) {
			this.userState = userState;
		}

		/**
		 * shenFenZhengUpload is 1 when the ID card has been uploaded and 0 when it has not.
		 */
		public int getShenFenZhengUpload() {
			return shenFenZhengUpload;
		}

		public void setShenFenZhengUpload(int shenFenZhengUpload) {
			this.shenFenZhengUpload = shenFenZhengUpload;
		}

		public int getOrderQuotation() {
			return orderQuotation;
		}

		public void setOrderQuotation(int orderQuotation) {
			this.orderQuotation = orderQuotation;
		}

		public String getJoinDate() {
			return joinDate;
		}

		public void setJoinDate(String joinDate) {
			this.joinDate = joinDate;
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
