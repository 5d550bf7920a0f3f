// Stand-in backend: points, promotion rewards, teacher recommendations, the QR images of invite
// links, and the web pages of this area. Tables: "integrals" (userId, integralType "0" order / "1"
// sign-in, integralNumber, integralDate, orderId), "recommends" (recommendCode, phoneNumber,
// promotionName, recommendRole "1" user / "2" 专护, createDate: people who registered through an invite
// link), "orderRewards" (invitationCode, promotionName, orderId, orderIncome and rewardMoney in fen,
// createDate), "teacherRecommends" (by orderId), "settled" (orders already credited).
// A done order (orderStatus 4 or 5) earns its user one point per yuan of orderMoney, and the person
// who invited that user seed "orderRewardPercent" of it. Rewards of this month are "current", older
// ones "history".
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Rewards {
  private Rewards() {}

  static final String DATE = "yyyy-MM-dd HH:mm:ss.SSS";

  static void register(Backend b) {
    b.route("userIntegral/list", c -> {
      settle(b);
      List<JSONObject> rows = newestFirst(b.data.where("integrals", "userId", Users.user(b, c.arg(0, "userId")).getString("userId")));
      JSONArray page = Data.page(rows, c.num("pageNo", 1), c.num("pageSize", 10));
      JSONArray out = new JSONArray();
      for (int i = 0; i < page.length(); i++) {
        JSONObject r = page.getJSONObject(i);
        out.put(new JSONObject().put("integralType", r.get("integralType"))
            .put("integralNumber", r.get("integralNumber")).put("integralDate", r.get("integralDate")));
      }
      return out;
    });
    b.route("PromotionReward/queryUserRewardStatistics", c -> {
      settle(b);
      JSONObject u = Users.byPhone(b, c.need("phoneNumber"));
      if (u == null) throw new Backend.Fail(3, "用户不存在");
      JSONObject r = new JSONObject().put("isGroundStaff", u.optString("isGroundStaff", "0"));
      if (r.getString("isGroundStaff").equals("1")) {
        String code = u.getString("invitationCode");
        List<JSONObject> orders = b.data.where("orderRewards", "invitationCode", code);
        List<JSONObject> people = recommended(b, code);
        r.put("curMonthOrderReward", sum(current(orders, true))).put("cumulativeOrderReward", sum(orders))
            .put("curMonthNumber", current(people, true).size()).put("curMonthReward", sum(current(people, true)))
            .put("CumulativeNumber", people.size()).put("CumulativeReward", sum(people));
      }
      return r;
    });
    // Order rewards of this month, and the history of earlier months; pageNo and pageSize as strings.
    for (final boolean now : new boolean[] {true, false}) {
      b.route(now ? "PromotionReward/queryOrderReward" : "PromotionReward/historyOrderReward", c -> {
        settle(b);
        List<JSONObject> rows = current(b.data.where("orderRewards", "invitationCode", c.need("invitationCode")), now);
        return Data.page(rows, c.num("pageNo", 1), c.num("pageSize", 5));
      });
      b.route(now ? "PromotionReward/list" : "PromotionReward/historyList", c -> {
        List<JSONObject> rows = current(recommended(b, c.need("recommendCode")), now);
        return Data.page(rows, c.num("pageNo", 1), c.num("pageSize", 5));
      });
    }
    // A parent recommends the teacher of one of their orders, once per order.
    b.route("order/orderRecommend", c -> {
      String userId = Users.user(b, c.need("userId")).getString("userId");
      String paramedicId = c.need("paramedicId");
      String orderId = c.need("orderId");
      JSONObject order = b.data.table("orders").get(orderId);
      if (order != null && !userId.equals(order.optString("userId"))) throw new Backend.Fail(8, "订单不存在");
      if (b.data.table("teacherRecommends").containsKey(orderId)) throw new Backend.Fail(9, "该订单已推荐过");
      b.data.table("teacherRecommends").put(orderId, new JSONObject().put("orderId", orderId)
          .put("userId", userId).put("paramedicId", paramedicId).put("createDate", now()));
      return null;
    });
    // The absolute URL of an item's instructions page.
    b.route("serviceItem/queryInstructionsUrl", c -> {
      String itemId = c.arg(0, "itemId");
      if (!itemId.matches("\\w+") || itemId.equals("null")) throw new Backend.Fail(1, "服务项目不存在");
      return Backend.BASE + "mobile/instructions/" + itemId + ".html";
    });
    // Admin: someone registered through an invite link ({recommendCode, phoneNumber, promotionName,
    // recommendRole, createDate?}).
    b.route("stub/reward/recommend", c -> add(b, "recommends", c, new JSONObject()
        .put("recommendCode", c.need("recommendCode")).put("phoneNumber", c.need("phoneNumber"))
        .put("promotionName", c.need("promotionName")).put("recommendRole", c.num("recommendRole", 1) + "")));
    // Admin: an order reward settled for an invitation code ({invitationCode, promotionName, orderIncome, createDate?}).
    b.route("stub/reward/order", c -> {
      int income = c.num("orderIncome", 0);
      return add(b, "orderRewards", c, new JSONObject().put("invitationCode", c.need("invitationCode"))
          .put("promotionName", c.need("promotionName")).put("orderId", "").put("orderIncome", income)
          .put("rewardMoney", income * b.data.seed.getInt("orderRewardPercent") / 100));
    });
    // Admin: points for a user ({userId, integralType, integralNumber}), e.g. a sign-in.
    b.route("stub/integral/add", c -> points(b, Users.user(b, c.need("userId")), c.need("integralType"),
        c.num("integralNumber", 0), ""));
  }

  /** Credits the done orders not yet credited: points to their user, a reward to whoever invited them. */
  static void settle(Backend b) throws Exception {
    for (JSONObject o : new ArrayList<>(b.data.table("orders").values())) {
      int s = o.optInt("orderStatus", 0);
      String orderId = o.optString("orderId");
      if ((s != 4 && s != 5) || b.data.table("settled").containsKey(orderId)) continue;
      b.data.table("settled").put(orderId, o);
      JSONObject u = b.data.table("users").get(o.optString("userId"));
      if (u == null) continue;
      int money = o.optInt("orderMoney", 0);
      points(b, u, "0", Math.max(1, money / 100), orderId);
      for (JSONObject r : b.data.where("recommends", "phoneNumber", u.getString("userAccount"))) {
        JSONObject row = new JSONObject().put("invitationCode", r.getString("recommendCode"))
            .put("promotionName", r.getString("promotionName")).put("orderId", orderId).put("orderIncome", money)
            .put("rewardMoney", money * b.data.seed.getInt("orderRewardPercent") / 100).put("createDate", now());
        b.data.table("orderRewards").put(b.data.newId(), row);
      }
    }
  }

  static JSONObject points(Backend b, JSONObject user, String type, int n, String orderId) throws Exception {
    JSONObject row = new JSONObject().put("userId", user.getString("userId")).put("integralType", type)
        .put("integralNumber", n).put("integralDate", now().substring(0, 16)).put("orderId", orderId);
    b.data.table("integrals").put(b.data.newId(), row);
    user.put("totalIntegral", user.optInt("totalIntegral", 0) + n);
    return row;
  }

  /** The people an invitation code brought, with status "1" once they hold an account and its reward. */
  static List<JSONObject> recommended(Backend b, String code) throws Exception {
    List<JSONObject> out = new ArrayList<>();
    JSONObject pay = b.data.seed.getJSONObject("recommendReward");
    for (JSONObject r : b.data.where("recommends", "recommendCode", code)) {
      boolean active = Users.byPhone(b, r.getString("phoneNumber")) != null;
      out.add(new JSONObject().put("promotionName", r.get("promotionName")).put("recommendRole", r.get("recommendRole"))
          .put("createDate", r.get("createDate")).put("status", active ? "1" : "0")
          .put("rewardMoney", active ? pay.getInt(r.getString("recommendRole")) : 0));
    }
    return out;
  }

  static JSONObject add(Backend b, String table, Backend.Call c, JSONObject row) throws Exception {
    String date = c.str("createDate");
    if (!date.isEmpty()) new SimpleDateFormat(DATE).parse(date);
    row.put("createDate", date.isEmpty() ? now() : date);
    b.data.table(table).put(b.data.newId(), row);
    return row;
  }

  /** The rows of this month (now) or of earlier months, newest first. */
  static List<JSONObject> current(List<JSONObject> rows, boolean now) {
    String month = now().substring(0, 7);
    List<JSONObject> out = new ArrayList<>();
    for (JSONObject r : rows) if (r.optString("createDate").startsWith(month) == now) out.add(r);
    out.sort((x, y) -> y.optString("createDate").compareTo(x.optString("createDate")));
    return out;
  }

  static List<JSONObject> newestFirst(List<JSONObject> rows) {
    List<JSONObject> out = new ArrayList<>(rows);
    Collections.reverse(out);
    return out;
  }

  static int sum(List<JSONObject> rows) {
    int n = 0;
    for (JSONObject r : rows) n += r.optInt("rewardMoney", 0);
    return n;
  }

  static String now() { return new SimpleDateFormat(DATE).format(new Date()); }

  /** Files of this area: the QR image of a user's invite link, and the extra pages under mobile/. */
  static byte[] file(Backend b, String path) throws Exception {
    if (path.matches("upload_images/qrCode/c_\\d+\\.jpg")) {
      JSONObject u = b.data.table("users").get(path.replaceAll("\\D", ""));
      if (u == null) return null;
      String link = Backend.BASE + "mobile/select_role.html?recommendCode=" + u.getString("invitationCode")
          + "&registerChannel=web_recommend_qrCode";
      BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
      BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
      for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(img, "jpg", out);
      return out.toByteArray();
    }
    String title = null;
    if (path.matches("mobile/instructions/\\w+\\.html")) {
      title = "服务说明";
    } else if (path.startsWith("mobile/")) {
      title = b.data.seed.getJSONObject("rewardPages").optString(path.replaceAll(".*/|\\.html$", ""), null);
    }
    if (title == null) return null;
    return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
        + "</h3><p>" + title + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
  }
}
