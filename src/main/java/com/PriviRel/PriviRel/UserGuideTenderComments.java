/*
 * A guide page fragment whose description text is built from two string resources. Presses on
 * next, finish and skip are handed to the UserGuide activity that hosts it. The image state is
 * remembered in a flag and reapplied each time the view is inflated again.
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

public class UserGuideTenderComments extends Fragment implements View.OnClickListener {
    private Button next;
    private TextView skip, finish, description;
    /**
     * Stays true after the first showImage, because nothing sets it back to false.
     */
    private boolean flag = false;

    private ImageView imageView;

    private RelativeLayout titleFooter, footer;
    private View divider;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_guide_tender_comments, container, false);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        next = (Button) view.findViewById(R.id.next);
        description = (TextView) view.findViewById(R.id.description);
        skip = (TextView) view.findViewById(R.id.skip);
        finish = (TextView) view.findViewById(R.id.finish);
        titleFooter = (RelativeLayout) view
                .findViewById(R.id.title_footer);
        footer = (RelativeLayout) view.findViewById(R.id.user_guide_footer);
        divider = view.findViewById(R.id.divider);


        // The two resources are joined with a <br> and rendered by Html.fromHtml, so the second
        // part starts on a new line and HTML in either resource takes effect.
        String description1 = getString(R.string.user_guide_comments_desc);
        String description2 = getString(R.string.user_guide_comments_desc_2);

        description.setText(Html.fromHtml(description1 + "<br>" + description2));

        next.setOnClickListener(this);
        finish.setOnClickListener(this);
        skip.setOnClickListener(this);

        // The check follows the view lookups, since showImage depends on titleFooter, divider,
        // imageView and footer being assigned.
        if (flag) {
            showImage();
        }

        return view;
    }

    /**
     * Hides the title footer and divider and makes the image and footer visible.
     */
    private void showImage() {
        flag = true;
        titleFooter.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
    }

    /**
     * A host that is not a UserGuide makes the cast throw ClassCastException; a null activity is
     * skipped silently.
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
            // Skip reaches the activity directly, with its own null check.
            case R.id.skip:
                final UserGuide userGuide2 = (UserGuide) getActivity();
                if (userGuide2 != null) {
                    userGuide2.skip();
                }
                break;
            case R.id.next:
                next();
                break;
            // Finish reuses next(), so both buttons advance the guide the same way.
            case R.id.finish:
                next();
                break;
        }
    }
}
