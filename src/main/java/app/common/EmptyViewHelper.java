/*
 * Switches between a RecyclerView and an empty-state layout by toggling their visibility. The
 * empty layout's button, second text and main text are set up only on the first showEmpty call.
 * Text and other settings must therefore be in place before that call, because later changes are
 * not applied.
 */
package app.common;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * 空列表的提示帮助类
 */
public class EmptyViewHelper {

    private View emptyView;

    private RecyclerView listView;
    private LinearLayout container;
    private String emptyText;
    private String emptyButtonText;
    private View.OnClickListener buttonClickListener;
    private boolean showButton;
    private boolean showSecondText;

    public EmptyViewHelper(RecyclerView listView, LinearLayout container) {

        this.listView = listView;
        this.container = container;
    }

    /**
     * Does nothing until showEmpty has run once, so both views keep their current visibility.
     */
    public void showList() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public void showEmpty() {
        if (emptyView == null) {
            // The container must hold views with the ids empty_button, empty_text_2 and
            // empty_text, or a null view is dereferenced here.
            emptyView = container;
            TextView button = (TextView) emptyView.findViewById(R.id.empty_button);
            if (showButton) {
                if (emptyButtonText != null) {
                    button.setText(emptyButtonText);
                }
                button.setVisibility(View.VISIBLE);
                if (buttonClickListener != null) {
                    button.setOnClickListener(buttonClickListener);
                }
            } else {
                button.setVisibility(View.GONE);
            }
            emptyView.findViewById(R.id.empty_text_2).setVisibility(showSecondText ? View.VISIBLE : View.GONE);

            //设置显示的文字
            if (emptyText != null) {
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText(emptyText);
            }
        }
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }
}
