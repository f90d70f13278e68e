/*
 * Translates a numeric result code from the server into the string resource shown to the user.
 * Each known code has an explicit case, and the rest fall back on the code's sign. The switch has
 * no default, so the sign test after it is the single path for every unlisted code.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import com.nordemex.mobile.isai.tommybear.R;

/**
 * ResultCode与信息映射
 */
public class ResultCodeMapper {
    /**
     * Negative codes are errors and positive codes are successes. The cases are not in numeric
     * order, and gaps such as 16 to 20 and -22 to -26 have no case of their own.
     */
    public static int getMessageResId(int code) {
        switch (code) {
            // -27 stands apart from the other error codes, which run without a gap from -1 to -21.
            case -27:
                return R.string.code_error_no_post_msg_auth;
            case -17:
                return R.string.code_error_bulletin_read_log;
            case -16:
                return R.string.code_error_review_time;
            case -15:
                return R.string.code_error_exam_score;
            case -14:
                return R.string.code_error_stay_notification;
            case -13:
                return R.string.code_error_upload_file_fail;
            case -12:
                return R.string.code_error_roll_call;
            case -11:
                return R.string.code_error_msg_review;
            case -10:
                return R.string.code_error_post_msg_fail;
            case -9:
                return R.string.code_error_set_password_fail;
            case -8:
                return R.string.code_error_invalid_user_password;
            case -7:
                return R.string.code_error_invalid_sms_vcode;
            case -6:
                return R.string.code_error_sms_sent2;
            case -5:
                return R.string.code_error_sms_sent;
            case -4:
                return R.string.code_error_mobile_no_not_exist;
            case -3:
                return R.string.code_error_invalid_api_token;
            case -2:
                return R.string.code_error_invalid_code;
            case -1:
                return R.string.code_error_unknow;
            case 1:
                return R.string.code_success;
            case 2:
                return R.string.code_success_post_msg;
            case 3:
                return R.string.code_success_sent_sms_vcode;
            case 4:
                return R.string.code_success_set_user_password;
            case 5:
                return R.string.code_success_msg_review;
            case 6:
                return R.string.code_success_roll_call;
            case 7:
                return R.string.code_success_upload_file;
            case 8:
                return R.string.code_success_stay_notification;
            case 9:
                return R.string.code_success_exam_score;
            case 10:
                return R.string.code_success_review_time;
            case 11:
                return R.string.code_success_bulletin_read_log;
            case 12:
                return R.string.code_success_vote;
            case -18:
                return R.string.code_error_vote;
            case -19:
                return R.string.code_error_register_jpush_device;
            case 13:
                return R.string.code_success_register_jpush_device;
            case -20:
                return R.string.code_error_update_user_profile;
            case 14:
                return R.string.code_success_update_user_profile;
            case 15:
                return R.string.code_success_add_feedback;
            case -21:
                return R.string.code_error_add_feedback;

            // A new server code needs its own case here; otherwise it shows the generic text
            // chosen below by its sign.
            case 21:
                return R.string.code_success_new_msg_need_review;
            case 22:
                return R.string.code_success_reply_msg_need_review;

            case 23:
                return R.string.code_success_post_reserved_msg;
            case 24:
                return R.string.code_success_reserved_msg_need_review;
            case 25:
                return R.string.code_success_reserved_msg_approved;
        }

        // Unlisted codes fall back by sign: 18 or 26 gives code_success, -23 gives code_error, and
        // 0, being neither positive nor listed, also gives code_error.
        if (code > 0) {
            return R.string.code_success;
        } else {
            return R.string.code_error;
        }
    }
}
