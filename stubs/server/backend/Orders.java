// Stand-in backend: orders: teachers, hospitals, service items, prices, orders and their status rules,
// refunds, evaluations. An order is a row of the "orders" table with at least orderId, userId,
// orderStatus (int, as the app maps it: 0 waiting for a teacher, 1 answered and to pay, 2 paid,
// 3 in service, 4 done, 5 evaluated, -1 cancelled, -3 refund applied, -5/-9 refunded).
package backend;

import org.json.JSONObject;

final class Orders {
  private Orders() {}

  static void register(Backend b) {
    // "0" when the user has an order waiting for a teacher or for payment, else "1".
    b.route("order/isExistStaffOrder", c -> {
      String untreated = "1";
      for (JSONObject o : b.data.where("orders", "userId", c.need("userId"))) {
        int s = o.getInt("orderStatus");
        if (s == 0 || s == 1) untreated = "0";
      }
      return new JSONObject().put("isExistStaffOrder", untreated);
    });
    // Admin: the other side moves an order to a status ({"orderId","orderStatus"}).
    b.route("stub/order/status", c -> {
      JSONObject o = b.data.table("orders").get(c.need("orderId"));
      if (o == null) throw new Backend.Fail(1, "订单不存在");
      o.put("orderStatus", c.num("orderStatus", o.getInt("orderStatus")));
      return o;
    });
  }
}
