/*
 * TextView preset with a fixed color resource, a background drawable, and 10dp horizontal and 2dp
 * vertical padding converted through ImageFactory.dip2px. It uses wrap-content layout params.
 */
package ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belreRex.parents.R;

public class Textview extends TextView {

	Context mContext;

	public Textview(Context context) {

		super(context);
		mContext = context;
		setTextColor(getResources().getColor(R.color.mygreen));      //设定字体颜色

		setBackgroundResource(R.drawable.text_style);

		//设置水平方向内边距为10dp,竖直方向内边距为2dp
		this.setPadding(ImageFactory.dip2px(context, 10), ImageFactory.dip2px(context, 2), ImageFactory.dip2px(context, 10), ImageFactory.dip2px(context, 2));
		//宽高自适应内容

		ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);
	}

	/**
	 * Re-applies the fixed color after every drawable state change, so pressed or other states
	 * never change the text color.
	 */
	protected void drawableStateChanged() {
		super.drawableStateChanged();		
		setTextColor(getResources().getColor(R.color.mygreen));	
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Registering a listener also re-applies the same fixed color.
		super.setOnClickListener(l);
		setTextColor(getResources().getColor(R.color.mygreen));
	}

  
}
