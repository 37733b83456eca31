package com.lorralin.rydecaptain.standin;

import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.standin.StandInServer.Reply;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sign-in services (stand-in server only): the OTP service
 * (accounts.auth-service.example) issues a 4-digit OTP to a driver's mobile, as if by SMS, and the
 * login service (accounts.login-service.example) checks it and opens a session. Control path
 * {@code otp?mobile=} reads the OTP that was "sent". On the driver backend (DriverAppService.svc)
 * StartupCommand answers a signed-in device with its driver's details, found through its open
 * shift.
 */
final class LoginRoutes {
  private static final SecureRandom RANDOM = new SecureRandom();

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
