/*
 * Lists saved routes as rows showing one end of each route beside its city. The isfromAddress flag
 * passed to the constructor decides whether that end is the route's start or its end. The route
 * list belongs to the caller; insertData, addMoreData and removeData change it in place and then
 * refresh the view.
 */
package com.miralin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.bean.Route;
import com.miralin.utils.CommonUtil;

import java.util.List;

public class PublishPositionAdapter extends BaseAdapter {
	private Context currentContext;
	private ListView listView;
	private List<Route> list;
	private LayoutInflater layoutInflater;
	/**
	 * When true, rows show each route's start; when false, its end. The flag is fixed for the life
	 * of the adapter.
	 */
	private boolean isfromAddress;
	

	public PublishPositionAdapter(Context context, List<Route> list,
			ListView listView,boolean isfromAddress) {
		this.currentContext = context;
		this.listView = listView;
		this.isfromAddress = isfromAddress;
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
		final Route entity = list.get(position);
		ViewHolder viewHolder;
		// A new row is inflated unless a recycled view exists and its id equals
		// R.id.publish_position_list. Otherwise the ViewHolder is taken from the view's tag.
		if (convertView == null
				|| convertView.getId() != R.id.publish_position_list) {
			viewHolder = new ViewHolder();

			convertView = layoutInflater.inflate(
					R.layout.adapter_publish_position, null);
			viewHolder.adapter_publish_left = (TextView) convertView
					.findViewById(R.id.adapter_publish_left);
			viewHolder.adapter_publish_right = (TextView) convertView
					.findViewById(R.id.adapter_publish_right);
			viewHolder.adapter_publish_distruct = (TextView) convertView
					.findViewById(R.id.adapter_publish_distruct);

		} else {
			// 有直接获得ViewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The same left text view shows either end of the route, so a single layout serves both
		// the origin picker and the destination picker.
		if(isfromAddress){
			viewHolder.adapter_publish_left.setText(entity.getStart());
		}else{
			viewHolder.adapter_publish_left.setText(entity.getEnd());
		}
		
		viewHolder.adapter_publish_right.setText(entity.getCity());
		// 为view设置标签
		convertView.setTag(viewHolder);

		return convertView;
	}

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	public List<Route> getData() {
		return list;
	}

	/**
	 * 插入数据
	 * 
	 * @param newList
	 */
	public void insertData(List<Route> newList) {
		if (!CommonUtil.listIsEmpty(newList)) {
			// Puts the batch at the front of the list, keeping its order. An empty batch changes
			// nothing.
			list.addAll(0, newList);
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加更多数据
	 * 
	 * @param newList
	 */
	public void addMoreData(List<Route> newList) {
		if (!CommonUtil.listIsEmpty(newList)) {
			// Appends the batch to the end of the list and redraws. An empty batch changes
			// nothing.
			list.addAll(newList);
			notifyDataSetChanged();
		}
	}


	/**
	 * 删除指定一条数据
	 * 
	 * @param entity
	 */
	public void removeData(Route entity) {
		boolean isRemove = false;
		if (!CommonUtil.listIsEmpty(list)) {
			// Compares ids and removes only the first route with a matching id. When nothing
			// matches, both the list and the view stay as they are.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId() == entity.getId()) {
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

	public class ViewHolder {
		TextView adapter_publish_left;
		TextView adapter_publish_right;
		TextView adapter_publish_distruct;
	}
}
