/*
 * Keeps a ViewPager of album-art pages in step with the player. The page list comes from
 * AudioController and follows the audio mode's order array when its shuffle flag is on.
 * PlayPagerAdapter recycles pages, and each PlayPagerItem binds one music to a rotating image, a
 * visualizer EffectView and a lyric view. Player events such as setCurrentMusic, setRotating,
 * setCurrentTime and onVisualizerData go to the page whose music equals currentMusic. A user swipe
 * goes the other way: onPageSelected asks AudioController to play that page. The pages stay empty
 * until setMusicList or reloadMusics fills the list.
 */
package com.prisario.music.activity.ui;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.AlbumPaletteHelper;
import com.prisario.music.model.image.palette.PaletteBitmap;
import com.prisario.music.model.lrc.LrcManager;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.MusicUtil;
import com.prisario.music.view.RotationalView;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.viewpager.ViewPager;
import com.prisario.music.view.viewpager.transformer.PageTransformer;
import com.lb.library.CollectionUtils;

import app.adapter.RecyclablePagerAdapter;
import app.adapter.RecyclablePagerAdapter.PageHolder;
import app.music.util.MusicPreferences;
import app.music.util.MusicUtils;

import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class PlayPager implements ViewPager.OnPageChangeListener {
    private BaseActivity activity;
    private Music currentMusic;
    private ViewPager pager;
    private PlayPagerAdapter adapter;
    private View.OnClickListener clickListener;
    /**
     * Holds the audio mode's shuffle flag and decides whether musics follows the play order.
     */
    private boolean effectEnabled;
    /**
     * The list the pages show. After setMusicList it always has at least one entry.
     */
    private final ArrayList<Music> musics = new ArrayList<>();
    /**
     * The visual effect type, or -1 when effects are turned off in preferences.
     */
    private int effectIndex;
    /**
     * The page transformer; it is also used to reset page transforms after a jump.
     */
    private PageTransformer viewPool;

    public PlayPager(BaseActivity activity, ViewPager pager, View.OnClickListener clickListener) {
        this.activity = activity;
        this.pager = pager;
        this.clickListener = clickListener;
        effectEnabled = AudioController.getInstance().getAudioMode().isShuffle();
        currentMusic = AudioController.getInstance().getCurrentMusic();
        effectIndex = MusicPreferences.getInstance().isEffectEnable() ? MusicPreferences.getInstance().getEffectType() : -1;
        viewPool = MusicUtils.createCurrentPageAdapter();
        pager.setPageTransformer(true, viewPool);
        adapter = new PlayPagerAdapter(activity.getLayoutInflater());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
    }

    /**
     * Returns 0 when the music is not found, so an unknown music shows the first page.
     */
    private int findPosition(Music music) {
        for (int i = 0; i < musics.size(); i++) {
            if (MusicUtil.isSameMusic(musics.get(i), music)) {
                return i;
            }
        }
        return 0;
    }

    private void syncCurrentPage() {
        int position = AudioController.getInstance().getCurrentIndex();
        // An invalid position, or one that shows another music, is searched again
        if (position < 0 || position >= musics.size() || !musics.get(position).equals(currentMusic)) {
            position = findPosition(currentMusic);
        }
        // Jumps without animation, then passes each active page to the transformer's resetPage.
        pager.setCurrentItem(position, false);
        List<PageHolder> pageHolders = adapter.getActiveViews();
        for (PageHolder view : pageHolders) {
            viewPool.resetPage(view.view);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position, boolean byUser) {
        // Only selections flagged byUser are forwarded, and a position outside the list is
        // ignored.
        if (byUser) {
            if (!CollectionUtils.isOutOfBounds(musics, position)) {
                AudioController.getInstance().setMusicInList(null, musics.get(position));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Pages are rebound only when the effect index changes; each active page is rebuilt with the
     * music it already holds.
     */
    public void refreshEffect() {
        int newEffectIndex = MusicPreferences.getInstance().isEffectEnable()
                ? MusicPreferences.getInstance().getEffectType() : -1;
        if (newEffectIndex != effectIndex) {
            effectIndex = newEffectIndex;
            List<PageHolder> pageHolders = adapter.getActiveViews();
            for (PageHolder view : pageHolders) {
                PlayPagerItem item = (PlayPagerItem) view;
                item.bindMusic(item.music);
            }
        }
    }

    /**
     * Only the first active page showing the current music gets the data, because the loop stops
     * there.
     */
    public void onVisualizerData(byte[] data) {
        List<PageHolder> views = adapter.getActiveViews();
        for (PageHolder view : views) {
            PlayPagerItem item = (PlayPagerItem) view;
            if (currentMusic.equals(item.music)) {
                item.effectView.setVisualizerData(data);
                break;
            }
        }
    }

    /**
     * The playing position, shown by the lyrics of the current music's page.
     */
    public void setCurrentTime(int time) {
        List<PageHolder> views = adapter.getActiveViews();
        for (PageHolder view : views) {
            PlayPagerItem item = (PlayPagerItem) view;
            if (currentMusic.equals(item.music)) {
                item.lyricView.setCurrentTime(time);
            }
        }
    }

    /**
     * Only pages that are active now are restyled.
     */
    public void updateTextStyle(int textSize, int textColor) {
        List<PageHolder> holders = adapter.getActiveViews();
        for (PageHolder view : holders) {
            ((PlayPagerItem) view).setTextStyle(textSize, textColor);
        }
    }

    /**
     * The list is reloaded only when the shuffle flag flips, because that changes the page order.
     */
    public void checkEffectChanged() {
        boolean newEffect = AudioController.getInstance().getAudioMode().isShuffle();
        if (effectEnabled != newEffect) {
            effectEnabled = newEffect;
            reloadMusics();
        }
    }

    /**
     * Null is ignored. The pager first moves to the new music's page, then every active page is
     * rebound, so play state and rotation follow the new current music.
     */
    public void setCurrentMusic(Music music) {
        if (music != null) {
            currentMusic = music;
            syncCurrentPage();
            adapter.refreshAll();
        }
    }

    public void reloadMusics() {
        setMusicList(AudioController.getInstance().getMusicList(false));
    }

    /**
     * With shuffle on, the order array maps each pager position to an index in musicList; for
     * example, order {2,0,1} over A, B, C gives C, A, B. Indexes past the end of the list are
     * skipped. An empty result gets one unknown placeholder, so the pager never has zero pages.
     */
    public void setMusicList(List<Music> musicList) {
        musics.clear();
        if (effectEnabled) {
            int[] models = AudioController.getInstance().getAudioMode().getOrder();
            for (int index : models) {
                if (index < musicList.size()) {
                    musics.add(musicList.get(index));
                }
            }
        } else {
            musics.addAll(musicList);
        }
        if (musics.isEmpty()) {
            musics.add(Music.createUnknown());
        }
        if (adapter != null) {
            // The adapter is notified before syncing, so the pager knows the new count when
            // setCurrentItem runs.
            adapter.notifyDataSetChanged();
            syncCurrentPage();
            adapter.refreshAll();
        }
    }

    /**
     * Recycles page views. The lyric size and color are read from preferences once, here, and
     * given to each new page.
     */
    private class PlayPagerAdapter extends RecyclablePagerAdapter {

        private LayoutInflater inflater;
        private int textSize;
        private int textColor;

        PlayPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            textSize = MusicPreferences.getInstance().getLyricTextSize();
            textColor = MusicPreferences.getInstance().getLyricColor();
        }

        @Override
        public int getCount() {
            return musics.size();
        }

        /**
         * A page is stale when the music now at its position no longer equals the one it was bound
         * to.
         */
        @Override
        public boolean isPageStale(PageHolder pageHolder) {
            PlayPagerItem item = (PlayPagerItem) pageHolder;
            return !musics.get(pageHolder.getPosition()).equals(item.music);
        }

        @Override
        public void configurePage(PageHolder pageHolder) {
            Music music = musics.get(pageHolder.getPosition());
            PlayPagerItem holder = (PlayPagerItem) pageHolder;
            holder.bindMusic(music);
        }

        @Override
        public PageHolder createPage(int viewType) {
            // Inflated without a parent; the pager adds the view itself.
            return new PlayPagerItem(inflater.inflate(R.layout.fragment_play_music_pager_item, null));
        }

        /**
         * Rebinds every active page with the music now at its position.
         */
        public void refreshAll() {
            List<PageHolder> pageHolders = getActiveViews();
            for (PageHolder pageHolder : pageHolders) {
                PlayPagerItem holder = (PlayPagerItem) pageHolder;
                holder.bindMusic(musics.get(pageHolder.getPosition()));
            }
        }
    }

    /**
     * One page. It holds the music it shows, and a click anywhere on the page goes to the listener
     * passed to PlayPager.
     */
    private class PlayPagerItem extends PageHolder implements View.OnClickListener {
        public Music music;
        private RotationalView rotationalView;
        private LyricView lyricView;
        private EffectView effectView;

        PlayPagerItem(View view) {
            super(view);
            rotationalView = view.findViewById(R.id.music_play_pager_item_image);
            effectView = view.findViewById(R.id.music_play_pager_item_effectView);
            lyricView = view.findViewById(R.id.music_play_pager_item_lrc);
            lyricView.setTextSize(adapter.textSize);
            lyricView.setCurrentTextColor(adapter.textColor);
            view.findViewById(R.id.item_play_pager).setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(view);
        }

        void bindMusic(Music music) {
            // Read from LrcSearcher's cache once loaded, so rebinding is cheap.
            LrcManager.loadLyric(lyricView, music);
            this.music = music;
            // Only the page showing the current music can rotate or animate, and only while the
            // player is playing.
            boolean isPlaying = currentMusic.equals(music) && AudioController.getInstance().isPlaying();
            rotationalView.setEffectMode(effectIndex != -1);
            rotationalView.setRotateEnabled(isPlaying);
            effectView.setEnabledDefaultColor(false);
            effectView.setEffectDrawable(effectIndex);
            effectView.setPlayState(isPlaying);
            // onLoadStarted reuses the failure path, so the default circle shows while the art
            // loads. The circle differs when an effect is on. If the art loads, it replaces the
            // circle and turns on the shadow, and the palette color drives the effect view.
            AlbumPaletteHelper.loadPalette(activity, music, new ViewTarget<RotationalView, PaletteBitmap>(rotationalView) {
                @Override
                public void onLoadFailed(Drawable placeholder) {
                    super.onLoadFailed(placeholder);
                    rotationalView.setImageDrawable(effectIndex == -1 ? R.drawable.th_music_large_circle :
                            R.drawable.th_music_large_circle_2);
                    effectView.setEnabledDefaultColor(true);
                    effectView.setEffectDrawable(effectIndex);
                    rotationalView.setShowShadow(false);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    super.onLoadStarted(drawable);
                    onLoadFailed(null);
                }

                @Override
                public void onResourceReady(PaletteBitmap resource, Transition<? super PaletteBitmap> transition) {
                    rotationalView.setImageDrawable(new BitmapDrawable(rotationalView.getResources(),
                            resource.getBitmap()));
                    effectView.setEnabledDefaultColor(false);
                    rotationalView.setShowShadow(true);
                    effectView.setColor(resource.getColor());
                }
            });
        }

        public void setTextStyle(int textSize, int textColor) {
            lyricView.setTextSize(textSize);
            lyricView.setCurrentTextColor(textColor);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }

    /**
     * The current music's page follows isPlaying. Every other page is stopped and its rotation
     * animation restarted.
     */
    public void setRotating(boolean isPlaying) {
        List<PageHolder> views = adapter.getActiveViews();
        for (PageHolder view : views) {
            PlayPagerItem item = (PlayPagerItem) view;
            if (currentMusic.equals(item.music)) {
                item.rotationalView.setRotateEnabled(isPlaying);
                item.effectView.setPlayState(isPlaying);
            } else {
                item.rotationalView.setRotateEnabled(false);
                item.rotationalView.restartAnimation();
                item.effectView.setPlayState(false);
            }
        }
    }
}
