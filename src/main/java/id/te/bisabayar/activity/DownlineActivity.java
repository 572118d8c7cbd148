/*
 * Lists the user's downline members page by page from the server, with keyword search, and in pick
 * mode returns the tapped member to the caller. loadDownline sends the current page and keyword
 * and appends the parsed members to the adapter. The scroll listener raises page and calls it once
 * the last item is visible, while the search button resets paging and clears the list before
 * calling it. page, hasNextPage, isLoading and searchCount are shared by these paths and the
 * request callbacks, and a QR scan fills the keyword with a member id and runs a search.
 */
package id.te.bisabayar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.ui.adapter.DownlineAdapter;

import androidx.activity.result.contract.ActivityResultContracts;

import api.ApiErrorHandler;
import util.SpacingItemDecoration;

import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.DownlineItem;

public class DownlineActivity extends BaseActivity {
    private EditText etKeyword;
    private View btnCari, layoutLoadMore;
    private DownlineAdapter downlineAdapter;
    /**
     * Starts the QR scanner; its result fills the keyword and runs a search.
     */
    private ActivityResultLauncher pickerLauncher;
    private LinearLayoutManager layoutManager;
    /**
     * Page number sent with each request; back to 1 on every search and raised by one for each
     * scroll-triggered load.
     */
    private int page = 1;
    private String searchKeyword = "";
    /**
     * hasNextPage comes from the server's next_page flag and stops scroll loads once false;
     * isLoading keeps a second scroll load from starting while one is in flight.
     */
    private boolean hasNextPage = true, isLoading = false;
    // Raised by every search, so a reply to a request sent before it is dropped.
    private int searchCount = 0;

    /**
     * The isLoading flag and the load-more bar are both reset in onSuccess and in onFailure, so
     * every request that starts ends with the flag back at false, unless a search has since
     * replaced it and its reply is dropped.
     */
    private void loadDownline() {
        if (serverHelper.isOnline()) {
            isLoading = true;
            // Taken before sending so the callbacks can tell whether a search started after this
            // request.
            final int search = searchCount;

            // The bar is only shown and animated when hidden, so back-to-back loads do not replay
            // the slide-in.
            if (!layoutLoadMore.isShown()) {
                layoutLoadMore.setVisibility(View.VISIBLE);
                layoutLoadMore.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom));
            }

            HashMap request_params = new RequestParamsBuilder(this).buildRequest("downline");
            request_params.put("page", page + "");
            request_params.put("key_search", searchKeyword);

