package com.PriviRel.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Started once by HomeActivity. No screen reads a common setting and the code names no endpoint
 * for one, so there is nothing to fetch yet.
 */
public class GetCommonSettingAsync extends AsyncTask<Void, Void, Void> {

	public GetCommonSettingAsync(Activity activity) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
