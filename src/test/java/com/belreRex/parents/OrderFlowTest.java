/*
 * Walks a parent through booking a tutor and checks each screen against the Backend test server's
 * order records. The path runs through the order form, its confirmation, the waiting screen, the
 * teacher's answer and payment. Every test starts from a reset backend, an emptied shared photo
 * list, a fresh sign-in and a stored city with code 310100. After each test the pay answer is set
 * back to unpaid. The helpers chain: form opens the order form, confirmForm fills and confirms it,
 * and orderWaiting submits it and returns the new order's id, read through untreated. admin then
 * moves that order's status as the other side would.
 */
package com.belreRex.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import backend.Backend;
import java.io.File;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import util.Bimp;

/** Booking a tutor, part 2: the order form, its confirmation, waiting, the teacher's answer, paying. */
@RunWith(AppRunner.class)
public class OrderFlowTest {
  static final String PHONE = "13800000001";
  AppDriver app;
  String userId;

  @Before
  public void signedInInShanghai() {
    Backend.start().reset();
    // Bimp.tempSelectBitmap is a static list that lives across tests in the same process; clearing
    // it keeps earlier photos out of the size checks below.
    Bimp.tempSelectBitmap.clear();
    app = new AppDriver();
    userId = app.signIn(PHONE);
    // The stored city is what the coupon picker later receives as cityCode 310100.
    app.storeCity(userId, "上海", "310100");
  }

  @After
  public void unpaid() {
    // A test that switches payment to succeeding would otherwise leave every later test paying
    // successfully.
    AppDriver.payStandInAnswers(false);
  }

  /** The order form as the teacher list opens it: for teacher 201 (grabFlag "1"), or open ("0"). */
  AppDriver form(String paramedicId) {
    // A non-null teacher id gives grabFlag "1" and adds paramedicId; null gives grabFlag "0" and
    // no paramedicId, an open order.
    Intent i = new Intent(app.app, Ecare_HG_ServiceObject_Order.class)
        .putExtra("address", "徐汇区漕溪北路88号").putExtra("houseNumber", "3号楼201")
        .putExtra("itemtime", "2026-12-20").putExtra("itemtime1", "09:00").putExtra("itemid", "10")
        .putExtra("itemName", "数学").putExtra("locationX", "121.43").putExtra("locationY", "31.19")
        .putExtra("grabFlag", paramedicId == null ? "0" : "1");
    if (paramedicId != null) i.putExtra("paramedicId", paramedicId);
    return app.start(i).untilShowing(Ecare_HG_ServiceObject_Order.class);
  }

  /** Fills the form and confirms it: the confirmation screen shows. */
  AppDriver confirmForm(String paramedicId) {
    // The phone is not typed: the form takes the signed-in user's number, which the first test
    // expects as phoneNumber. The wait on "¥" means the price has arrived.
    return form(paramedicId).type("user_name_text", "小明").type("user_year_text", "10").click("Sure_button")
        .untilShowing(Ecare_HG_ServiceObject_OrderSure.class)
        .until("the price", () -> app.text("order_money").startsWith("¥"));
  }

  /** Creates an order through the screens and lands on the waiting screen. */
  String orderWaiting(String paramedicId) throws Exception {
    confirmForm(paramedicId).click("btn_confirm");
    // With a teacher, confirming shows a dialog that needs btn_ok; an open order goes straight to
    // waiting.
    if (paramedicId != null) app.click("btn_ok");
    app.untilShowing(Ecare_HG_OrderDispose_fragment.class)
        .until("the waiting screen", () -> app.find("look_infi_tv") != null);
    // The id comes from the server's untreated-order query rather than from the screen.
    return untreated().getString("orderId");
  }

  JSONObject untreated() throws Exception {
    // Reads page 1 of size 5 and returns result.orderInfo, the single untreated order.
    return new JSONObject(Backend.get().call("service/order/queryOrderStaff2",
        "{\"userId\":\"" + userId + "\",\"pageNo\":1,\"pageSize\":5}")).getJSONObject("result").getJSONObject("orderInfo");
  }

  JSONObject order(String orderId) throws Exception {
    return new JSONObject(Backend.get().call("service/order/queryUserOrderDetail", "{\"orderId\":\"" + orderId + "\"}"))
        .getJSONObject("result");
  }

