/*
 * Shows the item_name of each DigitalBaseModel in the platform's one-line list layout, reusing
 * recycled rows.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.DigitalBaseModel;

/**
 * A list of students or teachings, one name a row.
 */
public class StudentListAdapter extends DataListAdapter<DigitalBaseModel> {
    private final LayoutInflater inflater;

    public StudentListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getData().get(position).item_name);
        return convertView;
    }
}
