/*
 * Feeds a ListView with CarPrivance items, showing each one's simple name in a row built from the
 * customer_dialog_car_privance_item layout. The caller's list is kept as is and shared. The update
 * methods edit it and then call notifyDataSetChanged to refresh the view. getView inflates a row
 * when it cannot reuse one, caches the TextView in a ViewHolder set as the row's tag, and fills in
 * the text.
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
import com.miralin.bean.CarPrivance;
import com.miralin.utils.CommonUtil;

import java.util.List;

/**
 * 
 * 项目名称：邯郸乡村的卡车
 * 显示车的设备信息
 * 类名称：CarPrivanceAdapter  
 */
public class CarPrivanceAdapter extends BaseAdapter {
    /**
     * The caller's own list; adapter updates and outside edits act on the same object.
     */
    private List<CarPrivance> list;
    private LayoutInflater layoutInflater;
    private Context currentContext;
    private ListView listView;
    
    public CarPrivanceAdapter(Context context, List<CarPrivance> list, ListView listView) {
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
        // Position is returned as the id, so it is stable only while nothing is inserted before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarPrivance entity = list.get(position);
        ViewHolder viewHolder;
        // Only a recycled view with this id keeps its holder; otherwise the item layout is
        // inflated again and the car_privance TextView is found.
        if (convertView == null || convertView.getId() != R.id.dialog_car_privance_list) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.customer_dialog_car_privance_item, null);
            viewHolder.adapter_list_header = (TextView) convertView.findViewById(R.id.car_privance);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // The row shows getSimpleName, while removeData below compares getPrivanceName.
        viewHolder.adapter_list_header.setText(entity.getSimpleName());
        convertView.setTag(viewHolder);
        return convertView;
    }


    public class ViewHolder {
        TextView adapter_list_header;
    }
    
//    the follow methods is for data update
    public List<CarPrivance> getData() {
        return list;
    }
    
    public void insertData(List<CarPrivance> data) {
        // Prepends in the given order: with items [C] and data [A, B], the list becomes [A, B, C].
        if (!CommonUtil.listIsEmpty(data)) {
            list.addAll(0, data);
            notifyDataSetChanged();
        }
    }
    
    public void addMoreData(List<CarPrivance> data){
        if(!CommonUtil.listIsEmpty(data)){
            list.addAll(data);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Finds the first item with an equal getPrivanceName, removes it and redraws; with no match,
     * the list and view stay as they were.
     */
    public void removeData(CarPrivance entity) {
        boolean isRemove = false;
        if (!CommonUtil.listIsEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).getPrivanceName().equals(entity.getPrivanceName())){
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
