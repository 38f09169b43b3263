package com.prisario.music.model.lrc.desk;

/**
 * Posted on bus.EventBus when the lock button of the desk lyrics is tapped outside the lyrics
 * window (the player notification); DeskLrcManager then flips the lock.
 */
public class DeskLrcLockToggleEvent {
}
