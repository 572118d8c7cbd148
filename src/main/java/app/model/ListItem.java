package app.model;

import java.io.Serializable;

/**
 * One row of a region picker: an id and a name.
 */
public class ListItem implements Serializable {
    private String id;
    private String name;

    public ListItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public String getName() { return name; }
}
