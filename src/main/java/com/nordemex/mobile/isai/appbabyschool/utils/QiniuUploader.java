/*
 * Sends a batch of media files to Qiniu storage and writes the stored key back into each item.
 * Items that already carry a key are dropped at construction, so a restarted batch uploads only
 * the rest. Each item is prepared by type, named from session, user and time, given a
 * server-issued token, and then put. Progress across the batch and cancellation both come from
 * fields shared with the SDK callbacks while an upload runs.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.nordemex.mobile.isai.appbabyschool.adapter.UploadModels;
import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ProgressSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.QiniuUpToken;
import com.nordemex.mobile.isai.tommybear.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 七牛文件上传
 * Uploads pending items one at a time in list order. Each item first fetches its own upload
 * token, then calls put, and the next item starts only from the completion handler.
 */
public class QiniuUploader {
    /**
     * Position of the next pending item. It is incremented as an item is taken, so during an
     * upload it equals that item's 1-based number.
     */
    private int index;
    private String token;
    private int totalCount;
    private long userId;
    private int sessionId;
    private String sourceTag;
    private List<UploadModels.UploadItem> pendingItems;

    private UploadManager uploadManager;

    private Context context;

    /**
     * Set only for JPEG items and cleared by the completion handler after put, so put picks the
     * compressed copy over the original path.
     */
    private File tempFile;
    //上传回调
    private UploadCallback callback;

    /**
     * Volatile so that a cancel from one thread is seen by the SDK's cancellation signal and by
     * the completion handler.
     */
    volatile boolean cancelled = false;

    public QiniuUploader(Context context, long userId, int sessionId, String sourceTag, List<UploadModels.UploadItem> uploadFiles, UploadCallback callback) {
        // The upload host is the setting (system property) qiniu.upload.host, this machine when unset.
        this.uploadManager = new UploadManager(new Configuration.Builder().useHttps(false)
                .zone(new FixedZone(new String[]{System.getProperty("qiniu.upload.host", "127.0.0.1:8080")})).build());

        this.pendingItems = new ArrayList<>();

        // Only items without a key are queued. A null list gives an empty queue, and start then
        // does nothing.
        if (uploadFiles != null) {
            for (UploadModels.UploadItem file : uploadFiles) {
                if (TextUtils.isEmpty(file.key)) {
                    this.pendingItems.add(file);
                }
            }
        }

        this.context = context;
        this.sourceTag = sourceTag;
        this.callback = callback;
        this.userId = userId;
        this.sessionId = sessionId;

        if (this.pendingItems != null) {
            this.totalCount = this.pendingItems.size();
        }
    }

    /**
     * 上传单个文件
     */
    private void uploadNext() {
        if (cancelled) {
            return;
        }
        if (index >= pendingItems.size()) {
            return;
        }
        final UploadModels.UploadItem file = pendingItems.get(index++);
        final String path = file.path;

        String uploadPath = path;
        final String mimeType = file.mimeType;
        String extension = "";//文件后缀名
        String prefix = null;//文件前缀
        if (file.mimeType.equals("image/jpeg")) {
            //照片类型的文件上传前需要压缩一次
            prefix = "image_";
            extension = ".jpg";

            try {
                File dir = ToastUtils.getTempDir(context);
                String tmpFilePath = dir.getAbsolutePath() + "/tmp_" + String.valueOf(System.currentTimeMillis());
                tempFile = new File(tmpFilePath);

                // Scales the image to fit 1000 by 1000 with the item's orientation applied, then
                // re-encodes it at JPEG quality 90. If this fails, the exception is only printed.
                Bitmap bitmap = ToastUtils.decodeScaledBitmap(path, 1000, 1000, file.orientation);
                FileOutputStream out = new FileOutputStream(tempFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (file.mimeType.equals("audio/mpeg")) {
            prefix = "audio_";

            // Audio and video paths are URIs; this turns one into a plain file path for put and
            // leaves the original file untouched.
            File sourceFile = new File(Uri.parse(path).getPath());

            uploadPath = sourceFile.getAbsolutePath();
        } else if (file.mimeType.equals("video/mpeg")) {
            prefix = "video_";
            extension = ".mp4";

            File sourceFile = new File(Uri.parse(path).getPath());

            uploadPath = sourceFile.getAbsolutePath();
        }

        // Example: an image with sessionId 7, userId 42 and time 123 gives
        // image_sid7_uid42_123.jpg. Audio gets no extension, and any other type keeps a null
        // prefix, which string concatenation writes as null.
        final String key = TextUtils.concat(prefix + "sid", String.valueOf(sessionId), "_uid", String.valueOf(userId), "_", String.valueOf(System.currentTimeMillis()), extension).toString();
        final String filePath = uploadPath;

        // The key, orientation and sourceTag go with the token request, which runs on an IO
        // thread. The result arrives on the main thread, where put is issued.
        ApiClient.getService().getQiniuUpToken(key, file.orientation, sourceTag).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressSubscriber<QiniuUpToken>(context, false) {
            @Override
            public void onNext(QiniuUpToken result) {
                onTokenReceived(result);
            }

            public void onTokenReceived(QiniuUpToken result) {
                // A null token result ends the chain here: there is no put, no further item and no
                // complete.
                if (result != null) {
                    token = result.token;

                    uploadManager.put(tempFile != null ? tempFile.getAbsolutePath() : filePath, key, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // The temp file is deleted before the cancel check, so a cancelled
                            // batch leaves no compressed copy behind.
                            if (tempFile != null) {
                                tempFile.delete();
                                tempFile = null;
                            }
                            if (cancelled) {
                                return;
                            }

                            try {
                                // A failed upload answers no key: the item keeps its empty key,
                                // and the chain ends there, as with no token, without complete.
                                file.key = (String) response.get("key");
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToast(context, R.string.code_error);
                                return;
                            }

                            // index already counts this item, so equality with the queue size
                            // means the last one has just finished.
                            if (index == pendingItems.size()) {
                                if (callback != null) callback.complete();
                            } else {
                                uploadNext();
                            }
                        }
                    }, new UploadOptions(null, mimeType, false, new UpProgressHandler() {
                        @Override
                        public void progress(String key, double percent) {
                            // Maps this item's own fraction onto the whole batch. With 4 items and
                            // the third at 50%, this gives (0.5 + 3 - 1) * 100 / 4 = 62.
                            int percentNum = (int) ((percent + index - 1) * 100 / totalCount);
                            if (callback != null) callback.progress(percentNum);
                        }
                    }, new UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            return cancelled;
                        }
                    }));
                }

            }
        });
    }

    /**
     * 开始上传
     */
    public void start() {
        // With nothing pending, neither progress nor complete is ever called.
        if (totalCount == 0) {
            return;
        }
        uploadNext();
    }

    public void cancel() {
        // The flag stops the running put through isCancelled and blocks any later item, while
        // callback.cancel runs at once. A callback must therefore be set before cancel is called.
        this.cancelled = true;
        callback.cancel();
    }

    /**
     * 上传回调接口
     */
    public interface UploadCallback {
        /**
         * 上传进度
         */
        void progress(int progress);

        /**
         * 上传完成
         */
        void complete();

        /**
         * 取消
         */
        void cancel();
    }

}
