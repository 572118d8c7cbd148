/*
 * Shows chat messages in two layouts. A message whose sender equals the logged-in username from
 * CustomerPrefs gets the outgoing layout, and any other message gets the incoming one.
 * getItemViewType returns 2 or 1, onCreateViewHolder maps that number to a layout, and both
 * layouts must contain the msg and datetime views. Older messages go on top through prependItems
 * and newer ones at the bottom through appendItems. getFirstId reports the id of the top message.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.CustomerPrefs;
import app.model.ChatItem;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

public class ChatAdapter extends ClickableListAdapter {

    private ArrayList items;
    private CustomerPrefs session;

    public ChatAdapter(Context context) {
        super(context);
        items = new ArrayList();
        // The prefs instance is fetched once here, but the username is read from it on every
        // getItemViewType call.
        session = CustomerPrefs.getInstance();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // tentukan layout adapter
        int layout_res;
        // Only type 2 gets the outgoing layout; any other value falls to the incoming one.
        if (viewType == 2) {
            layout_res = R.layout.content_adapter_out_chat;
        } else {
            layout_res = R.layout.content_adapter_in_chat;
        }
        return new ChatHolder(inflater.inflate(layout_res, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        ChatItem item = (ChatItem) items.get(position);
        // String.equals makes the comparison exact and case-sensitive.
        return item.getSender().equals(session.getUsername()) ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatItem item = (ChatItem) items.get(position);
        ChatHolder chatHolder = (ChatHolder) holder;
        chatHolder.msgText.setText(item.getMessage());
        chatHolder.datetimeText.setText(item.getDateTime());
        // The tag carries the item and its position as of this bind.
        chatHolder.rootView.setTag(new ClickTag(item, position));
    }

    public void prependItems(ArrayList list) {
        // Inserting at index 0 shifts every existing row down by list.size(). The range notify
        // lets RecyclerView keep the rows it already has.
        items.addAll(0, list);
        notifyItemRangeInserted(0, list.size());
    }

    public void appendItems(ArrayList list) {
        int curSize = items.size();
        items.addAll(list);
        notifyItemRangeInserted(curSize, list.size());
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public String getFirstId() {
        // Returns null when the list is empty. Otherwise it returns the first item's id turned
        // into a string with + "".
        return items.isEmpty() ? null : ((ChatItem) items.get(0)).getId() + "";
    }

    private class ChatHolder extends ClickableListAdapter.ItemViewHolder {

        private TextView msgText;
        private TextView datetimeText;

        ChatHolder(final View itemView) {
            super(itemView);
            msgText = (TextView) itemView.findViewById(R.id.msg);
            datetimeText = (TextView) itemView.findViewById(R.id.datetime);
        }
    }
}
