/*
 * Lists a member's bonuses page by page, filtered by a keyword, with totals for today, sent and
 * pending at the top. resetAndLoad starts a new search: it zeroes the totals, returns to page 1,
 * empties the list, copies the typed keyword into the input's tag and sends the first request.
 * loadBonuses posts the member tag, page and keyword tag. Its reply appends rows, records whether
 * another page exists and, on page 1, fills the totals. A scroll listener asks for the next page
 * when an idle list has been shown to its end, and the loading flag and searchCount keep requests
 * from overlapping or mixing across searches.
 */
package id.te.bisabayar.activity;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.ui.adapter.BonusAdapter;

import api.ApiErrorHandler;
import util.SpacingItemDecoration;

import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.BonusItem;

public class DataBonusActivity extends MemberPickerActivity {

    /**
     * Accumulates rows across pages; only resetAndLoad empties it.
     */
    private BonusAdapter bonusAdapter;
    /**
     * Kept as a field so the scroll listener can read the visible positions.
     */
    private LinearLayoutManager layoutManager;

    private EditText keywordInput;

    /**
     * Slid in while a request is in flight and slid out when a current reply arrives.
     */
    private View loadMoreLayout;
    /**
     * page starts at 1, grows by one per scroll load and steps back when that load fails.
     * resetAndLoad returns it to 1.
     */
    private int page = 1;
    /**
     * Copied from the server's next_page; once false, the scroll listener stops asking for more
     * until the next reset.
     */
    private boolean hasNextPage = true;
    /**
     * Set when a request is sent and cleared when its reply is handled, so the scroll listener
     * never starts a second request while one is pending.
     */
    private boolean loading = false;
    /**
     * Raised by every reset, so a reply to a request sent before the latest search or member
     * change is dropped instead of mixing into the new list.
     */
    private int searchCount = 0;

    private TextView bonusTodayText;
    private TextView bonusSentText;
    private TextView bonusPendingText;

    private void loadBonuses() {
        if (serverHelper.isOnline()) {
            loading = true;
            // Example: a request sent while searchCount is 3 captures 3; if the user searches
            // again, searchCount becomes 4 and that request's reply is ignored.
            final int search = searchCount;
            // Animated only when not already shown, so a load that starts while the bar is visible
            // does not replay the slide.
            if (!loadMoreLayout.isShown()) {
                loadMoreLayout.setVisibility(View.VISIBLE);
                loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom));
            }
            RequestParamsBuilder builder = new RequestParamsBuilder(this);
            HashMap<String, String> param = builder.buildRequest("bonus");
            param.put("id_downline", getMemberTag());
            param.put("page", page + "");
            // The tag, not the live text, is sent, so typing without pressing search does not
            // change the keyword of later pages.
            param.put("key_search", keywordInput.getTag().toString());

            RequestSender sender = new RequestSender();
            sender.requestAsync(this, apiEndpoints.getBonusUrl(), param, new RequestSender.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (search != searchCount) {
                        return;
                    }
                    try {
                        loading = false;
                        if (loadMoreLayout.isShown()) {
                            loadMoreLayout.setVisibility(View.GONE);
                            loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom));
                        }
                        int errorCode = json.getInt("error_code");
                        if (errorCode == 0) {
                            // A reply without next_page throws here and goes to the catch below,
                            // which steps the page back.
                            hasNextPage = json.getBoolean("next_page");

                            // Totals are only sent with the first page
                            if (page == 1) {
                                JSONObject header = json.optJSONObject("bonus_header");
                                if (header != null) {
                                    // A missing total falls back to 0; each double is turned into
                                    // a string before formatNumber.
                                    bonusTodayText.setText("Rp " + balanceHelper.formatNumber(header.optDouble("bonus_today", 0) + ""));
                                    bonusSentText.setText("Rp " + balanceHelper.formatNumber(header.optDouble("bonus_sent", 0) + ""));
                                    bonusPendingText.setText("Rp " + balanceHelper.formatNumber(header.optDouble("bonus_pending", 0) + ""));
                                }
                            }

                            JSONArray bonuses = json.optJSONArray("result");
                            // An empty or missing result adds no rows, but next_page has still
                            // been applied.
                            if (bonuses != null && bonuses.length() > 0) {
                                ArrayList<BonusItem> items = new ArrayList<>();
                                for (int i = 0; i < bonuses.length(); i++) {
                                    JSONObject o = bonuses.getJSONObject(i);
                                    // A row missing any key throws before addItems, so the whole
                                    // page is skipped and the catch steps the page back.
                                    items.add(new BonusItem(o.getString("id"),
                                            o.getString("date"),
                                            o.getString("text"),
                                            o.getInt("level"),
                                            o.getInt("status"),
                                            o.getDouble("bonus")));
                                }

                                bonusAdapter.addItems(items);
                            }
                        } else {
                            ApiErrorHandler.handle(context, json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The page was not shown, so the next scroll asks for it again.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtil.showError(context, e.getMessage());
                    }
                }

