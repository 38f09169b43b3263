/*
 * Swaps a RecyclerView for an empty-state view that is inflated from a ViewStub on the first show.
 * The setters only store options: button text, visibility and listener, message text, image and
 * the extra text. These are read once, at that first inflation, so later changes to them are not
 * shown. show and showList post the visibility swap to the RecyclerView's queue. setTheme recolors
 * the button and image, and show applies the stored theme or the current one.
 */
package com.prisario.music.activity.ui;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeListener;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class EmptyController {
    private RecyclerView recyclerView;
    private View view;
    private ViewStub viewStub;
    private String buttonText;
    private String text;
    private int imageRes;
    private View.OnClickListener buttonClickListener;
    private boolean buttonEnabled;
    private boolean extraTextVisible;
    private Theme theme;

    public EmptyController(RecyclerView recyclerView, ViewStub stub) {
        this.recyclerView = recyclerView;
        this.viewStub = stub;
    }

    /**
     * Before the first show there is no empty view to hide, so the list is left as it is.
     */
    public void showList() {
        if (view != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The theme is always stored. It is applied right away only if the view exists; otherwise show
     * applies it after inflating.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
        if(view != null){
            ThemeManager.getInstance().applyTheme(view, new ThemeListener() {
                @Override
                public boolean applyTheme(Theme theme, Object tag, View view) {
                    if("emptyButton".equals(tag)) {
                        ((TextView)view).setTextColor(theme.getThemeColor());
                        ViewUtils.setBackground(view, DrawableUtils.createStrokeDrawable(DensityUtils.dp2px(view.getContext(), 4f),
                                DensityUtils.dp2px(view.getContext(), 1f),
                                theme.getThemeColor(), theme.getBackgroundColor()));
                        return true;
                    } else if("empty_image".equals(tag)) {
                        // The image tint is 40% black on light themes (0x66) and 50% white on dark
                        // ones (0x80).
                        ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.isLightTheme() ? 0x66000000 : 0x80ffffff));
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setButtonText(String text) {
        this.buttonText = text;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    /**
     * Sets the main message in empty_text. Null keeps the layout's own text.
     */
    public void setText2(String text) {
        this.text = text;
    }

    /**
     * Stored as buttonEnabled and read only when the stub is inflated.
     */
    public void setButtonVisible(boolean show) {
        this.buttonEnabled = show;
    }

    public void setExtraTextVisible(boolean show) {
        this.extraTextVisible = show;
    }

    public void show() {
        if (view == null) {
            // ViewStub.inflate can run only once, so view doubles as the flag that the options
            // were applied.
            view = viewStub.inflate();
            TextView button1 = view.findViewById(R.id.empty_button);
            if (buttonEnabled) {
                // Without buttonText the button keeps the text from the layout.
                if (buttonText != null) {
                    button1.setText(buttonText);
                }
                button1.setVisibility(View.VISIBLE);
                if (buttonClickListener != null) {
                    button1.setOnClickListener(buttonClickListener);
                }
            } else {
                button1.setVisibility(View.GONE);
            }
            view.findViewById(R.id.empty_text_extra).setVisibility(extraTextVisible ? View.VISIBLE : View.GONE);
            if (text != null) {
                TextView emptyText = view.findViewById(R.id.empty_text);
                emptyText.setText(text);
            }
            // 0 is never a valid resource id, so it means that no image was set and the layout's
            // image stays.
            if (imageRes != 0) {
                ((ImageView) view.findViewById(R.id.empty_image)).setImageResource(imageRes);
            }
            setTheme(theme == null ? ThemeManager.getInstance().getCurrentTheme() : theme);
        }
        // The swap is posted on every call, even when the empty view already shows, so it runs
        // after work already queued on the list.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }
}
