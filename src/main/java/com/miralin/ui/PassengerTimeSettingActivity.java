/*
 * Lets the user pick an earliest and a latest time through pickers bound to two text views,
 * validates them, and returns them to the calling activity. currentDate is captured once in
 * onCreate, so the checks compare against the moment the screen opened, not the moment of
 * confirmation. On confirm, both texts are parsed as "yyyy-MM-dd HH:mm" and checked in a fixed
 * order, and the first failure shows a toast and stops. On success the displayed texts are sent
 * back with result code 300.
 */
package com.miralin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.config.Constants;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.DateTimePickDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 乘车人设置接货时间段
 */
public class PassengerTimeSettingActivity extends BaseFragmentActivity
		implements View.OnClickListener {
	// 时间选择控件
	private TextView setting_time_start_et, setting_time_end_et;
	private Button setting_time_sure;
	private String startTime, endTime;
	Date currentDate;
	private AppContext appContext;

	// 左侧标题按钮
	private TextView btn_left;
	private LinearLayout tt_base_left_back;
	// 头部标题
	private TextView tv_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_time);
		// Formatting the current time and parsing it back drops seconds and milliseconds. For
		// example, 10:15:42 becomes 10:15:00, so picking 10:15 still passes the not-before-now
		// check.
		currentDate = DateUtil.getDateFromString(
				DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"),
				"yyyy-MM-dd HH:mm");
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			this.defaultFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 记录页面显示结束时间统计(与onPageStart配合使用)
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The page name must match the onPageStart string exactly for the two calls to be paired.
		MobclickAgent.onPageEnd("货主设置接货时间段页");
	}

	// 记录页面显示开始时间统计(与onPageEnd配合使用)
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("货主设置接货时间段页");
	}

	/**
	 * 初始化控件
	 */
	private void initView(Bundle savedInstanceState) {

		// 对左侧、标题块各个控件初始化
		btn_left = (TextView) findViewById(R.id.btn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("接货时间设置");
		btn_left.setOnClickListener(this);

		setting_time_sure = (Button) findViewById(R.id.setting_time_sure);
		setting_time_sure.setOnClickListener(this);
		setting_time_start_et = (TextView) findViewById(R.id.setting_time_start_et);
		setting_time_start_et.setOnClickListener(this);
		setting_time_end_et = (TextView) findViewById(R.id.setting_time_end_et);
		setting_time_end_et.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.ll_left);
		tt_base_left_back.setOnClickListener(this);
	}

	/**
	 * 监听控件事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 左侧返回按钮
		case R.id.btn_left:
			this.defaultFinish();
			break;

		case R.id.setting_time_start_et:
			// The picker is seeded with the current time, recomputed on every tap, so it does not
			// start from an earlier pick.
			startTime = DateUtil.getCurrentDateString("yyyy年MM月dd日HH:mm");
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					this, startTime);
			dateTimePicKDialog.dateTimePicKDialog(setting_time_start_et);

			break;

		case R.id.setting_time_end_et:
			endTime = DateUtil.getCurrentDateString("yyyy年MM月dd日HH:mm");

			DateTimePickDialogUtil endDateTimePicKDialog = new DateTimePickDialogUtil(
					this, endTime);
			endDateTimePicKDialog.dateTimePicKDialog(setting_time_end_et);

			break;

		case R.id.setting_time_sure:
			if (CommonUtil.stringIsEmpty(setting_time_start_et.getText()
					.toString().trim())) {
				ToastUtil.showLong(this, "请输入最早接货时间");
				break;
			}
			if (CommonUtil.stringIsEmpty(setting_time_end_et.getText()
					.toString().trim())) {
				ToastUtil.showLong(this, "请输入最晚接货时间");
				break;
			}
			Date startDate = DateUtil.getDate(
					setting_time_start_et.getText().toString().trim(),
					"yyyy-MM-dd HH:mm");
			Date endDate = DateUtil.getDate(setting_time_end_et.getText()
					.toString().trim(), "yyyy-MM-dd HH:mm");

			// A positive difference means the start lies before currentDate. An equal time passes.
			if (currentDate.getTime() - startDate.getTime() > 0) {
				ToastUtil.showLong(this, "最早接货时间不能小于当前时间");
				break;
			}
			if (currentDate.getTime() - endDate.getTime() > 0) {
				ToastUtil.showLong(this, "最晚接货时间不能小于当前时间");
				break;
			}
			// An equal start and end passes this check but then meets the interval check below.
			if ((startDate.getTime() - endDate.getTime() > 0)) {
				ToastUtil.showLong(this, "最晚接货时间不能小于最早接货时间");
				break;
			}

			// The gap is compared in milliseconds. For example, 10:00 to 10:30 gives 1,800,000,
			// which is checked against Constants.TIMEINTERVAL.
			if ((endDate.getTime() - startDate.getTime() < Constants.TIMEINTERVAL)) {
				ToastUtil.showLong(this, "最晚接货时间与最早接货时间的间隔不应小于1小时");
				break;
			}
			Intent intent = new Intent();
			// The displayed strings are returned as they are, not the parsed Dates. The caller
			// must read them under these exact key spellings.
			intent.putExtra("dliver_start_time", setting_time_start_et
					.getText().toString());
			intent.putExtra("dliver_end_time", setting_time_end_et.getText()
					.toString());
			// Callers can tell a confirmed choice apart by result code 300.
			setResult(300, intent);
			finish();

			break;
		// ll_left is a second back target that also just finishes, like btn_left.
		case R.id.ll_left:
			defaultFinish();
			break;

		default:
			break;
		}
	}

}
