/*
 * Displays search results as collapsible sections in a RecyclerView. setSections stores every
 * section, and filter runs each section's keyword filter and keeps only sections with matches in
 * filteredSections, which the base class maps onto flat positions. Header rows toggle a section's
 * expanded flag and announce the added or removed rows. Item rows show a song or a set with the
 * keyword highlighted and pass clicks to the listener. The last keyword is kept so that
 * setSections and highlightKeyword reuse it.
 */
package app.search;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.MusicIcons;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.MusicUtil;
import com.prisario.music.model.player.module.QualityLogoSetting;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SelectBox;
import com.lb.library.CollectionUtils;
import com.lb.library.TimeUtils;
import com.lb.library.ViewUtils;

import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends SectionedRecyclerAdapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * All sections as given to setSections, including those with no matches for the current
     * keyword.
     */
    private List<SearchSection> items;
    /**
     * Sections from items that have at least one visible item, in the same order; every section
     * index used in binding and position mapping refers to this list.
     */
    private final List<SearchSection> filteredSections;
    private OnItemClickListener itemClickListener;
    /**
     * Keyword from the last filter call; it stays null until then, which shows every item.
     */
    private String keyword;

    public SearchAdapter(Activity activity) {
        inflater = activity.getLayoutInflater();
        filteredSections = new ArrayList<>();
    }

    /**
     * Clears the position cache first so offsets reflect the new expanded flag, then announces the
     * section's visible rows right after its header. Example: if section 0 is expanded with 3
     * items, section 1's header sits at 4 and its items start at 5. The visible count is used
     * rather than getSectionItemCount because a collapsed section reports zero there.
     */
    private void notifySectionChanged(int sectionIndex, boolean isShow) {
        clearCache();
        int sectionCount = filteredSections.get(sectionIndex).getVisibleCount();
        if (sectionCount > 0) {
            int sectionStart = getFlatPosition(sectionIndex) + 1;
            if (isShow) {
                notifyItemRangeInserted(sectionStart, sectionCount);
            } else {
                notifyItemRangeRemoved(sectionStart, sectionCount);
            }
        }
    }

    @Override
    public int getSectionItemCount(int i) {
        // A collapsed section contributes only its header row.
        return filteredSections.get(i).isExpanded() ? filteredSections.get(i).getVisibleCount() : 0;
    }

    @Override
    public int getSectionCount() {
        return CollectionUtils.size(filteredSections);
    }

    @Override
    public void bindItemView(RecyclerView.ViewHolder holder, int section, int position, List<Object> payloads) {
        ThemeManager.getInstance().applyTheme(holder.itemView);
        MusicViewHolder itemHolder = (MusicViewHolder) holder;
        SearchSection searchSection = filteredSections.get(section);
        // A payload bind only refreshes the play indicator and duration, leaving text and cover as
        // they were.
        if (CollectionUtils.size(payloads) > 0) {
            itemHolder.updatePlayState();
        } else {
            itemHolder.bind(searchSection, searchSection.getVisibleItem(position), section, position);
        }
    }

    @Override
    public void bindHeaderView(RecyclerView.ViewHolder holder, int section, List<Object> payloads) {
        ThemeManager.getInstance().applyTheme(holder.itemView);
        SectionHeaderHolder headerHolder = (SectionHeaderHolder) holder;
        // Payload binds leave the header untouched.
        if (CollectionUtils.size(payloads) <= 0) {
            headerHolder.bind(filteredSections.get(section), section);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new MusicViewHolder(inflater.inflate(R.layout.item_activity_search, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new SectionHeaderHolder(inflater.inflate(R.layout.item_activity_search_head, parent, false));
    }

    public List<SearchSection> getSections() {
        return items;
    }

    /**
     * Highlights only the first occurrence, found by lowercasing the text while the keyword is
     * used as stored. Example: "Hello World" with "wor" colors offsets 6 to 9 in the current theme
     * color. Empty text, an empty keyword or no match returns the text unchanged.
     */
    public CharSequence highlightKeyword(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        int start = text.toLowerCase().indexOf(keyword);
        if (start == -1) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getCurrentTheme().getThemeColor()), start, start + keyword.length(),
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Reapplies the stored keyword so new sections appear already filtered.
     */
    public void setSections(List<SearchSection> sections) {
        this.items = sections;
        filter(keyword);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Each SearchSection's visible list is rebuilt in place, and sections left without matches are
     * dropped together with their headers; refreshSections then clears cached positions and
     * redraws everything.
     */
    public void filter(String keyword) {
        this.keyword = keyword;
        filteredSections.clear();
        if (this.items != null) {
            for (SearchSection item : this.items) {
                item.filter(this.keyword);
                if (item.getVisibleCount() > 0) {
                    filteredSections.add(item);
                }
            }
        }
        refreshSections();
    }

    /**
     * One row layout serves both songs and sets; isMusicItem chooses which cast and cover loader
     * to use.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView albumView, qualityView, menuView;
        private TextView titleView, artistView, durationView;
        private PlayStateView stateView;

        /**
         * Item from the last bind; the click and play-state code read it, so bind must run before
         * either.
         */
        private SearchItem musicItem;

        public MusicViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            qualityView = itemView.findViewById(R.id.music_item_quality_flag);
            durationView = itemView.findViewById(R.id.music_item_duration);
            menuView = itemView.findViewById(R.id.music_item_menu);
            stateView = itemView.findViewById(R.id.music_item_state);
            // The play indicator stays hidden until updatePlayState shows it for the current song.
            stateView.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
        }

        public void bind(SearchSection searchSection, SearchItem searchItem, int section, int position) {
            this.musicItem = searchItem;
            titleView.setText(highlightKeyword(searchItem.getName()));
            artistView.setText(highlightKeyword(searchItem.getDescription()));
            // In the shown implementations only MusicSearchItem reports true, so the cast in each
            // branch matches the item type.
            if (this.musicItem.isMusicItem()) {
                Music music = ((MusicSearchItem) this.musicItem).getMusic();
                ImageLoader.loadMusicCoverDefault(albumView, music);
                // The returned value is used as a drawable resource; zero, or the quality-logo
                // setting being off, hides the badge.
                int defaultPosition = MusicUtil.getDefaultPosition(music);
                boolean visible = QualityLogoSetting.isShowQualityLogo() && defaultPosition != 0;
                ViewUtils.setHidden(qualityView, !visible);
                if (visible) {
                    qualityView.setImageResource(defaultPosition);
                }
            } else {
                MusicSet musicSet = ((MusicSetSearchItem) this.musicItem).getMusicSet();
                // Sets never show a quality badge.
                ImageLoader.loadMusicSetCover(albumView, musicSet, MusicIcons.getTypeIcon(musicSet.getId()), false);
                ViewUtils.setHidden(qualityView, true);
            }
            updatePlayState();
        }

        /**
         * The current song shows the play indicator instead of its duration, other songs show
         * their formatted duration, and sets show neither.
         */
        public void updatePlayState() {
            if (this.musicItem.isMusicItem()) {
                Music music = ((MusicSearchItem) this.musicItem).getMusic();
                if (!music.equals(AudioController.getInstance().getCurrentMusic())) {
                    stateView.setVisibility(View.GONE);
                    durationView.setVisibility(View.VISIBLE);
                    durationView.setText(TimeUtils.formatDuration(music.getDuration()));
                    return;
                }
                stateView.setVisibility(View.VISIBLE);
            } else {
                stateView.setVisibility(View.GONE);
            }
            durationView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Row and menu button report the same item, so the listener tells them apart by the
            // view passed in.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, musicItem);
            }
        }
    }

    /**
     * Keeps the bound section and its index in filteredSections so a toggle can announce the right
     * rows.
     */
    private class SectionHeaderHolder extends RecyclerView.ViewHolder implements SelectBox.OnSelectChangedListener {

        private SelectBox selectBox;
        private SearchSection section;
        private int position;
        private TextView titleView;

        public SectionHeaderHolder(View itemView) {
            super(itemView);
            selectBox = itemView.findViewById(R.id.music_item_expanded);
            titleView = itemView.findViewById(R.id.music_item_title);
            selectBox.setOnSelectChangedListener(this);
            // Clicking anywhere on the header toggles the box as if the box itself were clicked.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBox.onClick(selectBox);
                }
            });
        }

        @Override
        public void onSelectChanged(SelectBox selectBox, boolean isClick, boolean show) {
            // Only click-driven changes update the section; position is the index captured at bind
            // time.
            if (isClick) {
                section.setExpanded(show);
                notifySectionChanged(position, section.isExpanded());
            }
        }

        /**
         * An empty section gets a disabled, unselected box. The section index goes to
         * TextView.setText(int), so it is read as a string resource ID.
         */
        public void bind(SearchSection searchSection, int section) {
            this.section = searchSection;
            this.position = section;
            boolean hasItem = searchSection.getVisibleCount() > 0;
            this.selectBox.setSelected(hasItem && searchSection.isExpanded());
            this.titleView.setText(searchSection.getIndex());
            this.selectBox.setEnabled(hasItem);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, SearchItem item);
    }
}
