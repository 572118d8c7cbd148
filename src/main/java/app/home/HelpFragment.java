package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.ApiEndpoints;
import app.model.InfoItem;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.ui.adapter.InfoAdapter;
import api.ApiErrorHandler;
import util.SpacingItemDecoration;

import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists dashboard info items fetched once, each time the view is created. No request is made while
 * offline.
 */
public class HelpFragment extends BaseFragment {

    private InfoAdapter adapter;
    private View loadingInfo;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_bantuan, container, false);
        this.loadingInfo = rootView.findViewById(R.id.loading_info);
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this.context));
        this.adapter = new InfoAdapter(this.context);
        rv.setAdapter(this.adapter);
        rv.setNestedScrollingEnabled(false);
        // Adds 4dp of spacing between list items, converted to pixels for the current density.
        rv.addItemDecoration(new SpacingItemDecoration(this.uiHelper.dpToPx(4.0F)));
        if (this.activityHelper.isOnline()) {
            // The spinner stays visible until the request either succeeds or fails.
            this.loadingInfo.setVisibility(View.VISIBLE);
            new RequestSender().requestAsync(this.context, ApiEndpoints.getInstance().getDashboardInfoUrl(), new RequestParamsBuilder(this.context).buildRequest("dashboard_info"), new RequestSender.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        HelpFragment.this.loadingInfo.setVisibility(View.GONE);
                        if (result.getInt("error_code") == 0) {
                            JSONArray array = result.optJSONArray("result");
                            // A missing or empty result array leaves the list empty without
                            // showing an error.
                            if (array != null && array.length() > 0) {
                                ArrayList items = new ArrayList();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject itemJson = array.getJSONObject(i);
                                    // Every item must carry id, title, text and date as strings.
                                    // If one is missing, the remaining items are dropped and an
                                    // error dialog is shown.
                                    items.add(new InfoItem(itemJson.getString("id"), itemJson.getString("title"), itemJson.getString("text"), itemJson.getString("date")));
                                }
                                HelpFragment.this.adapter.addItems(items);
                            }
                            return;
                        }
                        ApiErrorHandler.handle(HelpFragment.this.context, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showError(HelpFragment.this.context, e.getMessage());
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    try {
                        HelpFragment.this.loadingInfo.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            DialogUtil.showNoInternetToast(this.context);
        }
        return rootView;
    }
}
