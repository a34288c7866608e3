/*
 * Two-button confirmation dialog whose cancel button always dismisses it through
 * CancelClickListener. Callers fill in the title, the message and the OK button's text and action.
 * Pressing OK runs only the given listener; the dialog does not dismiss itself then.
 */
package com.zaldaria.crm.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldaria.crm.R;

public class ConfirmDialog extends Dialog{
	private Context context;
	private TextView titleView;
	private TextView messageView;
	private Button okButton;
	private Button cancelButton;
	public ConfirmDialog(Context context) {
		super(context,R.style.custom_dialog);
		setContentView(R.layout.dialog_confirm);
		this.context = context;
		cancelButton = (Button)super.findViewById(R.id.dialog_cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));
	}
	
	/**
	 * 设置标题
	 */
	@Override
	public void setTitle(int titleId) {
		titleView = (TextView)super.findViewById(R.id.dialog_title);
		titleView.setText(titleId);
	}
	
	/**
	 * 设置提示文字
	 * @param message
	 */
	public void setMessage(CharSequence message){
		messageView = (TextView)super.findViewById(R.id.dialog_message);
		messageView.setText(message);
	}
	
	/**
	 * 确定事件监听
	 * @param textId
	 * @param okListener
	 */
	public void setOkButton(int textId,View.OnClickListener okListener){
		// The OK button is looked up once and reused on later calls.
		if ( okButton == null ){
			okButton = (Button)super.findViewById(R.id.dialog_ok);
		}
		// A textId of 0 keeps the label from the layout.
		if ( textId != 0 ){
			okButton.setText(textId);
		}
		// Replaces any previous OK listener.
		okButton.setOnClickListener(okListener);	
	}
}
