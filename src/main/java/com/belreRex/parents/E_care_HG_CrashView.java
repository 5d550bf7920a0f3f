/*
 * Shows a popup-style screen with a single confirm button. The button restarts the home page as a
 * new task that clears the existing one, turns off the transition animation and passes "key" =
 * "yes". This screen never calls finish itself.
 */
package com.belreRex.parents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 
 * @remark 弹出框
 * 
 */
public class E_care_HG_CrashView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Must come before setContentView, or the platform throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_popupwindow_crash);
			findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

		              @Override
		              public void onClick(View arg0) {
		            	  
		            	  Intent intent = new Intent(E_care_HG_CrashView.this, Ecare_HG_HomePage.class);
	              		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	            				| Intent.FLAG_ACTIVITY_NO_ANIMATION
	            				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
	              		intent.putExtra("key","yes");
	            		E_care_HG_CrashView.this.startActivity(intent);
		              }
		          });
		} catch (Exception e) {
			
		}
	}
}
