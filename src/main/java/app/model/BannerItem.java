package app.model;

/**
 * One promo banner: the banner's JSON (read when it is opened) and its image URL.
 */
public class BannerItem {
    public String data;
    private final String imageUrl;

    public BannerItem(String data, String imageUrl) {
        this.data = data;
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() { return imageUrl; }
}
