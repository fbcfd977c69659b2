/*
 * Shows a yes/no dialog, and only Yes starts CommonPaymentActivity. The three tender values travel
 * as the extras "TID", "tsrno" and "tenderBrief".
 */
package com.PriviRel.Payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.PriviRel.PriviRel.CommonPaymentActivity;

/**
 * Offers payment for a locked tender field or file, then opens CommonPaymentActivity with the
 * tender's TID, serial number and brief.
 */
public class CommonPayment {

	/**
	 * The parameters are final because the Yes listener captures them. The activity must still be
	 * running when Yes is pressed, since the listener starts the next screen from it.
	 */
	public void commonPaymentDialog(final Activity activity, final String tid, final String tsrno, final String tenderBrief) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("This is available after payment. Would you like to buy this tender or a subscription plan?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(activity, CommonPaymentActivity.class);
				intent.putExtra("TID", tid);
				intent.putExtra("tsrno", tsrno);
				intent.putExtra("tenderBrief", tenderBrief);
				activity.startActivity(intent);
			}
		});
		// A null listener lets No simply close the dialog with nothing else happening.
		builder.setNegativeButton("No", null);
		builder.create().show();
	}
}
