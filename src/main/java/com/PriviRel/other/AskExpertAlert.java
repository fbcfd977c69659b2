/*
 * Shows an "Ask an expert" dialog for one tender with Mail, Call and Cancel buttons. showAlert
 * first looks for a stored subNo and a connection; with both, GetContact posts the subNo to the
 * contact service behind a progress dialog, readContact overwrites email and phone from the reply,
 * and only then is the dialog shown. Without them, the dialog opens at once with the current email
 * and phone. The email and phone fields are shared between the lookup and both buttons, so a value
 * read once stays for later calls on the same instance.
 */
package com.PriviRel.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.PriviRel.Network.NetworkUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "Ask an expert" about one tender: mail or call the contact that "Contact us" gives
 * (DomainContactus), or the built-in contact when that is not available.
 */
public class AskExpertAlert {

	private Activity activity;
	/**
	 * Built-in contact used until readContact replaces it; a replacement lasts for the life of
	 * this instance.
	 */
	private String email = "support@vendor.example";
	private String phone = "+910000000001";

	public AskExpertAlert(Activity activity) {
		this.activity = activity;
	}

	public void showAlert(String tSrno, String tcno) {
		String subNo = GetPreferences.getPreferences(activity.getApplicationContext(), "subNo");
		// No stored subNo or no connection skips the lookup, so the dialog shows whatever email
		// and phone are held now.
		if (subNo != null && ConnectionStatus.isOnline(activity.getApplicationContext())) {
			new GetContact(tSrno, tcno).execute(subNo);
		} else {
			showDialog(tSrno, tcno);
		}
	}

	private void readContact(String result) {
		try {
			// Expects a DomainContactusResult array whose first object carries the contact; a
			// missing or empty array throws here, is caught below, and leaves both values as they
			// were.
			JSONObject contact = new JSONObject(result).getJSONArray("DomainContactusResult").getJSONObject(0);
			if (!TextUtils.isEmpty(contact.optString("Emailid"))) {
				email = contact.optString("Emailid");
			}
			JSONArray list = contact.optJSONArray("ListDomainContactusBrief");
			// Only the first brief entry's MobileNo is used, and only when it is non-empty, so a
			// blank reply never clears a working number.
			if (list != null && list.length() > 0 && !TextUtils.isEmpty(list.getJSONObject(0).optString("MobileNo"))) {
				phone = list.getJSONObject(0).optString("MobileNo");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDialog(final String tSrno, final String tcno) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Ask an expert");
		builder.setMessage("Ask our expert about tender TID : " + tcno + "\n\nMail " + email + " or call " + phone + ".");
		builder.setPositiveButton("Mail", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				// EXTRA_EMAIL takes an array of addresses; email is read at click time, so it
				// holds any value the lookup set.
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
				intent.putExtra(Intent.EXTRA_SUBJECT, "Ask expert : TID " + tcno);
				intent.putExtra(Intent.EXTRA_TEXT, "TID : " + tcno + "\nSr No : " + tSrno + "\n\n");
				activity.startActivity(Intent.createChooser(intent, "Choose an Email client :"));
			}
		});
		builder.setNeutralButton("Call", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.create().show();
	}

	private class GetContact extends AsyncTask<String, Void, String> {

		/**
		 * Created with the task, so the progress dialog is tied to the activity passed in the
		 * constructor.
		 */
		CustomeProgressGif cpg = new CustomeProgressGif(activity);
		private String tSrno, tcno;

		GetContact(String tSrno, String tcno) {
			this.tSrno = tSrno;
			this.tcno = tcno;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				// The stored subNo is sent as the username field of the request body.
				jsonObject.put("username", params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new NetworkUtility().postHttp("DomainContactUsService.svc/DomainContactus", jsonObject.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			cpg.Dismiss();
			// A null result keeps the current contact, but the dialog is still shown.
			if (result != null) {
				readContact(result);
			}
			// Skips the dialog when the activity is already finishing, since there is no live
			// screen to show it on.
			if (!activity.isFinishing()) {
				showDialog(tSrno, tcno);
			}
		}
	}
}
