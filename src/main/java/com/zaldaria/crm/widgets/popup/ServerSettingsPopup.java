/*
 * A popup form for entering the enterprise id and server path; it checks both before writing them
 * to ConfigPrefs. Each time it opens, showAtLocation fills the fields from the stored values and
 * shows the optional mask view. Every way of closing it hides the mask and the soft keyboard
 * again: the back button, a successful save, or any other dismiss. setMaskView should be called
 * before the popup is shown, because the mask is only toggled once it has been set.
 */
package com.zaldaria.crm.widgets.popup;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.ViewUtil;

/**
 * Edits the stored enterprise id and server path; maskView is shown while the popup is up.
 */
public class ServerSettingsPopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

	private ImageButton saveButton, backButton;
	private TextView titleText;
	private View maskView;
	private EditText serverUrlInput, qiyeIdInput;
	private BaseActivity activity;

	public ServerSettingsPopup(BaseActivity activity) {
		this.activity = activity;
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		View contentView = this.activity.getLayoutInflater().inflate(R.layout.popup_server_settings, null);
		setContentView(contentView);
		setAnimationStyle(R.style.pop_anim_style);
		setFocusable(true);
		setTouchable(true);
		// Outside touches do not close the form.
		setOutsideTouchable(false);
		// Resizes the window for the soft keyboard so the inputs stay reachable.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		contentView.setFocusableInTouchMode(true);
		// onDismiss repeats the mask and keyboard cleanup, so that cleanup also happens when the
		// popup closes without the back button.
		setOnDismissListener(this);

		saveButton = (ImageButton) contentView.findViewById(R.id.right_btn);
		saveButton.setImageResource(R.drawable.icon_save);
		backButton = (ImageButton) contentView.findViewById(R.id.back_btn);
		backButton.setImageResource(R.drawable.icon_close_pop);
		titleText = (TextView) contentView.findViewById(R.id.title_text);
		titleText.setText(R.string.unable_to_login);
		serverUrlInput = (EditText) contentView.findViewById(R.id.server_url_et);
		qiyeIdInput = (EditText) contentView.findViewById(R.id.user_qiyeid_et);

		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	public void setMaskView(View maskView) {
		this.maskView = maskView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			if (maskView != null) {
				this.maskView.setVisibility(View.GONE);
			}
			ViewUtil.hideSoftKeyboard(activity, serverUrlInput);
			this.dismiss();
			break;
		case R.id.right_btn:
			String qiyeId = qiyeIdInput.getText().toString();
			String serverUrl = serverUrlInput.getText().toString();
			if (qiyeId == null || "".equals(qiyeId)) {
				PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.please_input_qieye_id);
			} else {
				if (serverUrl == null || "".equals(serverUrl)) {
					PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.input_server_path_prompt);
				} else if (!serverUrl.startsWith("http")) {
					PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.input_server_path_error_1);
				} else if (!serverUrl.endsWith("/")) {
					PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.input_server_path_error_2);
				} else {
					// Both values are saved only after every check has passed.
					ConfigPrefs.setEnterpriseId(qiyeId);
					ConfigPrefs.setServerPath(serverUrl);
					// Reuses the back-button branch to hide the mask, close the keyboard and
					// dismiss.
					onClick(backButton);
				}
			}

			break;
		}
	}

	@Override
	public void onDismiss() {
		if (maskView != null) {
			this.maskView.setVisibility(View.GONE);
		}
		ViewUtil.hideSoftKeyboard(activity, serverUrlInput);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The window is shown first and the fields are filled afterwards, so values saved since
		// the last opening appear.
		super.showAtLocation(parent, gravity, x, y);
		if (maskView != null) {
			this.maskView.setVisibility(View.VISIBLE);
		}

		String serverPath = ConfigPrefs.getServerPath();
		// Empty stored values leave whatever text the fields already hold.
		if (serverPath != null && !"".equals(serverPath)) {
			serverUrlInput.setText(serverPath);
		}
		String qiyeId = ConfigPrefs.getEnterpriseId();
		if (qiyeId != null && !"".equals(qiyeId)) {
			qiyeIdInput.setText(qiyeId);
		}
	}
}
