/*
 * A modal loading dialog: onCreate inflates the loading layout, replaces its text with Text when
 * one was given, forbids cancelling and dims the window behind it to half strength.
 */
package factory;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.belreRex.parents.R;

public class LoadingProgress extends Dialog {
	String Text;
	public LoadingProgress(Context context, int theme) {
		super(context, theme);
	}

	public LoadingProgress(Context context, int theme,String Text) {
		super(context, theme);
		this.Text=Text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare_hg_dialog_loading);
		TextView text=(TextView)this.findViewById(R.id.text);
		if(Text!=null)
		{
			text.setText(Text);
		}
		// With cancelling off, the back key and outside touches leave it open until dismiss is
		// called.
		this.setCancelable(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
}
