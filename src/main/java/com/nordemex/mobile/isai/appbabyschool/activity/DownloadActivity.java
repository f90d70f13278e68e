/*
 * Downloads a file whose URL a subclass supplies through the system DownloadManager into the
 * public Downloads folder, then offers to open it in an app the user picks. Subclasses implement
 * getFileUrl and call downloadFile, which checks in the background that the URL answers HTTP 200.
 * It then checks the storage permission from API level M, and either opens an existing file of the
 * same name or enqueues a download. The latest request id is kept in mEnqueue; a receiver
 * registered for the activity's lifetime matches completion broadcasts against it, queries the
 * status and opens the file by its title. A denied permission ends the flow, while a granted one
 * restarts it from onRequestPermissionsResult.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.nordemex.mobile.isai.appbabyschool.utils.ToastUtils;
import com.nordemex.mobile.isai.tommybear.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载并打开的基类
 */

public abstract class DownloadActivity extends BaseActivity {
    /**
     * Id of the latest enqueued download, 0 until one is made; each enqueue replaces it, so only
     * the latest download is opened on completion.
     */
    private long mEnqueue;
    private BroadcastReceiver mDownloadReceiver;
    protected abstract String getFileUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so completions are handled only while the
        // activity exists.
        mDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    dismissDialog();
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    // A missing id extra reads as 0; broadcasts for other downloads are ignored,
                    // though the dialog has already been closed.
                    if (mEnqueue != downloadId) {
                        return;
                    }

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).query(query);
                    // The title column holds the file name because downloadFile sets the title to
                    // the destination's name; any status other than successful only shows the
                    // not-found toast.
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                            openDocument(filename);
                        } else {
                            Toast.makeText(DownloadActivity.this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                        }
                    }
                    c.close();
                }
            }
        };
        registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDownloadReceiver);
    }

    /**
     * Rebuilds the path from the public Downloads folder and the name, which must match where
     * downloadFile saved the file, and asks before opening it.
     */
    private void openDocument(final String filename) {
        final String fileUri = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + filename;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.file_download_complete, fileUri))
                .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent on = new Intent(Intent.ACTION_VIEW);
                        File file = new File(fileUri);
                        String extension = ToastUtils.getFileExtension(filename);
                        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        // getUriForFile needs a provider registered under packageName +
                        // ".fileprovider" whose paths cover the Downloads folder, otherwise it
                        // throws IllegalArgumentException when Open is tapped.
                        Uri uriForFile = FileProvider.getUriForFile(DownloadActivity.this, getPackageName() + ".fileprovider", file);
                        if (extension.equalsIgnoreCase("") || mimetype == null) {
                            // if there is no extension or there is no definite mimetype, still try to open the file
                            on.setDataAndType(uriForFile, "text/*");
                        } else {
                            on.setDataAndType(uriForFile, mimetype);
                        }
                        // let the chosen app read the file through the FileProvider
                        on.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // custom message for the intent
                        startActivity(Intent.createChooser(on, getString(R.string.choose_an_application)));
                    }
                })
                .setNegativeButton(R.string.close, null)
                .show();
    }

    /**
     * 权限判断和申请
     */
    public boolean askPermissions() {
        // Returns true only when write access is already granted; otherwise it starts the request
        // and returns false, and the download resumes from onRequestPermissionsResult.
        boolean isHaveWriteExternalStorage = true;
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            isHaveWriteExternalStorage = false;
        }
        return isHaveWriteExternalStorage;
    }

    /**
     * Request code that ties the request in askPermissions to its result.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A denial, or a cancelled request with empty results, ends the flow without a
            // message; a grant reruns downloadFile from the start, URL check included.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //权限通过
                    downloadFile();
                }
                break;
            }
        }
    }

    /**
     * 下载
     */
    protected void downloadFile() {
        // A null or empty URL from the subclass returns without any message.
        String filePath = getFileUrl();
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String[] objects) {
                // Probes the URL off the main thread with the default GET request, reading only
                // the response code; only HTTP 200 returns the URL, while any other code or any
                // exception, such as a malformed URL or a network error, gives null.
                try {
                    URL url = new URL(objects[0]);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    int responseCode = connection.getResponseCode();
                    connection.disconnect();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        return objects[0];
                    }
                } catch (Exception e) {
                    //Do nothing
                }
                return null;
            }

            @Override
            protected void onPostExecute(String fileUrl) {
                // Runs on the main thread; null from the probe shows the not-found toast.
                if (TextUtils.isEmpty(fileUrl)) {
                    Toast.makeText(DownloadActivity.this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    // Runtime permissions apply only from API level M, and the short-circuit skips
                    // askPermissions below it; when it returns false nothing more happens here
                    // until the permission callback.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M||askPermissions()) {
                        // guessFileName derives the name from the URL, and that one name is used
                        // for the existence check, the request title and the destination, which is
                        // how the receiver and openDocument find the file again.
                        String filename = URLUtil.guessFileName(fileUrl, null, null);
                        String dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + filename;
                        // A file already present under the same name is opened as it is, without
                        // downloading again.
                        File localFile = new File(dest);
                        if (localFile.exists()) {
                            //文件已存在则直接打开
                            openDocument(filename);
                        } else {
                            //下载
                            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl))
                                    .setTitle(filename).setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                            // The returned id is what the receiver compares against; the
                            // downloading dialog stays up until a completion broadcast arrives.
                            mEnqueue = downloadManager.enqueue(request);
                            showProgressDialog(R.string.downloading);
                        }
                    }
                }
            }
        }.execute(filePath);
    }
}
