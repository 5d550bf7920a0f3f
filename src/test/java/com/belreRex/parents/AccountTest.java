package com.belreRex.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import backend.Backend;
import factory.CitySqliteCRUD;
import factory.serveSqliteCRUD;
import java.security.Permission;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Start-up, account and settings, each from the app's start on the backend stand-in. */
@RunWith(AppRunner.class)
public class AccountTest {
  /**
   * Eleven digits starting with 1, the form the register screen accepts; the ten-digit variant
   * further down is refused as badly formatted.
   */
  static final String PHONE = "13800138000";
  Backend b;

  @Before
  public void backend() {
    b = Backend.start();
    b.reset();
  }

  // ---- the jobs

  @Test
  public void laterLaunchOpensHomeTabAndItsUntreatedPromptOpensOrders() throws Exception {
    String userId = new AppDriver().signIn(PHONE);
    // The waiting order is added before launch, so the home screen finds it and opens
    // UntreatedPopupwindow, whose confirm button is btn_confirm.
    waitingOrder(userId);
    AppDriver app = new AppDriver().launch();
    app.untilShowing(Ecare_HG_HomePage.class);
    assertTrue(shown(app) instanceof fragment.HomeFragment);
    // Polled, not checked once, because the prompt shows only after the app has run for a while;
    // until fails after 10 s with a description of the screen.
    app.until("the untreated-order prompt", () -> app.find("btn_confirm") != null).click("btn_confirm");
    assertTrue(shown(app) instanceof fragment.OrderFragment);
  }

  @Test
  public void adsCachedOnAnEarlierRunShowFirstThenLeadOn() {
    new AppDriver().signIn(PHONE);
    // The first launch caches this advert list into AppConfigPG.advertCacheList; the test waits
    // until that list is no longer "[]" before the second launch.
    b.call("stub/adverts", "{\"adverts\":[{\"bannerNumber\":\"9\",\"httpUrl\":\"\",\"bannerVersion\":\"1\",\"color\":\"#E57373\"}]}");
    new AppDriver().launch().untilShowing(Ecare_HG_HomePage.class)
        .until("the ad cache", () -> !AppConfigPG.sharedInstance().advertCacheList.equals("[]"));
    AppDriver app = new AppDriver().launch();
    app.untilShowing(Ecare_HG_SplashAdActivity.class);
    // A stack of one means the launcher screen finished itself once the ad screen opened.
    assertEquals("the splash closes once the ad shows", 1, app.stack.size());
    app.untilShowing(Ecare_HG_HomePage.class);
    assertEquals(1, app.stack.size());
  }

  @Test
  public void guideHasThreePagesAndItsLastButtonOpensHome() {
    new AppDriver().signIn(PHONE);
    AppConfig config = AppConfig.sharedInstance();
    // A status of -1 sends the launch to the guide, while status 1 (set by signIn and
    // launchSignedOut) skips it.
    config.status = -1;
    config.savePreference();
    AppDriver app = new AppDriver().launch().untilShowing(Ecaer_HG_GuideActivity.class);
    assertEquals(3, ((android.support.v4.view.ViewPager) app.find("guide_viewpager")).getAdapter().getCount());
    // Page index 2 is the last of the three pages, the one whose btn_skip leaves the guide.
    app.page("guide_viewpager", 2).click("btn_skip").untilShowing(Ecare_HG_HomePage.class);
    app.until("the home tab", () -> shown(app) instanceof fragment.HomeFragment);
  }

