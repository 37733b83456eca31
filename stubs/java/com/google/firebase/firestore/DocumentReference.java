/*
 * Stand-in for a Cloud Firestore document reference (com.google.firebase:firebase-firestore, not
 * served by any registry): set() writes the document to the stand-in server through the REST
 * commit call, with Firestore's typed values.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInBackend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

public class DocumentReference {
    private static final String DATABASE = "projects/" + StandInBackend.PROJECT + "/databases/(default)";
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    /** Replaces the whole document with the given fields. */
    public Task<Void> set(Map<String, Object> data) {
        return StandInBackend.send("POST",
                "https://firestore.googleapis.com/v1/" + DATABASE + "/documents:commit", StandInBackend.JSON,
                () -> {
                    JSONObject update = new JSONObject().put("name", DATABASE + "/documents/" + path)
                            .put("fields", fields(data));
                    return new JSONObject().put("writes", new JSONArray().put(new JSONObject().put("update", update)))
                            .toString().getBytes(StandardCharsets.UTF_8);
                },
                body -> null);
    }

    private static JSONObject fields(Map<?, ?> map) throws JSONException {
        JSONObject fields = new JSONObject();
        for (Map.Entry<?, ?> e : map.entrySet()) fields.put(String.valueOf(e.getKey()), value(e.getValue()));
        return fields;
    }

    private static JSONObject value(Object v) throws JSONException {
        JSONObject typed = new JSONObject();
        if (v == null) return typed.put("nullValue", JSONObject.NULL);
        if (v instanceof Boolean) return typed.put("booleanValue", v);
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return typed.put("integerValue", String.valueOf(v));
        }
        if (v instanceof Number) return typed.put("doubleValue", ((Number) v).doubleValue());
        if (v instanceof Map) return typed.put("mapValue", new JSONObject().put("fields", fields((Map<?, ?>) v)));
        if (v instanceof Collection) {
            JSONArray values = new JSONArray();
            for (Object item : (Collection<?>) v) values.put(value(item));
            return typed.put("arrayValue", new JSONObject().put("values", values));
        }
        // Any other type, such as a Date or a custom object, is stored as its String.valueOf text.
        // The real SDK stores dates as timestamps and custom objects as maps of their properties.
        return typed.put("stringValue", String.valueOf(v));
    }
}
