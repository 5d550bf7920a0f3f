/*
 * A TextView that scales every size passed to setTextSize by density/4; below density 2 the
 * constructor reapplies its current pixel size through that path.
 */
package ui.EhutongAssembly;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class E_TextView extends TextView{

	float rate;
	Context mContext;
	public E_TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		((Activity) mContext).getWindowManager();
		DisplayMetrics metrics = getResources().getDisplayMetrics();    
		float    density = metrics.density;   
		rate = density/2f;
		if(density<2){
			setTextSize((int)getTextSize());
		}
	}

	@Override
	public void setTextSize(float size) {
		// rate*size/2 equals density*size/4, so density 3 turns a requested 16 into 12.
		super.setTextSize(rate*size/2);
	}




}
