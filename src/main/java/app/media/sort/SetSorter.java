/*
 * Sorts lists of media sets in an order taken from preferences. For media type 0, create reads the
 * artist, album or folder setting according to set id -4, -5 or -6. Any other type reads the video
 * folder setting. It then chooses a comparator subclass and passes the saved reverse flag through
 * setReversed. sort runs a stable sort with that comparator and reverses the list when the flag is
 * set.
 */
package app.media.sort;

import com.prisario.mediaplayer.entity.MediaSet;

import app.media.sort.artist.AlbumCountSetSorter;
import app.media.sort.artist.DefaultAlbumSetSorter;
import app.media.sort.artist.MusicCountSetSorter;
import app.media.sort.folder.DefaultFolderSetSorter;
import app.media.sort.folder.DefaultVideoFolderSetSorter;
import app.media.sort.folder.FolderCountSetSorter;
import app.media.sort.folder.FolderDateSetSorter;
import app.media.sort.folder.VideoFolderCountSetSorter;
import app.media.sort.folder.VideoFolderDateSetSorter;
import app.media.sort.set.DateSetSorter;
import app.media.sort.set.TrackCountSetSorter;
import app.media.sort.set.ArtistSetSorter;
import app.media.sort.set.TitleSetSorter;
import app.media.sort.set.YearSetSorter;
import app.music.util.MusicPreferences;
import app.video.util.VideoPrefs;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SetSorter implements SortKeyed<MediaSet>, Comparator<MediaSet> {

    /**
     * Set through setReversed, which a subclass may override to invert the value it receives.
     */
    private boolean isReversed;

    public static SetSorter create(int mediaType, int id) {
        SetSorter sorter;
        boolean isReversed;
        // Sets of type 0 are chosen by id, while every other type uses one setting whatever the
        // id.
        if (mediaType == 0) {
            if (id == -4) {
                String setOrder = MusicPreferences.getInstance().getArtistSortStyle();
                isReversed = MusicPreferences.getInstance().isArtistSortReverse();
                if ("music_count".equals(setOrder)) {
                    sorter = new MusicCountSetSorter();
                } else if ("album_count".equals(setOrder)) {
                    sorter = new AlbumCountSetSorter();
                } else {
                    sorter = new DefaultAlbumSetSorter();
                }
            } else if (id == -5) {
                String setOrder = MusicPreferences.getInstance().getAlbumSortStyle();
                isReversed = MusicPreferences.getInstance().isAlbumSortReverse();
                if ("year".equals(setOrder)) {
                    sorter = new YearSetSorter();
                } else if ("max(date)".equals(setOrder)) {
                    sorter = new DateSetSorter();
                } else if ("count(musictbl._id)".equals(setOrder)) {
                    sorter = new TrackCountSetSorter();
                } else if ("artist".equals(setOrder)) {
                    sorter = new ArtistSetSorter();
                } else {
                    sorter = new TitleSetSorter();
                }
            } else if (id == -6) {
                String setOrder = MusicPreferences.getInstance().getFolderSortStyle();
                isReversed = MusicPreferences.getInstance().isFolderSortReverse();
                if ("music_folder_amount".equals(setOrder)) {
                    sorter = new FolderCountSetSorter();
                } else if ("music_folder_date".equals(setOrder)) {
                    sorter = new FolderDateSetSorter();
                } else {
                    sorter = new DefaultFolderSetSorter();
                }
            } else {
                // Type-0 ids other than -4, -5 and -6 get no sorter, so callers must check for
                // null before sorting.
                return null;
            }
        } else {
            String setOrder = VideoPrefs.getInstance().getVideoFolderSortKey();
            isReversed = VideoPrefs.getInstance().isVideoFolderSortReversed();
            if ("video_folder_amount".equals(setOrder)) {
                sorter = new VideoFolderCountSetSorter();
            } else if ("video_folder_date".equals(setOrder)) {
                sorter = new VideoFolderDateSetSorter();
            } else {
                sorter = new DefaultVideoFolderSetSorter();
            }
        }
        // This call comes after selection so that an override such as DateSetSorter's inversion
        // applies to the saved flag.
        sorter.setReversed(isReversed);
        return sorter;
    }

    public void sort(List<MediaSet> list) {
        // Reversing after a stable sort flips ties as well as ordered sets.
        Collections.sort(list, this);
        if (isReversed) {
            Collections.reverse(list);
        }
    }

    public void setReversed(boolean reversed) {
        this.isReversed = reversed;
    }
}
