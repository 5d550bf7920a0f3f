// Stand-in backend: teachers (paramedics), from seed-teachers.json. A teacher has the fields the
// teacher list and detail read (paramedicId, realName, sex "0" woman / "1" man, age, jobtitle 0-5,
// isItemElite "0"|"1", quote in fen, hospitalName (school), satisfaction 0-5 or null, adept or null)
// and the stand-in's own: cityCode, items (the subject ids taught), lat/lng (where the teacher lives)
// and color (of the head photo it draws; "" for none).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class Teachers {
  private Teachers() {}

  static void register(Backend b) {
    // The teachers of one subject in one city, each with its distance in km from the picked place
    // (null when the call gives no place, as the staff list after an accompaniment order does);
    // isItemElite "1" keeps the elite ones, beginAge/endAge an age range, sortMark orders them
    // (1 nearest first, 2 best rated, 3 cheapest, 4 dearest; none: as seeded); pageNo/pageSize.
    b.route("paramedic/search1", c -> {
      String item = c.need("itemId");
      String city = c.need("cityCode");
      boolean placed = !c.str("locationX").isEmpty() && !c.str("locationY").isEmpty();
      double lng = placed ? coordinate(c, "locationX") : 0;
      double lat = placed ? coordinate(c, "locationY") : 0;
      boolean elite = "1".equals(c.str("isItemElite"));
      int from = c.num("beginAge", 0);
      int to = c.num("endAge", Integer.MAX_VALUE);
      List<JSONObject> rows = new ArrayList<>();
      List<double[]> keys = new ArrayList<>(); // per row: km, satisfaction, quote
      JSONArray all = b.data.seed.getJSONArray("teachers");
      for (int i = 0; i < all.length(); i++) {
        JSONObject t = all.getJSONObject(i);
        if (!city.equals(t.getString("cityCode")) || !teaches(t, item)) continue;
        if (elite && !"1".equals(t.getString("isItemElite"))) continue;
        if (t.getInt("age") < from || t.getInt("age") > to) continue;
        double km = placed ? km(lat, lng, t.getDouble("lat"), t.getDouble("lng")) : 0;
        rows.add(row(b, t).put("distance", placed ? String.format(java.util.Locale.ROOT, "%.1f", km) : JSONObject.NULL));
        keys.add(new double[] {km, t.optInt("satisfaction", 0), t.getInt("quote")});
      }
      List<Integer> at = new ArrayList<>();
      for (int i = 0; i < rows.size(); i++) at.add(i);
      switch (c.str("sortMark")) {
        case "1": at.sort(Comparator.comparingDouble(i -> keys.get(i)[0])); break;
        case "2": at.sort(Comparator.comparingDouble(i -> -keys.get(i)[1])); break;
        case "3": at.sort(Comparator.comparingDouble(i -> keys.get(i)[2])); break;
        case "4": at.sort(Comparator.comparingDouble(i -> -keys.get(i)[2])); break;
        default: break;
      }
      List<JSONObject> sorted = new ArrayList<>();
      for (int i : at) sorted.add(rows.get(i));
      return Data.page(sorted, Math.max(1, c.num("pageNo", 1)), Math.max(1, c.num("pageSize", 5)));
    });
    // One teacher's profile: the fields of a search1 row, without the distance.
    b.route("paramedic", c -> {
      JSONObject t = find(b, c.arg(0, "paramedicId"));
      if (t == null) throw new Backend.Fail(1, "该教师不存在");
      return row(b, t);
    });
  }

  /** The seeded teacher with this id, or null. */
  static JSONObject find(Backend b, String id) throws Exception {
    JSONArray all = b.data.seed.getJSONArray("teachers");
    for (int i = 0; i < all.length(); i++) {
      if (all.getJSONObject(i).getString("paramedicId").equals(id)) return all.getJSONObject(i);
    }
    return null;
  }

  /** The fields the app reads, with a head photo this server draws and serves. */
  static JSONObject row(Backend b, JSONObject t) throws Exception {
    JSONObject r = new JSONObject();
    for (String k : new String[] {"paramedicId", "realName", "sex", "age", "jobtitle", "isItemElite",
        "quote", "hospitalName", "satisfaction", "adept", "paramedicPhone"}) {
      r.put(k, t.isNull(k) ? JSONObject.NULL : t.get(k));
    }
    String color = t.optString("color");
    String head = "";
    if (!color.isEmpty()) {
      String path = "upload_images/teacher/" + t.getString("paramedicId") + ".png";
      if (!b.files.containsKey(path)) b.files.put(path, Backend.png(color, 120, 120));
      head = Backend.BASE + path;
    }
    return r.put("headImage", head);
  }

  private static boolean teaches(JSONObject t, String item) throws Exception {
    JSONArray items = t.getJSONArray("items");
    for (int i = 0; i < items.length(); i++) if (items.getString(i).equals(item)) return true;
    return false;
  }

  private static double coordinate(Backend.Call c, String field) {
    try {
      return Double.parseDouble(c.need(field));
    } catch (NumberFormatException e) {
      throw new Backend.Fail(1, "服务地址的坐标有误");
    }
  }

  /** Great-circle distance in km. */
  private static double km(double lat1, double lng1, double lat2, double lng2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLng = Math.toRadians(lng2 - lng1);
    double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    return 2 * 6371.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
  }
}
