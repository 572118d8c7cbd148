/*
 * Builds a tabbed chat screen from the chat-category JSON array in AppConfig. Each entry becomes a
 * ChatFragment that receives its key and position, and the fragments are hosted in a ViewPager
 * linked to a TabLayout. Every tab gets a custom view with an icon, a label and an unread badge.
 * The badge TextView is stored as the tab's tag and the category key as the badge's tag, and
 * onTabSelected, refreshBadge and updateBadge find them again through these tags. Selecting a page
 * marks its key as read in StatsStore and refreshes its badge. Any setup exception is caught and
 * reported in a toast.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.data.AppConfig;
import app.data.StatsStore;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.ui.adapter.TabPagerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatTabsFragment extends BaseFragment {
    private TabLayout tabLayout;

    /**
     * Depends on the tags set in createContentView; calling it before the tab views exist throws.
     */
    private void onTabSelected(int position) {
        TextView tvBadge = (TextView) tabLayout.getTabAt(position).getTag();
        String key = tvBadge.getTag().toString();
        StatsStore.getInstance().markChatRead(key);
        updateBadge(tvBadge, key);
    }

    private void updateBadge(TextView tvBadge, String key) {
        int total = StatsStore.getInstance().getUnreadCount(key);
        // Skips the update when the shown number already equals StatsStore's count; the badge text
        // must always parse as an integer, which is why it is set to "0" before the first call.
        if (total == Integer.parseInt(tvBadge.getText().toString())) return;
        tvBadge.setText(total + "");
        tvBadge.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_chat, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);

        ArrayList<Fragment> fragments = new ArrayList<>();
        try {
            JSONArray menu = new JSONArray(AppConfig.getInstance().getChatCategory());
            // Each entry needs "text" and "key"; "icon" is optional and defaults to an empty
            // string.
            for (int i = 0; i < menu.length(); ++i) {
                JSONObject tabJson = menu.getJSONObject(i);
                ChatFragment f = new ChatFragment();
                f.setScreenName(tabJson.getString("text"));
                f.setIconUrl(tabJson.optString("icon"));
                Bundle extra = new Bundle();
                extra.putString("key", tabJson.getString("key"));
                extra.putInt("number", i);
                f.setArguments(extra);
                fragments.add(f);
            }

            TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
            adapter.addFragments(fragments);
            // A limit of size minus 1 keeps every page alive. With 4 tabs the limit is 3.
            // ViewPager raises any limit below 1 to 1.
            viewPager.setOffscreenPageLimit(fragments.size() - 1);
            viewPager.setAdapter(adapter);
            // Tab switches reach onTabSelected through this page listener.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    onTabSelected(position);
                }
            });
            tabLayout.setupWithViewPager(viewPager);

            // setupWithViewPager creates tabs in adapter order, so tab i corresponds to
            // fragments.get(i).
            for (int i = 0; i < tabLayout.getTabCount(); ++i) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                ChatFragment f = (ChatFragment) fragments.get(i);
                // Inflated without a parent because setCustomView attaches it to the tab.
                View tabView = inflater.inflate(R.layout.custom_tab_putih, null);
                ImageView imgIcon = (ImageView) tabView.findViewById(R.id.icon_tab);
                TextView tvLabel = (TextView) tabView.findViewById(R.id.judul_tab);
                tvLabel.setText(f.getScreenName());
                TextView tvBadge = (TextView) tabView.findViewById(R.id.num_notif);
                String key = f.getArguments().getString("key");
                tvBadge.setTag(key);
                tvBadge.setText("0");
                // the badge view is kept as the tab's tag so it can be found again by position
                tab.setTag(tvBadge);
                updateBadge(tvBadge, key);
                Glide.with(this)
                        .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.broken_image))
                        .load(f.getIconUrl())
                        .into(imgIcon);
                tab.setCustomView(tabView);
            }

            // The page listener fires only on later changes, so the initially shown first tab is
            // marked read here.
            onTabSelected(0);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showInfo(this.context, "Error inisialisasi halaman chat: " + e.getMessage());
        }

        return view;
    }

    /**
     * Re-reads one tab's unread count from StatsStore without marking it read.
     */
    void refreshBadge(int position) {
        TextView tvBadge = (TextView) tabLayout.getTabAt(position).getTag();
        String key = tvBadge.getTag().toString();
        updateBadge(tvBadge, key);
    }
}
