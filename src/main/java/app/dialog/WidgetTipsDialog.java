/*
 * Shows a paged walkthrough of four widget tips: an image per page, a caption, left and right
 * arrows and a row of dot indicators. onCreateView builds the tips, gives a copy to
 * TipPagerAdapter and adds one dot per tip. onPageSelected then syncs the dots, caption and arrow
 * states to the page shown, and is called once by hand for page 0. The root is a SquareFrameLayout
 * whose ratio is set from the orientation at creation and again on each configuration change.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.dialog.DialogHelper;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetTipsDialog extends BaseDialogFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private SquareFrameLayout squareLayout;
    private TextView tipsText;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ViewPager pager;
    private List<TipItem> tips;
    private LinearLayout indicatorLayout;

    /**
     * Does nothing before the root is assigned; landscape uses the smaller ratio and portrait the
     * larger, with the first argument 0 in both cases.
     */
    private void updateSquareRatio(Configuration newConfig) {
        if (squareLayout != null) {
            SquareUtil.SquareSize im = SquareUtil.create(0,
                    ScreenUtils.isLandscape(newConfig) ? 0.5625f : 1.56f);
            squareLayout.setSquare(im);
        }
    }

    @Override
    public void onClick(View v) {
        int index;
        switch (v.getId()) {
            case R.id.dialog_widget_left:
                index = pager.getCurrentItem() - 1;
                // Left on page 0 and right on the last page are ignored, so clicks never move the
                // pager past either end.
                if (index < 0) return;
                pager.setCurrentItem(index);
                break;
            case R.id.dialog_widget_right:
                index = pager.getCurrentItem() + 1;
                if (index < tips.size()) {
                    pager.setCurrentItem(index);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the ratio so rotating while the dialog is open switches between the landscape
        // and portrait values.
        updateSquareRatio(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_widget, container, false);
        // The layout root must be a SquareFrameLayout; updateSquareRatio relies on this field
        // being set before it is called on the next line.
        squareLayout = (SquareFrameLayout) view;
        updateSquareRatio(activity.getResources().getConfiguration());

        tipsText = (TextView) view.findViewById(R.id.tips);

        leftArrow = (ImageView) view.findViewById(R.id.dialog_widget_left);
        leftArrow.setOnClickListener(this);
        rightArrow = (ImageView) view.findViewById(R.id.dialog_widget_right);
        rightArrow.setOnClickListener(this);

        pager = (ViewPager) view.findViewById(R.id.dialog_widget_pager);
        pager.addOnPageChangeListener(this);
        // The adapter is attached while still empty; setTips below fills it and notifies the
        // pager.
        TipPagerAdapter adapter = new TipPagerAdapter();
        pager.setAdapter(adapter);

        tips = new ArrayList<TipItem>();
        tips.add(new TipItem(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        adapter.setTips(tips);

        indicatorLayout = (LinearLayout) view.findViewById(R.id.dialog_widget_indicator);
        // Dots are 6dp wide and high, spaced 10dp apart; the first gets no left margin, so the row
        // has no leading gap.
        int indicatorSize = DensityUtils.dp2px(activity, 6f);
        int indicatorMarginLeft = DensityUtils.dp2px(activity, 10f);
        for (int i = 0; i < tips.size(); i++) {
            AppCompatImageView imageView = new AppCompatImageView(activity);
            imageView.setImageResource(R.drawable.shape_indicator_circle);
            // Each dot's tint pairs the theme color and the text color by selected state, so
            // setSelected in onPageSelected is all that changes its color.
            ImageViewCompat.setImageTintList(imageView, ColorUtils.createSelectedColorList(ThemeManager.getInstance().getCurrentTheme().getThemeColor(), ThemeManager.getInstance().getCurrentTheme().getTextColor()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            if (i > 0) {
                params.leftMargin = indicatorMarginLeft;
            }
            indicatorLayout.addView(imageView, params);
        }
        // Called by hand so the first page's caption, dots and arrows are set as the dialog first
        // appears.
        onPageSelected(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Notifies DialogHelper for the host activity before the superclass destroys the view.
        DialogHelper.onDialogDestroyed(activity);
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the dot at position is selected; e.g. position 2 selects the third dot and shows
        // the third tip's caption.
        for (int i = 0; i < this.indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setSelected(i == position);
        }
        tipsText.setText(tips.get(position).titleRes);
        // With four tips, page 0 disables left and page 3 disables right; onClick checks the same
        // bounds again.
        leftArrow.setEnabled(position > 0);
        rightArrow.setEnabled(position < tips.size() - 1);
    }

    @Override
    public boolean applyTheme(Theme theme, Object skinTag, View view) {
        if ("dialogArrow".equals(skinTag)) {
            int textColor = theme.getTextColor();
            int bgColor = theme.getBackgroundColor();
            // Tints arrows tagged dialogArrow by enabled state from the background and text
            // colors, so an arrow disabled at an end looks different; other tags go to the
            // superclass.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createEnabledColorList(bgColor, textColor));
            return true;
        }
        return super.applyTheme(theme, skinTag, view);
    }

    private class TipPagerAdapter extends PagerAdapter {
        /**
         * Keeps its own list, filled by setTips, rather than sharing the dialog's tips list.
         */
        private final List<TipItem> tips = new ArrayList<TipItem>();

        public void setTips(List<TipItem> tips) {
            this.tips.clear();
            this.tips.addAll(tips);
            this.notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
        }

        @Override
        public int getCount() {
            return tips.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TipItem item = tips.get(position);
            // The page root is itself the ImageView showing the tip image; the caption lives
            // outside the pager in tipsText.
            View view = getLayoutInflater().inflate(R.layout.dialog_widget_item, container, false);
            ((ImageView) view).setImageResource(item.imageRes);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }
    }

    /**
     * Pairs a caption string resource with an image drawable resource for one page.
     */
    private class TipItem {
        private int titleRes;
        private int imageRes;

        public TipItem(int titleRes, int imageRes) {
            this.titleRes = titleRes;
            this.imageRes = imageRes;
        }
    }
}
