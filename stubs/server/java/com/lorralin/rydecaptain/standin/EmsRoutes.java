package com.lorralin.rydecaptain.standin;

import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.standin.StandInServer.Reply;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the EMS side of the driver backend, the street job, the driver's address and the
 * services they call (stand-in server only). Trips are rows of table ems_trips (TripCode, JobType
 * EMS or PlannedTrip, status assigned/started/completed, the flags the start reply carries), their
 * employees rows of ems_employees (EmpId, TripCode, Status 0 waiting, 1 boarded, 2 dropped, -1 no
 * show; an empty TripCode is the pool an employee is added from). Packets are found by their
 * values, since the app's packets leave out empty fields. Also served: the distance service and
 * the reverse geocoder (maps.google.com), which compute from their input. Control paths:
 * {@code emsoffer?trip=} gives the offer message ($SUNEMSTRIPDETAILS or $SUNEMSPLANNEDTRIPDETAILS)
 * a trip's driver gets; {@code POST emscommand?cmd=&trip=&emp=} makes a control-room change and
 * gives the command for the trip screen.
 */
final class EmsRoutes {
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  private static int uid = 100;

  private EmsRoutes() {}

  static void register() {
    StandInServer.on("GET", StandInServer.CONTROL, "/emsoffer", r -> Reply.text(200, offer(r.query.get("trip"))));
    StandInServer.on("POST", StandInServer.CONTROL, "/emscommand", r -> Reply.text(200, command(r.query.get("cmd"), r.query.get("trip"), r.query.get("emp"))));
    // $SUNEMSTRIPSTART|uid|mobile|trip|...: the start reply carries the trip's settings
    StandInServer.svc("PlannedTripStartDetails", r -> {
      Map<String, Object> trip = trip(fields(r.json().get("PlannedTripStartCMD").getAsString()));
      Map<String, Object> d = new LinkedHashMap<>();
      d.put("Status", trip != null && "assigned".equals(trip.get("status")));
      if (trip == null || !(Boolean) d.get("Status")) {
        d.put("Response", trip == null ? "Trip not found" : "Trip is already " + trip.get("status"));
      } else {
        trip.put("status", "started");
        for (String k : new String[] {"LoginOtpStatus", "LogoutOtpStatus", "SignatureStatus", "TollStatus", "GeofenceDetails",
            "GeofenceStatus", "ShowReachedLocation", "EmpFeedbackRequired", "FeedBackList", "ReachedLocationDuration"}) {
          d.put(k, trip.get(k));
        }
        d.put("Response", "Trip Started");
      }
      return Reply.ok(Map.of("data", List.of(d)));
    });
    // $SUNEMPLOGIN / $SUNEMPLOGOUT / $SUNEMPSTATUS (no show) |uid|lat|lon|trip|mobile|emp|...
    StandInServer.svc("UpdateEmployeeStatus", r -> {
      String packet = r.json().get("EmpStatusCMD").getAsString();
      Backend.insert("packets", "service", "UpdateEmployeeStatus", "packet", packet, "shift", null);
      String[] f = fields(packet);
      Map<String, Object> emp = employee(f);
      String from = f[0].equals("SUNEMPLOGOUT") ? "1" : "0";
      String to = f[0].equals("SUNEMPLOGIN") ? "1" : f[0].equals("SUNEMPLOGOUT") ? "2" : "-1";
      // a packet sent again (the app's queue resends) finds its change made
      if (emp == null || !from.equals(emp.get("Status")) && !to.equals(emp.get("Status"))) {
        return Reply.ok(result(false, emp == null ? "Employee not on this trip" : "Employee status is already updated"));
      }
      if (to.equals("1") && !to.equals(emp.get("Status"))) emp.put("LogoutOtp", String.format("%04d", RANDOM.nextInt(10000)));
      emp.put("Status", to);
      Map<String, Object> m = result(true, "Employee status updated");
      m.put("EmpId", emp.get("EmpId"));
      m.put("LogoutOtp", emp.getOrDefault("LogoutOtp", emp.get("EmpCode")));
      return Reply.ok(m);
    });
    StandInServer.svc("UpdateEmployeeReachedTime", r -> employeeTime(r.json(), "EmpLocationReachedTime"));
    StandInServer.svc("UpdateEmployeeSetLocationStatus", r -> employeeTime(r.json(), "EmpLocationLeavingTime"));
    StandInServer.svc("DriverAppNotification", r -> {
      JsonObject in = r.json();
      Map<String, Object> emp = onTrip(in.get("TripCode").getAsString(), in.get("EmpId").getAsString());
      if (emp == null) return Reply.ok(result(false, "Employee not found on this trip"));
      Backend.insert("ems_notifications", "EmpId", emp.get("EmpId"), "TripCode", emp.get("TripCode"), "EmpCode", in.get("EmpCode").getAsString());
      return Reply.ok(result(true, "Verification request sent to " + emp.get("Name")));
    });
    StandInServer.svc("ConnectCallMasking", r -> {
      JsonObject in = r.json();
      Map<String, Object> emp = null;
      for (Map<String, Object> e : Backend.findAll("ems_employees", "TripCode", in.get("TripId").getAsString())) {
        if (e.get("Mobile").equals(in.get("DestinationNumber").getAsString())) emp = e;
      }
      if (emp == null) return Reply.ok(result(false, "Number is not on this trip"));
      Backend.insert("masked_calls", "from", in.get("SourceNumber").getAsString(), "to", emp.get("Mobile"), "TripId", emp.get("TripCode"));
      return Reply.ok(result(true, "Connecting your call to " + emp.get("Name")));
    });
    // $SUNADDNEWEMP|uid|mobile|trip|shifttype|shifttime|emp|...: an employee from the pool joins
    StandInServer.svc("TripAddNewEmployee", r -> {
      String[] f = fields(r.json().get("AddNewEmpCMD").getAsString());
      Map<String, Object> trip = trip(f);
      if (trip == null || "completed".equals(trip.get("status"))) return Reply.ok(result(false, "Trip is Force Closed"));
      for (Map<String, Object> e : Backend.table("ems_employees")) {
        if (!List.of(f).contains(Backend.str(e.get("EmpId"))) && !List.of(f).contains(Backend.str(e.get("EmpCode")))) continue;
        if (!"".equals(e.get("TripCode"))) return Reply.ok(result(false, "Employee is already on a trip"));
        e.put("TripCode", trip.get("TripCode"));
        return Reply.ok(result(true, "$SUNEMSADDNEWEMP|" + (++uid) + "|" + trip.get("TripCode") + "|" + record(e) + "|"));
      }
      return Reply.ok(result(false, "Employee not found"));
    });
    StandInServer.svc("Alerts", r -> {
      JsonObject in = r.json();
      Backend.insert("alerts", "packet", in.get("AlertCMD").getAsString(), "shift", in.get("ShiftID").getAsString());
      return Reply.ok(result(true, "SOS alert sent to the control room"));
    });
    // $SUNTRIPEND|uid|mobile|trip|start|end|noshow|login|logout|cancel|...|extras|shift|imei|$
    StandInServer.svc("TripEndDetails", r -> {
      String packet = r.json().get("TripEndCMD").getAsString();
      Map<String, Object> trip = trip(fields(packet));
      if (trip == null || !started(trip)) {
        return Reply.ok(result(false, trip == null ? "Trip not found" : "Trip is " + trip.get("status")));
      }
      trip.put("status", "completed");
      trip.put("EndPacket", packet);
      String[] f = fields(packet);
      int at = List.of(f).indexOf(trip.get("TripCode"));
      double km;
      try {
        km = Double.parseDouble(f[at + 12]);
      } catch (RuntimeException e) {
        km = 0;
      }
      completed(trip.get("ShiftId"), trip.get("TripCode"), "EMS", f[at + 2], km * Double.parseDouble(Backend.str(trip.get("PerKm"))), km, f[at + 1]);
      return Reply.ok(result(true, "Trip Closed"));
    });

    StandInServer.on("GET", "www.distance-service.example", "/GetDistanceDuration/GetLocation\\.aspx", r -> {
      double m = metres(r.query.get("Lat"), r.query.get("Lon"), r.query.get("EndLat"), r.query.get("EndLon"));
      return Reply.text(200, Math.round(m) + "|" + Math.round(m / (25 / 3.6)));
    });
    // The real Geocoding API requires a key and answers REQUEST_DENIED without one; this stub
    // ignores any key and the other query parameters. It answers only from table places, giving
    // the nearest row within 2000 metres as one result that holds just formatted_address. The real
    // service gives several results, each with address components, geometry and a place id.
    StandInServer.on("GET", "maps.google.com", "/maps/api/geocode/json", r -> {
      String[] at = r.query.get("latlng").split(",");
      Map<String, Object> near = null;
      for (Map<String, Object> p : Backend.table("places")) {
        if (metres(at[0], at[1], Backend.str(p.get("lat")), Backend.str(p.get("lon"))) < 2000
            && (near == null || metres(at[0], at[1], Backend.str(p.get("lat")), Backend.str(p.get("lon")))
                < metres(at[0], at[1], Backend.str(near.get("lat")), Backend.str(near.get("lon"))))) near = p;
      }
      return Reply.ok(near == null ? Map.of("results", List.of(), "status", "ZERO_RESULTS")
          : Map.of("results", List.of(Map.of("formatted_address", near.get("address"))), "status", "OK"));
    });

    StandInServer.svc("StreetJobCustomerDetails", r -> {
      JsonObject in = r.json();
      Map<String, Object> job = Backend.find("street_jobs", "JobNo", in.get("Jobno").getAsString());
      if (job == null) return Reply.ok(result(false, "Street job not found"));
      job.put("CustomerNo", in.get("Customerno").getAsString());
      return Reply.ok(result(true, "Customer details updated"));
    });
    // $SUNSTTRIPEND|uid|jobno|pickuptime|pickuplat|pickuplon|pickuploc|odometer|droptime|droplat|droplon|...
    StandInServer.svc("StreetJobTripend", r -> {
      String[] f = fields(r.json().get("cmd").getAsString());
      Map<String, Object> job = f.length > 10 ? Backend.find("street_jobs", "JobNo", f[2]) : null;
      if (job == null || !"started".equals(job.get("status"))) return Reply.ok(result(false, "Street job is not running"));
      double km = metres(f[4], f[5], f[9], f[10]) / 1000;
      long fare = Math.round(Double.parseDouble(Backend.str(job.get("BaseFare"))) + km * Double.parseDouble(Backend.str(job.get("PerKm"))));
      job.put("status", "ended");
      Map<String, Object> m = result(true, "Trip Ended");
      m.put("TotalKm", String.format(Locale.ENGLISH, "%.2f", km));
      m.put("TripFare", String.valueOf(fare));
      job.put("TotalKm", m.get("TotalKm"));
      job.put("TripFare", m.get("TripFare"));
      job.put("PickupTime", f[3]);
      job.put("DropTime", f[8]);
      completed(job.get("ShiftId"), job.get("JobNo"), "TAXI", f[8], fare, km, f[3]);
      return Reply.ok(m);
    });
    // $STTRIPFINISH|uid|jobno|paymentmode|datetime|odometer|shift|imei|$
    StandInServer.svc("UpdatePaymentStatus", r -> {
      String[] f = fields(r.json().get("cmd").getAsString());
      Map<String, Object> job = f.length > 6 ? Backend.find("street_jobs", "JobNo", f[2]) : null;
      if (job == null || !f[6].equals(Backend.str(job.get("ShiftId")))) return Reply.ok(result(false, "Street job not found on this shift"));
      job.put("PaymentMode", f[3]);
      return Reply.ok(result(true, "Street job " + f[2] + " paid by " + f[3]));
    });
    // $SUNSETDRIVERLOC|uid|mobile|vendor|N/A|datetime|lat|lon|address|firmware|shift|imei|$
    StandInServer.svc("SetDriverAddress", r -> {
      List<String> f = List.of(fields(r.json().get("Cmd").getAsString()));
      int at = f.indexOf("N/A");
      Map<String, Object> driver = null;
      for (String v : f) {
        Map<String, Object> shift = Backend.find("shifts", "ShiftId", v);
        if (shift != null) driver = Backend.find("drivers", "mobile", shift.get("mobile"));
      }
      if (driver == null || at < 0 || f.size() <= at + 4) return Reply.ok(result(false, "Driver not found"));
      driver.put("DriverAddress", f.get(at + 4));
      driver.put("AddressLatLon", f.get(at + 2) + "," + f.get(at + 3));
      return Reply.ok(result(true, "Address Updated Successfully"));
    });
  }

