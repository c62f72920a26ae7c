/*
 * Shows a driver's orders as rows in a pull-to-refresh list. Each row shows the price, the
 * addresses, the goods, a remark, the send date, the shipper's phone and the publish time. getView
 * reads the state of each order's first DriverRelOrder (2, 3, 4 or 7) and uses it to choose the
 * status labels and the click handlers. For states 2 and 3 the action button starts an AsyncTask
 * that posts to the server through AppContext while a shared progress dialog is shown. On success
 * the task calls removeData, which drops the order from the same List instance given to the
 * constructor and refreshes the rows.
 */
package com.miralin.adapter;

import android.app.Activity;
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
import com.miralin.bean.Result;
import com.miralin.config.Constants;
import com.miralin.ui.DriverOrderDetailActivity;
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

public class DriverOrderByAdressListAdapter extends BaseAdapter {

	/**
	 * The Activity used to build the progress dialog, show toasts and open
	 * DriverOrderDetailActivity.
	 */
	private Activity currentContext;

	private PullToRefreshListView listView;

	private List<Order> list;
	
	private LayoutInflater layoutInflater;

	/**
	 * Static, so every adapter instance uses this one drawable as the starting layer of the
	 * fade-in in fadeInDisplay.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.graphics.Color.TRANSPARENT);

	private AppContext appContext;
	
	/**
	 * Created lazily by startProgressDialog and reset to null by stopProgressDialog, so the next
	 * task run after a stop builds a fresh dialog. Both task classes use this one field.
	 */
	private CustomProgressDialog progressDialog;
	/**
	 * Each task class keeps its own errorCode, written on its background thread and read in
	 * onPostExecute: "100" means the call returned without AppException, "200" means it threw.
	 */
	private String errorCode ="";
	private AppException appException;

	/**
	 * Static, so it is reassigned and reconfigured each time an adapter is constructed. The
	 * settings from the most recently built adapter apply to every instance.
	 */
	private static BitmapUtils bitmapUtils;

