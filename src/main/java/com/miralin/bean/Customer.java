/*
 * A Serializable holder for a customer's id, ID card number and review state. Only valid has a
 * getter; the other two fields can only be set through this class.
 */
package com.miralin.bean;

import java.io.Serializable;

/**
 * 货主实名认证信息，valid 为 1 表示审核通过
 */
public class Customer implements Serializable {

	private String id;
	private String shenFenZheng;
	private int valid;

	public void setId(String id) {
		this.id = id;
	}

	public void setShenFenZheng(String shenFenZheng) {
		this.shenFenZheng = shenFenZheng;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}
}
