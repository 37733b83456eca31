package com.lorralin.rydecaptain.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backends (test and run class path only; never shipped with the app).
 *
 * <ul>
 *   <li>HTTPS on 127.0.0.1:443 with target/standin.p12 (made by keytool at build time; the JVM
 *       trusts the same file), and plain HTTP on 127.0.0.1:80, which is both the origin for
 *       http://&lt;listed name&gt;/ and the proxy for http://&lt;fixed IP&gt;/ (-Dhttp.proxyHost).
 *   <li>Names reach it through stubs/server/hosts (-Djdk.net.hosts.file).
 *   <li>Started once per JVM: Robolectric loads this class once per sandbox, so the guard is a
 *       JVM-wide lock (an interned string literal) and a JVM-wide flag (a system property). Tests
 *       and runs therefore drive it over HTTP only ({@link #control}), never through its statics.
 * </ul>
 *
 * Each backend is a routes class (see {@link #ROUTE_CLASSES}) with a static {@code register()}
 * that calls {@link #on} / {@link #svc}; they compute their replies from {@link Backend}'s state.
 * A request no route serves gets 404. Control paths on http://standin.control/: {@code reset},
 * {@code requests?path=<substring>} (what arrived, newest last), {@code table/<name>}.
 */
public final class StandInServer {
  public static final int HTTPS_PORT = Integer.getInteger("standin.httpsPort", 443);
  public static final int HTTP_PORT = Integer.getInteger("standin.httpPort", 80);
  public static final String CONTROL = "standin.control";
  /** The app's main backend: remote config primary_domain + /DriverAppV4/. */
  public static final String PRIMARY = "www.primary-domain.example";
  static final Gson GSON = new GsonBuilder().serializeNulls().create();
  private static final String STARTED = "standin.started";
  private static final String LOCK = "com.lorralin.rydecaptain.standin.StandInServer.lock";
  /** Routes classes, registered in this order when present. */
  private static final String[] ROUTE_CLASSES = {
    "FirebaseRoutes", "LoginRoutes", "PacketRoutes", "TripRoutes", "EmsRoutes", "MoneyRoutes",
    "DiscountRoutes", "ModuleRoutes", "TrackingRoutes",
  };

  private static final List<Route> ROUTES = new CopyOnWriteArrayList<>();
  private static final List<Req> RECEIVED = new CopyOnWriteArrayList<>();

  private StandInServer() {}

  /** A request as it arrived. */
  public static final class Req {
    public final String method;
    public final String host;
    public final String path;
    public final Map<String, String> query;
    /** header names in lower case, first value */
    public final Map<String, String> headers;
    public final String body;
    /** the body's bytes as sent (for binary uploads) */
    public byte[] raw = new byte[0];
    /** groups of the route's path pattern */
    public List<String> params = new ArrayList<>();

    Req(String method, String host, String path, Map<String, String> query,
        Map<String, String> headers, String body) {
      this.method = method;
      this.host = host;
      this.path = path;
      this.query = query;
      this.headers = headers;
      this.body = body;
    }

    public String param(int i) {
      return params.get(i);
    }

    public String header(String name) {
      return headers.get(name.toLowerCase(Locale.ROOT));
    }

    public JsonObject json() {
      return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }
  }

  /** A reply: status, body, content type, extra headers. */
  public static final class Reply {
    public final int status;
    public final byte[] body;
    public final String contentType;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int status, byte[] body, String contentType) {
      this.status = status;
      this.body = body;
      this.contentType = contentType;
    }

    public static Reply json(int status, Object value) {
      String s = value instanceof String ? (String) value : GSON.toJson(value);
      return new Reply(status, s.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    public static Reply ok(Object value) {
      return json(200, value);
    }

    public static Reply text(int status, String s) {
      return new Reply(status, s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    public Reply header(String name, String value) {
      headers.put(name, value);
      return this;
    }
  }

  public interface Handler {
    Reply handle(Req req) throws Exception;
  }

  private static final class Route {
    final String method;
    final String host;
    final Pattern path;
    final Handler handler;

    Route(String method, String host, Pattern path, Handler handler) {
      this.method = method;
      this.host = host;
      this.path = path;
      this.handler = handler;
    }
  }

  /** Serves method (null: any) on host, for a path matching the whole regex. */
  public static void on(String method, String host, String pathRegex, Handler handler) {
    ROUTES.add(new Route(method, host, Pattern.compile(pathRegex), handler));
  }

  /** Serves POST {primary_domain}/DriverAppV4/DriverAppService.svc/{name}. */
  public static void svc(String name, Handler handler) {
    on("POST", PRIMARY, "/DriverAppV4/DriverAppService\\.svc/" + Pattern.quote(name), handler);
  }

  /** Call from @BeforeClass of every test that talks to the backends, and from the start command. */
  public static void ensureStarted() {
    synchronized (LOCK) {
      if (System.getProperty(STARTED) != null) return;
      try {
        start();
      } catch (Exception e) {
        throw new IllegalStateException("stand-in failed to start on 127.0.0.1:" + HTTPS_PORT + "/"
            + HTTP_PORT + " (root needed; one JVM per machine)", e);
      }
      System.setProperty(STARTED, "true");
    }
  }

  private static void start() throws Exception {
    Backend.reset();
    on("GET", CONTROL, "/reset", r -> {
      Backend.reset();
      RECEIVED.clear();
      return Reply.ok("{}");
    });
    on("GET", CONTROL, "/requests", r -> {
      String part = r.query.getOrDefault("path", "");
      List<Map<String, Object>> out = new ArrayList<>();
      for (Req q : RECEIVED) {
        if (!(q.host + q.path).contains(part)) continue;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("method", q.method);
        m.put("host", q.host);
        m.put("path", q.path);
        m.put("query", q.query);
        m.put("headers", q.headers);
        m.put("body", q.body);
        out.add(m);
      }
      return Reply.ok(out);
    });
    on("GET", CONTROL, "/table/(\\w+)", r -> {
      List<Map<String, Object>> rows = Backend.table(r.param(0));
      synchronized (rows) { // the app's requests add rows meanwhile
        return Reply.ok(rows);
      }
    });
    for (String name : ROUTE_CLASSES) {
      Class<?> c;
      try {
        c = Class.forName(StandInServer.class.getPackage().getName() + "." + name);
      } catch (ClassNotFoundException e) {
        continue;
      }
      c.getDeclaredMethod("register").invoke(null);
    }

    char[] pw = System.getProperty("standin.password", "changeit").toCharArray();
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
      ks.load(in, pw);
    }
    // the JDK provider by name: under Robolectric, Conscrypt is security provider #1
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
    kmf.init(ks, pw);
    SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
    ssl.init(kmf.getKeyManagers(), null, null);
    warmUpJsse(ssl);

    ExecutorService pool = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "standin-worker");
      t.setDaemon(true);
      return t;
    });
    InetAddress loopback = InetAddress.getByAddress("localhost", new byte[] {127, 0, 0, 1});
    HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 64);
    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
    https.createContext("/", StandInServer::dispatch);
    https.setExecutor(pool);
    https.start();
    HttpServer http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 64);
    http.createContext("/", StandInServer::dispatch);
    http.setExecutor(pool);
    http.start();
    SmtpStandIn.start(ssl, loopback);
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      https.stop(0);
      http.stop(0);
    }, "standin-stop"));
  }

  /**
   * Robolectric re-inserts Conscrypt as provider #1 before each test. If SunJSSE's classes
   * (sun.security.ssl.NamedGroup) are first initialised while Conscrypt is #1, Conscrypt throws
   * on the binary EC curves and the JDK's TLS stays broken for the whole JVM (the server's
   * handshakes die in a worker thread and the clients hang). So initialise them now without it.
   */
  static void warmUpJsse(SSLContext ssl) {
    Provider conscrypt = Security.getProvider("Conscrypt");
    if (conscrypt != null) Security.removeProvider("Conscrypt");
    try {
      ssl.createSSLEngine();
    } finally {
      if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
    }
  }

  /** Host from the absolute-form URI (proxy requests) or the Host header, then the first route. */
  static void dispatch(HttpExchange ex) throws IOException {
    try (ex) {
      URI uri = ex.getRequestURI();
      String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
      host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
      Map<String, String> headers = new LinkedHashMap<>();
      ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
      byte[] raw = ex.getRequestBody().readAllBytes();
      Req req = new Req(ex.getRequestMethod(), host, uri.getRawPath(), query(uri.getRawQuery()), headers,
          new String(raw, StandardCharsets.UTF_8));
      req.raw = raw;
      if (!CONTROL.equals(host)) RECEIVED.add(req);
      Reply reply = null;
      for (Route r : ROUTES) {
        if (r.method != null && !r.method.equals(req.method)) continue;
        if (!r.host.equals(host)) continue;
        Matcher m = r.path.matcher(req.path);
        if (!m.matches()) continue;
        for (int i = 1; i <= m.groupCount(); i++) req.params.add(m.group(i));
        try {
          reply = r.handler.handle(req);
        } catch (Exception e) {
          System.err.println("[standin] " + req.method + " " + host + req.path + " failed: " + e);
          reply = Reply.json(500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
        break;
      }
      if (reply == null) {
        String scheme = ex instanceof HttpsExchange ? "https" : "http";
        System.err.println("[standin] no route: " + req.method + " " + scheme + "://" + host + uri);
        reply = Reply.json(404, "{\"error\":\"no route\"}");
      }
      ex.getResponseHeaders().set("Content-Type", reply.contentType);
      reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
      ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
      try (OutputStream os = ex.getResponseBody()) {
        os.write(reply.body);
      }
    } catch (RuntimeException | Error e) {
      System.err.println("[standin] handler failed: " + e);
      throw e;
    }
  }

  static Map<String, String> query(String raw) {
    Map<String, String> q = new LinkedHashMap<>();
    if (raw == null || raw.isEmpty()) return q;
    for (String kv : raw.split("&")) {
      int i = kv.indexOf('=');
      String k = i < 0 ? kv : kv.substring(0, i);
      String v = i < 0 ? "" : kv.substring(i + 1);
      q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
    return q;
  }

  /**
   * For tests and runs: a control call, e.g. control("GET", "reset", null) or
   * control("GET", "requests?path=VendorDetails", null). Returns the reply body.
   */
  public static String control(String method, String pathAndQuery, String body) {
    try {
      HttpURLConnection c = (HttpURLConnection) new URL("http://" + CONTROL + "/" + pathAndQuery).openConnection();
      c.setRequestMethod(method);
      c.setConnectTimeout(5000);
      c.setReadTimeout(10000);
      if (body != null) {
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
          os.write(body.getBytes(StandardCharsets.UTF_8));
        }
      }
      InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
      try (InputStream is = in) {
        return is == null ? "" : new String(is.readAllBytes(), StandardCharsets.UTF_8);
      }
    } catch (IOException e) {
      throw new IllegalStateException("stand-in control " + pathAndQuery, e);
    }
  }
}
