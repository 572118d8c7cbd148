/*
 * A province as an id and name pair, built on ListItem.
 */
package app.model;

public class Province extends ListItem {
    public Province(String id, String name) {
        super(id, name);
    }
}
