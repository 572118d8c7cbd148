/*
 * Bottom sheet that shows a four-column grid of secondary menu entries parsed from the
 * "menu_administrasi_secondary" JSON argument. Each entry becomes a MenuItem2 with broken_image as
 * its fallback drawable. If no entries are parsed, four built-in entries are shown instead.
 * Tapping an item hands it to MenuActionHandler.open and then dismisses the sheet.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.data.MenuActionHandler;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.share.ShareHelper;
import app.ui.adapter.MenuAdapter;
import id.te.duniapulsaku.R;
import util.SpacingItemDecoration;
import app.model.MenuItem2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreMenuSheet extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_lain, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv);

        // A fresh recycled-view pool for this list, with nested scrolling turned off.
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The 8 dp spacing is converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpacingItemDecoration(new ShareHelper(getContext()).dpToPx(8.0F)));

        ArrayList<MenuItem2> items = new ArrayList<>();
        try {
            JSONArray menu = null;
            if (getArguments() != null) {
                // Argument must be a JSON array string; a missing key reads as an empty array, and a
                // bad string throws JSONException, caught below; both leave items empty.
                menu = new JSONArray(getArguments().getString("menu_administrasi_secondary", "[]"));
                for (int i = 0; i < menu.length(); ++i) {
                    // "type", "label" and "icon" are required: a missing one throws and stops the
                    // loop, but entries added before it are kept. "category" and "url" default to
                    // an empty string and "embed" defaults to false.
                    JSONObject menuJson = menu.getJSONObject(i);
                    items.add(new MenuItem2(
                            menuJson.getString("type"),
                            menuJson.getString("label"),
                            menuJson.getString("icon"),
                            R.drawable.broken_image,
                            menuJson.optString("category"),
                            menuJson.optString("url"),
                            menuJson.optBoolean("embed", false)
                    ));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showInfo(this.getContext(), "Gagal menampilkan menu administrasi lainnya: " + e.getMessage());
        }

        // The fallback also applies when there are no arguments or the array is empty. These items
        // carry local drawables and empty icon, category and url strings.
        if (items.size() == 0) {
            items.add(new MenuItem2("downline", "Downline", "", R.drawable.ic_people, "", "", false));
            items.add(new MenuItem2("bonus", "Bonus", "", R.drawable.ic_gift_box, "", "", false));
            items.add(new MenuItem2("sms_history", "SMS History", "", R.drawable.ic_sms, "", "", false));
            items.add(new MenuItem2("transfer_saldo", "Transfer Saldo", "", R.drawable.ic_wallet, "", "", false));
        }

        MenuAdapter adapter = new MenuAdapter(getContext());
        adapter.addItems(items);
        adapter.useSecondLayout();
        // Clicks are routed to onMenuItemClick through a method reference.
        adapter.setOnItemClickListener(this::onMenuItemClick);
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * The item is cast to MenuItem2 because the adapter only receives such items here; the sheet
     * closes after the action is opened.
     */
    private void onMenuItemClick(Object item, int position, View view) {
        MenuItem2 menuItem = (MenuItem2) item;
        MenuActionHandler.open(getContext(), menuItem);
        dismiss();
    }
}
