// Backend stand-in for tests and the local start: the HTTP server (main API, config route, shop API, images, geocoding).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {
  /** When true every route answers HTTP 500 (no usable server). */
  public volatile boolean down;
  /** When true the config route hands out xmpp_config pointing at the XMPP stand-in. */
  public volatile boolean xmppEnabled;
  /** page_startup of the config route ("ecommerce" opens the shop first). */
  public volatile String pageStartup = "";

  private final State state;
  private final Map<String, Command> commands = new ConcurrentHashMap<>(), routes = new ConcurrentHashMap<>();
  private final XmppStub xmpp = new XmppStub("localhost", "app", "xmpp-secret");
  private HttpServer http;
  private ExecutorService pool;
  private int port;
  private byte[] png;

  public StubServer() {
    state = State.load(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")));
    AuthCommands.register(this);
    BuyCommands.register(this);
    BalanceCommands.register(this);
    ChatCommands.register(this);
    ShopRoutes.register(this);
    OrderRoutes.register(this);
    AuctionRoutes.register(this);
  }

  public State state() { return state; }
  public XmppStub xmpp() { return xmpp; }
  public int xmppPort() { return xmpp.port(); }
  public String base() { return "http://127.0.0.1:" + port; }
  public void register(String cmd, Command c) { commands.put(cmd, c); }
  public void route(String name, Command c) { routes.put(name, c); }

  public int start() throws IOException { return start(0); }

  public int start(int wanted) throws IOException {
    BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = img.getGraphics();
    g.setColor(new Color(0x1E88E5));
    g.fillRect(0, 0, 16, 16);
    g.dispose();
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    ImageIO.write(img, "png", b);
    png = b.toByteArray();
    xmpp.start();
    http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wanted), 0);
    pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; });
    http.setExecutor(pool);
    http.createContext("/", this::handle);
    http.start();
    port = http.getAddress().getPort();
    synchronized (state) { state.base = base(); }
    return port;
  }

  public void stop() {
    if (http != null) http.stop(0);
    if (pool != null) pool.shutdownNow();
    xmpp.stop();
  }

  public static void main(String[] a) throws IOException {
    StubServer s = new StubServer();
    s.xmppEnabled = a.length > 1 && a[1].equalsIgnoreCase("xmpp");
    s.start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
    System.out.println("stub server on " + s.base() + " (xmpp on 127.0.0.1:" + s.xmppPort() + (s.xmppEnabled ? ", announced" : ", not announced") + ")");
  }

  // ---- dispatch ----
  private void handle(HttpExchange ex) {
    try {
      if (down) { send(ex, 500, "text/plain", "server down".getBytes(StandardCharsets.UTF_8)); return; }
      String path = ex.getRequestURI().getPath();
      Map<String, String> f = form(ex);
      if (path.startsWith("/images/")) send(ex, 200, "image/png", png);
      else if (path.equals("/maps/api/geocode/json")) json(ex, geocode(f));
      else if (path.equals("/api_android_main_route.php")) json(ex, api(f, (x, st) -> config(x)));
      else if (path.equals("/api") || path.startsWith("/api/")) json(ex, api(f, commands.get(State.str(f, "cmd"))));
      else if (path.startsWith("/shop/")) json(ex, shop(f, routes.get(path.substring(6))));
      else send(ex, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      e.printStackTrace();
      try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
    } finally {
      ex.close();
    }
  }

  private JsonObject api(Map<String, String> f, Command c) {
    try {
      synchronized (state) {
        if (c == null) throw new State.Fail("Perintah tidak dikenal: " + State.str(f, "cmd"));
        state.checkSignature(f);
        JsonObject r = c.handle(f, state);
        if (!r.has("error_code")) r.addProperty("error_code", 0);
        if (!r.has("msg")) r.addProperty("msg", "OK");
        return r;
      }
    } catch (State.Fail e) {
      return State.obj("error_code", e.code, "msg", e.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      return State.obj("error_code", State.ERR, "msg", "Kesalahan server: " + e);
    }
  }

  private JsonObject shop(Map<String, String> f, Command c) {
    try {
      synchronized (state) {
        if (c == null) throw new State.Fail("Layanan tidak dikenal");
        JsonObject r = c.handle(f, state);
        return r.has("code") ? r : State.obj("code", "ok", "data", r);
      }
    } catch (State.Fail e) {
      return State.obj("code", "error", "message", e.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      return State.obj("code", "error", "message", "Kesalahan server: " + e);
    }
  }

  /** {"code":"ok","data":data} for shop routes whose data is not an object. */
  public static JsonObject shopOk(JsonElement data) { return State.obj("code", "ok", "data", data); }

  private JsonObject config(Map<String, String> f) {
    JsonObject r = State.obj("server_url", base() + "/api", "ecommerce_url", base() + "/shop", "server_encrypt", false, "page_startup", pageStartup);
    if (xmppEnabled) {
      r.add("xmpp_config", State.obj("xmpp_domain", xmpp.domain, "xmpp_user", xmpp.user, "xmpp_pass", xmpp.pass,
          "xmpp_connect_server", "127.0.0.1", "xmpp_port", "" + xmpp.port(), "xmpp_resource", "android",
          "xmpp_destination", "center@" + xmpp.domain, "xmpp_timeout", "30", "xmpp_timeout_trx", "60"));
    }
    return r;
  }

  /** Reverse (latlng=) or forward (address=) geocoding over the seeded districts. */
  private JsonObject geocode(Map<String, String> f) {
    // Unlike the Google Geocoding API this route imitates, no key parameter is checked and at most
    // one result comes back, picked only from the seeded districts: for latlng the district
    // nearest in plain degrees wins, and for address a district name found in it scores 0, a city
    // name 1, and neither 2.
    synchronized (state) {
      String latlng = State.str(f, "latlng"), address = State.str(f, "address");
      State.Province bp = null; State.City bc = null; State.District bd = null;
      double lat = 0, lng = 0, best = Double.MAX_VALUE;
      if (!latlng.isEmpty()) {
        String[] p = latlng.split(",");
        lat = State.dbl(p[0], 0); lng = State.dbl(p.length > 1 ? p[1] : "", 0);
      }
      for (State.Province p : state.provinces) for (State.City c : p.cities) for (State.District d : c.districts) {
        double score = !latlng.isEmpty() ? Math.hypot(d.lat - lat, d.lng - lng)
            : address.toLowerCase().contains(d.name.toLowerCase()) ? 0 : address.toLowerCase().contains(c.name.toLowerCase()) ? 1 : 2;
        if (score < best) { best = score; bp = p; bc = c; bd = d; }
      }
      if (bd == null || (latlng.isEmpty() && (address.isEmpty() || best >= 2))) return State.obj("status", "ZERO_RESULTS", "results", new com.google.gson.JsonArray());
      if (latlng.isEmpty()) { lat = bd.lat; lng = bd.lng; }
      String street = latlng.isEmpty() ? address : "Jl. Titik " + String.format(java.util.Locale.ROOT, "%.4f,%.4f", lat, lng);
      String formatted = street + ", " + bd.name + ", " + bc.name + ", " + bp.name + " " + bd.postal_code + ", Indonesia";
      com.google.gson.JsonArray comps = new com.google.gson.JsonArray();
      String[][] parts = {{street, "route"}, {bd.name, "administrative_area_level_3"}, {bc.name, "administrative_area_level_2"},
          {bp.name, "administrative_area_level_1"}, {"Indonesia", "country"}, {bd.postal_code, "postal_code"}};
      for (String[] p : parts) comps.add(State.obj("long_name", p[0], "short_name", p[0], "types", State.GSON.toJsonTree(new String[] {p[1]})));
      // The real API also gives each result a types array and puts location_type and viewport next
      // to location in geometry; this stub sends only location, and for a latlng lookup the street
      // is built from the coordinates rounded to four places instead of being looked up.
      JsonObject res = State.obj("formatted_address", formatted, "address_components", comps,
          "geometry", State.obj("location", State.obj("lat", lat, "lng", lng)), "place_id", "stub-" + bd.id);
      com.google.gson.JsonArray results = new com.google.gson.JsonArray();
      results.add(res);
      return State.obj("status", "OK", "results", results);
    }
  }

  // ---- HTTP plumbing ----
  /** Query string plus body: url-encoded form, or a JSON object (nested values kept as JSON text). */
  private static Map<String, String> form(HttpExchange ex) throws IOException {
    Map<String, String> f = new LinkedHashMap<>();
    decode(ex.getRequestURI().getRawQuery(), f);
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
    if (type.contains("json") || body.trim().startsWith("{")) {
      if (!body.isBlank()) for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
        JsonElement v = e.getValue();
        f.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? "" : v.toString());
      }
    } else {
      decode(body, f);
    }
    return f;
  }

  private static void decode(String s, Map<String, String> f) {
    if (s == null || s.isEmpty()) return;
    for (String kv : s.split("&")) {
      if (kv.isEmpty()) continue;
      int i = kv.indexOf('=');
      String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
      f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
  }

  private static void json(HttpExchange ex, JsonObject o) throws IOException {
    send(ex, 200, "application/json; charset=utf-8", State.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    if (body.length > 0) ex.getResponseBody().write(body);
  }

  static { if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true"); }
}
