// Stand-in backend: orders: teachers, service items, prices, orders and their status rules.
// The service items ("items": itemId, itemName, price in fen, consumable) are seed-orders.json's;
// the teachers are those of Teachers.java (seed-teachers.json).
//
// An order is a row of the "orders" table, keyed by orderId; all values are strings unless noted:
//   orderId, userId, orderStatus (int: 0 waiting for a teacher, 1 a teacher answered / to pay, 2 paid,
//     3 in service, 4 done, 5 evaluated, -10 cancelled while waiting, -11 cancelled after the answer,
//     -3 refund applied, -5/-9 refunded; the app's labels for the others are in OrderFragment),
//   orderType ("1" home tutoring, "0" hospital escort), orderMode ("1" a chosen teacher, "0" open),
//   itemId, itemName, consumable (the item's), fullName, age, sex ("0" girl / "1" boy), phoneNumber,
//   address, houseNumber, locationX, locationY (orderType "1"); hospitalName, hospitalId ("0");
//   serviceDate and serviceDateStr (yyyy-MM-dd), beginTime (HH:mm), cityCode, patientSituation,
//   medicalHistory, needField, doctorAdvice (uploaded photo URL, "" for none), grabFlag,
//   isAllowToGrab ("1" other teachers may take it when the chosen one does not answer),
//   paramedicId (absent until a teacher is chosen or answers), couponId ("" for none),
//   orderMoney, discountAmount, actuallyPayMoney (int fen; actuallyPayMoney = orderMoney less the
//   coupon, never below 0), createDate and expirationDate (yyyy-MM-dd HH:mm:ss; the answer is due
//   4 hours after creation), cancelDate, payDate (yyyy-MM-dd HH:mm:ss, "" until then).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Orders {
  private Orders() {}

  static final String TIME = "yyyy-MM-dd HH:mm:ss";
  /** A user may cancel this many orders a calendar month (the app's cancel prompt says so). */
  static final int CANCELS_A_MONTH = 3;

  static void register(Backend b) {
    // "0" when the user has an order waiting for a teacher or for payment, else "1".
    b.route("order/isExistStaffOrder", c -> {
      return new JSONObject().put("isExistStaffOrder", untreated(b, c.need("userId")) == null ? "1" : "0");
    });
    // The price of an item, for an open order or for a chosen teacher, and the user's usable coupons.
    b.route("order/confirmUserOrderInfo", c -> {
      JSONObject u = Users.user(b, c.need("userId"));
      JSONObject item = item(b, c.need("itemId"));
      int money = price(b, item, c.str("paramedicId"));
      int coupons = 0;
      for (JSONObject o : b.data.where("coupons", "phoneNumber", u.getString("userAccount"))) {
        if (o.getInt("used") == 0 && Coupons.status(o) == 0 && Coupons.fits(o, item.getString("itemId"), c.str("cityCode"), money)) coupons++;
      }
      return new JSONObject().put("totalCoupon", String.valueOf(coupons)).put("orderMoney", money)
          .put("ordinaryPriceQuote", item.getInt("price")).put("ordinaryPrice", String.valueOf(item.getInt("price")));
    });
    // The extra fields an item asks for on the order form: none of the seeded items asks for any.
    b.route("itemNeedField", c -> {
      item(b, c.arg(0, "itemId"));
      return new JSONArray();
    });
    b.route("order/createOrder1", c -> create(b, c));
    // The one-page escort form's order (its own fields; hospitalId from the chosen hospital).
    b.route("order/createOrder", c -> create(b, c));
    // The untreated order (0 or 1), else the user's other orders, a page of them, newest first.
    b.route("order/queryOrderStaff2", c -> {
      String userId = Users.user(b, c.need("userId")).getString("userId");
      JSONObject open = untreated(b, userId);
      if (open != null) return new JSONObject().put("isExistUntreated", "1").put("orderInfo", view(b, open, true));
      List<JSONObject> rows = new ArrayList<>();
      for (JSONObject o : b.data.where("orders", "userId", userId)) rows.add(0, view(b, o, false));
      JSONArray page = Data.page(rows, c.num("pageNo", 1), c.num("pageSize", 5));
      return new JSONObject().put("isExistUntreated", "0").put("orderInfo", page);
    });
    b.route("order/queryUserOrderDetail", c -> view(b, order(b, c.need("orderId")), true));
    // Waiting (0) or answered (1) orders can be cancelled, CANCELS_A_MONTH a month; a coupon comes back.
    b.route("order/userCancelOrder1", c -> {
      JSONObject o = order(b, c.need("orderId"));
      int s = o.getInt("orderStatus");
      if (s != 0 && s != 1) throw new Backend.Fail(2, "该订单不能取消");
      String month = new SimpleDateFormat("yyyy-MM").format(new Date());
      int cancels = 0;
      for (JSONObject mine : b.data.where("orders", "userId", o.getString("userId"))) {
        if (mine.optString("cancelDate").startsWith(month)) cancels++;
      }
      if (cancels >= CANCELS_A_MONTH) throw new Backend.Fail(3, "本月取消订单次数已用完");
      o.put("orderStatus", s == 0 ? -10 : -11).put("cancelDate", now(0));
      JSONObject coupon = b.data.table("coupons").get(o.getString("couponId"));
      if (coupon != null) coupon.put("used", 0);
      return null;
    });
    // What an answered order costs, and after payment what was paid.
    b.route("order/queryPayOrderInfo", c -> {
      JSONObject o = order(b, c.need("orderId"));
      int s = o.getInt("orderStatus");
      if (s == 0) throw new Backend.Fail(2, "订单尚未被接单");
      if (s == -10 || s == -11) throw new Backend.Fail(3, "订单已取消");
      JSONObject r = new JSONObject();
      for (String k : new String[] {"orderId", "serviceDate", "beginTime", "orderType", "itemName", "orderMoney", "actuallyPayMoney"}) {
        r.put(k, String.valueOf(o.get(k)));
      }
      return o.getString("orderType").equals("0") ? r.put("hospitalName", o.getString("hospitalName"))
          : r.put("address", address(o));
    });
    // Admin: the other side moves an order ({"orderId","orderStatus"}; a teacher's answer, status 1,
    // takes "paramedicId" or keeps the chosen teacher; status 2 is the platform marking it paid).
    b.route("stub/order/status", c -> {
      JSONObject o = order(b, c.need("orderId"));
      int to = c.num("orderStatus", o.getInt("orderStatus"));
      if (to == 1) {
        String staff = c.str("paramedicId").isEmpty() ? o.optString("paramedicId") : c.str("paramedicId");
        if (teacher(b, staff) == null) throw new Backend.Fail(2, "没有这个教师");
        o.put("paramedicId", staff);
      }
      if (to == 2) o.put("payDate", now(0));
      o.put("orderStatus", to);
      return o;
    });
  }

  /** createOrder1 and createOrder: checks, price (never the app's), coupon, status 0. */
  static JSONObject create(Backend b, Backend.Call c) throws Exception {
    JSONObject u = Users.user(b, c.need("userId"));
    JSONObject item = item(b, c.need("itemId"));
    String type = c.str("orderType").equals("0") ? "0" : "1";
    for (String k : new String[] {"fullName", "age", "phoneNumber", "serviceDate", "beginTime"}) c.need(k);
    if (!c.str("phoneNumber").matches("1\\d{10}")) throw new Backend.Fail(2, "手机号码格式不正确");
    if (type.equals("1")) c.need("address");
    else c.need("hospitalName");
    String staff = c.str("paramedicId");
    if (!staff.isEmpty() && teacher(b, staff) == null) throw new Backend.Fail(3, "没有这个教师");
    int money = price(b, item, staff);
    int discount = 0;
    String couponId = c.str("couponId");
    if (!couponId.isEmpty()) {
      JSONObject coupon = Coupons.use(b, couponId, u.getString("userAccount"), item.getString("itemId"), c.str("cityCode"), money);
      discount = coupon.getInt("couponType") == 3 ? money : coupon.getInt("discountAmount");
    }
    String id = b.data.newId();
    JSONObject o = new JSONObject().put("orderId", id).put("userId", u.getString("userId")).put("orderStatus", 0)
        .put("orderType", type).put("orderMode", staff.isEmpty() ? "0" : "1")
        .put("itemId", item.getString("itemId")).put("itemName", item.getString("itemName"))
        .put("consumable", item.getString("consumable"));
    for (String k : new String[] {"fullName", "age", "sex", "phoneNumber", "address", "houseNumber", "locationX",
        "locationY", "hospitalName", "hospitalId", "serviceDate", "beginTime", "cityCode", "patientSituation",
        "medicalHistory", "needField", "doctorAdvice", "grabFlag", "isAllowToGrab"}) {
      o.put(k, c.str(k));
    }
    o.put("serviceDateStr", c.str("serviceDateStr").isEmpty() ? c.str("serviceDate") : c.str("serviceDateStr"));
    if (!staff.isEmpty()) o.put("paramedicId", staff);
    o.put("couponId", couponId).put("orderMoney", money).put("discountAmount", discount)
        .put("actuallyPayMoney", Math.max(0, money - discount))
        .put("createDate", now(0)).put("expirationDate", now(4)).put("cancelDate", "").put("payDate", "");
    b.data.table("orders").put(id, o);
    return new JSONObject().put("orderId", id);
  }

  /** The newest order of the user that waits for a teacher (0) or for payment (1), or null. */
  static JSONObject untreated(Backend b, String userId) throws Exception {
    JSONObject found = null;
    for (JSONObject o : b.data.where("orders", "userId", userId)) {
      int s = o.getInt("orderStatus");
      if (s == 0 || s == 1) found = o;
    }
    return found;
  }

  /**
   * An order as the app reads it: every stored field (a tutoring order's address followed by its
   * house number), orderStatus as a string. In full, with its
   * teacher's fields when one is chosen or answered (staffList as an object, and the detail's flat
   * fields), and no paramedicId key when there is none; in a list row paramedicId is "" then.
   */
  static JSONObject view(Backend b, JSONObject o, boolean full) throws Exception {
    JSONObject v = new JSONObject(o.toString());
    v.put("orderStatus", String.valueOf(o.getInt("orderStatus")));
    if (!o.optString("orderType").equals("0")) v.put("address", address(o));
    if (o.optString("doctorAdvice").isEmpty()) v.remove("doctorAdvice"); // no advice photo: no link
    JSONObject t = teacher(b, o.optString("paramedicId"));
    if (!full) return v.put("paramedicId", o.optString("paramedicId"));
    v.put("fieldAndValue", new JSONArray());
    if (t == null) {
      v.remove("paramedicId");
      return v;
    }
    v.put("staffList", t);
    v.put("paramedicSex", t.get("sex")).put("paramedicAge", t.get("age")).put("realName", t.get("realName"))
        .put("jobtitle", t.get("jobtitle")).put("headImage", t.get("headImage")).put("adept", t.get("adept"))
        .put("satisfaction", t.get("satisfaction")).put("paramedicPhone", t.get("paramedicPhone"))
        .put("quote", t.get("quote")).put("pHospitalName", t.get("hospitalName"));
    return v;
  }

  /** A tutoring order's address as the app shows it: the place followed by the house number. */
  static String address(JSONObject o) {
    return o.optString("address") + o.optString("houseNumber");
  }

  static JSONObject order(Backend b, String orderId) {
    JSONObject o = b.data.table("orders").get(orderId);
    if (o == null) throw new Backend.Fail(1, "订单不存在");
    return o;
  }

  static JSONObject item(Backend b, String itemId) throws Exception {
    JSONArray items = b.data.seed.getJSONArray("items");
    for (int i = 0; i < items.length(); i++) {
      if (items.getJSONObject(i).getString("itemId").equals(itemId)) return items.getJSONObject(i);
    }
    throw new Backend.Fail(4, "没有这个服务项目");
  }

  /** A teacher's fields as the app reads them (the teachers of Teachers.java); null when unknown. */
  public static JSONObject teacher(Backend b, String paramedicId) throws Exception {
    JSONObject t = Teachers.find(b, paramedicId);
    return t == null ? null : Teachers.row(b, t);
  }

  /** A chosen teacher's quote, else the item's price (fen). */
  static int price(Backend b, JSONObject item, String paramedicId) throws Exception {
    JSONObject t = teacher(b, paramedicId);
    return t != null ? t.getInt("quote") : item.getInt("price");
  }

  static String now(int plusHours) {
    return new SimpleDateFormat(TIME).format(new Date(System.currentTimeMillis() + plusHours * 3600_000L));
  }
}
