// Stand-in for the app's backend (ehutong_url): a small working replacement on the JDK's HTTP server,
// with in-memory state seeded from seed.json beside this file. Every reply is HTTP 200 with
// {"errorCode":0|n,"errorMessage":"...","result":...}. Started once per JVM by the tests and LaunchApp.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Backend {
  /** The port of R.string.ehutong_url, share_url and erweima_url. */
  public static final int PORT = 18080;
  public static final String BASE = "http://localhost:" + PORT + "/";

  /** A refusal that the app shows: errorCode n with errorMessage. */
  public static final class Fail extends RuntimeException {
    final int code;
    public Fail(int code, String message) { super(message); this.code = code; }
  }

  /** One call: path parts after "service/", the JSON body ({} for GET) and the query. */
  public static final class Call {
    public final String[] parts;
    public final JSONObject body;
    Call(String[] parts, byte[] raw, String contentType) {
      this.parts = parts;
      JSONObject b = new JSONObject();
      if (contentType != null && contentType.startsWith("application/json") && raw.length > 0) {
        try { b = new JSONObject(new String(raw, StandardCharsets.UTF_8)); } catch (Exception e) { b = new JSONObject(); }
      }
      this.body = b;
    }
    /** The path part at i (0 = the area), or the body field of that name. */
    public String arg(int i, String field) {
      if (parts.length > i) return parts[i];
      return str(field);
    }
    public String str(String field) {
      Object v = body.opt(field);
      if (v == null || v == JSONObject.NULL) return "";
      return v.toString().trim();
    }
    public int num(String field, int dflt) {
      try { return Integer.parseInt(str(field)); } catch (NumberFormatException e) { return dflt; }
    }
    public String need(String field) {
      String v = str(field);
      if (v.isEmpty()) throw new Fail(1, "缺少参数" + field);
      return v;
    }
  }

  public interface Endpoint { Object handle(Call c) throws Exception; }

  private static Backend instance;
  private HttpServer server;
  private final Map<String, Endpoint> routes = new LinkedHashMap<>();
  /** Uploaded or generated files served back, by path without the leading slash. */
  public final Map<String, byte[]> files = new ConcurrentHashMap<>();
  public final Data data = new Data();
  /** The log of the SMS gateway and other things a person would look up on the server. */
  public final List<String> log = new ArrayList<>();

  private Backend() {
    Common.register(this);
    Users.register(this);
    Orders.register(this);
    OrderActions.register(this);
    Rewards.register(this);
    Coupons.register(this);
    Teachers.register(this);
    Account.register(this);
    Hospitals.register(this);
  }

  public static synchronized Backend start() {
    if (instance == null) {
      Backend b = new Backend();
      b.reset();
      try {
        b.server = HttpServer.create(new InetSocketAddress("localhost", PORT), 50);
      } catch (IOException e) {
        throw new IllegalStateException("backend stand-in: port " + PORT + " is taken", e);
      }
      b.server.createContext("/", ex -> {
        try {
          b.serve(ex);
        } catch (Exception e) {
          throw new IOException(e);
        }
      });
      b.server.setExecutor(Executors.newFixedThreadPool(4));
      b.server.start();
      instance = b;
    }
    return instance;
  }

  public static synchronized Backend get() { return start(); }

  /** Back to the seed data; what tests call before each case. */
  public synchronized void reset() {
    try {
      data.reset();
    } catch (Exception e) {
      throw new IllegalStateException("backend stand-in: bad seed data", e);
    }
    files.clear();
    log.clear();
  }

  public void route(String path, Endpoint e) { routes.put(path, e); }

  /** Runs a call in-process, as the app's POST would ("stub/..." for admin calls); the reply's text. */
  public String call(String path, String json) {
    try {
      java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BASE + path).openConnection();
      c.setRequestMethod("POST");
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/json");
      try (OutputStream out = c.getOutputStream()) { out.write(json.getBytes(StandardCharsets.UTF_8)); }
      try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public synchronized void log(String line) {
    log.add(line);
    System.out.println("[backend] " + line);
  }

  private void serve(HttpExchange ex) throws Exception {
    URI uri = ex.getRequestURI();
    String path = uri.getPath().replaceFirst("^/+", "");
    byte[] raw;
    try (InputStream in = ex.getRequestBody()) { raw = in.readAllBytes(); }
    if (Uploads.serve(this, path, ex.getRequestHeaders().getFirst("Content-Type") + "", raw, ex)) return;
    if (path.startsWith("service/") || path.startsWith("stub/")) {
      JSONObject reply = new JSONObject();
      String[] parts = path.substring(path.indexOf('/') + 1).split("/");
      Endpoint e = null;
      String key = path.startsWith("stub/") ? "stub" : "";
      // The longest registered prefix of the path parts names the endpoint; the rest are arguments.
      int used = 0;
      for (int n = parts.length; n > 0 && e == null; n--) {
        String k = (key.isEmpty() ? "" : key + "/") + String.join("/", java.util.Arrays.copyOf(parts, n));
        if (key.isEmpty() && k.startsWith("stub/")) continue;
        e = routes.get(k);
        used = n;
      }
      try {
        if (e == null) throw new Fail(404, "没有这个接口: " + path);
        String[] args = java.util.Arrays.copyOfRange(parts, used, parts.length);
        Object result;
        synchronized (this) {
          Call call = new Call(args, raw, ex.getRequestHeaders().getFirst("Content-Type"));
          // A GET's query (?pageNo=2&pageSize=10) joins the body's fields.
          for (String kv : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            String[] p = kv.split("=", 2);
            call.body.put(java.net.URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? java.net.URLDecoder.decode(p[1], "UTF-8") : "");
          }
          result = e.handle(call);
        }
        reply.put("errorCode", 0);
        reply.put("errorMessage", "");
        reply.put("result", result == null ? JSONObject.NULL : result);
      } catch (Fail f) {
        reply.put("errorCode", f.code);
        reply.put("errorMessage", f.getMessage());
      } catch (Exception x) {
        x.printStackTrace();
        reply.put("errorCode", 500);
        reply.put("errorMessage", "服务器错误");
      }
      send(ex, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
      return;
    }
    byte[] file = files.get(path);
    if (file == null && path.startsWith("mobile/")) {
      file = page(path);
    }
    if (file == null) file = Rewards.file(this, path);
    if (file == null) {
      ex.sendResponseHeaders(404, -1);
      ex.close();
      return;
    }
    send(ex, path.endsWith(".html") ? "text/html;charset=UTF-8" : path.endsWith(".png") ? "image/png" : "image/jpeg", file);
  }

  /** The static pages under mobile/: a title and a line, from the seed data's pages. */
  private byte[] page(String path) throws Exception {
    JSONObject pages = data.seed.optJSONObject("pages");
    String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
    String title = pages == null ? null : pages.optString(name, null);
    if (title == null) return null;
    String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
        + "</h3><p>" + title + "</p></body></html>";
    return html.getBytes(StandardCharsets.UTF_8);
  }

  static void send(HttpExchange ex, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(200, body.length);
    try (OutputStream out = ex.getResponseBody()) { out.write(body); }
  }

  /** A plain one-colour image, the stand-in's art for banners and ads. */
  public static byte[] png(String hex, int w, int h) {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics2D g = img.createGraphics();
    g.setColor(Color.decode(hex));
    g.fillRect(0, 0, w, h);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
    return out.toByteArray();
  }

  /** Reads a JSON resource that lies beside this class. */
  static String resource(String name) {
    try (InputStream in = Backend.class.getResourceAsStream(name)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (Exception e) {
      throw new IllegalStateException("backend stand-in: no " + name, e);
    }
  }

  static JSONArray copy(JSONArray a) throws Exception { return new JSONArray(a.toString()); }
}
