// Stand-in backend's in-memory state: the seed data (seed.json) and the records the calls create.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Data {
  /** seed.json and seed-*.json as read: banners, adverts, open cities, pages and the other fixed lists. */
  public JSONObject seed;
  /** Tables of records by id, each a JSON object with the fields the app reads. */
  public final Map<String, Map<String, JSONObject>> tables = new LinkedHashMap<>();
  private long nextId;

  void reset() throws Exception {
    seed = new JSONObject(Backend.resource("seed.json"));
    // Each area keeps its own seed file; their keys join seed.json's.
    for (String area : new String[] {"users", "orders", "rewards", "teachers", "hospitals"}) {
      JSONObject more = new JSONObject(Backend.resource("seed-" + area + ".json"));
      for (java.util.Iterator<String> k = more.keys(); k.hasNext(); ) {
        String key = k.next();
        seed.put(key, more.get(key));
      }
    }
    tables.clear();
    // The seeded accounts (seed-users.json: a ground-staff user).
    JSONArray users = seed.getJSONArray("users");
    for (int i = 0; i < users.length(); i++) table("users").put(users.getJSONObject(i).getString("userId"), users.getJSONObject(i));
    nextId = 1000;
  }

  public synchronized String newId() { return String.valueOf(++nextId); }

  public Map<String, JSONObject> table(String name) {
    return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
  }

  /** The rows of a table whose field equals value, oldest first. */
  public List<JSONObject> where(String table, String field, String value) {
    List<JSONObject> out = new ArrayList<>();
    for (JSONObject o : table(table).values()) {
      if (value.equals(o.optString(field))) out.add(o);
    }
    return out;
  }

  public JSONArray list(String seedKey) throws Exception { return Backend.copy(seed.getJSONArray(seedKey)); }

  /** Rows pageNo (from 1) of pageSize, as a JSON array. */
  public static JSONArray page(List<JSONObject> rows, int pageNo, int pageSize) {
    JSONArray out = new JSONArray();
    int from = Math.max(0, (pageNo - 1) * pageSize);
    for (int i = from; i < rows.size() && i < from + pageSize; i++) out.put(rows.get(i));
    return out;
  }
}
