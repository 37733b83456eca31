package com.lorralin.rydecaptain.standin;

import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.standin.StandInServer.Reply;
import com.lorralin.rydecaptain.standin.StandInServer.Req;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the driver training and performance backends (stand-in server only).
 *
 * <p>Training, api.fleet.example:
 * <ul>
 *   <li>{@code GET .../trainingDetails/driver/{DriverId}}: the modules assigned to the driver
 *       (tables training_modules, training_assignments), each with its PDF and video doc and the
 *       progress the driver has reported (table training_progress, one row per driver, module
 *       and docType "document" or "video").
 *   <li>{@code POST .../add/trainingDetails}: a progress report; a doc once viewed (or a module
 *       once accepted) stays so.
 *   <li>{@code GET .../training/document/{trainingId}}: the module's handbook, a PDF made from it.
 *   <li>Control path {@code POST training/assign?driver=&trainingId=}: the back office assigns a
 *       module to a driver.
 * </ul>
 *
 * <p>Performance, api.fleet-portal.example, for a driver's session ({@code auth_token}, table
 * sessions): {@code GET /api/driver/trips/count?driverId=} counts the driver's trips (table
 * scorecard_trips, {@code daysAgo} each) in each of {@link #PERIODS}; {@code GET
 * /api/driver/performance/{period}?driverId=} also needs the access token that the last reply
 * issued ({@code x-access-token}, valid {@link #TOKEN_MINUTES} minutes) and computes the scorecard of
 * the period, with growth against the period before it and rank among all drivers. Each reply issues
 * a new access token in header {@code x-refreshed-token}; a bad or expired session or token gets 401.
 */
final class ModuleRoutes {
  private static final String FLEET = "api.fleet.example";
  private static final String TRAINING = "/captain/api/partner/training";

  private static final String PORTAL = "api.fleet-portal.example";
  private static final Object[][] PERIODS = {
    {"today", 1, "Today"}, {"lastSevenDays", 7, "Last 7 days"}, {"lastThirtyDays", 30, "Last 30 days"},
    {"lastNinetyDays", 90, "Last 90 days"},
  };
  private static final long TOKEN_MINUTES = 15;

  private ModuleRoutes() {}

  static void register() {
    StandInServer.on("GET", FLEET, TRAINING + "/trainingDetails/driver/([^/]+)", r -> {
      String driver = r.param(0);
      if (Backend.find("drivers", "DriverId", driver) == null) return training(404, "Driver not found", null);
      List<Map<String, Object>> modules = new ArrayList<>();
      for (Map<String, Object> a : Backend.findAll("training_assignments", "userId", driver)) {
        Map<String, Object> t = Backend.find("training_modules", "trainingId", a.get("trainingId"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("trainingId", Integer.valueOf(Backend.str(t.get("trainingId"))));
        m.put("title", t.get("title"));
        m.put("description", t.get("description"));
        m.put("isMandatory", Integer.valueOf(Backend.str(t.get("isMandatory"))));
        m.put("doc", List.of(doc(driver, t, "document", "pdf"), doc(driver, t, "video", "video")));
        modules.add(m);
      }
      Map<String, Object> data = new LinkedHashMap<>();
      data.put("userType", "Driver");
      data.put("trainingModule", modules);
      return training(200, "Training modules", data);
    });

    StandInServer.on("POST", FLEET, TRAINING + "/add/trainingDetails", r -> {
      JsonObject in = r.json();
      String driver = in.get("userId").getAsString();
      String id = in.get("trainingId").getAsString();
      String docType = in.get("docType").getAsString();
      if (!docType.equals("video") && !docType.equals("document")) return training(400, "Unknown docType", null);
      if (!assigned(driver, id)) return training(404, "Training not assigned to this driver", null);
      Map<String, Object> row = progress(driver, id, docType);
      if (row == null) row = Backend.insert("training_progress", "userId", driver, "trainingId", id, "docType", docType,
          "isViewed", false, "isaccepted", 0, "watchTime", 0, "videoWatchPercent", 0);
      synchronized (Backend.table("training_progress")) {
        row.put("isViewed", Boolean.TRUE.equals(row.get("isViewed")) || in.get("isViewed").getAsBoolean());
        row.put("isaccepted", Math.max(Integer.parseInt(Backend.str(row.get("isaccepted"))), in.get("isaccepted").getAsInt()));
        row.put("watchTime", in.get("watchTime").getAsInt());
        row.put("videoWatchPercent", in.get("videoWatchPercent").getAsInt());
      }
      return training(200, "Training progress saved", row);
    });

    StandInServer.on("GET", FLEET, TRAINING + "/document/(\\d+)", r -> {
      Map<String, Object> t = Backend.find("training_modules", "trainingId", r.param(0));
      if (t == null) return Reply.json(404, "{\"error\":\"no such document\"}");
      return new Reply(200, pdf(t.get("title") + ": " + t.get("description")), "application/pdf");
    });

    StandInServer.on("GET", PORTAL, "/api/driver/trips/count", r -> {
      String driver = r.query.get("driverId");
      if (!session(r, driver)) return unauthorized();
      List<Map<String, Object>> data = new ArrayList<>();
      for (Object[] p : PERIODS) {
        data.add(Map.of("key", p[0], "value", trips(driver, 0, (Integer) p[1]).size(), "title", p[2]));
      }
      return portal(driver, Map.of("responseCode", 200, "success", true, "data", data));
    });

    StandInServer.on("GET", PORTAL, "/api/driver/performance/(\\w+)", r -> {
      String driver = r.query.get("driverId");
      Map<String, Object> token = Backend.find("access_tokens", "token", r.header("x-access-token"));
      if (!session(r, driver) || token == null || !driver.equals(token.get("driver"))
          || (Long) token.get("expires") < System.currentTimeMillis()) {
        return unauthorized();
      }
      Object[] period = null;
      for (Object[] p : PERIODS) if (p[0].equals(r.param(0))) period = p;
      if (period == null) return Reply.json(404, Map.of("responseCode", 404, "message", "Unknown period"));
      int days = (Integer) period[1];
      Map<String, Double> now = scorecard(driver, 0, days);
      Map<String, Double> before = scorecard(driver, days, 2 * days);
      Map<String, Object> data = new LinkedHashMap<>(now);
      data.put("totalTrips", now.get("totalTrips").intValue());
      data.put("fiveStarTrips", now.get("fiveStarTrips").intValue());
      data.put("rank", now.get("rank").intValue());
      for (String[] g : new String[][] {{"overallGrowth", "overallScore"}, {"growthInPunctuality", "punctuality"},
          {"growthInAppCoverage", "appCoverage"}, {"growthInAuditCoverage", "auditCoverage"},
          {"growthInCompliance", "auditCompliance"}, {"growthInFiveStarTrips", "fiveStarTrips"}}) {
        data.put(g[0], now.get(g[1]) - before.get(g[1]));
      }
      Double rating = now.get("driverRating");
      Double ratingBefore = before.get("driverRating");
      data.put("growthInRating", rating == null || ratingBefore == null ? 0 : rating - ratingBefore);
      data.put("growthInRank", before.get("rank") - now.get("rank"));
      return portal(driver, Map.of("responseCode", 200, "message", "Performance of " + period[2], "data", data));
    });

    StandInServer.on("POST", StandInServer.CONTROL, "/training/assign", r -> {
      if (Backend.find("training_modules", "trainingId", r.query.get("trainingId")) == null) return Reply.text(404, "");
      Backend.insert("training_assignments", "userId", r.query.get("driver"), "trainingId", r.query.get("trainingId"));
      return Reply.ok("{}");
    });
  }

  /** The request carries a session of the driver's mobile (auth_token). */
  private static boolean session(Req r, String driver) {
    Map<String, Object> session = Backend.find("sessions", "session", r.header("auth_token"));
    Map<String, Object> d = Backend.find("drivers", "DriverId", driver);
    return session != null && d != null && d.get("mobile").equals(session.get("mobile"));
  }

  private static Reply unauthorized() {
    return Reply.json(401, Map.of("responseCode", 401, "success", false, "message", "Session expired, please login again"));
  }

  /** A portal reply carrying a new access token for the driver. */
  private static Reply portal(String driver, Map<String, Object> body) {
    String token = UUID.randomUUID().toString();
    Backend.table("access_tokens").removeIf(t -> driver.equals(t.get("driver")));
    Backend.insert("access_tokens", "token", token, "driver", driver,
        "expires", System.currentTimeMillis() + TOKEN_MINUTES * 60_000);
    return Reply.ok(body).header("x-refreshed-token", token);
  }

  /** The driver's trips of from <= daysAgo < to. */
  private static List<Map<String, Object>> trips(String driver, int from, int to) {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Map<String, Object> t : Backend.findAll("scorecard_trips", "DriverId", driver)) {
      double d = ((Number) t.get("daysAgo")).doubleValue();
      if (d >= from && d < to) out.add(t);
    }
    return out;
  }

  /** Percentages of the driver's trips in the window, five-star trips, mean rating, overall score, rank. */
  private static Map<String, Double> scorecard(String driver, int from, int to) {
    Map<String, Double> m = scores(trips(driver, from, to));
    double rank = 1;
    Set<String> others = new HashSet<>();
    for (Map<String, Object> t : Backend.table("scorecard_trips")) others.add(Backend.str(t.get("DriverId")));
    others.remove(driver);
    for (String other : others) {
      List<Map<String, Object>> theirs = trips(other, from, to);
      if (!theirs.isEmpty() && scores(theirs).get("overallScore") > m.get("overallScore")) rank++;
    }
    m.put("rank", rank);
    return m;
  }

  private static Map<String, Double> scores(List<Map<String, Object>> trips) {
    Map<String, Double> m = new HashMap<>();
    double n = trips.size();
    double onTime = 0, tracked = 0, audited = 0, passed = 0, fiveStar = 0, rated = 0, ratings = 0;
    for (Map<String, Object> t : trips) {
      if (Boolean.TRUE.equals(t.get("onTime"))) onTime++;
      if (Boolean.TRUE.equals(t.get("appTracked"))) tracked++;
      if (Boolean.TRUE.equals(t.get("audited"))) audited++;
      if (Boolean.TRUE.equals(t.get("auditPassed"))) passed++;
      if (t.get("rating") instanceof Number) {
        double rating = ((Number) t.get("rating")).doubleValue();
        rated++;
        ratings += rating;
        if (rating == 5) fiveStar++;
      }
    }
    m.put("totalTrips", n);
    m.put("punctuality", n == 0 ? 0 : 100 * onTime / n);
    m.put("appCoverage", n == 0 ? 0 : 100 * tracked / n);
    m.put("auditCoverage", n == 0 ? 0 : 100 * audited / n);
    m.put("auditCompliance", audited == 0 ? 0 : 100 * passed / audited);
    m.put("fiveStarTrips", fiveStar);
    m.put("driverRating", rated == 0 ? null : ratings / rated);
    m.put("overallScore", (m.get("punctuality") + m.get("appCoverage") + m.get("auditCoverage") + m.get("auditCompliance")) / 4);
    return m;
  }

  private static boolean assigned(String driver, String id) {
    return Backend.findAll("training_assignments", "userId", driver).stream()
        .anyMatch(a -> id.equals(Backend.str(a.get("trainingId"))));
  }

  /** The driver's progress row on a module's doc ("document" or "video"), or null. */
  private static Map<String, Object> progress(String driver, String id, String docType) {
    for (Map<String, Object> row : Backend.findAll("training_progress", "userId", driver)) {
      if (id.equals(Backend.str(row.get("trainingId"))) && docType.equals(row.get("docType"))) return row;
    }
    return null;
  }

  /** One doc of a module as the list carries it, with the driver's progress on it. */
  private static Map<String, Object> doc(String driver, Map<String, Object> module, String docType, String kind) {
    Map<String, Object> p = progress(driver, Backend.str(module.get("trainingId")), docType);
    Map<String, Object> d = new LinkedHashMap<>();
    d.put("doctype", kind);
    d.put("url", module.get(kind));
    d.put("title", module.get(kind + "Title"));
    d.put("isViewed", p != null && Boolean.TRUE.equals(p.get("isViewed")));
    d.put("watchtime", p == null ? 0 : Integer.parseInt(Backend.str(p.get("watchTime"))));
    d.put("videoWatchPercent", p == null ? 0 : Integer.parseInt(Backend.str(p.get("videoWatchPercent"))));
    return d;
  }

  private static Reply training(int code, String message, Object data) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("code", code);
    m.put("error", code == 200 ? null : message);
    Map<String, Object> response = new LinkedHashMap<>();
    response.put("status", code == 200 ? "success" : "failure");
    response.put("message", message);
    response.put("data", data);
    m.put("response", code == 200 ? response : null);
    return Reply.json(code, m);
  }

  /** A one-page PDF showing the text. */
  static byte[] pdf(String text) {
    String stream = "BT /F1 12 Tf 40 760 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
    String[] objects = {
      "<< /Type /Catalog /Pages 2 0 R >>",
      "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
      "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
          + " /Resources << /Font << /F1 5 0 R >> >> >>",
      "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
      "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
    };
    StringBuilder out = new StringBuilder("%PDF-1.4\n");
    List<Integer> offsets = new ArrayList<>();
    for (int i = 0; i < objects.length; i++) {
      offsets.add(out.length());
      out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
    }
    int xref = out.length();
    out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
    for (int o : offsets) out.append(String.format("%010d 00000 n \n", o));
    out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
        .append(xref).append("\n%%EOF\n");
    return out.toString().getBytes(StandardCharsets.ISO_8859_1);
  }
}
