/*
 * Runs a form that adds a new report card for a class, edits an existing one, or approves its
 * rows, depending on the intent extras read in onNewIntent. The class is chosen from a right-side
 * sliding menu that hosts a target-picker fragment, and onDone returns the choice. The exam date
 * and the issue time come from nested picker fragments. Those fragments read the static card, the
 * two static calendars and the static callbacks, so all of these are shared state. The header
 * button checks the form, asks for confirmation, then posts or approves through ApiClient. A
 * successful add refreshes the screen into edit mode.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.nordemex.mobile.isai.appbabyschool.adapter.PumpkinCardDetailAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ProgressSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ToastUtils;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCard;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardDetail;
import com.nordemex.mobile.isai.tommybear.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PumpkinCardEditActivity extends BaseActivity implements
		DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener,
		View.OnClickListener, SlidingActivityBase,
		BaseFragment.OnFragmentInteractionListener,
		PickMsgTargetListFragment.Callback {
	/**
	 * sdf formats the exam date both on screen and in the request, while sdfTime formats the issue
	 * time with two spaces between the date and the time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
	private SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
	private DecimalFormat df = new DecimalFormat("###.##");

	/**
	 * Every sliding-menu call is delegated to this helper, so it must exist before setContentView
	 * runs, because the setContentView override registers the view with it.
	 */
	private SlidingActivityHelper mHelper;

	/**
	 * This fragment lives in the behind view. onCreate adds it on a fresh start and looks it up
	 * again after a restore.
	 */
	private PickMsgTargetListFragment mMainmenuList;
	private SlidingMenu mSlidingMenu;

	/**
	 * These are static so the nested picker fragments can read them. They are shared by every
	 * instance: setPumpkinCard fills the card before launch, onCreate clears both calendars, and
	 * onDestroy clears the card, except on a configuration change.
	 */
	private static PumpkinCard mPumpkinCard;
	private static Calendar mExamCalendar;
	private static Calendar mIssueCalendar;

	public static final String PUMPKIN_CARD_SELECTION_NAME_0 = "Report Card 0";
	public static final String PUMPKIN_CARD_SELECTION_NAME_1 = "Report Card 1";
	public static final String PUMPKIN_CARD_SELECTION_NAME_2 = "Report Card 2";
	public static final String PUMPKIN_CARD_SELECTION_NAME_3 = "Report Card 3";
	public static final String PUMPKIN_CARD_SELECTION_NAME_4 = "Report Card 4";
	public static final String PUMPKIN_CARD_SELECTION_NAME_5 = "Report Card 5";
	public static final String PUMPKIN_CARD_SELECTION_NAME_6 = "Report Card 6";
	public static final String PUMPKIN_CARD_SELECTION_NAME_7 = "Report Card 7";
	public static final String PUMPKIN_CARD_SELECTION_NAME_8 = "Report Card 8";
	public static final String PUMPKIN_CARD_SELECTION_MIDTERM = "Midterm Test";
	public static final String PUMPKIN_CARD_SELECTION_FINAL = "Final Test";
	public static final String PUMPKIN_CARD_SELECTION_SPEECHES = "Speeches";
	public static final String PUMPKIN_CARD_SELECTION_PARTICIPATION = "Participation";
	public static final String PUMPKIN_CARD_SELECTION_GRADE = "Final Grade";
	/**
	 * The exam-name dialog lists these entries in this order, and its click index maps straight
	 * into this array. For example, index 5 gives the midterm and index 10 gives the final.
	 */
	public static final String[] REPORT_CARD_NAME_LIST = {
			PUMPKIN_CARD_SELECTION_NAME_0, PUMPKIN_CARD_SELECTION_NAME_1,
			PUMPKIN_CARD_SELECTION_NAME_2, PUMPKIN_CARD_SELECTION_NAME_3,
			PUMPKIN_CARD_SELECTION_NAME_4, PUMPKIN_CARD_SELECTION_MIDTERM,
			PUMPKIN_CARD_SELECTION_NAME_5, PUMPKIN_CARD_SELECTION_NAME_6,
			PUMPKIN_CARD_SELECTION_NAME_7, PUMPKIN_CARD_SELECTION_NAME_8,
			PUMPKIN_CARD_SELECTION_FINAL, PUMPKIN_CARD_SELECTION_SPEECHES,
			PUMPKIN_CARD_SELECTION_PARTICIPATION,
			PUMPKIN_CARD_SELECTION_GRADE, };
	/**
	 * A report card id above zero makes the screen load that card. The review flag switches to
	 * approval and is passed on to the student edit activity.
	 */
	public static final String EXTRA_NAME_REPORT_CARD_ID = "EXTRA_NAME_REPORT_CARD_ID";
	public static final String EXTRA_NAME_FOR_REVIEW = "EXTRA_NAME_FOR_REVIEW";

	private long mProgramId;

	private ImageView mCheckIv;

	/**
	 * This flag holds the check-all state and is flipped on each tap of the check-all image.
	 */
	private boolean mIsChecked;

	private ListView mList;

	private PumpkinCardDetailAdapter mPumpkinCardStudentListAdapter;

	private boolean mForReview;

	/**
	 * This holds the class picked in the sliding menu. For a new card, its targetId becomes
	 * schoolCourse_id.
	 */
	private MsgTarget mMsgTarget;

	private Button mHeaderRightBtn;

	private View mPickClassView;

	private TextView mExamNameEt;

	private TextView mClassNameTv;

	private TextView mExamDateTv;

	private TextView mIssueTimeTv;

	/**
	 * Call this before starting the activity to hand it a card. When the intent carries no id
	 * extra, onNewIntent falls back to this card's reportCard_id.
	 */
	public static void setPumpkinCard(PumpkinCard pumpkinCard) {
		mPumpkinCard = pumpkinCard;
	}

	/**
	 * If the view is not found in the main content, the lookup falls back to the helper, so views
	 * inside the sliding menu can be found too.
	 */
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return mHelper.findViewById(id);
	}

	public SlidingMenu getSlidingMenu() {
		return mHelper.getSlidingMenu();
	}

	@Override
	public void initView() {
		super.initView();
		mHeaderRightBtn = (Button) PumpkinCardEditActivity.this
				.findViewById(R.id.header_right_btn);

		mExamNameEt = (TextView) PumpkinCardEditActivity.this
				.findViewById(R.id.pumpkin_card_exam_name_tv);

		mPickClassView = findViewById(R.id.pumpkin_card_pick_class_ll);

		mClassNameTv = (TextView) PumpkinCardEditActivity.this
				.findViewById(R.id.pumpkin_card_class_name_tv);

		mList = (ListView) PumpkinCardEditActivity.this
				.findViewById(R.id.pumpkin_card_list);

		mExamDateTv = (TextView) PumpkinCardEditActivity.this
				.findViewById(R.id.pumpkin_card_exam_date_tv);

		mIssueTimeTv = (TextView) PumpkinCardEditActivity.this
				.findViewById(R.id.pumpkin_card_issue_time_tv);

		mCheckIv = (ImageView) PumpkinCardEditActivity.this
				.findViewById(R.id.pumpkin_card_checke_all_img);
		// Only the check-all image is wired here. The other listeners are set in onCreate, in
		// onNewIntent, or removed in refreshUI, depending on the mode.
		mCheckIv.setOnClickListener(this);
	}

	public void onCancel() {
		mHelper.showContent();
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		ToastUtils.hideKeyboard(this);
		AlertDialog.Builder builder;
		switch (resId) {
		case R.id.header_right_btn:
			// The checks run in this order: name, then a class (an existing card or a picked
			// target), then exam date, then issue time. The first check that fails shows a toast
			// and returns without opening a dialog.
			final String examName = mExamNameEt.getText().toString();
			if (TextUtils.isEmpty(examName)) {
				ToastUtils.showToast(this, R.string.report_card_name_hint);
				mExamNameEt.requestFocus();
				return;
			}

			if (mPumpkinCard == null && mMsgTarget == null) {
				ToastUtils.showToast(this,
						R.string.no_class_selected_activity_add_exam_score);
				return;
			}

			if (null == mExamCalendar) {
				ToastUtils.showToast(this, R.string.report_card_exam_date_hint);
				return;
			}
			if (null == mIssueCalendar) {
				ToastUtils.showToast(this, R.string.report_card_issue_time_hint);
				return;
			}

			// These fields are written onto the static card before the confirmation dialog opens.
			// A new card is created only here, after all the checks have passed.
			if (mPumpkinCard == null) {
				mPumpkinCard = new PumpkinCard();
				mPumpkinCard.schoolCourse_id = mMsgTarget.targetId;
			}
			mPumpkinCard.name = examName;
			mPumpkinCard.examDate = mExamCalendar.getTime();
			mPumpkinCard.issueTime = mIssueCalendar.getTime();
			// Dates go to the server as strings in the sdf and sdfTime patterns, not as Date
			// objects.
			final BodyParam.PumpkinCardSchool param = new BodyParam.PumpkinCardSchool(
					getLoginUser().userId, getLoginUser().schoolId, examName,
					mPumpkinCard.schoolCourse_id,
					sdf.format(mPumpkinCard.examDate),
					sdfTime.format(mPumpkinCard.issueTime),
					getLoginUser().apiToken.token);
			final BodyParam.PumpkinCardSchoolReview reviewParam = new BodyParam.PumpkinCardSchoolReview(
					getLoginUser().userId, getLoginUser().schoolId,
					getLoginUser().apiToken.token);
			List<PumpkinCardDetail> selectedItems;
			// For an existing card, every checked row's id goes into the review list, but only
			// editable checked rows are submitted. For example, with 3 checked rows of which 1 is
			// editable, approval sends 3 ids and submit sends 1 row. A new card is posted with an
			// empty detail list.
			if (mPumpkinCard.reportCard_id > 0) {
				selectedItems = new ArrayList<PumpkinCardDetail>();
				List<PumpkinCardDetail> checkedItems = mPumpkinCardStudentListAdapter
						.getCheckedItems();
				for (PumpkinCardDetail card : checkedItems) {
					if (card.isEditable()) {
						selectedItems.add(card);
					}
					reviewParam.detailIdList.add(card.reportCardDetail_id);
				}
				// Review mode stops when nothing at all is checked, edit mode when no editable row
				// is checked.
				if (mForReview ? reviewParam.detailIdList.size() == 0
						: selectedItems.size() == 0) {
					ToastUtils
							.showToast(this,
									mForReview ? R.string.please_select_approve_item
											: R.string.please_check_contact_book_student);
					return;
				}
			} else {
				selectedItems = new ArrayList<PumpkinCardDetail>();
			}

			param.detailList = selectedItems;
			param.userId = getLoginUser().userId;
			param.apiToken = getLoginUser().apiToken.token;
			// The confirmation text reads "add" while reportCard_id is 0, and "submit" otherwise.
			builder = new AlertDialog.Builder(this).setMessage(getString(
					mPumpkinCard.reportCard_id == 0 ? R.string.report_card_sure_to_add
							: R.string.report_card_sure_to_submit)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Observable<PumpkinCard> observable;
					ProgressSubscriber<PumpkinCard> s;
					// Reviewers approve the card; otherwise the card is created or updated
					if (mForReview) {
						observable = ApiClient.getService()
								.approvePumpkinCard(reviewParam)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread());
						// The button is shown again on both completion and error. A non-null
						// response sets RESULT_OK and leaves the screen, while a null one shows a
						// code error.
						s = new ProgressSubscriber<PumpkinCard>(getApplicationContext(), true) {
							@Override
							public void onCompleted() {
								super.onCompleted();
								showHeaderRightBtn();
							}

							@Override
							public void onError(Throwable e) {
								super.onError(e);
								showHeaderRightBtn();
							}

							@Override
							public void onNext(PumpkinCard pumpkinCard) {
								if (pumpkinCard != null) {
									setResult(RESULT_OK);
									onBackPressed();
								} else {
									ToastUtils.showToast(PumpkinCardEditActivity.this,
											R.string.code_error);
								}
							}
						};
					} else {
						observable = ApiClient
								.getService()
								.postPumpkinCard(param)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread());
						s = new ProgressSubscriber<PumpkinCard>(getApplicationContext(), true) {
							@Override
							public void onCompleted() {
								super.onCompleted();
								// After the first add the card exists, so the button now reads
								// submit for later saves.
								mHeaderRightBtn.setText(R.string.submit);
								showHeaderRightBtn();
							}

							@Override
							public void onError(Throwable e) {
								super.onError(e);
								showHeaderRightBtn();
							}

							@Override
							public void onNext(PumpkinCard pumpkinCard) {
								if (pumpkinCard != null) {
									// RESULT_OK is set for any non-null response, including the
									// case where the server reports the card already exists.
									setResult(RESULT_OK);
									// For a new card, isExist == 1 means the server did not create
									// it: a toast is shown and the form stays as it is. Otherwise
									// the response is merged into the local card, and refreshUI
									// switches the screen to edit mode.
									if ((pumpkinCard.isExist == 1)
											&& (mPumpkinCard.reportCard_id == 0)) {
										ToastUtils
												.showToast(PumpkinCardEditActivity.this,
														R.string.report_card_err_item_created);
									} else {
										mPumpkinCard.fillValue(pumpkinCard);
										mPumpkinCard.fillMissExamOriginalValue();
										ToastUtils
												.showToast(PumpkinCardEditActivity.this,
														R.string.done);
										PumpkinCardEditActivity.this
												.refreshUI();
									}
								}

							}
						};
					}
					// The subscription starts first, and then the button is hidden and the
					// progress dialog shown.
					observable.subscribe(s);
					// The button stays hidden while the request runs and is shown again in
					// onCompleted or onError.
					hiddenHeaderRightBtn();
					PumpkinCardEditActivity.this
							.showProgressDialog(R.string.processing);

				}
			}).setNegativeButton(R.string.no, null);
			break;
		// This listener is attached only in add mode, in onNewIntent.
		case R.id.pumpkin_card_exam_name_ll:
			builder = new AlertDialog.Builder(this)
					.setTitle(R.string.report_card_name_hint).setAdapter(
							new ArrayAdapter<String>(PumpkinCardEditActivity.this, android.R.layout.select_dialog_item, REPORT_CARD_NAME_LIST), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mExamNameEt.setText(REPORT_CARD_NAME_LIST[which]);
								}
							});
			break;
		case R.id.pumpkin_card_exam_date_tv:
			// The fragment tag decides which calendar the picker starts from and which branch of
			// onDateSet handles the result.
			new DatePickerFragment().show(PumpkinCardEditActivity.this.getSupportFragmentManager(), "examDatePicker");
			return;
		case R.id.pumpkin_card_issue_time_tv:
			new DatePickerFragment().show(PumpkinCardEditActivity.this.getSupportFragmentManager(), "issueDatePicker");
			return;
		case R.id.pumpkin_card_pick_class_ll:
			showMenu();
			return;
		// Toggles the image and every adapter row together. A null adapter only changes the image.
		case R.id.pumpkin_card_checke_all_img:
			mIsChecked = !mIsChecked;
			mCheckIv.setImageResource(mIsChecked ? R.drawable.btn_check_hook_c
					: R.drawable.btn_check_hook_n);
			if (mPumpkinCardStudentListAdapter != null) {
				mPumpkinCardStudentListAdapter.setAllChecked(mIsChecked);
			}
			return;
		default:
			return;
		}
		// Only the header-button and exam-name cases reach this line.
		showAlertDialog(builder);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new SlidingActivityHelper(this);
		mHelper.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pumpkin_card_edit);
		setBehindContentView(R.layout.sliding_main_menu);
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mMainmenuList = PickMsgTargetListFragment.newInstance(true);
			t.replace(R.id.main_menu_content, mMainmenuList);
			t.commit();
		} else {
			mMainmenuList = (PickMsgTargetListFragment) this
					.getSupportFragmentManager().findFragmentById(
							R.id.main_menu_content);
		}
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		// The menu opens from the right and cannot be swiped open. It opens only through showMenu
		// or toggle.
		mSlidingMenu.setMode(SlidingMenu.RIGHT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// The calendars are static, so they are cleared here so that a new screen does not start
		// with dates left by an earlier one.
		mExamCalendar = null;
		mIssueCalendar = null;
		// Picker fragments the system recreates read these static listeners, so they must point at
		// the live instance. onDestroy clears them only while they still point here.
		DatePickerFragment.callback = this;
		TimePickerFragment.callback = this;

		initView();
		setHeaderTitle(getString(R.string.report_card_add));
		mHeaderRightBtn.setBackgroundResource(R.drawable.btn_blue_bg);
		mHeaderRightBtn.setTextColor(getResources().getColor(
				android.R.color.white));
		mHeaderRightBtn.setVisibility(View.VISIBLE);
		mHeaderRightBtn.setOnClickListener(this);
		mPickClassView.setOnClickListener(this);

		mPumpkinCardStudentListAdapter = new PumpkinCardDetailAdapter(
				PumpkinCardEditActivity.this);

		mList.setAdapter(mPumpkinCardStudentListAdapter);

		// A row tap hands the static card to the student edit activity through its static setter,
		// along with the row position and the review flag.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PumpkinCardStudentEditActivity
						.setPumpkinCard(mPumpkinCard);
				Intent intent = new Intent(PumpkinCardEditActivity.this,
						PumpkinCardStudentEditActivity.class);
				intent.putExtra(PumpkinCardStudentEditActivity.EXTRA_NAME_SELECTED_INDEX, position);
				intent.putExtra(EXTRA_NAME_FOR_REVIEW, mForReview);
				startActivity(intent);
			}
		});
		// Mode setup runs once here for the launching intent, and runs again whenever a new intent
		// arrives.
		onNewIntent(getIntent());
	}

	/**
	 * The tag is copied onto the DatePicker in DatePickerFragment; an untagged picker is ignored.
	 * Calendar.set(year, month, day) leaves the time fields unchanged, so a freshly created
	 * calendar keeps the current time of day. The month is zero-based, as DatePicker delivers it.
	 */
	public void onDateSet(DatePicker view, int year, int month, int day) {
		String tag = (String) view.getTag();
		if (tag == null) {
			return;
		}
		if ("examDatePicker".equals(tag)) {
			if (mExamCalendar == null) {
				mExamCalendar = Calendar.getInstance();
			}
			mExamCalendar.set(year, month, day);
			mExamDateTv.setText(sdf.format(mExamCalendar.getTime()));
		} else if ("issueDatePicker".equals(tag)) {
			if (mIssueCalendar == null) {
				mIssueCalendar = Calendar.getInstance();
			}
			mIssueCalendar.set(year, month, day);
			// Until onTimeSet runs, this text shows the picked date with whatever hour and minute
			// the calendar already had.
			mIssueTimeTv.setText(sdfTime.format(mIssueCalendar.getTime()));
			// The issue time also needs an hour and minute
			new TimePickerFragment().show(
					PumpkinCardEditActivity.this.getSupportFragmentManager(),
					"issueTimePicker");
		}
	}

	/**
	 * Clearing the card makes the next launch start in add mode unless setPumpkinCard is called
	 * first. A configuration change keeps it for the instance that follows.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (!isChangingConfigurations()) {
			mPumpkinCard = null;
		}
		// The listener is cleared only while this instance still owns it, so a newer instance's
		// registration is not wiped out.
		if (DatePickerFragment.callback == this) {
			DatePickerFragment.callback = null;
		}
		if (TimePickerFragment.callback == this) {
			TimePickerFragment.callback = null;
		}
	}

	@Override
	public void onDone(ArrayList<MsgTarget> selectedMsgTarget) {
		// The menu is closed first. Only the first selected target is kept, and a null or empty
		// selection keeps the previous target and label.
		mHelper.showContent();
		if ((selectedMsgTarget != null) && (selectedMsgTarget.size() > 0)) {
			mMsgTarget = selectedMsgTarget.get(0);
		}
		if (mMsgTarget != null) {
			mClassNameTv.setText(mMsgTarget.targetName);
		}
	}

	public void onHeaderMenuClick() {
		mHelper.toggle();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// When the helper consumes the key, super.onKeyUp is skipped.
		boolean b = mHelper.onKeyUp(keyCode, event);
		if (b) {
			return b;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The id comes from the extra and falls back to the static card's id. For example, with no
	 * extra and setPumpkinCard given a card whose id is 42, card 42 is loaded. An id of 0 means
	 * add mode, where the name, date and issue-time pickers are wired up.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		long reportCardId = intent.getLongExtra(EXTRA_NAME_REPORT_CARD_ID, 0L);
		if ((reportCardId == 0L) && (mPumpkinCard != null)) {
			reportCardId = mPumpkinCard.reportCard_id;
		}
		mForReview = intent.getBooleanExtra(EXTRA_NAME_FOR_REVIEW, false);
		// The check-all image appears only in review mode.
		mCheckIv.setVisibility(mForReview ? View.VISIBLE : View.GONE);

		if (reportCardId > 0) {
			mHeaderRightBtn.setText(mForReview ? R.string.approve
					: R.string.submit);
			showProgressDialog(R.string.loading);
			ApiClient
					.getService()
					.getPumpkinCardSingle(getLoginUser().userId, reportCardId,
							mForReview, getLoginUser().apiToken.token)
					.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new ProgressSubscriber<PumpkinCard>(getApplicationContext(), true) {
						@Override
						public void onNext(PumpkinCard pumpkinCard) {
							// The response is merged into an existing static card, or taken as the
							// card itself when none was set. fillMissExamOriginalValue then runs
							// on the result before the screen is redrawn.
							if (mPumpkinCard != null) {
								mPumpkinCard.fillValue(pumpkinCard);
							} else {
								mPumpkinCard = pumpkinCard;
							}
							mPumpkinCard.fillMissExamOriginalValue();
							PumpkinCardEditActivity.this.refreshUI();
						}
					});
		} else {
			mHeaderRightBtn.setText(R.string.add);
			findViewById(R.id.pumpkin_card_exam_name_ll).setOnClickListener(
					this);
			mExamDateTv.setOnClickListener(this);
			mIssueTimeTv.setOnClickListener(this);
		}
	}

	/**
	 * The helper must also receive onPostCreate.
	 */
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mHelper.onPostCreate(savedInstanceState);
	}

	/**
	 * Redraws the rows on return, picking up changes made while another activity was in front.
	 */
	protected void onResume() {
		super.onResume();
		if (mPumpkinCardStudentListAdapter != null)
			mPumpkinCardStudentListAdapter.notifyDataSetChanged();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mHelper.onSaveInstanceState(outState);
	}

	/**
	 * Only the hour and minute change, so the date set in onDateSet stays. For example, 14 and 5
	 * display as 14:05 in the sdfTime pattern. A null calendar starts from the current date.
	 */
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (mIssueCalendar == null) {
			mIssueCalendar = Calendar.getInstance();
		}
		mIssueCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mIssueCalendar.set(Calendar.MINUTE, minute);
		mIssueTimeTv.setText(sdfTime.format(mIssueCalendar.getTime()));
	}

	public void setBehindContentView(int id) {
		// The layout is inflated with no parent and then given full-size params by the overload
		// below.
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	public void setBehindContentView(View v) {
		setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBehindContentView(View v,
			ViewGroup.LayoutParams layoutParams) {
		mHelper.setBehindContentView(v, layoutParams);
	}

	public void setContentView(int id) {
		setContentView(getLayoutInflater().inflate(id, null));
	}

	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The view is set normally and then registered with the helper as the above view. The behind
	 * view, by contrast, goes only to the helper.
	 */
	public void setContentView(View v, ViewGroup.LayoutParams layoutParams) {
		super.setContentView(v, layoutParams);
		mHelper.registerAboveContentView(v, layoutParams);
	}

	public void setSlidingActionBarEnabled(boolean b) {
		mHelper.setSlidingActionBarEnabled(b);
	}

	public void showContent() {
		mHelper.showContent();
	}

	/**
	 * The menu opens with the current class preselected (or none) for target type 1.
	 */
	public void showMenu() {
		ArrayList<Long> ids = new ArrayList<Long>();
		if (mMsgTarget != null) {
			ids.add(mMsgTarget.targetId);
		}
		mMainmenuList.changeTargetType(1, ids);
		mHelper.showMenu();
	}

	public void showSecondaryMenu() {
		mHelper.showSecondaryMenu();
	}

	public void toggle() {
		mHelper.toggle();
	}

	/**
	 * With no issue calendar the picker starts at 09:00; otherwise it starts at that calendar's
	 * time. The 24-hour mode follows the device setting.
	 */
	public static class TimePickerFragment extends DialogFragment {
		public static TimePickerDialog.OnTimeSetListener callback;

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int hour = 9;
			int minute = 0;
			if (mIssueCalendar != null) {
				hour = mIssueCalendar.get(Calendar.HOUR_OF_DAY);
				minute = mIssueCalendar.get(Calendar.MINUTE);
			}
			return new TimePickerDialog(getActivity(), callback, hour, minute,
					DateFormat.is24HourFormat(getActivity()));
		}
	}

	/**
	 * The fragment tag chooses which static calendar the picker starts from. If that calendar is
	 * null or the tag is unknown, the picker starts at today's date.
	 */
	public static class DatePickerFragment extends DialogFragment {
		public static DatePickerDialog.OnDateSetListener callback;

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar c;
			String tag = getTag();
			if ("examDatePicker".equals(tag) && mExamCalendar != null) {
				c = mExamCalendar;
			} else if ("issueDatePicker".equals(tag) && mIssueCalendar != null) {
				c = mIssueCalendar;
			} else {
				c = Calendar.getInstance();
			}
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dialog = new DatePickerDialog(getActivity(),
					callback, year, month, day);
			// The tag tells onDateSet which date was picked
			dialog.getDatePicker().setTag(tag);
			return dialog;
		}
	}

	/**
	 * Does nothing while there is no card. The class is locked because the card already belongs to
	 * one: its listener is removed and its arrow hidden.
	 */
	private void refreshUI() {
		if (mPumpkinCard == null) {
			return;
		}
		setHeaderTitle(getString(mForReview ? R.string.report_card_review
				: R.string.report_card_edit));
		mExamNameEt.setText(mPumpkinCard.name);
		mClassNameTv.setText(mPumpkinCard.courseName);

		mPickClassView.setOnClickListener(null);
		findViewById(R.id.pumpkin_card_pick_class_arrow_iv).setVisibility(View.INVISIBLE);

		// Both calendars are rebuilt from the card so that a later submit sends its dates. setTime
		// needs non-null examDate and issueTime on the card.
		mExamCalendar = Calendar.getInstance();
		mIssueCalendar = Calendar.getInstance();
		mExamCalendar.setTime(mPumpkinCard.examDate);
		mExamDateTv.setText(sdf.format(mExamCalendar.getTime()));
		mIssueCalendar.setTime(mPumpkinCard.issueTime);
		mIssueTimeTv.setText(sdfTime.format(mIssueCalendar.getTime()));

		mPumpkinCardStudentListAdapter.setItems(mPumpkinCard.detailList);
		// In review mode, or once the card is approved, the name field is disabled and both date
		// pickers are unwired.
		if (mForReview || mPumpkinCard.isApproved()) {
			mExamNameEt.setEnabled(false);
			mExamDateTv.setOnClickListener(null);
			mIssueTimeTv.setOnClickListener(null);
		}
	}
}
