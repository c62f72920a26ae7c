/*
 * Backs a pull-to-refresh expandable list of a driver's orders grouped by address. Each group row
 * shows an address with its pickup and delivery counts, and each child row shows one order whose
 * first driver relation state picks its labels and click actions. A group's button starts
 * PostCompleteAllOrderTask for that whole address, which on success puts the list back into its
 * refreshing state after a short delay. In state 2 the order's action button starts
 * PostCompleteOrderTask, which on success calls removeChildData to drop the order and lower the
 * counts in place. Both task types share one progress dialog, shown in onPreExecute and dismissed
 * in onPostExecute, and every row loads head images through a static BitmapUtils configured by the
 * constructor.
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
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.DriverOrderCountByAddressResult;
import com.miralin.bean.Order;
import com.miralin.config.Constants;
import com.miralin.ui.DriverOrderDetailActivity;
import com.miralin.utils.BitmapHelper;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 司机订单列表按地址显示适配器
 */
public class DriverOrderListAddressAdapter extends BaseExpandableListAdapter{
	
	/**
	 * Each task type keeps its own errorCode and appException, written from its background thread
	 * and read back in onPostExecute; "100" means the call returned and "200" means it threw, with
	 * appException then set.
	 */
	private String errorCode = "";
	private AppException appException;
	/**
	 * Shared by both task types. It is created lazily in startProgressDialog and set back to null
	 * in stopProgressDialog, so the next show builds a fresh dialog on currentContext.
	 */
	private CustomProgressDialog progressDialog;
	private LayoutInflater layoutInflater;
	private AppContext appContext = AppContext.getInstance();
	private Activity currentContext;
	private PullToRefreshExpandableListView listView;
	/**
	 * Static, so every adapter instance shares it. Each constructor call runs initBitmapUtil,
	 * which reassigns and reconfigures it for all rows, including rows of instances created
	 * earlier.
	 */
	private static BitmapUtils bitmapUtils;
	private List<DriverOrderCountByAddressResult> list;
	/**
	 * Transparent first layer of the fade-in transition built in fadeInDisplay. One static
	 * instance is reused for every image.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.graphics.Color.TRANSPARENT);


	/**
	 * The list is kept by reference, not copied; removeChildData edits it and its child lists
	 * directly, so the caller sees the same changes. The Activity is used for dialogs, toasts and
	 * starting the detail screen. listView is only touched after a successful complete-all, to
	 * trigger a reload.
	 */
	public DriverOrderListAddressAdapter(Activity context, List<DriverOrderCountByAddressResult> list, PullToRefreshExpandableListView listView) {
		this.currentContext = context;
		this.listView = listView;
		this.list = list;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initBitmapUtil(context);
	}

