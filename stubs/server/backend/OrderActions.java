// Stand-in backend: what a user does to an order after it is paid, with the status rules the app
// implies: confirm completion (2, 3 -> 4), apply for a refund (2 -> -3) and cancel it (-3 -> 2),
// the refundable amount and a finished refund's details, evaluate (4 -> 5, stored in the
// "evaluations" table), and whether the order's teacher is free at another date and time (for
// ordering again). The platform's side, paying the refund (-3 -> -5 or -9), is an admin call.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONObject;

final class OrderActions {
  private OrderActions() {}

  /** Statuses in which an order holds its teacher's time. */
  private static final int[] LIVE = {0, 1, 2, 3};

  static void register(Backend b) {
    b.route("order/userConfirmFinish", c -> {
      JSONObject o = order(b, c);
      int s = o.getInt("orderStatus");
      if (s != 2 && s != 3) throw new Backend.Fail(21, "该订单当前不能确认完成");
      o.put("orderStatus", 4);
      o.put("finishDate", now());
      return null;
    });
    b.route("order/findRefundMoney", c -> {
      JSONObject o = order(b, c);
      if (o.getInt("orderStatus") != 2) throw new Backend.Fail(22, "该订单当前不能申请退款");
      return refundable(o);
    });
    b.route("order/applyRefund", c -> {
      JSONObject o = order(b, c);
      if (o.getInt("orderStatus") != 2) throw new Backend.Fail(22, "该订单当前不能申请退款");
      String reason = c.need("refundReason");
      if (!reason.matches("[0234]")) throw new Backend.Fail(23, "退款理由不正确");
      o.put("orderStatus", -3);
      o.put("refundReason", reason);
      o.put("refundDesc", c.str("refundDesc"));
      o.put("refundMoney", refundable(o));
      o.put("applyDate", now());
      return null;
    });
    b.route("order/cancelApplyRefund", c -> {
      JSONObject o = order(b, c);
      if (o.getInt("orderStatus") != -3) throw new Backend.Fail(24, "该订单没有处理中的退款");
      o.put("orderStatus", 2);
      o.remove("refundReason");
      o.remove("refundDesc");
      o.remove("refundMoney");
      o.remove("applyDate");
      return null;
    });
    b.route("order/findRefundInfo", c -> {
      JSONObject o = order(b, c);
      int s = o.getInt("orderStatus");
      if (s != -5 && s != -9) throw new Backend.Fail(25, "该订单没有退款记录");
      return new JSONObject()
          .put("refundReason", o.getString("refundReason"))
          .put("refundMoney", String.valueOf(o.getInt("refundMoney")))
          .put("refundDate", o.getString("refundDate"))
          .put("applyDate", o.getString("applyDate"));
    });
    b.route("order/orderEvaluation1", c -> {
      JSONObject o = order(b, c);
      if (!o.optString("userId").equals(c.str("userId"))) throw new Backend.Fail(26, "不能评价他人的订单");
      if (o.getInt("orderStatus") != 4) throw new Backend.Fail(27, "该订单当前不能评价");
      double stars;
      try {
        stars = Double.parseDouble(c.need("satisfaction"));
      } catch (NumberFormatException e) {
        throw new Backend.Fail(28, "满意度不正确");
      }
      String type = c.need("evaluationType");
      if (stars < 1 || stars > 5 || !type.matches("[01]")) throw new Backend.Fail(28, "满意度不正确");
      String id = b.data.newId();
      b.data.table("evaluations").put(id, new JSONObject()
          .put("evaluationId", id)
          .put("userId", o.getString("userId"))
          .put("orderId", o.getString("orderId"))
          .put("paramedicId", c.str("paramedicId"))
          .put("itemName", o.optString("itemName", c.str("itemName")))
          .put("satisfaction", (int) Math.round(stars))
          .put("evaluationComment", c.str("evaluationComment"))
          .put("evaluationType", type)
          .put("evaluationDate", now()));
      o.put("orderStatus", 5);
      o.put("satisfaction", (int) Math.round(stars));
      return null;
    });
    // Free when no other live order of the same teacher is at that date and time.
    b.route("order/checkDateAndPoint", c -> {
      JSONObject o = order(b, c);
      String date = c.need("scheduleDate");
      String time = c.need("beginTime");
      String teacher = c.str("paramedicId").isEmpty() ? o.optString("paramedicId") : c.str("paramedicId");
      if (date.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) <= 0) {
        throw new Backend.Fail(29, "请选择明天以后的日期，");
      }
      for (JSONObject other : b.data.where("orders", "paramedicId", teacher)) {
        if (live(other.getInt("orderStatus")) && date.equals(dateOf(other)) && time.equals(other.optString("beginTime"))) {
          throw new Backend.Fail(30, "该教师" + date + " " + time + "已有预约，");
        }
      }
      return null;
    });
    // Admin: the platform pays a refund that was applied for ({"orderId","orderStatus": -5|-9}).
    b.route("stub/order/refunded", c -> {
      JSONObject o = order(b, c);
      int to = c.num("orderStatus", -9);
      if (o.getInt("orderStatus") != -3 || (to != -5 && to != -9)) {
        throw new Backend.Fail(31, "该订单没有处理中的退款");
      }
      o.put("orderStatus", to);
      o.put("refundDate", now());
      return o;
    });
  }

  static JSONObject order(Backend b, Backend.Call c) {
    JSONObject o = b.data.table("orders").get(c.need("orderId"));
    if (o == null) throw new Backend.Fail(20, "订单不存在");
    return o;
  }

  /** What was paid, in fen. */
  private static int refundable(JSONObject o) {
    return o.has("actuallyPayMoney") ? o.optInt("actuallyPayMoney") : o.optInt("orderMoney");
  }

  private static String dateOf(JSONObject o) {
    return o.optString("serviceDateStr", o.optString("serviceDate"));
  }

  private static boolean live(int status) {
    for (int s : LIVE) if (s == status) return true;
    return false;
  }

  private static String now() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
  }
}
