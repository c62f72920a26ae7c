/*
 * A settings screen with three entries, each of which opens an activity through IntentUtil. A
 * subclass changes only introductionType, which is sent to the guide screen as an extra.
 */
package com.miralin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miralin.R;
import com.miralin.ui.CheckVersionActivity;
import com.miralin.ui.IntroductionActivity;
import com.miralin.ui.UserShareActivity;
import com.miralin.utils.IntentUtil;

import org.apache.http.message.BasicNameValuePair;

/**
 * 货主"更多"：货主攻略、检查更新、分享
 */
public class PassengerUserSettingFragment extends Fragment implements View.OnClickListener {

	/** 攻略类型，IntroductionActivity 的 introductionType */
	protected String introductionType = "passenger";

	/**
	 * All three rows share this fragment as their click listener, so onClick tells them apart by
	 * view id.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_setting, container, false);
		rootView.findViewById(R.id.setting_introduction).setOnClickListener(this);
		rootView.findViewById(R.id.setting_check_version).setOnClickListener(this);
		rootView.findViewById(R.id.setting_share).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_introduction:
			// Sent as the "introductionType" name/value pair. The field is read at click time, so
			// the value set by a subclass constructor is the one that gets used.
			IntentUtil.start_activity(getActivity(), IntroductionActivity.class,
					new BasicNameValuePair("introductionType", introductionType));
			break;
		case R.id.setting_check_version:
			IntentUtil.start_activity(getActivity(), CheckVersionActivity.class);
			break;
		case R.id.setting_share:
			IntentUtil.start_activity(getActivity(), UserShareActivity.class);
			break;
		}
	}
}
