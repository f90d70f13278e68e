package com.nordemex.mobile.isai.appbabyschool.vo;

/**
 * The extra fields of a push, as text.
 */
public class PushMsg {
    public String targetType;
    public String schoolId;
    public String targetId;
}
