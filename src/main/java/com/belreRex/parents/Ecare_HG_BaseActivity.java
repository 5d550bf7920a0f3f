package com.belreRex.parents;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;
import com.belreRex.parents.PhotoActivity.BasePhotoActivity;

import java.io.File;

/**
 * Base of the tutoring order forms: the photo grid they show (its views and adapter), the camera
 * for it, and the data of their option picker. onCreate adds no content, so subclasses may call
 * requestWindowFeature after super.onCreate.
 */
public class Ecare_HG_BaseActivity extends E_caer_Hg_Activity {

	/** Request code of the camera started by {@link #photo()}. */
	public static final int TAKE_PICTURE = 9;

	/**
	 * Picture of the grid's "add" cell, decoded by the subclasses; the grid adapter shows the same
	 * drawable itself.
	 */
	protected Bitmap bimap;
	/** Grid of the selected photos. */
	protected GridView noScrollgridview;
	/** Adapter of the photo grid. */
	protected BasePhotoActivity.GridAdapter adapter;

	/** Keys of the option picker; filled by {@link #initProvinceDatas()}. */
	protected String[] mProvinceDatas;
	/** Current entry of the option picker; written by the subclasses. */
	protected String mCurrentCityName;

	/**
	 * Fills the keys of the option picker: one key, the same as the time pickers of the
	 * hospital-accompaniment forms use (the options themselves are the subclasses' own).
	 */
	protected void initProvinceDatas() {
		mProvinceDatas = new String[] { Ecare_HG_BaseDiagnosisActivity.SERVICE_TIME_KEY };
	}

	/**
	 * Opens the camera for one photo, result with request code {@link #TAKE_PICTURE}. The shot is
	 * written to the file name the subclasses read back in onActivityResult:
	 * doctor_u.jpg in the Pictures directory.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "doctor_u.jpg");
		file.getParentFile().mkdirs();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
		}
	}
}
