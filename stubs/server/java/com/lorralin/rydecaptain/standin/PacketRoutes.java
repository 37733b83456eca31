package com.lorralin.rydecaptain.standin;

import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.standin.StandInServer.Reply;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the driver backend's packet channel and dispatch (stand-in server only). The app's
 * packet queue posts each "$...|$" packet to its DriverAppService.svc service
 * (GPRSService/TrackingController); every packet is kept in table {@code packets} (service, packet,
 * shift). Server messages for a driver wait in table {@code server_messages} until the device's
 * next polling packet ($SUNPOLL, which carries its shift id) collects one in the reply's Response;
 * a message ending "^&lt;id&gt;" is marked acked when the device's $SUNSERVERRES for that id arrives.
 * EMSJobReject declines an EMS offer that was delivered to the shift or made by GetTripDetails.
 * Home's ongoing-trip card (InventoryBased_tripDetails) and My Jobs (MyShifts: upcoming from table
 * {@code trips}, completed from {@code completed_trips}) list the driver's RAC trips; My Jobs also
 * lists the EMS and planned trips of the driver's shifts ({@code ems_trips}) and finished street
 * jobs ({@code street_jobs}).
 * GetTripDetails offers a booked trip of the shift as dispatch does (TripRoutes.offer, or
 * EmsRoutes.offer for an assigned EMS or planned trip). Control path
 * {@code POST queue?shift=<ShiftId>} with the message as body queues one (a job offer, a bid, a
 * close-trip command, ...).
 */
final class PacketRoutes {
  private static final String[] SERVICES = {
    "PollingProcess", "UpdateBidResponse", "FireBaseAppRegistration", "DriverAppUploadImages",
    "DriverAppUploadImagesV2", "DiscountingLogs", "UpdateMobileJobDispatcherStatus",
    "GeneralService", "DriverappSendAlerts",
  }; // UpdateEmployeeStatus: EmsRoutes (its reply carries the employee's logout OTP)

  private PacketRoutes() {}

