/*
 * Runs a phone-number and SMS-code sign-in screen whose server calls are chosen by the stored
 * "userRole" property, "driver" or "passenger". Tapping get-code validates the number, starts
 * PostSendValidTask and a 60-second button countdown. Tapping login validates the input and starts
 * PostUserInfoTask, which on success stores session properties and chains PostTask (profile fetch)
 * and then PostUpdateUserIdTask, whose completion opens AppMainActivity. A server reply of 101
 * instead sends the user to a role-specific publish screen with the entered phone and code. The
 * tasks signal failure through the shared errorCode field, three of them keep the caught
 * AppException in appException, and an SMS receiver registered in onStart fills the code box.
 */
package com.miralin.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.app.FileHelper;
import com.miralin.app.SMSBroadcastReceiver;
import com.miralin.bean.LoginResult;
import com.miralin.bean.User;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

//用户登录界面
public class UserLoginActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private AppContext appContext;
    private Intent currentIntent;
    private User user;
    private LinearLayout login_close_layout; // 关闭登录界面
    private EditText code;
    private ImageView close_page, login_icon;
    private EditText phone_login;
    private Button get_code, login_btn;
    private TextView clear_phone_number; // 点击清除输入的手机号码
    private Intent intent;

    /**
     * At most one live countdown: getCodeSecond and reInitGeCode cancel the old one, and onDestroy
     * also nulls it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Phone captured at the last login or get-code click; initUserInfo and PostTask store it as
     * the user_phone property.
     */
    private String userTel = "";
    private String userCode = "";
    /**
     * Shared by all four AsyncTasks: "100" means the last background call returned without an
     * AppException, and "200" means it threw or, in PostUpdateUserIdTask, was skipped. Three of
     * the four onPostExecute methods read it to pick their branch.
     */
    private String errorCode = "100"; // 错误提示
    private String fromActivityClass = "AppMainActivity";


    /**
     * Seconds shown on the get-code button; getCodeSecond resets it to 60 and each timer tick
     * lowers it by one.
     */
    private int secondTotal = 60;
    private String userInputPhone;
    private String userInputCode;

    private CustomProgressDialog progressDialog;
    /**
     * Exception from the latest failing task, shown by onPostExecute when errorCode is "200".
     */
    private AppException appException;

    /**
     * Contents of login.txt read in onStart; "-1" when reading fails, and "1" stops the device
     * number from being prefilled.
     */
    private String readResult = "0";
    /**
     * Replaced in each onStart and unregistered in onDestroy.
     */
    private SMSBroadcastReceiver smsBroadcastReceiver;
    /**
     * Standard platform broadcast action for an incoming SMS, used as the receiver's filter.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        currentIntent = getIntent();
        appContext = AppContext.getInstance();
        appContext.addActivity(this);
        // Either extra may be absent, which leaves the field null.
        userInputPhone = getIntent().getStringExtra("userInputPhone");
        userInputCode = getIntent().getStringExtra("userInputCode");
        initView(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Analytics page timing: onPageStart here pairs with onPageEnd in onPause under the same
        // page name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("用户登录页");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (returns true) and routed through the base class's
        // defaultFinish instead of the platform's default back handling; other keys fall through
        // to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                defaultFinish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("用户登录页");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onStart. The timer is cancelled and dropped so no
        // later tick or finish callback touches the button after destruction.
        unregisterReceiver(smsBroadcastReceiver);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    /**
     * Looks up the views and makes this activity the click listener for close, get-code, login,
     * clear and the close layout, so every click lands in onClick's switch on the view id.
     */
    private void initView(Bundle savedInstanceState) {
        close_page = (ImageView) findViewById(R.id.close_page);
        close_page.setOnClickListener(this); // 绑定监听者
        login_icon = (ImageView) findViewById(R.id.login_icon);
        phone_login = (EditText) findViewById(R.id.phone_login);
        code = (EditText) findViewById(R.id.code);
        get_code = (Button) findViewById(R.id.get_code);
        get_code.setOnClickListener(this); // 绑定监听者
        login_btn = (Button) findViewById(R.id.login);
        login_btn.setOnClickListener(this); // 绑定监听者
        clear_phone_number = (TextView) findViewById(R.id.clear_phone_number);
        clear_phone_number.setOnClickListener(this);


        login_close_layout = (LinearLayout) findViewById(R.id.login_close_layout);
        login_close_layout.setOnClickListener(this); // 绑定监听者

    }


    protected void onStart() {
        super.onStart();
        initData();

        try {
            // Reads <external storage>/CountryTrack/login.txt. Any exception, including a missing
            // file, gives "-1", which still allows prefill since only "1" blocks it.
            readResult = FileHelper.readFile(FileHelper.getSDPATH() + "/"
                    + "CountryTrack" + "/login.txt");
        } catch (Exception e) {
            readResult = "-1";
        }

        // Prefill rule: the device number must be longer than 3 characters, and if it is longer
        // than 11 its first 3 are dropped, so a 14-character value keeps its last 11. It is shown
        // only when it passes isMobileNumber and readResult is not "1".
        String phoneNumber = CommonUtil.getPhoneNumber(appContext);
        if (!CommonUtil.stringIsEmpty(phoneNumber) && phoneNumber.length() > 3) {
            if(phoneNumber.length() >11) {
                phoneNumber = phoneNumber.substring(3);
            }
            if (CommonUtil.isMobileNumber(phoneNumber) && !readResult.equals("1")) {
                phone_login.setText(phoneNumber);
            }
        }

        // onStart can run many times, so the previous receiver is unregistered before a new one is
        // made and only one stays registered.
        if (smsBroadcastReceiver != null) {
            unregisterReceiver(smsBroadcastReceiver);
        }
        smsBroadcastReceiver = new SMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(
                ACTION);
        // Largest int value, used as the filter priority.
        intentFilter.setPriority(2147483647);
        registerReceiver(smsBroadcastReceiver, intentFilter);
        // The listener is attached after registration; the string the receiver passes is written
        // straight into the code field, replacing anything typed.
        smsBroadcastReceiver
                .setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
                    @Override
                    public void onReceived(String message) {
                        code.setText(message);
                    }
                });
    }


    private void initData() {
    }

    /**
     * Saves login-session properties in AppContext. The phone (userTel from the login click),
     * is_login "true" and user_state are always written. Key, key expiry, user id and address are
     * written only when non-empty, so an empty value keeps whatever was stored before.
     */
    private void initUserInfo(String PK, String PKOverDate, int userState,
                              String userID, String realAddress) {
        appContext.setProperty("user_phone", userTel);
        if (!CommonUtil.stringIsEmpty(PK))
            appContext.setProperty("user_pk", PK);

        if (!CommonUtil.stringIsEmpty(PKOverDate))
            appContext.setProperty("user_pkoverdate", PKOverDate);

        appContext.setProperty("is_login", "true");
        appContext.setProperty("user_state", String.valueOf(userState));

        if (!CommonUtil.stringIsEmpty(userID)) {
            appContext.setProperty("user_id", userID);
        }
        if (!CommonUtil.stringIsEmpty(realAddress)) {
            appContext.setProperty("user_realAddress", realAddress);
        }
    }

    /**
     * Any running timer is cancelled first so two timers never drive the button. The timer runs
     * 60000 ms with 1000 ms ticks. Because onTick lowers the count before displaying it, the first
     * tick shows 59 plus the "again" text. The button stays disabled until onFinish restores the
     * red get-code label.
     */
    private void getCodeSecond() {
        secondTotal = 60;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onFinish() {
                get_code.setText(getResources()
                        .getString(R.string.get_verify_code));
                get_code.setTextColor(getResources().getColor(R.color.red));
                get_code.setEnabled(true);

            }

            @Override
            public void onTick(long arg0) {
                // The label follows the number of ticks delivered, not the remaining-millis
                // argument.
                secondTotal = secondTotal - 1;
                get_code.setEnabled(false);
                get_code.setTextColor(getResources().getColor(R.color.e));
                get_code.setText(secondTotal
                        + getResources().getString(R.string.get_verify_code_again));

            }
        };
        countDownTimer.start();
    }

    /**
     * Used when the send request fails: stops the countdown and re-enables the button at once so
     * the user can ask again. secondTotal is left as is because getCodeSecond resets it.
     */
    private void reInitGeCode() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        get_code.setText(getResources().getString(R.string.get_verify_code));
        get_code.setTextColor(getResources().getColor(R.color.red));
        get_code.setEnabled(true);

    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_page: // 关闭
                defaultFinish();
                break;
            case R.id.login: // 登录
                // The number is saved to the "phoneNumber" preferences under "userTel" before
                // validation, so a number rejected below is still stored; commit writes
                // synchronously.
                userTel = phone_login.getText().toString();
                SharedPreferences mySharedPreferences = getSharedPreferences(
                        "phoneNumber", MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putString("userTel", userTel);
                editor.commit();
                userCode = code.getText().toString();
                // Checks run in order: empty phone, malformed phone, then empty code. The first
                // failure shows a toast and returns without starting a task; only emptiness of the
                // code is checked.
                if (CommonUtil.stringIsEmpty(userTel)) {
                    ToastUtil.showLong(getApplicationContext(), "请输入手机号");
                    return;
                } else if (!CommonUtil.stringIsEmpty(userTel)
                        && !CommonUtil.isMobileNumber(userTel)) {
                    ToastUtil
                            .showLong(getApplicationContext(), "请输入正确的手机号");
                    return;
                } else if (CommonUtil.stringIsEmpty(userCode)) {
                    ToastUtil.showLong(getApplicationContext(), "请输入六位验证码");
                    return;
                }

                // PostUserInfoTask reads the phone and code from the fields again, trimmed, when
                // it runs.
                new PostUserInfoTask().execute();
                break;
            case R.id.get_code: // 获取验证码
                // Trimmed here, then captured by PostSendValidTask's constructor, so later edits
                // to the field do not change the number sent.
                userTel = phone_login.getText().toString().trim();
                if (CommonUtil.stringIsEmpty(userTel)) {
                    ToastUtil.showLong(getApplicationContext(), "请输入手机号");
                    return;
                } else if (!CommonUtil.stringIsEmpty(userTel)
                        && !CommonUtil.isMobileNumber(userTel)) {
                    ToastUtil
                            .showLong(getApplicationContext(), "请输入正确的手机号");
                    return;
                }

                // The countdown starts right after the request is queued, without waiting for the
                // response; PostSendValidTask's failure paths undo it through reInitGeCode.
                new PostSendValidTask(userTel).execute();
                getCodeSecond();
                break;
            case R.id.login_close_layout:// 登录界面关闭
                defaultFinish();
                break;
            case R.id.login_icon: // 更换头像
                IntentUtil.start_activity(this, UserPhotoActivity.class);
                break;
            case R.id.clear_phone_number: // 清除输入的手机号码
                phone_login.setText("");
                break;
        }
    }

    /**
     * Creates the dialog on first use. stopProgressDialog dismisses and discards it, so each start
     * after a stop builds a new one.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在处理，请稍后...");
        }

        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Sends the login request for the current role in the background. On the UI thread it then
     * reports an error, redirects an unregistered user, or stores the session and chains PostTask.
     */
    public class PostUserInfoTask extends
            AsyncTask<String, Integer, com.miralin.bean.Result> {
        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected com.miralin.bean.Result doInBackground(
                String... params) {
            com.miralin.bean.Result response = new com.miralin.bean.Result();
            try {
                // Reset before the call so a "200" left by an earlier task does not carry over; an
                // AppException sets it back to "200".
                errorCode = "100";

                // If userRole is empty or is neither "driver" nor "passenger", no request is made
                // and the empty Result created above is returned with errorCode "100".
                if (!CommonUtil.stringIsEmpty(appContext
                        .getProperty("userRole"))
                        && appContext.getProperty("userRole").equals("driver")) {
                    response = AppContext.DriverLogin(
                            appContext,
                            com.miralin.utils.CommonUtil
                                    .getDeviceId(appContext),
                            phone_login.getText().toString().trim(), "", code
                                    .getText().toString().trim());
                } else if (!CommonUtil.stringIsEmpty(appContext
                        .getProperty("userRole"))
                        && appContext.getProperty("userRole")
                        .equals("passenger")) {
                    response = AppContext.customerLogin(
                            appContext,
                            com.miralin.utils.CommonUtil
                                    .getDeviceId(appContext),
                            phone_login.getText().toString().trim(), "", code
                                    .getText().toString().trim());

                }
            } catch (AppException e) {
                errorCode = "200";
                appException = e;
            }
            return response;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPostExecute(final com.miralin.bean.Result result) {
            stopProgressDialog();
            // With "100", a successful Result is decoded by its error code: 101 means
            // unregistered, 102 and 103 show the server message, and anything else is treated as a
            // login payload. A null or unsuccessful Result shows a generic failure toast, and
            // "200" shows the stored exception.
            if (errorCode.equals("100")) {
                if (result != null) {
                    if (result.isSuccess()) {
                        // For 101, this activity is finished and the entered phone and code go as
                        // extras "userInputPhone"/"userInputCode" to the driver or passenger
                        // publish screen. With an empty or other role, only the toast appears.
                        if (result.getErrorCode() == 101) {
                            ToastUtil.showLong(getApplicationContext(),
                                    result.getErrorMessage() + ",请先注册");
                            BasicNameValuePair userPhonePair = new BasicNameValuePair(
                                    "userInputPhone", phone_login.getText()
                                    .toString().trim());
                            BasicNameValuePair userCodePair = new BasicNameValuePair(
                                    "userInputCode", code.getText().toString()
                                    .trim());
                            if (!CommonUtil.stringIsEmpty(appContext
                                    .getProperty("userRole"))) {
                                if (appContext.getProperty("userRole").equals(
                                        "driver")) {
                                    defaultFinish();
                                    IntentUtil.start_activity(
                                            UserLoginActivity.this,
                                            PublishDriverInfoActivity.class,
                                            userPhonePair, userCodePair);
                                } else if (appContext.getProperty("userRole")
                                        .equals("passenger")) {
                                    defaultFinish();
                                    IntentUtil
                                            .start_activity(
                                                    UserLoginActivity.this,
                                                    PassengerPublishInfoActivity.class,
                                                    userPhonePair, userCodePair);
                                }
                            }
                        } else if (result.getErrorCode() == 102) {
                            ToastUtil.showLong(getApplicationContext(),
                                    result.getErrorMessage());
                        } else if (result.getErrorCode() == 103) {
                            ToastUtil.showLong(getApplicationContext(),
                                    result.getErrorMessage());
                        } else {
                            // The payload is JSON parsed into LoginResult. Only getSuccess() == 1
                            // saves the session through initUserInfo and starts the profile fetch;
                            // any other value or an empty payload shows the failure toast.
                            if (!CommonUtil.stringIsEmpty(result
                                    .getResultData())) {
                                Gson gson = new Gson();
                                LoginResult loginResult = gson.fromJson(
                                        result.getResultData(),
                                        LoginResult.class);
                                if (loginResult != null
                                        && loginResult.getSuccess() == 1) {
                                    initUserInfo(loginResult.getpK(),
                                            loginResult.getpKOverDate(),
                                            loginResult.getUserState(),
                                            loginResult.getUserID(),
                                            loginResult.getRealAddress());

                                    new PostTask().execute();
                                } else {
                                    ToastUtil.showLong(getApplicationContext(),
                                            "用户登录失败！");
                                }
                            } else {
                                ToastUtil.showLong(getApplicationContext(),
                                        "用户登录失败！");
                            }
                        }

                    } else {
                        ToastUtil.showLong(getApplicationContext(), "用户登录失败！");
                    }
                } else {
                    ToastUtil.showLong(getApplicationContext(), "用户登录失败！");
                }

            } else if (errorCode.equals("200")) {
                appException.makeToast(UserLoginActivity.this);
            }
        }
    }

    /**
     * Fetches the user profile for the stored role using the saved user_phone and copies it into
     * AppContext properties.
     */
    public class PostTask extends
            AsyncTask<String, Integer, com.miralin.bean.Result> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected com.miralin.bean.Result doInBackground(
                String... params) {
            com.miralin.bean.Result response = new com.miralin.bean.Result();
            try {
                if (!CommonUtil.stringIsEmpty(appContext
                        .getProperty("userRole"))
                        && appContext.getProperty("userRole").equals("driver")) {
                    response = AppContext.GetUser(appContext, com.miralin.utils.CommonUtil.getDeviceId(appContext),
                            appContext.getProperty("user_phone"));
                } else if (!CommonUtil.stringIsEmpty(appContext
                        .getProperty("userRole"))
                        && appContext.getProperty("userRole").equals("passenger")) {
                    response = AppContext.customerGetUser(appContext, com.miralin.utils.CommonUtil.getDeviceId(appContext),
                            appContext.getProperty("user_phone"));
                }

                // Set only after the call returns, so errorCode reaches "100" only when no
                // AppException was thrown; with no matching role the empty Result is returned.
                errorCode = "100";
            } catch (AppException e) {
                errorCode = "200";
                appException = e;
            }
            return response;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPostExecute(final com.miralin.bean.Result result) {
            // PostUpdateUserIdTask is started after the result is handled. It runs whether or
            // not GetUser succeeded, and its completion always opens AppMainActivity.
            if (errorCode.equals("100")) {


                // The profile is applied only for a non-null, successful Result with non-empty
                // JSON data. user_sex is always written from getGender, while name, key, key
                // expiry and address overwrite stored values only when non-empty.
                if (result != null && result.isSuccess() && !CommonUtil.stringIsEmpty(result.getResultData())) {
                    Gson gson = new Gson();
                    user = gson.fromJson(result.getResultData(), User.class);

                    if (user != null) {
                        appContext.setProperty("user_phone", userTel);
                        if (!CommonUtil.stringIsEmpty(user.getUserName())) {
                            appContext.setProperty("user_name", user.getUserName());
                        }
                        appContext.setProperty("user_sex", String.valueOf(user.getGender()));

                        if (!CommonUtil.stringIsEmpty(user.getpKey())) {
                            appContext.setProperty("user_pk", user.getpKey());
                        }
                        if (!CommonUtil.stringIsEmpty(user.getpKeyOverDate())) {
                            appContext.setProperty("user_pkoverdate", user.getpKeyOverDate());
                        }
                        appContext.setProperty("is_login", "true");

                        if (!CommonUtil.stringIsEmpty(user.getRealAddress())) {
                            appContext.setProperty("user_realAddress", user.getRealAddress());
                        }
                    }


                }
            }
            new PostUpdateUserIdTask().execute();

        }
    }

    /**
     * Registers the userId and channelId properties with the server for the current role, then
     * opens AppMainActivity.
     */
    public class PostUpdateUserIdTask
            extends
            AsyncTask<String, Integer, com.miralin.bean.Result> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected com.miralin.bean.Result doInBackground(
                String... params) {
            com.miralin.bean.Result response = new com.miralin.bean.Result();
            try {
                // Both properties must be non-empty. Otherwise no request is made and errorCode
                // becomes "200" without appException being set. The phone sent is read from the
                // input field when the task runs.
                if (!CommonUtil.stringIsEmpty(appContext.getProperty("userId"))
                        && !CommonUtil.stringIsEmpty(appContext
                        .getProperty("channelId"))) {
                    errorCode = "100";
                    if (!CommonUtil.stringIsEmpty(appContext
                            .getProperty("userRole"))
                            && appContext.getProperty("userRole").equals("driver")) {
                        response = AppContext.UpdateUserID(appContext,
                                CommonUtil.getDeviceId(appContext), phone_login
                                        .getText().toString().trim(), appContext
                                        .getProperty("userId"), appContext
                                        .getProperty("channelId"), "3");
                    } else if (!CommonUtil.stringIsEmpty(appContext
                            .getProperty("userRole"))
                            && appContext.getProperty("userRole").equals("passenger")) {
                        response = AppContext.customerUpdateUserID(appContext,
                                CommonUtil.getDeviceId(appContext), phone_login
                                        .getText().toString().trim(), appContext
                                        .getProperty("userId"), appContext
                                        .getProperty("channelId"), "3");
                    }
                } else {
                    errorCode = "200";
                }

            } catch (AppException e) {
                errorCode = "200";
            }
            return response;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * The result and errorCode are not read here. AppMainActivity opens whether the update
         * ran, failed or was skipped, and this activity is not finished here.
         */
        protected void onPostExecute(final com.miralin.bean.Result result) {
            IntentUtil.start_activity(UserLoginActivity.this, AppMainActivity.class);

        }
    }

    /**
     * Asks the server to send a verification SMS to the phone captured at construction, choosing
     * the driver or passenger call by role.
     */
    public class PostSendValidTask extends
            AsyncTask<String, Integer, com.miralin.bean.Result> {
        private String userPhone;

        public PostSendValidTask(String userPhone) {
            this.userPhone = userPhone;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected com.miralin.bean.Result doInBackground(
                String... params) {
            com.miralin.bean.Result response = new com.miralin.bean.Result();
            try {
                if (!CommonUtil.stringIsEmpty(appContext.getProperty("userRole"))
                        && appContext.getProperty("userRole").equals("driver")) {
                    response = AppContext.SendValidCode(appContext,
                            CommonUtil.getDeviceId(appContext), userPhone);
                } else if (!CommonUtil.stringIsEmpty(appContext.getProperty("userRole"))
                        && appContext.getProperty("userRole").equals("passenger")) {
                    response = AppContext.customerSendValidCode(appContext,
                            CommonUtil.getDeviceId(appContext), userPhone);
                }
                // As in PostTask, errorCode becomes "100" only after the call returns without an
                // AppException; with no matching role the empty Result is returned.
                errorCode = "100";

            } catch (AppException e) {
                errorCode = "200";
                appException = e;
            }
            return response;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPostExecute(final com.miralin.bean.Result result) {
            // A success leaves the countdown running. A failed or null Result, or an exception,
            // shows a message and calls reInitGeCode so the button is usable again immediately.
            if (errorCode.equals("100")) {
                if (result != null) {
                    if (!result.isSuccess()) {
                        ToastUtil.showLong(UserLoginActivity.this, "请求发送验证码失败，请稍后再试");
                        reInitGeCode();
                    }
                } else {
                    ToastUtil.showLong(UserLoginActivity.this, "请求发送验证码失败，请稍后再试");
                    reInitGeCode();
                }
            } else if (errorCode.equals("200")) {
                appException.makeToast(UserLoginActivity.this);
                reInitGeCode();
            }
        }
    }
}
