/*
 * Serializable holder for two strings, a refresh date and a cache key, each read and written
 * through its own getter and setter with no checks.
 */
package com.miralin.bean;

import java.io.Serializable;

public class BaseResult implements Serializable {

	private String refreshDate;

	private String cacheKey;

	public String getRefreshDate() {
		return refreshDate;
	}

	public void setRefreshDate(String refreshDate) {
		this.refreshDate = refreshDate;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
}
