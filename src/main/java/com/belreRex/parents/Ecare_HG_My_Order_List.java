package com.belreRex.parents;

import android.content.Intent;
import android.os.Bundle;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

/**
 * 我的订单
 * The user's orders are the order tab of the home page: Ecare_HG_HomePage started without a "key"
 * extra opens that tab. This screen hands over to it in a cleared task and finishes, so Back from
 * the order list cannot return here.
 */
public class Ecare_HG_My_Order_List extends E_caer_Hg_Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Ecare_HG_My_Order_List.this, Ecare_HG_HomePage.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
