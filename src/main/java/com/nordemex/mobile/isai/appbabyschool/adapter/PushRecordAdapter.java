/*
 * Shows received push messages, each with a check mark, and exposes the checked ones through
 * static methods. The record list is a static field shared by every instance, so the constructor
 * empties it. The latest setRecords call decides what getCheckedMsgIds and getRecordCount see,
 * even for callers with no reference to the adapter. Tapping a row's check image flips that
 * record's isChecked and redraws only that image.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.vo.PushDataRecord;
import com.nordemex.mobile.isai.tommybear.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PushRecordAdapter extends BaseAdapter{
    /**
     * Static so the static getters can read it; each new adapter replaces it with an empty list.
     */
    private static List<PushDataRecord> records;
    private LayoutInflater inflater;
    private Context context;
    private SimpleDateFormat dateFormat;

    public static ArrayList<String>getCheckedMsgIds(){
        ArrayList<String> ids = new ArrayList<>();
        for (PushDataRecord record : records){
            if (record.isChecked){
                ids.add(record.getMsgId());
            }
        }
        return ids;
    }

    public static int getRecordCount() {
        return records.size();
    }

    public PushRecordAdapter(Context context) {
        records = new ArrayList<PushDataRecord>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // No pattern is given, so dates use the default pattern and symbols of the default locale.
        dateFormat = new SimpleDateFormat();
    }

    public PushDataRecord getRecord(int position) {
        return records.get(position);
    }

    public void setRecords(List<PushDataRecord> records) {
        PushRecordAdapter.records = records == null ? new ArrayList<PushDataRecord>() : records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PushDataRecord record = getRecord(position);

        final PushRecordViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_push_record, parent, false);
            holder = new PushRecordViewHolder();
            holder.checkImage = (ImageView) convertView.findViewById(R.id.push_record_check_iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.msg_subject_user_name_tv);
            holder.dateText = (TextView) convertView.findViewById(R.id.msg_subject_issue_date_tv);
            convertView.setTag(holder);
        } else {
            holder = (PushRecordViewHolder) convertView.getTag();
        }
        holder.checkImage.setImageResource(record.isChecked ? R.drawable.btn_check_review_msg_c : R.drawable.btn_check_review_msg_n);
        // A new listener is set on every bind, capturing this position's record and holder, so a
        // recycled row toggles the record it now shows.
        holder.checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (record == null) return;
                record.isChecked = !record.isChecked;
                holder.checkImage.setImageResource(record.isChecked ? R.drawable.btn_check_review_msg_c : R.drawable.btn_check_review_msg_n);
            }
        });


        holder.nameText.setText(records.get(position).getMsg());
        // The received time is treated as milliseconds since the epoch, as the Date(long)
        // constructor expects.
        holder.dateText.setText(dateFormat.format(new Date(records.get(position).getReceivedTime())));
        return convertView;
    }

    class PushRecordViewHolder{
        ImageView checkImage;
        TextView nameText;
        TextView dateText;
    }
}
