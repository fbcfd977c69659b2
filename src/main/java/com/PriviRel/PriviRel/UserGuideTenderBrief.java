/*
 * A user guide fragment that builds a multi-line description from four string resources and lets
 * the reader move on or skip. Its next, finish and skip controls report to the hosting UserGuide
 * activity. A flag on the instance keeps the image state, so the layout is restored whenever the
 * view is recreated.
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

public class UserGuideTenderBrief extends Fragment implements View.OnClickListener {
    private Button next;
    private TextView skip, finish, description;
    /**
     * Becomes true in showImage and is never reset, so it outlives any single inflated view.
     */
    private boolean flag = false;


    private ImageView imageView;
    private RelativeLayout titleFooter, footer;
    private View divider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_guide_tender_brief,
                container, false);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        next = (Button) view.findViewById(R.id.next);
        skip = (TextView) view.findViewById(R.id.skip);
        finish = (TextView) view.findViewById(R.id.finish);
        description = (TextView) view.findViewById(R.id.description);
        titleFooter = (RelativeLayout) view.findViewById(R.id.title_footer);
        footer = (RelativeLayout) view.findViewById(R.id.user_guide_footer);
        divider = view.findViewById(R.id.divider);

        // The four parts are joined with <br> and passed through Html.fromHtml, so each shows on
        // its own line and any markup inside the resources is rendered, not printed.
        String description1 = getString(R.string.user_guide_tender_brief_desc);
        String description2 = getString(R.string.user_guide_tender_brief_desc_2);
        String description3 = getString(R.string.user_guide_tender_brief_desc_3);
        String description4 = getString(R.string.user_guide_tender_brief_desc_4);
        description.setText(Html.fromHtml(description1 + "<br>" +
                description2 + "<br>" + description3 + "<br>" + description4));

        next.setOnClickListener(this);
        finish.setOnClickListener(this);
        skip.setOnClickListener(this);

        // Runs after every lookup and the description text, because showImage needs the footer,
        // divider and image fields already set.
        if (flag) {
            showImage();
        }
        return view;
    }

    /**
     * Swaps the title footer and divider for the image and its footer, and records this in flag
     * for later views.
     */
    private void showImage() {
        flag = true;
        titleFooter.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
    }

    /**
     * Casting needs a UserGuide host or it throws ClassCastException; when getActivity() is null
     * the press does nothing.
     */
    private void next() {
        UserGuide userGuide = (UserGuide) getActivity();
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
            // Skip goes straight to the activity's skip, guarded against a detached fragment.
            case R.id.skip:
                UserGuide userGuide2 = (UserGuide) getActivity();
                if (userGuide2 != null) {
                    userGuide2.skip();
                }
                break;
            case R.id.next:
                next();
                break;
            // Finish is handled exactly like next.
            case R.id.finish:
                next();
                break;
        }
    }
}
