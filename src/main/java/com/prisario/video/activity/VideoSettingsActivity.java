/*
 * Shows the video settings screen and keeps its toggle switches and choice labels in step with the
 * stored values in `VideoPrefs`. `initViews` finds every row and switch, registers the activity as
 * the one click listener for all of them, and fills each label and switch state from the
 * preferences before the theme is applied. `onClick` flips a boolean preference and its switch, or
 * opens a dialog or another screen for the multi-choice rows. Toggles that change what the media
 * lists show also post on `EventBus`, after the new value is stored, so other screens can refresh.
 */
package com.prisario.video.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.mediaplayer.view.SettingScrollView;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.StatusBarUtils;
import com.lb.library.ViewUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeListener;
import app.core.skin.theme.ThemeManager;

import bus.EventBus;

import app.event.media.MediaListChangedEvent;
import app.video.util.VideoPrefs;

import video.dialog.PlaybackDisplayDialog;
import video.dialog.VideoDialogs;
import app.model.EmptyItem;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * One click listener handles every row and switch, telling them apart by view id in `onClick`. As
 * a `ThemeListener` it colours views tagged "dividerLine" itself.
 */
public class VideoSettingsActivity extends VideoBaseActivity implements View.OnClickListener, ThemeListener {
   /**
    * Nothing shown changes this from 0, so the scroll view always opens at the top.
    */
   private int scrollPosition = 0;
   private TextView screenSelectText;
   private TextView videoSizeSelectText;
   private TextView resumePlaySelectText;
   private SettingScrollView scrollView;
   /**
    * Each switch is an `ImageView` whose selected state mirrors one boolean preference; the
    * selected state is the only on/off display.
    */
   public ImageView showLastSwitch;
   public ImageView saveBrightnessSwitch;
   public ImageView markLastMediaSwitch;
   public ImageView scrollLastMediaSwitch;
   public ImageView rememberSubtitleSwitch;
   public ImageView rememberAspectRatioSwitch;
   public ImageView showSuffixSwitch;
   public ImageView doubleTapSwitch;
   public ImageView autoPlaySwitch;
   public ImageView resumeStatusSwitch;
   public ImageView recentPlayOnPageSwitch;

   @Override
   protected void initView(View view, Bundle bundle) {
      // The passed view and bundle are ignored; all lookups go through the activity's own
      // `findViewById`.
      this.initViews();
   }

