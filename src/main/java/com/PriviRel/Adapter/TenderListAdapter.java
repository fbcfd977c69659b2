/*
 * Binds a list of tender beans to row views in an Android list, filling each row with company,
 * value, brief, closing date and location, and colouring matches of the search text. Row buttons
 * open the detail pager, share, like, download detail, ask an expert or share to a group. A long
 * press starts a support action mode for multi-selection; the selected flag lives on each
 * TenderBean, while mMode and menu1 carry the mode state between the row listeners,
 * checkUncheckedView and addRemoveMenuItem. Likes update the local database and post to the server
 * in the background. Downloading detail posts a JSON request, stores the returned detail and
 * corrigendum mark, then shows any live or version message.
 */
package com.PriviRel.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.PriviRel.GroupShareMultipleTenderDialog;
import com.PriviRel.PriviRel.HomeActivity;
import com.PriviRel.PriviRel.R;
import com.PriviRel.PriviRel.TenderDetailViewPager;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.beans.TenderDetailBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.AskExpertAlert;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.DeviceInfo;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.GroupTenderShareAlert;
import com.PriviRel.other.TextShareInSocialMedia;
import com.PriviRel.other.Validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TenderListAdapter extends BaseAdapter{

	/**
	 * Several paths cast this to HomeActivity, and a long press casts it to ActionBarActivity, so
	 * the hosting activity must be both for those paths to work.
	 */
	private Activity activity;
	/**
	 * Held by reference, not copied, so rows removed here on unlike or delete also disappear from
	 * the list the caller passed in.
	 */
	private ArrayList<TenderBean> TenderList = new ArrayList<TenderBean>();
	private LayoutInflater inflater = null;
	/**
	 * Non-null only while multi-selection is active; a row click uses it to choose between
	 * toggling selection and opening the detail view.
	 */
	private ActionMode mMode;
	private NetworkUtility networkUtility = new NetworkUtility();
	/**
	 * Assigned in onCreateActionMode; addRemoveMenuItem reads it, so that method must only run
	 * after the action mode has been created.
	 */
	private Menu menu1;
	/**
	 * userStatus "2" shows the fuller location. A type of "1", "2" or "3" picks the group-share
	 * path, and "3" also shows "Shared by" and opens detail as a shared tender. An empty
	 * searchText turns highlighting off.
	 */
	private String userStatus, searchText,type;
	/**
	 * Rebuilt on every getView call, so the next long press always starts the mode with the most
	 * recently built callback.
	 */
	private ActionMode.Callback mCallback;
	/**
	 * Tabs 1 and 2 show the download button, tab 2 drops rows once they are unliked and never
	 * viewed, and tab 3 uses the multi-share dialog.
	 */
	private int tabNo;
	
	/**
	 * userStatus is read from preferences once here and again in addTenderList, not on each bind.
	 */
	public TenderListAdapter(Activity activity,ArrayList<TenderBean> TenderList,String searchText,String type,int tabNo) {
		
		this.activity = activity;
		this.TenderList = TenderList;
		inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		userStatus=GetPreferences.getPreferences(activity, Constants.IS_USERSTATUS);
		this.searchText=searchText;
		this.type=type;
		this.tabNo=tabNo;
	}
	
	/**
	 * Replaces the list and search text and re-reads userStatus, but keeps type and tabNo and does
	 * not call notifyDataSetChanged, so the caller must refresh the list.
	 */
	public void addTenderList(Activity activity,ArrayList<TenderBean> TenderList,String searchText){
		
		this.activity = activity;
		this.TenderList = TenderList;
		inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		userStatus=GetPreferences.getPreferences(activity, Constants.IS_USERSTATUS);
		this.searchText=searchText;
	}

	@Override
	public int getCount() {
		
		return TenderList.size();
	}

	@Override
	public Object getItem(int i) {
		
		// Returns the boxed position rather than the bean; code that needs the tender must index
		// TenderList itself.
		return i;
	}

	@Override
	public long getItemId(int i) {
		
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A recycled row may still show another tender's state, so every visibility, image, tag
		// and text below is set in both branches rather than only when a condition holds.
		View vi=convertView;
		if (convertView==null){
			
			vi = inflater.inflate(R.layout.tender_list_row, null);
		}
		
		final RelativeLayout rl_selection =(RelativeLayout)vi.findViewById(R.id.rl_selection);
		TextView sharedBy = (TextView) vi.findViewById(R.id.sharedBy);
		TextView compName = (TextView) vi.findViewById(R.id.companyName);
		TextView tValue = (TextView) vi.findViewById(R.id.tenderValue);
		TextView tBrief = (TextView)vi.findViewById(R.id.tenderBrief);
		TextView state = (TextView)vi.findViewById(R.id.state);
		TextView no = (TextView)vi.findViewById(R.id.no);
		ImageButton shareGroup = (ImageButton) vi.findViewById(R.id.shareGroup);
		final ImageButton tenderDetail = (ImageButton)vi.findViewById(R.id.btnTenderDetail);
		ImageButton share = (ImageButton)vi.findViewById(R.id.share);
		final ImageButton like = (ImageButton)vi.findViewById(R.id.like);
		ImageButton imgBtnDownloadDetail = (ImageButton)vi.findViewById(R.id.imgBtnDownloadDetail);
		final TenderBean bean = TenderList.get(position);
		ImageButton askExpert = (ImageButton)vi.findViewById(R.id.askExpert);
	    ImageButton corrigendum=(ImageButton)vi.findViewById(R.id.corrigendum);
		ImageButton pq=(ImageButton)vi.findViewById(R.id.pq);
		ImageButton document=(ImageButton)vi.findViewById(R.id.document);
		final ImageView new_tag=(ImageView)vi.findViewById(R.id.new_tag);
		
		// Numbering is one-based: position 0 shows "1.".
		no.setText((position+1)+".");
		
		final String subNo=GetPreferences.getPreferences(activity, "subNo");
		// A missing subscriber number sends the user to login, yet the row is still bound below
		// with a null subNo.
		if (subNo==null) Validation.sendLogin(activity);
		
		/*Check visibility of download detail button*/
		if (tabNo==1 || tabNo==2) {
			imgBtnDownloadDetail.setVisibility(View.VISIBLE);
		}else{
			imgBtnDownloadDetail.setVisibility(View.GONE);
		}
		
		/*Check visibility of corrigendum button*/
		if (!TextUtils.isEmpty(bean.getIsCorrigendum()) && bean.getIsCorrigendum().equals("1")) {
			corrigendum.setVisibility(View.VISIBLE);
		}else{
			corrigendum.setVisibility(View.GONE);		
		}
		
		/*Check visibility of document button*/
		if (!TextUtils.isEmpty(bean.getIsDocument()) && bean.getIsDocument().equals("1")) {
			document.setVisibility(View.VISIBLE);
		}else{
			document.setVisibility(View.GONE);
		}
		
		/*Check visibility of pq button*/
		if (!TextUtils.isEmpty(bean.getIsPq()) && bean.getIsPq().equals("1")) {
			pq.setVisibility(View.VISIBLE);
			
		}else{
			pq.setVisibility(View.GONE);
		}
		
		/*Check visibility of sharedby*/
		if (type==null || !type.equals("3")) {
			sharedBy.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(bean.getFirstSharedTender())) {
				sharedBy.setText(Html.fromHtml("<font color='#808080' >Shared by : </font>"));
				sharedBy.append(bean.getFirstSharedTender());
				sharedBy.setVisibility(View.VISIBLE);
			} else {
				sharedBy.setVisibility(View.GONE);
			}
		}
		
		/*Set company name*/		
		compName.setText(Html.fromHtml(""));
		// The text is first cleared through an empty HTML string so that the append below starts
		// from nothing on a recycled row.
		if (TextUtils.isEmpty(searchText)) {
			compName.append(bean.getcompanyName());
		}else{
		compName.append(highlight(searchText,bean.getcompanyName()));
		}
		
		/*Check visibility of new tag*/
		new_tag.setVisibility(View.GONE);
		// Today's date is formatted as yyyy-MM-dd in the device time zone, and the tag shows when
		// the update stamp contains that text anywhere, for example a stamp that begins with
		// today's date followed by a time.
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
		if(bean.getupdatedate().contains(date)){
			new_tag.setVisibility(View.VISIBLE);
		}
		
		/*Set image of detail button*/
		if (bean.getIsView()!=null && bean.getIsView().equals("1")) {
			tenderDetail.setImageResource(R.drawable.viewed);
		}else{
			tenderDetail.setImageResource(R.drawable.view);
		}
		
		/*Set tender value*/
		if (bean.getTenderValue().equalsIgnoreCase("0.0000") || bean.getTenderValue().equalsIgnoreCase("0") ) {
			tValue.setText(highlightCurrency("For tender value refer document"));
		}else{
			 if (bean.getTenderValue().contains("N.A.")) {
				 tValue.setText(Html.fromHtml(""));
			 }else{		 
			tValue.setText(highlightCurrency(bean.getCurrency()));
			tValue.append(Html.fromHtml("&nbsp; <font color='#ee9b17'>"+bean.getTenderValue().replace("(approx.)", "")+"</font>  "));
			 }
		}
		
		if (TextUtils.isEmpty(searchText)) {
			tBrief.setText(Html.fromHtml(bean.getTenderBrief()));
		}else{
			// With a search active, the HTML brief is first turned into plain text so that match
			// offsets line up with the visible characters; the brief's markup is lost in this
			// case.
			tBrief.setText(highlight(searchText,Html.fromHtml(bean.getTenderBrief()).toString()));
		}
		
		// The blank lines go in even when the value is empty, so the closing date always sits two
		// lines below.
		tValue.append("\n\n");
		/*Set closing date*/
		if (!bean.getClosingDate().contains("N.A.")) {
			SimpleDateFormat sd1=new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			SimpleDateFormat sd=new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
			String abc;
			try {
					abc = sd.format(sd1.parse(bean.getClosingDate()));
					tValue.append(Html.fromHtml("Closing date : <font color='#dd5858'>"+abc+"</font>"));
				} catch (ParseException e1) {
					e1.printStackTrace();
					tValue.append(Html.fromHtml("Closing date : <font color='#dd5858'>"+bean.getClosingDate()+"</font>"));
				}
		
		}
		/*Set location (city, state, country)*/		
		state.setText(Html.fromHtml(""));
		// Status 2 shows the city and state, plus the country outside India. Any other status (or
		// none, once logged out) shows only the state for India or only the country elsewhere.
		if ("2".equals(userStatus)) {			
			if (bean.getCountry().equalsIgnoreCase("india")) {
				
				String city=bean.getCity()+" ";
				state.append(Html.fromHtml("<i>"+city+"</i>"));
				
				String strstate=bean.getState()+" ";
				state.append(Html.fromHtml(" / <i>"+strstate+"</i>"));
				
			}else{
				
				String city=bean.getCity()+" ";
				state.append(Html.fromHtml("<i>"+city+"</i>"));
				
				String strstate=bean.getState()+" ";
				state.append(Html.fromHtml(" / <i>"+strstate+"</i>"));
				
				String strcountry=bean.getCountry()+" ";
				state.append(Html.fromHtml(" / <i>"+strcountry+"</i>"));
				}
		}else{
			if (bean.getCountry().equalsIgnoreCase("india")) {
				String strstate=bean.getState()+" ";
				state.append(Html.fromHtml("<i>"+strstate+"</i>"));
			}else{
				String strcountry=bean.getCountry()+" ";
				state.append(Html.fromHtml("<i>"+strcountry+"</i>"));
			}
		}
		
		// Highlighting rebuilds the location from its plain text, so the italics are dropped once
		// a search is active.
		if (!TextUtils.isEmpty(searchText)) {
			String text=state.getText().toString();
			state.setText(highlight(searchText, text));
		}
		// The tender ID is appended after highlighting, so matches inside the ID are never
		// coloured.
		state.append(Html.fromHtml("&#160;&#160;|&#160;<font color='#808080'>TID :"+bean.getTcno()+"</font>"));
		
		/*Set cell selection true or false*/
		setCellSelected(rl_selection, TenderList.get(position).isSelected(), position);
		
		/*Goto tender detail view*/
		tenderDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToTenderDetailViewPager(tenderDetail, position, bean);
			}
		});
		
		/*Share tender in social media*/
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new TextShareInSocialMedia().shareTender(activity,bean);
			}
		});

		/*Like un-like tender*/
		
		if (bean.getIsFav() !=null && bean.getIsFav().equals("1")) {
			like.setImageResource(R.drawable.unlike);
			like.setTag("unlike");
		}else{
			like.setImageResource(R.drawable.like);
			like.setTag("like");
		}
		
		like.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tag=like.getTag().toString();
				String token=GetPreferences.getPreferences(activity,Constants.TOKEN);
				
				if (tag.equalsIgnoreCase("like")) {
					
					String tsrno=bean.gettSrno();
					// The server call runs only when online with a token and both IDs; it is
					// fire-and-forget, and the icon changes only if the local database update
					// succeeds.
					if (subNo!=null && tsrno!=null) {						
						if (ConnectionStatus.isOnline(activity) && token!=null) {
							new WebLike().execute(subNo,bean.gettSrno(),token,"like",userStatus);
						}
					}
					
					if (DBController.getInstance(activity).enableLike(subNo, tsrno)) {
						setTabCount();
						like.setImageResource(R.drawable.unlike);
						like.setTag("unlike");
						bean.setIsFav("1");								
					}else{		
						Toast.makeText(activity, "Tender not like, please try again.", Toast.LENGTH_LONG).show();
					}					
				}else{					
					String tsrno=bean.gettSrno();
					// Unliking stops early without a serial number, while the like branch still
					// calls the database with it.
					if (tsrno==null)return;
					
					if (subNo!=null &&  bean.gettSrno()!=null) {						
						if (ConnectionStatus.isOnline(activity) && token!=null) {
							new WebLike().execute(subNo,bean.gettSrno(),token,"unlike",userStatus);
					}
				}
					
					if (DBController.getInstance(activity).disableLike(subNo, tsrno)) {
						setTabCount();
						like.setImageResource(R.drawable.like);
						like.setTag("like");
						bean.setIsFav("0");
						// On tab 2, a tender that is no longer liked and has no view flag leaves
						// the list at once; notifyDataSetChanged rebinds every row, so the
						// positions captured by the listeners are refreshed.
						if (tabNo==2 && bean.getIsView()==null) {
							TenderList.remove(position);
							notifyDataSetChanged();
							if (TenderList.size()==0) {
								AlertMessage.setAlert(activity,"You have not Liked/Viewed any tender yet. To Like/View a tender go to Live tab");
							}
							
						}
					}else{		
						Toast.makeText(activity, "Tender not like, please try again.", Toast.LENGTH_LONG).show();
					}				
					
				}
				
			}
		});
		
		/*Download tender details*/
		imgBtnDownloadDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (ConnectionStatus.isOnline(activity)) {
					
					String token=GetPreferences.getPreferences(activity,Constants.TOKEN);
					// Parameter order must match getTenderDetail.doInBackground: serial number,
					// subscriber number, token, user status.
					new getTenderDetail().execute(bean.gettSrno(),subNo,token,userStatus);
					
				}else{
					AlertMessage.setAlert(activity, "Internet is not available");
				}
				
			}
		});
		
		/*Share tender in group*/
		shareGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareSingleTenderToGroup(bean);
			}
		});
		
		/*Ask Expert*/
		askExpert.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AskExpertAlert askExpertAlert=new AskExpertAlert(activity);
				askExpertAlert.showAlert(bean.gettSrno(),bean.getTcno());
			}
		});
		
		/*Corrigendum*/
		corrigendum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Corrigendum, PQ and document buttons all open the same detail pager as the
				// detail button.
				goToTenderDetailViewPager(tenderDetail, position, bean);
			}
		});
		
		pq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToTenderDetailViewPager(tenderDetail, position, bean);
			}
		});
		
		document.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToTenderDetailViewPager(tenderDetail, position, bean);
			}
		});
		
		/*Action mode callback for multi selection*/
		mCallback = new ActionMode.Callback() {
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				
				// Refreshes the rows and returns false to report that the menu itself was not
				// changed.
				TenderListAdapter.this.notifyDataSetChanged();
				return false;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				
				// Clearing mMode and every selection flag makes row clicks open detail again after
				// the mode ends.
				mMode = null;
				setAllTEndresUnseleted();
				TenderListAdapter.this.notifyDataSetChanged();
			}
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				
				menu1=menu;
				mode.setTitle("");
				activity.getMenuInflater().inflate(R.menu.tender_options, menu);
				return true;
			}
			
			@Override
			public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
				
				switch (item.getItemId()) {
				case R.id.tender_share:

					// Shares the first selected tender; the share item is visible only when
					// exactly one tender is selected, as set in checkUncheckedView.
					new TextShareInSocialMedia().shareTender(activity,getOnlyOneSelectedCell());
					break;
				case R.id.tender_group_share:

					// One selection uses the single-tender path. More than one needs a verified
					// mobile number (non-empty and not "0"): tab 3 opens the multi-share dialog,
					// other tabs hand the list to HomeActivity only when online and type is "1",
					// and without the number the home pager jumps to page 4.
					if (getSelectedTendersSize()==1) {
						shareSingleTenderToGroup(getOnlyOneSelectedCell());						
					} else {
						 String mobileNo = GetPreferences.getPreferences(activity.getApplicationContext(), "mobileNo");
						 if (!(TextUtils.isEmpty(mobileNo)) && !(mobileNo.equalsIgnoreCase("0")) ) {							 
							 if (tabNo==3) {
								 GroupShareMultipleTenderDialog dialog = new GroupShareMultipleTenderDialog(activity,getSelectedTenders());	
								 dialog.show();
							}
							 else{

							 HomeActivity homeActivity = (HomeActivity) activity;			
							 if(activity!=null){	
								 if (ConnectionStatus.isOnline(activity.getApplicationContext())) {	
										 if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("1")) {
											 homeActivity.shareMultipleTender(getSelectedTenders());
										}
								 }else{
									 Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.NO_INTERNET), Toast.LENGTH_LONG).show();	
								 }							 
							 }
							}
						 }else {
							 HomeActivity home = (HomeActivity) activity;
							 home.mViewPager.setCurrentItem(4);
						}					 
					}
					// Finishing the mode runs onDestroyActionMode, which clears every selection.
					mode.finish();
					break;
					
				case R.id.tender_delete:
					// The prompt shows the live count, so three selected rows read "delete 3
					// tender(s)".
					if (isAnyCellSelected()) {						
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage("Are you sure you want to delete "+getSelectedTendersSize()+" tender(s) ?");
						builder.setNegativeButton("No",null);
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								DBController controller = DBController.getInstance(activity.getApplicationContext());

								// The first pass deletes each selected tender from the database
								// and shows a toast for each failure; the second pass still
								// removes every selected row from the list.
								for (int i = 0; i < TenderList.size(); i++) 
								{
									if (TenderList.get(i).isSelected() && !controller.deleteTender(subNo, TenderList.get(i).gettSrno()))
									{	
										Toast.makeText(activity, "Tender has been not delete, try again", Toast.LENGTH_SHORT).show();
									}
								}

								/*Remove from the end so removal does not skip the next selected tender*/
								for (int i = TenderList.size() - 1; i >= 0; i--) {
									  if (TenderList.get(i).isSelected()) {								 
											TenderList.remove(i);									
									  }
								   }	
								  setAllTEndresUnseleted();
								  notifyDataSetChanged();
								  setTabCount();
								  Toast.makeText(activity, "Tender(s) deleted successfully", Toast.LENGTH_SHORT).show();
								  mode.finish();
							}
						});
						builder.create().show();
					}
					break;
				default:
					break;
				}
				// Returns false for every item, including those already handled above.
				return false;
			}
			
		};
		
		/*Set action on cell*/
		vi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// While multi-selection is active, a tap toggles this row; otherwise it opens the
				// detail view.
				if (mMode != null) {
					
						checkUncheckedView(rl_selection, bean,position);
					
				} else {
						goToTenderDetailViewPager(tenderDetail, position, bean);
					}
				}
			});
		
		/*Set selection action on cell*/
		vi.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v){
				
				// A second long press during an active mode returns false and leaves the event
				// unconsumed.
				if (mMode != null) 
					return false;
				else	
					mMode = ((ActionBarActivity) activity).startSupportActionMode(mCallback);				
				
				// The row that was long-pressed becomes the first selection, which sets the mode
				// title and share item visibility.
				checkUncheckedView(rl_selection, bean,position);
				
				return true;
			}
		});
		return vi;
	}
	
	/**
	 * Opening detail needs a subscriber number and the form flag "1"; otherwise the user goes to
	 * login. The icon turns "viewed" before the data check, and the pager opens only when the
	 * detail is cached in the database or the device is online.
	 */
	private void goToTenderDetailViewPager(ImageButton tenderDetail,int position,TenderBean bean) {
		
		String subNo=GetPreferences.getPreferences(activity, "subNo");
		String isForm=GetPreferences.getPreferences(activity, Constants.IS_FORM);
		if (subNo!=null && isForm!=null && isForm.equalsIgnoreCase("1")) {
			tenderDetail.setImageResource(R.drawable.viewed);
			if (DBController.getInstance(activity).getTenderDetailFromDB(bean.gettSrno())==null && !ConnectionStatus.isOnline(activity)) {				
					if (!ConnectionStatus.isOnline(activity)){
						AlertMessage.setAlert(activity, "Internet is not available");
					}
			} else {
				
				Intent intent = new Intent(activity,TenderDetailViewPager.class);
				intent.putExtra("isHot", "0");
				intent.putExtra("searchText",searchText);
				intent.putExtra("position", position);
				intent.putExtra("tabNo",tabNo);
				// Type "3" opens the pager as a shared tender and passes the group ID; every other
				// type opens a plain detail view.
				if (type!=null && type.equals("3")) {
					intent.putExtra("type", "ShareTender");
					intent.putExtra("groupId", bean.getGroupId());
				}else{
					intent.putExtra("type","ViewDetail");
				}
				// Marks the bean so that the next bind shows the viewed icon, and so that tab 2
				// keeps this row after an unlike.
				bean.setIsView("1");
				activity.startActivity(intent);
			}
	
		}else if (subNo!=null && isForm!=null && userStatus!=null){
			Validation.sendLogin(activity);
		}else{
			Validation.sendLogin(activity);
		}
		
	}
	
	/**
	 * Toggles the row's selection. Clearing the last selected row finishes the mode, which nulls
	 * mMode; the check below then finds nothing selected, so mMode is not used again. With two
	 * rows selected the title reads "2- Tender(s) selected" and the share item is hidden.
	 */
	private void checkUncheckedView(View view,TenderBean bean,int position){
		
		/*Change the cell's back ground and select state*/
		if (!TenderList.get(position).isSelected())					
			setCellSelected(view,true,position); 						
		else
			{
			setCellSelected(view,false,position);
			
			/*Finish action mode when no cell is selected*/
			if (!isAnyCellSelected())mMode.finish();
			}
			notifyDataSetChanged();
		if (isAnyCellSelected()) {
			
			mMode.setTitle(getSelectedTendersSize()+"- Tender(s) selected");
			/*Checked visibility of share menu option*/
			if (getSelectedTendersSize()==1) {
				addRemoveMenuItem(R.id.tender_share,true);
			}else{
				addRemoveMenuItem(R.id.tender_share,false);
			}
		}
	}

	/*Finish multi selection*/
	public void setFinishMultiSelection(){
		
		// Lets the host end multi-selection, for example when leaving the tab; this does nothing
		// when no mode is active.
		if (mMode != null) mMode.finish();

	}
	/*Share single tender*/
	private void shareSingleTenderToGroup(TenderBean tenderBean){

		 if (ConnectionStatus.isOnline(activity.getApplicationContext())) {			 
			 if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("1")) {
				 HomeActivity homeActivity = (HomeActivity) activity;					
				 if(activity!=null){
					 ArrayList<TenderBean> tenderBeanArrayList = new ArrayList<TenderBean>();
					 tenderBeanArrayList.add(tenderBean);						 
					 homeActivity.shareMultipleTender(tenderBeanArrayList);
				 }
			}else if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("2")) {
				String mobileNo = GetPreferences.getPreferences(activity.getApplicationContext(), "mobileNo");
	            if (!(TextUtils.isEmpty(mobileNo)) && !(mobileNo.equalsIgnoreCase("0")) ) {
	        	 GroupTenderShareAlert shareAlert = new GroupTenderShareAlert(activity);	
		         shareAlert.showGroupSharing(activity,tenderBean.gettSrno(),tenderBean.getTcno(),tenderBean.getIsFav(),tenderBean.getIsView(),Html.fromHtml(tenderBean.getTenderBrief()).toString());								
				 }else{
					 Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.mobile_verify_notverify), Toast.LENGTH_LONG).show();	

			  }								 
					
			 }else if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("3")) {

				 HomeActivity homeActivity = (HomeActivity) activity;
				 if(activity!=null){							 
					homeActivity.shareGroupTender(tenderBean.gettSrno(),tenderBean.getTcno(),tenderBean.getIsFav(),tenderBean.getIsView(),tenderBean.getTenderBrief());
				}
			 }
		}else{
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.NO_INTERNET), Toast.LENGTH_LONG).show();	
		}
	}
	
	public void setTabCount(){
		
		// Tab counts in HomeActivity refresh only when type is set and is not "2".
		if(!TextUtils.isEmpty(type) && !type.equalsIgnoreCase("2")){

			HomeActivity homeActivity = (HomeActivity) activity;
			if (homeActivity!=null) {
				homeActivity.setTabCount();
			}

		}
	}
	
	@SuppressLint("NewApi")
	private void setdrwable(Drawable drawable,View view){
		
		// setBackground exists from Jelly Bean onward, and older releases use the earlier setter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
	
	/**
	 * Matches case-insensitively by lower-casing both strings with an English locale and colours
	 * each non-overlapping match. For search "oil" in "Oil and Soil", matches at 0 and 9 give
	 * spans [0,3) and [9,12). The Math.min calls keep a span inside the original text if
	 * lower-casing changed its length. Callers here pass only non-empty search text, and without a
	 * match the text comes back unchanged.
	 */
	public CharSequence highlight(String search, String text) {
		CharSequence sbuff = text;
		String textlc = text.toLowerCase(Locale.ENGLISH);
		String searchlc = search.toLowerCase(Locale.ENGLISH);
        int start = textlc.indexOf(searchlc);
        if (start >= 0) {
            Spannable spannable = new SpannableString(text);
            int color = Color.parseColor("#ffbb47");
            
            while (start >= 0) {
                int spanStart = Math.min(start, text.length());
                int spanEnd = Math.min(start + search.length(), text.length());
                spannable.setSpan(new ForegroundColorSpan(color),spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = textlc.indexOf(searchlc, spanEnd);  
            }
            sbuff = spannable;
        }
        return sbuff;
    }
	
	/**
	 * Same scan as highlight with a fixed "*" pattern coloured red, so "AB*" gets one span over
	 * [2,3).
	 */
	public CharSequence highlightCurrency(String text) {
		CharSequence sbuff = text;
		String textlc = text.toLowerCase(Locale.ENGLISH);
		String searchlc = "*";
        int start = textlc.indexOf(searchlc.toLowerCase(Locale.ENGLISH));
        if (start >= 0) {
            Spannable spannable = new SpannableString(text);
            int color = Color.parseColor("#ff0000");
            
            while (start >= 0) {
                int spanStart = Math.min(start, text.length());
                int spanEnd = Math.min(start + searchlc.length(), text.length());
                spannable.setSpan(new ForegroundColorSpan(color),spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = textlc.indexOf(searchlc, spanEnd);  
            }
            sbuff = spannable;
        }
        return sbuff;
    }

	/*Add or remove menu in options menu*/
	public void addRemoveMenuItem(int id,boolean visibility) {
        // Needs menu1 from onCreateActionMode; both branches set visibility to the argument.
        MenuItem mMenuItem = menu1.findItem(id);
        if (visibility) {
        	mMenuItem.setVisible(visibility);
		}else{
			mMenuItem.setVisible(visibility);
		}
    }
	
	/*Check selection in array list*/
	private boolean isAnyCellSelected(){
			
			for (int i=0;i<TenderList.size();i++){
				if (TenderList.get(i).isSelected()) return true;
				}
			return false;
	}
	/*Getting selected tender's size*/
	private int getSelectedTendersSize(){
		int totalSelection=0;
		
		for (int i=0;i<TenderList.size();i++){
			if (TenderList.get(i).isSelected()) totalSelection++;
			}
		return totalSelection;
}
	/*Getting only single selected tender's*/
	private TenderBean getOnlyOneSelectedCell(){
		TenderBean bean=null;
		for (int i=0;i<TenderList.size();i++){
			if (TenderList.get(i).isSelected()){
				bean=TenderList.get(i);
				return bean;
			}
			}
		return bean;
}
	/*Getting selected tender's arraylist*/
	private ArrayList<TenderBean> getSelectedTenders(){
		
		ArrayList<TenderBean> arrayListSelectedTendres = new ArrayList<TenderBean>();

		for (int i=0;i<TenderList.size();i++){
			if (TenderList.get(i).isSelected()){
				arrayListSelectedTendres.add(TenderList.get(i));
			}
			}
		return arrayListSelectedTendres;
	}
	
	/*Setting all selection false */
	private void setAllTEndresUnseleted(){
		for (int i=0;i<TenderList.size();i++){
			TenderList.get(i).setSelected(false);
			}

	}
	
	/**
	 * Paints a rounded rectangle in one fill colour for selected rows and another for unselected
	 * ones, bringing selected rows to the front, then stores the flag on the bean at that
	 * position.
	 */
	private void setCellSelected(View view,boolean selected,int position){
		
		if (selected==true) {
			GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setCornerRadius(2);
			gd.setColor(Color.parseColor("#40333333"));
			setdrwable(gd, view);
			view.bringToFront();
		} else {
			GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setCornerRadius(2);
			gd.setColor(Color.parseColor("#00f7f7f7"));
			setdrwable(gd, view);	
			
					}
		
		TenderList.get(position).setSelected(selected);	
		
	}

	/**
	 * The progress indicator is shown before the request and dismissed at the end of
	 * onPostExecute, including when the result is null.
	 */
	private class getTenderDetail extends AsyncTask<String, Void, String>{
		
		CustomeProgressGif cpg = new CustomeProgressGif(activity);
		String tSrNo=null,subNo=null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			// Kept in fields because onPostExecute needs them to store the detail and corrigendum.
			tSrNo=params[0];subNo=params[1];
			JSONObject jsonObject =  new JSONObject();
				try {

					jsonObject.put("srno", params[0]);
					jsonObject.put("subno", params[1]);
					jsonObject.put("appuserid", params[2]);
					jsonObject.put("userstatus", params[3]);
					jsonObject.put("appversion", DeviceInfo.getVersion(activity.getApplicationContext()));
					// The adapter's type goes with every request as the tender type.
					jsonObject.put("tendertype", type);
				} catch (JSONException e) {

					e.printStackTrace();
				}
	       
			String result = null;

		    // A task cancelled before this point returns null, so onPostExecute only dismisses the
		    // progress indicator.
		    if (!isCancelled()) {
		    	String service="TenderDetailService.svc/GetTenderDetail";
		    	result =  networkUtility.postHttp(service, jsonObject.toString());
		    }				
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			
			if (result!=null) {
				
				/*Update corrigendum table*/
				try {
					// The corrigendum step has its own try, so a JSON failure there still lets the
					// detail be stored and messages shown.
					setTenderDetailFromResult(result, tSrNo);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				/*Update tender*/
			try {
				JSONObject jsonObject = new JSONObject(result).optJSONObject("GetTenderDetailWithVersionResult");
				
				String isLive = jsonObject.optString("IsLive");
				String isMessage = jsonObject.optString("VersionMessage");
				String isVersion = jsonObject.optString("IsUpdateVersion");
				jsonObject.optString("IsViewedTender");
				String isClientVersionMisMatch = jsonObject.optString("IsClientVersionMisMatch");
				/*Update TenderDetail table*/
				try {  
					
					// Only the first entry of ListTenderDetail is stored, keyed by this task's
					// subscriber and serial numbers.
					JSONArray jsonArray = jsonObject.getJSONArray("ListTenderDetail");
					JSONObject jsonObjectTenderDetail = jsonArray.getJSONObject(0);
					DBController.getInstance(activity).insertTenderDetail(subNo, jsonObjectTenderDetail, tSrNo);					
					
				} catch (Exception e1) {
					e1.printStackTrace();
					Log.e("RumTag", "ERROR in TenderDetailFragment... while inserting single tender into database");
				}	
				
				// A client version mismatch wins over the other cases: a dialog that cannot be
				// cancelled sends the user to login. Otherwise a live flag of "1" with update flag
				// "0" and a message offers the store page, and a live flag of "1" with only a
				// message shows a plain alert.
				if (!TextUtils.isEmpty(isClientVersionMisMatch) && isClientVersionMisMatch.equalsIgnoreCase("1")) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage((""+isMessage))
							.setCancelable(false)
							.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {

											Validation.sendLogin(activity);
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
					
				} else if (isLive.equalsIgnoreCase("1") && isVersion!=null && isVersion.equalsIgnoreCase("0") && isMessage!=null && isMessage.length()>0) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(isMessage)
							.setCancelable(false)
							.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {

											// If no app can open the store intent, the exception
											// is swallowed and the dialog simply closes.
											try {
												activity.startActivity(new Intent(	Intent.ACTION_VIEW,	Uri.parse("market://details?id=com.PriviRel.PriviRel")));
											} catch (Exception e) { }
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}else if(isLive.equalsIgnoreCase("1") && isMessage!=null && isMessage.length()>0){
					AlertMessage.setAlert(activity, isMessage);
				}
			} catch (JSONException e) {				
				e.printStackTrace();
			}
			}
			cpg.Dismiss();
		}
		
	}
	
	/**
	 * Fire-and-forget like or unlike post whose response is ignored. The parameter order is
	 * subscriber number, serial number, token, action, user status, which differs from
	 * getTenderDetail.
	 */
	private class WebLike extends AsyncTask<String, Void, Void>{
		
		@Override
		protected Void doInBackground(String... params) {
			
			JSONObject jsonObject =  new JSONObject();
				try {
					jsonObject.put("subno", params[0]);
					jsonObject.put("srno", params[1]);
					jsonObject.put("appuserid", params[2]);
					jsonObject.put("action", params[3]);
					jsonObject.put("userstatus", params[4]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	       
		    if (networkUtility != null) {
		    	String service="TenderDetailService.svc/LikeTender";
		    	networkUtility.postHttp(service, jsonObject.toString());
		    }				
			return null;
		}
		
	}
	
	/**
	 * Marks the tender as having a corrigendum through setCorrigendum, but only when
	 * listTenderCorrigendum is present and yields at least one bean; a missing wrapper or array
	 * skips it.
	 */
	private void setTenderDetailFromResult(String result,String tSrNO) throws JSONException{
					
				JSONObject jsonObject = new JSONObject(result).optJSONObject("GetTenderDetailWithVersionResult");
				
				/*Update corrigendumDetail table*/
				JSONArray listCorrigendumJsonArray = jsonObject.optJSONArray("listTenderCorrigendum");
				if (listCorrigendumJsonArray != null	&& listCorrigendumJsonArray.length() > 0) {

						List<TenderDetailBean> tenderDetailList = corrigendumExtract(listCorrigendumJsonArray);
						if (tenderDetailList != null && tenderDetailList.size() > 0) {

						DBController dbController = DBController.getInstance(activity.getApplicationContext());
						dbController.setCorrigendum(activity,tSrNO);
						}
					}
				
		
	}

	/**
	 * Builds one bean per array element with view type 1. Missing fields become empty strings
	 * through optString, and null or empty input gives an empty list.
	 */
	private List<TenderDetailBean> corrigendumExtract( JSONArray listTenderCorrigendum) {

		List<TenderDetailBean> list = new ArrayList<TenderDetailBean>();
		if (listTenderCorrigendum != null && listTenderCorrigendum.length() > 0) {
			for (int i = 0; i < listTenderCorrigendum.length(); i++)
			{

				JSONObject jsonObjectCorrigendum = listTenderCorrigendum.optJSONObject(i);
				TenderDetailBean tenderdetailbean = new TenderDetailBean();

				tenderdetailbean.setCorrigendumDetail(jsonObjectCorrigendum.optString("CorrigendumDetail"));
				tenderdetailbean.setCorrigendumDoc(jsonObjectCorrigendum.optString("CorrigendumDoc"));
				tenderdetailbean.setCorrigendumDocName(jsonObjectCorrigendum.optString("CorrigendumDocName"));
				tenderdetailbean.setCorrigendumId(jsonObjectCorrigendum.optString("CorrigendumId"));
				tenderdetailbean.setCorrigendumPublishedOn(jsonObjectCorrigendum.optString("CorrigendumPublishedOn"));
				tenderdetailbean.setCorrigendumScnimg(jsonObjectCorrigendum.optString("CorrigendumScnimg"));
				tenderdetailbean.setCorrigendumScnimgName(jsonObjectCorrigendum.optString("CorrigendumScnimgName"));
				tenderdetailbean.setIsCorrigendumDoc(jsonObjectCorrigendum.optString("IsShowdocCorri"));
				tenderdetailbean.setCorrigendumDocMessage(jsonObjectCorrigendum.optString("CorriDocMessage"));
				tenderdetailbean.setViewType(1);
				list.add(tenderdetailbean);
			}
		}
		return list;
	}
}
