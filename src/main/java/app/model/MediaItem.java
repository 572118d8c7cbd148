package app.model;

import database.Model;
import db.annotation.Column;
import db.annotation.TableName;

/**
 * An image or video picked for a new auction item, kept in SQLite.
 */
@TableName("media_item")
public class MediaItem extends Model {
    @Column(name = "uri", notNull = true)
    private String uri;
    @Column(name = "is_video")
    private boolean video;

    public MediaItem() {
    }

    public MediaItem(String uri, boolean video) {
        this.uri = uri;
        this.video = video;
    }

    public String getUri() { return uri; }
    public boolean isVideo() { return video; }
}
