/*
 * Stores the app's local data in one SQLite database behind a process-wide singleton: transaction
 * records, chat messages, delivery addresses and cart items, each in its own table. Schema
 * creation and upgrades share the same step methods, so a fresh install and an upgraded one end
 * with the same tables. Every public method is synchronized on the single instance, opens the
 * writable database, and maps rows to model objects, sometimes by fixed column position. init must
 * run before getInstance returns anything but null.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.gson.Gson;

import app.model.Address;
import app.model.CartItem;
import app.model.ChatItem;
import app.model.ProductDetail;
import app.model.TransactionItem;

public class AppDatabase extends SQLiteOpenHelper {
    /**
     * Set only by init; null until then, and replaced on each later init call.
     */
    private static AppDatabase instance;

    public static void init(Context context) {
        instance = new AppDatabase(context);
    }

    public static AppDatabase getInstance() {
        return instance;
    }

    private AppDatabase(Context context) {
        // Version 6 must equal the highest step in onUpgrade; a new schema change needs a higher
        // version here plus a matching step in both onCreate and onUpgrade.
        super(context, "bisabayar.db", null, 6);
    }

    synchronized private void createTransactionTable(SQLiteDatabase db) {
        // Column order matters: the transaction read methods fetch columns 1 to 10 by position
        // (col_trx_id at 1 through col_msg at 10), so inserting or reordering columns here would
        // shift those reads.
        db.execSQL("CREATE TABLE tbl_transaksi(col_id INTEGER PRIMARY KEY, col_trx_id TEXT, col_trx_datetime TEXT, " +
                "col_trx_code TEXT, col_trx_description TEXT, col_trx_price DOUBLE, col_trx_destination TEXT, col_trx_status TEXT, " +
                "col_trx_sn_reff TEXT, col_saldo DOUBLE, col_msg TEXT, " +
                "fitur TEXT, col_nama_cust TEXT, col_telp_cust TEXT, col_detail_cust TEXT, col_struk TEXT);");
        // tbl_chat is created here together with tbl_transaksi, so it exists from the first schema
        // version; chat_status defaults to 1 because insertChat never sets it.
        db.execSQL("CREATE TABLE tbl_chat(col_id INTEGER PRIMARY KEY, chat_msg TEXT, chat_time TEXT, chat_from TEXT, chat_status INTEGER DEFAULT 1);");
    }

    synchronized private void createAddressTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE tbl_alamat (col_id INTEGER PRIMARY KEY, id_propinsi INTEGER, nama_propinsi TEXT," +
                    "id_kota INTEGER, nama_kota TEXT, id_kecamatan INTEGER, nama_kecamatan TEXT, kodepos TEXT," +
                    " alamat TEXT, nama_penerima TEXT, telp_penerima TEXT, alamat_utama INTEGER DEFAULT 0);");
        } catch (SQLException e) {
            // A failed CREATE is logged instead of thrown, so the remaining onCreate or onUpgrade
            // steps still run.
            e.printStackTrace();
        }
    }

    synchronized private void addChatCategoryColumn(SQLiteDatabase db) {
        // Chat rows that already exist get 'trx' as their category, so they still appear when
        // getChatMessages is asked for that category.
        db.execSQL("ALTER TABLE tbl_chat ADD COLUMN chat_category TEXT DEFAULT 'trx'");
    }

    synchronized private void addTransactionCategoryColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE tbl_transaksi ADD COLUMN col_category TEXT DEFAULT ''");
    }

    synchronized private void createCartTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_cart(col_id INTEGER PRIMARY KEY, id_produk INTEGER, detail_produk TEXT," +
                " jumlah_produk INTEGER DEFAULT 1, warna_produk TEXT, catatan_produk TEXT);");
    }

    synchronized private void addAddressCoordinateColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE tbl_alamat ADD COLUMN latitude TEXT");
        db.execSQL("ALTER TABLE tbl_alamat ADD COLUMN longitude TEXT");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs the create steps and then the ALTER steps in the same order as onUpgrade, giving
        // new installs the version 6 schema; each ALTER step needs its table to exist first.
        createTransactionTable(db);
        createAddressTable(db);
        addChatCategoryColumn(db);
        addTransactionCategoryColumn(db);
        createCartTable(db);
        addAddressCoordinateColumns(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs when the stored version predates it, and the checks are cumulative:
        // upgrading from version 3 runs the steps for 4, 5 and 6 in that order.
        if (oldVersion < 2) {
            createAddressTable(db);
        }

        if (oldVersion < 3) {
            addChatCategoryColumn(db);
        }

        if (oldVersion < 4) {
            addTransactionCategoryColumn(db);
        }

        if (oldVersion < 5) {
            createCartTable(db);
        }

        if (oldVersion < 6) {
            addAddressCoordinateColumns(db);
        }
    }

    synchronized public void updateTransactionStatus(String trxId, String status, String snReff, String message, String struk) {
        ContentValues values = new ContentValues();
        values.put("col_trx_status", status);
        values.put("col_trx_sn_reff", snReff);
        // An empty or null message leaves the stored col_msg unchanged, while snReff and struk are
        // always overwritten, even with null.
        if (!TextUtils.isEmpty(message)) {
            values.put("col_msg", message);
        }
        values.put("col_struk", struk);
        // Every row sharing this trxId is updated; nothing changes if the id is unknown.
        getWritableDatabase().update("tbl_transaksi", values, "col_trx_id=?", new String[]{trxId});
    }

    synchronized public void updateTransactionReceipt(String trxId, String struk) {
        ContentValues values = new ContentValues();
        values.put("col_struk", struk);
        getWritableDatabase().update("tbl_transaksi", values, "col_trx_id=?", new String[]{trxId});
    }

    /**
     * Pages backwards through one category: without lastId it returns the newest limit messages,
     * with lastId only those whose col_id is smaller. Example: limit 20 and lastId "100" yield up
     * to 20 rows with ids below 100. Returns null, not an empty list, when nothing matches.
     */
    synchronized public ArrayList getChatMessages(int limit, String lastId, String category) {
        String where = "chat_category=?";
        String[] params = new String[]{category};
        if (!TextUtils.isEmpty(lastId)) {
            where = "col_id < ? AND " + where;
            params = new String[]{lastId, category};
        }

        Cursor c = getWritableDatabase().query("tbl_chat", null, where, params, null, null, "col_id DESC", limit + "");
        ArrayList rs = null;
        if (c.getCount() > 0) {
            rs = new ArrayList<>();
            while (c.moveToNext()) {
                // Positions follow the tbl_chat CREATE order; chat_from (3) is passed before
                // chat_time (2).
                rs.add(new ChatItem(c.getInt(0), c.getString(1), c.getString(3), c.getString(2), c.getInt(4)));
            }

            // Rows were fetched newest first so the limit keeps the latest ones; reversing returns
            // the page oldest first.
            Collections.reverse(rs);
        }
        c.close();
        return rs;
    }

    synchronized public void deleteChatOlderThan(int day) {
        // Only rows whose chat_time SQLite's datetime() can parse take part; for day 30 it removes
        // messages older than 30 days before the current local time.
        getWritableDatabase().delete("tbl_chat", "datetime(chat_time) < datetime('now', 'localtime', '-" + day + " day')", null);
    }

    synchronized public void deleteTransactionsOlderThan(int day){
        // Same cutoff rule as deleteChatOlderThan, applied to col_trx_datetime.
        getWritableDatabase().delete("tbl_transaksi","datetime(col_trx_datetime) < datetime('now', 'localtime', '-" + day + " day')",null);
    }

    synchronized public long insertChat(String msg, String time, String from, String category) {
        ContentValues values = new ContentValues();
        values.put("chat_msg", msg);
        values.put("chat_time", time);
        values.put("chat_from", from);
        values.put("chat_category", category);
        // Returns the new col_id, the value getChatMessages takes as lastId, or -1 if the insert
        // fails.
        return getWritableDatabase().insert("tbl_chat", "", values);
    }

    synchronized public void insertTransaction(String trxId, String trxTime, String trxCode, String trxDesc, double trxPrice, String trxDest, String trxStatus,
                                               String trxSnReff, double saldo, String message,
                                               String fitur, String customerName, String customerPhone, String customerDetail, String struk, String category) {
        ContentValues values = new ContentValues();
        values.put("col_trx_id", trxId);
        values.put("col_trx_datetime", trxTime);
        values.put("col_trx_code", trxCode);
        values.put("col_trx_description", trxDesc);
        values.put("col_trx_price", trxPrice);
        values.put("col_trx_destination", trxDest);
        values.put("col_trx_status", trxStatus);
        values.put("col_trx_sn_reff", trxSnReff);
        values.put("col_saldo", saldo);
        values.put("col_msg", message);
        values.put("fitur", fitur);
        values.put("col_nama_cust", customerName);
        values.put("col_telp_cust", customerPhone);
        values.put("col_detail_cust", customerDetail);
        values.put("col_struk", struk);
        values.put("col_category", category);
        // col_id is assigned by SQLite and col_trx_id has no unique constraint, so inserting the
        // same trxId twice gives two rows and getTransactionByTrxId returns the newer one.
        getWritableDatabase().insert("tbl_transaksi", "", values);
    }

    public synchronized void insertAddress(String namaPenerima, String idProp, String namaProp, String idKota, String namaKota,
                                           String idKec, String namaKec, String alamat, String kodepos, boolean isAlamatUtama, String telp,
                                           String latitude, String longitude) {
        ContentValues values = new ContentValues();
        values.put("nama_penerima", namaPenerima);
        values.put("id_propinsi", idProp);
        values.put("nama_propinsi", namaProp);
        values.put("id_kota", idKota);
        values.put("nama_kota", namaKota);
        values.put("id_kecamatan", idKec);
        values.put("nama_kecamatan", namaKec);
        values.put("alamat", alamat);
        values.put("kodepos", kodepos);
        values.put("alamat_utama", isAlamatUtama ? 1 : 0);
        values.put("telp_penerima", telp);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        long rowId = getWritableDatabase().insert("tbl_alamat", "", values);

        // Makes the new row primary when it is flagged, when it is the only address, or when no
        // primary exists. Example: with one primary already stored, inserting a flagged address
        // leaves both rows at 1, then setPrimaryAddress clears both and re-marks the new row.
        if (isAlamatUtama || getAddressList().size() == 1 || getPrimaryAddress() == null) {
            setPrimaryAddress(rowId);
        }
    }

    public synchronized void updateAddress(long id, String namaPenerima, String idProp, String namaProp, String idKota, String namaKota, String idKec,
                                           String namaKec, String alamat, String kodepos, boolean isAlamatUtama, String telp,
                                           String latitude, String longitude) {
        ContentValues values = new ContentValues();
        values.put("nama_penerima", namaPenerima);
        values.put("id_propinsi", idProp);
        values.put("nama_propinsi", namaProp);
        values.put("id_kota", idKota);
        values.put("nama_kota", namaKota);
        values.put("id_kecamatan", idKec);
        values.put("nama_kecamatan", namaKec);
        values.put("alamat", alamat);
        values.put("kodepos", kodepos);
        values.put("alamat_utama", isAlamatUtama ? 1 : 0);
        values.put("telp_penerima", telp);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        // Writing false to the current primary leaves no primary, so the check below finds
        // getPrimaryAddress null and marks this same row primary again; the primary moves only by
        // flagging another address.
        getWritableDatabase().update("tbl_alamat", values, "col_id=?", new String[]{id + ""});
        if (isAlamatUtama || getAddressList().size() == 1 || getPrimaryAddress() == null) {
            setPrimaryAddress(id);
        }
    }

    synchronized public void setPrimaryAddress(long id) {
        ContentValues values = new ContentValues();
        values.put("alamat_utama", 0);
        // Clearing every flagged row first keeps at most one primary; the second update then flags
        // the requested row, or none if the id does not exist.
        getWritableDatabase().update("tbl_alamat", values, "alamat_utama=?", new String[]{"1"});

        values = new ContentValues();
        values.put("alamat_utama", 1);
        getWritableDatabase().update("tbl_alamat", values, "col_id=?", new String[]{id + ""});
    }

    synchronized public void deleteAddress(long id) {
        // The primary flag is not reassigned here; if the deleted row was primary,
        // getPrimaryAddress returns null until a later insert or update picks one.
        getWritableDatabase().delete("tbl_alamat", "col_id=?", new String[]{id + ""});
    }

    synchronized public TransactionItem getTransactionByTrxId(String trxId) {
        // Limit "0, 1" with col_id DESC returns only the newest row for the trxId; early columns
        // are read by position and the rest by name. Returns null when no row matches.
        Cursor c = getWritableDatabase().query("tbl_transaksi", null, "col_trx_id=?", new String[]{trxId}, null, null, "col_id DESC", "0, 1");
        TransactionItem item = null;
        while (c.moveToNext()) {
            item = new TransactionItem(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(6), c.getString(7),
                    c.getString(8), c.getString(10), c.getDouble(5), c.getDouble(9),
                    c.getString(c.getColumnIndex("fitur")), c.getString(c.getColumnIndex("col_nama_cust")),
                    c.getString(c.getColumnIndex("col_telp_cust")), c.getString(c.getColumnIndex("col_detail_cust")),
                    c.getString(c.getColumnIndex("col_struk")),c.getString(c.getColumnIndex("col_category")));
        }
        c.close();
        return item;
    }

    synchronized public ArrayList getTransactionHistory(String dest, String startDate, String endDate, String status, int rows, int page) {
        // 1=1 lets every optional filter be appended with a leading AND; param grows in the same
        // order as the placeholders it binds.
        String selection = "1=1";
        ArrayList<String> param = new ArrayList<>();
        if (!TextUtils.isEmpty(dest)) {
            selection += " AND " + "col_trx_destination" + " LIKE ?";
            // Matches dest anywhere in col_trx_destination; a % or _ inside dest acts as a
            // wildcard.
            param.add("%" + dest + "%");
        }
        if (!TextUtils.isEmpty(startDate)) {
            // date() compares only the calendar day, so an endDate includes transactions from that
            // whole day.
            selection += " AND date(col_trx_datetime) >= date(?)";
            param.add(startDate);
        }
        if (!TextUtils.isEmpty(endDate)) {
            selection += " AND date(col_trx_datetime) <= date(?)";
            param.add(endDate);
        }
        if (!TextUtils.isEmpty(status)) {
            // Either spelling matches rows stored with either; status is reassigned so the shared
            // add below binds the second placeholder. Example: "Failed" binds "failed" then
            // "gagal". Other statuses must match the stored text exactly.
            if (status.equalsIgnoreCase("failed") || status.equalsIgnoreCase("gagal")) {
                selection += " AND (col_trx_status=? OR col_trx_status=? )";
                param.add("failed");
                status = "gagal";
            } else {
                selection += " AND col_trx_status=?";
            }
            param.add(status);
        }
        String[] args = param.toArray(new String[param.size()]);
        // The limit string is "offset, count": page is the number of rows skipped and rows the
        // page size, so page 20 with rows 10 returns the 21st to 30th newest matches. Returns null
        // when nothing matches.
        Cursor c = getWritableDatabase().query("tbl_transaksi", null, selection, args, null, null, "col_id DESC", page + ", " + rows);
        ArrayList historyList = null;
        if (c.getCount() > 0) {
            historyList = new ArrayList();
            while (c.moveToNext()) {
                historyList.add(new TransactionItem(c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(6), c.getString(7), c.getString(8), c.getString(10), c.getDouble(5), c.getDouble(9),
                        c.getString(c.getColumnIndex("fitur")), c.getString(c.getColumnIndex("col_nama_cust")),
                        c.getString(c.getColumnIndex("col_telp_cust")), c.getString(c.getColumnIndex("col_detail_cust")),
                        c.getString(c.getColumnIndex("col_struk")),c.getString(c.getColumnIndex("col_category"))));
            }
        }
        c.close();
        return historyList;
    }

    synchronized public ArrayList getPendingTransactions() {
        // Matches the exact lowercase status "pending", newest first, with no limit; returns null
        // when none exist.
        Cursor c = getWritableDatabase().query("tbl_transaksi", null, "col_trx_status=?", new String[]{"pending"}, null, null, "col_id DESC");
        ArrayList rs = null;
        if (c.getCount() > 0) {
            rs = new ArrayList();
            while (c.moveToNext()) {
                rs.add(new TransactionItem(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(6), c.getString(7),
                        c.getString(8), c.getString(10), c.getDouble(5), c.getDouble(9),
                        c.getString(c.getColumnIndex("fitur")), c.getString(c.getColumnIndex("col_nama_cust")),
                        c.getString(c.getColumnIndex("col_telp_cust")), c.getString(c.getColumnIndex("col_detail_cust")),
                        c.getString(c.getColumnIndex("col_struk")), c.getString(c.getColumnIndex("col_category"))));
            }
        }
        c.close();
        return rs;
    }

    synchronized public ArrayList<Address> getAddressList() {
        ArrayList<Address> list = new ArrayList<>();
        // Orders the primary address first and the rest by insertion order; returns an empty list,
        // never null, which insertAddress and updateAddress rely on when they call size().
        Cursor c = getWritableDatabase().query("tbl_alamat", null, null, null, null, null, "alamat_utama DESC, col_id ASC");
        if (c.getCount() > 0) {

            // Indices are resolved once before the loop; id fields stored as INTEGER are read back
            // as strings.
            int colId = c.getColumnIndex("col_id");
            int colNamaPenerima = c.getColumnIndex("nama_penerima");
            int colIdProp = c.getColumnIndex("id_propinsi");
            int colNamaProp = c.getColumnIndex("nama_propinsi");
            int colIdKota = c.getColumnIndex("id_kota");
            int colNamaKota = c.getColumnIndex("nama_kota");
            int colIdKec = c.getColumnIndex("id_kecamatan");
            int colNamaKec = c.getColumnIndex("nama_kecamatan");
            int colAlamat = c.getColumnIndex("alamat");
            int colKodepos = c.getColumnIndex("kodepos");
            int colIsAlamatUtama = c.getColumnIndex("alamat_utama");
            int colPhone = c.getColumnIndex("telp_penerima");
            int colLatitude = c.getColumnIndex("latitude");
            int colLongitude = c.getColumnIndex("longitude");
            Address address;
            while (c.moveToNext()) {
                address = new Address(c.getLong(colId), c.getString(colNamaPenerima), c.getString(colIdProp), c.getString(colNamaProp),
                        c.getString(colIdKota), c.getString(colNamaKota), c.getString(colIdKec), c.getString(colNamaKec),
                        c.getString(colAlamat), c.getString(colKodepos), c.getString(colPhone),
                        c.getInt(colIsAlamatUtama) == 1, c.getString(colLatitude), c.getString(colLongitude));
                list.add(address);
            }
        }
        c.close();
        return list;
    }

    synchronized public Address getPrimaryAddress() {
        // Returns the first row flagged primary, or null when none is; setPrimaryAddress clears
        // other flags, so normally at most one row matches.
        Cursor c = getWritableDatabase().query("tbl_alamat", null, "alamat_utama=?", new String[]{"1"}, null, null, null);
        int colId = c.getColumnIndex("col_id");
        int colNamaPenerima = c.getColumnIndex("nama_penerima");
        int colIdProp = c.getColumnIndex("id_propinsi");
        int colNamaProp = c.getColumnIndex("nama_propinsi");
        int colIdKota = c.getColumnIndex("id_kota");
        int colNamaKota = c.getColumnIndex("nama_kota");
        int colIdKec = c.getColumnIndex("id_kecamatan");
        int colNamaKec = c.getColumnIndex("nama_kecamatan");
        int colAlamat = c.getColumnIndex("alamat");
        int colKodepos = c.getColumnIndex("kodepos");
        int colIsAlamatUtama = c.getColumnIndex("alamat_utama");
        int colPhone = c.getColumnIndex("telp_penerima");
        int colLatitude = c.getColumnIndex("latitude");
        int colLongitude = c.getColumnIndex("longitude");

        Address address = null;
        if (c.moveToNext()) {
            address = new Address(c.getLong(colId), c.getString(colNamaPenerima), c.getString(colIdProp), c.getString(colNamaProp),
                    c.getString(colIdKota), c.getString(colNamaKota), c.getString(colIdKec), c.getString(colNamaKec),
                    c.getString(colAlamat), c.getString(colKodepos), c.getString(colPhone),
                    c.getInt(colIsAlamatUtama) == 1, c.getString(colLatitude), c.getString(colLongitude));
        }
        c.close();
        return address;
    }

    synchronized public int countChatMessages() {
        // COUNT(*) yields one row even on an empty table, so this returns 0 for no messages.
        Cursor c = getWritableDatabase().rawQuery("SELECT COUNT(*) FROM tbl_chat", null);
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    synchronized public int countTransactions() {
        Cursor c = getWritableDatabase().rawQuery("SELECT COUNT(*) FROM tbl_transaksi", null);
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    public synchronized void insertCartItem(CartItem item) {
        ContentValues values = new ContentValues();
        values.put("id_produk", item.getProduct().getId());
        // The whole product is stored as Gson JSON; getCartItems rebuilds the product from this
        // text, not from id_produk.
        values.put("detail_produk", new Gson().toJson(item.getProduct()));
        values.put("jumlah_produk", item.getQuantity());
        // getCartItems parses this text with new JSONArray, so it must be JSON array text for the
        // variation to come back; an empty string comes back as an empty array.
        values.put("warna_produk", item.getVariasi().toString());
        values.put("catatan_produk", item.getNote());
        getWritableDatabase().insert("tbl_cart", "", values);
    }

    public synchronized ArrayList getCartItems() {
        ArrayList result = new ArrayList<>();
        Cursor c = getWritableDatabase().query("tbl_cart", null, null, null, null, null, null);
        Gson mapper = new Gson();
        // Each row is parsed on its own; a row that throws is logged and skipped, so the list may
        // be shorter than the table but is never null.
        while (c.moveToNext()) {
            try {
                ProductDetail product = mapper.fromJson(c.getString(c.getColumnIndex("detail_produk")), ProductDetail.class);
                JSONArray colors = new JSONArray();
                try {
                    String colorsStr = c.getString(c.getColumnIndex("warna_produk"));
                    // An empty string skips parsing, and malformed text is logged while the empty
                    // array is kept, so the item is still added.
                    if (colorsStr.length() > 0) {
                        colors = new JSONArray(colorsStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CartItem item = new CartItem(product, c.getInt(c.getColumnIndex("jumlah_produk")),
                        colors, c.getString(c.getColumnIndex("catatan_produk")));
                // The row's col_id becomes the item id that updateCartItem and deleteCartItem
                // take.
                item.setId(c.getLong(c.getColumnIndex("col_id")));
                result.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        c.close();
        return result;
    }

    public synchronized int sumCartQuantity() {
        // SUM over an empty cart yields NULL, which getInt reads as 0.
        Cursor c = getWritableDatabase().rawQuery("SELECT SUM(jumlah_produk) FROM tbl_cart", null);
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    public synchronized void updateCartItem(long id, CartItem item) {
        ContentValues values = new ContentValues();
        values.put("jumlah_produk", item.getQuantity());
        values.put("warna_produk", item.getVariasi().toString());
        values.put("catatan_produk", item.getNote());
        // Only quantity, variation and note change; the stored product snapshot and id_produk stay
        // as first inserted.
        getWritableDatabase().update("tbl_cart", values, "col_id=?", new String[]{id + ""});
    }

    public synchronized void deleteCartItem(long id) {
        getWritableDatabase().delete("tbl_cart", "col_id=?", new String[]{id + ""});
    }

    public synchronized void clearCart() {
        // A null where clause deletes every row.
        getWritableDatabase().delete("tbl_cart", null, null);
    }
}
