package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;

import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;

/**
 * A school file (schedule, meals, calendar) on the school server, by EXTRA_NAME_FILE_ID; the
 * screen downloads it as it opens.
 */
public abstract class SchoolFileActivity extends DownloadActivity {
    public static final String EXTRA_NAME_FILE_ID = "EXTRA_NAME_FILE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadFile();
    }

    @Override
    protected String getFileUrl() {
        return ApiClient.getFullUrl("files/" + getIntent().getLongExtra(EXTRA_NAME_FILE_ID, 0));
    }
}
