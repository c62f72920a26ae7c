/*
 * Backs an XListView of Order items with comment rows that hold several text lines and a picture
 * loaded over the network. The constructor sets up a shared BitmapUtils from BitmapHelper with a
 * placeholder, a failure image, a pixel format and a size cap. getView then passes the picture's
 * URL to bitmapUtils.display with a CustomBitmapLoadCallBack, whose completion hook fades the
 * bitmap in through fadeInDisplay. The caller's list is kept by reference, and the update methods
 * change it and call notifyDataSetChanged.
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
import android.widget.TextView;

import com.conutrytruck.listview.XListView;
import com.miralin.R;
import com.miralin.bean.Order;
import com.miralin.config.Constants;
import com.miralin.utils.BitmapHelper;
import com.miralin.utils.CommonUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.List;

/**
 * 
 * 项目名称：邯郸乡村的卡车
 * 类名称：DriverCommentListAdapter  
 */
public class DriverCommentListAdapter extends BaseAdapter {
    private List<Order> list;
    private LayoutInflater layoutInflater;
    private Activity currentContext;
    private XListView listView;
    /**
     * Static, so all instances share one BitmapUtils; every constructor call reassigns it and
     * configures it again through initBitmapUtil.
     */
    private static BitmapUtils bitmapUtils;
    /**
     * This single transparent drawable is the first layer of every fade-in transition.
     */
    private final static ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
            android.graphics.Color.TRANSPARENT);
    public DriverCommentListAdapter(Activity context, List<Order> list, XListView listView) {
        currentContext = context;
        this.listView = listView;
        this.list = list;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must run before any getView call, because getView loads pictures through bitmapUtils.
        initBitmapUtil(context);
    }
    
    private void initBitmapUtil(Context context){
        bitmapUtils = BitmapHelper.getBitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.information_img_failed);
        // RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory of
        // decoded bitmaps but dropping alpha.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // Caps decoded size at a third of the screen in each dimension; a 1080x1920 screen gives
        // 360x640.
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Order entity = list.get(position);
        ViewHolder viewHolder;
        // A recycled view is reused only when it has this id; otherwise a comment row is inflated
        // and all six child views are looked up once.
        if (convertView == null || convertView.getId() != R.id.passenger_comment_list) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.adapter_list_item_comment, null);
            viewHolder.name_icon = (TextView) convertView.findViewById(R.id.name_icon);
            viewHolder.tv_from_address = (TextView) convertView.findViewById(R.id.tv_from_address);
            viewHolder.tv_to_address = (TextView) convertView.findViewById(R.id.tv_to_address);
            viewHolder.content_text = (TextView) convertView.findViewById(R.id.content_text);
            viewHolder.action_img = (ImageView) convertView.findViewById(R.id.action_img);
            viewHolder.passenger_icon = (ImageView) convertView.findViewById(R.id.passenger_icon);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
       
        // Every row's texts and picture name are set from fixed strings here, so all rows show the
        // same content whatever Order sits at this position.
        viewHolder.name_icon.setText("车主：李先生");
        viewHolder.tv_from_address.setText("起始地：晋城市");
        viewHolder.tv_to_address.setText("目的地：晋城市");
        viewHolder.content_text.setText("货主很热情");
        if (CommonUtil.stringIsEmpty("aa")) {
            viewHolder.passenger_icon.setBackgroundResource(R.drawable.information_img_failed);
        } else {
            // The URL is the CUSTOMER_LOGIN service address with an imageName query appended.
            String imgUrl = String.valueOf(Constants.ServiceUrl.CUSTOMER_LOGIN)+"?imageName=aa.jpg";
            // Each bind creates a new callback holding this row's holder; the bitmap goes to the
            // ImageView that is passed back to onLoadCompleted.
            bitmapUtils.display(viewHolder.passenger_icon, imgUrl, new CustomBitmapLoadCallBack(viewHolder));
        }

        convertView.setTag(viewHolder);
        return convertView;
    }
    
    /**
     * 淡入显示图片
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[] {
                        TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap)
                });
        imageView.setImageDrawable(transitionDrawable);
        // Cross-fades from transparent to the bitmap over 500 ms.
        transitionDrawable.startTransition(500);
    }
    
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
        private final ViewHolder holder;
        
        public  CustomBitmapLoadCallBack(ViewHolder holder) {
            this.holder = holder;
        }
        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            // The finished bitmap is shown through the fade-in instead of the base class's
            // handling.
            fadeInDisplay(container, bitmap);
        }
    }


    public class ViewHolder {
        TextView name_icon;
        TextView tv_from_address;
        TextView tv_to_address;
        TextView content_text;
        ImageView action_img;
        ImageView passenger_icon;
    }
    
//    the follow methods is for data update
    public List<Order> getData() {
        return list;
    }
    
    /**
     * Puts data ahead of the current items in its own order; if CommonUtil.listIsEmpty reports it
     * empty, nothing changes and no redraw is requested.
     */
    public void insertData(List<Order> data) {
        if (!CommonUtil.listIsEmpty(data)) {
            list.addAll(0, data);
            notifyDataSetChanged();
        }
    }
    
    public void addMoreData(List<Order> data){
        if(!CommonUtil.listIsEmpty(data)){
            list.addAll(data);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Matches on getId() using equals, removes only the first match, and redraws only when
     * something was removed.
     */
    public void removeData(Order entity) {
        boolean isRemove = false;
        if (!CommonUtil.listIsEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).getId().equals(entity.getId())){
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
