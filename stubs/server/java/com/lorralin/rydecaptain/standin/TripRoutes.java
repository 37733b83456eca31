package com.lorralin.rydecaptain.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.standin.StandInServer.Reply;
import com.lorralin.rydecaptain.standin.StandInServer.Req;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the RAC trip backends (stand-in server only). A trip is a row of table
 * {@code trips} (seed.json) whose {@code state} moves booked → offered → accepted → started →
 * arrived → boarded → ended → closed (or rejected / not_boarded) as the driver app reports it:
 * the trip events on cabs.fleetapi.example, the odometer readings on api.example, and on the
 * driver backend UpdateJobStatusV2 (accept, reject, meter pickup, close), RACTripEndV3 (the fare is
 * computed from the trip's distance, time and the charges the driver entered),
 * getTripPaymentDetails, CustomerRating, getDriverChatRequest, NotBoarded and stopOverDetails.
 * An ended trip is added to table {@code completed_trips} (earnings). Audit photos posted to
 * upload-api.example go into table {@code audit_uploads}. Control paths:
 * {@code POST offer?job=} queues the trip's job offer for its shift (table server_messages, collected
 * by the device's polling), {@code POST pay?job=&amount=} records a customer's online payment,
 * {@code POST outage?host=&on=} takes a host down or up.
 */
final class TripRoutes {
  private static final List<String> ORDER = Arrays.asList(
      "booked", "offered", "accepted", "started", "arrived", "boarded", "ended", "closed");
  /** The offer's fields after "$SUNRACTRIP", in the order RACTripDetails and HomeActivity read them. */
  private static final String[] OFFER = {
    "JobNo", "CustomerName", "TripType", "PickupTime", "PickupLocation", "DropLocation", "PickupLatLon",
    "DropLatLon", "CustomerMobile", "FareParams", "BillingType", "GarageLatLon", "ATOBType", "ATOBValue",
    "BTOCType", "BTOCValue", "CTODType", "CTODValue", "ServerMessage", "ShowReject", "ShowPopup", "ScreenStatus",
  };
  private static final String EVENTS = "/rydecaptain/api/partner/trips/events/(start|arrived|boarded|accept)";

  private TripRoutes() {}

  static void register() {
    StandInServer.on("POST", StandInServer.CONTROL, "/offer", r -> {
      Map<String, Object> trip = Backend.find("trips", "JobNo", r.query.get("job"));
      trip.put("state", "offered");
      Backend.insert("server_messages", "shift", trip.get("ShiftId"), "message", offer(trip));
      return Reply.ok("{}");
    });
    StandInServer.on("POST", StandInServer.CONTROL, "/pay", r -> {
      Map<String, Object> trip = Backend.find("trips", "JobNo", r.query.get("job"));
      trip.put("PaidOnline", num(trip, "PaidOnline") + Double.parseDouble(r.query.get("amount")));
      return Reply.ok("{}");
    });
    StandInServer.on("POST", StandInServer.CONTROL, "/outage", r -> {
      Backend.table("outages").removeIf(row -> r.query.get("host").equals(row.get("host")));
      if (Boolean.parseBoolean(r.query.get("on"))) Backend.insert("outages", "host", r.query.get("host"));
      return Reply.ok("{}");
    });
    StandInServer.on("POST", "cabs.fleetapi.example", EVENTS, TripRoutes::event);
    StandInServer.on("POST", "api.example", "/captain/api/partner/trips/events/odometer", TripRoutes::odometer);
    StandInServer.svc("UpdateJobStatusV2", TripRoutes::jobStatus);
    StandInServer.svc("RACTripEndV3", TripRoutes::tripEnd);
    StandInServer.svc("getTripPaymentDetails", r -> {
      Map<String, Object> trip = Backend.find("trips", "JobNo", str(r.json(), "JobNo"));
      if (trip == null || !trip.containsKey("Totalfare")) return Reply.ok(status(false, "Trip has not ended"));
      Map<String, Object> m = status(true, "Success");
      m.put("paymentDetails", payment(trip));
      return Reply.ok(m);
    });
    StandInServer.svc("CustomerRating", r -> {
      JsonObject in = r.json();
      Map<String, Object> trip = Backend.find("trips", "JobNo", str(in, "BookingId"));
      if (trip == null || !"closed".equals(trip.get("state"))) return Reply.ok(status(false, "No closed trip to rate"));
      double rating = Double.parseDouble(str(in, "Rating"));
      if (rating <= 3 && "N/A".equals(str(in, "ReasonForLowRating"))) return Reply.ok(status(false, "Select a reason"));
      trip.put("Rating", rating);
      trip.put("RatingReason", str(in, "ReasonForLowRating"));
      return Reply.ok(status(true, "Thank you for rating " + trip.get("CustomerName")));
    });
    StandInServer.svc("getDriverChatRequest", r -> {
      Map<String, Object> trip = Backend.find("trips", "JobNo", str(r.json(), "Jobno"));
      Map<String, Object> m = new LinkedHashMap<>();
      boolean open = trip != null && Arrays.asList("started", "arrived").contains(trip.get("state"));
      m.put("status", String.valueOf(open));
      m.put("response", open ? "success" : "failed");
      if (open) m.put("chatUrl", "https://" + StandInServer.PRIMARY + "/chat/" + trip.get("JobNo"));
      else m.put("responseText", "Chat is open only on the way to the pickup");
      return Reply.ok(m);
    });
    StandInServer.svc("NotBoarded", r -> {
      JsonObject in = r.json();
      Map<String, Object> trip = Backend.find("trips", "JobNo", str(in, "jobno"));
      Map<String, Object> m = new LinkedHashMap<>();
      boolean ok = trip != null && "arrived".equals(trip.get("state"));
      if (ok) {
        trip.put("state", "not_boarded");
        trip.put("NotBoardedReason", str(in, "reason"));
      }
      m.put("status", String.valueOf(ok));
      m.put("response", ok ? "Trip closed: customer not boarded" : "Only an arrived trip can be closed as not boarded");
      return Reply.ok(m);
    });
    StandInServer.on("GET", StandInServer.PRIMARY, "/DriverAppV4/DriverAppService\\.svc/stopOverDetails", r -> {
      String request = r.query.getOrDefault("requestNumber", "");
      Map<String, Object> trip = request.isEmpty() ? null : Backend.find("trips", "RequestNo", request);
      Map<String, Object> m = new LinkedHashMap<>();
      m.put("bookingreferenceid", request);
      Object stops = trip == null ? null : trip.get("stopovers");
      m.put("message", stops == null ? "No stopovers" : "Success");
      m.put("stopovers", stops == null ? new ArrayList<>() : stops);
      return Reply.ok(m);
    });
    StandInServer.on("POST", "upload-api.example", "/driver-app/api/partner/file/upload", r -> {
      if (Backend.find("outages", "host", r.host) != null) return Reply.json(503, "{\"error\":\"unavailable\"}");
      Map<String, Object> row = multipart(r);
      if (str(row, "bookingid").isEmpty() || !row.containsKey("file")) return Reply.json(400, "{\"error\":\"bookingid and file are required\"}");
      Backend.table("audit_uploads").add(row);
      return Reply.ok("{\"status\":\"success\"}");
    });
  }

  /** The job offer for a trip, as the dispatch sends it; the part after "^" is the command id. */
  static String offer(Map<String, Object> trip) {
    StringBuilder sb = new StringBuilder("$SUNRACTRIP|");
    for (String key : OFFER) sb.append(str(trip, key)).append('|');
    return sb.append("^C").append(trip.get("JobNo")).toString();
  }

  /** The trip an event or reading is about: its request number, or else the signed-in driver's current trip. */
  private static Map<String, Object> tripFor(String requestNumber, Req r) {
    if (!requestNumber.isEmpty()) return Backend.find("trips", "RequestNo", requestNumber);
    Map<String, Object> driver = Backend.find("drivers", "SSOToken", r.header("AuthenticationToken"));
    if (driver == null) return null;
    for (Map<String, Object> shift : Backend.findAll("shifts", "mobile", driver.get("mobile"))) {
      for (Map<String, Object> trip : Backend.findAll("trips", "ShiftId", shift.get("ShiftId"))) {
        int at = ORDER.indexOf(trip.get("state"));
        if (at >= 1 && at <= 5) return trip;
      }
    }
    return null;
  }

  /** Moves the trip to state `to` when it stands at one of `from` (or already at `to`). */
  private static boolean move(Map<String, Object> trip, String to, String... from) {
    Object state = trip.get("state");
    if (!to.equals(state) && !Arrays.asList(from).contains(state)) return false;
    trip.put("state", to);
    trip.putIfAbsent(to + "_at", System.currentTimeMillis());
    return true;
  }

  private static Reply event(Req r) {
    JsonObject in = r.json();
    String event = r.param(0);
    Map<String, Object> trip = tripFor(str(in, "requestNumber"), r);
    Map<String, Object> data = new LinkedHashMap<>();
    boolean ok = false;
    if (trip != null) {
      switch (event) {
        case "accept": ok = move(trip, "accepted", "offered"); break;
        case "start": ok = move(trip, "started", "offered", "accepted"); break;
        case "arrived": ok = move(trip, "arrived", "started"); break;
        default: ok = move(trip, "boarded", "arrived"); break;
      }
      if (ok) trip.put(event + "_latlon", str(in, "lat") + "," + str(in, "lng"));
      data.putAll(flags(trip));
    }
    data.put("Status", ok);
    data.put("Response", ok ? "Trip " + event : "Trip not found or not ready for " + event);
    data.put("message", ok ? "Trip " + event : trip == null ? "Trip not found" : "Trip is " + trip.get("state"));
    data.put("ForceCloseStatus", trip != null && "cancelled".equals(trip.get("state")));
    data.put("event", event);
    data.putIfAbsent("farecomponents", new ArrayList<>());
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("code", trip == null ? "404" : "200");
    m.put("error", ok ? null : data.get("message"));
    m.put("response", data);
    return Reply.ok(m);
  }

  /** What the trip screens read from an event reply. */
  private static Map<String, Object> flags(Map<String, Object> trip) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("CRN", str(trip, "CRN"));
    m.put("bookingId", str(trip, "RequestNo"));
    m.put("ChatIconShow", trip.get("ChatIconShow"));
    m.put("Firebase_trip_id", str(trip, "Firebase_trip_id"));
    m.put("Bookingtype_flag", str(trip, "bookingtype_flag"));
    m.put("show_odometer", trip.get("show_odometer"));
    m.put("show_Tripend", trip.get("show_Tripend"));
    m.put("show_fare_components", trip.get("show_fare_components"));
    m.put("farecomponents", trip.get("farecomponents"));
    return m;
  }

  private static Reply odometer(Req r) {
    JsonObject in = r.json();
    Map<String, Object> trip = tripFor(str(in, "requestnumber"), r);
    Map<String, Object> data = new LinkedHashMap<>();
    Map<String, Object> response = new LinkedHashMap<>();
    String error = null;
    if (trip == null) {
      error = "Trip not found";
    } else {
      double reading = Double.parseDouble(str(in, "reading"));
      boolean start = "START".equals(str(in, "reading_type"));
      if (!start && reading <= num(trip, "StartOdometer")) {
        error = "End odometer must be more than the pickup odometer";
      } else {
        trip.put(start ? "StartOdometer" : "EndOdometer", reading);
      }
      data.put("pickupVehicleOdometer", Backend.str(trip.get("StartOdometer")));
    }
    response.put("status", error == null ? "ok" : "failed");
    response.put("data", data);
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("code", error == null ? "200" : "400");
    m.put("error", error);
    m.put("response", response);
    return Reply.ok(m);
  }

  /** $SUNJOBSTATUS|uid|jobType|jobNo|status|...  or  $SUNTRIPSTART|uid|jobType|jobNo|5|... */
  private static Reply jobStatus(Req r) {
    String[] f = r.json().get("JobStatusCMD").getAsString().replaceAll("^\\$|\\|?\\$$", "").split("\\|");
    Map<String, Object> trip = f.length > 4 ? Backend.find("trips", "JobNo", f[3]) : null;
    if (trip == null) return Reply.ok(status(false, "Trip not found"));
    boolean ok;
    Map<String, Object> m;
    switch (f[4]) {
      case "1":
        ok = move(trip, "accepted", "offered");
        m = status(ok, ok ? "Job accepted" : "Job is " + trip.get("state"));
        m.put("ReachedPickUpScreenStatus", false);
        m.put("CancelStatus", true);
        m.put("CRN", str(trip, "CRN"));
        m.put("RatingStatus", trip.get("RatingStatus"));
        m.put("OtpVerification", trip.get("OtpVerification"));
        m.put("ChatIconShow", trip.get("ChatIconShow"));
        break;
      case "2":
        ok = move(trip, "rejected", "offered");
        m = status(ok, ok ? "Job rejected" : "Job is " + trip.get("state"));
        break;
      case "5":
        ok = move(trip, "boarded", "started", "arrived");
        m = status(ok, ok ? "Trip started by the meter" : "Trip is " + trip.get("state"));
        m.put("show_fare_components", trip.get("show_fare_components"));
        m.put("ChatIconShow", trip.get("ChatIconShow"));
        m.put("bookingtype_flag", str(trip, "bookingtype_flag"));
        m.put("RequestNo", str(trip, "RequestNo"));
        break;
      case "10":
        ok = move(trip, "closed", "ended");
        // with a payment mode the packet carries it before the device id
        if (ok && f.length > 13) trip.put("PaymentMode", f[12]);
        m = status(ok, ok ? "Trip closed" : "Trip is " + trip.get("state"));
        break;
      default:
        m = status(false, "Unknown job status " + f[4]);
    }
    m.put("ForceCloseStatus", "cancelled".equals(trip.get("state")));
    return Reply.ok(m);
  }

  /** Ends a boarded trip: distance from the odometer readings, else the booked route; time from boarding. */
  private static Reply tripEnd(Req r) {
    JsonObject in = r.json();
    String[] f = in.get("JobStatusCMD").getAsString().split("\\|");
    Map<String, Object> trip = f.length > 3 ? Backend.find("trips", "JobNo", f[3]) : null;
    if (trip == null || !move(trip, "ended", "boarded")) return Reply.ok(status(false, "No boarded trip to end"));
    double km = trip.containsKey("EndOdometer") ? num(trip, "EndOdometer") - num(trip, "StartOdometer")
        : distanceKm(str(trip, "PickupLatLon"), str(trip, "DropLatLon"));
    long minutes = ((long) num(trip, "ended_at") - (long) num(trip, "boarded_at")) / 60000;
    long extraKmFare = Math.round(Math.max(0, km - num(trip, "IncludedKm")) * num(trip, "PerKm"));
    long extraTime = Math.max(0, minutes - (long) num(trip, "IncludedMinutes"));
    long extraTimeCharges = Math.round(extraTime * num(trip, "PerMinute"));
    long charges = 0;
    if (in.has("farecomponents")) {
      for (JsonElement e : in.getAsJsonArray("farecomponents")) {
        JsonObject c = e.getAsJsonObject();
        if (c.get("isApplicable").getAsBoolean() && !c.get("isInclusive").getAsBoolean()) charges += c.get("amount").getAsLong();
      }
    }
    long base = Math.round(num(trip, "BaseFare")) + extraKmFare + extraTimeCharges;
    long sgst = Math.round(base * 0.025), cgst = sgst;
    long total = base + sgst + cgst + Math.round(num(trip, "PlatformFee")) + charges;
    SimpleDateFormat time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    String started = time.format(new Date((long) num(trip, "boarded_at")));
    String ended = time.format(new Date((long) num(trip, "ended_at")));
    trip.put("Totalfare", total);
    trip.put("ExtraCharges", charges);
    trip.put("DistanceKm", km);
    Map<String, Object> shift = Backend.find("shifts", "ShiftId", trip.get("ShiftId"));
    Backend.insert("completed_trips", "TripNo", trip.get("JobNo"), "mobile", shift == null ? null : shift.get("mobile"),
        "ServiceType", "RAC", "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((long) num(trip, "ended_at"))),
        "Amount", total, "Distance", km, "Duration", minutes);
    Map<String, Object> m = status(true, String.join("|", str(trip, "JobNo"), str(trip, "RequestNo"), "9",
        String.format("%.1f KM", km), minutes + " MIN", started, ended, str(trip, "StartOdometer"), str(trip, "EndOdometer"),
        str(trip, "BillingType"), String.valueOf(base), String.valueOf(sgst), String.valueOf(cgst), "0"));
    Map<String, Object> pay = payment(trip);
    m.put("Totalfare", total);
    m.put("OnlinePayment", pay.get("onlinePayment"));
    m.put("CashPayment", 0);
    m.put("AmountToBePaid", pay.get("amountToBeCollected"));
    m.put("Message", pay.get("Message"));
    m.put("ExtraKmFare", extraKmFare);
    m.put("ExtraCharges", charges);
    m.put("WaitingCharges", 0);
    m.put("ExtraTimeCharges", extraTimeCharges);
    m.put("ExtraTimeTravelled", String.valueOf(extraTime));
    m.put("ExtraFare", extraKmFare + extraTimeCharges + charges);
    m.put("isHourlyRental", "0");
    m.put("platform_fee", Math.round(num(trip, "PlatformFee")));
    m.put("booking_gst", sgst + cgst);
    m.put("TripStartTime", started);
    m.put("TripEndTime", ended);
    m.put("LowRatingReasons", str(trip, "LowRatingReasons"));
    return Reply.ok(m);
  }

  /** What is paid online so far (prepaid and later payments) and what is left to collect. */
  private static Map<String, Object> payment(Map<String, Object> trip) {
    long total = Math.round(num(trip, "Totalfare"));
    long online = Math.round(num(trip, "Prepaid") + num(trip, "PaidOnline"));
    long due = Math.max(0, total - online);
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("totalFare", total);
    m.put("onlinePayment", online);
    m.put("amountToBeCollected", due);
    m.put("Message", due == 0 ? "Paid online, nothing to collect" : "Collect Rs. " + due + " from the customer");
    return m;
  }

  private static double distanceKm(String from, String to) {
    String[] a = from.split(","), b = to.split(",");
    double la1 = Math.toRadians(Double.parseDouble(a[0].trim())), la2 = Math.toRadians(Double.parseDouble(b[0].trim()));
    double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(b[1].trim()) - Double.parseDouble(a[1].trim()));
    double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
    return Math.round(2 * 6371 * Math.asin(Math.sqrt(h)) * 10) / 10.0;
  }

  /** The text fields of a multipart/form-data body, and "file" with the uploaded file's size. */
  private static Map<String, Object> multipart(Req r) {
    Map<String, Object> row = new LinkedHashMap<>();
    Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(r.header("Content-Type")));
    if (!b.find()) return row;
    String body = new String(r.raw, StandardCharsets.ISO_8859_1);
    for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
      int split = part.indexOf("\r\n\r\n");
      Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(split < 0 ? "" : part.substring(0, split));
      if (!name.find()) continue;
      String value = part.substring(split + 4).replaceAll("\r\n$", "");
      row.put(name.group(3) != null ? "file" : name.group(1), name.group(3) != null ? name.group(3) + " (" + value.length() + " bytes)" : value);
    }
    return row;
  }

  private static Map<String, Object> status(boolean ok, String response) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("Status", ok);
    m.put("Response", response);
    return m;
  }

  private static double num(Map<String, Object> row, String key) {
    Object v = row.get(key);
    return v == null ? 0 : Double.parseDouble(Backend.str(v));
  }

  private static String str(Map<String, Object> row, String key) {
    Object v = row.get(key);
    return v == null ? "" : Backend.str(v);
  }

  private static String str(JsonObject in, String key) {
    return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
  }
}
