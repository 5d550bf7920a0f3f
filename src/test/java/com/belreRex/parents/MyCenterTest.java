/*
 * Drives the signed-in parent's personal centre through the app's screens and checks what they
 * show against the Backend test server's records and the app's local storage. Before each test,
 * signIn resets the backend and signs in afresh. Each test then opens the centre through
 * openMyCentre and chains AppDriver calls from there. The helpers server and headImage read the
 * backend's replies directly, so a test can compare screen state with server data. The tests cover
 * the cached QR image, the avatar upload, points, adding, validating, swiping away and picking
 * service objects, evaluations, and the avatar popup.
 */
package com.belreRex.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import backend.Backend;
import java.io.File;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** My centre: avatar, QR cache, entries, points, service objects and my evaluations. */
@RunWith(AppRunner.class)
public class MyCenterTest {
  /**
   * The number the user signs in with; the first test expects the centre to show it unchanged in
   * user_phone.
   */
  static final String PHONE = "13800138009";
  AppDriver app;
  String userId;

  @Before
  public void signIn() {
    // Resetting before each test keeps records from an earlier test out of the list counts checked
    // below; userId is kept for building server paths and cache file names.
    Backend.start().reset();
    app = new AppDriver();
    userId = app.signIn(PHONE);
  }

  /**
   * Starts the home page with extra "key" = "yes", switches to the third tab and returns only once
   * user_phone exists, so callers can chain clicks straight onto the centre.
   */
  AppDriver openMyCentre() {
    app.start(new Intent(app.app, Ecare_HG_HomePage.class).putExtra("key", "yes"));
    app.untilShowing(Ecare_HG_HomePage.class).click("rbThree");
    return app.until("my centre", () -> app.find("user_phone") != null);
  }

  /**
   * Sends an empty JSON body to the given backend path and parses the reply; a JSONException
   * becomes an AssertionError so tests fail without declaring a checked exception.
   */
  static JSONObject server(String path) {
    try {
      return new JSONObject(Backend.get().call(path, "{}"));
    } catch (org.json.JSONException e) {
      throw new AssertionError(e);
    }
  }

  String headImage() {
    // optString yields an empty string while the user has no headImage, which is what the avatar
    // test polls on.
    return server("service/user/" + userId).optJSONObject("result").optString("headImage");
  }

