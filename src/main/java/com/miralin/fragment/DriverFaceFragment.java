/*
 * Shows the delivery handover state of one order and lets the driver confirm receipt. Each onStart
 * starts a polling thread that reads the stored status under "<orderNumber>_orderStatus" from
 * appContext every two seconds and posts updateUITask to the handler. updateUITask runs initData,
 * which sets the text, button and panel visibility for status "2", "7" or "3". Either button runs
 * PostEnsureRevicedGoodsTask; on a successful reply it writes "3" into that same property, so the
 * next poll shows the finished state and ends the loop. onStop retires the thread and drops
 * pending UI posts.
 */
package com.miralin.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Result;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class DriverFaceFragment extends Fragment implements View.OnClickListener {
	
	private Button driver_face_state_btn;
	private TextView driver_face_state_tv;
	private ImageView driver_face_state_iv;
	private CustomProgressDialog progressDialog;
	private AppContext appContext;
    /**
     * Shared result flag: doInBackground sets "100" when the server call returned and "200" on
     * AppException, and onPostExecute branches on it.
     */
    private String errorCode = "";
    //订单号
    private String orderNumber;
    private LinearLayout ll_driver_focus_receive;
    private Button focus_receive_btn;
    private TextView income;
    //订单状态
    private String orderStatus;
    /**
     * Nothing sets this back to true, so after status "3" any thread started by a later onStart
     * exits at its first loop check.
     */
    private boolean isRun = true;
    /** The polling thread started by the latest onStart; cleared in onStop. */
    private volatile continueTask pollTask;
    /**
     * The polling thread never touches views directly; it posts through this handler so initData
     * runs on the thread whose looper the handler was bound to.
     */
    private Handler handler = new Handler();

	//还是保持初始化方法和初始化布局分隔开
	private void initHelper() {
		// The order number comes from the host activity's intent and also forms the property key
		// the poll reads and the receipt task writes.
		orderNumber = this.getActivity().getIntent().getStringExtra("orderNumber");
		
		appContext = AppContext.getInstance();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("车主货物交付处理页");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车主货物交付处理页");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//初始化工具类和重复使用的变量
		initHelper();
		View rootView = inflater.inflate(R.layout.fragment_driver_face, container, false);
		initView(rootView);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every onStart launches another polling thread. Each one loops until isRun is false, which
		// only status "3" in initData sets, or until onStop has replaced it.
		pollTask = new continueTask();
		pollTask.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing pollTask before interrupting makes the loop check pollTask == this fail, so the
		// thread ends even if the interrupt arrives outside sleep.
		continueTask task = pollTask;
		pollTask = null;
		if (task != null) {
			task.interrupt();
		}
		// Removes any updateUITask still queued from the last poll, so initData does not touch
		// views after the fragment has stopped.
		handler.removeCallbacks(updateUITask);
	}

	private void initView(View rootView) {
		driver_face_state_iv = (ImageView) rootView.findViewById(R.id.driver_face_state_iv);//车主收货状态图片
		driver_face_state_tv = (TextView) rootView.findViewById(R.id.driver_face_state_tv);//车主收货状态文字
		driver_face_state_btn = (Button) rootView.findViewById(R.id.driver_face_state_btn);//车主收货按钮
		driver_face_state_btn.setOnClickListener(this);
		
		ll_driver_focus_receive = (LinearLayout) rootView.findViewById(R.id.ll_driver_focus_receive);//立刻收货区域
		focus_receive_btn = (Button) rootView.findViewById(R.id.focus_receive_btn);//立刻收货按钮
		focus_receive_btn.setOnClickListener(this);
	}
	
	private void initData() {
		//如果状态为2，货主点击交付
		//如果状态为7，等待车主点击收货
		//如果状态为3，车主收货成功，交付结束
		if (orderStatus.equals("2")) {
			driver_face_state_tv.setText("货主正在点击交付，请等待");
			driver_face_state_btn.setText("直接收货");
			// INVISIBLE hides the main button but keeps its layout space, while the
			// immediate-receive panel stays usable.
			driver_face_state_btn.setVisibility(View.INVISIBLE);
			ll_driver_focus_receive.setVisibility(View.VISIBLE);
		}else if (orderStatus.equals("7")) {
			driver_face_state_tv.setText("您已收到货物，请当面点击收到货物");
			driver_face_state_btn.setText("收到货物");
			driver_face_state_btn.setVisibility(View.VISIBLE);
			ll_driver_focus_receive.setVisibility(View.VISIBLE);
		}else if (orderStatus.equals("3")) {
			driver_face_state_tv.setText("货物交付成功");
			driver_face_state_btn.setVisibility(View.GONE);
			// Ends the polling loop; posts already queued still run initData again with the same
			// status.
			isRun = false;
			ll_driver_focus_receive.setVisibility(View.GONE);
		}
	}

	private void startProgressDialog(){
    	// The dialog is created lazily and reused until stopProgressDialog drops it.
    	if(progressDialog == null){
            progressDialog = CustomProgressDialog.createDialog(getActivity());
            progressDialog.setMessage("正在处理，请稍后...");
        }
        progressDialog.show();
    }
    
    private void stopProgressDialog(){
    	if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.driver_face_state_btn://车主收货按钮
			//车主点击已收货，订单状态改为 3：成功
			new PostEnsureRevicedGoodsTask(orderNumber).execute();
			break;
		case R.id.focus_receive_btn://车主点击立刻收货按钮
			//车主点击已收货，订单状态改为 3：成功
			new PostEnsureRevicedGoodsTask(orderNumber).execute();
			break;
		default:
			break;
		}
	}

	public class PostEnsureRevicedGoodsTask extends AsyncTask<String, Integer, Result>{
		private String orderNumber;

		public PostEnsureRevicedGoodsTask(String orderNumber) {
			this.orderNumber = orderNumber;
		}
        
        @Override  
        protected void onPreExecute() {  
        	startProgressDialog();
        }
        
        //这个方法中的所有代码都会在子线程中运行，我们应该在这里去处理所有的耗时任务  
        @Override  
        protected Result doInBackground(String... params) {//正在运行中  
        	Result response = new Result();
        	try {
        		// The request carries the device id, the phone stored under "user_phone", and the
        		// order number.
        		response = AppContext.EnsureRevicedGoods(appContext, CommonUtil.getDeviceId(appContext), appContext.getProperty("user_phone"), orderNumber);
        		errorCode  = "100";
			} catch (AppException e) {
				errorCode  = "200";
			}
			// On AppException this is the empty Result created above, which onPostExecute ignores
			// because errorCode is "200".
			return response;
        }  
        
        @Override
        protected void onCancelled() {  
        	super.onCancelled();
        }
        
        
        //当任务执行完后，这个方法会自动被调用
        @Override  
        protected void onPostExecute(Result result) {//运行结束    
        	stopProgressDialog();
        	if(errorCode.equals("100")){
        		if(result != null){
        			if(result.isSuccess()){
        				//设置成功之后，将订单状态改为 3：成功
            			appContext.setProperty(orderNumber + "_orderStatus", "3");
        			}else{
        				ToastUtil.showLong(appContext, result.getErrorMessage());
        			}
	        	} else{
	        		ToastUtil.showLong(appContext, "收取货物失败");
	        	}
        	} else{
        		ToastUtil.showLong(appContext, "收取货物失败");
        	}
        }  
        
        //此方法在UI线程执行，实现UI的更新,比如说效果展示  
        @Override  
        protected void onProgressUpdate(Integer... values) {//当在doInBackground()中调用了publishProgress()时，该方法就会被调用  
        	
        }

	}
	
	public class continueTask extends Thread {
		@Override
		public void run() {
			// Runs while polling is enabled and this thread is still the current pollTask; a
			// replaced or stopped thread falls out here.
			while (isRun && pollTask == this) {
				try {
					orderStatus = appContext.getProperty(orderNumber + "_orderStatus");
					handler.post(updateUITask);
					// The two-second sleep sets the refresh rate: a status written now appears on
					// screen after at most about two seconds plus the post delay.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// An interrupt is only printed; the loop condition then decides whether to
					// carry on.
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The same instance is posted each time, which lets removeCallbacks in onStop clear every
	 * pending copy.
	 */
	private Runnable updateUITask = new Runnable() {

		@Override
		public void run() {
			initData();
		}
	};

}
