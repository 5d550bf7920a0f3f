package com.belreRex.parents;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Confirm dialog with a title, a message and two buttons. Built in chain form:
 * new IDialog(context).builder().setTitle(..).setMsg(..).setPositiveButton(..).setNegativeButton(..).show().
 * Each button runs its listener and then closes the dialog.
 */
public class IDialog {

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_pos;
	private Button btn_neg;

	public IDialog(Context context) {
		this.context = context;
	}

	/**
	 * Creates the dialog and its view. Must be called before the setters.
	 */
	public IDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.activity_idialog_alert, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		// Until a listener is set, a button only closes the dialog.
		btn_pos.setOnClickListener(dismissListener(null));
		btn_neg.setOnClickListener(dismissListener(null));

		dialog = new Dialog(context, R.style.IDialogStyle);
		// 280dp wide, as in the layout; the root's own size is lost when inflated without a parent.
		int width = (int) (280 * context.getResources().getDisplayMetrics().density + 0.5f);
		dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(true);
		return this;
	}

	public IDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	public IDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public IDialog setPositiveButton(String text, final View.OnClickListener listener) {
		btn_pos.setText(text);
		btn_pos.setOnClickListener(dismissListener(listener));
		return this;
	}

	public IDialog setNegativeButton(String text, final View.OnClickListener listener) {
		btn_neg.setText(text);
		btn_neg.setOnClickListener(dismissListener(listener));
		return this;
	}

	public void show() {
		dialog.show();
	}

	private View.OnClickListener dismissListener(final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		};
	}
}
