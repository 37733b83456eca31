package com.lorralin.rydecaptain.standin;

import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in backends' state (stand-in server only): named tables of rows, loaded from
 * stubs/server/seed.json (drivers, vehicles, vendors, trips, ...) and changed by the app's
 * requests. {@link #reset()} reloads the seed. Rows are plain maps; numbers from the seed are
 * doubles (Gson), so compare through {@link #str}.
 */
public final class Backend {
  private static final Map<String, List<Map<String, Object>>> TABLES = new ConcurrentHashMap<>();

  private Backend() {}

  static synchronized void reset() {
    Path seed = Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json"));
    Map<String, List<Map<String, Object>>> data = Map.of();
    if (Files.exists(seed)) {
      try (Reader r = new InputStreamReader(Files.newInputStream(seed), StandardCharsets.UTF_8)) {
        data = StandInServer.GSON.fromJson(r, new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
      } catch (IOException e) {
        throw new IllegalStateException("seed " + seed, e);
      }
    }
    // each table is swapped whole: a request meanwhile reads the old rows or the new ones, never none
    data.forEach((k, v) -> TABLES.put(k, new ArrayList<>(v)));
    TABLES.keySet().retainAll(data.keySet());
  }

  /** The rows of a table (created empty on first use); synchronize on it to change it. */
  public static List<Map<String, Object>> table(String name) {
    return TABLES.computeIfAbsent(name, k -> new ArrayList<>());
  }

  /** The first row whose column equals value (compared as text), or null. */
  public static Map<String, Object> find(String table, String column, Object value) {
    List<Map<String, Object>> rows = table(table);
    synchronized (rows) {
      for (Map<String, Object> row : rows) {
        if (Objects.equals(str(row.get(column)), str(value))) return row;
      }
    }
    return null;
  }

  /** All rows whose column equals value (compared as text). */
  public static List<Map<String, Object>> findAll(String table, String column, Object value) {
    List<Map<String, Object>> out = new ArrayList<>();
    List<Map<String, Object>> rows = table(table);
    synchronized (rows) {
      for (Map<String, Object> row : rows) {
        if (Objects.equals(str(row.get(column)), str(value))) out.add(row);
      }
    }
    return out;
  }

  /** Adds a row built from key, value pairs and returns it. */
  public static Map<String, Object> insert(String table, Object... kv) {
    Map<String, Object> row = new LinkedHashMap<>();
    for (int i = 0; i + 1 < kv.length; i += 2) row.put(String.valueOf(kv[i]), kv[i + 1]);
    List<Map<String, Object>> rows = table(table);
    synchronized (rows) {
      rows.add(row);
    }
    return row;
  }

  /** Text of a value; whole doubles lose their ".0" (seed numbers arrive as doubles). */
  public static String str(Object v) {
    if (v == null) return null;
    if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
    return String.valueOf(v);
  }
}
