/*
 * Binds a list of shipper orders to list rows, showing price, route, cargo, remark, send time,
 * contact and publish time, then the driver's photo, name and state labels. The constructor sets
 * up a shared static image loader that getView later uses to fetch driver photos. getView handles
 * four order states and wires two click targets per row: the detail area opens the order-detail
 * screen and the action button opens the process screen, both keyed by order number and state. The
 * data methods change the same list object the caller passed in, and refresh the list only after a
 * real change.
 */
package com.miralin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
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
import com.miralin.bean.Order;
import com.miralin.config.Constants;
import com.miralin.ui.PassengerFlowProcessActivity;
import com.miralin.ui.PassengerOrderDetailActivity;
import com.miralin.utils.BitmapHelper;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.utils.IntentUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * The adapter works on the caller's list, not a copy, so any change made here is seen by whoever
 * holds that list, and the reverse.
 */
public class PassengerOrderListAdapter extends BaseAdapter {
	/**
	 * First layer of every fade-in transition; this one static instance is shared by all of them.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			Color.TRANSPARENT);
	private List<Order> list;
	private LayoutInflater layoutInflater;
	private PullToRefreshListView listView;
	private Activity currentContext;
	private String errorCode = "";
	private AppContext appContext = AppContext.getInstance();
	/**
	 * Static, so every adapter instance shares one loader, configured by whichever constructor ran
	 * last.
	 */
	private static BitmapUtils bitmapUtils;

	public PassengerOrderListAdapter(Activity context, List<Order> list,
			PullToRefreshListView listView) {
		this.currentContext = context;
		this.listView = listView;
		this.list = list;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before getView, which calls bitmapUtils.display for each row in states 2, 3, 4
		// and 7.
		initBitmapUtil(context);
	}

	/**
	 * Configures the loader from BitmapHelper. The male user icon is shown both while a photo
	 * loads and when it fails. RGB_565 uses two bytes per pixel instead of four. Decoded size is
	 * capped at the screen size scaled down by three.
	 */
	private void initBitmapUtil(Context context) {
		bitmapUtils = BitmapHelper.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.user_male_icon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_male_icon);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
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

