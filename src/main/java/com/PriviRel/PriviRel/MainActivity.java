/*
 * Collects the email and password and pre-fills them from stored preferences or from an "emailId"
 * extra. On submit it validates them and hands them to LoginService. Validation stops at the first
 * problem, checked in this order: an empty email, an empty password, no connection. The
 * forgot-password button passes the typed email on, and the categories button opens Category.
 */
package com.PriviRel.PriviRel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.LoginService;

/**
 * The login screen. LoginService routes on by the user's status and finishes this screen.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	private EditText email, password;
	private CheckBox remember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		email = (EditText) findViewById(R.id.login_email);
		password = (EditText) findViewById(R.id.login_password);
		remember = (CheckBox) findViewById(R.id.login_remember);

		// "username"/"password" are stored by LoginService only when the box was ticked.
		String storedUser = GetPreferences.getPreferences(getApplicationContext(), "username");
		// A stored user means the box was ticked last time, so the box is ticked again and both
		// fields are filled.
		if (!TextUtils.isEmpty(storedUser)) {
			email.setText(storedUser);
			password.setText(GetPreferences.getPreferences(getApplicationContext(), "password"));
			remember.setChecked(true);
		}
		String emailId = getIntent().getStringExtra("emailId");
		// An email passed by the opening intent wins over the stored one.
		if (!TextUtils.isEmpty(emailId)) {
			email.setText(emailId);
			// The stored password is kept only when it belongs to that same email; otherwise the
			// field is blanked.
			if (!emailId.equals(storedUser)) password.setText("");
		}

		findViewById(R.id.login_submit).setOnClickListener(this);
		findViewById(R.id.login_forgot).setOnClickListener(this);
		findViewById(R.id.login_categories).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_submit:
				login();
				break;
			case R.id.login_forgot:
				Intent forgot = new Intent(this, ForgotPassword.class);
				forgot.putExtra("emailId", email.getText().toString().trim());
				startActivity(forgot);
				break;
			case R.id.login_categories:
				// Any flag but "0" makes a category row log in with the category's own account.
				Intent category = new Intent(this, Category.class);
				category.putExtra("flag", "1");
				startActivity(category);
				break;
		}
	}

	private void login() {
		String user = email.getText().toString().trim();
		// Unlike the email, the password is not trimmed, so any spaces in it are sent as typed.
		String pwd = password.getText().toString();
		// Earlier errors are cleared first, so only the current problem is marked.
		email.setError(null);
		password.setError(null);
		if (TextUtils.isEmpty(user)) {
			email.setError(getString(R.string.login_email_empty));
			email.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			password.setError(getString(R.string.login_password_empty));
			password.requestFocus();
			return;
		}
		if (!ConnectionStatus.isOnline(getApplicationContext())) {
			AlertMessage.setAlert(this, "Internet is not available");
			return;
		}
		boolean checked = remember.isChecked();
		// Unticking drops any remembered credentials at once, before the login result is known.
		if (!checked) {
			GetPreferences.removePreferences(getApplicationContext(), "username");
			GetPreferences.removePreferences(getApplicationContext(), "password");
		}
		// HomeActivity's silent re-login reads these three.
		GetPreferences.writePreferences(getApplicationContext(), "username_mainscreen", user);
		GetPreferences.writePreferences(getApplicationContext(), "password_mainscreen", pwd);
		// The ticked state is stored as the string "true" or "false".
		GetPreferences.writePreferences(getApplicationContext(), "checked_mainscreen", String.valueOf(checked));
		new LoginService().login(this, user, pwd, checked, false, false);
	}
}
