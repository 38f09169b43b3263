/*
 * Holds one audio or video entry of the player's library: file path, tags, lyric and cover
 * details, play state and dimensions, all in mutable fields behind getters and setters. The object
 * crosses component or process boundaries as a Parcelable, and the Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. Identity is narrow: equals and hashCode
 * look only at mediaType and path, so items that differ in every other field still count as the
 * same entry. The copy constructor duplicates every field, while copyFrom overwrites only a chosen
 * subset.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.ObjectUtils;

public class MediaItem implements Parcelable {

    /**
     * Status code: -1, -5 and -6 make isValid false, and -7 makes isMissing true. Any other value,
     * including the default 0, counts as valid and present.
     */
    private int status;    // 媒体源是否可用
    private int mediaId;
    private int position;
    private long playTime;

    /**
     * title, path, album and artist start as empty strings, so a freshly built item returns no
     * null from them. A parcel or a setter can still put null here.
     */
    private String title = "";
    private String coverPath;
    protected String extraInfo;
    private String lrcPath;
    private int lrcOffset;
    private int lrcPosition;
    private String path = ""; // 媒体源路径
    private long size;
    private long date;
    private int duration;
    private int height;
    private boolean checked;
    private int width;
    private int mediaKind;
    private long albumId;
    private int track;
    /**
     * Defaults to 1, which isVideo reports as video, so an item built with the no-argument
     * constructor counts as video until setMediaType changes it.
     */
    private int mediaType = 1;
    /**
     * isFavorite treats only 1 as favorite. setFavorite writes just 0 or 1, but setFavoriteFlag
     * accepts any value: with 2, getFavoriteFlag returns 2 while isFavorite reports false.
     */
    private int favoriteFlag;
    private int year;
    private boolean ringtone;
    private String album = "";
    private String artist = "";
    private String genre;

    public MediaItem() {
    }

    /**
     * Rebuilds an item from a parcel written by writeToParcel. The reads follow the write order
     * field for field, so adding, removing or reordering a field in one method without the other
     * shifts every later value into the wrong field.
     */
    protected MediaItem(Parcel in) {
        status = in.readInt();
        mediaId = in.readInt();
        position = in.readInt();
        title = in.readString();
        path = in.readString();
        size = in.readLong();
        duration = in.readInt();
        playTime = in.readLong();
        date = in.readLong();
        mediaKind = in.readInt();
        favoriteFlag = in.readInt();
        checked = in.readByte() != 0;
        mediaType = in.readInt();
        albumId = in.readLong();
        track = in.readInt();
        album = in.readString();
        artist = in.readString();
        genre = in.readString();
        coverPath = in.readString();
        lrcPath = in.readString();
        lrcOffset = in.readInt();
        lrcPosition = in.readInt();
        year = in.readInt();
        ringtone = in.readByte() != 0;
        width = in.readInt();
        height = in.readInt();
        startTime = in.readInt();
        modifiedTime = in.readLong();
        trackNumber = in.readInt();
        lyricsPath = in.readString();
        channels = in.readInt();
        extraInfo = in.readString();
    }

    /**
     * Duplicates every field of item, including the protected ones that have no accessors here.
     * Strings are shared by reference.
     */
    public MediaItem(MediaItem item) {
        status = item.status;
        mediaId = item.mediaId;
        position = item.position;
        title = item.title;
        path = item.path;
        size = item.size;
        duration = item.duration;
        playTime = item.playTime;
        date = item.date;
        mediaKind = item.mediaKind;
        favoriteFlag = item.favoriteFlag;
        checked = item.checked;
        mediaType = item.mediaType;
        albumId = item.albumId;
        track = item.track;
        album = item.album;
        artist = item.artist;
        genre = item.genre;
        coverPath = item.coverPath;
        lrcPath = item.lrcPath;
        lrcOffset = item.lrcOffset;
        lrcPosition = item.lrcPosition;
        year = item.year;
        ringtone = item.ringtone;
        width = item.width;
        height = item.height;
        startTime = item.startTime;
        modifiedTime = item.modifiedTime;
        trackNumber = item.trackNumber;
        lyricsPath = item.lyricsPath;
        channels = item.channels;
        extraInfo = item.extraInfo;
    }

    public int getYear() {
        return year;
    }

    public long getDate() {
        return date;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public boolean isRingtone() {
        return ringtone;
    }

    public int getStatus() {
        return status;
    }

    public int getMediaId() {
        return mediaId;
    }

    /**
     * Example: status 0 and status -7 are both valid, though -7 also reads as missing. Status -1,
     * which createCategory uses, is not valid.
     */
    public boolean isValid() {
        return -1 != status && -5 != status && -6 != status;
    }

    public boolean isMissing() {
        return getStatus() == -7;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    /**
     * Only mediaType 0 is audio and only 1 is video, so any other type value makes both this check
     * and isVideo false.
     */
    public boolean isAudio() {
        return getMediaType() == 0;
    }

    public boolean isVideo() {
        return getMediaType() == 1;
    }

    public int getDuration() {
        return duration;
    }

    public long getPlayTime() {
        return playTime;
    }

    public int getMediaKind() {
        return mediaKind;
    }

    public int getFavoriteFlag() {
        return favoriteFlag;
    }

    public boolean isFavorite() {
        return favoriteFlag == 1;
    }

    public void setFavoriteFlag(int favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }


    public int getTrack() {
        return track;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Builds a placeholder header item: status -1 makes it invalid, and the tag strings and size 1
     * are fixed. Type 0 gives the title Music and any other value gives Video, yet mediaType keeps
     * the given number, so type 2 is titled Video while isVideo is false.
     */
    public static MediaItem createCategory(int type) {
        MediaItem item = new MediaItem();
        item.setStatus(-1);
        item.setTitle(type == 0 ? "Music" : "Video");
        item.setGenre("genres");
        item.setAlbum("album");
        item.setArtist("artist");
        item.setSize(1);
        item.setDuration(0);
        item.setMediaType(type);
        return item;
    }

    public String getGenre() {
        return genre;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public int getHeight() {
        return height;
    }

    /**
     * modifiedTime, trackNumber, lyricsPath and channels have no getters or setters in this class.
     * Here they are only carried through the parcel and the copy constructor.
     */
    protected long modifiedTime; // 更新时间
    protected int trackNumber; // 序号
    protected String lyricsPath; // 歌词文件路径
    protected int channels; // 音轨
    private int startTime;

    public int getStartTime() {
        return startTime;
    }

    public String getLrcPath() {
        return lrcPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getLrcOffset() {
        return lrcOffset;
    }

    public int getLrcPosition() {
        return lrcPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Must stay in the same order as the Parcel constructor's reads. Booleans go out as one byte,
     * 1 for true and 0 for false, which the reader turns back with a non-zero test.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(mediaId);
        dest.writeInt(position);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeInt(duration);
        dest.writeLong(playTime);
        dest.writeLong(date);
        dest.writeInt(mediaKind);
        dest.writeInt(favoriteFlag);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(mediaType);
        dest.writeLong(albumId);
        dest.writeInt(track);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(genre);
        dest.writeString(coverPath);
        dest.writeString(lrcPath);
        dest.writeInt(lrcOffset);
        dest.writeInt(lrcPosition);
        dest.writeInt(year);
        dest.writeByte((byte) (ringtone ? 1 : 0));
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(startTime);
        dest.writeLong(modifiedTime);
        dest.writeInt(trackNumber);
        dest.writeString(lyricsPath);
        dest.writeInt(channels);
        dest.writeString(extraInfo);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    /**
     * Two items are equal when their mediaType matches and their paths match under
     * ObjectUtils.equals; title, id, status and all other fields are ignored. Because getClass is
     * compared, a subclass instance never equals a plain MediaItem.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        MediaItem mediaItem = (MediaItem) o;
        return mediaType == mediaItem.mediaType && ObjectUtils.equals(path, mediaItem.path);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal items hash alike. For example,
        // mediaType 1 with a null path gives 31 * 32 + 0 = 992.
        int result = 31 + mediaType;
        result = 31 * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Stores the boolean as flag 1 or 0 so that isFavorite reads it back unchanged.
     */
    public void setFavorite(boolean favorite) {
        this.favoriteFlag = favorite ? 1 : 0;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Copies only path, tags, favorite flag, lyric and cover info, size and checked state. Id,
     * status, position, duration, start time, album id, track, width and height keep their own
     * values. Once path is copied, this item equals another whenever their mediaType matches.
     */
    public void copyFrom(MediaItem another) {
        this.path = another.getPath();
        this.album = another.getAlbum();
        this.artist = another.getArtist();
        this.title = another.getTitle();
        this.genre = another.getGenre();
        this.favoriteFlag = another.getFavoriteFlag();

        this.lrcPath = another.getLrcPath();
        this.lrcOffset = another.getLrcOffset();
        this.lrcPosition = another.getLrcPosition();
        this.coverPath = another.getCoverPath();

        this.checked = another.isChecked();
        this.size = another.getSize();
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setLrcPosition(int lrcPosition) {
        this.lrcPosition = lrcPosition;
    }

    public void setLrcOffset(int lrcOffset) {
        this.lrcOffset = lrcOffset;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public void setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
    }

    public void setLrcPath(String lrcPath) {
        this.lrcPath = lrcPath;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
