/*
 * Describes a named group of media items with a key, an item count, a cover path, a folder path,
 * dates, a scope, a sort order and a summary, carried between components as a Parcelable. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so both must
 * change together. Scope 0 marks the default global scope.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaSet implements Parcelable {

    private int key; // key
    private long dateAdded;

    private String name; // 名字
    /**
     * 0 is the global scope tested by isGlobalScope, and new sets start at 0. Any other value is
     * not global.
     */
    private int scope = 0;
    private int videoCount; // 数量
    private String coverPath; // 封面
    private String path; // 文件夹路径
    private long date;
    private int sortOrder;
    private String summary;

    public String getSummary() {
        return summary;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getScope() {
        return scope;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public long getDate() {
        return date;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public boolean isGlobalScope() {
        return scope == 0;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public MediaSet() {//默认是全局扫描的
    }

    public MediaSet(int key) {
        this.key = key;
    }

    /**
     * Delegates with a null cover path; the id argument becomes key.
     */
    public MediaSet(int id, String name, int videoCount) {
        this(id, name, videoCount, null);
    }

    public MediaSet(int id, String name, int videoCount, String coverPath) {
        this.key = id;
        this.name = name;
        this.videoCount = videoCount;
        this.coverPath = coverPath;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * Reads in the same order writeToParcel writes: key, dateAdded, name, videoCount, coverPath,
     * path, date, scope, sortOrder, summary.
     */
    public MediaSet(Parcel in) {
        key = in.readInt();
        dateAdded = in.readLong();
        name = in.readString();
        videoCount = in.readInt();
        coverPath = in.readString();
        path = in.readString();
        date = in.readLong();
        scope = in.readInt();
        sortOrder = in.readInt();
        summary = in.readString();
    }

    public static final Creator<MediaSet> CREATOR = new Creator<MediaSet>() {
        @Override
        public MediaSet createFromParcel(Parcel in) {
            return new MediaSet(in);
        }

        @Override
        public MediaSet[] newArray(int size) {
            return new MediaSet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
        dest.writeLong(dateAdded);
        dest.writeString(name);
        dest.writeInt(videoCount);
        dest.writeString(coverPath);
        dest.writeString(path);
        dest.writeLong(date);
        dest.writeInt(scope);
        dest.writeInt(sortOrder);
        dest.writeString(summary);
    }

    /**
     * Reports only key, name, videoCount, path and date; the label text is fixed.
     */
    @Override
    public String toString() {
        return "VideoSet{" + "id=" + key + ", name='" + name + '\'' + ", videoCount=" + videoCount + ", path='" + path
                + '\'' + ", date=" + date + '}';
    }

}
