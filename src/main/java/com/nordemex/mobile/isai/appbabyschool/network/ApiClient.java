package com.nordemex.mobile.isai.appbabyschool.network;

import com.nordemex.mobile.isai.appbabyschool.utils.GsonProvider;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The school server's client. Its address is the setting (system property) school.api.url,
 * this machine when unset; the service is built again when the setting changes.
 */
public class ApiClient {
    public static final String BASE_URL_SETTING = "school.api.url";

    private static ApiService service;
    private static String serviceUrl;

    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_SETTING, "http://127.0.0.1:8080/");
        return url.endsWith("/") ? url : url + "/";
    }

    public static synchronized ApiService getService() {
        String url = getBaseUrl();
        if (service == null || !url.equals(serviceUrl)) {
            service = new Retrofit.Builder().baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build().create(ApiService.class);
            serviceUrl = url;
        }
        return service;
    }

    /**
     * A path on the school server as a full URL; a full URL is returned as it is.
     */
    public static String getFullUrl(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return getBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }
}
