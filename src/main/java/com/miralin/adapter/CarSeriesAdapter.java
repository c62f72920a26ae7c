/*
 * Shows CarSeries items in a ListView, one name per row. The adapter wraps the caller's list
 * without copying it. Its update methods change the list directly and call notifyDataSetChanged
 * afterwards. getView reuses a recycled row only if it has the expected id, reading its ViewHolder
 * from the tag. Otherwise it inflates a new row and caches the TextView for later binds.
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
import com.miralin.bean.CarSeries;
import com.miralin.utils.CommonUtil;

import java.util.List;

/**
 * 
 * 项目名称：邯郸乡村的卡车
 * 类名称：CarSeriesAdapter  
 */
public class CarSeriesAdapter extends BaseAdapter {
    /**
     * Backing data shared with whoever built the adapter; getCount and getItem read it directly.
     */
    private List<CarSeries> list;
    private LayoutInflater layoutInflater;
    private Context currentContext;
    private ListView listView;
    
    public CarSeriesAdapter(Context context, List<CarSeries> list, ListView listView) {
        currentContext = context;
        this.listView = listView;
        this.list = list;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The id is just the index, so an item's id moves whenever items are added in front of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarSeries entity = list.get(position);
        ViewHolder viewHolder;
        // A view passed in for recycling is kept only if its id equals this value; a null or other
        // view causes a new inflate.
        if (convertView == null || convertView.getId() != R.id.car_sort_list1) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.adapter_list_item_header, null);
            viewHolder.adapter_list_header = (TextView) convertView.findViewById(R.id.adapter_list_header);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.adapter_list_header.setText(entity.getName());
        // Attaching the holder lets the else branch above reuse it the next time this row is
        // recycled.
        convertView.setTag(viewHolder);
        return convertView;
    }


    public class ViewHolder {
        TextView adapter_list_header;
    }
    
//    the follow methods is for data update
    public List<CarSeries> getData() {
        return list;
    }
    
    public void insertData(List<CarSeries> data) {
        if (!CommonUtil.listIsEmpty(data)) {
            list.addAll(0, data);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Appends after the existing items; an empty list, as judged by CommonUtil.listIsEmpty, skips
     * both the change and the redraw.
     */
    public void addMoreData(List<CarSeries> data){
        if(!CommonUtil.listIsEmpty(data)){
            list.addAll(data);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Deletes the first entry whose name and id both equal the argument's and stops; the redraw
     * happens only if something was removed.
     */
    public void removeData(CarSeries entity) {
        boolean isRemove = false;
        if (!CommonUtil.listIsEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).getName().equals(entity.getName()) && list.get(i).getId() == entity.getId()){
                    list.remove(i);
                    isRemove=true;
                    break;
                }
            }
        }
        if (isRemove) {
            notifyDataSetChanged();
        }
    }
}