  static void register() {
    for (String service : SERVICES) {
      StandInServer.svc(service, r -> {
        JsonObject in = r.json();
        String key = in.keySet().stream().filter(k -> !k.equals("ShiftID")).findFirst().orElse("");
        String packet = key.isEmpty() ? "" : in.get(key).getAsString();
        String shift = in.has("ShiftID") ? in.get("ShiftID").getAsString() : pollingShift(packet);
        Backend.insert("packets", "service", service, "packet", packet, "shift", shift);
        if (packet.startsWith("$SUNSERVERRES|")) ack(packet.split("\\|")[1]);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Status", true);
        m.put("Response", service.equals("PollingProcess") ? nextMessage(shift) : "Success");
        return Reply.ok(m);
      });
    }
    // $SUNEMSTRIPREJECT|uid|tripId|lat|lon|mobile|datetime|shiftId|imei|$
    StandInServer.svc("EMSJobReject", r -> {
      String[] f = r.json().get("DriverJobRejectCMD").getAsString().split("\\|");
      Map<String, Object> offer = f.length > 7 ? delivered(f[7], f[2]) : null;
      if (offer != null) offer.put("rejected", true);
      Map<String, Object> m = new LinkedHashMap<>();
      m.put("Status", offer != null);
      m.put("Response", offer != null ? "Trip " + f[2] + " rejected" : "No offer of this trip to reject");
      return Reply.ok(m);
    });
    // $SUNTRIPDETAILS|uid|mobile|datetime|tripType|tripTime|jobNo|jobType|shiftId|imei|$; an EMS
    // or planned trip (jobType) is offered as EMS dispatch offers it (EmsRoutes.offer)
    StandInServer.svc("GetTripDetails", r -> {
      String[] f = r.json().get("TripDetailsCMD").getAsString().split("\\|");
      boolean ems = f.length > 8 && (f[7].equals("EMS") || f[7].equals("PlannedTrip"));
      Map<String, Object> trip = f.length > 8 ? Backend.find(ems ? "ems_trips" : "trips", ems ? "TripCode" : "JobNo", f[6]) : null;
      Map<String, Object> m = new LinkedHashMap<>();
      boolean ok = trip != null && f[8].equals(Backend.str(trip.get("ShiftId"))) && (ems ? "assigned".equals(trip.get("status"))
          : "booked".equals(trip.get("state")) || "offered".equals(trip.get("state")));
      m.put("Status", ok);
      String offer = ok ? (ems ? EmsRoutes.offer(f[6]) : TripRoutes.offer(trip)) : "Trip details not available";
      m.put("Response", offer);
      if (!ok) return Reply.ok(m);
      // an EMS offer is recorded as a delivered one, so that EMSJobReject finds it
      if (ems) Backend.insert("server_messages", "shift", f[8], "message", offer, "delivered", true);
      else trip.put("state", "offered");
      for (String key : new String[] {"bookingtype_flag", "RequestNo", "CRN", "show_odometer", "show_fare_components"}) {
        if (trip.get(key) != null) m.put(key, trip.get(key));
      }
      m.put("get_fare_components", trip.getOrDefault("farecomponents", List.of()));
      return Reply.ok(m);
    });
    StandInServer.svc("InventoryBased_tripDetails", r -> {
      List<Map<String, Object>> data = new ArrayList<>();
      for (Map<String, Object> trip : booked(r.json().get("drivermobileno").getAsString())) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("PickupTime", pickup(trip).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        card.put("trips", "upcoming");
        card.put("PickupAddress", trip.get("PickupLocation"));
        card.put("DropOffAddress", trip.get("DropLocation"));
        card.put("jobno", trip.get("JobNo"));
        card.put("jobtype", "RAC");
        card.put("TypeOfTrip", trip.get("TripType"));
        card.put("isHourlyRental", false);
        card.put("packageDetails", "");
        data.add(card);
      }
      Map<String, Object> m = new LinkedHashMap<>();
      m.put("Success", true);
      m.put("data", data);
      return Reply.ok(m);
    });
    // $SUNSHIFTDETAILS|uid|mobile|mobile|datetime|lat|lon|speed|gps|shiftId|imei|$; a RAC row is
    // tripType~pickupTime~jobNo~RAC~customer~pickupPlace~status(2 done)~pickedUp~dropped~fare~minutes~km
    StandInServer.svc("MyShifts", r -> {
      String mobile = r.json().get("MyShiftsCMD").getAsString().split("\\|")[2];
      StringBuilder rows = new StringBuilder();
      for (Map<String, Object> t : booked(mobile)) {
        rows.append(String.join("~", str(t, "TripType"), str(t, "PickupTime"), str(t, "JobNo"), "RAC", str(t, "CustomerName"),
            str(t, "PickupLocation"), "0", "-", "-", "-", "-", "-")).append(';');
      }
      for (Map<String, Object> t : Backend.findAll("completed_trips", "mobile", mobile)) {
        if (!"RAC".equals(t.get("ServiceType"))) continue;
        LocalDateTime end = MoneyRoutes.date(t);
        DateTimeFormatter at = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        rows.append(String.join("~", "RAC", end.format(at), str(t, "TripNo"), "RAC", "-", "-", "2",
            end.minusMinutes(Long.parseLong(str(t, "Duration"))).format(at), end.format(at),
            str(t, "Amount"), str(t, "Duration") + " MIN", str(t, "Distance") + " KM")).append(';');
      }
      // EMS and planned rows: shiftType~shiftTime/startTime~tripCode~status(2 done)~jobType; a
      // finished street job: jobNo~TAXI~-~-~-~-~-~-~pickedUp~dropped~fare~minutes~km
      Map<String, StringBuilder> other = new LinkedHashMap<>();
      for (String type : new String[] {"EMS", "PlannedTrip", "TAXI"}) other.put(type, new StringBuilder());
      for (Map<String, Object> shift : Backend.findAll("shifts", "mobile", mobile)) {
        for (Map<String, Object> t : Backend.findAll("ems_trips", "ShiftId", shift.get("ShiftId"))) {
          String status = "completed".equals(t.get("status")) || "closed".equals(t.get("status")) ? "2" : "started".equals(t.get("status")) ? "1" : "0";
          other.get(str(t, "JobType")).append(String.join("~", str(t, "ShiftType"), str(t, "ShiftTime") + "/" + str(t, "StartTime"),
              str(t, "TripCode"), status, str(t, "JobType"))).append(';');
        }
        for (Map<String, Object> j : Backend.findAll("street_jobs", "ShiftId", shift.get("ShiftId"))) {
          if (!"ended".equals(j.get("status"))) continue;
          DateTimeFormatter at = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
          long minutes = Duration.between(LocalDateTime.parse(str(j, "PickupTime"), at), LocalDateTime.parse(str(j, "DropTime"), at)).toMinutes();
          other.get("TAXI").append(String.join("~", str(j, "JobNo"), "TAXI", "-", "-", "-", "-", "-", "-", str(j, "PickupTime"),
              str(j, "DropTime"), str(j, "TripFare"), minutes + " MIN", str(j, "TotalKm") + " KM")).append(';');
        }
      }
      Map<String, Object> m = new LinkedHashMap<>();
      m.put("Status", true);
      other.forEach((type, typeRows) -> m.put(type, typeRows.length() == 0 ? "Trip unavailable" : type + "|" + typeRows));
      m.put("RAC", rows.length() == 0 ? "Trip unavailable" : "RAC|" + rows);
      return Reply.ok(m);
    });
    StandInServer.on("POST", StandInServer.CONTROL, "/queue", r -> {
      Backend.insert("server_messages", "shift", r.query.get("shift"), "message", r.body, "delivered", false);
      return Reply.ok("{}");
    });
  }

