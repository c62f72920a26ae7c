/*
 * Binds a list of Order records into rows of a driver's order list, showing price, route, goods,
 * remark, send date, owner phone and publish time, then a block chosen by the first driver
 * relation's state (5 or 6). The constructor keeps the caller's list object, the inflater and a
 * shared static BitmapUtils that loads the owner's head image. getView reads the same list that
 * insertData, addMoreData, addMoreDataFirst and removeData change in place, and each of these
 * calls notifyDataSetChanged only when something changed. Taps on a row open detail or comment
 * screens through IntentUtil, passing the order number, owner ID and owner name as name-value
 * pairs.
 */
package com.miralin.adapter;

import android.app.Activity;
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
import com.miralin.bean.DriverRelOrder;
import com.miralin.bean.Order;
import com.miralin.config.Constants;
import com.miralin.ui.DriverOrderDetailActivity;
import com.miralin.ui.PassengerCommentDetailActivity;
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

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 司机列表adapter
 *
 */
public class DriverCompleteOrderAdapter extends BaseAdapter {

    //Bitmap显示工具
    private static BitmapUtils bitmapUtils;

    /**
     * Backing rows; the same object the constructor received, so getCount, getItem and getView all
     * read it and the mutators below change it in place.
     */
    private List<Order> list;

    private CustomProgressDialog progressDialog;

    private Activity currentContext;

    private PullToRefreshListView listView;

    private LayoutInflater layoutInflater;

    private String errorCode = "";

    /**
     * Application singleton, used here to start a phone call when the owner phone text is tapped.
     */
    private AppContext appContext = AppContext.getInstance();

    /**
     * Caches a row's child views so a reused row can skip findViewById; getView stores it as the
     * row's tag before returning.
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
        LinearLayout iv_order_list_item_detail;
        TextView tv_order_list_item_start_time;
        TextView tv_order_list_item_end_time;
        //btn
        Button btn_order_list_item_action_other;
        LinearLayout layout_order_list_item_status_container;
        //备注
        TextView tv_order_list_item_memo;
    }

    /**
     * Takes an Activity because it is later used as the context for launching detail screens; the
     * inflater comes from that activity's system service.
     */
    public DriverCompleteOrderAdapter(Activity con,List<Order> list,PullToRefreshListView listView) {
        currentContext = con;
        this.listView = listView;
        this.list = list;
        layoutInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Assigns the static field, so each new adapter replaces the BitmapUtils instance that
        // earlier adapters display through.
        initBitmapUtil(con);
    }

