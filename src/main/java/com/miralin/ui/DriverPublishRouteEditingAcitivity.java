/*
 * Reuses PassengerDliverActivity's screen with DriverPublishRouteEditingFragment as content and an
 * edit title; the base activity handles everything else.
 */
package com.miralin.ui;

import android.support.v4.app.Fragment;

import com.miralin.fragment.DriverPublishRouteEditingFragment;

/**
 * 编辑线路（内容在 DriverPublishRouteEditingFragment，读取本界面的 intent）
 */
public class DriverPublishRouteEditingAcitivity extends PassengerDliverActivity {

	@Override
	protected Fragment newContent() {
		return new DriverPublishRouteEditingFragment();
	}

	@Override
	protected String title() {
		return "编辑线路";
	}
}
