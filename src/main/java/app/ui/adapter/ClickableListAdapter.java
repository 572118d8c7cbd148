package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the list adapters: each row's root view carries a ClickTag (item, position), and a click
 * or long click on the row hands that item to the listener set on the adapter.
 */
public abstract class ClickableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private OnItemClickListener itemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(Object item, int position, View view);
    }

    public ClickableListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemClickListener listener) {
        itemLongClickListener = listener;
    }

    public static class ClickTag {
        final Object item;
        final int position;

        public ClickTag(Object item, int position) {
            this.item = item;
            this.position = position;
        }
    }

    /**
     * Rows without a ClickTag (or without a listener) ignore the click.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            rootView.setOnClickListener(v -> {
                if (itemClickListener != null && v.getTag() instanceof ClickTag) {
                    ClickTag tag = (ClickTag) v.getTag();
                    itemClickListener.onItemClick(tag.item, tag.position, v);
                }
            });
            rootView.setOnLongClickListener(v -> {
                if (itemLongClickListener != null && v.getTag() instanceof ClickTag) {
                    ClickTag tag = (ClickTag) v.getTag();
                    itemLongClickListener.onItemClick(tag.item, tag.position, v);
                    return true;
                }
                return false;
            });
        }
    }
}
