/*
 * Owns a header view that holds a horizontal RecyclerView of album cards. setData swaps the
 * adapter's list, refreshes it and sets the header's visibility. Each card shows its album's title
 * and cover and, when tapped, starts ActivityAlbumMusic for that album. The inner adapter and
 * holder are non-static so they can use the outer context.
 */
package com.prisario.music.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.CollectionUtils;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.MusicIcons;

import java.util.ArrayList;
import java.util.List;

import app.core.skin.theme.ThemeManager;
import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The header row of an artist's song list: the artist's albums side by side, each opening its own
 * song page; it hides itself while there are no albums.
 */
public class HeaderView {

    private final Context context;
    private final View view;
    private final AlbumAdapter adapter;

    public HeaderView(Context context) {
        this.context = context;
        // Inflated without a parent, so the next line supplies RecyclerView params: full width and
        // wrapping its content, as a row of the song list.
        view = LayoutInflater.from(context).inflate(R.layout.layout_header_view, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView list = view.findViewById(R.id.header_album_list);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        adapter = new AlbumAdapter();
        list.setAdapter(adapter);
        // Stays hidden until setData supplies at least one album.
        view.setVisibility(View.GONE);
    }

    /**
     * The header's view, placed by the song list as its first row.
     */
    public View getView() {
        return view;
    }

    /**
     * Shows the albums; null or none hides the header.
     */
    public void setData(List<MusicSet> albums) {
        // Null becomes an empty list so getItemCount never reads null. A non-null list is kept as
        // given, not copied, so the caller's later changes to it appear on the next refresh.
        adapter.albums = albums != null ? albums : new ArrayList<MusicSet>();
        adapter.notifyDataSetChanged();
        view.setVisibility(CollectionUtils.size(albums) > 0 ? View.VISIBLE : View.GONE);
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumHolder> {
        List<MusicSet> albums = new ArrayList<>();

        @Override
        public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumHolder(LayoutInflater.from(context).inflate(R.layout.item_header_album, parent, false));
        }

        @Override
        public void onBindViewHolder(AlbumHolder holder, int position) {
            // The theme is applied at each bind, not only at creation, so reused holders also get
            // the current theme.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            holder.bind(albums.get(position));
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }
    }

    private class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imageView;
        final TextView titleView;
        /**
         * The album last bound; a reused holder overwrites it, and onClick reads it to open the
         * right page.
         */
        MusicSet album;

        AlbumHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.music_item_image);
            titleView = itemView.findViewById(R.id.music_item_title);
            itemView.setOnClickListener(this);
        }

        void bind(MusicSet album) {
            this.album = album;
            titleView.setText(album.getName());
            ImageLoader.loadMusicSetCover(imageView, album, MusicIcons.getTypeIcon(-5), false);
        }

        @Override
        public void onClick(View v) {
            ActivityAlbumMusic.start(context, album, false);
        }
    }
}
