// Stand-in backend: my centre and the wallet. The profile (avatar, points), service objects
// ("archives" table), the user's own evaluations ("evaluations" table, written by orderEvaluation1),
// the QR image of the invite link, the wallet (fen) and its log ("walletLogs"), withdrawals
// ("withdrawals"), bank cards ("banks") and real-name auth records ("auths"). The users are the
// rows of Users.java's "users" table.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class Account {
  private Account() {}


  static void register(Backend b) {
    // ---- issue 9: profile, service objects, evaluations

    // GET user/{userId}: the profile with the point total.
    b.route("user", c -> {
      if (c.parts.length != 1) throw new Backend.Fail(404, "没有这个接口");
      JSONObject u = Users.user(b, c.parts[0]);
      Rewards.settle(b);
      return Users.profile(u).put("totalIntegral", u.optInt("totalIntegral"));
    });
    b.route("user/edit", c -> {
      JSONObject u = Users.user(b, c.need("userId"));
      u.put("headImage", c.need("headImage"));
      return Users.profile(u);
    });

    b.route("userArchives/list", c -> {
      Users.user(b, c.arg(0, "userId"));
      JSONArray out = new JSONArray();
      for (JSONObject a : b.data.where("archives", "userId", c.arg(0, "userId"))) out.put(a);
      return out;
    });
    b.route("userArchives/add", c -> {
      JSONObject u = Users.user(b, c.need("userId"));
      String name = c.need("fullName");
      if (name.length() < 2) throw new Backend.Fail(2, "名称不能少于两个字符");
      if (c.num("age", 0) < 1) throw new Backend.Fail(2, "年龄不能小于1");
      if (!c.str("phoneNumber").matches("1[3-9]\\d{9}")) throw new Backend.Fail(2, "请输入正确的手机号码");
      int sex = c.num("sex", -1);
      if (sex != 0 && sex != 1) throw new Backend.Fail(2, "性别不正确");
      String id = b.data.newId();
      JSONObject a = new JSONObject()
          .put("archivesId", id)
          .put("userId", u.getString("userId"))
          .put("fullName", name)
          .put("sex", sex)
          .put("age", String.valueOf(c.num("age", 0)))
          .put("phoneNumber", c.str("phoneNumber"))
          .put("address", JSONObject.NULL)
          .put("houseNumber", JSONObject.NULL)
          .put("locationX", "")
          .put("locationY", "")
          .put("incapableStatus", "0");
      b.data.table("archives").put(id, a);
      return a;
    });
    b.route("userArchives/remove", c -> {
      if (b.data.table("archives").remove(c.arg(0, "archivesId")) == null) throw new Backend.Fail(1, "服务对象不存在");
      return null;
    });

    // GET order/myEvaluation/{userId}?pageNo&pageSize: newest first.
    b.route("order/myEvaluation", c -> {
      Users.user(b, c.arg(0, "userId"));
      List<JSONObject> rows = b.data.where("evaluations", "userId", c.arg(0, "userId"));
      Collections.reverse(rows);
      return Data.page(rows, c.num("pageNo", 1), c.num("pageSize", 10));
    });
    // Admin: an evaluation as orderEvaluation1 stores it ({userId, orderId, itemName, satisfaction,
    // evaluationComment, evaluationType}).
    b.route("stub/evaluation", c -> {
      Users.user(b, c.need("userId"));
      JSONObject e = new JSONObject(c.body.toString()).put("evaluationDate", now());
      b.data.table("evaluations").put(c.need("orderId"), e);
      return e;
    });

    // ---- issue 10: wallet, withdrawals, bank card, real-name auth

    b.route("user/myWallet", c -> {
      JSONObject u = Users.user(b, c.arg(0, "userId"));
      return new JSONObject().put("amount", u.getInt("amount")).put("authStatus", u.getInt("authStatus"))
          .put("bindingBank", u.getInt("bindingBank"));
    });
    b.route("user/walletLog", c -> newest(b, "walletLogs", c));
    // Admin: the platform credits the wallet ({userId, amount} in fen), e.g. an order reward.
    b.route("stub/wallet/credit", c -> {
      JSONObject u = Users.user(b, c.need("userId"));
      int fen = c.num("amount", 0);
      if (fen <= 0) throw new Backend.Fail(1, "金额不正确");
      u.put("amount", u.getInt("amount") + fen);
      log(b, u, 0, fen);
      return new JSONObject().put("amount", u.getInt("amount"));
    });

    b.route("userWithdrawals/withdraw", c -> {
      JSONObject u = Users.user(b, c.need("userId"));
      int fen = c.num("money", 0);
      if (u.getInt("bindingBank") != 1) throw new Backend.Fail(2, "请先绑定银行卡");
      if (fen < 10000 || fen > 500000 || fen % 100 != 0) throw new Backend.Fail(2, "提现金额须为100至5000元的整数");
      if (fen > u.getInt("amount")) throw new Backend.Fail(2, "提现金额应小于余额");
      u.put("amount", u.getInt("amount") - fen);
      String id = b.data.newId();
      JSONObject w = new JSONObject().put("withdrawalsId", id).put("userId", u.getString("userId"))
          .put("money", fen).put("withdrawalsDate", now()).put("status", 0);
      b.data.table("withdrawals").put(id, w);
      log(b, u, 1, fen);
      return w;
    });
    b.route("userWithdrawals/list", c -> newest(b, "withdrawals", c));

    b.route("userBank/add", c -> {
      JSONObject u = Users.user(b, c.need("userId"));
      if (u.getInt("authStatus") != 1) throw new Backend.Fail(2, "请先通过实名认证再来绑定银行卡");
      if (u.getInt("bindingBank") == 1) throw new Backend.Fail(2, "已绑定银行卡");
      String id = b.data.newId();
      JSONObject card = card(c, new JSONObject().put("bankId", id).put("userId", u.getString("userId")));
      card.put("realName", u.getString("realName"));
      b.data.table("banks").put(id, card);
      u.put("bindingBank", 1);
      return null;
    });
    b.route("userBank/update", c -> {
      JSONObject card = b.data.table("banks").get(c.need("bankId"));
      if (card == null) throw new Backend.Fail(1, "银行卡不存在");
      card(c, card);
      return null;
    });
    b.route("userBank", c -> {
      List<JSONObject> cards = b.data.where("banks", "userId", Users.user(b, c.arg(0, "userId")).getString("userId"));
      if (cards.isEmpty()) throw new Backend.Fail(1, "未绑定银行卡");
      return cards.get(0);
    });

    b.route("userAuth/add", c -> {
      JSONObject u = Users.user(b, c.need("userId"));
      if (u.getInt("authStatus") != -1) throw new Backend.Fail(2, "已提交实名认证");
      String id = b.data.newId();
      b.data.table("auths").put(id, auth(c, new JSONObject().put("authId", id).put("userId", u.getString("userId"))));
      u.put("authStatus", 0);
      return null;
    });
    b.route("userAuth/update", c -> {
      JSONObject a = b.data.table("auths").get(c.need("authId"));
      if (a == null) throw new Backend.Fail(1, "认证记录不存在");
      if (a.getInt("authStatus") != 2) throw new Backend.Fail(2, "该认证不能修改");
      auth(c, a);
      Users.user(b, a.getString("userId")).put("authStatus", 0);
      return null;
    });
    b.route("userAuth/getAuth1", c -> latestAuth(b, c.arg(0, "userId")));
    // Admin: the platform reviews the user's latest auth ({userId, pass: true|false, rejectReason}).
    b.route("stub/userAuth/review", c -> {
      JSONObject a = latestAuth(b, c.need("userId"));
      if (a.getInt("authStatus") != 0) throw new Backend.Fail(2, "该认证不在审核中");
      JSONObject u = Users.user(b, a.getString("userId"));
      if (c.body.optBoolean("pass")) {
        a.put("authStatus", 1).put("rejectReason", "");
        u.put("realName", a.getString("realName"));
      } else {
        a.put("authStatus", 2).put("rejectReason", c.need("rejectReason"));
      }
      u.put("authStatus", a.getInt("authStatus"));
      return a;
    });
  }

  /** The card fields of a call, checked; a masked or wrong number is refused. */
  private static JSONObject card(Backend.Call c, JSONObject card) throws Exception {
    String number = c.need("bankNumber");
    if (!luhn(number)) throw new Backend.Fail(2, "请输入正确的银行卡号码");
    return card.put("bankNumber", number).put("bankName", c.need("bankName")).put("bankCity", c.need("bankCity"));
  }

  private static boolean luhn(String n) {
    if (!n.matches("\\d{16,19}")) return false;
    int sum = 0;
    for (int i = 0; i < n.length(); i++) {
      int d = n.charAt(n.length() - 1 - i) - '0';
      if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
      sum += d;
    }
    return sum % 10 == 0;
  }

  /** The auth fields of a call, checked; the record goes (back) to review. */
  private static JSONObject auth(Backend.Call c, JSONObject a) throws Exception {
    String name = c.need("realName");
    String idCard = c.need("idCard");
    if (name.length() < 2) throw new Backend.Fail(2, "请输入真实姓名");
    if (!idCard.matches("\\d{15}|\\d{17}[0-9Xx]")) throw new Backend.Fail(2, "请输入正确的身份证号码");
    return a.put("realName", name).put("idCard", idCard).put("idCardObverse", c.need("idCardObverse"))
        .put("idCardReverse", c.need("idCardReverse")).put("authStatus", 0).put("rejectReason", "")
        .put("age", JSONObject.NULL).put("sex", JSONObject.NULL);
  }

  private static JSONObject latestAuth(Backend b, String userId) throws Exception {
    List<JSONObject> rows = b.data.where("auths", "userId", Users.user(b, userId).getString("userId"));
    if (rows.isEmpty()) throw new Backend.Fail(1, "没有认证记录");
    return rows.get(rows.size() - 1);
  }

  /** A wallet record: logType 0 money in (order reward), 1 money out (withdrawal). */
  private static void log(Backend b, JSONObject u, int type, int fen) throws Exception {
    String id = b.data.newId();
    b.data.table("walletLogs").put(id, new JSONObject().put("userId", u.getString("userId"))
        .put("logType", type).put("amount", fen).put("logDate", now()));
  }

  /** A page of the user's rows of a table, newest first. */
  private static JSONArray newest(Backend b, String table, Backend.Call c) throws Exception {
    List<JSONObject> rows = new ArrayList<>(b.data.where(table, "userId", Users.user(b, c.arg(0, "userId")).getString("userId")));
    Collections.reverse(rows);
    return Data.page(rows, c.num("pageNo", 1), c.num("pageSize", 10));
  }

  private static String now() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
  }
}
