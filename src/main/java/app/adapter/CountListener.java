/*
 * Callback through which an adapter reports how many items are currently selected.
 */
package app.adapter;

public interface CountListener {

    void onCountChanged(int count);
}
