// Stand-in for the four providers' search servers (Google Play, Amazon, Hulu and iTunes), which
// this machine cannot reach. One JDK-only server that the app reaches through the JVM's proxy
// settings: plain requests for the http hosts, CONNECT and then TLS (the self-signed certificate
// for play.google.com in stand-in.p12) for the https one. It answers the search URLs that the
// parsers build, in the markup each parser reads, with the titles of catalog.txt that hold the
// term (case-insensitive).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ProviderServer implements Runnable {
  static final String DIR = "stubs/providers/";

  /** One catalog title: kind (tv or movie), title, description and its providers' fields. */
  static class Title {
    boolean tv;
    String name, desc, slug;
    int id;
    Map<String, String> on = new HashMap<>();
  }

  private final ServerSocket server;
  private final SSLSocketFactory tls;
  private final List<Title> catalog = new ArrayList<>();

  public ProviderServer(int port) throws Exception {
    for (String line : Files.readAllLines(Paths.get(DIR + "catalog.txt"), StandardCharsets.UTF_8)) {
      if (line.isEmpty() || line.startsWith("#")) continue;
      String[] f = line.split("\\|");
      Title t = new Title();
      t.tv = f[0].equals("tv");
      t.name = f[1];
      t.desc = f[2];
      t.slug = t.name.toLowerCase().replaceAll("[^a-z0-9]+", "-");
      t.id = 1000 + catalog.size();
      for (String p : f[3].split(" ")) {
        String[] kv = p.split("=", 2);
        t.on.put(kv[0], kv.length > 1 ? kv[1] : "");
      }
      catalog.add(t);
    }
    char[] pass = "stand-in".toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(DIR + "stand-in.p12")) {
      keys.load(in, pass);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, pass);
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    tls = ctx.getSocketFactory();
    server = new ServerSocket();
    server.setReuseAddress(true);
    server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
  }

  /** Starts the server on the port of the providers.port setting, where the proxy settings point. */
  public static ProviderServer start() throws Exception {
    ProviderServer s = new ProviderServer(Integer.parseInt(System.getProperty("providers.port")));
    Thread t = new Thread(s, "provider stand-in");
    t.setDaemon(true);
    t.start();
    return s;
  }

  public void stop() throws IOException {
    server.close();
  }

  @Override
  public void run() {
    while (!server.isClosed()) {
      try {
        Socket s = server.accept();
        Thread t = new Thread(() -> serve(s));
        t.setDaemon(true);
        t.start();
      } catch (IOException e) {
        // closed by stop()
      }
    }
  }

  private void serve(Socket s) {
    try (s) {
      InputStream in = s.getInputStream();
      String[] request = readHead(in);
      // This server answers the CONNECT itself, under the requested host name, rather than
      // tunnelling on to that host as a proxy does.
      if (request[0].equals("CONNECT")) {
        OutputStream out = s.getOutputStream();
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        String host = request[1].split(":")[0];
        try (SSLSocket secure = (SSLSocket) tls.createSocket(s, host, s.getPort(), true)) {
          secure.setUseClientMode(false);
          String[] inner = readHead(secure.getInputStream());
          answer(secure.getOutputStream(), URI.create("https://" + host + inner[1]));
        }
      } else {
        answer(s.getOutputStream(), URI.create(request[1]));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Reads a request line and its headers byte by byte, so nothing past them is taken. */
  private static String[] readHead(InputStream in) throws IOException {
    String first = null;
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int b; (b = in.read()) != -1; ) {
      if (b == '\r') continue;
      if (b != '\n') {
        line.write(b);
        continue;
      }
      if (line.size() == 0) break;
      if (first == null) first = line.toString(StandardCharsets.US_ASCII);
      line.reset();
    }
    if (first == null) throw new IOException("no request");
    return first.split(" ");
  }

  private void answer(OutputStream out, URI uri) throws IOException {
    Map<String, String> q = new HashMap<>();
    for (String p : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
      String[] kv = p.split("=", 2);
      q.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
    }
    String host = uri.getHost(), path = uri.getPath(), body, type;
    // Only these four search endpoints exist. Any other path, such as a detail page that a real
    // site serves, gets 404.
    if (host.equals("play.google.com") && path.equals("/store/search")) {
      body = google(q.get("q"), "18".equals(q.get("docType")));
      type = "text/html";
    } else if (host.equals("www.amazon.com") && path.startsWith("/s/")) {
      body = amazon(q.get("field-keywords"));
      type = "text/html";
    } else if (host.equals("m.hulu.com") && path.equals("/search")) {
      body = hulu(q.get("query").replaceFirst("^name:", ""));
      type = "application/xml";
    } else if (host.equals("itunes.apple.com") && path.equals("/search")) {
      // Only term and media are read here; the iTunes Search API also applies parameters such as
      // entity, limit and country.
      body = itunes(q.get("term"), "tvShow".equals(q.get("media")));
      type = "application/json";
    } else {
      send(out, "404 Not Found", "text/plain", "no such page");
      return;
    }
    send(out, "200 OK", type, body);
  }

  private static void send(OutputStream out, String status, String type, String body) throws IOException {
    byte[] b = body.getBytes(StandardCharsets.UTF_8);
    String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: "
        + b.length + "\r\nConnection: close\r\n\r\n";
    out.write(head.getBytes(StandardCharsets.US_ASCII));
    out.write(b);
    out.flush();
  }

  /** The catalog titles on this provider that hold the term. */
  private List<Title> find(String term, String provider) {
    List<Title> found = new ArrayList<>();
    for (Title t : catalog)
      if (t.on.containsKey(provider) && t.name.toLowerCase().contains(term.toLowerCase().trim()))
        found.add(t);
    return found;
  }

  private String google(String term, boolean tv) {
    StringBuilder b = new StringBuilder("<html><body>\n");
    for (Title t : find(term, "google"))
      if (t.tv == tv)
        b.append("<div class=\"details\"><a class=\"title\" title=\"").append(esc(t.name))
            .append("\" href=\"/store/").append(tv ? "tv" : "movies").append("/details?id=").append(t.slug)
            .append("\">").append(esc(t.name)).append("</a></div>\n");
    return b.append("</body></html>\n").toString();
  }

  /** Both kinds; a show has one hit per season, each with its price ($0.00 with the subscription). */
  private String amazon(String term) {
    StringBuilder b = new StringBuilder("<html><body><ul>\n");
    int n = 0;
    for (Title t : find(term, "amazon")) {
      String[] prices = t.on.get("amazon").split(",");
      for (int s = 1; s <= prices.length; s++) {
        String name = t.tv ? t.name + " Season " + s : t.name;
        b.append("<li id=\"result_").append(n++).append("\"><div class=\"a-col-right\"><a href=\"http://www.amazon.com/dp/")
            .append(t.slug).append(t.tv ? "-s" + s : "").append("\">").append(esc(name))
            .append("</a><span class=\"s-price\">").append(prices[s - 1]).append("</span><span>")
            .append(t.tv ? "TV Season" : "Movie").append("</span></div></li>\n");
      }
    }
    return b.append("</ul></body></html>\n").toString();
  }

  /** Both kinds; has-plus-mobile says if it is on the subscription, season fields where a show is free. */
  private String hulu(String term) {
    StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<videos>\n");
    for (Title t : find(term, "hulu")) {
      String on = t.on.get("hulu");
      b.append("<video><title>").append(esc(t.name)).append("</title><show-name>").append(esc(t.name))
          .append("</show-name><id>").append(t.id).append("</id><description>").append(esc(t.desc))
          .append("</description><is-movie>").append(!t.tv).append("</is-movie><clips-count>0</clips-count>");
      b.append("<has-plus-mobile>").append(on.contains("plus")).append("</has-plus-mobile>");
      if (t.tv && on.contains("free"))
        b.append("<season-number>1</season-number><episodes-count>").append(on.replaceAll("\\D", ""))
            .append("</episodes-count>");
      b.append("</video>\n");
    }
    return b.append("</videos>\n").toString();
  }

  /** One record a season for shows (itunes=episodes of each season), one a title for movies. */
  private String itunes(String term, boolean tv) {
    List<String> records = new ArrayList<>();
    for (Title t : find(term, "itunes")) {
      if (t.tv != tv) continue;
      if (!tv) {
        records.add("{\"trackName\":" + json(t.name) + ",\"trackViewUrl\":\"https://itunes.apple.com/us/movie/"
            + t.slug + "/id" + t.id + "?uo=4\",\"longDescription\":" + json(t.desc) + "}");
        continue;
      }
      String[] episodes = t.on.get("itunes").split(",");
      for (int s = 1; s <= episodes.length; s++)
        records.add("{\"collectionName\":" + json(t.name + ", Season " + s)
            + ",\"collectionViewUrl\":\"https://itunes.apple.com/us/tv-season/" + t.slug + "-season-" + s + "/id"
            + t.id + s + "?uo=4\",\"trackCount\":" + episodes[s - 1] + ",\"longDescription\":" + json(t.desc) + "}");
    }
    return "{\"resultCount\":" + records.size() + ",\"results\":[" + String.join(",", records) + "]}\n";
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static String json(String s) {
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
