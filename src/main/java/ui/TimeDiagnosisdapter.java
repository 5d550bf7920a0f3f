package ui;

import android.content.Context;

import java.util.ArrayList;

/**
 * Day list of the hospital-accompaniment order form: the service dates (yyyy-MM-dd) it offers.
 */
public class TimeDiagnosisdapter extends TimeAdapter {

	public TimeDiagnosisdapter(ArrayList<String> days, Context context) {
		super(days, context);
	}
}
