/*
 * Event sent to the audio controller after a scan; it keeps none of the given position.
 */
package app.music.sync;

public class PositionEvent {

    public PositionEvent(int position) {
    }
}
