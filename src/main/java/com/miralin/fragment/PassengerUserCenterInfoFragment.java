/*
 * Lets a signed-in customer view and edit their profile. onCreateView binds the widgets and, when
 * the network is up, starts PostTask, which fetches the user, stores it in the user field and
 * fills the number, phone, name, gender and audit-status views. Submitting with a non-blank name
 * starts PostUpdateUserIdTask and then PostSaveUserTask: the first reports the stored userId and
 * channelId, and the second writes the edited name and gender into the same user object and posts
 * it as JSON. PostTask and PostSaveUserTask share one progress dialog through startProgressDialog
 * and stopProgressDialog, and onResume and onPause open and close an analytics page view.
 */
package com.miralin.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Result;
import com.miralin.bean.User;
import com.miralin.ui.PassengerImageViewActivity;
import com.miralin.ui.PhotoTakeActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

public class PassengerUserCenterInfoFragment extends Fragment implements View.OnClickListener {

	private TextView user_car_unfinished_branch;
	private int secondTotal = 60;
	private Button get_code;
	private Button publish_driver_next;

    private TextView user_info_personal;//个人照片
    private TextView user_info_carimg;
	private TextView user_info_audit_status; //认证状态
	private TextView user_info_unfinished_ttid;//用户编号
	private EditText user_info_unfinished_name;//用户姓名
	private EditText user_car_unfinished_number;
	private RadioButton sex_male;//男
	private RadioButton sex_femal;//女
	private Button user_info_submit;//提交

	private CustomProgressDialog progressDialog;

	private AppContext appContext;
	private String errorCode = "";
	private TextView user_info_unfinished_phone;

	/**
	 * Holds the User parsed by PostTask; PostSaveUserTask edits this same object, so fields this
	 * screen does not edit are sent back as they were fetched, and a fresh User is created if no
	 * fetch has filled it.
	 */
	private User user;

	private void initHelper() {
		this.appContext = AppContext.getInstance();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.initHelper();
		View rootView = inflater.inflate(
				R.layout.fragment_passenger_user_info, container, false);
		initView(rootView);
		initData();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
        // Ends the page view that onResume starts under the same page name, so the two strings
        // must stay identical.
        MobclickAgent.onPageEnd("货主用户信息编辑页");
	}

	@Override
	public void onResume() {
		super.onResume();
        MobclickAgent.onPageStart("货主用户信息编辑页");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void initView(View rootView) {
		user_info_audit_status= (TextView) rootView.findViewById(R.id.user_info_audit_status);
		user_info_unfinished_ttid= (TextView) rootView.findViewById(R.id.user_info_unfinished_ttid);
		user_info_unfinished_phone= (TextView) rootView.findViewById(R.id.user_info_unfinished_phone);
		user_info_unfinished_name= (EditText) rootView.findViewById(R.id.user_info_unfinished_name);
		sex_male= (RadioButton) rootView.findViewById(R.id.sex_male);
		sex_femal= (RadioButton) rootView.findViewById(R.id.sex_femal);
		user_info_personal= (TextView) rootView.findViewById(R.id.user_info_personal);
		user_info_personal.setOnClickListener(this);
		user_info_submit= (Button) rootView.findViewById(R.id.user_info_submit);
		user_info_submit.setOnClickListener(this);
		user_info_carimg= (TextView) rootView.findViewById(R.id.user_info_carimg);
		user_info_carimg.setOnClickListener(this);
	}

	/**
	 * Without a network only a toast is shown and no fetch is made, so the fields keep their
	 * layout defaults.
	 */
	private void initData() {
		 if (!appContext.isNetworkConnected())
	         ToastUtil.showLong(appContext, R.string.network_not_connected);
	     else
	    	 new PostTask().execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_car_unfinished_branch:
			ToastUtil.showLong(getActivity(), "跳转到车型编辑页");
		case R.id.user_info_carimg:
			IntentUtil.start_activity(getActivity(), PassengerImageViewActivity.class);
			break;
		case R.id.user_info_personal:
			// PhotoTakeActivity receives this photoType string as given and uses it to choose what
			// kind of photo it takes.
			BasicNameValuePair linence = new BasicNameValuePair("photoType","passenger_user_cion");
			IntentUtil.start_activity(getActivity(), PhotoTakeActivity.class,linence);
			break;
		case R.id.user_info_submit:
			// The check trims the name, so a name of only spaces is rejected, while
			// PostSaveUserTask sends the text untrimmed.
			if (CommonUtil.stringIsEmpty(user_info_unfinished_name.getText().toString().trim())) {
				ToastUtil.showLong(getActivity(), "请输入您的姓名");
			} else {
				if (!appContext.isNetworkConnected()) {
					ToastUtil.showLong(appContext,R.string.network_not_connected);
				} else {
					// AsyncTask.execute runs tasks one at a time on a shared background executor,
					// so the user-ID update finishes before the profile save begins.
					new PostUpdateUserIdTask().execute();
					new PostSaveUserTask().execute();
				}
			}
			break;
		default:
			break;
		}
	}

	
	
