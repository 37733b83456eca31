package com.lorralin.rydecaptain.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorralin.rydecaptain.standin.StandInServer.Reply;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the sign-in services (stand-in server only): the OTP service
 * (accounts.auth-service.example) issues a 4-digit OTP to a driver's mobile, as if by SMS, and the
 * login service (accounts.login-service.example) checks it and opens a session. Control path
 * {@code otp?mobile=} reads the OTP that was "sent". On the driver backend (DriverAppService.svc)
 * StartupCommand answers a signed-in device with its driver's details, found through its open
 * shift; VendorDetails finds a driver's vendor by mobile and vehicle; DriverLoginV2 opens a new
 * shift (table {@code shifts}, closing one left open) and AppLogout closes it. Also: the trip-status
 * check of the partner API (service-api.example, table {@code trips} by {@code Firebase_trip_id}),
 * the custom tokens for Firebase Auth (api.example fb_refresh_token, table {@code firebase_tokens}),
 * the missed-call verification server (notp.belnonor.com: it places a flash call from a number whose
 * last digits are the code, throttles a number to {@value #FLASH_CALLS} calls in ten minutes;
 * control path {@code flashcall?phone=} tells the number that calls) and the wallet service
 * (wallet.payment-service.example: XML replies, HMAC-SHA256 checksum over the sorted query values;
 * control path {@code wallet_otp?cell=}). Control path {@code POST row/<table>?key=<column>} puts
 * the JSON row of the body into a table, replacing the rows with the same value in that column.
 */
final class LoginRoutes {
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final int FLASH_CALLS = 3;
  private static final String CALLER_PREFIX = "+91804760";
  private static final String WALLET = "wallet.payment-service.example";

  private LoginRoutes() {}

  static void register() {
    StandInServer.on("POST", "accounts.auth-service.example", "/api/v2/otp", r -> {
      JsonObject in = r.json();
      String mobile = in.get("PhoneNumber").getAsString();
      if (Backend.find("drivers", "mobile", mobile) == null) {
        return Reply.ok(reply(error(404, "Mobile number is not registered"), response(false, null, null)));
      }
      String otp = String.format("%04d", RANDOM.nextInt(10000));
      Backend.table("otps").removeIf(row -> mobile.equals(row.get("mobile")));
      Backend.insert("otps", "mobile", mobile, "otp", otp);
      return Reply.ok(reply(null, response(true, null, "OTP sent to " + in.get("CountryCode").getAsString() + mobile)));
    });
    StandInServer.on("POST", "accounts.login-service.example", "/api/v2/login", r -> {
      JsonObject in = r.json();
      String mobile = in.get("PhoneNumber").getAsString();
      Map<String, Object> sent = Backend.find("otps", "mobile", mobile);
      if (sent == null || !sent.get("otp").equals(in.get("Otp").getAsString())) {
        return Reply.ok(reply(error(401, "Invalid OTP"), null));
      }
      Backend.table("otps").remove(sent);
      String session = UUID.randomUUID().toString();
      Backend.insert("sessions", "session", session, "mobile", mobile);
      return Reply.ok(reply(null, response(true, session, "Login successful")));
    });
    // $SUNSTART|uid|fw|datetime|lat|lon|net|mem|ram|boot|device|android|rooted|shiftId|imei|$
    StandInServer.svc("StartupCommand", r -> {
      String[] f = r.json().get("StartupCmd").getAsString().split("\\|");
      Map<String, Object> shift = f.length > 13 ? Backend.find("shifts", "ShiftId", f[13]) : null;
      if (shift == null || !Boolean.TRUE.equals(shift.get("open"))) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Status", false);
        m.put("Response", "No open shift for this device");
        return Reply.ok(m);
      }
      Map<String, Object> m = driverDetails(Backend.find("drivers", "mobile", shift.get("mobile")));
      m.put("ShiftId", shift.get("ShiftId"));
      return Reply.ok(m);
    });
    StandInServer.on("GET", StandInServer.CONTROL, "/otp", r -> {
      Map<String, Object> sent = Backend.find("otps", "mobile", r.query.get("mobile"));
      return sent == null ? Reply.text(404, "") : Reply.text(200, (String) sent.get("otp"));
    });
    StandInServer.on("POST", StandInServer.CONTROL, "/row/(\\w+)", r -> {
      Map<String, Object> row = StandInServer.GSON.fromJson(r.body, Map.class);
      String key = r.query.get("key");
      if (key != null) Backend.table(r.param(0)).removeIf(old -> row.get(key).equals(old.get(key)));
      Backend.table(r.param(0)).add(row);
      return Reply.ok("{}");
    });
    // $SUNEMSVENDORDATA|1|vehicleno|mobileno|imei|$
    StandInServer.svc("VendorDetails", r -> {
      String[] f = fields(r.json().get("VendorDetailsCMD").getAsString());
      Map<String, Object> driver = driver(f[3], f[2]);
      if (driver == null) return Reply.ok(status("false", "Vehicle " + f[2] + " is not registered with " + f[3]));
      Map<String, Object> m = status("true", "Success");
      m.put("VendorList", driver.get("vendorname") + "~" + driver.get("servicetype") + "~" + Backend.str(driver.get("VendorId")) + "|");
      return Reply.ok(m);
    });
    // {vehicleno, mobileno, ..., Token} from the sign-in screens, or
    // {loginCMD: $SUNEMSLOGIN|uid|vehicleno|mobileno|lat|lon|gps|servicetype|vendorname|imei|$, Token} from the wallet's
    StandInServer.svc("DriverLoginV2", r -> {
      JsonObject in = r.json();
      String[] f = in.has("loginCMD") ? fields(in.get("loginCMD").getAsString()) : null;
      String mobile = f != null ? f[3] : in.get("mobileno").getAsString();
      String vehicle = f != null ? f[2] : in.get("vehicleno").getAsString();
      Map<String, Object> driver = driver(mobile, vehicle);
      if (driver == null) return Reply.ok(status(false, "Vehicle " + vehicle + " is not registered with " + mobile));
      String token = in.get("Token").getAsString();
      if (token.length() > 5) driver.put("Token", token);
      int shiftId = 0;
      for (Map<String, Object> shift : Backend.table("shifts")) {
        shiftId = Math.max(shiftId, Integer.parseInt(Backend.str(shift.get("ShiftId"))));
        if (mobile.equals(shift.get("mobile"))) shift.put("open", false);
      }
      Backend.insert("shifts", "ShiftId", String.valueOf(shiftId + 1), "mobile", mobile, "open", true);
      Map<String, Object> m = driverDetails(driver);
      m.put("ShiftId", String.valueOf(shiftId + 1));
      return Reply.ok(m);
    });
    // $SUNSHIFTEND|uid|mobile|shiftId|...|$
    StandInServer.svc("AppLogout", r -> {
      String[] f = fields(r.json().get("AppLogoutCMD").getAsString());
      Map<String, Object> shift = f.length > 3 ? Backend.find("shifts", "ShiftId", f[3]) : null;
      boolean open = shift != null && Boolean.TRUE.equals(shift.get("open")) && f[2].equals(shift.get("mobile"));
      if (open) shift.put("open", false);
      return Reply.ok(status(open, open ? "Logged out" : "No open shift " + (f.length > 3 ? f[3] : "") + " for " + f[2]));
    });
    StandInServer.on("GET", "service-api.example", "/rydecaptain/api/partner/trips/status/([^/]+)", r -> {
      Map<String, Object> trip = Backend.find("trips", "Firebase_trip_id", r.param(0));
      if (trip == null) return Reply.json(404, Map.of("message", "No trip " + r.param(0)));
      return Reply.ok(Map.of("data", List.of(Map.of("tripId", r.param(0), "tripRunning", !"closed".equals(trip.get("state"))))));
    });
    StandInServer.on("GET", "api.example", "/bushire/api/client/api/auth/fb_refresh_token", r -> {
      String device = r.header("deviceid");
      if (device == null || device.isEmpty()) return Reply.json(400, Map.of("message", "deviceid is required"));
      String token = UUID.randomUUID().toString();
      Backend.insert("firebase_tokens", "token", token, "uid", device);
      return Reply.ok(Map.of("token", token));
    });
    flashCalls();
    wallet();
  }

  private static void flashCalls() {
    String account = "/v2/accounts/[^/]+";
    StandInServer.on("POST", "notp.belnonor.com", account + "/devices", r -> {
      Backend.insert("belnonor_devices", "device", r.body);
      return Reply.json(201, Map.of("status", "created"));
    });
    // {countryCode, deviceDetails: JSON text with the phoneNumber to call}
    StandInServer.on("POST", "notp.belnonor.com", account + "/flashcalls", r -> {
      String phone = JsonParser.parseString(r.json().get("deviceDetails").getAsString()).getAsJsonObject().get("phoneNumber").getAsString();
      long now = System.currentTimeMillis();
      if (Backend.findAll("flashcalls", "phone", phone).stream().filter(c -> now - (Long) c.get("created") < 600_000).count() >= FLASH_CALLS) {
        return Reply.json(429, Map.of("status", "failed", "message", "Exceeded Flash Call throttle limit"));
      }
      String id = UUID.randomUUID().toString();
      String code = String.format("%04d", RANDOM.nextInt(10000));
      String callState = UUID.randomUUID().toString();
      Backend.insert("flashcalls", "id", id, "phone", phone, "caller", CALLER_PREFIX + code, "code", code,
          "callState", callState, "status", "pending", "created", now);
      return Reply.ok(Map.of("status", "success", "data", Map.of("timeoutMillis", 30_000, "verification",
          Map.of("id", id, "status", "pending"), "callState", callState, "numbers", List.of(CALLER_PREFIX), "digits", code.length())));
    });
    // {code, callValue, token}: the code read from the caller's number, and the call state
    StandInServer.on("PUT", "notp.belnonor.com", account + "/flashcalls/([^/]+)", r -> {
      Map<String, Object> call = Backend.find("flashcalls", "id", r.param(0));
      if (call == null) return Reply.json(404, Map.of("status", "failed", "message", "No verification " + r.param(0)));
      JsonObject in = r.json();
      boolean ok = "pending".equals(call.get("status")) && in.has("code") && call.get("code").equals(in.get("code").getAsString())
          && in.has("token") && call.get("callState").equals(in.get("token").getAsString());
      call.put("status", ok ? "success" : "failed");
      Map<String, Object> verification = new LinkedHashMap<>(Map.of("id", r.param(0), "status", call.get("status")));
      if (!ok) verification.put("reason", "code mismatch");
      return Reply.ok(Map.of("status", "success", "data", Map.of("verification", verification)));
    });
    StandInServer.on("GET", StandInServer.CONTROL, "/flashcall", r -> {
      List<Map<String, Object>> calls = Backend.findAll("flashcalls", "phone", r.query.get("phone"));
      return calls.isEmpty() ? Reply.text(404, "") : Reply.text(200, (String) calls.get(calls.size() - 1).get("caller"));
    });
  }

  private interface WalletCall {
    Map<String, String> handle(String cell, Map<String, String> query);
  }

  /** The wallet's calls: GET with the merchant's mid, name and checksum in the query, XML reply. */
  private static void wallet() {
    walletCall("/wallet/checkuser", "secret_key", (cell, q) -> Backend.find("wallets", "cell", cell) != null
        ? walletReply("SUCCESS", "0", "Existing wallet user")
        : walletReply("FAILURE", "159", "No Wallet Account is associated with specified cell"));
    walletCall("/wallet/otp", "secret_key", (cell, q) -> {
      Backend.table("wallet_otps").removeIf(row -> cell.equals(row.get("cell")));
      Backend.insert("wallet_otps", "cell", cell, "otp", String.format("%06d", RANDOM.nextInt(1_000_000)));
      return walletReply("SUCCESS", "0", "OTP sent to " + cell);
    });
    walletCall("/wallet/token", "secret_key", (cell, q) -> {
      Map<String, Object> sent = Backend.find("wallet_otps", "cell", cell);
      if (sent == null || !sent.get("otp").equals(q.get("otp"))) return walletReply("FAILURE", "164", "Invalid OTP");
      Backend.table("wallet_otps").remove(sent);
      return newWalletToken(cell);
    });
    walletCall("/wallet/token/regenerate", "secret_key_regenerate", (cell, q) ->
        walletToken(cell, q) == null ? walletReply("FAILURE", "199", "Invalid token") : newWalletToken(cell));
    walletCall("/wallet/user", "secret_key", (cell, q) -> {
      if (walletToken(cell, q) == null) return walletReply("FAILURE", "199", "Invalid token");
      if (Backend.find("wallets", "cell", cell) != null) return walletReply("FAILURE", "160", "Wallet already exists");
      Backend.insert("wallets", "cell", cell, "balance", "0");
      return walletReply("SUCCESS", "0", "Wallet created for " + cell);
    });
    walletCall("/wallet/balance", "secret_key", (cell, q) -> {
      Map<String, Object> wallet = Backend.find("wallets", "cell", cell);
      if (walletToken(cell, q) == null || wallet == null) return walletReply("FAILURE", "199", "Invalid token");
      Map<String, String> m = walletReply("SUCCESS", "0", "Balance");
      m.put("balanceamount", Backend.str(wallet.get("balance")));
      return m;
    });
    StandInServer.on("GET", StandInServer.CONTROL, "/wallet_otp", r -> {
      Map<String, Object> sent = Backend.find("wallet_otps", "cell", r.query.get("cell"));
      return sent == null ? Reply.text(404, "") : Reply.text(200, (String) sent.get("otp"));
    });
  }

  private static void walletCall(String path, String keyColumn, WalletCall call) {
    StandInServer.on("GET", WALLET, path, r -> {
      Map<String, Object> merchant = Backend.find("wallet_merchants", "mid", r.query.get("mid"));
      Map<String, String> reply = merchant != null
          && checksum(r.query, Backend.str(merchant.get(keyColumn))).equals(r.query.get("checksum"))
          ? call.handle(r.query.get("cell"), r.query) : walletReply("FAILURE", "101", "Checksum mismatch");
      StringBuilder xml = new StringBuilder("<response>");
      reply.forEach((k, v) -> xml.append('<').append(k).append('>').append(v).append("</").append(k).append('>'));
      return new Reply(200, xml.append("</response>").toString().getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
    });
  }

  /** Hex HMAC-SHA256 of the query's values (checksum aside) in the order of their names, each in quotes. */
  private static String checksum(Map<String, String> query, String key) throws Exception {
    StringBuilder in = new StringBuilder();
    new TreeMap<>(query).forEach((k, v) -> {
      if (!k.equals("checksum") && !v.isEmpty()) in.append('\'').append(v).append('\'');
    });
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
    StringBuilder hex = new StringBuilder();
    for (byte b : mac.doFinal(in.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
    return hex.toString();
  }

  private static Map<String, Object> walletToken(String cell, Map<String, String> query) {
    Map<String, Object> token = Backend.find("wallet_tokens", "token", query.get("token"));
    return token != null && cell.equals(token.get("cell")) ? token : null;
  }

  /** A new token for the cell, in place of any earlier one. */
  private static Map<String, String> newWalletToken(String cell) {
    Backend.table("wallet_tokens").removeIf(row -> cell.equals(row.get("cell")));
    String token = "wt" + UUID.randomUUID().toString().replace("-", "");
    Backend.insert("wallet_tokens", "cell", cell, "token", token);
    Map<String, String> m = walletReply("SUCCESS", "0", "Token generated");
    m.put("token", token);
    return m;
  }

  private static Map<String, String> walletReply(String status, String code, String description) {
    Map<String, String> m = new LinkedHashMap<>();
    m.put("status", status);
    m.put("statuscode", code);
    m.put("statusdescription", description);
    return m;
  }

  /** The fields of a "$NAME|f1|...|fn|$" packet, the name first. */
  private static String[] fields(String packet) {
    return packet.replaceAll("^\\$|\\|?\\$$", "").split("\\|");
  }

  /** The driver with this mobile, if the vehicle is his. */
  private static Map<String, Object> driver(String mobile, String vehicle) {
    Map<String, Object> driver = Backend.find("drivers", "mobile", mobile);
    return driver != null && vehicle.equalsIgnoreCase((String) driver.get("vehicleno")) ? driver : null;
  }

  private static Map<String, Object> status(Object status, String response) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("Status", status);
    m.put("Response", response);
    return m;
  }

  /** A driver's details as the login and start-up replies carry them. */
  static Map<String, Object> driverDetails(Map<String, Object> driver) {
    Map<String, Object> m = new LinkedHashMap<>(driver);
    m.put("Status", true);
    m.put("Response", "Success");
    return m;
  }

  private static Map<String, Object> reply(Map<String, Object> error, Map<String, Object> response) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("Error", error);
    m.put("Response", response);
    Map<String, Object> status = new LinkedHashMap<>();
    status.put("StatusCode", error == null ? 200 : (Integer) error.get("ErrorCode"));
    status.put("StatusMsg", error == null ? "OK" : "FAILED");
    m.put("Status", status);
    return m;
  }

  private static Map<String, Object> error(int code, String msg) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("ErrorCode", code);
    m.put("ErrorMsg", msg);
    return m;
  }

  private static Map<String, Object> response(boolean success, String session, String message) {
    Map<String, Object> m = new LinkedHashMap<>();
    if (session != null) m.put("SessionId", session);
    m.put("Success", success);
    m.put("message", message);
    return m;
  }
}
