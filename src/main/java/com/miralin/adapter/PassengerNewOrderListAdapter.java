/*
 * Binds a passenger's orders to rows of a pull-to-refresh list, and picks each row's labels,
 * buttons and click handlers from the order state, 0 to 3. Row buttons open a price-raise dialog,
 * a detail screen or a driver picker, or start one of two background tasks that call AppContext.
 * Those tasks show a shared progress dialog and, on success, update or remove the order in the
 * backing list and call notifyDataSetChanged. Both task types write their outcome into the shared
 * errorCode field in doInBackground and read it back in onPostExecute. The list handed to the
 * constructor is stored as is, so every data method here changes the caller's list.
 */
package com.miralin.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.miralin.bean.DriverRelOrder;
import com.miralin.bean.Order;
import com.miralin.config.Constants;
import com.miralin.ui.DriverSelectActivity;
import com.miralin.ui.PassengerOrderDetailActivity;
import com.miralin.utils.BitmapHelper;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PassengerNewOrderListAdapter extends BaseAdapter {

	/**
	 * Activity that owns the dialogs, toasts and started screens; the progress dialog and price
	 * dialog are built on it.
	 */
	private Activity currentContext;
	private PullToRefreshListView listView;
	private LayoutInflater layoutInflater;
	/**
	 * Static, so it is shared by every instance; each constructor call configures it again, and
	 * the most recently built adapter sets the defaults for all.
	 */
	private static BitmapUtils bitmapUtils;
	/**
	 * First layer of the fade-in transition, so an avatar appears from transparent rather than
	 * from the placeholder.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.graphics.Color.TRANSPARENT);
	private List<Order> list;

	/**
	 * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so each
	 * start after a stop builds a fresh dialog.
	 */
	private CustomProgressDialog progressDialog;
	/**
	 * Latest price dialog; its button listeners dismiss whatever dialog this field refers to when
	 * they are clicked.
	 */
	private Dialog dialog;

	/**
	 * Set to "100" when the server call returned without AppException and to "200" when it threw;
	 * both task types overwrite the same field.
	 */
	private String errorCode = "";
	private AppContext appContext = AppContext.getInstance();

	public PassengerNewOrderListAdapter(Activity context, List<Order> list, PullToRefreshListView listView) {
        this.currentContext = context;
        this.listView = listView;
        this.list = list;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initBitmapUtil(context);
	}

	/**
	 * Avatars use the same drawable while loading and on failure. RGB_565 stores 2 bytes per pixel
	 * instead of the 4 of ARGB_8888, and decoded bitmaps are limited to a third of the screen
	 * size, for example about 360x640 on a 1080x1920 screen.
	 */
	private void initBitmapUtil(Context context) {
		bitmapUtils = BitmapHelper.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.user_male_icon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_male_icon);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));
	}

	@Override
	public int getCount() {
		// Reads the live list, so any change to it must be followed by notifyDataSetChanged before
		// the list view asks again.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as id, so ids shift whenever orders are inserted at the front or
		// removed.
		return position;
	}

	/**
	 * 显示及时加价对话框
	 */
	private void showAddPriceDialog(final String orderNumber, final Order order) {
		// A new Dialog is built on each call and replaces the field, so the listeners below act on
		// this latest one.
		dialog = new Dialog(currentContext, R.style.custom_dialog);
		dialog.setContentView(R.layout.customer_dialog_price);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		final TextView message = (TextView) dialog.findViewById(R.id.message_input);
		TextView positiveButton = (TextView) dialog
				.findViewById(R.id.positiveButton);
		TextView negativeButton = (TextView) dialog
				.findViewById(R.id.negativeButton);

		title.setText("输入加价金额");

		positiveButton.setText("确认");
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input shows a toast and leaves the dialog open for
				// another try.
				if (CommonUtil.stringIsEmpty(message.getText().toString()
						.trim())) {
					ToastUtil.showLong(currentContext, "请输入加价金额");
				} else {
					double addPrice;
					// Text such as "12.5" parses to 12.5; text that is not a number throws
					// NumberFormatException and gets the same toast. Zero and negative amounts
					// pass the parse unchanged.
					try {
						addPrice = Double.valueOf(message.getText().toString().trim());
					} catch (NumberFormatException e) {
						ToastUtil.showLong(currentContext, "请输入加价金额");
						return;
					}
					// The input dialog closes before the task starts, so only the progress dialog
					// is on screen during the request.
					if (dialog != null) {
						dialog.dismiss();
					}
					// The amount is passed exactly as typed; on success the task adds it to this
					// order's local price.
					new PostAddPriceTask(orderNumber, addPrice, order).execute();
				}

			}
		});
		negativeButton.setText("取消");
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * 启动进度条加载框
	 */
	private void startProgressDialog() {
		// The dialog and its message are built only when none exists; later calls just show it
		// again.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(currentContext);
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}

	/**
	 * 停止进度条加载框
	 */
	private void stopProgressDialog() {
		// Dismissing and clearing the reference lets the next startProgressDialog create a new
		// dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Order entity = list.get(position);
		ViewHolder viewHolder;
		// A row is inflated when there is no recycled view or the recycled view's id differs from
		// R.id.passenger_comment_list; otherwise the holder stored in its tag is reused.
		if (convertView == null || convertView.getId() != R.id.passenger_comment_list) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the item root's layout params from XML are not
			// applied against the list.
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
			viewHolder.iv_order_list_item_price_add = (ImageView) convertView
					.findViewById(R.id.iv_order_list_item_price_add);
			viewHolder.layout_order_list_item_status_container = (LinearLayout) convertView
					.findViewById(R.id.layout_order_list_item_status_container);
			viewHolder.tv_order_list_item_memo = (TextView) convertView.findViewById(R.id.tv_order_list_item_memo);
			viewHolder.tv_order_list_item_flow = (TextView) convertView.findViewById(R.id.tv_order_list_item_flow);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 判断是否面议
		if (entity.getIsMianYi() == 1 && entity.getPrice() <= 0) {
			viewHolder.tv_order_list_item_price.setText(Html
					.fromHtml("<font color=\"red\">面议</font>"));
		} else {
			viewHolder.tv_order_list_item_price.setText(Html.fromHtml("<font color=\"red\">"
					+ entity.getPrice() + "元</font>"));
		}

		// Order fields are concatenated into the HTML as they are, so a null field appears as the
		// text "null".
		viewHolder.tv_order_list_item_from_address.setText(
				Html.fromHtml("起点：<font color=\"gray\">" + entity.getStartName()
						+ "</font>"));
		viewHolder.tv_order_list_item_to_address.setText(
				Html.fromHtml("终点：<font color=\"gray\">" + entity.getEndName()
						+ "</font>"));
		viewHolder.tv_order_list_item_goods_name.setText(
				Html.fromHtml("货物：<font color=\"gray\">" + entity.getLading()
						+ "</font>"));
		// An empty or missing remark is shown as 无 instead of a blank.
		if (!CommonUtil.stringIsEmpty(entity.getOrderRemark())) {
			viewHolder.tv_order_list_item_memo.setText("备注：" + entity.getOrderRemark());
		} else {
			viewHolder.tv_order_list_item_memo.setText("备注：无");
		}

		// A send time that parses with the yyyy-MM-dd'T'HH:mm:ss pattern is cut down to its
		// yyyy-MM-dd date; any other text is shown unchanged, and an empty value shows 未知.
		String start = entity.getOrderSendtime();
		if (DateUtil.isCanConvert(start, "yyyy-MM-dd'T'HH:mm:ss")) {
			start = DateUtil.getFormatDateTime(
					DateUtil.getDate(start,
							"yyyy-MM-dd'T'HH:mm:ss"),
					"yyyy-MM-dd");
		} else if (DateUtil.isCanConvert(start, "yyyy-MM-dd'T'HH:mm:ss")) {
			start = DateUtil.getFormatDateTime(
					DateUtil.getDate(start,
							"yyyy-MM-dd'T'HH:mm:ss"),
					"yyyy-MM-dd");
		}

		viewHolder.tv_order_list_item_start_time.setText(
				Html.fromHtml("发货时间：<font color=\"gray\">" + (CommonUtil.stringIsEmpty(start) ? "未知" : start) + "</font>"));

		// In states 0 and 1 this line shows the guest user's phone number, or 未知 when it is empty.
		viewHolder.tv_order_list_item_end_time.setText(
				Html.fromHtml("联系方式：<font color=\"gray\">" + (CommonUtil.stringIsEmpty(entity.getGuestUserPhoneNumber()) ? "未知"
						: entity.getGuestUserPhoneNumber()) + "</font>"));
		// The click listener is cleared because a recycled row may still carry a dial listener
		// from a state 2 or 3 order.
		viewHolder.tv_order_list_item_end_time.setOnClickListener(null);
		// publishTime must hold at least 19 characters or substring throws. Cutting it to 19 drops
		// any fraction or zone suffix so the exact pattern can parse, and the result is shown with
		// a space in place of T.
		String publishTime = entity.getPublishTime().substring(0, 19);
		if (DateUtil.isCanConvert(publishTime, "yyyy-MM-dd'T'HH:mm:ss")) {
			publishTime = DateUtil.getFormatDateTime(
					DateUtil.getDate(publishTime,
							"yyyy-MM-dd'T'HH:mm:ss"),
					"yyyy-MM-dd HH:mm:ss");
		} else if (DateUtil.isCanConvert(publishTime,
				"yyyy-MM-dd'T'HH:mm:ss")) {
			publishTime = DateUtil.getFormatDateTime(
					DateUtil.getDate(publishTime,
							"yyyy-MM-dd'T'HH:mm:ss"),
					"yyyy-MM-dd HH:mm:ss");
		}
		viewHolder.tv_order_list_item_date.setText(publishTime);

		// 订单编号
		final String orderNumber = entity.getOrderNumber();
		// The state as a string, for example state 2 gives "2"; only the state 2 detail link sends
		// it.
		final String orderStatut = entity.getOrderState() + "";

		// State 0 has no driver yet: a placeholder avatar and name are shown, the main button
		// raises the price and the other button cancels.
		if (entity.getOrderState() == 0) {
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);

			viewHolder.tv_order_list_item_status.setText("已选中");
			viewHolder.btn_order_list_item_action.setText("加价");
			viewHolder.btn_order_list_item_action_other.setText("取消订单");
			viewHolder.iv_order_list_item_user_head
					.setImageResource(R.drawable.user_male_icon);
			viewHolder.tv_order_list_item_name.setText("车主：暂未选定");
			viewHolder.iv_order_list_item_price_add.setVisibility(View.GONE);

			// 取消订单
			viewHolder.btn_order_list_item_action_other
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new PostCancelOrderTask(orderNumber, entity).execute();
						}
					});

			// 查看
			viewHolder.iv_order_list_item_detail
					.setOnClickListener(new View.OnClickListener() {
						// No driver is assigned, so the detail screen gets empty driver phone, id
						// and name.
						public void onClick(View v) {
							BasicNameValuePair orderStatus = new BasicNameValuePair(
									"orderStatus", "0");
							BasicNameValuePair orderNumberValuePair = new BasicNameValuePair(
									"orderNumber", orderNumber);
							BasicNameValuePair driverPhoneValuePair = new BasicNameValuePair(
									"driverPhone", "");
							BasicNameValuePair driverIDValuePair = new BasicNameValuePair(
									"driverID", "");
							BasicNameValuePair driverNameValuePair = new BasicNameValuePair(
									"driverName", "");

							IntentUtil.start_activity(currentContext,
									PassengerOrderDetailActivity.class,
									orderStatus, orderNumberValuePair,
									driverPhoneValuePair, driverIDValuePair,
									driverNameValuePair);
						}
					});

			// 加价
			viewHolder.btn_order_list_item_action
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showAddPriceDialog(orderNumber, entity);
						}
					});

		} else if (entity.getOrderState() == 1) {
			viewHolder.iv_order_list_item_user_head
					.setImageResource(R.drawable.user_male_icon);
			viewHolder.tv_order_list_item_name.setText("车主：暂未选定");

			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);

			viewHolder.tv_order_list_item_status.setText("已接货");

			// Only driver relations in state 1 are counted, and that count goes into the button
			// label; for example three such drivers give 选择车主(3人).
			final List<DriverRelOrder> driverList = AppContext
					.passengerGetDriverRelOrdersByState(entity
							.getDriverRelOrders(), 1);

			viewHolder.btn_order_list_item_action.setText("选择车主"
					+ "(" + driverList.size() + "人)");
			viewHolder.btn_order_list_item_action_other.setText("取消订单");

			// In state 1 the main button picks a driver, so raising the price moves to the small
			// icon next to the price.
			viewHolder.iv_order_list_item_price_add.setVisibility(View.VISIBLE);

			// 加价
			viewHolder.iv_order_list_item_price_add
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showAddPriceDialog(orderNumber, entity);
						}
					});

			// 取消订单
			viewHolder.btn_order_list_item_action_other
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new PostCancelOrderTask(orderNumber, entity).execute();
						}
					});

			viewHolder.iv_order_list_item_detail
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							BasicNameValuePair orderStatus = new BasicNameValuePair(
									"orderStatus", "1");
							BasicNameValuePair orderNumberValuePair = new BasicNameValuePair(
									"orderNumber", orderNumber);
							BasicNameValuePair driverPhoneValuePair = new BasicNameValuePair(
									"driverPhone", "");
							BasicNameValuePair driverIDValuePair = new BasicNameValuePair(
									"driverID", "");
							BasicNameValuePair driverNameValuePair = new BasicNameValuePair(
									"driverName", "");

							IntentUtil.start_activity(currentContext,
									PassengerOrderDetailActivity.class,
									orderStatus, orderNumberValuePair,
									driverPhoneValuePair, driverIDValuePair,
									driverNameValuePair);
						}
					});

			// 选择车主
			viewHolder.btn_order_list_item_action
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The driver picker gets the order number, status "1" and an empty
							// driver phone.
							BasicNameValuePair orderNumberValuePair = new BasicNameValuePair(
									"orderNumber", orderNumber);
							BasicNameValuePair orderStatus = new BasicNameValuePair(
									"orderStatus", "1");
							BasicNameValuePair driverPhoneValuePair = new BasicNameValuePair(
									"driverPhone", "");
							IntentUtil.start_activity(currentContext,
									DriverSelectActivity.class,
									orderNumberValuePair,orderStatus,
									driverPhoneValuePair);
						}
					});
			// 车主抢单成功
		} else if (entity.getOrderState() == 2) {
			// States 2 and 3 need at least one driver relation with a driver and user attached;
			// the first entry is taken as the assigned driver, and an empty list throws
			// IndexOutOfBoundsException.
			final String driverPhone = entity.getDriverRelOrders().get(0)
					.getDriver().getUser().getPhoneNumber();
			final String driverID = entity.getDriverRelOrders().get(0)
					.getDriver().getUser().getId();
			// The display name is the user name followed by 先生 when gender is 1 and 女士 for any
			// other value.
			final String driverName = entity.getDriverRelOrders().get(0)
					.getDriver().getUser().getUserName()
					+ (entity.getDriverRelOrders().get(0).getDriver().getUser()
							.getGender() == 1 ? "先生" : "女士");

			// 显示头像
			String url = Constants.ServiceUrl.HOST_IMAGE + "/" + driverID
					+ "/0.jpg";
			bitmapUtils.display(viewHolder.iv_order_list_item_user_head, url);
			if (!CommonUtil.stringIsEmpty(driverName)) {
				viewHolder.tv_order_list_item_name.setText("车主：" + driverName);
			}
			// The dial listener is attached only when the phone is non-empty, but the phone line
			// below is written in either case.
			if (!CommonUtil.stringIsEmpty(driverPhone)) {
				viewHolder.tv_order_list_item_end_time
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								appContext.startPhone(driverPhone);
							}
						});
			}
			viewHolder.tv_order_list_item_end_time.setText("车主电话："
					+ driverPhone);
			viewHolder.tv_order_list_item_flow.setText("物流信息："
					+ "车主" + driverName + "抢单成功，即将取货");
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_status.setText("等待车主取货");
			viewHolder.layout_order_list_item_status_container
					.setVisibility(View.VISIBLE);
			// Once a driver has taken the order, cancel, raise and driver selection are hidden;
			// only the detail link stays active.
			viewHolder.btn_order_list_item_action.setVisibility(View.GONE);
			viewHolder.btn_order_list_item_action_other.setVisibility(View.GONE);
			viewHolder.iv_order_list_item_price_add.setVisibility(View.GONE);

			viewHolder.iv_order_list_item_detail
					.setOnClickListener(new View.OnClickListener() {
						// The detail screen receives the order's own state together with the
						// assigned driver's phone, id and name.
						public void onClick(View v) {
							BasicNameValuePair orderStatus = new BasicNameValuePair(
									"orderStatus", orderStatut);
							BasicNameValuePair orderNumberValuePair = new BasicNameValuePair(
									"orderNumber", orderNumber);
							BasicNameValuePair driverPhoneValuePair = new BasicNameValuePair(
									"driverPhone", driverPhone);
							BasicNameValuePair driverIDValuePair = new BasicNameValuePair(
									"driverID", driverID);
							BasicNameValuePair driverNameValuePair = new BasicNameValuePair(
									"driverName", driverName);

							IntentUtil.start_activity(currentContext,
									PassengerOrderDetailActivity.class,
									orderStatus, orderNumberValuePair,
									driverPhoneValuePair, driverIDValuePair,
									driverNameValuePair);
						}
					});

			// 车主取货成功
		} else if (entity.getOrderState() == 3) {
			// Same driver lookup as state 2, with the same need for a non-empty relation list.
			final String driverPhone = entity.getDriverRelOrders().get(0)
					.getDriver().getUser().getPhoneNumber();
			final String driverID = entity.getDriverRelOrders().get(0)
					.getDriver().getUser().getId();
			final String driverName = entity.getDriverRelOrders().get(0)
					.getDriver().getUser().getUserName()
					+ (entity.getDriverRelOrders().get(0).getDriver().getUser()
							.getGender() == 1 ? "先生" : "女士");
			viewHolder.tv_order_list_item_end_time.setText("车主电话："
					+ driverPhone);
			if (!CommonUtil.stringIsEmpty(driverPhone)) {
				viewHolder.tv_order_list_item_end_time
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								appContext.startPhone(driverPhone);
							}
						});
			}

			// 显示头像
			String url = Constants.ServiceUrl.HOST_IMAGE + "/" + driverID
					+ "/0.jpg";
			bitmapUtils.display(viewHolder.iv_order_list_item_user_head, url);
			if (!CommonUtil.stringIsEmpty(driverName)) {
				viewHolder.tv_order_list_item_name.setText("车主：" + driverName);
			}
			viewHolder.tv_order_list_item_flow.setText("物流信息："
					+ "车主" + driverName + "已经取货，即将送货");
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_status.setText("等待车主完成");
			viewHolder.layout_order_list_item_status_container
					.setVisibility(View.VISIBLE);
			viewHolder.btn_order_list_item_action.setVisibility(View.GONE);
			viewHolder.btn_order_list_item_action_other.setVisibility(View.GONE);
			viewHolder.iv_order_list_item_price_add.setVisibility(View.GONE);

			viewHolder.iv_order_list_item_detail
					.setOnClickListener(new View.OnClickListener() {
						// This state sends orderStatus "1", the same value as the state 1 detail
						// link, together with the driver fields.
						public void onClick(View v) {
							BasicNameValuePair orderStatus = new BasicNameValuePair(
									"orderStatus", "1");
							BasicNameValuePair orderNumberValuePair = new BasicNameValuePair(
									"orderNumber", orderNumber);
							BasicNameValuePair driverPhoneValuePair = new BasicNameValuePair(
									"driverPhone", driverPhone);
							BasicNameValuePair driverIDValuePair = new BasicNameValuePair(
									"driverID", driverID);
							BasicNameValuePair driverNameValuePair = new BasicNameValuePair(
									"driverName", driverName);

							IntentUtil.start_activity(currentContext,
									PassengerOrderDetailActivity.class,
									orderStatus, orderNumberValuePair,
									driverPhoneValuePair, driverIDValuePair,
									driverNameValuePair);
						}
					});
		}
		// The holder is stored after binding on both paths, so a freshly inflated row can be
		// reused later. A state other than 0 to 3 matches no branch above and keeps whatever the
		// layout or an earlier binding left in the state-specific views.
		convertView.setTag(viewHolder);

		return convertView;
	}

	/**
	 * 取消订单
	 */
	public class PostCancelOrderTask extends
			AsyncTask<String, Integer, com.miralin.bean.Result> {

		/**
		 * Identifies the order on the server; the Order object is kept so the same entry can be
		 * removed from the list afterwards.
		 */
		private String orderNumber;
		private Order order;

		public PostCancelOrderTask(String orderNumber, Order order) {
			this.orderNumber = orderNumber;
			this.order = order;
		}

		@Override
		protected com.miralin.bean.Result doInBackground(
				String... params) {
			// Starts from an empty Result, so onPostExecute receives a non-null value whenever the
			// call throws.
			com.miralin.bean.Result response = new com.miralin.bean.Result();
			try {
				// Sends the device id, the stored user_phone property and the order number; the
				// call runs on the background thread.
				response = AppContext.customerCancelOrder(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"), orderNumber);

				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}

			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(
				com.miralin.bean.Result result) {
			// The progress dialog is closed before any toast, on every outcome.
			stopProgressDialog();
			// A success flag from the server leads to the order being removed by id; a failure
			// flag shows the server's own message, and a thrown exception or null result shows a
			// generic failure toast.
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {
						removeData(order);
					} else {
						ToastUtil.showLong(currentContext,
								result.getErrorMessage());
					}
				} else {
					ToastUtil.showLong(currentContext, "取消订单失败");
				}
			} else {
				ToastUtil.showLong(currentContext, "取消订单失败");
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the progress dialog is visible for
			// the whole request.
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	/**
	 * 给车主加价
	 */
	public class PostAddPriceTask extends
			AsyncTask<String, Integer, com.miralin.bean.Result> {

		private String orderNumber;
		private double price;
		private Order order;

		public PostAddPriceTask(String orderNumber, double price, Order order) {
			this.orderNumber = orderNumber;
			this.price = price;
			this.order = order;
		}

		@Override
		protected com.miralin.bean.Result doInBackground(
				String... params) {
			com.miralin.bean.Result response = new com.miralin.bean.Result();
			try {
				// Sends the same device id and user_phone property as the cancel task, plus the
				// order number and the added amount.
				response = AppContext.CustomerAddPrice(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"), orderNumber,
						price);

				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}

			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(
				com.miralin.bean.Result result) {
			stopProgressDialog();
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {
						// The amount is added to the local price, so 200 plus 50 gives 250.
						// modifyData then replaces the list entry that has the same id and
						// refreshes the rows.
						order.setPrice(order.getPrice() + price);
						modifyData(order);
					} else {
						ToastUtil.showLong(currentContext,
								result.getErrorMessage());
					}
				} else {
					ToastUtil.showLong(currentContext, "加价失败");
				}
			} else {
				ToastUtil.showLong(currentContext, "加价失败");
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	/**
	 * 自定义BitmapLoadCallBack
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		/**
		 * Stored when the callback is built; the shown methods draw into the container passed by
		 * the loader.
		 */
		private final ImageView holder;

		public CustomBitmapLoadCallBack(ImageView holder) {
			this.holder = holder;
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			// Replaces the loader's default display with a fade from transparent to the loaded
			// bitmap.
			fadeInDisplay(container, bitmap);
		}

		/**
		 * Left empty, so no progress is shown while an avatar downloads.
		 */
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}
	}

	/**
	 * 头像显示
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// A two-layer drawable whose first layer is transparent and whose second is the bitmap;
		// startTransition(500) cross-fades between them over 500 milliseconds.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	/**
	 * Caches the row's view lookups; getView stores it as the row tag so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		TextView tv_order_list_item_date; // 日期
		TextView tv_order_list_item_price; // 运费
		TextView tv_order_list_item_from_address; // 发货地
		TextView tv_order_list_item_to_address; // 到达地
		TextView tv_order_list_item_goods_name; // 货名
		TextView tv_order_list_item_memo; // 备注
		TextView tv_order_list_item_googds_weight; // 重量
		LinearLayout layout_order_list_item_status_container; // 状态条
		LinearLayout iv_order_list_item_detail; // 详情
		ImageView iv_order_list_item_user_head; // 用户头像
		TextView tv_order_list_item_name; // 用户名
		TextView tv_order_list_item_status; // 状态
		TextView tv_order_list_item_start_time; // 发货时间
		TextView tv_order_list_item_end_time; // 联系方式
		TextView tv_order_list_item_flow; // 物流信息
		Button btn_order_list_item_action; // 实际动作：加价、选择车主
		Button btn_order_list_item_action_other; // 实际动作：取消订单
		ImageView iv_order_list_item_price_add; // 立即加价
	}

	/**
	 * Returns the live list itself, so changes made through it bypass notifyDataSetChanged.
	 */
	public List<Order> getData() {
		return list;
	}

	/**
	 * The whole batch goes in front of the current orders, keeping its own order; a null or empty
	 * batch leaves the list as it is and triggers no refresh.
	 */
	public void insertData(List<Order> data) {
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(0, data);
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends the batch after the current orders; a null or empty batch is ignored.
	 */
	public void addMoreData(List<Order> data) {
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(data);
			notifyDataSetChanged();
		}
	}
	// 加入初始位置
	public void addMoreDataFirst(List<Order> data) {
		// Works the same as insertData: the batch goes in front and empty input is ignored.
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(0,data);
			notifyDataSetChanged();
		}
	}

	/***
	 * 修改
	 */
	public void modifyData(Order entity) {
		// Matches on getId().equals, so each order in the list needs a non-null id. Only the first
		// match is replaced, at the same index, which keeps the row in place.
		boolean isModify = true;
		if (!CommonUtil.listIsEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(entity.getId())) {
					list.remove(i);
					list.add(i, entity);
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
	 * 假删除
	 */
	public void deleteData(Order entity) {
		// Removes the first order with the same id but does not call notifyDataSetChanged, so the
		// caller must refresh the adapter before the list view reads it again.
		if (!CommonUtil.listIsEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(entity.getId())) {
					list.remove(i);
					return;
				}
			}
		}
	}

	/***
	 * 删除
	 */
	public void removeData(Order entity) {
		// The rows refresh only when an order with the same id was found and removed; with no
		// match the list and view stay unchanged.
		boolean isRemove = false;
		if (!CommonUtil.listIsEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(entity.getId())) {
					list.remove(i);
					isRemove = true;
					break;
				}
			}
		}

		if (isRemove) {
			notifyDataSetChanged();
		}
	}
}
