package com.lorralin.rydecaptain.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.standin.StandInServer.Reply;
import com.lorralin.rydecaptain.standin.StandInServer.Req;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the invoice-discounting service (stand-in server only), at the base URL the login
 * hands the app (driver row DiscBaseURL). Every call is checked as the service checks it:
 * {@code x-api-key} is the driver's client token (OTP calls) or an access token it issued, and
 * {@code x-signature} is Base64(HmacSHA256(key = that x-api-key, "SaltKey|x-api-key|path?query")),
 * the path taken below the base URL; accepting an offer is signed instead with the driver's DiscKey
 * over "sent_at=N" + the body with sent_at as text. An OTP is issued to the driver (table
 * {@code disc_otps}, read by tests through {@code table/disc_otps}) and exchanged for an access token
 * valid one hour ({@code disc_tokens}). Cleared invoices ({@code disc_invoices}) become discounts
 * ({@code discounts}): charge 2% of the amount plus a processing fee of 10, disbursed on acceptance;
 * history lists them and the ledger sums the accepted ones requested in a date range.
 */
final class DiscountRoutes {
  static final String HOST = "discounting.example";
  private static final String BASE = "/superMoneyServices/";
  private static final double RATE = 0.02;
  private static final double FEE = 10;
  private static final SecureRandom RANDOM = new SecureRandom();

  private DiscountRoutes() {}

