/*
 * Drives the reward screens end to end against a stub backend. Before each test the backend is
 * reset and a fixed phone signs in. Each test then seeds data through stub admin calls, opens a
 * screen by intent and waits on list rows, texts, toasts or a loaded URL. All helpers share the
 * AppDriver `app` and the returned userId: rows() reads the top ListActivity's adapter, scroll()
 * and more() reach the load-more footer, and pull() fakes a pull-to-refresh. The until-style waits
 * poll, so the asserts that follow them see the screen after its replies have arrived.
 */
package com.belreRex.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import backend.Backend;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** Coupons, points, the QR code and sharing, promotion rewards, recommending a teacher, web pages. */
@RunWith(AppRunner.class)
public class RewardsTest {
  /**
   * Signed-in account; coupon and recommend stubs tie rows to it through phoneNumber.
   */
  static final String PHONE = "13800000011";
  AppDriver app;
  /**
   * Set by signIn; the invitation and recommend codes these tests build are "YQ" + userId.
   */
  String userId;

  /**
   * Runs before each test, so a test starts from a reset backend and a fresh session; counts
   * asserted later assume no rows from earlier tests.
   */
  @Before
  public void signIn() {
    Backend.start().reset();
    app = new AppDriver();
    userId = app.signIn(PHONE);
  }

  /**
   * Extras are read as name/value pairs, two at a time; an odd count makes extras[k + 1] throw
   * ArrayIndexOutOfBoundsException.
   */
  AppDriver open(Class<?> screen, String... extras) {
    Intent i = new Intent(app.app, screen);
    for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
    return app.start(i);
  }

  /**
   * Fails the test, with the whole reply as the message, unless the reply contains "errorCode":0.
   * It returns the reply so a caller can pull fields such as a new coupon id out of it.
   */
  String admin(String path, String json) {
    String reply = Backend.get().call(path, json);
    assertTrue(reply, reply.contains("\"errorCode\":0"));
    return reply;
  }

  List<String> texts() { return AppDriver.texts(app.top().getWindow().getDecorView()); }

  /**
   * Gives -1 while no adapter is set yet, so untilRows(0) can't pass before the first load
   * attaches one.
   */
  int rows() {
    android.widget.ListAdapter a = ((ListActivity) app.top()).getListAdapter();
    return a == null ? -1 : a.getCount();
  }

  AppDriver untilRows(int n) { return app.until(n + " rows", () -> rows() == n); }

  /** Scrolls the list to its top (0) or end (-1). */
  AppDriver scroll(int to) {
    android.widget.ListView list = ((ListActivity) app.top()).getListView();
    // A negative argument selects ListView.getCount() - 1, and that count includes footer views,
    // so the footer with "loadMoreButton" scrolls into view.
    list.setSelection(to < 0 ? list.getCount() - 1 : to);
    return app.settle(0.1);
  }

  /** Taps the footer's load-more button at the list's end. */
  AppDriver more() { return scroll(-1).click("loadMoreButton"); }

  /**
   * Today's date moved back by the given number of months, with a fixed 10:00 time; used as
   * createDate so a row falls in an earlier month.
   */
  String month(int back) { return java.time.LocalDate.now().minusMonths(back) + " 10:00:00.000"; }

  @Test
  public void exchangeACodeAndSeeTheCouponListedAndTheRules() {
    // Waits for the end-of-list text first, so the exchange starts from a loaded, empty coupon
    // list.
    open(Ecare_HG_CouponAll_List.class).until("the empty list", () -> texts().contains("没有更多优惠劵"));
    app.click("btn_exchange").untilShowing(E_caer_Hg_Exchange_couponActivity.class);
    app.type("exchange_code", "xinren20").click("btn_ok").untilShowing(Ecare_HG_CouponAll_List.class);
    app.until("the coupon", () -> texts().contains("新人立减券"));
    assertTrue(texts().toString(), texts().containsAll(List.of("￥20", "满100元可用", "限全部类项目使用，限全国使用")));
    app.click("btn_explain").untilShowing(E_care_HG_WebActivity.class);
    assertEquals(Backend.BASE + "mobile/procotol/procotol_couprule.html", loaded());
  }

