package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.DigitalBaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of students or teachings, one name a row.
 */
public class StudentListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<DigitalBaseModel> data = new ArrayList<>();

    public StudentListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<DigitalBaseModel> data) {
        this.data = data == null ? new ArrayList<DigitalBaseModel>() : data;
        notifyDataSetChanged();
    }

    public List<DigitalBaseModel> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(data.get(position).item_name);
        return convertView;
    }
}