	/**
	 * The layoutInflater and bitmapUtils must be set here, before the list asks for any row,
	 * because getView uses both without a null check.
	 */
	public DriverOrderByAdressListAdapter(Activity context, List<Order> list,
			PullToRefreshListView listView) {
		this.appContext = AppContext.getInstance();
		this.currentContext = context;
		this.listView = listView;
		this.list = list;
		layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		this.initBitmapUtil(context);
	}
	/**
	 * If a dialog still exists it is shown again as it is; the message is set only when a new
	 * dialog is created.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(currentContext);
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}
	/**
	 * Safe to call when no dialog exists. Clearing the field makes the next startProgressDialog
	 * create a new dialog instead of reusing a dismissed one.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	/**
	 * Uses the same placeholder image while loading and on failure. RGB_565 uses two bytes per
	 * pixel. The maximum decode size is the screen size divided by 3 in each dimension, so a
	 * 1080x1920 screen caps images at 360x640.
	 */
	private void initBitmapUtil(Context context) {
		bitmapUtils = BitmapHelper.getBitmapUtils(context);
		// 设置加载中显示的图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.user_male_icon);
		// 设置图片加载错误后显示的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_male_icon);
		// 设置图片色彩模式
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// 设置图片大小
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));
	}

	/**
	 * Replaces the loader's default completion display with fadeInDisplay on the container the
	 * loader passes in. Progress callbacks do nothing.
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		private final ImageView holder;

		public CustomBitmapLoadCallBack(ImageView holder) {
			this.holder = holder;
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}
	}

	/**
	 * Holds the child views of one inflated row so they are looked up only once. getView stores it
	 * as the row's tag.
	 */
	public class ViewHolder {
		TextView tv_order_list_item_date ;
		TextView tv_order_list_item_price ;
		TextView tv_order_list_item_from_address ;
		TextView tv_order_list_item_to_address ;
		TextView tv_order_list_item_goods_name ;
		TextView tv_order_list_item_googds_weight ;
		ImageView iv_order_list_item_user_head ;
		TextView tv_order_list_item_name ;
		TextView tv_order_list_item_status ;
		Button btn_order_list_item_action ;
		TextView tv_order_list_item_start_time ;
		TextView tv_order_list_item_end_time ;
		LinearLayout iv_order_list_item_detail ;
		TextView tv_order_list_item_memo;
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
		// The position doubles as the id, so ids shift whenever insertData or addMoreDataFirst
		// puts items in front.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Order entity;
		ViewHolder holder;
		entity = list.get(position);
		if (convertView == null || convertView.getId()!=R.id.driver_order_list) {
			holder=new ViewHolder();  
			convertView=layoutInflater.inflate(R.layout.view_driver_order_list_item, null);
			holder.tv_order_list_item_date = (TextView) convertView.findViewById(R.id.tv_order_list_item_date) ;
			holder.tv_order_list_item_price = (TextView) convertView.findViewById(R.id.tv_order_list_item_price) ;
			holder.tv_order_list_item_from_address = (TextView) convertView.findViewById(R.id.tv_order_list_item_from_address) ;
			holder.tv_order_list_item_to_address = (TextView) convertView.findViewById(R.id.tv_order_list_item_to_address) ;
			holder.tv_order_list_item_goods_name= (TextView) convertView.findViewById(R.id.tv_order_list_item_goods_name) ;
			holder.tv_order_list_item_googds_weight = (TextView) convertView.findViewById(R.id.tv_order_list_item_googds_weight) ;
			holder.iv_order_list_item_user_head = (ImageView) convertView.findViewById(R.id.iv_order_list_item_user_head) ;
			holder.tv_order_list_item_name = (TextView) convertView.findViewById(R.id.tv_order_list_item_name) ;
			holder.tv_order_list_item_status = (TextView) convertView.findViewById(R.id.tv_order_list_item_status) ;
			holder.btn_order_list_item_action = (Button) convertView.findViewById(R.id.btn_order_list_item_action) ;
			holder.tv_order_list_item_start_time = (TextView) convertView.findViewById(R.id.tv_order_list_item_start_time) ;
			holder.tv_order_list_item_end_time = (TextView) convertView.findViewById(R.id.tv_order_list_item_end_time) ;
			holder.iv_order_list_item_detail= (LinearLayout) convertView.findViewById(R.id.list_item_detail_nav) ;
			holder.tv_order_list_item_memo= (TextView) convertView.findViewById(R.id.tv_order_list_item_memo) ;
		}else{
			holder=(ViewHolder) convertView.getTag(); 
		}
		
		// 是否面议
		if(entity.getIsMianYi()==1&&entity.getPrice()<=0){
			holder.tv_order_list_item_price.setText(Html.fromHtml("<font color=\"red\">面议</font>"));
		}else{
			holder.tv_order_list_item_price.setText(Html.fromHtml("<font color=\"red\">" + entity.getPrice() + "元</font>"));
		}
		holder.tv_order_list_item_from_address.setText(Html.fromHtml("起点：<font color=\"gray\">"+entity.getStartName()+"</font>"));
		holder.tv_order_list_item_to_address.setText(Html.fromHtml("终点：<font color=\"gray\">"+entity.getEndName()+"</font>"));
		holder.tv_order_list_item_goods_name.setText(Html.fromHtml("货物：<font color=\"gray\">"+entity.getLading()+"</font>"));
		
		// 备注
		if (!CommonUtil.stringIsEmpty(entity.getOrderRemark())) {
			holder.tv_order_list_item_memo.setText("备注："+entity.getOrderRemark());				
		}else{
			holder.tv_order_list_item_memo.setText("备注：无");
		}
		
		// A send time matching yyyy-MM-dd'T'HH:mm:ss is cut down to its date part. A value that
		// does not match is shown as it is, and a value CommonUtil.stringIsEmpty calls empty is
		// shown as 未知.
		String start_time = entity.getOrderSendtime();
		if (DateUtil.isCanConvert(start_time,
				"yyyy-MM-dd'T'HH:mm:ss")) {
			start_time = DateUtil.getFormatDateTime(DateUtil.getDate(start_time,
					"yyyy-MM-dd'T'HH:mm:ss"),
					"yyyy-MM-dd");
		} else if (DateUtil.isCanConvert(start_time,
				"yyyy-MM-dd'T'HH:mm:ss")) {
			start_time = DateUtil.getFormatDateTime(DateUtil.getDate(start_time,
					"yyyy-MM-dd'T'HH:mm:ss"),
					"yyyy-MM-dd");
		}
		
		holder.tv_order_list_item_start_time.setText((Html
				.fromHtml("发货时间：<font color=\"gray\">" + (CommonUtil.stringIsEmpty(start_time) ? "未知"
						: start_time) + "</font>")));
		holder.tv_order_list_item_end_time.setText((Html
				.fromHtml("货主电话：<font color=\"gray\">" + (CommonUtil.stringIsEmpty(entity.getGuestUserPhoneNumber()) ? "未知"
						: entity.getGuestUserPhoneNumber()) + "</font>")));
		
		// Recycled rows keep their old listener, so it is cleared first. Otherwise a row with no
		// phone would still dial the previous order's number.
		holder.tv_order_list_item_end_time.setOnClickListener(null);
		if (!CommonUtil.stringIsEmpty(entity.getGuestUserPhoneNumber())) {
			holder.tv_order_list_item_end_time
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							appContext.startPhone(entity.getGuestUserPhoneNumber());
						}				
					});
		}
		
		
		// The first 19 characters are exactly the length of yyyy-MM-dd'T'HH:mm:ss, which drops
		// anything after the seconds. A publish time shorter than 19 characters throws
		// StringIndexOutOfBoundsException. A match is reformatted with a space in place of the T.
		String date = entity.getPublishTime().substring(0, 19);
		if (DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")) {
			date = DateUtil.getFormatDateTime(
					DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
		} else if (DateUtil.isCanConvert(date,
				"yyyy-MM-dd'T'HH:mm:ss")) {
			date = DateUtil.getFormatDateTime(
					DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
		}
		holder.tv_order_list_item_date.setText(date);
		
		// These values are copied into finals so the anonymous click listeners below can capture
		// them.
		final String orderNumber =entity.getOrderNumber();
		final String passengerID =entity.getGuestUserID();
		// A gender of 1 appends 先生 and any other value appends 女士. getGuestUser() must not be null
		// here.
		final String passengerName =entity.getGuestUser().getUserName()+(entity.getGuestUser().getGender()==1?"先生":"女士");
		// 已选中
		if (entity.getDriverRelOrders().get(0).getOrderState() == 2) {
			// The head image URL is HOST_IMAGE, then the guest user id, then /0.jpg. bitmapUtils
			// shows its placeholder until the image loads.
			bitmapUtils.display(holder.iv_order_list_item_user_head, Constants.ServiceUrl.HOST_IMAGE+"/"+entity.getGuestUserID()+"/0.jpg");
			if (!CommonUtil.stringIsEmpty(passengerName)) {
				holder.tv_order_list_item_name.setText("货主:"+passengerName);
			} else {
				holder.tv_order_list_item_name.setText("货主:未知");
			}
			holder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			holder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			holder.tv_order_list_item_status.setText("已选中");
			holder.btn_order_list_item_action.setText("取货");
			// Each branch's detail listener sends its own state number as orderStatus, together
			// with the order number, the passenger id and the name, so the detail screen knows
			// which step the order is at.
			holder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BasicNameValuePair param1 = new BasicNameValuePair("orderStatus",2+"");
							BasicNameValuePair param2 = new BasicNameValuePair("orderNumber",orderNumber);
							BasicNameValuePair param3 = new BasicNameValuePair("passengerID",passengerID);
							BasicNameValuePair param4 = new BasicNameValuePair("passengerName",passengerName);
							IntentUtil.start_activity(currentContext,DriverOrderDetailActivity.class,param1,param2,param3,param4);
						}
					});
			// In state 2 the button confirms pickup. Network access is checked on the UI thread
			// first, and no task starts when the device is offline.
			holder.btn_order_list_item_action.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (appContext.isNetworkConnected()) {
								new PostEnsureRevicedGoodsTask(entity).execute();
							} else {
								ToastUtil.showLong(currentContext,
										R.string.network_not_connected);
							}
						}
					});
		}else if (entity.getDriverRelOrders().get(0).getOrderState() == 3) {
			bitmapUtils.display(holder.iv_order_list_item_user_head, Constants.ServiceUrl.HOST_IMAGE+"/"+entity.getGuestUserID()+"/0.jpg");
			if (!CommonUtil.stringIsEmpty(passengerName)) {
				holder.tv_order_list_item_name.setText("货主:"+passengerName);
			} else {
				holder.tv_order_list_item_name.setText("货主:未知");
			}
			holder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			holder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			holder.tv_order_list_item_status.setText("已取货");
			holder.btn_order_list_item_action.setText("完成");
			holder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BasicNameValuePair param1 = new BasicNameValuePair("orderStatus",3+"");
							BasicNameValuePair param2 = new BasicNameValuePair("orderNumber",orderNumber);
							BasicNameValuePair param3 = new BasicNameValuePair("passengerID",passengerID);
							BasicNameValuePair param4 = new BasicNameValuePair("passengerName",passengerName);
							IntentUtil.start_activity(currentContext,DriverOrderDetailActivity.class,param1,param2,param3,param4);
						}
					});
			// In state 3 the button completes the order through PostCompleteOrderTask, which takes
			// the order number separately from the entity.
			holder.btn_order_list_item_action.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (appContext.isNetworkConnected()) {
								new PostCompleteOrderTask(orderNumber,entity).execute();
							} else {
								ToastUtil.showLong(currentContext,
										R.string.network_not_connected);
							}		
						}
					});
		}else if (entity.getDriverRelOrders().get(0).getOrderState() == 4) {
			bitmapUtils.display(holder.iv_order_list_item_user_head, Constants.ServiceUrl.HOST_IMAGE+"/"+entity.getGuestUserID()+"/0.jpg");
			if (!CommonUtil.stringIsEmpty(passengerName)) {
				holder.tv_order_list_item_name.setText("货主:"+passengerName);
			} else {
				holder.tv_order_list_item_name.setText("货主:未知");
			}
			holder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			holder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			holder.tv_order_list_item_status.setText("送货中");
			holder.btn_order_list_item_action.setText("订单处理（待验证收货）");
			holder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BasicNameValuePair param1 = new BasicNameValuePair("orderStatus",4+"");
							BasicNameValuePair param2 = new BasicNameValuePair("orderNumber",orderNumber);
							BasicNameValuePair param3 = new BasicNameValuePair("passengerID",passengerID);
							BasicNameValuePair param4 = new BasicNameValuePair("passengerName",passengerName);
							IntentUtil.start_activity(currentContext,DriverOrderDetailActivity.class,param1,param2,param3,param4);
						}
					});
			// An empty listener replaces any listener left on a recycled row, so tapping the
			// button in state 4 does nothing.
			holder.btn_order_list_item_action.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
		}else if (entity.getDriverRelOrders().get(0).getOrderState() == 7) {
			bitmapUtils.display(holder.iv_order_list_item_user_head, Constants.ServiceUrl.HOST_IMAGE+"/"+entity.getGuestUserID()+"/0.jpg");
			if (!CommonUtil.stringIsEmpty(passengerName)) {
				holder.tv_order_list_item_name.setText("货主:"+passengerName);
			} else {
				holder.tv_order_list_item_name.setText("货主:未知");
			}
			holder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
			holder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			holder.tv_order_list_item_status.setText("货主已交付货物");
			holder.btn_order_list_item_action.setText("订单处理（待完成）");
			holder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BasicNameValuePair param1 = new BasicNameValuePair("orderStatus",7+"");
							BasicNameValuePair param2 = new BasicNameValuePair("orderNumber",orderNumber);
							BasicNameValuePair param3 = new BasicNameValuePair("passengerID",passengerID);
							BasicNameValuePair param4 = new BasicNameValuePair("passengerName",passengerName);
							IntentUtil.start_activity(currentContext,DriverOrderDetailActivity.class,param1,param2,param3,param4);
						}
					});
			// Same as state 4: the button stays tappable but has no effect.
			holder.btn_order_list_item_action.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
						}
					});
		}
		// The tag is set on every call, including for inflated rows, so the next reuse of this
		// view finds its holder.
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Cross-fades from the shared transparent drawable to the loaded bitmap over 500 ms.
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
	 * Returns the live list, not a copy, so changes made through it skip notifyDataSetChanged
	 * until the caller triggers one.
	 */
	public List<Order> getData() {
		return list;
	}

	/**
	 * 修改（单条信息）
	 * 
	 * @param entity
	 */
	public void modifyData(Order entity) {
		// Replaces the first order whose id equals the entity's id, keeping it at the same index.
		// Because isModify starts true, the refresh at the end runs on every call, whether or not
		// a match was found.
		boolean isModify = true;
		if (!CommonUtil.listIsEmpty(list)) {
			for(int i=0;i<list.size();i++){
				Order oldEntity=list.get(i);
				// Ids are compared with equals on the stored item, so an item with a null id
				// throws. Only the first match is replaced; later duplicates stay.
				if(oldEntity.getId().equals(entity.getId())){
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
	 * 将新数据插入到列表顶部
	 * 
	 * @param data
	 */
	public void insertData(List<Order> data) {
		// Prepends the batch and keeps its order: [A,B] plus [X,Y] becomes [X,Y,A,B]. An empty
		// batch changes nothing and triggers no refresh.
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(0, data);
			notifyDataSetChanged();
		}
	}

	/**
	 * 加载更多数据（追加到列表末尾）
	 * 
	 * @param data
	 */
	public void addMoreData(List<Order> data) {
		// Appends the batch at the end, for paging down. Nothing happens for an empty batch.
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(data);
			notifyDataSetChanged(); // 更新视图
		}
	}

	/**
	 * 加载更多数据（插入到列表顶部）
	 * 
	 * @param data
	 */
	public void addMoreDataFirst(List<Order> data) {
		// Behaves the same as insertData: the batch goes before the current first item.
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(0, data);
			notifyDataSetChanged(); // 更新视图
		}
	}

	/**
	 * 删除（单条信息）
	 * 
	 * @param entity
	 */
	public void deleteData(Order entity) {
		// Removes only the first order with a matching id and does not call notifyDataSetChanged,
		// so the caller must refresh the list itself.
		if (!CommonUtil.listIsEmpty(list)) {
			for(int i=0;i<list.size();i++){
				Order member=list.get(i);
				if(member.getId().equals(entity.getId())){
					list.remove(i);
					break;
				}
			}
		} 
	}
	
	/**
	 * 移除（单条信息）
	 * 
	 * @param entity
	 */
	public void removeData(Order entity) {
		// Removes the first order with a matching id and refreshes only when something was
		// removed. Both tasks call it after the server reports success.
		boolean isRemove=false;
		if (!CommonUtil.listIsEmpty(list)) {
			for(int i=0;i<list.size();i++){
				Order member=list.get(i);
				if(member.getId().equals(entity.getId())){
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

	/**
	 * Confirms pickup of one order. onPreExecute shows the dialog on the UI thread, and
	 * doInBackground sends the device id, the stored user_phone property and the order number.
	 * onPostExecute closes the dialog and reports the outcome. The errorCode here shadows the
	 * adapter's field.
	 */
	public class PostEnsureRevicedGoodsTask extends AsyncTask<String, Integer, Result> {
		private Order order;
		private String errorCode = "";
		public PostEnsureRevicedGoodsTask(Order order) {
			this.order=order;
		}

		@Override
		protected Result doInBackground(String... params) {
			// Starts as an empty Result so a non-null value is returned even when the call throws.
			// In that case errorCode is "200" and the Result is not read.
			Result response = new Result();
			try {
				response = AppContext.EnsureRevicedGoods(
						appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"),
						order.getOrderNumber());
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			stopProgressDialog();
			// Only a call that did not throw and returned a successful Result removes the row. A
			// failed Result shows the server's message; a null Result or a thrown exception shows
			// a generic failure toast.
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {
						ToastUtil.showLong(currentContext,"收取货物成功，请及时将货物送达目的地");
						removeData(order);
					} else {
						ToastUtil.showLong(currentContext,result.getErrorMessage());
					}
				} else {
						ToastUtil.showLong(currentContext,"收取货物失败");
				}
			} else {
				ToastUtil.showLong(currentContext,"收取货物失败");
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
	/**
	 * Completes one order through the same pattern as the pickup task. It also keeps the thrown
	 * AppException so the failure toast can come from the exception itself.
	 */
	public class PostCompleteOrderTask extends AsyncTask<String, Integer, Result> {
		private String orderNumber;
		private Order order;
		private String errorCode = "";
		private AppException appException;
		public PostCompleteOrderTask(String orderNumber, Order order) {
			this.orderNumber=orderNumber;
			this.order=order;
		}

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try {
				response = appContext.CompleteOrder(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"),
						this.orderNumber);
				errorCode = "100";
			} catch (AppException e) {
				// Saved here because onPostExecute calls makeToast on it whenever errorCode is
				// "200", and this catch is the only place that sets that code.
				appException=e;
				errorCode = "200";
			}
			return response;
		}


		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			stopProgressDialog();
			// On success the toast confirms completion and the row is removed. A failed Result
			// shows its server message, and a null Result shows 抢单失败.
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {
						ToastUtil.showLong(currentContext,"订单完成成功");
						removeData(order);
					} else {
						ToastUtil.showLong(currentContext,result.getErrorMessage());
					}
				} else {
						ToastUtil.showLong(currentContext,"抢单失败");
				}
			} else {
				appException.makeToast(currentContext);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
}
