/*
 * Collects the vehicle details a driver enters while registering and uploads them before moving to
 * the certificate photo page. The origin, destination and car type come back from
 * PublishPositionActivity and PublishCarSortActivity through onActivityResult, the plate's
 * province prefix comes from a dialog, and the plate number, load weight and length are typed in.
 * The next button checks the fields in a fixed order and then starts PostDriverCarTask, which
 * sends a Driver object as JSON through AppContext.UpdateDriverInfo. After a successful send, the
 * task saves the same values into app properties and opens PublishDriverCertificateActivity. The
 * errorCode field is written on the task's worker thread and read back in onPostExecute, and
 * PostTask and PostDriverCarTask share it.
 */
package com.miralin.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.adapter.CarPrivanceAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.CarPrivance;
import com.miralin.bean.Driver;
import com.miralin.bean.DriverLine;
import com.miralin.bean.Result;
import com.miralin.ui.PublishCarSortActivity;
import com.miralin.ui.PublishDriverCertificateActivity;
import com.miralin.ui.PublishPositionActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

public class DriverPublishFirstFragment extends Fragment implements
        View.OnClickListener {
    /**
     * Each request code has the same value as its response code. onActivityResult branches on the
     * result code and never on the request code, so the launched activity must finish with 100,
     * 200 or 300 for its data to be applied.
     */
    private static final int DRIVERFIRSTREQUESTFROMCODE = 100;
    private static final int DRIVERFIRSTRESPONSEFROMCODE = 100;
    private static final int DRIVERFIRSTREQUESTTOCODE = 200;
    private static final int DRIVERFIRSTRESPONSETOCDOE = 200;
    private static final int CARTYPEREQUESTCODE = 300;
    private static final int CARTYPERESPONSECODE = 300;
    private AppContext appContext;
    private TextView publish_driver_come;
    private TextView publish_driver_go;
    private TextView publish_driver_car_sort;
    private EditText publish_driver_carnumber;
    private EditText publish_driver_car_length;
    private EditText publish_driver_car_weight;
    private CustomProgressDialog progressDialog;
    private Button publish_driver_next;
    private TextView home_driver_after;
    private TextView home_driver_now;
    private CheckBox cb_wangfan;
    /**
     * The origin and destination addresses and cities are set only in onActivityResult; they stay
     * null until the user picks a place.
     */
    private String toAddress;
    private String fromAddress;
    private String fromCity;
    private String toCity;
    private TextView publish_driver_car_provice;
    private String userCarPrivance;
    /**
     * All three values come back from PublishCarSortActivity; only carBland is shown on screen.
     */
    private String carSeries,carBland,carColor;
    /**
     * "100" means the last upload returned without an AppException and "200" means it threw one;
     * onPostExecute reads it to choose the follow-up.
     */
    private String errorCode = "100";

    /**
     * 初始化辅助工具等
     */
    private void initHelper() {
        // Runs from onCreateView before initView, so appContext is already set when the view's
        // listeners and dialogs need it.
        appContext = AppContext.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 初始化帮助类
        initHelper();
        // 获取布局
        View rootView = inflater.inflate(
                R.layout.fragment_driver_publish_first, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * initData runs on every start of the fragment, before super.onStart.
     */
    @Override
    public void onStart() {
        // 初始化数据
        initData();
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page view that onResume started under the same page name, so the two
        // calls stay paired.
        MobclickAgent.onPageEnd("车主注册填写车辆信息页");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("车主注册填写车辆信息页");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 100 carries the origin; the searchAddress extra is shown in the field
        // and the city is kept for PostTask.
        if (resultCode == DRIVERFIRSTRESPONSEFROMCODE) {
            fromAddress = data.getStringExtra("searchAddress");
            fromCity = data.getStringExtra("city");
            //设置发货地
            publish_driver_come.setText(fromAddress);
        } else if (resultCode == DRIVERFIRSTRESPONSETOCDOE) {
            toAddress = data.getStringExtra("searchAddress");
            toCity = data.getStringExtra("city");
            //设置目的地
            publish_driver_go.setText(toAddress);
        }else if (resultCode == CARTYPERESPONSECODE) {
            // The car brand becomes the text of publish_driver_car_sort, which the next-button
            // check and the upload both read as the car type.
            carBland = data.getStringExtra("carBland");
            carSeries = data.getStringExtra("carSeries");
            carColor = data.getStringExtra("carColor");
            //设置车品牌
            publish_driver_car_sort.setText(carBland);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Kept as a field so the item and cancel listeners can dismiss it; each call to
     * showCarPrivanceDialog replaces it with a new dialog.
     */
    private Dialog dialog;

    /**
     * Lists every province from AppContext.getAllCarPrivance; tapping one writes its simple name
     * into publish_driver_car_provice, which later becomes the plate prefix.
     */
    private void showCarPrivanceDialog(String userCarPrivance) {
        dialog = new Dialog(getActivity(), R.style.custom_dialog);
        dialog.setContentView(R.layout.customer_dialog_car_privance);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView negativeButton = (TextView) dialog
                .findViewById(R.id.negativeButton);
        ListView dialog_car_privance_list = (ListView) dialog
                .findViewById(R.id.dialog_car_privance_list);
        CarPrivanceAdapter adapter = new CarPrivanceAdapter(appContext,
                AppContext.getAllCarPrivance(), dialog_car_privance_list);
        dialog_car_privance_list.setAdapter(adapter);
        dialog_car_privance_list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The tapped position indexes the same list that was given to the adapter,
                        // so both must keep the same order for the right province to be chosen.
                        CarPrivance entity = AppContext.getAllCarPrivance().get(
                                position);
                        if (entity != null) {
                            publish_driver_car_provice.setText(entity
                                    .getSimpleName());
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                    }
                });

        title.setText("车牌选择");
        negativeButton.setText("取消");
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Looks up the form views; the next button, origin, destination, car type and province views
     * all send their clicks to onClick.
     */
    private void initView(View rootView) {
        publish_driver_next = (Button) rootView
                .findViewById(R.id.publish_driver_next);
        publish_driver_next.setOnClickListener(this);
        // 发货地
        publish_driver_come = (TextView) rootView
                .findViewById(R.id.publish_driver_come);
        publish_driver_come.setOnClickListener(this);
        // 目的地
        publish_driver_go = (TextView) rootView
                .findViewById(R.id.publish_driver_go);
        publish_driver_go.setOnClickListener(this);
        // 车型
        publish_driver_car_sort = (TextView) rootView
                .findViewById(R.id.publish_driver_car_sort);
        publish_driver_car_sort.setOnClickListener(this);
        // 车牌号
        publish_driver_carnumber = (EditText) rootView
                .findViewById(R.id.publish_driver_carnumber);
        // 车长
        publish_driver_car_length = (EditText) rootView
                .findViewById(R.id.publish_driver_car_length);
        // 车载重
        publish_driver_car_weight = (EditText) rootView
                .findViewById(R.id.publish_driver_car_weight);
        // The checkbox is read only by PostTask to set the line's return flag.
        cb_wangfan = (CheckBox) rootView.findViewById(R.id.cb_wangfan);

        publish_driver_car_provice = (TextView) rootView
                .findViewById(R.id.publish_driver_car_provice);
        publish_driver_car_provice.setOnClickListener(this);

    }

    private void initData() {

    }

    /**
     * 功能描述：上传车主线路信息
     */
    public class PostTask extends AsyncTask<String, Integer, Result> {

        /**
         * Builds a DriverLine from the origin and destination chosen earlier and uploads it as
         * JSON for the phone number stored in app properties.
         */
        @Override
        protected Result doInBackground(String... params) {
            // 声明返回值
            Result response = new Result();
            DriverLine driverLine = new DriverLine();
            driverLine.setStartCityName(fromCity);
            driverLine.setStartName(fromAddress);
            driverLine.setEndCityName(toCity);
            driverLine.setEndName(toAddress);
            // A checked box sends 1 and an unchecked one sends 0.
            if (cb_wangfan.isChecked()) {
                driverLine.setReturnAble(1);
            } else {
                driverLine.setReturnAble(0);
            }
            driverLine.setIsEnabled(1);
            try {
                // The response is replaced only if CombineLine returns; on an AppException the
                // empty Result made above is returned and errorCode is set to "200".
                response = AppContext.CombineLine(appContext,
                        CommonUtil.getDeviceId(appContext),
                        appContext.getProperty("user_phone"), new Gson()
                                .toJson(driverLine));
                errorCode = "100";
            } catch (AppException e) {
                // 标记请求失败
                errorCode = "200";
            }
            return response;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Result result) {
            // 关闭对话框
            stopProgressDialog();
            // If the fragment is no longer attached there is no activity for a toast or a new
            // page, so the result is dropped.
            if (getActivity() == null) {
                return;
            }
            // 这里根据返回值，进行不同的后续操作
            if (errorCode.equals("100")) {
                // 处理正常返回结果
                if (result != null) {
                    if (result.isSuccess()) {
                        // 启动车主认证照片上传页面
                        IntentUtil.start_activity(getActivity(),
                                PublishDriverCertificateActivity.class);

                    }
                }

            } else if (errorCode.equals("200")) {
                // 处理异常结果
                ToastUtil.showLong(getActivity(), "与服务器通信失败！");
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress dialog on the UI thread before the upload; onPostExecute closes
            // it first thing.
            startProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

    }

    /**
     * 显示进度对话框
     */
    private void startProgressDialog() {
        // The dialog is created lazily; stopProgressDialog clears the field, so the next call
        // builds a new one.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(getActivity());
            progressDialog.setMessage("正在处理，请稍后...");
        }

        progressDialog.show();
    }

    /**
     * 关闭进度对话框
     */
    private void stopProgressDialog() {
        // Setting the field to null lets startProgressDialog build a fresh dialog the next time it
        // is called.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 功能描述：保存车主基本信息车型、车牌号、车载重、车长
     */
    private void saveDriverData() {
        // 保存车型
        appContext.setProperty("driver_register_car_cattype",
                publish_driver_car_sort.getText().toString().trim());
        // 保存车牌号（省份简称加号码）
        appContext.setProperty(
                "driver_register_car_carnumber",
                publish_driver_car_provice.getText().toString()
                        + publish_driver_carnumber.getText().toString().trim());
        // 保存车载重
        appContext.setProperty("driver_register_car_carweight",
                publish_driver_car_weight.getText().toString().trim());
        // 保存车长
        appContext.setProperty("driver_register_car_carlength",
                publish_driver_car_length.getText().toString().trim());

    }

    @Override
    public void onClick(View v) {
        // The view id decides the action: the two place fields and the car type each open a picker
        // activity for a result, the province field opens the dialog, and the next button
        // validates and uploads.
        switch (v.getId()) {
            case R.id.publish_driver_come:// 出发地选择
                Intent fromintent = new Intent(getActivity(),
                        PublishPositionActivity.class);
                fromintent.putExtra("fromActivity", "publishfrom");
                startActivityForResult(fromintent, DRIVERFIRSTREQUESTFROMCODE);
                break;
            case R.id.publish_driver_go:// 目的地选择
                Intent tointent = new Intent(getActivity(),
                        PublishPositionActivity.class);
                tointent.putExtra("fromActivity", "publishto");
                startActivityForResult(tointent, DRIVERFIRSTREQUESTTOCODE);
                break;
            case R.id.publish_driver_next:// 下一步
                // The checks run in order (car type, plate present, plate format through isChePai,
                // plate length, weight, length), and the first failure shows a toast and returns
                // without uploading.
                if (CommonUtil.stringIsEmpty(publish_driver_car_sort.getText()
                        .toString().trim())) {
                    ToastUtil.showLong(getActivity(), "请选择车型");
                    return;
                }
                if (CommonUtil.stringIsEmpty(publish_driver_carnumber.getText()
                        .toString().trim())) {
                    ToastUtil.showLong(getActivity(), "请输入车牌号");
                    return;
                }
                if (!CommonUtil.stringIsEmpty(publish_driver_carnumber.getText()
                        .toString().trim())) {
                    if (!CommonUtil.isChePai(publish_driver_carnumber.getText()
                            .toString().trim())) {
                        ToastUtil.showLong(getActivity(), "请输入正确的车牌");
                        return;
                    }
                }
                // The typed part must be exactly six characters once trimmed; for example "A12345"
                // passes and "A1234" gets the six-digit toast. The province prefix is added later
                // and is not counted.
                if (publish_driver_carnumber.getText().toString().trim()
                        .length() > 6
                        || publish_driver_carnumber.getText().toString().trim()
                        .length() < 6) {
                    ToastUtil.showLong(getActivity(), "请输入6位车牌号");
                    return;
                }
                if (CommonUtil.stringIsEmpty(publish_driver_car_weight
                        .getText().toString().trim())) {
                    ToastUtil.showLong(getActivity(), "请输入车辆载重量");
                    return;
                }
                if (CommonUtil.stringIsEmpty(publish_driver_car_length
                        .getText().toString().trim())) {
                    ToastUtil.showLong(getActivity(), "请输入车辆长度");
                    return;
                }

                // 车主注册填写车辆信息上传接口
                new PostDriverCarTask().execute();


                break;
            case R.id.publish_driver_car_sort://车型
                Intent carintent = new Intent(getActivity(),
                        PublishCarSortActivity.class);
                // The "from" extra tells PublishCarSortActivity which caller started it; the car
                // type returns with result code 300.
                carintent.putExtra("from","publishFrist");
                startActivityForResult(carintent, CARTYPEREQUESTCODE);

                break;
            case R.id.publish_driver_car_provice:
                // The field is passed in, but the dialog's content comes from
                // AppContext.getAllCarPrivance.
                showCarPrivanceDialog(userCarPrivance);
                break;
            default:
                break;
        }
    }

    /**
     * 车主注册填写车辆资料task
     */
    public class PostDriverCarTask extends AsyncTask<String, Integer, Result> {

        /**
         * Collects the car type, full plate, weight and length from the form and sends them as
         * Driver JSON for the phone number stored in app properties.
         */
        @Override
        protected Result doInBackground(String... params) {
            // 声明返回值
            Result response = new Result();
            Driver driver = new Driver();
            driver.setCheXing(publish_driver_car_sort.getText().toString().trim());
            // The full plate is the chosen province name followed by the trimmed number, for
            // example a one-character prefix plus "A12345".
            driver.setChePai(publish_driver_car_provice.getText().toString()
                    + publish_driver_carnumber.getText().toString().trim());
            driver.setCheWeight(publish_driver_car_weight.getText().toString().trim());
            driver.setCheChang(publish_driver_car_length.getText().toString().trim());
            try {
                // saveDriverData runs only when UpdateDriverInfo returns without throwing. It runs
                // even if the returned Result is not a success, and on an exception it is skipped
                // and errorCode becomes "200".
                response = AppContext.UpdateDriverInfo(
                        appContext,
                        CommonUtil.getDeviceId(appContext),
                        appContext.getProperty("user_phone"),
                        new Gson().toJson(driver));
                saveDriverData();
                errorCode = "100";
            } catch (AppException e) {
                // 标记请求失败
                errorCode = "200";
            }
            return response;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Result result) {
            // A detached fragment has no activity, so nothing is shown and no page is opened.
            if (getActivity() == null) {
                return;
            }
            // 这里根据返回值，进行不同的后续操作
            if (errorCode.equals("100")) {
                // 处理正常返回结果
                if (result != null) {
                    if (result.isSuccess()) {
                        // 启动车主认证照片上传页面
                        IntentUtil.start_activity(getActivity(),
                                PublishDriverCertificateActivity.class);
                    }
                }

            } else if (errorCode.equals("200")) {
                // 处理异常结果
                ToastUtil.showLong(getActivity(), "提交车主相关信息失败！");
            }
        }

        /**
         * No progress dialog is shown for this upload, unlike PostTask.
         */
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

    }
}
