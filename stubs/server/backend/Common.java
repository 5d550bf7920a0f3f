// Stand-in backend: the shared lists (banners and ads, open cities) and the admin calls.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class Common {
  private Common() {}

  static void register(Backend b) {
    // Banners and splash ads, with images the stand-in serves.
    b.route("common/queryBannerAll", c -> {
      JSONObject r = new JSONObject();
      r.put("bannerList", images(b, b.data.list("banners"), "banner"));
      r.put("advertList", images(b, b.data.list("adverts"), "advert"));
      return r;
    });
    b.route("opencity/list", c -> b.data.list("cities"));

    // Admin: back to the seed data.
    b.route("stub/reset", c -> { b.reset(); return null; });
    // Admin: the platform publishes splash ads ({"adverts":[...]}, items as in seed.json).
    b.route("stub/adverts", c -> { b.data.seed.put("adverts", c.body.getJSONArray("adverts")); return null; });
    // Admin: gives a user an order ({"orderId","userId","orderStatus"}), made as the app's order call
    // makes one; the fields left out are those of a 作文辅导 order at 人民广场 tomorrow at 09:00.
    b.route("stub/order/add", c -> {
      JSONObject sent = new JSONObject().put("itemId", "9").put("orderType", "1").put("fullName", "小明").put("age", "10")
          .put("sex", "1").put("phoneNumber", Users.user(b, c.need("userId")).getString("userAccount"))
          .put("address", "人民广场").put("houseNumber", "").put("locationX", "121.4737").put("locationY", "31.2304")
          .put("serviceDate", Orders.now(24).substring(0, 10)).put("beginTime", "09:00").put("cityCode", "310100");
      for (java.util.Iterator<String> k = c.body.keys(); k.hasNext(); ) {
        String key = k.next();
        sent.put(key, c.body.get(key));
      }
      String made = Orders.create(b, new Backend.Call(new String[0],
          sent.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), "application/json")).getString("orderId");
      JSONObject o = b.data.table("orders").remove(made).put("orderId", c.need("orderId")).put("orderStatus", c.num("orderStatus", 0));
      b.data.table("orders").put(c.need("orderId"), o);
      return o;
    });
  }

  /** Gives each item an imageUrl on this server, drawn in the item's colour. */
  private static JSONArray images(Backend b, JSONArray items, String kind) throws Exception {
    for (int i = 0; i < items.length(); i++) {
      JSONObject o = items.getJSONObject(i);
      String path = "upload_images/" + kind + "/" + o.getString("bannerNumber") + ".png";
      if (!b.files.containsKey(path)) b.files.put(path, Backend.png(o.optString("color", "#90CAF9"), 720, 300));
      o.put("imageUrl", Backend.BASE + path);
      o.remove("color");
    }
    return items;
  }
}