  @Test
  public void exchangeShowsTheRefusalAndStays() {
    open(E_caer_Hg_Exchange_couponActivity.class);
    // A refused code shows the toast, and the exchange screen stays on top instead of returning to
    // the list.
    app.type("exchange_code", "NOPE").click("btn_ok").until("the refusal", () -> "兑换码不存在".equals(app.toast()));
    assertEquals(E_caer_Hg_Exchange_couponActivity.class, app.top().getClass());
  }

  @Test
  public void usableAndExpiredCouponsListApartAndPageByFive() {
    // Six usable PEIHU30 coupons plus one MIANDAN with validDays -1; the list pages by five, so
    // the usable view shows 5 rows, then 6 after one footer tap, and never the expired one.
    for (int i = 0; i < 6; i++) admin("stub/coupon/give", "{\"phoneNumber\":\"" + PHONE + "\",\"exchangeCode\":\"PEIHU30\"}");
    admin("stub/coupon/give", "{\"phoneNumber\":\"" + PHONE + "\",\"exchangeCode\":\"MIANDAN\",\"validDays\":-1}");
    open(Ecare_HG_CouponAll_List.class);
    untilRows(5);
    more();
    untilRows(6);
    scroll(-1).until("the end", () -> texts().contains("没有更多优惠劵"));
    assertFalse(texts().contains("免单券"));
    // The status button switches the list to expired coupons, where only the MIANDAN coupon
    // appears.
    app.click("stausButton");
    untilRows(1).until("the expired coupon", () -> texts().contains("免单券"));
    assertTrue(texts().toString(), texts().containsAll(List.of("全额", "没有更多失效优惠劵")));
  }

  @Test
  public void selectionModeOffersOnlyCouponsThatFitTheOrder() {
    admin("stub/coupon/give", "{\"phoneNumber\":\"" + PHONE + "\",\"exchangeCode\":\"XINREN20\"}");
    admin("stub/coupon/give", "{\"phoneNumber\":\"" + PHONE + "\",\"exchangeCode\":\"JIAJIAO50\"}");
    // The regex keeps only the "id" digits of the reply; with no match, replaceAll returns the
    // reply unchanged and the id assert further down fails.
    String id = admin("stub/coupon/give", "{\"phoneNumber\":\"" + PHONE + "\",\"exchangeCode\":\"PEIHU30\"}")
        .replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
    // These extras open the list in selection mode for an order: amount 8000, item "2", city
    // "110100". Of the three coupons given, only the 陪诊优惠券 is listed.
    Intent pick = new Intent(app.app, Ecare_HG_CouponAll_List.class).putExtra("meetAmount", 8000)
        .putExtra("itemId", "2").putExtra("cityCode", "110100");
    app.start(pick);
    untilRows(1);
    assertTrue(texts().contains("陪诊优惠券"));
    ListActivity list = (ListActivity) app.top();
    // Tapping the one row finishes with result code 3. The result carries the coupon's id and its
    // discountAmount "3000".
    list.getListView().performItemClick(null, 0, 0);
    assertEquals(3, shadowOf(list).getResultCode());
    assertEquals(id, shadowOf(list).getResultIntent().getStringExtra("id"));
    assertEquals("3000", shadowOf(list).getResultIntent().getStringExtra("discountAmount"));
  }

