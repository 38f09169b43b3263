package app.lib.music.model.event;

/**
 * Sent when a stored setting changed outside its own screen, so the screens showing it refresh.
 */
public class SettingsChangedEvent {
}
