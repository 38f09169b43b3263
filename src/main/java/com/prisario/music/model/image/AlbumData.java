package com.prisario.music.model.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.MusicSet;

/**
 * What a picture is being chosen for: one song (type 0, id the song's id) or a set (type 1, id the
 * set id: -4 artist, -5 album, -6 folder, -8 genre, or a playlist's id), the set's name (its key in
 * album_picture), the picture it has now, and the title and artist to search pictures with.
 */
public class AlbumData implements Parcelable {

    public int type;
    public int id;
    public String name;
    public String path;
    public String title;
    public String artist;
    /**
     * For a set picture: also give it to every song of that album, artist or genre.
     */
    public boolean applyToMusic;
    public MusicSet set;

    public AlbumData(int type, int id, String name, String path) {
        this(type, id, name, path, null);
    }

    public AlbumData(int type, int id, String name, String path, MusicSet set) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.path = path;
        this.set = set;
    }

    protected AlbumData(Parcel in) {
        type = in.readInt();
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        title = in.readString();
        artist = in.readString();
        applyToMusic = in.readByte() != 0;
        set = in.readParcelable(MusicSet.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeByte((byte) (applyToMusic ? 1 : 0));
        dest.writeParcelable(set, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumData> CREATOR = new Creator<AlbumData>() {
        @Override
        public AlbumData createFromParcel(Parcel in) {
            return new AlbumData(in);
        }

        @Override
        public AlbumData[] newArray(int size) {
            return new AlbumData[size];
        }
    };
}
