/*
 * Covers the home tab after a launch from the launcher: banner images and the carousel, the
 * located or chosen city and where it is stored, the city chooser, and the subject tiles. Each
 * test resets the backend and signs in, then reaches a settled home tab through home(). Reflection
 * reads the fragment's private banner views and executor. The located city comes from system
 * properties, which some tests set and the teardown clears so the default location applies to the
 * next test.
 */
package com.belreRex.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import factory.CityInfo;
import factory.CitySqliteCRUD;
import fragment.HomeFragment;
import fragment.OrderFragment;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The home tab: banners, the current city, the city chooser and the subject tiles. */
@RunWith(AppRunner.class)
public class HomeTest {
  /**
   * JUnit creates a new instance for each test, so each test gets its own driver.
   */
  AppDriver app = new AppDriver();
  String userId;

  @Before
  public void signedIn() {
    Backend.start().reset();
    userId = app.signIn("13800000004");
  }

  /** Robolectric keeps static state between tests; a new process starts without the image loader or a set position. */
  @After
  public void freshProcess() {
    // Destroying the image loader and clearing both location properties is needed because static
    // state survives between tests; without it the next test would see this test's location.
    com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
    System.clearProperty("baidu.location.latitude");
    System.clearProperty("baidu.location.city");
  }

  /** From the launcher (the splash caches the banners) to the home tab, its city list answered. */
  private HomeFragment home() {
    app.launch().untilShowing(Ecare_HG_HomePage.class);
    HomeFragment f = (HomeFragment) content();
    // The home tab is ready only when its dialog exists and has closed and a city name is shown.
    app.until("the home tab's city", () -> f.Dialog != null && !f.Dialog.isShowing() && !app.text("city_tv").isEmpty());
    return f;
  }

  private Fragment content() {
    // Fragments are looked up in the activity's content container.
    return ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentById(android.R.id.content);
  }

  private CityInfo stored() {
    // Reads the city row kept in SQLite; getCityName returns null when nothing is stored.
    return new CitySqliteCRUD(app.app).query();
  }

  @SuppressWarnings("unchecked")
  private List<ImageView> banners(HomeFragment f) throws Exception {
    Field field = HomeFragment.class.getDeclaredField("imageViews");
    field.setAccessible(true);
    return (List<ImageView>) field.get(f);
  }

