/*
 * Shows a password change form with old, new and confirmation fields under a custom title bar that
 * has back and save buttons. When save is pressed, it reads all three fields and shows a toast if
 * the new password and the confirmation are not the same.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.NewGps2013_Google_OBD.R;

/**
 * Password Edit Activity
 */
public class PasswordEditActivity extends Activity {

	private EditText editTextPwdOld, editTextPwdNew, editTextPwdConfirm;
	private TextView textview_title;
	private Button button_Back, button_Save;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView; the title layout
		// itself is supplied after it through setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.passwordedit);
		// its own title with buttons: the shared main_title holds image buttons
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.passwordedit_title);
		// initView must run after setFeatureInt, because the title buttons it looks up live in
		// passwordedit_title.
		initView();

		button_Back.setOnClickListener(new OnClickListener() {

			@Override
				public void onClick(View arg0) {
				finish();
			}
		});

		button_Save.setOnClickListener(new OnClickListener() {

			@Override
				public void onClick(View arg0) {
				String pwdOld = editTextPwdOld.getText().toString();
				String pwdNew = editTextPwdNew.getText().toString();
				String pwdConfirm = editTextPwdConfirm.getText().toString();
				// The comparison is exact and case sensitive; two empty fields count as equal, so
				// no toast appears.
				if (!pwdNew.equals(pwdConfirm)) {
					Toast.makeText(PasswordEditActivity.this,
							R.string.password_Inconsistent, Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	private void initView() {
		textview_title = (TextView) findViewById(R.id.main_title_textview_center);
		textview_title.setText(R.string.password_edit);
		textview_title.setVisibility(View.VISIBLE);
		// The Button casts only hold because passwordedit_title puts buttons under these shared
		// title IDs.
		button_Back = (Button) this.findViewById(R.id.main_title_button_left);
		button_Back.setText(R.string.app_back);
		button_Back.setVisibility(View.VISIBLE);
		button_Save = (Button) this.findViewById(R.id.main_title_button_right);
		button_Save.setText(R.string.password_save);
		button_Save.setVisibility(View.VISIBLE);

		editTextPwdOld = (EditText) this.findViewById(R.id.password_old_edittext);
		editTextPwdNew = (EditText) this.findViewById(R.id.password_new_edittext);
		editTextPwdConfirm = (EditText) this.findViewById(R.id.password_confirm_edittext);
	}

}
