package com.lorralin.rydecaptain.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorralin.rydecaptain.standin.StandInServer.Reply;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the backends of live tracking and logging (stand-in server only):
 * <ul>
 *   <li>the tracker backend (remote config rb_tracker_base_url): {@code get_trip_device_node}
 *       checks the request's signature as the service does (HmacSHA256, keyed with the tracking
 *       library's secret, over the verb, the X-Timestamp, the path with its query and the
 *       X-Session-Token; the timestamp no older than five minutes), then hands out the trip's
 *       publisher node (table tracker_nodes), the Firestore document the device writes its fixes
 *       to (the Firestore stand-in keeps it in the table named after its collection);
 *   <li>the MRI log endpoint (the app's log config): each network log of a posted array goes to
 *       table mri_logs, each event of a "UX Events" envelope to table ux_events;
 *   <li>the mail server of the failure e-mails: {@link SmtpStandIn}.
 * </ul>
 */
final class TrackingRoutes {
  static final String TRACKER = "tracker-api.example";
  static final String MRI = "mri-logs.example";
  private static final String SECRET = "LOB_SECRET_PLACEHOLDER";
  private static final String NODE_PATH = "/rbtracker/client/api/trip/get_trip_device_node";

  private TrackingRoutes() {}

  static void register() {
    StandInServer.on("GET", TRACKER, NODE_PATH, r -> {
      String trip = r.query.get("trip_id");
      String time = r.header("X-Timestamp");
      String token = r.header("X-Session-Token");
      boolean fresh = time != null && time.matches("\\d{1,18}")
          && Math.abs(System.currentTimeMillis() - Long.parseLong(time)) < 5 * 60 * 1000;
      if (trip == null || token == null || !fresh
          || !sign("GET\n\n\n" + time + "\n" + NODE_PATH + "?trip_id=" + trip + "\n" + token).equals(r.header("Authorization"))) {
        return Reply.json(401, Map.of("status", "FAILED",
            "error", Map.of("code", "UNAUTHORIZED", "description", "signature missing, wrong or stale")));
      }
      Map<String, Object> node = Backend.find("tracker_nodes", "trip_id", trip);
      if (node == null) node = Backend.insert("tracker_nodes", "trip_id", trip, "col_name", "trip_locations", "doc_name", trip);
      return Reply.ok(Map.of("status", "SUCCESS",
          "sync_node", Map.of("col_name", node.get("col_name"), "doc_name", node.get("doc_name"))));
    });

    StandInServer.on("POST", MRI, "/api/v1/logs", r -> {
      if (!"true".equals(r.header("logApi"))) return Reply.json(400, Map.of("status", "FAILED"));
      int count = 0;
      for (JsonElement item : JsonParser.parseString(r.body).getAsJsonArray()) {
        JsonObject o = item.getAsJsonObject();
        if (o.has("Type") && "UX Events".equals(o.get("Type").getAsString())) {
          for (JsonElement event : o.getAsJsonArray("Payload")) {
            Backend.insert("ux_events", "mri_id", string(o, "MriId"), "event", StandInServer.GSON.fromJson(event, Map.class));
            count++;
          }
        } else {
          Backend.insert("mri_logs", "session", r.header("MriSessionId"),
              "log", StandInServer.GSON.fromJson(o.get("Payload"), Map.class));
          count++;
        }
      }
      return Reply.ok(Map.of("status", "SUCCESS", "stored", count));
    });
  }

  private static String sign(String message) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
    return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
  }

  private static String string(JsonObject o, String key) {
    return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
  }
}
