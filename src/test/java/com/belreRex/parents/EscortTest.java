/*
 * Drives the hospital escort screens end to end against the in-process backend, which each test
 * resets and then signs a new user into. Helpers reach into the list activity's adapter for row
 * counts and hospital names, tap filter tabs and rows, fake a drag gesture for paging, and read
 * orders straight from the backend. Each test waits on a visible state with app.until before it
 * asserts, because network answers arrive asynchronously. The flows cover filtering, searching,
 * paging, form validation messages, saved persons, coupons and the fields of the order that gets
 * stored.
 */
package com.belreRex.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import backend.Backend;
import java.time.LocalDate;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import ui.ExpandTabView.ExpandTabView;
import ui.PickerView.WheelView;

/** Hospital escort orders: the hospital list, the escort form and its confirmation, the one-page form. */
@RunWith(AppRunner.class)
public class EscortTest {
  /**
   * The same number signs in and receives the coupon, so the coupon lands on the signed-in
   * account.
   */
  static final String PHONE = "13800000007";
  AppDriver app;
  String userId;

  /** A new user signed in, with Shanghai stored as the city (as the home page stores it). */
  @Before
  public void signIn() {
    // The backend is reset before sign-in so that saved persons, coupons and orders from earlier
    // tests do not leak in.
    Backend.start().reset();
    app = new AppDriver();
    userId = app.signIn(PHONE);
    app.storeCity(userId, "上海市", "310100");
  }

  /** The hospital list as its intent starts it for the hospital escort item. */
  void openList() {
    // The item id "15" also selects the notes page, mobile/instructions/15.html, checked in the
    // form test.
    app.start(new Intent(app.app, E_caer_Hg_LocChooseActivity.class).putExtra("itemname", "医院陪诊").putExtra("itemId", "15"));
  }

  List<String> texts() { return AppDriver.texts(app.top().getWindow().getDecorView()); }

  int rows() {
    android.widget.ListAdapter a = ((ListActivity) app.top()).getListAdapter();
    // -1 means the activity has no adapter yet, which is different from an empty list; the offline
    // test relies on this.
    return a == null ? -1 : a.getCount();
  }

  AppDriver untilRows(int n) { return app.until(n + " rows", () -> rows() == n); }

  /** The hospitals the list holds, in order. */
  List<String> hospitals() {
    android.widget.ListAdapter a = ((ListActivity) app.top()).getListAdapter();
    List<String> out = new java.util.ArrayList<>();
    // Each adapter item is a map, and only its hospitalName entry is read.
    for (int i = 0; a != null && i < a.getCount(); i++) out.add(((java.util.Map<?, ?>) a.getItem(i)).get("hospitalName").toString());
    return out;
  }

  void untilHospitals(String... names) {
    // The label is built once, before the wait begins, so it shows the hospitals as they were when
    // the wait started.
    app.until(List.of(names) + " but " + hospitals(), () -> hospitals().equals(List.of(names)));
  }

  /** Picks the hospital list's filter: the tab (0 area, 1 grade), then the row of its panel. */
  void filter(int tab, String row) {
    ((android.view.ViewGroup) app.find("expandtab_view")).getChildAt(tab * 2).performClick();
    app.settle(0.2).tapText(row);
  }

  String tabTitle(int i) { return ((ExpandTabView) app.find("expandtab_view")).getTitle(i); }

  void tapRow(int position) {
    ((ListActivity) app.top()).getListView().performItemClick(null, position, position);
    app.settle(0.3);
  }

