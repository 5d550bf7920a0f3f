package com.belreRex.parents;

import backend.Backend;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The app's start: `mvn -q test -Dtest=LaunchApp`. Starts the backend stand-in and the launcher
 * activity, runs the app and prints what shows. Options:
 * -Dlaunch.seconds=N  how long to let the app run before and after each step (default 5);
 * -Dlaunch.steps="a;b=text;p>2;back"  steps, in order: click the view with id name a, type text
 *   into the field b ({sms} in the text stands for the last SMS code the stand-in sent), swipe the
 *   pager p to page 2 (a click on a pager clicks its shown page; on a list or grid, p>2 taps its
 *   cell 2, counted from 0), press the Back key (launch.clicks is the same); "@text" taps what
 *   shows that text (a tab, a list row); "open:Screen?k=v&k2=v2"
 *   starts the app's screen Screen (a class of com.belreRex.parents) by its intent, with those
 *   String extras; "end:l" swipes the list l up to its end, so its next page loads; "picture"
 *   answers the app's last request for a picture as the camera, gallery or crop app does (the
 *   device's album holds one picture).
 * A crash (or the crash screen) fails the run, so Maven exits non-zero.
 */
@RunWith(AppRunner.class)
public class LaunchApp {
  @Test
  public void launch() {
    Backend.start();
    double seconds = Double.parseDouble(System.getProperty("launch.seconds", "5"));
    String steps = System.getProperty("launch.steps", System.getProperty("launch.clicks", ""));
    AppDriver app = new AppDriver().launch();
    app.settle(seconds);
    print(app, "started");
    for (String step : steps.split("[;,]")) {
      step = step.trim();
      if (step.isEmpty()) continue;
      if (step.equals("back")) {
        app.back();
      } else if (step.equals("picture")) {
        app.answerPicture();
      } else if (step.startsWith("end:")) {
        app.scrollToEnd(step.substring(4));
      } else if (step.startsWith("@")) {
        app.tapText(step.substring(1));
      } else if (step.startsWith("open:")) {
        app.start(intent(app, step.substring(5)));
      } else if (step.contains(">")) {
        app.page(step.substring(0, step.indexOf('>')), Integer.parseInt(step.substring(step.indexOf('>') + 1)));
      } else if (step.contains("=")) {
        app.type(step.substring(0, step.indexOf('=')), step.substring(step.indexOf('=') + 1).replace("{sms}", lastSms()));
      } else {
        app.click(step);
      }
      app.settle(seconds);
      print(app, step);
    }
  }

  private static android.content.Intent intent(AppDriver app, String screen) {
    String[] parts = screen.split("\\?", 2);
    android.content.Intent i = new android.content.Intent().setClassName(app.app, "com.belreRex.parents." + parts[0]);
    for (String kv : parts.length > 1 ? parts[1].split("&") : new String[0]) {
      i.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
    }
    return i;
  }

  /** The code the stand-in's SMS gateway sent last, which a person would read off the phone. */
  private static String lastSms() {
    java.util.List<String> log = Backend.get().log;
    for (int i = log.size() - 1; i >= 0; i--) {
      if (log.get(i).startsWith("sms ")) return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
    }
    return "";
  }

  private static void print(AppDriver app, String after) {
    String d = app.describe();
    System.out.println("==== after " + after + "\n" + d);
    if (app.top() instanceof E_care_HG_CrashView) throw new AssertionError("the app crashed:\n" + d);
  }
}
