package com.belreRex.parents;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the screens with the service date and time picker (the hospital-accompaniment order
 * forms and the order detail's rebooking). It holds the picker's data: the day wheels are filled
 * by the screens themselves, the start-time wheel from {@link #mCitisDatasMap1}.
 * <p>
 * Both key arrays hold the same single key, so the time slots are found whichever of the two
 * arrays a screen takes its key from. onCreate adds no content, so subclasses may call
 * requestWindowFeature after super.onCreate.
 */
public class Ecare_HG_BaseDiagnosisActivity extends E_caer_Hg_Activity {

	/** The one key of the time slots. */
	static final String SERVICE_TIME_KEY = "服务时间";

	/** Start times offered (HH:mm), every half hour from 08:00 to 20:00. */
	static final String[] SERVICE_TIMES = new String[] { "08:00", "08:30", "09:00", "09:30",
			"10:00", "10:30", "11:00", "11:30", "12:00", "12:30", "13:00", "13:30", "14:00",
			"14:30", "15:00", "15:30", "16:00", "16:30", "17:00", "17:30", "18:00", "18:30",
			"19:00", "19:30", "20:00" };

	/** Keys of the first picker; filled by {@link #initProvinceDatas()}. */
	protected String[] mProvinceDatas;
	/** Keys of the time picker; filled by {@link #initProvinceDatas1()}. */
	protected String[] mProvinceDatas1;
	/** Key to time slots; filled by {@link #initProvinceDatas1()}. */
	protected Map<String, String[]> mCitisDatasMap1 = new HashMap<String, String[]>();
	/** Current entry of the first picker; the first time slot until a screen sets it. */
	protected String mCurrentCityName;
	/** Current entry of the time picker; the first time slot until a screen sets it. */
	protected String mCurrentCityName1;

	/** Fills the keys of the first picker and makes its current entry the first time slot. */
	protected void initProvinceDatas() {
		mProvinceDatas = new String[] { SERVICE_TIME_KEY };
		mCurrentCityName = SERVICE_TIMES[0];
	}

	/** Fills the keys and slots of the time picker and makes its current entry the first slot. */
	protected void initProvinceDatas1() {
		mProvinceDatas1 = new String[] { SERVICE_TIME_KEY };
		mCitisDatasMap1.put(SERVICE_TIME_KEY, SERVICE_TIMES.clone());
		mCurrentCityName1 = SERVICE_TIMES[0];
	}
}
