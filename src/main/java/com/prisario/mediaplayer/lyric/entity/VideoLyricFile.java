/*
 * Holds one file-system entry (name, absolute path, parent path, directory flag) plus two lyric
 * integers, and carries it across Android Parcels. The File and path constructors fill only the
 * file fields; lyric offset and size stay 0 until their setters or copyFrom set them. Equality and
 * hashing look at the path alone, so entries that differ only in name or lyric values count as
 * equal.
 */
package com.prisario.mediaplayer.lyric.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.ObjectUtils;

import java.io.File;

public class VideoLyricFile implements Parcelable {

	private int lyricOffset;
	private String parentPath;
	private String path;
	private String name;
	private boolean directory;
	private int lyricSize;

	public VideoLyricFile() {
	}

	public VideoLyricFile(File file) {
		setName(file.getName());
		setParentPath(file.getParent());
		setPath(file.getAbsolutePath());
		setDirectory(file.isDirectory());
	}

	public VideoLyricFile(String path) {
		this(new File(path));
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one order without
	 * the other shifts every later field.
	 */
	protected VideoLyricFile(Parcel in) {
		name = in.readString();
		path = in.readString();
		parentPath = in.readString();
		directory = in.readByte() != 0;
		lyricOffset = in.readInt();
		lyricSize = in.readInt();
	}

	public int getLyricOffset() {
		return lyricOffset;
	}

	public String getParentPath() {
		return parentPath;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public int describeContents() {
		return 0;
	}

	public int getLyricSize() {
		return lyricSize;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof VideoLyricFile))
			return false;
		VideoLyricFile other = (VideoLyricFile) o;
		// Only the path is compared, which matches hashCode and lets an entry from a File and one
		// built from the same path string match.
		return ObjectUtils.equals(path, other.path);
	}

	@Override
	public int hashCode() {
		// A null path hashes to 0, so entries without a path still satisfy the equals/hashCode
		// contract.
		return path == null ? 0 : path.hashCode();
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setLyricOffset(int lyricOffset) {
		this.lyricOffset = lyricOffset;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	/**
	 * Copies all six fields, including the lyric values that the File constructor leaves at 0.
	 */
	public void copyFrom(VideoLyricFile other) {
		setName(other.getName());
		setDirectory(other.isDirectory());
		setParentPath(other.getParentPath());
		setPath(other.getPath());
		setLyricOffset(other.getLyricOffset());
		setLyricSize(other.getLyricSize());
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLyricSize(int lyricSize) {
		this.lyricSize = lyricSize;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(path);
		dest.writeString(parentPath);
		// The boolean goes out as byte 1 or 0; the Parcel constructor reads any nonzero byte back
		// as true.
		dest.writeByte((byte) (directory ? 1 : 0));
		dest.writeInt(lyricOffset);
		dest.writeInt(lyricSize);
	}

	public static final Creator<VideoLyricFile> CREATOR = new Creator<VideoLyricFile>() {
		public VideoLyricFile createFromParcel(Parcel in) {
			return new VideoLyricFile(in);
		}

		public VideoLyricFile[] newArray(int size) {
			return new VideoLyricFile[size];
		}
	};
}
