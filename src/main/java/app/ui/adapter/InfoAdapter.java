/*
 * Shows info entries, each with a header, content and date, from InfoItem objects stored by
 * BaseListAdapter. Rows get no tag and no listener here.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.InfoItem;
import id.te.duniapulsaku.R;

public class InfoAdapter extends BaseListAdapter {

    public InfoAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InfoHolder(inflater.inflate(R.layout.content_adapter_info, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InfoHolder infoHolder = (InfoHolder) holder;
        // The list must hold only InfoItem objects, or this cast throws.
        InfoItem item = (InfoItem) getItem(position);
        infoHolder.headerText.setText(item.getHeader());
        infoHolder.contentText.setText(item.getContent());
        infoHolder.dateText.setText(item.getDate());
    }

    private class InfoHolder extends ClickableListAdapter.ItemViewHolder {

        TextView contentText;
        TextView headerText;
        TextView dateText;

        /**
         * Each of the three views is found once per inflated row. The content, header and date ids
         * must exist in the layout, or binding hits a null view.
         */
        InfoHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.content);
            headerText = (TextView) itemView.findViewById(R.id.header);
            dateText = (TextView) itemView.findViewById(R.id.date);
        }
    }
}
