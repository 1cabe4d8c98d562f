package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the app's own backend (the server behind {@code Constants.BASE_URL}): a small HTTP
 * server on the JDK's {@code com.sun.net.httpserver}, bound to 127.0.0.1, that answers every
 * endpoint the app calls from the state in {@link Db} (see {@link Api}). Outside services the real
 * backend would ask (police and court records, business registry, SMS) are not rebuilt: persons and
 * companies are looked up in {@code records.json} beside this file, and SMS codes are printed here.
 * Start alone: {@code java -cp ... server.Backend PORT [STATEFILE]}.
 */
public final class Backend {
  private final Api api;
  private final File stateFile;
  private HttpServer http;
  private ExecutorService pool;
  /** the last lines printed to the console (SMS codes, captcha texts), newest last */
  final Deque<String> console = new ArrayDeque<>();

  private Backend(File stateFile) throws IOException {
    this.stateFile = stateFile;
    this.api = new Api(Db.load(stateFile), Records.load(), this::say);
  }

  public static Backend start(int port, File stateFile) throws IOException {
    System.setProperty("java.awt.headless", "true");
    Backend b = new Backend(stateFile);
    b.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    b.http.createContext("/", b::handle);
    b.pool = Executors.newFixedThreadPool(4);
    b.http.setExecutor(b.pool);
    b.http.start();
    b.say("[server] listening on http://127.0.0.1:" + b.port() + "/" + (stateFile == null ? "" : " state " + stateFile));
    return b;
  }

  public int port() { return http.getAddress().getPort(); }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: server.Backend PORT [STATEFILE]");
      System.exit(2);
    }
    start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
    Thread.currentThread().join();
  }

  /** the code in the newest console line of this kind ("captcha" or "sms"), as the user reads it off the picture or the phone */
  public String lastCode(String kind) {
    Pattern p = Pattern.compile("^\\[" + kind + "\\] (?:.*验证码 )?(\\w+)");
    synchronized (console) {
      for (Iterator<String> i = console.descendingIterator(); i.hasNext(); ) {
        Matcher m = p.matcher(i.next());
        if (m.find()) return m.group(1);
      }
    }
    return null;
  }

  void say(String line) {
    System.out.println(line);
    synchronized (console) {
      console.addLast(line);
      while (console.size() > 200) console.removeFirst();
    }
  }

  /** the path relative to BASE_URL: repeated '/', a trailing space and a "hotel-server/" prefix dropped */
  static String route(String rawPath) {
    String p = rawPath.trim().replaceAll("/+", "/");
    if (p.startsWith("/")) p = p.substring(1);
    if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
    if (p.startsWith("hotel-server/")) p = p.substring("hotel-server/".length());
    return p.trim();
  }

  private void handle(HttpExchange ex) throws IOException {
    try (ex) {
      String path = route(ex.getRequestURI().getPath());
      byte[] in = ex.getRequestBody().readAllBytes();
      if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
        in = new GZIPInputStream(new ByteArrayInputStream(in)).readAllBytes();
      }
      Object out;
      boolean known;
      synchronized (api) {
        known = api.has(path);
        try {
          out = known ? api.call(path, request(ex, new String(in, StandardCharsets.UTF_8))) : null;
        } catch (RuntimeException badBody) {
          out = Api.m("code", 400, "resCode", 400, "msg", "请求格式不正确: " + badBody.getMessage());
        }
        if (known && !"sys/captcha.jpg".equals(path)) api.db.save(stateFile);
      }
      if (!known) {
        say("[server] unknown path " + path);
        send(ex, 404, "application/json;charset=UTF-8", Api.OUT.toJson(Api.m("code", 404, "msg", "接口不存在: " + path)));
        return;
      }
      if (out instanceof Api.Raw) {
        Api.Raw raw = (Api.Raw) out;
        raw.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        send(ex, 200, raw.type, raw.body);
      } else {
        Map<?, ?> m = (Map<?, ?>) out;
        say("[server] " + path + " -> " + m.get("code") + " " + m.get("msg"));
        send(ex, 200, "application/json;charset=UTF-8", Api.OUT.toJson(out));
      }
    }
  }

  private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
    byte[] b = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, b.length);
    try (OutputStream o = ex.getResponseBody()) { o.write(b); }
  }

  /** JSON object or array body, form-encoded body and query parameters, all as one parameter object */
  private static Api.Req request(HttpExchange ex, String body) {
    JsonObject params = new JsonObject();
    JsonArray array = null;
    form(ex.getRequestURI().getRawQuery(), params);
    String b = body.trim();
    if (b.startsWith("{") || b.startsWith("[")) {
      JsonElement e = JsonParser.parseString(b);
      if (e.isJsonArray()) array = e.getAsJsonArray();
      else e.getAsJsonObject().entrySet().forEach(en -> params.add(en.getKey(), en.getValue()));
    } else {
      form(b, params);
    }
    Map<String, String> cookies = new LinkedHashMap<>();
    for (String c : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
      for (String part : c.split(";")) {
        int eq = part.indexOf('=');
        if (eq > 0) cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
      }
    }
    String token = ex.getRequestHeaders().getFirst("token");
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (empty(token) && auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) token = auth.substring(7).trim();
    if (empty(token)) token = ex.getRequestHeaders().getFirst("accessToken");
    if (empty(token)) token = ex.getRequestHeaders().getFirst("X-Token");
    if (empty(token)) token = new Api.Params(params).s("token");
    if (empty(token)) token = cookies.get("token");
    String session = cookies.get("JSESSIONID");
    String ip = ex.getRemoteAddress().getAddress().getHostAddress();
    return new Api.Req(params, array, token, session, ip);
  }

  private static boolean empty(String s) { return s == null || s.isBlank() || s.equals("null"); }

  private static void form(String s, JsonObject into) {
    if (s == null || s.isEmpty()) return;
    for (String kv : s.split("&")) {
      int eq = kv.indexOf('=');
      if (eq <= 0) continue;
      into.addProperty(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
          URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
    }
  }
}
