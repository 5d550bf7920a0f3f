// Stand-in backend: accounts: users, SMS codes, passwords, profile. A user is a row of the "users"
// table: userId, userAccount (phone), password, invitationCode, headImage, realName, age, sex,
// amount (wallet, fen), authStatus (-1 none, 0 pending, 1 passed, 2 rejected), bindingBank (0|1),
// totalIntegral (points). Also the users' opinions (feedback), table "opinions".
package backend;

import java.util.List;
import java.util.Random;
import org.json.JSONObject;

final class Users {
  private Users() {}

  private static final Random RANDOM = new Random();

  static void register(Backend b) {
    // The SMS gateway's part: a 6-digit code per phone, written to the server's log.
    b.route("user/sendSms", c -> {
      String phone = c.need("userAccount");
      if (!phone.matches("1\\d{10}")) throw new Backend.Fail(2, "手机号码格式不正确");
      String code = String.format("%06d", RANDOM.nextInt(1_000_000));
      b.data.table("smscodes").put(phone, new JSONObject().put("code", code));
      b.log("sms " + phone + " " + code);
      return null;
    });
    b.route("user/regist", c -> {
      String phone = c.need("userAccount");
      checkCode(b, phone, c.str("smscode"));
      if (byPhone(b, phone) != null) throw new Backend.Fail(4, "该手机号码已注册");
      String password = c.need("password");
      String id = b.data.newId();
      JSONObject u = new JSONObject()
          .put("userId", id)
          .put("userAccount", phone)
          .put("password", password)
          .put("invitationCode", "YQ" + id)
          .put("headImage", "")
          .put("realName", JSONObject.NULL)
          .put("age", 0)
          .put("sex", 0)
          .put("amount", 0)
          .put("authStatus", -1)
          .put("bindingBank", 0)
          .put("totalIntegral", 0)
          .put("cityCode", c.str("cityCode"))
          .put("registerChannel", c.str("registerChannel"));
      b.data.table("users").put(id, u);
      return profile(u);
    });
    b.route("user/login", c -> {
      JSONObject u = byPhone(b, c.need("userAccount"));
      if (u == null || !u.getString("password").equals(c.str("password"))) {
        throw new Backend.Fail(5, "手机号码或密码错误");
      }
      return profile(u);
    });
    // Forgotten password: a code sent to a registered phone sets a new password.
    b.route("user/resetPassword", c -> {
      String phone = c.need("userAccount");
      JSONObject u = byPhone(b, phone);
      if (u == null) throw new Backend.Fail(7, "该手机号码未注册");
      String password = c.need("password");
      checkCode(b, phone, c.str("smscode"));
      u.put("password", password);
      return null;
    });
    // Feedback from the settings screen, kept for the platform to read.
    b.route("opinion/add", c -> {
      JSONObject u = user(b, c.need("userId"));
      String content = c.str("content");
      if (content.isEmpty()) throw new Backend.Fail(8, "意见内容不能为空");
      String id = b.data.newId();
      b.data.table("opinions").put(id, new JSONObject().put("opinionId", id).put("userId", u.getString("userId"))
          .put("content", content).put("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
      return null;
    });
    // Admin: the opinions a user sent ({"userId"}), as the platform reads them.
    b.route("stub/opinion/list", c -> new org.json.JSONArray(b.data.where("opinions", "userId", c.need("userId"))));
  }

  /** The user fields the app stores after signing in. */
  static JSONObject profile(JSONObject u) throws Exception {
    JSONObject p = new JSONObject();
    for (String k : new String[] {"userId", "userAccount", "invitationCode", "headImage", "realName", "age", "sex"}) {
      p.put(k, u.opt(k));
    }
    return p;
  }

  static JSONObject byPhone(Backend b, String phone) {
    List<JSONObject> rows = b.data.where("users", "userAccount", phone);
    return rows.isEmpty() ? null : rows.get(0);
  }

  /** The user of a call's userId (path part or body), or a refusal. */
  static JSONObject user(Backend b, String userId) {
    JSONObject u = b.data.table("users").get(userId);
    if (u == null) throw new Backend.Fail(3, "用户不存在");
    return u;
  }

  /** A code is good once, for the phone it was sent to. */
  static void checkCode(Backend b, String phone, String code) throws Exception {
    JSONObject sent = b.data.table("smscodes").get(phone);
    if (sent == null || !sent.getString("code").equals(code)) throw new Backend.Fail(6, "验证码错误");
    b.data.table("smscodes").remove(phone);
  }
}
