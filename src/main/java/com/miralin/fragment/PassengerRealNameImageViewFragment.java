/*
 * Shows a real-name identity screen with name and ID fields and two ID-card image slots, and opens
 * PhotoTakeActivity when either image is tapped. initHelper runs first in onCreateView and reads
 * the host activity's "isOnlyView" extra, then initView binds the widgets and registers this
 * fragment as the click listener of both images. onClick opens the photo screen only while
 * isOnlyView is exactly "false", so a view-only launch leaves the images inert.
 */
package com.miralin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.bean.Driver;
import com.miralin.ui.PhotoTakeActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.widgets.CustomProgressDialog;

import org.apache.http.message.BasicNameValuePair;

public class PassengerRealNameImageViewFragment extends Fragment implements
		View.OnClickListener {

	private EditText mRedRealName;
	private EditText mRedRealID;
	private ImageView mRedRealPositiveid;
	private ImageView mRedRealOppositeid;
	private TextView mPositiveidIsupload;
	private TextView mOppositeIsupload;

	private Button mRedRealSure;

	private CustomProgressDialog progressDialog;

	private String errorCode;

	private AppContext appContext;
	private Driver driver;

	/**
	 * Defaults to "false", and onClick compares it with equals, so any other value, such as "true"
	 * or "False", blocks photo taking.
	 */
	private String isOnlyView = "false";

	/**
	 * getStringExtra returns null when the extra is absent, and whenever CommonUtil.stringIsEmpty
	 * accepts the value the mode falls back to "false", meaning photos can be taken.
	 */
	private void initHelper() {
		this.appContext = AppContext.getInstance();
		isOnlyView = getActivity().getIntent().getStringExtra("isOnlyView");
		if (CommonUtil.stringIsEmpty(isOnlyView)) {
			isOnlyView = "false";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Runs before the layout is inflated, so isOnlyView is set before any click listener can
		// fire.
		initHelper();
		View rootView = inflater.inflate(
				R.layout.activity_passenger_red_real_name, container, false);

		initView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Only the two image views get this fragment as their listener, so the name, ID, upload-status
	 * views and the sure button are looked up but react to no clicks here.
	 */
	private void initView(View rootView) {
		mRedRealName = (EditText) rootView
				.findViewById(R.id.passenger_red_real_name);
		mRedRealID = (EditText) rootView
				.findViewById(R.id.passenger_red_real_id);

		mRedRealPositiveid = (ImageView) rootView
				.findViewById(R.id.passenger_red_real_positiveid);
		mRedRealPositiveid.setOnClickListener(this);
		mRedRealOppositeid = (ImageView) rootView
				.findViewById(R.id.passenger_red_real_oppositeid);
		mRedRealOppositeid.setOnClickListener(this);

		mPositiveidIsupload = (TextView) rootView
				.findViewById(R.id.passenger_red_real_positiveid_isupload);
		mOppositeIsupload = (TextView) rootView
				.findViewById(R.id.passenger_red_real_opposite_isupload);

		mRedRealSure = (Button) rootView
				.findViewById(R.id.passenger_red_real_sure);

	}

	@Override
	public void onClick(View v) {
		// Both cases differ only in the photoType value, "positive" or "opposite", and both pass
		// isFromEdit "true" so the photo screen can tell it was opened from this edit form.
		switch (v.getId()) {
		case R.id.passenger_red_real_positiveid:
			if (isOnlyView.equals("false")) {
				BasicNameValuePair linence = new BasicNameValuePair(
						"photoType", "positive");
				BasicNameValuePair linenceother = new BasicNameValuePair(
						"isFromEdit", "true");
				IntentUtil.start_activity(getActivity(), PhotoTakeActivity.class,
						linence, linenceother);
			}
			break;
		case R.id.passenger_red_real_oppositeid:
			if (isOnlyView.equals("false")) {
				BasicNameValuePair linence = new BasicNameValuePair(
						"photoType", "opposite");
				BasicNameValuePair linenceother = new BasicNameValuePair(
						"isFromEdit", "true");
				IntentUtil.start_activity(getActivity(), PhotoTakeActivity.class,
						linence, linenceother);
			}
			break;
		}

	}

}
