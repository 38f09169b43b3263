/*
 * Describes one track from the media library (tags, file path, sizes, dates, play statistics and
 * flags) and moves it between components as a Parcelable. Identity is the id alone in both equals
 * and hashCode, so copies of one track compare equal. The tag field, set only by
 * createNegativeCopy, createPositiveCopy and the parcel, is what tells such copies apart.
 * copyBasicInfo refreshes display fields from another instance, and createUnknown builds a
 * placeholder; setStatus resets values above 2 to 0, and status 1 is the enabled value.
 */
package com.prisario.music.entity;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.AppHolder;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class Music implements Parcelable {

    /**
     * The only field used by equals and hashCode; 0 on new instances, -1 on the createUnknown
     * placeholder.
     */
    private int id;
    /**
     * Title, artist, album and path start empty rather than null, while lyricPath, genre and
     * albumArtPath start null.
     */
    private String title = "";
    private String artist = "";
    private String album = "";
    private long albumId;
    private int trackNumber;
    private String path = "";
    private long size;
    private long dateAdded;
    private String albumArtPath;
    private long duration;
    private int year;
    private boolean favorite;
    private String lyricPath;
    private String genre;
    private int status;
    private int sortIndex;
    private int bitrate;
    private int playCount;
    private int rating;
    /**
     * Starts at 1 for every new instance, createUnknown included, unless a parcel or setType
     * overrides it.
     */
    private int type = 1;
    private long dateModified;
    private boolean ringtone;
    private int sampleRate;
    /**
     * When the track's visibility (status) last changed.
     */
    private long stateTime;
    private long playTime;
    private int playlistId;

    /**
     * 0 on plain instances; copies get a distinct value from one of the two static counters below.
     */
    private int tag = 0;
    /**
     * Shared by every instance in the process. Each counter only moves away from zero, so positive
     * and negative tags never repeat or collide.
     */
    private static int positiveTagCounter = 0;
    /**
     * Starts at -1 and is pre-decremented, so the first negative tag is -2 and -1 is never handed
     * out.
     */
    private static int negativeTagCounter = -1;

    /**
     * The copy matches this track field for field except tag. For example, three calls tag copies
     * -2, -3 and -4.
     */
    public Music createNegativeCopy() {
        Music music = copy();
        music.tag = --negativeTagCounter;
        return music;
    }

    /**
     * The counter starts at 0 and is incremented before use, so copies are tagged 1, 2, 3 in
     * creation order.
     */
    public Music createPositiveCopy() {
        Music music = copy();
        music.tag = ++positiveTagCounter;
        return music;
    }

    public Music() {
    }

    public Music(int id) {
        this.id = id;
    }

    public long getSize() {
        return size;
    }

    /**
     * Only id counts, so two copies with different tags are still equal; getTag is the only value
     * that tells them apart.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Music music = (Music) o;

        return id == music.id;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public String getArtist() {
        return artist;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getAlbum() {
        return album;
    }

    public long getDuration() {
        return duration;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public String getAlbumArtPath() {
        return albumArtPath;
    }

    public void setAlbum(String album) {
        // A null album is stored as an empty string, keeping the non-null default the field starts
        // with; setTitle, setArtist and setPath do no such mapping.
        this.album = album == null ? "" : album;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    /**
     * Maps true to 1 and false to 0, the value isStatusEnabled tests for.
     */
    public void setStatusFlag(boolean value) {
        this.status = value ? 1 : 0;
    }

    public void setAlbumArtPath(String albumArtPath) {
        this.albumArtPath = albumArtPath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return genre;
    }

    public int getTag() {
        return tag;
    }

    public int getRating() {
        return rating;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Copies every field except tag, which both callers set right afterwards. String references
     * are shared, which is enough since Java strings are immutable.
     */
    private Music copy() {
        Music n = new Music();
        n.id = id;
        n.title = title;
        n.artist = artist;
        n.album = album;
        n.albumId = albumId;
        n.trackNumber = trackNumber;
        n.path = path;
        n.size = size;
        n.dateAdded = dateAdded;
        n.albumArtPath = albumArtPath;
        n.duration = duration;
        n.year = year;
        n.favorite = favorite;
        n.lyricPath = lyricPath;
        n.genre = genre;
        n.status = status;
        n.sortIndex = sortIndex;
        n.bitrate = bitrate;
        n.playCount = playCount;
        n.rating = rating;
        n.type = type;
        n.dateModified = dateModified;
        n.ringtone = ringtone;
        n.sampleRate = sampleRate;
        n.stateTime = stateTime;
        n.playTime = playTime;
        n.playlistId = playlistId;
        return n;
    }

    /**
     * Only path, artist, title, album art, status, genre and lyric path are taken; id, tag, album,
     * statistics and dates keep this object's values.
     */
    public void copyBasicInfo(Music music) {
        path = music.getPath();
        artist = music.getArtist();
        title = music.getTitle();
        albumArtPath = music.getAlbumArtPath();
        status = music.getStatus();
        genre = music.getGenre();
        lyricPath = music.getLyricPath();
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Uses id -1, with a localized title and artist when an Application is held and fixed English
     * strings otherwise. Album art path, path, album id and track number get fixed values, so
     * those fields aren't left at their defaults.
     */
    public static Music createUnknown() {
        Music unknownMusic = new Music(-1);
        Application application = AppHolder.getInstance().getApplication();
        if (application != null) {
            unknownMusic.setTitle(application.getString(R.string.music));
            unknownMusic.setArtist(application.getString(R.string.artist));
        } else {
            unknownMusic.setTitle("Music");
            unknownMusic.setArtist("artist");
        }
        unknownMusic.setAlbumArtPath("genres");
        unknownMusic.setPath("album");
        unknownMusic.setAlbumId(1);
        unknownMusic.setTrackNumber(1);
        return unknownMusic;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setStatus(int status) {
        // Values above 2 fall back to 0, so 3 becomes 0 while 2 is kept; negative values pass
        // through unchanged.
        this.status = status > 2 ? 0 : status;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Music [id=" + id + "]";
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getYear() {
        return year;
    }

    /**
     * Only status 1 counts; 0 and 2 both read as not enabled.
     */
    public boolean isStatusEnabled() {
        return status == 1;
    }


    /**
     * Reads fields in the exact order writeToParcel writes them, tag included, so a parcelled copy
     * keeps its tag; any change to one of the two methods must be mirrored in the other.
     */
    public Music(Parcel in) {
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        albumId = in.readLong();
        trackNumber = in.readInt();
        path = in.readString();
        size = in.readLong();
        dateAdded = in.readLong();
        albumArtPath = in.readString();
        duration = in.readLong();
        year = in.readInt();
        favorite = in.readByte() != 0;
        lyricPath = in.readString();
        genre = in.readString();
        bitrate = in.readInt();
        playCount = in.readInt();
        rating = in.readInt();
        status = in.readInt();
        tag = in.readInt();
        sortIndex = in.readInt();
        type = in.readInt();
        dateModified = in.readLong();
        ringtone = in.readByte() != 0;
        sampleRate = in.readInt();
        stateTime = in.readLong();
        playTime = in.readLong();
        playlistId = in.readInt();
    }

    /**
     * status and tag are written between rating and sortIndex, not in declaration order, and the
     * reading constructor follows this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeInt(trackNumber);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(dateAdded);
        dest.writeString(albumArtPath);
        dest.writeLong(duration);
        dest.writeInt(year);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeString(lyricPath);
        dest.writeString(genre);
        dest.writeInt(bitrate);
        dest.writeInt(playCount);
        dest.writeInt(rating);
        dest.writeInt(status);
        dest.writeInt(tag);
        dest.writeInt(sortIndex);
        dest.writeInt(type);
        dest.writeLong(dateModified);
        dest.writeByte((byte) (ringtone ? 1 : 0));
        dest.writeInt(sampleRate);
        dest.writeLong(stateTime);
        dest.writeLong(playTime);
        dest.writeInt(playlistId);
    }


    public long getDateAdded() {
        return dateAdded;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public boolean isRingtone() {
        return ringtone;
    }

    public void setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public long getStateTime() {
        return stateTime;
    }

    public void setStateTime(long stateTime) {
        this.stateTime = stateTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
