/*
 * Lists CarColor items in a ListView, one row per colour showing its name. The list passed to the
 * constructor is held by reference. The insert, append and remove methods mutate it and call
 * notifyDataSetChanged. getData hands out that same list, so edits made through it need a separate
 * notify. Each row's TextView is cached in a ViewHolder kept as the row's tag, and getView rebinds
 * only the text.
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
import com.miralin.bean.CarColor;
import com.miralin.utils.CommonUtil;

import java.util.List;

/**
 * 
 * 项目名称：邯郸乡村的卡车 显示车色类型
 * 类名称：CarColorAdapter  
 */
public class CarColorAdapter extends BaseAdapter {
    /**
     * Shared with the caller: the constructor stores the reference, so both sides see every
     * change.
     */
    private List<CarColor> list;
    private LayoutInflater layoutInflater;
    private Context currentContext;
    private ListView listView;
    
    public CarColorAdapter(Context context, List<CarColor> list, ListView listView) {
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
        // Ids equal positions; prepending items changes the id of every existing row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarColor entity = list.get(position);
        ViewHolder viewHolder;
        // Reuse happens only when the recycled view carries this id; any other view, or none,
        // leads to a new inflate.
        if (convertView == null || convertView.getId() != R.id.car_sort_list1) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.adapter_list_item_header, null);
            viewHolder.adapter_list_header = (TextView) convertView.findViewById(R.id.adapter_list_header);
        } else {
            // This holder was attached by an earlier getView call through setTag below.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.adapter_list_header.setText(entity.getName());
        convertView.setTag(viewHolder);
        return convertView;
    }


    public class ViewHolder {
        TextView adapter_list_header;
    }
    
    public List<CarColor> getData() {
        return list;
    }
    
    /**
     * Adds data ahead of the current items, keeping its own order; if CommonUtil.listIsEmpty
     * reports it empty, nothing changes and no redraw is asked for.
     */
    public void insertData(List<CarColor> data) {
        if (!CommonUtil.listIsEmpty(data)) {
            list.addAll(0, data);
            notifyDataSetChanged();
        }
    }
    
    public void addMoreData(List<CarColor> data){
        if(!CommonUtil.listIsEmpty(data)){
            list.addAll(data);
            notifyDataSetChanged();
        }
    }
    
    public void removeData(CarColor entity) {
        boolean isRemove = false;
        if (!CommonUtil.listIsEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                // Both name and id must match; only the first such item is removed, and the loop
                // stops there.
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
