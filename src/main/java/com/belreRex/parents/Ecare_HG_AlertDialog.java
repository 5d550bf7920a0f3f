/*
 * Displays the statusCode extra followed directly by the chatroomId extra in a single text view;
 * for example, "1" and "42" show "142". It also reads the message extra and the stored token.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import factory.UserSqliteCRUD;
import factory.serve;

public class Ecare_HG_AlertDialog extends ActionBarActivity{

	Handler mhandler ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare__hg__alert_dialog);
		Intent intent = getIntent();
		String message = intent.getStringExtra("message"); 
		
		// Reads the stored serve record to get its token.
		UserSqliteCRUD userSqliteCRUD = new UserSqliteCRUD(this);
		serve serve = userSqliteCRUD.query();
		String token = serve.getServetoken();
		
		String state = intent.getStringExtra("statusCode");
		String chatroomId = intent.getStringExtra("chatroomId");
		
		TextView text = (TextView)findViewById(R.id.text);
		text.setText(state+chatroomId);
		
		if (state.equals("1")) {}
	}
}
