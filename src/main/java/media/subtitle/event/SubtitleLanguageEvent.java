/*
 * Hands the list of languages given to the constructor to the event's receivers, storing and
 * returning the same reference.
 */
package media.subtitle.event;

import com.lb.country.Language;
import java.util.List;

/**
 * Posted when the chosen subtitle languages change.
 */
public class SubtitleLanguageEvent {

    private final List<Language> languages;

    public SubtitleLanguageEvent(List<Language> languages) {
        this.languages = languages;
    }

    public List<Language> getLanguages() {
        return languages;
    }
}
