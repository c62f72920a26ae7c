/*
 * Fills a ListView with redeemable goods, one row per entry in the shared list, and sets up each
 * row's redeem button according to stock and the user's points. getView reads the points balance
 * from the "findPoints" preferences, binds the image, title, score and remaining stock through a
 * cached ViewHolder, then chooses the button's listener. A click on an in-stock, affordable item
 * opens PassengerFindConvertibleActivity with the goods ID. When points fall short, a click shows
 * a toast instead. addMoreDataFirst prepends entries and refreshes the list.
 */
package com.miralin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.bean.PassengerFindListEntity;
import com.miralin.ui.PassengerFindConvertibleActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PassengerFindListAdapter extends BaseAdapter {

	private Activity currentContext;
	private List<PassengerFindListEntity> list;
	private LayoutInflater layoutInflater;
	private CustomProgressDialog progressDialog;
	private ListView listView;
	private static BitmapUtils bitmapUtils;
	/**
	 * Holds the entry currently being bound; each getView call overwrites it.
	 */
	private PassengerFindListEntity entity;
	private String errorCode = "";
	private AppContext appContext = AppContext.getInstance();
	/**
	 * Points balance, read again from preferences on every getView call.
	 */
	private int points;

	public PassengerFindListAdapter(Activity context,
			List<PassengerFindListEntity> list, ListView listView) {
		currentContext = context;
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
		// The row position doubles as the item ID, so IDs change when entries are prepended.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		entity = list.get(position);

		SharedPreferences infSp = currentContext.getSharedPreferences(
				"findPoints", Context.MODE_PRIVATE);
		// A missing key yields 0, so any item with a positive score is unaffordable; a stored
		// value that is not an integer makes Integer.valueOf throw NumberFormatException.
		points = Integer.valueOf(infSp.getString("points", "0"));

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.activity_passenger_find_item, null);
			holder.mFindImagView = (ImageView) convertView
					.findViewById(R.id.passenger_find_item_image);
			holder.mFindTitle = (TextView) convertView
					.findViewById(R.id.passenger_find_item_title);
			holder.mFindSurplus = (TextView) convertView
					.findViewById(R.id.passenger_find_item_convertible_surplus);
			holder.mFindpoints = (TextView) convertView
					.findViewById(R.id.passenger_find_item_need_points);
			holder.mFindConvertibleBtn = (Button) convertView
					.findViewById(R.id.passenger_find_item_convertible_btn);
			// Keeps the button's original background so that a recycled row greyed out for zero
			// stock can get it back in the else branch below.
			holder.mFindConvertibleBg = holder.mFindConvertibleBtn.getBackground();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled view may have carried another position's listener;
		// the points check below may replace it.
		holder.mFindConvertibleBtn.setOnClickListener(new MyClick(position));

		ImageLoader.getInstance().displayImage(entity.getGoodsUrl(),
				holder.mFindImagView);
		holder.mFindTitle.setText(entity.getGoodsTitle());
		holder.mFindpoints.setText(entity.getGoodsScore() + "积分");

		// 判断剩余数量，数量为零时商品不可兑换
		if ("0".equals(entity.getGoodsNumber())) {
			holder.mFindSurplus.setText("剩余可兑换数量" + 0);
			holder.mFindConvertibleBtn.setEnabled(false);
			holder.mFindConvertibleBtn.setBackgroundResource(R.color.gray);
		} else {
			holder.mFindConvertibleBtn.setEnabled(true);
			holder.mFindConvertibleBtn.setBackgroundDrawable(holder.mFindConvertibleBg);
		}

		// Replaces the text set for zero stock; for "0" both produce the same string.
		holder.mFindSurplus.setText("剩余可兑换数量" + entity.getGoodsNumber());

		// For example, 50 points against a score of "80" gives 50 < 80, so the button only shows
		// the toast. When stock is zero the button is disabled, so neither listener fires.
		if (points < Integer.valueOf(entity.getGoodsScore())) {
			holder.mFindConvertibleBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(currentContext, "您的积分余额不足",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView mFindImagView;
		TextView mFindTitle;
		TextView mFindSurplus;
		TextView mFindpoints;
		Button mFindConvertibleBtn;
		Drawable mFindConvertibleBg;
	}

	/**
	 * New entries go in front in their given order; if CommonUtil.listIsEmpty reports them empty,
	 * the list and view stay untouched.
	 */
	public void addMoreDataFirst(List<PassengerFindListEntity> data) {
		if (!CommonUtil.listIsEmpty(data)) {
			list.addAll(0, data);
			notifyDataSetChanged();
		}
	}

	// 兑换按钮点击监听事件
	class MyClick implements OnClickListener {

		private int position;

		public MyClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Looks up the entry at click time using the position captured at bind time.
			PassengerFindListEntity findEntity = (PassengerFindListEntity) getItem(position);
			intent.setClass(currentContext,
					PassengerFindConvertibleActivity.class);
			intent.putExtra("goodsID", findEntity.getGoodsID());
			currentContext.startActivity(intent);

		}

	}

}
