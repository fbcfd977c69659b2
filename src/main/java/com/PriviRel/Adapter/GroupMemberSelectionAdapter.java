package com.PriviRel.Adapter;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.GroupMemberBean;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Checkbox list for picking group members. Each row shows the contact photo, or without one, the
 * name's first letter on a coloured badge.
 */
public class GroupMemberSelectionAdapter extends BaseAdapter {
	private List<GroupMemberBean> groupMemberList = new LinkedList<GroupMemberBean>();
	private Activity activity;
	private ArrayList<Integer> contactColor;

	public GroupMemberSelectionAdapter(Activity activity,
			List<GroupMemberBean> groupMember) {
		this.activity = activity;
		groupMemberList = groupMember;
		// The order matters because a member's getContactColor() indexes this list, so it must be
		// 0 to 7. Any other value throws and is caught in getView, leaving the badge background
		// unset.
		contactColor = new ArrayList<Integer>();
		contactColor.add(R.drawable.contact_color_1);
		contactColor.add(R.drawable.contact_color_2);
		contactColor.add(R.drawable.contact_color_3);
		contactColor.add(R.drawable.contact_color_4);
		contactColor.add(R.drawable.contact_color_5);
		contactColor.add(R.drawable.contact_color_6);
		contactColor.add(R.drawable.contact_color_7);
		contactColor.add(R.drawable.contact_color_8);
	}

	public int getCount() {
		return groupMemberList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.member_selection_row, null);
			viewHolder = new ViewHolder();
			viewHolder.isSelect = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			viewHolder.isTTuser = (ImageView) convertView
					.findViewById(R.id.ttUser);

			viewHolder.photo = (ImageView) convertView
					.findViewById(R.id.photoID);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			viewHolder.userNameInitial = (TextView) convertView
					.findViewById(R.id.userNameInitial);

			// The listener is attached once per inflated row and reads the position from the
			// checkbox tag. A recycled checkbox therefore updates the member it currently shows.
			viewHolder.isSelect
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							int getPosition = (Integer) buttonView.getTag();
							groupMemberList.get(getPosition).setSelected(
									buttonView.isChecked());

						}
					});
			convertView.setTag(viewHolder);
			convertView.setTag(R.id.checkBox, viewHolder.isSelect);
			convertView.setTag(R.id.ttUser, viewHolder.isTTuser);
			convertView.setTag(R.id.photoID, viewHolder.photo);
			convertView.setTag(R.id.userName, viewHolder.userName);
			convertView.setTag(R.id.userNameInitial, viewHolder.userNameInitial);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The tags must be set before setChecked below. setChecked can fire the listener, which
		// reads this tag; a stale position would copy this member's state onto another one.
		viewHolder.isSelect.setTag(position);
		viewHolder.isTTuser.setTag(position);
		viewHolder.photo.setTag(position);
		viewHolder.userName.setTag(position);
		viewHolder.userNameInitial.setTag(position);
		viewHolder.isSelect.setChecked(groupMemberList.get(position)
				.isSelected());
		viewHolder.userName.setText(groupMemberList.get(position).getName());
		// Any failure while loading the photo or building the badge is only printed. The row still
		// shows its name, checkbox and marker.
		try {
			String strUri = groupMemberList.get(position).getPhotoId();
			// The literal string "null" counts as no photo, the same as an empty value.
			if (!TextUtils.isEmpty(strUri)
					&& !strUri.equalsIgnoreCase("null")) {
				viewHolder.photo.setVisibility(View.VISIBLE);
				viewHolder.photo
						.setImageBitmap(loadContactPhotoThumbnail(strUri));
				viewHolder.userNameInitial.setVisibility(View.GONE);
			} else {
				viewHolder.photo.setVisibility(View.GONE);
				viewHolder.userNameInitial.setVisibility(View.VISIBLE);
				viewHolder.userNameInitial.setText("");
				viewHolder.userNameInitial.setBackgroundDrawable(null);

				// This needs a non-empty name, e.g. "Tender" gives "T". An empty name throws and
				// is caught below.
				viewHolder.userNameInitial.setText(groupMemberList
						.get(position).getName().substring(0, 1));

				if (Build.VERSION.SDK_INT >= 16) {
					viewHolder.userNameInitial
							.setBackground(activity
									.getResources()
									.getDrawable(
											contactColor
													.get(groupMemberList.get(
															position)
															.getContactColor())));
				} else {
					viewHolder.userNameInitial
							.setBackgroundDrawable(activity
									.getResources()
									.getDrawable(
											contactColor
													.get(groupMemberList.get(
															position)
															.getContactColor())));
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The marker image is shown only for members flagged by isTTUser().
		if (groupMemberList.get(position).isTTUser()) {
			viewHolder.isTTuser.setVisibility(View.VISIBLE);
		} else {
			viewHolder.isTTuser.setVisibility(View.GONE);
		}

		return convertView;
	}

	protected class ViewHolder {
		protected CheckBox isSelect;
		protected ImageView isTTuser;
		protected ImageView photo;
		protected TextView userName;
		protected TextView userNameInitial;
	}

	/**
	 * Returns the decoded photo, or null when it cannot be opened or decoded. From API 11
	 * photoData is a full URI; below that it is treated as a contact id and "photo" is appended
	 * under Contacts.CONTENT_URI.
	 */
	private Bitmap loadContactPhotoThumbnail(String photoData) {

		// Creates an asset file descriptor for the thumbnail file.

		AssetFileDescriptor afd = null;

		// try-catch block for file not found;

		try {
			// Creates a holder for the URI.
			Uri thumbUri;
			// If Android 3.0 or later
			if (Build.VERSION.SDK_INT >= 11) {

				// Sets the URI from the incoming photo URI string
				thumbUri = Uri.parse(photoData);

				// Gets a content resolver instance for this context, and
				// from it gets a file descriptor for the file that contains the
				// thumbnail image.
				afd = activity.getContentResolver().openAssetFileDescriptor(
						thumbUri, "r");

				// Otherwise, for older versions...
			} else {

				// Constructs the thumbnail URI from the contact id.
				thumbUri = Uri.withAppendedPath(Uri.withAppendedPath(
						Contacts.CONTENT_URI, photoData), "photo");

				// Retrieves a file descriptor from the URI. This file
				// descriptor can be used repeatedly until explicitly closed.
				afd = activity.getContentResolver().openAssetFileDescriptor(
						thumbUri, "r");
			}

			// Gets a FileDescriptor from the AssetFileDescriptor. This can be
			// passed to the BitmapFactory to create a Bitmap object from the
			// file descriptor.
			FileDescriptor fd = null;
			// openAssetFileDescriptor may return null, so both steps are guarded before decoding.
			if (afd != null)
				fd = afd.getFileDescriptor();

			if (fd != null)
				return BitmapFactory.decodeFileDescriptor(fd, null, null);

			// Catches file not found exception
		} catch (FileNotFoundException e) {

			// Ignore the error; a missing photo just yields no bitmap

		} finally {

			// Closing in finally releases the descriptor even when decoding has already returned.
			// Only FileNotFoundException is caught here; other failures reach the caller's catch.
			try {
				if (afd != null) {
					afd.close();
				}
			} catch (IOException e) {

				// Ignore the error on close

			}
		}

		// Returns null when no photo could be loaded
		return null;
	}
}
