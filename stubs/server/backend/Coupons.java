// Stand-in backend: coupons. A coupon is a row of the "coupons" table: id, phoneNumber, code (the
// exchange code it came from), couponName, couponType (0 off above meetAmount, 1 and 2 a fixed amount
// off, 3 the whole bill), discountAmount and meetAmount (fen), discountRate, useRange (itemId, "" for
// every item), useRangeName, useArea (cityCode, "" for every city), useAreaName, useStartDate and
// useOverDate (yyyy-MM-dd), used (0|1). The exchange codes and their batches are seed-rewards.json's
// "couponCodes".
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public final class Coupons {
  private Coupons() {}

  static final String[] FIELDS = {"id", "couponName", "useRange", "useRangeName", "useArea", "useAreaName",
      "discountAmount", "meetAmount", "status", "useStartDate", "useOverDate", "couponType", "discountRate"};

  static void register(Backend b) {
    // The user's coupons by status: 0 usable (unused, not past useOverDate), 2 expired (unused, past it).
    // With meetAmount (the order's amount, fen) only those usable for that item, city and amount.
    b.route("userCoupon/myCoupon", c -> {
      String phone = c.need("phoneNumber");
      int status = c.num("status", 0);
      int meet = c.num("meetAmount", 0);
      List<JSONObject> rows = new ArrayList<>();
      for (JSONObject o : b.data.where("coupons", "phoneNumber", phone)) {
        if (o.getInt("used") == 1 || status(o) != status) continue;
        if (meet > 0 && !fits(o, c.str("useRange"), c.str("useArea"), meet)) continue;
        JSONObject row = new JSONObject();
        for (String k : FIELDS) row.put(k, k.equals("status") ? status : o.get(k));
        rows.add(row);
      }
      java.util.Collections.reverse(rows);  // newest first
      return Data.page(rows, c.num("pageNo", 1), c.num("pageSize", 5));
    });
    // A seeded code gives its batch's coupon once per phone, while the batch is open.
    b.route("userCoupon/exchange", c -> {
      String phone = c.need("phoneNumber");
      String code = c.str("exchangeCode").toUpperCase();
      if (code.isEmpty()) throw new Backend.Fail(1, "请输入兑换码");
      JSONObject batch = b.data.seed.getJSONObject("couponCodes").optJSONObject(code);
      if (batch == null) throw new Backend.Fail(2, "兑换码不存在");
      if (LocalDate.parse(batch.getString("closeDate")).isBefore(LocalDate.now())) {
        throw new Backend.Fail(3, "兑换码已过期");
      }
      for (JSONObject o : b.data.where("coupons", "phoneNumber", phone)) {
        if (code.equals(o.getString("code"))) throw new Backend.Fail(4, "该兑换码已兑换过");
      }
      return give(b, phone, code, batch.getInt("validDays"));
    });
    // Admin: gives a user a coupon of a code's batch that ends validDays from today (negative: expired).
    b.route("stub/coupon/give", c -> {
      String code = c.need("exchangeCode");
      JSONObject batch = b.data.seed.getJSONObject("couponCodes").getJSONObject(code);
      return give(b, c.need("phoneNumber"), code, c.num("validDays", batch.getInt("validDays")));
    });
  }

  static JSONObject give(Backend b, String phone, String code, int validDays) throws Exception {
    JSONObject batch = b.data.seed.getJSONObject("couponCodes").getJSONObject(code);
    LocalDate over = LocalDate.now().plusDays(validDays);
    LocalDate start = validDays < 0 ? over.minusDays(30) : LocalDate.now();
    JSONObject o = new JSONObject(batch.toString());
    o.remove("closeDate");
    o.remove("validDays");
    o.put("id", b.data.newId()).put("phoneNumber", phone).put("code", code).put("used", 0)
        .put("useStartDate", start.toString()).put("useOverDate", over.toString());
    b.data.table("coupons").put(o.getString("id"), o);
    return o;
  }

  static int status(JSONObject o) throws Exception {
    return LocalDate.parse(o.getString("useOverDate")).isBefore(LocalDate.now()) ? 2 : 0;
  }

  static boolean fits(JSONObject o, String itemId, String cityCode, int amount) throws Exception {
    String range = o.getString("useRange");
    String area = o.getString("useArea");
    return (range.isEmpty() || range.equals(itemId)) && (area.isEmpty() || area.equals(cityCode))
        && amount >= o.getInt("meetAmount");
  }

  /**
   * For an order that uses a coupon: the coupon of that id, usable by that phone for the item, city and
   * amount (fen), marked used; a refusal otherwise. Returns the coupon (discountAmount in fen).
   */
  public static JSONObject use(Backend b, String couponId, String phone, String itemId, String cityCode,
      int amount) throws Exception {
    JSONObject o = b.data.table("coupons").get(couponId);
    if (o == null || !o.getString("phoneNumber").equals(phone) || o.getInt("used") == 1 || status(o) != 0
        || !fits(o, itemId, cityCode, amount)) {
      throw new Backend.Fail(7, "优惠券不可用");
    }
    o.put("used", 1);
    return o;
  }
}