  @Test
  public void pointsListPagesByTenRefreshesAndShopSaysComingSoon() {
    // Eleven entries of 5 points each; the header total comes in through the "totalIntegral" extra
    // (11 × 5 = 55), and the list pages by ten, so the first page shows 10 rows and the footer tap
    // adds 1.
    for (int i = 0; i < 11; i++) admin("stub/integral/add", "{\"userId\":\"" + userId + "\",\"integralType\":\"1\",\"integralNumber\":5}");
    open(Ecare_HG_Integral_List.class, "totalIntegral", "55");
    untilRows(10);
    assertTrue(texts().containsAll(List.of("55", "签到", "+ 5")));
    more();
    untilRows(11);
    // An order entry worth 120 is added after paging. The pull reloads only the first page, so
    // rows fall back to 10 and the new "+ 120" row is among them.
    admin("stub/integral/add", "{\"userId\":\"" + userId + "\",\"integralType\":\"0\",\"integralNumber\":120}");
    pull(app.find("refreshable_view"));
    untilRows(10).until("the order row", () -> texts().contains("订单交易") && texts().contains("+ 120"));
    app.click("btn_shop");
    // Shop and exchange both answer only with the "即将开放" toast.
    assertEquals("即将开放", app.toast());
    app.click("btn_exchange");
    assertEquals("即将开放", app.toast());
  }

