/*
 * Drag callback for the favourites grid in HomeFragment's menu sheet: it reorders
 * favoriteAdapter's item list in place and reports the move, with swiping unused.
 */
package app.home;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

class ReorderCallback extends ItemTouchHelper.SimpleCallback {
    final HomeFragment homeFragment;

    ReorderCallback(HomeFragment homeFragment, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.homeFragment = homeFragment;
    }

    // Geser item menu favorit dari posisi lama ke posisi baru
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getBindingAdapterPosition();
        int toPosition = target.getBindingAdapterPosition();
        // Adjacent swaps shift every item between the two positions by one, for example moving 1
        // to 3 swaps (1,2) then (2,3), just as a remove and insert would.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(homeFragment.favoriteAdapter.getItems(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(homeFragment.favoriteAdapter.getItems(), i, i - 1);
            }
        }
        homeFragment.favoriteAdapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    // Swipe tidak dipakai
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
