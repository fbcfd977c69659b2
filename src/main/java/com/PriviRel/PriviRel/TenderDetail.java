/*
 * Shows the full detail of one tender and lets the user act on it. The caller's intent extras name
 * the tender and its source (plain, hot or group-shared). getTenderDetailList posts them to the
 * detail service, and getTenderDetail turns the reply into list rows. When the reply says the
 * tender is not live, it shows a subscription notice with contacts instead. Like, delete and share
 * actions update whichever local store matches isHot and type, and the scanned image is downloaded
 * to external storage and handed to a viewer app. Fields filled from the intent and the reply are
 * shared by the click handlers and the background tasks, so those actions depend on a reply having
 * been parsed first.
 */
package com.PriviRel.PriviRel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Adapter.ExpireSubAdapter;
import com.PriviRel.Adapter.TenderDetailAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.TTDatabase.DBHotOperation;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.beans.TenderDetailBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.AskExpertAlert;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.DeviceInfo;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.GroupTenderShareAlert;
import com.PriviRel.other.MemoryStatus;
import com.PriviRel.other.Validation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for all of its buttons. onClick switches on view ids,
 * so each new button must be registered in onCreate and given a case there.
 */
public class TenderDetail extends ActionBarActivity implements View.OnClickListener{

	/**
	 * listView holds the detail rows; listView2 is whichever contact list was bound last, either
	 * the expired-subscription layout's list or the one in customDialog's dialog.
	 */
	private ListView listView,listView2;
	private View footerView;
	private NetworkUtility networkUtility;
	private String strSrNo;
	private ImageButton like,share,delete,calendarNote;
	private ImageView shareGroup,askExpert;
	/**
	 * Set while getTenderDetail parses a live reply and read later by the click handlers. They
	 * stay null until such a reply has arrived.
	 */
	private String strTenderDetail,strDoc,strTenderNo,strScanImage,strContact,strProduct,strLocation,strclosingDate,strTcNo,strcompanyName;
	/**
	 * Copied from the intent extras on every load. isDocAvailable, DocMessage and imageMessage
	 * come from the reply and gate the image download.
	 */
	private String TID = null,isView=null,isHot,groupId,type,isLike,strdownloadtype,tenderBrief,isDocAvailable=null,DocMessage=null,imageMessage=null;
	private ProgressBar progressBar;
	private Button downloadDoc,downloadScan;
	/**
	 * Raw reply of the contact service, cached by getContactDetail so that later notices reuse it
	 * instead of posting again.
	 */
	private String dynamicContact=null;
	/**
	 * Binds the views and hides both download buttons until a reply shows a document or image
	 * path. The footer must be added before listView gets an adapter in getTenderDetail. The first
	 * load then runs from the launching intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tender_list_detail);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		networkUtility = new NetworkUtility();
		listView = (ListView) findViewById(R.id.list_detail);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		footerView = (View) inflater.inflate(R.layout.tenderdetail_footer, null, false);
		listView.addFooterView(footerView);
		
		like = (ImageButton)findViewById(R.id.like_detail);
		share = (ImageButton)findViewById(R.id.share_detail);
		delete = (ImageButton)findViewById(R.id.delete_detail);
		calendarNote = (ImageButton)findViewById(R.id.calenderNote);
		shareGroup = (ImageView)findViewById(R.id.share_group_detail);
		askExpert = (ImageView)findViewById(R.id.askExpert);	
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		downloadDoc = (Button)findViewById(R.id.document);
		// Only getTenderDetail makes this button visible again, and only when documentpath holds a
		// real value.
		downloadDoc.setVisibility(View.GONE);
		downloadDoc.setText(" View document ");
		downloadScan = (Button)findViewById(R.id.scannedImage);
		downloadScan.setVisibility(View.GONE);
		downloadScan.setText(" View image ");
		
		like.setOnClickListener(this);
		share.setOnClickListener(this);
		delete.setOnClickListener(this);
		calendarNote.setOnClickListener(this);
		shareGroup.setOnClickListener(this);
		askExpert.setOnClickListener(this);
		downloadDoc.setOnClickListener(this);
		downloadScan.setOnClickListener(this);
		
		Intent intent = getIntent();
		getTenderDetailList(intent);
	}
	
	/**
	 * A reused activity instance receives new extras here and reloads with them. This is why
	 * getTenderDetailList reads every extra again rather than caching them from onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getTenderDetailList(intent); 
	}
	
	/**
	 * The action bar's up arrow just finishes this screen. Every other item goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b;
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; close this screen
			finish();
			b = true;
			break;
		default:
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}
	

	

	/**
	 * get tender detail list  
	 */
	private void getTenderDetailList(Intent intent) {
		// Each call overwrites all extra-backed fields, so a missing extra becomes null rather
		// than keeping the previous tender's value.
		strSrNo = intent.getStringExtra("tSrno");
		isView = intent.getStringExtra("isView");
		TID =  intent.getStringExtra("TID");
		isHot = intent.getStringExtra("isHot");
		type = intent.getStringExtra("type");
		groupId = intent.getStringExtra("groupId");
		isLike = intent.getStringExtra("isLike");
		tenderBrief = intent.getStringExtra("brief");
		// Hot tenders hide the delete button, whose handler has no hot-store branch.
		if(!TextUtils.isEmpty(isHot) && isHot.equalsIgnoreCase("1")){
			delete.setVisibility(View.INVISIBLE);
		}
		String subNo = GetPreferences.getPreferences(getApplicationContext(), "subNo");
		String userStatus = GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);
		String token = GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN);
		// The network is checked before the stored credentials. Offline replaces the whole layout
		// with the error screen, so later findViewById calls for detail views no longer find them.
		if(ConnectionStatus.isOnline(getApplicationContext())){
			if(subNo != null && TID != null && userStatus != null && token != null){
				
				// The tag, not the image, is what onClick reads to choose like or unlike. Both
				// must be kept in step.
				if(isLike != null && isLike.equals("1")){
					like.setImageResource(R.drawable.unlike);
					like.setTag("unlike");
				}else{
					like.setImageResource(R.drawable.like);
					like.setTag("like");
				}
				// Argument order must match doInBackground's indexes: serial number, subscriber
				// number, token, user status.
				new getTenderDetail().execute(strSrNo,subNo,token,userStatus);
			}else{
				Toast.makeText(getApplicationContext(), Constants.APP_UPDATE_LOGOUT, Toast.LENGTH_LONG).show();
				Validation.sendLogin(this);
			}
		}else{
			Toast.makeText(getApplicationContext(), "Internet is not available", Toast.LENGTH_LONG).show();
			setContentView(R.layout.activity_error);
			TextView textView = (TextView)findViewById(R.id.header_name);
			textView.setText("Internet is not available");
		}
		
	}
	
	
	/**
	 * Fetches the detail JSON in the background and, on the UI thread, fills the list and applies
	 * the status flags that come with it.
	 */
	private class getTenderDetail extends AsyncTask<String, Void, String>{
		/**
		 * Kept from the parameters so that onPostExecute can mark the tender as viewed without
		 * re-reading the fields.
		 */
		String tSrNo= null,subNo=null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			String obj = null;
			tSrNo = params[0];
			subNo = params[1];
			JSONObject object = new JSONObject();
			try {
				object.put("srno", params[0]);
				object.put("subno", params[1]);
				// The stored token is sent as appuserid. Both the like service and this one use
				// that key for it.
				object.put("appuserid", params[2]);
				object.put("userstatus", params[3]);
				object.put("appversion", DeviceInfo.getVersion(getApplicationContext()));
				// type is read from the activity field at send time, so a later intent could
				// change it mid-request.
				object.put("tendertype", type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A cancelled task skips the post and returns null, which onPostExecute treats like a
			// network failure.
			if(!isCancelled())
			obj =  networkUtility.postHttp("TenderDetailService.svc/GetTenderDetail", object.toString());
			return obj;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				try {
					// The list is built first. A JSONException there is only logged, and the
					// status block below still parses the same reply.
					getTenderDetail(result,tSrNo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					JSONObject jsonObjectStatus = null;
					String isLive = null,isMessage=null,isVersion=null,isViewedTender=null;
					jsonObjectStatus = new JSONObject(result);
					jsonObjectStatus = jsonObjectStatus.optJSONObject("GetTenderDetailWithVersionResult");
					isLive = jsonObjectStatus.optString("IsLive");
					isMessage = jsonObjectStatus.optString("VersionMessage");
					isVersion = jsonObjectStatus.optString("IsUpdateVersion");
					isViewedTender = jsonObjectStatus.optString("IsViewedTender");
					// The first match wins. For example, IsLive "1", IsUpdateVersion "0" and a
					// non-empty VersionMessage give a dialog that cannot be cancelled and opens
					// the store. IsLive "1" with a message only gives a plain alert. Otherwise a
					// live tender is marked viewed in its store.
					if(isLive.equalsIgnoreCase("1") && isVersion != null && isVersion.equalsIgnoreCase("0") && isMessage != null && isMessage.length()>0){
						AlertDialog.Builder builder = new AlertDialog.Builder(TenderDetail.this);
						builder.setMessage(isMessage)
						       .setCancelable(false)
						       .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   try {
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.PriviRel.PriviRel")));
										} catch (Exception e) {
										}
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
					}else
						if(isLive.equalsIgnoreCase("1") && isMessage != null && isMessage.length()>0){
							AlertMessage.setAlert(TenderDetail.this, isMessage);
						}else
						if(isLive.equalsIgnoreCase("1") && !TextUtils.isEmpty(isHot) && isHot.equalsIgnoreCase("0")){
							// Marking happens only when the caller passed no isView extra, and
							// only when the server reports IsViewedTender "1".
							if(tSrNo != null && TextUtils.isEmpty(isView)){
								if(type!=null && !type.equalsIgnoreCase("ShareTender") && !TextUtils.isEmpty(isViewedTender) && isViewedTender.equals("1")){
									DBController controller = DBController.getInstance(getApplicationContext());
									if(!controller.enableViewed(subNo,tSrNo)){
										Toast.makeText(getApplicationContext(), "Tender will not see in View Tender list, please View again.", Toast.LENGTH_LONG).show();
									}
								}else
									if(type!=null &&  type.equalsIgnoreCase("ShareTender") && !TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(isViewedTender) && isViewedTender.equals("1")){
										DBGroupOperation controller = new DBGroupOperation();
										if(!controller.enableViewed(getApplicationContext(),strSrNo,groupId)){
											Toast.makeText(getApplicationContext(), "Tender will not see in View Tender list, please View again.", Toast.LENGTH_LONG).show();
										}
									}
							}
						}else
							if(isLive.equalsIgnoreCase("1") && !TextUtils.isEmpty(isHot) && isHot.equalsIgnoreCase("1") && !TextUtils.isEmpty(isViewedTender) && isViewedTender.equals("1")){
								if(tSrNo != null){
									DBHotOperation controller = new DBHotOperation();
									if(!controller.enableViewed(getApplicationContext(), subNo, strSrNo)){
										Toast.makeText(getApplicationContext(), "Tender will not see in View Tender list, please View again.", Toast.LENGTH_LONG).show();
									}
								}
							}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}else{
				// A null result comes from a failed post or a cancelled task. Either one ends on
				// the error layout.
				Toast.makeText(getApplicationContext(), "Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
				setContentView(R.layout.activity_error);
				TextView textView = (TextView)findViewById(R.id.header_name);
				textView.setText("Network Error or Server Busy, try after sometime");
			}
			
	
			try {
				progressBar.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
		
	}
	/**
	 * Builds the adapter rows from the reply. Corrigendum rows (view type 1) come first in server
	 * order, and the main detail row (view type 0) is appended last. A reply that is not live
	 * switches to the subscription notice instead. Credit is stored whenever it is present, live
	 * or not.
	 */
	private void getTenderDetail(String string,String tsrno) throws JSONException{
		List<TenderDetailBean> tenderCorrigendum = new ArrayList<TenderDetailBean>();
		TextView textView;
		JSONObject jsonObject = new JSONObject(string);
		jsonObject = jsonObject.optJSONObject("GetTenderDetailWithVersionResult");
		String isLive = jsonObject.optString("IsLive");
		String credit = jsonObject.optString("Credit");
		JSONArray corrigendumArray = jsonObject.optJSONArray("listTenderCorrigendum");
		
		// The heading changes only when at least one corrigendum row was extracted.
		if(corrigendumArray != null && corrigendumArray.length()>0){
			tenderCorrigendum = corrigendumExtract(corrigendumArray);
			if(tenderCorrigendum != null && tenderCorrigendum.size()>0){
				textView = (TextView)findViewById(R.id.textView1);
				textView.setText("Tender Detail with Corrigendum");
			}
		}
		if(!TextUtils.isEmpty(credit))
			GetPreferences.writePreferences(getApplicationContext(), "credit", credit);
		if(isLive.equalsIgnoreCase("1")){
			JSONArray jsonArray;
			jsonArray = jsonObject.optJSONArray("ListTenderDetail");
			// Only the first element of ListTenderDetail is used. An empty object falls through to
			// the error layout below.
			jsonObject = jsonArray.getJSONObject(0);
			
			if(jsonObject.length()>0){
				
				TenderDetailBean bean = new TenderDetailBean();
				bean.setViewType(0);
				
				strTenderNo = jsonObject.optString("TenderNo");
				// The server sends "N.A.", the text "null" or "0" as placeholders. Any of them
				// leaves the bean field unset, so the adapter can omit that row.
				if(!TextUtils.isEmpty(strTenderNo) && !strTenderNo.equalsIgnoreCase("N.A.") && !strTenderNo.equals("null") && !strTenderNo.equals("0")){
					bean.setTenderNo(strTenderNo);
				}
				String subscribMessage = jsonObject.optString("ShowlinkMessage");
				if(!TextUtils.isEmpty(subscribMessage) && !subscribMessage.equalsIgnoreCase("N.A.") && !subscribMessage.equals("null")){
					bean.setSubscrbMessage(subscribMessage);
				}
				String isShowLink = jsonObject.optString("IsShowlink");
				if(!TextUtils.isEmpty(isShowLink) && !isShowLink.equalsIgnoreCase("N.A.") && !isShowLink.equals("null")){
					bean.setIsShowLink(isShowLink);
				}
				strcompanyName = jsonObject.optString("CompanyName");
				if(!TextUtils.isEmpty(strcompanyName) && !strcompanyName.equalsIgnoreCase("N.A.") && !strcompanyName.equals("null")){
					bean.setCompanyName(strcompanyName);
				}
				
				String preQualification = jsonObject.optString("PreQualification");
				if(!TextUtils.isEmpty(preQualification) && !preQualification.equalsIgnoreCase("N.A.") && !preQualification.equalsIgnoreCase("null")){
					bean.setPreQualification(preQualification);
				}
				strTenderDetail = jsonObject.optString("ProductDetails");
				if(!TextUtils.isEmpty(strTenderDetail) && !strTenderDetail.equalsIgnoreCase("N.A.") && !strTenderDetail.equals("null")){
					bean.setProductDetails(strTenderDetail);
				}
				strclosingDate = jsonObject.optString("closingDate");
				if(!TextUtils.isEmpty(strclosingDate) && !strclosingDate.equalsIgnoreCase("N.A.") && !strclosingDate.equals("null")){
					bean.setClosingDate(strclosingDate);
				}
				// Country is always followed by two " / " parts. For example, Country "India",
				// State "N.A." and City "Pune" give "India / Not Classified / Pune".
				strLocation = jsonObject.optString("Country");
				if(!TextUtils.isEmpty(jsonObject.optString("State")) && 
						!jsonObject.optString("State").equalsIgnoreCase("Not Classified") && !jsonObject.optString("State").equalsIgnoreCase("N.A.")
						&& !jsonObject.optString("State").equalsIgnoreCase("null")){
						strLocation = strLocation+ " / "+jsonObject.optString("State");
				}else
					strLocation = strLocation+ " / "+"Not Classified";
				if(!TextUtils.isEmpty(jsonObject.optString("City")) && 
						!jsonObject.optString("City").equalsIgnoreCase("Not Classified") && !jsonObject.optString("City").equalsIgnoreCase("N.A.")
						&& !jsonObject.optString("City").equalsIgnoreCase("null")){
						strLocation = strLocation+ " / "+jsonObject.optString("City");
				}else
					strLocation = strLocation+ " / "+"Not Classified";
				if(!TextUtils.isEmpty(strLocation) && !strLocation.equals("null") && !strLocation.equalsIgnoreCase("null null") && !strLocation.equalsIgnoreCase("N.A."))
					bean.setLocation(strLocation);
				strContact = jsonObject.optString("TenderMiscellaneous");
				// Html.fromHtml strips the markup so that the bean holds plain text.
				if(!TextUtils.isEmpty(strContact) && !strContact.equals("null") && !strContact.equalsIgnoreCase("N.A."))
					bean.setTenderMiscellaneous(Html.fromHtml(strContact).toString());
				
				strProduct = jsonObject.optString("productname");
				if(!TextUtils.isEmpty(strProduct) && !strProduct.equals("null") && !strProduct.equals("N.A."))
					bean.setProductname(strProduct);
				strTcNo = jsonObject.optString("TcNo");
				if(!TextUtils.isEmpty(strTcNo) && !strTcNo.equalsIgnoreCase("N.A.") && !strTcNo.equalsIgnoreCase("null") && !strTcNo.equals("0")){
					bean.setTcNo(strTcNo);
				}
				// Only the button's visibility depends on this. The click handler later checks
				// that strDoc is non-null, not that it holds a real path.
				strDoc = jsonObject.optString("documentpath");
				if(!TextUtils.isEmpty(strDoc) && !strDoc.equalsIgnoreCase("N.A.") && !strDoc.equalsIgnoreCase("null")){
					downloadDoc.setVisibility(View.VISIBLE);
				}
				strScanImage = jsonObject.optString("ScnedImg");
				if(!TextUtils.isEmpty(strScanImage) && !strScanImage.equals("N.A.") && !strScanImage.equals("null")){
					downloadScan.setVisibility(View.VISIBLE);
				}
				// Cached for the scanned-image click. IsDocAvailable "1" allows the download, and
				// otherwise the dialog shows ScanImgMessage.
				isDocAvailable = jsonObject.optString("IsDocAvailable");
				DocMessage = jsonObject.optString("DocMessage");
				imageMessage = jsonObject.optString("ScanImgMessage");
				tenderCorrigendum.add(bean);
				// tenderBrief comes from the intent, not the reply, and is converted from HTML
				// before the adapter gets it.
				TenderDetailAdapter adapter = new TenderDetailAdapter(this, getApplicationContext(), strTcNo, tsrno,Html.fromHtml(tenderBrief).toString() ,tenderCorrigendum);
				listView.setAdapter(adapter);
				
			}else{
				Toast.makeText(getApplicationContext(), "Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
				setContentView(R.layout.activity_error);
				TextView textView2 = (TextView)findViewById(R.id.header_name);
				textView2.setText("Network Error or Server Busy, try after sometime");
			}
		}
		else{
			// Tender not live: the layout is replaced by the subscription notice. Contacts come
			// from the cached reply if one exists, otherwise from getContactDetail with flag "1".
			setContentView(R.layout.expire_subscription);
			TextView textView2 = (TextView)findViewById(R.id.notice);
			String isUserStatus = GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);
			// User status "1" or "4" replaces the layout's default notice with the
			// buy-or-subscribe text.
			if(isUserStatus !=null && (isUserStatus.equalsIgnoreCase("1") || isUserStatus.equalsIgnoreCase("4")) ){
				textView2.setText("You can't view this tender for free. Please get in touch with us to buy this tender or to subscribe our annual service so that you can view all tenders of your choice.");
			}
			listView2 = (ListView)findViewById(R.id.listView);
			List<Object []> data = new ArrayList<Object []>();
			if(!TextUtils.isEmpty(dynamicContact)){
				data = contactExtract(dynamicContact);
				ExpireSubAdapter subAdapter = new ExpireSubAdapter(this, data);
				listView2.setAdapter(subAdapter);
			}else{
				String subNo = GetPreferences.getPreferences(getApplicationContext(), "subNo");
				new getContactDetail().execute(subNo,"1");
			}
		}
	}
	

	/**
	 * Converts the contact-service reply into rows of {label, value, kind}, where kind "1" is an
	 * email and "0" is a phone number. A missing result object, a parse failure or an empty list
	 * all yield the fixed fallback list.
	 */
	private List<Object []> contactExtract(String data) {
		List<Object []> arrayList = new ArrayList<Object[]>();
		try {
			JSONObject object = new JSONObject(data);
			JSONArray jsonArray = object.optJSONArray("DomainContactusResult");
			object = jsonArray != null ? jsonArray.optJSONObject(0) : null;
			if(object == null){
				return getHardContact();
			}
			String email = object.optString("Emailid");
			if(!TextUtils.isEmpty(email)){
				// The email row uses the address both as its label and as its value.
				Object [] objects = {email,email,"1"};
				arrayList.add(objects);
			}
			jsonArray = object.optJSONArray("ListDomainContactusBrief");
			if(jsonArray != null && jsonArray.length()>0){
				for(int i= 0;i<jsonArray.length();i++){
					object = jsonArray.optJSONObject(i);
					// The phone label puts name and number on two lines. The value is the number
					// alone.
					Object[] object2 = {object.optString("Name")+"\n"+object.optString("MobileNo"),object.optString("MobileNo"),"0"};
					arrayList.add(object2);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			arrayList = getHardContact();
		}
		if (arrayList == null || arrayList.isEmpty()) {
			arrayList = getHardContact();
		}
		return arrayList;
	}

	/**
	 * Fixed fallback of one email row and three phone rows, in the same {label, value, kind} shape
	 * that contactExtract returns.
	 */
	private List<Object []> getHardContact(){
		List<Object []> arrayList = new ArrayList<Object[]>();
		Object [] objects = {"support@example.com","support@example.com","1"};
		arrayList.add(objects);
		objects = new Object[]{"Contact One \n+910000000001","+910000000001","0"};
		arrayList.add(objects);
		objects = new Object[]{"Contact Two \n+910000000002","+910000000002","0"};
		arrayList.add(objects);
		objects = new Object[]{"Contact Three\n+910000000003","+910000000003","0"};
		arrayList.add(objects);
		return arrayList;
	}
	/**
	 * Creates one view-type-1 bean per array element in array order. Each field is copied as
	 * optString returns it, so missing keys become empty strings.
	 */
	private List<TenderDetailBean> corrigendumExtract(JSONArray array){
		List<TenderDetailBean> detailBeans = new ArrayList<TenderDetailBean>();
		JSONObject jsonObject;
		if(array != null && array.length()>0){
			for(int i =0;i<array.length();i++){
				jsonObject = array.optJSONObject(i);
				TenderDetailBean bean = new TenderDetailBean();
				bean.setCorrigendumDetail(jsonObject.optString("CorrigendumDetail"));
				bean.setCorrigendumDoc(jsonObject.optString("CorrigendumDoc"));
				bean.setCorrigendumDocName(jsonObject.optString("CorrigendumDocName"));
				bean.setCorrigendumId(jsonObject.optString("CorrigendumId"));
				bean.setCorrigendumPublishedOn(jsonObject.optString("CorrigendumPublishedOn"));
				bean.setCorrigendumScnimg(jsonObject.optString("CorrigendumScnimg"));
				bean.setCorrigendumScnimgName(jsonObject.optString("CorrigendumScnimgName"));
				bean.setIsCorrigendumDoc(jsonObject.optString("IsShowdocCorri"));
				bean.setCorrigendumDocMessage(jsonObject.optString("CorriDocMessage"));
				bean.setViewType(1);
				detailBeans.add(bean);
			}
		}
		return detailBeans;
	}

	/**
	 * Dispatches on the clicked view's id. Most branches pick a local store by isHot and type:
	 * "ShareTender" means the group store, and other types mean the subscriber store.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.like_detail:
			
			String subNo = GetPreferences.getPreferences(getApplicationContext(), "subNo");
			String token = GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN);
			String userstatus = GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);
			// The tag was set in getTenderDetailList and is flipped only when the local store
			// update succeeds.
			String getTag = like.getTag().toString();
			if(getTag.equalsIgnoreCase("like")){
				if(strSrNo != null ){
					// The server call is fire-and-forget and independent of the local result. When
					// offline, only the local store changes.
					if(subNo != null && strSrNo != null && ConnectionStatus.isOnline(this) && token != null){
						new WebLike().execute(subNo,strSrNo,token,"like",userstatus);
					}
					if(!TextUtils.isEmpty(isHot) && isHot.equalsIgnoreCase("0")){
						if(type != null && !type.equalsIgnoreCase("ShareTender")){
							DBController controller = DBController.getInstance(getApplicationContext());
							if(controller.enableLike(subNo,strSrNo)){
								like.setImageResource(R.drawable.unlike);
								like.setTag("unlike");
							}else{
								Toast.makeText(this, "Tender not like, please try again."	, Toast.LENGTH_LONG).show();
							}
						}else
						if(type != null && type.equalsIgnoreCase("ShareTender")){
							if(!TextUtils.isEmpty(groupId)){
								DBGroupOperation controller = new DBGroupOperation();
								if(controller.enableDisableLike(getApplicationContext(),strSrNo,groupId,"1")){
									like.setImageResource(R.drawable.unlike);
									like.setTag("unlike");
								}else{
									Toast.makeText(this, "Tender not like, please try again."	, Toast.LENGTH_LONG).show();
								}
							}	
						}
					}
					else
						if(!TextUtils.isEmpty(isHot) && isHot.equalsIgnoreCase("1")){
							DBHotOperation operation = new DBHotOperation();
							if(operation.enableLike(getApplicationContext(), subNo, strSrNo)){
								like.setImageResource(R.drawable.unlike);
								like.setTag("unlike");
							}else{
								Toast.makeText(this, "Tender not like, please try again."	, Toast.LENGTH_LONG).show();
							}
						}
				}
			}else{
				// Unlike mirrors like, passing "0" to the group store and calling disableLike on
				// the subscriber store.
				if(strSrNo != null ){
					if(subNo != null && strSrNo != null && ConnectionStatus.isOnline(this) && token != null){
						new WebLike().execute(subNo,strSrNo,token,"unlike",userstatus);
					}
					if(type != null && !type.equalsIgnoreCase("ShareTender")){
						DBController controller = DBController.getInstance(getApplicationContext());
						if(controller.disableLike(subNo,strSrNo)){
							like.setImageResource(R.drawable.like);
							like.setTag("like");
						}else{
							Toast.makeText(this, "Tender not like, please try again."	, Toast.LENGTH_LONG).show();
						}
					}else
					if(type != null && type.equalsIgnoreCase("ShareTender")){
						if(!TextUtils.isEmpty(groupId)){
							DBGroupOperation controller = new DBGroupOperation();
							if(controller.enableDisableLike(getApplicationContext(),strSrNo,groupId,"0")){
								like.setImageResource(R.drawable.like);
								like.setTag("like");
							}else{
								Toast.makeText(this, "Tender not like, please try again."	, Toast.LENGTH_LONG).show();
							}
						}	
					}
				}
			}
			break;
		case R.id.share_detail:
			
			// Sharing needs exactly one local row for this serial number. No row or several rows
			// do nothing.
			String subNo1 = GetPreferences.getPreferences(getApplicationContext(), "subNo");
			if(subNo1 != null && TID != null){
				List<TenderBean> tenderShare=null;
				if(type != null && !type.equalsIgnoreCase("ShareTender")){
					DBController controller = DBController.getInstance(getApplicationContext());
					tenderShare = controller.getTenderShare(subNo1,strSrNo,getApplicationContext());
				}else if(type != null && type.equalsIgnoreCase("ShareTender")){
					DBGroupOperation controller = new DBGroupOperation();
					tenderShare = controller.getTenderShare(strSrNo,getApplicationContext());
				}
				if(tenderShare != null && tenderShare.size() == 1){
					
					String shareEmail = null;
					shareEmail = GetPreferences.getPreferences(this, Constants.CATEGORY_EMAIL);
					String shareMessage =null;
					// A tender value of "N.A." drops the currency and value from the message. Both
					// variants then append the same app promotion and tender link.
					if(!tenderShare.get(0).getTenderValue().equalsIgnoreCase("N.A.")){
						 shareMessage = tenderShare.get(0).getDeptName()+" has published tender of "+tenderShare.get(0).getCurrency()+" "
						+ tenderShare.get(0).getTenderValue()+ " for "+ Html.fromHtml(tenderShare.get(0).getTenderBrief()) + " in "
							+ tenderShare.get(0).getCity() +"/" +tenderShare.get(0).getState()+"/"+tenderShare.get(0).getCountry()+"\n"+"Get all tenders of your choice on your Smartphone. Download PriviRel mobile app & view FREE tenders today.\n"
							+ "Android user "+"http://link.example/android"+" ,\niOS user "+"http://link.example/ios"+" ,\nWindows user "+"http://link.example/windows"+" ";
						// A stored category email adds a login hint with the tender's TcNo.
						if(shareEmail != null){
							shareMessage = shareMessage+"Login with "+shareEmail+", password as privirel(lowercase) and search for Tender ID "+tenderShare.get(0).getTcno();
						}
						shareMessage = shareMessage+"\n For more info, visit m.portal.example/tender/"+tenderShare.get(0).getTcno();
					}else{
						shareMessage = tenderShare.get(0).getDeptName()+" has published tender for "+ Html.fromHtml((tenderShare.get(0).getTenderBrief()))+" in "+tenderShare.get(0).getCity() +"/" +tenderShare.get(0).getState()+"/"+tenderShare.get(0).getCountry()+"\n"
								+ "Get all tenders of your choice on your Smartphone. Download PriviRel mobile app & view FREE tenders today.\n"
								+ "Android user "+"http://link.example/android" +" ,\niOS user "+"http://link.example/ios"+" ,\nWindows user "+"http://link.example/windows"+" ";
						if(shareEmail != null){
							shareMessage = shareMessage+"Login with "+shareEmail+", password as privirel(lowercase) and search for Tender ID "+tenderShare.get(0).getTcno();
						}
						shareMessage = shareMessage+"\n For more info, visit m.portal.example/tender/"+tenderShare.get(0).getTcno();
					}
					String shareSubject = "PriviRel";
					//------------- share intent start---------------
					Intent sharingIntent = new Intent();
					sharingIntent.setAction(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
					sharingIntent.putExtra(Intent.EXTRA_TEXT,shareMessage);
					// The chooser lets the user pick any app that accepts plain-text sends.
					startActivity(Intent.createChooser(sharingIntent, "Share using"));
				}
			}
			break;
		case R.id.delete_detail:
			
			// Final so that the dialog's click listener can capture it.
			final String subNo21 = GetPreferences.getPreferences(getApplicationContext(), "subNo");
			AlertDialog.Builder deleteAlert = new AlertDialog.Builder(this);
			deleteAlert.setMessage("Are you sure you want to delete tender ?");
			// The labels are crossed: the positive button says "No" and only dismisses, while the
			// negative button says "Yes" and deletes.
			deleteAlert.setPositiveButton("No", null);
			deleteAlert.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(subNo21 != null && strSrNo != null && type != null && !type.equalsIgnoreCase("ShareTender")){
						
						DBController controller = DBController.getInstance(getApplicationContext());
						if(controller.deleteTender(subNo21,strSrNo)){
							// After a successful delete, CLEAR_TOP returns to an existing
							// HomeActivity and drops this screen from the stack.
							Intent intent = new Intent(TenderDetail.this,HomeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);			
						}else{
							Toast.makeText(getApplicationContext(), "Tender has been not delete, try again", Toast.LENGTH_LONG).show();
						}
					}else if(type != null && type.equalsIgnoreCase("ShareTender")){
						if(!TextUtils.isEmpty(groupId)){
							DBGroupOperation controller = new DBGroupOperation();
							if(controller.deleteTender(getApplicationContext(),strSrNo,groupId)){
								Intent intent = new Intent(TenderDetail.this,HomeActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);			
							}else{
								Toast.makeText(getApplicationContext(), "Tender has been not delete, try again", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			});
			deleteAlert.create().show();
			
			
			
			break;
		case R.id.calenderNote:
			
			// Opens the calendar editor with an event that starts now and ends at the tender's
			// closing date.
			String subNo2 = GetPreferences.getPreferences(getApplicationContext(), "subNo");
			if(subNo2 != null && TID != null){
				List<TenderBean> tenderShare=null;
				if(type != null && !type.equalsIgnoreCase("ShareTender")){
					
					DBController controller = DBController.getInstance(getApplicationContext());
					tenderShare = controller.getTenderShare(subNo2,strSrNo,getApplicationContext());
				}else if(type != null && type.equalsIgnoreCase("ShareTender")){
					DBGroupOperation controller = new DBGroupOperation();
					tenderShare = controller.getTenderShare(strSrNo,getApplicationContext());
				}
				
				
				if(tenderShare != null  && tenderShare.size()==1){
					try {
						
						String str_date = tenderShare.get(0).getClosingDate();
						String country = null;
						// Location parts equal to "N.A." are skipped, and the rest are joined with
						// "/". For example, Country "India", State "N.A." and City "Pune" give
						// "India/Pune".
						if(tenderShare.get(0).getCountry() != null && !tenderShare.get(0).getCountry().equalsIgnoreCase("N.A.")){
							country = tenderShare.get(0).getCountry();
						}
						if(tenderShare.get(0).getState() != null && !tenderShare.get(0).getState().equalsIgnoreCase("N.A.")){
							if(country != null)
							country = country+"/"+tenderShare.get(0).getState();
							else
								country = tenderShare.get(0).getState();
						}
						if(tenderShare.get(0).getCity() != null && !tenderShare.get(0).getCity().equalsIgnoreCase("N.A.")){
							if(country != null)
							country = country+"/"+tenderShare.get(0).getCity();
							else
								country = tenderShare.get(0).getCity();
						}
						DateFormat formatter ; 
			            Date date; 
			            formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
			            // The closing date must be yyyy-MM-dd. It parses to midnight local time,
			            // and a parse failure is swallowed by the catch below, so nothing opens.
			            date = (Date)formatter.parse(str_date); 
			            Calendar cal=Calendar.getInstance();  //Get the Calendar instance 
			            Intent intent = new Intent(Intent.ACTION_EDIT); 
			            intent.setType("vnd.android.cursor.item/event"); 
			            intent.putExtra("beginTime", cal.getTimeInMillis()); 
			            cal.setTime(date);  // the event ends on the closing date
			            intent.putExtra("endTime",  cal.getTimeInMillis()); 
			            intent.putExtra("allDay", false); 
			            intent.putExtra("title", tenderShare.get(0).getcompanyName()+ " tender ends on "); 
			            intent.putExtra("eventLocation", country);
			            intent.putExtra("description", Html.fromHtml(tenderShare.get(0).getTenderBrief()).toString());
			            intent.putExtra("customAppUri", "com.PriviRel.PriviRel");
			            startActivity(intent); 
					} catch (Exception e) {
					}
				}
			}
			break;
		case R.id.share_group_detail:
			// Group sharing needs to be online and a stored mobile number other than empty or "0".
			if(ConnectionStatus.isOnline(getApplicationContext())){
				String phoneNumber = GetPreferences.getPreferences(getApplicationContext(), "mobileNo");
				if(TextUtils.isEmpty(phoneNumber) || phoneNumber.equalsIgnoreCase("0")){
					Toast.makeText(getApplicationContext(), getString(R.string.mobile_verify_notverify), Toast.LENGTH_LONG).show();
				}else{
					GroupTenderShareAlert shareAlert = new GroupTenderShareAlert(this);
					shareAlert.showGroupSharing(this,strSrNo,TID,isLike,isView,Html.fromHtml(tenderBrief).toString());
				}
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.NO_INTERNET), Toast.LENGTH_LONG).show();
			}
			break;
			
			case R.id.askExpert:
				// Passes the current serial number and the TcNo, which is null if no live reply
				// was parsed.
				AskExpertAlert askAlert = new AskExpertAlert(this);
				askAlert.showAlert(strSrNo,strTcNo);
				break;
				
			case R.id.Title:
				finish();
				break;

			case R.id.title_logo:
				finish();
				break;
				
			// strDoc and strTcNo are set only after a live reply, so before that this click does
			// nothing even when online.
			case R.id.document:
					if(ConnectionStatus.isOnline(getApplicationContext())){
					if(strTcNo != null && strDoc!=null && !TextUtils.isEmpty(TID) && !TextUtils.isEmpty(strSrNo)){
						Intent intent = new Intent(this,TenderDocument.class);
						intent.putExtra("TID", TID);
						intent.putExtra("tsrNo", strSrNo);
						intent.putExtra("brief", Html.fromHtml(tenderBrief).toString());
						startActivity(intent);
					}
					}else{
						Toast.makeText(getApplicationContext(), "Internet is not available", Toast.LENGTH_LONG).show();
					}
					
					break;
			case R.id.scannedImage:
				if(ConnectionStatus.isOnline(getApplicationContext())){
					// The image is downloaded only when the reply marked documents available.
					// Otherwise the reply's ScanImgMessage is shown with the contact list.
					if(!TextUtils.isEmpty(isDocAvailable) && isDocAvailable.equalsIgnoreCase("1")){
						if(strTcNo != null && strScanImage!=null){
							// The file is saved as <TcNo>.gif under PriviRel/<TcNo>/, and
							// DialogShow later rebuilds the same path from these values.
							strdownloadtype =".gif";
							new DocumentDownload().execute(strTcNo,strScanImage,strdownloadtype);
						}
					}else{
						customDialog(imageMessage+" ");
					}
				}else{
					Toast.makeText(getApplicationContext(), "Internet is not available", Toast.LENGTH_LONG).show();
				}
				break;
		default:
			break;
		}

	}
	/**
	 * Reuses the subscription layout inside a dialog, with its title text hidden. listView2 is
	 * repointed at the dialog's list so that getContactDetail fills this list rather than the
	 * activity's.
	 */
	private void customDialog(String docMessages) {
		Dialog dialog = new Dialog(this);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.expire_subscription);
		TextView textView2 = (TextView)dialog.findViewById(R.id.notice);
		TextView textView3 = (TextView)dialog.findViewById(R.id.textView1);
		textView3.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(docMessages)){
			textView2.setText(docMessages);
		}else
		textView2.setText("To download documents, subscribe to our annual service. Please get in touch with us:");
		listView2 = (ListView)dialog.findViewById(R.id.listView);
		// A cached reply is parsed again each time, so the dialog shows no spinner and makes no
		// network call.
		if(dynamicContact != null){
			List<Object []> data = contactExtract(dynamicContact);
			ExpireSubAdapter subAdapter = new ExpireSubAdapter(this, data);
			listView2.setAdapter(subAdapter);
		}else{
			String subNo = GetPreferences.getPreferences(getApplicationContext(), "subNo");
			new getContactDetail().execute(subNo,"0");
		}
		dialog.show();
	}

/**
 * Posts the subscriber number to the contact service, caches the raw reply in dynamicContact and
 * binds the rows to listView2. flag records the caller ("1" for the expired notice, "0" for the
 * dialog), but both paths parse the reply the same way.
 */
private class getContactDetail extends AsyncTask<String, Void, String> {
		
	private String flag = null;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressBar.setVisibility(View.VISIBLE);
	}
	@Override
	protected String doInBackground(String... params) {
		JSONObject object = new JSONObject();
		try {
			object.put("username", params[0]);
			flag = params[1];
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetworkUtility networkUtility = new NetworkUtility();
		return  networkUtility.postHttp("DomainContactUsService.svc/DomainContactus", object.toString());
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		List<Object []> data = new ArrayList<Object[]>();
		if(result != null){
			// Cached only when non-null, so a failed call is retried the next time a notice is
			// shown.
			dynamicContact = result;
			if(flag !=null && flag.equalsIgnoreCase("1")){
				data = contactExtract(result);
			}else{
				data = contactExtract(result);	
			}
		}else
			data = getHardContact();
		ExpireSubAdapter subAdapter = new ExpireSubAdapter(TenderDetail.this, data);
		// Binds to whichever list view was assigned last, which is why customDialog reassigns
		// listView2 before starting this task.
		listView2.setAdapter(subAdapter);
		progressBar.setVisibility(View.GONE);
	}
	
}

	/**
	 * Sends the like or unlike action to the server. The reply is ignored, and the UI relies only
	 * on the local store update done in onClick.
	 */
	private class WebLike extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
				JSONObject object = new JSONObject();
			try {
				object.put("subno",params[0]);
				object.put("srno", params[1]);
				object.put("appuserid", params[2]);
				object.put("action", params[3]);
				object.put("userstatus", params[4]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			networkUtility.postHttp("TenderDetailService.svc/LikeTender",object.toString());
			return null;
		}
		
	}
	/**
	 * Downloads args[1] to external storage as PriviRel/<args[0]>/<args[0]><args[2]>. It
	 * returns "success", "CardNot" when storage is not mounted, "NoMemory" when free space is too
	 * small, or null on any other failure or when offline.
	 */
	private class DocumentDownload  extends AsyncTask<String, Integer, String>
	{
		/**
		 * Horizontal dialog on a 0 to 100 scale. onProgressUpdate feeds it percentages.
		 */
		ProgressDialog progressDialog;

		protected void onPreExecute() {

			super.onPreExecute();

			progressDialog = new ProgressDialog(TenderDetail.this);
			progressDialog.setMessage("Downloading...");
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			
			 try {	
				 progressDialog.show();	
				 	
				 } catch (Exception e) {	
					 e.printStackTrace();	
				}

		}

		@Override
		protected String doInBackground(String... args) {

			int count;
			String result2=null;

			// Storage state and connectivity are captured once, before the connection opens, and
			// are not re-checked during the copy.
			String state = Environment.getExternalStorageState();
			boolean connection =  ConnectionStatus.isOnline(getApplicationContext());
			
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			try {

				final URL u = new URL(args[1]);

				final 	HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(false);
                // Both timeouts are 200000 ms, which is 200 seconds.
                c.setReadTimeout(200000);
				c.setConnectTimeout(200000);
                c.connect();
                File photo=null;
                File dir=null;
                
                // The length in bytes is divided by 1024 by integer division and compared with
                // MemoryStatus's available size. For example, 5,242,880 bytes become 5120.
                final 	long fileLength = c.getContentLength();
				   if (Environment.MEDIA_MOUNTED.equals(state)) {
					  
                // SD Card Mounted
					   if(fileLength/1024 < MemoryStatus.getAvailableExternalMemorySize()){
					   // The PriviRel folder is created before the per-tender folder because mkdir
					   // creates a single level.
					   dir = new File(extStorageDirectory, "PriviRel");
					   	if(!dir.exists()){
					   	  dir.mkdir();
					   	}
					   	// mkdir creates one level only, so the PriviRel parent has to exist
					   	// before the per-tender folder.
					   	dir = new File(extStorageDirectory, "/PriviRel/"+args[0]);
                   if(!dir.exists()){
                	  dir.mkdir(); 
                   }
					   }else{
						   c.disconnect();
						   return "NoMemory";
					   }
                   // The name is the TcNo plus the extension. For example, TcNo "12345" and ".gif"
                   // give PriviRel/12345/12345.gif, which showFile rebuilds from the same parts.
                   photo = new File(dir,args[0]+args[2]);
           			try {
           					photo.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
           		    // When offline at the start, the empty file stays and control falls through to
           		    // return null.
           		    if(connection){
           
				    FileOutputStream fos = null;
				    InputStream in = null;
				    try {
				    fos = new FileOutputStream(new File(dir,args[0]+args[2]));

                in = c.getInputStream();
                final byte[] buffer = new byte[1024];
				  long total = 0;          
                // The file is copied in 1024-byte chunks. The percentage is computed in long, so
                // 512,000 of 1,024,000 bytes gives 50.
                while ((count = in.read(buffer)) != -1) { 
                	total += count;
					publishProgress((int)(100L*total/fileLength));
                    fos.write(buffer, 0, count);
                   
                }
				fos.flush();
				    } finally {
                try {
                if(fos != null) fos.close();
                } finally {
                if(in != null) in.close();
                c.disconnect();
                }
				    }
                return "success";
			}
			}else	{
				result2 ="CardNot";
			}
			}catch (Exception e) {
                e.printStackTrace();
			}
			return result2;
		}

		/**
		 * Runs on the UI thread with each percentage sent by publishProgress.
		 */
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			progressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			// Each status string from doInBackground maps to one outcome. Success offers to open
			// the file named from the same TcNo and extension that the download used.
			if(result =="success"){
				DialogShow(strTcNo+strdownloadtype,strTcNo);	
			}else if(result == "CardNot"){
				Toast.makeText(getApplicationContext(), "Please Insert SD/Memory Card for Downloading Doc", Toast.LENGTH_LONG).show();
			}else if(result == "NoMemory"){
				Toast.makeText(getApplicationContext(), "Memory is not available", Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(TenderDetail.this, "Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Asks before opening. The "Yes" button is the negative one and calls showFile, while "No"
		 * only dismisses.
		 */
		public void DialogShow(final String filename,final String tcno){
			AlertDialog.Builder builder = new AlertDialog.Builder(TenderDetail.this);
			builder.setMessage("Open file");
			builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showFile(filename,tcno);
				}
			});
			builder.setPositiveButton("No", null);
			try {
				builder.create().show();
			} catch (Exception e) {
			}
		}
		/**
		 * Rebuilds the download path and derives the MIME type from its extension. The file is
		 * opened only if it exists, the type is known and at least one activity handles that type.
		 * Otherwise it shows a toast or a prompt to install a viewer.
		 */
		public void showFile(String filename,String tcno){

			try {
				String path = Environment.getExternalStorageDirectory()+"/PriviRel/"+tcno+"/"+filename;
				File file = new File(path);
				// For example, a path ending in ".gif" gives the extension "gif", which the
				// singleton maps to "image/gif".
				String extension = MimeTypeMap.getFileExtensionFromUrl(path);
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				String type = mime.getMimeTypeFromExtension(extension);
				if(!file.exists()){
					Toast.makeText(TenderDetail.this, "file not exits, re-download", Toast.LENGTH_LONG).show();
				}else
					if(type == null){
				               Toast.makeText(TenderDetail.this, "File formate is not supported.", Toast.LENGTH_LONG).show();
				           }else{
					PackageManager pm = getPackageManager();
					Intent testIntent = new Intent(Intent.ACTION_VIEW);
					testIntent.setType(type);
					// The probe intent carries only the type, so this checks whether any app can
					// view that type at all.
					List<?> list = pm.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() > 0 && file.isFile()) {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
				        // A file URI pointing straight at external storage is handed to the
				        // viewer.
				        Uri uri = Uri.fromFile(file);
				        intent.setDataAndType(uri, type);
				        startActivity(intent);
					}else{
						// No viewer was found, so the user is offered the store page. The "Yes"
						// button is again the negative one.
						AlertDialog.Builder buildasale = new AlertDialog.Builder(TenderDetail.this);
						buildasale.setMessage(Constants.NO_APPLICATION_MESSAGE);
						buildasale.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// if user clicks on yes, open the file manager's market page
								if (ConnectionStatus.isOnline(getApplicationContext())) {
									try {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.estrongs.android.pop")));
									} catch (Exception e) {
									}

								} else {
									AlertMessage.setAlert(TenderDetail.this,
											"Internet is not available");
								}
							}
						});
						buildasale.setPositiveButton("No", null);
						buildasale.create().show();

					}
				           }
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
