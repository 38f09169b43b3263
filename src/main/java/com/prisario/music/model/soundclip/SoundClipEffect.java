package com.prisario.music.model.soundclip;

/**
 * The event the ringtone cutter posts through the music AudioController when it opens: the
 * app-wide playback has been paused and the cutter's own player has the sound.
 */
public class SoundClipEffect {
}