  /** The offer a trip's driver gets: trip record, then the employees (13 "~" fields each). */
  static String offer(String code) {
    Map<String, Object> t = Backend.find("ems_trips", "TripCode", code);
    StringBuilder emps = new StringBuilder();
    for (Map<String, Object> e : Backend.findAll("ems_employees", "TripCode", code)) emps.append(emps.length() > 0 ? ";" : "").append(record(e));
    String head = "PlannedTrip".equals(t.get("JobType")) ? "$SUNEMSPLANNEDTRIPDETAILS" : "$SUNEMSTRIPDETAILS";
    return head + "|" + (++uid) + "|" + code + "|" + t.get("ShiftType") + "/" + t.get("Facility") + "|" + t.get("ShiftTime") + "/"
        + t.get("StartTime") + "|" + emps + "|" + t.get("ShowReject") + "|" + t.get("Security") + "|" + Backend.str(t.get("SeatingCapacity"))
        + "|" + t.get("SpecialNeed") + "|^" + (++uid);
  }

  /**
   * A change the control room makes to a trip, and the command that tells the driver's screen:
   * EMPLOGIN, EMPLOGOUT, EMPNOSHOW, EMPCANCEL and ADDNEWEMP for an employee, CLOSETRIP.
   */
  static String command(String cmd, String trip, String empId) {
    Map<String, Object> e = Backend.find("ems_employees", "EmpId", empId);
    String ack = "|^" + (++uid);
    switch (cmd) {
      case "ADDNEWEMP":
        e.put("TripCode", trip);
        return "$SUNEMSADDNEWEMP|" + (++uid) + "|" + trip + "|" + record(e) + ack;
      case "CLOSETRIP":
        Backend.find("ems_trips", "TripCode", trip).put("status", "closed");
        return "$SUNEMSCLOSETRIP|" + (++uid) + "|" + trip + "|Trip Closed|Closed by the control room" + ack;
      case "EMPNOSHOW":
        e.put("Status", "-1");
        return "$SUNEMSEMPNOSHOW|" + trip + "|" + (++uid) + "|" + empId + ack;
      default:
        e.put("Status", Map.of("EMPLOGIN", "1", "EMPLOGOUT", "2", "EMPCANCEL", "-2").get(cmd));
        return "$SUNEMS" + cmd + "|" + (++uid) + "|" + trip + "|" + empId + ack;
    }
  }

