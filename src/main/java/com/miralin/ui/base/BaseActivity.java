/*
 * Base class for the plain (non-fragment) launch activity: a helper to open another activity by
 * class, and defaultFinish for closing.
 */
package com.miralin.ui.base;

import android.app.Activity;
import android.content.Intent;

/**
 * 启动页的基类（Activity）
 */
public class BaseActivity extends Activity {

	/**
	 * 打开界面
	 */
	public void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * 关闭当前界面
	 */
	public void defaultFinish() {
		// Calling super.finish() goes straight to Activity.finish, so any finish() override in a
		// subclass is skipped.
		super.finish();
	}
}
