package com.lorralin.rydecaptain.standin;

import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.standin.StandInServer.Reply;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the driver backend's earnings and fuel services and the document upload service
 * (stand-in server only). The driver is the one whose shift the request names (table shifts).
 * <ul>
 *   <li>Earnings are summed from table {@code completed_trips}: TripNo, mobile, ServiceType, date
 *       "yyyy-MM-dd HH:mm:ss" ("today" may stand for the date part), Amount, Distance (km),
 *       Duration (min). A trip's ID is its row number from 1; its fuel charge is Distance times the
 *       vehicle's RatePerKm (table {@code fuel_rates}).
 *   <li>Fuel requests (table {@code fuel_requests}) are raised from this month's trips that no
 *       live request claims; FuelStatus 0 pending, 2 approved, 3 rejected, 4 indent issued. The back
 *       office approves with control path {@code POST fuel/approve?request=<RequestId>&amount=<n>}.
 *       Filling: an OTP for the approved requests is issued to the station (table
 *       {@code fuel_otps}), its use issues the indent, and the SUNFUELAMOUNT packet reports the
 *       filled amount (table {@code fuel_fills}). Stations: {@code petrol_bunks}; pre-approved
 *       monthly fuel: {@code fuel_monthly}.
 *   <li>POST uploads.example/documentupload/v1/upload/s3 keeps each multipart file in table
 *       {@code uploads} and answers its URL.
 * </ul>
 */
