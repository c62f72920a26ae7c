/*
 * Builds the driver's home screen. It has a four-image advertising carousel that advances on a
 * timer, a set of tiles that open order, route, income and comment screens, and three counters
 * filled by background requests. onCreateView reads the login property to pick between the
 * first-run panel and the logged-in panel, then builds the carousel. onStart launches the
 * statistics requests whenever the network is connected, and each task updates only its own views
 * from onPostExecute on the main thread. The carousel timer depends on the handler and the
 * isRunning flag, which onResume sets and onPause clears while also removing queued messages.
 */
package com.miralin.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.adapter.TopViewPagerAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.DriverGather;
import com.miralin.bean.Result;
import com.miralin.ui.DriverCompleteOrderListActivity;
import com.miralin.ui.DriverIncomeActivity;
import com.miralin.ui.DriverNewOrderListActivity;
import com.miralin.ui.DriverNoOrderFormActivity;
import com.miralin.ui.DriverOrderListActivity;
import com.miralin.ui.DriverPublishedRouteActivity;
import com.miralin.ui.PassengerCertificateActivity;
import com.miralin.ui.PassengerCommentListActivity;
import com.miralin.ui.PublishDriverInfoActivity;
import com.miralin.ui.UserLoginActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.LoopViewPager;
import com.miralin.utils.ScreenUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 车主首页
 */

public class HomeDriverFragment extends Fragment implements View.OnClickListener{

	 /**
	  * Milliseconds between automatic carousel advances, so each slide stays on screen for eight
	  * seconds before the handler moves to the next one.
	  */
	 private static final int AD_TIME = 8000;
	private LoopViewPager viewPager;
	private LinearLayout pointGroup;
	/**
	 * Index of the indicator dot that is currently enabled, so onPageSelected can switch it off
	 * later. It starts at 0 to match the first dot, which initViewPager enables.
	 */
	protected int lastPosition;
	/**
	 * The four ImageViews used as carousel pages. MyPagerAdapter hands out these same instances
	 * for every position instead of creating new ones.
	 */
	private ArrayList<ImageView> imageList1;
	private FragmentTransaction mFragementTransaction;
	private TextView home_driver_now,home_driver_after,home_driver_carry,home_driver_run,home_driver_star,driver_message_1,
	driver_message_2;
	private LinearLayout home_driver_first,home_driver_login,hd_publish_new,hd_published,hd_new_order,hd_ordering,
	carried_layout,income_layout,comment_layout;
	private TopViewPagerAdapter  topViewPagerAdapter;
	private List<String> imageList = null; 
	private Bitmap bitMap;
	private Dialog dialog;//dialog对象
	private AppContext appContext;
	/**
	 * Image addresses loaded into the carousel in index order. initViewPager reads exactly indices
	 * 0 through 3.
	 */
	String[] imageID = {"http://api.adserver.example/image/advertising/1.jpg",
			"http://api.adserver.example/image/advertising/2.jpg",
			"http://api.adserver.example/image/advertising/3.jpg",
			"http://api.adserver.example/image/advertising/4.jpg"};
	private CustomProgressDialog progressDialog = null;
	
