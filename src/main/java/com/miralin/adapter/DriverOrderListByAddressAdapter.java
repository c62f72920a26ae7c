/*
 * Backs a pull-to-refresh list in which each row is one address with its pickup and delivery
 * counts. getView builds the rows from a list that the caller passes in and still shares. Each
 * row's action button starts PostCompleteAllOrderTask, which shows a progress dialog and calls
 * AppContext.CompleteOrderList on a worker thread to finish every order at that address. The task
 * then reports the outcome and, on success, puts the list back into its refreshing state. The task
 * hands its outcome to the UI step through the adapter fields errorCode and appException, which
 * all tasks started by one adapter share.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.DriverOrderCountByAddressResult;
import com.miralin.bean.Result;
import com.miralin.ui.DriverOrderListByAddressActivity;
import com.miralin.utils.BitmapHelper;
import com.miralin.utils.CommonUtil;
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

public class DriverOrderListByAddressAdapter extends BaseAdapter {
    /**
     * Static, so every constructor call reassigns and reconfigures the one field that all
     * instances of this class see.
     */
    private static BitmapUtils bitmapUtils;
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.graphics.Color.TRANSPARENT);

    private Activity currentContext;
    private LayoutInflater layoutInflater;
    private List<DriverOrderCountByAddressResult> list;
    private PullToRefreshListView listView;
    private CustomProgressDialog progressDialog;

    /**
     * Written by the background step: "100" after the server call returns, "200" after it throws.
     * onPostExecute branches on it once doInBackground has finished.
     */
    private String errorCode = "";
    private AppException appException;
    private AppContext appContext = AppContext.getInstance();

    public DriverOrderListByAddressAdapter(Activity context, List<DriverOrderCountByAddressResult> list, PullToRefreshListView listView) {
        this.currentContext = context;
        this.listView = listView;
        this.list = list;
        this.layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        initBitmapUtil(context);
    }

    /**
     * Creates the dialog lazily and reuses it until stopProgressDialog clears the field, so a show
     * after a stop builds a new dialog.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(currentContext);
            progressDialog.setMessage("正在处理，请稍后...");
        }
        progressDialog.show();
    }

    /**
     * Nulling the field lets the next start create a fresh dialog; a call when no dialog exists
     * does nothing.
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Uses the default user icon both while loading and on failure, and RGB_565 for two bytes per
     * pixel without alpha. Caps bitmaps at a third of the screen in each direction, e.g. 360x640
     * on a 1080x1920 screen.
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
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DriverOrderCountByAddressResult entity = list.get(position);

        ViewHolder viewHolder;

        // A recycled row is reused only if its root view carries this id; otherwise a new row is
        // inflated and its child views are looked up once into a fresh holder.
        if (convertView != null && convertView.getId() == R.id.driver_order_address_list) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.driver_address_order_list_item, null);

            viewHolder.tv_order_list_item_address = (TextView) convertView.findViewById(R.id.tv_order_list_item_address);
            viewHolder.tv_order_list_item_from_address = (TextView) convertView.findViewById(R.id.tv_order_list_item_from_address);
            viewHolder.tv_order_list_item_to_address = (TextView) convertView.findViewById(R.id.tv_order_list_item_to_address);
            viewHolder.btn_order_list_item_action = (Button) convertView.findViewById(R.id.btn_order_list_item_action);
            viewHolder.list_item_detail_nav = (LinearLayout) convertView.findViewById(R.id.list_item_detail_nav);
        }

        // Every bind rewrites all texts and listeners, so a recycled row never keeps the previous
        // entity's values; the address is wrapped in red markup and both counts in gray.
        viewHolder.tv_order_list_item_address.setText(Html.fromHtml("<font color=\"red\">" + entity.getAddress() + "</font>"));
        viewHolder.tv_order_list_item_from_address.setText(Html.fromHtml("取货：<font color=\"gray\">" + entity.getStartCount() + "</font>"));
        viewHolder.tv_order_list_item_to_address.setText(Html.fromHtml("送货：<font color=\"gray\">" + entity.getEndCount() + "</font>"));
        viewHolder.btn_order_list_item_action.setText("全部完成");
        // The listener captures this row's entity, so a click acts on the address that was bound
        // last.
        viewHolder.btn_order_list_item_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the server only when there is work to finish: counts of 0 and 0 show a
                // toast, while 2 and 0 start the task.
                if (entity.getStartCount() > 0 || entity.getEndCount() > 0) {
                    new PostCompleteAllOrderTask(entity).execute();
                } else {
                    ToastUtil.showLong(currentContext, "该地址暂无需处理的订单");
                }

            }
        });

        viewHolder.list_item_detail_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same activity for this single address, passing orderStatus "2,3" and
                // the address as extras.
                BasicNameValuePair basicNameValuePair = new BasicNameValuePair("orderStatus", "2,3");
                BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("address", entity.getAddress());

                IntentUtil.start_activity(currentContext, DriverOrderListByAddressActivity.class, basicNameValuePair, basicNameValuePair2);
            }
        });

        // The tag is set on both paths so the next reuse of this view can read the holder back.
        convertView.setTag(viewHolder);

        return convertView;
    }

    public class ViewHolder {
        TextView tv_order_list_item_address;
        TextView tv_order_list_item_from_address;
        TextView tv_order_list_item_to_address;
        Button btn_order_list_item_action;
        LinearLayout list_item_detail_nav;
    }

    /**
     * Cross-fades from a transparent layer to the bitmap over 500 ms instead of swapping the image
     * at once.
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[]{
                        TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap)
                }
        );
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    public List<DriverOrderCountByAddressResult> getData() {
        return list;
    }

    //add data
    public void insertData(List<DriverOrderCountByAddressResult> data) {
        // Prepends, so new entries appear at the top; null or empty input leaves both the list and
        // the view unchanged.
        if (!CommonUtil.listIsEmpty(data)) {
            list.addAll(0, data);
            notifyDataSetChanged();
        }
    }

    public void addMoreData(List<DriverOrderCountByAddressResult> data) {
        // Appends to the end; null or empty input is ignored.
        if (!CommonUtil.listIsEmpty(data)) {
            list.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first entry whose address matches. It does not call notifyDataSetChanged,
     * so the view updates only when something else notifies it; removeData does the same match and
     * also notifies.
     */
    public void deleteData(DriverOrderCountByAddressResult entity) {
        if (!CommonUtil.listIsEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAddress().equals(entity.getAddress())) {
                    list.remove(i);
                    break;
                }
            }
            return;
        }
    }

    public void removeData(DriverOrderCountByAddressResult entity) {
        boolean isRemove = false;
        if (!CommonUtil.listIsEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAddress().equals(entity.getAddress())) {
                    list.remove(i);
                    isRemove = true;
                    break;
                }
            }
        }

        // Redraws only when an entry was actually removed.
        if (isRemove) {
            notifyDataSetChanged();
        }
    }

    /**
     * Ignores loading progress and shows the finished bitmap through fadeInDisplay, drawing into
     * the container the loader passes in.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
        private final ImageView holder;

        public CustomBitmapLoadCallBack(ImageView imageView) {
            holder = imageView;
        }

        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            fadeInDisplay(container, bitmap);
        }
    }

    public class PostCompleteAllOrderTask extends AsyncTask<String, Integer, Result> {
        private DriverOrderCountByAddressResult entity;

        public PostCompleteAllOrderTask(DriverOrderCountByAddressResult entity) {
            this.entity = entity;
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is up for the whole request.
         */
        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected Result doInBackground(String... params) {
            // Starts as an empty Result so the method still returns a non-null value after an
            // exception; onPostExecute then decides by errorCode rather than by this object.
            Result result = new Result();
            // Sends the device id, the stored user phone and this entry's address, off the UI
            // thread.
            try {
                //主要这里，加载一次全部完成
                result = AppContext.CompleteOrderList(appContext, CommonUtil.getDeviceId(appContext), appContext.getProperty("user_phone"), entity.getAddress());
                errorCode = "100";
            } catch (AppException e) {
                appException = e;
                errorCode = "200";
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Result result) {
            // The dialog closes first on every path, failure included.
            stopProgressDialog();

            // Any code other than "100" takes the exception path, which shows appException's own
            // toast.
            if (errorCode.equals("100")) {
                if (result != null) {
                    if (result.isSuccess()) {
                        ToastUtil.showLong(currentContext, "批量完成订单成功");

                        // Waits 500 ms on a handler of the UI thread, then switches the list into
                        // its refreshing state.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setRefreshing(true);
                            }
                        }, 500);

                    } else {
                        ToastUtil.showLong(currentContext, result.getErrorMessage());
                    }
                } else {
                    // Reached only when the server call itself returned null, since the empty
                    // Result was replaced by its return value.
                    ToastUtil.showLong(currentContext, "抢单失败");
                }
            } else {
                appException.makeToast(currentContext);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