		// The position doubles as the id, so ids shift whenever insertData or addMoreDataFirst put
		// rows in front.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final Order entity = list.get(position);
		// A new row is inflated when there is no recycled view, or when its id differs from the
		// one checked here; otherwise the holder stored by setTag at the end of an earlier call is
		// read back.
		if (convertView == null
				|| convertView.getId() != R.id.passenger_comment_list) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the item root's layout params are not resolved
			// against the list.
			convertView = layoutInflater.inflate(
					R.layout.view_driver_order_list_item, null);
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
			viewHolder.tv_order_list_item_memo = (TextView) convertView
					.findViewById(R.id.tv_order_list_item_memo);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 设置运费
		if (entity.getIsMianYi() == 1 && entity.getPrice() <= 0) {
			// The negotiable label appears only when the flag is 1 and the price is not positive.
			// A flag of 1 with price 80 still shows 80 followed by yuan, in red.
			viewHolder.tv_order_list_item_price.setText(Html
					.fromHtml("<font color=\"red\">面议</font>"));
		} else {
			// Any other combination shows the price followed by yuan, so a zero price without the
			// flag appears as 0 yuan.
			viewHolder.tv_order_list_item_price.setText(Html
					.fromHtml("<font color=\"red\">" + entity.getPrice()
							+ "元" + "</font>"));
		}
		// 设置发货点
		viewHolder.tv_order_list_item_from_address.setText(Html.fromHtml("起点："
				+ "<font color=\"gray\">"
						+ entity.getStartName() + "</font>"));
		// 设置收货点
		viewHolder.tv_order_list_item_to_address.setText(Html.fromHtml("终点："
				+ "<font color=\"gray\">" + entity.getEndName()
						+ "</font>"));
		// 设置货物名称
		viewHolder.tv_order_list_item_goods_name.setText(Html.fromHtml("货物："
				+ "<font color=\"gray\">" + entity.getLading()
						+ "</font>"));
		// A remark that CommonUtil.stringIsEmpty reports as empty is shown as the remark prefix
		// followed by the word for none.
		if (!CommonUtil.stringIsEmpty(entity.getOrderRemark())) {
			viewHolder.tv_order_list_item_memo.setText("备注："
					+ entity.getOrderRemark());
		} else {
			viewHolder.tv_order_list_item_memo.setText("备注：" + "无");
		}
		// 设置发货时间
		String stringSendTime = entity.getOrderSendtime();
		// The send time is cut to its date part only when it parses with the yyyy-MM-dd'T'HH:mm:ss
		// pattern. Otherwise the raw string is shown, and an empty one becomes the unknown label.
		if (DateUtil.isCanConvert(stringSendTime, "yyyy-MM-dd'T'HH:mm:ss")) {
			stringSendTime = DateUtil.getFormatDateTime(
					DateUtil.getDate(stringSendTime, "yyyy-MM-dd'T'HH:mm:ss"),
					"yyyy-MM-dd");
		} else if (DateUtil.isCanConvert(stringSendTime,
				"yyyy-MM-dd'T'HH:mm:ss")) {
			stringSendTime = DateUtil.getFormatDateTime(
					DateUtil.getDate(stringSendTime, "yyyy-MM-dd'T'HH:mm:ss"),
					"yyyy-MM-dd");
		}
		// The contact line below uses the same rule: an empty guest phone number shows the unknown
		// label.
		viewHolder.tv_order_list_item_start_time.setText(Html.fromHtml("发货时间："
				+ "<font color=\"gray\">"
						+ (CommonUtil.stringIsEmpty(stringSendTime) ? "未知"
								: stringSendTime) + "</font>"));
		// 设置联系方式
		viewHolder.tv_order_list_item_end_time.setText(Html.fromHtml("联系方式："
				+ "<font color=\"gray\">"
						+ (CommonUtil.stringIsEmpty(entity
								.getGuestUserPhoneNumber()) ? "未知" : entity
								.getGuestUserPhoneNumber()) + "</font>"));
		// 设置发布时间
		String publishDate = entity.getPublishTime().substring(0, 19);
		// publishDate holds the first 19 characters, exactly the length of a yyyy-MM-ddTHH:mm:ss
		// value, so anything after the seconds is dropped before parsing. A publish time shorter
		// than 19 characters makes substring throw.
		if (DateUtil.isCanConvert(publishDate, "yyyy-MM-dd'T'HH:mm:ss")) {
			publishDate = DateUtil.getFormatDateTime(
					DateUtil.getDate(publishDate, "yyyy-MM-dd'T'HH:mm:ss"),
					"yyyy-MM-dd HH:mm:ss");
		} else if (DateUtil.isCanConvert(publishDate, "yyyy-MM-dd'T'HH:mm:ss")) {
			publishDate = DateUtil.getFormatDateTime(
					DateUtil.getDate(publishDate, "yyyy-MM-dd'T'HH:mm:ss"),
					"yyyy-MM-dd HH:mm:ss");
		}
		// When parsing fails, the 19-character cut is shown as it is, with the T separator still
		// in it.
		viewHolder.tv_order_list_item_date.setText(publishDate);
		// 设置订单状态
		final String orderNumber = entity.getOrderNumber();
		// All four driver values come from the first driver relation, computed before the state
		// check. So every order in the list needs at least one relation with a driver and user,
		// even one whose state shows no driver.
		final String driverPhone = entity.getDriverRelOrders().get(0)
				.getDriver().getUser().getPhoneNumber();
		final String driverID = entity.getDriverRelOrders().get(0).getDriver()
				.getUser().getId();
		// The user name plus an honorific: gender 1 appends the word for Mr., and any other value
		// the word for Ms.
		final String driverName = entity.getDriverRelOrders().get(0)
				.getDriver().getUser().getUserName()
				+ (entity.getDriverRelOrders().get(0).getDriver().getUser()
						.getGender() == 1 ? "先生" : "女士");
		// Only states 2 (selected), 3 (picked up), 4 (on the road) and 7 (delivered) are handled.
		// For any other state, the photo, name, status, button text and click listeners keep
		// whatever the row already had. Each handled branch loads the photo from HOST_IMAGE + "/"
		// + driverID + "/0.jpg", with the loader's placeholder shown until it arrives.
		if (entity.getOrderState() == 2) {
			// 已选中
			bitmapUtils.display(
					viewHolder.iv_order_list_item_user_head,
					Constants.ServiceUrl.HOST_IMAGE + "/" + driverID
							+ "/0.jpg");
			if (!CommonUtil.stringIsEmpty(driverName)) {
				viewHolder.tv_order_list_item_name.setText("车主："
						+ driverName);
			} else {
				viewHolder.tv_order_list_item_name.setText("车主");
			}
			// Visibility is set explicitly in every handled state, not left to the layout.
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_status.setText("已选中");
			viewHolder.btn_order_list_item_action.setText("订单处理（待车主取货）");
			// The detail area sends state, order number and the three driver values to the detail
			// screen. They are final locals captured at bind time, so a click uses the order this
			// row showed when it was last bound.
			viewHolder.iv_order_list_item_detail
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// orderStatus is passed as the string form of the branch's state, so
							// it always matches the state that chose this branch.
							BasicNameValuePair pair1 = new BasicNameValuePair(
									"orderStatus", "2");
							BasicNameValuePair pair2 = new BasicNameValuePair(
									"orderNumber", orderNumber);
							BasicNameValuePair pair3 = new BasicNameValuePair(
									"driverPhone", driverPhone);
							BasicNameValuePair pair4 = new BasicNameValuePair(
									"driverID", driverID);
							BasicNameValuePair pair5 = new BasicNameValuePair(
									"driverName", driverName);
							IntentUtil.start_activity(currentContext,
									PassengerOrderDetailActivity.class, pair1,
									pair2, pair3, pair4, pair5);
						}
					});
			// The action button sends only state and order number, and opens the process screen
			// instead of the detail screen.
			viewHolder.btn_order_list_item_action
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BasicNameValuePair pair1 = new BasicNameValuePair(
									"orderStatus", "2");
							BasicNameValuePair pair2 = new BasicNameValuePair(
									"orderNumber", orderNumber);
							IntentUtil.start_activity(currentContext,
									PassengerFlowProcessActivity.class, pair1,
									pair2);
						}
					});
		} else if (entity.getOrderState() == 3) {
			// 已取货
			bitmapUtils.display(
					viewHolder.iv_order_list_item_user_head,
					Constants.ServiceUrl.HOST_IMAGE + "/" + driverID
							+ "/0.jpg");
			if (!CommonUtil.stringIsEmpty(driverName)) {
				viewHolder.tv_order_list_item_name.setText("车主："
						+ driverName);
			} else {
				viewHolder.tv_order_list_item_name.setText("车主");
			}
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			// Same wiring as state 2, with 3 sent as orderStatus to both screens.
			viewHolder.tv_order_list_item_status.setText("已取货");
			viewHolder.btn_order_list_item_action.setText("订单处理（已取货）");
			viewHolder.iv_order_list_item_detail
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The value 3 here must stay in step with the state check above, or
							// the screens receive a state the row did not show.
							BasicNameValuePair pair1 = new BasicNameValuePair(
									"orderStatus", "3");
							BasicNameValuePair pair2 = new BasicNameValuePair(
									"orderNumber", orderNumber);
							BasicNameValuePair pair3 = new BasicNameValuePair(
									"driverPhone", driverPhone);
							BasicNameValuePair pair4 = new BasicNameValuePair(
									"driverID", driverID);
							BasicNameValuePair pair5 = new BasicNameValuePair(
									"driverName", driverName);
							IntentUtil.start_activity(currentContext,
									PassengerOrderDetailActivity.class, pair1,
									pair2, pair3, pair4, pair5);
						}
					});
			viewHolder.btn_order_list_item_action
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BasicNameValuePair pair1 = new BasicNameValuePair(
									"orderStatus", "3");
							BasicNameValuePair pair2 = new BasicNameValuePair(
									"orderNumber", orderNumber);
							IntentUtil.start_activity(currentContext,
									PassengerFlowProcessActivity.class, pair1,
									pair2);
						}
					});
		} else if (entity.getOrderState() == 4) {
			// 已上路
			bitmapUtils.display(
					viewHolder.iv_order_list_item_user_head,
					Constants.ServiceUrl.HOST_IMAGE + "/" + driverID
							+ "/0.jpg");
			if (!CommonUtil.stringIsEmpty(driverName)) {
				viewHolder.tv_order_list_item_name.setText("车主："
						+ driverName);
			} else {
				viewHolder.tv_order_list_item_name.setText("车主");
			}
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			// Same wiring as state 2; the status text reads as in delivery, and 4 is sent to both
			// screens.
			viewHolder.tv_order_list_item_status.setText("送货中");
			viewHolder.btn_order_list_item_action.setText("订单处理（已上路）");
			viewHolder.iv_order_list_item_detail
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BasicNameValuePair pair1 = new BasicNameValuePair(
									"orderStatus", "4");
							BasicNameValuePair pair2 = new BasicNameValuePair(
									"orderNumber", orderNumber);
							BasicNameValuePair pair3 = new BasicNameValuePair(
									"driverPhone", driverPhone);
							BasicNameValuePair pair4 = new BasicNameValuePair(
									"driverID", driverID);
							BasicNameValuePair pair5 = new BasicNameValuePair(
									"driverName", driverName);
							IntentUtil.start_activity(currentContext,
									PassengerOrderDetailActivity.class, pair1,
									pair2, pair3, pair4, pair5);
						}
					});
			viewHolder.btn_order_list_item_action
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BasicNameValuePair pair1 = new BasicNameValuePair(
									"orderStatus", "4");
							BasicNameValuePair pair2 = new BasicNameValuePair(
									"orderNumber", orderNumber);
							IntentUtil.start_activity(currentContext,
									PassengerFlowProcessActivity.class, pair1,
									pair2);
						}
					});
		} else if (entity.getOrderState() == 7) {
			// 已交付货物
			bitmapUtils.display(
					viewHolder.iv_order_list_item_user_head,
					Constants.ServiceUrl.HOST_IMAGE + "/" + driverID
							+ "/0.jpg");
			if (!CommonUtil.stringIsEmpty(driverName)) {
				viewHolder.tv_order_list_item_name.setText("车主："
						+ driverName);
			} else {
				viewHolder.tv_order_list_item_name.setText("车主");
			}
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			// Same wiring again, with 7 sent to both screens and a status text saying the goods
			// were handed over.
			viewHolder.tv_order_list_item_status.setText("货主已交付货物");
			viewHolder.btn_order_list_item_action.setText("订单处理（已交付货物）");
			viewHolder.iv_order_list_item_detail
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BasicNameValuePair pair1 = new BasicNameValuePair(
									"orderStatus", "7");
							BasicNameValuePair pair2 = new BasicNameValuePair(
									"orderNumber", orderNumber);
							BasicNameValuePair pair3 = new BasicNameValuePair(
									"driverPhone", driverPhone);
							BasicNameValuePair pair4 = new BasicNameValuePair(
									"driverID", driverID);
							BasicNameValuePair pair5 = new BasicNameValuePair(
									"driverName", driverName);
							IntentUtil.start_activity(currentContext,
									PassengerOrderDetailActivity.class, pair1,
									pair2, pair3, pair4, pair5);
						}
					});
			viewHolder.btn_order_list_item_action
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BasicNameValuePair pair1 = new BasicNameValuePair(
									"orderStatus", "7");
							BasicNameValuePair pair2 = new BasicNameValuePair(
									"orderNumber", orderNumber);
							IntentUtil.start_activity(currentContext,
									PassengerFlowProcessActivity.class, pair1,
									pair2);
						}
					});
		}
		// The tag is set after binding on both paths, so the next reuse of this view can read the
		// holder back in the else branch.
		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * Fades from the shared transparent drawable to the bitmap over 500 ms. Because the
	 * transparent layer comes first, the image starts empty instead of showing its previous
	 * contents.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	/**
	 * Loader callback that hands each completed bitmap to fadeInDisplay for the container the
	 * loader reports, replacing the default immediate display.
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		private final ImageView holder;

		public CustomBitmapLoadCallBack(ImageView holder) {
			this.holder = holder;
		}

		/**
		 * Left empty, so no progress is shown while a photo loads.
		 */
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
			// 加载进度相关
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			// The container comes from the loader, so the fade lands on whichever ImageView the
			// load was for.
			fadeInDisplay(container, bitmap);
		}
	}

	/**
	 * Returns the live list, not a copy. A caller that changes it directly must call
	 * notifyDataSetChanged itself.
	 */
	public List<Order> getData() {
		return list;
	}

	/**
	 * Puts a batch in front so new orders appear at the top. For example, three orders added to
	 * ten give thirteen, with the new ones at positions 0 to 2. A batch that listIsEmpty reports
	 * as empty changes nothing and triggers no refresh.
	 */
	public void insertData(List<Order> data) {
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(0, data);
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends to the end, as paging does. Ten orders plus five more give fifteen, with the new
	 * ones at positions 10 to 14.
	 */
	public void addMoreData(List<Order> data) {
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(data);
			notifyDataSetChanged();
		}
	}

	/**
	 * Behaves exactly like insertData: the batch goes in front, and an empty batch triggers no
	 * refresh.
	 */
	public void addMoreDataFirst(List<Order> data) {
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(0, data);
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes only the first order whose id equals the given order's id, comparing ids rather than
	 * object identity. Every order scanned before the match needs a non-null id, since equals is
	 * called on it. The list is refreshed only when something was removed.
	 */
	public void removeData(Order entity) {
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

	/**
	 * Holds the child views found once at inflation, so binding a reused row skips repeated
	 * findViewById calls.
	 */
	public class ViewHolder {
		TextView tv_order_list_item_date;
		TextView tv_order_list_item_price;
		TextView tv_order_list_item_from_address;
		TextView tv_order_list_item_to_address;
		TextView tv_order_list_item_goods_name;
		TextView tv_order_list_item_googds_weight;
		ImageView iv_order_list_item_user_head;
		TextView tv_order_list_item_name;
		TextView tv_order_list_item_status;
		Button btn_order_list_item_action;
		TextView tv_order_list_item_start_time;
		TextView tv_order_list_item_end_time;
		/**
		 * Holds the LinearLayout found under list_item_detail_nav, which getView uses as the click
		 * target for the detail screen.
		 */
		LinearLayout iv_order_list_item_detail;
		TextView tv_order_list_item_memo;
	}
}
