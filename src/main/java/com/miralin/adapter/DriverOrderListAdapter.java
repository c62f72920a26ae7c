/*
 * Binds a driver's order list into list rows, and sends two order-state changes to the server from
 * row buttons. getView reads each Order from the shared list and recycles rows through ViewHolder.
 * It picks status text, button label and click handlers from the state of the order's first driver
 * relation: 2, 3, 4 or 7. Button taps in states 2 and 3 start an AsyncTask that shows the shared
 * progress dialog and calls AppContext on a background thread. On success the task edits the list
 * through modifyData or removeData, whose notifyDataSetChanged rebinds the rows. The constructor
 * stores the caller's list reference, so the owner and the adapter edit the same list, and callers
 * add pages through insertData, addMoreData and addMoreDataFirst.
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
import android.text.Html;
import android.text.SpannableStringBuilder;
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
import com.miralin.bean.DriverRelOrder;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.config.Constants;
import com.miralin.ui.DriverOrderDetailActivity;
import com.miralin.utils.BitmapHelper;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * The data methods other than deleteData redraw through notifyDataSetChanged. getView expects each
 * order to have at least one driver relation and a non-null guest user.
 */
public class DriverOrderListAdapter extends BaseAdapter {
	/**
	 * Static, so each new adapter replaces and reconfigures the one instance shared by every
	 * adapter of this class.
	 */
	private static BitmapUtils bitmapUtils;
	private LayoutInflater layoutInflater;
	private PullToRefreshListView listView; 
	private List<Order> list;
	/**
	 * Start layer of the fade-in in fadeInDisplay; this one static instance serves every
	 * transition.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.graphics.Color.TRANSPARENT);
	
	private AppContext appContext;
	private AppException appException;
    /**
     * Shared by both tasks. It is created lazily in startProgressDialog and set back to null on
     * dismiss, so the next start builds a fresh dialog.
     */
    private CustomProgressDialog progressDialog = null;
    private Activity currentContext;
	private String errorCode = "";
	/**
	 * Keeps the caller's list reference rather than a copy. It needs an Activity because the
	 * dialog, toasts and detail screen all use it as their context.
	 */
	public DriverOrderListAdapter(Activity context, List<Order> list,PullToRefreshListView listView) {
		appContext = AppContext.getInstance();		
		this.currentContext = context;
		this.listView = listView;
		this.list = list;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//初始化BitmapUtil
		initBitmapUtil(context);
	}
	/** 显示progressBar */
    private void startProgressDialog() {
        // Reuses a dialog that has not yet been dismissed, so repeated starts show the same
        // dialog.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(currentContext);
            progressDialog.setMessage("正在处理，请稍后...");
        }
        progressDialog.show();
    }
    
    /** 隐藏ProgressBar */
    private void stopProgressDialog() {
        // Does nothing when no dialog exists. Nulling the field makes the next startProgressDialog
        // create a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
	
	private void initBitmapUtil(Context context) {
		// The loading and failure images are the same icon, so a missing head image looks like one
		// still loading. RGB_565 uses two bytes per pixel instead of four, and the max size of a
		// third of the screen bounds each decoded bitmap.
		bitmapUtils = BitmapHelper.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.user_male_icon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_male_icon);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils
				.configDefaultBitmapMaxSize(BitmapCommonUtils
						.getScreenSize(context).scaleDown(3));
	}

	@Override
	public int getCount() {
		// Reads the shared list on every call, so size changes made elsewhere appear after
		// notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so every id shifts when insertData or addMoreDataFirst puts
		// rows at the front.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		final Order entity = list.get(position);     
		final ViewHolder viewHolder;
		// A recycled row is reused only when its id matches the item root. Any other view is
		// ignored, and a fresh item layout is inflated whose children are looked up once and kept
		// in the holder.
		if (convertView != null
				&& convertView.getId() == R.id.driver_order_list) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.view_driver_order_list_item, null);
		    viewHolder.tv_order_list_item_date = (TextView) convertView.findViewById(R.id.tv_order_list_item_date);
	        viewHolder.tv_order_list_item_price = (TextView) convertView.findViewById(R.id.tv_order_list_item_price);
	        viewHolder.tv_order_list_item_from_address = (TextView) convertView.findViewById(R.id.tv_order_list_item_from_address);
	        viewHolder.tv_order_list_item_to_address = (TextView) convertView.findViewById(R.id.tv_order_list_item_to_address);
	        viewHolder.tv_order_list_item_goods_name = (TextView) convertView.findViewById(R.id.tv_order_list_item_goods_name);//货物
	        viewHolder.tv_order_list_item_googds_weight = (TextView) convertView.findViewById(R.id.tv_order_list_item_googds_weight);
	        viewHolder.iv_order_list_item_user_head = (ImageView) convertView.findViewById(R.id.iv_order_list_item_user_head);
	        viewHolder.tv_order_list_item_name = (TextView) convertView.findViewById(R.id.tv_order_list_item_name);
	        viewHolder.tv_order_list_item_status = (TextView) convertView.findViewById(R.id.tv_order_list_item_status);
	        viewHolder.btn_order_list_item_action = (Button) convertView.findViewById(R.id.btn_order_list_item_action);
	        viewHolder.tv_order_list_item_start_time = (TextView) convertView.findViewById(R.id.tv_order_list_item_start_time);
	        viewHolder.tv_order_list_item_end_time = (TextView) convertView.findViewById(R.id.tv_order_list_item_end_time);
	        viewHolder.iv_order_list_item_detail = (LinearLayout) convertView.findViewById(R.id.list_item_detail_nav);
	        viewHolder.tv_order_list_item_memo = (TextView)convertView.findViewById(R.id.tv_order_list_item_memo);
		}
          // The negotiable label appears only when the flag is 1 and the price is 0 or less. With
          // flag 0, a zero price still shows as the number followed by 元.
          if (entity.getIsMianYi() == 1 && entity.getPrice() <= 0) {
        	  viewHolder.tv_order_list_item_price.setText(Html.fromHtml("<font color=\"red\">面议</font>"));
  		  } else {    		  
  			  viewHolder.tv_order_list_item_price.setText(Html.fromHtml(new StringBuilder("<font color=\"red\">")
					                                                                   .append(entity.getPrice())
	                                                                                   .append("元</font>").toString()));	
  		  } 
	      // The label keeps the default color; only the value is wrapped in a gray font tag and
	      // parsed by Html.fromHtml.
	      viewHolder.tv_order_list_item_from_address.setText(new SpannableStringBuilder("起点：")
                                                                       .append(Html.fromHtml("<font color=\"gray\">" + entity.getStartName() + "</font>")));
		  viewHolder.tv_order_list_item_to_address.setText(new SpannableStringBuilder("终点：")
                                                                      .append(Html.fromHtml("<font color=\"gray\">" + entity.getEndName() + "</font>")));
		  viewHolder.tv_order_list_item_goods_name.setText(new SpannableStringBuilder("货物：")
                                                                      .append(Html.fromHtml("<font color=\"gray\">" + entity.getLading() + "</font>")));
		  // An empty remark shows the fixed 无 text instead.
		  if (!CommonUtil.stringIsEmpty(entity.getOrderRemark())) {
			  viewHolder.tv_order_list_item_memo.setText("备注：" + entity.getOrderRemark());}
		  else {
			  viewHolder.tv_order_list_item_memo.setText("备注：无");  
		  }
		  // The send time comes with a T between date and time. When it parses, only the
		  // yyyy-MM-dd part is shown; otherwise the raw string is kept, and an empty one becomes
		  // 未知.
		  String start_time = entity.getOrderSendtime();
		  if (DateUtil.isCanConvert(start_time, "yyyy-MM-dd'T'HH:mm:ss")) {
				Date date = DateUtil.getDate(start_time, "yyyy-MM-dd'T'HH:mm:ss");
				start_time = DateUtil.getFormatDateTime(date, "yyyy-MM-dd");			
			} else if (DateUtil.isCanConvert(start_time, "yyyy-MM-dd'T'HH:mm:ss")) {
				Date date = DateUtil.getDate(start_time, "yyyy-MM-dd'T'HH:mm:ss");
				start_time = DateUtil.getFormatDateTime(date, "yyyy-MM-dd");
			}	   	  
		  viewHolder.tv_order_list_item_start_time.setText(new SpannableStringBuilder("发货时间：")
                                                                         .append(Html.fromHtml("<font color=\"gray\">" + (CommonUtil.stringIsEmpty(start_time)?"未知":start_time) + "</font>")));
		  viewHolder.tv_order_list_item_end_time.setText(new SpannableStringBuilder("货主电话：")
                                                                       .append(Html.fromHtml("<font color=\"gray\">" + (CommonUtil.stringIsEmpty(entity.getGuestUserPhoneNumber())?"未知":entity.getGuestUserPhoneNumber()) + "</font>")));	  
			// Cleared first because a recycled row may still hold the dialing listener of an
			// earlier order. A listener is set again only when this order has a phone number.
			viewHolder.tv_order_list_item_end_time.setOnClickListener(null);
			if (!CommonUtil.stringIsEmpty(entity.getGuestUserPhoneNumber())) {	
				viewHolder.tv_order_list_item_end_time.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						appContext.startPhone(entity.getGuestUserPhoneNumber());
						}
					});
			}	
			// Publish time follows the same parse rule but keeps the time of day, separated by a
			// space instead of T. A value that does not parse is shown as received.
			String startTime = entity.getPublishTime();
	        if (DateUtil.isCanConvert(startTime, "yyyy-MM-dd'T'HH:mm:ss")) {
			  Date date = DateUtil.getDate(startTime, "yyyy-MM-dd'T'HH:mm:ss");
			  startTime = DateUtil.getFormatDateTime(date, "yyyy-MM-dd HH:mm:ss");			
			} else if (DateUtil.isCanConvert(startTime, "yyyy-MM-dd'T'HH:mm:ss")) {
			  Date date = DateUtil.getDate(startTime, "yyyy-MM-dd'T'HH:mm:ss");
			  startTime = DateUtil.getFormatDateTime(date, "yyyy-MM-dd HH:mm:ss");
			}	
		  viewHolder.tv_order_list_item_date.setText(startTime);
		  // These finals are captured by the click listeners below at bind time. Each rebind
		  // installs new listeners that hold the newly bound order's values.
		  final String orderNumber = entity.getOrderNumber();
		  final String passengerID = entity.getGuestUserID();
		  // Gender 1 gives the 先生 suffix and any other value gives 女士.
		  final String passengerName = entity.getGuestUser().getUserName() + (entity.getGuestUser().getGender() == 1 ? "先生" : "女士");
     // Only the first driver relation decides the row state. States 2, 3, 4 and 7 each set the
     // head image, name, status, button text and both listeners; any other state leaves those
     // views as inflated or as last bound.
     if (entity.getDriverRelOrders().get(0).getOrderState() == 2) {
		  // The head image URL is the image host, then the guest user id, then 0.jpg.
		  bitmapUtils.display(viewHolder.iv_order_list_item_user_head,
				  Constants.ServiceUrl.HOST_IMAGE + "/" + entity.getGuestUserID() + "/" + "0.jpg");
		  if (!CommonUtil.stringIsEmpty(passengerName))
		      viewHolder.tv_order_list_item_name.setText("货主:" +  passengerName);
		  else
			  viewHolder.tv_order_list_item_name.setText("货主:未知");  
		  viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);      	        
		  viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
		  viewHolder.tv_order_list_item_status.setText("已选中");
		  viewHolder.btn_order_list_item_action.setText("取货");
		  viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// orderStatus repeats the branch state as a string, so the detail screen gets
					// 2 here and 3, 4 or 7 in the branches below.
					BasicNameValuePair orderStatus = new BasicNameValuePair("orderStatus", "2");
					BasicNameValuePair key_order_number = new BasicNameValuePair("orderNumber", orderNumber);
					BasicNameValuePair key_passengerID = new BasicNameValuePair("passengerID", passengerID);
					BasicNameValuePair key_passengerName = new BasicNameValuePair("passengerName", passengerName);
					IntentUtil.start_activity(currentContext, DriverOrderDetailActivity.class, orderStatus, key_order_number, key_passengerID, key_passengerName);	
				}
		  });
		  viewHolder.btn_order_list_item_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					// Connectivity is checked before any request. With no network only a toast is
					// shown and no task starts.
					if (appContext.isNetworkConnected()) {
						// A new task is built per tap, because an AsyncTask instance can be
						// executed only once.
						new PostEnsureRevicedGoodsTask(entity).execute();
					} else {
						ToastUtil.showLong(currentContext, R.string.network_not_connected);
					}				 				 				
				}
			});
	 } else if (entity.getDriverRelOrders().get(0).getOrderState() == 3) {
			  bitmapUtils.display(viewHolder.iv_order_list_item_user_head,
					    Constants.ServiceUrl.HOST_IMAGE + "/" + entity.getGuestUserID() + "/" + "0.jpg");
			  if (!CommonUtil.stringIsEmpty(passengerName))
			      viewHolder.tv_order_list_item_name.setText("货主:" +  passengerName);
			  else
				  viewHolder.tv_order_list_item_name.setText("货主:未知");  
			  viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);      	        
			  viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
			  viewHolder.tv_order_list_item_status.setText("已取货");
			  viewHolder.btn_order_list_item_action.setText("完成");
			  viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BasicNameValuePair orderStatus = new BasicNameValuePair("orderStatus", "3");
					BasicNameValuePair key_order_number = new BasicNameValuePair("orderNumber", orderNumber);
					BasicNameValuePair key_passengerID = new BasicNameValuePair("passengerID", passengerID);
					BasicNameValuePair key_passengerName = new BasicNameValuePair("passengerName", passengerName);
					IntentUtil.start_activity(currentContext, DriverOrderDetailActivity.class, orderStatus, key_order_number, key_passengerID, key_passengerName);	
				}
			  });		
			viewHolder.btn_order_list_item_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    if (appContext.isNetworkConnected()) {					
						// Passes the captured order number for the request and the order itself,
						// which removeData uses to drop the row on success.
						new PostCompleteOrderTask(orderNumber, entity).execute();
					} else {
						ToastUtil.showLong(currentContext, R.string.network_not_connected);
					}		
				}
			  });	
	 } else if (entity.getDriverRelOrders().get(0).getOrderState() == 4) {
		  bitmapUtils.display(viewHolder.iv_order_list_item_user_head,
				    Constants.ServiceUrl.HOST_IMAGE + "/" + entity.getGuestUserID() + "/" + "0.jpg");
		  if (!CommonUtil.stringIsEmpty(passengerName))
		      viewHolder.tv_order_list_item_name.setText("货主:" +  passengerName);
		  else
			  viewHolder.tv_order_list_item_name.setText("货主:未知");  
		  viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);      	        
		  viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
		  viewHolder.tv_order_list_item_status.setText("送货中");
		  viewHolder.btn_order_list_item_action.setText("订单处理（待验证收货）");
		  viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BasicNameValuePair orderStatus = new BasicNameValuePair("orderStatus", "4");
					BasicNameValuePair key_order_number = new BasicNameValuePair("orderNumber", orderNumber);
					BasicNameValuePair key_passengerID = new BasicNameValuePair("passengerID", passengerID);
					BasicNameValuePair key_passengerName = new BasicNameValuePair("passengerName", passengerName);
					IntentUtil.start_activity(currentContext, DriverOrderDetailActivity.class, orderStatus, key_order_number, key_passengerID, key_passengerName);	
					
				}
		  });		
		  viewHolder.btn_order_list_item_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					  }
		  });			      	        
	 } else if (entity.getDriverRelOrders().get(0).getOrderState() == 7) {
		  bitmapUtils.display(viewHolder.iv_order_list_item_user_head,
				    Constants.ServiceUrl.HOST_IMAGE + "/" + entity.getGuestUserID() + "/" + "0.jpg");
		  if (!CommonUtil.stringIsEmpty(passengerName))
		      viewHolder.tv_order_list_item_name.setText("货主:" +  passengerName);
		  else
			  viewHolder.tv_order_list_item_name.setText("货主:未知");  
		  viewHolder.iv_order_list_item_user_head.setVisibility(View.VISIBLE);      	        
		  viewHolder.tv_order_list_item_name.setVisibility(View.VISIBLE);
		  viewHolder.tv_order_list_item_status.setText("货主已交付货物");
		  viewHolder.btn_order_list_item_action.setText("订单处理（待完成）");
		  viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BasicNameValuePair orderStatus = new BasicNameValuePair("orderStatus", "7");
					BasicNameValuePair key_order_number = new BasicNameValuePair("orderNumber", orderNumber);
					BasicNameValuePair key_passengerID = new BasicNameValuePair("passengerID", passengerID);
					BasicNameValuePair key_passengerName = new BasicNameValuePair("passengerName", passengerName);
					IntentUtil.start_activity(currentContext, DriverOrderDetailActivity.class, orderStatus, key_order_number, key_passengerID, key_passengerName);	
				}
		  });	
		  viewHolder.btn_order_list_item_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					  }
		  });		
	 }	
		 // The tag is set on every bind, including reused rows where it already holds the same
		 // holder.
		 convertView.setTag(viewHolder);
		 return convertView;
	}
	/**
	 * Runs the complete-order call off the UI thread, while onPreExecute and onPostExecute bracket
	 * it with the shared progress dialog.
	 */
	public class PostCompleteOrderTask extends AsyncTask<String, Integer, Result> {
		private Order order;
		private String orderNumber;
		/**
		 * This field and the next hide the adapter's fields of the same names, so each task keeps
		 * its own outcome.
		 */
		private String errorCode = "";
		private AppException appException;
	    public PostCompleteOrderTask(String orderNumber, Order order) {
	    	this.orderNumber = orderNumber;
	    	this.order = order;
         }
		@Override
		protected Result doInBackground(String... params) {
			// Starts as an empty Result, so a caught exception still returns a non-null value and
			// errorCode alone picks the branch.
			Result result = new Result();
			try {
				// errorCode is this task's own field. "100" means the call returned
				// without throwing and "200" means it threw AppException; onPostExecute branches
				// on it.
				result = appContext.CompleteOrder(appContext, CommonUtil.getDeviceId(appContext),  appContext.getProperty("user_phone"), orderNumber);
		    	errorCode = "100";
			} catch (AppException e) {
				appException = e;
				errorCode = "200";
			}
			return result;
		}
		@Override
    	protected void onCancelled() {
    		super.onCancelled();
    	} 
		@Override
		protected void onPostExecute(Result result) {
			  // Dismisses the dialog before any toast, in every branch including the error one.
			  stopProgressDialog();
	            if (errorCode.equals("100")){    
	            	// A null result with code 100 means the call returned nothing, and a fixed
	            	// failure toast is shown.
	            	if(result != null){
		            	if(result.isSuccess()){
		            		ToastUtil.showLong(currentContext, "订单完成成功");		            		
		            		      // On success the order leaves this list through removeData,
		            		      // which redraws only if an item with the same id was found.
		            		      removeData(order);
		            	}else {
		            		ToastUtil.showLong(currentContext, result.getErrorMessage());
		            	}
	        		}
	        		else {       			
	        			ToastUtil.showLong(currentContext, "抢单失败");
	        		}
	            }  else{      	     
	            	// Code 200 is set only in the catch block, right after appException is
	            	// assigned, so it is not null here.
	            	appException.makeToast(currentContext);   
	            }  
		}
		@Override
		protected void onPreExecute() {
         startProgressDialog();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}
	}
	/**
	 * Confirms pickup of the goods for an order in state 2. It keeps no exception and shows the
	 * same fixed toast for a thrown error as for a null result.
	 */
	public class PostEnsureRevicedGoodsTask extends AsyncTask<String, Integer, Result> {
		private Order order;		
		private String errorCode = "";
	    public PostEnsureRevicedGoodsTask(Order order) {
         this.order = order;
         }
		@Override
		protected Result doInBackground(String... params) {		
			Result result = new Result();
			try {
				// Calls the static AppContext method with the device id, the stored user phone and
				// the order's number.
				result = AppContext.EnsureRevicedGoods(appContext, CommonUtil.getDeviceId(appContext),  appContext.getProperty("user_phone"), order.getOrderNumber());
		    	errorCode = "100";
			} catch (AppException e) {
				// The exception is dropped; only code 200 reaches onPostExecute.
				errorCode = "200";
			}
			return result;
		}
		@Override
    	protected void onCancelled() {
    		super.onCancelled();
    	} 
		@Override
		protected void onPostExecute(Result result) {
			  stopProgressDialog();
	            if (errorCode.equals("100")){    
	            	if(result != null){
		            	if(result.isSuccess()){
		            		ToastUtil.showLong(currentContext, "收取货物成功，请及时将货物送达目的地");		            		
		            	       // Sets the first relation to state 3 locally before modifyData. The
		            	       // redrawn row therefore moves into the 已取货 branch with the 完成
		            	       // button, without reloading from the server.
		            	       order.getDriverRelOrders().get(0).setOrderState(3);
		            	       modifyData(order);
		            	}else {
		            		ToastUtil.showLong(currentContext, result.getErrorMessage());
		            	}
	        		}
	        		else {        			
	        			ToastUtil.showLong(currentContext, "收取货物失败");
	        		}
	            }  else{      	     
	            	ToastUtil.showLong(currentContext, "收取货物失败");
	            }  
		}
		@Override
		protected void onPreExecute() {
		  startProgressDialog();		
		}
		@Override
		protected void onProgressUpdate(Integer... values) {		
		}
	}

	/**
	 * Holds the child views of one row, found once at inflate time and kept in the row's tag so
	 * that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView tv_order_list_item_date; 
	    TextView tv_order_list_item_price; 
	    TextView tv_order_list_item_from_address; 
	    TextView tv_order_list_item_to_address; 
	    TextView tv_order_list_item_goods_name;
	    TextView tv_order_list_item_googds_weight;
	    TextView tv_order_list_item_start_time; 
	    TextView tv_order_list_item_end_time;
	    TextView tv_order_list_item_memo;
	    TextView tv_order_list_item_status;
	    ImageView iv_order_list_item_user_head;
	    TextView tv_order_list_item_name;	 
	    LinearLayout iv_order_list_item_detail;
	    Button btn_order_list_item_action;
	}	

	/**
	 * Cross-fades from transparent to the bitmap over 500 ms, so the image appears gradually
	 * rather than at once.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	/**
	 * A load callback whose completion shows the bitmap through the fade-in in fadeInDisplay
	 * instead of setting it directly.
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {
		private final ImageView holder;

		public CustomBitmapLoadCallBack(ImageView holder) {
			this.holder = holder;
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}

		/**
		 * Progress updates are ignored, so no progress shows while an image loads.
		 */
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {

		}
	}	
	/**
	 * 获取数据
	 */
	public List<Order> getData() {
		// Returns the list itself, so the caller's changes need notifyDataSetChanged before they
		// show.
		return list;
	}
	/**
	 * 更新数据
	 */
	public void modifyData(Order data) {
		boolean isModify = true;
		if (!CommonUtil.listIsEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				// Orders match by getId with equals, so every listed order needs a non-null id.
				// The first match is replaced at the same index, which keeps the row in its
				// position.
				if (list.get(i).getId().equals(data.getId())) {
					list.remove(i);
					list.add(i, data);
					isModify = true;
					break;
				}
			}
		}
		if (isModify) {
			notifyDataSetChanged();
		}
	}
	/**
	 * 增加数据
	 */
	public void insertData(List<Order> data) {
		if (!CommonUtil.listIsEmpty(data)) {
			// Prepends the whole batch in its given order. A batch the helper reports as empty
			// changes neither the list nor the view.
			list.addAll(0, data);
			notifyDataSetChanged();
		}
	}
	/**
	 * 添加更多数据
	 */
	public void addMoreData(List<Order> data) {
		if (!CommonUtil.listIsEmpty(data)) {
			// Appends the batch after the existing rows and then redraws.
			list.addAll(data);
			notifyDataSetChanged();
		}
	}
	/**
	 * 添加更多数据
	 */
	public void addMoreDataFirst(List<Order> data) {
		// Prepends the batch at index 0, with the same effect as insertData.
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(0, data);
			notifyDataSetChanged();
		}
	}
	/**
	 * 移除数据
	 */
	public void deleteData(Order data) {
		// Removes the first order with a matching id but does not call notifyDataSetChanged, so
		// the caller must redraw.
		if (!CommonUtil.listIsEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(data.getId())) {
					list.remove(i);
					break;
				}
			}
		}
	}
	/**
	 * 移除数据
	 */
	public void removeData(Order data) {
		// Starts false so the view is redrawn only when an order was actually removed. An unknown
		// id leaves both the list and the view unchanged.
		boolean isModify = false;
		if (!CommonUtil.listIsEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(data.getId())) {
					list.remove(i);
					isModify = true;
					break;
				}
			}
		}
		if (isModify) {
			notifyDataSetChanged();
		}		
	}	
}
