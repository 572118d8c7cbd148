package app.model;

/**
 * One entry of a popup action menu: an id the caller switches on, an icon and a label.
 */
public class PopupItem {
    private final int id;
    private final int iconRes;
    private final String name;

    public PopupItem(int id, int iconRes, String name) {
        this.id = id;
        this.iconRes = iconRes;
        this.name = name;
    }

    public int getId() { return id; }
    public int getIconRes() { return iconRes; }
    public String getName() { return name; }
}
