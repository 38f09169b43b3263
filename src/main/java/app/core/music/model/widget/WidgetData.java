/*
 * Supplies the widget screen with one entry per home-screen widget, pairing a preview drawable, a
 * name string and the widget's class.
 */
package app.core.music.model.widget;

import com.prisario.music.entity.WidgetInfo;
import com.prisario.music.widget.Widget4x1;
import com.prisario.music.widget.Widget4x1Large;
import com.prisario.music.widget.Widget4x2;
import com.prisario.music.widget.Widget4x2Large;
import com.prisario.music.widget.Widget4x4;
import com.prisario.music.widget.WidgetList;

import java.util.ArrayList;
import java.util.List;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The home-screen widgets the widget screen lists, in the order shown.
 */
public class WidgetData {

    /**
     * A new list is built on every call, so a caller may sort or edit it without changing what
     * later calls return; the order of the adds is the order shown.
     */
    public static List<WidgetInfo> getWidgets() {
        // The capacity matches the six entries added below; a seventh widget needs only another
        // add, since the list still grows past it.
        List<WidgetInfo> widgets = new ArrayList<>(6);
        widgets.add(new WidgetInfo(R.drawable.widget_preview_4x1, R.string.widget_name_4x1, Widget4x1.class));
        widgets.add(new WidgetInfo(R.drawable.widget_preview_4x1_large, R.string.widget_name_4x1_large, Widget4x1Large.class));
        widgets.add(new WidgetInfo(R.drawable.widget_preview_4x2, R.string.widget_name_4x2, Widget4x2.class));
        widgets.add(new WidgetInfo(R.drawable.widget_preview_4x2_large, R.string.widget_name_4x2_large, Widget4x2Large.class));
        widgets.add(new WidgetInfo(R.drawable.widget_preview_4x4, R.string.widget_name_4x4, Widget4x4.class));
        widgets.add(new WidgetInfo(R.drawable.widget_preview_list, R.string.widget_name_list, WidgetList.class));
        return widgets;
    }
}
