/*
 * Holds a user's identity, level, school details, int feature switches, reply time windows,
 * schedules, alarms and API token. Almost everything is a plain public field.
 * parentEnableReplyContactBook compares the current local time with the contact window, and
 * toString prefers the nickname over the name.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class User {

    /**
     * Codes for userLevel.
     */
    public static final int LEVEL_STUDENT = 1;
    public static final int LEVEL_PARENT = 2;
    public static final int LEVEL_TEACHER = 3;
    public static final int LEVEL_DIRECTOR = 4;

    public static final int ACTION_QUERY = 0;
    public static final int ACTION_UPDATE = 1;
    public static final int ACTION_INSERT = 2;
    public static final int ACTION_DELETE = 3;

    public long userId;
    public long parentId;
    public int userLevel;
    public String account;
    public String name;
    public String nickname;
    public int schoolId;
    public int isHQ;
    public String schoolName;
    public String schoolAddress;
    public String schoolTel1;
    public String schoolTel2;
    public String siteName;
    public String siteStyle;
    public String msgOverTimeAlert;
    public String drugsOverTimeAlert;
    public String appBanner;
    /**
     * Each time of day is split into an hour and a minute. parentEnableReplyContactBook packs them
     * as hour*100+minute.
     */
    public int parentContactStartHour;
    public int parentContactStartMin;
    public int parentContactEndHour;
    public int parentContactEndMin;
    public int enablecCustContactBook;
    public int enablecCustContactBookReview;
    public int enableContactBook;
    public int enableReviewReply;
    public int enableReviewSubject;
    public int enablePumpkinReportCard;
    public int enablePumpkinReportCardReview;
    public int enableIssue;
    public int enableDegitalTeachingService;

    public int enableExamScoreReview;
    public int enableExamScoreNotificationReply;
    public int enableReportCardNotificationReply;
    public int enableDrugsNoteNotificationReply;
    public int enableStayNotificationReply;
    public int enableFbFansPage;
    public int enableFunCall;
    public int enableGoodSite;
    public int enableInfoShare;
    public int enableHealthRecord;
    public int enableBookRecord;
    public int enableScoreNotice;//學期成績單單通知
    public int enableScoreNoticeClass;//班級成績單單通知
    public int enableSchoolActivity;
    public int enableSchoolBill;
    public int enableScoreReportCard;
    public int enableScoreReportCardReview;
    public int enableSchoolMsg;
    public int enableSchoolPayFee;
    public int enableSiteNotice;
    public int enableStayNotice;
    public int enableReserveSchoolMsg;
    public int enableClassRollCall;//班級點名
    public int enableQRRollCall;//QRCode點名
    public int enableMedNote;//服藥時間
    public int enableMobileQuest;//手機問卷
    public int enablePushRecord;//推播訊息
    public int enableReply;//留言板
    public int enableGroupBuy;//優惠團購
    public int enableLoyaltyCard;//智慧集點卡系統
    public int enableSmartWatch;//智慧手錶
    public int enableProductService;//產品服務
    public int enableOrderHistory;//我的訂單
    public int enableLineNotificationService;//LINE即時通知推播服務
    public int enableRewardRedeem;//紅利兌換
    public int enableStudyRecored;

    public int showCBSleepItem;////聯絡簿睡眠時間
    public int showCBToiletItem;////聯絡簿排便時間
    public int showCBDineItem;////聯絡簿用餐時間

    /**
     * Nested type declared below. Unlike Alarm and Schedule, it is not Serializable.
     */
    public ApiToken apiToken;

    public String pic;
    /**
     * Arrays, not lists; they can be null when no data was set.
     */
    public Schedule[] scheduleArray;
    public Alarm[] alarmArray;
    public String tel;

    /**
     * Serializable, so an alarm can go through Java serialization on its own. There is one int
     * repeat field per weekday.
     */
    public static class Alarm implements Serializable {
        public long alarmId;
        public int imageId;
        public int action;
        public String alarmName;
        public Date alarmTime;
        public int repeatSun;
        public int repeatMon;
        public int repeatTue;
        public int repeatWen;
        public int repeatThu;
        public int repeatFri;
        public int repeatSat;
    }

    /**
     * Serializable like Alarm. startDate and endDate are full Dates, not hour/minute pairs.
     */
    public static class Schedule implements Serializable {
        public long scheduleId;
        public int imageId;
        public int action;
        public String scheduleName;
        public String note;
        public String location;
        public Date startDate;
        public Date endDate;
        public int notifyBefore;
    }

    public static class ApiToken {
        public String token;
        public Date expireDate;
    }

    /**
     * These windows use the same hour/minute split as the contact window, but no method here
     * checks them.
     */
    public int parentMsgStartHour;
    public int parentMsgStartMin;
    public int parentMsgEndHour;
    public int parentMsgEndMin;
    public int parentDrugsStartHour;
    public int parentDrugsStartMin;

    /**
     * Example: start 8:30 and end 17:00 pack to 830 and 1700. At 12:05, now is 1205, which gives
     * true. At 17:01, now is 1701, which gives false. Both ends are inclusive. A window that
     * crosses midnight, such as 22:00 to 06:00, or one with equal start and end, always returns
     * false. Calendar.getInstance() uses the device's default time zone.
     */
    public boolean parentEnableReplyContactBook(){
        int haveReplyStartTime =  this.parentContactStartHour * 100 + this.parentContactStartMin;
        int haveReplyEndTime =  this.parentContactEndHour * 100 + this.parentContactEndMin;

        Calendar c = Calendar.getInstance();
        int now = (c.get(Calendar.HOUR_OF_DAY) * 100) + c.get(Calendar.MINUTE);

        if(haveReplyStartTime >= haveReplyEndTime)
        {
            return false;
        }
        else
        {
            return ((haveReplyStartTime <= now) && (now <= haveReplyEndTime));
        }
    }

    /**
     * Used as the display text. An empty or null nickname falls back to name, which may itself be
     * null.
     */
    @Override
    public String toString() {
        if (TextUtils.isEmpty(nickname)) {
            return name;
        }
        else {
            return nickname;
        }
    }

    public int needReviewReply;//0:不用審核1:需要審核
    public int needReviewSubject;//0:不用審核1:需要審核
}
