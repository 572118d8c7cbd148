package app.model;

import java.io.Serializable;

/**
 * A shop category from the config: id, name and number of products.
 */
public class CategoryItem implements Serializable {
    private String id;
    private String name;
    private int count;

    public CategoryItem(String id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public int getCount() { return count; }
}
