/*
 * Lists candidate drivers for one order and lets the user pick one; each row shows a name with
 * honorific, an avatar, a phone number and a vehicle type. Picking runs PostEnsureOrderDriverTask,
 * which shows a progress dialog and sends the order number and the chosen driver's id through
 * AppContext.customerEnsureProcessOrderDriver on a worker thread. On success it closes the current
 * activity and opens PassengerNewOrderListActivity with orderStatus "0". The background step hands
 * its outcome to onPostExecute through errorCode and appException, which every task this adapter
 * starts shares. showNavDialog builds a yes/no dialog whose two buttons both lead to that same
 * list.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Result;
import com.miralin.bean.User;
import com.miralin.config.Constants;
import com.miralin.ui.DriverUserCenterInforViewActivity;
import com.miralin.ui.PassengerNewOrderListActivity;
import com.miralin.utils.BitmapHelper;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DriverSelectAdapter extends BaseAdapter {
    /**
     * Static, so each constructor reassigns and reconfigures the one field shared by all instances
     * of this class.
     */
    private static BitmapUtils bitmapUtils;
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

    private Activity currentContext;
    private LayoutInflater layoutInflater;
    private List<User> list;
    private CustomProgressDialog progressDialog;
    private ListView listView;

    /**
     * "100" after the server call returns, "200" after it throws; read in onPostExecute.
     */
    private String errorCode = "";
    private AppException appException;
    private AppContext appContext = AppContext.getInstance();

    private Dialog dialog;
    /**
     * The order that every select button in this list acts on, fixed at construction.
     */
    private String orderNumber;

    public DriverSelectAdapter(Activity context, List<User> list, ListView listView, String orderNumber) {
        this.currentContext = context;
        this.listView = listView;
        this.list = list;
        this.orderNumber = orderNumber;
        this.layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        initBitmapUtil(context);
    }

    /**
     * Uses the default user icon while loading and on failure, and RGB_565 at two bytes per pixel.
     * Caps bitmaps at a third of the screen per side, e.g. 360x640 on a 1080x1920 screen.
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
        // The position serves as the id, so ids move when entries are added or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User entity = list.get(position);
        ViewHolder viewHolder;

        // Reuses a recycled row only when its root view has this id; otherwise it inflates a new
        // row and caches its child views in a fresh holder.
        if (convertView != null && convertView.getId() == R.id.driver_select_list) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.driver_select_item, null);
            viewHolder.tv_driver_user_name = (TextView) convertView.findViewById(R.id.tv_driver_user_name);
            viewHolder.iv_driver_user_icon = (ImageView) convertView.findViewById(R.id.iv_driver_user_icon);

            viewHolder.item_chexing = (TextView) convertView.findViewById(R.id.item_chexing);
            viewHolder.item_chepai = (TextView) convertView.findViewById(R.id.item_chepai);
            viewHolder.select_driver = (Button) convertView.findViewById(R.id.select_driver);
        }

        // Gender 1 picks the first honorific and every other value the second, so an unset or
        // unknown gender shows the second.
        viewHolder.tv_driver_user_name.setText(new StringBuilder("车主：").append(entity.getUserName()).append(entity.getGender() == 1 ? "先生" : "女士").toString());

        // Builds the avatar URL from the image host and the user id, e.g. id 42 gives HOST_IMAGE +
        // "/42/0.jpg". bitmapUtils shows the defaults from initBitmapUtil while the image loads or
        // if it fails.
        bitmapUtils.display(viewHolder.iv_driver_user_icon, new StringBuilder(String.valueOf(Constants.ServiceUrl.HOST_IMAGE)).append("/").append(entity.getId()).append("/0.jpg").toString());

        // item_chexing holds the phone line; an empty phone shows placeholder text instead.
        if (!CommonUtil.stringIsEmpty(entity.getPhoneNumber())) {
            viewHolder.item_chexing.setText("电话：" + entity.getPhoneNumber());
        } else {
            viewHolder.item_chexing.setText("电话：尚未填写");
        }

        // The vehicle type comes from the nested driver info; a missing info object and an empty
        // value both show the placeholder.
        if (entity.getDiverInfo() != null && !CommonUtil.stringIsEmpty(entity.getDiverInfo().getCheXing())) {
            viewHolder.item_chepai.setText("车型：" + entity.getDiverInfo().getCheXing());
        } else {
            viewHolder.item_chepai.setText("车型：尚未填写");
        }

        // Captured as finals for the listeners below. driverId is null when the user has no driver
        // info, and that null goes to the task unchanged.
        final String driverId = entity.getDiverInfo() != null ? entity.getDiverInfo().getId() : null;
        final String driverPhone = entity.getPhoneNumber();
        // Tapping the avatar opens the driver's profile page, keyed by phone number.
        viewHolder.iv_driver_user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userPhone", driverPhone);
                IntentUtil.start_activity(currentContext, DriverUserCenterInforViewActivity.class, basicNameValuePair);
            }
        });

        viewHolder.select_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks connectivity first; when offline it only shows a toast and sends no
                // request.
                if (appContext.isNetworkConnected()) {
                    new PostEnsureOrderDriverTask(orderNumber, driverId).execute();
                } else {
                    ToastUtil.showLong(currentContext, R.string.network_not_connected);
                }
            }
        });

        // Set on both paths so the next reuse of this view can read the holder back.
        convertView.setTag(viewHolder);
        return convertView;
    }

    public class ViewHolder {
        TextView tv_driver_user_name;
        ImageView iv_driver_user_icon;
        TextView item_chexing;
        TextView item_chepai;
        Button select_driver;
    }

    /**
     * Cross-fades from transparent to the loaded bitmap over 500 ms.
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

    /**
     * Builds a new dialog and replaces the field on each call. Both buttons finish the current
     * activity and open PassengerNewOrderListActivity with orderStatus "0"; only the negative
     * button dismisses the dialog first.
     */
    private void showNavDialog() {
        dialog = new Dialog(currentContext, R.style.custom_dialog);
        dialog.setContentView(R.layout.custom_dialog_layout);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView message = (TextView) dialog.findViewById(R.id.message);
        TextView positiveButton = (TextView) dialog.findViewById(R.id.positiveButton);
        TextView negativeButton = (TextView) dialog.findViewById(R.id.negativeButton);

        title.setText("信息提示");
        message.setText("是否前往订单处理进行处理？");
        message.setVisibility(View.VISIBLE);

        positiveButton.setText("是");
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() only schedules the close, so currentContext can still start the next
                // activity on the following line.
                currentContext.finish();

                BasicNameValuePair basicNameValuePair = new BasicNameValuePair("orderStatus", "0");
                IntentUtil.start_activity(currentContext, PassengerNewOrderListActivity.class, basicNameValuePair);
            }
        });

        negativeButton.setText("否");
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null)
                    dialog.dismiss();

                currentContext.finish();
                BasicNameValuePair basicNameValuePair = new BasicNameValuePair("orderStatus", "0");
                IntentUtil.start_activity(currentContext, PassengerNewOrderListActivity.class, basicNameValuePair);
            }
        });
        dialog.show();
    }

    /**
     * Lazily creates the dialog and reuses it until stopProgressDialog clears the field.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(currentContext);
            progressDialog.setMessage("正在处理，请稍后...");
        }
        progressDialog.show();
    }

    /**
     * Nulling the field makes the next start build a fresh dialog; the call does nothing when no
     * dialog exists.
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    public List<User> getData() {
        return list;
    }

    //add data
    public void insertData(List<User> data) {
        // Prepends so new drivers show at the top; null or empty input changes nothing.
        if (!CommonUtil.listIsEmpty(data)) {
            list.addAll(0, data);
            notifyDataSetChanged();
        }
    }

    public void addMoreData(List<User> data) {
        // Appends to the end; null or empty input is ignored.
        if (!CommonUtil.listIsEmpty(data)) {
            list.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first user whose id equals the given one, and notifies the view only when
     * such a user was found.
     */
    public void removeData(User entity) {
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

        if (isRemove)
            notifyDataSetChanged();
    }

    /**
     * Skips progress updates and fades the finished bitmap into the container the loader passes
     * in.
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

    public class PostEnsureOrderDriverTask extends AsyncTask<String, Integer, Result> {
        /**
         * Shadows the adapter's field of the same name; getView passes in the adapter's own value,
         * so the two match.
         */
        private String orderNumber;
        private String driverId;

        public PostEnsureOrderDriverTask(String orderNumber, String driverId) {
            this.orderNumber = orderNumber;
            this.driverId = driverId;
        }

        /**
         * Runs on the UI thread before the request, so the dialog covers the whole call.
         */
        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected Result doInBackground(String... params) {
            // Starts as an empty Result so an exception still yields a non-null return;
            // onPostExecute relies on errorCode for that case.
            Result result = new Result();
            try {
                // Sends the device id, the stored user phone, the order number and the driver id,
                // off the UI thread.
                result = AppContext.customerEnsureProcessOrderDriver(appContext, CommonUtil.getDeviceId(appContext), appContext.getProperty("user_phone"), orderNumber, driverId);
                errorCode = "100";
            } catch (AppException e) {
                errorCode = "200";
                appException = e;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Result result) {
            // The dialog closes first on every path.
            stopProgressDialog();

            if (errorCode.equals("100")) {
                if (result != null) {
                    // On success the activity is finished before the order list opens; as above,
                    // finish() only schedules the close, so currentContext can still start the
                    // activity.
                    if (result.isSuccess()) {
                        ToastUtil.showLong(currentContext, "选择车主成功");
                        currentContext.finish();

                        BasicNameValuePair basicNameValuePair = new BasicNameValuePair("orderStatus", "0");
                        IntentUtil.start_activity(currentContext, PassengerNewOrderListActivity.class, basicNameValuePair);

                    } else {
                        // The server's own error text follows the fixed failure prefix.
                        ToastUtil.showLong(currentContext, "选择车主失败：" + result.getErrorMessage());
                    }
                } else {
                    // Reached only when the server call itself returned null.
                    ToastUtil.showLong(currentContext, "选择车主失败");
                }
            } else if (errorCode.equals("200")) {
                // Reached only for code "200"; any other code, such as the initial empty one,
                // shows no message.
                appException.makeToast(currentContext);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
