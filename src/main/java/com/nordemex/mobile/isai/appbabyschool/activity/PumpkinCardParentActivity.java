/*
 * Shows one report card entry to a parent as read-only and lets the parent add a comment and sign
 * it. onCreate binds the views through initView and then passes the launching intent to
 * onNewIntent. onNewIntent reads a detail id, fetches the card from the API and calls validView
 * with the first detail of the result. validView picks a score layout by card name, fills in
 * scores and skill ratings, and disables the score fields while leaving the parent comment
 * editable. For an unsigned card the header button opens a confirmation in onClick, which sends
 * the comment and, on success, marks the static child object as reviewed, returns RESULT_OK and
 * finishes.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ProgressSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeMapper;
import com.nordemex.mobile.isai.appbabyschool.utils.ToastUtils;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCard;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardChild;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardSelection;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.tommybear.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PumpkinCardParentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance of this activity. It holds whatever object was
     * last passed to setPumpkinCardChild. After a successful sign-off its parentReviewTime is set
     * to the current time, so the holder of that same object sees the change. onDestroy clears it
     * to null.
     */
    private static PumpkinCardChild mPumpkinCardChild;
    private List<TextView> mSkillTvList;
    private List<TextView> mSkillHeaderTvList;
    /**
     * The card returned by the API. Its name decides which score layout validView builds, and its
     * selectionList and skillNameList drive the skill ratings section.
     */
    private PumpkinCard mPumpkinCard;
    /**
     * The first entry of the card's detailList, which holds this student's scores, comments, skill
     * values and the id sent on sign-off.
     */
    private PumpkinCardDetail mStudentCard;
    private TextView mExamNameTv;
    private TextView mAverageTv;
    private TextView mExamDateTv;
    private CheckBox mMissCb;
    private CheckBox mMakeUpCb;
    private LinearLayout mInputLayout;
    private EditText mQuizEt;
    private EditText mHomework1Et;
    private EditText mHomework2Et;
    private EditText mWrittenEt;
    private EditText mOralEt;
    private EditText mSpeechEt;
    private EditText mParticiptionEt;
    private LinearLayout mSelectionLayout;
    private LayoutInflater mLi;
    /**
     * Five density-independent pixels converted to pixels in onCreate, used as the top margin of
     * each skill group and, doubled, as its bottom margin.
     */
    private int mDp5;
    private TextView mTeacherCommentsTv;
    /**
     * Declared as a TextView but bound to an EditText in initView; it is the only field validView
     * leaves enabled, and onClick reads its text as the parent's message.
     */
    private TextView mParentCommentsEt;
    /**
     * Formats the exam date, which validView shows only when the date is set and after the epoch.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Maps a skill key to a 1-based rating index into the card's skillNameList; it is rebuilt from
     * the student card on each validView call.
     */
    private Hashtable<String, Integer> mSelectionValue;
    private DecimalFormat df = new DecimalFormat("0.##");
    private ScrollView mScrollView;

    /**
     * Intent extra carrying the report card detail id as a long; when it is missing or 0,
     * onNewIntent loads nothing and the screen stays empty.
     */
    public final static String EXTRA_NAME_DETAIL_ID = "EXTRA_NAME_DETAIL_ID";

    /**
     * Must be called before the activity starts for the sign-off to update the caller's object; if
     * it is never called, the null check in the success handler skips the update.
     */
    public static void setPumpkinCardChild(PumpkinCardChild pumpkinCardChild) {
        mPumpkinCardChild = pumpkinCardChild;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fills the whole screen from mPumpkinCard and mStudentCard, and returns early until both are
     * set by onNewIntent's response. It clears and rebuilds mInputLayout and, for most card names,
     * mSelectionLayout, so a second load does not stack views on top of the first.
     */
    private void validView() {
        if (mPumpkinCard == null || mStudentCard == null) {
            return;
        }
        setHeaderTitle(mStudentCard.studentName);
        // A null or epoch review time means the parent has not signed yet, so only then is the
        // header button turned into the sign button; onNewIntent has already hidden it, so a
        // signed card shows no button.
        if (mStudentCard.parentReviewTime == null || mStudentCard.parentReviewTime.getTime() == 0) {
            showHeaderRightBtn();
            mHeaderRightBtn.setBackgroundResource(R.drawable.btn_blue_bg);
            mHeaderRightBtn.setText(R.string.signed_review);
            mHeaderRightBtn.setTextColor(getResources().getColor(android.R.color.white));
            mHeaderRightBtn.setOnClickListener(this);
        }
        mExamNameTv.setText(mPumpkinCard.name);
        if (mPumpkinCard.examDate == null || mPumpkinCard.examDate.getTime() <= 0) {
            mExamDateTv.setVisibility(View.GONE);
        } else {
            mExamDateTv.setText(sdf.format(mPumpkinCard.examDate));
            mExamDateTv.setVisibility(View.VISIBLE);
        }
        // Only 0, 1 and 2 are handled; any other value leaves both checkboxes as they were in the
        // layout.
        switch (mStudentCard.missExam) {
            case 0://出席
                mMissCb.setVisibility(View.GONE);
                mMakeUpCb.setVisibility(View.GONE);
                break;
            case 1://缺席无补考
                mMissCb.setVisibility(View.VISIBLE);
                mMakeUpCb.setVisibility(View.GONE);
                break;
            case 2://缺席 补考
                mMissCb.setVisibility(View.VISIBLE);
                mMakeUpCb.setVisibility(View.VISIBLE);
                break;
        }
        // Scores are hidden only for value 1, absent without a make-up. Value 2 still shows the
        // score rows because the make-up result is displayed.
        boolean isMiss = mStudentCard.missExam == 1;
          /*设置老师评语*/
        LinearLayout layout = (LinearLayout) findViewById(R.id.pumpkin_card_teacher_comments_layout);
        layout.setVisibility(View.VISIBLE);

          /*设置父母评语*/
        layout = (LinearLayout) findViewById(R.id.pumpkin_card_parent_comments_ll);
        layout.setVisibility(View.VISIBLE);

        mTeacherCommentsTv.setText(mStudentCard.teacherComment);
        mParentCommentsEt.setText(mStudentCard.parentMsg);

        // Each branch below inflates with a null parent and adds the result here, so removing
        // first keeps only one score block on screen.
        mInputLayout.removeAllViews();
        // The card name is matched against fixed strings. These two tests share one layout and
        // differ only in their homework labels.
        if (mPumpkinCard.name.equals("Midterm Test") || mPumpkinCard.name.equals("Final Test")) {
            layout = (LinearLayout) mLi.inflate(R.layout.inc_pumpkin_card_midfinal_test, null,
                    false);
            mWrittenEt = (EditText) layout.findViewById(R.id.pumpkin_card_written_et);
            mOralEt = (EditText) layout.findViewById(R.id.pumpkin_card_oral_et);
            mAverageTv = (TextView) layout.findViewById(R.id.pumpkin_card_average_tv);
            mHomework1Et = (EditText) layout.findViewById(R.id.pumpkin_card_homework_1_et);
            mHomework2Et = (EditText) layout.findViewById(R.id.pumpkin_card_homework_2_et);

            mWrittenEt.setText(mStudentCard.written);
            mOralEt.setText(mStudentCard.oral);
            layout.findViewById(R.id.pumpkin_card_score_ll)
                    .setVisibility(isMiss ? View.GONE : View.VISIBLE);

            // A null or empty score counts as 0. For example, oral "80" and written "91" give
            // 85.5, shown as "85.5". With 80 and 90, "0.##" drops the decimals and shows "85".
            float oral = TextUtils.isEmpty(mStudentCard.oral) ? 0 : Float.valueOf(mStudentCard.oral);
            float written = TextUtils.isEmpty(mStudentCard.written) ? 0 : Float.valueOf(mStudentCard.written);
            String avgStr = getString(R.string.report_card_avg_label) + " " + df.format((oral + written) / 2);
            mAverageTv.setText(avgStr);

            // The class average is shown only once the card is approved; otherwise the label is
            // set to an empty string.
            String displayStr = (mStudentCard.approved) ?
                    getString(R.string.report_card_class_avg_label) + " " + mStudentCard.classAvg : "";
            TextView avgTv = (TextView) layout.findViewById(R.id.pumpkin_card_class_average_tv);
            avgTv.setText(displayStr);

            layout.findViewById(R.id.pumpkin_card_average_ll)
                    .setVisibility(isMiss ? View.GONE : View.VISIBLE);

            // Midterm uses homework numbers 8 and 9 and Final uses 18 and 19, which fill the gaps
            // left by the unit cards below (1 to 7 and 10 to 17).
            String labelStr = getString(R.string.report_card_hw_1_label) +
                    ((mPumpkinCard.name.equals("Midterm Test")) ? "8" : "18");
            TextView nameTv = (TextView) layout.findViewById(R.id.pumpkin_card_homework_1_tv);
            nameTv.setText(labelStr);

            mHomework1Et.setText(mStudentCard.homework1);

            labelStr = getString(R.string.report_card_hw_1_label) +
                    ((mPumpkinCard.name.equals("Midterm Test")) ? "9" : "19");
            nameTv = (TextView) layout.findViewById(R.id.pumpkin_card_homework_2_tv);
            nameTv.setText(labelStr);

            mHomework2Et.setText(mStudentCard.homework2);

            mInputLayout.addView(layout);
        } else if (mPumpkinCard.name.equals("Report Card 0")) {
            // no score inputs for this card
        } else if (mPumpkinCard.name.equals("Final Grade")) {
            // Final Grade shows each component as text followed by a full-width percent sign, and
            // it gets no editable fields and no skill section.
            layout = (LinearLayout) mLi.inflate(R.layout.inc_pumpkin_card_final_grade, null,
                    false);
            TextView tv = (TextView) layout.findViewById(R.id.pumpkin_card_quiz_tv);
            tv.setText(mStudentCard.quiz + "％");
            tv = (TextView) layout.findViewById(R.id.pumpkin_card_homework_tv);
            tv.setText(mStudentCard.homework1 + "％");
            tv = (TextView) layout.findViewById(R.id.pumpkin_card_midterm_test_tv);
            tv.setText(mStudentCard.midterm_test + "％");
            tv = (TextView) layout.findViewById(R.id.pumpkin_card_final_test_tv);
            tv.setText(mStudentCard.final_test + "％");
            tv = (TextView) layout.findViewById(R.id.pumpkin_card_speech_tv);
            tv.setText(mStudentCard.speeches + "％");
            tv = (TextView) layout.findViewById(R.id.pumpkin_card_particiption_tv);
            tv.setText(mStudentCard.participation + "％");
            tv = (TextView) layout.findViewById(R.id.pumpkin_card_class_final_grade_tv);
            tv.setText(mStudentCard.finalGrade);
            tv = (TextView) layout.findViewById(R.id.pumpkin_card_class_average_tv);
            tv.setText(mStudentCard.classAvg);

            mInputLayout.addView(layout);
        } else if (mPumpkinCard.name.equals("Speeches")) {
            // Speeches and Participation share one layout; each branch hides the other's row and
            // binds only its own field.
            layout = (LinearLayout) mLi.inflate(R.layout.inc_pumpkin_card_speeches, null, false);
            mSpeechEt = (EditText) layout.findViewById(R.id.pumpkin_card_speeches_et);
            mSpeechEt.setText(mStudentCard.speeches);

            layout.findViewById(R.id.pumpkin_card_speeches_ll)
                    .setVisibility((isMiss) ? View.GONE : View.VISIBLE);

            layout.findViewById(R.id.pumpkin_card_participation_ll)
                    .setVisibility(View.GONE);

            mInputLayout.addView(layout);
        } else if (mPumpkinCard.name.equals("Participation")) {
            layout = (LinearLayout) mLi.inflate(R.layout.inc_pumpkin_card_speeches, null, false);
            mParticiptionEt = (EditText) layout.findViewById(R.id.pumpkin_card_participation_et);
            mParticiptionEt.setText(mStudentCard.participation);

            layout.findViewById(R.id.pumpkin_card_participation_ll)
                    .setVisibility((isMiss) ? View.GONE : View.VISIBLE);

            layout.findViewById(R.id.pumpkin_card_speeches_ll)
                    .setVisibility(View.GONE);

            mInputLayout.addView(layout);
        } else {
            /*非midTest, rp0 单元测试*/
            String[] words = mPumpkinCard.name.split(" ");
            // Only a three-word name yields an index, e.g. "A B 3" gives 3. Any other word count
            // gives 0, and then no score inputs are added, as does a third word that is not a
            // number.
            int cardIndex = (words.length == 3 && TextUtils.isDigitsOnly(words[2])) ? Integer.parseInt(words[2]) : 0;
            // A zero index, whether from a name that does not parse or from a third word of 0,
            // adds nothing to mInputLayout.
            if (cardIndex > 0) {
                layout = (LinearLayout) mLi.inflate(R.layout.inc_pumpkin_card_homework, null,
                        false);
                mQuizEt = (EditText) layout.findViewById(R.id.pumpkin_card_quiz_et);
                mHomework1Et = (EditText) layout.findViewById(R.id.pumpkin_card_homework_1_et);
                mHomework2Et = (EditText) layout.findViewById(R.id.pumpkin_card_homework_2_et);
                String label = "";
                String label1 = "";
                mQuizEt.setText(mStudentCard.quiz);
                String displayStr = (mStudentCard.approved) ?
                        getString(R.string.report_card_class_avg_label) + " " + mStudentCard.classAvg : "";
                TextView avgTv = (TextView) layout.findViewById(R.id.pumpkin_card_class_average_tv);
                avgTv.setText(displayStr);
                layout.findViewById(R.id.pumpkin_card_score_ll)
                        .setVisibility(isMiss ? View.GONE : View.VISIBLE);
                // The index chooses two homework numbers. For example, "Unit Test 5" gives 5, so
                // the labels read 10 and 11. Index 1 has a single homework, and indexes above 8
                // leave both labels empty.
                switch (cardIndex) {
                    case 1:
                        label = getString(R.string.report_card_hw_1_label) + "1";
                        break;
                    case 2:
                        label = getString(R.string.report_card_hw_1_label) + "2";
                        label1 = getString(R.string.report_card_hw_1_label) + "3";
                        break;
                    case 3:
                        label = getString(R.string.report_card_hw_1_label) + "4";
                        label1 = getString(R.string.report_card_hw_1_label) + "5";
                        break;
                    case 4:
                        label = getString(R.string.report_card_hw_1_label) + "6";
                        label1 = getString(R.string.report_card_hw_1_label) + "7";
                        break;
                    case 5:
                        label = getString(R.string.report_card_hw_1_label) + "10";
                        label1 = getString(R.string.report_card_hw_1_label) + "11";
                        break;
                    case 6:
                        label = getString(R.string.report_card_hw_1_label) + "12";
                        label1 = getString(R.string.report_card_hw_1_label) + "13";
                        break;
                    case 7:
                        label = getString(R.string.report_card_hw_1_label) + "14";
                        label1 = getString(R.string.report_card_hw_1_label) + "15";
                        break;
                    case 8:
                        label = getString(R.string.report_card_hw_1_label) + "16";
                        label1 = getString(R.string.report_card_hw_1_label) + "17";
                        break;
                }
                TextView nameTv = (TextView) layout.findViewById(R.id.pumpkin_card_homework_1_tv);
                nameTv.setText(label);
                nameTv = (TextView) layout.findViewById(R.id.pumpkin_card_homework_2_tv);
                nameTv.setText(label1);
                mHomework1Et.setText(mStudentCard.homework1);
                // Only index 1 has a single homework, so its second row is hidden; every higher
                // index shows and fills the second field.
                if (cardIndex > 1) {
                    mHomework2Et.setText(mStudentCard.homework2);
                } else {
                    layout.findViewById(R.id.pumpkin_card_homework_2_ll)
                            .setVisibility(View.GONE);
                }
                mInputLayout.addView(layout);
            }
        }

        // The skill ratings section is built for every card except these three, which means Report
        // Card 0, the tests and the unit cards all show it.
        if (!mPumpkinCard.name.equals("Speeches") && !mPumpkinCard.name.equals("Participation") && !mPumpkinCard.name.equals("Final Grade")) {
//          技能 选择
            mSelectionLayout.removeAllViews();
            mSelectionValue = mStudentCard.getSelectionValue();
            // Each selection adds a header only when it has a name, and it always adds a bordered
            // vertical container, even when none of its children has a value.
            for (PumpkinCardSelection selection : mPumpkinCard.selectionList) {
                View view = null;
                if (!TextUtils.isEmpty(selection.name)) {
                    view = mLi.inflate(R.layout.inc_report_card_selection_header, null, false);
                    TextView nameTv = (TextView) view.findViewById(R.id.selection_tv);
                    nameTv.setText(selection.name);
                    mSelectionLayout.addView(view);
                }

                layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setBackgroundResource(R.drawable.bg_rounded_corner_border);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, mDp5, 0, mDp5 * 2);
                layout.setLayoutParams(layoutParams);
                mSelectionLayout.addView(layout);

                int index = 0;
                for (PumpkinCardSelection c : selection.children) {
                    // Children without a stored value are skipped. Because index counts only the
                    // rows that are shown, the shading alternates over the visible rows and not
                    // over the whole child list.
                    if (mSelectionValue.containsKey(c.key)) {
                        int value = mSelectionValue.get(c.key);
                        index++;
                        view = mLi.inflate(R.layout.inc_report_card_selection_show, null,
                                false);
                        // shade every second row
                        if ((index % 2) == 0) {
                            view.setBackgroundColor(0x66dfdfdf);
                        }
                        TextView tv = (TextView) view.findViewById(R.id.selection_tv);
                        tv.setText(c.name);
                        try {
                            tv = (TextView) view.findViewById(R.id.selection_value);
                            // Ratings are 1-based, so value 1 shows skillNameList entry 0. A value
                            // outside the list throws, is caught and logged, and that row keeps
                            // the text from its layout.
                            tv.setText(mPumpkinCard.skillNameList.get(value - 1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        layout.addView(view);
                    }
                }
            }
        }

        /*禁用*/
        if (mQuizEt != null) mQuizEt.setEnabled(false);
        if (mOralEt != null) mOralEt.setEnabled(false);
        if (mWrittenEt != null) mWrittenEt.setEnabled(false);
        if (mAverageTv != null) mAverageTv.setEnabled(false);
        if (mHomework1Et != null) mHomework1Et.setEnabled(false);
        if (mHomework2Et != null) mHomework2Et.setEnabled(false);

        if (mSpeechEt != null) mSpeechEt.setEnabled(false);
        if (mParticiptionEt != null) mParticiptionEt.setEnabled(false);

        mTeacherCommentsTv.setEnabled(false);
        // The parent comment stays editable because onClick sends its text as the parent's
        // message.
        mParentCommentsEt.setEnabled(true);
    }

    @Override
    public void initView() {
        super.initView();
        mExamNameTv = (TextView) findViewById(R.id.pumpkin_card_exam_name_tv);
        mExamDateTv = (TextView) findViewById(R.id.pumpkin_card_exam_date_tv);
        mMissCb = (CheckBox) findViewById(R.id.pumpkin_card_miss_cb);
        mMakeUpCb = (CheckBox) findViewById(R.id.pumpkin_card_makeup_cb);
        mInputLayout = (LinearLayout) findViewById(R.id.pumpkin_card_normal_input_layout);

        mSkillTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_1_tv));
        mSkillTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_2_tv));
        mSkillTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_3_tv));
        mSkillTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_4_tv));
        mSkillTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_5_tv));

        mSkillHeaderTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_header_1_tv));
        mSkillHeaderTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_header_2_tv));
        mSkillHeaderTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_header_3_tv));
        mSkillHeaderTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_header_4_tv));
        mSkillHeaderTvList.add((TextView) findViewById(R.id.pumpkin_card_skill_header_5_tv));

        mScrollView = (ScrollView) findViewById(R.id.pumpkin_card_sv);
        mSelectionLayout = (LinearLayout) findViewById(R.id.pumpkin_card_selection_layout);
        mTeacherCommentsTv = (TextView) findViewById(R.id.pumpkin_card_teacher_comments);
        mParentCommentsEt = (EditText) findViewById(R.id.pumpkin_card_parent_comments);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_btn:
                // Nothing is sent until the parent confirms; choosing no just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.sure_to_submit_fragment_parent_study_record))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(R.string.processing);
                                String parentMsg = mParentCommentsEt.getText().toString();
                                // Only this student's single detail id goes into idList, and a
                                // blank comment is sent as an empty string.
                                BodyParam.PumpkinCardParent param = new BodyParam.PumpkinCardParent();
                                param.userId = getLoginUser().userId;
                                param.idList = new ArrayList<>();
                                param.idList.add(mStudentCard.reportCardDetail_id);
                                param.parentMsg = (TextUtils.isEmpty(parentMsg)) ? "" : parentMsg;
                                param.apiToken = getLoginUser().apiToken.token;

                                // The button is hidden before the request goes out, so it cannot
                                // be pressed again while the call is in progress. On a failed code
                                // it stays hidden, and the parent would need to reload the screen
                                // to try again.
                                hiddenHeaderRightBtn();
                                ApiClient.getService().putPumpkinCardParent(param)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new ProgressSubscriber<RequestResult<String>>(PumpkinCardParentActivity.this, true) {
                                            @Override
                                            public void onNext(RequestResult<String> requestResult) {
                                                // The toast is shown for every result code. Only a
                                                // positive code counts as success, and only then is
                                                // the shared child marked, RESULT_OK returned and
                                                // the activity closed.
                                                int msg = ResultCodeMapper.getMessageResId(requestResult.code);
                                                ToastUtils.showToast(PumpkinCardParentActivity.this, msg);
                                                if (requestResult.code > 0) {
                                                    if (mPumpkinCardChild != null) {
                                                        mPumpkinCardChild.parentReviewTime = new Date();
                                                    }
                                                    PumpkinCardParentActivity.this.setResult(RESULT_OK);
                                                    PumpkinCardParentActivity.this.finish();
                                                }
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.no, null);
                showAlertDialog(builder);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pumpkin_card_parent);
        mLi = getLayoutInflater();
        mSkillTvList = new ArrayList<>(5);
        mSkillHeaderTvList = new ArrayList<>(5);
        // Converts 5dp to pixels for the selection container margins.
        mDp5 = ToastUtils.dp2px(this, 5.0F);

        initView();
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared child so a later launch does not update an object from a previous one.
        mPumpkinCardChild = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hiddenHeaderRightBtn();
        long detailId = intent.getLongExtra(EXTRA_NAME_DETAIL_ID, 0);
        if (detailId == 0) {
            return;
        }

        showProgressDialog(R.string.loading);
        ApiClient.getService().getPumpkinCardParentSingle(getLoginUser().userId, detailId, getLoginUser().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<PumpkinCard>(getApplicationContext(), true) {
                    @Override
                    public void onNext(PumpkinCard pumpkinCard) {
                        // A response with no details leaves the earlier card, if any, on screen.
                        // Only the first detail is used, since the request is for a single detail
                        // id.
                        if (pumpkinCard != null && pumpkinCard.detailList != null && pumpkinCard.detailList.size() > 0) {
                            mPumpkinCard = pumpkinCard;
                            mStudentCard = pumpkinCard.detailList.get(0);
                            validView();
                        }
                    }
                });
    }
}
