/*
 * Registers this device's alias and tag set with JPush. The values live in static fields, so each
 * new instance replaces what every instance will send, and only the application context is kept.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;

/**
 * 设置极光推送标签
 */
public class PushAliasTagHelper {
    private static String alias;
    private static Set<String> tags;
    private Context context;

    public PushAliasTagHelper(Context context, String alias, Set<String> tags) {
        this.context = context.getApplicationContext();
        PushAliasTagHelper.alias = alias;
        PushAliasTagHelper.tags = tags;
    }

    /**
     * Each call uses sequence 0, and JPushCallBack's 6002 retries reuse that same sequence.
     */
    public void apply() {
        if (this.context != null && (alias != null || tags != null)) {
            if (alias != null) {
                JPushInterface.setAlias(this.context, 0, alias);
            }

            if (tags != null) {
                JPushInterface.setTags(this.context, 0, tags);
            }
        }
    }
}
