package com.prisario.video.mode.lock;

/**
 * Hears the drawing of a lock pattern: the first point touched, the points joined so far when
 * the finger lifts, and the finished pattern as its password text.
 */
public interface OnLockListener {

    void onFirstDigit();

    /**
     * stage: how many points the drawn pattern joins.
     */
    void onStageChanged(int stage);

    void onPasswordComplete(String password);
}
