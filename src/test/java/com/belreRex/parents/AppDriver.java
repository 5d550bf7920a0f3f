package com.belreRex.parents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app the way Android would under Robolectric: starts activities, follows the app's own
 * startActivity calls (results included), finishes and resumes screens, and lets worker threads and
 * delayed work run. Used by LaunchApp and the tests.
 */
public class AppDriver {
  /** A screen on the back stack, and who started it for which result. */
  static final class Screen {
    final ActivityController<? extends Activity> controller;
    final Intent intent;
    final int requestCode;
    Screen(ActivityController<? extends Activity> c, Intent i, int requestCode) {
      this.controller = c;
      this.intent = i;
      this.requestCode = requestCode;
    }
    Activity activity() { return controller.get(); }
  }

  final List<Screen> stack = new ArrayList<>();
  /** Intents the app sent outside itself (dialer, share chooser, browser). */
  final List<Intent> external = new ArrayList<>();

  final Application app = RuntimeEnvironment.getApplication();

  /** The device comes with a media store that holds one picture. */
  public AppDriver() {
    try {
      if (Media.picture == null) Media.picture = jpeg(File.createTempFile("album", ".jpg"));
    } catch (IOException e) {
      throw new AssertionError(e);
    }
    Robolectric.setupContentProvider(Media.class, "media");
  }

  /** The device's media store: its one picture in the album; a scanned file keeps its own path. */
  public static class Media extends ContentProvider {
    static File picture;
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
      MatrixCursor c = new MatrixCursor(columns);
      if (picture != null) c.addRow(new Object[] {"1", picture.getPath()});
      return c;
    }
    @Override public Bundle call(String method, String arg, Bundle extras) {
      Bundle out = new Bundle();
      out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
      return out;
    }
    @Override public String getType(Uri u) { return "image/jpeg"; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
  }

