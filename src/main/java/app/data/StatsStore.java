package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Unread counters for the badges: new messages per chat category, and transactions whose status
 * changed in the background. init must run before getInstance.
 */
public class StatsStore {
    private static StatsStore instance;
    private final SharedPreferences prefs;

    private StatsStore(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_stats", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new StatsStore(context);
    }

    public static StatsStore getInstance() {
        return instance;
    }

    /** Each transaction id counts once until the list is read. */
    public void recordTransaction(String trxId) {
        Set<String> ids = new HashSet<>(prefs.getStringSet("trx-unread", new HashSet<>()));
        ids.add(trxId);
        prefs.edit().putStringSet("trx-unread", ids).apply();
    }

    public int getUnreadTransactionCount() {
        return prefs.getStringSet("trx-unread", new HashSet<>()).size();
    }

    public void markTransactionsRead() {
        prefs.edit().remove("trx-unread").apply();
    }

    public void addChats(String key, int count) {
        prefs.edit().putInt("chat-" + key, getUnreadCount(key) + count).apply();
    }

    public int getUnreadCount(String key) {
        return prefs.getInt("chat-" + key, 0);
    }

    public void markChatRead(String key) {
        prefs.edit().remove("chat-" + key).apply();
    }
}
