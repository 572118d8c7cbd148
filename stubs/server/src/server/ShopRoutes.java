// Backend stand-in for tests and the local start: the shop API routes (POST /shop/<name>); more are added per issue.
package server;

import static server.State.ERR;
import static server.State.ERR_AUTH;
import static server.State.obj;
import static server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import server.State.Fail;

final class ShopRoutes {
  private ShopRoutes() { }

  static void register(StubServer s) {
    // token: a shop session. Fields: using (app | google | phone), id (or phone / email), name, code.
    // app: needs the main API's user + token; google: taken as is; phone: without code a code is sent, with code it is checked.
    s.route("token", (f, st) -> {
      String using = str(f, "using").isEmpty() ? "phone" : str(f, "using").toLowerCase();
      String id = !str(f, "id").isEmpty() ? str(f, "id") : !str(f, "phone").isEmpty() ? str(f, "phone") : str(f, "email");
      if (using.equals("app")) id = st.auth(f).username;
      if (id.isEmpty()) throw new Fail(ERR, "ID pengguna wajib diisi");
      if (using.equals("phone")) {
        String code = str(f, "code");
        if (code.isEmpty()) {
          String c = st.code(6);
          st.shopCodes.put(id, c);
          return obj("info", "Kode verifikasi telah dikirim ke " + id, "check", false);
        }
        if (!code.equals(st.shopCodes.get(id))) throw new Fail(ERR_AUTH, "Kode verifikasi salah");
        st.shopCodes.remove(id);
      }
      String token = State.md5("shop#" + id + "#" + System.nanoTime());
      st.shopTokens.put(token, id);
      return obj("info", "Berhasil masuk sebagai " + (str(f, "name").isEmpty() ? id : str(f, "name")), "token_session", token, "check", true);
    });

    // config: the shop's lists (categories with product counts, sort options, page size, couriers,
    // payment methods, order statuses, login methods). Needs no session.
    s.route("config", (f, st) -> {
      JsonArray cats = new JsonArray();
      for (State.ShopCategory c : st.shop_categories) {
        cats.add(obj("id", c.id, "name", c.name, "icon", st.withBase(c.icon), "is_view", c.is_view,
            "count", State.where(st.shop_products, p -> p.category_id.equals(c.id)).size()));
      }
      JsonArray couriers = new JsonArray();
      for (State.Courier c : st.couriers) couriers.add(obj("code", c.code, "name", c.name, "logo", st.base + "/images/courier/" + c.code + ".png"));
      JsonArray banks = new JsonArray();
      for (Map.Entry<String, String> b : st.bank_accounts.entrySet()) {
        banks.add(obj("bank", b.getKey(), "nomor", b.getValue(), "logo", st.base + "/images/bank/" + b.getKey().toLowerCase() + ".png"));
      }
      JsonArray payment = new JsonArray();
      payment.add(obj("name", "Saldo", "type", "saldo", "account", new JsonArray()));
      payment.add(obj("name", "Transfer Bank", "type", "bank_transfer", "account", banks));
      JsonArray accountTypes = new JsonArray();
      accountTypes.add(obj("name", "Akun Aplikasi", "key", "app", "logo", st.base + "/images/login/app.png"));
      accountTypes.add(obj("name", "Google", "key", "google", "logo", st.base + "/images/login/google.png"));
      accountTypes.add(obj("name", "Nomor HP", "key", "phone", "logo", st.base + "/images/login/phone.png"));
      return obj("category", cats, "sort", State.GSON.toJsonTree(SORTS), "config", obj("per_page", 10),
          "courier", couriers, "payment", payment,
          "status_trx", State.GSON.toJsonTree(new String[] {"Semua", "Menunggu Pembayaran", "Diproses", "Dikirim", "Selesai", "Dibatalkan"}),
          "account_type", accountTypes);
    });

    // product: one page of products, filtered by category ids (comma list), keyword (filter_home),
    // price range, condition, and sorted by one of the config's sort options.
    s.route("product", (f, st) -> {
      shopUser(f, st);
      String cats = "," + str(f, "filter_category") + ",", keyword = str(f, "filter_home").toLowerCase();
      double min = State.dbl(str(f, "filter_min_harga"), 0), max = State.dbl(str(f, "filter_max_harga"), Double.MAX_VALUE);
      String kondisi = str(f, "filter_kondisi");
      List<JsonObject> rows = new ArrayList<>();
      for (State.ShopProduct p : st.shop_products) {
        JsonObject row = product(p, st);
        if (!cats.equals(",,") && !cats.contains("," + p.category_id + ",")) continue;
        if (!keyword.isEmpty() && !(p.name + " " + p.description).toLowerCase().contains(keyword)) continue;
        if (p.price < min || p.price > max) continue;
        if (!kondisi.isEmpty() && !row.get("kondisi").getAsString().equalsIgnoreCase(kondisi)) continue;
        rows.add(row);
      }
      String sort = str(f, "sort");
      Comparator<JsonObject> byPrice = Comparator.comparingDouble(r -> r.get("harga").getAsDouble());
      if (sort.equals(SORTS[1])) rows.sort(byPrice);
      else if (sort.equals(SORTS[2])) rows.sort(byPrice.reversed());
      else if (sort.equals(SORTS[3])) rows.sort(Comparator.comparing(r -> r.get("title").getAsString()));
      else if (sort.equals(SORTS[0])) rows.sort(Comparator.comparing((JsonObject r) -> r.get("id").getAsString()).reversed());
      int perPage = Math.max(1, (int) State.dbl(str(f, "per_page"), 10)), page = Math.max(1, (int) State.dbl(str(f, "page"), 1));
      int from = Math.min(rows.size(), (page - 1) * perPage), to = Math.min(rows.size(), from + perPage);
      return obj("code", "ok", "next_page", to < rows.size(), "data", State.GSON.toJsonTree(rows.subList(from, to)));
    });

    // Regions of the address forms (the ongkir provider's shape). Need no session.
    s.route("ongkir-province", (f, st) -> {
      JsonObject r = obj("code", "ok");
      r.add("data", State.arr(st.provinces, p -> obj("province_id", p.id, "province", p.name)));
      return r;
    });
    s.route("ongkir-city", (f, st) -> {
      State.Province p = find(st.provinces, x -> x.id.equals(str(f, "province_id")), "Propinsi");
      JsonObject r = obj("code", "ok");
      r.add("data", State.arr(p.cities, c -> obj("city_id", c.id, "city_name", c.name, "type", c.type, "province_id", p.id)));
      return r;
    });
    s.route("ongkir-subdistrict", (f, st) -> {
      State.City city = null;
      for (State.Province p : st.provinces) for (State.City c : p.cities) if (c.id.equals(str(f, "city_id"))) city = c;
      if (city == null) throw new Fail(State.ERR_NOT_FOUND, "Kota tidak ditemukan");
      JsonObject r = obj("code", "ok");
      r.add("data", State.arr(city.districts, d -> obj("subdistrict_id", d.id, "subdistrict_name", d.name, "postal_code", d.postal_code)));
      return r;
    });
  }