	/**
	 * Status written by PostKaiTongTask: "100" when the request returns without an AppException,
	 * "200" when it throws.
	 */
	private String errorCode = "";//错误代码
	/**
	 * True only between onResume and onPause. The handler reschedules itself only while this is
	 * set.
	 */
	private boolean isRunning = false;
	/**
	 * Income text such as "1235元" stored by PostGatherInfoTask and passed to the income screen. It
	 * stays null until that task has succeeded.
	 */
	private String price;
	/**
	 * Each message advances the pager one page and wraps from index 3 back to 0. For example, a
	 * current item of 3 gives p = 4, which is reset to 0.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) {
			int p = viewPager.getCurrentItem()+1;
			if(p==4){
				p=0;
			}
			viewPager.setCurrentItem(p);
			// Posting the next message from inside the callback keeps a single delayed chain
			// alive. Clearing the flag in onPause stops the chain after the current message.
			if(isRunning){
				handler.sendEmptyMessageDelayed(0, AD_TIME);
			}
		};
	};

	/**
	 * Must run before initView, because initView reads the login property through appContext.
	 */
	private void initHelper()
	{
		appContext = AppContext.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initHelper();
		View rootView = inflater.inflate(R.layout.fragment_home_driver, container, false);
		// initView has to come first because initViewPager uses the viewPager and pointGroup
		// references it looks up.
		initView(rootView);
		initViewPager();//广告
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		// Because initData runs on every start, the counters and badges refresh each time the
		// fragment becomes visible again.
		initData();
		super.onStart();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("车主首页");  
		isRunning = false;
		// Removing queued messages as well as clearing the flag means no page change is delivered
		// while the fragment is paused.
		handler.removeMessages(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车主首页");  
		isRunning = true;
		// Only the first advance is posted here; each later one is posted by the handler itself
		// while isRunning stays true.
		handler.sendEmptyMessageDelayed(0, AD_TIME);
		super.onResume();
	}
	
	/**
	 * 广告条
	 */
	private void initViewPager() {
		// 准备一组界面数据
		imageList1 = new ArrayList<ImageView>();
		// Builds one page and one indicator dot per image, so dot i always belongs to page i.
		for (int i = 0; i < 4; i++) {
			ImageView image= new ImageView(getActivity());
			// The image loader fills the view asynchronously, so a page can show empty until its
			// download finishes.
			ImageLoader.getInstance().displayImage(imageID[i], image);
				imageList1.add(image);
			ImageView point = new ImageView(getActivity());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 20;
			point.setLayoutParams(params);
			point.setBackgroundResource(R.drawable.point_bg);

			// Only dot 0 starts enabled, matching page 0 and the initial lastPosition of 0. The
			// enabled state is what marks the current page in point_bg.
			if (i == 0) {
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
			pointGroup.addView(point);
		}
		viewPager.setAdapter(new MyPagerAdapter());
		// 位置正好从0开始
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 正式位置
				int newposition = position % imageList1.size();
				pointGroup.getChildAt(newposition).setEnabled(true);
				// Turns off the dot recorded for the previous selection after the new one has been
				// turned on, then remembers the new index.
				pointGroup.getChildAt(lastPosition).setEnabled(false);

				lastPosition = newposition;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}
		});
	}
	
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count is the size of imageList1, which is four as built in initViewPager.
			return imageList1.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The object returned by instantiateItem is the page view itself, so matching is done
			// by identity.
			return arg0 == arg1;
		}

		/**
		 * 销毁Item，视图保留在容器中
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		/**
		 * 产生Item
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// ViewGroup.addView throws if the view already has a parent. Catching that lets
			// instantiateItem still return an ImageView that is already attached to the container.
			try {
				//防止崩溃
				container.addView(imageList1.get(position	% imageList1.size()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Returns the view as the page key, which is what isViewFromObject compares against.
			return imageList1.get(position % imageList1.size());
		}

	}

	/**
	 * 初始化控件
	 * @param     rootView
	 */
	private void initView(View rootView){
		viewPager = (LoopViewPager) rootView.findViewById(R.id.viewpager);
		pointGroup = (LinearLayout) rootView.findViewById(R.id.point_group);
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) viewPager.getLayoutParams();//取viewPager当前的布局参数
		// A screen 1080 px wide gives a banner 540 px tall, which is a 2:1 ratio.
		layoutParams.height=ScreenUtil.getScreenWidthPix(getActivity())/2;// 高度设为屏幕宽度的一半
		viewPager.setLayoutParams(layoutParams);
		home_driver_now = (TextView) rootView.findViewById(R.id.home_driver_now);
		home_driver_now.setOnClickListener(this);
		home_driver_after = (TextView) rootView.findViewById(R.id.home_driver_after);
		home_driver_after.setOnClickListener(this);
		
		home_driver_first = (LinearLayout) rootView.findViewById(R.id.home_driver_first);
		home_driver_login = (LinearLayout) rootView.findViewById(R.id.home_driver_login);
		
		hd_publish_new = (LinearLayout) rootView.findViewById(R.id.hd_publish_new);
		hd_publish_new.setOnClickListener(this);
		hd_published = (LinearLayout) rootView.findViewById(R.id.hd_published);
		hd_published.setOnClickListener(this);
		hd_new_order = (LinearLayout) rootView.findViewById(R.id.hd_new_order);
		hd_new_order.setOnClickListener(this);
		hd_ordering = (LinearLayout) rootView.findViewById(R.id.hd_ordering);
		hd_ordering.setOnClickListener(this);
		
		carried_layout = (LinearLayout) rootView.findViewById(R.id.carried_layout);
		carried_layout.setOnClickListener(this);
		income_layout = (LinearLayout) rootView.findViewById(R.id.income_layout);
		income_layout.setOnClickListener(this);
		comment_layout = (LinearLayout) rootView.findViewById(R.id.comment_layout);
		comment_layout.setOnClickListener(this);
		home_driver_carry = (TextView) rootView.findViewById(R.id.home_driver_carry);
		home_driver_run = (TextView) rootView.findViewById(R.id.home_driver_run);
		home_driver_star = (TextView) rootView.findViewById(R.id.home_driver_star);
		driver_message_1 = (TextView) rootView.findViewById(R.id.driver_message_1);
		driver_message_2 = (TextView) rootView.findViewById(R.id.driver_message_2);
		
		
		// A missing property or the exact value "false" shows the first-run panel, and any other
		// value shows the logged-in panel. The tiles in onClick use a stricter test that requires
		// exactly "true".
		if (appContext.getProperty("is_login") != null && !appContext.getProperty("is_login").equals("false")) {
			home_driver_first.setVisibility(View.GONE);
			home_driver_login.setVisibility(View.VISIBLE);
		}else{
			home_driver_first.setVisibility(View.VISIBLE);
			home_driver_login.setVisibility(View.GONE);
		}
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initData() {
		//广告条数据
		imageList = new ArrayList<String>();
		imageList.add("aa.png");
		imageList.add("bb.png");
		topViewPagerAdapter = new TopViewPagerAdapter(getActivity(), imageList,"driver");
		// When offline, a toast is shown and no request is sent, so the counters keep whatever
		// they showed before.
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}else{
			// Running on the thread-pool executor lets the three requests proceed in parallel
			// instead of queuing on AsyncTask's serial default. That method needs Honeycomb, which
			// the annotations acknowledge.
			new PostGatherInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new PostGatherNewOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new PostGatherProcessOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
    }
	
	/**
	 * 显示dialog提示
	 */
	private void showKaiTongDialog(){
			// Confirmation dialog: the positive button starts PostKaiTongTask, which dismisses the
			// dialog on success, and the negative button just dismisses it.
			dialog = new Dialog(getActivity(), R.style.custom_dialog);
			dialog.setContentView(R.layout.custom_dialog_layout);
		    TextView title = ((TextView)dialog.findViewById(R.id.title));
			TextView message = ((TextView) dialog.findViewById(R.id.message));
			TextView positiveButton = ((TextView) dialog.findViewById(R.id.positiveButton));
			TextView negativeButton = ((TextView) dialog.findViewById(R.id.negativeButton));
			title.setText("开通货主");
			message.setText("您还没有开通货主，确认开通吗？");
			message.setVisibility(View.VISIBLE);
			positiveButton.setText("确认");
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The dialog stays open while the request runs. PostKaiTongTask closes it only
					// when the result reports success.
					new PostKaiTongTask().execute();
				}
			});
			negativeButton.setText("取消");
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					if (dialog != null){
						dialog.dismiss();
					}
				}
			});

			dialog.show();
	}
	@Override
	public void onClick(View v) {
		// Every tile except the two first-run buttons requires "is_login" to equal "true" exactly.
		// Otherwise it shows a toast and opens the login screen.
		switch (v.getId()) {
		case R.id.home_driver_now:
			IntentUtil.start_activity(getActivity(), PublishDriverInfoActivity.class);
			break;
		case R.id.home_driver_after:
			// Swaps the panels on screen only. Nothing is stored, so the next initView decides
			// from the login property again.
			home_driver_first.setVisibility(View.GONE);
			home_driver_login.setVisibility(View.VISIBLE);
			break;
			
		case R.id.carried_layout:
			if (!CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))&&appContext.getProperty("is_login").equals("true")) {
				// The completed-order list receives orderStatus "2". The new-order list receives
				// "0" and the in-progress list receives "1".
				BasicNameValuePair completeOrdrPair = new BasicNameValuePair("orderStatus", "2");
				IntentUtil.start_activity(getActivity(), DriverCompleteOrderListActivity.class, completeOrdrPair);
			}else{
				ToastUtil.showLong(getActivity(), "您还未登录");
				IntentUtil.start_activity(getActivity(), UserLoginActivity.class);
			}
			break;
		case R.id.income_layout:
			if (!CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))&&appContext.getProperty("is_login").equals("true")) {
				// price may still be null here if PostGatherInfoTask has not yet finished
				// successfully.
				BasicNameValuePair priceAll = new BasicNameValuePair("price", price);
				IntentUtil.start_activity(getActivity(), DriverIncomeActivity.class,priceAll);
			}else{
				ToastUtil.showLong(getActivity(), "您还未登录");
				IntentUtil.start_activity(getActivity(), UserLoginActivity.class);
			}
			break;
		case R.id.comment_layout:
			if (!CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))&&appContext.getProperty("is_login").equals("true")) {
				IntentUtil.start_activity(getActivity(), PassengerCommentListActivity.class);
			}else{
				ToastUtil.showLong(getActivity(), "您还未登录");
				IntentUtil.start_activity(getActivity(), UserLoginActivity.class);
			}
			break;
		case R.id.hd_new_order:
			if (!CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))&&appContext.getProperty("is_login").equals("true")) {
				BasicNameValuePair newOrdrPair = new BasicNameValuePair("orderStatus", "0");
				IntentUtil.start_activity(getActivity(), DriverNewOrderListActivity.class, newOrdrPair);
			}else{
				ToastUtil.showLong(getActivity(), "您还未登录");
				IntentUtil.start_activity(getActivity(), UserLoginActivity.class);
			}
			break;
		case R.id.hd_publish_new:
			if (!CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))&&appContext.getProperty("is_login").equals("true")) {
				IntentUtil.start_activity(getActivity(), DriverNoOrderFormActivity.class);
			}else{
				ToastUtil.showLong(getActivity(), "您还未登录");
				IntentUtil.start_activity(getActivity(), UserLoginActivity.class);
			}
			break;
		case R.id.hd_published:
			if (!CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))&&appContext.getProperty("is_login").equals("true")) {
				IntentUtil.start_activity(getActivity(), DriverPublishedRouteActivity.class);
			}else{
				ToastUtil.showLong(getActivity(), "您还未登录");
				IntentUtil.start_activity(getActivity(), UserLoginActivity.class);
			}
			break;
		case R.id.hd_ordering:
			if (!CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))&&appContext.getProperty("is_login").equals("true")) {
				BasicNameValuePair processOrdrPair = new BasicNameValuePair("orderStatus", "1");
				IntentUtil.start_activity(getActivity(), DriverOrderListActivity.class, processOrdrPair);
			}else{
				ToastUtil.showLong(getActivity(), "您还未登录");
				IntentUtil.start_activity(getActivity(), UserLoginActivity.class);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 开启进度条
	 */
	private void startProgressDialog(){
		// Reuses an existing dialog if there is one. Because stopProgressDialog nulls the field,
		// the next start creates a fresh dialog.
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}

	/**
	 * 取消进度条
	 */
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			// Clearing the reference makes repeated stop calls harmless and forces the next start
			// to build a new dialog.
			progressDialog = null;
		}
	}
	
	//获取车主统计信息
	public class PostGatherInfoTask extends AsyncTask<String, Integer, Result>{
		/**
		 * This field belongs to the task and shadows the fragment's field, so the parallel tasks
		 * do not overwrite each other's status.
		 */
		private String errorCode = "";//错误代码

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try{
				// On an AppException, response stays the empty Result created above and the code
				// becomes "200", which onPostExecute skips entirely.
				response = AppContext.GetDriverGather(appContext,CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"));
				errorCode = "100";
			}catch(AppException e){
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
			// The views change only when the call completed, the result reports success and its
			// data is non-empty. Otherwise the counters keep their previous text.
			if (errorCode.equals("100")) {
				if (result != null&&result.isSuccess()){
					String gatherString = result.getResultData();
					if (!CommonUtil.stringIsEmpty(gatherString)) {
						// The result data string is parsed as JSON into a DriverGather holding
						// count, money and grade.
						DriverGather gatherResult = new Gson().fromJson(gatherString, DriverGather.class);
						if (gatherResult != null) {
							home_driver_carry.setText(gatherResult.getBargainTime()+"次");
							// The pattern "#" prints a whole number with no grouping. For example,
							// 1234.56 becomes "1235" under DecimalFormat's default half-even
							// rounding.
							DecimalFormat df = new DecimalFormat("#");
							price = df.format(gatherResult.getBargainMoney())+"元";
							home_driver_run.setText(df.format(gatherResult.getBargainMoney())+"元");
							// The grade is shown with one decimal place, so 4.66 becomes "4.7分".
							home_driver_star.setText(String.format("%.1f",gatherResult.getGrade())+"分");
						}
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

	}
	
	//获取状态为0,1的订单数量
	public class PostGatherNewOrderTask extends AsyncTask<String, Integer, Result>{
		private String errorCode = "";//错误代码

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try{
				// Passing "0,1" asks for one combined count covering both order states in a single
				// call.
				response = AppContext.DriverGetOrderCountByState(appContext,CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"),
						"0,1");
				errorCode = "100";
			}catch(AppException e){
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
			if (errorCode.equals("100")) {
				if (result != null&&result.isSuccess()){
					String gatherString = result.getResultData();
					// The badge appears only for a non-empty value other than "0". For example,
					// "3" shows a badge reading 3, while "0" or an empty value hides it.
					if (!CommonUtil.stringIsEmpty(gatherString)&&!gatherString.equals("0")) {
						driver_message_1.setVisibility(View.VISIBLE);
						driver_message_1.setText(gatherString);
					}else{
						driver_message_1.setVisibility(View.GONE);
					}
				}else{
					// Any failed or unsuccessful response hides the badge rather than leaving an
					// old count on screen.
					driver_message_1.setVisibility(View.GONE);
				}
			}else{
				driver_message_1.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

	}
	
	//获取状态为2,3的订单数量
	public class PostGatherProcessOrderTask extends AsyncTask<String, Integer, Result>{
		private String errorCode = "";//错误代码

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try{
				// States 2 and 3 are counted together for the second badge.
				response = AppContext.DriverGetOrderCountByState(appContext,CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"),
						"2,3");
				errorCode = "100";
			}catch(AppException e){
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
			if (errorCode.equals("100")) {
				if (result != null&&result.isSuccess()){
					String gatherString = result.getResultData();
					// Uses the same show-or-hide rule as the new-order badge, applied to
					// driver_message_2.
					if (!CommonUtil.stringIsEmpty(gatherString)&&!gatherString.equals("0")) {
						driver_message_2.setVisibility(View.VISIBLE);
						driver_message_2.setText(gatherString);
					}else{
						driver_message_2.setVisibility(View.GONE);
					}
				}else{
					driver_message_2.setVisibility(View.GONE);
				}
			}else{
				driver_message_2.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

	}
	
	//用户开通货主
	public class PostKaiTongTask extends AsyncTask<String, Integer, Result>{

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try{
				// Unlike the other tasks, this one writes the fragment-level errorCode because it
				// declares no field of its own.
				response = AppContext.CustomerKaiTong(appContext,CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"));
				errorCode = "100";
			}catch(AppException e){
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
			// The progress dialog is closed before any branch runs, so it never outlives the
			// request.
			stopProgressDialog();
			if (errorCode.equals("100")) {
				if (result != null&&result.isSuccess()){
					if (dialog != null) {
						dialog.dismiss();
					}
					
					// Stores user_state "3" in the app properties before opening the certificate
					// upload screen.
					appContext.setProperty("user_state", "3");
					//提交数据成功，跳转到上传认证图片页面
					if (getActivity() != null) {
						IntentUtil.start_activity(getActivity(), PassengerCertificateActivity.class);
					}
				}
			}else if(errorCode.equals("200")){
				if (getActivity() != null) {
					ToastUtil.showLong(getActivity(), "开通失败！");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread before doInBackground, so the progress dialog
			// is already showing when the request starts.
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

	}
}
