/*
 * Builds the rows of a menu's list from a list of MenuItem2 owned by the menu, which changes that
 * list in place and then calls notifyDataSetChanged. newRow inflates a row and stores a Holder
 * with its four views in the tag, and bindRow fills that row for one item. getView reuses a
 * recycled row when it has one and binds it. The theme is read through getTheme on every bind, so
 * a theme change needs only a rebind. Icon and title colours come from the menu's hooks, with
 * defaultIconTheme and defaultTextTheme as the stock choices.
 */
package app.base.popup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

/**
 * The rows of a popup menu and of a menu dialog: icon, title, check mark and sub menu arrow,
 * coloured with the menu's theme. The menu decides how icons and titles are coloured.
 */
abstract class MenuItemAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held as given, not copied, so the count and rows follow the owner's changes.
     */
    private final List<MenuItem2> items;

    MenuItemAdapter(Context context, List<MenuItem2> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The theme the rows are coloured with.
     */
    abstract Theme getTheme();

    abstract void applyIconTheme(ImageView imageView, MenuItem2 item, Theme theme);

    abstract void applyTextTheme(TextView textView, MenuItem2 item, Theme theme);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows share an id when their items share one, for example two items made from the same
        // title resource.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may have shown another kind of item, so bindRow sets every view's
        // visibility, size and typeface again.
        View row = convertView != null ? convertView : newRow(parent);
        bindRow(row, items.get(position));
        return row;
    }

    View newRow(ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.popup_menu_item, parent, false);
        // bindRow reads this Holder from the tag, so it can only bind rows made here.
        row.setTag(new Holder(row));
        return row;
    }

    void bindRow(View row, MenuItem2 item) {
        Holder holder = (Holder) row.getTag();
        Theme theme = getTheme();

        holder.title.setText(item.getTitle(context));
        // Headers get 14sp and bold, all other rows 16sp and the default typeface.
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.isHeader() ? 14 : 16);
        holder.title.setTypeface(item.isHeader() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        applyTextTheme(holder.title, item, theme);

        // An icon of 0 means none, and the view is hidden so a recycled row drops the earlier
        // icon.
        if (item.getIcon() != 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.getIcon());
            applyIconTheme(holder.icon, item, theme);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        if (item.isCheckable()) {
            holder.check.setVisibility(View.VISIBLE);
            // The check mark follows the selected state and is tinted with the theme colour.
            holder.check.setSelected(item.isChecked());
            ImageViewCompat.setImageTintList(holder.check, ColorStateList.valueOf(theme.getThemeColor()));
        } else {
            holder.check.setVisibility(View.GONE);
        }

        if (item.isSubmenu()) {
            holder.arrow.setVisibility(View.VISIBLE);
            ImageViewCompat.setImageTintList(holder.arrow, ColorStateList.valueOf(theme.getSecondaryTextColor()));
        } else {
            holder.arrow.setVisibility(View.GONE);
        }
    }

    /**
     * Icons take the text colour.
     */
    static void defaultIconTheme(ImageView imageView, Theme theme) {
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(theme.getTextColor()));
    }

    /**
     * Headers take the secondary text colour, other rows the text colour.
     */
    static void defaultTextTheme(TextView textView, MenuItem2 item, Theme theme) {
        textView.setTextColor(item.isHeader() ? theme.getSecondaryTextColor() : theme.getTextColor());
    }

    private static final class Holder {
        final ImageView icon;
        final TextView title;
        final ImageView check;
        final ImageView arrow;

        Holder(View row) {
            icon = row.findViewById(R.id.popup_menu_icon);
            title = row.findViewById(R.id.popup_menu_title);
            check = row.findViewById(R.id.popup_menu_check);
            arrow = row.findViewById(R.id.popup_menu_arrow);
        }
    }
}
