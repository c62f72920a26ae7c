/*
 * Renders an order's progress as a vertical timeline, with one row per ProcessData step showing a
 * title, a state, record text and an optional action button. getView sets visibility and
 * highlighting from the step's 1/0 flags. For states 2, 5 and 6 it wires the button to open the
 * face or comment screen, passing the order number as an extra. The adapter holds the caller's
 * list itself: insertData, addMoreData, modifyData and removeData edit it in place and then call
 * notifyDataSetChanged so the list rebinds. modifyData and removeData find their target step by
 * comparing state names.
 */
package com.miralin.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.bean.ProcessData;
import com.miralin.ui.PassengerCommentActivity;
import com.miralin.ui.PassengerFaceActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PassengerTimeLineAdapter extends BaseAdapter {
	private AppContext appContext;
	private String errorCode = "";
	private Activity currentContext;
	private CustomProgressDialog progressDialog;
	private static BitmapUtils bitmapUtils;
	/**
	 * The caller's list, shared and edited in place by every mutator below.
	 */
	private List<ProcessData> list;
	private LayoutInflater layoutInflater;
	private ListView listView;
	private Dialog dialog;

	public PassengerTimeLineAdapter(Activity context, List<ProcessData> list,
			ListView listView) {
		appContext = AppContext.getInstance();
		this.currentContext = context;
		this.listView = listView;
		this.list = list;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ProcessData entity = list.get(position);
		ViewHolder viewHolder;
		// A new row is inflated unless a recycled view exists and its id equals
		// R.id.driver_publish_list. Otherwise the row's tag holds the ViewHolder stored at the end
		// of this method.
		if (convertView == null
				|| convertView.getId() != R.id.driver_publish_list) {
			viewHolder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.time_line_listview_item,
					null);
			viewHolder.time_line_order_title = (TextView) convertView
					.findViewById(R.id.time_line_order_title);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.time_line_order_state = (TextView) convertView
					.findViewById(R.id.time_line_order_state);
			viewHolder.time_line_order_record = (TextView) convertView
					.findViewById(R.id.time_line_order_record);
			viewHolder.time_line_order_action = (Button) convertView
					.findViewById(R.id.time_line_order_action);
			viewHolder.time_line_order_bottom_line =  convertView
					.findViewById(R.id.time_line_order_bottom_line);

		} else {
			// 有直接获得ViewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.time_line_order_title.setText(entity.getTitle());
		viewHolder.time_line_order_state.setText(entity.getStateName());
		viewHolder.time_line_order_record.setText(entity.getProcessRecord());
		viewHolder.time_line_order_action.setText(entity.getBtnName());
		
		
		//操作按钮是否显示
		if (entity.getIsShowBtn() == 1) {
			viewHolder.time_line_order_action.setVisibility(View.VISIBLE);
		} else {
			viewHolder.time_line_order_action.setVisibility(View.INVISIBLE);
		}
		
		//时间轴信息是否显示
		if(entity.getIsShowContent() == 1){
			viewHolder.time_line_order_state.setVisibility(View.VISIBLE);
			viewHolder.time_line_order_record.setVisibility(View.VISIBLE);
			viewHolder.time_line_order_bottom_line.setVisibility(View.VISIBLE);
		}else{
			viewHolder.time_line_order_state.setVisibility(View.INVISIBLE);
			viewHolder.time_line_order_record.setVisibility(View.INVISIBLE);
			viewHolder.time_line_order_bottom_line.setVisibility(View.INVISIBLE);
		}
		
		
		//时间轴前的图标是否选中
		if(entity.getIsSelected() == 1 ){
			viewHolder.time_line_order_title.setTextColor(currentContext.getResources().getColor(R.color.new_basic_style_color));
			viewHolder.time_line_order_state.setBackgroundResource(R.drawable.time_line_content_select);
			viewHolder.time_line_order_state.setTextColor(currentContext.getResources().getColor(R.color.new_basic_style_color));
			viewHolder.image.setImageResource(R.drawable.time_btn_selected);
			viewHolder.time_line_order_record.setTextColor(currentContext.getResources().getColor(R.color.new_basic_style_color));
		}
		
		//操作按钮事件设置
		if(entity.getIsShowBtn() == 1){
			//状态为2：记录订单状态后进入PassengerFaceActivity
			if(entity.getCurrentState() == 2){
				viewHolder.time_line_order_action.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// entity is final, so the listener uses the step that was bound to this
						// row at bind time.
						BasicNameValuePair orderNumberPair = new BasicNameValuePair("orderNumber",entity.getOrderNumber());
						// Stores the current state under the key orderNumber + "_orderStatus"
						// before the face screen opens. For example, order "A1" in state 2 stores
						// "2" under "A1_orderStatus".
						appContext.setProperty(entity.getOrderNumber() + "_orderStatus", entity.getCurrentState() + "");
						IntentUtil.start_activity(currentContext,
								PassengerFaceActivity.class,
								orderNumberPair);
					}
				});
				//状态为5且可评价：进入评价页面
			}else if(entity.getCurrentState() == 5){
				if(entity.getIsComment() == 1){
					viewHolder.time_line_order_action.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							BasicNameValuePair orderNumberPair = new BasicNameValuePair("orderNumber",entity.getOrderNumber());
							IntentUtil.start_activity(currentContext,
									PassengerCommentActivity.class,
									orderNumberPair);
						}
					});
				}
			}else{
				//状态为6且可评价：进入评价页面
				if(entity.getCurrentState() == 6){
					if(entity.getIsComment() == 1){
						viewHolder.time_line_order_action.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								BasicNameValuePair orderNumberPair = new BasicNameValuePair("orderNumber",entity.getOrderNumber());
								IntentUtil.start_activity(currentContext,
										PassengerCommentActivity.class,
										orderNumberPair);
							}
						});
					}
				}
			}
			
			
		}
		
		
		

		// 为view设置标签
		convertView.setTag(viewHolder);

		return convertView;
	}

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	public List<ProcessData> getData() {
		// Returns the shared list itself, not a copy. Changes made through it are not drawn until
		// notifyDataSetChanged is called.
		return list;
	}

	/**
	 * 插入数据
	 * 
	 * @param newList
	 */
	public void insertData(List<ProcessData> newList) {
		if (!CommonUtil.listIsEmpty(newList)) {
			// Prepends the batch in its own order; for example, [a,b] inserted into [c] gives
			// [a,b,c]. An empty batch changes nothing and triggers no redraw.
			list.addAll(0, newList);
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加更多数据
	 * 
	 * @param newList
	 */
	public void addMoreData(List<ProcessData> newList) {
		if (!CommonUtil.listIsEmpty(newList)) {
			// Appends the batch after the existing steps. As with insertData, an empty batch is
			// ignored.
			list.addAll(newList);
			notifyDataSetChanged();
		}
	}

	/**
	 * 修改指定一条数据
	 * 
	 * @param entity
	 */
	public void modifyData(ProcessData entity) {
		boolean isModify = true;
		if (!CommonUtil.listIsEmpty(list)) {
			// Replaces the first step whose state name equals the given entity's. It removes the
			// step at index i and inserts the new one at the same index, so the step keeps its
			// position in the timeline.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getStateName()
						.equals(entity.getStateName())) {
					list.remove(i);
					list.add(i, entity);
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
	 * 删除指定一条数据
	 * 
	 * @param entity
	 */
	public void removeData(ProcessData entity) {
		boolean isRemove = false;
		if (!CommonUtil.listIsEmpty(list)) {
			// Removes only the first step whose state name matches, then stops. The view is
			// redrawn only if something was actually removed.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getStateName()
						.equals(entity.getStateName())) {
					list.remove(i);
					isRemove = true;
					break;
				}
			}
		}
		if (isRemove) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches the row's views, including the plain View used as the timeline's bottom connector
	 * line.
	 */
	public class ViewHolder {
		TextView time_line_order_title;
		ImageView image;
		TextView time_line_order_state;
		TextView time_line_order_record;
		Button time_line_order_action;
		View time_line_order_bottom_line;
	}
}
