// Backend stand-in for tests and the local start: login (with device verification), registration, account, config and password commands.
package server;

import static server.State.ERR;
import static server.State.ERR_AUTH;
import static server.State.ERR_NOT_FOUND;
import static server.State.obj;
import static server.State.str;

import com.google.gson.JsonArray;
import java.util.ArrayList;
import server.State.Fail;
import server.State.Member;

final class AuthCommands {
  private AuthCommands() { }

  static void register(StubServer s) {
    s.register("login_info", (f, st) -> obj("config_login", st.withBase(st.config_login), "result", st.login_infos));

    s.register("login", (f, st) -> {
      Member m = st.member(str(f, "user"));
      if (m == null || !m.username.equalsIgnoreCase(str(f, "user")) || !st.passwordOk(m, f)) throw new Fail(ERR_AUTH, "Nomor HP atau password salah");
      if (!"aktif".equalsIgnoreCase(m.status)) throw new Fail(ERR_AUTH, "Akun Anda tidak aktif");
      String device = str(f, "device_android_id"), code = str(f, "input_sms_token"), method = str(f, "method_token");
      if (!m.devices.contains("*") && !m.devices.contains(device)) {
        if (!code.isEmpty()) {
          // the app sends md5(code#device_imei#device_android_id)
          if (m.pendingCode == null || !code.equalsIgnoreCase(State.md5(m.pendingCode + "#" + str(f, "device_imei") + "#" + device))) {
            throw new Fail(ERR_AUTH, "Kode verifikasi salah");
          }
          m.pendingCode = null;
          m.devices.add(device);
        } else if (method.isEmpty() && m.choose_method) {
          return obj("need_select_method", true, "method_token", st.verify_methods);
        } else {
          String via = method.isEmpty() ? "sms" : method;
          m.pendingCode = st.code(6);
          st.smsOut(m, via, "Kode verifikasi login Anda: " + m.pendingCode + ". Jangan berikan kode ini kepada siapa pun.");
          String masked = m.username.length() > 7 ? m.username.substring(0, 4) + "****" + m.username.substring(m.username.length() - 3) : m.username;
          return obj("need_sms_token", true, "sms_token", obj("key_before", "", "key_after", "", "is_readonly", false, "token_digit", 6,
              "token_wait", 60, "customer_info", "Kode verifikasi 6 digit telah dikirim via " + via.toUpperCase() + " ke " + masked,
              "list_sms_number", new JsonArray()));
        }
      }
      return obj("token", st.newToken(m), "account", st.account(m), "msg", "Selamat datang, " + m.name);
    });

    s.register("register", (f, st) -> {
      String hp = str(f, "hp").replaceAll("[^0-9]", "").replaceFirst("^62", "0"), name = str(f, "nama");
      if (name.isEmpty() || hp.length() < 10) throw new Fail(ERR, "Nama dan nomor HP (minimal 10 digit) wajib diisi");
      if (st.member(hp) != null) throw new Fail(ERR, "Nomor " + hp + " sudah terdaftar");
      String ref = str(f, "kode_referal");
      if (ref.isEmpty()) ref = st.config_login.has("kode_referal_default") ? st.config_login.get("kode_referal_default").getAsString() : "";
      Member up = null;
      for (Member x : st.members) if (x.referral.equalsIgnoreCase(ref)) up = x;
      if (up == null) throw new Fail(ERR_NOT_FOUND, "Kode referal " + ref + " tidak ditemukan");
      Member m = new Member();
      m.username = hp; m.name = name; m.address = str(f, "alamat"); m.upline = up.username; m.joined = State.today();
      for (int n = 1001 + st.members.size(); m.id == null || st.member(m.id) != null; n++) m.id = "M" + n;
      m.referral = "REF" + m.id.substring(1);
      m.password = st.code(6); m.pin = m.password; m.devices = new ArrayList<>();
      st.rehash(m);
      st.members.add(m);
      st.smsOut(m, str(f, "method").isEmpty() ? "sms" : str(f, "method"), "Kode registrasi Anda " + m.password + ", juga password dan PIN awal Anda.");
      return obj("result", obj("register_code", m.password,
          "msg", "Pendaftaran " + name + " (" + m.id + ") berhasil. Kirim pesan aktivasi dengan kode registrasi berikut; kode ini juga password dan PIN awal Anda."));
    });

    s.register("logout", (f, st) -> {
      Member m = st.auth(f);
      st.tokens.remove(str(f, "token"));
      return obj("msg", "Sampai jumpa, " + m.name);
    });

    s.register("config", (f, st) -> {
      st.auth(f);
      return st.withBase(st.app_config).getAsJsonObject();
    });

    s.register("saldo", (f, st) -> obj("account", st.account(st.auth(f))));

    s.register("account", (f, st) -> obj("account", st.account(st.auth(f))));

    s.register("dashboard_info", (f, st) -> {
      st.auth(f);
      return obj("result", st.infos);
    });

    s.register("password", (f, st) -> {
      Member m = st.auth(f);
      if (m.passHash == null || !str(f, "old_password").equalsIgnoreCase(m.passHash)) throw new Fail(ERR_AUTH, "Password lama salah");
      st.checkPin(m, str(f, "pin"), f);
      String n = str(f, "new_password").toLowerCase();
      if (!n.matches("[0-9a-f]{32}")) throw new Fail(ERR, "Password baru tidak valid");
      if (n.equals(m.passHash)) throw new Fail(ERR, "Password baru sama dengan password lama");
      m.passHash = n;
      m.password = null;
      return obj("result", "Password berhasil diubah");
    });
  }
}