  @Test
  public void formTakesAPhotoFromTheAlbumOrCameraAndOpensTheConfirmationWithWhatWasEntered() throws Exception {
    // Clicking women_radio sets sex to "0", and the ticked checkbox labels come back as
    // medicalHistory, each followed by a comma.
    form("201").type("user_name_text", "小明").type("user_year_text", "10").click("women_radio")
        .click("checkbox2").type("user_other_text", "周末上课");
    // The album path picks the AppDriver's picture, whose file path must become the first selected
    // entry.
    app.click("item_grid_image").click("btn_selector_photo").untilShowing(com.belreRex.parents.PhotoActivity.AlbumActivity.class);
    app.click("album_image").click("album_done").untilShowing(Ecare_HG_ServiceObject_Order.class);
    assertEquals(AppDriver.Media.picture.getPath(), Bimp.tempSelectBitmap.get(0).imagePath);
    // The preview can take it out again; the camera's shot takes its place.
    app.click("item_grid_image").untilShowing(com.belreRex.parents.PhotoActivity.GalleryActivity.class).click("gallery_delete")
        .untilShowing(Ecare_HG_ServiceObject_Order.class);
    assertEquals(0, Bimp.tempSelectBitmap.size());
    // The camera path, via btn_headphoto, replaces the deleted album photo.
    app.click("item_grid_image").click("btn_headphoto").answerPicture();
    assertEquals(1, Bimp.tempSelectBitmap.size());
    app.click("Sure_button").untilShowing(Ecare_HG_ServiceObject_OrderSure.class);
    Intent sure = app.top().getIntent();
    assertEquals("小明", sure.getStringExtra("fullName"));
    assertEquals("0", sure.getStringExtra("sex"));
    assertEquals(PHONE, sure.getStringExtra("phoneNumber"));
    assertEquals("基础薄弱,注意力不集中,", sure.getStringExtra("medicalHistory"));
    assertEquals("周末上课", sure.getStringExtra("patientSituation"));
    assertEquals("201", sure.getStringExtra("paramedicId"));
    // The address and the house number are joined with no separator.
    assertEquals("徐汇区漕溪北路88号3号楼201", app.text("tv_address"));
    assertTrue(app.find("img_look").isShown());
  }

  @Test
  public void formOpenedOfflineClosesOnBack() {
    // Offline, the form still opens; back must leave no activity at all.
    app.online(false);
    form("201").back();
    assertNull(app.top());
  }

  @Test
  public void formChecksNameThenAgeThenPhoneAndTakesASavedPerson() {
    // The checks run in order: name, age given, age bound, then phone. Each step fixes only the
    // previous fault so the next message shows, and the last one tries a ten-digit phone.
    form(null).type("user_phone_text", "").click("Sure_button");
    assertEquals("请填写姓名", app.toast());
    app.type("user_name_text", "小明").click("Sure_button");
    assertEquals("请输入年龄", app.toast());
    app.type("user_year_text", "0").click("Sure_button");
    assertEquals("年龄不能小于0", app.toast());
    app.type("user_year_text", "10").type("user_phone_text", "2380000000").click("Sure_button");
    assertEquals("请输入正确的手机号码", app.toast());
    // A saved person fills the form in: the list answers result 1 to request 11.
    app.click("btn_right").untilShowing(Ecare_HG_ServiceObjectList.class);
    assertEquals("no", app.top().getIntent().getStringExtra("Object"));
    assertEquals(11, app.stack.get(1).requestCode);
    app.top().setResult(1, new Intent().putExtra("name", "小红").putExtra("age", "9")
        .putExtra("phoneNumber", "13900000009").putExtra("sex", "0"));
    app.top().finish();
    app.settle(0.3).untilShowing(Ecare_HG_ServiceObject_Order.class);
    assertEquals("小红", app.text("user_name_text"));
    assertTrue(((android.widget.RadioButton) app.find("women_radio")).isChecked());
    app.click("Sure_button").untilShowing(Ecare_HG_ServiceObject_OrderSure.class);
    assertEquals("13900000009", app.text("tv_phone"));
  }

