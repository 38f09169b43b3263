/*
 * Builds a 24-hour time picker that starts at the current date and time, and turns the chosen hour
 * and minute into epoch milliseconds. The constructor inflates the layout and copies today's year,
 * month, day, hour and minute into fields. It then restyles the picker's inner number wheels and
 * attaches a change listener, so the fields always hold the last picked time. getTimeMillis joins
 * the stored date with that time, and getView hands the inflated layout to the caller that shows
 * it.
 */
package com.prisario.video.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.lb.library.DensityUtils;

import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView {

    /**
     * Year, month and day are fixed at construction, and only hour and minute follow user input.
     * Month is zero-based, as Calendar returns it.
     */
    private int year, month, day, hour, minute;
    private TimePicker timePicker;
    private View contentView;

    public TimePickerView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.video_layout_time, null);
        timePicker = (TimePicker) contentView.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // The listener is attached only after these calls, so seeding the picker does not go
        // through it; the fields already hold the same values.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        applyPickerStyle();
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int h, int m) {
                hour = h;
                minute = m;
            }
        });
    }

    /**
     * Walks the view tree depth-first and collects every NumberPicker. It stops at a NumberPicker
     * without looking inside it, and descends only into ViewGroups.
     */
    private void collectNumberPickers( List<NumberPicker> pickers,  ViewGroup parent) {
        if (parent instanceof NumberPicker) {
            pickers.add((NumberPicker) parent);
        } else {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ViewGroup) {
                    collectNumberPickers(pickers, (ViewGroup) child);
                }
            }
        }
    }

    /**
     * Sets NumberPicker's private divider drawable and divider height fields by reflection, giving
     * a flat colour and a 1-pixel line. If a field is absent or inaccessible, the exception is
     * printed and the picker keeps its default divider.
     */
    private void setDividerColor( NumberPicker picker,int color) {
        try {
            Field f = NumberPicker.class.getDeclaredField("mSelectionDivider");
            f.setAccessible(true);
            f.set(picker, new ColorDrawable(color));
            Field fDivHeight = NumberPicker.class.getDeclaredField("mSelectionDividerHeight");
            fDivHeight.setAccessible(true);
            fDivHeight.set(picker, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyPickerStyle() {
         List<NumberPicker> pickers=new ArrayList<>(2);
         collectNumberPickers(pickers, timePicker);
         int color=ThemeManager.getInstance().getCurrentTheme().getThemeColor();
         // Each wheel gets a fixed width of 80 dp and wraps its content height, using LinearLayout
         // parameters for its parent.
         int width=DensityUtils.dp2px(contentView.getContext(),80);
         for (NumberPicker picker : pickers){
             setDividerColor(picker,color);
            picker.setLayoutParams(new LinearLayout.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT));
         }
    }

    /**
     * Calendar.set does not touch seconds or milliseconds, so the result keeps those of the moment
     * this is called. The date stays the construction date even if this runs on a later day.
     */
    public long getTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    public View getView() {
        return contentView;
    }

}
