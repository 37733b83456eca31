package com.lorralin.rydecaptain.standin;

import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.standin.StandInServer.Reply;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the driver training backend (stand-in server only), api.fleet.example:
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
 */
final class ModuleRoutes {
  private static final String FLEET = "api.fleet.example";
  private static final String TRAINING = "/captain/api/partner/training";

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

    StandInServer.on("POST", StandInServer.CONTROL, "/training/assign", r -> {
      if (Backend.find("training_modules", "trainingId", r.query.get("trainingId")) == null) return Reply.text(404, "");
      Backend.insert("training_assignments", "userId", r.query.get("driver"), "trainingId", r.query.get("trainingId"));
      return Reply.ok("{}");
    });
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
