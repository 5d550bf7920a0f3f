/*
 * Base support-library fragment that gives subclasses public, initially null slots for four popup
 * windows, plus a Handler bound to the constructing thread's Looper that onDetach swaps for a new
 * instance.
 */
package fragment.ParentsFragment;

import android.os.Handler;
import android.support.v4.app.Fragment;

import ui.MainDiaLogPopupwindow;
import ui.NoDataPopupwindow;
import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

public class E_caer_Hg_Fragment extends Fragment{
	/******************************************父类定义的方法和对象*******************************************************/
	
		public loadingDiaLogPopupwindow mDialog=null;//网络请求提示框
		public loadingTimeoutPopupwindow mTimeout=null;//网络请求超时提示框
		public NoDataPopupwindow mData=null;//无数据提示框
		public MainDiaLogPopupwindow Dialog=null;//提示框
		public Handler mHandler = new Handler();
		
		//分离时重新创建Handler
		public void onDetach() {
			super.onDetach();
			// Replacing the reference does not remove messages already queued on the previous
			// Handler.
			mHandler = new Handler();
		}
		
}
