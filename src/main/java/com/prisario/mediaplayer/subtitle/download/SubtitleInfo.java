package com.prisario.mediaplayer.subtitle.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One subtitle file found by a search: its name, language, size in bytes and the address it is
 * downloaded from.
 */
public class SubtitleInfo implements Parcelable {

    private String name;
    private String language;
    private long size;
    private String url;

    public SubtitleInfo(String name, String language, long size, String url) {
        this.name = name;
        this.language = language;
        this.size = size;
        this.url = url;
    }

    protected SubtitleInfo(Parcel in) {
        name = in.readString();
        language = in.readString();
        size = in.readLong();
        url = in.readString();
    }

    public static final Creator<SubtitleInfo> CREATOR = new Creator<SubtitleInfo>() {
        @Override
        public SubtitleInfo createFromParcel(Parcel in) {
            return new SubtitleInfo(in);
        }

        @Override
        public SubtitleInfo[] newArray(int size) {
            return new SubtitleInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(language);
        dest.writeLong(size);
        dest.writeString(url);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SubtitleInfo)) {
            return false;
        }
        SubtitleInfo other = (SubtitleInfo) o;
        return size == other.size && equal(name, other.name) && equal(language, other.language)
                && equal(url, other.url);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        result = 31 * result + (url == null ? 0 : url.hashCode());
        return result;
    }
}
