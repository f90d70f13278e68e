/*
 * Two-line rows over two summaries: the first line is a fixed label chosen only by position, the
 * second the student count and total put through pay_fee_summary_format. The data order therefore
 * decides which total is labeled paid.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.tommybear.R;

/**
 * The fee summary: row 0 the paid students, row 1 the unpaid, each with count and total.
 */
public class DirectorPayFeeAdapter extends DataListAdapter<DirectorPayFeeAdapter.PayFeeSummary> {
    private final Context context;

    public static class PayFeeSummary {
        public int studentCount;
        /**
         * Passed to the format string after studentCount, so it fills the format's second
         * argument.
         */
        public int totalMoney;
    }

    public DirectorPayFeeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PayFeeSummary summary = getData().get(position);
        ((TextView) convertView.findViewById(android.R.id.text1))
                .setText(position == 0 ? R.string.pay_fee_paid : R.string.pay_fee_unpaid);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(context.getString(
                R.string.pay_fee_summary_format, summary.studentCount, summary.totalMoney));
        return convertView;
    }
}
