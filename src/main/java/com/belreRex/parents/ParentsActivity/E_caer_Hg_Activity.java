/*
 * Base activity that gives subclasses shared public slots for loading, timeout, empty-data and
 * main popup windows, all null until a subclass sets them, plus a Handler for posting work.
 */
package com.belreRex.parents.ParentsActivity;

import android.app.Activity;
import android.os.Handler;

import ui.MainDiaLogPopupwindow;
import ui.NoDataPopupwindow;
import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

public class E_caer_Hg_Activity extends Activity
{
	    public loadingDiaLogPopupwindow mDialog=null;//加载动画
		public loadingTimeoutPopupwindow mTimeout=null;//超时
		public NoDataPopupwindow mData=null;//数据为空
		public MainDiaLogPopupwindow Dialog=null;
		public Handler mHandler = new Handler();
	
		@Override
		protected void onDestroy()
		{
			super.onDestroy();
			// Swaps in a fresh Handler on destroy, so mHandler keeps pointing at a different
			// object from the one used while the activity was alive.
			mHandler = new Handler();
		}
	
	
}
