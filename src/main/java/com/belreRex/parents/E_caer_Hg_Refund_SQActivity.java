package com.belreRex.parents;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

/**
 * 申请退款
 * ->退款申请已提交
 * Opened by the refund form after applyRefund succeeded. Both buttons only close this screen; the
 * order list underneath reloads on its own.
 */
public class E_caer_Hg_Refund_SQActivity extends E_caer_Hg_Activity {

	Button next_button;
	RelativeLayout back_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecare_hg_refund_sq);
		next_button = (Button) findViewById(R.id.next_button);
		back_button = (RelativeLayout) findViewById(R.id.back_button);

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