    /**
     * Loading and failure both show the male user icon, and RGB_565 uses two bytes per pixel
     * instead of four. The maximum decode size is the screen size divided by 3, so a 1080x1920
     * screen gives about 360x640.
     */
    private void initBitmapUtil(Context context){
        bitmapUtils = BitmapHelper.getBitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.user_male_icon);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_male_icon);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Uses the position as the ID, so IDs shift whenever insertData or removeData changes the
        // list.
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup arg2) {
        // Throws if index is outside the list, so the list must not change between getCount and
        // getView without a notifyDataSetChanged call.
        final Order entity = list.get(index);

        ViewHolder viewHolder;
        // Reuses the cached holder only when the given view has the driver_order_list id;
        // otherwise it inflates a fresh row and looks up every child.
        if (view != null && view.getId() == R.id.driver_order_list) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            // With a null parent, the layout params of the row's XML root are not resolved against
            // the ListView.
            view = layoutInflater.inflate(R.layout.view_driver_new_order_list_item, null);

            viewHolder.tv_order_list_item_date = (TextView) view.findViewById(R.id.tv_order_list_item_date);
            viewHolder.tv_order_list_item_price = (TextView) view.findViewById(R.id.tv_order_list_item_price);
            viewHolder.tv_order_list_item_from_address = (TextView) view.findViewById(R.id.tv_order_list_item_from_address);
            viewHolder.tv_order_list_item_to_address = (TextView) view.findViewById(R.id.tv_order_list_item_to_address);
            viewHolder.tv_order_list_item_goods_name = (TextView) view.findViewById(R.id.tv_order_list_item_goods_name);
            viewHolder.tv_order_list_item_googds_weight = (TextView) view.findViewById(R.id.tv_order_list_item_googds_weight);
            viewHolder.iv_order_list_item_user_head = (ImageView) view.findViewById(R.id.iv_order_list_item_user_head);
            viewHolder.tv_order_list_item_name = (TextView) view.findViewById(R.id.tv_order_list_item_name);
            viewHolder.tv_order_list_item_status = (TextView) view.findViewById(R.id.tv_order_list_item_status);
            viewHolder.btn_order_list_item_action = (Button) view.findViewById(R.id.btn_order_list_item_action);
            viewHolder.tv_order_list_item_start_time = (TextView) view.findViewById(R.id.tv_order_list_item_start_time);
            viewHolder.tv_order_list_item_end_time = (TextView) view.findViewById(R.id.tv_order_list_item_end_time);
            viewHolder.iv_order_list_item_detail = (LinearLayout) view.findViewById(R.id.list_item_detail_nav);
            viewHolder.btn_order_list_item_action_other = (Button) view.findViewById(R.id.btn_order_list_item_action_other);
            viewHolder.layout_order_list_item_status_container = (LinearLayout) view.findViewById(R.id.layout_order_list_item_status_container);
            //备注
            viewHolder.tv_order_list_item_memo = (TextView) view.findViewById(R.id.tv_order_list_item_memo);
        }
        // A negotiable order (isMianYi 1) with a price of 0 or below shows the negotiable label
        // instead of an amount. For example, isMianYi 1 with price 0 gives the label, while
        // isMianYi 1 with price 200 shows 200元.
        if (entity.getIsMianYi() == 1 && entity.getPrice() <= 0) {
            viewHolder.tv_order_list_item_price.setText(Html.fromHtml("<font color=\"red\">" + "面议" + "</font>"));
        } else {
            viewHolder.tv_order_list_item_price.setText(Html.fromHtml("<font color=\"red\">" + entity.getPrice() + "元" + "</font>"));
        }
        // Each label is plain text and each value is wrapped in a gray font tag; a null value
        // prints as the text null.
        viewHolder.tv_order_list_item_from_address.setText(Html.fromHtml("起点：" + "<font color=\"gray\">" + entity.getStartName() + "</font>"));
        viewHolder.tv_order_list_item_to_address.setText(Html.fromHtml("终点：" + "<font color=\"gray\">" + entity.getEndName() + "</font>"));
        viewHolder.tv_order_list_item_goods_name.setText(Html.fromHtml("货物：" + "<font color=\"gray\">" + entity.getLading() + "</font>"));

        // A missing or empty remark shows 无 after the label.
        if (!CommonUtil.stringIsEmpty(entity.getOrderRemark())) {
            viewHolder.tv_order_list_item_memo.setText("备注：" + entity.getOrderRemark());
        } else {
            viewHolder.tv_order_list_item_memo.setText("备注：" + "无");
        }
        // When the send time parses as yyyy-MM-ddTHH:mm:ss, only its yyyy-MM-dd part is kept.
        // Otherwise the raw string is shown, or 未知 when it is empty.
        String sendDate = entity.getOrderSendtime();
        if (DateUtil.isCanConvert(sendDate, "yyyy-MM-dd'T'HH:mm:ss")) {
            sendDate = DateUtil.getFormatDateTime(DateUtil.getDate(sendDate, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd");
        } else if (DateUtil.isCanConvert(sendDate, "yyyy-MM-dd'T'HH:mm:ss")) {
            sendDate = DateUtil.getFormatDateTime(DateUtil.getDate(sendDate, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd");
        }
        viewHolder.tv_order_list_item_start_time.setText(Html.fromHtml("发货时间：" + "<font color=\"gray\">" + (CommonUtil.stringIsEmpty(sendDate) ? "未知" : sendDate) + "</font>"));
        viewHolder.tv_order_list_item_end_time.setText(Html.fromHtml("货主电话：" + "<font color=\"gray\">" + (CommonUtil.stringIsEmpty(entity.getGuestUserPhoneNumber()) ? "未知" : entity.getGuestUserPhoneNumber()) + "</font>"));
        // Only rows with a phone number get a click listener. The else branch clears it, so a
        // reused row cannot dial the previous order's number.
        if (!CommonUtil.stringIsEmpty(entity.getGuestUserPhoneNumber())) {
            viewHolder.tv_order_list_item_end_time.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    appContext.startPhone(entity.getGuestUserPhoneNumber());
                }
            });
        } else {
            viewHolder.tv_order_list_item_end_time.setOnClickListener(null);
        }
        // A publish time that parses is shown with a space instead of T, down to the second; any
        // other value is shown as received.
        String postTime = entity.getPublishTime();
        if (DateUtil.isCanConvert(postTime, "yyyy-MM-dd'T'HH:mm:ss")) {
            postTime = DateUtil.getFormatDateTime(DateUtil.getDate(postTime, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
        } else if (DateUtil.isCanConvert(postTime, "yyyy-MM-dd'T'HH:mm:ss")) {
            postTime = DateUtil.getFormatDateTime(DateUtil.getDate(postTime, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
        }
        viewHolder.tv_order_list_item_date.setText(postTime);

        //判断订单状态
        final String orderNumber = entity.getOrderNumber();
        // These are captured as finals so the click listeners below use this row's values.
        final int isAppraised = entity.getGuestAppraised();
        final String passengerID = entity.getGuestUserID();
        final int orderState = entity.getOrderState();

        System.out.println(orderState);

        // Requires getGuestUser() to be non-null. Gender 1 appends 先生 and any other value appends
        // 女士.
        final String passengerName = entity.getGuestUser().getUserName() + (entity.getGuestUser().getGender() == 1 ? "先生" : "女士");

        // Branches on the first DriverRelOrder's state, so getDriverRelOrders() must hold at least
        // one element. For any state other than 5 or 6, the head image, name, status, buttons and
        // listeners are not touched in this call.
        if (entity.getDriverRelOrders().get(0).getOrderState() == 5) {
            // The head image URL is HOST_IMAGE/<guest user ID>/0.jpg, loaded with the defaults set
            // in initBitmapUtil.
            bitmapUtils.display(viewHolder.iv_order_list_item_user_head, Constants.ServiceUrl.HOST_IMAGE + "/" + entity.getGuestUserID() + "/0.jpg");
            if (!CommonUtil.stringIsEmpty(passengerName)) {
                viewHolder.tv_order_list_item_name.setText("货主:" + passengerName);
            } else {
                viewHolder.tv_order_list_item_name.setText("货主:" + "未知");
            }
            viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
            viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
            // In this state the status container and the secondary button are hidden. The main
            // button is shown only when the owner has appraised (guestAppraised 1).
            viewHolder.layout_order_list_item_status_container.setVisibility(View.GONE);
            viewHolder.tv_order_list_item_status.setText("已选中");
            if (entity.getGuestAppraised() == 1) {
                viewHolder.btn_order_list_item_action.setText("查看评价详情");
                viewHolder.btn_order_list_item_action.setVisibility(View.VISIBLE);
            } else {
                viewHolder.btn_order_list_item_action.setVisibility(View.GONE);
            }
            viewHolder.btn_order_list_item_action_other.setVisibility(View.GONE);

            // Detail opens DriverOrderDetailActivity with orderStatus 5 plus the order number,
            // owner ID and owner name.
            viewHolder.iv_order_list_item_detail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasicNameValuePair nameValuePair1 = new BasicNameValuePair("orderStatus", "5");
                    BasicNameValuePair nameValuePair2 = new BasicNameValuePair("orderNumber", orderNumber);
                    //货主ID
                    BasicNameValuePair nameValuePair3 = new BasicNameValuePair("passengerID", passengerID);
                    //货主姓名
                    BasicNameValuePair nameValuePair4 = new BasicNameValuePair("passengerName", passengerName);
                    IntentUtil.start_activity(currentContext, DriverOrderDetailActivity.class, nameValuePair1, nameValuePair2, nameValuePair3, nameValuePair4);
                }
            });

            // The isAppraised check repeats the visibility rule, so a click opens the comment
            // screen only when an appraisal exists.
            viewHolder.btn_order_list_item_action.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasicNameValuePair nameValuePair = new BasicNameValuePair("orderNumber", orderNumber);
                    //货主ID
                    BasicNameValuePair nameValuePair2 = new BasicNameValuePair("passengerID", passengerID);
                    //货主姓名
                    BasicNameValuePair nameValuePair3 = new BasicNameValuePair("passengerName", passengerName);
                    if (isAppraised == 1) {// 已评价
                        IntentUtil.start_activity(currentContext, PassengerCommentDetailActivity.class, nameValuePair, nameValuePair2, nameValuePair3);
                    }
                }
            });


        } else if (entity.getDriverRelOrders().get(0).getOrderState() == 6) {
            // Same layout as state 5; only the status text and the orderStatus passed to the
            // detail screen differ.
            bitmapUtils.display(viewHolder.iv_order_list_item_user_head, Constants.ServiceUrl.HOST_IMAGE + "/" + entity.getGuestUserID() + "/0.jpg");
            if (!CommonUtil.stringIsEmpty(passengerName)) {
                viewHolder.tv_order_list_item_name.setText("货主:" + passengerName);
            } else {
                viewHolder.tv_order_list_item_name.setText("货主:" + "未知");
            }
            viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);
            viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
            viewHolder.tv_order_list_item_status.setText("已接受");
            viewHolder.layout_order_list_item_status_container.setVisibility(View.GONE);
            if (entity.getGuestAppraised() == 1) {
                viewHolder.btn_order_list_item_action.setText("查看评价详情");
                viewHolder.btn_order_list_item_action.setVisibility(View.VISIBLE);
            } else {
                viewHolder.btn_order_list_item_action.setVisibility(View.GONE);
            }
            viewHolder.btn_order_list_item_action_other.setVisibility(View.GONE);
            // Detail opens DriverOrderDetailActivity with orderStatus 6 plus the same three extras
            // as state 5.
            viewHolder.iv_order_list_item_detail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasicNameValuePair nameValuePair = new BasicNameValuePair("orderStatus", "6");
                    BasicNameValuePair nameValuePair2 = new BasicNameValuePair("orderNumber", orderNumber);
                    //货主ID
                    BasicNameValuePair nameValuePair3 = new BasicNameValuePair("passengerID", passengerID);
                    //货主姓名
                    BasicNameValuePair nameValuePair4 = new BasicNameValuePair("passengerName", passengerName);
                    IntentUtil.start_activity(currentContext, DriverOrderDetailActivity.class, nameValuePair, nameValuePair2, nameValuePair3, nameValuePair4);
                }
            });

            // Unlike in state 5, the comment screen is opened with the order number alone, without
            // the owner ID or name.
            viewHolder.btn_order_list_item_action.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasicNameValuePair nameValuePair = new BasicNameValuePair("orderNumber", orderNumber);
                    if (isAppraised == 1) {// 已评价
                        IntentUtil.start_activity(currentContext, PassengerCommentDetailActivity.class, nameValuePair);
                    }
                }
            });
        }

        // The tag is set on every call, covering both freshly inflated and reused rows.
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Cross-fades from transparent to the bitmap over 500 ms by layering both drawables in a
     * TransitionDrawable.
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                TRANSPARENT_DRAWABLE,
                new BitmapDrawable(imageView.getResources(), bitmap)
        });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    /**
     * Shared transparent first layer; it is static, so every fade starts from the same drawable
     * instance.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.graphics.Color.TRANSPARENT);

    /**
     * xUtils load callback that shows the finished bitmap through fadeInDisplay; onLoading leaves
     * progress updates unhandled.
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
     * Returns the live list, so changes the caller makes directly need notifyDataSetChanged before
     * they show.
     */
    public List<Order> getData() {
        return list;
    }

    /**
     * Prepends the batch and keeps its order, so rows [C,D] plus the batch [A,B] become [A,B,C,D].
     * A batch that listIsEmpty reports as empty is ignored, with no refresh.
     */
    public void insertData(List<Order> list) {
        if (!CommonUtil.listIsEmpty(list)) {
            this.list.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends the batch at the end, as for paging; an empty batch causes no refresh.
     */
    public void addMoreData(List<Order> list) {
        if (!CommonUtil.listIsEmpty(list)) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Same effect as insertData: the batch goes to the front in its own order.
     */
    public void addMoreDataFirst(List<Order> list) {
        if (!CommonUtil.listIsEmpty(list)) {
            this.list.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first row whose getId() equals the entity's ID by equals, so every row's ID must
     * be non-null. The break stops at that first match, so later rows with the same ID stay. The
     * list refreshes only when a row was actually removed.
     */
    public void removeData(Order entity) {
        boolean isRemoved = false;
        if (!CommonUtil.listIsEmpty(this.list)) {
            for (int i = 0; i < this.list.size(); i++) {
                if (this.list.get(i).getId().equals(entity.getId())) {
                    this.list.remove(i);
                    isRemoved = true;
                    break;
                }
            }
        }
        if (isRemoved) {
            notifyDataSetChanged();
        }
    }

}
