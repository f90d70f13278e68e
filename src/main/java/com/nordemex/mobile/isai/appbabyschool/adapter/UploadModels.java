package com.nordemex.mobile.isai.appbabyschool.adapter;

/**
 * Files picked for upload.
 */
public class UploadModels {

    /**
     * A file to upload: key stays empty until the upload stored it.
     */
    public static class UploadItem {
        public String key;
        public String path;
        public String mimeType;
        public int orientation;
    }
}
