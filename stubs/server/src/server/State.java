// Backend stand-in for tests and the local start: everything the server knows, in memory, seeded from seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class State {
  public static final Gson GSON = new GsonBuilder().serializeNulls().create();

  /** A refusal: {"error_code":code,"msg":...} on /api, {"code":"error","message":...} on /shop. */
  public static class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public final int code;
    public Fail(int code, String msg) { super(msg); this.code = code; }
    public Fail(String msg) { this(ERR, msg); }
  }
  /** error_code values: 1 general/unknown cmd, 2 session (user/token), 3 wrong password/PIN/code,
   *  4 balance too low, 5 not found, 6 bad signature. */
  public static final int ERR = 1, ERR_SESSION = 2, ERR_AUTH = 3, ERR_BALANCE = 4, ERR_NOT_FOUND = 5, ERR_SIGNATURE = 6;

  // ---- data ----
  public static class Member {
    public String username, id, name, address = "", password, pin = "", upline = "", referral = "", status = "aktif", joined = "";
    public double balance, debt, points, markup;
    public boolean choose_method;              // login on a new device first asks for a verification method
    public List<String> devices = new ArrayList<>(); // trusted device_android_id values, "*" = every device
    public String token;                       // optional seeded session token
    public transient String passHash, pinHash, pendingCode;
  }
  public static class Operator { public String name, icon = ""; public List<String> prefixes = new ArrayList<>(); }
  public static class Product { public String code, operator, name, type, category = ""; public double price; public int status = 1; }
  public static class Trx {
    public String id, member, product, destination, status, sn = "", date, type, name = "", phone = "", detail = "", msg = "";
    public double price, saldo, admin, custom_price, custom_admin;
  }
  public static class ChatMsg { public String member, chat_key, from, msg, datetime; public boolean delivered; }
  public static class Ticket { public String id, member, bank, status, date; public double amount; }
  public static class Coupon { public String code, expires = "9999-12-31"; public double amount; public int quota = 1; public List<String> used_by = new ArrayList<>(); }
  public static class Bill { public String product, id, name, period = "", pdam_code = ""; public double tagihan, denda, admin; public boolean paid; }
  public static class PlnCustomer { public String id, name, tarif; }
  public static class Pdam { public String pdam_name, pdam_code; }
  public static class Mutasi { public String id, member, date, type, text, kategori_trx; public double amount, saldo_awal, saldo_akhir; }
  public static class BonusEntry { public String id, member, date, text; public int level, status; public double bonus; }
  public static class Sms { public String member, metode, date, message, phone, type; }
  public static class Info { public String id, title, text, date; }
  // shop
  public static class ShopCategory { public String id, name, icon = ""; public boolean is_view; }
  public static class ShopProduct {
    public String id, category_id, name, description = ""; public double price; public int stock, weight;
    public List<String> images = new ArrayList<>(); public JsonObject extra = new JsonObject();
  }
  public static class CourierService { public String service, description = "", etd = ""; public double cost_per_kg; }
  public static class Courier { public String code, name; public List<CourierService> services = new ArrayList<>(); }
  public static class District { public String id, name, postal_code = ""; public double lat, lng; }
  public static class City { public String id, name, type = "Kota"; public List<District> districts = new ArrayList<>(); }
  public static class Province { public String id, name; public List<City> cities = new ArrayList<>(); }
  public static class Address {
    public String id, owner, recipient, phone, province_id, city_id, district_id, address, postal_code = "";
    public double lat, lng; public boolean primary;
  }
  public static class CartItem { public String owner, product_id, note = ""; public int qty = 1; public JsonArray variants = new JsonArray(); }
  public static class Order {
    public String id, owner, status, date, courier = "", service = ""; public double shipping, total;
    public List<CartItem> items = new ArrayList<>(); public Address address; public JsonObject extra = new JsonObject();
  }

  public List<Member> members = new ArrayList<>();
  public List<Operator> operators = new ArrayList<>();
  public List<Product> products = new ArrayList<>();
  public List<Trx> transactions = new ArrayList<>();
  public List<ChatMsg> chats = new ArrayList<>();
  public List<Ticket> tickets = new ArrayList<>();
  public List<Coupon> coupons = new ArrayList<>();
  public List<Bill> bills = new ArrayList<>();
  public List<PlnCustomer> pln_customers = new ArrayList<>();
  public List<Pdam> pdam = new ArrayList<>();
  public List<Mutasi> mutasi = new ArrayList<>();
  public List<BonusEntry> bonuses = new ArrayList<>();
  public List<Sms> sms = new ArrayList<>();
  public List<Info> infos = new ArrayList<>(), login_infos = new ArrayList<>();
  public List<String> fail_destinations = new ArrayList<>(); // a purchase to one of these fails at its status check
  public Map<String, String> bank_accounts = new HashMap<>();
  public JsonArray verify_methods = new JsonArray();
  public JsonObject app_config = new JsonObject(), config_login = new JsonObject();
  public boolean pln_must_check_first = true, auto_approve_deposit = true;
  public List<ShopCategory> shop_categories = new ArrayList<>();
  public List<ShopProduct> shop_products = new ArrayList<>();
  public List<Courier> couriers = new ArrayList<>();
  public List<Province> provinces = new ArrayList<>();
  public List<Address> addresses = new ArrayList<>();
  public List<CartItem> carts = new ArrayList<>();
  public List<Order> orders = new ArrayList<>();

  public Map<String, String> tokens = new HashMap<>();      // main API session token -> username
  public Map<String, String> shopTokens = new HashMap<>();  // shop token_session -> shop user id
  public Map<String, String> shopCodes = new HashMap<>();   // phone -> pending shop verification code
  /** Key of the request signature "61:"+md5("61#req_id#time#KEY#device_imei#device_android_id"); null = not checked. */
  public String signatureKey = "SIGNATURE_KEY_PLACEHOLDER";
  public String base = "";
  public int seq = 1000;
  public transient Random random = new Random(7);

  // ---- loading ----
  public static State load(Path seed) {
    try {
      State s = GSON.fromJson(Files.readString(seed, StandardCharsets.UTF_8), State.class);
      s.random = new Random(7);
      for (Member m : s.members) { s.rehash(m); if (m.token != null) s.tokens.put(m.token, m.username); }
      return s;
    } catch (IOException e) {
      throw new IllegalStateException("seed not readable: " + seed.toAbsolutePath(), e);
    }
  }
  public void rehash(Member m) {
    if (m.password != null) m.passHash = md5(m.username + "#" + m.password);
    m.pinHash = m.pin == null || m.pin.isEmpty() ? "" : md5(m.username + "#" + m.pin);
  }

  // ---- small helpers ----
  public static String md5(String s) {
    try {
      StringBuilder b = new StringBuilder();
      for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
      return b.toString();
    } catch (Exception e) { throw new IllegalStateException(e); }
  }
  public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
  public static String today() { return now().substring(0, 10); }
  public static String num(double d) { return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d); }
  public static String rp(double d) { return "Rp " + String.format(Locale.GERMANY, "%,d", Math.round(d)); }
  public static double dbl(String s, double def) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return def; } }
  public static String str(Map<String, String> f, String k) { String v = f.get(k); return v == null ? "" : v.trim(); }
  public String nextId(String prefix) { return prefix + (++seq); }
  public String code(int digits) { StringBuilder b = new StringBuilder(); for (int i = 0; i < digits; i++) b.append(random.nextInt(10)); return b.toString(); }

  /** Builds a JsonObject from key/value pairs; values may be strings, numbers, booleans, JsonElements, lists or POJOs. */
  public static JsonObject obj(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
    return o;
  }
  public static JsonElement tree(Object v) {
    if (v == null) return JsonNull.INSTANCE;
    if (v instanceof JsonElement) return ((JsonElement) v).deepCopy();
    if (v instanceof String) return new JsonPrimitive((String) v);
    if (v instanceof Number) return new JsonPrimitive((Number) v);
    if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
    return GSON.toJsonTree(v);
  }
  public static <T> JsonArray arr(Collection<T> items, Function<T, ?> row) {
    JsonArray a = new JsonArray();
    for (T t : items) a.add(tree(row.apply(t)));
    return a;
  }
  public static <T> List<T> where(Collection<T> items, Predicate<T> p) { return items.stream().filter(p).collect(Collectors.toList()); }
  /** One page (form field "page", from 1, 10 rows) as {"result":[...],"next_page":bool}. */
  public static <T> JsonObject page(List<T> all, Map<String, String> f, Function<T, ?> row) {
    int page = Math.max(1, (int) dbl(str(f, "page"), 1)), size = 10, from = Math.min(all.size(), (page - 1) * size);
    List<T> part = all.subList(from, Math.min(all.size(), from + size));
    return obj("result", arr(part, row), "next_page", from + size < all.size());
  }
  /** A copy of a seeded JSON tree with "{base}" replaced by the server's address. */
  public JsonElement withBase(JsonElement e) { return JsonParser.parseString(GSON.toJson(e).replace("{base}", base)); }
  public String withBase(String s) { return s == null ? "" : s.replace("{base}", base); }

  // ---- look-ups ----
  public Member member(String idOrUser) {
    String k = idOrUser == null ? "" : idOrUser.trim();
    for (Member m : members) if (m.username.equalsIgnoreCase(k) || m.id.equalsIgnoreCase(k)) return m;
    return null;
  }
  public Member upline(Member m) { return member(m.upline); }
  public List<Member> downlines(Member m) { return where(members, d -> m.username.equals(d.upline)); }
  /** The member a report is about: the caller, or (field id_downline) one of the caller's downlines. */
  public Member subject(Member m, Map<String, String> f) {
    String d = str(f, "id_downline");
    if (d.isEmpty() || d.equalsIgnoreCase(m.id) || d.equalsIgnoreCase(m.username)) return m;
    Member x = member(d);
    if (x == null || !m.username.equals(x.upline)) throw new Fail(ERR_NOT_FOUND, "Member " + d + " bukan downline Anda");
    return x;
  }
  public Product product(String code) {
    for (Product p : products) if (p.code.equalsIgnoreCase(code == null ? "" : code.trim())) return p;
    return null;
  }
  public Operator operatorFor(String phone) {
    String p = phone.replaceAll("[^0-9]", "").replaceFirst("^62", "0");
    for (Operator o : operators) for (String pre : o.prefixes) if (p.startsWith(pre)) return o;
    return null;
  }
  public Trx trx(Member m, String id) {
    for (Trx t : transactions) if (t.id.equals(id) && t.member.equals(m.username)) return t;
    throw new Fail(ERR_NOT_FOUND, "Transaksi " + id + " tidak ditemukan");
  }
  public double priceFor(Member m, Product p) { return p.price + m.markup; }
  public String cfg(String group, String key) {
    JsonObject g = group == null ? app_config : app_config.getAsJsonObject(group);
    return g != null && g.has(key) ? g.get(key).getAsString() : "";
  }

  // ---- checks ----
  public void checkSignature(Map<String, String> f) {
    if (signatureKey == null) return;
    String want = "61:" + md5("61#" + str(f, "req_id") + "#" + str(f, "time") + "#" + signatureKey + "#" + str(f, "device_imei") + "#" + str(f, "device_android_id"));
    if (!want.equalsIgnoreCase(str(f, "signature"))) throw new Fail(ERR_SIGNATURE, "Signature permintaan tidak valid");
  }
  /** The member behind the request's user and token (a session from login). */
  public Member auth(Map<String, String> f) {
    Member m = member(str(f, "user"));
    String owner = tokens.get(str(f, "token"));
    if (m == null || owner == null || !owner.equals(m.username)) throw new Fail(ERR_SESSION, "Sesi Anda tidak valid atau sudah berakhir, silakan login ulang");
    if (!"aktif".equalsIgnoreCase(m.status)) throw new Fail(ERR_SESSION, "Akun Anda tidak aktif");
    return m;
  }
  /** Login password: md5(md5(user#password)#device_imei#device_android_id). */
  public boolean passwordOk(Member m, Map<String, String> f) {
    return m.passHash != null && str(f, "password").equalsIgnoreCase(md5(m.passHash + "#" + str(f, "device_imei") + "#" + str(f, "device_android_id")));
  }
  /** A PIN is taken plain, as md5(user#pin), or as md5(md5(user#pin)#device_imei#device_android_id). */
  public void checkPin(Member m, String pin, Map<String, String> f) {
    pin = pin == null ? "" : pin.trim();
    if (pin.isEmpty() || pin.equals("{pin}")) throw new Fail(ERR_AUTH, "PIN wajib diisi");
    boolean ok = !m.pinHash.isEmpty() && (pin.equals(m.pin) || pin.equalsIgnoreCase(m.pinHash)
        || pin.equalsIgnoreCase(md5(m.pinHash + "#" + str(f, "device_imei") + "#" + str(f, "device_android_id"))));
    if (!ok) throw new Fail(ERR_AUTH, "PIN salah");
  }
  public String newToken(Member m) { String t = md5(m.username + "#" + System.nanoTime() + "#" + random.nextLong()); tokens.put(t, m.username); return t; }

  // ---- money ----
  /** Moves a member's balance by amount (+ credit, - debit) and writes the mutation line. */
  public Mutasi book(Member m, String kategori, String text, double amount, String id) {
    if (amount < 0 && m.balance + amount < 0) throw new Fail(ERR_BALANCE, "Saldo tidak mencukupi. Saldo Anda " + rp(m.balance) + ", dibutuhkan " + rp(-amount));
    Mutasi x = new Mutasi();
    x.id = id == null ? nextId("MT") : id; x.member = m.username; x.date = now(); x.kategori_trx = kategori; x.text = text;
    x.type = amount < 0 ? "-" : "+"; x.amount = Math.abs(amount); x.saldo_awal = m.balance;
    m.balance += amount; x.saldo_akhir = m.balance;
    mutasi.add(x);
    return x;
  }
  /** A purchase of a prepaid product: checks product, destination and balance, debits, and records a pending transaction. */
  public Trx buy(Member m, String code, String dest, Map<String, String> f) {
    Product p = product(code);
    if (p == null) throw new Fail(ERR_NOT_FOUND, "Produk " + code + " tidak ditemukan");
    if (p.status != 1) throw new Fail("Produk " + p.code + " sedang gangguan");
    if (dest.isEmpty()) throw new Fail("Nomor tujuan wajib diisi");
    if (p.type.equals("pulsa") || p.type.equals("data")) {
      Operator o = operatorFor(dest);
      if (o == null || !o.name.equals(p.operator)) throw new Fail("Nomor " + dest + " bukan nomor " + p.operator);
    } else if (p.type.equals("pln") && pln(dest) == null) {
      throw new Fail(ERR_NOT_FOUND, "ID pelanggan PLN " + dest + " tidak ditemukan");
    }
    double price = priceFor(m, p), sent = dbl(str(f, "price"), price);
    if (Math.abs(sent - price) > 0.5) throw new Fail("Harga " + p.code + " sudah berubah menjadi " + rp(price) + ", silakan muat ulang");
    Trx t = new Trx();
    t.id = nextId("TRX"); t.member = m.username; t.product = p.code; t.destination = dest; t.price = price; t.date = now();
    t.status = "pending"; t.type = p.type.equals("pln") ? "pln-prabayar" : p.type.equals("voucher") ? "voucher" : "pulsa-data";
    t.phone = str(f, "phone_customer");
    if (p.type.equals("pln")) t.name = pln(dest).name;
    book(m, "pembelian", p.name + " ke " + dest, -price, t.id);
    t.saldo = m.balance; t.msg = p.name + " ke " + dest + " sedang diproses";
    transactions.add(t);
    m.points += Math.floor(price / 1000);
    Member up = upline(m);
    if (up != null && m.markup > 0) {
      BonusEntry b = new BonusEntry();
      b.id = nextId("BN"); b.member = up.username; b.date = now(); b.level = 1; b.status = 0; b.bonus = m.markup;
      b.text = "Bonus transaksi " + p.code + " oleh " + m.name + " (" + m.id + ")";
      bonuses.add(b);
    }
    return t;
  }
  public PlnCustomer pln(String id) { for (PlnCustomer c : pln_customers) if (c.id.equals(id.trim())) return c; return null; }
  /** The provider's answer to a pending purchase: success with a serial number, or failure with the money back. */
  public void settle(Trx t) {
    if (!t.status.equals("pending")) return;
    Member m = member(t.member);
    if (fail_destinations.contains(t.destination)) {
      t.status = "gagal"; t.msg = "Transaksi " + t.product + " ke " + t.destination + " gagal, saldo dikembalikan";
      book(m, "reversal", "Refund " + t.id + " " + t.product + " ke " + t.destination, t.price, null);
    } else {
      t.status = "success";
      t.sn = t.type.equals("pln-prabayar") ? code(20).replaceAll("(\\d{4})(?!$)", "$1-") : t.type.equals("voucher") ? "VC" + code(12) : "SN" + code(16);
      t.msg = "Transaksi " + t.product + " ke " + t.destination + " sukses. SN: " + t.sn;
    }
    t.saldo = m.balance;
  }
  public JsonObject trxResult(Trx t) {
    return obj("trx_id", t.id, "trx_datetime", t.date, "trx_destination", t.destination, "trx_code", t.product,
        "trx_price", t.price, "status", t.status, "sn_reff", t.sn, "saldo", member(t.member).balance, "msg", t.msg, "struk", struk(t));
  }
  /** Receipt text in the app's markup, from the struk_format template of the config plus the price lines. */
  public String struk(Trx t) {
    Member m = member(t.member), up = upline(m);
    String key = t.type.equals("pulsa-data") ? "pulsa_data" : t.type.equals("voucher") ? "voucher" : t.type.equals("pln-prabayar") ? "pln_prabayar"
        : t.product.equals("pln_pasca") ? "pln_pasca" : t.product.equals("pln_nontaglist") ? "pln_nontaglist" : "bill_global";
    JsonObject fmt = app_config.getAsJsonObject("struk_format");
    String s = fmt != null && fmt.has(key) ? fmt.get(key).getAsString() : "{bold}{trx_code}{normal}{enter}{trx_id} {trx_destination} {status} {sn_reff}";
    s = s.replace("{trx_datetime}", t.date).replace("{trx_id}", t.id).replace("{trx_code}", t.product).replace("{trx_destination}", t.destination)
        .replace("{status}", t.status).replace("{sn_reff}", t.sn).replace("{nama}", t.name).replace("{detail}", t.detail)
        .replace("{nama_account}", m.name).replace("{nama_upline}", up == null ? "" : up.name);
    double admin = t.custom_admin > 0 ? t.custom_admin : t.admin, price = t.custom_price > 0 ? t.custom_price : t.price - t.admin + admin;
    if (admin > 0) s += "{enter}Admin   : " + rp(admin);
    return s + "{enter}{bold}Total   : " + rp(price) + "{normal}{enter}";
  }

  // ---- messages ----
  /** An operator message for the member, handed out by the next chat request with that chat_key. */
  public void say(Member m, String key, String text) {
    ChatMsg c = new ChatMsg();
    c.member = m.username; c.chat_key = key; c.from = "operator"; c.msg = text; c.datetime = now();
    chats.add(c);
  }
  public void smsOut(Member m, String metode, String text) {
    Sms s = new Sms();
    s.member = m.username; s.metode = metode; s.date = now(); s.message = text; s.phone = m.username; s.type = "keluar";
    sms.add(s);
  }
  public JsonObject account(Member m) {
    Member up = upline(m);
    List<Mutasi> mine = where(mutasi, x -> x.member.equals(m.username));
    List<Member> down = downlines(m);
    String monthAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 30L * 86400000L));
    return obj("saldo", num(m.balance), "id_member", m.id, "nama", m.name, "alamat", m.address, "status", m.status,
        "bonus", num(bonuses.stream().filter(b -> b.member.equals(m.username) && b.status == 0).mapToDouble(b -> b.bonus).sum()),
        "hutang", num(m.debt), "agen_baru", "" + where(down, d -> d.joined.compareTo(monthAgo) >= 0).size(), "total_agen", "" + down.size(),
        "jumlah_topup", "" + count(mine, "deposit"), "omset_topup", num(sum(mine, "deposit")),
        "jumlah_kirim_saldo", "" + count(mine, "transfer_keluar"), "omset_kirim_saldo", num(sum(mine, "transfer_keluar")),
        "jumlah_terima_saldo", "" + count(mine, "transfer_masuk"), "omset_terima_saldo", num(sum(mine, "transfer_masuk")),
        "total_poin", num(m.points), "nama_upline", up == null ? "" : up.name);
  }
  private static long count(List<Mutasi> l, String k) { return l.stream().filter(x -> x.kategori_trx.equals(k)).count(); }
  private static double sum(List<Mutasi> l, String k) { return l.stream().filter(x -> x.kategori_trx.equals(k)).mapToDouble(x -> x.amount).sum(); }
}
