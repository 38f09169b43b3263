package app.base.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom-sheet form of {@link ListPopupMenu}: the same themed rows, in a sheet rising from the
 * bottom of the screen instead of a window at the anchor. Subclasses give the rows in
 * {@link #createMenuItems()} and handle a tapped row in {@link #onMenuItemClick(MenuItem2)}; with
 * {@code initNow} the rows are built in this constructor, otherwise the subclass calls
 * {@link #initMenu()} once its own fields are set (or {@link #show(View)} does it).
 *
 * @param <T> the activity hosting the menu
 */
public abstract class MenuDialog<T extends Activity> implements AdapterView.OnItemClickListener {

    protected final T activity;
    protected Theme theme;
    protected final BottomSheetDialog dialog;
    /** The view whose tap opened the menu. */
    protected View anchorView;

    private final ListView listView;
    private final List<MenuItem2> menuItems = new ArrayList<>();
    private final MenuItemAdapter adapter;
    private boolean initialized;

    public MenuDialog(T activity, boolean initNow) {
        this.activity = activity;
        this.theme = ThemeManager.getInstance().getCurrentTheme();
        listView = (ListView) LayoutInflater.from(activity).inflate(R.layout.popup_menu_list, null);
        adapter = new MenuItemAdapter(activity, menuItems) {
            @Override
            Theme getTheme() {
                return theme;
            }

            @Override
            void applyIconTheme(ImageView imageView, MenuItem2 item, Theme theme) {
                MenuItemAdapter.defaultIconTheme(imageView, theme);
            }

            @Override
            void applyTextTheme(TextView textView, MenuItem2 item, Theme theme) {
                MenuItemAdapter.defaultTextTheme(textView, item, theme);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Drawable background = theme.getPopupBackground();
        listView.setBackground(background != null ? background : new ColorDrawable(theme.getBackgroundColor()));
        listView.setSelector(ListPopupMenu.pressedSelector(theme));
        dialog = new BottomSheetDialog(activity);
        dialog.setContentView(listView);
        dialog.setCanceledOnTouchOutside(true);
        // The sheet's own background would show around the themed list.
        View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackgroundColor(0);
        }
        if (initNow) {
            initMenu();
        }
    }

    /**
     * The rows of the menu, in order.
     */
    protected abstract List<MenuItem2> createMenuItems();

    /**
     * A row was tapped. Subclasses dismiss the menu themselves.
     */
    protected abstract void onMenuItemClick(MenuItem2 menuItem);

    /**
     * (Re)builds the rows from {@link #createMenuItems()}.
     */
    protected void initMenu() {
        menuItems.clear();
        List<MenuItem2> items = createMenuItems();
        if (items != null) {
            menuItems.addAll(items);
        }
        adapter.notifyDataSetChanged();
        initialized = true;
    }

    /**
     * Shows the sheet, building its rows first when that hasn't happened yet.
     */
    public void show(View anchor) {
        if (!initialized) {
            initMenu();
        }
        anchorView = anchor;
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < menuItems.size()) {
            onMenuItemClick(menuItems.get(position));
        }
    }
}