  @Test
  public void confirmPricesTheTeacherTakesACouponUploadsThePhotoAndCreatesAWaitingOrder() throws Exception {
    // The coupon is given to the user's phone before booking.
    Backend.get().call("stub/coupon/give", "{\"phoneNumber\":\"" + PHONE + "\",\"exchangeCode\":\"JIAJIAO50\"}");
    // A photo put in the shared list before confirming must be uploaded as doctorAdvice, and the
    // list must be empty once the order exists.
    util.ImageItem photo = new util.ImageItem();
    photo.setImagePath(AppDriver.jpeg(File.createTempFile("advice", ".jpg")).getPath());
    photo.setBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    Bimp.tempSelectBitmap.add(photo);
    confirmForm("201");
    assertEquals("¥150.00", app.text("order_money"));
    assertEquals("¥150.00", app.text("pay_money"));
    app.click("zhifxy").untilShowing(E_care_HG_WebActivity.class);
    assertTrue(app.top().getIntent().getStringExtra("url").endsWith("mobile/procotol/procotol_insurance.html"));
    app.back().untilShowing(Ecare_HG_ServiceObject_OrderSure.class);
    app.click("coupon_lin").untilShowing(Ecare_HG_CouponAll_List.class);
    Intent picker = app.top().getIntent();
    // meetAmount is the price in cents: ¥150.00 × 100 = 15000.
    assertEquals(15000, picker.getIntExtra("meetAmount", 0));
    assertEquals("10", picker.getStringExtra("itemId"));
    assertEquals("310100", picker.getStringExtra("cityCode"));
    android.widget.ListView list = ((android.app.ListActivity) app.top()).getListView();
    app.until("the coupon", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    // Picking the first coupon brings the payable amount from 150.00 to 100.00, and the server's
    // actuallyPayMoney to 10000. The coupon is therefore worth 50.00.
    list.performItemClick(list.getChildAt(0), 0, 0);
    app.settle(0.3).untilShowing(Ecare_HG_ServiceObject_OrderSure.class)
        .until("the amount less the coupon", () -> app.text("pay_money").contains("100.00"));
    assertEquals("¥100.00", app.text("pay_money"));
    app.click("btn_confirm");
    // The dialog shown on confirming with a teacher is the last window and must mention the
    // four-hour response limit.
    assertTrue(app.texts(AppDriver.windows().get(AppDriver.windows().size() - 1)).toString().contains("4小时内无响应"));
    app.click("btn_ok").untilShowing(Ecare_HG_OrderDispose_fragment.class)
        .until("the waiting screen", () -> app.find("look_infi_tv") != null);
    JSONObject o = order(untreated().getString("orderId"));
    assertEquals("0", o.getString("orderStatus"));
    assertEquals("201", o.getString("paramedicId"));
    assertEquals("1", o.getString("isAllowToGrab"));
    assertEquals(10000, o.getInt("actuallyPayMoney"));
    String advice = o.getString("doctorAdvice");
    // The part of doctorAdvice after BASE must be a key in the backend's files map.
    assertTrue(Backend.get().files.containsKey(advice.substring(Backend.BASE.length())));
    assertEquals(0, Bimp.tempSelectBitmap.size());
  }

  /**
   * Sets an order's status directly on the server. In these tests, 1 makes the waiting screen show
   * the answering teacher, and 2 follows payment.
   */
  String admin(String orderId, int status) {
    return Backend.get().call("stub/order/status", "{\"orderId\":\"" + orderId + "\",\"orderStatus\":" + status + "}");
  }

  @Test
  public void waitingOrderShowsItsDeadlineAndItsDetailCancelsIt() throws Exception {
    String orderId = orderWaiting(null);
    String due = untreated().getString("expirationDate");
    // XY_time shows characters 11 to 16 of expirationDate (HH:mm in a "yyyy-MM-dd HH:mm:ss"
    // string), followed by 之前. A time part of 13:05:00 gives "13:05之前".
    assertEquals(due.substring(11, 16) + "之前", app.text("XY_time"));
    app.click("look_infi_tv").untilShowing(Ecare_HG_MyOrder_Detail.class)
        .until("the detail", () -> app.text("itemname_tv").equals("数学"));
    // Date and time are separated by two spaces on the detail screen.
    assertEquals("2026-12-20  09:00", app.text("tv_time"));
    assertEquals("小明", app.text("user_name"));
    assertEquals("教材与练习册由家长准备", app.text("consumable_tv"));
    // Cancelling an unanswered order from its detail sets status -10 and leaves the home page as
    // the only activity.
    app.click("btn_operations").click("btn_ok").untilShowing(Ecare_HG_HomePage.class);
    assertEquals("-10", order(orderId).getString("orderStatus"));
    assertEquals(1, app.stack.size());
  }

  @Test
  public void teacherAnswersTheWaitingScreenShowsThemAndTheOrderCanBeCancelled() throws Exception {
    String orderId = orderWaiting("201");
    admin(orderId, 1);
    // 10.5 seconds pass before the wait, so the answer must reach the waiting screen without any
    // tap.
    app.settle(10.5).until("the teacher", () -> app.find("start_fw") != null && app.text("server_name").equals("王老师"));
    assertEquals("一级教师", app.text("server_grad"));
    assertEquals("女", app.text("serve_sex"));
    assertEquals("初中数学、物理", app.text("be_goodat"));
    app.click("headPhoto").untilShowing(Ecare_HG_ServicePersonnel_Detail.class);
    assertEquals("no", app.top().getIntent().getStringExtra("info"));
    assertEquals("201", app.top().getIntent().getStringExtra("paramedicId"));
    app.back().untilShowing(Ecare_HG_OrderDispose_fragment.class);
    app.click("cancel_order");
    // Cancelling after the teacher answered shows the monthly limit of three cancellations and
    // sets status -11, not the -10 of an unanswered cancel.
    assertTrue(app.texts(AppDriver.windows().get(AppDriver.windows().size() - 1)).toString().contains("本月只有3次取消订单的机会"));
    app.click("btn_ok").untilShowing(Ecare_HG_HomePage.class);
    assertEquals("-11", order(orderId).getString("orderStatus"));
  }

  /** An answered order's pay screen, through the waiting host as the orders tab opens it. */
  AppDriver payScreen() {
    // The pay button counts as ready only once it is enabled, i.e. once the amount has loaded.
    return app.start(new Intent(app.app, Ecare_HG_OrderDispose_fragment.class))
        .until("the answer", () -> app.find("start_fw") != null).click("start_fw")
        .until("the amount", () -> app.find("btn_pay") != null && app.find("btn_pay").isEnabled());
  }

  @Test
  public void aSecondQuickTapOnGoingToPayStillOpensThePayScreen() throws Exception {
    admin(orderWaiting("202"), 1);
    app.start(new Intent(app.app, Ecare_HG_OrderDispose_fragment.class)).until("the answer", () -> app.find("start_fw") != null);
    android.view.View pay = app.find("start_fw");
    // The two clicks come with no settle in between; the pay screen must still open.
    pay.performClick();
    pay.performClick();
    app.until("the pay screen", () -> app.find("btn_pay") != null);
  }

  @Test
  public void payingIsRefusedWhileTheBillingStandInSaysUnpaidAndPaidShowsTheSuccess() throws Exception {
    String orderId = orderWaiting("202");
    admin(orderId, 1);
    payScreen();
    assertEquals("¥180.00", app.text("order_money"));
    // While the pay answer is unpaid, paying shows a retry toast and the order stays at status 1.
    app.click("btn_pay");
    assertEquals("支付未完成，请重新支付", app.toast());
    assertEquals("1", order(orderId).getString("orderStatus"));
    AppDriver.payStandInAnswers(true);
    app.click("btn_pay").untilShowing(E_caer_Hg_Pay_SuccessActivity.class);
    // The test sets status 2 itself, as the platform would after payment, before the success
    // screen's amounts are checked.
    admin(orderId, 2);
    app.until("the amounts", () -> app.text("pay_money").equals("¥180.00"));
    assertEquals("¥180.00", app.text("order_money"));
    assertEquals(orderId, app.text("order_number"));
    // The success screen joins date and time with no separator, unlike the detail screen.
    assertEquals("2026-12-2009:00", app.text("tv_time"));
    app.click("success_tv").untilShowing(Ecare_HG_HomePage.class);
    // success_tv must return to the home page as the only activity.
    assertEquals(1, app.stack.size());
    assertEquals("2", order(orderId).getString("orderStatus"));
  }
}
