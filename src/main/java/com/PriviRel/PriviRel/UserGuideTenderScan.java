/*
 * A fragment for one page of the user guide. It inflates its layout, handles next, finish and skip
 * presses itself, and relays them to the UserGuide activity. A flag on the instance keeps the
 * image state, so it is reapplied when the view is inflated again.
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

public class UserGuideTenderScan extends Fragment implements View.OnClickListener {
    private Button next;
    private TextView skip, finish;
    /**
     * Set to true by showImage and left that way, so later views open in the image state.
     */
    private boolean flag = false;

    private ImageView imageView;

    private RelativeLayout titleFooter, footer;
    private View divider;

    /**
     * Every view is found before the listeners and the flag check, because showImage uses four of
     * these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_guide_tender_scan,
                container, false);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        next = (Button) view.findViewById(R.id.next);
        skip = (TextView) view.findViewById(R.id.skip);
        finish = (TextView) view.findViewById(R.id.finish);
        titleFooter = (RelativeLayout) view.findViewById(R.id.title_footer);
        footer = (RelativeLayout) view.findViewById(R.id.user_guide_footer);
        divider = view.findViewById(R.id.divider);

        next.setOnClickListener(this);
        finish.setOnClickListener(this);
        skip.setOnClickListener(this);

        // Needed because a newly inflated view shows the layout's default visibility, not the
        // state reached before.
        if (flag) {
            showImage();
        }


        return view;
    }

    /**
     * Replaces the title footer and divider with the image and footer, and records the change in
     * flag.
     */
    private void showImage() {
        flag = true;
        titleFooter.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
    }

    /**
     * Needs a UserGuide host or the cast throws ClassCastException; a detached fragment gets null
     * and does nothing.
     */
    private void next() {
        final UserGuide userGuide = (UserGuide) getActivity();
        if (userGuide != null) {
            userGuide.next();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view:
                showImage();
                break;
            // Skip is sent straight to the activity, guarded the same way.
            case R.id.skip:
                final UserGuide userGuide2 = (UserGuide) getActivity();
                if (userGuide2 != null) {
                    userGuide2.skip();
                }
                break;
            case R.id.next:
                next();
                break;
            // Finish follows the same route as next.
            case R.id.finish:
                next();
                break;
        }
    }
}
