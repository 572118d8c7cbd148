/*
 * Keeps an ordered list of row items for a RecyclerView and reports each add, clear and remove to
 * it through the matching notify call. Subclasses then only inflate and bind rows, reading their
 * data through getItem.
 */
package app.ui.adapter;

import android.content.Context;

import java.util.ArrayList;

public abstract class BaseListAdapter extends ClickableListAdapter {

    private ArrayList items;

    public BaseListAdapter(Context context) {
        super(context);
        items = new ArrayList();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(Object item) {
        items.add(item);
        // The new item sits at the old size, which is the last index once the add is done.
        notifyItemInserted(items.size() - 1);
    }

    public void addItems(ArrayList list) {
        int curSize = items.size();
        items.addAll(list);
        // Example: with 3 items and a list of 2, rows 3 and 4 are announced as inserted. An empty
        // list announces a range of 0.
        notifyItemRangeInserted(curSize, list.size());
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void removeItem(Object item) {
        // Matching is by reference, so only that same instance is removed. Only its first
        // occurrence goes, and nothing happens when it is absent.
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            Object candidate = items.get(i);
            if (item == candidate) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Returns the backing list itself, so edits made through it reach no notify call.
     */
    public ArrayList getItems() {
        return items;
    }
}
