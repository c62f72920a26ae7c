/*
 * Holds version information for an app upgrade and builds it from a JSON stream. The static parse
 * method reads the whole stream through StreamTool, turns it into a JSONObject with org.json, and
 * fills the five fields through the setters. Callers then read the values through the getters.
 */
package com.miralin.bean;

import android.util.Log;

import com.miralin.utils.CommonUtil;
import com.miralin.utils.StreamTool;

import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * 升级数据实体类
 * 
 */
public class Update implements Serializable {

	private String versionName;// 版本名
	private int versionCode;// 升级版本
	private String updateLog;// 升级日志
	private String downloadUrl; // 下载地址
	private String updateFlag;// 升级方式

	/**
	 * Returns an Update on every path that does not throw. With a null stream, or text that
	 * CommonUtil.stringIsEmpty reports as empty, the result keeps null strings and versionCode 0.
	 */
	public static Update parse(InputStream is) throws Exception {
		Update update = new Update();
		if (is != null) {
			String result = new String(StreamTool.read(is));
			if (!CommonUtil.stringIsEmpty(result)) {
				Log.i("UPDATESTRING", result);
				JSONObject json = new JSONObject(result);
				if (json != null) {
					// getInt and getString throw JSONException when any of the five keys is
					// missing, so a partial reply aborts the parse instead of returning a
					// half-filled object. getInt also accepts a numeric string such as "12".
					int versionCode = json.getInt("versionCode");
					String versionName = json.getString("versionName");
					String downloadUrl = json.getString("downloadUrl");
					String updateFlag = json.getString("updateFlag");
					String updateLog = json.getString("updateLog");
					update.setDownloadUrl(downloadUrl);
					update.setUpdateLog(updateLog);
					update.setVersionCode(versionCode);
					update.setVersionName(versionName);
					update.setUpdateFlag(updateFlag);
				}
			}
		}
		return update;
	}
	public String getUpdateFlag() {
		return updateFlag;
	}
	public void setUpdateFlag(String updateFlag) {
		this.updateFlag = updateFlag;
	}
	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}
}
