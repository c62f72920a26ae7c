/*
 * Reuses PassengerDliverActivity's screen and supplies only a DriverDliverFragment as content,
 * plus its own title.
 */
package com.miralin.ui;

import android.support.v4.app.Fragment;

import com.miralin.fragment.DriverDliverFragment;

/**
 * 车主代货主发布需求（内容在 DriverDliverFragment）
 */
public class DriverNoOrderFormActivity extends PassengerDliverActivity {

	@Override
	protected Fragment newContent() {
		return new DriverDliverFragment();
	}

	@Override
	protected String title() {
		return "代发需求";
	}
}
