/*
 * Describes one entry in the lyric file browser, either a file or a folder, built from a
 * java.io.File or a path string and passed between components as a Parcelable. Identity rests on
 * the path alone: equals compares paths, and hashCode is a constant 0, so equal paths always share
 * a hash. copyFrom copies the browsing fields but not selected. Only lastModified, name, path,
 * folder, directory and sortOrder survive parcelling.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.ObjectUtils;

import java.io.File;

public class LyricFile implements Parcelable {

    private long lastModified;
    private String name;
    private String path;
    private String folder;
    private boolean directory;
    private int sortOrder;
    private boolean selected;
    /**
     * The depth in the lyric browser: 0 its top level, 1 a storage volume, 2 and on the folders
     * and files below. Not parcelled.
     */
    private int type;
    private boolean sdCard;

    public LyricFile() {
    }

    /**
     * Fills name, parent folder, absolute path and the directory flag from the file; lastModified,
     * sortOrder and the other fields stay at their defaults until set.
     */
    public LyricFile(File file) {
        setName(file.getName());
        setFolder(file.getParent());
        setPath(file.getAbsolutePath());
        setDirectory(file.isDirectory());
    }

    /**
     * The path need not exist; a file that doesn't exist gives directory false, as
     * File.isDirectory does.
     */
    public LyricFile(String pathName) {
        this(new File(pathName));
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getFolder() {
        return folder;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LyricFile musicFile = (LyricFile) o;

        return ObjectUtils.equals(path, musicFile.path);
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * A constant keeps hashCode consistent with the path-only equals for any path, null included.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * selected is left as it was on this object, so copying into an existing entry keeps its
     * current selection.
     */
    public void copyFrom(LyricFile file) {
        setLastModified(file.getLastModified());
        setName(file.getName());
        setDirectory(file.isDirectory());
        setFolder(file.getFolder());
        setPath(file.getPath());
        setSortOrder(file.getSortOrder());
        setType(file.getType());
        setSdCard(file.isSdCard());
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Whether the entry is a removable storage volume (shown with the SD card icon).
     */
    public boolean isSdCard() {
        return sdCard;
    }

    public void setSdCard(boolean sdCard) {
        this.sdCard = sdCard;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Must read in the same order writeToParcel writes; sdCard and selected aren't in the parcel
     * either and come back false.
     */
    protected LyricFile(Parcel in) {
        lastModified = in.readLong();
        name = in.readString();
        path = in.readString();
        folder = in.readString();
        directory = in.readByte() != 0;
        sortOrder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lastModified);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(folder);
        dest.writeByte((byte) (directory ? 1 : 0));
        dest.writeInt(sortOrder);
    }

    public static final Creator<LyricFile> CREATOR = new Creator<LyricFile>() {
        @Override
        public LyricFile createFromParcel(Parcel in) {
            return new LyricFile(in);
        }

        @Override
        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };
}
