/*
 * Reuses the passenger settings screen and changes only the guide type passed to
 * IntroductionActivity.
 */
package com.miralin.fragment;

/**
 * 车主"更多"：与货主相同，攻略为车主攻略
 */
public class DriverUserSettingFragment extends PassengerUserSettingFragment {

	public DriverUserSettingFragment() {
		introductionType = "driver";
	}
}
