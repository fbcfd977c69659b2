/*
 * Binds a list of TenderBean records to list rows, filling company, value, brief, closing date,
 * location and TID text, and showing or hiding icons based on flags whose value is "1". When
 * search text is set, matches in the company name, brief and location are coloured. Tapping a row
 * opens the tender detail pager when the device is online and the stored preferences allow it. A
 * long press starts a support action mode for multi-selection, with state kept in each bean's
 * selected flag and shared by getView, the callback and the selection helpers. Likes are written
 * to the local DBHotOperation store and, when online with a token, posted by a background task;
 * likes and group shares both refresh the host's tab counts.
 */
package com.PriviRel.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.PriviRel.TTDatabase.DBHotOperation;
import com.PriviRel.PriviRel.HomeActivity;
import com.PriviRel.PriviRel.R;
import com.PriviRel.PriviRel.TenderDetailViewPager;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.AskExpertAlert;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.TextShareInSocialMedia;
import com.PriviRel.other.Validation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter positions are indices into TenderList, and getView reads and writes those beans in
 * place, so the selected, viewed and favourite flags survive row recycling and redraws.
 */
public class HotTenderListAdapter extends BaseAdapter{
	/**
	 * Used for inflation, preferences and starting screens; it is cast to ActionBarActivity on
	 * long press and to HomeActivity for tab counts and group sharing, with no type check before
	 * either cast.
	 */
	private Activity activity;
	/**
	 * Holds the caller's list by reference, so outside changes show on the next redraw.
	 */
	private List<TenderBean> TenderList=new LinkedList<TenderBean>();
	private LayoutInflater inflater=null;
	/**
	 * subNo is read only in the constructor, while the click handlers re-read it from preferences
	 * when they fire.
	 */
	private String subNo,userStatus;
	private NetworkUtility networkUtility;
	/**
	 * Null or empty means no highlighting; otherwise the matching text is coloured
	 * case-insensitively.
	 */
	private String searchText;
	/**
	 * Non-null only while multi-selection is active; onDestroyActionMode sets it back to null,
	 * which returns taps to normal navigation.
	 */
	private ActionMode mMode;
	/**
	 * Reassigned on every getView call; long press starts the mode with whichever instance is
	 * current, and each instance works on the same adapter fields.
	 */
	private ActionMode.Callback mCallback;
	/**
	 * Set in onCreateActionMode, so addRemoveMenuItem can only run after an action mode has been
	 * created.
	 */
	private Menu menu1;
	public HotTenderListAdapter(Activity a, List<TenderBean> d,String searchText){
		activity = a;
		TenderList=d;
		networkUtility=new NetworkUtility();
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.searchText=searchText;
		subNo=GetPreferences.getPreferences(activity,"subNo");
		userStatus=GetPreferences.getPreferences(activity, Constants.IS_USERSTATUS);
	}

	/**
	 * Swaps in a new list and search text for reuse of this adapter, but it does not re-read subNo
	 * or call notifyDataSetChanged itself.
	 */
	public void addTenderList(Activity a, List<TenderBean> d,String searchText){
		activity = a;
		TenderList=d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.searchText=searchText;
		userStatus=GetPreferences.getPreferences(activity, Constants.IS_USERSTATUS);
	}



	public int getCount() {
		return TenderList.size();
	}
	/**
	 * Returns the position as an Integer rather than the bean; code that needs the data reads
	 * TenderList directly.
	 */
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Every visible property is set on both branches of each check, because a recycled convertView
	 * still shows the values from the row it held before.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(R.layout.hot_tender_list_row, null);

