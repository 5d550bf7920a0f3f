/*
 * Launches the app against a reset stub backend and waits until the splash has filled
 * AppConfigPG's banner cache. The cached JSON must hold three banners, the first numbered "1" with
 * an image on the backend base, and the ad cache must be empty.
 */
package com.belreRex.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.Backend;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The app's start: the splash caches the banners and ads for the next launch. */
@RunWith(AppRunner.class)
public class StartTest {
  @Before
  public void backend() {
    Backend.start().reset();
  }

  @Test
  public void splashCachesBannersAndAdsForTheNextLaunch() throws Exception {
    // A cache still equal to "[]" counts as not yet filled.
    new AppDriver().launch().until("the banner cache",
        () -> !AppConfigPG.sharedInstance().bannerCacheList.equals("[]"));
    JSONArray banners = new JSONArray(AppConfigPG.sharedInstance().bannerCacheList);
    assertEquals(3, banners.length());
    JSONObject first = banners.getJSONObject(0);
    assertEquals("1", first.getString("bannerNumber"));
    assertTrue(first.getString("imageUrl").startsWith(Backend.BASE));
    assertEquals(0, new JSONArray(AppConfigPG.sharedInstance().advertCacheList).length());
  }
}