  /** Scrolls the list to its end and lets go there, as a finger would. */
  void scrollToEnd() {
    ListView list = ((ListActivity) app.top()).getListView();
    // Jumping to the last row first means the drag below starts with the list already at its end.
    list.setSelection(list.getCount() - 1);
    app.settle(0.2);
    long t = SystemClock.uptimeMillis();
    int[] ys = {200, 140, 80, 80};
    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
    // One drag upward at x=100: down at y=200, moves to 140 and then 80, and up at 80, spaced 400
    // ms apart in event time (t, t+400, t+800, t+1200), all sharing down time t.
    for (int i = 0; i < ys.length; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 400, actions[i], 100, ys[i], 0));
    app.settle(0.3);
  }

  /** A person the user saved earlier (the service objects' own call). */
  void savedPerson(String name, String age, String phone, int sex) {
    // sex goes in as an unquoted number; in these tests 1 shows as the male label and 0 checks
    // women_radio.
    Backend.get().call("service/userArchives/add", "{\"userId\":\"" + userId + "\",\"fullName\":\"" + name
        + "\",\"age\":\"" + age + "\",\"phoneNumber\":\"" + phone + "\",\"sex\":" + sex + "}");
  }

  /** Picks the first saved person from the list the form opens with btn_right. */
  void pickSavedPerson() {
    app.click("btn_right").untilShowing(Ecare_HG_ServiceObjectList.class);
    ListView people = (ListView) app.find("list_view");
    // Waits for exactly one row, so exactly one savedPerson call must come before this.
    app.until("the saved person", () -> people.getCount() == 1);
    people.performItemClick(null, 0, 0);
    app.settle(0.3);
  }

  void wheel(String id, int item) { ((WheelView) app.find(id)).setCurrentItem(item); }

  /** The user's waiting order, as the stand-in holds it. */
  JSONObject order() throws Exception {
    // Reads result.orderInfo from the backend's order query for this user, bypassing the app's
    // screens.
    return new JSONObject(Backend.get().call("service/order/queryOrderStaff2", "{\"userId\":\"" + userId + "\"}"))
        .getJSONObject("result").getJSONObject("orderInfo");
  }

  void confirmUntil(String message) {
    // Passes only once the latest toast equals the message, so each call checks one validation
    // outcome.
    app.click("btn_confirm").until(message, () -> message.equals(app.toast()));
  }

  @Test
  public void hospitalsFilterByGradeAreaAndNameAloneAndTogether() {
    openList();
    // The first page holds 10 hospitals, and the paging test shows there are 12 in all.
    untilRows(10);
    // Grade alone narrows the list to 6; the area filter then narrows it to two hospitals, and
    // each tab's title shows its pick.
    filter(1, "二级");
    untilRows(6);
    assertEquals(List.of("所在区域", "二级"), List.of(tabTitle(0), tabTitle(1)));
    filter(0, "徐汇区");
    untilHospitals("徐汇区妇幼保健院", "徐汇区第三人民医院");
    assertEquals(List.of("徐汇区", "二级"), List.of(tabTitle(0), tabTitle(1)));
    // Resetting the grade leaves the area's 3 hospitals, which the search then filters by name.
    filter(1, "全部");
    untilRows(3);
    app.type("et_searchtext_search", "妇幼");
    untilHospitals("徐汇区妇幼保健院");
    app.type("et_searchtext_search", "眼科");
    app.until("no hospital", () -> texts().contains("没有找到医院"));
    // Clearing the search restores the area's 3 rows, and resetting the area restores the 10-row
    // first page.
    app.click("shanchu");
    untilRows(3);
    filter(0, "不限");
    untilRows(10);
    app.type("et_searchtext_search", "中心");
    untilHospitals("黄浦区中心医院", "徐汇区中心医院", "长宁区中心医院", "静安区中心医院");
    // A row shows the hospital's name, grade and address together.
    assertTrue(texts().toString(), texts().containsAll(List.of("黄浦区中心医院", "三级", "黄浦区南京东路１００号")));
  }

  @Test
  public void aSearchTypedOverAnEarlierOneShowsOnlyItsOwnHospitals() {
    openList();
    untilRows(10);
    android.widget.EditText search = (android.widget.EditText) app.find("et_searchtext_search");
    // The second text is set without waiting, so the first search's answer may still be pending.
    search.setText("妇幼");
    search.setText("中心");
    untilHospitals("黄浦区中心医院", "徐汇区中心医院", "长宁区中心医院", "静安区中心医院");
    // The extra second gives any late answer to the first search time to arrive; the count staying
    // at 4 shows it neither replaced nor added rows.
    app.settle(1);
    assertEquals(4, rows());
  }

  @Test
  public void openedOfflineTheSearchKeepsItsTextAndLoadsOnceOnline() {
    app.online(false);
    openList();
    app.type("et_searchtext_search", "中心");
    // No adapter is set while offline, yet the typed search text stays.
    assertEquals(-1, rows());
    // Going online and regaining window focus triggers the load, and it uses the search text that
    // was kept.
    app.online(true).top().onWindowFocusChanged(true);
    untilHospitals("黄浦区中心医院", "徐汇区中心医院", "长宁区中心医院", "静安区中心医院");
  }

  @Test
  public void pagingByScrollResumesAfterANewQuery() {
    openList();
    untilRows(10);
    scrollToEnd();
    // Dragging at the end loads the next page: 10 + 2 = 12.
    untilRows(12);
    filter(0, "徐汇区");
    untilRows(3);
    filter(0, "不限");
    untilRows(10);
    scrollToEnd();
    // After a new query, paging starts again from the first page and reaches 12 once more.
    untilRows(12);
  }

  @Test
  public void escortFormChecksItsFieldsShowsTheNotesAndPassesTheChosenSlot() {
    app.start(new Intent(app.app, Ecare_HG_Accompanying_Order.class).putExtra("hospitalName", "长宁区中心医院")
        .putExtra("id", "306").putExtra("itemname", "医院陪诊").putExtra("itemId", "15"));
    app.click("serve_info").untilShowing(E_care_HG_HomeWebActivity.class);
    app.until("the notes page", () -> (Backend.BASE + "mobile/instructions/15.html")
        .equals(shadowOf((WebView) app.find("yinlian_web")).getLastLoadedUrl()));
    app.click("back_button").untilShowing(Ecare_HG_Accompanying_Order.class);
    assertEquals("长宁区中心医院", app.text("service_area_text"));
    confirmUntil("请选择服务时间");
    app.click("select_serve_time");
    // Wheel item 2 gives today plus three days and item 5 of the second wheel gives 10:30, as the
    // assertion below shows.
    wheel("id_timedate", 2);
    wheel("id_timedate1", 5);
    app.click("btn_confirm");
    String day = LocalDate.now().plusDays(3).toString();
    // The form separates date and time with three spaces, while the confirmation screen uses two.
    assertEquals(day + "   10:30", app.text("time_text"));
    app.type("user_name_text", "李");
    confirmUntil("名称不能小于两个字符");
    app.type("user_name_text", "李梅").type("user_phone_text", "1391234");
    confirmUntil("请输入正确的手机号码");
    app.type("user_phone_text", "13912345678");
    // A valid name and phone still fail on another required field, which picking the saved person
    // fills below.
    confirmUntil("带星号项为必填字段，请完善");
    savedPerson("周建国", "70", "13611112222", 1);
    pickSavedPerson();
    app.untilShowing(Ecare_HG_Accompanying_Order.class);
    // The saved person's name, age and phone replace what was typed.
    assertEquals(List.of("周建国", "70", "13611112222"), List.of(app.text("user_name_text"), app.text("user_year_text"), app.text("user_phone_text")));
    app.click("btn_confirm").untilShowing(Ecare_HG_Accompanying_OrderSure.class);
    // Saved sex 1 appears as 男 on the confirmation screen.
    assertEquals(List.of(day + "  10:30", "长宁区中心医院", "周建国", "男"),
        List.of(app.text("tv_time"), app.text("tv_address"), app.text("tv_name"), app.text("tv_sex")));
  }

  @Test
  public void pickAHospitalFillTheFormAndConfirmWithACouponTheOrderWaitsWithHospitalAndSex() throws Exception {
    // The exchange code gives this user the coupon that later takes 200.00 down to 170.00.
    Backend.get().call("stub/coupon/give", "{\"phoneNumber\":\"" + PHONE + "\",\"exchangeCode\":\"PEIHU30\"}");
    openList();
    untilRows(10);
    filter(1, "三级");
    filter(0, "静安区");
    // Combining grade and area leaves 2 rows.
    untilRows(2);
    app.tapText("静安区儿童医院").untilShowing(Ecare_HG_Accompanying_Order.class);
    assertEquals("静安区儿童医院", app.text("service_area_text"));
    // Confirming the time picker without turning the wheels keeps the default, which the stored
    // order shows as 08:00.
    app.click("select_serve_time").click("btn_confirm");
    app.type("user_name_text", "王芳").type("user_year_text", "8").type("user_other_text", "发烧两天").click("women_radio");
    app.click("btn_confirm").untilShowing(Ecare_HG_Accompanying_OrderSure.class);
    app.until("the price", () -> "¥200.00".equals(app.text("pay_money")));
    assertEquals("女", app.text("tv_sex"));
    app.click("coupon_lin").untilShowing(Ecare_HG_CouponAll_List.class);
    untilRows(1);
    tapRow(0);
    app.untilShowing(Ecare_HG_Accompanying_OrderSure.class).until("the discount", () -> "¥170.00".equals(app.text("pay_money")));
    app.click("btn_confirm").untilShowing(Ecare_HG_OrderDispose_fragment.class);
    app.until("the waiting order", () -> app.find("look_infi_tv") != null).click("look_infi_tv");
    app.untilShowing(Ecare_HG_MyOrder_Detail.class).until("the order", () -> texts().contains("静安区儿童医院"));
    assertTrue(texts().toString(), texts().containsAll(List.of("女", "王芳", "医院陪诊")));
    JSONObject o = order();
    // actuallyPayMoney is held in hundredths: 170.00 becomes 17000; women_radio is stored as sex
    // "0".
    assertEquals(List.of("0", "309", "0", "08:00", "17000"),
        List.of(o.getString("sex"), o.getString("hospitalId"), o.getString("orderStatus"), o.getString("beginTime"), o.getString("actuallyPayMoney")));
  }

  @Test
  public void onePageFormOrdersForTheHospitalPickedFromTheList() throws Exception {
    // Sex 0 saved here is why women_radio is checked after picking.
    savedPerson("赵红", "66", "13700001111", 0);
    app.start(new Intent(app.app, Ecare_HG_ServiceObject_DiagnosisOrder.class));
    app.type("user_name_text", "赵");
    confirmUntil("名称不能小于两个字符");
    pickSavedPerson();
    app.untilShowing(Ecare_HG_ServiceObject_DiagnosisOrder.class);
    assertTrue(((android.widget.RadioButton) app.find("women_radio")).isChecked());
    confirmUntil("请填写需要陪诊的医院");
    app.click("location_lin").untilShowing(E_caer_Hg_LocChooseActivity.class);
    untilRows(10);
    filter(0, "浦东新区");
    untilRows(3);
    app.type("et_searchtext_search", "口腔");
    untilRows(1);
    app.tapText("浦东新区口腔医院").untilShowing(Ecare_HG_ServiceObject_DiagnosisOrder.class);
    assertEquals("浦东新区口腔医院", app.text("tv_hospitalName"));
    confirmUntil("请选择服务日期");
    app.click("select_serve_time");
    ListView days = (ListView) app.find("listView");
    // Day row 1 gives today plus two days, which the stored serviceDate confirms; hour wheel item
    // 4 gives 10:00.
    days.performItemClick(null, 1, 1);
    app.settle(0.2).click("btn_service_time");
    wheel("id_timedate", 4);
    app.click("btn_confirm");
    assertEquals("10:00", app.text("time_start_text"));
    // The first confirm shows a summary on the same screen and the second opens the escort list.
    app.click("btn_confirm").until("the summary", () -> app.find("tv_toolbar") != null);
    assertEquals("挂号费、检查费由家属自理", app.text("tv_toolbar"));
    assertEquals("浦东新区口腔医院", app.text("tv_address"));
    app.click("btn_confirm").untilShowing(Ecare_HG_ServicePersonnel_List.class)
        .until("the escorts who can serve it", () -> AppDriver.texts(app.top().getWindow().getDecorView()).contains("钱护士"));
    JSONObject o = order();
    String day = LocalDate.now().plusDays(2).toString();
    assertEquals(List.of("312", "浦东新区口腔医院", "0", "赵红", "10:00", day, "陪诊"), List.of(o.getString("hospitalId"),
        o.getString("hospitalName"), o.getString("sex"), o.getString("fullName"), o.getString("beginTime"), o.getString("serviceDate"), o.getString("itemName")));
  }
}
