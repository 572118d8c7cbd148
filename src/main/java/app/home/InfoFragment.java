/*
 * Shows the login info stored in AppConfig as a vertical list. createContentView builds the
 * RecyclerView and adapter and then calls loadMethods, which turns the stored JSON array into
 * InfoItem rows. loadMethods uses the adapter field, so it can only run after createContentView
 * has set it.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConfig;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.ui.adapter.InfoAdapter;

import util.SpacingItemDecoration;

import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.InfoItem;

public class InfoFragment extends BaseFormFragment {
	private InfoAdapter adapter;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.recycler_view_only, container, false);

		RecyclerView recyclerView = (RecyclerView) root;
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new InfoAdapter(context);
		recyclerView.setAdapter(adapter);
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.addItemDecoration(new SpacingItemDecoration(uiHelper.dpToPx(8.0F)));

		// The list is filled right away from local config; no network request is made here.
		loadMethods();

		return root;
	}

	@Override
	public void loadMethods() {
		try {
			// Clearing first lets loadMethods run again without duplicating rows.
			adapter.clearItems();

			String rawInfo = AppConfig.getInstance().getLoginInfo();
			// A blank stored value leaves the list empty instead of reaching the JSON parser.
			if (rawInfo.trim().length() > 0) {
				JSONArray infoArray = new JSONArray(AppConfig.getInstance().getLoginInfo());
				if (infoArray.length() > 0) {
					ArrayList<InfoItem> items = new ArrayList<>();
					// Every entry must have id, title, text and date. getString throws on a
					// missing key, which aborts the loop before addItems, so no partial list is
					// shown.
					for (int x = 0; x < infoArray.length(); x++) {
						JSONObject object = infoArray.getJSONObject(x);
						String id = object.getString("id");
						String title = object.getString("title");
						String text = object.getString("text");
						String date = object.getString("date");
						InfoItem item = new InfoItem(id, title, text, date);
						items.add(item);
					}

					adapter.addItems(items);
				}
			}
		} catch (Exception e) {
			// Any parse failure is shown to the user as a toast with the exception message.
			e.printStackTrace();
			ToastUtil.showInfo(context, e.getMessage());
		}
	}
}
