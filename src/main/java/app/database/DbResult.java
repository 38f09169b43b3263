/*
 * Mutable holder for a task's value; it stays null when the task fails or returns null.
 */
package app.database;

public class DbResult<T> {
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
