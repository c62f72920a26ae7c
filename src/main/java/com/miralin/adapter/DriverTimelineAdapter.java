/*
 * Binds a list of ProcessData steps to timeline rows and wires each row's action button to the
 * order step it shows. getView fills a ViewHolder for each row, sets visibility and highlight from
 * the entry's flag fields, and picks a click handler by getCurrentState: states 2 and 7 open
 * DriverFaceActivity, 3 runs PostStartSendGoodsTask, and 4 opens a code-entry dialog that runs
 * PostEnsureCompleteTask. Both tasks share the errorCode field and the one progress dialog,
 * writing errorCode in the background step and reading it in onPostExecute. On success each task
 * finishes the hosting activity and starts the next screen.
 */
package com.miralin.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.miralin.bean.ProcessData;
import com.miralin.bean.Result;
import com.miralin.ui.DriverFaceActivity;
import com.miralin.ui.DriverFlowProcessActivity;
import com.miralin.ui.DriverOrderListActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DriverTimelineAdapter extends BaseAdapter
{	
	
	/**
	 * 当前上下文
	 */
	private Activity currentContext;
	
	/**
	 * 布局填充器
	 */
	private LayoutInflater layoutInflater;
	
	/**
	 * 数据集合
	 */
	private List<ProcessData> list;
	
	/**
	 * Android更新线程/图片缓存
	 */
	private static BitmapUtils bitmapUtils;
	
	/**
	 * 全局应用程序Context
	 */
	private AppContext appContext;
	
	/**
	 * 列表视图
	 */
	private ListView listView;
	
	
	/**
	 * 初始化
	 * @param context:上下文
	 * @param data:数据集合
	 */
	public DriverTimelineAdapter(Activity context, List<ProcessData> data, ListView listView)
	{
		// An Activity is kept rather than a plain Context because the tasks call finish() on it
		// and it hosts the dialogs and the activities started from rows.
		this.currentContext = context;
		
		// The AppContext singleton supplies the user_phone property for requests and stores the
		// order-status properties written by the click handlers.
		this.appContext = AppContext.getInstance();
		
		this.listView = listView;
		
		// The caller's list is kept by reference, so insertData, addMoreData, modifyData and
		// removeData all change that same list.
		this.list = data;
		
		this.layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	}
	

	@Override
	public int getCount() 
	{
	
		return list.size();
	}

	@Override
	public Object getItem(int position) 
	{
	
		return list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
	
		// The position doubles as the id, so the ids of existing rows shift when insertData adds
		// entries at the top.
		return position;
	}
	
	/**
	 * Caches a row's child views so that a reused row is rebound without repeated findViewById
	 * calls; it travels on the row view's tag, which is set at the end of getView.
	 */
	public class ViewHolder
	{
		public TextView time_line_order_title;
		public ImageView image;
		public TextView time_line_order_state;
		public TextView time_line_order_record;
		public Button time_line_order_action;
		public View time_line_order_bottom_line;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ProcessData entity = list.get(position);
		
		ViewHolder viewHolder = null;
		
		// A new row is inflated unless the recycled view carries the driver_publish_list id; only
		// then is the holder stored in its tag reused.
		if(convertView == null || convertView.getId() != R.id.driver_publish_list)
		{
			viewHolder = new ViewHolder();
		  
			// The row is inflated with a null parent, so it is not attached here; the ListView
			// attaches the returned view.
			convertView = layoutInflater.inflate(R.layout.time_line_listview_item, null);
			viewHolder.time_line_order_title = (TextView)convertView.findViewById(R.id.time_line_order_title);
			viewHolder.image = (ImageView)convertView.findViewById(R.id.image);
			viewHolder.time_line_order_state = (TextView)convertView.findViewById(R.id.time_line_order_state);
			viewHolder.time_line_order_record = (TextView)convertView.findViewById(R.id.time_line_order_record);
			viewHolder.time_line_order_action = (Button)convertView.findViewById(R.id.time_line_order_action);
			viewHolder.time_line_order_bottom_line = convertView.findViewById(R.id.time_line_order_bottom_line);
		
		} 
		else 
		{
			// This depends on setTag at the end of getView having already run for this view.
			viewHolder = (ViewHolder) convertView.getTag();
		}
	
		viewHolder.time_line_order_title.setText(entity.getTitle());
		viewHolder.time_line_order_state.setText(entity.getStateName());
		viewHolder.time_line_order_record.setText(entity.getProcessRecord());
		viewHolder.time_line_order_action.setText(entity.getBtnName());
		// INVISIBLE rather than GONE keeps the button's space, so a row has the same layout
		// whether or not the action is offered.
		if (entity.getIsShowBtn() == 1)
		{
			viewHolder.time_line_order_action.setVisibility(View.VISIBLE);
		} else
		{
			viewHolder.time_line_order_action.setVisibility(View.INVISIBLE);
		}
		// The state text, the record text and the bottom line share one flag and are shown or
		// hidden together.
		if (entity.getIsShowContent() == 1)
		{
			viewHolder.time_line_order_state.setVisibility(View.VISIBLE);
			viewHolder.time_line_order_record.setVisibility(View.VISIBLE);
			viewHolder.time_line_order_bottom_line.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.time_line_order_state.setVisibility(View.INVISIBLE);
			viewHolder.time_line_order_record.setVisibility(View.INVISIBLE);
			viewHolder.time_line_order_bottom_line.setVisibility(View.INVISIBLE);
		}
		
		// Only the value 1 applies the highlight colours, the content background and the selected
		// icon; other values leave these views as they are.
		if(entity.getIsSelected() == 1)
		{
			viewHolder.time_line_order_title.setTextColor(currentContext.getResources().getColor(R.color.new_basic_style_color));
			viewHolder.time_line_order_state.setBackgroundResource(R.drawable.time_line_content_select);
			viewHolder.time_line_order_state.setTextColor(currentContext.getResources().getColor(R.color.new_basic_style_color));
			viewHolder.image.setImageResource(R.drawable.time_btn_selected);
			viewHolder.time_line_order_record.setTextColor(currentContext.getResources().getColor(R.color.new_basic_style_color));
		}
		
		// Listeners are attached only when the button is shown and only for states 2, 7, 3 and 4;
		// other states attach nothing here.
		if (entity.getIsShowBtn() == 1)
		{
			if (entity.getCurrentState() == 2) 
			{
				viewHolder.time_line_order_action.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						BasicNameValuePair orderNumberPair = new BasicNameValuePair(
								"orderNumber", entity.getOrderNumber());
						// Stores the current state under orderNumber + "_orderStatus" before
						// starting DriverFaceActivity; for example, order A1 in state 2 writes
						// A1_orderStatus = "2".
						appContext.setProperty(entity.getOrderNumber()
								+ "_orderStatus", entity.getCurrentState()
								+ "");
						IntentUtil.start_activity(currentContext,
								DriverFaceActivity.class, orderNumberPair);
					}
				});
			} 
			else if (entity.getCurrentState() == 7) 
			{

				viewHolder.time_line_order_action
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v)
							{
								BasicNameValuePair orderNumberPair = new BasicNameValuePair(
										"orderNumber", entity.getOrderNumber());
								// Same property write and launch as state 2, so here the stored
								// value is "7".
								appContext.setProperty(entity.getOrderNumber()
										+ "_orderStatus",
										entity.getCurrentState() + "");
								IntentUtil.start_activity(currentContext,
										DriverFaceActivity.class,
										orderNumberPair);
							}
						});

			} 
			else if (entity.getCurrentState() == 3)
			{

				viewHolder.time_line_order_action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						//送货上路
						PostStartSendGoodsTask startSendGoodsTask = new PostStartSendGoodsTask(
								entity.getOrderNumber());
						// An AsyncTask instance can run only once, so each click builds a new
						// task.
						startSendGoodsTask.execute();

					}
				});

			} 
			else if (entity.getCurrentState() == 4)
			{

				viewHolder.time_line_order_action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog collects the receipt code; the network call starts only after
						// its positive button is pressed.
						showCompleteDialog(entity.getOrderNumber());
					}
				});

			}
		}
		
		
		// The tag is set on every bind so that later recycling of this view finds its holder.
		convertView.setTag(viewHolder);
		
		return convertView;
	}

	/**
	 * 取得当前这一页的所有数据
	 * @return
	 */
	public List<ProcessData> getData()
	{
		
		// Returns the live list, not a copy; changes made through it are shown only after
		// notifyDataSetChanged.
		return list;
	
	}

	/**
	 * 用于集合顶部添加数据
	 * @param data
	 */
	public void insertData(List<ProcessData> data) 
	{
		// When CommonUtil.listIsEmpty reports the input empty, the method returns without a
		// redraw.
		if (CommonUtil.listIsEmpty(data))
			return;
	
		// Prepends the entries in their incoming order; for example, [A,B] inserted into [C] gives
		// [A,B,C].
		list.addAll(0, data);
	
		notifyDataSetChanged();
	}

	/**
	 * 用于集合底部添加数据
	 * @param data
	 */
	public void addMoreData(List<ProcessData> data)
	{
		if (CommonUtil.listIsEmpty(data))
			return;
	
		list.addAll(data);
	
		notifyDataSetChanged();
	}

	/**
	 * 更新集合中的数据
	 * @param entity
	 */
	public void modifyData(ProcessData entity) 
	{
		boolean isModify = true;
		if (!CommonUtil.listIsEmpty(list)) 
		{
			for (int i = 0; i < list.size(); i++) 
			{
				// Entries are matched by state name, not by identity; the first entry with an
				// equal name is replaced.
				if (list.get(i).getStateName().equals(entity.getStateName()))
				{
					// Removing and then adding at i keeps the replacement at the same position.
					list.remove(i);
					list.add(i, entity);
					isModify = true;
					break;
				}
			}
		}
	
		if (isModify)
		{
			notifyDataSetChanged();
		}
	}

	/**
	 * 删除集合中的数据
	 * @param entity
	 */
	public void removeData(ProcessData entity)
	{
		boolean isRemove = false;
		if (!CommonUtil.listIsEmpty(list))
		{
			for (int i = 0; i < list.size(); i++) 
			{
				// Only the first entry whose state name matches is removed; later entries with the
				// same name remain.
				if (list.get(i).getStateName().equals(entity.getStateName())) 
				{
					list.remove(i);
					isRemove = true;
					break;
				}
			}
		}
	
		if (isRemove)
		{
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds the latest completion dialog so that its button handlers can dismiss it; each call to
	 * showCompleteDialog replaces it.
	 */
	private Dialog dialog;
	private void showCompleteDialog(final String orderNumber)
	{
		dialog = new Dialog(currentContext, R.style.custom_dialog);
		dialog.setContentView(R.layout.customer_dialog_input_layout);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		final TextView message = (TextView) dialog.findViewById(R.id.message_input);
		TextView positiveButton = (TextView) dialog
				.findViewById(R.id.positiveButton);
		final TextView negativeButton = (TextView) dialog
				.findViewById(R.id.negativeButton);
		title.setText("输入收货验证码");
		positiveButton.setText("确认");
		positiveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The input is trimmed first, so a code made only of spaces counts as empty and
				// keeps the dialog open with a toast.
				if(CommonUtil.stringIsEmpty(message.getText().toString().trim()))
				{
					ToastUtil.showLong(currentContext,"请输入收货验证码");
				}
				else
				{
					if(dialog != null)
					{
						// The input dialog is closed before the task starts, and the task's
						// progress dialog then shows over the activity.
						dialog.dismiss();
					}

					//确认收货
					PostEnsureCompleteTask ensureCompleteTask = new PostEnsureCompleteTask(
							orderNumber,message.getText().toString().trim());
					ensureCompleteTask.execute();
				}

			}
		});
		negativeButton.setText("取消");
		negativeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(dialog != null)
				{
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	/**
	 * 请求结果码：100 请求完成，200 请求异常
	 */
	private String errorCode = "";

	/**
	 * 确认收货
	 */
	public class PostEnsureCompleteTask
			extends AsyncTask<String, Integer, Result> {

		private String orderNumber;
		private String verificationCode;

		public PostEnsureCompleteTask(String orderNumber, String verificationCode)
		{
			this.orderNumber = orderNumber;
			this.verificationCode = verificationCode;
		}

		@Override
		protected void onPreExecute()
		{
			startProgressDialog();
		}

		@Override
		protected Result doInBackground(String... params)
		{
			// Starts from an empty Result so that a non-null value is returned even when
			// AppException is caught.
			Result response = new Result();
			try
			{
				response = AppContext.EnsureComplete(
						appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"),
						orderNumber,
						verificationCode);
				// Set only after the call returns; errorCode is one adapter field shared with
				// PostStartSendGoodsTask, and onPostExecute reads it.
				errorCode = "100";
			}
			catch (AppException e)
			{
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... value)
		{

		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(Result result)
		{
			// The progress dialog is closed before any branching, whatever the outcome.
			stopProgressDialog();

			// Three outcomes: errorCode "200" or a null result gives a generic failure toast, a
			// result whose isSuccess is false shows its own error message, and success moves on.
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {
						ToastUtil.showLong(currentContext, "验证收货成功，查看详情，请点击已完成订单列表");
						// finish() comes before DriverOrderListActivity is started with
						// orderStatus "1"; this activity is still used as the launch context.
						currentContext.finish();
						//点击完成时，跳转到订单列表界面
						BasicNameValuePair completPair = new BasicNameValuePair(
								"orderStatus", "1");
						IntentUtil.start_activity(currentContext,
								DriverOrderListActivity.class, completPair);
					} else
					{
						ToastUtil.showLong(currentContext,
								result.getErrorMessage());
					}
				} else
				{
					ToastUtil.showLong(currentContext, "验证收货失败");
				}

			} else
			{
				ToastUtil.showLong(currentContext, "验证收货失败");
			}

		}

	}

	/**
	 * 送货上路
	 */
	public class PostStartSendGoodsTask
			extends AsyncTask<String, Integer, Result> {

		private String orderNumber;
		public PostStartSendGoodsTask(String orderNumber)
		{
			this.orderNumber = orderNumber;
		}

		@Override
		protected void onPreExecute()
		{
			startProgressDialog();
		}

		@Override
		protected Result doInBackground(String... params)
		{
			Result response = new Result();
			try
			{
				response = AppContext.StartSendGoods(
						appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"),
						orderNumber);
				// Writes the same shared errorCode field as the completion task.
				errorCode = "100";
			}
			catch (AppException e)
			{
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... value)
		{

		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(Result result)
		{
			stopProgressDialog();

			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess())
					{
						ToastUtil.showLong(currentContext, "送货上路成功");
						// On success the current screen closes and DriverFlowProcessActivity opens
						// with orderStatus "4" and this order's number.
						currentContext.finish();
						BasicNameValuePair completPair = new BasicNameValuePair("orderStatus", "4");
						BasicNameValuePair numberPair = new BasicNameValuePair("orderNumber", orderNumber);
						IntentUtil.start_activity(currentContext, DriverFlowProcessActivity.class,
								completPair,numberPair);
					} else {
						ToastUtil.showLong(currentContext,result.getErrorMessage());
					}
				}
				else
				{
					ToastUtil.showLong(currentContext, "送货上路失败");
				}

			}
			else
			{
				ToastUtil.showLong(currentContext, "送货上路失败");
			}

		}

	}

	private CustomProgressDialog progressDialog;
	private void startProgressDialog()
	{
		// The dialog is created lazily when it is null; stopProgressDialog clears it, so the next
		// request builds a fresh one.
		if (progressDialog == null)
		{
			progressDialog = CustomProgressDialog.createDialog(currentContext);
			progressDialog.setMessage("正在处理，请稍后...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			// Setting the field to null lets startProgressDialog create a new dialog on the next
			// request.
			progressDialog = null;
		}
	}
}
