// Backend stand-in for tests and the local start: the auction side of the shop. The app's auction screens use the
// shop routes (product for the items, trx_detail / trx_cancel for a sale); this adds what they need in the state:
// a closing time (waktu_penutupan) on every item and the seller's sale whose invoice the auction report opens.
package server;

import static server.State.obj;

import com.google.gson.JsonArray;
import java.text.SimpleDateFormat;
import java.util.Date;

final class AuctionRoutes {
  private AuctionRoutes() { }

  /** The invoice the app's auction report opens (AuctionReportFragment). */
  static final String SALE_INVOICE = "190626-0000AN8-4186";

  static void register(StubServer s) {
    State st = s.state();
    synchronized (st) {
      // Items close one day apart from tomorrow on, so each list shows a running countdown.
      SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      long day = 86400000L, now = System.currentTimeMillis();
      for (int i = 0; i < st.shop_products.size(); i++) {
        State.ShopProduct p = st.shop_products.get(i);
        if (!p.extra.has("waktu_penutupan")) p.extra.addProperty("waktu_penutupan", fmt.format(new Date(now + (i + 1) * day + 3600000L)));
      }
      for (State.Order o : st.orders) if (o.id.equals(SALE_INVOICE)) return;
      if (st.shop_products.isEmpty() || st.provinces.isEmpty()) return;
      // The seller's sale: the first item, won and paid by transfer, waiting to be sent.
      State.ShopProduct p = st.shop_products.get(0);
      State.City city = st.provinces.get(0).cities.get(0);
      State.District d = city.districts.get(0);
      State.Order o = new State.Order();
      o.id = SALE_INVOICE; o.owner = "pemenang-lelang"; o.date = State.now(); o.status = OrderRoutes.PROCESSING;
      State.Courier c = st.couriers.get(0);
      o.courier = c.code; o.service = c.services.get(0).service; o.shipping = c.services.get(0).cost_per_kg * OrderRoutes.kg(p.weight);
      State.CartItem it = new State.CartItem();
      it.owner = o.owner; it.product_id = p.id; it.qty = 1; it.note = "Menang lelang";
      o.items.add(it);
      State.Address a = new State.Address();
      a.owner = o.owner; a.recipient = "Pemenang Lelang"; a.phone = "081200000000"; a.province_id = st.provinces.get(0).id;
      a.city_id = city.id; a.district_id = d.id; a.address = "Jl. Lelang No. 1"; a.postal_code = d.postal_code;
      o.address = a;
      o.total = p.price + o.shipping;
      JsonArray cart = new JsonArray();
      cart.add(obj("qty", 1, "title", p.name, "sub_total", p.price, "catatan", it.note, "image", p.images.isEmpty() ? "" : p.images.get(0)));
      o.extra = obj("lelang", true, "name", a.recipient, "alamat_pemesan", a.address, "catatan", "", "metode_pembayaran", "bank_transfer",
          "total_belanja", p.price, "coupon_value", 0, "kode_unik", 0, "ongkir_info", c.name + " " + o.service,
          "cart", cart, "alamat_penerima", a.address + ", " + d.name + " " + d.postal_code);
      st.orders.add(o);
    }
  }
}