		final	RelativeLayout rl_selection=(RelativeLayout)vi.findViewById(R.id.rl_selection);
		final TextView compName=(TextView)vi.findViewById(R.id.companyName);
		TextView tValue=(TextView)vi.findViewById(R.id.tenderValue);
		TextView tBrief=(TextView)vi.findViewById(R.id.tenderBrief);
		TextView state=(TextView)vi.findViewById(R.id.state);
		TextView no=(TextView)vi.findViewById(R.id.no);
		final ImageButton tenderDetail=(ImageButton)vi.findViewById(R.id.btnTenderDetail);
		ImageButton share=(ImageButton)vi.findViewById(R.id.share);
		final ImageButton like=(ImageButton)vi.findViewById(R.id.like);
		final TenderBean bean = TenderList.get(position);
		ImageButton askExpert=(ImageButton)vi.findViewById(R.id.askExpert); 
		ImageButton corrigendum=(ImageButton)vi.findViewById(R.id.corrigendum);
		ImageButton pq=(ImageButton)vi.findViewById(R.id.pq);
		ImageButton document=(ImageButton)vi.findViewById(R.id.document);
		ImageView new_tag=(ImageView)vi.findViewById(R.id.new_tag);
		ImageButton sharegroup =(ImageButton)vi.findViewById(R.id.shareGroup);
		// Numbering is 1-based, so position 0 shows "1.".
		no.setText((position+1)+".");
		
		// Runs on every bind while no subscriber number was stored when the adapter was built.
		if(subNo==null){
			Validation.sendLogin(activity);
		}
		
		// Only the exact string "1" shows an icon; null, empty or any other value uses GONE so the
		// icon takes no space.
		if (!TextUtils.isEmpty(bean.getIsCorrigendum()) && bean.getIsCorrigendum().equals("1")) {
			corrigendum.setVisibility(View.VISIBLE);
		} else {
			corrigendum.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(bean.getIsDocument()) && bean.getIsDocument().equals("1")) {
			document.setVisibility(View.VISIBLE);
		} else {
			document.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(bean.getIsPq()) && bean.getIsPq().equals("1")) {
			pq.setVisibility(View.VISIBLE);
		} else {
			pq.setVisibility(View.GONE);
		}
		// Clears the text first so a recycled row keeps no old name, then appends either plain
		// text or the highlighted span.
		compName.setText(Html.fromHtml(""));
		if(TextUtils.isEmpty(searchText)){
			compName.append(bean.getcompanyName());
		}else{
			compName.append(highlight(searchText,bean.getcompanyName()));
		}
		// Reset first because of recycling. A row is marked new when its update date contains
		// today's date in yyyy-MM-dd form, formatted with the English locale.
		new_tag.setVisibility(View.GONE);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
		Date today = Calendar.getInstance().getTime();
		String reportDate = df.format(today);
		// The update date must be non-null; contains() also matches when a time part follows the
		// date.
		if (bean.getupdatedate().contains(reportDate)){
			new_tag.setVisibility(View.VISIBLE);
		}

		if ((bean.getIsView()!=null)&&( bean.getIsView().equals("1"))){
			tenderDetail.setImageResource(R.drawable.viewed);
		}
		else {
			tenderDetail.setImageResource(R.drawable.view);
		}
		// A value of "0" or "0.0000" shows a referral message, and a value containing "N.A."
		// leaves the field blank. Otherwise the currency is followed by the value in orange with
		// "(approx.)" removed, so "1500 (approx.)" shows as "1500 ".
		if(bean.getTenderValue().equalsIgnoreCase("0.0000")||bean.getTenderValue().equalsIgnoreCase("0")){
			// highlightCurrency only colours asterisks, and this message has none, so it is shown
			// as plain text.
			tValue.setText(highlightCurrency("For tender value refer document"));
		} else{
			if(bean.getTenderValue().contains("N.A.")){
				tValue.setText(Html.fromHtml(""));
			}else{
				tValue.setText(highlightCurrency(bean.getCurrency()));
				tValue.append(Html.fromHtml("&nbsp; <font color='#ee9b17'>"+bean.getTenderValue().replace("(approx.)","")+"</font>  "));
			}
		}
		if(TextUtils.isEmpty(searchText)){
			// With a search, the HTML is first reduced to plain text so highlight indices match
			// the visible characters; that path drops any markup styling.
			tBrief.setText(Html.fromHtml(bean.getTenderBrief()));
		}else{
			tBrief.setText(highlight(searchText,Html.fromHtml(bean.getTenderBrief()).toString()));
		}
		// Always appended, even when the value is blank, so the closing date sits two lines below
		// the value.
		tValue.append("\n\n");

