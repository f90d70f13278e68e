package com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching;

/**
 * A teaching with its class, grade and number in the grade.
 */
public class TeachingModel extends DigitalBaseModel {
    public String schoolcourse_id;
    public String grade_name;
    public int teaching_no;
}