  @Test
  public void newUserRegistersWithTheLoggedCodeAndLandsHome() {
    // Nothing is signed in here, so the guide's skip button leads to login instead of home.
    AppDriver app = new AppDriver().launch().untilShowing(Ecaer_HG_GuideActivity.class);
    app.page("guide_viewpager", 2).click("btn_skip").untilShowing(Ecare_HG_Login.class);
    app.click("register_button").untilShowing(Ecare_HG_Registered_Code.class);
    app.type("phoneText", PHONE).click("newcode_button");
    app.until("the countdown", () -> app.text("newcode_button").equals("已发送(60S)"));
    assertFalse(app.find("newcode_button").isEnabled());
    // Each settle step advances the main looper by 100 ms, so waiting for 59S shows the countdown
    // really ticks.
    app.until("a second of countdown", () -> app.text("newcode_button").equals("已发送(59S)"));
    app.type("code_text", sms()).type("password_text", "123456").click("register_button");
    app.untilShowing(Ecare_HG_HomePage.class);
    assertEquals("注册成功", app.toast());
    assertEquals(1, app.stack.size());
    factory.UserClass u = new serveSqliteCRUD(app.app).query();
    assertEquals(PHONE, u.getUserAccount());
    assertEquals("YQ" + u.getUserId(), u.getInvitationCode());
  }

  @Test
  public void userLogsInOnceTheFormIsValid() {
    register(PHONE, "123456");
    AppDriver app = launchSignedOut();
    // A five-digit password keeps login disabled; the six-digit one typed next enables it.
    app.type("phoneText", PHONE).type("password_text", "12345");
    assertFalse(app.find("login_button").isEnabled());
    app.type("password_text", "654321").click("login_button");
    app.until("the refusal", () -> "手机号码或密码错误".equals(app.toast()));
    assertTrue(app.top() instanceof Ecare_HG_Login);
    app.type("password_text", "123456").click("login_button").untilShowing(Ecare_HG_HomePage.class);
    assertEquals(PHONE, new serveSqliteCRUD(app.app).query().getUserAccount());
  }

  @Test
  public void resetPasswordLogsInWithTheNewOneOnly() {
    register(PHONE, "123456");
    AppDriver app = launchSignedOut();
    app.click("changepassword").untilShowing(Ecare_HG_Edit_Password.class);
    app.type("phoneText", PHONE).click("newcode_button");
    app.until("the countdown", () -> app.text("newcode_button").startsWith("已发送"));
    app.type("code_text", "000000").type("password_text", "654321").click("submit_button");
    app.until("the wrong code refused", () -> "验证码错误".equals(app.toast()));
    app.type("code_text", sms()).click("submit_button").untilShowing(Ecare_HG_Edit_Password_SetSuccess.class);
    // The reset form has finished, leaving only login and the success screen on the stack.
    assertEquals("the form closed", 2, app.stack.size());
    app.click("next_button").untilShowing(Ecare_HG_Login.class);
    app.type("phoneText", PHONE).type("password_text", "123456").click("login_button");
    app.until("the old password refused", () -> "手机号码或密码错误".equals(app.toast()));
    app.type("password_text", "654321").click("login_button").untilShowing(Ecare_HG_HomePage.class);
  }

  @Test
  public void homeTabsSwitchAndBackTwiceWithinTwoSecondsLeaves() throws Exception {
    new AppDriver().signIn(PHONE);
    AppDriver app = new AppDriver().launch().untilShowing(Ecare_HG_HomePage.class);
    app.until("the home tab", () -> shown(app) instanceof fragment.HomeFragment);
    app.click("rbTwo");
    assertTrue(shown(app) instanceof fragment.OrderFragment);
    app.until("the tabs unlocked", () -> app.find("rbThree").isEnabled()).click("rbThree");
    assertTrue(shown(app) instanceof fragment.MyCenTerFragment);
    app.until("the tabs unlocked", () -> app.find("rbOne").isEnabled()).click("rbOne");
    assertTrue(shown(app) instanceof fragment.HomeFragment);

    app.back();
    assertEquals("再按一次退出", app.toast());
    // Sleeps 2.3 s of real time, past the two-second window, so the next press counts as a first
    // press again.
    Thread.sleep(2300);
    ShadowToast.reset();
    app.back();
    assertEquals("a late second press only warns again", "再按一次退出", app.toast());
    SecurityManager before = System.getSecurityManager();
    // Turns System.exit into a SecurityException carrying the status, so a press within two
    // seconds can be seen leaving without ending the test JVM; every other permission check is
    // allowed.
    System.setSecurityManager(new SecurityManager() {
      @Override public void checkPermission(Permission p) {}
      @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    });
    try {
      assertThrows(SecurityException.class, app::back);
    } finally {
      // Restored in finally so later tests run under the original manager even when the assertion
      // fails.
      System.setSecurityManager(before);
    }
    assertTrue(app.top().isFinishing());
  }

