package com.lorralin.rydecaptain.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.standin.StandInServer.Reply;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Stand-in for the Firebase services the app's Firebase stand-ins (stubs/java/com/google/firebase)
 * call, on the real REST paths:
 * <ul>
 *   <li>firebaseremoteconfig.googleapis.com: {@code firebase:fetch} answers table remote_config
 *       ({@code key}, {@code value}).
 *   <li>identitytoolkit.googleapis.com: {@code accounts:signInWithCustomToken} accepts only a token
 *       in table firebase_tokens ({@code token}, {@code uid}), where the app's backend route
 *       (auth/fb_refresh_token) puts each token it issues.
 *   <li>firestore.googleapis.com: {@code documents:commit} stores each document as a row of the
 *       table named after its collection ({@code _id} = document id, then the fields).
 *   <li>firebasestorage.googleapis.com: uploads into table storage_objects; metadata and
 *       {@code alt=media} downloads (with the object's download token).
 *   <li>app-measurement.com: events into table analytics_events.
 *   <li>fcm.googleapis.com: registration tokens (table fcm_tokens), {@code messages:send} for
 *       tests and runs (table fcm_messages), and the device's collection of its pending messages.
 * </ul>
 */
final class FirebaseRoutes {
  private FirebaseRoutes() {}

  static void register() {
    StandInServer.on("POST", "firebaseremoteconfig.googleapis.com",
        "/v1/projects/[^/]+/namespaces/firebase:fetch", r -> {
          Map<String, Object> entries = new LinkedHashMap<>();
          for (Map<String, Object> row : rows("remote_config")) entries.put(Backend.str(row.get("key")), Backend.str(row.get("value")));
          // The real fetch can also answer NO_CHANGE or EMPTY_CONFIG. Here every fetch gives all
          // rows with state UPDATE, or NO_TEMPLATE when the table is empty.
          return Reply.ok(Map.of("entries", entries, "state", entries.isEmpty() ? "NO_TEMPLATE" : "UPDATE"));
        });

    StandInServer.on("POST", "identitytoolkit.googleapis.com", "/v1/accounts:signInWithCustomToken", r -> {
      Map<String, Object> issued = Backend.find("firebase_tokens", "token", string(r.json(), "token"));
      if (issued == null) return error(400, "INVALID_CUSTOM_TOKEN");
      // Both tokens are random UUIDs, not the signed JWT id token the real API returns.
      return Reply.ok(Map.of("idToken", UUID.randomUUID().toString(), "refreshToken", UUID.randomUUID().toString(),
          "expiresIn", "3600", "localId", Objects.toString(Backend.str(issued.get("uid")), ""), "isNewUser", false));
    });

    StandInServer.on("POST", "firestore.googleapis.com", "/v1/projects/[^/]+/databases/[^/]+/documents:commit", r -> {
      List<Map<String, Object>> results = new ArrayList<>();
      for (JsonElement w : r.json().getAsJsonArray("writes")) {
        // Only the update of each write is read, and each one replaces its whole row in turn. The
        // real commit also takes delete and transform writes, honours updateMask and applies all
        // writes atomically.
        JsonObject update = w.getAsJsonObject().getAsJsonObject("update");
        String[] path = update.get("name").getAsString().split("/documents/", 2)[1].split("/");
        if (path.length % 2 != 0) return error(400, "INVALID_ARGUMENT: not a document path");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("_id", path[path.length - 1]);
        row.putAll(fields(update.getAsJsonObject("fields")));
        List<Map<String, Object>> table = Backend.table(path[path.length - 2]);
        synchronized (table) {
          table.removeIf(old -> row.get("_id").equals(old.get("_id")));
          table.add(row);
        }
        results.add(Map.of("updateTime", Instant.now().toString()));
      }
      return Reply.ok(Map.of("writeResults", results, "commitTime", Instant.now().toString()));
    });

    // The whole request body is kept as the object's data, whereas the real endpoint also takes
    // multipart uploads.
    StandInServer.on("POST", "firebasestorage.googleapis.com", "/v0/b/([^/]+)/o", r -> {
      String name = r.query.get("name");
      if (name == null || name.isEmpty()) return error(400, "object name missing");
      Map<String, Object> row = new LinkedHashMap<>();
      row.put("bucket", r.param(0));
      row.put("name", name);
      row.put("contentType", r.headers.getOrDefault("content-type", "application/octet-stream"));
      row.put("size", String.valueOf(r.raw.length));
      row.put("downloadTokens", UUID.randomUUID().toString());
      row.put("data", Base64.getEncoder().encodeToString(r.raw));
      List<Map<String, Object>> table = Backend.table("storage_objects");
      synchronized (table) {
        table.removeIf(old -> r.param(0).equals(old.get("bucket")) && name.equals(old.get("name")));
        table.add(row);
      }
      return Reply.ok(metadata(row));
    });
    StandInServer.on("GET", "firebasestorage.googleapis.com", "/v0/b/([^/]+)/o/([^/]+)", r -> {
      String name = URLDecoder.decode(r.param(1), StandardCharsets.UTF_8);
      Map<String, Object> row = null;
      for (Map<String, Object> o : Backend.findAll("storage_objects", "name", name)) {
        if (r.param(0).equals(o.get("bucket"))) row = o;
      }
      if (row == null) return error(404, "Not Found");
      if (!"media".equals(r.query.get("alt"))) return Reply.ok(metadata(row));
      if (!row.get("downloadTokens").equals(r.query.get("token"))) return error(403, "Permission denied");
      return new Reply(200, Base64.getDecoder().decode((String) row.get("data")), (String) row.get("contentType"));
    });

    StandInServer.on("POST", "app-measurement.com", "/a", r -> {
      JsonObject event = r.json();
      Backend.insert("analytics_events", "app_instance_id", string(event, "app_instance_id"),
          "name", string(event, "name"), "params", StandInServer.GSON.fromJson(event.get("params"), Map.class),
          "timestamp_millis", event.has("timestamp_millis") ? event.get("timestamp_millis").getAsLong() : null);
      return new Reply(204, new byte[0], "text/plain");
    });

    StandInServer.on("POST", "fcm.googleapis.com", "/v1/projects/[^/]+/registrations", r -> {
      String installation = string(r.json(), "installation_id");
      if (installation == null) return error(400, "installation_id missing");
      Map<String, Object> row = Backend.find("fcm_tokens", "installation_id", installation);
      if (row == null) row = Backend.insert("fcm_tokens", "installation_id", installation, "token", UUID.randomUUID().toString());
      return Reply.ok(Map.of("token", row.get("token")));
    });
    StandInServer.on("POST", "fcm.googleapis.com", "/v1/projects/([^/]+)/messages:send", r -> {
      JsonObject message = r.json().getAsJsonObject("message");
      String token = message == null ? null : string(message, "token");
      // The real send also takes topic and condition targets and needs an OAuth token. Here only a
      // token from fcm_tokens is accepted.
      if (token == null || Backend.find("fcm_tokens", "token", token) == null) return error(404, "UNREGISTERED");
      String id = UUID.randomUUID().toString();
      Backend.insert("fcm_messages", "id", id, "token", token, "delivered", false,
          "message", StandInServer.GSON.fromJson(message, Map.class));
      return Reply.ok(Map.of("name", "projects/" + r.param(0) + "/messages/" + id));
    });
    StandInServer.on("GET", "fcm.googleapis.com", "/v1/projects/[^/]+/registrations/([^/]+)/messages", r -> {
      List<Object> pending = new ArrayList<>();
      List<Map<String, Object>> table = Backend.table("fcm_messages");
      synchronized (table) {
        for (Map<String, Object> row : table) {
          if (!r.param(0).equals(row.get("token")) || Boolean.TRUE.equals(row.get("delivered"))) continue;
          row.put("delivered", true);
          pending.add(row.get("message"));
        }
      }
      return Reply.ok(Map.of("messages", pending));
    });
  }

  private static List<Map<String, Object>> rows(String table) {
    List<Map<String, Object>> rows = Backend.table(table);
    synchronized (rows) {
      return new ArrayList<>(rows);
    }
  }

  private static String string(JsonObject o, String key) {
    JsonElement e = o.get(key);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private static Reply error(int code, String message) {
    return Reply.json(code, Map.of("error", Map.of("code", code, "message", message)));
  }

  private static Map<String, Object> metadata(Map<String, Object> row) {
    Map<String, Object> m = new LinkedHashMap<>(row);
    m.remove("data");
    return m;
  }

  /** Firestore's typed values ({"stringValue": ...}) as plain values. */
  private static Map<String, Object> fields(JsonObject fields) {
    Map<String, Object> out = new LinkedHashMap<>();
    if (fields != null) fields.entrySet().forEach(e -> out.put(e.getKey(), value(e.getValue().getAsJsonObject())));
    return out;
  }

  private static Object value(JsonObject typed) {
    if (typed.has("stringValue")) return typed.get("stringValue").getAsString();
    if (typed.has("integerValue")) return Long.parseLong(typed.get("integerValue").getAsString());
    if (typed.has("doubleValue")) return typed.get("doubleValue").getAsDouble();
    if (typed.has("booleanValue")) return typed.get("booleanValue").getAsBoolean();
    if (typed.has("mapValue")) return fields(typed.getAsJsonObject("mapValue").getAsJsonObject("fields"));
    if (typed.has("arrayValue")) {
      List<Object> list = new ArrayList<>();
      JsonArray values = typed.getAsJsonObject("arrayValue").getAsJsonArray("values");
      if (values != null) values.forEach(v -> list.add(value(v.getAsJsonObject())));
      return list;
    }
    // Null, timestamp, bytes, reference and geo-point values become null here, unlike in
    // Firestore.
    return null;
  }
}
