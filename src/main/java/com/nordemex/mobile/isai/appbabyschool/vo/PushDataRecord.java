/*
 * A received push: its id, text and time are fixed by the constructor and only read back, while
 * the target, user, school and checked flag are public and set afterwards.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

/**
 * A received push as PushDataRecordDao stores it.
 */
public class PushDataRecord {
    private String msgId;
    private String msg;
    private long receivedTime;
    public long targetId;
    public int targetType;
    public long userId;
    public int schoolId;
    public boolean isChecked;

    public PushDataRecord(String msgId, String msg, long receivedTime) {
        this.msgId = msgId;
        this.msg = msg;
        this.receivedTime = receivedTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsg() {
        return msg;
    }

    public long getReceivedTime() {
        return receivedTime;
    }
}
