/*
 * Holds one int index, set at construction and only readable afterwards.
 */
package app.model;

public class IndexHolder {

    private int index;

    public IndexHolder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

}