  static void register() {
    on("POST", "token/send-otp", r -> {
      Map<String, Object> driver = clientDriver(r);
      if (driver == null) return denied();
      String entity = r.json().get("entityUid").getAsString();
      if (!entity.equals(driver.get("mobile"))) return code("404", "Driver not registered for discounting");
      String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
      Backend.table("disc_otps").removeIf(row -> entity.equals(row.get("entity")));
      Backend.insert("disc_otps", "entity", entity, "otp", otp);
      return code("Ok", null);
    });
    on("POST", "token/validate-otp", r -> {
      if (clientDriver(r) == null) return denied();
      JsonObject in = r.json();
      Map<String, Object> sent = Backend.find("disc_otps", "entity", in.get("entityUid").getAsString());
      if (sent == null || !sent.get("otp").equals(in.get("otp").getAsString())) return code("400", "Invalid OTP");
      Backend.table("disc_otps").remove(sent);
      String token = UUID.randomUUID().toString();
      long expires = System.currentTimeMillis() + 3_600_000L;
      Backend.insert("disc_tokens", "token", token, "entity", sent.get("entity"), "expires", expires);
      Map<String, Object> data = new LinkedHashMap<>();
      data.put("access_token", token);
      data.put("expiry", format(expires, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", TimeZone.getDefault()));
      return Reply.ok(ok("data", data));
    });
    on("GET", "invoices/driver/([^/]+)/discountable", r -> {
      if (!r.param(0).equals(tokenEntity(r, true))) return denied();
      List<Map<String, Object>> rows = new ArrayList<>();
      for (Map<String, Object> inv : Backend.findAll("disc_invoices", "driver", r.param(0))) {
        if (inv.get("discount") == null && Backend.str(inv.get("vendor_uid")).equals(r.query.get("vendorUid"))) rows.add(inv);
      }
      Map<String, Object> m = ok("data", rows);
      m.put("rowCount", rows.size());
      m.put("messages", rows.isEmpty() ? List.of("No trips cleared for discounting") : List.of());
      return Reply.ok(m);
    });
    on("POST", "discounts", r -> {
      String entity = tokenEntity(r, true);
      if (entity == null) return denied();
      JsonObject in = r.json();
      List<String> uids = new ArrayList<>();
      double amount = 0;
      for (JsonElement e : in.getAsJsonArray("invoices")) {
        Map<String, Object> inv = Backend.find("disc_invoices", "uid", e.getAsString());
        if (inv == null || !entity.equals(inv.get("driver")) || inv.get("discount") != null) {
          return code("400", "Invoice " + e.getAsString() + " is not available for discounting");
        }
        uids.add(e.getAsString());
        amount += ((Number) inv.get("amount_available_for_driver")).doubleValue();
      }
      String uid = UUID.randomUUID().toString();
      for (String u : uids) Backend.find("disc_invoices", "uid", u).put("discount", uid);
      double charge = Math.round(amount * RATE * 100) / 100.0;
      Map<String, Object> d = Backend.insert("discounts", "uid", uid, "entity", entity, "status", "REQUESTED",
          "invoices", uids, "amount", amount, "charge", charge, "disbursed", 0.0,
          "requested_at", in.get("requested_at").getAsString(),
          "payment_date", format(System.currentTimeMillis() + 2 * 86_400_000L, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC")));
      Map<String, Object> data = new LinkedHashMap<>();
      data.put("uid", uid);
      data.put("vendor_payment_date", d.get("payment_date"));
      data.put("offered_value", money(amount));
      data.put("processing_fee", money(FEE));
      data.put("discount_amount", money(charge));
      data.put("bits_amount", money(amount - charge - FEE));
      List<Map<String, Object>> trips = new ArrayList<>();
      for (String u : uids) trips.add(Map.of("uid", u));
      data.put("trips", trips);
      return Reply.ok(ok("data", data));
    });
    on("POST", "discounts/", r -> {
      String entity = tokenEntity(r, false);
      JsonObject in = r.json();
      Map<String, Object> driver = entity == null ? null : Backend.find("drivers", "mobile", entity);
      String sentAt = r.query.get("sent_at");
      in.addProperty("sent_at", in.get("sent_at").getAsString());
      if (driver == null || sentAt == null || !in.get("sent_at").getAsString().equals(sentAt)
          || !hmac((String) driver.get("DiscKey"), "sent_at=" + sentAt + in).equals(r.header("x-signature"))) {
        return denied();
      }
      Map<String, Object> d = Backend.find("discounts", "uid", in.get("order_uid").getAsString());
      if (d == null || !entity.equals(d.get("entity")) || !"REQUESTED".equals(d.get("status"))
          || !String.join(",", castList(d.get("invoices"))).equals(in.get("client_trip_ids").getAsString())) {
        return code("400", "No open offer for these trips");
      }
      if (in.get("accept").getAsBoolean()) {
        d.put("status", "ACCEPTED");
        d.put("disbursed", (Double) d.get("amount") - (Double) d.get("charge") - FEE);
      }
      return code("Ok", null);
    });
    on("GET", "discounts/driver/([^/]+)", r -> {
      if (!r.param(0).equals(tokenEntity(r, true))) return denied();
      List<Map<String, Object>> rows = new ArrayList<>();
      for (Map<String, Object> d : Backend.findAll("discounts", "entity", r.param(0))) {
        double amount = (Double) d.get("amount");
        double disbursed = (Double) d.get("disbursed");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("status", d.get("status"));
        row.put("offered_amount", money(amount));
        row.put("disbursed_amount", money(disbursed));
        row.put("discounting_charge", money((Double) d.get("charge")));
        row.put("taxes", money(0));
        row.put("due_date", d.get("payment_date"));
        row.put("processing_fee", FEE);
        row.put("requested_at", d.get("requested_at"));
        row.put("invoices", d.get("invoices"));
        row.put("outstanding_amount", "ACCEPTED".equals(d.get("status")) ? 0 : Math.round(amount));
        rows.add(row);
      }
      Map<String, Object> m = ok("data", rows);
      m.put("rowCount", rows.size());
      return Reply.ok(m);
    });
    on("GET", "ledger/driver/([^/]+)", r -> {
      if (!r.param(0).equals(tokenEntity(r, true))) return denied();
      String from = r.query.get("from");
      String to = r.query.get("to");
      double discounted = 0;
      double charges = 0;
      double disbursed = 0;
      for (Map<String, Object> d : Backend.findAll("discounts", "status", "ACCEPTED")) {
        String day = ((String) d.get("requested_at")).substring(0, 10);
        if (!r.param(0).equals(d.get("entity")) || day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
        discounted += (Double) d.get("amount");
        charges += (Double) d.get("charge") + FEE;
        disbursed += (Double) d.get("disbursed");
      }
      Map<String, Object> data = new LinkedHashMap<>();
      data.put("totalDiscountedAmount", money(discounted));
      data.put("totalCharges", money(charges));
      data.put("totalDisbursedAmount", money(disbursed));
      return Reply.ok(ok("data", data));
    });
  }

  private static void on(String method, String path, StandInServer.Handler handler) {
    StandInServer.on(method, HOST, java.util.regex.Pattern.quote(BASE) + path, handler);
  }

  /** The driver whose client token is the x-api-key, when the URL signature checks out. */
  private static Map<String, Object> clientDriver(Req r) {
    Map<String, Object> driver = Backend.find("drivers", "DiscClientToken", r.header("x-api-key"));
    return driver != null && urlSigned(r, driver) ? driver : null;
  }

  /** The driver (mobile) of an unexpired access token in x-api-key; urlSigned: checks its URL signature. */
  private static String tokenEntity(Req r, boolean urlSigned) {
    Map<String, Object> t = Backend.find("disc_tokens", "token", r.header("x-api-key"));
    if (t == null || (Long) t.get("expires") < System.currentTimeMillis()) return null;
    Map<String, Object> driver = Backend.find("drivers", "mobile", t.get("entity"));
    return driver != null && (!urlSigned || urlSigned(r, driver)) ? (String) t.get("entity") : null;
  }

  private static boolean urlSigned(Req r, Map<String, Object> driver) {
    StringBuilder url = new StringBuilder(r.path.substring(BASE.length()));
    String sep = "?";
    for (Map.Entry<String, String> q : r.query.entrySet()) {
      url.append(sep).append(q.getKey()).append('=').append(q.getValue());
      sep = "&";
    }
    String key = r.header("x-api-key");
    return hmac(key, driver.get("SaltKey") + "|" + key + "|" + url).equals(r.header("x-signature"));
  }

  private static String hmac(String key, String text) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @SuppressWarnings("unchecked")
  private static List<String> castList(Object o) {
    return (List<String>) o;
  }

  private static String money(double v) {
    return String.format(Locale.ROOT, "%.2f", v);
  }

  private static String format(long millis, String pattern, TimeZone zone) {
    SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
    f.setTimeZone(zone);
    return f.format(new Date(millis));
  }

  private static Map<String, Object> ok(String key, Object value) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("code", "Ok");
    m.put(key, value);
    m.put("error", null);
    return m;
  }

  private static Reply code(String code, String error) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("code", code);
    m.put("error", error);
    return Reply.ok(m);
  }

  private static Reply denied() {
    return Reply.json(401, "{\"code\":\"401\",\"error\":\"Invalid api key or signature\"}");
  }
}
