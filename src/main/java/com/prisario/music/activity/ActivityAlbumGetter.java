/*
 * Lets the user pick a cover picture for the album held in DataHolder under "AlbumData" from web
 * image search results. initView closes the screen when no album is held. Otherwise it shows a
 * progress dialog and starts a background thread that builds a search URL from the album title and
 * artist, downloads the result page and parses picture URLs from it. The result is posted back to
 * the UI thread, which dismisses the dialog and shows either a failure toast or a grid of
 * pictures. Tapping a picture passes its URL with the album to AlbumPaletteHelper and goes back.
 */
package com.prisario.music.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.music.util.ToolbarUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.image.GoogleImageSearch;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.ImageSearchProvider;
import com.prisario.music.model.image.palette.AlbumPaletteHelper;
import com.lb.library.DataHolder;
import com.lb.library.IoUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.progress.ProgressHelper;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ActivityAlbumGetter extends BaseActivity implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private PictureAdapter adapter;
    private AlbumData albumData;

    /**
     * Both the description link and the background search get a provider from here, and both build
     * their URL from the same title and artist.
     */
    private ImageSearchProvider createAlbumSource() {
        return new GoogleImageSearch();
    }

    /**
     * Returns null when the device is offline, when the final response code is not 200, or when
     * any exception is thrown, so callers treat null as failure; any list returned comes from the
     * provider's parser and may be empty.
     */
    private List<String> fetchPictureUrls(String songName, String artist, ImageSearchProvider dataSource) {
        if (!NetworkUtils.isConnected(this)) {
            return null;
        }
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(dataSource.buildSearchUrl(songName, artist));
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 5000 ms, which ends in an exception that is
            // caught below and turned into a null result.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.connect();
            int code = urlConnection.getResponseCode();
            // Follow a single temporary redirect
            if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
                String location = urlConnection.getHeaderField("Location");
                // The first connection is closed before the variable is reassigned, because the
                // finally block only disconnects whichever connection the variable holds last.
                urlConnection.disconnect();
                urlConnection = (HttpURLConnection) new URL(location).openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);
                urlConnection.connect();
                // Only one hop is followed: a second 302 leaves code at 302, which fails the check
                // below and yields null.
                code = urlConnection.getResponseCode();
            }

            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                String content = IoUtils.readText(inputStream);
                return dataSource.parseImageUrls(content);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    /**
     * Turns the second resource string into a link to the same search URL the thread queries; for
     * example, if des1 has 10 chars and des2 has 5, the span covers indexes 10 to 15.
     */
    private CharSequence buildDescription() {
        String des1 = getString(R.string.net_picture_description_1);
        String des2 = getString(R.string.net_picture_description_2);
        SpannableString ss = new SpannableString(des1 + des2);
        ImageSearchProvider source = createAlbumSource();
        ss.setSpan(new URLSpan(source.buildSearchUrl(albumData.title, albumData.artist)), des1.length(), (des1 + des2).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.album_from_net);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarUtils.autoSizeTitle(toolbar);

        // Without album data there is nothing to search for, so the activity closes before the
        // grid, the dialog or the thread are set up.
        albumData = (AlbumData) DataHolder.get("AlbumData", false);
        if (albumData == null) {
            finish();
            return;
        }

        gridView = findViewById(R.id.grid);
        // Four columns in portrait and six otherwise; onConfigurationChanged applies the same rule
        // when the device rotates.
        gridView.setNumColumns(ScreenUtils.isPortrait(this) ? 4 : 6);
        gridView.setOnItemClickListener(this);

        TextView textView = findViewById(R.id.album_getter_description);
        textView.setText(buildDescription());
        // The URLSpan only responds to taps when the text view has LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        ProgressHelper.Builder builder = ProgressHelper.Builder.create(this);
        builder.message = getString(R.string.searching);
        builder.cancelable = true;
        builder.canceledOnTouchOutside = true;
        builder.showPercent = false;
        // Back pressed while the dialog shows is handed to the activity's onBackPressed and
        // consumed; other keys fall through to the dialog.
        builder.onKeyListener = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        };
        ProgressHelper.show(this, builder);

        final TextView emptyText = findViewById(R.id.empty_text);
        // The network call runs off the main thread, and gridView.post brings the result back to
        // the UI thread, where the views may be changed.
        new Thread() {
            @Override
            public void run() {
                final ImageSearchProvider source = createAlbumSource();
                final List<String> list = fetchPictureUrls(albumData.title, albumData.artist, source);
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.dismissAll();
                        if (list == null) {
                            ToastUtils.show(ActivityAlbumGetter.this, R.string.get_net_data_failed);
                        } else {
                            adapter = new PictureAdapter(list, getLayoutInflater());
                            gridView.setAdapter(adapter);
                        }
                        // The empty text shows both after a failure, when adapter is still null,
                        // and after a search that found zero pictures.
                        emptyText.setVisibility(adapter == null || adapter.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });

            }
        }.start();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_getter;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gridView != null) {
            // Reads the orientation from the new configuration, so the column count matches the
            // orientation the device is switching to.
            gridView.setNumColumns(ScreenUtils.isLandscape(newConfig) ? 6 : 4);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the searching dialog if the screen goes away before the search has finished.
        DialogHelper.dismissAll();
        super.onDestroy();
    }

    /**
     * Grid adapter over the picture URL strings; each cell is the root view of item_album_getter,
     * cast to ImageView.
     */
    private class PictureAdapter extends BaseAdapter {

        private List<String> items;
        private LayoutInflater inflater;

        PictureAdapter(List<String> items, LayoutInflater inflater) {
            this.items = items;
            this.inflater = inflater;

        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; only new cells are inflated, and each one is given the
            // URL for its position plus the music icon drawable.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.item_album_getter, parent, false);
            ImageLoader.loadImageUrl((ImageView) convertView, getItem(position), R.drawable.vector_icon_music);
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the adapter's URL list directly.
        String item = adapter.getItem(position);
        AlbumPaletteHelper.applyAlbumPicture(albumData, item);
        onBackPressed();
    }
}
