/*
 * Lets the user pick a bank from a fixed list of ten names and returns the chosen name to the
 * activity that started it for a result. The adapter and the click handler index the same str
 * array, so a row's position maps straight to its name.
 */
package com.belreRex.parents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** 
 * 共用选择银行类
 * 该类是一个通用类，用于提供银行列表项
 * 将选中的银行信息返回给调用页面用于回显。
 */
public class Ecaer_HG_SelectBankActivity extends Activity {
	private RelativeLayout back_button;

	private ListView listview_bank;

	private BankListViewAdapter bankListViewAdapter;

	/**
	 * This order is the display order, and clicks return str[position], so reordering here changes
	 * both together.
	 */
	private String[] str = { "中国工商银行", "中国银行", "中国建设银行", "交通银行", "招商银行", 
			"中国邮政储蓄银行", "中国农业银行", "广发银行", "中信银行", "浦发银行" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare_hg_selectbank);
		back_button = (RelativeLayout) findViewById(R.id.back_button);

		// 创建一个listViewAdapter绑定的ListView
		bankListViewAdapter = new BankListViewAdapter(getApplicationContext(), str);
		listview_bank = (ListView) findViewById(R.id.listview_bank);
		
		listview_bank.setAdapter(bankListViewAdapter);
		listview_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent_Bank = new Intent(Ecaer_HG_SelectBankActivity.this,Ecaer_HG_BinderCardActivity.class);
				intent_Bank.putExtra("bank", str[position]);
				// The name travels under the "bank" extra with RESULT_OK to whichever activity
				// called startActivityForResult. The class named on the Intent does not pick the
				// receiver.
				setResult(RESULT_OK, intent_Bank);
				finish();
			}
		});
		
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving here sets no result, so the caller gets RESULT_CANCELED with no data.
				finish();
			}
		});
	}
	// 此处是ListView 的Adapter
	// 该类提供的功能是绑定银行名
	public class BankListViewAdapter extends BaseAdapter {

		Context context;
		/**
		 * Shadows the outer str, and the constructor replaces this empty default with the array
		 * passed in.
		 */
		String[] str = new String[0];

		public BankListViewAdapter(Context context, String[] str) {
			this.context = context;
			this.str = str;
		}

		@Override
		public int getCount() {
			return str.length;
		}

		@Override
		public Object getItem(int position) {
			return str[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their inflated layout and only receive new text.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_ecare_hg_selectbankitem, null);
			}
			TextView bank_name = (TextView)convertView.findViewById(R.id.bank_name);
			bank_name.setText(str[position]);
			return convertView;
		}
	}
}
