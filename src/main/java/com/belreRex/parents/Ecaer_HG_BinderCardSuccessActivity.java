/*
 * Shows a result screen whose title and message are chosen by the integer "type" extra. The back
 * button, the confirm button and the back key all end the same way: they set result code 1 and
 * call SysApplication's exit.
 */
package com.belreRex.parents;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import factory.SysApplication;

/**
 * 1   绑定银行卡成功
 * 2   绑定银行卡 修改成功
 * 0   提示实名认证 成功
 * */
public class Ecaer_HG_BinderCardSuccessActivity extends Activity {
	RelativeLayout back_button;//返回
	Button confirm_button;//提交按钮
	TextView text_title;//头部tag
	TextView text_type;//类型
	int type;//1 绑定银行卡  2 修改银行卡
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare_hg_bindercard_success);
		SysApplication.getInstance().addActivity(this);
		back_button=(RelativeLayout) findViewById(R.id.back_button);
		confirm_button=(Button) findViewById(R.id.confirm_button);
		text_title=(TextView) findViewById(R.id.text_title);
		text_type=(TextView) findViewById(R.id.text_type);
		init();
	}
	
	private void init(){
		// The default of 4 matches no case, so a missing extra leaves both texts as the layout
		// defines them; the binding form sends 1.
		type=getIntent().getIntExtra("type", 4);
		switch (type) {
		case 0:
			text_title.setText("实名认证");
			text_type.setText("上传身份证快照成功,等待审核");
			break;
		case 1:
			text_title.setText("绑定银行卡");
			text_type.setText("绑定银行卡成功");
			break;
		case 2:
			text_title.setText("绑定银行卡");
			text_type.setText("绑定银行卡修改成功");
			break;
		default:
			break;
		}
		back_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(1);
				SysApplication.getInstance().exit();
			}
		});
		confirm_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(1);
				SysApplication.getInstance().exit();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// For the back key the method returns false after exiting; any other key goes to the
		// default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult(1);
			SysApplication.getInstance().exit();
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
