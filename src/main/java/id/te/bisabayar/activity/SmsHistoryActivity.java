/*
 * Shows a paged, filterable list of SMS history for the selected member within a start and end
 * date range and an optional keyword. The start and end fields hold dates as dd-MM-yyyy text, and
 * formatDateTags copies them into each field's tag as yyyy-MM-dd for the request. A search resets
 * paging and clears the list before fetching. Scrolling to the end when idle requests the next
 * page while the server reports more. The date pickers limit each end of the range by the other's
 * date.
 */
package id.te.bisabayar.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConfig;
import app.model.SmsItem;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import api.ApiErrorHandler;
import app.share.DialogUtil;
import app.ui.adapter.SmsHistoryAdapter;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class SmsHistoryActivity extends MemberPickerActivity implements DatePickerDialog.OnDateSetListener {

    private EditText startDateInput;
    private EditText endDateInput;
    private EditText keywordInput;
    private View searchButton;
    private View loadMoreLayout;
    /**
     * Picker state in Calendar terms (month zero-based); -1 until createExtraView fills them from
     * the default range.
     */
    private int startDay = -1;
    private int startMonth = -1;
    private int startYear = -1;
    private int endDay = -1;
    private int endMonth = -1;
    private int endYear = -1;
    private SmsHistoryAdapter smsAdapter;
    /**
     * Paging state shared by the scroll listener, fetchSmsHistory and searchHistory: page is
     * 1-based, hasNextPage comes from the server's next_page, and isLoading blocks a second
     * request while one is in flight.
     */
    private int page = 1;
    private boolean hasNextPage = true;
    private boolean isLoading = false;
    // Raised by every search, so a reply to a request sent before it is dropped.
    private int searchCount = 0;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onMemberSelected(boolean pickedFromList, String memberId, String memberName, double saldo) {
        searchHistory();
    }

    @Override
    protected View createExtraView(LinearLayout parentView) {
        View mainView = getLayoutInflater().inflate(R.layout.recycler_view_and_loading_more, parentView, false);
        // Init AppBar
        setTitle("SMS History");
        // Filter and keyword views are placed in the app bar, apart from the list layout returned
        // as the extra view.
        final View filterView = getLayoutInflater().inflate(R.layout.input_filter_date_and_search_button, null);
        startDateInput = filterView.findViewById(R.id.tanggal_awal);
        endDateInput = filterView.findViewById(R.id.tanggal_akhir);
        searchButton = filterView.findViewById(R.id.tampilkan);
        loadMoreLayout = mainView.findViewById(R.id.layout_load_more);
        // Init RecyclerView
        smsAdapter = new SmsHistoryAdapter(this);
        smsAdapter.setOnItemLongClickListener((item, position, view) -> copyMessageToClipboard(item, position, view));
        layoutManager = new LinearLayoutManager(context);
        final RecyclerView rv = mainView.findViewById(R.id.rv);
        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int visibleItemCount = layoutManager.getChildCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int totalItemCount = smsAdapter.getItemCount();
                // Loads more only when all of these hold: more pages exist, the list isn't empty,
                // the last item is visible (first visible index plus visible count equals the
                // total), scrolling has stopped, no request is running and the network is up.
                if (!(hasNextPage && totalItemCount > 0 && visibleItemCount + firstVisibleItem == totalItemCount && newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading && serverHelper.isOnline())) {
                    return;
                }
                page++;
                fetchSmsHistory();
            }
        });
        rv.setAdapter(smsAdapter);
        // Init Date Picker
        startDateInput.setKeyListener(null);
        endDateInput.setKeyListener(null);
        startDateInput.setOnClickListener(this);
        endDateInput.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        final Calendar startDate = Calendar.getInstance();
        // The default range runs from the mutation interval's number of days before today up to
        // today.
        startDate.add(Calendar.DATE, -AppConfig.getInstance().getMutasiInterval()); // Subtract mutation interval
        startDay = startDate.get(Calendar.DAY_OF_MONTH);
        startMonth = startDate.get(Calendar.MONTH);
        startYear = startDate.get(Calendar.YEAR);
        final Calendar endDate = Calendar.getInstance();
        endDay = endDate.get(Calendar.DAY_OF_MONTH);
        endMonth = endDate.get(Calendar.MONTH);
        endYear = endDate.get(Calendar.YEAR);
        updateDateField("date1", startYear, startMonth, startDay);
        updateDateField("date2", endYear, endMonth, endDay);
        // Sets the tags before the first fetch, which reads the dates from the tags, not from the
        // visible text.
        formatDateTags(startDateInput, endDateInput);//convert date format to match request param
        // Init keyword
        View keywordView = getLayoutInflater().inflate(R.layout.text_input_keyword, null);
        keywordInput = keywordView.findViewById(R.id.keyword);
        addViewToAppBar(keywordView);
        addViewToAppBar(filterView);
        keywordInput.setTag("");
        saveMemberTag();
        // Init History Entry
        fetchSmsHistory();
        return mainView;
    }

    /**
     * Sends the current page with the filters read from the field tags, so text edited but not yet
     * searched does not affect this request.
     */
    private void fetchSmsHistory(){
        if(serverHelper.isOnline()){
            isLoading = true;
            final int search = searchCount;
            // The loading bar is shown only if hidden, so repeated calls don't restart its
            // animation.
            if (!loadMoreLayout.isShown()) {
                loadMoreLayout.setVisibility(View.VISIBLE);
                loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom));
            }
            final HashMap<String,String> params = new RequestParamsBuilder(this).buildRequest("sms_history");
            params.put("date_start", startDateInput.getTag().toString());
            params.put("date_end", endDateInput.getTag().toString());
            params.put("id_downline", getMemberTag());
            params.put("page", page + "");
            params.put("key_search", keywordInput.getTag().toString());
            new RequestSender().requestAsync(this, apiEndpoints.getSmsHistoryUrl(), params, new RequestSender.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject jsonResult) {
                   if (search != searchCount) {
                       return;
                   }
                   try{
                       // Loading ends and the bar hides before parsing, so a parse error still
                       // leaves the screen usable.
                       isLoading = false;
                       if (loadMoreLayout.isShown()) {
                           loadMoreLayout.setVisibility(View.GONE);
                           loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom));
                       }
                       if(jsonResult.getInt("error_code") == 0){
                           // Read only on error_code 0; on an error response hasNextPage keeps its
                           // old value.
                           hasNextPage = jsonResult.getBoolean("next_page");
                           final JSONArray jsonArray = jsonResult.optJSONArray("result");
                           // A missing or empty result array leaves the adapter untouched.
                           if(jsonArray != null && jsonArray.length() > 0){
                               ArrayList<SmsItem> smsItems = new ArrayList<SmsItem>();
                               for(int i = 0; i < jsonArray.length(); i++){
                                   JSONObject jsonObject = jsonArray.getJSONObject(i);
                                   // Each entry needs all five string fields; a missing one throws
                                   // and is shown as a toast, so none of that page is applied.
                                   smsItems.add(new SmsItem(
                                           jsonObject.getString("metode"),
                                           jsonObject.getString("date"),
                                           jsonObject.getString("message"),
                                           jsonObject.getString("phone"),
                                           jsonObject.getString("type")
                                   ));
                               }
                               smsAdapter.addItems(smsItems);
                           }
                       }else{
                           ApiErrorHandler.handle(context, jsonResult);
                       }
                   }catch(Exception e){
                       e.printStackTrace();
                       // The page was not shown, so the next scroll asks for it again.
                       if (page > 1) {
                           page--;
                       }
                       DialogUtil.showToast(context, e.getMessage());
                   }
                }

                @Override
                public void onFailure(String error) {
                    if (search != searchCount) {
                        return;
                    }
                    try{
                        isLoading = false;
                        // The failed page is asked for again on the next scroll.
                        if (page > 1) {
                            page--;
                        }
                        if (loadMoreLayout.isShown()) {
                            loadMoreLayout.setVisibility(View.GONE);
                            loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom));
                        }
                        DialogUtil.showToast(context, error);
                    }catch(Exception e){
                        e.printStackTrace();
                        DialogUtil.showToast(context, e.getMessage());
                    }
                }
            });
        }else{
            DialogUtil.showNoInternetToast(this);
        }
    }

    /**
     * Long-press handler: copies one SMS as method and date on the first line, then message, phone
     * and type on separate lines.
     */
    private void copyMessageToClipboard(Object object, int position, View view){
        SmsItem smsItem = (SmsItem)object;
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text copied", smsItem.getMetode() + " " + smsItem.getDate() + "\n" + smsItem.getMessage() + "\n" + smsItem.getPhone() + "\n" + smsItem.getType());
        // Nothing is copied and no toast is shown if the clipboard service is unavailable.
        if(clipboard != null){
            clipboard.setPrimaryClip(clip);
            DialogUtil.showToast(context, "Teks disalin");
        }
    }

    /**
     * Starts a new search: resets paging, clears the list, copies the current dates and keyword
     * into the tags the request reads, then fetches page 1.
     */
    private void searchHistory(){
        if(!serverHelper.isOnline()){
            DialogUtil.showNoInternetToast(this);
            return;
        }
        page = 1;
        hasNextPage = true;
        isLoading = false;
        searchCount++;
        smsAdapter.clearItems();
        formatDateTags(startDateInput, endDateInput);//convert date format to match request param
        keywordInput.setTag(keywordInput.getText().toString());
        collapseAppBar();
        fetchSmsHistory();
    }

    /**
     * Turns each field's dd-MM-yyyy text into a yyyy-MM-dd tag by reversing the dash-separated
     * parts; the text must have three parts or indexing tokens[2] throws.
     */
    private void formatDateTags(EditText... editTexts){
        for(EditText et : editTexts){
            String[] tokens = et.getText().toString().split("-");
            et.setTag(""
                    + tokens[2] + "-"
                    + tokens[1] + "-"
                    + tokens[0]
            );
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The tag given to show() tells which field the picked date belongs to.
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
        // Only the visible text changes here; the request tag is updated on the next search.
        updateDateField(tag, year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onClick(View view){
        int day;
        int month;
        int year;
        String tag;
        // Opens the picker with the field's saved date; the search button searches, and other
        // views go to the parent class.
        if(view == startDateInput){
            day = startDay;
            month = startMonth;
            year = startYear;
            tag = "date1";
        }else if(view == endDateInput){
            day = endDay;
            month = endMonth;
            year = endYear;
            tag = "date2";
        }else if (view == searchButton) {
            searchHistory();
            return;
        }else{
            super.onClick(view);
            return;
        }
        showDatePicker(tag, year, month, day);
    }

    /**
     * Each picker is limited by the other end of the range: the start picker can't go past the end
     * date and the end picker can't go before the start date.
     */
    private void showDatePicker(String tag, int year, int monthOfYear, int dayOfMonth) {
        String title;
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, year, monthOfYear, dayOfMonth);
        Calendar date = Calendar.getInstance();
        if (tag.equalsIgnoreCase("date1")) {
            date.set(endYear, endMonth, endDay);
            dpd.setMaxDate(date);
            title = "Tanggal awal";
        } else {
            date.set(startYear, startMonth, startDay);
            dpd.setMinDate(date);
            title = "Tanggal akhir";
        }
        dpd.setTitle(title);
        dpd.setOkText("Pilih");
        dpd.setCancelText("Batal");
        dpd.show(getSupportFragmentManager(), tag);
    }

    /**
     * Writes dd-MM-yyyy with zero padding; day 7 with monthOfYear 2 gives month 3 and the text
     * "07-03-" followed by the year.
     */
    private void updateDateField(String tag, int year, int monthOfYear, int dayOfMonth) {
        int month = monthOfYear + 1;
        String formattedMonth = ((month) > 9 ? "" : "0") + (month);
        String formattedDay = dayOfMonth > 9 ? "" + dayOfMonth : "0" + dayOfMonth;
        ("date1".equals(tag) ? startDateInput : endDateInput).setText(formattedDay + "-" + formattedMonth + "-" + year);
    }
}
