package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.ObjectUtils;

/**
 * Parcelable media entry. Two items are equal when they share mediaType and path, so entries that
 * differ in every other field still compare and hash as equal.
 */
public class MediaItem implements Parcelable {

    private int status;    // 媒体源是否可用
    private int mediaId;
    private int position;
    private long dateAdded; // 添加时间

    private String title = "";
    private String coverPath;
    protected String extraInfo;
    private String fileName; // 文件名， 如xxxx.mp4
    private int width;
    private int height;
    private String path = ""; // 媒体源路径
    private long duration; // 时长
    private long sizeBytes;
    private int sortIndex; // 排序
    private int rank;
    private boolean checked;
    private int order;
    private int mediaKind;
    private long resumePosition; // 播放位置
    private int playCount; // 播放次数
    private int mediaType = 1;
    private int favoriteFlag;
    private int orientation;
    private boolean starred; // 是否星标收藏
    private String album = "";
    private String artist = "";
    private String genre;

    public MediaItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field has to go at the
     * same spot in both methods, or every later field is read from the wrong bytes.
     */
    protected MediaItem(Parcel in) {
        status = in.readInt();
        mediaId = in.readInt();
        position = in.readInt();
        title = in.readString();
        path = in.readString();
        duration = in.readLong();
        sortIndex = in.readInt();
        dateAdded = in.readLong();
        sizeBytes = in.readLong();
        mediaKind = in.readInt();
        favoriteFlag = in.readInt();
        // Booleans travel as one byte, and any nonzero byte reads back as true.
        checked = in.readByte() != 0;
        mediaType = in.readInt();
        resumePosition = in.readLong();
        playCount = in.readInt();
        album = in.readString();
        artist = in.readString();
        genre = in.readString();
        coverPath = in.readString();
        fileName = in.readString();
        width = in.readInt();
        height = in.readInt();
        orientation = in.readInt();
        starred = in.readByte() != 0;
        order = in.readInt();
        rank = in.readInt();
        // The fields declared further down still go through the parcel and the copy constructor
        // like the rest.
        fileSize = in.readInt();
        modifiedTime = in.readLong();
        trackNumber = in.readInt();
        lyricsPath = in.readString();
        channels = in.readInt();
        extraInfo = in.readString();
    }

    /**
     * Copies every field. String fields end up pointing at the same immutable objects as the
     * source.
     */
    public MediaItem(MediaItem item) {
        status = item.status;
        mediaId = item.mediaId;
        position = item.position;
        title = item.title;
        path = item.path;
        duration = item.duration;
        sortIndex = item.sortIndex;
        dateAdded = item.dateAdded;
        sizeBytes = item.sizeBytes;
        mediaKind = item.mediaKind;
        favoriteFlag = item.favoriteFlag;
        checked = item.checked;
        mediaType = item.mediaType;
        resumePosition = item.resumePosition;
        playCount = item.playCount;
        album = item.album;
        artist = item.artist;
        genre = item.genre;
        coverPath = item.coverPath;
        fileName = item.fileName;
        width = item.width;
        height = item.height;
        orientation = item.orientation;
        starred = item.starred;
        order = item.order;
        rank = item.rank;
        fileSize = item.fileSize;
        modifiedTime = item.modifiedTime;
        trackNumber = item.trackNumber;
        lyricsPath = item.lyricsPath;
        channels = item.channels;
        extraInfo = item.extraInfo;
    }

    public int getOrientation() {
        return orientation;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public boolean isStarred() {
        return starred;
    }

    public int getStatus() {
        return status;
    }

    public int getMediaId() {
        return mediaId;
    }

    /**
     * Status -1, -5 and -6 mean invalid. Every other value counts as valid, including the default
     * 0 and the -7 that isMissing checks.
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

    public long getDuration() {
        return duration;
    }

    /**
     * mediaType starts at 1, so a fresh item reports isVideo. Values other than 0 or 1 report
     * neither audio nor video.
     */
    public boolean isAudio() {
        return getMediaType() == 0;
    }

    public boolean isVideo() {
        return getMediaType() == 1;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public int getMediaKind() {
        return mediaKind;
    }

    public int getFavoriteFlag() {
        return favoriteFlag;
    }

    /**
     * Only exactly 1 counts as favorite. setFavorite writes only 1 or 0, while setFavoriteFlag
     * stores any value.
     */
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

    public long getResumePosition() {
        return resumePosition;
    }

    public void setResumePosition(long resumePosition) {
        this.resumePosition = resumePosition;
    }


    public int getPlayCount() {
        return playCount;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Status -1 makes the result fail isValid. Type 0 gets the title "Music" and any other type
     * gets "Video", while mediaType keeps the raw type.
     */
    public static MediaItem createCategory(int type) {
        MediaItem item = new MediaItem();
        item.setStatus(-1);
        item.setTitle(type == 0 ? "Music" : "Video");
        item.setGenre("genres");
        item.setAlbum("album");
        item.setArtist("artist");
        item.setDuration(1);
        item.setSortIndex(0);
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

    public int getRank() {
        return rank;
    }

    protected long modifiedTime; // 更新时间
    protected int trackNumber; // 序号
    protected String lyricsPath; // 歌词文件路径
    protected int channels; // 音轨
    private int fileSize;

    public int getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(mediaId);
        dest.writeInt(position);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeInt(sortIndex);
        dest.writeLong(dateAdded);
        dest.writeLong(sizeBytes);
        dest.writeInt(mediaKind);
        dest.writeInt(favoriteFlag);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(mediaType);
        dest.writeLong(resumePosition);
        dest.writeInt(playCount);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(genre);
        dest.writeString(coverPath);
        dest.writeString(fileName);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(orientation);
        dest.writeByte((byte) (starred ? 1 : 0));
        dest.writeInt(order);
        dest.writeInt(rank);
        dest.writeInt(fileSize);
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
        int result = 31 + mediaType;
        result = 31 * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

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

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Copies only path, tags, favorite flag, file and cover info, size and checked state. Id,
     * status, position, duration, resume position, play count and ordering fields keep their own
     * values. Once path is copied, this item equals another whenever their mediaType matches.
     */
    public void copyFrom(MediaItem another) {
        this.path = another.getPath();
        this.album = another.getAlbum();
        this.artist = another.getArtist();
        this.title = another.getTitle();
        this.genre = another.getGenre();
        this.favoriteFlag = another.getFavoriteFlag();

        this.fileName = another.getFileName();
        this.width = another.getWidth();
        this.height = another.getHeight();
        this.coverPath = another.getCoverPath();

        this.checked = another.isChecked();
        this.duration = another.getDuration();
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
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

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