		if(!bean.getClosingDate().contains("N.A.")){
			SimpleDateFormat sd1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			SimpleDateFormat sd = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
			try {
				// parse reads a yyyy-MM-dd prefix and ignores any trailing text, and the result is
				// shown as day, three-letter English month and year. Text that cannot be parsed
				// falls back to the raw value in the catch block.
				String abc = sd.format(sd1.parse(bean.getClosingDate()));
				tValue.append(Html.fromHtml("Closing date : <font color='#dd5858'>"+abc+ "</font>"));
			} catch (ParseException e) {
				e.printStackTrace();
				tValue.append(Html.fromHtml("Closing date : <font color='#dd5858'>"+bean.getClosingDate()+ "</font>"));

			}
		}

		state.setText(Html.fromHtml(""));
		// Status 2 shows city / state, and adds country outside India. Other statuses (or none,
		// once logged out) show only the state for India, or only the country elsewhere.
		if("2".equals(userStatus)){
			if(bean.getCountry().equalsIgnoreCase("india")){
				String city=bean.getCity()+" ";
				state.append((Html.fromHtml("<i>"+city+"</i>")));

				String strstate=bean.getState()+" ";
				state.append(Html.fromHtml(" / <i>"+strstate+"</i>"));
			}else{
				String city=bean.getCity()+" ";
				state.append((Html.fromHtml("<i>"+city+"</i>")));

				String strstate=bean.getState()+" ";
				state.append((Html.fromHtml(" / <i>"+strstate+"</i>")));

				String strcountry=bean.getCountry()+" ";

				state.append((Html.fromHtml(" / <i>"+strcountry+"</i>")));
			}
		}else{
			if(bean.getCountry().equalsIgnoreCase("india")){
				String strstate=bean.getState()+" ";
				state.append(Html.fromHtml("<i>"+strstate+"</i>"));
			}else{
				String strcountry=bean.getCountry()+" ";
				state.append(Html.fromHtml("<i>"+strcountry+"</i>"));
			}
		}
		// Highlighting uses the plain text of the location, which drops the italics, and runs
		// before the TID is appended so the TID is never highlighted.
		if(!TextUtils.isEmpty(searchText)){
			String stateText =state.getText().toString();
			state.setText(highlight(searchText,stateText));
		}
		// &#160; entities are non-breaking spaces, so the separator and TID stay on the same line.
		state.append(Html.fromHtml("&#160;&#160;|&#160;<font color='#808080'>TID :"+bean.getTcno()+ "</font>"));

		// Both branches make the same call: the background is redrawn from the bean's stored flag,
		// and the same value is written back to the bean.
		if(TenderList.get(position).isSelected()==true){

			setCellSelected(rl_selection, TenderList.get(position).isSelected(), position);
		}else{
			setCellSelected(rl_selection, TenderList.get(position).isSelected(), position);
		}
		// Preferences are re-read at click time. Navigation needs a connection, a subscriber
		// number and IS_FORM equal to "1". The bean and icon are marked viewed before the pager
		// starts, and the row position and search text are passed as extras.
		tenderDetail.setOnClickListener(new View.OnClickListener() {
			@Override	public void onClick(View v) {
				String subNo=GetPreferences.getPreferences(activity, "subNo");
				String isForm=GetPreferences.getPreferences(activity, Constants.IS_FORM);
				if(ConnectionStatus.isOnline(activity)){
					if(subNo!=null && isForm!=null && isForm.equalsIgnoreCase("1")){
						tenderDetail.setImageResource(R.drawable.viewed);
						Intent intent=new Intent(activity, TenderDetailViewPager.class);
						intent.putExtra("isHot", "1");
						intent.putExtra("type", "Hot");
						intent.putExtra("searchText", searchText);
						intent.putExtra("position",position );
						bean.setIsView("1");
						activity.startActivity(intent);
					}else{
						Validation.sendLogin(activity);

					}

				}else{
					AlertMessage.setAlert(activity, "Internet is not available");
				}
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TextShareInSocialMedia().shareTender(activity,bean);
			}
		});

		// The tag stores the button's current action: "like" means the tender is not a favourite,
		// and "unlike" means it is.
		if ((bean.getIsFav()!=null)&&( bean.getIsFav().equals("1"))) {
			like.setImageResource(R.drawable.unlike);
			like.setTag("unlike");
		} else {
			like.setImageResource(R.drawable.like);
			like.setTag("like");
		}
		like.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The tag is read at click time, so it reflects any toggles made since the row was
				// bound.
				String tag=like.getTag().toString();
				String token=GetPreferences.getPreferences(activity, Constants.TOKEN);

