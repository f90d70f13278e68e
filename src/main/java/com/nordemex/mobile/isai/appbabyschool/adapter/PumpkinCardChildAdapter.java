/*
 * Feeds a list view with score records for children. setChildren replaces the list and addChildren
 * extends it, and both are followed by notifyDataSetChanged. getView reuses a ChildViewHolder per
 * row and tags the row's main layout with the bound PumpkinCardChild. It then builds a multi-line
 * score text whose content depends on the record's name and its missExam flag. A tap on the main
 * layout hands the tagged child to the OnListClickListener given to the constructor, which may be
 * null.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardChild;
import com.nordemex.mobile.isai.tommybear.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PumpkinCardChildAdapter extends BaseAdapter {

    /**
     * Never null: setChildren swaps in an empty list for null and otherwise keeps the caller's
     * list itself.
     */
    private List<PumpkinCardChild> children;
    private LayoutInflater inflater;
    private Context context;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private DecimalFormat decimalFormat = new DecimalFormat("0.##");
    private OnListClickListener listener;


    public PumpkinCardChildAdapter(Context context, OnListClickListener listener) {
        children = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listener = listener;
    }

    public PumpkinCardChild getChild(int position) {
        return children.get(position);
    }

    public void addChildren(List<PumpkinCardChild> children) {
        this.children.addAll(children);
        notifyDataSetChanged();
    }

    public void setChildren(List<PumpkinCardChild> children) {
        this.children = children == null ? new ArrayList<PumpkinCardChild>() : children;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return children.size();
    }

    @Override
    public Object getItem(int position) {
        return getChild(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChildViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.list_item_pumpkin_card_parent_record, parent, false);
            viewHolder.signCheckBox = (CheckBox) convertView.findViewById(R.id.pumpkin_card_record_item_sign_cb);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.pumpkin_card_record_item_name_tv);
            viewHolder.classText = (TextView) convertView.findViewById(R.id.pumpkin_card_notification_item_class_tv);
            viewHolder.scoreText = (TextView) convertView.findViewById(R.id.pumpkin_card_record_item_score_tv);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.pumpkin_card_record_item_title_tv);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.pumpkin_card_notification_item_date_tv);
            viewHolder.mainLayout = convertView.findViewById(R.id.pumpkin_card_record_item_main_layout);
            // The listener is attached once per inflated row and reads the child from the view's
            // tag. A recycled row therefore reports whichever child was bound to it last, not the
            // one it was created for.
            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PumpkinCardChild card = (PumpkinCardChild) v.getTag();
                    // Nothing happens if no listener was given or the row has not been bound yet.
                    if (listener != null && card != null) {
                        listener.onListClick(card);
                    }
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        PumpkinCardChild child = getChild(position);


        // Must run on every bind, because the click listener relies on this tag to know which
        // child the row now shows.
        viewHolder.mainLayout.setTag(child);
        // Even rows are white and odd rows use msg_read_status_item_bg. The colour is reset on
        // every bind because recycled rows keep their old colour.
        convertView.setBackgroundColor(position % 2 == 0 ?
                context.getResources().getColor(android.R.color.white) :
                context.getResources().getColor(R.color.msg_read_status_item_bg));

        viewHolder.nameText.setText(child.studentName);
        viewHolder.classText.setText(child.courseName);
        String str = "";

        // A missExam value of 1 overrides every other case, so only "Miss Exam" is shown whatever
        // the record name.
        if (child.int_missExam == 1) {
            str = "Miss Exam";
        } else {
            // Midterm and final tests share one layout and differ only in their homework numbers,
            // both filled from homework1 and homework2. The midterm uses numbers 8 and 9 and the
            // final uses 18 and 19.
            if (child.name.equals("Midterm Test") || child.name.equals("Final Test")) {
                str = "Written:" + child.written + " Oral:" + child.oral + "\n";
                str += "Class Average:" + child.classAvg + "\n";
                str += "Homework #" + (child.name.equals("Midterm Test") ? "8:" : "18:") + child.homework1 + "\n";
                str += "Homework #" + (child.name.equals("Midterm Test") ? "9:" : "19:") + child.homework2;

            } else if (child.name.equals("Speeches")) {
                str = "Speeches:" + child.speeches;
            } else if (child.name.equals("Participation")) {
                str = "Participation:" + child.participation;
            } else if (child.name.equals("Final Grade")) {
                // The final grade gets no homework lines, only the grade and the class average.
                str = "Final Grade:" + child.finalGrade + "\n";
                str += "Class Average:" + child.classAvg;
            } else {
                // The quiz number is the third word of the name
                String[] words = child.name.split(" ");
                int quizNumber = 0;
                // Any name that is not exactly three words, or whose third word is not a number,
                // leaves quizNumber at 0, so no score text is shown.
                if (words.length == 3 && TextUtils.isDigitsOnly(words[2])) {
                    quizNumber = Integer.parseInt(words[2]);
                }
                // For example, a three-word name whose third word is "3" gives quizNumber 3. The
                // text then shows the quiz score, the class average, and homework #4 and #5.
                if (quizNumber > 0) {
                    str = "Quiz:" + child.quiz + "\n";
                    str += "Class Average:" + child.classAvg + "\n";
                    String tempStr = "";
                    // Quizzes 1 to 8 map onto homework numbers around the tests. Quiz 1 has only
                    // #1 and quizzes 2 to 4 cover #2 to #7. The midterm takes #8 and #9, quizzes 5
                    // to 8 cover #10 to #17, and the final takes #18 and #19. A quiz number above
                    // 8 matches no case, so only the quiz and class average lines appear, with the
                    // last one ending in a newline.
                    switch (quizNumber) {
                        case 1:
                            tempStr = "Homework #1:" + child.homework1;
                            break;
                        case 2:
                            tempStr = "Homework #2:" + child.homework1 + "\n";
                            tempStr += "Homework #3:" + child.homework2;
                            break;

                        case 3:
                            tempStr = "Homework #4:" + child.homework1 + "\n";
                            tempStr += "Homework #5:" + child.homework2;
                            break;

                        case 4:
                            tempStr = "Homework #6:" + child.homework1 + "\n";
                            tempStr += "Homework #7:" + child.homework2;
                            break;

                        case 5:
                            tempStr = "Homework #10:" + child.homework1 + "\n";
                            tempStr += "Homework #11:" + child.homework2;
                            break;

                        case 6:
                            tempStr = "Homework #12:" + child.homework1 + "\n";
                            tempStr += "Homework #13:" + child.homework2;
                            break;

                        case 7:
                            tempStr = "Homework #14:" + child.homework1 + "\n";
                            tempStr += "Homework #15:" + child.homework2;
                            break;
                        case 8:
                            tempStr = "Homework #16:" + child.homework1 + "\n";
                            tempStr += "Homework #17:" + child.homework2;
                            break;
                    }
                    str += tempStr;
                }
            }
        }


        viewHolder.scoreText.setText(str);
        viewHolder.titleText.setText(child.name);
        viewHolder.dateText.setText(child.examDate);
        // The check box only mirrors isParentReviewed; nothing in this adapter listens for it
        // changing.
        boolean parentReview = child.isParentReviewed();
        viewHolder.signCheckBox.setChecked(parentReview);

        return convertView;
    }

    class ChildViewHolder {
        CheckBox signCheckBox;
        TextView nameText;
        TextView classText;
        TextView scoreText;
        TextView titleText;
        TextView dateText;
        View mainLayout;
    }

    /**
     * Passed to the constructor and called from the row's click handler on the UI thread, with the
     * child of the tapped row.
     */
    public interface OnListClickListener {
        void onListClick(PumpkinCardChild child);
    }
}
