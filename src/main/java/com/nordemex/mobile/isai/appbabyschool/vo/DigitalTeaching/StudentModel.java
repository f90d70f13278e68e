/*
 * Marks a student item. It adds nothing to the base item id and name.
 */
package com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching;

public class StudentModel extends DigitalBaseModel {
}
