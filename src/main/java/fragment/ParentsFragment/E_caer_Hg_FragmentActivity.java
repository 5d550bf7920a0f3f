/*
 * Base FragmentActivity with the same four public popup slots, left null for subclasses, and a
 * Handler bound to the Looper of the thread that creates the activity, swapped for a new one in
 * onDestroy.
 */
package fragment.ParentsFragment;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import ui.MainDiaLogPopupwindow;
import ui.NoDataPopupwindow;
import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

public class E_caer_Hg_FragmentActivity extends FragmentActivity {

	/******************************************父类定义的方法和对象*******************************************************/

		public loadingDiaLogPopupwindow mDialog=null;//网络请求提示框
		public loadingTimeoutPopupwindow mTimeout=null;//网络请求超时提示框
		public NoDataPopupwindow mData=null;//无数据提示框
		public MainDiaLogPopupwindow Dialog=null;//提示框
		public Handler mHandler = new Handler();
		
		//销毁时重新创建Handler
		protected void onDestroy() {
			super.onDestroy();
			// Callbacks still queued on the old Handler are not cancelled here.
			mHandler = new Handler();
		}
		
}