  /**
   * Scrolls to the top, then sends down at y 0, a move to y 900 and up at y 900 straight to the
   * view's onTouchEvent, 10 ms apart; settling lets the refresh request go out.
   */
  void pull(android.view.View v) {
    scroll(0);
    v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
    v.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 900, 0));
    v.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 900, 0));
    app.settle(0.2);
  }

  @Test
  public void qrCodeShowsAndShareSendsTheInviteLinkPerPlatform() {
    open(Ecaer_HG_RewardsActivity.class);
    app.until("the QR image", () -> ((ImageView) app.find("image1")).getDrawable() != null);
    // The shared text must end with this link plus the channel name, in the same order as the
    // dialog's four items.
    String link = Backend.BASE + "mobile/select_role.html?recommendCode=YQ" + userId + "&registerChannel=web_recommend_";
    String[] channels = {"wechatFriend", "wechatFriendCircle", "qqFriend", "qqSpace"};
    for (int i = 0; i < channels.length; i++) {
      app.click("Share");
      // Each Share tap opens a new dialog, so the latest one is taken every round.
      AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(4, d.getListView().getCount());
      shadowOf(d).clickOnItem(i);
      app.settle(0.2);
      // The driver's last recorded outside intent wraps the actual send intent in EXTRA_INTENT, as
      // a chooser does.
      Intent send = app.external.get(app.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
      assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link + channels[i]));
    }
  }

  @Test
  public void orderRewardsOfThisMonthAndTheirHistory() {
    // The asserts expect incomes in cents: 20000 shows as ¥ 200.00 with ¥ 10.00 reward, and 8000
    // as ¥ 80.00 with ¥ 4.00, one twentieth of each.
    admin("stub/reward/order", "{\"invitationCode\":\"YQ" + userId + "\",\"promotionName\":\"王五\",\"orderIncome\":20000}");
    // Dated two months back, so it is missing from this month's list and appears only in the
    // history.
    admin("stub/reward/order", "{\"invitationCode\":\"YQ" + userId + "\",\"promotionName\":\"赵六\",\"orderIncome\":8000,\"createDate\":\"" + month(2) + "\"}");
    open(Ecaer_HG_RewardPriceActivity.class);
    untilRows(1);
    assertTrue(texts().toString(), texts().containsAll(List.of("王五", "¥ 200.00", "¥ 10.00", java.time.LocalDate.now().toString())));
    app.click("hostory_text").untilShowing(Ecaer_HG_HTRewardPriceActivity.class);
    untilRows(1);
    assertTrue(texts().toString(), texts().containsAll(List.of("赵六", "¥ 80.00", "¥ 4.00")));
  }

  @Test
  public void recommendationRewardsAndHistoryAndBackToTheQrScreen() {
    // The asserts expect role 1 to show 用户 and role 2 to show 专护; the row for the signed-in phone
    // shows 已激活 and ¥ 10.00, the other 未激活 and ¥ 0.00.
    admin("stub/reward/recommend", "{\"recommendCode\":\"YQ" + userId + "\",\"phoneNumber\":\"" + PHONE + "\",\"promotionName\":\"孙七\",\"recommendRole\":1}");
    admin("stub/reward/recommend", "{\"recommendCode\":\"YQ" + userId + "\",\"phoneNumber\":\"13900000000\",\"promotionName\":\"周八\",\"recommendRole\":2,\"createDate\":\"" + month(1) + "\"}");
    open(Ecaer_HG_RePriceActivity.class);
    untilRows(1);
    assertTrue(texts().toString(), texts().containsAll(List.of("孙七", "用户", "已激活", "¥ 10.00")));
    app.click("hostory_text").untilShowing(Ecaer_HG_RePriceHTActivity.class);
    untilRows(1);
    assertTrue(texts().toString(), texts().containsAll(List.of("周八", "专护", "未激活", "¥ 0.00")));
    // Two back taps lead from the history to this month's list and then to the QR screen, which
    // ends up as the only activity in the driver's stack.
    app.click("back").untilShowing(Ecaer_HG_RePriceActivity.class);
    app.click("back").untilShowing(Ecaer_HG_RewardsActivity.class);
    assertEquals(1, app.stack.size());
  }

  @Test
  public void pagingGoesOnAfterAFullPageAndStopsOnAShortOne() {
    // Seven current-month recommendations with a page size of five give 5 rows, then 7 after one
    // footer tap.
    String add = "{\"recommendCode\":\"YQ" + userId + "\",\"phoneNumber\":\"13900000000\",\"promotionName\":\"甲\"}";
    for (int i = 0; i < 7; i++) admin("stub/reward/recommend", add);
    open(Ecaer_HG_RePriceActivity.class);
    untilRows(5);
    more();
    untilRows(7);
    // The last page was short (2 < 5), so paging has stopped: four newer rows exist, yet another
    // footer tap leaves 7 rows.
    for (int i = 0; i < 4; i++) admin("stub/reward/recommend", add);
    more().settle(1);
    assertEquals(7, rows());
  }

  @Test
  public void aSecondFooterTapWhileAPageLoadsAddsThePageOnce() {
    // Per round this seeds one previous-month recommendation (history), one order reward and one
    // current recommendation, so each of those three screens gets 7 rows.
    for (int i = 0; i < 7; i++) {
      admin("stub/reward/recommend", "{\"recommendCode\":\"YQ" + userId + "\",\"phoneNumber\":\"13900000000\",\"promotionName\":\"甲\",\"createDate\":\"" + month(1) + "\"}");
      admin("stub/reward/order", "{\"invitationCode\":\"YQ" + userId + "\",\"promotionName\":\"乙\",\"orderIncome\":100}");
      admin("stub/reward/recommend", "{\"recommendCode\":\"YQ" + userId + "\",\"phoneNumber\":\"13900000000\",\"promotionName\":\"丙\"}");
    }
    for (int i = 0; i < 6; i++) admin("stub/coupon/give", "{\"phoneNumber\":\"" + PHONE + "\",\"exchangeCode\":\"PEIHU30\"}");
    for (int i = 0; i < 11; i++) admin("stub/integral/add", "{\"userId\":\"" + userId + "\",\"integralType\":\"1\",\"integralNumber\":5}");
    // Each entry holds a screen, its first page size and its total rows after one more page.
    Object[][] screens = {{Ecaer_HG_RePriceActivity.class, 5, 7}, {Ecaer_HG_RePriceHTActivity.class, 5, 7}, {Ecaer_HG_RewardPriceActivity.class, 5, 7},
        {Ecare_HG_CouponAll_List.class, 5, 6}, {Ecare_HG_Integral_List.class, 10, 11}};
    for (Object[] s : screens) {
      open((Class<?>) s[0]);
      untilRows((int) s[1]);
      android.view.View more = scroll(-1).find("loadMoreButton");
      // Two taps before the reply arrives; the list must grow by one page only, not two.
      more.performClick();
      more.performClick();
      // Waits for at least the total, then settles a second so a duplicate page would have time to
      // land before the exact assert.
      app.until("the next page", () -> rows() >= (int) s[2]).settle(1);
      assertEquals(s[0].toString(), s[2], rows());
    }
  }

  @Test
  public void aRefreshThatFindsNoRowsAnyMoreEmptiesTheList() {
    // Path/body pairs, read at 2i and 2i + 1, seed one row for the screen with the same index.
    String[] adds = {"stub/reward/recommend", "{\"recommendCode\":\"YQ" + userId + "\",\"phoneNumber\":\"13900000000\",\"promotionName\":\"周八\",\"createDate\":\"" + month(1) + "\"}",
        "stub/reward/order", "{\"invitationCode\":\"YQ" + userId + "\",\"promotionName\":\"王五\",\"orderIncome\":100}",
        "stub/integral/add", "{\"userId\":\"" + userId + "\",\"integralType\":\"1\",\"integralNumber\":5}"};
    Class<?>[] screens = {Ecaer_HG_RePriceHTActivity.class, Ecaer_HG_RewardPriceActivity.class, Ecare_HG_Integral_List.class};
    for (int i = 0; i < screens.length; i++) {
      admin(adds[2 * i], adds[2 * i + 1]);
      open(screens[i]);
      untilRows(1);
      // Clears the data while the row is shown, then signs the same phone back in; the assert
      // checks the same userId returns, so the refresh asks for the same user.
      Backend.get().reset();
      assertEquals(userId, app.signIn(PHONE));
      pull(app.find("refreshable_view"));
      android.widget.ListView list = ((ListActivity) app.top()).getListView();
      // After the empty refresh, the footer is the list's only child view.
      app.until("only the footer", () -> list.getChildCount() == 1);
    }
  }

  @Test
  public void listsOpenedOfflineRefreshOnceOnline() {
    admin("stub/reward/recommend", "{\"recommendCode\":\"YQ" + userId + "\",\"phoneNumber\":\"13900000000\",\"promotionName\":\"周八\",\"createDate\":\"" + month(1) + "\"}");
    admin("stub/reward/recommend", "{\"recommendCode\":\"YQ" + userId + "\",\"phoneNumber\":\"" + PHONE + "\",\"promotionName\":\"孙七\"}");
    admin("stub/integral/add", "{\"userId\":\"" + userId + "\",\"integralType\":\"1\",\"integralNumber\":5}");
    for (Class<?> screen : new Class<?>[] {Ecaer_HG_RePriceActivity.class, Ecaer_HG_RePriceHTActivity.class, Ecare_HG_Integral_List.class}) {
      // Offline only while the screen opens and makes its first request. The pull after going
      // online must then bring the one seeded row that screen shows.
      app.online(false);
      open(screen);
      app.online(true);
      pull(app.find("refreshable_view"));
      untilRows(1);
    }
  }

  @Test
  public void recommendATeacherOnceThenTheOrderList() {
    // The first OK returns to the home page as the only screen; a second OK for the same order is
    // refused with a toast.
    String[] extras = {"paramedicId", "7", "userId", userId, "orderId", "5001"};
    open(Ecaer_HG_RecommendActivity.class, extras).click("ok_button");
    app.untilShowing(Ecare_HG_HomePage.class);
    assertEquals(1, app.stack.size());
    open(Ecaer_HG_RecommendActivity.class, extras).click("ok_button");
    app.until("the refusal", () -> "该订单已推荐过".equals(app.toast()));
  }

  @Test
  public void webPagesLoadWhatTheirCallersPassAndItemInstructions() {
    String url = Backend.BASE + "mobile/procotol/problem_user.html";
    // With isLoad set, the page loads the passed url; with an itemId instead, it loads that item's
    // instructions page.
    app.start(new Intent(app.app, E_care_HG_WebActivity.class).putExtra("title", "常见问题").putExtra("isLoad", true).putExtra("url", url));
    assertEquals(url, loaded());
    open(E_care_HG_WebActivity.class, "title", "说明", "itemId", "3");
    app.until("the instructions", () -> (Backend.BASE + "mobile/instructions/3.html").equals(loaded()));
  }

  /**
   * Finds the WebView by its id name and returns the last URL Robolectric saw it load.
   */
  String loaded() {
    WebView w = (WebView) app.find("yinlian_web");
    assertNotNull(w);
    return shadowOf(w).getLastLoadedUrl();
  }
}
