/*
 * Shows a three-page introduction in a ViewPager and moves on to the home page from the last page.
 * initView inflates the pages and wires the skip control on the third page. initData then builds
 * the adapter over that page list, so the order of the two calls in onCreate matters.
 */
package com.belreRex.parents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 引导页面
 * 
 */
public class Ecaer_HG_GuideActivity extends Activity {
	/**
	 * 引导适配器
	 */
	private GuideViewPagerAdapter gvpAdapter;
	/**
	 * 引导页面List
	 */
	private ArrayList<View> views;
	
	
	/**
	 * 跳过/开始按钮
	 */
	private TextView btn_start, btn_skip1, btn_skip2, btn_skip3;
	private ViewPager viewPager = null;
	/**
	 * 当前引导的Index
	 */
	private int currIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare_hg_start);

		initView();
		initData();
		
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		views = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(Ecaer_HG_GuideActivity.this);
		View view1 = inflater.inflate(R.layout.activity_ecare_hg_guide01, null);
		View view2 = inflater.inflate(R.layout.activity_ecare_hg_guide02, null);		
		View view3 = inflater.inflate(R.layout.activity_ecare_hg_guide03, null);

		// Only the third page's skip control gets a listener here.
		btn_skip3 = (TextView) view3.findViewById(R.id.btn_skip);
		btn_skip3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(Ecaer_HG_GuideActivity.this,
							Ecare_HG_HomePage.class);
					// Passes "key" set to "yes" to the home page; finish removes the guide, so
					// going back from the home page does not return here.
					intent.putExtra("key", "yes");
					startActivity(intent);
					finish();				
			}
		});
		
		inflater.inflate(R.layout.activity_ecare_hg_guide04, null);			

		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		gvpAdapter = new GuideViewPagerAdapter(views);
		viewPager.setAdapter(gvpAdapter);
		
		// Starts on the first page, index 0, of the three added in initView.
		currIndex = 0;
		viewPager.setCurrentItem(currIndex);

	}

}