   private void initViews() {
      StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
      Toolbar toolbar = findViewById(R.id.toolbar);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The toolbar's navigation icon behaves exactly like the system back action.
            VideoSettingsActivity.this.onBackPressed();
         }
      });
      this.scrollView = (SettingScrollView)this.findViewById(R.id.scroll_view);
      this.scrollView.scrollTo(0, this.scrollPosition);
      this.screenSelectText = this.findViewById(R.id.tv_settings_screen_select);
      this.videoSizeSelectText = this.findViewById(R.id.tv_settings_video_size_select);
      this.resumePlaySelectText = this.findViewById(R.id.tv_settings_resume_play_select);
      // These rows open a dialog or another screen rather than toggling a value, so they have no
      // switch field.
      this.findViewById(R.id.layout_settings_screen).setOnClickListener(this);
      this.findViewById(R.id.layout_settings_video_size).setOnClickListener(this);
      this.findViewById(R.id.layout_settings_display_in_playback).setOnClickListener(this);
      this.findViewById(R.id.layout_settings_filter_duplicate).setOnClickListener(this);
      this.findViewById(R.id.layout_resume_play_videos).setOnClickListener(this);
      this.showLastSwitch = this.findViewById(R.id.show_last_switch);
      this.saveBrightnessSwitch = this.findViewById(R.id.save_brightness_switch);
      this.markLastMediaSwitch = this.findViewById(R.id.mark_last_media_switch);
      this.scrollLastMediaSwitch = this.findViewById(R.id.scroll_last_media_switch);
      this.rememberSubtitleSwitch = this.findViewById(R.id.remember_subtitle_settings_switch);
      this.rememberAspectRatioSwitch = this.findViewById(R.id.remember_aspect_ratio_switch);
      this.showSuffixSwitch = this.findViewById(R.id.show_suffix_switch);
      this.doubleTapSwitch = this.findViewById(R.id.double_tap_switch);
      this.showLastSwitch.setOnClickListener(this);
      this.saveBrightnessSwitch.setOnClickListener(this);
      this.markLastMediaSwitch.setOnClickListener(this);
      this.scrollLastMediaSwitch.setOnClickListener(this);
      this.rememberSubtitleSwitch.setOnClickListener(this);
      this.rememberAspectRatioSwitch.setOnClickListener(this);
      this.showSuffixSwitch.setOnClickListener(this);
      this.doubleTapSwitch.setOnClickListener(this);
      this.autoPlaySwitch = this.findViewById(R.id.auto_play_switch);
      this.autoPlaySwitch.setOnClickListener(this);
      this.resumeStatusSwitch = this.findViewById(R.id.resume_status_switch);
      this.resumeStatusSwitch.setOnClickListener(this);
      this.recentPlayOnPageSwitch = this.findViewById(R.id.recent_play_on_page_switch);
      this.recentPlayOnPageSwitch.setOnClickListener(this);
      // Passing true keeps the first fill from posting a MediaListChangedEvent, so opening the screen
      // does not make the lists reload.
      this.updateVideoSize(true);
      // Each label is read from the stored index, so these calls must follow the `findViewById`
      // lookups above that assign the text views.
      this.updateResumePlayText();
      this.updateScreenText();
      // Each switch starts from the stored preference. `onClick` later negates the stored value,
      // not the view state, so the two stay matched even if one was changed elsewhere.
      ViewUtils.setSelected(this.showLastSwitch, VideoPrefs.getInstance().isShowLastPlayed());
      ViewUtils.setSelected(this.saveBrightnessSwitch, VideoPrefs.getInstance().isSaveBrightness());
      ViewUtils.setSelected(this.markLastMediaSwitch, VideoPrefs.getInstance().isMarkLastMedia());
      ViewUtils.setSelected(this.scrollLastMediaSwitch, VideoPrefs.getInstance().isScrollLastMedia());
      ViewUtils.setSelected(this.rememberSubtitleSwitch, VideoPrefs.getInstance().isRememberSubtitle());
      ViewUtils.setSelected(this.rememberAspectRatioSwitch, VideoPrefs.getInstance().isRememberAspectRatio());
      ViewUtils.setSelected(this.showSuffixSwitch, VideoPrefs.getInstance().isShowSuffix());
      ViewUtils.setSelected(this.doubleTapSwitch, VideoPrefs.getInstance().isDoubleTap());
      ViewUtils.setSelected(this.autoPlaySwitch, VideoPrefs.getInstance().isAutoPlay());
      ViewUtils.setSelected(this.resumeStatusSwitch, VideoPrefs.getInstance().isShowResumeStatus());
      ViewUtils.setSelected(this.recentPlayOnPageSwitch, VideoPrefs.getInstance().isShowRecentPlayOnPage());
      // Theme is applied last, once every view exists, so all of them get recoloured.
      ThemeManager.getInstance().applyTheme(this.getContentView());
   }

   public String[] getResumePlayItems() {
      return this.getResources().getStringArray(R.array.video_seting_resume_play);
   }

   public String[] getScreenOrientationItems() {
      return this.getResources().getStringArray(R.array.video_setting_screen_orientation);
   }

   public String[] getVideoSizeLimitItems() {
      return this.getResources().getStringArray(R.array.video_size_limit);
   }

   public void updateResumePlayText() {
      // The stored mode is used directly as an index into the string array: mode 1 shows the
      // array's second entry. A stored value outside the array's range would throw.
      this.resumePlaySelectText.setText(this.getResumePlayItems()[VideoPrefs.getInstance().getResumePlayMode()]);
   }

   public void updateScreenText() {
      // Same lookup as `updateResumePlayText`: the stored orientation index picks one entry of the
      // orientation labels.
      this.screenSelectText.setText(this.getScreenOrientationItems()[VideoPrefs.getInstance().getScreenOrientation()]);
   }

   public void updateVideoSize(boolean noRefresh) {
      // The stored filter index picks the label, e.g. index 0 shows the array's first entry.
      this.videoSizeSelectText.setText(this.getVideoSizeLimitItems()[VideoPrefs.getInstance().getVideoSizeFilter()]);
      if(!noRefresh) {
         // the size limit changes which videos are listed
         EventBus.getInstance().post(MediaListChangedEvent.create(1, -1));
      }

   }

   @Override
   protected int getLayoutId() {
      return R.layout.video_activity_video_settings;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Clearing first keeps repeated calls from adding the same items twice.
      menu.clear();
      this.getMenuInflater().inflate(R.menu.video_menu_video_settings, menu);
      // The app-wall action view is expected to hold an `AppWallAnimLayout` with at least two
      // children, each containing a `setting_appwall_ad` view; `getChildAt(1)` relies on that
      // second child.
      AppWallAnimLayout layout = ((FrameLayout)menu.findItem(R.id.menu_appwall).getActionView()).findViewById(R.id.appwall_anim_layout);
      View v1 = layout.getChildAt(0).findViewById(R.id.setting_appwall_ad);
      View v2 = layout.getChildAt(1).findViewById(R.id.setting_appwall_ad);
      // The icons are only swapped when both lookups found `ImageView`s; a missing or differently
      // typed view leaves the menu as inflated.
      if(v1 instanceof ImageView && v2 instanceof ImageView) {
         // A dark theme gets the white variant of the icon, any other theme the default one.
         boolean isDark = ThemeManager.getInstance().getCurrentTheme().isDark();
         ((ImageView)v1).setImageResource(isDark?R.drawable.video_item_ad_white:R.drawable.item_ad);
         ((ImageView)v2).setImageResource(isDark?R.drawable.video_item_ad_white:R.drawable.item_ad);
      }

      return true;
   }

   @Override
   public void onClick(View view) {
      // In every toggle case the preference and the switch are both updated before any event is
      // posted, so subscribers that react to the event read the new value.
      switch(view.getId()) {
      case R.id.auto_play_switch:
         // The new value comes from the stored preference, negated: a stored true becomes false in
         // both the preferences and the switch.
         boolean autoPlay = !VideoPrefs.getInstance().isAutoPlay();
         VideoPrefs.getInstance().setAutoPlay(autoPlay);
         ViewUtils.setSelected(this.autoPlaySwitch, autoPlay);
         break;
      case R.id.double_tap_switch:
         boolean doubleTap = !VideoPrefs.getInstance().isDoubleTap();
         ViewUtils.setSelected(this.doubleTapSwitch, doubleTap);
         VideoPrefs.getInstance().setDoubleTap(doubleTap);
         break;
      case R.id.layout_resume_play_videos:
         VideoDialogs.showResumePlayDialog(this);
         break;
      case R.id.layout_settings_display_in_playback:
         (new PlaybackDisplayDialog()).show(this.getSupportFragmentManager(), (String)null);
         break;
      case R.id.layout_settings_filter_duplicate:
         VideoActivityFilterDuplicate.start(this);
         break;
      case R.id.layout_settings_screen:
         VideoDialogs.showScreenOrientationDialog(this);
         break;
      case R.id.layout_settings_video_size:
         VideoDialogs.showVideoSizeDialog(this);
         break;
      case R.id.mark_last_media_switch:
         boolean markLast = !VideoPrefs.getInstance().isMarkLastMedia();
         ViewUtils.setSelected(this.markLastMediaSwitch, markLast);
         VideoPrefs.getInstance().setMarkLastMedia(markLast);
         // Marking the last media changes how list rows are drawn, so the same list-changed event
         // as the size filter is posted.
         EventBus.getInstance().post(MediaListChangedEvent.create(1, -1));
         break;
      case R.id.recent_play_on_page_switch:
         boolean recentPlay = !VideoPrefs.getInstance().isShowRecentPlayOnPage();
         VideoPrefs.getInstance().setShowRecentPlayOnPage(recentPlay);
         ViewUtils.setSelected(this.recentPlayOnPageSwitch, recentPlay);
         // This setting and the resume-status one post an `EmptyItem` instead of a list-changed
         // event.
         EventBus.getInstance().post(new EmptyItem());
         break;
      case R.id.remember_aspect_ratio_switch:
         boolean saveRatio = !VideoPrefs.getInstance().isRememberAspectRatio();
         ViewUtils.setSelected(this.rememberAspectRatioSwitch, saveRatio);
         VideoPrefs.getInstance().setRememberAspectRatio(saveRatio);
         break;
      case R.id.remember_subtitle_settings_switch:
         boolean saveSubtitle = !VideoPrefs.getInstance().isRememberSubtitle();
         ViewUtils.setSelected(this.rememberSubtitleSwitch, saveSubtitle);
         VideoPrefs.getInstance().setRememberSubtitle(saveSubtitle);
         break;
      case R.id.resume_status_switch:
         boolean resumePlay = !VideoPrefs.getInstance().isShowResumeStatus();
         VideoPrefs.getInstance().setShowResumeStatus(resumePlay);
         ViewUtils.setSelected(this.resumeStatusSwitch, resumePlay);
         EventBus.getInstance().post(new EmptyItem());
         break;
      case R.id.save_brightness_switch:
         boolean saveBrightness = !VideoPrefs.getInstance().isSaveBrightness();
         VideoPrefs.getInstance().setSaveBrightness(saveBrightness);
         ViewUtils.setSelected(this.saveBrightnessSwitch, saveBrightness);
         break;
      case R.id.scroll_last_media_switch:
         boolean scrollLast = !VideoPrefs.getInstance().isScrollLastMedia();
         ViewUtils.setSelected(this.scrollLastMediaSwitch, scrollLast);
         VideoPrefs.getInstance().setScrollLastMedia(scrollLast);
         EventBus.getInstance().post(MediaListChangedEvent.create(1, -1));
         break;
      case R.id.show_last_switch:
         boolean showLast = !VideoPrefs.getInstance().isShowLastPlayed();
         ViewUtils.setSelected(this.showLastSwitch, showLast);
         VideoPrefs.getInstance().setShowLastPlayed(showLast);
         EventBus.getInstance().post(MediaListChangedEvent.create(1, -1));
         break;
      case R.id.show_suffix_switch:
         boolean showSuffix = !VideoPrefs.getInstance().isShowSuffix();
         ViewUtils.setSelected(this.showSuffixSwitch, showSuffix);
         VideoPrefs.getInstance().setShowSuffix(showSuffix);
         EventBus.getInstance().post(MediaListChangedEvent.create(1, -1));
      }

   }

   @Override
   public boolean applyTheme(Theme theme, Object tag, View view) {
      // Only views tagged "dividerLine" are handled here, by painting the theme's divider colour;
      // every other tag falls through to the base activity.
      if("dividerLine".equals(tag)) {
         view.setBackgroundColor(theme.getDividerColor());
         return true;
      } else {
         return super.applyTheme(theme, tag, view);
      }
   }
}
