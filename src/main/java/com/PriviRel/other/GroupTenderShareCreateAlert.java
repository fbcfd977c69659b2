/*
 * Collects and validates a new group name, then passes it on to GroupTenderCreateShareAlert
 * together with either the tender fields from a Bundle or a list of tenders. Both entry points use
 * the same layout and the same validation. That validation trims the name, checks its length and
 * allowed characters, and asks the local database whether the name is available. Each failure sets
 * an error on the field and keeps the dialog open.
 */
package com.PriviRel.other;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.TenderBean;

import java.util.ArrayList;

public class GroupTenderShareCreateAlert {
	private Activity activity = null;

	public GroupTenderShareCreateAlert(Activity activity) {
		this.activity = activity;

	}

	/**
	 * Adds "groupName" to the caller's Bundle itself, so the tender fields put there by the
	 * sharing dialogs reach the next dialog unchanged.
	 */
	public void showPopPup(final Activity activity, final Bundle bundle) {
		final Dialog dialog = new Dialog(activity);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.group_creation_alert);
		final EditText groupName = (EditText) dialog
				.findViewById(R.id.group_name);
		ImageView next = (ImageView) dialog.findViewById(R.id.create_group);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkValidationGroupName(groupName)) {
					GroupTenderCreateShareAlert tenderCreateShareAlert = new GroupTenderCreateShareAlert(
							activity);
					bundle.putString("groupName", groupName.getText().toString());
					tenderCreateShareAlert.showPopUp(bundle);
					dialog.dismiss();
				}
			}
		});
		dialog.show();

	}
	
	/**
	 * Variant for several tenders: a new Bundle carries the name and the list as a serializable
	 * extra under "tenderList".
	 */
	public void showPopPup(final Activity activity, final ArrayList<TenderBean> list) {
		final Dialog dialog = new Dialog(activity);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.group_creation_alert);
		final EditText groupName = (EditText) dialog
				.findViewById(R.id.group_name);
		ImageView next = (ImageView) dialog.findViewById(R.id.create_group);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkValidationGroupName(groupName)) {
					GroupTenderCreateShareAlert tenderCreateShareAlert = new GroupTenderCreateShareAlert(
							activity);
					Bundle bundle = new Bundle();
					bundle.putString("groupName", groupName.getText().toString());
					bundle.putSerializable("tenderList", list);
					tenderCreateShareAlert.showPopUp(bundle);
					dialog.dismiss();
					
				}
			}
		});
		dialog.show();

	}
	
	/**
	 * Writes the trimmed name back into the field and clears any old error before checking. The
	 * checks run in order: non-empty, 3 to 25 characters after trimming, allowed characters, then
	 * not already used. For example, "  ab " becomes "ab" and fails the length check.
	 */
	private boolean checkValidationGroupName(EditText groupName) {
		boolean flag = true;
		String stringName = groupName.getText().toString();
		stringName = stringName.trim();
		groupName.setText(stringName);
		groupName.setError(null);
		if (TextUtils.isEmpty(stringName)) {
			flag = false;
			groupName.setError(activity.getResources().getString(
					R.string.group_name_empty));
			groupName.requestFocus();
		} else {
			if (stringName.length() >= 3 && stringName.length() <= 25) {
				if (!chkSearchVal(stringName, groupName)) {
					flag = false;
				} else {
					DBGroupOperation dbGroupOperation=new DBGroupOperation();
					// A false result from the database check is reported as the name already
					// existing.
					boolean check = dbGroupOperation.getGroupNameValidation(activity.getApplicationContext(), stringName);
					if (!check) {
						flag = false;
						groupName
						.setError(activity.getResources().getString(
								R.string.group_name_exits));
						groupName.requestFocus();
					}
				}

			} else {
				flag = false;
				groupName.setError(activity.getResources().getString(
						R.string.group_name_length));
				groupName.requestFocus();

			}

		}
		return flag;

	}

	/**
	 * Runs the stricter character scan only when Validation reports a special character; any
	 * character outside the allowed set then rejects the name.
	 */
	private boolean chkSearchVal(String search, EditText groupName) {
		boolean flag = true;
		if (Validation.HasSpecialCharacter(search)) {
			if (!specCharVal(search)) {
				flag = false;
				groupName.setError(activity.getResources().getString(
						R.string.group_name_sp_char));
				groupName.requestFocus();
			}
		}
		return flag;

	}

	/**
	 * Letters, digits, space, hyphen, dot, ampersand and parentheses are allowed. For example,
	 * "R&D (east)" passes, while "a/b" fails at '/'.
	 */
	private boolean specCharVal(String search) {
		boolean z = true;
		for (int i = 0; i < search.length(); i++) {
			char c = search.charAt(i);
			if ((!Character.isLetterOrDigit(c)) && c != '-' && c != '.'
					&& c != '&' && c != '(' && c != ')' && c != ' ') {
				z = false;
				break;
			}
		}
		return z;

	}
}
