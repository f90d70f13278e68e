package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

/**
 * One pumpkin card detail as the parent's card list shows it.
 */
public class PumpkinCardChild {
    public long reportCardDetail_id;
    public String name;
    public String studentName;
    public String courseName;
    public String examDate;
    public int int_missExam;
    public String written;
    public String oral;
    public String quiz;
    public String homework1;
    public String homework2;
    public String speeches;
    public String participation;
    public String finalGrade;
    public String classAvg;
    public Date parentReviewTime;

    /**
     * A null time or one at or before the epoch counts as not reviewed.
     */
    public boolean isParentReviewed() {
        return parentReviewTime != null && parentReviewTime.getTime() > 0;
    }
}
