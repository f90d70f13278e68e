package com.nordemex.mobile.isai.appbabyschool.vo;

/**
 * A school album: type 0 photos, 1 videos.
 */
public class Album {
    public long albumId;
    public int albumType;
    public String name;
    public String date;
    public String coverPath;
    public int photoCount;
}
