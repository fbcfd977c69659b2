package com.PriviRel.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.ImageDownload.ImageLoader;
import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.CategoryBean;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.LoginService;
import com.PriviRel.other.LogoutLoginService;

import java.util.HashMap;
import java.util.List;

/**
 * Custom Expandable adapter for ProfileFragment.
 * This adapter is for adding categories. If a user or subuser is logged in
 * then they want to add a new category then this adapter is used into popUp Dialog.
 */
public class CategoryAdapter_Expandable extends BaseExpandableListAdapter {

    private Activity activity;
    /**
     * Every entry of headerTitle must be a key here. Lookups chain get() calls without a null
     * check, so a missing key throws.
     */
    private HashMap<String, List<CategoryBean>> hashMap = new HashMap<String, List<CategoryBean>>();
    private List<String> headerTitle;
    public ImageLoader imageLoader;
    /**
     * A value of "0" selects the logoutLogin path; any other value selects login. It must not be
     * null, because it is compared with equalsIgnoreCase.
     */
    private String flag;

    /*********************************
     * Constructor for class
     *
     * @param activity    reference of current activity
     * @param headerTitle List group name
     * @param hashMap     having headers and row items into array list
     * @param int_var     determine is logged in or not
     *********************************/
    public CategoryAdapter_Expandable(Activity activity,
                                      List<String> headerTitle,
                                      HashMap<String, List<CategoryBean>> hashMap, String int_var) {

        this.activity = activity;
        this.hashMap = hashMap;
        this.headerTitle = headerTitle;
        // The image loader is built on the application context, not the activity.
        imageLoader = new com.PriviRel.ImageDownload.ImageLoader(
                this.activity.getApplicationContext());

        this.flag = int_var;

    }

    /*************************************************
     * Getting value for specific child of a group
     *
     * @param groupPosition - index of group
     * @param childPosition - index of particular child
     *                      <p/>
     *                      - returns object of specific child
     **************************************************/

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return hashMap.get(headerTitle.get(groupPosition)).get(childPosition);
    }

    /**************************************************************
     * Getting index od child for specific position of a group
     *
     * @param groupPosition - index of group
     * @param childPosition - index of particular child
     *                      <p/>
     *                      - returns index of specific child
     **************************************************************/
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is only the index within its group, so ids repeat across groups;
        // hasStableIds returns false to match.
        return childPosition;
    }

    /**
     * Binds one category row. The login button and the whole row both start the same login for
     * this child.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
        ViewHolder holder;
        // ViewHolder pattern: the holder is tagged on inflate and read back on reuse, so
        // convertView must come from category_list_row.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.category_list_row, null);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout1);
            holder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
            holder.login = (Button) convertView.findViewById(R.id.category_Login);
            holder.imageView = (ImageView) convertView.findViewById(R.id.thumbImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The image is loaded only when the row layout contains thumbImage.
        if (holder.imageView != null) {
            imageLoader.DisplayImage(hashMap.get(headerTitle.get(groupPosition))
                    .get(childPosition).getImagePath(), holder.imageView);
        }

        // The name is wrapped in <b> and parsed as HTML, so any markup inside the name is
        // interpreted too.
        holder.categoryName.setText(Html.fromHtml("<b>"
                + hashMap.get(headerTitle.get(groupPosition))
                .get(childPosition).getName() + "</b>"));

        // Click event for both login button and listView item it self
        holder.login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loginAndSwitchProfile(groupPosition, childPosition);
            }

        });

        holder.layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loginAndSwitchProfile(groupPosition, childPosition);
            }

        });

        // Code for alternative color scheme of listView row
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(2);
        // The index is within the group, so shading restarts in each group: child 0 is #ffffff,
        // child 1 is #f7f7f7, child 2 is #ffffff.
        if (childPosition % 2 == 0) {
            gd.setColor(Color.parseColor("#ffffff"));
            setdrwable(gd, convertView);
        } else {
            gd.setColor(Color.parseColor("#f7f7f7"));
            setdrwable(gd, convertView);
        }

        return convertView;

    }

    // Returns the number of children for the given section
    @Override
    public int getChildrenCount(int groupPosition) {
        // A group mapped to an empty list shows no children.
        return hashMap.get(headerTitle.get(groupPosition)).size();
    }

    // Returns the passed group
    @Override
    public Object getGroup(int groupPosition) {
        return headerTitle.get(groupPosition);
    }

    // Returns the number of groups
    @Override
    public int getGroupCount() {
        return headerTitle.size();
    }

    // Return the Group id
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    // Returns a view of the group item
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String groupName = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(R.layout.category_group, null);

        }

        TextView gName = (TextView) convertView.findViewById(R.id.groupName);
        gName.setText(Html.fromHtml("<b> " + groupName + " </b> "));

        // Both branches set the background, because a recycled group view keeps whatever was set
        // last.
        if (isExpanded)
            convertView.setBackgroundResource(R.drawable.group_selected);
        else
            convertView.setBackgroundResource(android.R.color.transparent);
        return convertView;

    }

    // Returns whether the ids are stable
    @Override
    public boolean hasStableIds() {
        return false;
    }

    // Returns if the child is selectable
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * setBackground exists from API 16. Older devices use setBackgroundDrawable, and the version
     * check is why the lint warning is suppressed.
     */
    @SuppressLint("NewApi")
    private void setdrwable(Drawable gd, View convertView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            convertView.setBackground(gd);
        else
            convertView.setBackgroundDrawable(gd);

    }

    protected class ViewHolder {

        protected RelativeLayout layout;
        protected TextView categoryName;
        protected Button login;
        protected ImageView imageView;

    }

    /*****************************************************
     * this function logs in to the selected category
     * with help of its email address, password and name
     *
     * @param groupPosition - index of parent list
     * @param childPosition - index of particular child
     ******************************************************/
    private void loginAndSwitchProfile(int groupPosition, int childPosition) {
        // When offline, only a toast is shown and no login is attempted.
        if (ConnectionStatus.isOnline(activity.getApplicationContext())) {

            String emailID = null, password = null, catName = null;
            emailID = hashMap.get(headerTitle.get(groupPosition))
                    .get(childPosition).getEmail();
            password = hashMap.get(headerTitle.get(groupPosition))
                    .get(childPosition).getPassword();
            catName = hashMap.get(headerTitle.get(groupPosition)).get(childPosition)
                    .getName();
            boolean isChecked = false;

            // Parent is not logged in then logoutlogin service perform
            if (flag.equalsIgnoreCase("0")) {
                Log.e("m_tag", "going for .logoutLogin ... ");
                LogoutLoginService loginService = new LogoutLoginService();
                loginService.logoutLogin(activity, emailID, catName);

            } else {
                // isChecked is true only when a non-empty "username" preference is stored.
                String email = GetPreferences.getPreferences(activity.getApplicationContext(), "username");
                if (email != null && !email.isEmpty()) {
                    isChecked = true;
                }

                Log.e("m_tag", "going for .login ... ");
                LoginService loginService = new LoginService();
                loginService.login(activity, emailID, password, isChecked, false,
                        true);

            }
        } else
            Toast.makeText(activity.getApplicationContext(),
                    "Internet is not available", Toast.LENGTH_LONG).show();
    }

}
