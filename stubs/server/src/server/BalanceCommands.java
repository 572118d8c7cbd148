// Backend stand-in for tests and the local start: coupons, member check, mutation history, price list, bonus, downline and SMS history.
package server;

import static server.State.ERR;
import static server.State.ERR_NOT_FOUND;
import static server.State.obj;
import static server.State.page;
import static server.State.rp;
import static server.State.str;
import static server.State.where;

import com.google.gson.JsonArray;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import server.State.BonusEntry;
import server.State.Coupon;
import server.State.Fail;
import server.State.Member;
import server.State.Mutasi;
import server.State.Product;
import server.State.Sms;

final class BalanceCommands {
  private BalanceCommands() { }

  /** A coupon the member may still use. */
  static Coupon coupon(State st, Member m, String code) {
    for (Coupon c : st.coupons) {
      if (!c.code.equalsIgnoreCase(code.trim())) continue;
      if (c.expires.compareTo(State.today()) < 0) throw new Fail(ERR, "Voucher " + c.code + " sudah kedaluwarsa");
      if (c.used_by.contains(m.username)) throw new Fail(ERR, "Voucher " + c.code + " sudah pernah Anda gunakan");
      if (c.used_by.size() >= c.quota) throw new Fail(ERR, "Kuota voucher " + c.code + " sudah habis");
      return c;
    }
    throw new Fail(ERR_NOT_FOUND, "Voucher " + code + " tidak ditemukan");
  }

  /** Rows within date_start..date_end (yyyy-MM-dd, either may be empty) whose text holds key_search, newest first. */
  static <T> List<T> filter(List<T> rows, Map<String, String> f, java.util.function.Function<T, String> date, java.util.function.Function<T, String> text) {
    String from = str(f, "date_start"), to = str(f, "date_end"), key = str(f, "key_search").toLowerCase();
    List<T> out = where(rows, r -> (from.isEmpty() || date.apply(r).compareTo(from) >= 0) && (to.isEmpty() || date.apply(r).substring(0, 10).compareTo(to) <= 0)
        && (key.isEmpty() || text.apply(r).toLowerCase().contains(key)));
    out.sort(Comparator.comparing(date).reversed());
    return out;
  }

  static void register(StubServer s) {
    s.register("coupon_check", (f, st) -> {
      Coupon c = coupon(st, st.auth(f), str(f, "coupon_code"));
      return obj("result", "Voucher " + c.code + " senilai " + rp(c.amount) + ", berlaku sampai " + c.expires);
    });

    s.register("coupon_apply", (f, st) -> {
      Member m = st.auth(f);
      Coupon c = coupon(st, m, str(f, "coupon_code"));
      c.used_by.add(m.username);
      st.book(m, "voucher", "Voucher saldo " + c.code, c.amount, null);
      return obj("result", "Voucher " + c.code + " berhasil digunakan, saldo bertambah " + rp(c.amount) + ". Saldo Anda sekarang " + rp(m.balance));
    });

    s.register("check_member", (f, st) -> {
      Member m = st.auth(f), t = st.member(str(f, "tujuan"));
      if (t == null) throw new Fail(ERR_NOT_FOUND, "Member " + str(f, "tujuan") + " tidak ditemukan");
      boolean mine = t == m || m.username.equals(t.upline);
      return obj("result", obj("id_member", t.id, "nama", t.name, "saldo", mine ? State.num(t.balance) : "0"));
    });

    s.register("mutasi", (f, st) -> {
      Member who = st.subject(st.auth(f), f);
      List<Mutasi> rows = filter(where(st.mutasi, x -> x.member.equals(who.username)), f, x -> x.date, x -> x.id + " " + x.text);
      return page(rows, f, x -> obj("id", x.id, "text", x.text, "date", x.date, "type", x.type, "amount", x.amount,
          "saldo_awal", x.saldo_awal, "saldo_akhir", x.saldo_akhir, "kategori_trx", x.kategori_trx));
    });

    s.register("sms_history", (f, st) -> {
      Member who = st.subject(st.auth(f), f);
      List<Sms> rows = filter(where(st.sms, x -> x.member.equals(who.username)), f, x -> x.date, x -> x.message + " " + x.phone);
      return page(rows, f, x -> obj("metode", x.metode, "date", x.date, "message", x.message, "phone", x.phone, "type", x.type));
    });

    s.register("price", (f, st) -> {
      Member who = st.subject(st.auth(f), f);
      JsonArray groups = new JsonArray();
      java.util.Map<String, JsonArray> byName = new java.util.LinkedHashMap<>();
      for (Product p : st.products) {
        String name = p.type.equals("voucher") ? "Voucher " + p.operator : p.operator + (p.type.equals("data") ? " Data" : p.type.equals("pulsa") ? " Pulsa" : "");
        byName.computeIfAbsent(name, k -> new JsonArray())
            .add(obj("code", p.code, "description", p.name, "price", st.priceFor(who, p), "status", p.status));
      }
      byName.forEach((n, ps) -> groups.add(obj("name", n, "product", ps)));
      return obj("result", groups);
    });

    s.register("bonus", (f, st) -> {
      Member who = st.subject(st.auth(f), f);
      List<BonusEntry> mine = where(st.bonuses, b -> b.member.equals(who.username));
      List<BonusEntry> rows = filter(mine, f, b -> b.date, b -> b.id + " " + b.text);
      String today = State.today();
      com.google.gson.JsonObject r = page(rows, f, b -> obj("id", b.id, "date", b.date, "text", b.text, "level", b.level, "status", b.status, "bonus", b.bonus));
      r.add("bonus_header", obj("bonus_today", mine.stream().filter(b -> b.date.startsWith(today)).mapToDouble(b -> b.bonus).sum(),
          "bonus_sent", mine.stream().filter(b -> b.status == 1).mapToDouble(b -> b.bonus).sum(),
          "bonus_pending", mine.stream().filter(b -> b.status == 0).mapToDouble(b -> b.bonus).sum()));
      return r;
    });

    s.register("downline", (f, st) -> {
      Member m = st.auth(f);
      String key = str(f, "key_search").toLowerCase();
      List<Member> rows = where(st.downlines(m), d -> key.isEmpty() || (d.id + " " + d.name + " " + d.username).toLowerCase().contains(key));
      return page(rows, f, d -> {
        String last = st.transactions.stream().filter(t -> t.member.equals(d.username)).map(t -> t.date).max(String::compareTo).orElse("-");
        return obj("id_member", d.id, "nama", d.name, "last_trx", last, "saldo", d.balance, "up_harga", d.markup,
            "status", "aktif".equalsIgnoreCase(d.status) ? 1 : 0);
      });
    });
  }
}
