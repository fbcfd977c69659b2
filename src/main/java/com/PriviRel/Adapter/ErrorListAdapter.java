/*
 * Shows exactly one list row holding an error message, with an optional make-ad suggestion under
 * it. The constructor keeps the activity, message and flag and gets an inflater. getView then
 * formats the message in one of two ways, shows or hides the suggestion views according to the
 * flag, and wires the suggestion's click to open a web page. The message is either drawn with an
 * inline icon, when it matches the group-not-found string, or parsed as HTML.
 */
package com.PriviRel.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.PriviRel.PriviRel.R;

/**
 * Error list adapter showing a single error message row.
 * When the flag is set, a make-ad suggestion with a
 * clickable link is shown below the message.
 */
public class ErrorListAdapter extends BaseAdapter {

    /**
     * The inflater belongs to this instance and is set by the constructor.
     */
    private LayoutInflater inflater = null;
    private Activity activity;
    private String Message;
    private boolean flag;

    public ErrorListAdapter(Activity activity, String Message, boolean flag) {

        try {

            this.activity = activity;

            inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.Message = Message;
            this.flag = flag;
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {

        // The count is fixed at one whatever the message is, so the list is never empty and
        // getView is only asked for position 0.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // This returns the position rather than any data; with a single row it is always 0.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A recycled row is reused as it is; only a missing one is inflated from the error layout.
        if (convertView == null) {
            view = inflater.inflate(R.layout.error, null);
        }

        TextView text = (TextView) view.findViewById(R.id.error);

        // The comparison ignores case. Only the group-not-found text gets the icon span; any other
        // message goes through Html.fromHtml, so it may carry simple tags such as bold.
        if (Message.equalsIgnoreCase(activity.getString(R.string.group_no_found))) {

            // Show the plus icon in place of one character of the message
            ImageSpan is = new ImageSpan(activity, R.drawable.plus_mini);
            SpannableString text1 = new SpannableString(Message);
            // This draws the plus icon over the single character from index 38 up to, but not
            // including, 39. The message must be at least 39 characters long, or setSpan throws
            // IndexOutOfBoundsException.
            text1.setSpan(is, 38, 39, 0);

            text.setText(text1);

        } else {
            text.setText(Html.fromHtml(Message));
        }

        TextView click = (TextView) view.findViewById(R.id.error_click);
        TextView ADmessage = (TextView) view.findViewById(R.id.error_message);
        TextView ADnote = (TextView) view.findViewById(R.id.error_note);

        // The three views are hidden first, so a recycled row never keeps the suggestion from an
        // earlier bind.
        click.setVisibility(View.GONE);
        ADmessage.setVisibility(View.GONE);
        ADnote.setVisibility(View.GONE);

        // The click link, the ad message and the note are shown together only when the flag is
        // true.
        if (flag) {
            // Show the make-ad suggestion
            click.setVisibility(View.VISIBLE);
            ADmessage.setVisibility(View.VISIBLE);
            ADnote.setVisibility(View.VISIBLE);
        } else {
            click.setVisibility(View.GONE);
            ADmessage.setVisibility(View.GONE);
            ADnote.setVisibility(View.GONE);
        }
        // The listener is attached on every bind, even while the link is hidden. A tap sends an
        // ACTION_VIEW intent, so whichever app handles the address opens it.
        click.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://m.tenders.example"));
                activity.startActivity(browserIntent);

            }
        });

        return view;

    }

}
