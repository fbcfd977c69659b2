// Stand-in for Google Play in-app billing, which is not rebuilt: it always answers unpaid unless a test sets it.
package com.PriviRel.Payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.PriviRel.PriviRel.CommonPaymentActivity;

/**
 * Reports the purchase of "googleProductId" to CommonPaymentActivity by its result broadcast:
 * "cancel", or "success" (with "premiumPlan" for a plan that is not for one tender, srno "0")
 * only after a test called setPaidForTest(true).
 */
public class PayGoogle extends Activity {

	private static boolean paidForTest = false;

	/** For tests only. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent(CommonPaymentActivity.ACTION);
		if (paidForTest) {
			result.putExtra("success", "success");
			if ("0".equals(getIntent().getStringExtra("srno"))) {
				result.putExtra("premiumPlan", "premiumPlan");
			}
		} else {
			result.putExtra("success", "cancel");
		}
		sendBroadcast(result);
		finish();
	}
}
