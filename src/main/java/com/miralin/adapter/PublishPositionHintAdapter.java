/*
 * Shows route suggestions as rows, each with "start至end" text beside the route's city. The
 * caller's list is kept and changed in place: insertData adds at the front, addMoreData at the
 * end, and removeData deletes by id, and each change is followed by notifyDataSetChanged.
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

public class PublishPositionHintAdapter extends BaseAdapter {
	private Context currentContext;
	private ListView listView;
	private List<Route> list;
	private LayoutInflater layoutInflater;
	

	public PublishPositionHintAdapter(Context context, List<Route> list,
			ListView listView) {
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
		final Route entity = list.get(position);
		ViewHolder viewHolder;
		// A new row is inflated unless a recycled view exists and its id equals
		// R.id.publish_position_list. Otherwise the ViewHolder stored in its tag is reused.
		if (convertView == null
				|| convertView.getId() != R.id.publish_position_list) {
			viewHolder = new ViewHolder();

			convertView = layoutInflater.inflate(
					R.layout.adapter_publish_position_hint, null);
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
		// Joins start and end with "至"; for example, start "A" and end "B" give "A至B". A null end
		// is shown as the text "null".
		viewHolder.adapter_publish_left.setText(entity.getStart()+"至"+entity.getEnd());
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
			// Prepends a non-empty batch in its own order, then redraws.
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
			// Appends a non-empty batch after the existing routes, then redraws.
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
			// Removes the first route whose id matches and stops searching. A redraw follows only
			// if a route was removed.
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
