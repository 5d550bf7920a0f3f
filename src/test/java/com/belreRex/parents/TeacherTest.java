/*
 * Exercises the tutor-booking screens end to end against the stub backend: the request form, place
 * search with its history, the teacher list with paging, filters and pull-to-refresh, and the
 * teacher detail. Each test resets the backend and starts from a user stored in Shanghai. It then
 * opens a screen by intent and drives it through the shared AppDriver. The list helpers build rows
 * with the adapter's getView, so they also read rows not drawn on screen. untilTeachers polls
 * until the names match exactly, in order, and reports the names shown when the wait fails.
 */
package com.belreRex.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import ui.PickerView.WheelView;

/** Booking a tutor, part 1: the service request, the place search, the teacher list and detail. */
@RunWith(AppRunner.class)
public class TeacherTest {
  AppDriver app;

  @Before
  public void backend() {
    Backend.start().reset();
    app = new AppDriver();
  }

  /** A signed-in user whose city (as the city picker stores it) is Shanghai. */
  void signInInShanghai() {
    // Stores the city name with code "310100" for the user that signIn returns.
    app.storeCity(app.signIn("13800000005"), "上海", "310100");
  }

  /** The teacher list for a subject, asked from 人民广场 for tomorrow 08:00. */
  void openList(String itemId) {
    signInInShanghai();
    // Passes the same extras the request form sends (checked in the first test), so the list can
    // be opened without going through the form.
    app.start(new Intent(app.app, E_caer_Hg_Nurse_SelectionActivity.class)
        .putExtra("itemid", itemId).putExtra("itemName", "语文").putExtra("itemtime", "2030-01-02")
        .putExtra("itemtime1", "08:00").putExtra("address", "人民广场").putExtra("houseNumber", "1号")
        .putExtra("locationX", "121.48").putExtra("locationY", "31.2365"));
  }

