/*
 * Offers four ways to change an album entry's artwork: fetching it through ActivityAlbumGetter,
 * picking an image from the gallery, resetting it, or reusing a picture already stored for the
 * album name. createContentView reads the AlbumData argument and decides which options and whether
 * the apply-all row are shown. onClick stores the entry in DataHolder before acting, so the getter
 * screen and the static onActivityResult can read it back. The gallery branch starts a pick with
 * request code 10, and onActivityResult, given that result, resolves the image path and applies it
 * on BackgroundExecutor.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.ActivityAlbumGetter;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.image.palette.AlbumPaletteHelper;
import com.lb.library.AndroidUtil;
import com.lb.library.ColorUtils;
import com.lb.library.FileUtils;
import com.lb.library.Logger;
import com.lb.library.DataHolder;
import com.lb.library.ToastUtils;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;

/**
 * Lets the user pick artwork for an AlbumData entry. The entry is handed to the getter screen and
 * the gallery result through DataHolder under "AlbumData".
 */
public class AlbumArtworkDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Read from the arguments in createContentView; the apply-all toggle changes this same object,
     * and onClick hands it on through DataHolder.
     */
    private AlbumData albumData;
    /**
     * Set only when the apply-all row is shown, which is also the only case where its click
     * listener is registered.
     */
    private ImageView applyAllCheckbox;
    /**
     * Picture found for the album name under -5 in createContentView; onClick applies it as-is
     * when the matching option is clicked.
     */
    private String artworkPath;

    public static AlbumArtworkDialog newInstance(AlbumData album) {
        AlbumArtworkDialog dialog = new AlbumArtworkDialog();
        Bundle arguments = new Bundle();
        // Same key that createContentView reads back with getParcelable.
        arguments.putParcelable("AlbumData", album);
        dialog.setArguments(arguments);
        return dialog;
    }

    // handles the result of the gallery pick started with request code 10
    public static void onActivityResult(final Context context, int requestCode, int resultCode, final Intent data) {
        // -1 is Activity.RESULT_OK and 10 is the request code used by the gallery branch of
        // onClick, so other requests, a cancelled pick or a missing intent are ignored.
        if (requestCode != 10 || resultCode != -1 || data == null) {
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Reads back the entry that onClick stored before starting the pick; if nothing is
                // stored under the key, the result is dropped.
                AlbumData album = (AlbumData) DataHolder.get("AlbumData", true);
                if (album != null) {
                    // Turns the content Uri returned by the picker into a file path; a null path
                    // means the image could not be resolved, so the user gets a toast and nothing
                    // is applied.
                    String newPath = AlbumPaletteHelper.getImagePath(context, data.getData());
                    if (newPath == null) {
                        ToastUtils.show(context, R.string.skin_result_null);
                        return;
                    }
                    AlbumPaletteHelper.applyAlbumPicture(album, newPath);
                    if (Logger.DEBUG) {
                        Log.e("DialogManageArtwork", "run newPath:" + newPath);
                        Log.e("DialogManageArtwork", "run oldPath:" + album.path);
                    }
                    // delete the old picture when no other entry still uses it; queued behind the
                    // update above on the same single-thread executor, so the check sees it
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (album.path != null && !DatabaseManager.getInstance().hasAlbumPicture(album.path)) {
                                if (Logger.DEBUG) {
                                    Log.e("DialogManageArtwork", "run delete:" + album.path);
                                }
                                FileUtils.delete(new File(album.path));
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            albumData = getArguments().getParcelable("AlbumData");
        }

        View view = inflater.inflate(R.layout.dialog_manager_artwork, null);
        view.findViewById(R.id.album_from_net).setOnClickListener(this);
        view.findViewById(R.id.album_from_gallery).setOnClickListener(this);
        view.findViewById(R.id.album_from_reset).setOnClickListener(this);
        // Because of short-circuiting, artworkPath is only looked up when type is not 1. The
        // option is hidden for type 1, or when no picture is stored under -5 for this album name.
        if (albumData.type == 1 || (artworkPath = DatabaseManager.getInstance().getAlbumPicture(-5, albumData.name)) == null) {
            view.findViewById(R.id.album_from_album_artwork).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.album_from_album_artwork).setOnClickListener(this);
        }


        // The apply-all row is only offered for type 1 with set id -5, -4 or -8. Each of these
        // shows its own label.
        if (albumData.type == 1 && (albumData.id == -5 || albumData.id == -4 || albumData.id == -8)) {
            TextView textView = view.findViewById(R.id.album_apply_all_type);
            if (albumData.id == -5) {
                textView.setText(R.string.album_apply_all_album);
            } else if (albumData.id == -4) {
                textView.setText(R.string.album_apply_all_artist);
            } else if (albumData.id == -8) {
                textView.setText(R.string.album_apply_all_genre);
            }
            View applyAll = view.findViewById(R.id.album_apply_all);
            applyAll.setVisibility(View.VISIBLE);
            applyAll.setOnClickListener(this);
            applyAllCheckbox = view.findViewById(R.id.apply_all_checkbox);
            // Starts unchecked; onClick copies the checkbox state into albumData.applyToMusic.
            applyAllCheckbox.setSelected(false);
            return view;
        }
        View applyAll = view.findViewById(R.id.album_apply_all);
        applyAll.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.album_apply_all) {
            // Flips the checkbox look and mirrors it into the entry, so the choice travels with
            // albumData when another option is clicked; the dialog stays open.
            applyAllCheckbox.setSelected(!applyAllCheckbox.isSelected());
            albumData.applyToMusic = applyAllCheckbox.isSelected();
            return;
        }
        // Every other option closes the dialog and publishes the entry first, so the getter screen
        // and onActivityResult find it under the same key.
        dismiss();
        DataHolder.put("AlbumData", albumData);
        if (v.getId() == R.id.album_from_net) {
            AndroidUtil.start(activity, ActivityAlbumGetter.class);
        } else if (v.getId() == R.id.album_from_reset) {
            // Reset applies a null path to the entry.
            AlbumPaletteHelper.applyAlbumPicture(albumData, null);
        } else if (v.getId() == R.id.album_from_album_artwork) {
            AlbumPaletteHelper.applyAlbumPicture(albumData, artworkPath);

        } else if (v.getId() == R.id.album_from_gallery) {
            Intent intent = new Intent("android.intent.action.PICK", (Uri) null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Started from the host activity, so the result is delivered to the activity rather
            // than to this fragment; the static onActivityResult matches it by request code 10.
            activity.startActivityForResult(intent, 10);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogSelectBox".equals(tag)) {
            ImageView imageView = (ImageView) view;
            // The tint pairs the text colour at alpha 128 of 255, about half opacity, with the
            // theme colour.
            int color = androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getTextColor(), 128);
            ImageViewCompat.setImageTintList(imageView, ColorUtils.createColorStateList(color, theme.getThemeColor()));
            return true;
        }
        // Other tags fall back to the base dialog's theming.
        return super.applyTheme(theme, tag, view);
    }
}
