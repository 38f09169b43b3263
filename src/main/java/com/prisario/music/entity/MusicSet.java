/*
 * Describes a named group of tracks with its track and album counts, album id, artist, date and
 * sort value, passed between components as a Parcelable. Equality depends on the id: for most ids
 * the id alone decides, ids -4, -6 and -8 also compare name, and -5 compares name and description.
 * hashCode mixes in exactly those same fields, so equal sets always hash alike. copyFrom copies
 * all ten fields, and the parcel holds the same ten.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.ObjectUtils;

public class MusicSet implements Parcelable {
    /**
     * -1 both by default and in createUnknown, so a set built with no arguments and the unknown
     * set compare equal.
     */
    private int id = -1;
    /**
     * Starts empty, but the three- and four-argument constructors and setName can store null,
     * which equals and hashCode accept.
     */
    private String name = "";
    private String des;
    private int musicCount;
    private int albumCount;
    private long albumId;
    private long date;
    private String albumNetPath;
    private int sort;
    private String artist;

    public MusicSet() {
    }

    /**
     * Leaves des null and every other field at its default.
     */
    public MusicSet(int id, String name, int musicCount) {
        this(id, name, musicCount, null);
    }

    public MusicSet(int id, String name, int musicCount, String des) {
        this.id = id;
        this.name = name;
        this.musicCount = musicCount;
        this.des = des;
    }

    public MusicSet(int id) {
        this.id = id;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public long getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two sets with id -4 and names A and B differ, while two sets with id 3 and those same names
     * are equal, because only the special ids look past the id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;

        MusicSet musicSet = (MusicSet) o;

        if (id != musicSet.id) return false;
        if (id == -4 || id == -6 || id == -8)
            return ObjectUtils.equals(name, musicSet.name);
        else if (id == -5)
            return ObjectUtils.equals(name, musicSet.name) && ObjectUtils.equals(des, musicSet.des);

        return true;
    }

    public String getDes() {
        return des;
    }

    public int getId() {
        return id;
    }

    public int getMusicCount() {
        return musicCount;
    }

    /**
     * A name counts only for ids -4, -5, -6 and -8, and des only for -5, matching equals; a null
     * value contributes 0.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + ((id == -4 || id == -5 || id == -6 || id == -8) && name != null ? name.hashCode() : 0);
        result = 31 * result + (id == -5 && des != null ? des.hashCode() : 0);
        return result;
    }

    public String getArtist() {
        return artist;
    }

    public String getName() {
        return name;
    }

    public int getSort() {
        return sort;
    }

    public static MusicSet createUnknown() {

        MusicSet unknownMusicSet = new MusicSet();

        unknownMusicSet.setId(-1);

        return unknownMusicSet;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    /**
     * Replaces every field, id included, so this object takes on the source's identity for equals
     * and hashCode.
     */
    public void copyFrom(MusicSet musicSet) {
        id = musicSet.id;
        name = musicSet.name;
        musicCount = musicSet.musicCount;
        albumId = musicSet.albumId;
        sort = musicSet.sort;
        albumNetPath = musicSet.albumNetPath;
        des = musicSet.des;
        albumCount = musicSet.albumCount;
        artist = musicSet.artist;
        date = musicSet.date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public String toString() {
        return "MusicSet{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", des='" + des + '\'' +
                ", musicCount=" + musicCount +
                ", albumCount=" + albumCount +
                ", albumId=" + albumId +
                ", date=" + date +
                ", albumNetPath='" + albumNetPath + '\'' +
                ", sort=" + sort +
                ", artist='" + artist + '\'' +
                '}';
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; albumCount and artist come last
     * in both, unlike the declaration order.
     */
    protected MusicSet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        des = in.readString();
        musicCount = in.readInt();
        albumId = in.readLong();
        date = in.readLong();
        albumNetPath = in.readString();
        sort = in.readInt();
        albumCount = in.readInt();
        artist = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(des);
        dest.writeInt(musicCount);
        dest.writeLong(albumId);
        dest.writeLong(date);
        dest.writeString(albumNetPath);
        dest.writeInt(sort);
        dest.writeInt(albumCount);
        dest.writeString(artist);
    }

    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            return new MusicSet(in);
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };
}
