/*
 * Reports whether the device has a connected mobile network, checked first, or else a connected
 * Wi-Fi network. Any exception while asking ConnectivityManager is printed and the result stays
 * false.
 */
package com.PriviRel.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionStatus {

	public static boolean isOnline(Context context) {
		boolean status=false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info != null && info.getState() == NetworkInfo.State.CONNECTED)
				status=true;
			else {
				info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// A null NetworkInfo counts as not connected.
				if (info != null)
					if (info.getState() == NetworkInfo.State.CONNECTED)
						status=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

}
