/*
 * Shows the available picture skins as rows, marks the one equal to selectedSkin with a check, and
 * drives download and apply for each row. A row whose getPictureFrom() is 2 shows its download
 * state and listens for progress through DownloadManager; tapping its progress view in state 0
 * starts the download. Tapping the image of a downloaded, unchecked skin hands a copy to
 * SkinDownloadTask on TaskExecutor. That task then makes the skin the current theme and the
 * selected skin on the UI thread. Selection changes rebind rows with a payload that only refreshes
 * the check mark.
 */
package app.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.download.DownloadHelper;
import com.prisario.music.model.download.DownloadProgressView;
import com.prisario.music.model.image.ImageLoader;
import com.lb.library.CollectionUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ObjectUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewUtils;
import com.lb.library.handler.TaskExecutor;

import app.music.util.MusicUtils;
import app.theme.GradientColorTheme;
import app.theme.PictureColorTheme;
import app.download.DownloadListener;
import app.download.DownloadManager;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeListener;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

public class SkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PictureColorTheme> skins;
    /**
     * Package-private so that SkinDownloadTask can use it as a context and to post back to the UI
     * thread.
     */
    BaseActivity activity;
    /**
     * The check mark compares by equals, but setSelectedSkin tests identity, so a new object equal
     * to the old one still triggers a refresh.
     */
    private PictureColorTheme selectedSkin;

    public SkinAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    private void downloadSkin(PictureColorTheme skin) {
        // The task gets the object from copy(false), not the list item itself.
        PictureColorTheme theme = skin.copy(false);
        TaskExecutor.getInstance().execute(new SkinDownloadTask(this, theme));
    }

    public PictureColorTheme getSelectedSkin() {
        return selectedSkin;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(skins);
    }

    public void setSkins(List<PictureColorTheme> skins) {
        this.skins = skins;
        notifyDataSetChanged();
    }

    public void setSelectedSkin(PictureColorTheme selectedSkin) {
        if (this.selectedSkin != selectedSkin) {
            this.selectedSkin = selectedSkin;
            int itemCount = getItemCount();
            if (itemCount > 0) {
                // The "updateState" payload makes rows refresh only their check mark. The range
                // covers every item.
                notifyItemRangeChanged(0, itemCount, "updateState");
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SkinViewHolder) holder).bind(skins.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Any non-empty payload refreshes only the check mark; the payload's value is not
        // inspected.
        if (!payloads.isEmpty()) {
            ((SkinViewHolder) holder).refreshCheck();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SkinViewHolder(activity.getLayoutInflater().inflate(R.layout.dialog_skin_item, parent, false));
    }

    private class SkinViewHolder extends RecyclerView.ViewHolder implements ThemeListener, View.OnClickListener, DownloadListener {
        ImageView image, checkView;
        DownloadProgressView progressView;
        PictureColorTheme skin;

        public SkinViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.theme_image);
            checkView = itemView.findViewById(R.id.theme_check);
            progressView = itemView.findViewById(R.id.theme_progress);

            image.setOnClickListener(this);
            progressView.setOnClickListener(this);
        }

        private String resolveImageUrl(PictureColorTheme theme) {
            String url = theme.getThumbPath();
            // The literal string "null" is treated like an empty thumbnail path, falling back to
            // the picture path.
            if (TextUtils.isEmpty(url) || "null".equals(url)) {
                url = theme.getPicturePath();
            }
            if (url != null) {
                // Remote URLs are replaced by DownloadHelper's key for them. Relative paths point
                // into the app assets, so "skins/a.jpg" becomes "/android_asset/skins/a.jpg".
                // Paths starting with "/" pass unchanged.
                if (url.startsWith("http")) {
                    url = DownloadHelper.getKey(url);
                } else if (!url.startsWith("/")) {
                    url = "/" + "android_asset" + "/" + url;
                }
            }
            return url;
        }

        @Override
        public void onProgress(String tag, long current, long total) {
            // Holders are reused and attach themselves on each bind, so events are matched against
            // this row's picture path and all others are ignored.
            if (ObjectUtils.equals(tag, skin.getPicturePath())) {
                progressView.setState(2);
                // Cast to float before dividing, so 512 of 1024 gives 0.5 rather than integer 0.
                progressView.setProgress((float) current / total);
            }
        }

        @Override
        public void onStart(String tag) {
            if (ObjectUtils.equals(tag, skin.getPicturePath())) {
                progressView.setState(2);
                progressView.setProgress(0f);
            }
        }

        @Override
        public void onFinish(String tag, int status) {
            if (ObjectUtils.equals(tag, skin.getPicturePath())) {
                // Status 0 ends in state 3, which onClick treats as downloaded. Status 1 and any
                // other value reset to state 0, where another tap can start the download again.
                if (status == 0) {
                    progressView.setState(3);
                    ToastUtils.show(activity, R.string.download_succeed);
                } else if (status == 1) {
                    progressView.setState(0);
                    ToastUtils.show(activity, R.string.download_failed);
                } else {
                    progressView.setState(0);
                    MusicUtils.showUpdateDialog(activity);
                }
            }
        }

        void bind(PictureColorTheme skin) {
            this.skin = skin;
            // Passing this as the ThemeListener routes "themeOverlay" items to applyTheme below.
            ThemeManager.getInstance().applyTheme(itemView, skin, this);
            ViewUtils.setHidden(checkView, !ObjectUtils.equals(skin, selectedSkin));
            loadSkinImage(image, skin, DensityUtils.dp2px(activity, 4.0f));
            // Only skins whose getPictureFrom() is 2 show and track a download. Others go straight
            // to state 3 and can be applied at once.
            if (skin.getPictureFrom() == 2) {
                progressView.setState(DownloadHelper.getDownloadState(skin.getPicturePath()));
                DownloadManager.attachListener(skin.getPicturePath(), this);
            } else {
                progressView.setState(3);
            }
        }

        public void loadSkinImage(ImageView image, PictureColorTheme theme, int round) {
            if (theme instanceof GradientColorTheme) {
                GradientColorTheme gradientTheme = (GradientColorTheme) theme;
                // Gradient themes are drawn from their two colors, top-right to bottom-left, with
                // the same corner radius as loaded images.
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{gradientTheme.getTopColor(), gradientTheme.getBottomColor()});
                gd.setCornerRadius(round);
                ImageLoader.loadDrawable(image, gd);
            } else {
                // A nonzero thumbnail resource takes priority over any path.
                if (theme.getThumbRes() != 0) {
                    ImageLoader.loadResource(this.image, theme.getThumbRes());
                    return;
                }
                ImageLoader.loadRoundedImage(image, resolveImageUrl(theme), round, R.drawable.default_pic_v);
            }
        }

        public void refreshCheck() {
            ViewUtils.setHidden(checkView, !ObjectUtils.equals(skin, selectedSkin));
        }

        @Override
        public void onClick(View v) {
            if (v == image) {
                // Reading state from the views ties the tap to what the row shows: state 3 means
                // ready, and a visible check means already selected.
                boolean downloaded = progressView.getState() == 3;
                boolean selected = checkView.getVisibility() == View.VISIBLE;
                // Tapping an undownloaded or already selected skin does nothing.
                if (downloaded && !selected) {
                    downloadSkin(skin);
                }
            } else if (v == progressView && progressView.getState() == 0) {
                progressView.setState(1);
                DownloadHelper.downloadAppUpdate(skin.getPicturePath(), this);
            }
        }

        @Override
        public boolean applyTheme(Theme theme, Object item, View view) {
            // Only the "themeOverlay" item is styled here; false is returned for every other item.
            if ("themeOverlay".equals(item)) {
                int radius = DensityUtils.dp2px(activity, 4.0f);
                int borderSize = DensityUtils.dp2px(activity, 1.5f);
                int color = theme.getThemeColor();
                int selectColor = theme.getPanelColor();
                Drawable unselectedDrawable = DrawableUtils.createRoundRect(radius, selectColor);
                Drawable selectedDrawable = DrawableUtils.createStrokeDrawable(radius, borderSize, color,  0);
                // The panel-colored rounded fill lies under the theme-colored outline, and the
                // image is tinted in the theme color.
                ViewUtils.setBackground(view, new LayerDrawable(new Drawable[]{unselectedDrawable, selectedDrawable}));
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
                return true;
            }
            return false;
        }
    }

}
