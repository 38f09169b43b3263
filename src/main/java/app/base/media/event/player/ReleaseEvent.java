package app.base.media.event.player;

/**
 * Posted when the player is released.
 */
public class ReleaseEvent {
}
