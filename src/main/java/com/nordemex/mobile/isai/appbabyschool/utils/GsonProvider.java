package com.nordemex.mobile.isai.appbabyschool.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson of the app; the server writes its dates in the same pattern.
 */
public class GsonProvider {
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final Gson GSON = new GsonBuilder().setDateFormat(DATE_PATTERN).create();

    public static Gson getGson() {
        return GSON;
    }
}