  @Test
  public void myCentreShowsThePhoneCachesTheQrImageAndOpensEachEntry() throws Exception {
    openMyCentre();
    assertEquals(PHONE, app.text("user_phone"));
    // The QR image is cached as E_head/<userId>_yh.jpg on external storage; the test waits for the
    // file before decoding it.
    File qr = new File(Environment.getExternalStorageDirectory(), "E_head/" + userId + "_yh.jpg");
    app.until("the cached QR image", qr::exists);
    Bitmap cached = BitmapFactory.decodeFile(qr.getPath());
    // The pixels are copied into an int array because RGBLuminanceSource takes ARGB ints; if ZXing
    // finds no code, decode throws and the test fails.
    int[] px = new int[cached.getWidth() * cached.getHeight()];
    cached.getPixels(px, 0, cached.getWidth(), 0, 0, cached.getWidth(), cached.getHeight());
    String link = new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(
        new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(cached.getWidth(), cached.getHeight(), px))))
        .getText();
    // The trailing "&" makes the invitation code match as a whole parameter, e.g. code AB12 passes
    // with "recommendCode=AB12&" but not with "recommendCode=AB123&".
    assertTrue(link, link.contains("recommendCode=" + new factory.serveSqliteCRUD(app.app).query().getInvitationCode() + "&"));
    // Each pair is a button id and the activity that button must open.
    Object[][] entries = {{"record_bnt", Ecare_HG_ServiceObjectList.class},
        {"My_money", Ecare_HG_Personalinformation_MyMoney.class}, {"btn_my_evaluate", Ecare_HG_MyEvaluate_List.class},
        {"QR_Code", Ecaer_HG_RewardsActivity.class}, {"btn_common_problem", E_care_HG_WebActivity.class},
        {"btn_set_item", Ecare_HG_Personalinformation_Set_Menu.class}};
    for (Object[] e : entries) {
      // The cast is unchecked because the Object[][] table does not keep the element type.
      @SuppressWarnings("unchecked") Class<? extends Activity> screen = (Class<? extends Activity>) e[1];
      app.click((String) e[0]).untilShowing(screen);
      // Only the common-problem entry is checked for its url extra.
      if (screen == E_care_HG_WebActivity.class) {
        assertEquals(Backend.BASE + "mobile/procotol/problem_user.html", app.top().getIntent().getStringExtra("url"));
      }
      // Finishing the opened screen and waiting for the home page again lets the next click find
      // the centre's buttons.
      app.top().finish();
      app.untilShowing(Ecare_HG_HomePage.class);
    }
  }

  @Test
  public void avatarFromTheGalleryIsUploadedStoredAndShownAgainAfterReopening() throws Exception {
    // The first answerPicture answers the gallery pick; the app then sends a crop request, which
    // must be the last external intent, and the second answerPicture answers the crop.
    openMyCentre().click("btn_service_user").click("btn_selector_photo2").answerPicture();
    assertEquals("com.android.camera.action.CROP", app.external.get(app.external.size() - 1).getAction());
    app.answerPicture();
    app.until("the new avatar on the server", () -> !headImage().isEmpty());
    String head = headImage();
    // The avatar URL must sit under upload_images/<userId>/, and the part after BASE must be a key
    // in the backend's files map, which shows the upload was stored.
    assertTrue(head, head.startsWith(Backend.BASE + "upload_images/" + userId + "/"));
    assertNotNull(Backend.get().files.get(head.substring(Backend.BASE.length())));
    // The local SQLite user record must hold the same URL as the server.
    assertEquals(head, new factory.serveSqliteCRUD(app.app).query().getHeadImage());
    app.until("the avatar", () -> avatarShown());
    assertTrue(new File(Environment.getExternalStorageDirectory(), "E_head/" + userId + "_head.jpg").exists());

    // Reopening the centre must show the avatar again, not only straight after the upload.
    openMyCentre().until("the avatar after reopening", () -> avatarShown());
  }

  /**
   * True only once headPhoto holds a BitmapDrawable exactly 300 pixels wide; any other drawable
   * type or size keeps the polling loop waiting.
   */
  boolean avatarShown() {
    ImageView head = (ImageView) app.find("headPhoto");
    return head.getDrawable() instanceof BitmapDrawable
        && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 300;
  }

  @Test
  public void pointsEntryShowsTheTotalWithTheJustDoneOrdersPoints() throws Exception {
    // A finished order (status 4) is added for the user; the points screen must list "+ 120" for
    // it and receive "120" as its totalIntegral extra.
    Backend.get().call("stub/order/add", "{\"orderId\":\"9001\",\"userId\":\"" + userId + "\",\"orderStatus\":4}");
    openMyCentre().click("btn_my_integral").untilShowing(Ecare_HG_Integral_List.class);
    app.until("the order's points", () -> AppDriver.texts(app.top().getWindow().getDecorView()).contains("+ 120"));
    assertEquals("120", app.top().getIntent().getStringExtra("totalIntegral"));
  }

  /** Adds a service object through the edit screen, from the list screen. */
  void add(String name, String age, String phone) {
    // Must be called from the service object list; callers wait for the list again before adding a
    // second person.
    app.click("btn_agreement").untilShowing(Ecare_HG_ServiceObjectEdit.class);
    app.type("user_name_text", name).type("user_year_text", age).type("user_phone_text", phone).click("btn_save");
  }

  ListView list() {
    return (ListView) app.find("list_view");
  }

  @Test
  public void twoServiceObjectsAddedOneSwipedAwayTheOtherStaysListed() throws Exception {
    openMyCentre().click("record_bnt").untilShowing(Ecare_HG_ServiceObjectList.class);
    add("张小明", "9", "13900000001");
    app.untilShowing(Ecare_HG_ServiceObjectList.class);
    add("李小红", "12", "13900000002");
    // getChildCount counts the rows actually drawn, so this waits for both rows to appear on
    // screen.
    app.untilShowing(Ecare_HG_ServiceObjectList.class).until("two rows", () -> list().getChildCount() == 2);

    // Swipes the first drawn row; the wait then requires both the adapter count and the drawn rows
    // to drop to one.
    swipeAway(list().getChildAt(0));
    app.until("one row left", () -> list().getCount() == 1 && list().getChildCount() == 1);
    assertEquals("删除服务对象成功", app.toast());
    // Whichever row was removed, the one left on the server must be the one the screen still
    // shows, matched by its fullName.
    JSONArray left = server("service/userArchives/list/" + userId).getJSONArray("result");
    assertEquals(1, left.length());
    List<String> texts = AppDriver.texts(list().getChildAt(0));
    assertTrue(texts.toString(), texts.contains(left.getJSONObject(0).getString("fullName")));
  }

  /**
   * Drags horizontally along the row's vertical centre, from x = 10 to 90% of the row width, with
   * moves 100 ms apart and the lift at +600 ms. For a 1000-pixel row the points are 10, 40, 120,
   * 200 and 900, and the half-second settle lets the removal finish.
   */
  void swipeAway(View row) {
    ListView list = list();
    float y = row.getTop() + row.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    float[] xs = {10, 40, 120, 200, row.getWidth() * 0.9f};
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
    for (int i = 1; i < xs.length; i++) {
      list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, xs[i], y, 0));
    }
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    app.settle(0.5);
  }

  @Test
  public void theEditFormRefusesAnIncompleteOrWrongPerson() throws Exception {
    openMyCentre().click("record_bnt").untilShowing(Ecare_HG_ServiceObjectList.class);
    // Each case breaks one field: an empty age, a one-character name, age 0, and a ten-digit
    // phone. The last element is the toast each must produce.
    String[][] cases = {{"张三", "", "13900000001", "信息填写不全，请补全"}, {"张", "30", "13900000001", "名称不能少于两个字符"},
        {"张三", "0", "13900000001", "年龄不能小于1"}, {"张三", "30", "1390000000", "请输入正确的手机号码"}};
    // All four cases run on the same edit screen without leaving it.
    app.click("btn_agreement").untilShowing(Ecare_HG_ServiceObjectEdit.class);
    for (String[] c : cases) {
      app.type("user_name_text", c[0]).type("user_year_text", c[1]).type("user_phone_text", c[2]).click("btn_save");
      assertEquals(c[3], app.toast());
    }
    // After every refusal the edit screen must still be on top and the server must hold no service
    // object.
    assertEquals(Ecare_HG_ServiceObjectEdit.class, app.top().getClass());
    assertEquals(0, server("service/userArchives/list/" + userId).getJSONArray("result").length());
  }

  @Test
  public void aServiceObjectPickedOnTheOrderFormFillsThePerson() throws Exception {
    // The person is created directly on the server with sex 0; picking them must check
    // women_radio.
    Backend.get().call("service/userArchives/add", "{\"userId\":\"" + userId
        + "\",\"fullName\":\"王小华\",\"sex\":0,\"age\":\"10\",\"phoneNumber\":\"13900000003\"}");
    app.start(new Intent(app.app, Ecare_HG_ServiceObject_Order.class).putExtra("itemid", "14")
        .putExtra("itemName", "语文").putExtra("address", "人民广场").putExtra("grabFlag", "1"));
    // btn_right on the order form opens the service object list as a picker.
    app.click("btn_right").untilShowing(Ecare_HG_ServiceObjectList.class).until("the row", () -> list().getChildCount() == 1);
    // Clicking the only row must return to the order form with the person's fields filled.
    list().performItemClick(list().getChildAt(0), 0, 0);
    app.untilShowing(Ecare_HG_ServiceObject_Order.class);
    assertEquals("王小华", app.text("user_name_text"));
    assertEquals("10", app.text("user_year_text"));
    assertTrue(((android.widget.RadioButton) app.find("women_radio")).isChecked());
    assertEquals("13900000003", app.text("user_phone_text"));
  }

  @Test
  public void myEvaluationsListTheUsersStoredEvaluations() {
    // Two evaluations are stored: 9001 of type 0 with 3 stars and a comment, then 9002 of type 1
    // with 1 star and no comment.
    Backend.get().call("stub/evaluation", "{\"userId\":\"" + userId + "\",\"orderId\":\"9001\",\"itemName\":\"语文\","
        + "\"satisfaction\":3.0,\"evaluationComment\":\"讲得清楚\",\"evaluationType\":0}");
    Backend.get().call("stub/evaluation", "{\"userId\":\"" + userId + "\",\"orderId\":\"9002\",\"itemName\":\"数学\","
        + "\"satisfaction\":1.0,\"evaluationComment\":\"\",\"evaluationType\":1}");
    openMyCentre().click("btn_my_evaluate").untilShowing(Ecare_HG_MyEvaluate_List.class);
    ListView list = (ListView) app.find("list");
    app.until("two rows", () -> list.getAdapter().getCount() == 3);
    // The later-stored evaluation is expected first; the type is expected to show as the bad or
    // good label.
    List<String> newest = AppDriver.texts(list.getChildAt(0));
    assertTrue(newest.toString(), newest.contains("数学") && newest.contains("差评"));
    List<String> older = AppDriver.texts(list.getChildAt(1));
    assertTrue(older.toString(), older.contains("语文") && older.contains("好评") && older.contains("讲得清楚"));
  }

  @Test
  public void avatarPopupClosedByATouchOutsideUndimsAndACancelledCameraCropsNothing() {
    openMyCentre().click("btn_service_user");
    // The popup's root view is reached from one of its buttons.
    View popup = app.find("btn_headphoto2").getRootView();
    long t = SystemClock.uptimeMillis();
    // A touch at y = -50 lies above the popup's root and counts as outside it. Afterwards the
    // popup must be gone and the activity window's alpha back to 1, so the dimming it applied is
    // undone.
    popup.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, -50, 0));
    app.settle(0.3);
    assertNull(app.find("btn_headphoto2"));
    assertEquals(1f, app.top().getWindow().getAttributes().alpha, 0);

    app.click("btn_service_user").click("btn_headphoto2");
    // The number of external intents sent so far is recorded; a cancelled camera result must not
    // add a crop request.
    int sent = app.external.size();
    Intent camera = app.external.get(sent - 1);
    assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // Robolectric's shadow delivers RESULT_CANCELED for the camera intent.
    org.robolectric.Shadows.shadowOf(app.top()).receiveResult(camera, Activity.RESULT_CANCELED, null);
    app.settle(0.3);
    assertEquals(sent, app.external.size()); // no crop asked for
  }
}
