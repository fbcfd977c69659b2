/*
 * Opens the profile and password screens, stores the push switch as "PUSH_STATUS" in the
 * "PriviRel" preferences, and keeps the auto-sync choice as two preference values. The spinner's
 * position maps through the auto_sync_hours array to an interval in milliseconds. A new choice
 * stops MyAutoService. Unless the interval is zero, it then stores the interval with the next due
 * time and starts the service again.
 */
package com.PriviRel.PriviRel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.MyAutoService;

/**
 * Profile and password screens, push messages on/off and the auto-sync interval of MyAutoService.
 */
public class Setting extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Holds the interval in milliseconds as a decimal string, which indexOf compares as text.
	 */
	private static final String OPTION_PREF = "time_millis_of_selected_option_preff";
	/**
	 * Holds the next due sync as absolute wall-clock milliseconds: now plus the interval at the
	 * moment a choice is made.
	 */
	private static final String DUE_PREF = "time_millis_after_selected_hour_preff";
	private int[] hours;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getSupportActionBar().setTitle("Setting");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.setting_edit_profile).setOnClickListener(this);
		findViewById(R.id.setting_change_password).setOnClickListener(this);

		// GCMIntentService handles pushes only while this is "ON" (the default).
		final SharedPreferences push = getSharedPreferences("PriviRel", Context.MODE_PRIVATE);
		CheckBox pushBox = (CheckBox) findViewById(R.id.setting_push);
		// A missing value reads as ON, so on a fresh install the box shows ticked.
		pushBox.setChecked(push.getString("PUSH_STATUS", "ON").equals("ON"));
		pushBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, and the stored strings are exactly "ON" and "OFF".
				push.edit().putString("PUSH_STATUS", isChecked ? "ON" : "OFF").commit();
			}
		});

		hours = getResources().getIntArray(R.array.auto_sync_hours);
		Spinner autoSync = (Spinner) findViewById(R.id.setting_auto_sync);
		// The listener attached below still gets a callback for this initial position. The check
		// inside it skips that call because the position equals the stored one.
		autoSync.setSelection(indexOf(GetPreferences.getPreferences(getApplicationContext(), OPTION_PREF)));
		autoSync.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// This guard skips the initial callback and any reselection of the current entry,
				// which would otherwise restart the service and push the due time forward.
				if (position != indexOf(GetPreferences.getPreferences(getApplicationContext(), OPTION_PREF))) {
					// Multiplying by a long keeps the product from overflowing int. For example,
					// an entry of 6 gives 21,600,000 ms.
					setAutoSync(hours[position] * 3600000L);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/** Position of the stored interval in the list; 0 ("Off") when none is stored. */
	private int indexOf(String millis) {
		for (int i = 0; i < hours.length; i++) {
			// A stored "21600000" matches an entry of 6. A null or unknown value matches no entry
			// and falls through to the return below.
			if (String.valueOf(hours[i] * 3600000L).equals(millis)) return i;
		}
		return 0;
	}

	/** Stores the interval and the first due time, then restarts the poll; 0 stops it. */
	private void setAutoSync(long millis) {
		Intent service = new Intent(this, MyAutoService.class);
		// The service is stopped first, so a changed interval restarts it from scratch instead of
		// leaving the old run going.
		stopService(service);
		if (millis == 0) {
			GetPreferences.removePreferences(getApplicationContext(), OPTION_PREF);
			GetPreferences.removePreferences(getApplicationContext(), DUE_PREF);
		} else {
			GetPreferences.writePreferences(getApplicationContext(), OPTION_PREF, String.valueOf(millis));
			GetPreferences.writePreferences(getApplicationContext(), DUE_PREF, String.valueOf(System.currentTimeMillis() + millis));
			startService(service);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_edit_profile:
				startActivity(new Intent(this, Edit_Profile.class));
				break;
			case R.id.setting_change_password:
				startActivity(new Intent(this, Change_Password.class));
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