final class MoneyRoutes {
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final DateTimeFormatter TRIP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
  private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH);

  private MoneyRoutes() {}

  static void register() {
    // $SUNEARNINGS|uid|vendor|mobile|shift|imei|$
    StandInServer.svc("DriverEarningsList", r -> {
      String[] f = fields(r.json().get("cmd").getAsString());
      return Reply.ok(one("earnList", months(trips(f[f.length - 2], t -> true), true)));
    });
    // $SUNMONTHLYEARNING|uid|vendor|mobile|month|year|type|shift|imei|$
    StandInServer.svc("DriverMonthWiseEarnings", r -> {
      String[] f = fields(r.json().get("cmd").getAsString());
      int month = Integer.parseInt(f[f.length - 5]), year = Integer.parseInt(f[f.length - 4]);
      List<Map<String, Object>> days = days(trips(f[f.length - 2], t -> f[f.length - 3].equals(t.get("ServiceType"))
          && date(t).getMonthValue() == month && date(t).getYear() == year), DAY);
      Map<String, Object> m = one("Monthlyearns", days);
      m.put("Response", days.get(0).get("Response"));
      return Reply.ok(m);
    });
    // $SUNDAYWISEEARNING|uid|vendor|mobile|dd/MM/yyyy|type|shift|imei|$
    StandInServer.svc("DriverDayWiseEarnings", r -> {
      String[] f = fields(r.json().get("cmd").getAsString());
      List<Map<String, Object>> rows = new ArrayList<>();
      for (Map<String, Object> t : trips(f[f.length - 2], t -> f[f.length - 3].equals(t.get("ServiceType"))
          && date(t).format(DAY).equals(f[f.length - 4]))) {
        Map<String, Object> m = status(true, "Success");
        m.put("TripNo", t.get("TripNo"));
        m.put("Amount", num(t.get("Amount")));
        m.put("Distance", num(t.get("Distance")) + " km");
        m.put("Duration", num(t.get("Duration")) + " min");
        rows.add(m);
      }
      return Reply.ok(one("DayWiseEarnings", orNone(rows, "No trips on this day")));
    });
    StandInServer.svc("FuelDetails", r -> {
      String shift = r.json().get("ShiftID").getAsString();
      Map<String, Object> driver = driver(shift);
      double earned = 0, eligible = 0, advance = 0;
      List<Map<String, Object>> month = trips(shift, MoneyRoutes::thisMonth);
      for (Map<String, Object> t : month) {
        earned += dbl(t.get("Amount"));
        eligible += fuelCharge(t, driver);
      }
      for (Map<String, Object> q : Backend.findAll("fuel_requests", "mobile", driver.get("mobile"))) {
        int status = (int) dbl(q.get("FuelStatus"));
        if ((status == 2 || status == 4) && LocalDate.parse(Backend.str(q.get("RequestedTime")).substring(0, 10), DAY)
            .withDayOfMonth(1).equals(LocalDate.now().withDayOfMonth(1))) advance += dbl(q.get("ApprovedFuelAmount"));
      }
      Map<String, Object> m = status(true, "Success");
      m.put("FuelEligibleAmount", num(eligible));
      m.put("TotalEarnings", num(earned));
      m.put("NoofTrips", month.size());
      m.put("FuelAdvance", num(advance));
      m.put("Vehicleno", driver.get("vehicleno"));
      m.put("Balance", num(eligible - advance));
      m.put("Month", LocalDate.now().format(MONTH));
      return Reply.ok(one("LstFuelDetailsResponse", List.of(m)));
    });
    StandInServer.svc("FuelEarningsList", r ->
        Reply.ok(one("EarningsListMonthWise", months(trips(r.json().get("ShiftID").getAsString(), t -> true), false))));
    StandInServer.svc("FuelMonthlyEarningsList", r -> {
      JsonObject in = r.json();
      int month = in.get("Month").getAsInt(), year = in.get("Year").getAsInt();
      return Reply.ok(one("MonthlyList", days(trips(in.get("ShiftID").getAsString(),
          t -> date(t).getMonthValue() == month && date(t).getYear() == year), DateTimeFormatter.ofPattern("dd-MM-yyyy"))));
    });
    StandInServer.svc("GetFuelRequestDetailsMonthly", r -> {
      List<Map<String, Object>> rows = new ArrayList<>();
      for (Map<String, Object> e : Backend.findAll("fuel_monthly", "mobile", driver(r.json().get("ShiftID").getAsString()).get("mobile"))) {
        Map<String, Object> m = status(true, "Success");
        m.putAll(e);
        rows.add(m);
      }
      return Reply.ok(one("LstGetFuelResponseMonthly", orNone(rows, "No pre-approved fuel")));
    });
    StandInServer.svc("NewFuelRequest", r -> {
      String shift = r.json().get("ShiftID").getAsString();
      List<Map<String, Object>> rows = new ArrayList<>();
      for (Map<String, Object> t : claimable(shift)) {
        Map<String, Object> m = status(true, "Success");
        m.put("TRIPCODE", t.get("TripNo"));
        m.put("TRIPDATE", date(t).format(DAY));
        m.put("FUELCHARGES", String.valueOf(fuelCharge(t, driver(shift))));
        m.put("ID", Integer.parseInt(id(t)));
        rows.add(m);
      }
      return Reply.ok(one("LstNewFuelResponse", orNone(rows, "No trips to claim fuel for this month")));
    });
    StandInServer.svc("SubmitNewFuelReq", r -> {
      JsonObject in = r.json();
      String shift = in.get("ShiftID").getAsString();
      List<Map<String, Object>> claimable = claimable(shift);
      long amount = 0;
      for (String id : in.get("TripIds").getAsString().split(",")) {
        Map<String, Object> t = claimable.stream().filter(c -> id(c).equals(id.trim())).findFirst().orElse(null);
        if (t == null) return Reply.ok(failed("LstGetFuelResponse", "Trip " + id + " can't be claimed"));
        amount += fuelCharge(t, driver(shift));
      }
      Backend.insert("fuel_requests", "RequestId", "FR" + (101 + Backend.table("fuel_requests").size()),
          "mobile", driver(shift).get("mobile"), "TripIds", in.get("TripIds").getAsString(), "FuelAmount", amount,
          "ApprovedFuelAmount", 0, "FuelStatus", 0, "StatusMessage", "Awaiting approval",
          "RequestedTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")), "IndentNumber", "");
      return Reply.ok(statusList(shift));
    });
    StandInServer.svc("GetFuelRequestDetails", r -> Reply.ok(statusList(r.json().get("ShiftID").getAsString())));
    StandInServer.on("POST", StandInServer.CONTROL, "/fuel/approve", r -> {
      Map<String, Object> q = Backend.find("fuel_requests", "RequestId", r.query.get("request"));
      q.put("FuelStatus", 2);
      q.put("ApprovedFuelAmount", Integer.parseInt(r.query.get("amount")));
      q.put("StatusMessage", "Approved");
      return Reply.ok("{}");
    });
    StandInServer.svc("OTPRequestForFuel", r -> {
      JsonObject in = r.json();
      String ids = in.get("TripIds").getAsString(), station = in.get("FuelStationName").getAsString();
      if (requests(in.get("ShiftID").getAsString(), ids, 2) == null) return Reply.ok(status(false, "Select approved requests"));
      String otp = String.format("%04d", RANDOM.nextInt(10000));
      Backend.insert("fuel_otps", "RequestIds", ids, "otp", otp, "station", station);
      Map<String, Object> m = status(true, "OTP sent to " + station);
      m.put("OTP", otp);
      return Reply.ok(m);
    });
    StandInServer.svc("ValidateFuelRequestOTP", r -> {
      JsonObject in = r.json();
      String shift = in.get("ShiftID").getAsString(), ids = in.get("RequestIds").getAsString();
      Map<String, Object> otp = Backend.find("fuel_otps", "RequestIds", ids);
      List<Map<String, Object>> chosen = requests(shift, ids, 2);
      if (otp == null || chosen == null) return Reply.ok(failed("LstGetFuelResponse", "No OTP was issued for these requests"));
      Backend.table("fuel_otps").remove(otp);
      String indent = "IND" + (1001 + Backend.table("fuel_requests").indexOf(chosen.get(0)));
      for (Map<String, Object> q : chosen) {
        q.put("FuelStatus", 4);
        q.put("IndentNumber", indent);
        q.put("StatusMessage", "Indent issued at " + otp.get("station"));
      }
      Map<String, Object> m = statusList(shift);
      @SuppressWarnings("unchecked")
      Map<String, Object> first = ((List<Map<String, Object>>) m.get("LstGetFuelResponse")).get(0);
      first.put("OTPHEADER", "OTP verified");
      first.put("OTPMESSAGE", "Indent " + indent + " issued at " + otp.get("station"));
      return Reply.ok(m);
    });
    // Packet $SUNFUELAMOUNT|uid|mobile|amount|litres|vehicle|ids joined by "~ "|imei|$
    StandInServer.svc("UpdateFuelAmount", r -> {
      String[] f = fields(r.json().get("Packet").getAsString());
      double amount = Double.parseDouble(f[f.length - 5]), approved = 0;
      List<Map<String, Object>> filled = new ArrayList<>();
      for (String id : f[f.length - 2].split("~\\s*")) {
        Map<String, Object> q = Backend.find("fuel_requests", "RequestId", id.trim());
        if (q == null || (int) dbl(q.get("FuelStatus")) != 4) return Reply.ok(status(false, "No indent for " + id));
        approved += dbl(q.get("ApprovedFuelAmount"));
        filled.add(q);
      }
      if (amount > approved) return Reply.ok(status(false, "Amount is more than approved"));
      filled.forEach(q -> q.put("StatusMessage", "Filled"));
      Backend.insert("fuel_fills", "RequestIds", f[f.length - 2], "Amount", num(amount),
          "Litres", f[f.length - 4], "vehicleno", f[f.length - 3]);
      return Reply.ok(status(true, "Fuel amount updated"));
    });
    StandInServer.on("POST", "uploads.example", "/documentupload/v1/upload/s3", MoneyRoutes::upload);
  }

  /** multipart/form-data: text field "items" ({"document_type","soruce"}) and a file part. */
  private static Reply upload(StandInServer.Req r) {
    Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(r.header("content-type")));
    String body = new String(r.raw, StandardCharsets.ISO_8859_1), items = "{}", file = null;
    int size = 0;
    for (String part : b.find() ? body.split(Pattern.quote("--" + b.group(1))) : new String[0]) {
      int split = part.indexOf("\r\n\r\n");
      if (split < 0) continue;
      String head = part.substring(0, split), content = part.substring(split + 4).replaceFirst("\r\n$", "");
      Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
      if (name.find()) {
        file = name.group(1);
        size = content.length();
      } else if (head.contains("name=\"items\"")) {
        items = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
      }
    }
    if (file == null || size == 0) return Reply.json(400, Map.of("status", "400", "message", "No file"));
    JsonObject meta = com.google.gson.JsonParser.parseString(items).getAsJsonObject();
    String url = "https://uploads.example/documents/" + UUID.randomUUID() + "/" + file;
    Backend.insert("uploads", "document_type", meta.has("document_type") ? meta.get("document_type").getAsString() : "",
        "file_name", file, "size", size, "img_url", url);
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("responseCode", "1");
    m.put("message", "File uploaded");
    m.put("data", List.of(Map.of("img_url", url)));
    return Reply.ok(m);
  }

  static String[] fields(String packet) {
    return packet.replaceAll("^\\$|\\|?\\$$", "").split("\\|");
  }

  static Map<String, Object> driver(String shift) {
    return Backend.find("drivers", "mobile", Backend.find("shifts", "ShiftId", shift).get("mobile"));
  }

  static List<Map<String, Object>> trips(String shift, Predicate<Map<String, Object>> which) {
    List<Map<String, Object>> out = new ArrayList<>(Backend.findAll("completed_trips", "mobile", driver(shift).get("mobile")));
    out.removeIf(which.negate());
    out.sort(Comparator.comparing(MoneyRoutes::date));
    return out;
  }

  /** A trip's ID: its row number from 1. */
  static String id(Map<String, Object> trip) {
    return String.valueOf(Backend.table("completed_trips").indexOf(trip) + 1);
  }

  static LocalDateTime date(Map<String, Object> trip) {
    return LocalDateTime.parse(Backend.str(trip.get("date")).replaceFirst("^today", LocalDate.now().toString()), TRIP);
  }

  static boolean thisMonth(Map<String, Object> trip) {
    return date(trip).toLocalDate().withDayOfMonth(1).equals(LocalDate.now().withDayOfMonth(1));
  }

  static long fuelCharge(Map<String, Object> trip, Map<String, Object> driver) {
    Map<String, Object> rate = Backend.find("fuel_rates", "vehicleno", driver.get("vehicleno"));
    return rate == null ? 0 : Math.round(dbl(trip.get("Distance")) * dbl(rate.get("RatePerKm")));
  }

  /** This month's trips of the driver that no pending or approved request claims yet. */
  static List<Map<String, Object>> claimable(String shift) {
    List<String> claimed = new ArrayList<>();
    for (Map<String, Object> q : Backend.findAll("fuel_requests", "mobile", driver(shift).get("mobile"))) {
      if ((int) dbl(q.get("FuelStatus")) != 3) claimed.addAll(Arrays.asList(Backend.str(q.get("TripIds")).split(",")));
    }
    List<Map<String, Object>> out = trips(shift, MoneyRoutes::thisMonth);
    out.removeIf(t -> claimed.contains(id(t)));
    return out;
  }

  /** The driver's requests named in ids ("FR1, FR2"), all in the given status; else null. */
  static List<Map<String, Object>> requests(String shift, String ids, int status) {
    List<Map<String, Object>> out = new ArrayList<>();
    for (String id : ids.split(",")) {
      Map<String, Object> q = Backend.find("fuel_requests", "RequestId", id.trim());
      if (q == null || !q.get("mobile").equals(driver(shift).get("mobile")) || (int) dbl(q.get("FuelStatus")) != status) return null;
      out.add(q);
    }
    return out;
  }

  /** {"LstGetFuelResponse": the driver's requests, each with the stations}. */
  static Map<String, Object> statusList(String shift) {
    StringBuilder bunks = new StringBuilder();
    Backend.table("petrol_bunks").forEach(p -> bunks.append(p.get("name")).append('|'));
    List<Map<String, Object>> rows = new ArrayList<>();
    for (Map<String, Object> q : Backend.findAll("fuel_requests", "mobile", driver(shift).get("mobile"))) {
      Map<String, Object> m = status(true, "Success");
      m.put("PetrolBunkDetails", bunks.toString());
      for (String k : new String[] {"RequestId", "FuelStatus", "StatusMessage", "RequestedTime", "FuelAmount", "ApprovedFuelAmount", "IndentNumber"}) {
        m.put(k, num(q.get(k)));
      }
      rows.add(m);
    }
    return one("LstGetFuelResponse", orNone(rows, "No fuel requests yet"));
  }

  /** Sums per month (and service type), newest first. */
  static List<Map<String, Object>> months(List<Map<String, Object>> trips, boolean byType) {
    Map<String, Map<String, Object>> out = new TreeMap<>(Comparator.reverseOrder());
    for (Map<String, Object> t : trips) {
      LocalDateTime d = date(t);
      String type = byType ? Backend.str(t.get("ServiceType")) : "";
      Map<String, Object> m = out.computeIfAbsent(String.format("%d-%02d %s", d.getYear(), d.getMonthValue(), type), k -> {
        Map<String, Object> n = status(true, "Success");
        if (byType) n.put("ServiceType", type);
        n.put("MonthName", d.format(MONTH));
        n.put("Month", d.getMonthValue());
        n.put("Year", d.getYear());
        return n;
      });
      sum(m, t, "TotalAmount");
    }
    return orNone(new ArrayList<>(out.values()), "No earnings yet");
  }

  /** Sums per day, oldest first, the date written in the given format. */
  static List<Map<String, Object>> days(List<Map<String, Object>> trips, DateTimeFormatter format) {
    Map<String, Map<String, Object>> out = new LinkedHashMap<>();
    for (Map<String, Object> t : trips) {
      Map<String, Object> m = out.computeIfAbsent(date(t).format(format), k -> status(true, "Success"));
      m.put("Date", date(t).format(format));
      sum(m, t, "Amount");
    }
    return orNone(new ArrayList<>(out.values()), "No earnings in this month");
  }

  private static void sum(Map<String, Object> m, Map<String, Object> trip, String key) {
    m.put(key, num(dbl(m.getOrDefault(key, 0)) + dbl(trip.get("Amount"))));
    m.put("NoofTrips", (int) dbl(m.getOrDefault("NoofTrips", 0)) + 1);
  }

  private static List<Map<String, Object>> orNone(List<Map<String, Object>> rows, String why) {
    return rows.isEmpty() ? new ArrayList<>(List.of(status(false, why))) : rows;
  }

  private static Map<String, Object> failed(String key, String why) {
    Map<String, Object> m = one(key, List.of(status(false, why)));
    m.put("Response", why);
    return m;
  }

  private static Map<String, Object> one(String key, Object value) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put(key, value);
    return m;
  }

  private static Map<String, Object> status(boolean ok, String response) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("Status", ok);
    m.put("Response", response);
    return m;
  }

  private static double dbl(Object v) {
    return Double.parseDouble(Backend.str(v));
  }

  /** Whole numbers without ".0" (seed numbers are doubles); text stays text. */
  private static Object num(Object v) {
    if (!(v instanceof Number)) return v;
    double d = ((Number) v).doubleValue();
    return d == Math.rint(d) ? (Object) (long) d : (Object) d;
  }
}
