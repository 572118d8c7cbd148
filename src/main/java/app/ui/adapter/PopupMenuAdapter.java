/*
 * Shows popup menu entries, each with an icon and a name, from a list the caller supplies. Each
 * row root is tagged with its item and position.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.PopupItem;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

public class PopupMenuAdapter extends ClickableListAdapter {

    private ArrayList items;

    public PopupMenuAdapter(Context context, ArrayList items) {
        super(context);
        // The caller's list is kept by reference, not copied. Later changes to it show up on
        // rebinds, but no notify call is made for them.
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PopupHolder(inflater.inflate(R.layout.content_adapter_popup_menu, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PopupItem item = (PopupItem) items.get(position);
        PopupHolder popupHolder = (PopupHolder) holder;
        // Every item needs a valid icon resource id. The icon is set on each bind, replacing what
        // a recycled row showed.
        popupHolder.iconView.setImageResource(item.getIconRes());
        popupHolder.nameText.setText(item.getName());
        popupHolder.rootView.setTag(new ClickTag(item, position));
    }

    private class PopupHolder extends ClickableListAdapter.ItemViewHolder {

        private ImageView iconView;
        private TextView nameText;

        /**
         * The icon and name views are found once per inflated row.
         */
        PopupHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameText = itemView.findViewById(R.id.name);
        }
    }
}
