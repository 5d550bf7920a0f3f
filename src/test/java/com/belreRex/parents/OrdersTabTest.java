/*
 * Drives the home page's orders tab, its per-row buttons, the order detail screen and the
 * order-again forms, checking them against the Backend test server. Orders are created by posting
 * createOrder1 directly and are then moved to any status with the stub status call. This lets each
 * test start from a chosen state without going through the booking screens. rowView, label and
 * buttons read a row as the adapter builds it and turn it into a "label|left|right" string. pull,
 * nextPage, tapInList and slowDrag send the touches a finger would.
 */
package com.belreRex.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import backend.Backend;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The orders tab, its row actions, the order detail and ordering again. */
@RunWith(AppRunner.class)
public class OrdersTabTest {
  /**
   * JUnit creates a new instance for each test, so each test gets its own driver.
   */
  private final AppDriver app = new AppDriver();
  private String user;

  @Before
  public void backend() {
    Backend.start().reset();
    user = app.signIn("13900000008");
  }

  // ---- the other side and the data

  /** An order of item 9 with teacher 201, tomorrow at 08:00, moved to a status by the admin call. */
  private String order(int status) throws Exception {
    return order(status, "201", "08:00", user);
  }

  private String order(int status, String teacher, String time, String userId) throws Exception {
    return order(status, teacher, time, userId, new JSONObject());
  }

  /** The same, with other fields in place of the usual ones. */
  private String order(int status, String teacher, String time, String userId, JSONObject more) throws Exception {
    // These are the base fields; a null teacher leaves out paramedicId. Keys in more are put
    // afterwards, so they replace base values of the same name.
    JSONObject o = new JSONObject()
        .put("userId", userId).put("fullName", "小明").put("age", "10").put("sex", "1")
        .put("phoneNumber", "13900000008").put("address", "上海市黄浦区人民大道100号").put("houseNumber", "1号")
        .put("locationX", "121.4737").put("locationY", "31.2304").put("serviceDateStr", tomorrow())
        .put("serviceDate", tomorrow()).put("beginTime", time).put("orderType", "1").put("itemId", "9")
        .put("itemName", "作文辅导").put("totalCount", "1").put("orderChannel", "1").put("parentId", "1")
        .put("cityCode", "310100").put("situationType", "0").put("patientSituation", "基础薄弱")
        .put("medicalHistory", "").put("needField", "{}").put("isAllowToGrab", "0").put("grabFlag", "1");
    if (teacher != null) o.put("paramedicId", teacher);
    for (java.util.Iterator<String> k = more.keys(); k.hasNext(); ) {
      String key = k.next();
      o.put(key, more.get(key));
    }
    JSONObject r = new JSONObject(Backend.get().call("service/order/createOrder1", o.toString()));
    // errorCode must be 0; the whole reply is the failure message.
    assertEquals(r.toString(), 0, r.getInt("errorCode"));
    Object res = r.get("result");
    // result may be an object carrying orderId or a plain value; both give the id.
    String id = res instanceof JSONObject ? ((JSONObject) res).getString("orderId") : res.toString();
    // The order is created first and then forced to the wanted status, so any status can be
    // reached.
    status(id, status);
    return id;
  }

  private static void status(String orderId, int status) {
    Backend.get().call("stub/order/status", "{\"orderId\":\"" + orderId + "\",\"orderStatus\":" + status + "}");
  }

  /** The order as the stand-in holds it (its detail reply). */
  private static JSONObject row(String orderId) throws Exception {
    return new JSONObject(Backend.get().call("service/order/queryUserOrderDetail", "{\"orderId\":\"" + orderId + "\"}"))
        .getJSONObject("result");
  }

  private static int statusOf(String orderId) throws Exception {
    return row(orderId).getInt("orderStatus");
  }

