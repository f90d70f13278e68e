/*
 * Handles push messages from two transports, JPush when Google Play services is not available and
 * FCM otherwise. It keeps the launcher badge, reports arrivals and clicks to the server, stores
 * arrivals and opens the matching screen. handlePushMessage is the entry for both events: it
 * adjusts the badge or clears the notification, parses the JSON payload, picks the user and token
 * for the message's school, posts the report asynchronously, saves a record on arrival and then
 * calls routePushRecord. routePushRecord reads that record back by message id and turns its target
 * type and the user's level into an Intent; on arrival it mostly just refreshes lists or
 * broadcasts. onHandleIntent is the service's own entry and feeds notification clicks into
 * handlePushMessage. The badge number lives in preferences, and every change here is mirrored to
 * the launcher through ShortcutBadger.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nordemex.mobile.isai.appbabyschool.activity.AlbumDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BillNotifyDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ClassRollCallLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.CommBookEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.CommBookLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactBookEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactBookLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DrugsNoteTeacherEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EventDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ExamScoreDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderHistoryActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ParentChildMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardParentActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PushRecordDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.QuestDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReplyMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReportCardEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReportCardParentActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolBulletinActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolCalendarActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolMealActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolRegisterActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolScheduleActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.StayNotificationLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.WeatherActivity;
import com.nordemex.mobile.isai.appbabyschool.db.local.dao.PushDataRecordDao;
import com.nordemex.mobile.isai.appbabyschool.fcm.MyFirebaseMessagingService;
import com.nordemex.mobile.isai.appbabyschool.fragment.BookRecordFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.CommBookReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ContactBookReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.DrugsNoteFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ExamScoreReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.FunCallLogFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.FunCallParentNotifyFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.HomePageFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.InfoShareFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.MsgReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentClassNotifyFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentCommBookReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentContactBookReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentDrugsNoteFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentPayFeeFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentQrRollCallFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentStayNotifyFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentStudyRecordFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PumpkinCardParentFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PumpkinCardReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.QrRollCallFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.QuestFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ReplyReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ReportCardParentFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ReportCardReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ReservedMsgMgrFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolActivityFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolBillNotifyFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolMsgFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SiteNotifyFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ApiSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.PushDataRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.PushMsg;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.tommybear.R;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.schedulers.Schedulers;

/**
 * Runs as an IntentService only for notification clicks. All routing and badge logic is static and
 * takes a Context, so it needs no service instance.
 */
public class PushMsgHelper extends IntentService {

    /**
     * Intents sent to this service must carry this action; onHandleIntent compares against it and
     * ignores anything else.
     */
    public static String getNotificationClickAction() {
        return "com.nordemex.mobile.isai.tommybear.NOTIFICATION_CLICK";
    }

    /**
     * IntentService takes the worker thread name at construction. The system creates the service
     * through this public no-argument constructor.
     */
    public PushMsgHelper() {
        super(PushMsgHelper.class.getSimpleName());
    }

