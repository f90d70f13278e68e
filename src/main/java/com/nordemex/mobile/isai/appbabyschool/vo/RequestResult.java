package com.nordemex.mobile.isai.appbabyschool.vo;

/**
 * The server's answer to an update: a result code (see ResultCodeMapper) and its data.
 */
public class RequestResult<T> {
    public int code;
    public T data;
}
