package media.subtitle.event;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import java.util.ArrayList;

/**
 * Posted when a subtitle search ends: the request and the subtitles found (null or empty when
 * none).
 */
public class SubtitleSearchEvent {

    private final SubtitleRequest request;
    private final ArrayList<SubtitleInfo> results;

    public SubtitleSearchEvent(SubtitleRequest request, ArrayList<SubtitleInfo> results) {
        this.request = request;
        this.results = results;
    }

    public SubtitleRequest getRequest() {
        return request;
    }

    public ArrayList<SubtitleInfo> getResults() {
        return results;
    }
}