  @Test
  public void settingsShowVersionAboutUpdateFeedbackAndLogOut() throws Exception {
    String userId = new AppDriver().signIn(PHONE);
    AppDriver app = openSettings();
    assertEquals("V1.2.2", app.text("version_text"));
    app.click("btn_about").untilShowing(E_care_HG_WebActivity.class);
    assertTrue(app.top().getIntent().getStringExtra("url").endsWith("mobile/procotol/aboutus.html"));
    app.back().untilShowing(Ecare_HG_Personalinformation_Set_Menu.class);
    app.click("btn_update").until("the update answer", () -> "恭喜您，现在使用的是最新版本".equals(app.toast()));

    app.click("btn_complaints_suggestions").untilShowing(Ecaer_HG_OpinionFBActivity.class);
    app.click("btn_submit");
    assertEquals("请输入您的意见或建议", app.toast());
    app.type("opinion_text", "老师很准时").click("btn_submit").untilShowing(Ecare_HG_Personalinformation_Set_Menu.class);
    assertEquals("提交成功，感谢您的意见", app.toast());
    JSONArray sent = new JSONArray(b.call("stub/opinion/list", "{\"userId\":\"" + userId + "\"}").replaceAll("^.*\"result\":(\\[.*\\]).*$", "$1"));
    assertEquals("老师很准时", sent.getJSONObject(0).getString("content"));

    app.click("btn_out");
    assertEquals("确定要退出账号吗？", app.text("txt_msg"));
    app.click("btn_pos").untilShowing(Ecare_HG_Login.class);
    assertEquals(1, app.stack.size());
    // Logging out must drop both the user table and the city table, not just leave the login
    // screen.
    assertFalse(new serveSqliteCRUD(app.app).tabbleIsExist());
    assertFalse(new CitySqliteCRUD(app.app).tabbleIsExist());
  }

  @Test
  public void crashNoticeOpensOnAnUncaughtErrorAndLeadsHome() {
    new AppDriver().signIn(PHONE);
    AppDriver app = new AppDriver().launch().untilShowing(Ecare_HG_HomePage.class);
    // Calls the installed default handler directly, standing for an uncaught error on the main
    // thread.
    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
    app.untilShowing(E_care_HG_CrashView.class);
    assertEquals(1, app.stack.size());
    app.click("btn_confirm").untilShowing(Ecare_HG_HomePage.class);
    assertEquals("yes", app.top().getIntent().getStringExtra("key"));
  }

  @Test
  public void alertShowsStatusAndChatroom() {
    AppDriver app = new AppDriver();
    app.start(new Intent(app.app, Ecare_HG_AlertDialog.class)
        .putExtra("statusCode", "1").putExtra("chatroomId", "88").putExtra("message", "hi"));
    // The screen joins statusCode and chatroomId: "1" + "88" gives "188".
    assertEquals("188", app.text("text"));
  }

  // ---- the rules they rest on

