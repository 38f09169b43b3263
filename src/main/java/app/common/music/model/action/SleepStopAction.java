package app.common.music.model.action;

import android.app.Activity;

import com.prisario.music.activity.base.MusicEventListener;
import com.prisario.music.model.player.module.AudioController;

import java.util.ArrayList;
import java.util.List;

/**
 * Quits the player: playback stops (the play service then exits) and every open screen of the
 * player closes. Run by the sleep timer's "exit player" choice and by the side menu's quit item.
 */
public class SleepStopAction {

    public void execute() {
        AudioController controller = AudioController.getInstance();
        controller.stopPlayback();
        // The open screens are the activities listening to the controller; a copy is walked, since
        // finishing one may unregister it.
        List<MusicEventListener> listeners = new ArrayList<>(controller.getListeners());
        for (MusicEventListener listener : listeners) {
            if (listener instanceof Activity) {
                ((Activity) listener).finish();
            }
        }
    }
}
