package com.prisario.mediaplayer.subtitle.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.lb.country.Language;
import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One subtitle search for a video: the query, the languages wanted, the video the subtitle is for
 * and the user agent sent to the subtitle server. Each request gets its own id, kept through
 * parcelling, so a dialog can tell its own results from those of other requests.
 */
public class SubtitleRequest implements Parcelable {

    private String id;
    private String query;
    private String userAgent;
    private MediaItem mediaItem;
    private List<Language> languages = new ArrayList<>();

    public SubtitleRequest() {
        id = UUID.randomUUID().toString();
    }

    protected SubtitleRequest(Parcel in) {
        id = in.readString();
        query = in.readString();
        userAgent = in.readString();
        mediaItem = in.readParcelable(MediaItem.class.getClassLoader());
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            languages.add(new Language(in.readString(), in.readString()));
        }
    }

    public static final Creator<SubtitleRequest> CREATOR = new Creator<SubtitleRequest>() {
        @Override
        public SubtitleRequest createFromParcel(Parcel in) {
            return new SubtitleRequest(in);
        }

        @Override
        public SubtitleRequest[] newArray(int size) {
            return new SubtitleRequest[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public void setLanguages(List<Language> languages) {
        this.languages = languages == null ? new ArrayList<Language>() : new ArrayList<>(languages);
    }

    /**
     * The language codes joined with commas, as the search sends them.
     */
    public String getLanguageCodes() {
        StringBuilder sb = new StringBuilder();
        for (Language language : languages) {
            if (language == null || language.getCode() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(language.getCode());
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(query);
        dest.writeString(userAgent);
        dest.writeParcelable(mediaItem, flags);
        dest.writeInt(languages.size());
        for (Language language : languages) {
            dest.writeString(language.getCode());
            dest.writeString(language.getName());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SubtitleRequest)) {
            return false;
        }
        return id.equals(((SubtitleRequest) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
