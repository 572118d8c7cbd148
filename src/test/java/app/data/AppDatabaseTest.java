/*
 * Robolectric tests of the AppDatabase singleton covering the rules the screens rely on:
 * transaction history filters and paging, chat pages per category, address ordering by primary
 * flag, and a round-trip of a cart item. Each test inserts its own rows through the public insert
 * methods and reads them back through the query methods used by the app.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.model.Address;
import app.model.CartItem;
import app.model.ChatItem;
import app.model.ProductDetail;
import app.model.TransactionItem;

/** The storage rules the history, chat, address book and cart screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private AppDatabase db;

    @Before
    public void setUp() {
        // The same singleton the app code gets from getInstance.
        db = AppDatabase.getInstance();
    }

    /**
     * Only the id, time, destination and status vary; product, price and type are fixed, and the
     * message is "msg " plus the id.
     */
    private void trx(String id, String datetime, String dest, String status) {
        db.insertTransaction(id, datetime, "T5", "Telkomsel 5.000", 5600, dest, status, "", 100000, "msg " + id,
                "pulsa-data", "", "", "", "", "");
    }

    /**
     * Reduces rows to their transaction ids in returned order; a null list gives an empty one.
     */
    private static ArrayList<String> ids(ArrayList list) {
        ArrayList<String> ids = new ArrayList<>();
        if (list != null) for (Object o : list) ids.add(((TransactionItem) o).getTrxId());
        return ids;
    }

    @Test
    public void historyIsFilteredByDestinationDateAndStatusNewestFirstInPages() {
        // Five rows on consecutive days from the 1st to the 5th, four on one number and A3 on
        // another.
        trx("A1", "2024-05-01 08:00:00", "081234567890", "success");
        trx("A2", "2024-05-02 09:00:00", "081234567890", "pending");
        trx("A3", "2024-05-03 10:00:00", "085712345678", "gagal");
        trx("A4", "2024-05-04 11:00:00", "081234567890", "failed");
        trx("A5", "2024-05-05 12:00:00", "081234567890", "success");

        // The partial number "0812" keeps the four rows on 081234567890 and drops A3; results come
        // newest first.
        assertEquals(java.util.Arrays.asList("A5", "A4", "A2", "A1"), ids(db.getTransactionHistory("0812", null, null, null, 10, 0)));
        // Both date bounds are inclusive by day even though rows carry times, so the 2nd to the
        // 4th yields A2, A3 and A4.
        assertEquals(java.util.Arrays.asList("A4", "A3", "A2"), ids(db.getTransactionHistory(null, "2024-05-02", "2024-05-04", null, 10, 0)));
        // "gagal" and "failed" are one status
        assertEquals(java.util.Arrays.asList("A4", "A3"), ids(db.getTransactionHistory(null, null, null, "gagal", 10, 0)));
        // All filters apply together: success rows on 0812 between the 1st and the 5th are A5 and
        // A1.
        assertEquals(java.util.Arrays.asList("A5", "A1"), ids(db.getTransactionHistory("0812", "2024-05-01", "2024-05-05", "success", 10, 0)));
        // the last argument is the offset of the page
        assertEquals(java.util.Arrays.asList("A5", "A4"), ids(db.getTransactionHistory(null, null, null, null, 2, 0)));
        // Page size 2 at offset 2 skips A5 and A4 and returns A3 and A2.
        assertEquals(java.util.Arrays.asList("A3", "A2"), ids(db.getTransactionHistory(null, null, null, null, 2, 2)));
        // An offset past all five rows returns null, not an empty list.
        assertNull(db.getTransactionHistory(null, null, null, null, 2, 6));
    }

    @Test
    public void chatIsReadPerCategoryOldestFirstAndOlderPagesBeforeAnId() {
        // Three messages go in the "trx" category and one in "cs"; the sender may be empty.
        db.insertChat("trx 1", "2024-05-01 08:00:00", "081234567890", "trx");
        db.insertChat("cs 1", "2024-05-01 08:01:00", "", "cs");
        db.insertChat("trx 2", "2024-05-01 08:02:00", "", "trx");
        db.insertChat("trx 3", "2024-05-01 08:03:00", "081234567890", "trx");

        // With no before-id, the two newest "trx" messages come back oldest first: trx 2 then trx
        // 3, skipping cs 1 though it lies between them.
        ArrayList latest = db.getChatMessages(2, null, "trx");
        assertEquals("trx 2", ((ChatItem) latest.get(0)).getMessage());
        assertEquals("trx 3", ((ChatItem) latest.get(1)).getMessage());
        // The sender and the date-time are stored as given.
        assertEquals("081234567890", ((ChatItem) latest.get(1)).getSender());
        assertEquals("2024-05-01 08:03:00", ((ChatItem) latest.get(1)).getDateTime());

        // Passing trx 2's id as text asks for messages before it, so only trx 1 remains and the
        // page has one row even with limit 2.
        ArrayList older = db.getChatMessages(2, ((ChatItem) latest.get(0)).getId() + "", "trx");
        assertEquals(1, older.size());
        assertEquals("trx 1", ((ChatItem) older.get(0)).getMessage());

        // The "cs" category sees only its own message.
        ArrayList cs = db.getChatMessages(10, null, "cs");
        assertEquals(1, cs.size());
        assertEquals("cs 1", ((ChatItem) cs.get(0)).getMessage());
    }

    @Test
    public void addressListShowsThePrimaryAddressFirst() {
        // Budi is inserted without the primary flag.
        db.insertAddress("Budi", "1", "Jawa Barat", "10", "Bandung", "100", "Coblong", "Jl. Dago 1", "40135", false, "0811", "-6.9", "107.6");
        // the only address becomes the primary one
        assertEquals("Budi", db.getPrimaryAddress().getRecipientName());
        db.insertAddress("Siti", "2", "Jawa Tengah", "20", "Semarang", "200", "Tembalang", "Jl. Banjarsari 2", "50275", false, "0812", "", "");
        // Andi is inserted with the primary flag set.
        db.insertAddress("Andi", "3", "Jawa Timur", "30", "Surabaya", "300", "Gubeng", "Jl. Kertajaya 3", "60281", true, "0813", "", "");

        ArrayList<Address> list = db.getAddressList();
        assertEquals(3, list.size());
        // The primary address comes first, then the others in insertion order: Andi, Budi, Siti.
        assertEquals("Andi", list.get(0).getRecipientName());
        assertTrue(list.get(0).isPrimary());
        assertEquals("Budi", list.get(1).getRecipientName());
        assertEquals("Siti", list.get(2).getRecipientName());

        // Making Siti primary moves her to the top of the list, and getPrimaryAddress agrees.
        db.setPrimaryAddress(list.get(2).getId());
        assertEquals("Siti", db.getAddressList().get(0).getRecipientName());
        assertEquals("Siti", db.getPrimaryAddress().getRecipientName());
    }

    @Test
    public void cartKeepsTheProductWithQuantityVariantsAndNote() throws Exception {
        // The product is built from JSON with a wholesale tier of 10 to 50 units at 40000, to
        // check that nested lists survive storage.
        ProductDetail product = new Gson().fromJson("{\"id\":\"17\",\"category_id\":\"3\",\"title\":\"Kaos Polos\",\"harga\":\"45000\","
                + "\"harga_grosir\":[{\"min\":10,\"max\":50,\"price\":40000}]}", ProductDetail.class);
        // One variant, with an empty price text.
        JSONArray variants = new JSONArray("[{\"nama\":\"warna\",\"isi\":\"Merah\",\"harga\":\"\"}]");
        // Stores quantity 3 and the note "ukuran L" together with the product and its variants.
        db.insertCartItem(new CartItem(product, 3, variants, "ukuran L"));

        ArrayList items = db.getCartItems();
        assertEquals(1, items.size());
        CartItem item = (CartItem) items.get(0);
        assertEquals("17", item.getProduct().getId());
        assertEquals("Kaos Polos", item.getProduct().getTitle());
        // The wholesale price is read back as a number and compared with zero tolerance.
        assertEquals(40000, item.getProduct().getHargaGrosir().get(0).getPrice(), 0);
        assertEquals(3, item.getQuantity());
        assertEquals("Merah", item.getVariasi().getJSONObject(0).getString("isi"));
        assertEquals("ukuran L", item.getNote());
        // sumCartQuantity totals the quantities of all items; the single item of 3 gives 3.
        assertEquals(3, db.sumCartQuantity());
    }
}
