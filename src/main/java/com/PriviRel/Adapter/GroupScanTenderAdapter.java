/*
 * Binds a group's scanned tender images to list rows, each with buttons to share, share to groups,
 * open comments and delete. It also runs a support action mode for selecting several rows. A long
 * click on a row or its image starts the mode with mCallback and toggles that row into selRow,
 * which maps list positions to beans; getView repaints every row's background from selRow. While
 * the mode is open, isButtonEnable is false, so each rebound row has its buttons disabled; ending
 * the mode clears selRow and enables them again. Single and batch deletes both remove the database
 * record first and the image file second, and drop the bean from list only when both succeed.
 */
package com.PriviRel.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.ImageDownload.ImageLoader;
import com.PriviRel.TTDatabase.DbGroupsCommentsOperation;
import com.PriviRel.TTDatabase.DbScanTenderOperation;
import com.PriviRel.PriviRel.R;
import com.PriviRel.PriviRel.ScanTenderCommentDialog;
import com.PriviRel.beans.ScanTenderBean;
import com.PriviRel.other.ScanTenderShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class GroupScanTenderAdapter extends BaseAdapter {
	/**
	 * Caches the row's child views in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	protected class ViewHolder {
		protected LinearLayout rootLayout;
		protected ImageView imageView;
		protected TextView sharedBy, sharedDate, commentCount;
		protected ImageButton share, shareGroup, comments, delete;
	}

	private Activity activity;
	private LayoutInflater inflate;
	private ArrayList<ScanTenderBean> list;
	private DbScanTenderOperation dbScanTenderOperation;
	/**
	 * False while the action mode is open; getView passes it to setEnableDisableButton on every
	 * bind.
	 */
	private boolean isButtonEnable = true;

	/** ACTION BAR IMPLEMENTAION **/
	private HashMap<Integer, ScanTenderBean> selRow;
	/**
	 * Non-null only from starting the action mode until onDestroyActionMode. The long-click
	 * handlers check it so a second long click starts no second mode, and the click handlers use
	 * it to choose between toggling the selection and the normal action.
	 */
	private ActionMode mMode;
	/**
	 * Reassigned on every getView call; the long-click handlers read the field when they fire, so
	 * they start the mode with the most recently built callback.
	 */
	private ActionMode.Callback mCallback;
	public ImageLoader imageLoader;
	/**
	 * Set in onCreateActionMode; addRemoveMenuItem reads it, so it can only run after a mode has
	 * been created.
	 */
	private Menu actionMenu;

	public GroupScanTenderAdapter(Activity activity,
			ArrayList<ScanTenderBean> list) {

		this.list = list;
		this.activity = activity;
		this.inflate = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dbScanTenderOperation = new DbScanTenderOperation();
		this.imageLoader = new ImageLoader(activity.getApplicationContext());
		this.selRow = new HashMap<Integer, ScanTenderBean>();
	}

	/**
	 * Replaces the backing list reference only; rows are not redrawn until notifyDataSetChanged is
	 * called.
	 */
	public void addTenderList(ArrayList<ScanTenderBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	/**
	 * Positions double as ids, so an item's id changes when an earlier item is removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only new rows are inflated and get a fresh holder; recycled rows reuse the holder stored
		// in their tag.
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.group_scan_tender_row, null);
			holder = new ViewHolder();
			holder.rootLayout = (LinearLayout) convertView
					.findViewById(R.id.root_layout);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.scan_tender_image);
			holder.sharedBy = (TextView) convertView.findViewById(R.id.sharedBy);
			holder.sharedDate = (TextView) convertView
					.findViewById(R.id.sharedDate);
			holder.share = (ImageButton) convertView.findViewById(R.id.share);
			holder.shareGroup = (ImageButton) convertView
					.findViewById(R.id.shareGroup);
			holder.comments = (ImageButton) convertView
					.findViewById(R.id.comments);
			holder.commentCount = (TextView) convertView
					.findViewById(R.id.commentCount);
			holder.delete = (ImageButton) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// An empty path clears the image that a reused row showed before.
		if (holder.imageView != null) {
			this.imageLoader.DisplayImage(this.list.get(position).getPath(),
					holder.imageView);
		}
		final LinearLayout layout = holder.rootLayout;

		// Long-clicking the image starts selection mode just as long-clicking the row does, and
		// selects this row.
		holder.imageView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mMode != null)
					return false;
				mMode = ((ActionBarActivity) activity)
						.startSupportActionMode(mCallback);
				checkUncheckedView(layout, position, list.get(position));
				return true;
			}
		});
		holder.imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// During selection a tap toggles this row; otherwise it opens the comments the
				// same way the comments button does.
				if (selRow != null && selRow.size() > 0) {
					if (mMode != null)
						checkUncheckedView(layout, position, list.get(position));
				} else {
					// The unread count is zeroed locally so the redraw hides the badge. The
					// comments are then marked read in the database for this group id and tender
					// id before the dialog opens.
					list.get(position).setCommentCount(0);
					notifyDataSetChanged();
					DbGroupsCommentsOperation dbGroupsComments = new DbGroupsCommentsOperation();
					dbGroupsComments.setCommentsRead(activity,
							list.get(position).getGroupId(), list.get(position)
									.getId());
					ScanTenderCommentDialog scanTenderCommentDialog = new ScanTenderCommentDialog(
							activity, list.get(position));
					scanTenderCommentDialog.show();
				}
			}
		});
		int commentCountInt = this.list.get(position).getCommentCount();
		// The badge shows only a non-zero count: a count of 3 shows "3", while 0 hides the badge
		// entirely.
		if (commentCountInt != 0) {
			holder.commentCount.setVisibility(View.VISIBLE);
			holder.commentCount.setText(String.valueOf(commentCountInt));
		} else
			holder.commentCount.setVisibility(View.GONE);
		holder.sharedBy.setText(this.list.get(position).getFirstShare());
		holder.sharedDate.setText(this.list.get(position).getShareDate());
		holder.share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offers the image to any app that accepts ACTION_SEND; imageLoader turns the
				// bean's path into the stream Uri, and the MIME type is fixed to image/jpeg.
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(
						Intent.EXTRA_STREAM,
						imageLoader.getUri(list.get(position).getPath()));
				shareIntent.setType("image/jpeg");
				activity.startActivity(Intent.createChooser(shareIntent,
						"Select app"));
			}
		});

		holder.shareGroup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ScanTenderShareDialog scanTenderShareDialog = new ScanTenderShareDialog(
						activity, list.get(position));
				scanTenderShareDialog.show();
			}
		});

		holder.comments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list.get(position).setCommentCount(0);
				notifyDataSetChanged();
				DbGroupsCommentsOperation dbGroupsComments = new DbGroupsCommentsOperation();
				dbGroupsComments.setCommentsRead(activity, list.get(position)
						.getGroupId(), list.get(position).getId());
				ScanTenderCommentDialog scanTenderCommentDialog = new ScanTenderCommentDialog(
						activity, list.get(position));
				scanTenderCommentDialog.show();
			}
		});

		holder.delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("Are you sure you want to delete scan tender ?");
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The file is deleted only if the database delete succeeds, and
								// the bean is removed and the list redrawn only if both succeed.
								if (dbScanTenderOperation
										.deleteScanTender(
												activity.getApplicationContext(),
												list.get(position).getId(),
												list.get(position).getGroupId())) {
									if (deleteFile(list.get(position).getPath())) {
										list.remove(position);
										notifyDataSetChanged();
									}
								}
							}
						});
				builder.setNegativeButton("No", null);
				builder.show();
			}
		});

		// Backgrounds are repainted on each bind because a recycled view keeps its last fill;
		// selected positions get the highlight fill and the rest get the normal fill.
		if (selRow != null) {
			if (selRow.get(position) != null) {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setShape(GradientDrawable.RECTANGLE);
				drawable.setCornerRadius(2);
				drawable.setColor(Color.parseColor("#cae5f4"));
				setdrwable(drawable, convertView);
			} else {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setShape(GradientDrawable.RECTANGLE);
				drawable.setCornerRadius(2);
				drawable.setColor(Color.parseColor("#f5f5f5"));
				setdrwable(drawable, convertView);
			}
		}
		mCallback = new ActionMode.Callback() {

			// Turning isButtonEnable off and redrawing disables the buttons on every visible row
			// for as long as the mode lasts.
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Disable Button Enable - Disbale
				isButtonEnable = false;
				notifyDataSetChanged();
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Disable Button Enable - True
				isButtonEnable = true;

				// Clearing mMode lets a later long click start a new mode. Clearing selRow and
				// redrawing removes every highlight, whether the mode was closed by the user, by
				// an emptied selection or by setFinishMultiSelection.
				mMode = null;
				selRow.clear();
				notifyDataSetChanged();
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// The menu is kept so checkUncheckedView can show or hide the single-item share
				// action.
				actionMenu = menu;
				MenuInflater inflater = activity.getMenuInflater();
				inflater.inflate(R.menu.tender_options, menu);
				return true;
			}

			@Override
			public boolean onActionItemClicked(final ActionMode mode,
					MenuItem item) {
				int selPosition;
				switch (item.getItemId()) {
				// The loop leaves tenderBean holding the last bean it visits. checkUncheckedView
				// keeps this item visible only while exactly one row is selected, so that bean is
				// the only one.
				case R.id.tender_share:
					ScanTenderBean tenderBean = null;
					for (Iterator i = selRow.keySet().iterator(); i.hasNext();) {
						selPosition = (Integer) i.next();
						tenderBean = selRow.get(selPosition);
					}
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM,
							imageLoader.getUri(tenderBean.getPath()));
					shareIntent.setType("image/jpeg");
					activity.startActivity(Intent.createChooser(shareIntent,
							"Select app"));
					break;
				case R.id.tender_group_share:
					ArrayList<ScanTenderBean> scanTenderList = new ArrayList<ScanTenderBean>();
					ScanTenderBean oneTenderSelected = null;
					Set<Integer> key = selRow.keySet();
					for (Iterator i = key.iterator(); i.hasNext();) {
						selPosition = (Integer) i.next();
						scanTenderList.add(selRow.get(selPosition));
						oneTenderSelected = selRow.get(selPosition);
					}
					// One selection uses the dialog's single-bean constructor and several use the
					// list constructor; either way the mode then finishes, which clears the
					// selection.
					if (scanTenderList.size() == 1) {
						ScanTenderShareDialog scanTenderShareDialog = new ScanTenderShareDialog(
								activity, oneTenderSelected);
						scanTenderShareDialog.show();
					} else {
						ScanTenderShareDialog scanTenderShareDialog = new ScanTenderShareDialog(
								activity, scanTenderList);
						scanTenderShareDialog.show();
					}
					mode.finish();
					break;
				case R.id.tender_delete:
					if (selRow != null && selRow.size() > 0) {
						Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage("Are you sure you want to delete scan tender ?");
						builder.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										boolean renderView = false;
										// Each selected bean is matched by id against the current
										// list rather than by its stored position, since removals
										// shift positions. A match is deleted from the database,
										// then from disk, and is removed from list only when both
										// succeed.
										Set<Integer> key = selRow.keySet();
										for (Iterator i = key.iterator(); i
												.hasNext();) {
											int selPosition = (Integer) i
													.next();
											for (int j = 0; j < list.size(); j++) {
												if (list.get(j)
														.getId()
														.equalsIgnoreCase(
																selRow.get(
																		selPosition)
																		.getId())) {
													if (dbScanTenderOperation
															.deleteScanTender(
																	activity.getApplicationContext(),
																	list.get(j)
																			.getId(),
																	list.get(j)
																			.getGroupId())) {
														if (deleteFile(list
																.get(j)
																.getPath())) {
															list.remove(j);
															renderView = true;
														}
													}
													// renderView becomes true for any matched id even
													// when its deletion fails, so the list is redrawn
													// and the mode closed whenever a selected bean is
													// still found in the list.
													if (!renderView)
														renderView = true;
												}
											}
										}
										if (renderView) {
											notifyDataSetChanged();
											mode.finish();
										}
									}
								});
						builder.setNegativeButton("No", null);
						builder.show();
					}
					break;
				}
				return false;
			}
		};
		// Long-clicking the row enters selection mode; if a mode is already open, the long click
		// is left unhandled.
		convertView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mMode != null)
					return false;
				mMode = ((ActionBarActivity) activity)
						.startSupportActionMode(mCallback);
				checkUncheckedView(v, position, list.get(position));
				return true;
			}
		});
		// Plain taps on the row act only during selection, where they toggle this row.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMode != null)
					checkUncheckedView(v, position, list.get(position));
			}
		});
		// Runs last so every bind applies the current isButtonEnable, including rows recycled from
		// before the mode started.
		setEnableDisableButton(convertView, holder, isButtonEnable);
		return convertView;
	}

	/**
	 * Toggles position in selRow, paints view to match, then updates the mode. An empty selection
	 * finishes the mode; otherwise the title shows the count, so two rows give "Scan Tender 2",
	 * and the share item is shown only for exactly one row. Needs mMode to be non-null, which
	 * every caller has checked or has just assigned.
	 */
	private void checkUncheckedView(View view, int position,
			ScanTenderBean scanTenderBean) {
		if (selRow != null) {
			if (selRow.get(position) == null) {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setShape(GradientDrawable.RECTANGLE);
				drawable.setCornerRadius(2);
				drawable.setColor(Color.parseColor("#cae5f4"));
				setdrwable(drawable, view);
				selRow.put(position, scanTenderBean);
			} else {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setShape(GradientDrawable.RECTANGLE);
				drawable.setCornerRadius(2);
				drawable.setColor(Color.parseColor("#f5f5f5"));
				setdrwable(drawable, view);
				selRow.remove(position);
			}
			if (selRow.size() == 0) {
				mMode.finish();
			}
			if (selRow.size() > 0) {
				mMode.setTitle("Scan Tender " + selRow.size());
			}
			if (selRow.size() == 1) {
				addRemoveMenuItem(R.id.tender_share, true);
			} else
				addRemoveMenuItem(R.id.tender_share, false);
		}
	}

	/**
	 * Looks the image and the four buttons up again from convertView into holder, then gives all
	 * five the same enabled state.
	 */
	private void setEnableDisableButton(View convertView, ViewHolder holder,
			boolean isButtonEnable) {
		holder.imageView = (ImageView) convertView
				.findViewById(R.id.scan_tender_image);
		holder.share = (ImageButton) convertView.findViewById(R.id.share);
		holder.shareGroup = (ImageButton) convertView
				.findViewById(R.id.shareGroup);
		holder.comments = (ImageButton) convertView.findViewById(R.id.comments);
		holder.delete = (ImageButton) convertView.findViewById(R.id.delete);
		holder.imageView.setEnabled(isButtonEnable);
		holder.share.setEnabled(isButtonEnable);
		holder.shareGroup.setEnabled(isButtonEnable);
		holder.comments.setEnabled(isButtonEnable);
		holder.delete.setEnabled(isButtonEnable);
	}

	/**
	 * Lets the host end selection mode, after which onDestroyActionMode clears selRow and enables
	 * the buttons again. Does nothing when no mode is open.
	 */
	public void setFinishMultiSelection() {
		if (mMode != null)
			mMode.finish();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setdrwable(Drawable drawable, View convertView) {
		// setBackground exists from API 16; older versions use the deprecated
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			convertView.setBackground(drawable);
		} else {
			convertView.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Resolves the path through imageLoader. Returns false when no file comes back or the delete
	 * fails, and shows the toast only on success.
	 */
	private boolean deleteFile(String path) {
		boolean deleted = false;
		File file = imageLoader.getFile(path);
		if (file != null) {
			if (file.delete()) {
				deleted = true;
				Toast.makeText(activity, "Scanned Tender deleted Successfully",
						Toast.LENGTH_LONG).show();
			}
		}
		return deleted;
	}

	@SuppressWarnings("unused")
	private File getOutputMediaFile(String path) {
		File mediaStorageDir = new File(Environment
				.getExternalStorageDirectory().toString()
				+ "/PriviRel/ScanTender");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs())
				return null;
		}
		File mediaFile;
		mediaFile = new File(mediaStorageDir.getPath() + File.separator + path);
		return mediaFile;
	}

	/**
	 * Shows or hides one item of the stored action menu according to selection; needs actionMenu
	 * to have been set by onCreateActionMode.
	 */
	public void addRemoveMenuItem(int menuItemBar, boolean selection) {
		MenuItem menuItem = actionMenu.findItem(menuItemBar);
		if (selection) {
			menuItem.setVisible(selection);
		} else
			menuItem.setVisible(selection);
	}
}
