/*
 * Plain request bodies that are serialized to JSON and posted to the server; each nested class is
 * one body.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Request bodies posted to the school server.
 */
public class BodyParam {

    public static class PumpkinCardParent {
        public long userId;
        /**
         * The ids of the card details that this parent message covers.
         */
        public List<Long> idList;
        public String parentMsg;
        public String apiToken;
    }

    public static class PumpkinCardSchool {
        public long userId;
        public int schoolId;
        public String name;
        public long schoolCourse_id;
        public String examDate;
        public String issueTime;
        public String apiToken;
        /**
         * Not set by the constructor, so it stays null until filled. The app's Gson does not call
         * serializeNulls, so a null list is left out of the JSON.
         */
        public List<PumpkinCardDetail> detailList;

        public PumpkinCardSchool(long userId, int schoolId, String name, long schoolCourse_id,
                                 String examDate, String issueTime, String apiToken) {
            this.userId = userId;
            this.schoolId = schoolId;
            this.name = name;
            this.schoolCourse_id = schoolCourse_id;
            this.examDate = examDate;
            this.issueTime = issueTime;
            this.apiToken = apiToken;
        }
    }

    public static class PumpkinCardSchoolReview {
        public long userId;
        public int schoolId;
        public String apiToken;
        /**
         * Starts empty rather than null, so it is always written, as [] when nothing has been
         * added.
         */
        public List<Long> detailIdList = new ArrayList<>();

        public PumpkinCardSchoolReview(long userId, int schoolId, String apiToken) {
            this.userId = userId;
            this.schoolId = schoolId;
            this.apiToken = apiToken;
        }
    }

    /**
     * Registers a device for push, or reports a push delivered (action 1) or tapped (action 2).
     */
    public static class JPushDevice {
        public long userId;
        public ArrayList<Long> userIdList;
        public String apiToken;
        public String regId;
        public String alias;
        public String tags;
        public String jpushAppId;
        public String manufacturer;
        public String model;
        public String osVersion;
        public String appVersion;
        public String pushMsgId;
        /**
         * As an int it defaults to 0 and is always written, even when only registering a device.
         */
        public int pushMsgAction;
    }
}
