package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

/**
 * A message target such as a class: its id and the name shown in lists and spinners.
 */
public class MsgTarget implements Serializable {
    public long targetId;
    public String targetName;

    @Override
    public String toString() {
        return targetName;
    }
}