  @Test
  public void registerChecksItsFieldsAndShowsTheStandInsRefusals() {
    // This number is registered first so that the refusal for an already registered phone can be
    // reached later in the test.
    register("13900139000", "123456");
    AppDriver app = new AppDriver();
    app.start(new Intent(app.app, Ecare_HG_Registered_Code.class));
    app.click("newcode_button");
    assertEquals("手机号码不能为空", app.toast());
    app.type("phoneText", "1380013800").click("newcode_button");
    assertEquals("手机号码格式不正确", app.toast());
    app.type("phoneText", PHONE).click("newcode_button");
    app.until("the countdown", () -> app.text("newcode_button").startsWith("已发送"));
    app.type("code_text", "12345").type("password_text", "123456");
    assertFalse(app.find("register_button").isEnabled());
    app.type("code_text", "123456").type("password_text", "12345");
    assertFalse(app.find("register_button").isEnabled());
    String code = sms();
    // Picks a code that must differ from the real one: when the sent code is 000000, 000001 is
    // typed instead.
    app.type("code_text", code.equals("000000") ? "000001" : "000000").type("password_text", "123456").click("register_button");
    app.until("the wrong code refused", () -> "验证码错误".equals(app.toast()));

    app.type("phoneText", "13900139000");
    b.call("service/user/sendSms", "{\"userAccount\":\"13900139000\"}");
    app.type("code_text", sms()).click("register_button");
    app.until("the registered phone refused", () -> "该手机号码已注册".equals(app.toast()));
    assertTrue(app.top() instanceof Ecare_HG_Registered_Code);
  }

  @Test
  public void updateAnswerNoLongerReachesAClosedSettingsScreen() {
    new AppDriver().signIn(PHONE);
    AppDriver app = openSettings();
    app.click("btn_update").until("the update answer", () -> "恭喜您，现在使用的是最新版本".equals(app.toast()));
    app.back().untilShowing(Ecare_HG_HomePage.class);
    ShadowToast.reset();
    // Reopening home and settling for a second gives any late update answer time to arrive; none
    // may show as a toast.
    app.start(new Intent(app.app, Ecare_HG_HomePage.class).putExtra("key", "yes")).settle(1);
    assertFalse(ShadowToast.showedToast("恭喜您，现在使用的是最新版本"));
  }

  // ---- helpers

  /** Home, its "my" tab, then the settings menu. */
  private static AppDriver openSettings() {
    AppDriver app = new AppDriver().launch().untilShowing(Ecare_HG_HomePage.class);
    app.until("the home tab", () -> shown(app) instanceof fragment.HomeFragment);
    // rbThree is the "my" tab; btn_set_item on it opens the settings menu.
    app.click("rbThree").click("btn_set_item");
    return app.untilShowing(Ecare_HG_Personalinformation_Set_Menu.class);
  }

  /** A later launch with nobody signed in on the device: home sends the user to login. */
  private static AppDriver launchSignedOut() {
    AppConfig config = AppConfig.sharedInstance();
    // Status 1 skips the guide; with no stored user, home then sends the launch on to login.
    config.status = 1;
    config.savePreference();
    return new AppDriver().launch().untilShowing(Ecare_HG_Login.class);
  }

  /** An account made on another device. */
  private void register(String phone, String password) {
    b.call("service/user/sendSms", "{\"userAccount\":\"" + phone + "\"}");
    // Runs after sendSms, so sms() reads the code just sent for this phone.
    b.call("service/user/regist", "{\"userAccount\":\"" + phone + "\",\"smscode\":\"" + sms() + "\",\"password\":\"" + password + "\"}");
  }

  /** The last code the SMS gateway sent, from the server's log. */
  private String sms() {
    // Walks the log from its end, so the newest "sms " entry wins; the code is the text after its
    // last space, e.g. "sms 13800138000 482913" gives "482913".
    for (int i = b.log.size() - 1; i >= 0; i--) {
      if (b.log.get(i).startsWith("sms ")) return b.log.get(i).substring(b.log.get(i).lastIndexOf(' ') + 1);
    }
    throw new AssertionError("no sms sent");
  }

  private static Fragment shown(AppDriver app) {
    // The fragment shown in android.R.id.content of the top screen; the cast assumes that screen
    // is a FragmentActivity.
    return ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentById(android.R.id.content);
  }

  /** A booked order of the user's that waits for a teacher, as the orders area keeps one. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void waitingOrder(String userId) {
    // Uses Backend.get() because this helper is static and cannot reach b; orderStatus 0 is the
    // waiting state the home prompt reacts to.
    Backend.get().call("stub/order/add", "{\"orderId\":\"9001\",\"userId\":\"" + userId + "\",\"orderStatus\":0}");
  }
}
