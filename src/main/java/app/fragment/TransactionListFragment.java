/*
 * Shows the online-store purchase history one server page at a time, with a keyword box and a
 * status spinner as filters. The first page is requested while the view is built, and later pages
 * when scrolling stops at the last row. A search resets paging and clears the list before asking
 * again. The scroll listener, the search button and the network callbacks share page, loading,
 * hasNextPage and requestCount. loading keeps a second page request from starting, and
 * requestCount lets replies to an older query be dropped.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.BaseFragment;
import app.prefs.ApiUrls;
import app.prefs.ConfigPrefs;
import app.share.DialogUtil;
import app.share.ToastUtil;

import auth.AuthParams;
import com.androidnetworking.AndroidNetworking;
import api.ApiErrorHandler;
import util.SpacingItemDecoration;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import app.adapter.TransactionAdapter;
import app.model.Transaction;

import id.te.bisabayar.activity.tokoonline.DetailTransaksiTokoOnlineActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment yang menampilkan data daftar transaksi pembelian toko online
 */
public class TransactionListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Server page number, starting at 1. The scroll listener raises it before a load, and it is
     * stepped back when that page fails.
     */
    private int page;
    private Spinner filterSpinner;
    /**
     * Keyword text sent as filter_home. It is taken from the input only when search is pressed, so
     * editing without searching does not change later pages.
     */
    private String filterHome;
    /**
     * Spinner entry text sent as filter_status; an empty string means no status filter.
     */
    private String filterStatus;
    private LinearLayoutManager layoutManager;
    /**
     * loading blocks a second scroll load until the current one answers. hasNextPage comes from
     * the server's next_page and stops paging once it is false.
     */
    private boolean loading, hasNextPage;
    /**
     * Counts the page requests sent; a reply is used only if no newer request (say, a search) was
     * sent after its own.
     */
    private int requestCount;

    private EditText keywordInput;
    private View loadMoreLayout, searchButton;
    private TransactionAdapter transactionAdapter;

    {
        // Defaults for a fresh fragment: first page, no filters, nothing loading, and more pages
        // assumed until a reply says otherwise.
        page = 1;
        filterHome = "";
        filterStatus = "";
        loading = false;
        hasNextPage = true;
    }

    /**
     * Only the invoice number goes to the detail screen, under the extra invoice.
     */
    private void onInvoiceClick(Object item, int i, View v) {
        Transaction transaction = (Transaction) item;
        // buka layar detail transaksi toko online
        startActivity(new Intent(context, DetailTransaksiTokoOnlineActivity.class)
                .putExtra("invoice", transaction.getInvoiceNumber())
        );
    }

    /**
     * Posts a request for the current page and appends the results. The caller changes page before
     * calling; a failed page steps it back, so the next scroll asks for that page again.
     */
    private void loadTransactions() {
        // Offline, only the toast appears; loading, page and the list stay as they were.
        if (activityHelper.isOnline()) {
            loading = true;
            // Captured in a final local so the callbacks can compare this call's number with the
            // latest one.
            final int request = ++requestCount;
            // The footer slides in only if it is not already on screen, so back-to-back requests
            // do not replay the animation.
            if (!loadMoreLayout.isShown()) {
                loadMoreLayout.setVisibility(View.VISIBLE);
                loadMoreLayout.startAnimation(
                        AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom)
                );
            }

            HashMap<String, String> auth = new AuthParams(context).build("trx_list"); // Api Action
            AndroidNetworking.post(ApiUrls.getInstance().getTrxListUrl()) // Api URL
                    .addBodyParameter(auth)
                    .addBodyParameter("page", page + "")// Current Page
                    .addBodyParameter("filter_status", filterStatus)
                    .addBodyParameter("filter_home", filterHome)
                    .doNotCacheResponse()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject jsonRespon) {
                            // A stale reply returns before touching loading or the footer; the
                            // newer request's own reply clears them.
                            if (request != requestCount) return; // reply to an older query
                            try {
                                loading = false;
                                if (loadMoreLayout.isShown()) {
                                    loadMoreLayout.setVisibility(View.GONE);
                                    loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom));
                                }
                                // dapatkan data json
                                String code = jsonRespon.getString("code");
                                if (code.equalsIgnoreCase("ok")) {
                                    // Read before the data, so the server decides whether
                                    // scrolling may ask for more. A missing next_page throws, and
                                    // this page's rows are not added.
                                    hasNextPage = jsonRespon.getBoolean("next_page");
                                    // dapatkan data transaksi
                                    JSONArray jsonArray = jsonRespon.optJSONArray("data");
                                    if (jsonArray != null) {
                                        // An empty data array adds nothing but still updates
                                        // hasNextPage.
                                        if (jsonArray.length() > 0) {
                                            ArrayList<Transaction> transactions = new ArrayList<>();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                // Every key is required, and total_pembayaran is
                                                // read as a number. A missing key throws, and
                                                // because rows are added only after the loop, none
                                                // of the page's rows is shown.
                                                Transaction transaction = new Transaction(
                                                        jsonObject.getString("invoice"),
                                                        jsonObject.getString("status"),
                                                        jsonObject.getString("date"),
                                                        jsonObject.getString("time"),
                                                        jsonObject.getString("image"),
                                                        jsonObject.getString("title"),
                                                        jsonObject.getString("sub_title"),
                                                        jsonObject.getDouble("total_pembayaran"),
                                                        jsonObject.getString("color")
                                                );
                                                transactions.add(transaction);
                                            }
                                            // tampilkan data pesanan ke layar
                                            transactionAdapter.addItems(transactions);
                                        }
                                    }
                                } else if (page > 1) {
                                    // the page was refused: the next scroll asks for it again
                                    page--;
                                }
                            } catch (Exception e) {
                                // Errors while reading the reply are only logged; the user sees no
                                // message.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError apiError) {
                            if (request != requestCount) return; // reply to an older query
                            try {
                                // Cleared on error as well, so the next scroll can try again, and
                                // the page number is stepped back, so that next try asks for the
                                // same page.
                                loading = false;
                                // page never goes below 1. For example, if page 3 fails, page goes
                                // back to 2, and the next scroll raises it to 3 and asks again.
                                if (page > 1) {
                                    page--;
                                }
                                if (loadMoreLayout.isShown()) {
                                    loadMoreLayout.setVisibility(View.GONE);
                                    loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom));
                                }
                                // Runs after the footer is hidden, so the error is shown without
                                // the loading footer.
                                ApiErrorHandler.handle(context, apiError);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showInfo(context, e.getMessage());
                            }
                        }
                    });

        } else {
            // tampilkan pesan tidak ada koneksi
            DialogUtil.showNoInternetToast(context);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaksi_toko_online, container, false);
        filterSpinner = view.findViewById(R.id.group_filter_invoice);
        loadMoreLayout = view.findViewById(R.id.layout_load_more);
        searchButton = view.findViewById(R.id.cari_invoice);
        keywordInput = view.findViewById(R.id.keyword);
        searchButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(context);

        RecyclerView recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(uiHelper.dpToPx(10)));
        // Loads the next page once scrolling stops with the last item in view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // childCount is the number of rows laid out. Added to the first visible position,
                // it equals the item count only when the last row is in view. For example, 6 rows
                // shown from position 14 with 20 items gives 20, so the next page loads.
                int visibleCount = layoutManager.getChildCount();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // With an empty list no paging happens, so after an empty or failed first page
                // only a search loads again.
                if (hasNextPage && (transactionAdapter.getItemCount() > 0)) {
                    if (visibleCount + firstVisiblePosition == transactionAdapter.getItemCount()) {
                        // Acts only when scrolling settles, so together with the loading check one
                        // fling asks for at most one page.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // tidak sedang loading data
                            if (!loading) {
                                if (activityHelper.isOnline()) {// pemeriksaan koneksi
                                    // lanjutkan load data
                                    ++page;
                                    // page is raised just before this call because
                                    // loadTransactions sends the current page value.
                                    loadTransactions();
                                }
                            }
                        }
                    }
                }
            }
        });

        transactionAdapter = new TransactionAdapter(context);
        transactionAdapter.setOnItemClickListener((item, i, v) -> onInvoiceClick(item, i, v));
        recyclerView.setAdapter(transactionAdapter);

        try {
            // Status options come from ConfigPrefs as a JSON array. With an empty value or an
            // empty array the spinner gets no adapter, and search then sends no status filter.
            String statusTrx = ConfigPrefs.getInstance().getStatusTrx();
            if (statusTrx.length() > 0) {
                JSONArray jsonArray = new JSONArray(statusTrx);
                if (jsonArray.length() > 0) {
                    ArrayList<String> filterArray = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        filterArray.add(jsonArray.getString(i));
                    }
                    // jadikan list array adapter
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, filterArray);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    filterSpinner.setAdapter(spinnerAdapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first page is requested right away with the default empty filters.
        loadTransactions();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            // Offline, the current list, page and filters are all kept as they are.
            if (activityHelper.isOnline()) {
                // reset data
                page = 1;
                // Reset even if a request is still in flight. The new request makes a late
                // response from the old query be ignored.
                loading = false;
                // Together with the page and loading resets and the cleared list, the new query
                // starts from page 1 as on a fresh screen.
                hasNextPage = true;
                transactionAdapter.clearItems();
                // dapatkan filter home
                filterHome = keywordInput.getText().toString();
                // dapatkan filter status
                filterStatus = "";
                int selectedIndex = filterSpinner.getSelectedItemPosition();
                // With no adapter the position is -1, so filterStatus stays empty.
                if (selectedIndex >= 0) {
                    filterStatus = filterSpinner.getSelectedItem().toString();
                }

                // Raises requestCount, which makes any reply still on its way for the old query
                // stale.
                loadTransactions();
            } else {
                // tampilkan pesan tidak ada koneksi
                DialogUtil.showNoInternetToast(context);
            }
        }
    }
}
