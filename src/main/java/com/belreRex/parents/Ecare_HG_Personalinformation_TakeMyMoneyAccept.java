/*
 * Confirmation screen shown after a withdrawal request is accepted. The back button, the submit
 * button and the hardware Back key all return to the MyMoney screen with CLEAR_TOP. Two other rows
 * open the withdrawal log or call the number shown on screen.
 */
package com.belreRex.parents;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Ecare_HG_Personalinformation_TakeMyMoneyAccept extends Activity implements View.OnClickListener{
    RelativeLayout back_button;
    Button  submit_bnt;
    TextView btn_takemoneylog,call_phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecare_hg_takemymoneyaccept);
        init();
    }

    private void init() {
        call_phone=(TextView)findViewById(R.id.call_phone);
        call_phone.setOnClickListener(this);
        back_button = (RelativeLayout) findViewById(R.id.back_button);
        btn_takemoneylog=(TextView)findViewById(R.id.btn_takemoneylog);
        submit_bnt= (Button) findViewById(R.id.submit_bnt);
        submit_bnt.setOnClickListener(this);
        back_button.setOnClickListener(this);
        btn_takemoneylog.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                Intent intent=new Intent();
                intent.setClass(this,Ecare_HG_Personalinformation_MyMoney.class);
                // CLEAR_TOP reuses an existing MyMoney instance in the stack and finishes the
                // activities above it, this screen and the withdrawal form included.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.call_phone:
                // ACTION_CALL dials straight away without the dialer confirmation and needs the
                // CALL_PHONE permission. The number is whatever text the call_phone view shows.
                Intent phoneIntent = new  Intent("android.intent.action.CALL", Uri.parse("tel:" + call_phone.getText().toString()));
                //启动
                startActivity(phoneIntent);
                break;
            case R.id.submit_bnt:
                Intent intent1=new Intent();
                intent1.setClass(this,Ecare_HG_Personalinformation_MyMoney.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;
            case R.id.btn_takemoneylog:
                startActivity(new Intent(this, Ecare_HG_Personalinformation_TakeMyMoneyLog.class));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is redirected to MyMoney like the back button, instead of simply finishing this
        // screen and returning to the withdrawal form.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent=new Intent();
            intent.setClass(this,Ecare_HG_Personalinformation_MyMoney.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return false;
        } 
        return super.onKeyDown(keyCode, event);
    }
}
