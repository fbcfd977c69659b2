/*
 * A guide page whose skip, next and finish controls call back into the hosting UserGuide activity.
 * It can also swap its title footer and divider for an image and a second footer.
 */
package com.PriviRel.PriviRel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UserGuideBroadcast extends Fragment implements View.OnClickListener {

	private Button next;
	private TextView skip, finish;
	private ImageView imageView;
	private RelativeLayout titleFooter, footer;
	private View divider;
	/**
	 * Set by showImage. onCreateView checks it so that a recreated view, for example after the
	 * pager rebuilds the page, keeps the image state.
	 */
	private boolean flag = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_guide_broadcast, container, false);
		imageView = (ImageView) view.findViewById(R.id.imageView);
		skip = (TextView) view.findViewById(R.id.skip);
		next = (Button) view.findViewById(R.id.next);
		finish = (TextView) view.findViewById(R.id.finish);
		titleFooter = (RelativeLayout) view.findViewById(R.id.title_footer);
		footer = (RelativeLayout) view.findViewById(R.id.user_guide_footer);
		divider = (View) view.findViewById(R.id.divider);
		skip.setOnClickListener(this);
		next.setOnClickListener(this);
		finish.setOnClickListener(this);
		if(flag)
			showImage();
		return view;
	}

	
	private void next() {
		// getActivity() returns null once the fragment is detached, so the call is skipped then.
		UserGuide userGuide = (UserGuide) getActivity();
		if (userGuide != null)
			userGuide.next();

	}
	private void showImage()
	{   flag=true;
		titleFooter.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		footer.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view:
			showImage();
			break;
		case R.id.skip:
			UserGuide userGuide1 = (UserGuide) getActivity();
			if (userGuide1 != null)
				userGuide1.skip();
			break;
		case R.id.next:
			next();
			break;
		// Finish advances the same way as next; on the last page UserGuide.next completes the
		// guide.
		case R.id.finish:
			next();
			break;

		default:
			break;
		}
	}

}
