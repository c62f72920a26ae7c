/*
 * Lists a driver's published routes, with each row showing a start and an end. Tapping the row's
 * image area opens DriverPublishedRouteEditActivity, passing the route's fields as name/value
 * extras. The adapter keeps the caller's list and reads it again at click time, so the edit screen
 * receives whatever insertData, addMoreData or removeData have left at that index. insertData and
 * addMoreData refresh the view for any non-empty batch, and removeData refreshes it only when a
 * route was removed.
 */
package com.miralin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.bean.Route;
import com.miralin.ui.DriverPublishedRouteEditActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PublishRouteAdapter extends BaseAdapter {
	private Activity currentContext;
	private ListView listView;
	private List<Route> list;
	private LayoutInflater layoutInflater;

	public PublishRouteAdapter(Activity context, List<Route> list,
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
		// R.id.driver_publish_list. Otherwise the ViewHolder is read back from the view's tag.
		if (convertView == null
				|| convertView.getId() != R.id.driver_publish_list) {
			viewHolder = new ViewHolder();

			convertView = layoutInflater
					.inflate(R.layout.driver_route_item, null);
			viewHolder.adapter_route_up = (TextView) convertView
					.findViewById(R.id.adapter_route_up);
			viewHolder.adapter_route_down = (TextView) convertView
					.findViewById(R.id.adapter_route_down);
			viewHolder.adapter_route_img = (RelativeLayout) convertView
					.findViewById(R.id.adapter_route_img);

		} else {
			// 有直接获得ViewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.adapter_route_up.setText(entity.getStart());
		viewHolder.adapter_route_down.setText(entity.getEnd());
		// The listener looks up the route by this index when it is clicked, not when the row is
		// bound. It therefore sends whatever the list holds at that index at click time.
		final int curentPosition = position;
		// A fresh listener is set on every bind, replacing the one a reused row carried for its
		// previous item.
		viewHolder.adapter_route_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String Id = String.valueOf(list.get(curentPosition).getId());
				String fromAddress = list.get(curentPosition).getStart();
				String toAddress = list.get(curentPosition).getEnd();
				String fromCity = list.get(curentPosition).getCity();
				// Both the from-city and to-city extras come from the single getCity value.
				String toCity = list.get(curentPosition).getCity();
				// Start and end coordinates come from the X and Y getters and are sent under the
				// lat and lon keys: X becomes lat and Y becomes lon.
				String fromlat = list.get(curentPosition).getStartPointX();
				String fromlon = list.get(curentPosition).getStartPointY();
				String tolat = list.get(curentPosition).getEndPointX();
				String tolon = list.get(curentPosition).getEndPointY();

				BasicNameValuePair IdPair = new BasicNameValuePair("Id", Id);
				BasicNameValuePair fromAddressPair = new BasicNameValuePair(
						"fromAddress", fromAddress);
				BasicNameValuePair toAddressPair = new BasicNameValuePair(
						"toAddress", toAddress);
				BasicNameValuePair fromCityPair = new BasicNameValuePair(
						"fromCity", fromCity);
				BasicNameValuePair toCityPair = new BasicNameValuePair(
						"toCity", toCity);
				// isReturnAble and isEnable are sent as the fixed string "0" for every route.
				BasicNameValuePair isReturnAblePair = new BasicNameValuePair(
						"isReturnAble", "0");
				BasicNameValuePair isEnablePair = new BasicNameValuePair(
						"isEnable", "0");

				BasicNameValuePair fromlatPair = new BasicNameValuePair(
						"fromlat", String.valueOf(fromlat));
				BasicNameValuePair fromlonPair = new BasicNameValuePair(
						"fromlon", String.valueOf(fromlon));
				BasicNameValuePair tolatPair = new BasicNameValuePair("tolat",
						String.valueOf(tolat));
				BasicNameValuePair tolonPair = new BasicNameValuePair("tolon",
						String.valueOf(tolon));

				// All eleven pairs are passed in one call to IntentUtil.start_activity, which uses
				// currentContext as the launching Activity.
				IntentUtil.start_activity(currentContext,
						DriverPublishedRouteEditActivity.class, IdPair,
						fromAddressPair, toAddressPair, fromCityPair,
						toCityPair, isReturnAblePair, isEnablePair, fromlatPair, fromlonPair,
						tolatPair, tolonPair);
			}
		});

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
			// Prepends a non-empty batch, keeping its order, then redraws.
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
			// Appends a non-empty batch to the end of the list, then redraws.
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
			for (int i = 0; i < list.size(); i++) {
				// Matches on id and removes only the first matching route. No match leaves the
				// list and the view unchanged.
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

	/**
	 * Holds the row's start and end texts and the clickable image container that opens the edit
	 * screen.
	 */
	public class ViewHolder {
		TextView adapter_route_up;
		TextView adapter_route_down;
		RelativeLayout adapter_route_img;
	}
}