  /** $SUNPOLL|uid|lat|lon|...|shiftId|firmware|imei|$: the shift is third from the end. */
  static String pollingShift(String packet) {
    String[] f = packet.replaceAll("^\\$|\\|?\\$$", "").split("\\|");
    return f.length >= 3 && f[0].equals("SUNPOLL") ? f[f.length - 3] : null;
  }

  private static String nextMessage(String shift) {
    for (Map<String, Object> m : Backend.findAll("server_messages", "shift", shift)) {
      if (Boolean.TRUE.equals(m.get("delivered"))) continue;
      m.put("delivered", true);
      return (String) m.get("message");
    }
    return "";
  }

  /** The driver's booked RAC trips (on any of the driver's shifts), earliest pickup first. */
  private static List<Map<String, Object>> booked(String mobile) {
    List<Map<String, Object>> trips = new ArrayList<>();
    for (Map<String, Object> shift : Backend.findAll("shifts", "mobile", mobile)) {
      for (Map<String, Object> t : Backend.findAll("trips", "ShiftId", shift.get("ShiftId"))) {
        if ("booked".equals(t.get("state"))) trips.add(t);
      }
    }
    trips.sort(Comparator.comparing(PacketRoutes::pickup));
    return trips;
  }

  private static LocalDateTime pickup(Map<String, Object> trip) {
    return LocalDateTime.parse(str(trip, "PickupTime"), DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm"));
  }

  private static String str(Map<String, Object> row, String key) {
    Object v = row.get(key);
    return v == null ? "" : Backend.str(v);
  }

  private static void ack(String id) {
    List<Map<String, Object>> rows = Backend.table("server_messages");
    synchronized (rows) {
      for (Map<String, Object> m : rows) if (String.valueOf(m.get("message")).endsWith("^" + id)) m.put("acked", true);
    }
  }

  /** The offer of a trip (its id in field 2) delivered to the shift, or null. */
  private static Map<String, Object> delivered(String shift, String trip) {
    for (Map<String, Object> m : Backend.findAll("server_messages", "shift", shift)) {
      String[] f = String.valueOf(m.get("message")).split("\\|");
      if (Boolean.TRUE.equals(m.get("delivered")) && f.length > 2 && f[2].equals(trip)) return m;
    }
    return null;
  }
}
