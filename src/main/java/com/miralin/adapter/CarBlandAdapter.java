/*
 * Backs a ListView with a list of CarBland items, showing each item's name in a one-TextView row.
 * The adapter keeps the caller's list object itself. insertData, addMoreData and removeData change
 * that list in place and then call notifyDataSetChanged so the ListView redraws. Changes made
 * through getData or the caller's own reference do not trigger a redraw by themselves. getView
 * builds each row once and keeps its TextView in a ViewHolder stored in the row's tag.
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
import com.miralin.bean.CarBland;
import com.miralin.utils.CommonUtil;

import java.util.List;

/**
 * 
 * 项目名称：邯郸乡村的卡车 ListView适配器
 * 类名称：CarBlandAdapter  
 */
public class CarBlandAdapter extends BaseAdapter {
    /**
     * The same list object the caller passed in, not a copy; every getter reads it and the update
     * methods change it.
     */
    private List<CarBland> list;
    private LayoutInflater layoutInflater;
    private Context currentContext;
    private ListView listView;
    
    public CarBlandAdapter(Context context, List<CarBland> list, ListView listView) {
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
        // The position doubles as the id, so ids shift when insertData puts items in front: after
        // inserting 2 items, the row that had id 0 has id 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarBland entity = list.get(position);
        ViewHolder viewHolder;
        // A recycled row is reused only when its id matches this value; otherwise a fresh row is
        // inflated and its TextView is looked up once.
        if (convertView == null || convertView.getId() != R.id.car_sort_list1) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.adapter_list_item_header, null);
            viewHolder.adapter_list_header = (TextView) convertView.findViewById(R.id.adapter_list_header);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.adapter_list_header.setText(entity.getName());
        // Storing the holder here is what lets the else branch above read it back when this row is
        // handed in again as convertView.
        convertView.setTag(viewHolder);
        return convertView;
    }


    public class ViewHolder {
        TextView adapter_list_header;
    }
    
//    the follow methods is for data update
    public List<CarBland> getData() {
        return list;
    }
    
    public void insertData(List<CarBland> data) {
        if (!CommonUtil.listIsEmpty(data)) {
            list.addAll(0, data);
            notifyDataSetChanged();
        }
    }
    
    public void addMoreData(List<CarBland> data){
        if(!CommonUtil.listIsEmpty(data)){
            list.addAll(data);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Removes only the first item whose name and id both match; when none matches, the list is
     * left alone and no redraw is requested.
     */
    public void removeData(CarBland entity) {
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
