package id.te.bisabayar.activity;

import com.google.gson.JsonObject;

import app.data.ApiEndpoints;
import app.data.AppConfig;
import app.data.CustomerPrefs;
import crypto.Hasher;
import server.State;
import server.StubServer;

/** Test set-up for the balance, receipt and chat screens: a logged-in seeded member and the stand-in's config. */
public final class MemberSession {
    private MemberSession() {
    }

    /** Logs the seeded member in with a session token of the stand-in, with the PIN stored as AturPinActivity does. */
    public static State.Member login(StubServer server, String username) {
        State st = server.state();
        State.Member m = st.member(username);
        CustomerPrefs prefs = CustomerPrefs.getInstance();
        prefs.putString("username", m.username);
        prefs.putString("token", st.newToken(m));
        prefs.putString("id_member", m.id);
        prefs.putString("nama", m.name);
        prefs.putString("saldo", State.num(m.balance));
        prefs.setPin(Hasher.hash(m.username + "#" + m.pin));
        ApiEndpoints.getInstance().setServerUrl(server.base() + "/api");
        storeConfig(st);
        return m;
    }

    /** The config values these screens read, as the home screen's config sync stores them. */
    private static void storeConfig(State st) {
        JsonObject cfg = st.withBase(st.app_config).getAsJsonObject();
        JsonObject fmt = cfg.getAsJsonObject("format_msg"), c = cfg.getAsJsonObject("config");
        AppConfig a = AppConfig.getInstance();
        a.setChatCategory(cfg.get("chat_category").toString());
        a.setChatInterval(c.get("chat_interval").getAsInt());
        a.setKomplain(fmt.get("komplain").getAsString());
        a.setDeposit(fmt.get("deposit").getAsString());
        a.setKonfirmasi(fmt.get("konfirmasi").getAsString());
        a.setTransfer(fmt.get("transfer").getAsString());
        a.setDepositHapus(fmt.get("deposit_hapus").getAsString());
        a.setMinimalDeposit(c.get("minimal_deposit").getAsString());
        a.setMaximalDeposit(c.get("maximal_deposit").getAsString());
        a.setListDeposit(c.get("list_deposit").toString());
        a.setListBank(c.get("list_bank").toString());
        a.setStrukFormat(cfg.get("struk_format").toString());
        a.setStrukCustomeAdmin(cfg.get("struk_custome_admin").toString());
        a.setStrukCustomeHargaMin(cfg.get("struk_custome_harga_min").getAsString());
        a.setStrukCustomeHargaMax(cfg.get("struk_custome_harga_max").getAsString());
    }
}
