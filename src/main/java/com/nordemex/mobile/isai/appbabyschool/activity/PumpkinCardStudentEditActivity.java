/*
 * Shows and edits one student's entry of a report card that the caller passes in through the
 * static setPumpkinCard before starting the activity, and lets the teacher step through the card's
 * students with previous and next buttons. onCreate binds the views, then onNewIntent reads the
 * start index and review flag and calls validView. validView clamps the index, picks the student,
 * rebuilds the skill headers and radio-button selection rows, and then calls fillData. fillData
 * inflates an input block chosen by the card's name and enables or disables it. saveInput copies
 * the edits back into the student's detail object before each move and in onPause, so all edits
 * live in the shared static card, which onDestroy drops.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.utils.ToastUtils;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCard;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardSelection;
import com.nordemex.mobile.isai.tommybear.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PumpkinCardStudentEditActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Intent extra holding the position in the card's detail list to open first; a missing extra
	 * means 0.
	 */
	public static final String EXTRA_NAME_SELECTED_INDEX = "EXTRA_NAME_SELECTED_INDEX";
	/**
	 * Intent extra that, when true, opens the card read-only and shows the header comment button.
	 */
	public static final String EXTRA_NAME_FOR_REVIEW = "EXTRA_NAME_FOR_REVIEW";

	/**
	 * Must be called before the activity starts; validView and fillData read this card and
	 * onDestroy sets it back to null.
	 */
	public static void setPumpkinCard(PumpkinCard pumpkinCard) {
		mPumpkinCard = pumpkinCard;
	}

	/**
	 * Static, so it is shared by every instance of this activity and outlives the intent that
	 * started it.
	 */
	private static PumpkinCard mPumpkinCard;
	/**
	 * The detail being shown, taken from mPumpkinCard.detailList at mCurrentIndex; saveInput
	 * writes edits straight into this object.
	 */
	private PumpkinCardDetail mStudentCard;

	private ScrollView mScrollView;
	private TextView mStudentNameTv;

	private LinearLayout mInputLayout;
	/**
	 * When true, every input and radio group is disabled whatever the student's editable state.
	 */
	private boolean mForReview;

	private EditText mWrittenEt;
	private EditText mOralEt;
	private TextView mAverageTv;
	private EditText mQuizEt;
	private CheckBox mMakeUpCb;
	private CheckBox mMissCb;
	private EditText mHomework1Et;
	private EditText mHomework2Et;
	private EditText mSpeechEt;
	private EditText mParticiptionEt;

	/**
	 * Five skill labels in the order 1 to 5, matched by index with mSkillHeaderTvList.
	 */
	private List<TextView> mSkillTvList;
	private List<TextView> mSkillHeaderTvList;
	/**
	 * Skill level (1 to 5) per selection key for the current student, edited by the radio groups;
	 * stays null for cards that show no selections.
	 */
	private Hashtable<String, Integer> mSelectionValue;
	private LinearLayout mSelectionLayout;
	private LayoutInflater mLi;
	private EditText mTeacherCommentsEt;
	private EditText mParentCommentsEt;
	private LinearLayout mTeacherCommentsLl;
	private LinearLayout mParentCommentsLl;
	private Button mPrevBtn;
	private Button mNextBtn;

	/**
	 * Position in mPumpkinCard.detailList; prev and next change it and validView clamps it into
	 * range.
	 */
	private int mCurrentIndex;

	/**
	 * Attached only to the written and oral fields of the midterm and final layouts, so the
	 * average line follows each keystroke.
	 */
	private TextWatcher scoreTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			calTotalScore();
		}
	};
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Up to two decimals with no trailing zeros, so 87.5 shows as "87.5" and 90.0 as "90".
	 */
	private DecimalFormat df = new DecimalFormat("0.##");

	/**
	 * Recomputes the average from what is typed now; a field that is empty or does not parse
	 * counts as 0. Example: written "80" and oral empty give (80+0)/2 = 40, shown as the label
	 * followed by "40".
	 */
	private void calTotalScore() {
		float a = 0.0f;
		try {
			a = Float.parseFloat(mWrittenEt.getText().toString());
		}catch (Exception e) {
			a = 0.0f;
		}
		float b = 0.0f;
		try {
			b = Float.parseFloat(mOralEt.getText().toString());
		}catch (Exception e) {
			b = 0.0f;
		}

		float c = (a+b)/2.0f;
		String avg = getString(R.string.report_card_avg_label)+" "+df.format(c);
		mAverageTv.setText(avg);
	}

	/**
	 * Needs mPumpkinCard set; validView checks that and chooses mStudentCard before calling here.
	 */
	private void fillData() {
		if (mStudentCard == null) return;

		// Only status 1 hides the score rows; status 2 (make-up) still shows them.
		boolean isMissExam = (mStudentCard.missExam == 1);

		mStudentNameTv.setText(mStudentCard.studentName);

		mTeacherCommentsEt.setText(mStudentCard.teacherComment);

		mParentCommentsEt.setText(mStudentCard.parentMsg);
		// The parent message block appears only when there is a non-empty message.
		mParentCommentsLl.setVisibility((mStudentCard.parentMsg != null && mStudentCard.parentMsg.length() > 0)?View.VISIBLE:View.GONE);

		setBtnMissExamEnableUsingStatus(mStudentCard.missExam, mStudentCard.missExamOriginal, mStudentCard.approved);

		// Cleared first so that moving to another student does not stack a second input block
		// under the first.
		mInputLayout.removeAllViews();
		// The layout is chosen by exact match on the card's name; names that match none of these
		// fall through to the lesson parsing at the end.
		if (mPumpkinCard.name.equals("Midterm Test") || mPumpkinCard.name.equals("Final Test")) {
			LinearLayout normal = (LinearLayout) mLi.inflate(R.layout.inc_pumpkin_card_midfinal_test, null, false);
			mWrittenEt = (EditText) normal.findViewById(R.id.pumpkin_card_written_et);
			mOralEt = (EditText) normal.findViewById(R.id.pumpkin_card_oral_et);
			mAverageTv = (TextView) normal.findViewById(R.id.pumpkin_card_average_tv);
			mHomework1Et = (EditText) normal.findViewById(R.id.pumpkin_card_homework_1_et);
			mHomework2Et = (EditText) normal.findViewById(R.id.pumpkin_card_homework_2_et);

			mWrittenEt.setText(mStudentCard.written);
			// Each score field accepts only text that stays within 0 to 100 after the edit.
			mWrittenEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
			// The watcher is added after setText, so setText did not fire it; the first average is
			// computed below from the stored values.
			mWrittenEt.addTextChangedListener(scoreTextWatcher);

			mOralEt.setText(mStudentCard.oral);
			mOralEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
			mOralEt.addTextChangedListener(scoreTextWatcher);

			normal.findViewById(R.id.pumpkin_card_score_ll).setVisibility(isMissExam ? View.GONE : View.VISIBLE);

			// A score not entered yet counts as 0, as in calTotalScore.
			float a = TextUtils.isEmpty(mStudentCard.oral) ? 0.0f : Float.parseFloat(mStudentCard.oral);
			float b = TextUtils.isEmpty(mStudentCard.written) ? 0.0f : Float.parseFloat(mStudentCard.written);

			// Example: oral "90" and written "85" give 87.5, shown as the label followed by
			// "87.5".
			float c = (a+b)/2.0f;
			String avg = getString(R.string.report_card_avg_label)+" "+df.format(c);
			mAverageTv.setText(avg);

			// The class average is shown only once the card is approved; otherwise the line is
			// empty.
			String classAvg = mStudentCard.approved?(getString(R.string.report_card_class_avg_label)+" "+mStudentCard.classAvg):"";
			((TextView)normal.findViewById(R.id.pumpkin_card_class_average_tv)).setText(classAvg);

			normal.findViewById(R.id.pumpkin_card_average_ll).setVisibility(isMissExam ? View.GONE : View.VISIBLE);
			// The midterm card labels its homework 8 and 9 and the final card 18 and 19; both
			// labels use the same string resource.
			String hw1 = getString(R.string.report_card_hw_1_label)+(mPumpkinCard.name.equals("Midterm Test")?"8":"18");
			((TextView)normal.findViewById(R.id.pumpkin_card_homework_1_tv)).setText(hw1);
			mHomework1Et.setText(mStudentCard.homework1);
			mHomework1Et.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
			String hw2 = getString(R.string.report_card_hw_1_label)+(mPumpkinCard.name.equals("Midterm Test")?"9":"19");
			((TextView)normal.findViewById(R.id.pumpkin_card_homework_2_tv)).setText(hw2);
			mHomework2Et.setText(mStudentCard.homework2);
			mHomework2Et.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});

			mInputLayout.addView(normal);
		}else
		if (mPumpkinCard.name.equals("Speeches")) {
			LinearLayout normal = (LinearLayout) mLi.inflate(R.layout.inc_pumpkin_card_speeches, null, false);
			mSpeechEt = (EditText) normal.findViewById(R.id.pumpkin_card_speeches_et);
			mSpeechEt.setText(mStudentCard.speeches);
			mSpeechEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "10")});
			normal.findViewById(R.id.pumpkin_card_speeches_ll).setVisibility(isMissExam ? View.GONE : View.VISIBLE);
			normal.findViewById(R.id.pumpkin_card_participation_ll).setVisibility(View.GONE);
			mInputLayout.addView(normal);
		}else
		if (mPumpkinCard.name.equals("Participation")) {
			LinearLayout normal = (LinearLayout) mLi.inflate(R.layout.inc_pumpkin_card_speeches, null, false);
			mParticiptionEt = (EditText) normal.findViewById(R.id.pumpkin_card_participation_et);
			mParticiptionEt.setText(mStudentCard.participation);
			mParticiptionEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "10")});
			normal.findViewById(R.id.pumpkin_card_participation_ll).setVisibility(isMissExam ? View.GONE : View.VISIBLE);
			normal.findViewById(R.id.pumpkin_card_speeches_ll).setVisibility(View.GONE);
			mInputLayout.addView(normal);
		}else
		if (mPumpkinCard.name.equals("Final Grade")) {
			LinearLayout normal = (LinearLayout) mLi.inflate(R.layout.inc_pumpkin_card_final_grade, null, false);

			((TextView)normal.findViewById(R.id.pumpkin_card_quiz_tv)).setText(mStudentCard.quiz+"％");
			((TextView)normal.findViewById(R.id.pumpkin_card_homework_tv)).setText(mStudentCard.homework1+"％");
			((TextView)normal.findViewById(R.id.pumpkin_card_midterm_test_tv)).setText(mStudentCard.midterm_test+"％");
			((TextView)normal.findViewById(R.id.pumpkin_card_final_test_tv)).setText(mStudentCard.final_test+"％");
			((TextView)normal.findViewById(R.id.pumpkin_card_speech_tv)).setText(mStudentCard.speeches+"％");
			((TextView)normal.findViewById(R.id.pumpkin_card_particiption_tv)).setText(mStudentCard.participation+"％");
			((TextView)normal.findViewById(R.id.pumpkin_card_class_final_grade_tv)).setText(mStudentCard.finalGrade);
			((TextView)normal.findViewById(R.id.pumpkin_card_class_average_tv)).setText(mStudentCard.classAvg);

			mInputLayout.addView(normal);
		}else
		if (mPumpkinCard.name.equals("Report Card 0")) {

		}else{
			// Any other card name must have exactly three space-separated words with an integer
			// third word, the lesson number. Example: a name ending in "3" gives lessonNo 3, with
			// homework labels 4 and 5. Other shapes, or a third word that is not a number, give 0,
			// and no input layout is added.
			String[] pName = mPumpkinCard.name.split(" ");

			int lessonNo = pName.length == 3 && TextUtils.isDigitsOnly(pName[2]) ? Integer.parseInt(pName[2]) : 0;

			// Only a positive lesson number builds the quiz and homework block.
			if (lessonNo > 0) {
				LinearLayout normal = (LinearLayout) mLi.inflate(R.layout.inc_pumpkin_card_homework, null, false);
				mQuizEt = (EditText) normal.findViewById(R.id.pumpkin_card_quiz_et);
				mHomework1Et = (EditText) normal.findViewById(R.id.pumpkin_card_homework_1_et);
				mHomework2Et = (EditText) normal.findViewById(R.id.pumpkin_card_homework_2_et);

				// Labels stay empty for a lesson number outside 1 to 8, which the switch below
				// does not list.
				String tempHw1 = "";
				String tempHw2 = "";

				mQuizEt.setText(mStudentCard.quiz);
				mQuizEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});

				String classAvg = mStudentCard.approved?(getString(R.string.report_card_class_avg_label)+" "+mStudentCard.classAvg):"";
				((TextView)normal.findViewById(R.id.pumpkin_card_class_average_tv)).setText(classAvg);

				normal.findViewById(R.id.pumpkin_card_score_ll).setVisibility(isMissExam ? View.GONE : View.VISIBLE);
				// Lessons 1 to 4 take homework 1 to 7 and lessons 5 to 8 take 10 to 17; 8 and 9 go
				// to the midterm card and 18 and 19 to the final card.
				switch (lessonNo) {
					case 1:
						tempHw1 = getString(R.string.report_card_hw_1_label) + "1";
						break;
					case 2:
						tempHw1 = getString(R.string.report_card_hw_1_label) + "2";
						tempHw2 = getString(R.string.report_card_hw_1_label) + "3";
						break;
					case 3:
						tempHw1 = getString(R.string.report_card_hw_1_label) + "4";
						tempHw2 = getString(R.string.report_card_hw_1_label) + "5";
						break;
					case 4:
						tempHw1 = getString(R.string.report_card_hw_1_label) + "6";
						tempHw2 = getString(R.string.report_card_hw_1_label) + "7";
						break;
					case 5:
						tempHw1 = getString(R.string.report_card_hw_1_label) + "10";
						tempHw2 = getString(R.string.report_card_hw_1_label) + "11";
						break;
					case 6:
						tempHw1 = getString(R.string.report_card_hw_1_label) + "12";
						tempHw2 = getString(R.string.report_card_hw_1_label) + "13";
						break;
					case 7:
						tempHw1 = getString(R.string.report_card_hw_1_label) + "14";
						tempHw2 = getString(R.string.report_card_hw_1_label) + "15";
						break;
					case 8:
						tempHw1 = getString(R.string.report_card_hw_1_label) + "16";
						tempHw2 = getString(R.string.report_card_hw_1_label) + "17";
						break;
				}
				((TextView) normal.findViewById(R.id.pumpkin_card_homework_1_tv)).setText(tempHw1);
				((TextView) normal.findViewById(R.id.pumpkin_card_homework_2_tv)).setText(tempHw2);
				mHomework1Et.setText(mStudentCard.homework1);

				// Lesson 1 has a single homework (label 1), so the second row is hidden and its
				// text is not filled.
				if (lessonNo > 1) {
					mHomework2Et.setText(mStudentCard.homework2);
				}else{
					normal.findViewById(R.id.pumpkin_card_homework_2_ll).setVisibility(View.GONE);
				}

				mHomework1Et.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
				mHomework2Et.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});

				mInputLayout.addView(normal);
			}
		}

		// One flag covers every field; the null checks skip fields that the chosen card type did
		// not bind.
		boolean enable = !mForReview && mStudentCard.isEditable();
		if (mQuizEt != null) {
			mQuizEt.setEnabled(enable);
		}
		if (mOralEt != null) {
			mOralEt.setEnabled(enable);
		}
		if (mWrittenEt != null) {
			mWrittenEt.setEnabled(enable);
		}
		if (mAverageTv != null) {
			mAverageTv.setEnabled(enable);
		}
		if (mHomework1Et != null) {
			mHomework1Et.setEnabled(enable);
		}
		if (mHomework2Et != null) {
			mHomework2Et.setEnabled(enable);
		}
		if (mSpeechEt != null) {
			mSpeechEt.setEnabled(enable);
		}
		if (mParticiptionEt != null) {
			mParticiptionEt.setEnabled(enable);
		}

		mTeacherCommentsEt.setEnabled(enable);
		// Parent comments are always shown read-only.
		mParentCommentsEt.setEnabled(false);
	}

	/**
	 * A field with empty text is saved as "0". A field with no input view in the current layout
	 * keeps the value it had, so saveInput leaves the fields the shown card type does not edit.
	 */
	private String getValueFormEditText(EditText et, String value) {
		if (et != null) {
			value = et.getText().toString();
			if (TextUtils.isEmpty(value)) {
				value="0";
			}
		}
		return value;
	}

	/**
	 * Expects mStudentCard to be set by validView. Each score comes from its field if that field
	 * was bound, else the stored value stays.
	 */
	private void saveInput() {
		mStudentCard.quiz = getValueFormEditText(mQuizEt, mStudentCard.quiz);
		mStudentCard.oral = getValueFormEditText(mOralEt, mStudentCard.oral);
		mStudentCard.written = getValueFormEditText(mWrittenEt, mStudentCard.written);
		mStudentCard.homework1 = getValueFormEditText(mHomework1Et, mStudentCard.homework1);
		mStudentCard.homework2 = getValueFormEditText(mHomework2Et, mStudentCard.homework2);
		mStudentCard.speeches = getValueFormEditText(mSpeechEt, mStudentCard.speeches);
		mStudentCard.participation = getValueFormEditText(mParticiptionEt, mStudentCard.participation);
		// Cards without skill selections never set mSelectionValue, so the student's own stay.
		if (mSelectionValue != null) {
			mStudentCard.setSelectionValue(mSelectionValue);
		}
		mStudentCard.teacherComment = mTeacherCommentsEt.getText().toString();

		// Make-up wins over miss: make-up checked gives 2, miss alone gives 1, neither gives 0.
		int missExam = 0;
		if (mMakeUpCb.isChecked()) {
			missExam = 2;
		}else
		if (mMissCb.isChecked()) {
			missExam = 1;
		}
		mStudentCard.missExam = missExam;
		// Marks this student as touched each time input is saved, including on a plain move to the
		// next student.
		mStudentCard.isChecked = true;
	}

	/**
	 * With no card or no detail list both nav buttons are hidden and nothing is drawn.
	 */
	private void validView() {
		if (mPumpkinCard == null || mPumpkinCard.detailList == null) {
			mPrevBtn.setVisibility(View.INVISIBLE);
			mNextBtn.setVisibility(View.INVISIBLE);
			return;
		}
		setHeaderTitle(mPumpkinCard.name);

		// Example: five students and index 7 give lastIndex 4, so the index is clamped to 4 and
		// next is hidden; index -1 becomes 0 and previous is hidden.
		int lastIndex = mPumpkinCard.detailList.size() - 1;
		if (mCurrentIndex <= 0) {
			mCurrentIndex=0;
			mPrevBtn.setVisibility(View.INVISIBLE);
		}else{
			mPrevBtn.setVisibility(View.VISIBLE);
		}
		if (mCurrentIndex >= lastIndex) {
			mCurrentIndex=lastIndex;
			mNextBtn.setVisibility(View.INVISIBLE);
		}else{
			mNextBtn.setVisibility(View.VISIBLE);
		}
		mStudentCard = mPumpkinCard.detailList.get(mCurrentIndex);

		// These three card types show no skill table and do not rebuild the selection rows, so
		// mSelectionValue is not reloaded here.
		if (mPumpkinCard.name.equals("Speeches") || mPumpkinCard.name.equals("Participation") || mPumpkinCard.name.equals("Final Grade")) {
			findViewById(R.id.pumpkin_card_skill_header_ll).setVisibility(View.GONE);
		}else{

			findViewById(R.id.pumpkin_card_skill_header_ll).setVisibility(View.VISIBLE);
			// At most five skills can show, one per label; labels past the skill count are hidden
			// together with their headers.
			int numberOfskill = mPumpkinCard.skillNameList.size();
			for (TextView tv : mSkillTvList) {
				int index = mSkillTvList.indexOf(tv);
				TextView header = mSkillHeaderTvList.get(index);
				if (index < numberOfskill) {
					// Each label reads as its 1-based number, a colon and the skill name, e.g.
					// "1:Reading".
					tv.setText(String.valueOf(index + 1));
					tv.append(":");
					tv.append(mPumpkinCard.skillNameList.get(index));
					tv.setVisibility(View.VISIBLE);
					header.setVisibility(View.VISIBLE);
				} else {
					tv.setVisibility(View.GONE);
					header.setVisibility(View.GONE);
				}
			}

			mSelectionLayout.removeAllViews();
			// Radio edits go into this map, and saveInput passes it to setSelectionValue.
			mSelectionValue = mStudentCard.getSelectionValue();
			for (PumpkinCardSelection selection : mPumpkinCard.selectionList) {
				// A group with an empty name gets no header, but its rows are still drawn.
				if (!TextUtils.isEmpty(selection.name)) {
					View selectionHeader = mLi.inflate(R.layout.inc_report_card_selection_header, null, false);
					((TextView) selectionHeader.findViewById(R.id.selection_tv)).setText(selection.name);
					mSelectionLayout.addView(selectionHeader);
				}

				// Each group's rows sit in one bordered box with a bottom margin of 2 × mDp5.
				LinearLayout selectionChildrenLayout = new LinearLayout(this);
				selectionChildrenLayout.setOrientation(LinearLayout.VERTICAL);
				selectionChildrenLayout.setBackgroundResource(R.drawable.bg_rounded_corner_border);
				LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				childLp.setMargins(0, 0, 0, mDp5*2);
				selectionChildrenLayout.setLayoutParams(childLp);

				mSelectionLayout.addView(selectionChildrenLayout);

				int rowIndex=0;
				for (PumpkinCardSelection cardSelection : selection.children) {
					View row = mLi.inflate(R.layout.inc_report_card_selection, null, false);
					// The counter rises before the test, so the second, fourth and later even rows
					// get the tint.
					rowIndex++;
					if (rowIndex % 2 == 0) {
						// 交替背景色
						row.setBackgroundColor(0x66DFDFDF);
					}

					TextView key = (TextView) row.findViewById(R.id.selection_tv);
					RadioGroup group = (RadioGroup) row.findViewById(R.id.selection_rg);
					// A key the student has no level for starts at level 1 and is put in the map,
					// so saveInput stores it.
					if (!mSelectionValue.containsKey(cardSelection.key)) {
						mSelectionValue.put(cardSelection.key, 1);
					}
					// A stored level outside 1 to 5 leaves no button checked.
					switch (mSelectionValue.get(cardSelection.key)) {
						case 1:
							group.check(R.id.selection_rb_1);
							break;
						case 2:
							group.check(R.id.selection_rb_2);
							break;
						case 3:
							group.check(R.id.selection_rb_3);
							break;
						case 4:
							group.check(R.id.selection_rb_4);
							break;
						case 5:
							group.check(R.id.selection_rb_5);
							break;
					}
					key.setText(cardSelection.name);
					// The listener is added after the initial check above, so drawing the row does
					// not write back into the map.
					if (!mForReview && mStudentCard.isEditable()) {
						// The tag carries the selection key so the shared listener code knows
						// which map entry to update.
						group.setTag(cardSelection.key);
						group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
								ToastUtils.hideKeyboard(PumpkinCardStudentEditActivity.this);
								int level = 0;
								switch (checkedId) {
									case R.id.selection_rb_1:
										level = 1;
										break;
									case R.id.selection_rb_2:
										level = 2;
										break;
									case R.id.selection_rb_3:
										level = 3;
										break;
									case R.id.selection_rb_4:
										level = 4;
										break;
									case R.id.selection_rb_5:
										level = 5;
										break;
								}
								// An id that is none of the five buttons gives level 0 and is
								// ignored.
								if (level > 0) {
									mSelectionValue.put((String) group.getTag(), level);
								}
							}
						});
					} else {
						row.findViewById(R.id.selection_rb_1).setEnabled(false);
						row.findViewById(R.id.selection_rb_2).setEnabled(false);
						row.findViewById(R.id.selection_rb_3).setEnabled(false);
						row.findViewById(R.id.selection_rb_4).setEnabled(false);
						row.findViewById(R.id.selection_rb_5).setEnabled(false);
					}
					selectionChildrenLayout.addView(row);
				}
			}
		}
		// Runs last, after mStudentCard has been chosen for the clamped index.
		fillData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pumpkin_card_student_edit);
		mLi = getLayoutInflater();
		mSkillTvList = new ArrayList<>(5);
		mSkillHeaderTvList = new ArrayList<>(5);

		// Computed before initView and the first validView, which uses it for margins.
		mDp5 = ToastUtils.dp2px(this, 5.0f);
		initView();
		// The first launch goes through the same path as a later intent, so the index and review
		// flag are read in one place.
		onNewIntent(getIntent());
	}

	private int mDp5;

	@Override
	public void initView() {
		super.initView();
		mScrollView = (ScrollView) findViewById(R.id.pumpkin_card_sv);
		mPrevBtn = (Button) findViewById(R.id.pumpkin_card_prev_btn);
		mNextBtn = (Button) findViewById(R.id.pumpkin_card_next_btn);
		mPrevBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);

		mMissCb = (CheckBox) findViewById(R.id.pumpkin_card_miss_cb);
		mMakeUpCb = (CheckBox) findViewById(R.id.pumpkin_card_makeup_cb);
		mMissCb.setOnClickListener(this);
		mMakeUpCb.setOnClickListener(this);

		mStudentNameTv = (TextView) findViewById(R.id.pumpkin_card_student_name);

		mInputLayout = (LinearLayout) findViewById(R.id.pumpkin_card_normal_input_layout);

		// Order matters: validView pairs the skill at index i with the i-th label and the i-th
		// header.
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

		mSelectionLayout = (LinearLayout) findViewById(R.id.pumpkin_card_selection_layout);

		mTeacherCommentsLl = (LinearLayout) findViewById(R.id.pumpkin_card_teacher_comments_ll);
		mTeacherCommentsEt = (EditText) findViewById(R.id.pumpkin_card_teacher_comments);

		mParentCommentsLl = (LinearLayout) findViewById(R.id.pumpkin_card_parent_comments_ll);
		mParentCommentsEt = (EditText) findViewById(R.id.pumpkin_card_parent_comments);
	}


	/**
	 * Status 0 clears both boxes, 1 checks miss only, and any other value checks both.
	 */
	private void setBtnMissExamCheckedUsingStatus(int missExamStatus) {
		switch (missExamStatus) {
			case 0:
				mMissCb.setChecked(false);
				mMakeUpCb.setChecked(false);
				break;
			case 1:
				mMissCb.setChecked(true);
				mMakeUpCb.setChecked(false);
				break;
			default:
				mMissCb.setChecked(true);
				mMakeUpCb.setChecked(true);
				break;
		}
	}

	/**
	 * The boxes are first checked from the current status, then their enabled state and visibility
	 * come from the original status and approval.
	 */
	private void setBtnMissExamEnableUsingStatus(int missExamStatus, int missExamOriginal, boolean approved) {
		setBtnMissExamCheckedUsingStatus(missExamStatus);
		// A student whose original status was make-up keeps miss locked on; make-up stays visible
		// and can change until the card is approved.
		if (missExamOriginal > 1) {
			mMissCb.setEnabled(false);
			mMakeUpCb.setEnabled(!approved);
			mMakeUpCb.setVisibility(View.VISIBLE);
		}else{
			mMissCb.setEnabled(!approved);
			// Otherwise miss can change until approval, and make-up shows only on an approved card
			// whose original status was miss; INVISIBLE keeps its space in the layout.
			mMakeUpCb.setVisibility(approved&&missExamOriginal==1?View.VISIBLE:View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		ToastUtils.hideKeyboard(this);
		switch (v.getId()) {
			case R.id.pumpkin_card_prev_btn:
				saveInput();
				mCurrentIndex--;
				break;
			case R.id.pumpkin_card_next_btn:
				saveInput();
				mCurrentIndex++;
				break;
			case R.id.pumpkin_card_miss_cb:
				// An unapproved card is marked touched; on an approved one the flag is left as it
				// was.
				if (!mStudentCard.approved) {
					mStudentCard.isChecked = true;
				}
				// the click already toggled the box; toggling again restores the previous state
				mMissCb.setChecked(!mMissCb.isChecked());
				// Example: an unchecked box is tapped, Android checks it, the line above unchecks
				// it again, so missExam becomes 1 and the status redraw checks miss.
				mStudentCard.missExam = !mMissCb.isChecked()?1:0;
				setBtnMissExamCheckedUsingStatus(mStudentCard.missExam);
				break;
			case R.id.pumpkin_card_makeup_cb:
				// The tap's own toggle is undone here too; a box that was unchecked gives 2
				// (make-up), a checked one falls back to 1 (missed).
				mMakeUpCb.setChecked(!mMakeUpCb.isChecked());
				mStudentCard.missExam = mMakeUpCb.isChecked()?1:2;
				// The student counts as touched only while the status differs from its original
				// value.
				mStudentCard.isChecked = mStudentCard.missExam != mStudentCard.missExamOriginal;
				setBtnMissExamCheckedUsingStatus(mStudentCard.missExam);
				break;
			case R.id.header_right_btn:
				// In review mode the button opens the existing reply thread when there is one,
				// otherwise a new message for this student's card.
				if (mForReview && mStudentCard != null) {
					if (mStudentCard.approveReviewMsg_id > 0) {
						Intent intent = new Intent(this, ReplyMsgActivity.class);
						intent.putExtra("EXTRA_NAME_SCHOOL_ID", getLoginUser().schoolId);
						intent.putExtra("EXTRA_NAME_SUBJECT_ID", mStudentCard.approveReviewMsg_id);
						startActivity(intent);
					}else{
						String title = getString(R.string.report_card_comment_format, mStudentCard.studentName, mPumpkinCard.courseName, "", mPumpkinCard.name);
						Intent intent = new Intent(this, AddMsgActivity.class);
						intent.putExtra("EXTRA_NAME_TITLE", title);
						intent.putExtra("EXTRA_NAME_REPORT_CARD_DETAIL_ID_DIRECTOR", mStudentCard.reportCardDetail_id);
						intent.putExtra("EXTRA_NAME_SUBJECT_TYPE", 3);
						startActivity(intent);
					}
				}
				// Nothing on screen changed, so this returns before validView.
				return;
			default:
				return;
		}
		// Redraws after a move or a status change so the boxes, buttons and fields match the
		// current student.
		validView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The header button is hidden by default and shown only in review mode.
		hiddenHeaderRightBtn();
		mCurrentIndex = intent.getIntExtra(EXTRA_NAME_SELECTED_INDEX, 0);
		mForReview = intent.getBooleanExtra(EXTRA_NAME_FOR_REVIEW, false);
		if (mForReview) {
			mHeaderRightBtn.setBackgroundResource(R.drawable.btn_blue_bg);
			mHeaderRightBtn.setText(R.string.comment);
			mHeaderRightBtn.setTextColor(getResources().getColor(android.R.color.white));
			mHeaderRightBtn.setVisibility(View.VISIBLE);
			mHeaderRightBtn.setOnClickListener(this);
		}

		validView();
	}

	@Override
	public void onPause() {
		// Saves before pausing so edits stay in the shared card when the screen leaves.
		saveInput();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared card after destroy; a later launch needs setPumpkinCard again.
		mPumpkinCard = null;
	}

	/**
	 * Limits an EditText to numbers whose value after each edit stays between min and max, both
	 * ends included.
	 */
	public class InputFilterMinMax implements InputFilter {

		private float min, max;

		public InputFilterMinMax(float min, float max) {
			this.min = min;
			this.max = max;
		}

		public InputFilterMinMax(String min, String max) {
			// Bounds are given as strings and parsed once; text that is not a number throws
			// NumberFormatException here.
			this.min = Float.parseFloat(min);
			this.max = Float.parseFloat(max);
		}

		/**
		 * Builds the text as it would look after this edit, with source in place of dstart..dend. It
		 * returns null to accept the edit and "" to drop it. Text that does not parse, including
		 * an empty result, is dropped. Example with 0..100: typing "5" after "10" gives "105", so
		 * the key is ignored.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			try {
				String dstr = dest.toString();
				// Text before dstart, then the new source, then the text after dend, so deletions
				// and replacements are checked as well as typing.
				float input = Float.parseFloat(dstr.substring(0, dstart) + source.toString() + dstr.substring(dend, dstr.length()));
				if (isInRange(min, max, input))
					return null;
			} catch (NumberFormatException nfe) {
			}
			// Reached on an out-of-range value or on text that does not parse.
			return "";
		}

		private boolean isInRange(float a, float b, float c) {
			// Bounds may be given in either order; isInRange(100, 0, 50) and isInRange(0, 100, 50)
			// both return true.
			return b > a ? c >= a && c <= b : c >= b && c <= a;
		}
	}

}
