package com.PriviRel.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.PriviRel.TTDatabase.DBAdOperation;
import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.AdBean;
import com.PriviRel.other.TextShareInSocialMedia;

import java.util.List;

/**
 * List adapter for AdsActivity.
 * The list if ads fetch from local database are shows in list view.
 * <p/>
 * variable list<AdBean> is a list of ads fetch from database.
 */

public class AdListAdapter extends BaseAdapter {

    /**
     * The inflater belongs to this instance and is set by the constructor and by each adList call.
     */
    private LayoutInflater inflater = null;
    private Activity activity;
    private List<AdBean> list;

    /*************************************
     * Constructor for list view adapter
     *
     * @param activity, a reference to current activity
     * @param list,     list<AdBean> for retrieve object
     *************************************/
    public AdListAdapter(Activity activity, List<AdBean> list) {

        // The caller's list is kept by reference, so a delete below also removes the ad from the
        // caller's list.
        this.list = list;
        this.activity = activity;

        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /********************************************
     * Get size of the list view AdList
     *
     * @return, number of ads in the list
     *********************************************/
    @Override
    public int getCount() {
        // The count follows the list's current size, so it drops by one after a successful delete.
        return list.size();
    }

    /**************************************************************
     * Function for assigning LayoutInflator object
     *
     * @param activity, a reference to current activity
     * @param list,     list<AdBean> for retrieve object
     **************************************************************/
    public void adList(Activity activity, List<AdBean> list) {
        // Replaces the activity and data list and re-reads the inflater. This method does not call
        // notifyDataSetChanged itself.
        this.activity = activity;
        this.list = list;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /************************************************
     * Return Item  object related to certain position
     * as per current implementation.
     *
     * @param position, position of the object in the
     *                  list
     *
     * @return, the position itself
     ************************************************/
    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the AdBean; callers that need the ad must index the list
        // themselves.
        return position;
    }

    /************************************************
     * Return item id of the corresponding item selected
     * from the AdList
     *
     * @param position, position of the object in list
     *
     * @return, the position itself
     ************************************************/
    @Override
    public long getItemId(int position) {
        return position;
    }

    /************************************************
     * function of list view
     * getView() is called for every item row of the
     * corresponding position.This function make the
     * UI data set accoring the position
     *
     * @param position,     position of the row object
     * @param convertView,  the previous view
     * @param parent,       the parent view
     * @return, created view
     ************************************************/
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        // A recycled row is reused as is. A new one is inflated without a parent only when none is
        // given.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.ad_list_row, null);
        }

        TextView adTitle = (TextView) vi.findViewById(R.id.adTitle);
        TextView adDescription = (TextView) vi.findViewById(R.id.status);
        TextView adDate = (TextView) vi.findViewById(R.id.adDate);
        ImageView adDelete = (ImageView) vi.findViewById(R.id.adDelete);
        ImageView adShare = (ImageView) vi.findViewById(R.id.adShare);

        // position comes from the list view and lies within getCount, so list.get stays in range.
        adTitle.setText(list.get(position).getAdTitle());
        adDescription.setText(list.get(position).getAdDescription());
        adDate.setText(list.get(position).getAdDate());

        // Click event for share the Ad which is saved
        // in SqLiteDB like other tenders. It gives a list
        // of sharing options available on the device.
        adShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a title the shared text is title, blank line, description: "Road works" and
                // "Bids open" give "Road works\n\nBids open". With a null or empty title only the
                // description is shared.
                if (!TextUtils.isEmpty(list.get(position).getAdTitle())) {
                    new TextShareInSocialMedia().share(activity, list.get(position).getAdTitle() + "\n\n" + list.get(position).getAdDescription());
                } else {
                    new TextShareInSocialMedia().share(activity, list.get(position).getAdDescription());
                }
            }
        });

        // Click event for delete the Ad which is saved
        // in SqLiteDB. onClick() will delete the Ad from
        // DB.
        adDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
                builder.setMessage("Are you sure you want to delete this message?");

                // A null listener on "No" just dismisses the dialog.
                builder.setNegativeButton("No", null);
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                DBAdOperation db = new DBAdOperation();
                                // Uses the position captured when this row was bound, read when
                                // "Yes" is pressed.
                                if (db.deleteAd(list.get(position).getAdID(), activity)) {
                                    // The row leaves the list only when deleteAd reports success,
                                    // so it stays visible if the database delete fails.
                                    list.remove(position);
                                    notifyDataSetChanged();


                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        return vi;

    }

}
