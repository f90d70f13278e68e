/*
 * Base for screens that show one school file. onCreate asks the server for the file's path by the
 * id in EXTRA_NAME_FILE_ID, 0 if absent, turns it into a full URL with ApiClient.getFullUrl and
 * then calls DownloadActivity's downloadFile, which reads the URL back through getFileUrl.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ApiSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.tommybear.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A school file (schedule, meals, calendar) on the school server, by EXTRA_NAME_FILE_ID; the
 * screen asks the server for the file's URL, which ends in its name, and downloads it.
 */
public abstract class SchoolFileActivity extends DownloadActivity {
    public static final String EXTRA_NAME_FILE_ID = "EXTRA_NAME_FILE_ID";

    /**
     * Null until the server reply arrives, so getFileUrl returns null before then.
     */
    private String mFileUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiClient.getService().getSchoolFileUrl(getIntent().getLongExtra(EXTRA_NAME_FILE_ID, 0), getLoginUser().apiToken.token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<RequestResult<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Runs after the base error handling; mFileUrl stays null and no download
                        // is started.
                        Toast.makeText(SchoolFileActivity.this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(RequestResult<String> result) {
                        // Assigned before downloadFile is called, because the download reads it
                        // through getFileUrl.
                        mFileUrl = ApiClient.getFullUrl(result.data);
                        downloadFile();
                    }
                });
    }

    @Override
    protected String getFileUrl() {
        return mFileUrl;
    }
}
