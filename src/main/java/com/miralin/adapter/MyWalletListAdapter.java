/*
 * Binds Order entries to wallet list rows that show the date, the price and the start and end
 * names, and opens DriverOrderDetailActivity for a row's order when its detail area is tapped.
 * getView fills a ViewHolder from each Order and stores it in the row's tag. getData, insertData,
 * addMoreData and removeData work on the same list the caller passed in and refresh the view with
 * notifyDataSetChanged. The constructor also configures the static BitmapUtils with default images
 * and size limits.
 */
package com.miralin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.bean.Order;
import com.miralin.ui.DriverOrderDetailActivity;
import com.miralin.utils.BitmapHelper;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.utils.IntentUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyWalletListAdapter extends BaseAdapter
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
	private List<Order> list;
	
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
	private PullToRefreshListView listView;

	private String errorCode = "";
	
	
	/**
	 * 初始化
	 * @param context:上下文
	 * @param data:数据集合
	 */
	public MyWalletListAdapter(Activity context, List<Order> data, PullToRefreshListView listView)
	{
		this.currentContext = context;
		
		this.appContext = AppContext.getInstance();
		
		this.listView = listView;
		
		this.list = data;
		
		this.layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Runs on each construction and overwrites the static bitmapUtils, so the last adapter
		// built sets it for all instances.
		initBitmapUtil(context);
	
	}
	
	private void initBitmapUtil(Context context)
	{
		bitmapUtils = BitmapHelper.getBitmapUtils(context);
	
		// The same drawable serves as both the loading and the failure placeholder.
		bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.information_img_failed);
		// RGB_565 uses two bytes per pixel and has no alpha, which is half the memory of
		// ARGB_8888.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Caps decoded images at the screen size divided by 3; for example, a 1080x1920 screen
		// limits bitmaps to 360x640.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));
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
	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final Order entity = list.get(position);
		
		ViewHolder viewHolder = null;
		
		if (convertView == null || convertView.getId() != R.id.driver_publish_list)
		{
			
			viewHolder = new ViewHolder();
		  
			convertView = layoutInflater.inflate(R.layout.my_wallet_list_item, null);

			viewHolder.tv_order_list_item_date = (TextView) convertView.findViewById(R.id.tv_order_list_item_date);
			viewHolder.tv_order_list_item_price = (TextView) convertView.findViewById(R.id.tv_order_list_item_price);
			viewHolder.tv_order_list_item_from_address = (TextView) convertView.findViewById(R.id.tv_order_list_item_from_address);
			viewHolder.tv_order_list_item_to_address = (TextView) convertView.findViewById(R.id.tv_order_list_item_to_address);

			viewHolder.iv_order_list_item_detail = (LinearLayout) convertView.findViewById(R.id.list_item_detail_nav);
		
		} else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
	
		// Keeps the first 19 characters, the length of a yyyy-MM-ddTHH:mm:ss value; a shorter
		// publish time throws StringIndexOutOfBoundsException.
		String strOrderDate = entity.getPublishTime().substring(0, 19);

		// If the text parses with the T pattern, it is reformatted with a space in place of the T;
		// otherwise the raw 19 characters are shown.
		if (DateUtil.isCanConvert(strOrderDate, "yyyy-MM-dd'T'HH:mm:ss"))
		{
			strOrderDate = DateUtil.getFormatDateTime(DateUtil.getDate(strOrderDate,"yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
		}
		else if(DateUtil.isCanConvert(strOrderDate, "yyyy-MM-dd'T'HH:mm:ss"))
		{
			strOrderDate = DateUtil.getFormatDateTime(DateUtil.getDate(strOrderDate,"yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
		}
		viewHolder.tv_order_list_item_date.setText(strOrderDate);

		// Html.fromHtml renders the font tag, so the price and its currency suffix appear in red.
		String strPrice = "<font color=\"red\">" + entity.getPrice() + "元</font>";
		viewHolder.tv_order_list_item_price.setText(Html.fromHtml(strPrice));

		// The labels keep the default colour, while the start and end names are grey.
		viewHolder.tv_order_list_item_from_address.setText(Html.fromHtml("起点：<font color=\"gray\">" + entity.getStartName() + "</font>"));
		viewHolder.tv_order_list_item_to_address.setText(Html.fromHtml("终点：<font color=\"gray\">" + entity.getEndName() + "</font>"));


		// These values are captured by the click listener so that it opens this row's order.
		final String orderNumber = entity.getOrderNumber();
		final String passengerID = entity.getGuestUserID();
		// A gender of 1 appends 先生 and any other value appends 女士; a null guest user throws here.
		final String passengerName = entity.getGuestUser().getUserName() + (entity.getGuestUser().getGender() == 1 ? "先生" : "女士");

		viewHolder.iv_order_list_item_detail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The detail screen opens with orderStatus "2", the order number, the passenger id
				// and the passenger name.
				BasicNameValuePair basicNameValuePair = new BasicNameValuePair("orderStatus", "2");
				BasicNameValuePair orderNumberPair = new BasicNameValuePair("orderNumber", orderNumber);
				BasicNameValuePair passengerIdPair = new BasicNameValuePair("passengerID", passengerID);
				BasicNameValuePair passengerNamePair = new BasicNameValuePair("passengerName", passengerName);
				IntentUtil.start_activity(currentContext, DriverOrderDetailActivity.class,
						basicNameValuePair, orderNumberPair, passengerIdPair, passengerNamePair);
			}
		});

		convertView.setTag(viewHolder);
		
		return convertView;
	}
	
	/**
	 * Caches the row's date, price, address and detail-area views so that getView can rebind a
	 * reused row from its tag.
	 */
	public class ViewHolder
	{
		public TextView tv_order_list_item_date;
		public TextView tv_order_list_item_price;
		public TextView tv_order_list_item_from_address;
		public TextView tv_order_list_item_to_address;
		public LinearLayout iv_order_list_item_detail;
	}
	
	/**
	 * 取得当前这一页的所有数据
	 * @return
	 */
	public List<Order> getData()
	{
		
		return list;
	
	}

	/**
	 * 用于集合顶部添加数据
	 * @param data
	 */
	public void insertData(List<Order> data) 
	{
		if (CommonUtil.listIsEmpty(data))
			return;
	
		// Prepends the entries in their incoming order, so the newest batch ends up at the top.
		list.addAll(0, data);
	
		notifyDataSetChanged();
	}

	/**
	 * 用于集合底部添加数据
	 * @param data
	 */
	public void addMoreData(List<Order> data)
	{
		if (CommonUtil.listIsEmpty(data))
			return;
	
		list.addAll(data);
	
		notifyDataSetChanged();
	}

	/**
	 * 删除集合中的数据
	 * @param entity
	 */
	public void removeData(Order entity)
	{
		boolean isRemove = false;
		if (!CommonUtil.listIsEmpty(list))
		{
			for (int i = 0; i < list.size(); i++) 
			{
				// Entries match by getId using equals, and only the first match is removed; a list
				// entry with a null id throws.
				if (list.get(i).getId().equals(entity.getId())) 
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


}
