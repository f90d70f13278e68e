package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

/**
 * A fee notify with the counts and totals of the students who paid and who did not.
 */
public class PayFeeNotify {
    public long notifyId;
    public String title;
    public int billPayStudentCount;
    public int billPayTotalMoney;
    public int billUnPayStudentCount;
    public int billUnPayTotalMoney;
    public List<PayStudent> payStudentList;
    public List<PayStudent> unPayStudentList;

    public static class PayStudent {
        public String studentName;
        public String courseName;
        public int money;

        @Override
        public String toString() {
            return studentName + " (" + courseName + ") " + money;
        }
    }
}