  /** The evaluation stored for an order. */
  private static JSONObject evaluation(String orderId) throws Exception {
    // Reads the backend's evaluations table by orderId and takes the first row; with none, get(0)
    // throws and the test fails.
    List<?> rows = Backend.get().data.where("evaluations", "orderId", orderId);
    return new JSONObject(rows.get(0).toString());
  }

  private static String tomorrow() {
    // Calendar rolls over months and years, so the last day of a month gives the first of the
    // next.
    Calendar c = Calendar.getInstance();
    c.add(Calendar.DAY_OF_MONTH, 1);
    return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
  }

  // ---- the screens

  /** The home page on its orders tab, once the first page has come. */
  private AppDriver ordersTab() {
    app.start(new Intent(app.app, Ecare_HG_HomePage.class));
    // Waits until the list has at least one order row besides its footer.
    return app.until("the order list", () -> list() != null && list().getAdapter() != null && rows() > 0);
  }

  private ListView list() {
    return (ListView) app.find("list");
  }

  private int rows() {
    // The adapter's last item is the footer, e.g. six items mean five orders.
    return list().getAdapter().getCount() - 1; // the footer
  }

  /** The row of an order, as the list draws it. */
  private View rowView(String orderId) {
    ListView lv = list();
    ListAdapter a = lv.getAdapter();
    for (int i = 0; i < a.getCount() - 1; i++) {
      if (orderId.equals(((Map<?, ?>) a.getItem(i)).get("orderId"))) return a.getView(i, null, lv);
    }
    throw new AssertionError("no row for order " + orderId + "\n" + app.describe());
  }

  private static String label(View row, int id) {
    View v = row.findViewById(id);
    // A button's text counts only if both it and its container status_but are VISIBLE; a hidden
    // container makes both buttons "".
    return v.getVisibility() == View.VISIBLE && row.findViewById(R.id.status_but).getVisibility() == View.VISIBLE
        ? ((TextView) v).getText().toString() : "";
  }

  /** Label, left button and right button of an order's row ("" for a hidden one). */
  private String buttons(String orderId) {
    View r = rowView(orderId);
    // For a paid order this gives "已支付|申请退款|确认完成".
    return ((TextView) r.findViewById(R.id.tv_order_staus)).getText() + "|" + label(r, R.id.refund_but) + "|"
        + label(r, R.id.finsh_but);
  }

  private void tap(String orderId, int button) {
    // The click goes to the button on an adapter-built row view; the short settle lets the
    // resulting dialog or screen appear.
    rowView(orderId).findViewById(button).performClick();
    app.settle(0.3);
  }

  /** Waits until the list shows the order in that status. */
  private void listed(String orderId, String label) {
    // Matching label plus "|" requires the whole label, not just its beginning.
    app.until(label, () -> buttons(orderId).startsWith(label + "|"));
  }

  /** Back to the top of the list, then a pull down. */
  private void pull() {
    // The list is null while the untreated panel replaces it; otherwise it is scrolled to the top
    // first so the pull starts there.
    if (list() != null) list().setSelection(0);
    app.settle(0.2);
    View v = app.find("refreshable_view");
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
    // Moves from y = 100 to 900 in 50-pixel steps, an 800-pixel drag down, then lifts there.
    for (int y = 150; y <= 900; y += 50) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
    app.settle(0.3);
  }

  /** Scrolls the list up until the next page has come. */
  private void nextPage() {
    int n = rows();
    // Scrolling to the end starts the next page load; the wait requires more rows than before.
    app.scrollToEnd("list").until("the next page", () -> rows() > n);
  }

  /** A finger's tap on a view in the list. */
  private void tapInList(View child) {
    long t = SystemClock.uptimeMillis();
    // The tap lands at the child's centre in list coordinates, with a down and an up 50 ms apart.
    float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
    list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    app.settle(0.5);
  }

