/*
 * Shows the password-change success screen without a title bar; the next button and the back area
 * both just finish this activity.
 */
package com.belreRex.parents;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * 修改密码
 * ->修改密码成功!
 */
public class Ecare_HG_Edit_Password_SetSuccess extends Ecare_HG_EditView {

	Button next_button;
	RelativeLayout back_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to the App singleton's activity list before its layout is built.
		App.getInstances().addActivity(this);
       
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecare_hg_edit_password_success);
		next_button=(Button)findViewById(R.id.next_button);
		back_button=(RelativeLayout)findViewById(R.id.back_button);
	 
		next_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			finish();
			}

	
		});
		
		 back_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
				finish();
				}
			});
	}

}
