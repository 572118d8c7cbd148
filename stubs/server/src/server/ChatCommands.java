// Backend stand-in for tests and the local start: the operator chat, which also takes the deposit, transfer and complaint messages.
package server;

import static server.State.ERR;
import static server.State.ERR_NOT_FOUND;
import static server.State.dbl;
import static server.State.obj;
import static server.State.rp;
import static server.State.str;

import com.google.gson.JsonArray;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import server.State.ChatMsg;
import server.State.Fail;
import server.State.Member;
import server.State.Ticket;

final class ChatCommands {
  private ChatCommands() { }

  static void register(StubServer s) {
    // msg (may be empty: a poll), chat_key (default "trx"); replies with the operator messages not yet handed out.
    s.register("chat", (f, st) -> {
      Member m = st.auth(f);
      String key = str(f, "chat_key").isEmpty() ? "trx" : str(f, "chat_key"), msg = str(f, "msg");
      if (!msg.isEmpty()) {
        ChatMsg c = new ChatMsg();
        c.member = m.username; c.chat_key = key; c.from = m.username; c.msg = msg; c.datetime = State.now(); c.delivered = true;
        st.chats.add(c);
        st.say(m, key, answer(st, m, msg, f));
      }
      JsonArray out = new JsonArray();
      for (ChatMsg c : st.chats) {
        if (c.delivered || !c.member.equals(m.username) || !c.chat_key.equals(key)) continue;
        c.delivered = true;
        out.add(obj("datetime", c.datetime, "msg", c.msg, "chat_key", c.chat_key));
      }
      // saldo: the member's balance after the message was acted on (a transfer or deposit moves it)
      return obj("result", out, "chat_interval", (int) dbl(st.cfg("config", "chat_interval"), 15), "saldo", State.num(m.balance));
    });
  }

  /** The values of a format_msg template's {placeholders} in msg, or null when msg does not follow it. */
  static Map<String, String> match(State st, String format, String msg) {
    String tpl = st.cfg("format_msg", format).trim();
    if (tpl.isEmpty()) return null;
    Matcher ph = Pattern.compile("\\{(\\w+)}").matcher(tpl);
    StringBuilder re = new StringBuilder("^");
    List<String> names = new ArrayList<>();
    int at = 0;
    while (ph.find()) {
      re.append(Pattern.quote(tpl.substring(at, ph.start()))).append("(.+?)");
      names.add(ph.group(1));
      at = ph.end();
    }
    re.append(Pattern.quote(tpl.substring(at))).append("$");
    Matcher mm = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(msg.trim());
    if (!mm.matches()) return null;
    Map<String, String> v = new HashMap<>();
    for (int i = 0; i < names.size(); i++) v.put(names.get(i), mm.group(i + 1).trim());
    return v;
  }

  /** The operator's answer: a deposit ticket, its confirmation or deletion, a transfer, a complaint, or a plain reply. */
  static String answer(State st, Member m, String msg, Map<String, String> f) {
    Map<String, String> v;
    Ticket open = null;
    for (Ticket t : st.tickets) if (t.member.equals(m.username) && t.status.equals("open")) open = t;

    if ((v = match(st, "deposit", msg)) != null) {
      st.checkPin(m, v.get("pin"), f);
      double amount = dbl(v.get("jumlah"), 0), min = dbl(st.cfg("config", "minimal_deposit"), 0), max = dbl(st.cfg("config", "maximal_deposit"), 1e12);
      if (amount < min || amount > max) throw new Fail(ERR, "Nominal deposit harus antara " + rp(min) + " dan " + rp(max));
      String bank = v.get("bank").toUpperCase(), account = st.bank_accounts.get(bank);
      if (account == null) throw new Fail(ERR_NOT_FOUND, "Bank " + bank + " tidak tersedia");
      if (open != null) open.status = "batal";
      Ticket t = new Ticket();
      t.id = st.nextId("TD"); t.member = m.username; t.bank = bank; t.status = "open"; t.date = State.now();
      t.amount = amount + 1 + st.random.nextInt(499);
      st.tickets.add(t);
      return "Tiket deposit " + t.id + ": silakan transfer TEPAT " + rp(t.amount) + " ke " + bank + " " + account
          + " paling lambat 3 jam dari sekarang. Tiga digit terakhir adalah kode unik. Setelah transfer, tekan Konfirmasi.";
    }
    if (match(st, "konfirmasi", msg) != null) {
      if (open == null) throw new Fail(ERR_NOT_FOUND, "Tidak ada tiket deposit yang menunggu pembayaran");
      if (!st.auto_approve_deposit) { open.status = "diperiksa"; return "Konfirmasi tiket " + open.id + " diterima, transfer " + rp(open.amount) + " sedang kami periksa."; }
      open.status = "lunas";
      st.book(m, "deposit", "Deposit tiket " + open.id + " via " + open.bank, open.amount, open.id);
      return "Deposit tiket " + open.id + " sebesar " + rp(open.amount) + " sudah masuk. Saldo Anda sekarang " + rp(m.balance) + ".";
    }
    if ((v = match(st, "deposit_hapus", msg)) != null) {
      if (v.containsKey("pin")) st.checkPin(m, v.get("pin"), f);
      if (open == null) throw new Fail(ERR_NOT_FOUND, "Tidak ada tiket deposit yang bisa dibatalkan");
      open.status = "batal";
      return "Tiket deposit " + open.id + " sebesar " + rp(open.amount) + " sudah dibatalkan.";
    }
    if ((v = match(st, "transfer", msg)) != null) {
      st.checkPin(m, v.get("pin"), f);
      Member to = st.member(v.get("tujuan"));
      double amount = dbl(v.get("jumlah"), 0);
      if (to == null) throw new Fail(ERR_NOT_FOUND, "Member tujuan " + v.get("tujuan") + " tidak ditemukan");
      if (to == m) throw new Fail(ERR, "Tidak bisa transfer saldo ke diri sendiri");
      if (amount <= 0) throw new Fail(ERR, "Nominal transfer tidak valid");
      State.Mutasi out = st.book(m, "transfer_keluar", "Transfer saldo ke " + to.id + " " + to.name, -amount, null);
      st.book(to, "transfer_masuk", "Terima saldo dari " + m.id + " " + m.name, amount, null);
      st.say(to, "trx", "Anda menerima transfer saldo " + rp(amount) + " dari " + m.name + " (" + m.id + "). Saldo Anda sekarang " + rp(to.balance) + ".");
      return "Transfer " + out.id + " sebesar " + rp(amount) + " ke " + to.name + " (" + to.id + ") berhasil. Saldo Anda sekarang " + rp(m.balance) + ".";
    }
    if ((v = match(st, "komplain", msg)) != null) {
      State.Trx t = st.trx(m, v.getOrDefault("trx_id", ""));
      return "Komplain untuk transaksi " + t.id + " (" + t.product + " ke " + t.destination + ", status " + t.status + ") sudah kami terima"
          + (v.getOrDefault("input_user", "").isEmpty() ? "" : ": \"" + v.get("input_user") + "\"") + ". Operator akan segera memeriksanya.";
    }
    if (msg.equalsIgnoreCase("saldo")) return "Saldo Anda " + rp(m.balance) + ".";
    return "Halo " + m.name + ", pesan Anda \"" + msg + "\" sudah kami terima. Operator akan segera membalas.";
  }
}
