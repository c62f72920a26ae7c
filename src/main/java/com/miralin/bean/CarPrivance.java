/*
 * Plain holder for two name strings, privanceName and simpleName; unlike most beans here it does
 * not implement Serializable.
 */
package com.miralin.bean;

public class CarPrivance {
	private String privanceName;
	private String simpleName;

	public String getPrivanceName() {
		return privanceName;
	}

	public void setPrivanceName(String privanceName) {
		this.privanceName = privanceName;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}

}