    /**
     * Undoes the notification side of a message. A positive notifyId removes just that
     * notification and lowers the badge by one. Zero or negative clears every notification and
     * resets the badge to zero. JPush is used exactly when Play services does not report SUCCESS,
     * the same test that picks the push token in handlePushMessage.
     */
    public static void clearNotification(Context context,int notifyId){
        // Example: notifyId 7 with a stored badge of 3 leaves 2 and removes notification 7 only.
        // notifyId 0, which onHandleIntent reads when the extra is absent, clears all and sets 0.
        if(notifyId >0){
            //count-1
            incrementBadgeCount(context,-1);
            // Any result other than SUCCESS, such as Play services missing, outdated or disabled,
            // means JPush handles notifications on this device.
            if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                JPushInterface.clearNotificationById(context, notifyId);
            }else {
                //FCM
                MyFirebaseMessagingService.cancelNotification(context,notifyId);
            }
        }else{
            //count清0
            resetBadgeCount(context);
            // Same transport test as above, here for clearing everything at once.
            if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                JPushInterface.clearAllNotifications(context);
            }else {
                //FCM
                MyFirebaseMessagingService.cancelAllNotifications(context);
            }
        }
    }

    /**
     * Entry point for both arrival and click. received=true counts a newly arrived message on the
     * badge; false, as onHandleIntent passes, means the user tapped it, so its notification is
     * cleared. extra is the JSON payload parsed into PushMsg, msgId keys both the stored record
     * and the server report, and notification_id only matters when received is false.
     */
    public static void handlePushMessage(Context context, String msgId, String msg, String extra,boolean received,int notification_id) {
        // Badge work runs before parsing, so it happens even when the payload turns out to be
        // malformed.
        if(received){
            incrementBadgeCount(context,1);
        }else{
            clearNotification(context,notification_id);
        }

        // Everything after this is guarded. A null or unparsable extra, or an id field that cannot
        // be converted, is caught below and only logged. In that case no report, no record and no
        // routing happen for the message.
        try {
            PushMsg pMsg = GsonProvider.getGson().fromJson(extra,PushMsg.class);
            // Example: payload targetType "17", schoolId "5" and targetId "120" gives 17, 5 and
            // 120L here. schoolId may be replaced below when no session user belongs to that
            // school.
            int targetType = Integer.valueOf(pMsg.targetType);
            int schoolId = Integer.valueOf(pMsg.schoolId);
            long targetId = Long.valueOf(pMsg.targetId);

            // Without a message id nothing is reported or stored, but routing is still attempted
            // with that id.
            if(!TextUtils.isEmpty(msgId)) {
                // These defaults stay 0 and empty when no user can be found. The report is then
                // sent with userId 0 and an empty token, and no record is saved.
                long userId = 0;
                int selectedSchoolId = 0;
                String token = "";
                // Prefers the session user whose schoolId matches the payload, since the session
                // list can hold several users; the first match wins.
                List<User> userList = PreferenceHelper.getUserSession(context);
                if (userList != null) {
                    for (User user : userList) {
                        if (user.schoolId == schoolId) {
                            userId = user.userId;
                            selectedSchoolId = user.schoolId;
                            token = user.apiToken.token;
                            break;
                        }
                    }
                }
                // No session user matched, so fall back to the selected school's user and adopt
                // its schoolId. That schoolId then goes into the saved record and decides later
                // routing. Example: payload school 5, sessions only for 3 and 8, selected school
                // 8: the message is recorded under 8.
                if(selectedSchoolId==0) {
                    User user = PreferenceHelper.getSelectedSchoolUser(context);
                    if(user!=null) {
                        userId = user.userId;
                        schoolId = user.schoolId;
                        token = user.apiToken.token;
                    }
                }
                // The device's registration with whichever transport is in use: the JPush
                // registration id, or the FCM token kept in preferences under SP_KEY_FCM_TOKEN.
                String pushToken = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS ? JPushInterface.getRegistrationID(context) : PreferenceHelper.getStringPref(context,"SP_KEY_FCM_TOKEN");
                BodyParam.JPushDevice param = new BodyParam.JPushDevice();
                param.userId = userId;
                param.apiToken = token;
                // A null token is sent as an empty string.
                param.regId = pushToken == null ? "": pushToken;
                param.pushMsgId = msgId;
                // 1 reports arrival and 2 reports a click of the same message id.
                param.pushMsgAction = received ? 1:2;
                // Fire-and-forget: the request is subscribed on the io scheduler and its outcome
                // is left to ApiSubscriber. This method does not wait, so the steps below run
                // whether or not the request succeeds.
                ApiClient.getService().postJPushDevice(param)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new ApiSubscriber());

                // Only arrivals with a resolved user are stored. routePushRecord reads the record
                // back by id, so unless a record with that id already exists, it returns without
                // routing.
                if(received && userId > 0) {
                    // The record carries the ids as resolved above, including a replaced schoolId,
                    // plus the arrival time in milliseconds.
                    new PushDataRecordDao().saveRecord(context,msgId,msg,targetId,targetType,userId, schoolId, System.currentTimeMillis());
                }
            }
            // Runs for arrivals and clicks alike; the received flag decides inside whether a
            // screen opens.
            routePushRecord(context,msgId,received);
        } catch (Exception e) {
            // Swallowing here keeps a bad payload from crashing the caller, but such a message
            // never reaches routePushRecord.
            e.printStackTrace();
        }
    }

    /**
     * Opens or refreshes the screen that belongs to a stored push record. The record, not the raw
     * payload, supplies targetType, targetId and schoolId, so it must have been saved first. For
     * received=true most types return without navigating. A few refresh the home or message lists,
     * start ParentChildMsgActivity while it is running, or broadcast locally. For a click,
     * targetType and the user's level choose an Intent: usually a detail screen when targetId > 0,
     * otherwise MainActivity with a fragment name to show.
     */
    public static void routePushRecord(Context context, String messageId,boolean received) {
        PushDataRecordDao pushRecordDao = new PushDataRecordDao();
        PushDataRecord pushRecord = pushRecordDao.findByMsgId(context,messageId);
        // No stored record carries this id, so there is nothing to route.
        if(pushRecord ==null) return;

        long targetId = pushRecord.targetId;
        int schoolId = pushRecord.schoolId;
        int targetType = pushRecord.targetType;

        // userLevel stays 0 when no session user belongs to the record's school. That matches none
        // of the role checks below, so role-dependent types then open nothing, or MainActivity
        // without a fragment name.
        int userLevel = 0;
        try {
            // Any exception from here on lands in the catch below, which opens MainActivity
            // instead. That includes one thrown while walking the session list or by
            // startActivity.
            List<User> userList = PreferenceHelper.getUserSession(context);
            for (User user : userList) {
                if (user.schoolId == schoolId) {
                    userLevel = user.userLevel;
                    break;
                }
            }

            // i stays null when a case finds no screen for this role or target, and then nothing
            // is started.
            Intent i = null;
            String showContentName;

            // BaseActivity holds these fragment references statically. get() can return null, and
            // both fragments are only used to refresh their lists when present.
            HomePageFragment homePageFragment = null;
            if(BaseActivity.homePageFragment != null) {
                homePageFragment = BaseActivity.homePageFragment.get();
            }

            SchoolMsgFragment schoolMsgFragment = null;
            if(BaseActivity.schoolMsgFragment != null) {
                schoolMsgFragment = BaseActivity.schoolMsgFragment.get();
            }

            // Case order does not matter in a switch, so default, written mid-list, still only
            // catches types that have no explicit case.
            switch (targetType){
                // On arrival this type continues only when ParentChildMsgActivity reports that it
                // is running, and then starts it even though nothing was tapped. On a click it
                // always opens it.
                case 12: //亲子互动
                    if(received && !ParentChildMsgActivity.IS_RUNNING) return;
                    i = new Intent(context, ParentChildMsgActivity.class);
                    break;
                // Types 22 and 3 open MsgReviewFragment in MainActivity only for
                // User.LEVEL_DIRECTOR; any other level gets no Intent.
                case 22:
                case 3:
                    if(received) return;
                    if(userLevel == User.LEVEL_DIRECTOR){
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = MsgReviewFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;
                // Type 4 follows the same director-only pattern with ReplyReviewFragment.
                case 4:
                    if(received) return;
                    if(userLevel == User.LEVEL_DIRECTOR){
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = ReplyReviewFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;
                // Types 1 and 2 refresh the home and school message lists before the received
                // check. This happens on arrival as well as on click, so open lists update as soon
                // as the message lands.
                case 1:
                    if(homePageFragment!=null){
                        homePageFragment.refreshList(true);
                    }
                    if(schoolMsgFragment!=null){
                        schoolMsgFragment.refreshList(true);
                    }

                    // A click with a subject id opens ReplyMsgActivity on that subject. Without
                    // one (targetId 0 or less) it opens the SchoolMsgFragment list in
                    // MainActivity.
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context,ReplyMsgActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        i.putExtra("EXTRA_NAME_SUBJECT_ID",targetId);
                    }else{
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = SchoolMsgFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;

                // Same handling as type 1.
                case 2:
                    if(homePageFragment!=null){
                        homePageFragment.refreshList(true);
                    }
                    if(schoolMsgFragment!=null){
                        schoolMsgFragment.refreshList(true);
                    }
                    if(received) return;

                    if(targetId > 0) {
                        i = new Intent(context,ReplyMsgActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        i.putExtra("EXTRA_NAME_SUBJECT_ID",targetId);
                    }else{
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = SchoolMsgFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;

                // Opens the report card editor in review mode when an id is given, otherwise the
                // review list.
                case 39:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context,ReportCardEditActivity.class);
                        i.putExtra("EXTRA_NAME_REPORT_CARD_ID",targetId);
                        i.putExtra("EXTRA_NAME_FOR_REVIEW",true);
                    }else{
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = ReportCardReviewFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;
                // Type 59 mirrors 39 for PumpkinCardEditActivity and its review list. Type 61
                // further down opens the same editor with EXTRA_NAME_FOR_REVIEW false.
                case 59:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context,PumpkinCardEditActivity.class);
                        i.putExtra("EXTRA_NAME_REPORT_CARD_ID",targetId);
                        i.putExtra("EXTRA_NAME_FOR_REVIEW",true);
                    }else{
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = PumpkinCardReviewFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;
                // Types 40 and 60 are the parent-side views: a detail activity keyed by
                // EXTRA_NAME_DETAIL_ID, or the matching parent fragment when there is no id.
                case 40:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context,ReportCardParentActivity.class);
                        i.putExtra("EXTRA_NAME_DETAIL_ID",targetId);
                    }else {
                        i = new Intent(context, MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = ReportCardParentFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT", showContentName);
                    }
                    break;
                case 60:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context,PumpkinCardParentActivity.class);
                        i.putExtra("EXTRA_NAME_DETAIL_ID",targetId);
                    }else {
                        i = new Intent(context, MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = PumpkinCardParentFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT", showContentName);
                    }
                    break;
                // Any type without its own case opens the stored record itself in
                // PushRecordDetailActivity, keyed by the message id rather than targetId.
                default:
                    if(received) return;
                    i = new Intent(context,PushRecordDetailActivity.class);
                    i.putExtra("EXTRA_NAME_PUSH_RECORD_MSG_ID",messageId);
                    break;

                // Types 6 and 7 split by role. User.LEVEL_DIRECTOR or User.LEVEL_TEACHER open a
                // log screen for the MsgTarget found from schoolId and targetId. User.LEVEL_PARENT
                // gets a fragment in MainActivity, and other levels get nothing.
                case 6:
                    if(received) return;
                    if(userLevel == User.LEVEL_DIRECTOR || userLevel == User.LEVEL_TEACHER){
                        MsgTarget msgTarget = MsgTargetHelper.getInstance(context).findMsgTarget(schoolId,targetId,1);
                        // When no MsgTarget matches, the log screen cannot be built and the click
                        // opens nothing.
                        if(msgTarget!=null) {
                            i = new Intent(context, ClassRollCallLogActivity.class);
                            i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                            i.putExtra("EXTRA_MSG_TARGET",msgTarget);
                        }
                    }else if(userLevel == User.LEVEL_PARENT){
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = ParentClassNotifyFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;

                case 7:
                    if(received) return;
                    if(userLevel == User.LEVEL_DIRECTOR || userLevel == User.LEVEL_TEACHER){
                        MsgTarget msgTarget = MsgTargetHelper.getInstance(context).findMsgTarget(schoolId,targetId,1);
                        if(msgTarget!=null) {
                            i = new Intent(context, StayNotificationLogActivity.class);
                            i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                            i.putExtra("EXTRA_MSG_TARGET",msgTarget);
                        }
                    }else if(userLevel == User.LEVEL_PARENT){
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = ParentStayNotifyFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;
                // Staff open the exam score detail directly with targetId, even when it is 0.
                // Parents get their study record list instead.
                case 9:
                case 10:
                    if(received) return;
                    if(userLevel == User.LEVEL_DIRECTOR || userLevel == User.LEVEL_TEACHER){
                        i = new Intent(context, ExamScoreDetailActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        i.putExtra("EXTRA_EXAM_SCORE_ID",targetId);
                    }else if(userLevel == User.LEVEL_PARENT){
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = ParentStudyRecordFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;
                // Type 11 always opens InfoShareFragment and ignores targetId.
                case 11:
                    if(received) return;
                    i = new Intent(context,MainActivity.class);
                    i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    showContentName = InfoShareFragment.class.getName();
                    i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    break;
                // Types 51 and 52 share the album detail screen and differ only in the album type
                // extra.
                case 52:
                case 51:
                    if(received) return;
                    if(targetId > 0){
                        i = new Intent(context, AlbumDetailActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        i.putExtra("EXTRA_NAME_ALBUM_ID",targetId);
                        // Example: targetType 51 sends album type 0, and 52 sends 1.
                        i.putExtra("EXTRA_NAME_ALBUM_TYPE",targetType == 51 ? 0 : 1);
                    }else{
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = SchoolActivityFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;
                // Type 53 passes targetId as a video id to SchoolActivityFragment instead of
                // opening a detail activity.
                case 53:
                    if(received) return;
                    i = new Intent(context,MainActivity.class);
                    i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    showContentName = SchoolActivityFragment.class.getName();
                    i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    i.putExtra("EXTRA_NAME_VIDEO_ID",targetId);
                    break;
                // Opens the quest detail when an id is given, otherwise the quest list.
                case 16:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context, QuestDetailActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        i.putExtra("EXTRA_NAME_QUEST_ID",targetId);
                    }else{
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = QuestFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;
                // Types 17 to 19 refresh only the home list, before the received check. On a click
                // with an id, 17 opens SchoolBulletinActivity with a bulletin id. 18 and 19 open
                // EventDetailActivity, passing the same number as EXTRA_NAME_READ_BULLETIN_MSG_ID.
                // Without an id, all three open SiteNotifyFragment.
                case 17:
                case 18:
                case 19:
                    if(homePageFragment!=null){
                        homePageFragment.refreshList(true);
                    }

                    if(received) return;
                    if(targetId > 0){
                        if(targetType == 17) {
                            i = new Intent(context, SchoolBulletinActivity.class);
                            i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                            i.putExtra("EXTRA_NAME_BULLETIN_ID",targetId);
                        }else{
                            i = new Intent(context, EventDetailActivity.class);
                            i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                            i.putExtra("EXTRA_NAME_READ_BULLETIN_MSG_ID",targetId);
                        }
                    }else{
                        i = new Intent(context, MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = SiteNotifyFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT", showContentName);
                    }
                    break;
                // Opens the weather screen for the record's school; targetId is not used.
                case 21: //校园天气
                    if(received) return;
                    i = new Intent(context,WeatherActivity.class);
                    i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    break;
                // Types 23 and 24 both open ReservedMsgMgrFragment.
                case 23:
                case 24:
                    if(received) return;
                    i = new Intent(context,MainActivity.class);
                    i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    showContentName = ReservedMsgMgrFragment.class.getName();
                    i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    break;
                // Types 25 and 29 open ContactBookEditActivity in parent review mode. Types 26 and
                // 45 below open it without those extras and fall back to ContactBookLogActivity.
                case 25:
                case 29:
                    if(received) return;
                    if(targetId > 0){
                        i = new Intent(context, ContactBookEditActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        i.putExtra("EXTRA_NAME_CONTACT_BOOK_ID",targetId);
                        // The button label is passed as a string resource id, an int, not as text.
                        i.putExtra("EXTRA_NAME_SUBMIT_BTN_NAME", R.string.signed_review);
                        i.putExtra("EXTRA_NAME_IS_PARENT_REVIEW",true);
                    }else {
                        i = new Intent(context, MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = ParentContactBookReviewFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT", showContentName);
                    }
                    break;
                // Without an id this opens the log activity rather than a fragment in
                // MainActivity.
                case 26:
                case 45:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context, ContactBookEditActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        i.putExtra("EXTRA_NAME_CONTACT_BOOK_ID", targetId);
                    }else{
                        i = new Intent(context, ContactBookLogActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    }
                    break;
                // Type 27 always shows ContactBookReviewFragment and forwards targetId even when
                // it is 0. Type 37 does the same for the comm book review.
                case 27:
                    if(received) return;
                    i = new Intent(context,MainActivity.class);
                    i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    showContentName = ContactBookReviewFragment.class.getName();
                    i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    i.putExtra("EXTRA_NAME_CONTACT_BOOK_ID",targetId);
                    break;
                // Opens the order detail by id or the order history; neither Intent carries the
                // school id.
                case 28:
                {
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context,OrderDetailActivity.class);
                        i.putExtra("EXTRA_NAME_ORDER_ID",targetId);
                    }else{
                        i = new Intent(context,OrderHistoryActivity.class);
                    }
                    break;
                }
                // Opens the bill notification detail by id, otherwise the bill list. Type 32 opens
                // that list with the id passed as a receipt id instead.
                case 31:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context, BillNotifyDetailActivity.class);
                        i.putExtra("EXTRA_NAME_NOTIFY_ID",targetId);
                    }else{
                        i = new Intent(context, MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = SchoolBillNotifyFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT", showContentName);
                    }
                    break;
                case 32:
                    if(received) return;
                    i = new Intent(context,MainActivity.class);
                    i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    i.putExtra("EXTRA_NAME_RECEIPT_ID",targetId);
                    showContentName = SchoolBillNotifyFragment.class.getName();
                    i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    break;
                // Type 33 opens BookRecordFragment and ignores targetId.
                case 33:
                    if(received) return;
                    i = new Intent(context,MainActivity.class);
                    i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    showContentName = BookRecordFragment.class.getName();
                    i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    break;
                // Type 34 is the one case that acts on arrival without starting an activity: it
                // broadcasts locally and returns.
                case 34:
                    if (received) {
                        // tell open screens that a fun call action is done
                        Intent localIntent = new Intent("com.nordemex.mobile.isai.appbabyschool.FUN_CALL_ACTION_DONE_NOTIFY");
                        // The stored message text travels with the broadcast under the key msg.
                        // LocalBroadcastManager delivers it only within this app's process.
                        localIntent.putExtra("msg", pushRecord.getMsg());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                        return;
                    }

                    // A click always opens MainActivity. Only staff and parent levels also get a
                    // fragment name; other levels land on MainActivity's default content.
                    i = new Intent(context,MainActivity.class);
                    i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    if(userLevel == User.LEVEL_DIRECTOR || userLevel == User.LEVEL_TEACHER){
                        showContentName = FunCallLogFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }else if(userLevel == User.LEVEL_PARENT){
                        showContentName = FunCallParentNotifyFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;
                // Types 35 and 38 are the comm book counterpart of 25 and 29, and 36 and 46 below
                // are the counterpart of 26 and 45.
                case 35:
                case 38:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context, CommBookEditActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        i.putExtra("EXTRA_NAME_CONTACT_BOOK_ID", targetId);
                        i.putExtra("EXTRA_NAME_SUBMIT_BTN_NAME", R.string.signed_review);
                        i.putExtra("EXTRA_NAME_IS_PARENT_REVIEW",true);
                    }else{
                        i = new Intent(context, MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = ParentCommBookReviewFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT", showContentName);
                    }
                    break;
                case 36:
                case 46:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context, CommBookEditActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        i.putExtra("EXTRA_NAME_CONTACT_BOOK_ID", targetId);
                    }else{
                        i = new Intent(context, CommBookLogActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    }
                    break;
                case 37:
                    if(received) return;
                    i = new Intent(context,MainActivity.class);
                    i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    showContentName = CommBookReviewFragment.class.getName();
                    i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    i.putExtra("EXTRA_NAME_CONTACT_BOOK_ID",targetId);
                    break;
                // Type 61 opens PumpkinCardEditActivity outside review mode, unlike 59.
                case 61:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context, PumpkinCardEditActivity.class);
                        i.putExtra("EXTRA_NAME_REPORT_CARD_ID", targetId);
                        i.putExtra("EXTRA_NAME_FOR_REVIEW", false);
                    }else{
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = PumpkinCardReviewFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;
                // Type 41 opens ExamScoreReviewFragment regardless of targetId.
                case 41:
                    if(received) return;
                    i = new Intent(context,MainActivity.class);
                    i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    showContentName = ExamScoreReviewFragment.class.getName();
                    i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    break;
                // Types 42 and 43 open the same editor by id. Without one, 42 shows
                // DrugsNoteFragment and 43 shows ParentDrugsNoteFragment.
                case 42:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context, DrugsNoteTeacherEditActivity.class);
                        i.putExtra("EXTRA_NAME_DRUGS_NOTE_ID",targetId);
                    }else{
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = DrugsNoteFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;
                case 43:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context, DrugsNoteTeacherEditActivity.class);
                        i.putExtra("EXTRA_NAME_DRUGS_NOTE_ID", targetId);
                    }else{
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = ParentDrugsNoteFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;
                // Types 47 to 50 open a register, schedule, meal or calendar screen by id. All
                // four fall back to SiteNotifyFragment.
                case 47:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context, SchoolRegisterActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        i.putExtra("EXTRA_NAME_REGISTER_ID", targetId);
                    }else{
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = SiteNotifyFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT", showContentName);
                    }
                    break;
                case 48:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context, SchoolScheduleActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        i.putExtra("EXTRA_NAME_FILE_ID", targetId);
                    }else{
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = SiteNotifyFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT", showContentName);
                    }
                    break;
                case 49:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context, SchoolMealActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        i.putExtra("EXTRA_NAME_FILE_ID", targetId);
                    }else{
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = SiteNotifyFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT", showContentName);
                    }
                    break;
                case 50:
                    if(received) return;
                    if(targetId > 0) {
                        i = new Intent(context, SchoolCalendarActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        i.putExtra("EXTRA_NAME_FILE_ID", targetId);
                    }else{
                        i = new Intent(context,MainActivity.class);
                        i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                        showContentName = SiteNotifyFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT", showContentName);
                    }
                    break;
                // Types 54, 55 and 56 all open ParentPayFeeFragment and differ only in
                // EXTRA_NAME_FEE_PUSH_TYPE, which is 1, 2 and 3.
                case 54:
                    if(received) return;
                    i = new Intent(context, MainActivity.class);
                    i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    i.putExtra("EXTRA_NAME_FEE_PUSH_TYPE",1);
                    showContentName = ParentPayFeeFragment.class.getName();
                    i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    break;
                case 55:
                    if(received) return;
                    i = new Intent(context, MainActivity.class);
                    i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    i.putExtra("EXTRA_NAME_FEE_PUSH_TYPE",2);
                    showContentName = ParentPayFeeFragment.class.getName();
                    i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    break;
                case 56:
                    if(received) return;
                    i = new Intent(context, MainActivity.class);
                    i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    i.putExtra("EXTRA_NAME_FEE_PUSH_TYPE",3);
                    showContentName = ParentPayFeeFragment.class.getName();
                    i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    break;
                // Types 44, 13 and 14 open the QR roll call view for the role. Levels other than
                // staff and parent get MainActivity without a fragment name.
                case 44:
                case 13:
                case 14:
                    if(received) return;
                    i = new Intent(context,MainActivity.class);
                    i.putExtra("EXTRA_NAME_SCHOOL_ID",schoolId);
                    if(userLevel == User.LEVEL_DIRECTOR || userLevel == User.LEVEL_TEACHER){
                        showContentName = QrRollCallFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }else if(userLevel == User.LEVEL_PARENT){
                        showContentName = ParentQrRollCallFragment.class.getName();
                        i.putExtra("EXTRA_NAME_SHOW_CONTENT",showContentName);
                    }
                    break;

            }

            // Reached for a click, or for type 12 on arrival while its screen is running; every
            // other arrival path returned inside the switch.
            if(i!= null) {
                // NEW_TASK is required because the context may be a service rather than an
                // activity. CLEAR_TOP closes activities above an existing instance of the target
                // in its task, and NO_ANIMATION skips the transition.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(i);

            }
        } catch (Exception e) {
            // Any failure while resolving or starting a screen ends on MainActivity with the same
            // flags, for arrivals as well as clicks.
            e.printStackTrace();
            // fall back to the main screen
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(mainIntent);
        }
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. Only the click action is
     * handled, and it is always passed on with received false.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();

        if (getNotificationClickAction().equals(action)) {
            String msgId = intent.getStringExtra("msgId");
            String msg = intent.getStringExtra("msg");
            String extra = intent.getStringExtra("extra");
            // A missing notifyId reads as 0, which clearNotification treats as clear-all plus
            // badge reset.
            int notification_id = intent.getIntExtra("notifyId",0);
            handlePushMessage(this, msgId,msg,extra,false,notification_id);
        }
    }

    /**
     * 重置Badge
     * @param context
     */
    private static void resetBadgeCount(Context context) {
        // The stored count is written before the launcher badge is set, so preferences hold 0 even
        // if the launcher call fails.
        PreferenceHelper.saveBadgeNo(context, 0);
        try {
            setBadgeCount(context,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自增Badge
     * @param context
     */
    private static void incrementBadgeCount(Context context,int count) {
        // Adds count, which may be negative, to the stored number. Example: with stored 0 and
        // count -1, this first saves -1; setBadgeCount then clamps it and saves 0.
        int curCount = PreferenceHelper.getBadgeNo(context);
        curCount += count;
        PreferenceHelper.saveBadgeNo(context,curCount);
        try {
            setBadgeCount(context,curCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setBadgeCount(Context context, int count) {
        // Clamps to zero before saving and displaying, because a decrement can push the sum below
        // zero.
        if(count < 0) count = 0;
        PreferenceHelper.saveBadgeNo(context,count);
        // ShortcutBadger applies the number to the launcher icon. An exception here is caught by
        // both callers, after preferences were already saved.
        ShortcutBadger.applyCount(context,count);
    }
}