  /** A finger's slow short drag down the list: it stops where the finger lifts. */
  private void slowDrag() {
    ListView lv = list();
    long t = SystemClock.uptimeMillis();
    float x = lv.getWidth() / 2f, y = lv.getHeight() / 2f;
    lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    // t += 200 updates t in place, so the four moves of 5 pixels come 200 ms apart and the lift
    // 200 ms after the last. The 20-pixel drag is too slow to fling.
    for (int d = 5; d <= 20; d += 5) lv.dispatchTouchEvent(MotionEvent.obtain(t, t += 200, MotionEvent.ACTION_MOVE, x, y + d, 0));
    lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 20, 0));
  }

  private String toastAfter(Runnable r) {
    // Clearing Robolectric's recorded toasts first keeps an earlier toast from being taken as the
    // answer.
    org.robolectric.shadows.ShadowToast.reset();
    r.run();
    app.until("a toast", () -> app.toast() != null);
    return app.toast();
  }

  // ---- job 1: the list

  @Test
  public void listLoadsPagesOfFiveRefreshesAndShowsAnUntreatedOrderInstead() throws Exception {
    // Each order gets a different time from SERVICE_TIMES, starting at index 1, so the seven paid
    // orders do not share a slot.
    for (int i = 0; i < 7; i++) order(2, "201", Ecare_HG_BaseDiagnosisActivity.SERVICE_TIMES[i + 1], user);
    ordersTab();
    // Pages hold five orders: the first page shows 5, and the next page brings the total to 7.
    assertEquals(5, rows());
    nextPage();
    assertEquals(7, rows());
    ListView lv = list();
    tapInList(lv.getChildAt(0));
    app.untilShowing(E_care_HG_OrderinfoActivity.class).back();

    // An untreated order (status 0) makes the tab show the untreated panel instead of the list. At
    // -1 the list returns with its first page of 5, and back at 0 the panel opens the waiting
    // host.
    String waiting = order(0);
    pull();
    app.until("the untreated panel", () -> app.find("no_dispose_lin") != null);
    assertNull(list());
    assertEquals("作文辅导", app.text("tv_order_item"));
    status(waiting, -1);
    pull();
    app.until("the list again", () -> list() != null && list().isShown() && rows() == 5);
    assertNull(app.find("no_dispose_lin"));

    status(waiting, 0);
    pull();
    app.until("the untreated panel", () -> app.find("no_dispose_lin") != null).click("no_dispose_lin");
    app.untilShowing(Ecare_HG_OrderDispose_fragment.class);
  }

  @Test
  public void stoppingAtTheFooterTwiceWhileTheNextPageLoadsLoadsItOnce() throws Exception {
    for (int i = 0; i < 6; i++) order(2, "201", Ecare_HG_BaseDiagnosisActivity.SERVICE_TIMES[i + 1], user);
    ordersTab();
    // Selecting the last order brings the footer on screen, and the check confirms the footer's
    // index is the last one visible.
    list().setSelection(rows() - 1); // scrolled to the end: the footer shows
    app.settle(0.3);
    assertEquals(rows(), list().getLastVisiblePosition());
    // Two slow drags while the footer shows, then a second of real time for the load. With 6
    // orders the second page adds one row, so 6 means it was appended once and 7 would mean twice.
    slowDrag();
    slowDrag();
    Thread.sleep(1000);
    app.settle(0.5);
    assertEquals(6, rows());
  }

  // ---- job 2: the row actions

  @Test
  public void confirmCompletionThenEvaluate() throws Exception {
    // In service (status 3), the right button confirms completion after a dialog, moving the order
    // to 4. The same button then opens the evaluation.
    String id = order(3);
    ordersTab();
    assertEquals("服务中|联系客服|确认完成", buttons(id));
    tap(id, R.id.finsh_but);
    app.click("btn_ok");
    listed(id, "待评价");
    assertEquals(4, statusOf(id));

    tap(id, R.id.finsh_but);
    app.untilShowing(Ecare_HG_Evaluation.class);
    // The evaluation screen starts at three stars, so a comment alone saves a good review:
    // satisfaction 3, type "0" and a "yyyy-MM-dd HH:mm:ss" date.
    app.type("base_text", "讲得很清楚"); // a good review at the three stars it starts with
    app.click("confirm_button");
    app.untilShowing(Ecare_HG_HomePage.class);
    assertEquals("评价成功", app.toast());
    listed(id, "已完成");
    JSONObject e = evaluation(id);
    assertEquals(user, e.getString("userId"));
    assertEquals("作文辅导", e.getString("itemName"));
    assertEquals(3, e.getInt("satisfaction"));
    assertEquals("讲得很清楚", e.getString("evaluationComment"));
    assertEquals("0", e.getString("evaluationType"));
    assertTrue(e.getString("evaluationDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
  }

  @Test
  public void applyForARefundCancelItThenViewAPaidRefund() throws Exception {
    String id = order(2);
    ordersTab();
    assertEquals("已支付|申请退款|确认完成", buttons(id));
    tap(id, R.id.refund_but);
    app.untilShowing(Ecare_HG_ApplyRefund.class);
    app.until("the refund amount", () -> app.text("apply_refund_money").equals("¥150.00"));
    // Reason button 3 is stored as refundReason "3" with the typed text as refundDesc. The two
    // btn_ok clicks are the form's and then the alert's.
    app.click("btn_reason_3").type("refund_base_text", "孩子生病了");
    app.click("btn_ok");
    app.click("btn_ok"); // the alert's
    app.untilShowing(E_caer_Hg_Refund_SQActivity.class).click("next_button");
    app.untilShowing(Ecare_HG_HomePage.class);
    listed(id, "退款中");
    assertEquals("3", row(id).getString("refundReason"));
    assertEquals("孩子生病了", row(id).getString("refundDesc"));
    assertEquals("退款中|取消退款|联系客服", buttons(id));

    // While the refund is pending, the left button cancels it after a confirmation and the order
    // is paid again.
    tap(id, R.id.refund_but);
    assertEquals("是否确定取消退款？", app.text("content_text"));
    app.click("btn_ok");
    listed(id, "已支付");

    // again, and this time the platform pays it back
    Backend.get().call("service/order/applyRefund", "{\"orderId\":\"" + id + "\",\"refundReason\":\"0\",\"refundDesc\":\"\"}");
    Backend.get().call("stub/order/refunded", "{\"orderId\":\"" + id + "\",\"orderStatus\":-9}");
    pull();
    listed(id, "退款成功");
    tap(id, R.id.finsh_but);
    app.until("the refund popup", () -> app.find("refund_money_text") != null);
    assertEquals("150.00", app.text("refund_money_text"));
    // refundReason "0" is expected to show as "没有准时服务"; both times shown must equal the server's
    // refundDate and applyDate.
    assertEquals("没有准时服务", app.text("refund_info_text"));
    assertEquals(row(id).getString("refundDate"), app.text("refund_time_text"));
    assertEquals(row(id).getString("applyDate"), app.text("submit_time_text"));
  }

  @Test
  public void detailShowsTheRefundOnceItIsAskedFor() throws Exception {
    String id = order(2);
    app.start(new Intent(app.app, E_care_HG_OrderinfoActivity.class).putExtra("orderId", id));
    app.until("the detail", () -> app.text("tv_order_item").equals("已支付"));
    app.click("refund_but").untilShowing(Ecare_HG_ApplyRefund.class);
    app.until("the refund amount", () -> app.text("apply_refund_money").equals("¥150.00"));
    app.click("btn_reason_3").type("refund_base_text", "孩子生病了").click("btn_ok").click("btn_ok");
    app.untilShowing(E_caer_Hg_Refund_SQActivity.class).click("next_button");
    app.untilShowing(E_care_HG_OrderinfoActivity.class).until("the refund", () -> app.text("tv_order_item").equals("退款中"));
  }

  @Test
  public void callCustomerServiceFromARow() throws Exception {
    // A refused refund (-4) offers customer service on the right button, which sends an
    // ACTION_CALL intent after confirmation.
    String id = order(-4);
    ordersTab();
    tap(id, R.id.finsh_but);
    assertEquals("是否拨打客服电话？", app.text("content_text"));
    app.click("btn_ok");
    assertEquals(Intent.ACTION_CALL, app.external.get(0).getAction());
    assertEquals("tel:4000000000", app.external.get(0).getDataString());
  }

  /** Every status the list code names: its label and buttons ("" hidden). */
  @Test
  public void statusToButtonsMap() throws Exception {
    Map<Integer, String> want = new HashMap<>();
    // Statuses -5 and -9 share one label, and so do -1 and the five cancelled codes added below.
    want.put(-1, "已取消||");
    want.put(-2, "服务人员取消订单||");
    want.put(-3, "退款中|取消退款|联系客服");
    want.put(-4, "拒绝退款||联系客服");
    want.put(-5, "退款成功||查看退款");
    want.put(-7, "客服处理中||联系客服");
    want.put(-8, "退款失败||");
    want.put(-9, "退款成功||查看退款");
    want.put(-12, "订单过期||");
    want.put(-13, "订单超时||");
    want.put(2, "已支付|申请退款|确认完成");
    want.put(3, "服务中|联系客服|确认完成");
    want.put(4, "待评价||去评价");
    want.put(5, "已完成||");
    for (int s : new int[] {-6, -10, -11, -14, -15}) want.put(s, "已取消||");
    Map<Integer, String> ids = new HashMap<>();
    // Nineteen orders are created, one per status; pages of five mean four loads before all are
    // listed.
    for (int s : want.keySet()) ids.put(s, order(s));
    ordersTab();
    while (rows() < want.size()) nextPage();
    for (int s : want.keySet()) assertEquals("status " + s, want.get(s), buttons(ids.get(s)));
  }

  // ---- job 3: the detail

  @Test
  public void detailShowsTeacherAndOrderCallsTheTeacherAndOpensTheAdvicePhoto() throws Exception {
    // The advice image is put in the backend's files and its URL set as doctorAdvice, so uesr_ph
    // can open it in the image pager.
    Backend.get().files.put("advice.jpg", Backend.png("#336699", 40, 40));
    String id = order(2, "201", "08:00", user, new JSONObject().put("doctorAdvice", Backend.BASE + "advice.jpg"));
    ordersTab();
    ListView lv = list();
    // The first drawn row is the only order.
    lv.performItemClick(lv.getChildAt(0), 0, 0);
    app.untilShowing(E_care_HG_OrderinfoActivity.class);
    app.until("the detail", () -> app.text("tv_order_bumber").equals(id));
    assertEquals("王老师", app.text("server_name"));
    assertEquals("一级教师", app.text("server_grad"));
    assertEquals("小明", app.text("uesr_name"));
    assertEquals("作文辅导", app.text("item_tv"));
    // Date and time are separated by two spaces.
    assertEquals(tomorrow() + "  08:00", app.text("tv_time"));
    assertEquals("已支付", app.text("tv_order_item"));

    app.click("call_phone").click("btn_ok");
    // The call must dial the teacher's phone as the server holds it.
    assertEquals("tel:" + row(id).getString("paramedicPhone"), app.external.get(0).getDataString());
    app.click("uesr_ph");
    app.untilShowing(E_care_HG_ImagePagerActivity.class);
  }

  @Test
  public void detailWithoutTeacherThenAnUnpaidOrderGoesToPayAndIsCancelled() throws Exception {
    // An order made with no teacher must not show the teacher section in its detail.
    String waiting = order(0, null, "08:00", user);
    app.start(new Intent(app.app, E_care_HG_OrderinfoActivity.class).putExtra("orderId", waiting));
    app.until("the detail", () -> app.text("tv_order_bumber").equals(waiting));
    assertNull(app.find("serve_info_lin"));
    app.back();

    // The first order is moved to -10, a cancelled status, before the unpaid one is made.
    status(waiting, -10);
    String id = order(1);
    app.start(new Intent(app.app, E_care_HG_OrderinfoActivity.class).putExtra("orderId", id));
    app.until("the detail", () -> app.text("tv_order_item").equals("待支付"));
    // An unpaid order (status 1) offers paying on the left button and cancelling on the right.
    assertEquals("去支付|取消订单", app.text("refund_but") + "|" + app.text("finsh_but"));
    app.click("refund_but");
    // Paying opens the waiting host; back returns to the home page.
    app.untilShowing(Ecare_HG_OrderDispose_fragment.class).back().untilShowing(Ecare_HG_HomePage.class);
    app.start(new Intent(app.app, E_care_HG_OrderinfoActivity.class).putExtra("orderId", id));
    app.until("the detail", () -> app.text("tv_order_item").equals("待支付")).click("finsh_but");
    app.until("cancelled", () -> app.text("tv_order_item").equals("已取消"));
    assertNull(app.find("status_but"));
    // Cancelling from the detail sets status -11 and removes the button bar.
    assertEquals(-11, statusOf(id));
  }

  // ---- job 4: ordering again

  @Test
  public void orderAgainAtAFreeSlotReachesTheConfirmation() throws Exception {
    String id = order(5);
    app.start(new Intent(app.app, E_care_HG_OrderinfoActivity.class).putExtra("orderId", id));
    app.until("the detail", () -> app.text("tv_order_item").equals("已完成"));
    // order_two asks for confirmation, then opens the order-again form filled from the old order;
    // confirming it must reach the confirmation screen.
    app.click("order_two").click("btn_confirm");
    app.untilShowing(Ecare_HG_AgainServiceObject_Order.class);
    app.until("the old order", () -> app.text("user_name_text").equals("小明"));
    assertEquals("王老师", app.text("service_name"));
    app.click("btn_confirm");
    app.untilShowing(Ecare_HG_ServiceObject_OrderSure.class);
  }

  @Test
  public void orderAgainAtATakenSlotOffersTheTeacherList() throws Exception {
    // The city is stored before the teacher list is needed.
    app.storeCity(user, "上海", "310100");
    String id = order(4);
    // A second order for the same teacher at the same time takes the slot, so ordering again must
    // ask about choosing another teacher and then open the teacher selection.
    order(2, "201", "08:00", user);
    app.start(new Intent(app.app, E_care_HG_OrderinfoActivity.class).putExtra("orderId", id));
    app.until("the detail", () -> app.text("tv_order_item").equals("待评价"));
    app.click("order_two").click("btn_confirm");
    app.until("the question", () -> app.find("content_text") != null);
    assertTrue(app.text("content_text").endsWith("已有预约，是否选择其他服务人员?"));
    app.click("btn_ok");
    app.untilShowing(E_caer_Hg_Nurse_SelectionActivity.class)
        .until("other teachers", () -> AppDriver.texts(app.top().getWindow().getDecorView()).contains("王丽"));
  }

  @Test
  public void orderingAnEscortAgainKeepsItsHospital() throws Exception {
    // An escort order (orderType 0, item 15) carries a hospital. Ordering it again must show the
    // hospital and hand hospitalId "7" to the escort confirmation.
    String id = order(5, "201", "08:00", user, new JSONObject().put("orderType", "0").put("itemId", "15")
        .put("hospitalName", "上海市第一人民医院").put("hospitalId", "7"));
    app.start(new Intent(app.app, Ecare_HG_AgainServiceObject_Order.class).putExtra("orderId", id).putExtra("itemid", "15")
        .putExtra("itemName", "医院陪诊").putExtra("paramedicId", "201").putExtra("itemtime", tomorrow()).putExtra("itemtime1", "09:00"));
    app.until("the old order", () -> app.text("service_area_text").equals("上海市第一人民医院")).click("btn_confirm");
    app.untilShowing(Ecare_HG_Accompanying_OrderSure.class);
    assertEquals("7", app.top().getIntent().getStringExtra("hospitalId"));
  }

  @Test
  public void orderAgainSendsEachTickedLabelWithItsComma() throws Exception {
    String id = order(5);
    app.start(new Intent(app.app, Ecare_HG_AgainServiceObject_Order.class).putExtra("orderId", id).putExtra("itemid", "9")
        .putExtra("itemName", "作文辅导").putExtra("paramedicId", "201").putExtra("itemtime", tomorrow()).putExtra("itemtime1", "09:00"));
    // Ticking checkbox1 must add its label after the one already there, each followed by a comma.
    app.until("the old order", () -> app.text("user_name_text").equals("小明")).click("checkbox1").click("btn_confirm");
    app.untilShowing(Ecare_HG_ServiceObject_OrderSure.class);
    assertEquals("基础薄弱,偏科严重,", app.top().getIntent().getStringExtra("medicalHistory"));
  }

  @Test
  public void orderAgainOpenedOfflineClosesOnBack() throws Exception {
    String id = order(5);
    // Offline, the order-again form still opens; back must leave no activity.
    app.online(false).start(new Intent(app.app, Ecare_HG_AgainServiceObject_Order.class).putExtra("orderId", id)).back();
    assertNull(app.top());
  }

  // ---- rules, refusals and checks

  @Test
  public void aRefundFromAListThatIsOutOfDateIsRefused() throws Exception {
    String paid = order(2);
    // the order went into service meanwhile, and the refund screen says so
    ordersTab();
    // The list is drawn while the order is paid, then the status moves to 3, so the row still
    // offers a refund. The refund screen must refuse it with a toast and leave status 3.
    status(paid, 3);
    tap(paid, R.id.refund_but);
    app.untilShowing(Ecare_HG_ApplyRefund.class);
    app.until("the refusal", () -> "该订单当前不能申请退款".equals(app.toast()));
    assertEquals(3, statusOf(paid));
  }

  @Test
  public void refundNeedsAReasonAndAGoodReviewNeedsThreeStars() throws Exception {
    String id = order(2);
    app.start(new Intent(app.app, Ecare_HG_ApplyRefund.class).putExtra("orderId", id));
    // Without a reason the refund is refused and the status stays 2.
    assertEquals("请选择退款理由", toastAfter(() -> app.click("btn_ok")));
    assertEquals(2, statusOf(id));

    status(id, 4);
    app.start(new Intent(app.app, Ecare_HG_Evaluation.class).putExtra("orderId", id)
        .putExtra("paramedicId", "201").putExtra("itemId", "9").putExtra("itemName", "作文辅导"));
    RatingBar stars = (RatingBar) app.find("room_ratingbar3");
    // The poor radio sets one star and the good radio three. A good review with two stars is
    // refused, and zero stars disables the confirm button.
    app.click("poor_radio");
    assertEquals(1f, stars.getRating(), 0);
    app.click("god_radio");
    assertEquals(3f, stars.getRating(), 0);
    stars.setRating(2);
    assertEquals("好评至少选择三颗星哦", toastAfter(() -> app.click("confirm_button")));
    stars.setRating(0);
    assertFalse(app.find("confirm_button").isEnabled());
    // A poor review saves with type "1" and finishes the order (status 5).
    app.click("poor_radio");
    app.click("confirm_button");
    app.until("saved", () -> "评价成功".equals(app.toast()));
    assertEquals("1", evaluation(id).getString("evaluationType"));
    assertEquals(5, statusOf(id));
  }
}
