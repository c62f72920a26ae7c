/*
 * Mutable holder for a server URL and two integer settings, read and written through plain
 * accessors with no validation.
 */
package com.miralin.bean;

/**
 *@Description: 服务器配置信息
 */
public class ClientConfig {

	private String serverUrl;
	/**
	 * Both int fields start at 0 until a setter runs, so 0 cannot be told apart from a value that
	 * was never set.
	 */
	private int versionCode;
	private int loginOther;

	public int getLoginOther() {
		return loginOther;
	}

	public void setLoginOther(int loginOther) {
		this.loginOther = loginOther;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

}
