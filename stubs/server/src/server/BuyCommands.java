// Backend stand-in for tests and the local start: product lists, purchases, bill inquiry and payment, status checks and receipts.
package server;

import static server.State.ERR;
import static server.State.ERR_NOT_FOUND;
import static server.State.arr;
import static server.State.dbl;
import static server.State.obj;
import static server.State.rp;
import static server.State.str;
import static server.State.where;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import server.State.Bill;
import server.State.Fail;
import server.State.Member;
import server.State.Product;
import server.State.Trx;

final class BuyCommands {
  private BuyCommands() { }

  static JsonObject row(State st, Member m, Product p) {
    return obj("code", p.code, "description", p.name, "price", st.priceFor(m, p));
  }

  static void register(StubServer s) {
    s.register("pulsa_check", (f, st) -> {
      Member m = st.auth(f);
      String dest = str(f, "destination"), cat = str(f, "category");
      if (dest.replaceAll("[^0-9]", "").length() < 10) throw new Fail(ERR, "Nomor tujuan minimal 10 digit");
      State.Operator op = st.operatorFor(dest);
      if (op == null) throw new Fail(ERR_NOT_FOUND, "Operator untuk nomor " + dest + " tidak dikenal");
      boolean filter = cat.equalsIgnoreCase("pulsa") || cat.equalsIgnoreCase("data");
      JsonArray groups = new JsonArray();
      for (String[] g : new String[][] {{"pulsa", "Pulsa", "1"}, {"data", "Paket Data", "2"}}) {
        List<Product> ps = where(st.products, p -> p.operator.equals(op.name) && p.type.equals(g[0]) && p.status == 1);
        if (ps.isEmpty() || (filter && !cat.equalsIgnoreCase(g[0]))) continue;
        groups.add(obj("id", g[0], "category", g[1], "icon", g[2], "product", arr(ps, p -> row(st, m, p))));
      }
      return obj("icon", st.withBase(op.icon), "operator", op.name, "result", groups);
    });

    s.register("voucher_get", (f, st) -> {
      Member m = st.auth(f);
      String cat = str(f, "category");
      Map<String, Map<String, JsonArray>> byCat = new LinkedHashMap<>();
      for (Product p : st.products) {
        if (!p.type.equals("voucher") || p.status != 1 || (!cat.isEmpty() && !p.category.equalsIgnoreCase(cat))) continue;
        byCat.computeIfAbsent(p.category, k -> new LinkedHashMap<>()).computeIfAbsent(p.operator, k -> new JsonArray()).add(row(st, m, p));
      }
      JsonArray result = new JsonArray();
      byCat.forEach((c, provs) -> {
        JsonArray pa = new JsonArray();
        provs.forEach((name, ps) -> pa.add(obj("name", name, "product", ps)));
        String slug = c.toLowerCase().replaceAll("[^a-z0-9]+", "-");
        result.add(obj("id", slug, "category", c, "icon", st.base + "/images/voucher/" + slug + ".png", "provider", pa));
      });
      return obj("result", result);
    });

    s.register("pulsa_pay", (f, st) -> {
      Member m = st.auth(f);
      st.checkPin(m, str(f, "pin"), f);
      Trx t = st.buy(m, str(f, "code"), str(f, "destination"), f);
      return obj("result", st.trxResult(t));
    });

    s.register("pln_prabayar_product", (f, st) -> {
      Member m = st.auth(f);
      return obj("must_check_first", st.pln_must_check_first,
          "result", arr(where(st.products, p -> p.type.equals("pln") && p.status == 1), p -> row(st, m, p)));
    });

    s.register("pln_prabayar_check", (f, st) -> {
      st.auth(f);
      State.PlnCustomer c = st.pln(str(f, "destination"));
      if (c == null) return obj("result", obj("status", "failed", "info", "ID pelanggan " + str(f, "destination") + " tidak ditemukan", "name", ""));
      return obj("result", obj("status", "success", "name", c.name, "info", "ID Pelanggan : " + c.id + "\nNama : " + c.name + "\nTarif/Daya : " + c.tarif));
    });

    s.register("pdam_product", (f, st) -> {
      st.auth(f);
      return obj("result", st.pdam);
    });

    s.register("bill_check", (f, st) -> {
      st.auth(f);
      Bill b = bill(st, f);
      if (b == null) return obj("result", obj("status", "failed", "info", "Tagihan " + str(f, "product") + " untuk ID " + str(f, "destination") + " tidak ditemukan"));
      if (b.paid) return obj("result", obj("status", "failed", "info", "Tagihan " + b.id + " a.n. " + b.name + " sudah lunas"));
      double[] a = amounts(b, f);
      return obj("result", obj("status", "success", "name", b.name, "tagihan", a[0], "denda", a[1], "admin", a[2], "total_tagihan", a[3],
          "info", "ID Pelanggan : " + b.id + "\nNama : " + b.name + (dbl(str(f, "add_month"), 0) > 0 ? "\nPeriode : " + (int) (1 + dbl(str(f, "add_month"), 0)) + " BULAN"
              : b.period.isEmpty() ? "" : "\nPeriode : " + b.period)
              + "\nTagihan : " + rp(a[0]) + "\nDenda : " + rp(a[1]) + "\nAdmin : " + rp(a[2]) + "\nTotal : " + rp(a[3])));
    });

    s.register("bill_pay", (f, st) -> {
      Member m = st.auth(f);
      st.checkPin(m, str(f, "pin"), f);
      Bill b = bill(st, f);
      if (b == null) throw new Fail(ERR_NOT_FOUND, "Tagihan untuk ID " + str(f, "destination") + " tidak ditemukan");
      if (b.paid) throw new Fail(ERR, "Tagihan " + b.id + " sudah lunas");
      double[] a = amounts(b, f);
      if (!str(f, "total_tagihan").isEmpty() && Math.abs(dbl(str(f, "total_tagihan"), 0) - a[3]) > 0.5) {
        throw new Fail(ERR, "Jumlah tagihan berubah menjadi " + rp(a[3]) + ", silakan cek ulang");
      }
      Trx t = new Trx();
      t.id = st.nextId("TRX"); t.member = m.username; t.product = b.product; t.destination = b.id; t.price = a[3]; t.admin = a[2];
      t.date = State.now(); t.type = b.product; t.name = b.name; t.phone = str(f, "phone_customer");
      t.detail = "Periode " + b.period + ", tagihan " + rp(a[0]) + ", denda " + rp(a[1]);
      st.book(m, "pembayaran", "Bayar " + b.product + " " + b.id + " a.n. " + b.name, -a[3], t.id);
      b.paid = b.tagihan > 0; // an open amount (tagihan 0) can be paid again
      t.status = "success"; t.sn = "REF" + st.code(12); t.saldo = m.balance;
      t.msg = "Pembayaran " + b.product + " " + b.id + " a.n. " + b.name + " sebesar " + rp(a[3]) + " berhasil";
      st.transactions.add(t);
      m.points += Math.floor(a[3] / 1000);
      return obj("result", st.trxResult(t));
    });

    Command status = (f, st) -> {
      Member m = st.auth(f);
      Trx t = st.trx(m, str(f, "trx_id"));
      st.settle(t);
      return obj("result", st.trxResult(t));
    };
    s.register("pulsa_status", status);
    s.register("bill_status", status);

    s.register("struk_get", (f, st) -> {
      Member m = st.auth(f);
      String id = str(f, "trx_id");
      Trx t = null;
      for (Trx x : st.transactions) if (x.id.equals(id) && x.member.equals(m.username)) t = x;
      if (t == null) {
        for (State.Mutasi x : st.mutasi) {
          if (x.id.equals(id) && x.member.equals(m.username)) {
            return obj("result", "{bold}MUTASI SALDO{normal}{enter}" + x.date + "{enter}" + x.id + "{enter}" + x.text + "{enter}{bold}"
                + x.type + rp(x.amount) + "{normal}{enter}Saldo : " + rp(x.saldo_akhir) + "{enter}");
          }
        }
        throw new Fail(ERR_NOT_FOUND, "Transaksi " + id + " tidak ditemukan");
      }
      if (!str(f, "custome_harga").isEmpty()) {
        double v = dbl(str(f, "custome_harga"), -1);
        if (v < t.price) throw new Fail(ERR, "Harga jual minimal " + rp(t.price));
        t.custom_price = v;
      }
      if (!str(f, "custome_admin").isEmpty()) {
        double v = dbl(str(f, "custome_admin"), -1);
        if (v < 0) throw new Fail(ERR, "Biaya admin tidak valid");
        t.custom_admin = v;
      }
      return obj("result", st.struk(t));
    });
  }

  /** The bill behind product + destination (+ pdam_code for PDAM). */
  static Bill bill(State st, Map<String, String> f) {
    String product = str(f, "product"), dest = str(f, "destination"), pdam = str(f, "pdam_code");
    for (Bill b : st.bills) {
      if (b.product.equalsIgnoreCase(product) && b.id.equals(dest) && (pdam.isEmpty() || b.pdam_code.isEmpty() || b.pdam_code.equalsIgnoreCase(pdam))) return b;
    }
    return null;
  }

  /** tagihan (times 1+add_month for BPJS, or opsi_nominal for open amounts), denda, admin, total. */
  static double[] amounts(Bill b, Map<String, String> f) {
    double months = 1 + Math.max(0, dbl(str(f, "add_month"), 0));
    double tagihan = b.tagihan > 0 ? b.tagihan * months : dbl(str(f, "opsi_nominal"), 0);
    if (tagihan <= 0) throw new Fail(ERR, "Nominal tagihan wajib diisi");
    return new double[] {tagihan, b.denda, b.admin, tagihan + b.denda + b.admin};
  }
}
