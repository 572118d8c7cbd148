/*
 * Shows the paged balance-mutation history for the member chosen through MemberPickerActivity,
 * filtered by a date range and a keyword. createExtraView builds the list, the filters and the
 * default dates, then loads page 1. search() resets paging, copies the current filter values into
 * view tags and loads again. loadHistory reads only those tags, so edits apply only after search.
 * Scrolling to the end while the server reports a next page loads the following page. Tapping a
 * row opens a menu to copy its text or print a receipt.
 */
package id.te.bisabayar.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.MutasiAdapter;
import app.ui.adapter.PopupMenuAdapter;
import app.data.AppConfig;
import com.afollestad.materialdialogs.MaterialDialog;
import app.model.MutasiItem;
import app.model.PopupItem;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import api.ApiErrorHandler;
import app.share.DialogUtil;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class MutasiSaldoActivity extends MemberPickerActivity
        implements DatePickerDialog.OnDateSetListener {

    /**
     * Picked dates are kept with 0-based months, as Calendar uses. They stay -1 until
     * createExtraView fills in the defaults.
     */
    private int startDay = -1, startMonth = -1, startYear = -1;
    private int endDay = -1, endMonth = -1, endYear = -1;
    /**
     * Set while a request is in flight, so the scroll listener does not start overlapping page
     * loads.
     */
    private boolean isLoading = false;
    // Raised by every search, so a reply to a request sent before it is dropped.
    private int searchCount = 0;

    private MaterialDialog optionsDialog;

    private EditText startDateInput, endDateInput, keywordInput;
    private View filterButton, loadMoreLayout;

    private MutasiAdapter historyAdapter;
    private PopupMenuAdapter optionsAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Page numbers start at 1; the scroll listener increments the page before loading, a failed
     * load steps it back and search() resets it.
     */
    private int currentPage = 1;
    private boolean hasNextPage = true;

    private void loadHistory() {
        if (serverHelper.isOnline()) {
            isLoading = true;
            final int search = searchCount;
            // The footer is shown and animated only if it is not already visible, so the animation
            // does not replay for back-to-back loads.
            if (!loadMoreLayout.isShown()){
                loadMoreLayout.setVisibility(View.VISIBLE);
                loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom));
            }

            HashMap<String, String> inputs = new RequestParamsBuilder(this).buildRequest("mutasi");
            // Dates and keyword come from the view tags set by formatDateTags and search(), not
            // from the live text.
            inputs.put("date_start", startDateInput.getTag().toString());
            inputs.put("date_end", endDateInput.getTag().toString());
            inputs.put("id_downline", getMemberTag());
            inputs.put("page", "" + currentPage);
            inputs.put("key_search", keywordInput.getTag().toString());

                new RequestSender().requestAsync(this, apiEndpoints.getMutasiUrl(), inputs, new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (search != searchCount) {
                            return;
                        }
                        try{
                            isLoading = false;
                            if (loadMoreLayout.isShown()){
                                loadMoreLayout.setVisibility(View.GONE);
                                loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom));
                            }
                            if (response.getInt("error_code") == 0) {

                                // next_page is required; if it is missing, a JSONException is
                                // caught below and shown as a toast.
                                hasNextPage = response.getBoolean("next_page");

                                JSONArray historyArray = response.optJSONArray("result");
                                // An empty or absent result leaves the adapter untouched, while
                                // hasNextPage is still updated from the response.
                                if (historyArray != null && historyArray.length() > 0) {
                                    ArrayList<MutasiItem> historyItems = new ArrayList<>();
                                    for (int x = 0; x < historyArray.length(); x++) {
                                        JSONObject historyObject = historyArray.getJSONObject(x);
                                        historyItems.add(new MutasiItem(
                                                historyObject.getString("id"),
                                                historyObject.getString("text"),
                                                historyObject.getString("date"),
                                                historyObject.getString("type"),
                                                historyObject.getDouble("amount"),
                                                historyObject.getDouble("saldo_awal"),
                                                historyObject.getDouble("saldo_akhir"),
                                                historyObject.optString("kategori_trx", "")
                                        ));
                                    }
                                    // Hands this page's rows to the adapter; search() clears the
                                    // adapter before page 1.
                                    historyAdapter.addItems(historyItems);
                                }

                            } else {
                                ApiErrorHandler.handle(context, response);
                            }

                        } catch (Exception e){
                            e.printStackTrace();
                            // The page was not shown, so the next scroll asks for it again.
                            if (currentPage > 1) {
                                currentPage--;
                            }
                            DialogUtil.showToast(context, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        if (search != searchCount) {
                            return;
                        }
                        try{
                            isLoading = false;
                            // The failed page is asked for again on the next scroll.
                            if (currentPage > 1) {
                                currentPage--;
                            }
                            if (loadMoreLayout.isShown()){
                                loadMoreLayout.setVisibility(View.GONE);
                                loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom));
                            }
                            DialogUtil.showToast(context, errorMessage);
                        } catch (Exception e){
                            e.printStackTrace();
                            DialogUtil.showToast(context, e.getMessage());
                        }
                    }
                });
        } else {
            DialogUtil.showNoInternetToast(this);
        }
    }

    @Override
    protected void onMemberSelected(boolean pickedFromList, String memberId, String memberName, double saldo) {
        search();
    }

    private void onOptionItemClicked(Object item, int index, View view) {
        PopupItem option = (PopupItem) item;
        int optionId = option.getId();
        // The dialog's tag is the clicked row view's tag, set in showOptionsDialog, and is
        // expected to be the row's MutasiItem.
        MutasiItem historyItem = (MutasiItem) optionsDialog.getTag();
        if (historyItem != null) {
            // Ids 1 and 2 match the PopupItems created in createExtraView: copy and print.
            if (optionId == 1) {
                ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The copied text is "id: text", then the date, then the category followed
                // directly by "Rp amount, Saldo: Rp before -> Rp after".
                ClipData clip = ClipData.newPlainText("text copied",
                        historyItem.getId()+ ": "+ historyItem.getText()+"\n"
                        + historyItem.getDate()+"\n"
                        + historyItem.getCategory()
                        + "Rp "+ balanceHelper.formatNumber(""+ historyItem.getAmount())
                        + ", Saldo: Rp "+ balanceHelper.formatNumber(""+ historyItem.getSaldoAwal())
                        + " -> Rp "+ balanceHelper.formatNumber(""+ historyItem.getSaldoAkhir()));
                if (manager != null) {
                    manager.setPrimaryClip(clip);
                    DialogUtil.showToast(context, "Teks disalin");
                }
            } else if (optionId == 2) {
                if (serverHelper.isOnline()) {
                    CetakStrukActivity.start(context, historyItem.getId(), historyItem.getAmount()
                            , historyItem.isPurchase(), false, historyItem.isPurchase() || historyItem.isReversal());
                } else {
                    DialogUtil.showNoInternetToast(context);
                }
            }
        }
        // The menu closes in every case, including when no row is attached.
        optionsDialog.dismiss();
    }

    private void showOptionsDialog(View view) {
        optionsDialog = new MaterialDialog.Builder(context)
                .tag(view.getTag())
                .adapter(optionsAdapter, new LinearLayoutManager(context))
                .show();
    }

    private void search(){
        if (serverHelper.isOnline()) {
            // Paging state is reset so a next_page value from the previous filter cannot trigger
            // loads for the new one.
            currentPage = 1;
            hasNextPage = true;
            isLoading = false;
            searchCount++;
            historyAdapter.clearItems();
            formatDateTags(startDateInput, endDateInput);
            keywordInput.setTag(keywordInput.getText().toString());
            // The member tag is saved before loadHistory, which reads getMemberTag for
            // id_downline.
            saveMemberTag();
            loadHistory();
        } else {
            DialogUtil.showNoInternetToast(this);
        }
    }

    // Stores each date as yyyy-MM-dd in the view's tag for the request.
    private void formatDateTags(EditText... inputs) {
        for (EditText input :
                inputs) {
            // The text always comes from setDateText in dd-MM-yyyy form, because key input is
            // disabled on these fields. Reversing the three parts gives yyyy-MM-dd.
            String s = input.getText().toString();
            String arrayString[] = s.split("-");
            input.setTag(arrayString[2] + "-" + arrayString[1] + "-" + arrayString[0]);
        }
    }

    private void showDatePicker(String tag, int year, int month, int dayOfMonth) {
        DatePickerDialog date =
                DatePickerDialog.newInstance(MutasiSaldoActivity.this
                        , year, month, dayOfMonth);
        Calendar calendar = Calendar.getInstance();
        String title;
        // "date1" opens the start picker, which is given a calendar holding the end date. Any
        // other tag opens the end picker, which is given the start date.
        if (tag.equalsIgnoreCase("date1")){
            calendar.set(endYear, endMonth, endDay);
            date.setMaxDate(calendar);
            title = "Tanggal awal";
        } else {
            calendar.set(startYear, startMonth, startDay);
            date.setMinDate(calendar);
            title = "Tanggal akhir";
        }
        date.setTitle(title);
        date.setOkText("Pilih");
        date.setCancelText("Batal");
        date.show(getSupportFragmentManager(), tag);
    }

    @Override
    public void onDateSet(DatePickerDialog view,
                          int year, int monthOfYear, int dayOfMonth) {
        // The tag is "date1" or "date2", as chosen in onClick. It routes the picked date to the
        // start fields or the end fields.
        String tag = view.getTag();
        if ("date1".equals(tag)) {
            startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;
        } else if ("date2".equals(tag)) {
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
        }
        // Only the text changes here; nothing is fetched until the filter button runs search().
        setDateText(tag, year, monthOfYear, dayOfMonth);
    }

    private void setDateText(String tag, int year, int monthOfYear, int dayOfMonth) {
        // Calendar months are 0-based, so one is added, and single digits are zero-padded. For
        // example, month index 2 and day 7 give "07-03-" followed by the year.
        monthOfYear++;
        String bulan = (monthOfYear > 9)? ""+ monthOfYear : "0"+ monthOfYear;
        String hari = (dayOfMonth > 9)? ""+ dayOfMonth : "0"+ dayOfMonth;
        EditText dateInput;
        if ("date1".equals(tag)) {
            dateInput = startDateInput;
        } else {
            dateInput = endDateInput;
        }
        dateInput.setText(hari + "-" + bulan + "-" + year);
    }

    @Override
    public void onClick(View view) {
        if (view == startDateInput) {
            showDatePicker("date1", startYear, startMonth, startDay);
        } else if (view == endDateInput){
            showDatePicker("date2", endYear, endMonth, endDay);
        } else if (view == filterButton) {
            search();
        } else {
            // Clicks not handled here, such as the member picker's own views, are passed to
            // MemberPickerActivity.
            super.onClick(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_print, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cetak) {
            startActivity(new Intent(this, SettingPrinterActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected View createExtraView(LinearLayout parent) {

        // v holds the list and is returned as the screen content; the date filter and keyword
        // views are added to the app bar instead.
        View v = getLayoutInflater().inflate(R.layout.recycler_view_and_loading_more, parent, false);

        setTitle("Mutasi Saldo");

        View view = getLayoutInflater().inflate(R.layout.input_filter_date_and_search_button, null);

        startDateInput = view.findViewById(R.id.tanggal_awal);
        endDateInput = view.findViewById(R.id.tanggal_akhir);
        filterButton = view.findViewById(R.id.tampilkan);

        loadMoreLayout = v.findViewById(R.id.layout_load_more);

        ArrayList<PopupItem> items = new ArrayList<>();
        items.add(new PopupItem(1, R.drawable.ic_content_copy, "Salin"));
        // The two options share one adapter. The history adapter opens that menu with the clicked
        // row view, whose tag onOptionItemClicked later reads.
        items.add(new PopupItem(2, R.drawable.ic_print_black, "Cetak"));
        (optionsAdapter = new PopupMenuAdapter(this, items))
                .setOnItemClickListener((item, index, itemView) -> onOptionItemClicked(item, index, itemView));
        (historyAdapter = new MutasiAdapter(this))
                .setClickListener(rowView -> showOptionsDialog(rowView));

        layoutManager = new LinearLayoutManager(context);
        RecyclerView rv = v.findViewById(R.id.rv);
        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int visibleItemCount = layoutManager.getChildCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Load the next page once the end of the list is reached and scrolling stops
                if (
                        hasNextPage && historyAdapter.getItemCount() > 0 &&
                                visibleItemCount + firstVisibleItemPosition == historyAdapter.getItemCount()) {
                    if (!isLoading) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // The page is incremented only when a request will actually be sent,
                            // so an offline scroll does not skip a page.
                            if (serverHelper.isOnline()) {
                                currentPage++;
                                loadHistory();
                            }
                        }

                    }
                }
            }
        });
        rv.setAdapter(historyAdapter);

        startDateInput.setKeyListener(null);
        endDateInput.setKeyListener(null);
        startDateInput.setOnClickListener(this);
        endDateInput.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        Calendar startDate = Calendar.getInstance();
        // The start date defaults to today minus the configured interval in days and the end date
        // to today. For example, an interval of 7 gives a seven-day window ending today.
        startDate.add(Calendar.DATE, -AppConfig.getInstance().getMutasiInterval());
        startDay = startDate.get(Calendar.DAY_OF_MONTH);
        startMonth = startDate.get(Calendar.MONTH);
        startYear = startDate.get(Calendar.YEAR);

        Calendar endDate = Calendar.getInstance();
        endDay = endDate.get(Calendar.DAY_OF_MONTH);
        endMonth = endDate.get(Calendar.MONTH);
        endYear = endDate.get(Calendar.YEAR);

        setDateText("date1", startYear, startMonth, startDay);
        setDateText("date2", endYear, endMonth, endDay);
        // The tags are set here so the first load has date parameters without a search.
        formatDateTags(startDateInput, endDateInput);

        View filterKeyword = getLayoutInflater().inflate(R.layout.text_input_keyword, null);
        keywordInput = filterKeyword.findViewById(R.id.keyword);

        addViewToAppBar(filterKeyword);
        addViewToAppBar(view);
        keywordInput.setTag("");
        saveMemberTag();

        // The first load runs with page 1 and the default dates, before any search.
        loadHistory();

        return v;
    }
}
