package app.model;

/**
 * One menu entry of the home screen: its type (what it opens), label, icon (a Font Awesome code,
 * an image URL or empty), local icon resource, category, URL and whether the URL opens inside the app.
 */
public class MenuItem2 {
    private final String type;
    private final String label;
    private final String icon;
    private final int iconRes;
    private final String category;
    private final String url;
    private final boolean embed;

    public MenuItem2(String type, String label, String icon, int iconRes, String category, String url, boolean embed) {
        this.type = type;
        this.label = label;
        this.icon = icon;
        this.iconRes = iconRes;
        this.category = category;
        this.url = url;
        this.embed = embed;
    }

    public String getType() { return type; }
    public String getLabel() { return label; }
    public String getIcon() { return icon; }
    public int getIconRes() { return iconRes; }
    public String getCategory() { return category; }
    public String getUrl() { return url; }
    public boolean isEmbed() { return embed; }
}
