/*
 * Hosts a two-tab home screen that swaps a driver or passenger child fragment into a frame
 * container based on the "userRole" property stored in AppContext. A tab click reads the
 * "is_login" and "user_state" properties to decide between switching tabs directly and showing a
 * confirmation dialog. Confirming the dialog runs PostKaiTongTask, which calls an AppContext
 * service method off the main thread, then on success updates the stored properties and opens the
 * next activity. The dialog, the progress dialog and kaiTongType are shared fields, so the tab
 * click must set kaiTongType before showKaiTongDialog reads it.
 */
package com.miralin.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Driver;
import com.miralin.bean.Result;
import com.miralin.ui.PassengerCertificateActivity;
import com.miralin.ui.PublishActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;

/**
 * Tab container fragment; it also acts as the click listener for both tab labels, and its onClick
 * dispatches by view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener{
    private FrameLayout home_frame_container;
    private TextView home_driver,home_passenger;
    private AppContext appContext;
    private String errorCode = "";
    private Dialog dialog;
    /**
     * Either "driver" or "passenger" once a tab click reaches the dialog path; it picks the dialog
     * text and is handed to the task.
     */
    private String kaiTongType = "";
    /**
     * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so each
     * task run gets a fresh instance.
     */
    private CustomProgressDialog progressDialog;

    private HomeDriverFragment driverFragment = null;
    private HomePassengerFragment passegerFragment = null;
    private String isFromLogin= "false";

    private void initHelper(){
        appContext = AppContext.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // appContext must be set before initView and onStart, since initData and onClick read
        // properties from it.
        initHelper();
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Runs on every start, not only the first, so returning to this fragment replaces the
        // child fragment again from the stored role.
        initData();
        super.onStart();
    }

    private void initView(View rootView) {
        home_frame_container = (FrameLayout) rootView.findViewById(R.id.home_frame_container);
        home_driver = (TextView) rootView.findViewById(R.id.home_driver);
        home_driver.setOnClickListener(this);
        home_passenger = (TextView) rootView.findViewById(R.id.home_passenger);
        home_passenger.setOnClickListener(this);
    }

    /**
     * Builds a new Dialog on each call and keeps it in the shared field so that PostKaiTongTask
     * can dismiss it on success.
     */
    private void showKaiTongDialog() {
            dialog = new Dialog(getActivity(),R.style.custom_dialog);
            dialog.setContentView(R.layout.custom_dialog_layout);
            TextView title = (TextView)dialog.findViewById(R.id.title);
            TextView message = (TextView)dialog.findViewById(R.id.message);
            TextView positiveButton = (TextView)dialog.findViewById(R.id.positiveButton);
            TextView negativeButton = (TextView)dialog.findViewById(R.id.negativeButton);
            // If kaiTongType matches neither value, the title and message keep whatever the layout
            // defines.
            if(kaiTongType.equals("driver")){
                title.setText("开通车主");
                message.setText("您还没有开通车主，确认开通吗？");
            }else if(kaiTongType.equals("passenger")){
                title.setText("开通货主");
                message.setText("您还没有开通货主，确认开通吗？");
            }
            message.setVisibility(View.VISIBLE);
            positiveButton.setText("确认");
            positiveButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Passes the current kaiTongType to the task's constructor, so a later tab
                    // click cannot change what this run sends.
                    new PostKaiTongTask(kaiTongType).execute();
                }
            });
            negativeButton.setText("取消");
            negativeButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
    }

    /**
     * If "userRole" is null or holds any other value, no child fragment is added and both tabs
     * keep their layout colours.
     */
    private void initData() {
        if(appContext.getProperty("userRole") != null && appContext.getProperty("userRole").equals("driver")){
            // The highlighted tab gets the style colour with white text and the other gets the
            // bottom colour with black text; onClick's direct-switch branches repeat this same
            // pairing.
            getChildFragmentManager().beginTransaction().replace(R.id.home_frame_container, new HomeDriverFragment()).commit();
            home_driver.setBackgroundColor(getResources().getColor(R.color.new_basic_style_color));
            home_passenger.setBackgroundColor(getResources().getColor(R.color.new_index_buttom_color));
            home_driver.setTextColor(getResources().getColor(R.color.white));
            home_passenger.setTextColor(getResources().getColor(R.color.black));
        }else if(appContext.getProperty("userRole") != null && appContext.getProperty("userRole").equals("passenger")){
            getChildFragmentManager().beginTransaction().replace(R.id.home_frame_container, new HomePassengerFragment()).commit();
            home_driver.setBackgroundColor(getResources().getColor(R.color.new_index_buttom_color));
            home_passenger.setBackgroundColor(getResources().getColor(R.color.new_basic_style_color));
            home_passenger.setTextColor(getResources().getColor(R.color.white));
            home_driver.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_driver:
                    // Any non-empty "is_login" value other than "false" or "true" leads to the
                    // dialog, whatever "user_state" holds. An empty value or "false" falls through
                    // to the direct switch in the last branch.
                    if(!CommonUtil.stringIsEmpty(appContext.getProperty("is_login")) && !appContext.getProperty("is_login").equals("false") && !appContext.getProperty("is_login").equals("true")){
                        if(!appContext.isNetworkConnected()){
                            ToastUtil.showLong(appContext, R.string.network_not_connected);
                            break;
                        }
                        kaiTongType = "driver";
                        showKaiTongDialog();
                    }else if(!CommonUtil.stringIsEmpty(appContext.getProperty("is_login")) && appContext.getProperty("is_login").equals("true") && (CommonUtil.stringIsEmpty(appContext.getProperty("user_state")) || (!CommonUtil.stringIsEmpty(appContext.getProperty("user_state")) &&
                            !appContext.getProperty("user_state").equals("2") && !appContext.getProperty("user_state").equals("3")))) {
                        if(!appContext.isNetworkConnected()){
                            ToastUtil.showLong(appContext, R.string.network_not_connected);
                            break;
                        }
                        kaiTongType = "driver";
                        showKaiTongDialog();
                    }else {
                        // Storing the role here lets the next initData call in onStart restore
                        // this tab.
                        appContext.setProperty("userRole", "driver");
                        getChildFragmentManager().beginTransaction().replace(R.id.home_frame_container, new HomeDriverFragment()).commit();
                        home_driver.setBackgroundColor(getResources().getColor(R.color.new_basic_style_color));
                        home_passenger.setBackgroundColor(getResources().getColor(R.color.new_index_buttom_color));
                        home_driver.setTextColor(getResources().getColor(R.color.white));
                        home_passenger.setTextColor(getResources().getColor(R.color.black));
                    }
                break;
            case R.id.home_passenger:
                // Same three-way choice as the driver tab, except the state values that skip the
                // dialog are "1" and "3".
                if(!CommonUtil.stringIsEmpty(appContext.getProperty("is_login")) && !appContext.getProperty("is_login").equals("false") && !appContext.getProperty("is_login").equals("true")){
                    if(!appContext.isNetworkConnected()){
                        ToastUtil.showLong(appContext, R.string.network_not_connected);
                        break;
                    }
                    kaiTongType = "passenger";
                    showKaiTongDialog();
                }else if(!CommonUtil.stringIsEmpty(appContext.getProperty("is_login")) && appContext.getProperty("is_login").equals("true") && (CommonUtil.stringIsEmpty(appContext.getProperty("user_state")) || (!CommonUtil.stringIsEmpty(appContext.getProperty("user_state")) &&
                        !appContext.getProperty("user_state").equals("1") && !appContext.getProperty("user_state").equals("3")))) {
                    if(!appContext.isNetworkConnected()){
                        ToastUtil.showLong(appContext, R.string.network_not_connected);
                        break;
                    }
                    kaiTongType = "passenger";
                    showKaiTongDialog();
                }else {
                    appContext.setProperty("userRole", "passenger");
                    getChildFragmentManager().beginTransaction().replace(R.id.home_frame_container, new HomePassengerFragment()).commit();
                    home_driver.setBackgroundColor(getResources().getColor(R.color.new_index_buttom_color));
                    home_passenger.setBackgroundColor(getResources().getColor(R.color.new_basic_style_color));
                    home_passenger.setTextColor(getResources().getColor(R.color.white));
                    home_driver.setTextColor(getResources().getColor(R.color.black));
                }
                break;
        }
    }

    /**
     * Inner (non-static) class, so it reads the fragment's appContext and dialog and writes the
     * fragment's errorCode. It takes no execute parameters; the role comes through the
     * constructor.
     */
    public class PostKaiTongTask extends AsyncTask<String, Integer, Result> {
        private String kaiTongType;
        private String errorCode = "";
        public PostKaiTongTask(String kaiTongType) {
            this.kaiTongType = kaiTongType;
        }

        @Override
        protected Result doInBackground(String... params) {
            // Stays an empty Result if kaiTongType is neither value, and this empty Result is what
            // gets returned.
            Result response =  new Result();
            try {
                Driver driverJsonBody;
                if(kaiTongType.equals("driver")){
                    driverJsonBody = new Driver();
                    // Sends an empty Driver serialised by Gson, together with the device id and
                    // the stored phone number.
                    response = AppContext.UpdateDriverInfo(appContext,CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"),new Gson().toJson(driverJsonBody));
                }else if(kaiTongType.equals("passenger")){
                    response = AppContext.CustomerKaiTong(appContext,CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"));
                }
                // "100" only means neither call threw AppException; whether the server accepted
                // the request is checked later through result.isSuccess().
                errorCode = "100";
            } catch (AppException e) {
                // On AppException, response is still the empty Result created above.
                errorCode = "200";
            }
            return response;
        }



        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the main thread. It first hides the progress dialog, then acts on the outcome
         * code.
         */
        @Override
        protected void onPostExecute(Result result) {
            // Copies the outcome to the fragment's own errorCode field, which otherwise keeps its
            // initial empty value.
            HomeFragment.this.errorCode = errorCode;
            stopProgressDialog();
            if(errorCode.equals("100")){
                // If the call returned but isSuccess() is false, only the progress dialog closes;
                // the confirmation dialog stays open, so the user can confirm again.
                if(result != null && result.isSuccess()){
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    // Setting "user_state" to "3" makes later clicks on either tab take the
                    // direct-switch branch while "is_login" is "true".
                    appContext.setProperty("user_state","3");
                    if(kaiTongType.equals("driver")){
                        appContext.setProperty("userRole","driver");
                        // The activity may already be detached when the background work ends, so
                        // null is checked before navigating.
                        if(getActivity() != null){
                            IntentUtil.start_activity(getActivity(), PublishActivity.class);
                        }
                    }else if(kaiTongType.equals("passenger")){
                        appContext.setProperty("userRole","passenger");
                        if(getActivity() != null){
                            IntentUtil.start_activity(getActivity(), PassengerCertificateActivity.class);
                        }
                    }

                }
            }else if(errorCode.equals("200")){
                // Same detachment check before showing the failure toast.
                if(getActivity() != null){
                    ToastUtil.showLong(getActivity(),"开通失败！");
                }
            }
        }
        @Override
        protected void onPreExecute() {
            // Called on the main thread before doInBackground, so the progress dialog is visible
            // for the whole request.
            startProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }
    private void startProgressDialog(){
        // Reuses an existing dialog if one is still set; otherwise creates it with getActivity()
        // and sets its message.
        if (progressDialog == null){
            progressDialog = CustomProgressDialog.createDialog(getActivity());
            progressDialog.setMessage("正在处理，请稍后...");
        }
        progressDialog.show();
    }
    private void stopProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
            // Clearing the reference makes the next startProgressDialog build a new dialog instead
            // of reshowing a dismissed one.
            progressDialog = null;
        }
    }
}
