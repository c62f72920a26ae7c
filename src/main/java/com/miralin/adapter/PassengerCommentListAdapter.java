/*
 * Binds passenger comment orders to rows of an Android list. Each row shows the start and end
 * names, the first review text, a passenger avatar loaded through a shared xUtils BitmapUtils, and
 * a name label. Child views are looked up once and cached in a ViewHolder stored as the row tag.
 * Tapping a row's comment area opens the comment detail screen, passing the order number,
 * passenger ID and display name. Callers change the backing list through insertData, addMoreData
 * and removeData, and each of these refreshes the list only when something changed.
 */
package com.miralin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.bean.Order;
import com.miralin.config.Constants;
import com.miralin.ui.PassengerCommentDetailActivity;
import com.miralin.utils.BitmapHelper;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PassengerCommentListAdapter extends BaseAdapter {

    /**
     * Static, so every adapter instance shares one loader, and each new adapter reconfigures it in
     * initBitmapUtil.
     */
    private static BitmapUtils           bitmapUtils;
    private static final ColorDrawable   TRANSPARENT_DRAWABLE = new ColorDrawable(android.graphics.Color.TRANSPARENT);
    private Activity                     currentContext;
    private AppContext                   appContext;
    private List<Order>       list;
    private LayoutInflater               layoutInflater;
    private PullToRefreshListView        listView;
    private String                       errorCode            = "";

    public PassengerCommentListAdapter(Activity context, List<Order> list, PullToRefreshListView listView) {
        this.currentContext = context;
        this.appContext = AppContext.getInstance();
        this.listView = listView;
        // The caller's list is kept by reference, not copied, so later inserts and removals here
        // change that same list object.
        this.list = list;
        this.layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.initBitmapUtil(context);
    }

    private void initBitmapUtil(Context context) {
        bitmapUtils = BitmapHelper.getBitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.user_male_icon); // 设置图片下载期间显示的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_male_icon); // 设置图片下载失败显示的图片
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565); // 默认显示图片设置
        // Caps decoded bitmaps at the screen size divided by three, so a 1080x1920 screen limits
        // avatars to 360x640; together with RGB_565 this keeps avatar memory small.
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context)
                .scaleDown(3));
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the item ID, so IDs shift whenever insertData prepends rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Order entity = list.get(position);
        ViewHolder viewHolder = null;
        // A recycled row is reused only when its ID matches; otherwise a fresh row is inflated and
        // its child views are looked up once.
        if (convertView != null && convertView.getId() == R.id.passenger_comment_list) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.adapter_list_item_comment, null);
            viewHolder.name_icon = (TextView) convertView.findViewById(R.id.name_icon);
            viewHolder.tv_from_address = (TextView) convertView.findViewById(R.id.tv_from_address);
            viewHolder.tv_to_address = (TextView) convertView.findViewById(R.id.tv_to_address);
            viewHolder.content_text = (TextView) convertView.findViewById(R.id.content_text);
            viewHolder.action_img = (ImageView) convertView.findViewById(R.id.action_img);
            viewHolder.passenger_icon = (ImageView) convertView.findViewById(R.id.passenger_icon);
            viewHolder.ll_comment_content = (LinearLayout) convertView.findViewById(R.id.ll_comment_content);
        }
        viewHolder.tv_from_address.setText("起始地：" + entity.getStartName());
        viewHolder.tv_to_address.setText("目的地：" + entity.getEndName());
        viewHolder.content_text.setText(entity.getPingJia1Content());
        // These values are held in final locals so the click listener keeps this row's data even
        // after the row is recycled.
        final String orderNumber = entity.getOrderNumber();
        final String passengerID = entity.getGuestUserID();
        // Appends a title from the gender code: 1 yields 先生 and any other value yields 女士, so the
        // name "Wang" with gender 2 becomes "Wang女士". getGuestUser() must be non-null here.
        final String passengerName = entity.getGuestUser()
        		.getUserName()+""+(entity.getGuestUser().getGender()==1?"先生":"女士");
        
        // body内容点击进入评论详情
        viewHolder.ll_comment_content.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				BasicNameValuePair orderNumberPair = new BasicNameValuePair("orderNumber",orderNumber);
				BasicNameValuePair passengerIDPair = new BasicNameValuePair("passengerID",passengerID);
				BasicNameValuePair passengerNamePair = new BasicNameValuePair("passengerName",passengerName);
				IntentUtil.start_activity(currentContext, PassengerCommentDetailActivity.class,
						orderNumberPair,passengerIDPair,passengerNamePair);
			}
        });
        
        //头像
        bitmapUtils.display(viewHolder.passenger_icon, Constants.ServiceUrl.HOST_IMAGE+"/"+passengerID+"/0.jpg");
        viewHolder.name_icon.setText("货主："+passengerName);
        
        // Storing the holder as the tag lets the next getView call for a recycled row skip
        // findViewById.
        convertView.setTag(viewHolder);
        return convertView;
    }

    public class ViewHolder {
        TextView  tv_from_address;
        TextView  tv_to_address;
        TextView  content_text;
        TextView  name_icon;
        ImageView action_img;
        LinearLayout ll_comment_content;
        ImageView passenger_icon;
    }

    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        // Cross-fades from a transparent layer to the loaded bitmap over 500 ms, so avatars appear
        // gradually.
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
                TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap) });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    /**
     * 返回adapter中的数据
     */
    public List<Order> getData() {
        // Returns the live backing list; changes made through it are not followed by
        // notifyDataSetChanged.
        return list;
    }

    /**
     * 列表首部插入更新的数据
     * 
     * @param list
     */
    public void insertData(List<Order> list) {
        // When the incoming list is reported empty, nothing changes and the view is not refreshed.
        if (CommonUtil.listIsEmpty(list)) {
            return;
        } else {
            // Prepends in the given order: existing [C] plus inserted [A, B] gives [A, B, C].
            this.list.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    /**
     * 列表尾部添加更多数据
     * 
     * @param list
     */
    public void addMoreData(List<Order> list) {
        if (CommonUtil.listIsEmpty(list)) {
            return;
        } else {
            // Appends after the current last row, as when loading the next page.
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 移除一条数据
     * 
     * @param data
     */
    public void removeData(Order data){
        boolean isRemove = false;
        if (!CommonUtil.listIsEmpty(this.list)) {
            int i = 0;
            for (; i < this.list.size(); i++) {
                // Matches by ID equality, so stored orders need non-null IDs; only the first
                // matching order is removed before the loop stops.
                if (this.list.get(i).getId().equals(data.getId())) {
                    this.list.remove(i);
                    isRemove = true;
                    break;
                }
            }
        }
        // The view is refreshed only if a row was actually removed; an ID that is not found leaves
        // the view untouched.
        if (isRemove) {
            notifyDataSetChanged();
        }
    }

    /**
     * Load callback that ignores progress updates and shows each finished bitmap with the fade-in
     * instead of setting it directly.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

        private final ImageView holder;

        public CustomBitmapLoadCallBack(ImageView holder){
            this.holder = holder;
        }

        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total,
                long current) {
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                BitmapDisplayConfig config, BitmapLoadFrom from) {
            // Uses the container passed in by the loader, not the stored holder.
            fadeInDisplay(container, bitmap);
        }
    }
}
