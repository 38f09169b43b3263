/*
 * Describes one lyric lookup for a media item by copying its id, title, artist, audio path and
 * lyric path; equality and hashing use only the two paths, so a request can key a cache.
 */
package app.lyric;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.ObjectUtils;

public class LyricRequest {
    private int musicId;
    private String musicTitle;
    private String musicArtist;

    private String musicPath; // 用来作为关键值
    private String lyricPath; // 用来作为关键值
    private boolean netExecuted;

    public LyricRequest(MediaItem item) {
        // The id is taken from the item's status value.
        this.musicId = item.getStatus();
        this.musicTitle = item.getTitle();
        this.musicArtist = item.getArtist();
        this.musicPath = item.getPath();
        this.lyricPath = item.getLrcPath();
    }

    @Override
    public String toString() {
        return "LyricRequest{" +
                "musicId=" + musicId +
                ", musicTitle='" + musicTitle + '\'' +
                ", musicArtist='" + musicArtist + '\'' +
                ", musicPath='" + musicPath + '\'' +
                ", lyricPath='" + lyricPath + '\'' +
                ", netExecuted=" + netExecuted +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || LyricRequest.class != o.getClass()) return false;
        LyricRequest that = (LyricRequest) o;
        // Title, artist, id and the net flag are ignored, so two requests for the same files match
        // even if their tags differ.
        return ObjectUtils.equals(musicPath, that.musicPath) && ObjectUtils.equals(lyricPath, that.lyricPath);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal requests hash alike; with both paths null the
        // result is 31 * 31 = 961.
        int result = 1;
        result = result * 31 + (musicPath == null ? 0 : musicPath.hashCode());
        result = result * 31 + (lyricPath == null ? 0 : lyricPath.hashCode());
        return result;
    }
}