  private static String record(Map<String, Object> e) {
    StringBuilder s = new StringBuilder();
    for (String k : new String[] {"EmpId", "Name", "Address", "Program", "Lat", "Lon", "Gender", "Seq", "Status", "PickupTime", "Mobile", "EmpCode", "DeviceToken"}) {
      s.append(s.length() > 0 ? "~" : "").append(Backend.str(e.get(k)));
    }
    return s.toString();
  }

  /** A finished trip, for the driver's earnings (table completed_trips, as MoneyRoutes reads it). */
  private static void completed(Object shiftId, Object no, String type, String end, double amount, double km, String start) {
    Map<String, Object> shift = Backend.find("shifts", "ShiftId", shiftId);
    long minutes;
    try {
      minutes = Duration.between(LocalDateTime.parse(start, TIME), LocalDateTime.parse(end, TIME)).toMinutes();
    } catch (RuntimeException e) {
      minutes = 0;
    }
    Backend.insert("completed_trips", "TripNo", no, "mobile", shift == null ? null : shift.get("mobile"), "ServiceType", type,
        "date", end, "Amount", Math.round(amount), "Distance", Math.round(km * 100) / 100.0, "Duration", minutes);
  }

  /** A packet's values: "$A|b|c|$" gives [A, b, c]. */
  static String[] fields(String packet) {
    return packet.replaceAll("^\\$|\\|?\\$$", "").split("\\|");
  }

