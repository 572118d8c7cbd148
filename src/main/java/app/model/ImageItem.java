package app.model;

/**
 * A list row with a title and either a local icon or an image URL (e.g. a PDAM region, whose
 * code is kept beside its name).
 */
public class ImageItem {
    private int iconRes;
    private String code;
    private String title;
    private String imageUrl;

    public ImageItem(int iconRes, String code, String title, String imageUrl) {
        this.iconRes = iconRes;
        this.code = code;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
