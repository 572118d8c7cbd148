// Backend stand-in for tests and the local start: the smallest XMPP server that accepts a client login (plain TCP, SASL PLAIN).
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmppStub {
  public final String domain, user, pass;
  /** Full JIDs of the sessions bound so far (for tests). */
  public final List<String> bound = new CopyOnWriteArrayList<>();
  private ServerSocket server;

  public XmppStub(String domain, String user, String pass) { this.domain = domain; this.user = user; this.pass = pass; }

  public int port() { return server == null ? -1 : server.getLocalPort(); }

  public void start() throws IOException {
    server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread(() -> {
      while (!server.isClosed()) {
        try {
          Socket s = server.accept();
          Thread c = new Thread(() -> session(s), "stub-xmpp-session");
          c.setDaemon(true);
          c.start();
        } catch (IOException e) { /* closed */ }
      }
    }, "stub-xmpp");
    t.setDaemon(true);
    t.start();
  }

  public void stop() {
    try { if (server != null) server.close(); } catch (IOException ignored) { }
  }

  private void session(Socket s) {
    try (Socket sock = s) {
      Reader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
      Writer out = new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8);
      boolean authed = false;
      String jid = user + "@" + domain + "/stub";
      for (String el; (el = next(in)) != null; ) {
        if (el.startsWith("</stream:stream")) { write(out, "</stream:stream>"); break; }
        if (el.startsWith("<stream:stream")) {
          write(out, "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
              + Long.toHexString(System.nanoTime()) + "' from='" + domain + "' version='1.0' xml:lang='en'><stream:features>"
              + (authed ? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'><optional/></session>"
                        : "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>")
              + "</stream:features>");
          continue;
        }
        String name = find(el, "^<([\\w:]+)"), id = find(el, "^<[^>]*?\\sid=['\"]([^'\"]*)['\"]"), type = find(el, "^<[^>]*?\\stype=['\"]([^'\"]*)['\"]");
        if (name.equals("auth")) {
          String[] p = new String(Base64.getDecoder().decode(find(el, ">([^<]*)<").trim()), StandardCharsets.UTF_8).split("\u0000", -1);
          String who = p.length > 1 ? p[1] : "";
          authed = p.length > 2 && (who.equals(user) || who.equals(user + "@" + domain)) && p[2].equals(pass);
          write(out, authed ? "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>"
              : "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
        } else if (name.equals("starttls")) {
          write(out, "<failure xmlns='urn:ietf:params:xml:ns:xmpp-tls'/></stream:stream>");
          break;
        } else if (name.equals("iq") && (type.equals("get") || type.equals("set"))) {
          String ns = find(el, "^<iq[^>]*>\\s*<[\\w:]+[^>]*?xmlns=['\"]([^'\"]*)['\"]");
          if (!authed) {
            write(out, "<iq type='error' id='" + id + "'><error type='auth'><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
          } else if (ns.equals("urn:ietf:params:xml:ns:xmpp-bind")) {
            String res = find(el, "<resource>([^<]*)</resource>");
            jid = user + "@" + domain + "/" + (res.isEmpty() ? "stub" : res);
            bound.add(jid);
            write(out, "<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + jid + "</jid></bind></iq>");
          } else if (ns.equals("jabber:iq:roster") && type.equals("get")) {
            write(out, "<iq type='result' id='" + id + "' to='" + jid + "'><query xmlns='jabber:iq:roster'/></iq>");
          } else if (type.equals("set") || ns.equals("urn:xmpp:ping") || ns.equals("urn:ietf:params:xml:ns:xmpp-session")) {
            write(out, "<iq type='result' id='" + id + "' to='" + jid + "'/>");
          } else {
            write(out, "<iq type='error' id='" + id + "' to='" + jid + "'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
          }
        } else if (name.equals("message") && authed) {
          String body = find(el, "<body>([\\s\\S]*?)</body>"), to = find(el, "^<[^>]*?\\sto=['\"]([^'\"]*)['\"]");
          if (!body.isEmpty()) write(out, "<message type='chat' from='" + (to.isEmpty() ? domain : to) + "' to='" + jid + "'><body>Diterima: " + body + "</body></message>");
        }
        // presence and iq results need no answer
      }
    } catch (Exception e) {
      // the client went away
    }
  }

  private static void write(Writer out, String s) throws IOException { out.write(s); out.flush(); }

  private static String find(String s, String regex) {
    Matcher m = Pattern.compile(regex).matcher(s);
    return m.find() ? m.group(1) : "";
  }

  /** Next top-level item of the stream: a stream open/close tag or one whole stanza; null at end of input. */
  private static String next(Reader in) throws IOException {
    StringBuilder b = new StringBuilder();
    int depth = 0;
    for (int c; (c = in.read()) != -1; ) {
      if (c != '<') { if (depth > 0) b.append((char) c); continue; }
      StringBuilder tag = new StringBuilder("<");
      char quote = 0;
      for (int d; (d = in.read()) != -1; ) {
        tag.append((char) d);
        if (quote != 0) { if (d == quote) quote = 0; } else if (d == '\'' || d == '"') quote = (char) d; else if (d == '>') break;
      }
      String t = tag.toString();
      if (t.startsWith("<?") || t.startsWith("<!")) continue;
      if (depth == 0 && (t.startsWith("<stream:stream") || t.startsWith("</stream:stream"))) return t;
      b.append(t);
      if (t.startsWith("</")) depth--; else if (!t.endsWith("/>")) depth++;
      if (depth <= 0) return b.toString();
    }
    return null;
  }
}
