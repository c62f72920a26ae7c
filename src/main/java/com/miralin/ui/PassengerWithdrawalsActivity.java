/*
 * Collects bank card details, a withdrawal amount and an SMS verification code from a passenger,
 * then submits a wallet withdrawal. The amount field is prefilled from the "money" intent extra,
 * and the bank spinner writes selectBank. onClick checks selectBank and the text fields before it
 * starts PostWithDarwTask. Requesting a code runs PostSendValidTask and, at the same moment, a
 * 60-second CountDownTimer that keeps the code button disabled. A failed code request calls
 * reInitGeCode to cancel that timer and re-enable the button, and a successful withdrawal opens
 * PassengerWithdrawalsSuccessActivity.
 */
package com.miralin.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.CheckBankUtil;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 这个是乘客端,钱包->提现
 * 
 */
public class PassengerWithdrawalsActivity extends BaseFragmentActivity
		implements View.OnClickListener {
	private LinearLayout tt_base_left_back;
	private TextView tv_title;
	private ImageView btn_left;

	private LinearLayout tt_base_right;
	private TextView tt_base_right_text;
	private AppContext appContext;

	private CustomProgressDialog progressDialog;

	private Spinner mWithdrawalsBank;

	private String selectBank;

	private EditText mWithdrawalsName;

	private EditText mWithdrawalsCardNumber;

	private EditText mWithdrawalsOpenBank;

	private EditText mWithdrawalsMoney;

	private EditText mWithdrawalsPhone;

	private EditText mWithdrawalsCode;

	private Button mWithdrawalsGetCode;

	private Button mWithdrawalsSave;

	private CountDownTimer countDownTimer;
	/**
	 * Seconds left in the resend countdown; getCodeSecond resets it to 60 and each onTick
	 * decrements it before showing it on the button.
	 */
	private int secondTotal = 60;
	
	//面前的currency并不保存，只是接受从上一个activity传来的值
	private String moneyH5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_withdrawals);
		// Null when the caller passes no "money" extra; initView copies it into the amount field
		// only when present, so it has to be read before initView runs.
		moneyH5 = getIntent().getStringExtra("money");
		initView(savedInstanceState);
		appContext = (AppContext) this.getApplication();
		// The network check only shows a toast; the screen still opens and the tasks can still be
		// started while offline.
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
		appContext.addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key only calls defaultFinish, whereas the title-bar back views also start
			// PassengerRedActivity.
			defaultFinish();
			handled = true;
			break;
		}
		return handled || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
		// the button of a destroyed screen.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	private void initView(Bundle savedInstanceState) {
		
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tt_base_right = (LinearLayout) findViewById(R.id.tt_base_right);
		tt_base_right.setOnClickListener(this);
		tt_base_right_text = (TextView) findViewById(R.id.tt_base_right_text);
		tv_title.setText("钱包提现");
		tt_base_right.setVisibility(View.GONE);
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);

		mWithdrawalsBank = (Spinner) findViewById(R.id.passenger_withdrawals_bank);
		mWithdrawalsName = (EditText) findViewById(R.id.passenger_withdrawals_name);
		mWithdrawalsCardNumber = (EditText) findViewById(R.id.passenger_withdrawals_card_number);
		mWithdrawalsMoney = (EditText) findViewById(R.id.passenger_withdrawals_money);
		if(moneyH5 != null){
			mWithdrawalsMoney.setText(moneyH5);
		}
		mWithdrawalsPhone = (EditText) findViewById(R.id.passenger_withdrawals_phone);
		mWithdrawalsCode = (EditText) findViewById(R.id.passenger_withdrawals_code);
		mWithdrawalsOpenBank = (EditText) findViewById(R.id.passenger_withdrawals_open_an_bank);
		mWithdrawalsGetCode = (Button) findViewById(R.id.passenger_withdrawals_get_code);
		mWithdrawalsSave = (Button) findViewById(R.id.passenger_withdrawals_save);

		mWithdrawalsGetCode.setOnClickListener(this);
		mWithdrawalsSave.setOnClickListener(this);

		mWithdrawalsBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner position indexes R.array.bank, so the spinner's entries must be in
				// the same order as that array; selectBank stays null until this callback fires.
				selectBank = appContext.getResources().getStringArray(
						R.array.bank)[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	private void getCodeSecond() {
		// Resetting before the timer is built makes a repeat request start from the full count,
		// and cancelling the old timer keeps two timers from decrementing secondTotal together.
		secondTotal = 60;
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// 60 000 ms in total with 1 s ticks; the first tick lowers secondTotal to 59 before
		// updating the label, so the button counts down from 59 followed by the get-again text.
		countDownTimer = new CountDownTimer(1000 * secondTotal, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				secondTotal--;
				mWithdrawalsGetCode.setEnabled(false);
				mWithdrawalsGetCode.setTextColor(getResources().getColor(
						R.color.e));
				mWithdrawalsGetCode.setText(secondTotal
						+ getResources().getString(
								R.string.get_verify_code_again));
			}

			// Restores the same button state as reInitGeCode, without a cancel because the timer
			// has already run out.
			@Override
			public void onFinish() {
				mWithdrawalsGetCode.setText(getResources().getString(
						R.string.get_verify_code));
				mWithdrawalsGetCode.setTextColor(getResources().getColor(
						R.color.white));
				mWithdrawalsGetCode.setEnabled(true);
			}
		};
		countDownTimer.start();
	}

	/**
	 * Called when a code request or the withdrawal fails, so the user can ask for a new code
	 * straight away instead of waiting out the countdown.
	 */
	private void reInitGeCode() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		mWithdrawalsGetCode.setText(getResources().getString(
				R.string.get_verify_code));
		mWithdrawalsGetCode.setTextColor(getResources()
				.getColor(R.color.white));
		mWithdrawalsGetCode.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		/*
		 * this is a left button
		 */
		case R.id.tt_base_left_back:
		case R.id.tt_base_left_back_arrow:
			// The title-bar back views finish this screen and then open PassengerRedActivity.
			defaultFinish();
			IntentUtil.start_activity(this, PassengerRedActivity.class);
			break;

		/*
		 * 获取验证码
		 */
		case R.id.passenger_withdrawals_get_code:
			// The phone must be non-empty and pass CommonUtil.isMobileNumber before a code is
			// requested.
			if (CommonUtil.stringIsEmpty(mWithdrawalsPhone.getText()
					.toString().trim())) {
				ToastUtil.showLong(getApplicationContext(), "请输入手机号");
			} else if (!CommonUtil.stringIsEmpty(mWithdrawalsPhone.getText()
					.toString().trim())
					&& !CommonUtil.isMobileNumber(mWithdrawalsPhone.getText()
							.toString().trim())) {
				ToastUtil
						.showLong(getApplicationContext(), "请输入正确的手机号");
			} else {
				PostSendValidTask task = new PostSendValidTask(
						mWithdrawalsPhone.getText().toString().trim());
				task.execute();
				// The countdown starts together with the request, not after it succeeds;
				// PostSendValidTask rolls it back through reInitGeCode if sending fails.
				getCodeSecond();
			}

			break;
		/*
		 * 确定,发出请求
		 */
		case R.id.passenger_withdrawals_save:

			// The checks run in field order and stop at the first failure, so each tap shows at
			// most one toast. The card number must also pass CheckBankUtil.checkBankCard, while
			// the amount is checked only for being non-empty.
			if ("选择银行".equals(selectBank)) {
				ToastUtil.showLong(getApplicationContext(), "请选择银行卡所属银行");
			} else if (CommonUtil.stringIsEmpty(mWithdrawalsName.getText()
					.toString().trim())) {
				ToastUtil.showLong(getApplicationContext(), "请填写持卡人姓名");
			} else if (CommonUtil.stringIsEmpty(mWithdrawalsCardNumber
					.getText().toString().trim())) {
				ToastUtil.showLong(getApplicationContext(), "请填写提现卡号");
			} else if (!CheckBankUtil.checkBankCard(mWithdrawalsCardNumber
					.getText().toString().trim())) {
				ToastUtil.showLong(getApplicationContext(), "请正确填写提现卡号");
			} else if (CommonUtil.stringIsEmpty(mWithdrawalsOpenBank.getText()
					.toString().trim())) {
				ToastUtil.showLong(getApplicationContext(), "请填写开户行");
			} else if (CommonUtil.stringIsEmpty(mWithdrawalsMoney.getText()
					.toString().trim())) {
				ToastUtil.showLong(getApplicationContext(), "请填写提现金额");
			} else if (CommonUtil.stringIsEmpty(mWithdrawalsPhone.getText()
					.toString().trim())) {
				ToastUtil.showLong(getApplicationContext(), "请填写可联系人有效手机号");
			} else if (CommonUtil.stringIsEmpty(mWithdrawalsCode.getText()
					.toString().trim())) {
				ToastUtil.showLong(getApplicationContext(), "请填写验证码");
			} else {
				// 发出请求
				new PostWithDarwTask().execute();
			}

			break;
		}
	}

	/** display dialog */
	private void startProgressDialog() {
		// The dialog is built lazily and set to null on dismiss, so every show after a stop
		// creates a new dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}

	/** dismiss dialog */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/*
	 * 发出短信
	 */

	public class PostSendValidTask extends
			AsyncTask<String, Integer, com.miralin.bean.Result> {
		private String userPhone;
		private AppException appException;
		/**
		 * onPostExecute ignores "0", which remains only when doInBackground neither returned from
		 * the call nor caught an AppException.
		 */
		private String errorCode = "0";

		public PostSendValidTask(String thread) {
			this.userPhone = thread;
		}

		@Override
		protected com.miralin.bean.Result doInBackground(String... params) {
			// This default Result is what gets returned when the call throws; onPostExecute then
			// uses appException and not this object.
			com.miralin.bean.Result response = new com.miralin.bean.Result();
			try {
				response = AppContext.SendValidCode(appContext,
						CommonUtil.getDeviceId(appContext), this.userPhone);
				// "100" means the call returned and "200" means it threw. onPostExecute branches
				// on these codes through this task's own errorCode field.
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
				appException = e;
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(
				com.miralin.bean.Result result) {
			if (errorCode.equals("100")) {
				if (result != null) {
					// A successful send shows nothing and leaves the countdown running; a failed
					// or null result shows a toast and resets the code button.
					if (!result.isSuccess()) {
						ToastUtil.showLong(PassengerWithdrawalsActivity.this, "请求发送验证码失败，请稍后再试");
						reInitGeCode();
					}
				} else {
					ToastUtil.showLong(PassengerWithdrawalsActivity.this, "请求发送验证码失败，请稍后再试");
					reInitGeCode();
				}
			} else if (errorCode.equals("200")) {
				appException.makeToast(PassengerWithdrawalsActivity.this);
				reInitGeCode();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}

	/*
	 * 提现的请求
	 */

	public class PostWithDarwTask extends
			AsyncTask<String, Integer, com.miralin.bean.Result> {
		private AppException appException;
		/**
		 * Here "0" marks a completed call and "201" a thrown AppException; this 201 is separate
		 * from the result's own error code 201 checked in onPostExecute.
		 */
		private String errorCode = "0";

		@Override
		protected com.miralin.bean.Result doInBackground(
				String... params) {
			com.miralin.bean.Result response = new com.miralin.bean.Result();
			try {

				// The form fields are read when the task runs, so the request carries whatever
				// they hold at that moment. The account is identified by the stored "user_phone"
				// property, not by the contact phone field.
				response = AppContext.getWithDarw(appContext, appContext
						.getProperty("user_phone"), selectBank,
						mWithdrawalsCardNumber.getText().toString().trim(),
						mWithdrawalsName.getText().toString().trim(),
						mWithdrawalsPhone.getText().toString().trim(),
						mWithdrawalsOpenBank.getText().toString().trim(),
						mWithdrawalsMoney.getText().toString().trim(),
						mWithdrawalsCode.getText().toString().trim());

				errorCode = "0";
			} catch (AppException e) {
				errorCode = "201";
				appException = e;
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			// The dialog stays up until onPostExecute dismisses it, which happens first on both
			// the exception and the result path.
			startProgressDialog();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(
				com.miralin.bean.Result result) {
			stopProgressDialog();
			// the request itself failed; report the exception instead of the empty result
			if (errorCode.equals("201")) {
				appException.makeToast(PassengerWithdrawalsActivity.this);
				return;
			}
			// A successful result opens the success screen. A result with error code 201 shows the
			// server message and resets the code button, and any other unsuccessful result only
			// dismisses the dialog.
			if (result.getSuccess()) {
				Intent intent = new Intent();
				intent.setClass(appContext,
						PassengerWithdrawalsSuccessActivity.class);
				startActivity(intent);
			} else if (result.getErrorCode() == 201) {
				Toast.makeText(appContext, result.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
				reInitGeCode();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}
	
	/**
	 * Each task keeps its own errorCode and appException, shadowing these fields, so each
	 * onPostExecute reads the values its own doInBackground just set.
	 */
	private AppException appException;
	private String errorCode = "0";
	}
