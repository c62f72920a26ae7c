/*
 * Base fragment activity whose defaultFinish calls FragmentActivity.finish directly, skipping any
 * subclass finish() override.
 */
package com.miralin.ui.base;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类（FragmentActivity）
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * 关闭当前界面
	 */
	public void defaultFinish() {
		super.finish();
	}
}