				if(tag.equalsIgnoreCase("like")){
					String tsrno=bean.gettSrno();
					// A null serial number makes the click do nothing. The server post needs a
					// connection and a token, but the local database is updated either way, so an
					// offline like is stored locally only.
					if(tsrno != null){
						if(subNo!=null && bean.gettSrno()!=null && ConnectionStatus.isOnline(activity) && token != null){
							new WebLike().execute(subNo,bean.gettSrno(),token,"like");
						}
						DBHotOperation dbOperation=new DBHotOperation();
						boolean flag=dbOperation.enableLike(activity.getApplicationContext(),subNo,tsrno);
						// The icon, tag and bean flip only when the local write succeeds; a server
						// request already sent is not undone on failure.
						if(!flag){
							Toast.makeText(activity,"Tender not like, please try again.",Toast.LENGTH_LONG).show();
						}else {
							setTabCount();
							like.setImageResource(R.drawable.unlike);
							like.setTag("unlike");
							bean.setIsFav("1");
						}
					} 
				}else{
					// Mirror of the like branch, using disableLike and setting the favourite flag
					// to "0".
					String tsrno=bean.gettSrno();
					if (tsrno != null) {
						if (subNo!=null && bean.gettSrno()!=null && ConnectionStatus.isOnline(activity) && token != null){
							new WebLike().execute(subNo,bean.gettSrno(),token,"unlike");
						}

						DBHotOperation dbOperation = new DBHotOperation();
						boolean flag = dbOperation.disableLike(activity.getApplicationContext(), subNo, tsrno);
						if (!flag) {
							Toast.makeText(activity, "Tender not like, please try again.", Toast.LENGTH_LONG).show();
						} else {
							like.setImageResource(R.drawable.like);
							like.setTag("like");
							bean.setIsFav("0");
							setTabCount();
						}
					}
				}

			}
		});
		sharegroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareSingleHotTenderToGroup(bean);
			}
		});
		askExpert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AskExpertAlert  askExpertAlert=new AskExpertAlert(activity);
				askExpertAlert.showAlert(bean.gettSrno(),bean.getTcno());
			}
		});
		// Same gating and navigation as the detail button, shown only for rows flagged with a
		// corrigendum.
		corrigendum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String subNo=GetPreferences.getPreferences(activity, "subNo");
				String isForm=GetPreferences.getPreferences(activity, Constants.IS_FORM);
				if(ConnectionStatus.isOnline(activity)){
					if(subNo!=null && isForm!=null && isForm.equalsIgnoreCase("1")){
						tenderDetail.setImageResource(R.drawable.viewed);
						Intent intent=new Intent(activity, TenderDetailViewPager.class);
						intent.putExtra("isHot", "1");
						intent.putExtra("type", "Hot");
						intent.putExtra("searchText", searchText);
						intent.putExtra("position",position );
						bean.setIsView("1");
						activity.startActivity(intent);
					}else{
						Validation.sendLogin(activity);
					}
				}else{
					AlertMessage.setAlert(activity, "Internet is not available");
				}
			}
		});

		// Same gating and navigation as the detail button, for rows flagged "1" in getIsPq.
		pq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String subNo=GetPreferences.getPreferences(activity, "subNo");
				String isForm=GetPreferences.getPreferences(activity, Constants.IS_FORM);
				if(ConnectionStatus.isOnline(activity)){
					if(subNo!=null && isForm!=null && isForm.equalsIgnoreCase("1")){
						tenderDetail.setImageResource(R.drawable.viewed);
						Intent intent=new Intent(activity, TenderDetailViewPager.class);
						intent.putExtra("isHot", "1");
						intent.putExtra("type", "Hot");
						intent.putExtra("searchText", searchText);
						intent.putExtra("position",position );
						bean.setIsView("1");
						activity.startActivity(intent);
					}else{
						Validation.sendLogin(activity);

					}
				}else{
					AlertMessage.setAlert(activity, "Internet is not available");
				}
			}
		});
		// Same gating and navigation as the detail button, for rows flagged with a document.
		document.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String subNo=GetPreferences.getPreferences(activity, "subNo");
				String isForm=GetPreferences.getPreferences(activity, Constants.IS_FORM);
				if(ConnectionStatus.isOnline(activity)){
					if(subNo!=null && isForm!=null && isForm.equalsIgnoreCase("1")){
						tenderDetail.setImageResource(R.drawable.viewed);
						Intent intent=new Intent(activity, TenderDetailViewPager.class);
						intent.putExtra("isHot", "1");
						intent.putExtra("type", "Hot");
						intent.putExtra("searchText", searchText);
						intent.putExtra("position",position );
						bean.setIsView("1");
						activity.startActivity(intent);
					}else{
						Validation.sendLogin(activity);
					}
				}else{
					AlertMessage.setAlert(activity, "Internet is not available");
				}
			}
		});
		mCallback = new ActionMode.Callback() {
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false tells the action mode that the menu was not changed here.
				notifyDataSetChanged();
				return false;
			}
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Clears mMode so taps navigate again, clears every bean's selected flag, and
				// redraws all rows to remove highlights.
				mMode=null;
				setAllTEndresUnseleted();
				notifyDataSetChanged();
			}
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Kept so checkUncheckedView can show or hide the single-share item as the
				// selection count changes.
				menu1=menu;
				mode.setTitle("");
				MenuInflater inflater=activity.getMenuInflater();
				inflater.inflate(R.menu.hot_tender_options, menu); return true;
			}
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
					// The share item is visible only when exactly one row is selected, so this
					// shares that single bean.
					case R.id.tender_share: {
						TextShareInSocialMedia textShareInSocialMedia=new TextShareInSocialMedia();
						textShareInSocialMedia.shareTender(activity, getOnlyOneSelectedCell());
					}
					break;
					case R.id.tender_group_share: {
						// One selection goes through the single-tender group path. Two or more
						// need a stored mobile number that is neither empty nor "0", plus a
						// connection, before the list is passed to the host.
						if(getSelectedTendersSize()==1){
                            shareSingleHotTenderToGroup(getOnlyOneSelectedCell());
                        }
						else{
                            String mobileNo = GetPreferences.getPreferences(activity.getApplicationContext(),"mobileNo");
                            if(TextUtils.isEmpty(mobileNo)||mobileNo.equalsIgnoreCase("0")){
                                Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.mobile_verify_notverify),Toast.LENGTH_LONG).show();
                            }else {
                                HomeActivity homeActivity = (HomeActivity) activity;
							    if (homeActivity != null) {
								if (ConnectionStatus.isOnline(activity.getApplicationContext())){
								    homeActivity.shareMultipleTender(getSelectedTenders());
								}else{
									Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.NO_INTERNET),Toast.LENGTH_LONG).show();

								}
							   }
						 }
						}

						// Ends the mode, which runs onDestroyActionMode and clears all selections.
						mode.finish();
					}
					break;
				} return false; } }; vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// While selection mode is active, a tap toggles this row instead of opening the
				// detail screen.
				if(mMode!=null){
					checkUncheckedView(rl_selection,bean,position);
				}else{
					String subNo=GetPreferences.getPreferences(activity, "subNo");
					String isForm=GetPreferences.getPreferences(activity, Constants.IS_FORM);
					if(ConnectionStatus.isOnline(activity)){

						if(subNo!=null && isForm!=null && isForm.equalsIgnoreCase("1")){
							tenderDetail.setImageResource(R.drawable.viewed);
							Intent intent=new Intent(activity, TenderDetailViewPager.class);
							intent.putExtra("isHot", "1");
							intent.putExtra("type", "Hot");
							intent.putExtra("searchText", searchText);
							intent.putExtra("position",position );
							bean.setIsView("1");
							activity.startActivity(intent);
						}else{
							Validation.sendLogin(activity);
						}

					}else{
						AlertMessage.setAlert(activity, "Internet is not available");
					}
				}

			}
		});
		vi.setOnLongClickListener(new View.OnLongClickListener() { 
			@Override
			public boolean onLongClick(View arg0) {
				// Returning false leaves the event unconsumed, so during selection mode the
				// ordinary click handler toggles the row on release.
				if (mMode!=null) {
					return false;
				}else{
					// The mode is started before the toggle, so mMode is already non-null when
					// checkUncheckedView sets its title.
					mMode=((ActionBarActivity)activity).startSupportActionMode(mCallback); 
					checkUncheckedView(rl_selection,bean,position);
					return true;
				}
			} });

		return vi;
	}

	private void shareSingleHotTenderToGroup(final TenderBean bean) {
		// Tab counts are refreshed whatever isInsertTender returns; the host is asked to share a
		// one-item list only when it returns true.
		DBHotOperation  dbOperation=new DBHotOperation();
		boolean flag=dbOperation.isInsertTender(activity,subNo,bean.gettSrno());
		setTabCount();
		if(flag){
			HomeActivity homeActivity=(HomeActivity)activity;
			if(homeActivity!=null){
				ArrayList<TenderBean> tenderBeanArrayList=new ArrayList<TenderBean>();
				tenderBeanArrayList.add(bean);
				homeActivity.shareMultipleTender(tenderBeanArrayList);
			}
		}
	}

	private void checkUncheckedView(View relativeLayout, TenderBean tenderBean, int position) {
		// Toggles the bean's flag and background. Deselecting the last row finishes the mode, and
		// the later isAnyCellSelected check then skips updating the finished mode. With three rows
		// selected the title reads "3- Tender(s) selected", and the single-share item stays
		// hidden.
		if(TenderList.get(position).isSelected()==false){
			setCellSelected(relativeLayout, true, position);
		}else{
			setCellSelected(relativeLayout, false, position);
			if(isAnyCellSelected()==false){
				mMode.finish();
			}
		} notifyDataSetChanged();
		if(isAnyCellSelected()==true){
			mMode.setTitle(getSelectedTendersSize()+"- Tender(s) selected");
			if(getSelectedTendersSize()==1){
				addRemoveMenuItem(R.id.tender_share,true);
			}else{
				addRemoveMenuItem(R.id.tender_share,false);
			} }
	}
	public void setFinishMultiSelection(){
		// Lets the host end multi-selection; it does nothing when no mode is active.
		if(mMode!=null){
			mMode.finish();
		}
	}
	public void setTabCount(){
		// Both branches make the same call, so the host recounts tabs whether or not a search is
		// active.
		HomeActivity homeActivity=(HomeActivity)activity;
		if(homeActivity!=null){
			if(TextUtils.isEmpty(searchText)){
				homeActivity.setTabCount();
			}else{
				homeActivity.setTabCount();
			}
		}
	}
	@SuppressLint("NewApi")
	private void setdrwable(Drawable drawableBackground, View viewC){
		// setBackground exists from API 16; older devices use the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			viewC.setBackground(drawableBackground);
		} else{
			viewC.setBackgroundDrawable(drawableBackground);
		} }

	public CharSequence highlightCurrency(String string)
	{

		// Colours each "*" red. For "INR*", one span covers index 3 to 4. Lowercasing "*" leaves
		// it unchanged, so only the input string changes case.
		CharSequence charDate=string;
		String lcString = string.toLowerCase(Locale.ENGLISH);
		String lcPattern = "*".toLowerCase(Locale.ENGLISH);

		int matchStart = lcString.indexOf(lcPattern);
		if (matchStart >= 0) {
			Spannable s = new SpannableString(string);
			while(matchStart >= 0) {
				// Keep the span inside the original string's bounds
				int spanStart = Math.min(matchStart, string.length());
				int matchStop =
						Math.min(matchStart + lcPattern.length(), string.length());
				s.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), spanStart, matchStop,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				matchStart = lcString.indexOf(lcPattern, matchStop);
			}
			charDate=s;
		}
		return charDate;

	}
	public CharSequence highlight(String pattern, String string)
	{
		// Case-insensitive search that colours every non-overlapping match. For the pattern "road"
		// in "Main Road Works", the match at 5 colours 5 to 9, and the search resumes at 9 and
		// finds nothing more. getView calls this only with non-empty search text.
		CharSequence charDate=string;

		String lcString = string.toLowerCase(Locale.ENGLISH);
		String lcPattern = pattern.toLowerCase(Locale.ENGLISH);

		int matchStart = lcString.indexOf(lcPattern);
		if (matchStart >= 0) {
			Spannable s = new SpannableString(string);
			while(matchStart >= 0) {
				// Keep the span inside the original string's bounds
				int spanStart = Math.min(matchStart, string.length());
				int matchStop =
						Math.min(matchStart + pattern.length(), string.length());
				s.setSpan(new ForegroundColorSpan(Color.parseColor("#ffbb47")), spanStart, matchStop,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				matchStart = lcString.indexOf(lcPattern, matchStop);
			}
			charDate=s;
		}
		return charDate;

	} public void addRemoveMenuItem(int menuItemId,boolean isAddRemove){
		// Sets the item's visibility from the flag; it needs menu1, so it is valid only while an
		// action mode menu exists.
		MenuItem item2 = menu1.findItem(menuItemId);
		if(isAddRemove==true){
			item2.setVisible(isAddRemove);}else{
			item2.setVisible(isAddRemove);
		} }private boolean isAnyCellSelected(){
		// Stops at the first selected bean; an empty list gives false.
		boolean isTenderSelected=false;
		for (int i = 0; i < TenderList.size(); i++) {
			if(TenderList.get(i).isSelected()==true){
				isTenderSelected=true;
				break;
			} }return isTenderSelected; }
	/**
	 * Counts every selected bean in one pass over the list.
	 */
	private int getSelectedTendersSize(){
		int selectedTenders=0;
		for (int i = 0; i < TenderList.size(); i++) {
			if(TenderList.get(i).isSelected()==true){
				selectedTenders++;
			}
		}return selectedTenders; } 
	/**
	 * Returns the first selected bean in list order, or null when none is selected.
	 */
	private TenderBean getOnlyOneSelectedCell(){
		TenderBean selectedBean=null;
		for (int i = 0; i < TenderList.size(); i++) {
			if(TenderList.get(i).isSelected()==true){
				selectedBean=TenderList.get(i);
				break; } } return selectedBean; } 
	/**
	 * Builds a new list of selected beans in list order; changing it does not affect TenderList.
	 */
	private ArrayList<TenderBean> getSelectedTenders(){
		ArrayList<TenderBean> arrayListSelectedTendres=new ArrayList<TenderBean>();
		for (int i = 0; i < TenderList.size(); i++) { if(TenderList.get(i).isSelected()==true){
			arrayListSelectedTendres.add(TenderList.get(i)); } } return arrayListSelectedTendres; }
	/**
	 * Clears only the flags; the caller must call notifyDataSetChanged to redraw the rows.
	 */
	private void setAllTEndresUnseleted(){
		for (int i = 0; i < TenderList.size(); i++) {
			TenderList.get(i).setSelected(false); } }
	/**
	 * A new drawable is built on each call. Selected rows get a colour with alpha 0x40 and are
	 * brought to front; unselected rows get alpha 00, which is fully transparent. The bean's flag
	 * is then updated, so view and data stay in step.
	 */
	private void setCellSelected(View  view, boolean isSelected,int position){
		if(isSelected==true){
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setShape(GradientDrawable.RECTANGLE); gradientDrawable.setCornerRadius(2); gradientDrawable.setColor(Color.parseColor("#40333333"));
			setdrwable(gradientDrawable,  view); view.bringToFront();
		}else {
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setCornerRadius(2);
			gradientDrawable.setColor(Color.parseColor("#00f7f7f7"));
			setdrwable(gradientDrawable, view);}
		TenderList.get(position).setSelected(isSelected); 
	}
	/**
	 * Params are, in order, subscriber number, tender serial, token and action. The token is sent
	 * as "appuserid", and the user status is read from preferences when the request runs. The
	 * response is not used.
	 */
	private class WebLike extends AsyncTask<String, Void, Void>
	{
		
		@Override
		protected Void doInBackground(String... params) {
			JSONObject jsonObject=new JSONObject();
			
			try {
				jsonObject.put("subno",params[0]);
				jsonObject.put("srno",params[1]);
				jsonObject.put("appuserid",params[2]);
				jsonObject.put("action",params[3]);
				jsonObject.put("userstatus", GetPreferences.getPreferences(activity.getApplicationContext(), Constants.IS_USERSTATUS));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (networkUtility != null) {
				networkUtility.postHttp("TenderDetailService.svc/LikeTender", jsonObject.toString());
			}
			return null;
		}
		
	}
	
}
