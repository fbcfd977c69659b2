/*
 * A guide page that joins four string resources into one HTML text with line breaks. Its skip,
 * next and finish controls call back into the hosting UserGuide activity, and it can swap its
 * title footer and divider for an image and a second footer.
 */
package com.PriviRel.PriviRel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UserGuideMultipleTenderSelect extends Fragment implements View.OnClickListener {
	
	private Button next;
	private TextView skip,finish,description;
	private ImageView imageView;
	private RelativeLayout titleFooter,footer;
	private View divider;
	/**
	 * The flag outlives the view, so onCreateView reapplies showImage when it was set.
	 */
	private boolean flag = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_guide_multiple_tender_select, container, false);
		imageView = (ImageView) view.findViewById(R.id.imageView); 
		next = (Button) view.findViewById(R.id.next);
		skip = (TextView) view.findViewById(R.id.skip);
		finish = (TextView) view.findViewById(R.id.finish);
		description=(TextView) view.findViewById(R.id.description);
		titleFooter=(RelativeLayout) view.findViewById(R.id.title_footer);
		footer = (RelativeLayout) view.findViewById(R.id.user_guide_footer);
		divider = (View) view.findViewById(R.id.divider);
		String descriptionPt1 = getString(R.string.user_guide_multiple_tender_desc);
		String descriptionPt2 = getString(R.string.user_guide_multiple_tender_desc_2);
		String descriptionPt3 = getString(R.string.user_guide_multiple_tender_desc_3);
		String descriptionPt4 = getString(R.string.user_guide_multiple_tender_desc_4);
	
		// Html.fromHtml turns each "<br>" into a line break, so the four parts show as separate
		// lines, and any HTML tags inside the resources are rendered too.
		description.setText(Html.fromHtml(descriptionPt1 + "<br>" + descriptionPt2 + "<br>" + descriptionPt3 + "<br>" + descriptionPt4));
	
		next.setOnClickListener(this);
		finish.setOnClickListener(this);
		skip.setOnClickListener(this);
		if(flag)
			showImage();
		return view;
	}
	
	/**
	 * Hides the title footer and divider, shows the image and lower footer, and records the state
	 * in flag.
	 */
	private void showImage()
	{   flag=true;
		titleFooter.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		footer.setVisibility(View.VISIBLE);
	}
	
	private void next()
	{
		// The cast expects a UserGuide host; a null activity after detach skips the call.
		UserGuide userGuide=(UserGuide)getActivity();
		if(userGuide !=null)
		userGuide.next();
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view:
			showImage();
			break;
		// Skip goes straight to UserGuide.skip, which records completion and opens HomeActivity.
		case R.id.skip:
			UserGuide userGuide1=(UserGuide)getActivity();
			if(userGuide1 !=null)
			userGuide1.skip();
			break;
		case R.id.next:
			next();
			break;
		
		case R.id.finish:
			next();
			break;
		default:
			break;
		}
	}

}