	// 开始dialog
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}

	// 停止dialog
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
    //提交修改数据
	public class PostSaveUserTask extends AsyncTask<String, Integer, Result> {
		/**
		 * Shadows the fragment's errorCode: "100" marks that the server call returned and "200"
		 * that it threw AppException.
		 */
		private String errorCode = "";

		@Override
		protected Result doInBackground(String... arg0) {
			Result response = new Result();
			try {
                if(user==null)
                    user=new User();
                user.setUserName(user_info_unfinished_name.getText().toString());
                // Gender is 1 when the male button is checked and 2 otherwise, so leaving both
                // buttons unchecked sends 2.
                if(sex_male.isChecked()){
                    user.setGender(1);//男士
                }else{
                    user.setGender(2);//女士
                }
				// The phone number comes from the stored "user_phone" property, and the whole user
				// object is serialized with Gson as the request body.
				response = AppContext.customerUpdateUserInfo(appContext,
						CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"),new Gson().toJson(user));
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onPostExecute(Result result) {

			stopProgressDialog();
			// getActivity is null once the fragment is detached, so the task stops after
			// dismissing the dialog and shows no toast.
			if (getActivity() == null) {
				return;
			}
			// A returned result that is not a success shows a failure message.
			if (errorCode.equals("100")) {
				// A null result after a completed call shows no message at all.
				if (result != null) {
					if (result.isSuccess()) {
						ToastUtil.showLong(getActivity(), "修改用户信息成功");
					} else {
						ToastUtil.showLong(getActivity(), "修改用户信息失败");
					}
				}
			} else {
				ToastUtil.showLong(getActivity(), "与服务器通信失败");
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	// 异步获取用户信息
	public class PostTask extends AsyncTask<String, Integer, Result> {
		private String errorCode = "";
 
		@Override
		protected Result doInBackground(String... arg0) {
			Result response = new Result();
			try {
				response = AppContext.customerGetUser(appContext,
						CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"));
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onPostExecute(Result result) {

			stopProgressDialog();
			// The views change only when the call completed and returned a successful result with
			// non-empty data; every other outcome leaves them untouched without a message.
			if (errorCode.equals("100")) {
				if (result != null && result.isSuccess()) {
					if (!CommonUtil.stringIsEmpty(result.getResultData())) {
						// 获取的是用户信息
						Gson gson = new Gson();
						// Replaces the shared user object, which is the one a later save edits and
						// sends.
						user = gson.fromJson(result.getResultData(),
								User.class);
						if (user != null) {
							if (!CommonUtil.stringIsEmpty(user.getUserNumber())) {
								user_info_unfinished_ttid.setText(user.getUserNumber());
							}
							if (!CommonUtil.stringIsEmpty(user.getPhoneNumber())) {
								user_info_unfinished_phone.setText(user.getPhoneNumber());
							}
							if (!CommonUtil.stringIsEmpty(user.getUserName())) {
								user_info_unfinished_name.setText(user.getUserName());
							}
							// Any gender other than 1, such as 0 for an unset value, checks the
							// female button.
							if(user.getGender()==1){
								sex_male.setChecked(true);
							}else{
								sex_femal.setChecked(true);
							}

							//审核状态，已审核通过，未审核通过
							if(user.getCustomerInfo()!=null&&user.getCustomerInfo().getValid()==1){
								user_info_audit_status.setText("审核通过");
							}else{
								user_info_audit_status.setText("审核未通过");
							}
						}
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	
	/**
	 * Sends the stored userId and channelId with the fixed type "3" alongside the device ID and
	 * phone; when either property is empty it makes no call and sets errorCode to "200", and it
	 * shows no dialog and no result to the user.
	 */
	public class PostUpdateUserIdTask extends AsyncTask<String, Integer, Result> {
		private String errorCode = "";

		@Override
		protected Result doInBackground(String... arg0) {
			Result response = new Result();
			try {
				if (CommonUtil.stringIsEmpty(appContext.getProperty("userId")) || CommonUtil.stringIsEmpty(appContext.getProperty("channelId"))) {
					errorCode = "200";
				} else {
					errorCode = "100";
					response = AppContext.UpdateUserID(appContext,
							CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"),appContext.getProperty("userId"),appContext.getProperty("channelId"),"3");
				}
				
			} catch (AppException e) {
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onPostExecute(Result result) {
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {
						
					} 
				}
			} else if(errorCode.equals("200")) {
				
			}
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
