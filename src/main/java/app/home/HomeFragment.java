/*
 * Builds the home screen: a balance card, an announcement marquee, a row of administration buttons
 * and a grid of favourite transaction menus, all driven by the menu configuration cached in
 * AppConfig and refreshed from the config endpoint when online. createContentView draws the cached
 * menu first; when the config request succeeds, it stores every setting, rebuilds the menus, shows
 * the banners and schedules the chat and transaction workers. The favourite grid comes from the
 * saved favourite and archived lists, matched against the catalogue in menuItems. The "more"
 * bottom sheet lets the user move items between those two lists, drag favourites into a new order
 * and save both lists back. A local broadcast and onResume keep the balance label in step with the
 * stored preferences.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import api.ApiErrorHandler;
import app.data.ApiEndpoints;
import app.data.AppConfig;
import app.data.MenuActionHandler;
import app.model.BannerItem;
import app.model.MenuItem2;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import app.share.DialogUtil;
import app.share.HtmlSymbolDrawable;
import app.share.ToastUtil;
import app.ui.adapter.BannerPagerAdapter;
import app.ui.adapter.MenuAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import id.te.bisabayar.activity.DetailPromoActivity;
import id.te.bisabayar.activity.SidikJariActivity;
import id.te.bisabayar.ui.CustomViewPager;
import id.te.bisabayar.worker.ChatWorker;
import id.te.bisabayar.worker.TransactionWorker;
import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.alexandroid.utils.indicators.IndicatorsView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.SpacingItemDecoration;

/**
 * One listener serves the refresh, search, edit and save buttons and the administration buttons;
 * onClick tells them apart by view identity and by the MenuItem2 tag, while grid items use
 * defaultClickListener instead.
 */
@SuppressLint("SetTextI18n")
public class HomeFragment extends BaseFragment implements View.OnClickListener{

