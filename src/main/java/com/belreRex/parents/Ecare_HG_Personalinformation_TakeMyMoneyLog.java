package com.belreRex.parents;

import android.view.View;
import android.widget.TextView;

import factory.FileUtil;

import java.util.HashMap;

/**
 * 提现记录
 * Paged list of the user's withdrawals: amount (fen, shown in yuan), date and status
 * (0 处理中, 1 已到账, 2 提现失败). It pages and reloads as the money records do.
 */
public class Ecare_HG_Personalinformation_TakeMyMoneyLog extends Ecare_HG_Personalinformation_MyMoneyDetails {

	public Ecare_HG_Personalinformation_TakeMyMoneyLog() {
		super(R.layout.activity_ecare_hg_takemymoney_log, R.layout.activity_ecare_hg_takemymoney_log_item,
				"service/userWithdrawals/list/", new String[] { "money", "withdrawalsDate", "status" });
	}

	@Override
	protected void showRow(View convertView, HashMap<String, Object> map) {
		TextView money_text = (TextView) convertView.findViewById(R.id.money_text);// 金额
		TextView time_text = (TextView) convertView.findViewById(R.id.time_text);// 时间
		TextView status_text = (TextView) convertView.findViewById(R.id.status_text);// 状态
		money_text.setText("¥" + FileUtil.formatPrice(map.get("money").toString()));
		time_text.setText(map.get("withdrawalsDate").toString());
		String status = map.get("status").toString();
		if (status.equals("1")) {
			status_text.setText("已到账");
		} else if (status.equals("2")) {
			status_text.setText("提现失败");
		} else {
			status_text.setText("处理中");
		}
	}
}