            RequestSender requestSender = new RequestSender();
            String url = apiEndpoints.getDownlineUrl();
            RequestSender.ResponseCallback responseCallback = new RequestSender.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject jo) {
                    if (search != searchCount) {
                        return;
                    }
                    try {
                        isLoading = false;

                        if (layoutLoadMore.isShown()) {
                            layoutLoadMore.setVisibility(View.GONE);
                            layoutLoadMore.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom));
                        }

                        if (jo.getInt("error_code") == 0) {
                            // next_page is read before the result, so the last page turns off
                            // scroll loading even when it holds no members.
                            hasNextPage = jo.getBoolean("next_page");

                            JSONArray jsonArray = jo.optJSONArray("result");

                            if (jsonArray != null && jsonArray.length() > 0) {
                                ArrayList<DownlineItem> items = new ArrayList<>();

                                // Every row is parsed before any is added, so a row with a missing
                                // or non-numeric field throws into the catch below and none of
                                // that page's members are shown.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject job = jsonArray.getJSONObject(i);

                                    DownlineItem downlineItem = new DownlineItem(
                                            job.getString("id_member"),
                                            job.getString("nama"),
                                            job.getString("last_trx"),
                                            job.getDouble("saldo"),
                                            job.getDouble("up_harga"),
                                            job.getInt("status"));

                                    items.add(downlineItem);
                                }

                                // Appended after the existing members; only a search clears the
                                // list.
                                downlineAdapter.addItems(items);
                            }
                        } else {
                            ApiErrorHandler.handle(context, jo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The page was not shown, so the next scroll asks for it again.
                        if (page > 1) {
                            page--;
                        }

                        ToastUtil.showInfo(context, e.getMessage());
                    }
                }

                @Override
                public void onFailure(String error) {
                    // Replies to a replaced search are ignored here too; the newer request's
                    // callbacks reset the bar and flag.
                    if (search != searchCount) {
                        return;
                    }
                    try {
                        isLoading = false;
                        // The failed page is asked for again on the next scroll.
                        if (page > 1) {
                            page--;
                        }

                        if (layoutLoadMore.isShown()) {
                            layoutLoadMore.setVisibility(View.GONE);
                            layoutLoadMore.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom));
                        }

                        ToastUtil.showInfo(context, error);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showInfo(context, e.getMessage());
                    }
                }
            };

            requestSender.requestAsync(this, url, request_params, responseCallback);
        } else {
            DialogUtil.showNoInternetToast(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set by the caller with the pick-downline extra; it changes the title and whether tapping
        // a member returns it.
        boolean pickDownline = getIntent().getBooleanExtra("pick-downline", false);

        setTitle(pickDownline ? "Pilih Downline" : "Data Downline");

        setContentView(R.layout.activity_downline);

        // Registered in onCreate, before the activity starts, as the result API requires; a
        // RESULT_OK result with data puts id_member into the keyword, moves the cursor to the end
        // and searches through the button's own click handler.
        pickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                etKeyword.setText(result.getData().getStringExtra("id_member"));
                etKeyword.setSelection(etKeyword.getText().length());
                btnCari.performClick();
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        btnCari = findViewById(R.id.btn_cari);
        layoutLoadMore = findViewById(R.id.layout_load_more);
        etKeyword = findViewById(R.id.et_keyword);

        downlineAdapter = new DownlineAdapter(this);

        if (pickDownline) {
            // The result carries the member's id, name and balance under id_member, nama_member
            // and saldo_member, then this screen closes.
            downlineAdapter.setOnItemClickListener((item, selectedPosition, view) -> {
                DownlineItem downlineItem = (DownlineItem) item;

                Intent intent = new Intent();
                intent.putExtra("id_member", downlineItem.getIdMember());
                intent.putExtra("nama_member", downlineItem.getName());
                intent.putExtra("saldo_member", downlineItem.getBalance());

                setResult(RESULT_OK, intent);
                finish();
            });
        }

        layoutManager = new LinearLayoutManager(this);

        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(balanceHelper.dpToPx(8f)));

        // Mendeteksi posisi saat list di-scroll untuk memuat halaman berikutnya
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The last item is visible when first visible position plus visible count equals
                // the item count: with 20 items, first visible 12 and 8 on screen, 12 + 8 = 20, so
                // the next page loads.
                int visibleItemCount = layoutManager.getChildCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (hasNextPage && downlineAdapter.getItemCount() > 0 && (visibleItemCount + firstVisibleItemPosition == downlineAdapter.getItemCount())) {
                    // Loading waits until scrolling has stopped.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!isLoading && serverHelper.isOnline()) {
                            // page is increased before the request; a failed request decreases it
                            // again, so that page is asked for again.
                            page++;

                            loadDownline();
                        }
                    }
                }
            }
        });

        recyclerView.setAdapter(downlineAdapter);

        btnCari.setOnClickListener(v -> {
            if (serverHelper.isOnline()) {
                // Raising searchCount drops replies to earlier requests, and dropped replies never
                // reset isLoading, so it is cleared here or scroll loads would stay blocked.
                page = 1;
                hasNextPage = true;
                isLoading = false;
                searchCount++;
                searchKeyword = etKeyword.getText().toString();

                downlineAdapter.clearItems();

                // A new View stands in when nothing has focus so hideSoftInputFromWindow still
                // gets a view to read a window token from.
                View view = getCurrentFocus();

                if (view == null) {
                    view = new View(context);
                }

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                loadDownline();
            } else {
                DialogUtil.showNoInternetToast(context);
            }
        });

        // The scanner's result is handled by the pickerLauncher callback registered above.
        findViewById(R.id.btn_scan_qr).setOnClickListener(v -> {
            pickerLauncher.launch(new Intent(context, PindaiKodeQrActivity.class));
        });

        // First load: page 1 with an empty keyword.
        loadDownline();
    }
}
