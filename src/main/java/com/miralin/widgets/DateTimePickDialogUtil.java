/*
 * Builds and immediately shows an AlertDialog with a DatePicker above a 24-hour TimePicker inside
 * a ScrollView, both preset from initDateTime. The positive button reads the pickers back and
 * writes the chosen date and time into the caller's TextView; the negative button only closes the
 * dialog. The pattern that is parsed differs from the pattern that is written, so the text written
 * back is not in the form the constructor expects.
 */
package com.miralin.widgets;

import java.util.Calendar;
import java.util.Date;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.miralin.utils.DateUtil;

/**
 * 日期时间选择对话框：初始值为 "yyyy年MM月dd日HH:mm"，选定后以 "yyyy-MM-dd HH:mm" 写入文本框
 */
public class DateTimePickDialogUtil {

	/**
	 * The activity supplies the context for every view and for the dialog builder.
	 */
	private Activity activity;
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView target) {
		Calendar calendar = Calendar.getInstance();
		// If the string does not parse, getDate returns null, the calendar keeps the current time
		// and the pickers open on now.
		Date init = DateUtil.getDate(initDateTime, "yyyy年MM月dd日HH:mm");
		if (init != null) {
			calendar.setTime(init);
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		// Calendar.MONTH is zero-based, as DatePicker expects, so it is passed through unchanged.
		// No change listener is set because the values are read only when the user confirms.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(layout);
		// The raw initDateTime string is used as the title. The dialog is already showing when it
		// is returned.
		return new AlertDialog.Builder(activity).setTitle(initDateTime).setView(scrollView)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar chosen = Calendar.getInstance();
						// Seconds are set to 0; the output pattern stops at minutes, so leftover
						// milliseconds never show.
						chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						target.setText(DateUtil.getFormatDateTime(chosen.getTime(), "yyyy-MM-dd HH:mm"));
					}
				}).setNegativeButton("取消", null).show();
	}
}
