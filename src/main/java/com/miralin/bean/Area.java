/*
 * A plain holder for one area entry, a code and a display name, used only through its accessors.
 */
package com.miralin.bean;

/**
 * AppMainActivity 的区域列表项（县/区）
 */
public class Area {

	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
