package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.model.MenuItem2;
import app.share.HtmlSymbolDrawable;
import app.share.ShareHelper;
import id.te.duniapulsaku.R;

/**
 * Shows menu entries whose icon string decides how the icon is drawn. It can be a URL loaded by
 * Glide, an HTML character reference drawn by HtmlSymbolDrawable, or a drawable looked up by name,
 * with the item's icon resource as the fallback. The layout choice and the add/remove badge mode
 * apply to the whole adapter and are read when rows are created and bound. An optional icon area
 * carries the item and the shared click listener, and the row root carries a ClickTag.
 */
public class MenuAdapter extends BaseListAdapter {

    private final ShareHelper helper;
    private View.OnClickListener clickListener;
    /**
     * Read in onCreateViewHolder, so a change applies only to rows inflated afterwards.
     */
    private int layoutRes;
    /**
     * 0 hides the badge, 1 shows the add badge, and any other value shows the remove badge.
     */
    private int addRemoveMode = 0;

    public MenuAdapter(Context context) {
        super(context);
        layoutRes = R.layout.content_adapter_menu;
        helper = new ShareHelper(context);
    }

    public void setAddRemoveMode(int mode) {
        // No notify call is made here, so rows already bound keep their badge until they are bound
        // again.
        addRemoveMode = mode;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void useSecondLayout() {
        // Must be called before the RecyclerView creates its first holders, because rows inflated
        // earlier keep the first layout.
        layoutRes = R.layout.content_adapter_menu_2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuHolder(inflater.inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuHolder menuHolder = (MenuHolder) holder;
        MenuItem2 item = (MenuItem2) getItem(position);
        menuHolder.nameText.setText(item.getLabel());

        String menuIcon = item.getIcon();
        // A load this recycled row started for an earlier item is cancelled, so it can't land later.
        Glide.with(context).clear(menuHolder.iconImage);
        // A string starting with "http" is loaded as a URL. The item's icon resource is passed
        // through error, and only this branch makes that call.
        if (menuIcon.startsWith("http")) {
            Glide.with(context)
                    .load(item.getIcon())
                    .error(item.getIconRes())
                    .into(menuHolder.iconImage);
        } else if (menuIcon.startsWith("&#")) {
            // Text starting with "&#" is an HTML character reference. fromHtml turns it into the
            // character itself, which HtmlSymbolDrawable then draws.
            String iconName = helper.fromHtml(menuIcon).toString();
            HtmlSymbolDrawable drawable = new HtmlSymbolDrawable(context, iconName, false, false);
            menuHolder.iconImage.setImageDrawable(drawable);
        } else {
            Drawable vectorDrawable = helper.getDrawableByName(item.getIcon());
            // A null result means no drawable has that name, so the item's icon resource is used
            // instead.
            if (vectorDrawable != null) {
                menuHolder.iconImage.setImageDrawable(vectorDrawable);
            } else {
                menuHolder.iconImage.setImageResource(item.getIconRes());
            }
        }

        // click handler untuk icon
        if (menuHolder.iconLayout != null) {
            menuHolder.iconLayout.setTag(item);
            // The listener is read at bind time, so setClickListener takes effect for every row
            // bound after the call. The listener can read the item from the clicked view's tag.
            menuHolder.iconLayout.setOnClickListener(clickListener);
        }

        if (menuHolder.addRemoveIcon != null) {
            if (addRemoveMode == 0) {
                menuHolder.addRemoveIcon.setVisibility(View.GONE);
            } else {
                menuHolder.addRemoveIcon.setVisibility(View.VISIBLE);
                if (addRemoveMode == 1) {
                    menuHolder.addRemoveIcon.setImageResource(R.drawable.ic_add_white);
                    menuHolder.addRemoveIcon.setBackgroundResource(R.drawable.oval_hijau);
                } else {
                    menuHolder.addRemoveIcon.setImageResource(R.drawable.ic_remove_white);
                    menuHolder.addRemoveIcon.setBackgroundResource(R.drawable.oval_merah);
                }
            }
        }

        menuHolder.rootView.setTag(new ClickTag(item, position));
    }

    private class MenuHolder extends ClickableListAdapter.ItemViewHolder {

        private final TextView nameText;
        private final ImageView iconImage;
        private final ImageView addRemoveIcon;
        private final View iconLayout;

        /**
         * Views are looked up once per inflated row. iconLayout and addRemoveIcon stay null for
         * layouts that lack them.
         */
        MenuHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.nama);
            iconImage = (ImageView) itemView.findViewById(R.id.icon);
            addRemoveIcon = (ImageView) itemView.findViewById(R.id.add_remove_layanan);
            iconLayout = itemView.findViewById(R.id.layout_icon);
        }
    }
}
