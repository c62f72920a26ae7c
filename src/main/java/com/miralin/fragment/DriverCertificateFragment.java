/*
 * Registration step in which a new driver uploads four photos: licence, registration book and two
 * car pictures. initData reads upload state from four stored properties on every onStart, so
 * returning from PhotoTakeActivity refreshes both the labels and the four boolean flags. Tapping
 * an image opens PhotoTakeActivity with a photoType naming the slot. Skip goes to AppMainActivity,
 * and next opens PublishDriverCompleteActivity only when all four flags are true.
 */
package com.miralin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.ui.AppMainActivity;
import com.miralin.ui.PhotoTakeActivity;
import com.miralin.ui.PublishDriverCompleteActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

public class DriverCertificateFragment extends Fragment implements
		View.OnClickListener {

	private AppContext appContext;
	private BitmapUtils bitmapUtils;

	private ImageView publish_upload_linence;
	private ImageView publish_upload_book;
	private ImageView publish_upload_car_frist;
	private ImageView publish_upload_car_second;
	/**
	 * Set only by initData and read by onClick for the next button; all four stay false until
	 * onStart has run.
	 */
	private boolean isBook;
	private boolean isLicence;
	private boolean isCarFirst;
	private boolean isCarSecond;

	private TextView tv_upload_linence;
	private TextView tv_upload_book;
	private TextView tv_upload_car_frist;
	private TextView tv_upload_second;
	private Button btn_skip;
	private Button btn_next;

	private void initHelper() {
		appContext = AppContext.getInstance();
		bitmapUtils = new BitmapUtils(appContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initHelper();
		View rootView = inflater.inflate(R.layout.activity_publish_upload,
				container, false);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		initData();
		// 勾子函数，Fragment可见时调用
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("车主注册上传照片页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车主注册上传照片页");
	}

	private void initView(View rootView) {
		btn_skip = (Button) rootView.findViewById(R.id.btn_skip);
		btn_skip.setOnClickListener(this);
		btn_next = (Button) rootView.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		publish_upload_linence = (ImageView) rootView
				.findViewById(R.id.publish_upload_linence);
		publish_upload_linence.setOnClickListener(this);
		publish_upload_book = (ImageView) rootView
				.findViewById(R.id.publish_upload_book);
		publish_upload_book.setOnClickListener(this);
		publish_upload_car_frist = (ImageView) rootView
				.findViewById(R.id.publish_upload_car_frist);
		publish_upload_car_frist.setOnClickListener(this);
		publish_upload_car_second = (ImageView) rootView
				.findViewById(R.id.publish_upload_car_second);
		publish_upload_car_second.setOnClickListener(this);

		tv_upload_linence = (TextView) rootView
				.findViewById(R.id.tv_upload_linence);
		tv_upload_book = (TextView) rootView.findViewById(R.id.tv_upload_book);
		tv_upload_car_frist = (TextView) rootView
				.findViewById(R.id.tv_upload_car_frist);
		tv_upload_second = (TextView) rootView
				.findViewById(R.id.tv_upload_second);
	}

	/**
	 * A slot counts as uploaded when its stored property is non-empty. For example, a non-empty
	 * driver_book property sets isBook and shows 已上传, while a missing one clears isBook and shows
	 * 未上传.
	 */
	private void initData() {
		if (!CommonUtil
				.stringIsEmpty(appContext.getProperty("driver_linence"))) {
			tv_upload_linence.setText("已上传");
			isLicence = true;
		} else {
			tv_upload_linence.setText("未上传");
			isLicence = false;
		}
		if (!CommonUtil.stringIsEmpty(appContext.getProperty("driver_book"))) {
			isBook = true;
			tv_upload_book.setText("已上传");
		} else {
			isBook = false;
			tv_upload_book.setText("未上传");
		}
		if (!CommonUtil.stringIsEmpty(appContext
				.getProperty("driver_car_frist"))) {
			isCarFirst = true;
			tv_upload_car_frist.setText("已上传");
		} else {
			isCarFirst = false;
			tv_upload_car_frist.setText("未上传");
		}
		if (!CommonUtil.stringIsEmpty(appContext
				.getProperty("driver_car_second"))) {
			isCarSecond = true;
			tv_upload_second.setText("已上传");
		} else {
			isCarSecond = false;
			tv_upload_second.setText("未上传");
		}
		// The button is enabled in both branches and only its look changes: red on white when all
		// four photos are present, white on gray otherwise. The real gate is the same four-flag
		// check in onClick.
		if (isBook && isCarFirst && isLicence && isCarSecond) {
			btn_next.setEnabled(true);
			btn_next.setTextColor(getResources().getColor(R.color.red));
			btn_next.setBackgroundResource(R.drawable.btn_red_white_bg);
		} else {
			btn_next.setEnabled(true);
			btn_next.setTextColor(getResources().getColor(R.color.white));
			btn_next.setBackgroundResource(R.drawable.btn_next_gray);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These launches send only photoType, without the isFromEdit extra that
		// DriverCarImageViewFragment adds.
		case R.id.publish_upload_car_frist:
			BasicNameValuePair car_frist = new BasicNameValuePair("photoType",
					"car_frist");
			IntentUtil.start_activity(getActivity(), PhotoTakeActivity.class,
					car_frist);
			break;
		case R.id.publish_upload_car_second:
			BasicNameValuePair car_second = new BasicNameValuePair("photoType",
					"car_second");
			IntentUtil.start_activity(getActivity(), PhotoTakeActivity.class,
					car_second);
			break;
		case R.id.publish_upload_book:
			BasicNameValuePair book = new BasicNameValuePair("photoType",
					"book");
			IntentUtil.start_activity(getActivity(), PhotoTakeActivity.class,
					book);
			break;
		case R.id.publish_upload_linence:
			BasicNameValuePair linence = new BasicNameValuePair("photoType",
					"linence");
			IntentUtil.start_activity(getActivity(), PhotoTakeActivity.class,
					linence);
			break;
		case R.id.btn_skip:
			// Lets the driver reach the main screen without uploading any photo.
			IntentUtil.start_activity(getActivity(), AppMainActivity.class);
			break;
		case R.id.btn_next:
			// Uses the flags from the most recent onStart. If any slot is missing, it shows a long
			// toast asking for all photos and stays on this screen.
			if (isBook && isCarFirst && isLicence && isCarSecond) {
				IntentUtil.start_activity(getActivity(),
						PublishDriverCompleteActivity.class
				);

			} else {
				ToastUtil.showLong(getActivity(), "请上传完所有照片");
			}

			break;
		}
	}

}
