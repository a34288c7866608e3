/*
 * Modal dialog for entering a contact's name and phone, either by typing or by picking from the
 * system contacts. The name field's watcher updates a CharacterView with the name's first
 * character, or with a prompt when the name is empty. Submitting checks the name and then the
 * phone, hands a LinkMan to the registered ContactSubmitListener, and closes and clears the form.
 * The pick intent is started on the owning activity, so its result goes to that activity's
 * onActivityResult, not to this dialog.
 */
package com.zaldaria.crm.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.LinkMan;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.widgets.CharacterView;

public class AddContactDialog extends Dialog implements TextWatcher,View.OnClickListener {
	private Activity activity;
	private ImageButton closeButton;
	private EditText nameEdit;
	private EditText phoneEdit;
	private Button submitButton;
	private CharacterView nameView;
	/**
	 * The dialog only closes on submit when this is set.
	 */
	private ContactSubmitListener submitListener;
	public AddContactDialog(Activity context) {
		super(context,R.style.custom_dialog);
		setContentView(R.layout.dialog_add_contact);
		setCanceledOnTouchOutside(false);
		
		activity = context;
		DisplayMetrics d = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(d);
		WindowManager.LayoutParams p=getWindow().getAttributes();
		//设置宽度
		p.width=d.widthPixels / 2 + d.widthPixels/4;
		getWindow().setAttributes(p);
		closeButton = (ImageButton)super.findViewById(R.id.sk_contact_close_ibtn);
		nameView = (CharacterView)super.findViewById(R.id.sk_contact_name_view);
		nameEdit = (EditText)super.findViewById(R.id.sk_contact_name_et);
		phoneEdit = (EditText)super.findViewById(R.id.sk_contact_phone_et);
		submitButton = (Button)super.findViewById(R.id.sk_contact_submit_btn);
		closeButton.setOnClickListener(this);
		nameView.setOnClickListener(this);
		nameEdit.addTextChangedListener(this);
		submitButton.setOnClickListener(this);
	}
	
	public void setSubmitListener(ContactSubmitListener listener){
		submitListener = listener;
	}
	
	/**
	 * Text is trimmed before display. A null argument throws when trim is called on it.
	 */
	public void setName(String name) {
		nameEdit.setText(name.trim());
	} 
	
	public void setPhone(String phone) {
		phoneEdit.setText(phone.trim());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	
	}

	@Override
	public void afterTextChanged(Editable s) {
		String name = nameEdit.getText().toString().trim();
		// An empty or all-space name shows the prompt title at 15 sp.
		if ( name == null || "".equals(name)) {
			nameView.setTitleSize(TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 15, activity.getResources().getDisplayMetrics()));
			nameView.setTitleText(
					activity.getString(R.string.choose_contact_title));
		} else {
			// A non-empty name shows its first character at 33 sp.
			String character = name.substring(0, 1);
			
			nameView.setTitleSize(TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 33, activity.getResources().getDisplayMetrics()));
			// The character is only set again when it differs from the current title text, so
			// typing after the first letter leaves the view unchanged.
			if ( !character.equals(nameView.getTitleText())) {
				nameView.setTitleCharacter(character.charAt(0));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sk_contact_close_ibtn:
			dismiss();
			// Fields are cleared after dismissing so the next show starts empty.
			nameEdit.setText("");
			phoneEdit.setText("");
			break;
		case R.id.sk_contact_name_view:
			Intent intent = new Intent(Intent.ACTION_PICK, 
					ContactsContract.Contacts.CONTENT_URI);
			// Request code 0; the activity must match it when reading the picked contact.
			activity.startActivityForResult(intent, 0);
			break;
		case R.id.sk_contact_submit_btn:
			String name = nameEdit.getText().toString().trim();
			String phone = phoneEdit.getText().toString().trim();
			// The name is checked before the phone, so only one error toast shows at a time.
			if ( name == null || "".equals(name)) {
				PromptUtil.showIconToast(PromptUtil.iconPrompt,R.string.contact_name_error);
			} else if ( phone == null || "".equals(phone) ) {
				PromptUtil.showIconToast(PromptUtil.iconPrompt,R.string.contact_phonee_error);
			} else if ( submitListener != null ){
				submitListener.onSubmit(new LinkMan(name, phone));
				// Reuses the close branch to dismiss and clear the fields. With no listener set, a
				// valid submit leaves the dialog open.
				onClick(closeButton);
			}
			break;
			default:
				break;
		}
	}
}
