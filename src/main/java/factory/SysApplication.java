package factory;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Remembers the screens of one flow (binding a bank card) so that the last screen can close
 * them all at once. Only the registered screens are finished; the app keeps running and shows
 * the screen that opened the flow.
 */
public class SysApplication {
	private static SysApplication instance;
	private final List<Activity> activities = new LinkedList<Activity>();

	private SysApplication() {
	}

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	/**
	 * Registers a screen of the flow; registering the same screen twice keeps one entry.
	 */
	public void addActivity(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * Finishes every registered screen that is still open and forgets them all.
	 */
	public void exit() {
		for (Activity activity : activities) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
