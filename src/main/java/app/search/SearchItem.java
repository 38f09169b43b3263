/*
 * Common row contract: keyword test, display texts, and a song-or-set flag.
 */
package app.search;

public interface SearchItem {
    boolean matchesQuery(String query);

    String getName();

    String getDescription();

    boolean isMusicItem();
}
