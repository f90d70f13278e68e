/*
 * Lists the students of a score card with a selection mark and status icons. Selection lives on
 * each PumpkinCardDetail as isChecked: tapping a row's check image flips it, setAllChecked sets it
 * for every item, and getCheckedItems collects the selected ones. For each item, getView uses the
 * approved, missExam, missExamOriginal, parentReviewTime and parentMsg fields. From these it
 * decides whether the row shows the check image or the parent-read image, and which status icon to
 * show.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardDetail;
import com.nordemex.mobile.isai.tommybear.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PumpkinCardDetailAdapter extends BaseAdapter {

    /**
     * Never null. setItems keeps the caller's list, so isChecked changes made here are visible to
     * whoever holds that list.
     */
    private List<PumpkinCardDetail> items;
    private LayoutInflater inflater;
    private DecimalFormat decimalFormat = new DecimalFormat("0.##");

    public PumpkinCardDetailAdapter(Context context) {
        this.items = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public PumpkinCardDetail getDetail(int position) {
        return this.items.get(position);
    }

    /**
     * Returns a new list that holds the same item objects, so changing them after this call
     * changes the adapter's items too.
     */
    public List<PumpkinCardDetail> getCheckedItems() {
        List<PumpkinCardDetail> checkedItems = new ArrayList<>();
        for (PumpkinCardDetail item : items) {
            if (item.isChecked) {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    public void setItems(List<PumpkinCardDetail> items) {
        this.items = items == null ? new ArrayList<PumpkinCardDetail>() : items;
        notifyDataSetChanged();
    }

    /**
     * Notifies the view so visible rows redraw their check image from the new flag.
     */
    public void setAllChecked(boolean isChecked) {
        for (PumpkinCardDetail detail : items) {
            detail.isChecked = isChecked;
        }
        notifyDataSetChanged();
    }

    class DetailViewHolder {
        ImageView parentReadImage;
        ImageView checkImage;
        TextView studentText;
        TextView statusText;
        ImageView statusImage;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getDetail(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Picks the checked or unchecked hook drawable; the click listener in getView repeats the same
     * choice inline.
     */
    public void updateCheckImage(boolean isChecked, ImageView checkImage) {
        checkImage.setImageResource(isChecked ? R.drawable.btn_check_hook_c : R.drawable.btn_check_hook_n);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DetailViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_pumpkin_card_student, parent, false);
            viewHolder = new DetailViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.parentReadImage = (ImageView) convertView.findViewById(R.id.pumpkin_card_item_parentread_img);
            viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.pumpkin_card_item_check_img);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.pumpkin_card_item_status_tv);
            viewHolder.studentText = (TextView) convertView.findViewById(R.id.pumpkin_card_item_student_tv);
            viewHolder.statusImage = (ImageView) convertView.findViewById(R.id.pumpkin_card_item_status_img);
            // Added once per inflated row. It takes the item from the image's tag, which is set on
            // each bind, and updates only this icon instead of notifying the whole list.
            viewHolder.checkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PumpkinCardDetail item = (PumpkinCardDetail) v.getTag();
                    item.isChecked = !item.isChecked;
                    ((ImageView) v).setImageResource(item.isChecked ? R.drawable.btn_check_hook_c : R.drawable.btn_check_hook_n);
                }
            });
        } else {
            viewHolder = (DetailViewHolder) convertView.getTag();
        }

        PumpkinCardDetail item = getDetail(position);
        viewHolder.checkImage.setTag(item);

        // Rows are selectable while the item is not approved, or when missExam is 2 and
        // missExamOriginal is 1. For example, an approved item with missExam 2 and
        // missExamOriginal 1 still shows the check image.
        if (!item.approved || (item.missExam == 2 && item.missExamOriginal == 1)) {
            viewHolder.parentReadImage.setVisibility(View.GONE);
            viewHolder.checkImage.setVisibility(View.VISIBLE);

            updateCheckImage(item.isChecked, viewHolder.checkImage);
        } else {
            viewHolder.checkImage.setVisibility(View.GONE);
            // A review time after the epoch marks the item as read by a parent. INVISIBLE rather
            // than GONE keeps the image's space in the layout.
            if (item.parentReviewTime != null && item.parentReviewTime.getTime() > 0) {
                viewHolder.parentReadImage.setVisibility(View.VISIBLE);
                if (item.parentMsg != null && item.parentMsg.length() > 0) {
                    viewHolder.parentReadImage.setImageResource(R.drawable.ic_teacher_review);
                } else {
                    viewHolder.parentReadImage.setImageResource(R.drawable.ic_shead_highlight);
                }
            } else {
                viewHolder.parentReadImage.setVisibility(View.INVISIBLE);
            }
        }

        viewHolder.studentText.setText(item.studentName);

        String status = "";
        // Only a missExam value of 1 shows a status text. The text is reset to empty otherwise
        // because the row may be recycled.
        if (item.missExam == 1) {
            status = "Miss Exam";
        }
        viewHolder.statusText.setText(status);

        if (item.approved) {
            // A missExamOriginal of 2 switches to the makeup variants of the approved and filled
            // icons.
            viewHolder.statusImage.setImageResource(item.missExamOriginal == 2 ? R.drawable.ic_report_card_makeup_approved : R.drawable.ic_contact_book_approved);
        } else {
            // An unapproved item with no detail id (zero or less) shows the empty icon and returns
            // early.
            if (item.reportCardDetail_id <= 0) {
                viewHolder.statusImage.setImageResource(R.drawable.ic_contact_book_empty);
                return convertView;
            }
            viewHolder.statusImage.setImageResource(item.missExamOriginal == 2 ? R.drawable.ic_report_card_makeup_filled : R.drawable.ic_contact_book_filled);
        }

        return convertView;
    }
}
