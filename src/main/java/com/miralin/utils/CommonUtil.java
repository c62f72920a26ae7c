/*
 * General static helpers: empty checks, a device id that falls back to a stored UUID, the phone
 * number, app version name and code, and regex checks for mainland mobile numbers and the part of
 * a plate number after the province.
 */
package com.miralin.utils;

import java.util.List;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 通用工具：空值判断、设备信息、版本号、手机号与车牌校验
 */
public class CommonUtil {

	private CommonUtil() {
	}

	public static boolean stringIsEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean listIsEmpty(List<?> l) {
		return l == null || l.isEmpty();
	}

	/**
	 * 设备标识（服务器的 phoneID）：ANDROID_ID，取不到时用首次生成并保存的 UUID
	 */
	public static String getDeviceId(Context ctx) {
		// ANDROID_ID is used whenever the system returns a non-empty value; only otherwise does
		// the stored UUID come into play.
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!stringIsEmpty(id)) {
			return id;
		}
		// The fallback id lives in the private "device" preferences, so it stays the same until
		// the app data is cleared.
		SharedPreferences sp = ctx.getSharedPreferences("device", Context.MODE_PRIVATE);
		id = sp.getString("deviceId", null);
		if (stringIsEmpty(id)) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so a second call right after already finds the same id.
			sp.edit().putString("deviceId", id).commit();
		}
		return id;
	}

	/**
	 * 本机号码，取不到时返回 null
	 */
	public static String getPhoneNumber(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getCurrentVersion(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		// If the package lookup fails, the name is the empty string and getCurrentVersionCode
		// returns 0, so any server code above 0 counts as newer.
		return info == null ? "" : info.versionName;
	}

	public static int getCurrentVersionCode(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 11位大陆手机号
	 */
	public static boolean isMobileNumber(String s) {
		// Eleven digits: a leading 1, a second digit from 3 to 9, then nine more digits.
		return s != null && s.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 车牌省份简称之后的6位：一位字母加5位字母或数字
	 */
	public static boolean isChePai(String s) {
		return s != null && s.matches("^[A-Za-z][A-Za-z0-9]{5}$");
	}
}