  /** Taps the chooser's row for that city. */
  private void pick(String city) {
    // The chooser lists 3 open cities, and only its laid-out children are searched.
    app.untilShowing(E_caer_Hg_DistrictActivity.class).until("the open cities",
        () -> ((ListView) app.find("list")).getChildCount() == 3);
    ListView list = (ListView) app.find("list");
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (((TextView) row.findViewById(R.id.city_name)).getText().toString().equals(city)) {
        // The row's Selected_lin is clicked, not the row itself.
        row.findViewById(R.id.Selected_lin).performClick();
        app.settle(0.3);
        return;
      }
    }
    throw new AssertionError("no row " + city);
  }

  @Test
  public void bannersShowScrollAndOpenTheirPage() throws Exception {
    HomeFragment f = home();
    ViewPager pager = (ViewPager) app.find("vp");
    List<ImageView> banners = banners(f);
    assertEquals(3, pager.getAdapter().getCount());
    app.until("the banner images", () -> banners.stream().allMatch(v -> v.getDrawable() instanceof BitmapDrawable
        && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 720));
    // The carousel moves on by itself to page 1.
    app.until("the carousel to move", () -> pager.getCurrentItem() == 1);

    banners.get(0).performClick();
    app.settle(0.3).untilShowing(E_care_HG_AdWebActivity.class);
    Intent shown = app.top().getIntent();
    assertEquals(Backend.BASE + "mobile/ad/welcome.html", shown.getStringExtra("url"));
    assertEquals(shown.getStringExtra("url"), shadowOf((android.webkit.WebView) app.find("yinlian_web")).getLastLoadedUrl());
    app.click("back_button").untilShowing(Ecare_HG_HomePage.class);
    // A stack of one means the ad page closed and no second home page was started.
    assertEquals(1, app.stack.size());
  }

  @Test
  public void bannerWithoutLinkOpensNothingAndAdPageSendsSignedOutUserToLogin() throws Exception {
    HomeFragment f = home();
    banners(f).get(1).performClick();
    app.settle(0.5);
    assertEquals(Ecare_HG_HomePage.class, app.top().getClass());

    // Dropping this table leaves the user signed out, so leaving the ad page goes to login.
    new factory.serveSqliteCRUD(app.app).droptable();
    app.start(new Intent(app.app, E_care_HG_AdWebActivity.class).putExtra("title", "t").putExtra("url", Backend.BASE + "mobile/ad/escort.html"));
    app.click("back_button").untilShowing(Ecare_HG_Login.class);
  }

  @Test
  public void aVolumeKeyLeavesTheAdPageShowing() {
    home();
    app.start(new Intent(app.app, E_care_HG_AdWebActivity.class).putExtra("title", "t").putExtra("url", Backend.BASE + "mobile/ad/escort.html"));
    app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
    app.settle(0.3);
    assertEquals(E_care_HG_AdWebActivity.class, app.top().getClass());
  }

  @Test
  public void locatedOpenCityIsStoredAndShown() {
    home();
    assertEquals("上海", app.text("city_tv"));
    assertEquals("310100", stored().getCitycode());
  }

  @Test
  public void locatedCityThatIsNotOpenIsShownButNotStored() {
    // An unopened city is shown as located but not stored, and cancelling the chooser keeps it
    // shown.
    System.setProperty("baidu.location.city", "广州市");
    home();
    assertEquals("广州市", app.text("city_tv"));
    assertNull(stored().getCityName());
    app.click("btn_city").untilShowing(E_caer_Hg_DistrictActivity.class);
    app.click("quxiao").untilShowing(Ecare_HG_HomePage.class).settle(1);
    assertEquals("广州市", app.text("city_tv"));
  }

  @Test
  public void noFixAndNoStoredCityOpensTheChooser() {
    // An empty latitude means no fix; with no stored city, the app prompts and the chooser opens
    // without its cancel button.
    System.setProperty("baidu.location.latitude", "");
    app.launch().untilShowing(Ecare_HG_HomePage.class).until("the no-location prompt", () -> app.find("btn_confirm") != null);
    app.click("btn_confirm").untilShowing(E_caer_Hg_DistrictActivity.class);
    assertNull(app.find("quxiao"));
    pick("南京");
    app.untilShowing(Ecare_HG_HomePage.class).until("the chosen city", () -> app.text("city_tv").equals("南京"));
    assertEquals("320100", stored().getCitycode());
  }

  @Test
  public void chosenCityIsStoredAndShownAndCancelKeepsIt() {
    home();
    app.click("btn_city");
    pick("北京");
    app.untilShowing(Ecare_HG_HomePage.class).until("the chosen city", () -> app.text("city_tv").equals("北京"));
    assertEquals("110100", stored().getCitycode());

    app.click("btn_city").untilShowing(E_caer_Hg_DistrictActivity.class)
        .until("the open cities", () -> ((ListView) app.find("list")).getChildCount() == 3);
    ListView list = (ListView) app.find("list");
    for (int i = 0; i < 3; i++) {
      View row = list.getChildAt(i);
      boolean current = ((TextView) row.findViewById(R.id.city_name)).getText().toString().equals("北京");
      // Only the current city's checkbox is checked.
      assertEquals(current, ((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
    }
    app.click("quxiao").untilShowing(Ecare_HG_HomePage.class);
    app.settle(1);
    assertEquals("北京", app.text("city_tv"));
    assertEquals("110100", stored().getCitycode());
  }

  @Test
  public void tileOpensItsSubject() {
    home();
    app.click("item_9").untilShowing(E_caer_Hg_Nurse_ItemActivity.class);
    // Tile item_9 opens item id "10".
    assertEquals("10", app.top().getIntent().getStringExtra("itemId"));
    assertEquals("数学", app.text("item_name"));
  }

  @Test
  public void tileWithAnUntreatedOrderPromptsAndOpensTheOrdersTab() {
    home();
    // An untreated order (status 1) makes a tile prompt instead of opening its screen.
    Backend.get().call("stub/order/add", "{\"orderId\":\"9001\",\"userId\":\"" + userId + "\",\"orderStatus\":1}");
    app.click("item_4").until("the untreated-order prompt", () -> app.find("btn_confirm") != null);
    assertEquals(Ecare_HG_HomePage.class, app.top().getClass());
    app.click("btn_confirm");
    assertTrue(content() instanceof OrderFragment);
    assertFalse(app.find("rbTwo").isEnabled());
    // On the orders tab, rbTwo is disabled and drawn in #ffa302.
    assertEquals(android.graphics.Color.parseColor("#ffa302"), ((TextView) app.find("rbTwo")).getCurrentTextColor());
  }

  @Test
  public void chooserClosedWithoutAResultKeepsTheCity() {
    home();
    app.click("btn_city").untilShowing(E_caer_Hg_DistrictActivity.class);
    app.top().finish(); // closed by the system, not by its own buttons: no result data
    app.untilShowing(Ecare_HG_HomePage.class).settle(0.5);
    assertEquals("上海", app.text("city_tv"));
  }

  @Test
  public void leavingTheHomeTabStopsTheBannerCarouselThread() throws Exception {
    HomeFragment f = home();
    app.click("rbTwo");
    assertTrue(content() instanceof OrderFragment);
    Field field = HomeFragment.class.getDeclaredField("scheduledExecutorService");
    field.setAccessible(true);
    // Switching tabs shuts down the banner executor.
    assertTrue(((java.util.concurrent.ExecutorService) field.get(f)).isShutdown());
  }
}
