package com.lorralin.rydecaptain.standin;

import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.standin.StandInServer.Reply;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the driver backend's packet channel (stand-in server only). The app's packet queue
 * posts each "$...|$" packet to its DriverAppService.svc service (GPRSService/TrackingController);
 * every packet is kept in table {@code packets} (service, packet, shift). Server messages for a
 * driver wait in table {@code server_messages} until the device's next polling packet
 * ($SUNPOLL, which carries its shift id) collects one in the reply's Response. Control path
 * {@code POST queue?shift=<ShiftId>} with the message as body queues one (a job offer, a close-trip
 * command, ...).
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
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Status", true);
        m.put("Response", service.equals("PollingProcess") ? nextMessage(shift) : "Success");
        return Reply.ok(m);
      });
    }
    StandInServer.on("POST", StandInServer.CONTROL, "/queue", r -> {
      Backend.insert("server_messages", "shift", r.query.get("shift"), "message", r.body);
      return Reply.ok("{}");
    });
  }

  /** $SUNPOLL|uid|lat|lon|...|shiftId|firmware|imei|$: the shift is third from the end. */
  static String pollingShift(String packet) {
    String[] f = packet.replaceAll("^\\$|\\|?\\$$", "").split("\\|");
    return f.length >= 3 && f[0].equals("SUNPOLL") ? f[f.length - 3] : null;
  }

  private static String nextMessage(String shift) {
    List<Map<String, Object>> queued = Backend.findAll("server_messages", "shift", shift);
    if (queued.isEmpty()) return "";
    Backend.table("server_messages").remove(queued.get(0));
    return (String) queued.get(0).get("message");
  }
}