  /** Writes a 400x300 photo as a JPEG file. */
  static File jpeg(File f) throws IOException {
    try (FileOutputStream out = new FileOutputStream(f)) {
      photo(400, 300).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    return f;
  }

  private static Bitmap photo(int width, int height) {
    Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    b.eraseColor(0xff3366cc);
    return b;
  }

  /**
   * Answers the last request the app sent out for a picture, as the device's apps do: the camera
   * writes its shot to the file asked for, or else hands a small one back; the gallery hands back
   * the media store's picture; the crop hands back a picture of the size asked for.
   */
  public AppDriver answerPicture() {
    if (external.isEmpty()) throw new AssertionError("nothing asked for a picture\n" + describe());
    Intent asked = external.get(external.size() - 1);
    Intent data = null;
    if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
      Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
      try {
        if (out != null) jpeg(new File(out.getPath()));
        else data = new Intent().putExtra("data", photo(64, 40));
      } catch (IOException e) {
        throw new AssertionError(e);
      }
    } else if (Intent.ACTION_PICK.equals(asked.getAction())) {
      data = new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
    } else if ("com.android.camera.action.CROP".equals(asked.getAction())) {
      data = new Intent().putExtra("data", photo(asked.getIntExtra("outputX", 300), asked.getIntExtra("outputY", 300)));
    } else {
      throw new AssertionError("the last request sent out is not for a picture: " + asked);
    }
    shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, data);
    return settle(0.3);
  }

  /** Starts the manifest's MAIN/LAUNCHER activity. */
  public AppDriver launch() {
    Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    if (main == null) throw new AssertionError("no launcher activity in the manifest of " + app.getPackageName());
    return start(main);
  }

  public AppDriver start(Intent intent) {
    open(intent, -1);
    settle(0.2);
    return this;
  }

  @SuppressWarnings("unchecked")
  private void open(Intent intent, int requestCode) {
    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
      for (int i = stack.size() - 1; i >= 0; i--) close(stack.get(i));
      stack.clear();
    } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
      for (int i = stack.size() - 1; i >= 0; i--) {
        if (stack.get(i).intent.getComponent().equals(intent.getComponent())) {
          for (int j = stack.size() - 1; j >= i; j--) close(stack.remove(j));
          break;
        }
      }
    }
    android.content.ComponentName caller = null;
    if (!stack.isEmpty()) {
      Activity below = top();
      if (requestCode >= 0) caller = below.getComponentName();
      if (!below.isFinishing()) stack.get(stack.size() - 1).controller.pause().stop();
    }
    Class<? extends Activity> cls;
    try {
      cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    } catch (ClassNotFoundException e) {
      throw new AssertionError("the manifest names a missing activity " + intent.getComponent(), e);
    }
    ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
    stack.add(new Screen(c, intent, requestCode));
    // Started for a result, the screen knows who waits for it (getCallingActivity).
    if (caller != null) shadowOf(c.get()).setCallingActivity(caller);
    c.setup();
    if (!c.get().isFinishing()) c.windowFocusChanged(true);
  }

  /** Destroys the screen and, as the phone does, the windows it leaves: its dialogs and popups. */
  private static void close(Screen s) {
    Window w = s.activity().getWindow();
    android.os.IBinder own = w.getAttributes().token, popups = w.getDecorView().getWindowToken();
    try {
      s.controller.pause().stop().destroy();
    } catch (RuntimeException e) {
      // already destroyed
    }
    for (android.os.IBinder token : new android.os.IBinder[] {own, popups}) {
      if (token != null) WindowManagerGlobal.getInstance().closeAll(token, null, null);
    }
  }

  /** The screen that shows: the top of the stack. */
  public Activity top() {
    return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
  }

  /** Lets the app run for about this many seconds of its clock, following what it starts. */
  public AppDriver settle(double seconds) {
    long steps = Math.max(1, Math.round(seconds * 10));
    for (long i = 0; i < steps; i++) {
      try {
        Thread.sleep(15);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      follow();
    }
    return this;
  }

  /** Runs until the check holds (worker threads answer in real time), or fails after 10 s. */
  public AppDriver until(String what, java.util.function.BooleanSupplier check) {
    long end = System.currentTimeMillis() + 10_000;
    while (!check.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "\n" + describe());
      settle(0.1);
    }
    return this;
  }

  public AppDriver untilShowing(Class<? extends Activity> cls) {
    return until(cls.getSimpleName(), () -> top() != null && top().getClass() == cls);
  }

  /** Starts what the app asked to start, and unwinds finished screens, delivering results. */
  private void follow() {
    boolean changed = true;
    while (changed) {
      changed = false;
      Intent next = shadowOf(app).getNextStartedActivity();
      if (next != null) {
        changed = true;
        int requestCode = -1;
        if (!stack.isEmpty()) {
          ShadowActivity.IntentForResult r = shadowOf(top()).peekNextStartedActivityForResult();
          if (r != null && r.intent == next) {
            shadowOf(top()).getNextStartedActivityForResult();
            requestCode = r.requestCode;
          }
        }
        if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
          open(next, requestCode);
        } else {
          external.add(next);
        }
      }
      for (int i = stack.size() - 1; i >= 0; i--) {
        Screen s = stack.get(i);
        if (s.activity().isFinishing()) {
          changed = true;
          stack.remove(i);
          boolean wasTop = i == stack.size();
          close(s);
          // A result goes to the caller even when the finished screen had started another one.
          if (s.requestCode >= 0 && i > 0) {
            ShadowActivity sa = shadowOf(s.activity());
            shadowOf(stack.get(i - 1).activity()).receiveResult(s.intent, sa.getResultCode(), sa.getResultIntent());
          }
          if (wasTop && !stack.isEmpty()) {
            Screen below = stack.get(stack.size() - 1);
            if (!below.activity().isFinishing()) below.controller.restart().resume().windowFocusChanged(true);
          }
        }
      }
    }
  }

  /**
   * A new user registered on the backend stand-in and signed in on this device, as the register
   * screen stores one, past the first run's guide. Returns the userId.
   */
  public String signIn(String phone) {
    backend.Backend b = backend.Backend.get();
    b.call("service/user/sendSms", "{\"userAccount\":\"" + phone + "\"}");
    String sms = b.log.get(b.log.size() - 1);
    String code = sms.substring(sms.lastIndexOf(' ') + 1);
    try {
      org.json.JSONObject r = new org.json.JSONObject(b.call("service/user/regist",
          "{\"userAccount\":\"" + phone + "\",\"smscode\":\"" + code + "\",\"password\":\"123456\"}"))
          .getJSONObject("result");
      factory.serveSqliteCRUD users = new factory.serveSqliteCRUD(app);
      users.creattable();
      factory.UserClass u = new factory.UserClass();
      u.setUserId(r.getString("userId"));
      u.setInvitationCode(r.getString("invitationCode"));
      u.setUserAccount(phone);
      u.setNickName("");
      u.setRealName("未认证");
      u.setHeadImage("");
      users.insert(u);
      AppConfig config = AppConfig.sharedInstance();
      config.status = 1;
      config.savePreference();
      return u.getUserId();
    } catch (org.json.JSONException e) {
      throw new AssertionError(e);
    }
  }

  /** Stores the user's city on this device, as the home page's city chooser does. */
  public void storeCity(String userId, String name, String code) {
    factory.CitySqliteCRUD cities = new factory.CitySqliteCRUD(app);
    if (!cities.tabbleIsExist()) cities.creattable();
    factory.CityInfo city = new factory.CityInfo();
    city.setUserId(userId);
    city.setCityName(name);
    city.setCitycode(code);
    cities.insert(city);
  }

  private NetworkInfo network;

  /** Takes the device off its network (false), or puts it back on (true). */
  public AppDriver online(boolean on) {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (network == null) network = cm.getActiveNetworkInfo();
    shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    return this;
  }

  /** Makes the billing stand-in answer paid (true) or unpaid: only tests can, through its field. */
  public static void payStandInAnswers(boolean paid) {
    try {
      Field f = billing.PaymentService.class.getDeclaredField("paid");
      f.setAccessible(true);
      f.setBoolean(null, paid);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  // ---- what a person does

  /** Clicks the view, or the page that shows of a pager; a cell without its own listener is item-clicked. */
  public AppDriver click(String idName) {
    View v = find(idName);
    if (v == null) throw new AssertionError("no view " + idName + " showing\n" + describe());
    if (v instanceof android.support.v4.view.ViewPager) {
      ViewGroup pager = (ViewGroup) v;
      for (int i = 0; i < pager.getChildCount(); i++) {
        if (pager.getChildAt(i).getLeft() == pager.getScrollX()) v = pager.getChildAt(i);
      }
    }
    return tap(v);
  }

  /** Taps the view: its own click, else the list or grid cell it lies in is item-clicked. */
  private AppDriver tap(View v) {
    if (!v.performClick()) itemClick(v);
    return settle(0.3);
  }

  /** Item-clicks the list or grid cell the view lies in; false when it lies in none. */
  private static boolean itemClick(View v) {
    for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
      if (p.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) p.getParent();
        int pos = list.getPositionForView(p);
        return list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
      }
    }
    return false;
  }

  /** Swipes the list (or grid) with this id name up, as a finger does, until its last row shows. */
  public AppDriver scrollToEnd(String listId) {
    View v = find(listId);
    if (!(v instanceof AbsListView)) throw new AssertionError("no list " + listId + " showing\n" + describe());
    AbsListView list = (AbsListView) v;
    for (int i = 0; i < 20; i++) {
      long t = SystemClock.uptimeMillis();
      int h = list.getHeight();
      list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, h - 5, 0));
      for (int y = h - 25; y > 0; y -= 20) list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
      list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 5, 0));
      settle(1);
      if (list.getLastVisiblePosition() >= list.getCount() - 1) break;
    }
    return this;
  }

  /**
   * Taps the shown view with this text, the topmost window first: the view itself or the nearest
   * view around it that takes taps (a button, a tab, a row of a drop-down), else the list row it
   * lies in.
   */
  public AppDriver tapText(String text) {
    List<View> roots = windows();
    for (int i = roots.size() - 1; i >= 0; i--) {
      if (tapText(roots.get(i), text)) {
        settle(0.3);
        return this;
      }
    }
    throw new AssertionError("nothing showing reads " + text + "\n" + describe());
  }

  private static boolean tapText(View v, String text) {
    if (!v.isShown()) return false;
    if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
      for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
        if (p.hasOnClickListeners() && p.performClick()) return true;
        if (p.getParent() instanceof AdapterView) return itemClick(p);
      }
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) if (tapText(g.getChildAt(i), text)) return true;
    }
    return false;
  }

  public AppDriver type(String idName, String text) {
    View v = find(idName);
    if (!(v instanceof EditText)) throw new AssertionError("no field " + idName + " showing\n" + describe());
    v.requestFocus();
    ((EditText) v).setText(text);
    settle(0.1);
    return this;
  }

  /** Swipes the pager with this id name to the page at index; on a list or grid, taps its cell at index. */
  public AppDriver page(String pagerId, int index) {
    View v = find(pagerId);
    if (v instanceof AdapterView) {
      AdapterView<?> list = (AdapterView<?>) v;
      View cell = list.getChildAt(index - list.getFirstVisiblePosition());
      if (cell == null) throw new AssertionError("no cell " + index + " of " + pagerId + " showing\n" + describe());
      return tap(cell);
    }
    if (!(v instanceof android.support.v4.view.ViewPager)) throw new AssertionError("no pager " + pagerId + "\n" + describe());
    ((android.support.v4.view.ViewPager) v).setCurrentItem(index, false);
    settle(0.3);
    return this;
  }

  /** Presses the Back key (down and up), so the screen's own key handling runs. */
  public AppDriver back() {
    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    settle(0.3);
    return this;
  }

  /** A view by id name in the windows that show, the topmost window first. */
  public View find(String idName) {
    int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
    if (id == 0) id = app.getResources().getIdentifier(idName, "id", "android");
    if (id == 0) throw new AssertionError("no id named " + idName);
    List<View> roots = windows();
    for (int i = roots.size() - 1; i >= 0; i--) {
      View v = roots.get(i).findViewById(id);
      if (v != null && v.isShown()) return v;
    }
    return null;
  }

  public String text(String idName) {
    View v = find(idName);
    if (!(v instanceof TextView)) throw new AssertionError("no text " + idName + " showing\n" + describe());
    return ((TextView) v).getText().toString();
  }

  /** The root views of every window: the activities', dialogs' and popups'. */
  @SuppressWarnings("unchecked")
  public static List<View> windows() {
    try {
      Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
      f.setAccessible(true);
      return new ArrayList<>((List<View>) f.get(WindowManagerGlobal.getInstance()));
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Every text that shows in the windows, in order. */
  public static List<String> texts(View root) {
    List<String> out = new ArrayList<>();
    collect(root, out);
    return out;
  }

  private static void collect(View v, List<String> out) {
    if (!v.isShown()) return;
    if (v instanceof TextView) {
      CharSequence t = ((TextView) v).getText();
      if (t != null && t.length() > 0) out.add(t.toString().replace('\n', ' '));
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
    }
  }

  public String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  /** The showing screen, its texts, the other windows over it, the last toast. */
  public String describe() {
    StringBuilder b = new StringBuilder();
    Activity top = top();
    b.append("screen: ").append(top == null ? "none" : top.getClass().getName()).append('\n');
    List<View> below = new ArrayList<>();
    for (Screen s : stack) if (s.activity() != top) below.add(s.activity().getWindow().getDecorView());
    for (View root : windows()) {
      boolean own = top != null && root == top.getWindow().getDecorView();
      if (below.contains(root) || !root.isShown()) continue;
      b.append(own ? "  texts: " : "  window over it: ").append(texts(root)).append('\n');
    }
    b.append("  toast: ").append(toast()).append('\n');
    for (Intent i : external) b.append("  sent out: ").append(i).append('\n');
    return b.toString();
  }
}
