// Stand-in backend: hospitals for escort orders. The districts of each open city ("areas": cityCode
// to a list of {areaCode, areaName}) and the hospitals ("hospitals": hospitalId, hospitalName,
// hospitalLevel "二级"/"三级", hospitalRank, hospitalAddress, cityCode, areaCode) are
// seed-hospitals.json's. The consumables text of a service item is its "consumable" (seed-orders.json).
package backend;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class Hospitals {
  private Hospitals() {}

  static final String[] FIELDS = {"hospitalId", "hospitalName", "hospitalLevel", "hospitalAddress", "hospitalRank"};

  static void register(Backend b) {
    // The hospitals of a city, a page at a time, narrowed by district, grade and a part of the name.
    b.route("basic/getHospitalList", c -> {
      String city = c.need("cityCode");
      String area = c.str("areaCode");
      String level = c.str("hospitalLevel");
      String name = c.str("hospitalName");
      List<JSONObject> rows = new ArrayList<>();
      JSONArray all = b.data.seed.getJSONArray("hospitals");
      for (int i = 0; i < all.length(); i++) {
        JSONObject h = all.getJSONObject(i);
        if (!h.getString("cityCode").equals(city)) continue;
        if (!area.isEmpty() && !h.getString("areaCode").equals(area)) continue;
        if (!level.isEmpty() && !h.getString("hospitalLevel").equals(level)) continue;
        if (!h.getString("hospitalName").contains(name)) continue;
        JSONObject row = new JSONObject();
        for (String k : FIELDS) row.put(k, h.getString(k));
        rows.add(row);
      }
      return Data.page(rows, c.num("pageNo", 1), c.num("pageSize", 10));
    });
    // GET getAreaList/{cityCode}: the districts of an open city.
    b.route("basic/getAreaList", c -> {
      JSONArray areas = b.data.seed.getJSONObject("areas").optJSONArray(c.arg(0, "cityCode"));
      if (areas == null) throw new Backend.Fail(1, "该城市未开通");
      return Backend.copy(areas);
    });
    // GET queryConsumable/{itemId}: what the family pays for themselves on that service.
    b.route("serviceItem/queryConsumable", c -> Orders.item(b, c.arg(0, "itemId")).getString("consumable"));
  }
}
