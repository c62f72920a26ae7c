/*
 * Binds PassengerFindHistoryListEntity items to rows, each showing a goods image, a title, a
 * points cost and a goods ID. The image is loaded asynchronously through Universal Image Loader's
 * singleton, which must already be initialized. The constructor keeps the caller's list by
 * reference, and addMoreData appends to it in place before refreshing.
 */
package com.miralin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.bean.PassengerFindHistoryListEntity;
import com.miralin.utils.CommonUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PassengerFindHistoryListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private PullToRefreshListView listView;
	
	private List<PassengerFindHistoryListEntity> list;
    private String errorCode = "";
	private CustomProgressDialog progressDialog;
	private Activity currentContext;
	
	private static BitmapUtils bitmapUtils;
	private AppContext appContext=AppContext.getInstance();
	
	public PassengerFindHistoryListAdapter(Activity context, List<PassengerFindHistoryListEntity> list, PullToRefreshListView listview) {
		this.currentContext = context;
		this.listView = listview;
		this.list = list;
		this.layoutInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PassengerFindHistoryListEntity entity = list.get(position);
		
		ViewHolder viewHolder = null;
		
		
		// A new row is inflated and its views are looked up once; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) 
		{
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.activity_passenger_find_history_item, null);
			
			viewHolder.mFindHistoryImagView=(ImageView)convertView.findViewById(R.id.passenger_find_history_item_image);
			viewHolder.mFindHistoryTitle=(TextView)convertView.findViewById(R.id.passenger_find_history_item_title);
			viewHolder.mFindHistorypoints=(TextView)convertView.findViewById(R.id.passenger_find_history_item_user_points);
			viewHolder.mFindHistoryCode=(TextView)convertView.findViewById(R.id.passenger_find_history_item_code);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The load is asynchronous, and a recycled ImageView is re-targeted to this row's URL.
		ImageLoader.getInstance().displayImage(entity.getGoodsUrl(), viewHolder.mFindHistoryImagView);
		viewHolder.mFindHistoryTitle.setText(entity.getGoodsTitle());
		// The cost is shown as "消耗N积分" ("costs N points"); for example, a cost of 200 gives
		// "消耗200积分".
		viewHolder.mFindHistorypoints.setText("消耗"+entity.getGoodsPoint()+"积分");
		viewHolder.mFindHistoryCode.setText(entity.getGoodsID());
		convertView.setTag(viewHolder);
		return convertView;
	}

	
	public class ViewHolder
	{
		 ImageView mFindHistoryImagView;
		 TextView mFindHistoryTitle;
		 TextView mFindHistorypoints;
		 TextView mFindHistoryCode;
	}

	/**
	 * Appends a page in place. A null or empty page is ignored and causes no refresh.
	 */
	public void addMoreData(List<PassengerFindHistoryListEntity> data) {
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(data);
			notifyDataSetChanged();
		}
	}

}