  private static Map<String, Object> trip(String[] f) {
    for (String v : f) {
      Map<String, Object> t = Backend.find("ems_trips", "TripCode", v);
      if (t != null) return t;
    }
    return null;
  }

  /** Started by the start request, or (EMS trips) by the SUNEMSTRIPSTART packet. */
  private static boolean started(Map<String, Object> trip) {
    for (Map<String, Object> p : Backend.findAll("packets", "service", "GeneralService")) {
      String[] f = fields(String.valueOf(p.get("packet")));
      if (f[0].equals("SUNEMSTRIPSTART") && List.of(f).contains(trip.get("TripCode")) && "assigned".equals(trip.get("status"))) trip.put("status", "started");
    }
    return "started".equals(trip.get("status"));
  }

  private static Map<String, Object> employee(String[] f) {
    Map<String, Object> trip = trip(f);
    for (String v : f) {
      Map<String, Object> e = trip == null ? null : onTrip(Backend.str(trip.get("TripCode")), v);
      if (e != null) return e;
    }
    return null;
  }

  private static Map<String, Object> onTrip(String trip, String empId) {
    Map<String, Object> e = Backend.find("ems_employees", "EmpId", empId);
    return e != null && trip.equals(e.get("TripCode")) ? e : null;
  }

  private static Reply employeeTime(JsonObject in, String key) {
    Map<String, Object> emp = onTrip(in.get("TripCode").getAsString(), in.get("EmployeeID").getAsString());
    if (emp == null) return Reply.ok(result(false, "Employee not on this trip"));
    emp.put(key, in.get(key).getAsString());
    return Reply.ok(result(true, "Updated"));
  }

  private static Map<String, Object> result(boolean status, String response) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("Status", status);
    m.put("Response", response);
    return m;
  }

  /** Great-circle distance in metres between two points given as text. */
  static double metres(String lat1, String lon1, String lat2, String lon2) {
    double p1 = Math.toRadians(Double.parseDouble(lat1));
    double p2 = Math.toRadians(Double.parseDouble(lat2));
    double dp = p2 - p1;
    double dl = Math.toRadians(Double.parseDouble(lon2) - Double.parseDouble(lon1));
    double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
    return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }
}