                @Override
                public void onFailure(String message) {
                    // Failures of stale requests are ignored too, so they cannot alter the page or
                    // loading state of the newer search.
                    if (search != searchCount) {
                        return;
                    }
                    try {
                        // Cleared on failure too, and the page counter stepped back, so scrolling
                        // to the end requests the same page again.
                        loading = false;
                        if (page > 1) {
                            page--;
                        }
                        if (loadMoreLayout.isShown()) {
                            loadMoreLayout.setVisibility(View.GONE);
                            loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom));
                        }
                        ToastUtil.showError(context, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showError(context, e.getMessage());
                    }
                }
            });
        } else {
            DialogUtil.showNoInternetToast(this);
        }
    }

    private void onSearchClicked(View view) {
        resetAndLoad();
    }

    /**
     * searchCount is raised and the keyword tag set before loadBonuses, so the new request
     * captures the new count and sends the new keyword.
     */
    private void resetAndLoad() {
        // Zeroed because only a page-1 reply fills the totals again.
        bonusTodayText.setText("Rp 0");
        bonusSentText.setText("Rp 0");
        bonusPendingText.setText("Rp 0");
        
        page = 1;
        hasNextPage = true;
        // Cleared so a reset is not blocked by an earlier request still in flight; that request's
        // reply is then dropped.
        loading = false;
        searchCount++;

        // Emptied before page 1 is requested, so results from the previous search or member do not
        // remain above the new ones.
        bonusAdapter.clearItems();

        // The tag holds the keyword used for the current search
        keywordInput.setTag(keywordInput.getText().toString());

        // Runs before loadBonuses, whose request sends getMemberTag.
        saveMemberTag();

        loadBonuses();
    }

    @Override
    protected void onMemberSelected(boolean pickedFromList, String memberId, String memberName, double saldo) {
        // A new member restarts the list from page 1 with the current keyword.
        resetAndLoad();
    }

    @Override
    protected View createExtraView(LinearLayout root) {
        setTitle("Data Bonus");

        View mainView = getLayoutInflater().inflate(R.layout.activity_data_bonus, root, false);
        loadMoreLayout = mainView.findViewById(R.id.layout_load_more);
        
        bonusTodayText = mainView.findViewById(R.id.bonus_today);
        bonusSentText = mainView.findViewById(R.id.bonus_sent);
        bonusPendingText = mainView.findViewById(R.id.bonus_pending);
        
        bonusAdapter = new BonusAdapter(this);

        layoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = mainView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(balanceHelper.dpToPx(8.0F)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once scrolling stops at the end of the list
                int visibleItemCount = layoutManager.getChildCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // An empty list never triggers paging; the first page always comes from
                // resetAndLoad.
                if (hasNextPage && bonusAdapter.getItemCount() > 0) {
                    // Example: with 10 items, the first visible at position 4 and 6 children laid
                    // out, 4 + 6 equals 10, so the last item is on screen.
                    if (visibleItemCount + firstVisibleItemPosition == bonusAdapter.getItemCount()) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (!loading) {
                                // Checked before the page is raised, so scrolling while offline
                                // does not advance the page without sending a request.
                                if (serverHelper.isOnline()) {
                                    // Raised before the call because loadBonuses sends the current
                                    // page; both failure paths step it back.
                                    ++page;
                                    loadBonuses();
                                }
                            }
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(bonusAdapter);

        // Inflated without a parent because it is placed in the app bar, not in the main view.
        View searchLayout = getLayoutInflater().inflate(R.layout.text_input_keyword, null);
        keywordInput = searchLayout.findViewById(R.id.keyword);
        View cariKeyword = searchLayout.findViewById(R.id.cari_keyword);
        cariKeyword.setVisibility(View.VISIBLE);
        cariKeyword.setOnClickListener(view -> onSearchClicked(view));

        addViewToAppBar(searchLayout);

        // The first load runs here, which also seeds the keyword tag from the empty input so
        // loadBonuses has a value to send.
        resetAndLoad();

        return mainView;
    }
}
