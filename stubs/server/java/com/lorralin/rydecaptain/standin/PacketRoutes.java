package com.lorralin.rydecaptain.standin;

import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.standin.StandInServer.Reply;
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
 * EMSJobReject declines an EMS offer that was delivered to the shift. Control path
 * {@code POST queue?shift=<ShiftId>} with the message as body queues one (a job offer, a bid, a
 * close-trip command, ...).
 */
final class PacketRoutes {
  private static final String[] SERVICES = {
    "PollingProcess", "UpdateBidResponse", "FireBaseAppRegistration", "DriverAppUploadImages",
    "DriverAppUploadImagesV2", "DiscountingLogs", "UpdateMobileJobDispatcherStatus",
    "UpdateEmployeeStatus", "GeneralService", "DriverappSendAlerts",
  };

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
