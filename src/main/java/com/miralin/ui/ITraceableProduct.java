/*
 * Bridge object whose annotated methods JavaScript in a WebView can call once it is registered
 * there. One reads the stored user phone; the other opens the withdrawal screen with an amount.
 */
package com.miralin.ui;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.miralin.app.AppContext;

/**
 * 溯源
 *
 */
public class ITraceableProduct {
	private AppContext appContext;
	private String userPhone;
	private Activity activity;
	public ITraceableProduct(AppContext appContext,Activity activity) {
		super();
		this.appContext=appContext;
		this.activity=activity;
	}
	/**
	 * 获取用户登陆是手机号
	 */
	@JavascriptInterface
	public String callJava() {
		userPhone=appContext.getProperty("user_phone");
        return userPhone;
    }	
	/**
	 * 跳转到货主理赔界面
	 */
	@JavascriptInterface
    public void jump(String money)
    {
		Intent intent = new Intent();
		intent.setClass(activity,PassengerWithdrawalsActivity.class);
		// The amount is passed on as the exact string the page sent, under the extra key "money".
		intent.putExtra("money",money);
		activity.startActivity(intent);
	}
}
