/*
 * Lets the user choose a tender sort field and direction and saves both in preferences, keyed per
 * account by the name returned from Validation.getSubNo. If subNo or user status is missing, the
 * user is sent to login and no controls are set up. The radio buttons are built in code, and their
 * positions are the values stored as the sort field. Each value is stored as a string index, and
 * OK saves both values, then returns to HomeActivity.
 */
package com.PriviRel.PriviRel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.Toast;

import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.Validation;

import java.util.ArrayList;
import java.util.List;

public class SortActivity extends ActionBarActivity 
{

	private RadioGroup radioGroup;
	private Spinner spinner;
	private Button ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_prompt);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		getSupportActionBar().setTitle("Sort Tender");
		String subno=GetPreferences.getPreferences(getApplicationContext(), "subNo");
		String userStatus=GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);
		if(TextUtils.isEmpty(subno)||TextUtils.isEmpty(userStatus))
		{
			Validation.sendLogin(this);
		}
		else if((!TextUtils.isEmpty(subno)) || (!TextUtils.isEmpty(userStatus)))
		{
			// Appended to the sortBy and orderBy keys so that each account keeps its own sort
			// settings.
			final String name=Validation.getSubNo(getApplicationContext(), userStatus, subno);
			final String radioArray[]=new String[7];
			String companyName="Company name";
			// The label for option 1 is "Company name" only for user status "2"; every other
			// status sees "Buyer's/Seller's name".
			if(!userStatus.equalsIgnoreCase("2"))
			{
				companyName="Buyer's/Seller's name";
			}
			radioArray[0]="Publication date";
			radioArray[1]=companyName;
			radioArray[2]="Tender value";
			radioArray[3]="Closing date";
			radioArray[4]="Country";
			radioArray[5]="State / Province";
			radioArray[6]="TID";
			// The spinner position is what gets stored: 0 means Descending and 1 means Ascending.
			List<String> list = new ArrayList<String>();
			list.add("Descending");
			list.add("Ascending");
			radioGroup=(RadioGroup) findViewById(R.id.radioGroup1);
			spinner=(Spinner) findViewById(R.id.spinner1);
			ok=(Button) findViewById(R.id.ok);
			RadioButton button[]=new RadioButton[radioArray.length];
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_textview, list);
			dataAdapter.setDropDownViewResource(R.layout.spinner_textview_dialog);
			spinner.setAdapter(dataAdapter);
			// Buttons are added in radioArray order, so a button's child index equals its array
			// index, which is the value OK saves.
			for(int i=0;i<radioArray.length;i++)
			{
				button[i] = new RadioButton(getApplicationContext());
				radioGroup.addView(button[i]);
				button[i].setText(radioArray[i]);
				button[i].setTextColor(Color.BLACK);
				button[i].setButtonDrawable(getResources().getDrawable(R.drawable.radio_selector));
			}
			String selRadio=GetPreferences.getPreferences(getApplicationContext(),Constants.sortBy+name);
			String selSpi=GetPreferences.getPreferences(getApplicationContext(),Constants.orderBy+name);
			if(!TextUtils.isEmpty(selRadio))
			{
				// The saved field index is used directly as an array index, so it must lie between
				// 0 and 6.
				button[Integer.parseInt(selRadio)].setChecked(true);
			}
			else
			{
				// With nothing saved, the first option is checked and "0" is written, so the
				// preference holds a value from the first visit on.
				button[0].setChecked(true);
				GetPreferences.writePreferences(getApplicationContext(), Constants.sortBy+name, "0");
			}
			if(!TextUtils.isEmpty(selSpi))
			{
				if(selSpi.equalsIgnoreCase("0"))
				{
					spinner.setSelection(0);
				}
				else
				{
					spinner.setSelection(Integer.parseInt(selSpi));
				}
			}
			else
			{
				// Direction defaults to position 0, Descending, and that default is saved too.
				spinner.setSelection(0);
				GetPreferences.writePreferences(getApplicationContext(), Constants.orderBy+name,"0");
			}
			// The listener does nothing; the checked button is read only when OK is pressed.
			radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) 
				{
					
				}

			});
			ok.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					int radioButtonID = radioGroup.getCheckedRadioButtonId();
					View radioButton = radioGroup.findViewById(radioButtonID);
			        // Converts the checked button's generated id back into its position in the
			        // group.
			        int idx = radioGroup.indexOfChild(radioButton);
			        GetPreferences.writePreferences(getApplicationContext(),Constants.sortBy+name, String.valueOf(idx));
					GetPreferences.writePreferences(getApplicationContext(),Constants.orderBy+name, String.valueOf(spinner.getSelectedItemPosition()));
					Toast.makeText(getApplicationContext(), "Sorting applied successfully.", Toast.LENGTH_LONG).show();
					Intent intent=new Intent(SortActivity.this,HomeActivity.class);
					// CLEAR_TOP brings an existing HomeActivity forward and closes the activities
					// above it, and this screen also finishes itself.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					SortActivity.this.finish();
				}
			});
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The Up arrow closes the screen without saving; other items go to the superclass.
		boolean ret = true;
	    switch (item.getItemId()) 
	    {
	    case android.R.id.home:
			this.finish();
			break;
	    default:
			ret = super.onOptionsItemSelected(item);
			break;
	    }
	    return ret;
	}
}
