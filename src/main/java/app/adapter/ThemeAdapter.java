/*
 * Shows picture themes in a list whose first row is an "add picture" item, so a theme at list
 * index i sits at adapter position i + 1 and every insert, removal and range update shifts by one.
 * Each theme row shows a thumbnail, a check mark when it equals the selected theme, and a progress
 * view that, for themes with source 2, follows the download of their picture path. Tapping a row
 * whose progress view is in state 3 and that is not checked asks the activity to apply the theme;
 * long press opens a menu for themes with source 1; the add row starts a system image picker.
 */
package app.adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.SkinMenuDialog;
import app.download.DownloadListener;
import app.download.DownloadManager;
import app.music.util.MusicUtils;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeListener;
import app.core.skin.theme.ThemeManager;
import app.theme.GradientColorTheme;
import app.theme.PictureColorTheme;

import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.download.DownloadHelper;
import com.prisario.music.model.download.DownloadProgressView;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.view.recycle.BaseRecycleHolder;
import com.lb.library.CollectionUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.Logger;
import com.lb.library.ObjectUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<PictureColorTheme> themes;
    private PictureColorTheme selectedTheme;
    private final BaseActivity activity;

    public ThemeAdapter(BaseActivity activity) {
        this.activity = activity;
    }


    public void addTheme(PictureColorTheme theme) {
        if (themes != null) {
            themes.add(0, theme);
            // A theme put at list index 0 appears at adapter position 1, just after the add row;
            // with a null list nothing is added.
            notifyItemInserted(1);
        }
    }

    public List<PictureColorTheme> getThemes() {
        return themes;
    }

    // Position 0 is the "add picture" item, shown only when there are themes
    public int getItemCount() {
        int size = CollectionUtils.size(themes);
        // For example, 3 themes give 4 rows, and with no themes there are no rows at all, not even
        // the add row.
        return size > 0 ? size + 1 : size;
    }


    public int getItemViewType(int position) {
        // View type 0 is the add row and 1 is a theme row; onCreateViewHolder and both bind
        // methods switch on these.
        return position == 0 ? 0 : 1;
    }

    public PictureColorTheme getSelectedTheme() {
        return selectedTheme;
    }


    public void removeTheme(PictureColorTheme theme) {
        if (themes != null) {
            // The list index becomes an adapter position by adding one, so index 2 removes row 3;
            // a theme not in the list is ignored.
            int index = themes.indexOf(theme);
            if (index >= 0) {
                themes.remove(index);
                notifyItemRemoved(index + 1);
            }
        }
    }

    public void setThemes(List<PictureColorTheme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    public void setSelectedTheme(PictureColorTheme theme) {
        // Compared by reference, so setting the same object again sends no update; the range
        // starts after the add row, so 3 themes refresh positions 1 to 3 with an "updateState"
        // payload.
        if (selectedTheme != theme) {
            selectedTheme = theme;
            int itemCount = getItemCount();
            if (itemCount > 1) {
                notifyItemRangeChanged(1, itemCount - 1, "updateState");
            }
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add row needs no data, so only theme rows are bound.
        if (holder.getItemViewType() == 1) {
            ((ThemeViewHolder) holder).bind(themes.get(position - 1));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Any payload on a theme row only refreshes its check mark; otherwise the default path
        // runs the full two-argument bind.
        if (holder.getItemViewType() == 1 && !payloads.isEmpty()) {
            ((ThemeViewHolder) holder).refreshCheck();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ? new AddThemeViewHolder(activity.getLayoutInflater().inflate(R.layout.activity_theme_item_add, parent, false)) :
                new ThemeViewHolder(activity.getLayoutInflater().inflate(R.layout.activity_theme_item, parent, false));
    }


    private class ThemeViewHolder extends BaseRecycleHolder implements ThemeListener, View.OnClickListener, View.OnLongClickListener, DownloadListener {
        PictureColorTheme theme;
        ImageView imageView;
        ImageView checkView;
        DownloadProgressView progressView;

        ThemeViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.theme_image);
            checkView = (ImageView) itemView.findViewById(R.id.theme_check);
            progressView = (DownloadProgressView) itemView.findViewById(R.id.theme_progress);
            imageView.setOnLongClickListener(this);
            imageView.setOnClickListener(this);
            progressView.setOnClickListener(this);
        }

        private String resolveImagePath(PictureColorTheme theme) {
            String path = theme.getThumbPath();
            // The thumbnail path falls back to the full picture path when empty or the literal
            // text "null".
            if (TextUtils.isEmpty(path) || "null".equals(path)) {
                path = theme.getPicturePath();
            }
            if (path != null) {
                // Web addresses map to their download key, and relative paths become asset paths,
                // so "skin/a.jpg" turns into "/android_asset/skin/a.jpg"; absolute paths and null
                // pass through.
                if (path.startsWith("http")) {
                    path = DownloadHelper.getKey(path);
                } else if (!path.startsWith("/")) {
                    path = "/android_asset/" + path;
                }
            }
            return path;
        }

        @Override
        public void onProgress(String s, long progress, long total) {
            // Callbacks carry a picture path; a recycled holder now showing another theme ignores
            // those for other paths.
            if (ObjectUtils.equals(s, theme.getPicturePath())) {
                progressView.setState(2);
                // Progress is passed as a fraction, so 512 of 2048 gives 0.25.
                progressView.setProgress((float) progress / total);
            }
        }

        @Override
        public void onStart(String s) {
            if (ObjectUtils.equals(s, theme.getPicturePath())) {
                progressView.setState(2);
                progressView.setProgress(0f);
            }
        }

        @Override
        public void onFinish(String s, int code) {
            if (ObjectUtils.equals(s, theme.getPicturePath())) {
                // Code 0 ends in state 3 with a success toast, code 1 returns to state 0 with a
                // failure toast, and any other code returns to state 0 and shows the update
                // dialog.
                if (code == 0) {
                    progressView.setState(3);
                    ToastUtils.show(activity, R.string.download_succeed);
                } else if (code == 1) {
                    progressView.setState(0);
                    ToastUtils.show(activity, R.string.download_failed);
                } else {
                    progressView.setState(0);
                    MusicUtils.showUpdateDialog(activity);
                }
            }
        }

        void bind(PictureColorTheme pictureColorTheme) {
            theme = pictureColorTheme;
            // Passes this holder as listener so its applyTheme can style the element marked
            // "themeOverlay".
            ThemeManager.getInstance().applyTheme(itemView, pictureColorTheme, this);
            ViewUtils.setGone(checkView, !ObjectUtils.equals(pictureColorTheme, selectedTheme));
            loadThemeImage(imageView, pictureColorTheme, DensityUtils.dp2px(activity, 4.0F));
            // Source 2 themes take their state from the downloader and listen for its callbacks;
            // all others are shown in state 3, which onClick treats as downloaded.
            if (theme.getPictureFrom() == 2) {
                progressView.setState(DownloadHelper.getDownloadState(theme.getPicturePath()));
                DownloadManager.attachListener(pictureColorTheme.getPicturePath(), this);
            } else {
                progressView.setState(3);
            }
        }


        public void loadThemeImage(ImageView imageView, PictureColorTheme colorTheme, int i) {
            if (colorTheme instanceof GradientColorTheme) {
                GradientColorTheme gradientColorTheme = (GradientColorTheme) colorTheme;
                // Gradient themes are drawn directly, top colour to bottom colour from top right
                // to bottom left, with the given corner radius; other themes use a bundled
                // thumbnail when set, else a rounded image of the resolved path with a
                // placeholder.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{gradientColorTheme.getTopColor(), gradientColorTheme.getBottomColor()});
                gradientDrawable.setCornerRadius((float) i);
                ImageLoader.loadDrawable(imageView, gradientDrawable);
            } else if (colorTheme.getThumbRes() != 0) {
                ImageLoader.loadResource(this.imageView, colorTheme.getThumbRes());
            } else {
                ImageLoader.loadRoundedImage(imageView, resolveImagePath(colorTheme), i, R.drawable.default_pic_v);
            }
        }

        public void refreshCheck() {
            ViewUtils.setGone(checkView, !ObjectUtils.equals(theme, selectedTheme));
        }

        public void onClick(View v) {
            if (v == imageView) {
                boolean downloaded = progressView.getState() == 3;
                // Whether the theme is current is read from the check mark's visibility, so
                // tapping the current theme again does nothing.
                boolean checked = checkView.getVisibility() == View.VISIBLE;
                if (downloaded && !checked) {
                    ((ActivityTheme) activity).applyThemeInBackground(theme);
                }
            } else if (v == progressView && progressView.getState() == 0) {
                // The progress view starts a download only from state 0, moving to state 1 until
                // onStart or onProgress reports.
                progressView.setState(1);
                DownloadHelper.downloadAppUpdate(theme.getPicturePath(), this);
            }
        }

        public boolean onLongClick(View v) {
            // Returning true consumes the long press for themes with source 1; others let it
            // through.
            if (theme.getPictureFrom() == 1) {
                SkinMenuDialog.newInstance(theme).show(activity.getSupportFragmentManager(), (String) null);
                return true;
            }
            return false;
        }

        @Override
        public boolean applyTheme(Theme theme, Object target, View view) {
            // Only the overlay element is styled here: a 4 dp rounded panel-colour fill under a
            // 1.5 dp stroke in the pressed colour, with the image tinted the same colour; the view
            // is cast, so that element must be an ImageView.
            if ("themeOverlay".equals(target)) {
                int dp = DensityUtils.dp2px(activity, 4.0f);
                int dp4 = DensityUtils.dp2px(activity, 1.5f);
                int thumbCheckColor = theme.getPressedColor();
                Drawable normalDrawable = DrawableUtils.createRoundRect(dp, theme.getPanelColor());
                Drawable stateDrawable = DrawableUtils.createStrokeDrawable(dp, dp4, thumbCheckColor, 0);
                Drawable imageDrawable = new LayerDrawable(new Drawable[]{normalDrawable, stateDrawable});
                ViewUtils.setBackground(view, imageDrawable);
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(thumbCheckColor));
                return true;
            }
            return false;
        }
    }

    private class AddThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AddThemeViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void onClick(View v) {
            try {
                // Asks for any image from shared media storage; the result returns to the activity
                // with request code 1.
                Intent intent = new Intent("android.intent.action.PICK", (Uri) null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, 1);
            } catch (Exception e) {
                // A failure to launch, such as no app able to pick images, shows a toast and is
                // logged only in debug builds.
                ToastUtils.show(activity, R.string.failed);
                if (Logger.DEBUG) {
                    Logger.error("AddHolder", e);
                }
            }
        }
    }
}
