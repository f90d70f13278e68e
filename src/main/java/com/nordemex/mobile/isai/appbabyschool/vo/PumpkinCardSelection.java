package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

/**
 * A group of skills on a pumpkin card (name and children) or one skill in it (name and key).
 */
public class PumpkinCardSelection {
    public String name;
    public String key;
    public List<PumpkinCardSelection> children;
}
