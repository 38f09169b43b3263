/*
 * Lets a sorter report the name of the field it orders by, such as title or year.
 */
package app.media.sort;

public interface SortKeyed<T> {

    String getSortField();
}
