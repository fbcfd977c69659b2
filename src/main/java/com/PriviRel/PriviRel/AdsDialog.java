/*
 * Shows one ad in a dialog built from the fragment arguments "adBean", "position", "isHome" and
 * "isClickable", and lets the user open, delete or share it. When isClickable is set, tapping the
 * body opens the ad's URL, or the AdsActivity list when there is no URL. Deleting depends on the
 * host. Inside AdsActivity it calls deleteAd with the row position so that list refreshes. On the
 * home screen it deletes by ad id and asks HomeActivity to hide its broadcast message.
 */
package com.PriviRel.PriviRel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.PriviRel.TTDatabase.DBAdOperation;
import com.PriviRel.beans.AdBean;
import com.PriviRel.other.TextShareInSocialMedia;

public class AdsDialog extends DialogFragment{
	
	private TextView adTitle,adDescription,adDate;
	private RelativeLayout layout;
	private ScrollView scrollView;
	private LinearLayout linearLayout;
	private ImageView adDelete,adShare;
	private DBAdOperation dbAdOperation;
	private boolean isHome,isClickable;
	private int position;
	private AdsActivity ads;
	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container,
 			Bundle savedInstanceState){
		View rootView = inflater.inflate(
                R.layout.dialog_ads, container, false);
		// The no-title feature must be requested here, before the dialog's window is shown.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		adTitle=(TextView)rootView.findViewById(R.id.adTitle);
		adDescription=(TextView)rootView.findViewById(R.id.status);
		adDate=(TextView)rootView.findViewById(R.id.adDate);
		adDelete=(ImageView)rootView.findViewById(R.id.adDelete);
		adShare=(ImageView)rootView.findViewById(R.id.adShare);
		layout=(RelativeLayout)rootView.findViewById(R.id.adview);
		scrollView=(ScrollView)rootView.findViewById(R.id.status_scrollview);
		linearLayout=(LinearLayout)rootView.findViewById(R.id.status_linear_layout);
		dbAdOperation =new DBAdOperation();
		
		// The caller must supply an AdBean under "adBean". Its title, description and date go
		// through Html.fromHtml, so markup in them shows formatted.
		final AdBean adBean=(AdBean) getArguments().get("adBean");
		adTitle.setText(Html.fromHtml(adBean.getAdTitle()));
		adDescription.setText(Html.fromHtml(adBean.getAdDescription()));
		adDate.setText(Html.fromHtml(adBean.getAdDate()));
		position=getArguments().getInt("position");
		isHome =getArguments().getBoolean("isHome");
		isClickable =getArguments().getBoolean("isClickable");
		
		// The outer layout and the inner scrolling layout get the same handler, so a tap anywhere
		// on the body acts the same. Without isClickable the body ignores taps.
		if (isClickable) {
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(adBean.getAdUrl())) {
						Intent resultIntent=  new Intent(Intent.ACTION_VIEW,Uri.parse(adBean.getAdUrl()));
        			    startActivity(resultIntent);
					}
					else{
						Intent intent = new Intent(getActivity(), AdsActivity.class);
				    	startActivity(intent); 
				    	AdsDialog.this.dismiss();
					}
        			
					
				}
			});
		}
		
		if (isClickable) {
			linearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(adBean.getAdUrl())) {
						Intent resultIntent=  new Intent(Intent.ACTION_VIEW,Uri.parse(adBean.getAdUrl()));
        			    startActivity(resultIntent);
					}
					else{
						Intent intent = new Intent(getActivity(), AdsActivity.class);
				    	startActivity(intent); 
				    	AdsDialog.this.dismiss();
					}
				}
			});
		}
		
		adDelete.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Are you sure you want to delete this message?");
                builder.setNegativeButton("No", null);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// isHome picks the host type. When it is false, getActivity() must be an
						// AdsActivity and position must index its adList, so the delete goes
						// through deleteAd and that list refreshes.
						if (!isHome) {
							ads =(AdsActivity) getActivity();
							ads.deleteAd(position);
							dismiss();
						}
						else{
							// On the home screen the ad is deleted straight from the database by
							// id. The broadcast message is hidden only when that delete succeeds
							// and the host is still attached, and the dialog closes either way.
							if (dbAdOperation.deleteAd(adBean.getAdID(), getActivity())) {
								HomeActivity homeActivity=(HomeActivity) getActivity();
								if (homeActivity != null) {
									homeActivity.hideBroadCastMessage();
								}
							}
							dismiss();
							
						}
						
					}});
                builder.create().show();
                

			}
		});
		
		adShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The shared text is the title, a blank line and then the description, or only the
				// description when the title is empty.
				if(!TextUtils.isEmpty(adBean.getAdTitle())){
					new TextShareInSocialMedia().share(getActivity(), adBean.getAdTitle()+"\n\n"+adBean.getAdDescription());
				}
				else{
					new TextShareInSocialMedia().share(getActivity(), adBean.getAdDescription());
				}
				
			}
		});
  	    
		return rootView;
	}

}