    private LinearLayout menuContainer;
    private TextView saldoText, pointsText, runningText;
    /**
     * editButton and saveMenuButton stay null until the "more" bottom sheet is first built in
     * onMenuItemClick; exitEditMode and the edit and save branches of onClick depend on that
     * having happened.
     */
    private View refreshSaldoButton,searchLayananButton,loadingView, saveMenuButton, editButton;
    private ImageView logoImage;
    private View rootView;
    private AppConfig appConfig;
    private RecyclerView favoriteRecycler;
    private ItemTouchHelper dragTouchHelper;
    /**
     * menuAdapter feeds the home grid and is created in createContentView; otherAdapter, like
     * favoriteAdapter, exists only once the bottom sheet has been built.
     */
    private MenuAdapter menuAdapter,otherAdapter;
    /**
     * Package-private so ReorderCallback can reorder this adapter's item list directly during a
     * drag.
     */
    MenuAdapter favoriteAdapter;
    private NestedScrollView scrollView;
    /**
     * Catalogue of every transaction menu read from the "transaksi" groups of the config. Saved
     * favourite and archived entries are shown only when they match an entry here by type and
     * category, and entries found in neither list count as new.
     */
    private final ArrayList menuItems = new ArrayList<>();
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Appended last to the home grid; its type "more" makes onMenuItemClick open the favourites
     * sheet instead of running a menu action.
     */
    private final MenuItem2 moreItem = new MenuItem2("more", "MORE", "", R.drawable.ic_more, "","",false);
    /**
     * Lets onResume skip worker scheduling on the first resume, because the initial load schedules
     * the workers itself after the config request succeeds.
     */
    private boolean firstResume = true;
    /**
     * searchRunnable and handler debounce the service search: each text change cancels the pending
     * filter and posts a new one.
     */
    private Runnable searchRunnable;
    private final Handler handler = new Handler();
    /**
     * Set only when an "administrasi" group named "secondary" is read. A reload does not clear it,
     * so a later config without such a group keeps the old value.
     */
    private JSONArray secondaryMenuJson;
    /**
     * Refreshes the balance label from preferences when a "notif-baru" broadcast carries the
     * new-balance extra; it is registered in onResume and unregistered in onPause. Formatting
     * failures are printed and ignored.
     */
    private final BroadcastReceiver saldoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("notif-baru".equalsIgnoreCase(action)) {
                if (intent.getBooleanExtra("notif-extra-new-saldo", false)) {
                    try {
                        saldoText.setText("Rp " + uiHelper.formatNumber("" + prefs.getSaldo()));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Matches the action that the balance refresh in onClick broadcasts, so a refresh also reaches
     * this receiver.
     */
    private final IntentFilter saldoIntentFilter = new IntentFilter("notif-baru");

    /**
     * Fallback favourites, used by getFavoriteItems when resolving the saved lists and the
     * catalogue yields nothing. Each item has empty category, URL and icon text and uses a bundled
     * drawable.
     */
    private ArrayList defaultMenuItems(){
        ArrayList menuItems=new ArrayList();
        menuItems.add(new MenuItem2("pulsa-data","PULSA-DATA", "",R.drawable.ic_phone_android_colored,"","",false));
        menuItems.add(new MenuItem2("voucher","VOUCHER", "",R.drawable.ic_giftcard,"","",false));
        menuItems.add(new MenuItem2("pln","PLN", "",R.drawable.ic_power,"","",false));
        menuItems.add(new MenuItem2("pdam","PDAM", "",R.drawable.ic_water,"","",false));
        menuItems.add(new MenuItem2("bpjs","BPJS", "",R.drawable.ic_healing,"","",false));
        menuItems.add(new MenuItem2("tagihan-lain","TAGIHAN LAIN", "",R.drawable.ic_payment,"","",false));
        menuItems.add(new MenuItem2("ecommerce","BELANJA", "",R.drawable.ic_shopping_cart,"","",false));
        return menuItems;
    }
    /**
     * Turns saved {fitur, category} pairs into fresh MenuItem2 copies of the matching catalogue
     * entries, compared case-insensitively, keeping the saved order. Pairs with no catalogue match
     * are dropped. A missing "fitur" or "category" key throws JSONException to the caller.
     */
    private ArrayList resolveMenuItems(JSONArray featuresArray) throws JSONException {
        ArrayList result = new ArrayList<>();
        for (int i = 0; i < featuresArray.length(); i++) {
            JSONObject featureObject = featuresArray.getJSONObject(i);
            String feature = featureObject.getString("fitur");
            String category = featureObject.getString("category");
            for (int j = 0; j < menuItems.size(); j++) {
                MenuItem2 allItem = (MenuItem2) menuItems.get(j);
                if (allItem.getType().equalsIgnoreCase(feature) && allItem.getCategory().equalsIgnoreCase(category)) {
                    result.add(new MenuItem2(allItem.getType(), allItem.getLabel(), allItem.getIcon(),
                            allItem.getIconRes(), allItem.getCategory(),allItem.getUrl(),allItem.isEmbed()));
                    // Only the first matching catalogue entry is copied, so duplicate catalogue
                    // entries yield one item per saved pair.
                    break;
                }
            }
        }
        return result;
    }
    /**
     * Result is the resolved favourites, then every catalogue item found in neither saved list, or
     * the defaults if that is empty. Example: catalogue [A,B,C], favourites [A], archived [B]
     * gives [A,C], because C is new and goes to the favourites.
     */
    private ArrayList getFavoriteItems(){
        ArrayList<MenuItem2> favoriteItems = new ArrayList<>();
        ArrayList<MenuItem2> newItems = new ArrayList<>();
        try {
            /* Daftar menu favorit */
            JSONArray fiturFavoritJson = prefs.getMenuFavorite();
            // If this throws, favoriteItems stays empty and no new items are gathered, so the
            // method ends up returning the defaults.
            favoriteItems = resolveMenuItems(fiturFavoritJson);

            /* Daftar menu lainnya (untuk dipilih pengguna) */
            JSONArray otherFiturJson = prefs.getMenuArchived();
            ArrayList<MenuItem2> otherItems = resolveMenuItems(otherFiturJson);

            /* Cek menu baru yang muncul di data terbaru */
            for (int i = 0; i < this.menuItems.size(); i++) {
                MenuItem2 mi = (MenuItem2)this.menuItems.get(i);
                boolean found = false;
                // Linear scan of the favourites by type and category; the archived list is
                // searched only when this finds nothing.
                int j = 0; while(true){
                    if(j >= favoriteItems.size()) break;
                    MenuItem2 mi2 = favoriteItems.get(j);
                    if (mi.getType().equalsIgnoreCase(mi2.getType()) && mi.getCategory().equalsIgnoreCase(mi2.getCategory())) {
                        found = true;
                        break;
                    }
                   j++;
                }
                if (!found) {
                    for (int k = 0; k < otherItems.size(); k++) {
                        MenuItem2 mi2 = otherItems.get(k);
                        if (mi.getType().equalsIgnoreCase(mi2.getType()) && mi.getCategory().equalsIgnoreCase(mi2.getCategory())) {
                            found = true;
                            break;
                        }
                    }
                    // Copies the catalogue entry so that later adapter changes do not alter the
                    // catalogue itself.
                    if (!found) {
                        newItems.add(new MenuItem2(mi.getType(), mi.getLabel(), mi.getIcon(),
                                mi.getIconRes(),mi.getCategory(),mi.getUrl(),mi.isEmbed()));
                    }
                }
            }
        }catch (JSONException je){
            je.printStackTrace();
            ToastUtil.showError(context, "Gagal menampilkan menu: "+je.getMessage());
        }
        /* Jika menu baru lebih dari 0, maka harus ditambahkan ke array menu favorit */
        if (newItems.size() > 0) {
            favoriteItems.addAll(newItems);
        }

        /* Jika tidak ada menu favorit, maka tambahkan menu dari daftar menu default */
        if (favoriteItems.size() == 0) {
            favoriteItems.addAll(defaultMenuItems());
        }

        return favoriteItems;
    }
    /**
     * Rebuilds both the catalogue and the administration buttons from the cached menu JSON, then
     * refreshes the home grid. Each category object is handled either as "transaksi" groups or,
     * only when that array is missing or empty, as "administrasi" groups. Any parse error stops
     * the loop, keeping what was built so far, and the fallback buttons apply if none were added.
     */
    private void loadMenuFromConfig() {
        // Clearing first means a repeated call, such as after the config response, replaces items
        // instead of duplicating them.
        menuItems.clear();
        menuContainer.removeAllViews();
        try {
            JSONArray categoryArray = new JSONArray(appConfig.getMenu());

            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject categoryObject = categoryArray.getJSONObject(i);
                JSONArray menuArray = categoryObject.optJSONArray("transaksi");
                JSONArray myMenuArray = categoryObject.optJSONArray("administrasi");

                // bagian daftar transaksi
                // * Simpan ke daftar menu (untuk proses analisa menu baru yang
                //   muncul di data terbaru)
                // * Jika data menu favorit user masih kosong, maka ambil dari
                //   grup menu "primary"
                if (menuArray != null && menuArray.length() > 0) {
                    for (int j = 0; j < menuArray.length(); j++) {
                        JSONObject menuCategoryObject = menuArray.getJSONObject(j);
                        String nameCategory = menuCategoryObject.getString("name");
                        JSONArray valueMenuArray = menuCategoryObject.getJSONArray("value");
                        // Read anew for each group, so once a "primary" group has been stored as
                        // the favourites, later groups see a non-empty list and are not added.
                        JSONArray favoriteMenu = prefs.getMenuFavorite();
                        /* Menu favorit masih kosong dan grup ini "primary" */
                        boolean isNewInstall =
                                ((favoriteMenu.length() == 0) && (nameCategory.equalsIgnoreCase("primary")));
                        for (int k = 0; k < valueMenuArray.length(); k++) {
                            JSONObject menuObject = valueMenuArray.getJSONObject(k);
                            // Icon text comes from the config; R.drawable.broken_image is the
                            // local icon kept with it. Category, URL and embed are optional,
                            // defaulting to empty text and false.
                            MenuItem2 mi = new MenuItem2(menuObject.getString("type"),
                                    menuObject.getString("label"),
                                    menuObject.getString("icon"),
                                    R.drawable.broken_image,
                                    menuObject.optString("category"),
                                    menuObject.optString("url"),
                                    menuObject.optBoolean("embed", false));
                            menuItems.add(mi);
                            /* Jika menu favorit masih kosong, maka simpan ke var favoriteMenu */
                            if (isNewInstall) {
                                // Builds the same {fitur, category} pair shape that
                                // resolveMenuItems and the save branch of onClick use.
                                favoriteMenu.put(new JSONObject().put("fitur", mi.getType())
                                        .put("category", mi.getCategory()));
                            }
                        }
                        // Jika menu favorit masih kosong, simpan menu dari grup "primary"
                        if (isNewInstall) {
                            prefs.setMenuFavorite(favoriteMenu);
                        }
                    }
                }
                //bagian daftar menu
                else if (myMenuArray != null && myMenuArray.length() > 0) {
                    for (int j = 0; j < myMenuArray.length(); j++) {
                        JSONObject menuCategoryObject = myMenuArray.getJSONObject(j);
                        String nameCategory = menuCategoryObject.getString("name");
                        JSONArray valueMenuArray = menuCategoryObject.getJSONArray("value");
                        // Only "primary" administration items become buttons here; a "secondary"
                        // group is kept as JSON and handed to MoreMenuSheet from onClick.
                        if (nameCategory.equalsIgnoreCase("primary")) {
                            for (int k = 0; k < valueMenuArray.length(); k++) {
                                JSONObject menuObject = valueMenuArray.getJSONObject(k);
                                addMenuButton(menuObject.getString("type"),
                                        menuObject.getString("label"),
                                        menuObject.getString("icon"),
                                        R.drawable.broken_image,
                                        menuObject.optString("url"),
                                        menuObject.optBoolean("embed", false));
                            }
                        } else if (nameCategory.equalsIgnoreCase("secondary")) {
                            secondaryMenuJson = valueMenuArray;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback buttons when the config produced none. Their "more" button opens MoreMenuSheet
        // through onClick, not the favourites sheet that the grid's "more" item opens.
        if (menuContainer.getChildCount() == 0) {
            addMenuButton("deposit", "Deposit", "", R.drawable.add_circle, "", false);
            addMenuButton("daftar_harga", "Daftar Harga", "", R.drawable.ic_price_tag, "", false);
            addMenuButton("mutasi", "Mutasi", "", R.drawable.ic_transfer, "", false);
            addMenuButton("more", "More", "", R.drawable.ic_reorder, "", false);
        }
        refreshMenuItems();
    }
    /**
     * Inflates one administration button, tags it with a MenuItem2 whose category is always empty
     * and routes its clicks to onClick. The icon is picked in this order: a URL starting with
     * "http" is loaded with Glide, using iconLokal on error; text starting with "&#" is drawn as
     * an HTML symbol in white; otherwise a drawable is looked up by name, and iconLokal is used
     * when none is found.
     */
    private void addMenuButton(String type, String label , String icon, int iconLokal, String url, boolean embed) {
        View ibMenu = getLayoutInflater().inflate(R.layout.content_menu_administrasi, menuContainer, false);
        menuContainer.addView(ibMenu);
        ibMenu.setTag(new MenuItem2(type, label,icon , iconLokal, "", url, embed));
        ibMenu.setOnClickListener(HomeFragment.this);
        TextView tvNama = ibMenu.findViewById(R.id.nama_menu);
        tvNama.setText(label);
        ImageView ivIcon = ibMenu.findViewById(R.id.icon_menu);
        if (icon.startsWith("http")) {
            Glide.with(context).load(icon).error(iconLokal).into(ivIcon);
        }else {
            Drawable drawable;
            if (icon.startsWith("&#")) {
                HtmlSymbolDrawable htmlSymbolDrawable
                        = new HtmlSymbolDrawable(context, uiHelper.fromHtml(icon).toString(), false, false);
                htmlSymbolDrawable.setTextColor(getResources().getColor(R.color.white));
                drawable = htmlSymbolDrawable;
            } else {
                drawable = uiHelper.getDrawableByName(icon);
                if (drawable == null) {
                    ivIcon.setImageResource(iconLokal);
                    return;
                }
            }
            ivIcon.setImageDrawable(drawable);
        }
    }
    private void onAnnouncementClick(View v){
        String message = appConfig.getRunningText();
        // Nothing is shown when the running text is empty.
        if(message.length()>0) {
            ToastUtil.showInfo(context, message);
        }
    }

    /**
     * Grid click handler, shared by the home grid, both sheet grids outside edit mode and the
     * search results. The "more" item builds the favourites sheet once and reuses it, reloading
     * both lists on every open; any other item is opened through MenuActionHandler.
     */
    private void onMenuItemClick(View v) {
        // Closes an open sheet first, so that picking an item inside it leaves the sheet before
        // the action starts.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        MenuItem2 mi = (MenuItem2) v.getTag();
        if (mi.getType().equalsIgnoreCase("more")) {
            if (bottomSheetDialog == null) {
                View bottomDialogMoreOption = getLayoutInflater().inflate(R.layout.daftar_layanan, null);
                editButton = bottomDialogMoreOption.findViewById(R.id.edit_menu_favorit);
                saveMenuButton = bottomDialogMoreOption.findViewById(R.id.simpan_menu_favorit);
                editButton.setOnClickListener(this);
                saveMenuButton.setOnClickListener(this);

                // --- daftar menu
                favoriteRecycler = bottomDialogMoreOption.findViewById(R.id.rv);
                favoriteRecycler.setNestedScrollingEnabled(false);
                favoriteRecycler.setLayoutManager(new GridLayoutManager(context, 4));
                favoriteRecycler.addItemDecoration(new SpacingItemDecoration(uiHelper.dpToPx(8)));
                favoriteRecycler.setAdapter(favoriteAdapter = new MenuAdapter(context));
                // --- daftar menu lainnya
                RecyclerView otherRecycler = bottomDialogMoreOption.findViewById(R.id.rv_layanan_lain);
                otherRecycler.setNestedScrollingEnabled(false);
                otherRecycler.setLayoutManager(new GridLayoutManager(context, 4));
                otherRecycler.addItemDecoration(new SpacingItemDecoration(uiHelper.dpToPx(8)));
                otherRecycler.setAdapter(otherAdapter = new MenuAdapter(context));
                // --- untuk mengatur posisi
                final ItemTouchHelper.SimpleCallback reorderCallback
                        = new ReorderCallback(HomeFragment.this, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.START | ItemTouchHelper.END, 0);
                dragTouchHelper = new ItemTouchHelper(reorderCallback);
                // --- dialog
                bottomSheetDialog = new BottomSheetDialog(context);
                bottomSheetDialog.setContentView(bottomDialogMoreOption);
            }
            // Detaches dragging, so a sheet reopened after an unsaved edit starts out of edit
            // mode.
            dragTouchHelper.attachToRecyclerView(null);
            favoriteAdapter.clearItems();
            otherAdapter.clearItems();
            // Favourites are rebuilt from preferences, which throws away unsaved moves; archived
            // items are resolved straight from preferences without the new-item or default
            // handling.
            favoriteAdapter.addItems(getFavoriteItems());
            try {
                otherAdapter.addItems(resolveMenuItems(prefs.getMenuArchived()));
            }catch (Exception e){
                e.printStackTrace();
            }
            // Must run after both adapters exist: it resets the buttons, modes and click listeners
            // to normal mode.
            exitEditMode();
            bottomSheetDialog.show();
            // A one-time hint about reordering, shown after the sheet opens; the preference is
            // then set so the condition is meant to change for later opens.
            if (prefs.isTrxMenuPositionNotifCleared()) {
                prefs.setTrxMenuPositionNotif();
                ToastUtil.showDialog(context, "Atur Posisi Menu",
                        "Anda dapat mengatur posisi menu dengan cara 'Edit' -> Sentuh dan Tahan Menu -> Geser -> 'Simpan'");
                prefs.setTrxMenuPositionNotif();
            }
        }else {
            MenuActionHandler.open(context, mi);
        }
    }

    private final View.OnClickListener defaultClickListener = this::onMenuItemClick;
    /**
     * In edit mode, tapping an archived item moves it into the favourites; nothing is stored until
     * the save button is pressed.
     */
    private final View.OnClickListener addFavoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuItem2 item = (MenuItem2) v.getTag();
            otherAdapter.removeItem(item);
            favoriteAdapter.addItem(item);
        }
    };
    /**
     * In edit mode, tapping a favourite moves it back to the archived list; this is likewise only
     * in memory until saved.
     */
    private final View.OnClickListener removeFavoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuItem2 item = (MenuItem2) v.getTag();
            favoriteAdapter.removeItem(item);
            otherAdapter.addItem(item);
        }
    };

    /**
     * Normal mode: the edit button is visible, both adapters use mode 0 and item taps run the menu
     * action. notifyDataSetChanged redraws the items for the new mode.
     */
    private void exitEditMode() {
        editButton.setVisibility(View.VISIBLE);
        saveMenuButton.setVisibility(View.GONE);
        favoriteAdapter.setAddRemoveMode(0);
        otherAdapter.setAddRemoveMode(0);
        favoriteAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
        otherAdapter.setClickListener(defaultClickListener);
        favoriteAdapter.setClickListener(defaultClickListener);
    }
    /**
     * Copies the favourites so that appending moreItem does not change the list getFavoriteItems
     * built, then refills the home grid and scrolls to the top.
     */
    private void refreshMenuItems() {
        ArrayList arrayList = new ArrayList(getFavoriteItems());
        arrayList.add(moreItem);
        menuAdapter.clearItems();
        menuAdapter.addItems(arrayList);
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Enqueues the chat and transaction workers as unique periodic jobs every 15 minutes, the
     * shortest period WorkManager allows, running only with a network connection and with no
     * initial delay. Failures are printed and ignored.
     */
    private void scheduleSyncWorkers() {
        try {
            Constraints workConstraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED).build();
            PeriodicWorkRequest chatWorkRequest =
                    new PeriodicWorkRequest.Builder(ChatWorker.class, 15, TimeUnit.MINUTES)
                            .setInitialDelay(0, TimeUnit.MINUTES)
                            .setConstraints(workConstraints)
                            .build();
            // REPLACE cancels any job already queued under this name, so every call restarts the
            // schedule and runs the worker again as soon as a network is available.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    "chat-worker-request",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    chatWorkRequest
            );
            PeriodicWorkRequest transWorkRequest =
                    new PeriodicWorkRequest.Builder(TransactionWorker.class, 15, TimeUnit.MINUTES)
                            .setInitialDelay(0, TimeUnit.SECONDS)
                            .setConstraints(workConstraints)
                            .build();
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    "transaction-status-worker",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    transWorkRequest
            );
        }catch (Exception e){
            e.printStackTrace();
        }
    }




    /**
     * Wires the views, draws the cached menu, then, if online, requests the config; the response
     * callback runs after this method has returned the view.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View homeCardView = inflater.inflate(R.layout.fragment_home, container, false);
        appConfig = AppConfig.getInstance();
        rootView =homeCardView;
        menuContainer = homeCardView.findViewById(R.id.menu_administrasi);
        refreshSaldoButton = homeCardView.findViewById(R.id.refresh_saldo);
        searchLayananButton = homeCardView.findViewById(R.id.cari_layanan);
        runningText = homeCardView.findViewById(R.id.running_text);
        scrollView = homeCardView.findViewById(R.id.nestScrollView);

        refreshSaldoButton.setOnClickListener(this);
        searchLayananButton.setOnClickListener(this);

        String pengumuman = appConfig.getRunningText();
        // An empty or null announcement shows the "Tidak Ada Pengumuman" placeholder instead.
        runningText.setText((TextUtils.isEmpty(pengumuman) ? "Tidak Ada Pengumuman" : pengumuman));
        runningText.setOnClickListener(this::onAnnouncementClick);

        // A TextView scrolls as a marquee only while it is selected.
        runningText.setSelected(true);
        saldoText = homeCardView.findViewById(R.id.saldo);
        pointsText = homeCardView.findViewById(R.id.points);
        loadingView = homeCardView.findViewById(R.id.loading_config);
        logoImage = homeCardView.findViewById(R.id.logo_header);

        RecyclerView recyclerView = homeCardView.findViewById(R.id.rv_menu);

        recyclerView.setLayoutManager(new GridLayoutManager(context,4));
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        recyclerView.addItemDecoration(new SpacingItemDecoration(uiHelper.dpToPx(8)));
        recyclerView.setNestedScrollingEnabled(false);
        // menuAdapter must exist before loadMenuFromConfig, because that method ends in
        // refreshMenuItems, which fills this adapter.
        menuAdapter = new MenuAdapter(context);
        menuAdapter.setClickListener(defaultClickListener);
        recyclerView.setAdapter(menuAdapter);
        loadMenuFromConfig();

        // Memory and disk caching are both off, so a changed logo URL or image shows up on the
        // next load.
        Glide.with(context).load(appConfig.getLogoHeader())
                .apply(new RequestOptions().placeholder(R.drawable.logo_header)
                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(logoImage);
        // When offline, the cached config alone is used and the user is told that syncing failed.
        if(activityHelper.isOnline()) {
            loadingView.setVisibility(View.VISIBLE);

            new RequestSender().requestAsync(context, ApiEndpoints.getInstance().getConfigUrl(),
                    new RequestParamsBuilder(context).buildRequest("config"),
                    new RequestSender.ResponseCallback() {
                        // Opens the promo detail screen from the banner's stored JSON. Missing
                        // "title", "image_url", "description", "click_url" or "date_end" keys
                        // throw and show an error toast; "button_title" falls back to "Kunjungi
                        // Situs".
                        private void openPromo(View itemPromo) {
                            BannerItem bannerItem = (BannerItem) itemPromo.getTag();
                            if (bannerItem != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(bannerItem.data);
                                    Intent intent = new Intent(context, DetailPromoActivity.class);
                                    intent.putExtra("title",        jsonObject.getString("title"));
                                    intent.putExtra("image_url",    jsonObject.getString("image_url"));
                                    intent.putExtra("description",  jsonObject.getString("description"));
                                    intent.putExtra("click_url",    jsonObject.getString("click_url"));
                                    intent.putExtra("date_end",     jsonObject.getString("date_end"));
                                    intent.putExtra("button_title", jsonObject.optString("button_title", "Kunjungi Situs"));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showError(context, e.getMessage());
                                }
                            }
                        }
                        private void openFingerprintSettings(DialogInterface dialog, int which) {
                            startActivity(new Intent(context, SidikJariActivity.class));
                        }
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                loadingView.setVisibility(View.GONE);
                                // An error_code of 0 means success; any other code goes to
                                // ApiErrorHandler, and none of the settings are stored.
                                int errorCode = response.getInt("error_code");
                                if (errorCode == 0) {
                                    // The get* calls throw on a missing key, which stops storing
                                    // at that point and shows the exception message; the opt*
                                    // calls fall back to the defaults shown instead.
                                    appConfig.setChatCategory(response.getJSONArray("chat_category").toString());
                                    appConfig.setMenu(response.getJSONArray("menu2").toString());

                                    JSONObject formatMsg = response.getJSONObject("format_msg");
                                    appConfig.setKomplain(formatMsg.getString("komplain"));
                                    appConfig.setDeposit(formatMsg.getString("deposit"));
                                    appConfig.setKonfirmasi(formatMsg.getString("konfirmasi"));
                                    appConfig.setTransfer(formatMsg.getString("transfer"));
                                    appConfig.setDepositHapus(formatMsg.getString("deposit_hapus"));

                                    JSONObject conf = response.getJSONObject("config");
                                    appConfig.setMinimalDeposit(conf.getString("minimal_deposit"));
                                    appConfig.setMaximalDeposit(conf.getString("maximal_deposit"));
                                    appConfig.setListDeposit(conf.getJSONArray("list_deposit").toString());
                                    appConfig.setWhatsappServer(conf.getString("whatsapp_server"));
                                    appConfig.setEmailServer(conf.getString("email_server"));
                                    appConfig.setPhoneServer(conf.getString("phone_server"));
                                    appConfig.setListBank(conf.getJSONArray("list_bank").toString());
                                    appConfig.setLogoHeader(conf.getString("logo_header"));
                                    appConfig.setChatInterval(conf.optInt("chat_interval", 15));
                                    appConfig.setInfoComingSoon(conf.getString("info_coming_son"));
                                    appConfig.setMutasiInterval(conf.optInt("mutasi_interval", 30));
                                    appConfig.setStrukFormat(response.getJSONObject("struk_format").toString());
                                    appConfig.setStrukCustomeAdmin(response.getJSONArray("struk_custome_admin").toString());
                                    appConfig.setStrukCustomeHargaMin(response.getString("struk_custome_harga_min"));
                                    appConfig.setStrukCustomeHargaMax(response.getString("struk_custome_harga_max"));
                                    // For example, a config without "jumlah_menu_default" stores
                                    // 7.
                                    appConfig.setJumlahMenuDefault(conf.optInt("jumlah_menu_default", 7));

                                    // The printer block is optional; when it is absent, the
                                    // printer settings already stored are left as they are.
                                    JSONObject configPrinter = response.optJSONObject("config_printer");
                                    if (configPrinter != null) {
                                        appConfig.setPrinterDpi(configPrinter.optString("printer_dpi", ""));
                                        appConfig.setPrinterWidthMm(configPrinter.optString("printer_width_mm", ""));
                                        appConfig.setPrinterNbrCharactersPerLine(configPrinter.optString("printer_nbr_characters_per_line", ""));
                                    }
                                    // The announcement is stored and then read back, so the
                                    // marquee shows the stored value.
                                    appConfig.setRunningText(response.getString("running_text"));
                                    String pengumuman = appConfig.getRunningText();
                                    runningText.setText((TextUtils.isEmpty(pengumuman) ? "Tidak Ada Pengumuman" : pengumuman));

                                    appConfig.setBillProduct(response.getJSONArray("bill_product").toString());

                                    //ambil konfigursi menu lagi
                                    loadMenuFromConfig();

                                    //data header logo
                                    Glide.with(context).load(appConfig.getLogoHeader())
                                            .apply(new RequestOptions().placeholder(R.drawable.logo_header)
                                                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                                            .into(logoImage);
                                    // Banners are built only when the list is present and not
                                    // empty; otherwise the pager keeps whatever it had before.
                                    CustomViewPager mViewPager = rootView.findViewById(R.id.pager_banner);
                                    IndicatorsView indicator = rootView.findViewById(R.id.indikator);
                                    JSONArray bannerList = response.optJSONArray("dashboard_banner_list");
                                    if (bannerList != null && bannerList.length() > 0) {
                                        ArrayList listBanner = new ArrayList();
                                        for (int i = 0; i < bannerList.length(); i++) {
                                            JSONObject jsonObject = bannerList.getJSONObject(i);
                                            listBanner.add(new BannerItem(jsonObject.toString(),
                                                    jsonObject.getString("image_url")));
                                        }
                                        BannerPagerAdapter bannerPagerAdapter =
                                                new BannerPagerAdapter(context, listBanner, indicator);
                                        bannerPagerAdapter.setOnItemClickListener(v -> openPromo(v));
                                        mViewPager.setAdapter(bannerPagerAdapter);
                                        // Keeps the other pages alive beside the current one, for
                                        // example 4 banners give a limit of 3, so all of them stay
                                        // loaded.
                                        mViewPager.setOffscreenPageLimit(listBanner.size() - 1);
                                        indicator.setViewPager(mViewPager);
                                    }
                                    // Runs only after a successful config, which is why onResume
                                    // skips its first call.
                                    scheduleSyncWorkers();
                                    // The prompt is shown when the pending flag is set, and the
                                    // flag is updated right after showing it.
                                    if (prefs.isFingerprintPromptPending()) {
                                        new MaterialAlertDialogBuilder(context)
                                                .setTitle("Pengenalan Sidik Jari")
                                                .setMessage("Aktifkan fitur pengenalan sidik jari, " +
                                                        "agar data Anda lebih aman. " +
                                                        "Anda dapat mengubahnya pada lain waktu di " +
                                                        "menu Akun -> Sidik Jari")
                                                .setNegativeButton("Lain kali", null)
                                                .setPositiveButton("Aktifkan", (dialog, which) -> openFingerprintSettings(dialog, which))
                                                .show();
                                        prefs.setFingerprintPromptShown(false);
                                    }
                                } else {
                                    ApiErrorHandler.handle(context, response);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showError(context, e.getMessage());
                            }
                        }
                        @Override
                        public void onFailure(String error) {
                            try {
                                // Hides the loader whatever the error, then shows the error text.
                                loadingView.setVisibility(View.GONE);
                                ToastUtil.showError(context, error);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }else {
            ToastUtil.showFailure(context,"Maaf tidak ada koneksi internet, sinkronisasi data gagal dilakukan");
        }
        return homeCardView;
    }

    /**
     * Order matters: the search and refresh buttons are compared first, then any view carrying a
     * MenuItem2 tag is treated as an administration button, and only untagged views reach the edit
     * and save checks.
     */
    @Override
    public void onClick(View view) {
        MenuItem2 mi = (MenuItem2) view.getTag();
        if (view == searchLayananButton) {
            // Each search opens a new sheet and adapter; results use defaultClickListener, so
            // tapping one opens that menu.
            View searchDialog = getLayoutInflater().inflate(R.layout.bottom_dialog_cari_layanan, null);
            EditText keywordEditText = searchDialog.findViewById(R.id.keyword_cari_layanan);
            RecyclerView rvCariLayanan = searchDialog.findViewById(R.id.rv_cari_layanan);
            rvCariLayanan.setNestedScrollingEnabled(false);
            rvCariLayanan.setLayoutManager(new GridLayoutManager(context, 4));
            rvCariLayanan.addItemDecoration(new SpacingItemDecoration(uiHelper.dpToPx(8)));
            final MenuAdapter searchLayananAdapter = new MenuAdapter(context);
            searchLayananAdapter.setClickListener(defaultClickListener);
            rvCariLayanan.setAdapter(searchLayananAdapter);

            // The search covers the favourites as returned at the moment the sheet opens, new
            // items included, and not the archived list.
            final ArrayList allItems = getFavoriteItems();
            keywordEditText.addTextChangedListener(new TextWatcher() {
                // Lower-cases and trims both the keyword and the labels, then keeps items whose
                // label contains the keyword, for example "  pl" matches "PLN". An empty keyword
                // clears the results, and the keyboard is hidden after each filter.
                private void filterItems(MenuAdapter adapter, Editable s,
                                         ArrayList itemList, EditText editText) {
                    try {
                        adapter.clearItems();
                        ArrayList searchedMenuItems = new ArrayList();
                        String keyword = s.toString().toLowerCase().trim();
                        if (keyword.length() > 0) {
                            for (int j = 0; j < itemList.size(); j++) {
                                MenuItem2 mi = (MenuItem2) itemList.get(j);
                                if (!mi.getLabel().toLowerCase().trim().contains(keyword)) continue;
                                searchedMenuItems.add(mi);
                            }
                        }
                        adapter.addItems(searchedMenuItems);

                        InputMethodManager imm = (InputMethodManager)
                                context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow((editText == null) ?
                                            (new View(context)).getWindowToken() : editText.getWindowToken(),
                                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Debounce: only the last change within 1000 ms triggers a filter, and it
                    // reads the final text from the editable.
                    handler.removeCallbacks(searchRunnable);
                    searchRunnable = () -> filterItems(searchLayananAdapter, editable, allItems, keywordEditText);
                    handler.postDelayed(searchRunnable, 1000L);
                }
            });

            // This local dialog is separate from the bottomSheetDialog field, so closing it does
            // not touch the favourites sheet.
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
            bottomSheetDialog.setContentView(searchDialog);
            bottomSheetDialog.show();
        } else if (view == refreshSaldoButton) {
            if(activityHelper.isOnline()) {
                showProcessingProgress();
                // Asks the server for the balance; on success it stores the balance, bonus, debt
                // and points in preferences before updating the labels.
                new RequestSender().requestAsync(context, ApiEndpoints.getInstance().getSaldoUrl(),
                        new RequestParamsBuilder(context).buildRequest("saldo"),
                        new RequestSender.ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    hideProgress();
                                    int errorCode = response.getInt("error_code");
                                    if (errorCode == 0) {
                                        JSONObject account = response.getJSONObject("account");
                                        prefs.putString("saldo", account.getString("saldo"));
                                        prefs.putString("bonus", account.getString("bonus"));
                                        prefs.putString("hutang", account.getString("hutang"));
                                        prefs.putString("total_poin", account.getString("total_poin"));
                                        // Notifies any registered receiver of the new balance,
                                        // this fragment's own receiver included, which sets the
                                        // same label again.
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notif-baru").putExtra("notif-extra-new-saldo", true));
                                        saldoText.setText("Rp " + uiHelper.formatNumber("" + prefs.getSaldo()));
                                        pointsText.setText(uiHelper.formatNumber("" + prefs.getTotalPoin()));
                                    } else {
                                        ApiErrorHandler.handle(context, response);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showError(context, e.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                hideProgress();
                                ToastUtil.showError(context, error);
                            }
                        });
            } else {
                DialogUtil.showNoInternetToast(context);
            }
        }else if(mi!=null){
            if(mi.getType().equalsIgnoreCase("more")){
                Bundle bundle = new Bundle();
                // Passes the secondary administration items as JSON text, or "[]" when no
                // secondary group has been read.
                bundle.putString("menu_administrasi_secondary", secondaryMenuJson == null ? "[]" : secondaryMenuJson.toString());
                MoreMenuSheet moreMenuSheet = new MoreMenuSheet();
                moreMenuSheet.setArguments(bundle);
                moreMenuSheet.show(getChildFragmentManager(), moreMenuSheet.getTag());
            }else {
                MenuActionHandler.open(context, mi);
            }
        } else if (view == editButton) {
            editButton.setVisibility(View.GONE);
            saveMenuButton.setVisibility(View.VISIBLE);
            favoriteAdapter.setAddRemoveMode(2);
            otherAdapter.setAddRemoveMode(1);
            favoriteAdapter.setClickListener(removeFavoriteListener);
            otherAdapter.setClickListener(addFavoriteListener);
            favoriteAdapter.notifyDataSetChanged();
            otherAdapter.notifyDataSetChanged();
            dragTouchHelper.attachToRecyclerView(favoriteRecycler);
        } else if (view == saveMenuButton) {
            try {
                // Saves the favourites in adapter order, so a drag reorder becomes the stored
                // order.
                JSONArray fiturFavoritJson = new JSONArray();
                for (int i = 0; i < favoriteAdapter.getItemCount(); i++) {
                    MenuItem2 mi2 = (MenuItem2)favoriteAdapter.getItem(i);
                    fiturFavoritJson.put(new JSONObject()
                            .put("fitur", mi2.getType())
                            .put("category", mi2.getCategory()));
                }
                prefs.setMenuFavorite(fiturFavoritJson);


                JSONArray fiturLainnyaJson = new JSONArray();
                for (int i = 0; i < otherAdapter.getItemCount(); i++) {
                    MenuItem2 mi2 = (MenuItem2) otherAdapter.getItem(i);
                    fiturLainnyaJson.put(new JSONObject()
                            .put("fitur", mi2.getType())
                            .put("category", mi2.getCategory()));
                }
                // Archived items are stored in the same pair form. After this, items placed in
                // neither list reappear as new favourites on the next load.
                prefs.setMenuArchived(fiturLainnyaJson);
                // The sheet is closed only on success; after a JSON error it stays open, and the
                // steps below still end edit dragging and refresh the home grid.
                bottomSheetDialog.dismiss();

            } catch (JSONException je) {
                je.printStackTrace();
                ToastUtil.showError(context, "Gagal menyimpan menu: " + je.getMessage());
            }
            // Detaching here and refreshing the home grid happen whether or not the save
            // succeeded.
            dragTouchHelper.attachToRecyclerView(null);
            refreshMenuItems();
        }
    }

    @Override
    public void onPause() {
        // Unregistering here balances the registration in onResume, so the receiver is registered
        // only while the fragment is resumed.
        super.onPause();
        // Unregister the broadcast receiver
        LocalBroadcastManager.getInstance(context).unregisterReceiver(saldoReceiver);
    }
    /**
     * Reloads the balance and points from preferences, since they may have changed while the
     * fragment was paused, and registers the receiver again.
     */
    @Override
    public void onResume() {
        super.onResume();
        saldoText.setText("Rp " + uiHelper.formatNumber("" + prefs.getSaldo()));
        pointsText.setText(uiHelper.formatNumber( "" + prefs.getTotalPoin()));
        // Register the saldo broadcast receiver
        LocalBroadcastManager.getInstance(context).registerReceiver(saldoReceiver, saldoIntentFilter);
        // The first resume follows createContentView, whose config success already schedules the
        // workers; every later resume reschedules them.
        if (firstResume) {
            firstResume = false;
        } else {
            // Sinkronisasi chat dan status transaksi
            scheduleSyncWorkers();
        }
    }


}
