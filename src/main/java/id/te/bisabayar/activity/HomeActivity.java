/*
 * Hosts five tab fragments in R.id.container and switches between them from the bottom navigation.
 * It also keeps unread-count badges on the inbox and report tabs. The badges are computed from
 * StatsStore in onCreate, then refreshed by two broadcast receivers that both listen for
 * "notif-baru" and are told apart by a boolean extra. The receivers are registered at the end of
 * onCreate and removed in onDestroy, so both calls must stay paired. Back from any tab returns to
 * the home tab; only back from home leaves the activity.
 */
package id.te.bisabayar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.badge.BadgeDrawable;

import app.data.AppConfig;
import app.data.StatsStore;
import app.home.AccountFragment;
import app.home.BaseFragment;
import app.home.ChatTabsFragment;
import app.home.HelpFragment;
import app.home.HomeFragment;
import app.home.TransactionListFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import id.te.duniapulsaku.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Main screen with bottom navigation between home, account, inbox, report and help.
 */
public class HomeActivity extends BaseActivity {

    private HomeFragment homeFragment;
    private AccountFragment accountFragment;
    private TransactionListFragment reportFragment;
    private ChatTabsFragment inboxFragment;
    private HelpFragment helpFragment;
    private BaseFragment currentFragment;

    private BottomNavigationView bottomNavigationView;

    private BadgeDrawable inboxBadge, reportBadge;

    /**
     * One intent carrying both extras updates both badges, because each receiver checks only its
     * own extra.
     */
    private BroadcastReceiver chatNotifReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("notif-baru")) {
                if (intent.getBooleanExtra("notif-extra-new-chat", false)){
                    updateChatBadge();
                }
            }
        }
    }, transactionNotifReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("notif-baru")) {
                if (intent.getBooleanExtra("notif-extra-transaction-status", false)) {
                    updateTransactionBadge();
                }
            }
        }
    };

    /**
     * currentFragment is updated before the fragment is placed, so the navigation handler's
     * identity checks see the new tab at once.
     */
    private void showFragment(BaseFragment fragment) {
        currentFragment = fragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    /**
     * Sums the unread counts of every chat category listed in the AppConfig JSON, using each
     * entry's "key". For example, categories with 2 and 3 unread give a badge of 5. If the JSON
     * fails partway, the count gathered so far is still applied.
     */
    private void updateChatBadge(){
        int unread = 0;
        StatsStore store = StatsStore.getInstance();
        try {
            JSONArray categoryArray = new JSONArray(AppConfig.getInstance().getChatCategory());
            for (int i = 0; i < categoryArray.length(); i++) {
                unread += store.getUnreadCount(categoryArray.getJSONObject(i).getString("key"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The badge is touched only when the count changed; a count of zero hides it.
        if (inboxBadge.getNumber() != unread) {
            inboxBadge.setNumber(unread);
            inboxBadge.setVisible(unread>0);
        }
    }

    private void updateTransactionBadge(){
        int unread = StatsStore.getInstance().getUnreadTransactionCount();
        if (reportBadge.getNumber() != unread) {
            reportBadge.setNumber(unread);
            reportBadge.setVisible(unread>0);
        }
    }

    private boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.navigation_home:
                if (homeFragment != currentFragment) {
                    showFragment(homeFragment);
                }
                break;
            case R.id.navigation_inbox:
                if (inboxFragment != currentFragment) {
                    // Unlike the other tabs, the inbox gets a fresh ChatTabsFragment each time it
                    // is entered, so its content reloads. Reselecting the inbox while it is
                    // showing does nothing, because it is then the current fragment. The badge is
                    // cleared on screen only; StatsStore is not told, so the next updateChatBadge
                    // recomputes the count from the store.
                    showFragment(inboxFragment = new ChatTabsFragment());
                    if (inboxBadge.getNumber()>0){
                        inboxBadge.setNumber(0);
                        inboxBadge.setVisible(false);
                    }
                }
                break;
            case R.id.navigation_report:
                if (reportFragment != currentFragment) {
                    showFragment(reportFragment);
                }
                // Runs on every selection of the report tab, even when it is already showing, and
                // resets the stored transaction count as well as the badge.
                StatsStore.getInstance().markTransactionsRead();
                if (reportBadge.getNumber()>0){
                    reportBadge.setNumber(0);
                    reportBadge.setVisible(false);
                }
                break;
            case R.id.navigation_help:
                if (helpFragment != currentFragment) {
                    showFragment(helpFragment);
                }
                break;
            case R.id.navigation_account:
                if (accountFragment != currentFragment) {
                    showFragment(accountFragment);
                }
                break;
        }
        // Returning true for every item lets the navigation view mark the tapped item as selected.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Checks the fragment actually in the container rather than currentFragment, so the
        // decision follows what is on screen.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if (fragment instanceof HomeFragment){
            super.onBackPressed();
        } else {
            // Selecting the home item goes through onNavigationItemSelected, which shows
            // homeFragment.
            bottomNavigationView.setSelectedItemId(R.id.navigation_home);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        bottomNavigationView = findViewById(R.id.navigationView);
        bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        bottomNavigationView.setOnItemSelectedListener(item -> onNavigationItemSelected(item));
        // The cached voucher, PDAM region and PLN product lists in preferences are cleared each
        // time this screen is created, including the list for every custom-voucher menu category.
        preferences.setVoucherProductResponse("");
        preferences.setPdamRegionResponse("");
        preferences.setPlnPrepaidResponse("");
        JSONArray menuJsonArray = AppConfig.getInstance().getMenuItemsByType("custom-voucher");
        try {
            for (int i = 0; i < menuJsonArray.length(); i++) {
                String category = menuJsonArray.getJSONObject(i).optString("category");
                preferences.setCustomVoucherProductResponse(category, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These instances are reused for the life of the activity, except the inbox, which is
        // recreated on selection.
        homeFragment = new HomeFragment();
        accountFragment = new AccountFragment();
        reportFragment = new TransactionListFragment();
        inboxFragment = new ChatTabsFragment();
        helpFragment = new HelpFragment();

        // Home is marked current before it is added, so tapping home first does nothing. When the
        // activity is recreated, the fragment manager has already put back the tab that was shown.
        if (savedInstanceState == null) {
            currentFragment = homeFragment;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, homeFragment)
                    .commit();
        } else {
            currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

        inboxBadge = bottomNavigationView.getOrCreateBadge(R.id.navigation_inbox);
        // Badges start hidden and are then set from the stored counts; a zero count leaves them
        // hidden.
        inboxBadge.setVisible(false);
        reportBadge = bottomNavigationView.getOrCreateBadge(R.id.navigation_report);
        reportBadge.setVisible(false);
        updateChatBadge();
        updateTransactionBadge();
        IntentFilter filter = new IntentFilter("notif-baru");
        LocalBroadcastManager.getInstance(this).registerReceiver(chatNotifReceiver, filter);
        LocalBroadcastManager.getInstance(this).registerReceiver(transactionNotifReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatNotifReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transactionNotifReceiver);
    }
}
