/*
 * Dialog for choosing which overlays show during playback (remaining time, clock, battery) and
 * whether they sit at the top. The three icons start from VideoPrefs and only toggle their
 * selected state when tapped. The spinner starts from isDisplayAtTop. Nothing is saved until OK
 * writes all four values back to VideoPrefs, so Cancel or an outside touch throws the edits away.
 */
package video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisario.video.activity.base.VideoDialogSkin;
import com.prisario.music.view.CustomSpinner;

import app.video.util.VideoPrefs;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class PlaybackDisplayDialog extends VideoDialogSkin {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.video_layout_playback_display_dialog, null);
        ImageView remaining = dialogView.findViewById(R.id.image_remaining);
        ImageView clock = dialogView.findViewById(R.id.image_clock);
        ImageView battery = dialogView.findViewById(R.id.image_battery);
        // The selected state of each icon is the working copy of its preference until OK is
        // pressed.
        remaining.setSelected(VideoPrefs.getInstance().isShowRemainingTime());
        clock.setSelected(VideoPrefs.getInstance().isShowClock());
        battery.setSelected(VideoPrefs.getInstance().isShowBattery());
        remaining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remaining.setSelected(!remaining.isSelected());
            }
        });
        clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clock.setSelected(!clock.isSelected());
            }
        });
        battery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                battery.setSelected(!battery.isSelected());
            }
        });
        final CustomSpinner spinner = dialogView.findViewById(R.id.spinner_location);
        spinner.setEntriesResourceId(R.array.display_location);
        // Spinner position 0 means the top; position 1 means display elsewhere. OK converts back
        // with getSelection() == 0.
        spinner.setSelection(VideoPrefs.getInstance().isDisplayAtTop() ? 0 : 1);
        spinner.setOnPopupStateChangeListener(new CustomSpinner.OnPopupStateChangeListener() {
            @Override
            public void onPopupStateChanged(boolean show) {
                // While the spinner popup is open, an outside touch is meant to close the popup,
                // not the dialog, so cancel-on-outside-touch is turned off.
                if (show) {
                    if (getDialog() != null)
                        getDialog().setCanceledOnTouchOutside(false);
                } else {
                    // Switching it back on 360 ms after the popup closes keeps the same touch that
                    // closed the popup from also closing the dialog. The null check covers a
                    // dialog that has gone away during the delay.
                    spinner.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getDialog() != null)
                                getDialog().setCanceledOnTouchOutside(true);
                        }
                    }, 360);
                }
            }
        });
        dialogView.findViewById(R.id.text_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection states are read at the moment OK is pressed, so only the final
                // state of each toggle is saved.
                VideoPrefs.getInstance().setShowBattery(battery.isSelected());
                VideoPrefs.getInstance().setShowClock(clock.isSelected());
                VideoPrefs.getInstance().setShowRemainingTime(remaining.isSelected());
                VideoPrefs.getInstance().setDisplayAtTop(spinner.getSelection() == 0);
                dismiss();
            }
        });
        dialogView.findViewById(R.id.text_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return dialogView;
    }

}