	/**
	 * Reuses the current dialog if one exists; otherwise it creates one with the processing
	 * message. Calling it twice without a stop in between shows the same dialog again.
	 */
	private void startProgressDialog(){
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(currentContext);
			progressDialog.setMessage("正在处理，请稍后...");
		}
        progressDialog.show();
    }
	
	/**
	 * Dismisses and forgets the dialog. Whichever task finishes first closes the shared dialog,
	 * even if another task is still running. It is a no-op when no dialog exists.
	 */
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	//初始化加载图片控件
	private void initBitmapUtil(Context context) {
			// Loading and failure placeholders are both the male user icon. Bitmaps are decoded as
			// RGB_565, and their size is capped at the screen size passed through scaleDown(3).
			bitmapUtils = BitmapHelper.getBitmapUtils(context);
			// 设置默认显示的图片
			bitmapUtils.configDefaultLoadingImage(R.drawable.user_male_icon);
			// 显示下载图片失败时显示的默认图片
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_male_icon);
			// 配置缓存图片的格式
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			// 设置默认最大的缓存图片大小
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(context).scaleDown(3));
		
	}

	@Override
	public int getGroupCount() {
		// One group per address entry. The list must not be null.
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose child list is null reports zero children, so it renders as an empty group
		// rather than failing.
		return list.get(groupPosition).getChildList() != null ? list.get(groupPosition).getChildList().size() : 0;
	}
	
	/**
	 * Same element as getGroup, but typed, so callers need no cast.
	 */
	public DriverOrderCountByAddressResult getData(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null for a group without a child list. getChildView does not go through this
		// method; it indexes the child list directly.
		return list.get(groupPosition).getChildList() != null ? list.get(groupPosition).getChildList().get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child id is 0, and hasStableIds returns false. The list view therefore
		// cannot track rows by id across data changes.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		final DriverOrderCountByAddressResult entity = list.get(groupPosition);
		ParrentViewHolder viewHolder = null;
        // A recycled view is reused only when its id is driver_order_address_list. Any other view,
        // such as a child row handed back by the list, is replaced by a newly inflated group row.
        if (null != convertView && convertView.getId() == R.id.driver_order_address_list){
            viewHolder = (ParrentViewHolder) convertView.getTag();
        } else {
        	viewHolder = new ParrentViewHolder();
        	convertView = layoutInflater.inflate(R.layout.view_driver_order_list_item_address,null);
        	viewHolder.tv_order_list_item_address = (TextView) convertView.findViewById(R.id.tv_order_list_item_address);
        	viewHolder.tv_order_list_item_count = (TextView) convertView.findViewById(R.id.tv_order_list_item_count);
        	
        	viewHolder.btn_complete = (Button) convertView.findViewById(R.id.btn_complete);
            // A focusable button inside a list row takes focus away from the row. Keeping it
            // unfocusable lets taps on the rest of the group row still expand and collapse it,
            // while the button stays clickable.
            viewHolder.btn_complete.setFocusable(false);
            viewHolder.btn_complete.setClickable(true);
        }
        
        // The listener is replaced on every bind so it captures this call's entity. A recycled row
        // would otherwise complete the orders of the address it showed before.
        viewHolder.btn_complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skips the server call only when both counts are zero or below. For example,
				// startCount 0 and endCount 2 still starts the complete-all task for this address.
				if (entity.getStartCount()<= 0 && entity.getEndCount()<=0) {
					ToastUtil.showLong(currentContext, "该地址暂无需处理的订单");
				}else {
					new PostCompleteAllOrderTask(entity).execute();
				}
			}
		});
        viewHolder.tv_order_list_item_address.setText(entity.getAddress());
        // With startCount 3 and endCount 1 the text reads "发货：3,收货：1". These numbers are the ones
        // removeChildData decrements.
        viewHolder.tv_order_list_item_count.setText("发货："+entity.getStartCount()+",收货："+entity.getEndCount());
        
        // Stored on every bind, including freshly inflated rows, so the next recycle finds the
        // holder through getTag.
        convertView.setTag(viewHolder);
        
        return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Indexes the child list directly, so it must be non-null here. getChildrenCount reports
		// zero for a null list, so the list view does not ask for children of such a group.
		final  Order entity = list.get(groupPosition).getChildList().get(childPosition);
		ChildViewHolder viewHolder = null;
        // As with group rows, a view is reused only when its id is driver_order_list; anything
        // else is replaced by a newly inflated child layout.
        if (null != convertView && convertView.getId() == R.id.driver_order_list){
            viewHolder = (ChildViewHolder) convertView.getTag();
        } else {
        	viewHolder = new ChildViewHolder();
        	convertView = layoutInflater.inflate(R.layout.view_driver_order_list_item,null);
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

        }
        
        // The negotiable label appears only when isMianYi is 1 and the price is zero or less. With
        // isMianYi 1 and price 50, the row shows "50元".
        if (entity.getIsMianYi() == 1 && entity.getPrice() <= 0) {
        	viewHolder.tv_order_list_item_price.setText(Html.fromHtml("<font color=\"red\">"+"面议"+"</font>"));
		}else {
			viewHolder.tv_order_list_item_price.setText(Html.fromHtml("<font color=\"red\">"+entity.getPrice()+"元"+"</font>"));
		}
        
        viewHolder.tv_order_list_item_from_address.setText(Html.fromHtml("起点："+"<font color=\"gray\">"+entity.getStartName()+"</font>"));
        viewHolder.tv_order_list_item_to_address.setText(Html.fromHtml("终点："+"<font color=\"gray\">"+entity.getEndName()+"</font>"));
        viewHolder.tv_order_list_item_goods_name.setText(Html.fromHtml("货物："+"<font color=\"gray\">"+entity.getLading()+"</font>"));
        
        String startTime =  entity.getOrderSendtime();
        
        // When the send time parses with the ISO-style pattern, only its date part is kept. A
        // value that does not parse is shown as it is, and a value CommonUtil.stringIsEmpty treats
        // as empty is shown as "未知".
        if (DateUtil.isCanConvert(startTime, "yyyy-MM-dd'T'HH:mm:ss")) {
        	startTime = DateUtil.getFormatDateTime(DateUtil.getDate(startTime,"yyyy-MM-dd'T'HH:mm:ss"),"yyyy-MM-dd");
		}else if (DateUtil.isCanConvert(startTime, "yyyy-MM-dd'T'HH:mm:ss")) {
			startTime = DateUtil.getFormatDateTime(DateUtil.getDate(startTime,"yyyy-MM-dd'T'HH:mm:ss"),"yyyy-MM-dd");
		}
        viewHolder.tv_order_list_item_start_time.setText(Html.fromHtml("发货时间："+"<font color=\"gray\">"+(CommonUtil.stringIsEmpty(startTime)? "未知" :startTime)+"</font>"));
        // The phone number goes into the view named end_time, with the same "未知" fallback as the
        // send time.
        viewHolder.tv_order_list_item_end_time.setText(Html.fromHtml("货主电话："+"<font color=\"gray\">"+(CommonUtil.stringIsEmpty(entity.getGuestUserPhoneNumber())? "未知" :entity.getGuestUserPhoneNumber())+"</font>"));
        
        // The first 19 characters are exactly the length of the "yyyy-MM-dd'T'HH:mm:ss" form, so
        // anything after the seconds is dropped before parsing. A publish time shorter than 19
        // characters, or null, throws here.
        String publishTime= entity.getPublishTime().substring(0, 19);
        if (DateUtil.isCanConvert(publishTime, "yyyy-MM-dd'T'HH:mm:ss")) {
        	publishTime = DateUtil.getFormatDateTime(DateUtil.getDate(publishTime,"yyyy-MM-dd'T'HH:mm:ss"),"yyyy-MM-dd HH:mm:ss");
		}else if (DateUtil.isCanConvert(publishTime, "yyyy-MM-dd'T'HH:mm:ss")) {
			publishTime = DateUtil.getFormatDateTime(DateUtil.getDate(publishTime,"yyyy-MM-dd'T'HH:mm:ss"),"yyyy-MM-dd HH:mm:ss");
		}
        viewHolder.tv_order_list_item_date.setText(publishTime);
        
        // 跳转订单详情所需参数
        final String orderNumber = entity.getOrderNumber();
        final String passengerID = entity.getGuestUserID();
        // The title suffix is chosen by gender: 1 gives "先生", any other value gives "女士". The
        // guest user must be non-null. Because the suffix is always appended, the name always has
        // at least two characters.
        final String passengerName = entity.getGuestUser().getUserName() + (entity.getGuestUser().getGender()==1 ? "先生" : "女士");
        // Requires a non-empty getDriverRelOrders list; only the first entry's state picks the
        // branch. Click listeners are cleared first; for states other than 2, 3, 4 and 7, none of
        // the status, name or image views are touched, so a reused row keeps what it last showed.
        viewHolder.iv_order_list_item_detail.setOnClickListener(null);
        viewHolder.btn_order_list_item_action.setOnClickListener(null);
        if (entity.getDriverRelOrders().get(0).getOrderState() == 2) {
             // The head image URL is HOST_IMAGE, then the guest user id, then "0.jpg". While it
             // loads, or if loading fails, the view shows the placeholder icon set in
             // initBitmapUtil.
             bitmapUtils.display(viewHolder.iv_order_list_item_user_head,Constants.ServiceUrl.HOST_IMAGE + "/" + entity.getGuestUserID() + "/" + "0.jpg");
            if (!CommonUtil.stringIsEmpty(passengerName)) {
                viewHolder.tv_order_list_item_name.setText("货主:"+passengerName);
            }else {
                viewHolder.tv_order_list_item_name.setText("货主:"+"未知");
            }
            viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
            viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
            viewHolder.tv_order_list_item_status.setText("已选中");

            viewHolder.btn_order_list_item_action.setText("订单处理（待完成）");

            // Opens DriverOrderDetailActivity with the state as the string "2", plus the order
            // number, guest id and display name captured above. The other states pass their own
            // state string the same way.
            viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BasicNameValuePair param2 = new BasicNameValuePair("orderStatus", "2");
                    BasicNameValuePair param3 = new BasicNameValuePair("orderNumber", orderNumber);
                    BasicNameValuePair param4 = new BasicNameValuePair("passengerID", passengerID);
                    BasicNameValuePair param5 = new BasicNameValuePair("passengerName", passengerName);
                    IntentUtil.start_activity(currentContext, DriverOrderDetailActivity.class, param2,param3,param4,param5);
                }
            });

            viewHolder.btn_order_list_item_action.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes groupPosition so removeChildData searches only this group's children.
                    // The captured entity is the one bound at this call, even if the row is
                    // recycled later.
                    new PostCompleteOrderTask(entity.getOrderNumber(), entity,groupPosition).execute();
                }
            });

        }
        else if (entity.getDriverRelOrders().get(0).getOrderState() == 3) {
            bitmapUtils.display(viewHolder.iv_order_list_item_user_head,Constants.ServiceUrl.HOST_IMAGE + "/" + entity.getGuestUserID() + "/" + "0.jpg");
            if (!CommonUtil.stringIsEmpty(passengerName)) {
                viewHolder.tv_order_list_item_name.setText("货主:"+passengerName);
            }else {
                viewHolder.tv_order_list_item_name.setText("货主:"+"未知");
            }
            viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
            viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
            // State 3 shows the received text. Its action button gets a listener with an empty
            // body, so a tap does nothing.
            viewHolder.tv_order_list_item_status.setText("已接货");

            viewHolder.btn_order_list_item_action.setText("订单处理（待送货）");

            viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BasicNameValuePair param2 = new BasicNameValuePair("orderStatus", "3");
                    BasicNameValuePair param3 = new BasicNameValuePair("orderNumber", orderNumber);
                    BasicNameValuePair param4 = new BasicNameValuePair("passengerID", passengerID);
                    BasicNameValuePair param5 = new BasicNameValuePair("passengerName", passengerName);
                    IntentUtil.start_activity(currentContext, DriverOrderDetailActivity.class, param2,param3,param4,param5);
                }
            });

            viewHolder.btn_order_list_item_action.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

        }
        else if (entity.getDriverRelOrders().get(0).getOrderState() == 4) {
            bitmapUtils.display(viewHolder.iv_order_list_item_user_head,Constants.ServiceUrl.HOST_IMAGE + "/" + entity.getGuestUserID() + "/" + "0.jpg");
            if (!CommonUtil.stringIsEmpty(passengerName)) {
                viewHolder.tv_order_list_item_name.setText("货主:"+passengerName);
            }else {
                viewHolder.tv_order_list_item_name.setText("货主:"+"未知");
            }
            viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
            viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
            // State 4 uses the same head image and name handling as states 2 and 3; only the
            // status text, button text and detail state string differ.
            viewHolder.tv_order_list_item_status.setText("送货中");

            viewHolder.btn_order_list_item_action.setText("订单处理（待验证收货）");

            viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BasicNameValuePair param2 = new BasicNameValuePair("orderStatus", "4");
                    BasicNameValuePair param3 = new BasicNameValuePair("orderNumber", orderNumber);
                    BasicNameValuePair param4 = new BasicNameValuePair("passengerID", passengerID);
                    BasicNameValuePair param5 = new BasicNameValuePair("passengerName", passengerName);
                    IntentUtil.start_activity(currentContext, DriverOrderDetailActivity.class, param2,param3,param4,param5);
                }
            });

            viewHolder.btn_order_list_item_action.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

        }
        else if (entity.getDriverRelOrders().get(0).getOrderState() == 7) {
            bitmapUtils.display(viewHolder.iv_order_list_item_user_head,Constants.ServiceUrl.HOST_IMAGE + "/" + entity.getGuestUserID() + "/" + "0.jpg");
            if (!CommonUtil.stringIsEmpty(passengerName)) {
                viewHolder.tv_order_list_item_name.setText("货主:"+passengerName);
            }else {
                viewHolder.tv_order_list_item_name.setText("货主:"+"未知");
            }
            viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
            viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
            // State 7 also opens the detail screen, passing "7" as the state.
            viewHolder.tv_order_list_item_status.setText("货主已交付货物");

            viewHolder.btn_order_list_item_action.setText("订单处理（待收货）");

            viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BasicNameValuePair param2 = new BasicNameValuePair("orderStatus", "7");
                    BasicNameValuePair param3 = new BasicNameValuePair("orderNumber", orderNumber);
                    BasicNameValuePair param4 = new BasicNameValuePair("passengerID", passengerID);
                    BasicNameValuePair param5 = new BasicNameValuePair("passengerName", passengerName);
                    IntentUtil.start_activity(currentContext, DriverOrderDetailActivity.class, param2,param3,param4,param5);
                }
            });

            viewHolder.btn_order_list_item_action.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
        // Stored again on every bind, so reused and newly inflated child rows both carry their
        // holder.
        convertView.setTag(viewHolder);
        return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable as list items. Their taps are handled only by the detail
		// layout and action button listeners set in getChildView.
		return false;
	}

    /**
     * Looks for the first child in the given group whose id equals the order's id and removes it.
     * Child ids must be non-null, and groupPosition must still be a valid index.
     */
    public void removeChildData(Order entity,int groupPosition) {
        boolean isRemove = false;
        if (!CommonUtil.listIsEmpty(list) && !CommonUtil.listIsEmpty(list.get(groupPosition).getChildList())) {
            for (int i = 0; i < list.get(groupPosition).getChildList().size(); i++) {
                if (list.get(groupPosition).getChildList().get(i).getId().equals(entity.getId())) {
                    list.get(groupPosition).getChildList().remove(i);
                    isRemove = true;
                    break;
                }
            }
        }
        // Counts change only after an actual removal. They are matched by address across all
        // groups, not only the group the order was removed from.
        if (isRemove) {

            for (int i = 0; i < list.size(); i++) {
                // For example, removing an order from A to B lowers A's startCount from 3 to 2 and
                // B's endCount from 2 to 1. If several groups share an address string, each of
                // them is lowered.
                if (list.get(i).getAddress().equals(entity.getStartName())) {
                    list.get(i).setStartCount(list.get(i).getStartCount()-1);
                }
                if (list.get(i).getAddress().equals(entity.getEndName())) {
                    list.get(i).setEndCount(list.get(i).getEndCount()-1);
                }
            }

            // Redraws with the shortened child list and the new counts, with no reload from the
            // server.
            notifyDataSetChanged();
        }
    }

	/**
	 * Caches the three views of a group row in its tag, so recycled rows skip findViewById.
	 */
	public class ParrentViewHolder {
		 TextView tv_order_list_item_address;
		 TextView tv_order_list_item_count;
		 Button btn_complete;
	 }
	
	/**
	 * Caches the views of an order row. It is filled only when a row is inflated and reused
	 * through getTag afterwards.
	 */
	public class ChildViewHolder {
		 TextView tv_order_list_item_date;// 日期
		 TextView tv_order_list_item_price;// 价格
		 TextView tv_order_list_item_from_address;// 发货地址
		 TextView tv_order_list_item_to_address;// 送货地址
		 TextView tv_order_list_item_goods_name;// 货物名称
		 TextView tv_order_list_item_googds_weight;
		 ImageView iv_order_list_item_user_head;// 货主头像
		 TextView tv_order_list_item_name;// 货主名字
		 TextView tv_order_list_item_status;// 订单状态文字描述
		 Button btn_order_list_item_action;// 订单状态按钮
		 TextView tv_order_list_item_start_time;// 发货时间
		 TextView tv_order_list_item_end_time;// 货主电话
		 LinearLayout iv_order_list_item_detail;// 详细信息

	 }
	
	/**
	 * Completes a single order: shows the shared dialog, calls CompleteOrder off the main thread
	 * with the device id, the stored user_phone property and the order number, and on success
	 * removes the row locally.
	 */
	public class PostCompleteOrderTask extends AsyncTask<String, Integer, com.miralin.bean.Result> {
		private String orderNumber;
		private Order order;
        /**
         * Group index captured when the task was created. removeChildData uses it as it stands, so
         * it assumes the groups have not been reordered while the call ran.
         */
        private int groupPositon;
		private String errorCode = "";
		private AppException appException;

		public PostCompleteOrderTask(String orderNumber, Order order, int groupPositon) {
			this.orderNumber = orderNumber;
			this.order = order;
            this.groupPositon = groupPositon;
		}

		@Override
		protected com.miralin.bean.Result doInBackground(String... params) {
			// The default Result is returned unchanged when the call throws. In that case
			// onPostExecute goes by errorCode and not by this object.
			com.miralin.bean.Result response = new com.miralin.bean.Result();
			try {
				response = appContext.CompleteOrder(appContext,CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"),orderNumber);
				errorCode = "100";
			} catch (AppException  e) {
				appException = e;
				errorCode = "200";
			}
			return response;
		}
		
		@Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(com.miralin.bean.Result result) {
        	stopProgressDialog();
        	if (errorCode.equals("100")) {
				if (result != null) {
					// On success the order is removed from the local data, and the list is not
					// reloaded.
					if (result.isSuccess()) {
                        removeChildData(order,groupPositon);
                    }else {
						ToastUtil.showLong(currentContext, result.getErrorMessage());
					}
				}else {
					// Shown when the call returned normally but gave no result.
					ToastUtil.showLong(currentContext, "抢单失败");
				}
			}else {
				// Reached only with errorCode "200", when doInBackground caught the exception and
				// stored it.
				appException.makeToast(currentContext);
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
     * Completes every order at one address: calls CompleteOrderList with the device id, user_phone
     * and the group's address, then reloads the whole list instead of editing it locally, because
     * both counts and children of several groups may change.
     */
    public class PostCompleteAllOrderTask extends AsyncTask<String, Integer, com.miralin.bean.Result> {

       private DriverOrderCountByAddressResult entity;
       private String errorCode = "";
       private AppException appException;

        public PostCompleteAllOrderTask(DriverOrderCountByAddressResult entity) {
           this.entity = entity;
        }

        @Override
        protected com.miralin.bean.Result doInBackground(String... params) {
            com.miralin.bean.Result response = new com.miralin.bean.Result();
            try {
                // Called statically on AppContext, unlike CompleteOrder, but with the same
                // singleton passed in as the context argument.
                response = AppContext.CompleteOrderList(appContext,CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"),entity.getAddress());
                errorCode = "100";
            } catch (AppException  e) {
                appException = e;
                errorCode = "200";
            }
            return response;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(com.miralin.bean.Result result) {
            stopProgressDialog();
            if (errorCode.equals("100")) {
                if (result != null) {
                    if (result.isSuccess()) {
                        // 延迟刷新列表以重新加载数据
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The Handler is created in onPostExecute on the main thread, so
                                // this runs on the main thread 500 ms later, after the dialog is
                                // gone. setRefreshing(true) puts the pull-to-refresh view back
                                // into its refreshing state.
                                listView.setRefreshing(true);
                            }
                        }, 500);
                    }else {
                        ToastUtil.showLong(currentContext, result.getErrorMessage());
                    }
                }else {
                    // Shown when the call returned normally but gave no result.
                    ToastUtil.showLong(currentContext, "抢单失败");
                }
            }else {
                // Reached only with errorCode "200", when doInBackground caught the exception and
                // stored it.
                appException.makeToast(currentContext);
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
	 * Load callback that replaces the default immediate display with a fade-in. It draws into the
	 * container passed by the loader; the stored holder plays no part in the fade.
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

			// Goes through the outer adapter's method so the shared transparent drawable and the
			// 500 ms duration are used.
			DriverOrderListAddressAdapter.this.fadeInDisplay(container, bitmap);
		}
	}

	/**
	 * Layers the shared transparent drawable under the loaded bitmap and cross-fades over 500 ms,
	 * so the image appears gradually rather than popping in. The BitmapDrawable uses the view's
	 * resources, so it is scaled for that screen's density.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}



}
