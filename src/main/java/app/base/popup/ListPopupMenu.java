package app.base.popup;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A themed popup window holding a list of menu rows (see {@link MenuItem2}). Subclasses give the
 * rows in {@link #createMenuItems()} and handle a tapped row in {@link #onMenuItemClick(MenuItem2)}.
 * With {@code initNow} the rows are built in this constructor; otherwise the subclass calls
 * {@link #initMenu()} once its own fields are set (or {@link #show(View)} does it).
 *
 * @param <T> the activity hosting the menu
 */
public abstract class ListPopupMenu<T extends Activity> implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    protected final T activity;
    protected Theme theme;
    protected final PopupWindow popupWindow;
    /** The view the menu was last shown at; follow-up menus open there too. */
    protected View anchorView;

    private final ListView listView;
    private final List<MenuItem2> menuItems = new ArrayList<>();
    private final MenuItemAdapter adapter;
    private boolean initialized;

    public ListPopupMenu(T activity, boolean initNow) {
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
                ListPopupMenu.this.applyIconTheme(imageView, item, theme);
            }

            @Override
            void applyTextTheme(TextView textView, MenuItem2 item, Theme theme) {
                ListPopupMenu.this.applyTextTheme(textView, item, theme);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        styleWindow();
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
     * A row was long pressed; true consumes the press. Nothing happens by default.
     */
    protected boolean onMenuItemLongClick(MenuItem2 menuItem) {
        return false;
    }

    /**
     * (Re)builds the rows from {@link #createMenuItems()} and sizes the window to them.
     */
    protected void initMenu() {
        menuItems.clear();
        List<MenuItem2> items = createMenuItems();
        if (items != null) {
            menuItems.addAll(items);
        }
        adapter.notifyDataSetChanged();
        popupWindow.setWidth(measureWidth(menuItems));
        popupWindow.setAnimationStyle(getAnimationStyle());
        initialized = true;
    }

    /**
     * Shows the menu at the anchor, building its rows first when that hasn't happened yet.
     */
    public void show(View anchor) {
        if (!initialized) {
            initMenu();
        }
        anchorView = anchor;
        showAt(anchor);
    }

    /**
     * Places the window: at {@link #getLocation(View)} with {@link #getGravity()}.
     */
    public void showAt(View anchor) {
        anchorView = anchor;
        if (activity.isFinishing() || popupWindow.isShowing()) {
            return;
        }
        int[] location = getLocation(anchor);
        // A detached anchor has no window to show over; the activity's window stands in.
        View parent = anchor.getWindowToken() != null ? anchor : activity.getWindow().getDecorView();
        popupWindow.showAtLocation(parent, getGravity(), location[0], location[1]);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Colours the window and its rows with the theme.
     */
    public void applyTheme(Theme theme) {
        this.theme = theme;
        styleWindow();
        adapter.notifyDataSetChanged();
        if (initialized) {
            popupWindow.setWidth(measureWidth(menuItems));
        }
    }

    protected void applyIconTheme(ImageView imageView, MenuItem2 menuItem, Theme theme) {
        MenuItemAdapter.defaultIconTheme(imageView, theme);
    }

    protected void applyTextTheme(TextView textView, MenuItem2 menuItem, Theme theme) {
        MenuItemAdapter.defaultTextTheme(textView, menuItem, theme);
    }

    /**
     * The window width for these rows: the widest row, at least 168dp and at most the screen width
     * less 16dp.
     */
    protected int measureWidth(List<MenuItem2> menuItems) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = 0;
        View row = null;
        for (MenuItem2 item : menuItems) {
            if (row == null) {
                row = adapter.newRow(listView);
            }
            adapter.bindRow(row, item);
            row.measure(spec, spec);
            width = Math.max(width, row.getMeasuredWidth());
        }
        Rect padding = backgroundPadding();
        width += listView.getPaddingLeft() + listView.getPaddingRight() + padding.left + padding.right;
        width = Math.max(width, DensityUtils.dp2px(activity, 168));
        return Math.min(width, ScreenUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 16));
    }

    /**
     * The window animation; -1 is the platform's popup animation.
     */
    protected int getAnimationStyle() {
        return -1;
    }

    /**
     * The gravity the location of {@link #getLocation(View)} is measured from.
     */
    protected int getGravity() {
        return Gravity.LEFT | Gravity.TOP;
    }

    /**
     * Where the window goes for {@link #getGravity()}: by default over the anchor with the right
     * edges lined up, moved inside the screen.
     */
    protected int[] getLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        int screenHeight = ScreenUtils.getScreenHeight(activity);
        int width = popupWindow.getWidth() > 0 ? popupWindow.getWidth() : measureWidth(menuItems);
        listView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        Rect padding = backgroundPadding();
        int height = listView.getMeasuredHeight() + padding.top + padding.bottom;
        int x = location[0] + anchor.getWidth() - width;
        x = Math.max(0, Math.min(x, screenWidth - width));
        int y = location[1];
        if (y + height > screenHeight) {
            y = Math.max(0, screenHeight - height);
        }
        location[0] = x;
        location[1] = y;
        return location;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < menuItems.size()) {
            onMenuItemClick(menuItems.get(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return position >= 0 && position < menuItems.size() && onMenuItemLongClick(menuItems.get(position));
    }

    private void styleWindow() {
        Drawable background = theme.getPopupBackground();
        popupWindow.setBackgroundDrawable(background != null ? background : new ColorDrawable(theme.getBackgroundColor()));
        listView.setSelector(pressedSelector(theme));
    }

    private Rect backgroundPadding() {
        Drawable background = popupWindow.getBackground();
        Rect padding = new Rect();
        if (background != null) {
            background.getPadding(padding);
        }
        return padding;
    }

    /**
     * The row highlight: the theme's pressed colour while pressed or focused.
     */
    static Drawable pressedSelector(Theme theme) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(theme.getPressedColor()));
        selector.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(theme.getPressedColor()));
        selector.addState(new int[0], new ColorDrawable(0));
        return selector;
    }
}
