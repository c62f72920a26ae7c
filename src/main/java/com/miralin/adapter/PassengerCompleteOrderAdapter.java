/*
 * Turns a list of Order objects into list rows for orders in state 5 or 6, showing price, route,
 * goods, remark, dates and the driver, and wiring clicks to a dialer, a comment screen, a
 * comment-detail screen or an order-detail screen. getView resolves the driver from the first
 * driver relation and then picks the branch for the order state. The list passed to the
 * constructor is held by reference, and insertData, addMoreData and removeData edit it in place
 * and then refresh the view. The constructor configures a static image loader that every instance
 * of this adapter shares. fadeInDisplay supplies the cross-fade used by CustomBitmapLoadCallBack.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.miralin.ui.PassengerCommentActivity;
import com.miralin.ui.PassengerCommentDetailActivity;
import com.miralin.ui.PassengerOrderDetailActivity;
import com.miralin.utils.BitmapHelper;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PassengerCompleteOrderAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private PullToRefreshListView listView;
	
	private List<Order> list;
    private String errorCode = "";
	private CustomProgressDialog progressDialog;
	private Activity currentContext;
	private Dialog dialog;
	
	/**
	 * Static, so it is shared by every instance; each constructor call reconfigures the same
	 * loader.
	 */
	private static BitmapUtils bitmapUtils;
	/**
	 * Starting layer of the fade-in transition, shared by all rows.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.graphics.Color.TRANSPARENT);
	private AppContext appContext=AppContext.getInstance();
	
	/**
	 * The caller's list is kept without copying, so later edits through this adapter also change
	 * the caller's list. The Activity is kept because row clicks start activities from it and can
	 * finish it.
	 */
	public PassengerCompleteOrderAdapter(Activity context, List<Order> list, PullToRefreshListView listview) {
		this.currentContext = context;
		this.listView = listview;
		this.list = list;
		this.layoutInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
		initBitmapUtil(context);
	}

    /**
     * A male avatar icon is shown while loading and when loading fails. RGB_565 uses 2 bytes per
     * pixel instead of 4 for ARGB_8888, which halves avatar memory. Decoded size is capped at the
     * screen size scaled down by 3.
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
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift when insertData prepends rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Order entity = list.get(position);
		
		ViewHolder viewHolder = null;
		
		// A recycled row is reused only when its id matches; otherwise a new row is inflated and
		// all its views are looked up once into a holder. The holder is attached through setTag at
		// the end of this method.
		if (convertView != null && convertView.getId() == R.id.passenger_comment_list) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder =new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.view_driver_new_order_list_item, null);
			viewHolder.tv_order_list_item_date = (TextView) convertView.findViewById(R.id.tv_order_list_item_date);
			viewHolder.tv_order_list_item_price = (TextView) convertView.findViewById(R.id.tv_order_list_item_price);
			viewHolder.tv_order_list_item_from_address = (TextView) convertView.findViewById(R.id.tv_order_list_item_from_address);
			viewHolder.tv_order_list_item_to_address = (TextView) convertView.findViewById(R.id.tv_order_list_item_to_address);
			viewHolder.tv_order_list_item_goods_name = (TextView) convertView.findViewById(R.id.tv_order_list_item_goods_name);
			viewHolder.tv_order_list_item_googds_weight = (TextView) convertView.findViewById(R.id.tv_order_list_item_googds_weight);
			viewHolder.iv_order_list_item_user_head = (ImageView) convertView.findViewById(R.id.iv_order_list_item_user_head);
			viewHolder.tv_order_list_item_name = (TextView) convertView.findViewById(R.id.tv_order_list_item_name);
	        viewHolder.tv_order_list_item_status = (TextView) convertView.findViewById(R.id.tv_order_list_item_status);
			viewHolder.btn_order_list_item_action = (Button) convertView.findViewById(R.id.btn_order_list_item_action);

			viewHolder.tv_order_list_item_start_time = (TextView) convertView.findViewById(R.id.tv_order_list_item_start_time);
			viewHolder.tv_order_list_item_end_time = (TextView) convertView.findViewById(R.id.tv_order_list_item_end_time);
			viewHolder.iv_order_list_item_detail = (LinearLayout) convertView.findViewById(R.id.list_item_detail_nav);
			
			viewHolder.btn_order_list_item_action_other= (Button) convertView.findViewById(R.id.btn_order_list_item_action_other);
			viewHolder.layout_order_list_item_status_container = (LinearLayout) convertView.findViewById(R.id.layout_order_list_item_status_container);
			viewHolder.tv_order_list_item_memo = (TextView) convertView.findViewById(R.id.tv_order_list_item_memo);
			viewHolder.tv_order_list_item_flow = (TextView) convertView.findViewById(R.id.tv_order_list_item_flow);
		}
		// The negotiable-price label is shown only when the flag is 1 and the price is not
		// positive. For example, flag 1 with price 0 shows the label, while flag 1 with price 150
		// shows "150元" in red.
		if(entity.getIsMianYi()==1 && entity.getPrice()<=0)
		{
			viewHolder.tv_order_list_item_price.setText(Html.fromHtml("<font color=\"red\">面议</font>"));
		}else
		{
			viewHolder.tv_order_list_item_price.setText(Html.fromHtml("<font color=\"red\">"+entity.getPrice()+"元</font>"));
		}
		viewHolder.tv_order_list_item_from_address.setText(Html.fromHtml("起点：<font color=\"gray\">"+entity.getStartName()+"</font>"));
		viewHolder.tv_order_list_item_to_address.setText(Html.fromHtml("终点：<font color=\"gray\">"+entity.getEndName()+"</font>"));
		viewHolder.tv_order_list_item_goods_name.setText(Html.fromHtml("货物：<font color=\"gray\">"+entity.getLading()+"</font>"));//货物名称
		
		
		// An empty or null remark falls back to "无" ("none").
		if(!CommonUtil.stringIsEmpty(entity.getOrderRemark()))
		{
			viewHolder.tv_order_list_item_memo.setText("备注："+entity.getOrderRemark());
		}else
		{
			viewHolder.tv_order_list_item_memo.setText("备注：无");
		}
		// A send time in the yyyy-MM-dd'T'HH:mm:ss form is reduced to its day part. A string that
		// does not parse is shown as it is, and an empty one is shown as "未知" ("unknown") below.
		String start_time = entity.getOrderSendtime();
		if (DateUtil.isCanConvert(start_time, "yyyy-MM-dd'T'HH:mm:ss")) {
			Date d = DateUtil.getDate(start_time, "yyyy-MM-dd'T'HH:mm:ss");
			start_time = DateUtil.getFormatDateTime(d, "yyyy-MM-dd");
		} else if (DateUtil.isCanConvert(start_time, "yyyy-MM-dd'T'HH:mm:ss")) {
			Date d = DateUtil.getDate(start_time, "yyyy-MM-dd'T'HH:mm:ss");
			start_time = DateUtil.getFormatDateTime(d, "yyyy-MM-dd");
		}

		viewHolder.tv_order_list_item_start_time.setText(
				Html.fromHtml("发货时间：<font color=\"gray\">" + (CommonUtil.stringIsEmpty(start_time) ? "未知" : start_time) + "</font>"));
		
		// This row shows the guest user's phone. Its listener is cleared first because rows are
		// reused, and the state branches attach a dialer only when a driver phone exists.
		viewHolder.tv_order_list_item_end_time.setText(Html.fromHtml("联系方式：<font color=\"gray\">" + (CommonUtil.stringIsEmpty(entity.getGuestUserPhoneNumber()) ? "未知" : entity.getGuestUserPhoneNumber()) + "</font>"));
		viewHolder.tv_order_list_item_end_time.setOnClickListener(null);

		// The first 19 characters are exactly the length of yyyy-MM-ddTHH:mm:ss, so any fraction
		// or zone suffix is dropped. A string shorter than 19 characters throws
		// StringIndexOutOfBoundsException, and a null one throws NullPointerException.
		String createtime = entity.getPublishTime().substring(0, 19);

		if (DateUtil.isCanConvert(createtime, "yyyy-MM-dd'T'HH:mm:ss")) {
			Date d = DateUtil.getDate(createtime, "yyyy-MM-dd'T'HH:mm:ss");
			createtime = DateUtil.getFormatDateTime(d, "yyyy-MM-dd HH:mm:ss");
		} else if (DateUtil.isCanConvert(createtime, "yyyy-MM-dd'T'HH:mm:ss")) {
			Date d = DateUtil.getDate(createtime, "yyyy-MM-dd'T'HH:mm:ss");
			createtime = DateUtil.getFormatDateTime(d, "yyyy-MM-dd HH:mm:ss");
		}
		viewHolder.tv_order_list_item_date.setText(createtime);
		
		final String orderNumber = entity.getOrderNumber();

		final String passengerID = entity.getGuestUserID();
		// Gender 1 appends "先生" (Mr.); any other value appends "女士" (Ms.).
		final String passengerName = entity.getGuestUser().getUserName()+(entity.getGuestUser().getGender()==1?"先生":"女士");
		
		// These stay empty when the order has no driver relations; otherwise they come from the
		// first relation only.
		String driverPhone = "";
		String driverID="";
		String driverName="";
		
		if (!CommonUtil.listIsEmpty(entity.getDriverRelOrders())) {
			driverPhone = entity.getDriverRelOrders().get(0).getDriver().getUser().getPhoneNumber();
			driverID = entity.getDriverRelOrders().get(0).getDriver().getUser().getId();
			driverName = entity.getDriverRelOrders().get(0).getDriver().getUser().getUserName()+(entity.getDriverRelOrders().get(0).getDriver().getUser().getGender()==1?"先生":"女士");
		}	

		// Captured as a final local so the click listener below sees the value from bind time.
		final int isAppraised =entity.getGuestAppraised();
		// State 5 shows the driver, a status label, and an action to rate the driver or view the
		// rating.
		if(entity.getOrderState()==5)
		{
			// The avatar URL is host + "/" + driver id + "/0.jpg"; with no driver the id segment
			// is empty.
			bitmapUtils.display(viewHolder.iv_order_list_item_user_head, Constants.ServiceUrl.HOST_IMAGE+"/"+driverID+"/0.jpg");
			
			if (!CommonUtil.stringIsEmpty(driverName)) {
				viewHolder.tv_order_list_item_name.setText("车主：" + driverName);
			} else {
				viewHolder.tv_order_list_item_name.setText("车主");
			}
			if (!CommonUtil.stringIsEmpty(driverName)) {
				viewHolder.tv_order_list_item_flow.setText("物流信息：车主" +driverName+ "已经将货物送达目的地");
			}
			// The contact line dials the driver's number only when a driver phone exists.
			if (!CommonUtil.stringIsEmpty(driverPhone)) {
				final String tempPhone=driverPhone;
				viewHolder.tv_order_list_item_end_time.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						appContext.startPhone(tempPhone);
					}
				});
			}
			
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
	        viewHolder.tv_order_list_item_status.setText("已选中");
			// The button label follows the appraisal flag: 1 means the rating has already been
			// given, so the button views it.
			if(entity.getGuestAppraised()==1)
			{
				viewHolder.btn_order_list_item_action.setText("查看评价详情");
			}else
			{
				viewHolder.btn_order_list_item_action.setText("评价车主");
			}
			viewHolder.btn_order_list_item_action_other.setVisibility(View.GONE);

			// The detail listener takes a snapshot of this row's values, including the state as a
			// string.
			viewHolder.iv_order_list_item_detail.setOnClickListener(new DetailClickListener("5", orderNumber,driverPhone,driverID,driverName));

			// If already appraised, the comment detail screen opens with order number, passenger
			// id and passenger name. Otherwise the current activity is finished before the comment
			// screen starts, so going back from that screen does not return to this list.
			viewHolder.btn_order_list_item_action.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BasicNameValuePair nameValuePair = new BasicNameValuePair("orderNumber", orderNumber);
					BasicNameValuePair idValuePair = new BasicNameValuePair("passengerID", passengerID);
					BasicNameValuePair nameDriverValuePair = new BasicNameValuePair("passengerName", passengerName);
					if(isAppraised==1)
					{
						IntentUtil.start_activity(currentContext, PassengerCommentDetailActivity.class, nameValuePair, idValuePair, nameDriverValuePair);
					}else
					{
						currentContext.finish();
						IntentUtil.start_activity(currentContext, PassengerCommentActivity.class, nameValuePair);
					}
				}
			});
		}else if(entity.getOrderState()==6)
		{
			bitmapUtils.display(viewHolder.iv_order_list_item_user_head, Constants.ServiceUrl.HOST_IMAGE+"/"+driverID+"/0.jpg");
			
			if (!CommonUtil.stringIsEmpty(driverName)) {
				viewHolder.tv_order_list_item_name.setText("车主：" + driverName);
			} else {
				viewHolder.tv_order_list_item_name.setText("车主");
			}
			if (!CommonUtil.stringIsEmpty(driverName)) {
				viewHolder.tv_order_list_item_flow.setText("物流信息：车主" +driverName+ "已经将货物送达目的地");
			}
			if (!CommonUtil.stringIsEmpty(driverPhone)) {
				final String tempPhone=driverPhone;
				viewHolder.tv_order_list_item_end_time.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						appContext.startPhone(tempPhone);
					}
				});
			}
			
			viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
	        viewHolder.tv_order_list_item_status.setText("已接货");
			if(entity.getGuestAppraised()==1)
			{
				viewHolder.btn_order_list_item_action.setText("查看评价详情");
			}else
			{
				viewHolder.btn_order_list_item_action.setVisibility(View.GONE);
			}
			viewHolder.btn_order_list_item_action_other.setVisibility(View.GONE);
			viewHolder.iv_order_list_item_detail.setOnClickListener(new DetailClickListener("6", orderNumber,driverPhone,driverID,driverName));

			viewHolder.btn_order_list_item_action.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BasicNameValuePair nameValuePair = new BasicNameValuePair("orderNumber", orderNumber);
					if(isAppraised==1)
					{
						IntentUtil.start_activity(currentContext, PassengerCommentDetailActivity.class, nameValuePair);
					}
				}
			});
		}
		// The holder is stored on every call so a recycled row carries it.
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	/**
	 * Cross-fades from a transparent layer to the loaded bitmap over 500 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable =
				new TransitionDrawable(new Drawable[]{
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap)
				});
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}
	
	/**
	 * Ignores progress callbacks and shows a finished image through fadeInDisplay.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

		private final ImageView holder;

		public CustomBitmapLoadCallBack(ImageView holder) {
			this.holder = holder;
		}

		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
		}
		
		@Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
        }
	}

	
	/**
	 * Caches the row's child views so a reused row needs no repeated findViewById calls.
	 */
	public class ViewHolder
	{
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
		 LinearLayout iv_order_list_item_detail;
		 Button btn_order_list_item_action_other;
		 LinearLayout layout_order_list_item_status_container;
		 TextView tv_order_list_item_memo;
		 TextView tv_order_list_item_flow;
	}
	
	/**
	 * Opens PassengerOrderDetailActivity with five name-value pairs: orderStatus, orderNumber,
	 * driverPhone, driverID and driverName, all captured when the row was bound.
	 */
	private class DetailClickListener implements OnClickListener {
		private String orderStatus;
		private String orderNumber;
		private String driverPhone;
		private String driverID;
		private String driverName;

		public DetailClickListener(String orderStatus, String _orderNumber, String _driverPhone,String _driverID,String _driverName) {
			this.orderStatus = orderStatus;
			this.orderNumber = _orderNumber;
			this.driverPhone = _driverPhone;
			this.driverID=_driverID;
			this.driverName=_driverName;
		}

		@Override
		public void onClick(View v) {
			BasicNameValuePair nameValuePair = new BasicNameValuePair("orderStatus", orderStatus);
			BasicNameValuePair orderNumberValuePair = new BasicNameValuePair("orderNumber", orderNumber);
			BasicNameValuePair driverPhoneValuePair = new BasicNameValuePair("driverPhone", driverPhone);
			
			BasicNameValuePair driverIDValuePair = new BasicNameValuePair("driverID", driverID);
			BasicNameValuePair driverNameValuePair = new BasicNameValuePair("driverName", driverName);
			
			
			IntentUtil.start_activity(currentContext, PassengerOrderDetailActivity.class, nameValuePair, orderNumberValuePair, driverPhoneValuePair,driverIDValuePair,driverNameValuePair);
		}
	}
	
	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<Order> getData() {
		return list;
	}

	/**
	 * Prepends the batch in its own order. A null or empty batch is ignored and causes no refresh.
	 */
	public void insertData(List<Order> data) {
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(0, data);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends a page to the end. A null or empty page is ignored and causes no refresh.
	 */
	public void addMoreData(List<Order> data) {
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(data);
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes only the first order whose id equals the given id, and refreshes only if something
	 * was removed. An element with a null id throws NullPointerException when reached.
	 */
	public void removeData(Order entity) {
		boolean isRemove = false;
		if (!CommonUtil.listIsEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(entity.getId())) {
					list.remove(i);
					isRemove=true;
					break;
				}
			}
		}

		if (isRemove) {
			notifyDataSetChanged();
		}
	}

}
