package app.base.popup;

import android.content.Context;
import android.content.res.Resources;

/**
 * One row of a popup menu. The id is usually the title's string resource; a row may instead carry
 * its own title text. A row is a plain item, a checkable option, a section header or an entry that
 * opens another menu; every kind is handed to the menu's click hook.
 */
public class MenuItem2 {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_CHECK = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_SUBMENU = 3;

    private final int id;
    private final int type;
    private final boolean checked;
    private String title;
    private int icon;

    private MenuItem2(int id, int type, boolean checked) {
        this.id = id;
        this.type = type;
        this.checked = checked;
    }

    /**
     * A plain item whose title is the string resource {@code titleRes}.
     */
    public static MenuItem2 create(int titleRes) {
        return new MenuItem2(titleRes, TYPE_ITEM, false);
    }

    /**
     * An option showing a check mark while {@code checked}.
     */
    public static MenuItem2 checkItem(int titleRes, boolean checked) {
        return new MenuItem2(titleRes, TYPE_CHECK, checked);
    }

    /**
     * A section title, drawn smaller and in the secondary text colour.
     */
    public static MenuItem2 createHeader(int titleRes) {
        return new MenuItem2(titleRes, TYPE_HEADER, false);
    }

    /**
     * An item that opens another menu, drawn with an arrow.
     */
    public static MenuItem2 createSubmenu(int titleRes) {
        return new MenuItem2(titleRes, TYPE_SUBMENU, false);
    }

    public int getId() {
        return id;
    }

    /**
     * Shows this text instead of the id's string resource.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The text set with {@link #setTitle(String)}, else the string resource named by the id (empty
     * when the id names none).
     */
    public String getTitle(Context context) {
        if (title != null) {
            return title;
        }
        try {
            return context.getString(id);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /**
     * A drawable resource shown before the title; 0 shows none.
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isCheckable() {
        return type == TYPE_CHECK;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isHeader() {
        return type == TYPE_HEADER;
    }

    public boolean isSubmenu() {
        return type == TYPE_SUBMENU;
    }
}
