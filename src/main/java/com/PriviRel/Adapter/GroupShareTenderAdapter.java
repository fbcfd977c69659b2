/*
 * Lists groups as checkboxes so the user can pick share targets. Each checkbox writes its checked
 * state into the flag of the GroupBean at the position held in its tag, and getView restores the
 * box from that flag on every bind. A group whose count is neither null nor "0" shows that count
 * in brackets after its name, and rows alternate background fills by position.
 */
package com.PriviRel.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.GroupBean;

import java.util.List;

public class GroupShareTenderAdapter extends BaseAdapter {
	protected class ViewHolder {
		protected CheckBox checkBox;
	}
	private Activity activity;
	private List<GroupBean> list;
	/**
	 * Keeps the caller's list itself, so flags set by the checkboxes are seen by whoever holds
	 * that list.
	 */
	public GroupShareTenderAdapter(Activity activity, List<GroupBean> ids) {
		this.activity = activity;
		this.list = ids;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself, not the GroupBean.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
	        LayoutInflater inflator = activity.getLayoutInflater();
	        convertView = inflator.inflate(R.layout.group_memeber_selection_row, null);
	        viewHolder = new ViewHolder();
	        viewHolder.checkBox = (CheckBox) convertView
	                .findViewById(R.id.checkBox);
	        // The listener is attached once per inflated row and reads the current position from
	        // the checkbox tag, so it follows the row through recycling.
	        viewHolder.checkBox
	                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
	                    @Override
						public void onCheckedChanged(CompoundButton buttonView,
	                            boolean isChecked) {
	                        int getPosition = (Integer) buttonView.getTag();
	                        list.get(getPosition).setFlag(
	                                buttonView.isChecked());
	                    }
	                });
	        convertView.setTag(viewHolder);
	        convertView.setTag(R.id.checkBox, viewHolder.checkBox);
	    } else {
	        viewHolder = (ViewHolder) convertView.getTag();
	    }

	    // The tag must change before setChecked, because setChecked can fire the listener, which
	    // would otherwise write the flag into the previously bound group.
	    viewHolder.checkBox.setTag(position);
	    viewHolder.checkBox.setChecked(list.get(position).isFlag());
	    viewHolder.checkBox.setText(list.get(position).getGroupName());
	    // A group named "Team" with count "4" shows "Team (4)"; a null or "0" count shows the name
	    // alone.
	    if(list.get(position).getGroupCount()!=null && !list.get(position).getGroupCount().equals("0"))
	    	viewHolder.checkBox.append(" ("+list.get(position).getGroupCount()+")");
	    
	    GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(2);
        // Even and odd positions get different fills, so row shading alternates: position 3 gets
        // the second colour.
        if(position%2==0){
        	drawable.setColor(Color.parseColor("#ffffff"));
        	setdrwable(drawable, convertView);
        }else{
            drawable.setColor(Color.parseColor("#f7f7f7"));
            setdrwable(drawable, convertView);
        }
	    
	    
	    return convertView;
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setdrwable(Drawable drawable, View convertView) {
		// setBackground exists from API 16; older versions use the deprecated
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= 16)
			convertView.setBackground(drawable);
		else
			convertView.setBackgroundDrawable(drawable);
	}
}