  /** Taps the row of the list with this id name that shows text (headers count as rows). */
  void tapRow(String listId, String text) {
    ListView list = (ListView) app.find(listId);
    // Builds each row fresh from the adapter, headers included, and clicks the first one whose
    // texts contain the given text; if none match, the error includes the driver's description of
    // the screen.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      if (texts(row).contains(text)) {
        list.performItemClick(row, i, list.getAdapter().getItemId(i));
        app.settle(0.3);
        return;
      }
    }
    throw new AssertionError("no row " + text + " in " + listId + "\n" + app.describe());
  }

  /** Every text in a view, shown or not (rows drawn off screen). */
  static List<String> texts(View v) {
    List<String> out = new ArrayList<>();
    // Buttons and edit fields extend TextView, so their texts are collected too, depth first.
    if (v instanceof TextView) out.add(((TextView) v).getText().toString());
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
    }
    return out;
  }

  ListView list() {
    return ((ListActivity) app.top()).getListView();
  }

  /** The teachers' names in the list's rows, drawn as the list draws them. */
  List<String> teachers() {
    return column(R.id.server_name);
  }

  List<String> column(int id) {
    ListView l = list();
    ListAdapter a = l.getAdapter();
    List<String> out = new ArrayList<>();
    // Counts stop before the footer views, and a null adapter yields an empty list; a row without
    // the id view would throw a NullPointerException.
    for (int i = 0; a != null && i < a.getCount() - l.getFooterViewsCount(); i++) {
      out.add(((TextView) a.getView(i, null, l).findViewById(id)).getText().toString());
    }
    return out;
  }

  void untilTeachers(String... names) {
    try {
      app.until("teachers " + List.of(names), () -> teachers().equals(List.of(names)));
    } catch (AssertionError e) {
      // Rethrows with the names that were actually shown.
      throw new AssertionError("showing " + teachers() + "; " + e.getMessage());
    }
  }

  /** Opens filter tab (0 sort, 1 teachers, 2 age) and picks its row. */
  void filter(int tab, int row) {
    ViewGroup bar = (ViewGroup) app.find("expandtab_view");
    // Tabs sit at even child indices, so tab 2 is child 4.
    bar.getChildAt(tab * 2).performClick();
    app.settle(0.2);
    ListView options = (ListView) app.find("listView");
    // The option row is built by the adapter and clicked directly, without scrolling to it.
    options.getAdapter().getView(row, null, options).performClick();
    app.settle(0.3);
  }

  /** Scrolls the list back to its top, pulls it down and lets go. */
  void pullDown() {
    list().setSelection(0);
    app.settle(0.3);
    View v = app.find("refreshable_view");
    long t = SystemClock.uptimeMillis();
    float x = v.getWidth() / 2f;
    // Down at y 10, moves every 60 px from y 40 to y 400 with times offset by y, then up after 500
    // ms; dispatchTouchEvent lets the view route the events as a real touch would.
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
    for (int y = 40; y <= 400; y += 60) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
    app.settle(0.3);
  }

  /**
   * Reads a string extra from the intent that started the top screen, to check what a screen was
   * handed.
   */
  String extra(String name) {
    return app.top().getIntent().getStringExtra(name);
  }

  @Test
  public void newUserBooksFromHomeTileThroughSearchedPlaceTimeListAndDetail() {
    signInInShanghai();
    app.start(new Intent(app.app, Ecare_HG_HomePage.class).putExtra("key", "yes"));
    app.click("item_1");
    app.untilShowing(E_caer_Hg_Nurse_ItemActivity.class);
    // Confirming with no address only toasts; after the address is set, a missing time toasts
    // next.
    app.click("btn_confirm");
    assertEquals("请选择服务地址", app.toast());

    app.click("address_lin");
    app.untilShowing(Ecare_HG_Activity_PoiSearch.class);
    app.type("searchkey", "人民");
    tapRow("listview_sug", "人民广场");
    app.untilShowing(E_caer_Hg_Nurse_ItemActivity.class);
    assertEquals("人民广场", app.text("tv_address"));
    app.type("et_houseNumber", "3号楼201");
    app.click("btn_confirm");
    assertEquals("请选择服务时间", app.toast());

    app.click("select_serve_time");
    ((WheelView) app.find("id_timedate")).setCurrentItem(1);
    ((WheelView) app.find("id_timedate1")).setCurrentItem(4);
    app.click("btn_confirm");
    Calendar day = Calendar.getInstance();
    day.add(Calendar.DAY_OF_MONTH, 2);
    String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    assertEquals(date + "   10:00", app.text("time_text"));
    app.click("btn_confirm");

    app.untilShowing(E_caer_Hg_Nurse_SelectionActivity.class);
    // The first home tile asks for item "14" named 语文.
    assertEquals("14", extra("itemid"));
    assertEquals("语文", extra("itemName"));
    assertEquals(date, extra("itemtime"));
    assertEquals("10:00", extra("itemtime1"));
    assertEquals("3号楼201", extra("houseNumber"));
    assertEquals("121.48", extra("locationX"));
    assertEquals("31.2365", extra("locationY"));
    untilTeachers("王丽", "陈明", "李娜", "张伟", "刘芳");
    assertEquals("距离您需要的服务地址约0.1km", column(R.id.locaicon).get(0));
    // Sort option 1 reorders the list and brings 孙静 into the first page.
    filter(0, 1);
    untilTeachers("王丽", "刘芳", "孙静", "李娜", "张伟");
    tapRow("list", "孙静");

    app.untilShowing(Ecare_HG_ServicePersonnel_Detail.class);
    app.until("the profile", () -> app.text("server_name").equals("孙静"));
    assertEquals("180.00/次", app.text("server_price"));
    assertEquals("上海市实验小学", app.text("server_hospital"));
    app.click("btn_select");
    app.untilShowing(Ecare_HG_ServiceObject_Order.class);
    // Booking from the detail passes teacher 2007 with grabFlag "1"; the open order for an item
    // with no teacher uses "0" and no paramedicId.
    assertEquals("2007", extra("paramedicId"));
    assertEquals("1", extra("grabFlag"));
    assertEquals("人民广场", extra("address"));
    assertEquals("3号楼201", extra("houseNumber"));
    assertEquals("10:00", extra("itemtime1"));
  }

  @Test
  public void placeSearchOffersCurrentAndNearbyPlacesAndKeepsHistoryUntilCleared() {
    signInInShanghai();
    app.start(new Intent(app.app, E_caer_Hg_Nurse_ItemActivity.class).putExtra("itemname", "语文").putExtra("itemId", "14"));
    app.click("address_lin");
    app.untilShowing(Ecare_HG_Activity_PoiSearch.class);
    app.until("the current place", () -> app.find("now_area_view") != null);
    assertEquals("上海市黄浦区人民大道120号", app.text("tv_address"));
    assertEquals("上海市黄浦区人民大道", app.text("tv_area"));
    Activity search = app.top();
    // The 附近地址 row doesn't finish the search screen; picking 外滩 returns its name, address and
    // coordinates, and the last stored address keeps its lat 31.2457.
    tapRow("listview", "附近地址");
    assertFalse(search.isFinishing());
    tapRow("listview", "外滩");
    app.untilShowing(E_caer_Hg_Nurse_ItemActivity.class);
    Intent picked = shadowOf(search).getResultIntent();
    assertEquals("外滩", picked.getStringExtra("name"));
    assertEquals("上海市黄浦区中山东一路", picked.getStringExtra("address"));
    assertEquals("121.497", picked.getStringExtra("locationX"));
    assertEquals("31.2457", picked.getStringExtra("locationY"));
    assertEquals("外滩", app.text("tv_address"));
    assertEquals("31.2457", new factory.AddressSqliteCRUD(app.app).query().getLat());

    app.click("address_lin");
    app.untilShowing(Ecare_HG_Activity_PoiSearch.class);
    // Focusing the empty search box lists the history under 搜索历史.
    app.find("searchkey").requestFocus();
    app.settle(0.3);
    List<String> shown = AppDriver.texts(app.find("listview_sug"));
    assertTrue(shown.toString(), shown.contains("搜索历史") && shown.contains("外滩"));
    // Clearing removes the entry; after reopening, no clear button appears, so the history stayed
    // empty.
    app.click("btn_clear_all");
    assertFalse(AppDriver.texts(app.find("listview_sug")).contains("外滩"));
    app.back();
    app.click("address_lin");
    app.untilShowing(Ecare_HG_Activity_PoiSearch.class);
    app.find("searchkey").requestFocus();
    app.settle(0.3);
    assertNull(app.find("btn_clear_all"));
  }

  @Test
  public void keywordWithNoMatchListsNothingAndOneOnlyElsewhereSaysSo() {
    signInInShanghai();
    app.start(new Intent(app.app, Ecare_HG_Activity_PoiSearch.class).putExtra("cityName", "上海市"));
    // A keyword matching nothing leaves the list empty with no toast; one found only outside the
    // city also empties it but toasts that nothing was found in 上海市.
    app.type("searchkey", "火星基地");
    app.settle(0.5);
    assertEquals(List.of(), AppDriver.texts(app.find("listview_sug")));
    assertNull(app.toast());
    app.type("searchkey", "天安门");
    app.settle(0.5);
    assertEquals("没有在上海市找到结果", app.toast());
    assertEquals(List.of(), AppDriver.texts(app.find("listview_sug")));
  }

  @Test
  public void aNewKeywordThatFindsNothingLeavesNoRowsOfTheLastOne() {
    signInInShanghai();
    app.start(new Intent(app.app, Ecare_HG_Activity_PoiSearch.class).putExtra("cityName", "上海市"));
    app.until("the current place", () -> app.find("now_area_view") != null);
    app.type("searchkey", "人民");
    app.until("the keyword's rows", () -> AppDriver.texts(app.find("listview_sug")).contains("人民广场"));
    // Emptying the box and then typing a no-match keyword must leave none of the rows found for
    // 人民.
    app.type("searchkey", "");
    app.type("searchkey", "火星基地");
    app.settle(0.5);
    assertEquals(List.of(), AppDriver.texts(app.find("listview_sug")));
  }

  @Test
  public void listPagesByScrollStopsAfterShortPageAndPullReloadsFirstPage() {
    openList("14");
    untilTeachers("王丽", "陈明", "李娜", "张伟", "刘芳");
    // Scrolling to the end loads a second page of 2. That page is short, so the next scroll adds
    // nothing and no_data stays hidden. The pull reloads only the first five, and then paging
    // works again.
    app.scrollToEnd("list");
    untilTeachers("王丽", "陈明", "李娜", "张伟", "刘芳", "赵强", "孙静");
    app.scrollToEnd("list");
    app.settle(1);
    assertEquals(7, teachers().size());
    assertFalse(app.find("no_data") != null);
    pullDown();
    untilTeachers("王丽", "陈明", "李娜", "张伟", "刘芳");
    app.scrollToEnd("list");
    untilTeachers("王丽", "陈明", "李娜", "张伟", "刘芳", "赵强", "孙静");
  }

  @Test
  public void overlappingLoadsShowOnlyTheLatestReply() {
    openList("14");
    untilTeachers("王丽", "陈明", "李娜", "张伟", "刘芳");
    ListView l = list();
    l.setSelection(l.getCount() - 1);
    app.settle(0.3);
    // The screen itself is the list's scroll listener; two idle calls at the end start two
    // overlapping load-more requests, yet the list must show 7 names, not 9.
    android.widget.AbsListView.OnScrollListener screen = (android.widget.AbsListView.OnScrollListener) app.top();
    screen.onScrollStateChanged(l, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    screen.onScrollStateChanged(l, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    app.settle(1);
    untilTeachers("王丽", "陈明", "李娜", "张伟", "刘芳", "赵强", "孙静");
    ViewGroup bar = (ViewGroup) app.find("expandtab_view");
    // Picks sort row 2 and then row 1 without settling, so both requests are in flight; the list
    // must end in row 1's order.
    for (int row : new int[] {2, 1}) {
      bar.getChildAt(0).performClick();
      ListView options = (ListView) app.find("listView");
      options.getAdapter().getView(row, null, options).performClick();
    }
    app.settle(1);
    untilTeachers("王丽", "刘芳", "孙静", "李娜", "张伟");
  }

  @Test
  public void openedOfflineAPullStillLoadsTheList() {
    // The list opens offline; a pull made after that must still load the first page.
    app.online(false);
    openList("14");
    pullDown();
    untilTeachers("王丽", "陈明", "李娜", "张伟", "刘芳");
  }

  @Test
  public void eachFilterChangesWhatTheListShowsAndCanBeCleared() {
    openList("14");
    untilTeachers("王丽", "陈明", "李娜", "张伟", "刘芳");
    // For each tab, a non-zero row changes the names listed, and row 0 brings back the unfiltered
    // first page.
    filter(0, 2);
    untilTeachers("王丽", "赵强", "陈明", "刘芳", "张伟");
    filter(0, 0);
    untilTeachers("王丽", "陈明", "李娜", "张伟", "刘芳");
    filter(1, 1);
    untilTeachers("王丽", "陈明", "赵强");
    filter(1, 0);
    untilTeachers("王丽", "陈明", "李娜", "张伟", "刘芳");
    filter(2, 1);
    untilTeachers("王丽", "李娜");
    filter(2, 0);
    untilTeachers("王丽", "陈明", "李娜", "张伟", "刘芳");
  }

  @Test
  public void noTeacherShowsNoDataAndOffersAnOpenOrder() {
    // Item "13" has no teachers: no_data shows and the filter bar is absent; the two taps open an
    // order with grabFlag "0", no paramedicId and itemid "13".
    openList("13");
    app.until("no data", () -> app.find("no_data") != null);
    assertNull(app.find("expandtab_view_out"));
    app.click("no_server_tv");
    app.click("btn_ok");
    app.untilShowing(Ecare_HG_ServiceObject_Order.class);
    assertEquals("0", extra("grabFlag"));
    assertNull(extra("paramedicId"));
    assertEquals("13", extra("itemid"));
  }

  @Test
  public void rowButtonBooksThatTeacherAndDetailIsViewOnlyWhenInfoIsNo() {
    openList("14");
    untilTeachers("王丽", "陈明", "李娜", "张伟", "刘芳");
    // The row button books that row's teacher directly; row 2 is 李娜, id 2003.
    list().getAdapter().getView(2, null, list()).findViewById(R.id.Selection_fw).performClick();
    app.untilShowing(Ecare_HG_ServiceObject_Order.class);
    assertEquals("2003", extra("paramedicId"));
    assertEquals("1", extra("grabFlag"));

    // With info "no" the detail hides btn_select, and fields with no data show 暂无.
    app.start(new Intent(app.app, Ecare_HG_ServicePersonnel_Detail.class).putExtra("info", "no").putExtra("paramedicId", "2003"));
    app.until("the profile", () -> app.text("server_name").equals("李娜"));
    assertEquals("实习教师", app.text("server_grad"));
    assertEquals("暂无", app.text("server_goodat"));
    assertNull(app.find("btn_select"));
  }
}
