package com.nordemex.mobile.isai.appbabyschool.vo;

/**
 * An upload token for one Qiniu key.
 */
public class QiniuUpToken {
    public String token;
}
