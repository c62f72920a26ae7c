/*
 * A read-only view of a server reply. It has getters but no setters, so its fields come from
 * deserialization or stay at their defaults: false, 0 and null.
 */
package com.miralin.bean;

/**
 * 服务器的通用应答：success 表示服务器是否受理，errorCode/errorMessage 说明拒绝的原因，
 * resultData 为数据文本（Bean 或列表的 JSON，或计数、积分、base64 等普通文本）。
 */
public class Result extends BaseResult {

	private boolean success;
	private int errorCode;
	private String errorMessage;
	private String resultData;

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Returns the same value as isSuccess, under the other getter name.
	 */
	public boolean getSuccess() {
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getResultData() {
		return resultData;
	}
}
