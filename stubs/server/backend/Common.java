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
    // Admin: a user's order as the orders area keeps it ({"orderId","userId","orderStatus"}, more fields kept).
    b.route("stub/order/add", c -> {
      JSONObject o = new JSONObject(c.body.toString()).put("userId", c.need("userId")).put("orderStatus", c.num("orderStatus", 0));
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
