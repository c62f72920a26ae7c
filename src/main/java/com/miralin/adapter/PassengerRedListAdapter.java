/*
 * Binds a list of passenger red-packet records to rows of a pull-to-refresh list, showing each
 * record's title, creation time, amount and a plus or minus sign. The adapter keeps the caller's
 * list itself rather than a copy. addMoreData appends to that same list and then asks the view to
 * redraw, and getView reads from it on every bind. Each row view is inflated once, and its
 * ViewHolder is stored in the view's tag so a reused row skips the lookups.
 */
package com.miralin.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.bean.PassengerRedListEntity;
import com.miralin.utils.CommonUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PassengerRedListAdapter extends BaseAdapter {
	private AppContext appContext;
	private String errorCode = "";
	private Activity currentContext;
	private CustomProgressDialog progressDialog;
	private static BitmapUtils bitmapUtils;
	/**
	 * The list handed to the constructor, shared with the caller; getCount, getItem and getView
	 * all read it directly.
	 */
	private List<PassengerRedListEntity> list;
	private LayoutInflater layoutInflater;
	private PullToRefreshListView listView;

	public PassengerRedListAdapter(Activity context,
			List<PassengerRedListEntity> list, PullToRefreshListView listView) {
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

	/**
	 * A recycled row already carries its ViewHolder in its tag, so only new rows pay for inflation
	 * and findViewById; the tag is set again at the end of each call.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PassengerRedListEntity entity = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.activity_passenger_red_detail_item, null);
			viewHolder.mRedDetailTitle = (TextView) convertView
					.findViewById(R.id.passenger_red_detail_title);
			viewHolder.mRedDetailTime = (TextView) convertView
					.findViewById(R.id.passenger_red_detail_time);
			viewHolder.mRedDetailMark = (TextView) convertView
					.findViewById(R.id.passenger_red_detail_mark);
			viewHolder.mRedDetailmoney = (TextView) convertView
					.findViewById(R.id.passenger_red_detail_money);
		} else {
			// 有直接获得ViewHolder
			viewHolder = (ViewHolder) convertView.getTag();

		}

		viewHolder.mRedDetailTitle.setText(entity.getTitle());
		viewHolder.mRedDetailTime.setText(entity.getCreateTime());
		// A manner of "0" is shown as "+" in the points colour, and any other value, including an
		// empty string, is shown as "-" in red. Both branches set the colour of the sign and of
		// the amount, so a reused row never keeps the previous record's colours.
		if (entity.getManner().equals("0")) {
			viewHolder.mRedDetailMark.setText("+");
			viewHolder.mRedDetailMark.setTextColor(appContext.getResources()
					.getColor(R.color.passenger_find_my_points_number));
			viewHolder.mRedDetailmoney.setTextColor(appContext.getResources()
					.getColor(R.color.passenger_find_my_points_number));
		} else {
			viewHolder.mRedDetailMark.setText("-");
			viewHolder.mRedDetailMark.setTextColor(appContext
					.getResources().getColor(R.color.red1));
			viewHolder.mRedDetailmoney.setTextColor(appContext
					.getResources().getColor(R.color.red1));
		}
		viewHolder.mRedDetailmoney.setText(entity.getMoney());
		// 为view设置标签
		convertView.setTag(viewHolder);

		return convertView;
	}



	/**
	 * 添加更多数据
	 * 
	 * @param newList
	 */
	public void addMoreData(List<PassengerRedListEntity> newList) {
		// Appends the batch to the end of the shared list and redraws. When CommonUtil reports the
		// batch empty, the list stays untouched and no redraw is triggered.
		if (!CommonUtil.listIsEmpty(newList)) {
			list.addAll(newList);
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches the four text views of one row so that rebinding a reused view needs no findViewById
	 * calls.
	 */
	public class ViewHolder {
		TextView mRedDetailTitle, mRedDetailTime, mRedDetailMark, mRedDetailmoney;
	}
}
