/*
 * Lists rows given as Object arrays, showing index 0 as text and picking an icon from the marker
 * at index 2. Rows whose marker is "1" count as email rows: tapping one opens an email chooser
 * addressed to the index 0 value. Phone numbers in the shown text are made tappable by Linkify. A
 * ViewHolder kept in each row's tag avoids repeated view lookups when rows are recycled.
 */
package com.PriviRel.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PriviRel.PriviRel.R;

import java.util.List;

/**
 * Custom Adapter for ExpireSubscription List
 */
public class ExpireSubAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Each array is read at index 0 (display text or address) and index 2 (marker). It needs at
     * least three entries, and both of those must be non-null because toString is called on them.
     */
    private List<Object[]> list;

    /*******************************************
     * Constructor for class
     *
     * @param activity,  reference of current activity
     * @param list,      rows of contact data
     *******************************************/
    public ExpireSubAdapter(Activity activity, List<Object[]> list) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is fetched from the activity on every call instead of being stored in a
        // field.
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder holder;
        // Only new rows are inflated and get their views looked up; recycled rows take the same
        // holder back from the tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.expire_subscription_row,
                    null);

            holder = new ViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.view);
            holder.name = (TextView) convertView.findViewById(R.id.name);

            holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This is refreshed on every bind because a holder moves between positions when rows are
        // recycled. toString lets any marker type work; for example, an Integer 1 becomes "1".
        holder.isEmail = list.get(position)[2].toString();

        // Set Icon
        if (holder.isEmail.equalsIgnoreCase("1")) {
            // The icon check ignores case while the click check uses equals; for the digit "1"
            // both give the same result.
            holder.icon.setImageResource(R.drawable.arrow_msg2);
        } else {
            holder.icon.setImageResource(R.drawable.arrow_call2);
        }

        // Set data
        holder.name.setText(list.get(position)[0].toString());
        // Linkify scans the text already set and turns phone numbers into tappable links, so it
        // has to run after setText.
        Linkify.addLinks(holder.name, Linkify.PHONE_NUMBERS);

        // A new listener is made on each bind and captures the final position, so it reads that
        // row of the list when tapped.
        holder.layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Only email rows react to a tap on the whole row; for other rows the Linkify
                // phone links are the only tappable parts.
                if (list.get(position)[2].toString().equals("1")) {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{list.get(position)[0].toString()});
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Mail from app:");
                    // The message/rfc822 type limits the chooser to apps that handle email.
                    i.setType("message/rfc822");
                    activity.startActivity(Intent
                            .createChooser(i, "Choose an Email client :"));
                }
            }

        });

        // Code for alternative color scheme of listView row
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(2);
        // A new drawable is made on each bind so rows do not share one instance; both branches
        // paint a white rectangle with a corner radius of 2 pixels.
        if (position % 2 == 0) {
            gd.setColor(Color.parseColor("#ffffff"));
            setdrwable(gd, convertView);
        } else {
            gd.setColor(Color.parseColor("#ffffff"));
            setdrwable(gd, convertView);
        }

        return convertView;

    }

    /**
     * Caches one row's views and its marker so they are not looked up again on reuse.
     */
    protected class ViewHolder {
        protected ImageView icon;
        protected String isEmail;
        protected RelativeLayout layout;
        protected TextView name;

    }

    @SuppressLint("NewApi")
    private void setdrwable(Drawable gd, View convertView) {
        // setBackground only exists from API 16 (Jelly Bean); older devices use
        // setBackgroundDrawable, and the SuppressLint annotation silences the lint warning about
        // the newer call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            convertView.setBackground(gd);
        else
            convertView.setBackgroundDrawable(gd);

    }

}
