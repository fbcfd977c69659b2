/*
 * Shows a dialog without a title that holds a comment box and a submit button for a joint venture
 * or consortium request. Pressing submit runs isValidate, which puts an error on the box and
 * focuses it for the first rule broken: empty, longer than 1000 characters, or a character outside
 * the allowed set. A valid comment is only echoed back in a toast.
 */
package com.PriviRel.PriviRel;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.Validation;

public class JVConsortiumDialog extends Dialog implements View.OnClickListener  {
	
	private Activity activity;
	private EditText comment;
	private Button submit;

	public JVConsortiumDialog(Activity activity,TenderBean tenderBean) {
		super(activity);
 		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_jv_consortium);
 		this.activity = activity;

		comment = (EditText) findViewById(R.id.comment);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
 	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.submit:
				// Nothing happens on an invalid comment except the error shown on the field.
				if(isValidate(comment)){
			    	String comment_str = comment.getText().toString();

					Toast.makeText(activity, comment_str, Toast.LENGTH_LONG).show();
				}
				break;
		}
	}
	
	private boolean isValidate(EditText comments){
		boolean is_error = true;
		// The previous error is cleared first, so a corrected comment no longer shows it.
		comments.setError(null);
 		String comments_str = comments.getText().toString();

		// if comment is empty
		if(TextUtils.isEmpty(comments_str)){
			is_error = false;
			comments.setError(activity.getString(R.string.jv_empty));
			comments.requestFocus();
		}
		// if comment is longer than 1000 characters
		else if(comments_str.length() > 1000){
			is_error = false;
			comments.setError(activity.getString(R.string.jv_validation));
			comments.requestFocus();
		}else if(!chkSearchVal(comments_str)){
			is_error = false;
			comments.setError(activity.getString(R.string.jv_validation));
			comments.requestFocus();
		}
 		return is_error;
	}

	/**
	 * The character-by-character check runs only when Validation.HasSpecialCharacter reports a
	 * special character; otherwise the text is accepted.
	 */
	private boolean chkSearchVal(String search){
		boolean val = true;

		if(Validation.HasSpecialCharacter(search)){
			if(!specCharVal(search)){
				val=false;
			}
		}
		return val;
	}

	// only letters, digits and a few punctuation characters are allowed
	private boolean specCharVal(String search){
		boolean val=true;

		for(int i =0;i<search.length();i++){
			char temp = search.charAt(i);
			if(!Character.isLetterOrDigit(temp)){
				// Allowed besides letters and digits: ( ) _ : & + / - . , space and apostrophe.
				// Example: "Bid (lot 2)" passes, while "Bid #2" stops at '#' and returns false.
				if(temp == '('){}
				else if(temp == ')'){}
				else if(temp == '_'){}
				else if(temp == ':'){}
				else if(temp == '&'){}
				else if(temp == '+'){}
				else if(temp == '/'){}
				else if(temp == '-'){}
				else if(temp == '.'){}
				else if(temp == ','){}
				else if(temp == ' '){}
				else if(temp == '\''){}
				else{
					val =false;
					break;
				}
			}
		}
		return val;
	}

}