  static final String[] SORTS = {"Terbaru", "Harga Terendah", "Harga Tertinggi", "Nama A-Z"};

  /** The shop user of the request: a guest session from "token", or an app session copied into the shop. */
  static String shopUser(Map<String, String> f, State st) {
    String t = str(f, "token_session");
    if (st.shopTokens.containsKey(t)) return st.shopTokens.get(t);
    if (st.tokens.containsKey(t)) return st.tokens.get(t);
    throw new Fail(State.ERR_SESSION, "Sesi belanja tidak valid, silakan login ulang");
  }

  static <T> T find(List<T> items, java.util.function.Predicate<T> p, String what) {
    for (T t : items) if (p.test(t)) return t;
    throw new Fail(State.ERR_NOT_FOUND, what + " tidak ditemukan");
  }

  /** A product in the app's shape; the seeded "extra" (kondisi, harga2, variasi, harga_grosir, ...) overrides the defaults. */
  static JsonObject product(State.ShopProduct p, State st) {
    State.ShopCategory cat = null;
    for (State.ShopCategory c : st.shop_categories) if (c.id.equals(p.category_id)) cat = c;
    JsonArray cats = new JsonArray();
    if (cat != null) cats.add(cat.name);
    JsonObject o = obj("id", p.id, "category_id", p.category_id, "date", State.today(), "title", p.name, "kondisi", "new",
        "harga", State.num(p.price), "harga2", "", "berat", "" + p.weight, "stok_label", p.stock > 0 ? "Tersedia" : "Habis",
        "stok_jumlah", "" + p.stock, "label_khusus", null, "kode", p.id, "link", st.base + "/produk/" + p.id, "view_count", "0",
        "content", p.description, "variasi", new JsonObject(), "thumbnail", st.withBase(State.GSON.toJsonTree(p.images)),
        "categories", cats, "harga_grosir", new JsonArray(), "rating", 0);
    for (Map.Entry<String, JsonElement> e : p.extra.entrySet()) o.add(e.getKey(), e.getValue().deepCopy());
    return o;
  }
}
