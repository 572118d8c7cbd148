// Backend stand-in for tests and the local start: the shop's checkout and order routes
// (ongkir-price, coupon, checkout, trx_detail, trx_cancel, trx_list, payment_confirm), working on State.orders.
package server;

import static server.State.ERR;
import static server.State.ERR_NOT_FOUND;
import static server.State.ERR_SESSION;
import static server.State.obj;
import static server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import server.State.Fail;

final class OrderRoutes {
  private OrderRoutes() { }

  static final String WAITING = "menunggu pembayaran", PROCESSING = "diproses", SENT = "dikirim", DONE = "selesai", CANCELLED = "dibatalkan";

  static void register(StubServer s) {
    // ongkir-price: weight (grams), subdistrict_id, courier ("jne,pos"). One entry per courier with its services' costs.
    s.route("ongkir-price", (f, st) -> {
      user(f, st);
      if (district(st, str(f, "subdistrict_id")) == null) throw new Fail(ERR_NOT_FOUND, "Kecamatan tujuan tidak ditemukan");
      double kg = kg((int) State.dbl(str(f, "weight"), 0));
      JsonArray couriers = new JsonArray();
      for (String code : str(f, "courier").split(",")) {
        State.Courier c = courier(st, code);
        if (c == null) continue;
        JsonArray costs = new JsonArray();
        for (State.CourierService sv : c.services) {
          JsonArray cost = new JsonArray();
          cost.add(obj("value", sv.cost_per_kg * kg, "etd", sv.etd));
          costs.add(obj("service", sv.service, "description", sv.description, "cost", cost));
        }
        couriers.add(obj("code", c.code, "name", c.name, "costs", costs));
      }
      return obj("courier", couriers);
    });

    // coupon: coupon_code against the cart (the discount is the coupon's amount, at most the cart's price).
    s.route("coupon", (f, st) -> {
      String owner = user(f, st);
      State.Coupon c = coupon(st, str(f, "coupon_code"), owner);
      double value = Math.min(c.amount, subtotal(st, array(f, "cart")));
      return obj("coupon_value", value, "coupon_description", "Voucher " + c.code + " memberi potongan " + State.rp(value));
    });

    // checkout: prices the cart, shipping and coupon here, takes the balance when paid with "saldo", and answers the order detail.
    s.route("checkout", (f, st) -> {
      String owner = user(f, st);
      JsonArray cart = array(f, "cart");
      if (cart.size() == 0) throw new Fail("Keranjang belanja kosong");
      JsonObject courier = object(f, "courier"), ship = object(f, "alamat_pengiriman");
      State.Courier c = courier(st, courier.has("code") ? courier.get("code").getAsString() : "");
      State.CourierService service = null;
      if (c != null) for (State.CourierService sv : c.services) if (sv.service.equals(courier.has("service") ? courier.get("service").getAsString() : "")) service = sv;
      if (service == null) throw new Fail("Kurir pengiriman tidak dikenal");
      String method = str(f, "metode_pembayaran").toLowerCase();
      if (!method.equals("saldo") && !method.equals("bank_transfer")) throw new Fail("Metode pembayaran tidak dikenal");
      State.District d = district(st, ship.has("id_kecamatan") ? ship.get("id_kecamatan").getAsString() : "");
      if (d == null) throw new Fail(ERR_NOT_FOUND, "Kecamatan tujuan tidak ditemukan");

      State.Order o = new State.Order();
      o.id = State.today().substring(2).replace("-", "") + "-" + st.nextId("INV");
      o.owner = owner; o.date = State.now(); o.courier = c.code; o.service = service.service;
      int weight = 0;
      JsonArray items = new JsonArray();
      for (JsonElement e : cart) {
        JsonObject row = e.getAsJsonObject();
        State.ShopProduct p = product(st, row.get("id_produk").getAsString());
        State.CartItem it = new State.CartItem();
        it.owner = owner; it.product_id = p.id; it.qty = row.get("jumlah_produk").getAsInt();
        it.note = row.has("catatan_produk") ? row.get("catatan_produk").getAsString() : "";
        if (row.has("warna_produk") && row.get("warna_produk").isJsonArray()) it.variants = row.getAsJsonArray("warna_produk");
        if (it.qty < 1 || it.qty > p.stock) throw new Fail("Stok " + p.name + " tidak mencukupi");
        o.items.add(it);
        weight += p.weight * it.qty;
        items.add(obj("qty", it.qty, "title", p.name, "sub_total", unitPrice(p, it) * it.qty, "catatan", it.note,
            "image", p.images.isEmpty() ? "" : st.withBase(p.images.get(0))));
      }
      double subtotal = subtotal(st, cart), discount = 0;
      if (!str(f, "coupon_code").isEmpty()) {
        State.Coupon cp = coupon(st, str(f, "coupon_code"), owner);
        discount = Math.min(cp.amount, subtotal);
        cp.used_by.add(owner);
      }
      o.shipping = service.cost_per_kg * kg(weight);
      boolean transfer = method.equals("bank_transfer");
      double unique = transfer ? 100 + st.random.nextInt(900) : 0;
      o.total = subtotal + o.shipping - discount + unique;
      if (method.equals("saldo")) {
        State.Member m = st.member(owner);
        if (m == null) throw new Fail(ERR_SESSION, "Pembayaran dengan saldo membutuhkan login akun aplikasi");
        st.book(m, "belanja", "Belanja online " + o.id, -o.total, o.id);
        o.status = PROCESSING;
      } else {
        o.status = WAITING;
      }
      for (State.CartItem it : o.items) product(st, it.product_id).stock -= it.qty;
      State.Address a = new State.Address();
      a.owner = owner; a.recipient = text(ship, "nama_penerima"); a.phone = text(ship, "telp_penerima");
      a.province_id = text(ship, "id_propinsi"); a.city_id = text(ship, "id_kota"); a.district_id = d.id;
      a.address = text(ship, "alamat"); a.postal_code = text(ship, "kodepos");
      o.address = a;
      o.extra = obj("name", str(f, "nama_pemesan"), "alamat_pemesan", str(f, "alamat_pemesan"), "catatan", str(f, "catatan_tambahan"),
          "metode_pembayaran", method, "total_belanja", subtotal, "coupon_value", discount, "kode_unik", unique,
          "ongkir_info", c.name + " " + service.service + " (" + service.etd + " hari)", "cart", items,
          "alamat_penerima", a.address + ", " + d.name + " " + d.postal_code);
      st.orders.add(o);
      return detail(st, o);
    });

    // trx_detail: one order of the caller (an auction sale is shown to its seller, the stand-in's one shop user).
    s.route("trx_detail", (f, st) -> detail(st, order(st, f)));

    // trx_cancel: invoice + catatan (reason); only an order not yet sent can be cancelled; a balance payment is refunded.
    s.route("trx_cancel", (f, st) -> {
      State.Order o = order(st, f);
      if (str(f, "catatan").isEmpty()) throw new Fail("Alasan pembatalan wajib diisi");
      if (!o.status.equals(WAITING) && !o.status.equals(PROCESSING)) throw new Fail("Transaksi " + o.id + " sudah " + o.status + ", tidak dapat dibatalkan");
      if (o.status.equals(PROCESSING) && "saldo".equals(o.extra.get("metode_pembayaran").getAsString()) && st.member(o.owner) != null) {
        st.book(st.member(o.owner), "refund", "Refund belanja online " + o.id, o.total, null);
      }
      for (State.CartItem it : o.items) { State.ShopProduct p = find(st, it.product_id); if (p != null) p.stock += it.qty; }
      o.status = CANCELLED;
      o.extra.addProperty("alasan_batal", str(f, "catatan"));
      return obj("info", "Transaksi " + o.id + " berhasil dibatalkan");
    });

    // trx_list: the caller's orders, newest first, 10 a page; filter_status ("semua" = all) and filter_home (part of the invoice).
    s.route("trx_list", (f, st) -> {
      String owner = user(f, st), status = str(f, "filter_status"), key = str(f, "filter_home").toLowerCase();
      List<State.Order> mine = new ArrayList<>();
      for (State.Order o : st.orders) {
        if (!o.owner.equals(owner)) continue;
        if (!status.isEmpty() && !status.equalsIgnoreCase("semua") && !o.status.equalsIgnoreCase(status)) continue;
        if (!key.isEmpty() && !o.id.toLowerCase().contains(key)) continue;
        mine.add(0, o);
      }
      JsonObject page = State.page(mine, f, o -> {
        State.ShopProduct p = find(st, o.items.get(0).product_id);
        String[] dt = o.date.split(" ");
        int more = o.items.size() - 1;
        return obj("invoice", o.id, "status", o.status, "date", dt[0], "time", dt[1], "image", p == null || p.images.isEmpty() ? "" : st.withBase(p.images.get(0)),
            "title", p == null ? "" : p.name, "sub_title", more > 0 ? "+" + more + " barang lainnya" : o.items.get(0).qty + " barang",
            "total_pembayaran", o.total, "color", "#" + color(o.status));
      });
      return obj("code", "ok", "next_page", page.get("next_page"), "data", page.get("result"));
    });

    // payment_confirm: invoice, nama_pengirim, bank_pengirim, jumlah_transfer; a full transfer puts the order in process.
    s.route("payment_confirm", (f, st) -> {
      State.Order o = order(st, f);
      if (!o.status.equals(WAITING)) throw new Fail("Transaksi " + o.id + " tidak menunggu pembayaran");
      if (str(f, "nama_pengirim").isEmpty() || str(f, "bank_pengirim").isEmpty()) throw new Fail("Nama dan bank pengirim wajib diisi");
      double sent = State.dbl(str(f, "jumlah_transfer").replace(".", ""), 0);
      if (sent < o.total) throw new Fail("Jumlah transfer " + State.rp(sent) + " kurang dari total tagihan " + State.rp(o.total));
      o.extra.add("konfirmasi", obj("nama", str(f, "nama_pengirim"), "bank", str(f, "bank_pengirim"), "jumlah", sent, "tanggal", State.now()));
      o.status = PROCESSING;
      return obj("info", "Konfirmasi pembayaran " + o.id + " diterima, pesanan Anda diproses");
    });
  }

