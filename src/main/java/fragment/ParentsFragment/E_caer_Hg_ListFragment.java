/*
 * ListFragment counterpart of the base fragment, with public, initially null popup slots for
 * subclasses and a Handler that onDetach replaces with a new instance.
 */
package fragment.ParentsFragment;

import android.os.Handler;
import android.support.v4.app.ListFragment;

import ui.MainDiaLogPopupwindow;
import ui.NoDataPopupwindow;
import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

public class E_caer_Hg_ListFragment extends ListFragment{
	public loadingDiaLogPopupwindow mDialog=null;//网络请求提示框
	public loadingTimeoutPopupwindow mTimeout=null;//网络请求超时提示框
	public NoDataPopupwindow mData=null;//无数据提示框
	public MainDiaLogPopupwindow Dialog=null;//提示框
	
	public Handler mHandler = new Handler();
	
			
			//分离时重新创建Handler
					public void onDetach() {
						super.onDetach();
						// Messages already queued on the old Handler stay queued.
						mHandler = new Handler();
					}

}
