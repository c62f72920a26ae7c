/*
 * Backs a pull-to-refresh list of freight orders for a driver. getView inflates or recycles a row,
 * fills it from one Order, and sets the status text, the buttons and the detail-screen click from
 * the state in the first entry of the order's driver-relation list. The grab and decline buttons
 * start AsyncTasks that call AppContext on a background thread while a progress dialog shows. On
 * success those tasks change the list through modifyData or removeData, whose notifyDataSetChanged
 * makes getView redraw the row. The list given to the constructor is held by reference, so the
 * insert, add, modify and remove methods change the caller's list as well. Avatars load through a
 * static xUtils BitmapUtils that the constructor configures.
 */
package com.miralin.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.bean.User;
import com.miralin.config.Constants;
import com.miralin.ui.DriverOrderDetailActivity;
import com.miralin.utils.BitmapHelper;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DriverNewOrderListAdapter extends BaseAdapter {
	private Activity currentContext;

	private LayoutInflater layoutInflater;

	/**
	 * Same List object the caller passed in and that getData returns, so every mutation below is
	 * visible outside the adapter.
	 */
	private List<Order> list;

	private CustomProgressDialog progressDialog;

	private PullToRefreshListView listView;

	/**
	 * Kept as a field so the click listeners created in showAddPriceDialog can dismiss the dialog
	 * instance that is currently showing.
	 */
	private Dialog dialog;

	/**
	 * Written only by PostPassengerNameTask, which has no errorCode field of its own; the other
	 * two tasks shadow this field with their own.
	 */
	private String errorCode = "";

	private com.miralin.app.AppException appException;

	private AppContext appContext = AppContext.getInstance();

	public DriverNewOrderListAdapter(Activity context, List<Order> list,
			PullToRefreshListView listView) {
		this.currentContext = context;
		this.listView = listView;
		this.list = list;
		// Inflater taken from the Activity so inflated rows pick up the Activity's theme.
		layoutInflater = (LayoutInflater) this.currentContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 初始化图像缓存缓存
		initBitmapUtil(context);
	}

	/**
	 * Static, so one instance is shared by every adapter of this class, and each constructor call
	 * reconfigures it through initBitmapUtil.
	 */
	private static BitmapUtils bitmapUtils;

	/**
	 * Sets the same avatar drawable as both the loading placeholder and the failure image, so a
	 * row shows a generic head until its image arrives or if loading fails.
	 */
	private void initBitmapUtil(Context context) {
		bitmapUtils = BitmapHelper.getBitmapUtils(context);
		// 设置默认的加载时的图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.user_male_icon);
		// 设置默认的加载失败图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_male_icon);
		// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves
		// decoded avatar memory but drops alpha.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Limits decoded bitmaps to a third of the screen in each dimension, for example a
		// 1080x1920 screen gives at most 360x640.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position is the id, so ids change whenever insertData or addMoreDataFirst prepend
		// items.
		return position;
	}

	/**
	 * Builds the custom price dialog; confirming starts PostEnsureOrderTask with the entered
	 * amount as the quotation, while the grab button in getView passes 0 instead.
	 */
	private void showAddPriceDialog(final String orderNumber,
			final Order order) {
		// 初始化输入框
		dialog = new Dialog(currentContext, R.style.custom_dialog);
		dialog.setContentView(R.layout.customer_dialog_price);
		final TextView title = (TextView) dialog.findViewById(R.id.title);
		final TextView message_input = (TextView) dialog
				.findViewById(R.id.message_input);
		final TextView positiveButton = (TextView) dialog
				.findViewById(R.id.positiveButton);
		final TextView negativeButton = (TextView) dialog
				.findViewById(R.id.negativeButton);
		final TextView message = (TextView) dialog.findViewById(R.id.message);

		message.setText("报价金额");
		title.setText("输入报价金额");
		positiveButton.setText("确认");
		positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 输入的金额为空
				if (CommonUtil.stringIsEmpty(message_input.getText().toString()
						.trim())) {
					// Empty or whitespace-only input shows a toast and leaves the dialog open for
					// another try.
					ToastUtil.showLong(currentContext, "请输入报价金额");
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					// Integer.valueOf throws NumberFormatException for text that is not an
					// integer, such as "12.5", so the input field's layout must limit what can be
					// typed.
					new PostEnsureOrderTask(orderNumber, order,
							Integer.valueOf(message_input.getText().toString()
									.trim())).execute();
				}
			}
		});
		negativeButton.setText("取消");
		negativeButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		dialog.show();
	}

	private void startProgressDialog() {
		// Created lazily and reused while showing; stopProgressDialog nulls it, so the next start
		// builds a fresh dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(currentContext);
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling after dismiss makes a repeated stop call do nothing.
			progressDialog = null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Order entity = list.get(position);
		ViewHolder viewHolder;

		// A recycled row is reused only if its root view carries the expected id; any other view
		// is discarded and a new row is inflated, so the tag cast below only meets rows this
		// method built.
		if (convertView != null && convertView.getId() == R.id.driver_order_list) {
			viewHolder = (ViewHolder) convertView.getTag();

		} else {
			// Fresh holder; it is attached to the row by setTag at the end of getView, which
			// covers both the new and the recycled path.
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.view_driver_new_order_list_item, null);

			viewHolder.tv_order_list_item_date = (TextView) convertView
					.findViewById(R.id.tv_order_list_item_date);
			viewHolder.tv_order_list_item_price = (TextView) convertView
					.findViewById(R.id.tv_order_list_item_price);
			viewHolder.tv_order_list_item_from_address = (TextView) convertView
					.findViewById(R.id.tv_order_list_item_from_address);
			viewHolder.tv_order_list_item_to_address = (TextView) convertView
					.findViewById(R.id.tv_order_list_item_to_address);
			viewHolder.tv_order_list_item_goods_name = (TextView) convertView
					.findViewById(R.id.tv_order_list_item_goods_name);
			viewHolder.tv_order_list_item_googds_weight = (TextView) convertView
					.findViewById(R.id.tv_order_list_item_googds_weight);
			viewHolder.iv_order_list_item_user_head = (ImageView) convertView
					.findViewById(R.id.iv_order_list_item_user_head);
			viewHolder.tv_order_list_item_name = (TextView) convertView
					.findViewById(R.id.tv_order_list_item_name);
			viewHolder.tv_order_list_item_status = (TextView) convertView
					.findViewById(R.id.tv_order_list_item_status);
			viewHolder.btn_order_list_item_action = (Button) convertView
					.findViewById(R.id.btn_order_list_item_action);
			viewHolder.tv_order_list_item_start_time = (TextView) convertView
					.findViewById(R.id.tv_order_list_item_start_time);
			viewHolder.tv_order_list_item_end_time = (TextView) convertView
					.findViewById(R.id.tv_order_list_item_end_time);
			viewHolder.iv_order_list_item_detail = (LinearLayout) convertView
					.findViewById(R.id.list_item_detail_nav);
			viewHolder.btn_order_list_item_action_other = (Button) convertView
					.findViewById(R.id.btn_order_list_item_action_other);
			viewHolder.layout_order_list_item_status_container = (LinearLayout) convertView
					.findViewById(R.id.layout_order_list_item_status_container);
			viewHolder.tv_order_list_item_memo = (TextView) convertView
					.findViewById(R.id.tv_order_list_item_memo);
		}
		// Shows the negotiable label only when the order is flagged as negotiable and has no
		// positive price. For example flag 1 and price 0 gives the label, but flag 1 and price 300
		// gives "300元".
		if (entity.getIsMianYi() == 1 && entity.getPrice() <= 0) {
			// 面议
			viewHolder.tv_order_list_item_price.setText(Html
					.fromHtml("<font color=\"red\">面议</font>"));
		} else {
			viewHolder.tv_order_list_item_price.setText(Html
					.fromHtml("<font color=\"red\">" + entity.getPrice()
							+ "元</font>"));
		}
		viewHolder.tv_order_list_item_from_address.setText(Html
				.fromHtml("起点：<font color=\"gray\">" + entity.getStartName()
						+ "</font>"));
		viewHolder.tv_order_list_item_to_address.setText(Html
				.fromHtml("终点：<font color=\"gray\">" + entity.getEndName()
						+ "</font>"));
		viewHolder.tv_order_list_item_goods_name.setText(Html
				.fromHtml("货物：<font color=\"gray\">" + entity.getLading()
						+ "</font>"));

		if (!CommonUtil.stringIsEmpty(entity.getOrderRemark())) {
			viewHolder.tv_order_list_item_memo.setText("备注："
					+ entity.getOrderRemark());
		} else {
			viewHolder.tv_order_list_item_memo.setText("备注：无");
		}

		// Send time is reduced to its date part when it parses with the ISO-style pattern;
		// otherwise the raw string is shown, or the unknown label if it is empty.
		String start1 = entity.getOrderSendtime();
		if (DateUtil.isCanConvert(start1, "yyyy-MM-dd'T'HH:mm:ss")) {
			start1 = DateUtil.getFormatDateTime(
					DateUtil.getDate(start1, "yyyy-MM-dd'T'HH:mm:ss"),
					"yyyy-MM-dd");
		} else if (DateUtil.isCanConvert(start1, "yyyy-MM-dd'T'HH:mm:ss")) {
			start1 = DateUtil.getFormatDateTime(
					DateUtil.getDate(start1, "yyyy-MM-dd'T'HH:mm:ss"),
					"yyyy-MM-dd");
		}
		viewHolder.tv_order_list_item_start_time.setText(Html
				.fromHtml("发货时间：<font color=\"gray\">"
						+ (CommonUtil.stringIsEmpty(start1) ? "未知" : start1)
						+ "</font>"));
		viewHolder.tv_order_list_item_end_time.setText(Html
				.fromHtml("货主电话：<font color=\"gray\">"
						+ (CommonUtil.stringIsEmpty(entity
								.getGuestUserPhoneNumber()) ? "未知" : entity
								.getGuestUserPhoneNumber()) + "</font>"));
		// A non-empty phone makes the text tappable to dial through AppContext.startPhone.
		if (!CommonUtil.stringIsEmpty(entity.getGuestUserPhoneNumber())) {
			viewHolder.tv_order_list_item_end_time
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							appContext.startPhone(entity
									.getGuestUserPhoneNumber());
						}
					});
		} else {
			// Clearing the listener matters because rows are recycled: without it, a row reused
			// for an order with no phone would still dial the previous order's number.
			viewHolder.tv_order_list_item_end_time.setOnClickListener(null);
		}
		// Keeps the first 19 characters, the length of a "yyyy-MM-dd'T'HH:mm:ss" value, so
		// fractional seconds or a zone suffix are cut off before parsing. A publish time shorter
		// than 19 characters makes substring throw.
		String publishTime = entity.getPublishTime().substring(0, 19);
		if (DateUtil.isCanConvert(publishTime, "yyyy-MM-dd'T'HH:mm:ss")) {
			publishTime = DateUtil.getFormatDateTime(
					DateUtil.getDate(publishTime, "yyyy-MM-dd'T'HH:mm:ss"),
					"yyyy-MM-dd HH:mm:ss");
		} else if (DateUtil.isCanConvert(publishTime, "yyyy-MM-dd'T'HH:mm:ss")) {
			publishTime = DateUtil.getFormatDateTime(
					DateUtil.getDate(publishTime, "yyyy-MM-dd'T'HH:mm:ss"),
					"yyyy-MM-dd HH:mm:ss");
		}
		viewHolder.tv_order_list_item_date.setText(publishTime);
		// 货主名称
		final String orderNumber = entity.getOrderNumber();
		final String passengerID = entity.getGuestUserID();
		// Name plus a form of address chosen by gender: 1 gives 先生 and any other value gives 女士,
		// the same rule PostPassengerNameTask applies. Requires getGuestUser() to be non-null.
		final String passengerName = entity.getGuestUser().getUserName() + (entity.getGuestUser().getGender()==1 ? "先生":"女士");
		// 待抢单
		if (entity.getDriverRelOrders().get(0).getOrderState() == 0) {
			// Branch for state 0, an order still open to grab. The avatar path is the image host,
			// then the owner id, then "/0.jpg", the same in every branch.
			bitmapUtils.display(viewHolder.iv_order_list_item_user_head,
					Constants.ServiceUrl.HOST_IMAGE + "/"
							+ entity.getGuestUserID() + "/0.jpg");

			if (!CommonUtil.stringIsEmpty(passengerName)) {
				viewHolder.tv_order_list_item_name.setText("货主" + ":"
						+ passengerName);
			} else {
				viewHolder.tv_order_list_item_name.setText("货主" + ":" + "未知");
			}
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			// Only this state hides the status line and shows both action buttons; every other
			// branch hides the buttons, so stale buttons never survive on a recycled row.
			viewHolder.layout_order_list_item_status_container
					.setVisibility(View.GONE);
			viewHolder.tv_order_list_item_status.setText("已选中");
			viewHolder.btn_order_list_item_action.setText("抢单");
			viewHolder.btn_order_list_item_action_other.setText("不抢");
			viewHolder.btn_order_list_item_action.setVisibility(View.VISIBLE);
			viewHolder.btn_order_list_item_action_other.setVisibility(View.VISIBLE);
			// The detail screen receives the state as a string extra together with the order
			// number, owner id and display name; each branch below passes its own state value.
			viewHolder.iv_order_list_item_detail
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final BasicNameValuePair orderStatus = new BasicNameValuePair(
									"orderStatus", "0");
							final BasicNameValuePair orderNumber_Id = new BasicNameValuePair(
									"orderNumber", orderNumber);
							final BasicNameValuePair passenger_Id = new BasicNameValuePair(
									"passengerID", passengerID);
							final BasicNameValuePair passenger_Name = new BasicNameValuePair(
									"passengerName", passengerName);
							IntentUtil.start_activity(currentContext,
									DriverOrderDetailActivity.class,
									orderStatus, orderNumber_Id, passenger_Id,
									passenger_Name);
						}
					});

			// Grab with a quotation of 0; on success the task sets the state to 1 and the row
			// redraws in the waiting-for-confirmation branch.
			viewHolder.btn_order_list_item_action
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new PostEnsureOrderTask(orderNumber, entity, 0)
									.execute();
						}
					});
			// Decline; on success the task removes the order from the list, so the row disappears
			// instead of changing branch.
			viewHolder.btn_order_list_item_action_other
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new PostDiscardOrderTask(orderNumber, entity)
									.execute();
						}
					});

		} else if (entity.getDriverRelOrders().get(0).getOrderState() == 1) { // 已抢单，等待货主确认
			bitmapUtils.display(viewHolder.iv_order_list_item_user_head,
					Constants.ServiceUrl.HOST_IMAGE + "/"
							+ entity.getGuestUserID() + "/0.jpg");

			if (!CommonUtil.stringIsEmpty(passengerName)) {
				viewHolder.tv_order_list_item_name.setText("货主" + ":"
						+ passengerName);
			} else {
				viewHolder.tv_order_list_item_name.setText("货主" + ":" + "未知");
			}
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			// State 1: after a successful grab the row shows the waiting status with no buttons,
			// so the same order cannot be grabbed twice from this list.
			viewHolder.tv_order_list_item_status.setText("已抢单（等待货主确认）");
			viewHolder.layout_order_list_item_status_container
					.setVisibility(View.VISIBLE);
			viewHolder.btn_order_list_item_action.setVisibility(View.GONE);
			viewHolder.btn_order_list_item_action_other.setVisibility(View.GONE);
			viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final BasicNameValuePair orderStatus = new BasicNameValuePair(
									"orderStatus", "1");
							final BasicNameValuePair orderNumber_Id = new BasicNameValuePair(
									"orderNumber", orderNumber);
							final BasicNameValuePair passenger_Id = new BasicNameValuePair(
									"passengerID", passengerID);
							final BasicNameValuePair passenger_Name = new BasicNameValuePair(
									"passengerName", passengerName);
							IntentUtil.start_activity(currentContext,
									DriverOrderDetailActivity.class,
									orderStatus, orderNumber_Id, passenger_Id,
									passenger_Name);
						}
					});
		}
		// 已错过
		else if (entity.getDriverRelOrders().get(0).getOrderState() == -1) {
			// States -1, -2, -3, -6 and -7 each show only a fixed status text and differ from one
			// another only in that text and in the state passed to the detail screen.
			bitmapUtils.display(viewHolder.iv_order_list_item_user_head,
					Constants.ServiceUrl.HOST_IMAGE + "/"
							+ entity.getGuestUserID() + "/0.jpg");

			if (!CommonUtil.stringIsEmpty(passengerName)) {
				viewHolder.tv_order_list_item_name.setText("货主" + ":"
						+ passengerName);
			} else {
				viewHolder.tv_order_list_item_name.setText("货主" + ":" + "未知");
			}
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_status.setText("已错过");
			viewHolder.layout_order_list_item_status_container
					.setVisibility(View.VISIBLE);
			viewHolder.btn_order_list_item_action.setVisibility(View.GONE);
			viewHolder.btn_order_list_item_action_other.setVisibility(View.GONE);
			viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final BasicNameValuePair orderStatus = new BasicNameValuePair(
									"orderStatus", "-1");
							final BasicNameValuePair orderNumber_Id = new BasicNameValuePair(
									"orderNumber", orderNumber);
							final BasicNameValuePair passenger_Id = new BasicNameValuePair(
									"passengerID", passengerID);
							final BasicNameValuePair passenger_Name = new BasicNameValuePair(
									"passengerName", passengerName);
							IntentUtil.start_activity(currentContext,
									DriverOrderDetailActivity.class,
									orderStatus, orderNumber_Id, passenger_Id,
									passenger_Name);
						}
					});
		}
		// 不抢单
		else if (entity.getDriverRelOrders().get(0).getOrderState() == -2) {
			bitmapUtils.display(viewHolder.iv_order_list_item_user_head,
					Constants.ServiceUrl.HOST_IMAGE + "/"
							+ entity.getGuestUserID() + "/0.jpg");

			if (!CommonUtil.stringIsEmpty(passengerName)) {
				viewHolder.tv_order_list_item_name.setText("货主" + ":"
						+ passengerName);
			} else {
				viewHolder.tv_order_list_item_name.setText("货主" + ":" + "未知");
			}
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_status.setText("不抢单");
			viewHolder.layout_order_list_item_status_container
					.setVisibility(View.VISIBLE);
			viewHolder.btn_order_list_item_action.setVisibility(View.GONE);
			viewHolder.btn_order_list_item_action_other.setVisibility(View.GONE);
			viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final BasicNameValuePair orderStatus = new BasicNameValuePair(
									"orderStatus", "-2");
							final BasicNameValuePair orderNumber_Id = new BasicNameValuePair(
									"orderNumber", orderNumber);
							final BasicNameValuePair passenger_Id = new BasicNameValuePair(
									"passengerID", passengerID);
							final BasicNameValuePair passenger_Name = new BasicNameValuePair(
									"passengerName", passengerName);
							IntentUtil.start_activity(currentContext,
									DriverOrderDetailActivity.class,
									orderStatus, orderNumber_Id, passenger_Id,
									passenger_Name);
						}
					});
		}
		// 已被抢的单
		else if (entity.getDriverRelOrders().get(0).getOrderState() == -3) {
			bitmapUtils.display(viewHolder.iv_order_list_item_user_head,
					Constants.ServiceUrl.HOST_IMAGE + "/"
							+ entity.getGuestUserID() + "/0.jpg");

			if (!CommonUtil.stringIsEmpty(passengerName)) {
				viewHolder.tv_order_list_item_name.setText("货主" + ":"
						+ passengerName);
			} else {
				viewHolder.tv_order_list_item_name.setText("货主" + ":" + "未知");
			}
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_status.setText("已被抢单");
			viewHolder.layout_order_list_item_status_container
					.setVisibility(View.VISIBLE);
			viewHolder.btn_order_list_item_action.setVisibility(View.GONE);
			viewHolder.btn_order_list_item_action_other.setVisibility(View.GONE);
			viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final BasicNameValuePair orderStatus = new BasicNameValuePair(
									"orderStatus", "-3");
							final BasicNameValuePair orderNumber_Id = new BasicNameValuePair(
									"orderNumber", orderNumber);
							final BasicNameValuePair passenger_Id = new BasicNameValuePair(
									"passengerID", passengerID);
							final BasicNameValuePair passenger_Name = new BasicNameValuePair(
									"passengerName", passengerName);
							IntentUtil.start_activity(currentContext,
									DriverOrderDetailActivity.class,
									orderStatus, orderNumber_Id, passenger_Id,
									passenger_Name);
						}
					});
		}
		// 货主取消
		else if (entity.getDriverRelOrders().get(0).getOrderState() == -6) {
			bitmapUtils.display(viewHolder.iv_order_list_item_user_head,
					Constants.ServiceUrl.HOST_IMAGE + "/"
							+ entity.getGuestUserID() + "/0.jpg");

			if (!CommonUtil.stringIsEmpty(passengerName)) {
				viewHolder.tv_order_list_item_name.setText("货主" + ":"
						+ passengerName);
			} else {
				viewHolder.tv_order_list_item_name.setText("货主" + ":" + "未知");
			}
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_status.setText("货主取消订单");
			viewHolder.layout_order_list_item_status_container
					.setVisibility(View.VISIBLE);
			viewHolder.btn_order_list_item_action.setVisibility(View.GONE);
			viewHolder.btn_order_list_item_action_other.setVisibility(View.GONE);
			viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final BasicNameValuePair orderStatus = new BasicNameValuePair(
									"orderStatus", "-6");
							final BasicNameValuePair orderNumber_Id = new BasicNameValuePair(
									"orderNumber", orderNumber);
							final BasicNameValuePair passenger_Id = new BasicNameValuePair(
									"passengerID", passengerID);
							final BasicNameValuePair passenger_Name = new BasicNameValuePair(
									"passengerName", passengerName);
							IntentUtil.start_activity(currentContext,
									DriverOrderDetailActivity.class,
									orderStatus, orderNumber_Id, passenger_Id,
									passenger_Name);
						}
					});
		}
		// 订单过期
		else if (entity.getDriverRelOrders().get(0).getOrderState() == -7) {
			bitmapUtils.display(viewHolder.iv_order_list_item_user_head,
					Constants.ServiceUrl.HOST_IMAGE + "/"
							+ entity.getGuestUserID() + "/0.jpg");

			if (!CommonUtil.stringIsEmpty(passengerName)) {
				viewHolder.tv_order_list_item_name.setText("货主" + ":"
						+ passengerName);
			} else {
				viewHolder.tv_order_list_item_name.setText("货主" + ":" + "未知");
			}
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_status.setText("订单过期");
			viewHolder.layout_order_list_item_status_container
					.setVisibility(View.VISIBLE);
			viewHolder.btn_order_list_item_action.setVisibility(View.GONE);
			viewHolder.btn_order_list_item_action_other.setVisibility(View.GONE);
			viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final BasicNameValuePair orderStatus = new BasicNameValuePair(
									"orderStatus", "-7");
							final BasicNameValuePair orderNumber_Id = new BasicNameValuePair(
									"orderNumber", orderNumber);
							final BasicNameValuePair passenger_Id = new BasicNameValuePair(
									"passengerID", passengerID);
							final BasicNameValuePair passenger_Name = new BasicNameValuePair(
									"passengerName", passengerName);
							IntentUtil.start_activity(currentContext,
									DriverOrderDetailActivity.class,
									orderStatus, orderNumber_Id, passenger_Id,
									passenger_Name);
						}
					});
		}
		// 未被选中
		else {
			// Fallback for any state not matched above; it hides both the status line and the
			// buttons.
			bitmapUtils.display(viewHolder.iv_order_list_item_user_head,
					Constants.ServiceUrl.HOST_IMAGE + "/"
							+ entity.getGuestUserID() + "/0.jpg");

			if (!CommonUtil.stringIsEmpty(passengerName)) {
				viewHolder.tv_order_list_item_name.setText("货主" + ":"
						+ passengerName);
			} else {
				viewHolder.tv_order_list_item_name.setText("货主" + ":" + "未知");
			}
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_status.setText("未被选中");
			viewHolder.layout_order_list_item_status_container
					.setVisibility(View.GONE);
			viewHolder.btn_order_list_item_action.setVisibility(View.GONE);
			viewHolder.btn_order_list_item_action_other.setVisibility(View.GONE);
			viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final BasicNameValuePair orderStatus = new BasicNameValuePair(
									"orderStatus", "-3");
							final BasicNameValuePair orderNumber_Id = new BasicNameValuePair(
									"orderNumber", orderNumber);
							final BasicNameValuePair passenger_Id = new BasicNameValuePair(
									"passengerID", passengerID);
							final BasicNameValuePair passenger_Name = new BasicNameValuePair(
									"passengerName", passengerName);
							IntentUtil.start_activity(currentContext,
									DriverOrderDetailActivity.class,
									orderStatus, orderNumber_Id, passenger_Id,
									passenger_Name);
						}
					});
		}
		// Runs for new and recycled rows alike, so the holder always travels with the view it
		// describes.
		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * One shared transparent drawable serves as the start layer of every fade-in transition.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			Color.TRANSPARENT);

	/***
	 * 播放图片的过渡动画
	 * 
	 * @param imageView
	 * @param bitmap
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Two-layer drawable that cross-fades from transparent to the loaded bitmap; the
		// BitmapDrawable uses the view's resources so density scaling matches the ImageView.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] { TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		// 500 ms fade from the first layer to the second.
		transitionDrawable.startTransition(500);
	}

	public List<Order> getData() {
		return list;
	}

	/**
	 * 添加新消息（下拉刷新）
	 * 
	 * @param data
	 */
	public void insertData(List<Order> data) {
		// Prepends the new orders ahead of the existing ones; an empty batch leaves the list
		// untouched and triggers no redraw.
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(0, data);
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加更多消息（底部）
	 * 
	 * @param data
	 */
	public void addMoreData(List<Order> data) {
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(data);// 在底部添加新数据
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加更多消息（头部）
	 * 
	 * @param data
	 */
	public void addMoreDataFirst(List<Order> data) {
		if (!CommonUtil.listIsEmpty(data)) {
			// Same effect as insertData: the batch keeps its own order and sits ahead of every
			// existing item.
			list.addAll(0, data);// 在头部添加新数据
			notifyDataSetChanged();
		}
	}

	/**
	 * 修改消息
	 * 
	 * @param entity
	 */
	public void modifyData(Order entity) {
		// Replaces the first order whose id equals the given order's id, at the same index so its
		// position in the list is kept; a list without a match is left unchanged.
		boolean isModify = true;
		if (!CommonUtil.listIsEmpty(list)) {
			for (int index = 0; index < list.size(); index++) {
				// Compares with equals on getId, so a list entry with a null id throws here.
				if (list.get(index).getId().equals(entity.getId())) {
					list.remove(index);
					list.add(index, entity);
					isModify = true;
					break;
				}
			}
		}
		if (isModify) {
			notifyDataSetChanged();
		}
	}

	/**
	 * 删除订单（不刷新列表）
	 * 
	 * @param entity
	 */
	public void deleteData(Order entity) {
		// Removes only the first order with a matching id and does not refresh the view, so the
		// caller must call notifyDataSetChanged before the list is drawn again.
		if (!CommonUtil.listIsEmpty(list)) {
			for (int index = 0; index < list.size(); index++) {
				if (list.get(index).getId().equals(entity.getId())) {
					list.remove(index);
					return;
				}

			}
		}
	}

	/**
	 * 删除订单
	 * 
	 * @param entity
	 */
	public void removeData(Order entity) {
		// Like deleteData but refreshes the view, and only when an order was actually removed.
		boolean isRemove = false;
		if (!CommonUtil.listIsEmpty(list)) {
			for (int index = 0; index < list.size(); index++) {
				if (list.get(index).getId().equals(entity.getId())) {
					list.remove(index);
					isRemove = true;
					break;
				}

			}
		}
		if (isRemove) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Row view cache filled once per inflated row, so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		/***
		 * 司机列表上部分
		 ***/
		TextView tv_order_list_item_date; // 日期
		TextView tv_order_list_item_price; // 价格
		TextView tv_order_list_item_from_address; // 从哪里
		TextView tv_order_list_item_to_address; // 到哪里
		TextView tv_order_list_item_goods_name; // 货物
		TextView tv_order_list_item_start_time; // 发货时间
		TextView tv_order_list_item_end_time; // 货主电话
		TextView tv_order_list_item_memo; // 备注
		/***
		 * 司机列表下部分
		 ***/
		ImageView iv_order_list_item_user_head;
		TextView tv_order_list_item_name;
		TextView tv_order_list_item_status;
		LinearLayout layout_order_list_item_status_container; // 状态容器
		TextView tv_order_list_item_googds_weight; // 货物重量
		Button btn_order_list_item_action;
		Button btn_order_list_item_action_other;
		LinearLayout iv_order_list_item_detail; // 详情入口
	}

	/**
	 * Load callback that replaces the library's default display with the fade-in from
	 * fadeInDisplay.
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {
		private final ImageView holder;

		public CustomBitmapLoadCallBack(ImageView holder) {
			this.holder = holder;
		}

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			// The bitmap is drawn into the container passed in by the loader.
			fadeInDisplay(container, bitmap);
		}
	}

	// 确认订单
	public class PostEnsureOrderTask extends AsyncTask<String, Integer, Result> {
		private String orderNumber;
		private Order order;
		/**
		 * Offered price sent with the grab request; 0 from the grab button, the entered amount
		 * from the price dialog.
		 */
		private int orderQuotation;
		private String errorCode = "";
		private AppException appException;

		public PostEnsureOrderTask(String orderNumber, Order order,
				int orderQuotation) {
			this.orderNumber = orderNumber;
			this.order = order;
			this.orderQuotation = orderQuotation;
		}

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try {
				// Runs off the UI thread; the device id and the stored user phone identify the
				// caller to the server.
				response = AppContext.EnsureOrder(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"),
						orderNumber, orderQuotation);
				// "100" marks a call that returned without an exception and "200" one that threw;
				// onPostExecute branches on these two codes.
				errorCode = "100";
			} catch (AppException e) {
				appException = e;
				// The exception is kept so the UI thread can show its own message, since a toast
				// cannot be shown from doInBackground.
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		protected void onProgressUpdate(Integer... values) {
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			stopProgressDialog();
			// Three failure paths: a thrown exception shows its message, a failed result shows the
			// server's error text, and a null result shows a generic grab-failed toast.
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {
						// Changes the order object in place; the list holds this same object, so
						// modifyData replaces it with itself and the refresh redraws the row with
						// state 1.
						order.getDriverRelOrders().get(0)
								.setOrderState(1);
						modifyData(order);
					} else {
						ToastUtil.showLong(currentContext,
								result.getErrorMessage());
					}
				} else {
					ToastUtil.showLong(currentContext, "抢单失败");
				}
			} else {
				appException.makeToast(currentContext);
			}
		}
	}

	// 不抢单
	public class PostDiscardOrderTask extends AsyncTask<String, Integer, Result> {
		private String orderNumber;
		private Order order;
		private String errorCode = "";

		public PostDiscardOrderTask(String orderNumber, Order order) {
			this.orderNumber = orderNumber;
			this.order = order;
		}

		@Override
		protected Result doInBackground(String... params) {
			// A default Result is returned when the call throws, but onPostExecute then checks
			// only the error code.
			Result response = new Result();
			try {
				response = AppContext.DiscardOrder(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"),
						orderNumber);
				errorCode = "100";
			} catch (AppException e) {
				// The exception is dropped here, so any failure ends in the same generic toast in
				// onPostExecute.
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		protected void onProgressUpdate(Integer... values) {
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			stopProgressDialog();
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {
						// A successful decline removes the order from this list and refreshes; the
						// toast directs the driver to the missed-orders list for it.
						removeData(order);
						ToastUtil.showLong(currentContext,
								"您已确定不参与此次运输货物，请到错过的订单列表查看详情");
					} else {
						ToastUtil.showLong(currentContext,
								result.getErrorMessage());
					}
				} else {
					ToastUtil.showLong(currentContext, "不抢单操作失败");
				}
			} else {
				ToastUtil.showLong(currentContext, "不抢单操作失败");
			}
		}
	}

	// 获取指定货主名称的任务
	public class PostPassengerNameTask extends
			AsyncTask<String, Integer, Result> {
		private String driverPhone;
		private TextView viewHolder;

		public PostPassengerNameTask(String driverPhone, TextView viewHolder) {
			this.driverPhone = driverPhone;
			this.viewHolder = viewHolder;
		}

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try {
				// Looks up another user's basic profile by phone number; the response data is a
				// JSON string parsed on the UI thread.
				response = AppContext.GetOtherUserBaseInfo(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"),
						driverPhone);
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
		}

		protected void onProgressUpdate(Integer... values) {
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {
						if (!CommonUtil.stringIsEmpty(result.getResultData())) {
							// Gson maps the JSON into a User; a gender of 1 gives 先生 and any other
							// value gives 女士.
							User user = new Gson().fromJson(
									result.getResultData(), User.class);
							if (null != user) {
								if (1== user.getGender()) {
									viewHolder.setText("货主：" + user.getUserName() + "先生");
								} else {
									viewHolder.setText("货主：" + user.getUserName() + "女士");
								}
							}
						} else {
							viewHolder.setText("货主");
						}
					} else {
						viewHolder.setText("货主");
					}
				} else {
					viewHolder.setText("货主");
				}
			} else {
				// Every failure path leaves the bare owner label, so the text view never keeps a
				// name from an earlier row.
				viewHolder.setText("货主");
			}
		}
	}
}