  // ---- helpers ----
  static String user(Map<String, String> f, State st) { return ShopRoutes.shopUser(f, st); }

  static State.Order order(State st, Map<String, String> f) {
    String owner = user(f, st), id = str(f, "invoice");
    for (State.Order o : st.orders) {
      boolean auction = o.extra.has("lelang") && o.extra.get("lelang").getAsBoolean();
      if (o.id.equals(id) && (o.owner.equals(owner) || auction)) return o;
    }
    throw new Fail(ERR_NOT_FOUND, "Transaksi " + id + " tidak ditemukan");
  }

  /** The order as trx_detail (and checkout) answer it. */
  static JsonObject detail(State st, State.Order o) {
    JsonObject x = o.extra;
    String method = x.get("metode_pembayaran").getAsString();
    boolean waiting = o.status.equals(WAITING), transfer = method.equalsIgnoreCase("bank_transfer");
    StringBuilder accounts = new StringBuilder();
    for (Map.Entry<String, String> b : st.bank_accounts.entrySet()) accounts.append(b.getKey()).append(" ").append(b.getValue()).append("; ");
    String[] dt = o.date.split(" ");
    String deadline = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(parse(o.date) + 86400000L));
    return obj("invoice", o.id, "name", text(x, "name"), "date", dt[0], "time", dt[1], "batas_pembayaran", deadline,
        "total_bayar", State.num(o.total), "total_belanja", State.num(x.get("total_belanja").getAsDouble()), "ongkir_cost", State.num(o.shipping),
        "coupon_value", State.num(x.get("coupon_value").getAsDouble()), "kode_unik", State.num(x.get("kode_unik").getAsDouble()), "catatan", text(x, "catatan"),
        "Instruksi_pembayaran", transfer ? "Transfer " + State.rp(o.total) + " (tepat sampai 3 digit terakhir) ke salah satu rekening:" : "Dibayar dengan saldo.",
        "info_pembayaran", transfer ? accounts.toString().trim() : "", "berita_pembayaran", transfer ? "Tulis " + o.id + " pada berita transfer" : "",
        "nama_penerima", o.address.recipient, "alamat_penerima", text(x, "alamat_penerima"), "hp_penerima", o.address.phone,
        "ongkir_info", text(x, "ongkir_info"), "status", o.status, "color", color(o.status), "metode_pembayaran", method,
        "cart", st.withBase(x.get("cart")), "show_confirm_btn", waiting && transfer, "show_cancel_btn", waiting || o.status.equals(PROCESSING));
  }

  static String color(String status) {
    switch (status) {
      case WAITING: return "FF9800";
      case PROCESSING: return "2196F3";
      case SENT: return "3F51B5";
      case DONE: return "4CAF50";
      default: return "F44336";
    }
  }

  static State.Coupon coupon(State st, String code, String owner) {
    for (State.Coupon c : st.coupons) {
      if (!c.code.equalsIgnoreCase(code)) continue;
      if (c.expires.compareTo(State.today()) < 0) throw new Fail("Voucher " + c.code + " sudah kedaluwarsa");
      if (c.used_by.size() >= c.quota) throw new Fail("Kuota voucher " + c.code + " sudah habis");
      return c;
    }
    throw new Fail(ERR_NOT_FOUND, "Voucher " + code + " tidak ditemukan");
  }

  /** Sum of the cart rows [{id_produk, jumlah_produk, warna_produk}] at the shop's prices. */
  static double subtotal(State st, JsonArray cart) {
    double sum = 0;
    for (JsonElement e : cart) {
      JsonObject row = e.getAsJsonObject();
      State.CartItem it = new State.CartItem();
      it.qty = row.get("jumlah_produk").getAsInt();
      if (row.has("warna_produk") && row.get("warna_produk").isJsonArray()) it.variants = row.getAsJsonArray("warna_produk");
      sum += unitPrice(product(st, row.get("id_produk").getAsString()), it) * it.qty;
    }
    return sum;
  }

  /** A chosen variant with its own price, else the wholesale tier holding the quantity, else the price. */
  static double unitPrice(State.ShopProduct p, State.CartItem it) {
    for (JsonElement v : it.variants) {
      JsonObject o = v.getAsJsonObject();
      if (o.has("harga") && !o.get("harga").getAsString().isEmpty()) return State.dbl(o.get("harga").getAsString(), p.price);
    }
    if (p.extra.has("harga_grosir")) for (JsonElement g : p.extra.getAsJsonArray("harga_grosir")) {
      JsonObject t = g.getAsJsonObject();
      if (it.qty >= t.get("min").getAsInt() && it.qty <= t.get("max").getAsInt()) return t.get("price").getAsDouble();
    }
    return p.price;
  }

  static State.ShopProduct find(State st, String id) {
    for (State.ShopProduct p : st.shop_products) if (p.id.equals(id)) return p;
    return null;
  }

  static State.ShopProduct product(State st, String id) {
    State.ShopProduct p = find(st, id);
    if (p == null) throw new Fail(ERR_NOT_FOUND, "Produk " + id + " tidak ditemukan");
    return p;
  }

  static State.Courier courier(State st, String code) {
    for (State.Courier c : st.couriers) if (c.code.equalsIgnoreCase(code.trim())) return c;
    return null;
  }

  static State.District district(State st, String id) {
    for (State.Province p : st.provinces) for (State.City c : p.cities) for (State.District d : c.districts) if (d.id.equals(id)) return d;
    return null;
  }

  /** Whole kilograms, at least 1. */
  static double kg(int grams) { return Math.max(1, Math.ceil(grams / 1000.0)); }

  static long parse(String date) {
    try { return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime(); } catch (Exception e) { return System.currentTimeMillis(); }
  }

  static String text(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

  static JsonArray array(Map<String, String> f, String k) {
    String v = str(f, k);
    if (v.isEmpty()) return new JsonArray();
    JsonElement e = JsonParser.parseString(v);
    if (!e.isJsonArray()) throw new Fail(ERR, "Data " + k + " tidak valid");
    return e.getAsJsonArray();
  }

  static JsonObject object(Map<String, String> f, String k) {
    String v = str(f, k);
    if (v.isEmpty()) return new JsonObject();
    JsonElement e = JsonParser.parseString(v);
    if (!e.isJsonObject()) throw new Fail(ERR, "Data " + k + " tidak valid");
    return e.getAsJsonObject();
  }
}
