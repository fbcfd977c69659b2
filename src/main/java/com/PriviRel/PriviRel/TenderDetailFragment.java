/*
 * Shows the full detail of one tender inside the TenderDetailViewPager host. It takes the detail
 * from a local database copy when one exists, and otherwise from the GetTenderDetail web service.
 * onCreateView binds the views and then calls getTenderBundle. getTenderBundle reads the
 * arguments, sets the like button, and either renders the cached row (marking it viewed locally
 * and on the server) or starts getTenderDetail. That task parses the reply through
 * setTenderDetailFromResult, caches the row, and then handles version messages and the viewed and
 * liked flags. onClick handles the action buttons. Fields such as strSrNo, TID, strTcNo, strDoc,
 * strScanImage, isHot and type are written during loading and read later by the click handlers and
 * tasks.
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
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Adapter.ExpireSubAdapter;
import com.PriviRel.Adapter.TenderDetailAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.Payment.CommonPayment;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.TTDatabase.DBHotOperation;
import com.PriviRel.TTDatabase.DbGroupsCommentsOperation;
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
import com.PriviRel.other.MemoryStatus;
import com.PriviRel.other.TextShareInSocialMedia;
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
 * Expects arguments holding a serializable "tenderBean", and optionally "isHot", "type", "groupId"
 * and a boolean "flag". getTenderBundle dereferences the bundle and the bean directly, so both
 * must be present before the view is created.
 */
public class TenderDetailFragment extends Fragment implements View.OnClickListener{
	
    //Layout Object

	private TextView headername;
	/**
	 * Bound in onCreateView, but not written anywhere in this class; customDialog uses its own
	 * local TextView of the same name.
	 */
	private TextView notice;
	private ListView listView;
	private ProgressBar progressBar;
	/**
	 * Starts as the fragment's own list. customDialog repoints it at the dialog's list, so that
	 * getContactDetail.onPostExecute fills whichever list was assigned last.
	 */
	private ListView listView2;
	private ImageButton like,share,delete,calendarNote;
	private ImageView shareGroup,askExpert;
	/**
	 * Tender summary passed in through the arguments. It supplies the serial number, code, brief,
	 * favourite flag and group comment count. Its isFav is updated when a load reports the tender
	 * as liked.
	 */
	private TenderBean bean;
	/**
	 * Tender serial number from the bean. It is the key for every database lookup and every
	 * service call in this class.
	 */
	private String strSrNo;
	/**
	 * TID is the bean's tender code; when it is null, the fragment sends the user to login instead
	 * of loading. dynamicContact caches the raw contact-service reply so later dialogs skip the
	 * fetch. result keeps the last raw detail JSON.
	 */
	private String TID = null,dynamicContact = null,result = null;
	private NetworkUtility networkUtility;
	/**
	 * strDoc and strScanImage come from the loaded detail. strdownloadtype is set just before a
	 * download and read again in DocumentDownload.onPostExecute to rebuild the file name. type
	 * "ShareTender" selects the group tables, and groupId names that group.
	 */
	private String strScanImage,strDoc,strdownloadtype,tenderBrief,type,groupId;
	private TableRow scanned_image_row,document_row;
	private ImageView scannedImage,documentImage;
	private TextView scannedImageLink;
	private View footerView;
	private ImageView comment;
	private RelativeLayout commentLayout;
	private TextView commentCount;
	/**
	 * TcNo from the loaded detail, stored even when it is a sentinel such as "0". It names the
	 * download folder and file, and it gates the document and scanned image clicks.
	 */
	private String strTcNo;
	private String isLike,isView;
	/**
	 * "1" routes like and viewed updates to DBHotOperation and hides delete; "0" routes them to
	 * DBController or the group tables.
	 */
	private String isHot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.activity_tender_detail_fragment, container, false);
        // A single instance shared by the WebLike, EnableViewTenderToWeb and getTenderDetail
        // tasks.
        networkUtility = new NetworkUtility();
        
        headername = (TextView)rootView.findViewById(R.id.header_name);
	    notice = (TextView)rootView.findViewById(R.id.notice);
	    listView = (ListView)rootView.findViewById(R.id.list_detail);
	    LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // The footer is inflated without a parent and attached before any adapter is set during
	    // loading. Older platform versions only accept footers added before setAdapter.
	    footerView = inflater2.inflate(R.layout.tenderdetail_footer, null, false);
	    listView.addFooterView(footerView);
        listView2 = (ListView)rootView.findViewById(R.id.listView);
        like = (ImageButton)rootView.findViewById(R.id.like_detail);
        share = (ImageButton)rootView.findViewById(R.id.share_detail);
	    delete = (ImageButton)rootView.findViewById(R.id.delete_detail);
	    calendarNote = (ImageButton)rootView.findViewById(R.id.calenderNote);
	    shareGroup = (ImageView)rootView.findViewById(R.id.share_group_detail);
	    askExpert = (ImageView)rootView.findViewById(R.id.askExpert);
	    comment = (ImageView)rootView.findViewById(R.id.comment_detail);
	    commentCount = (TextView)rootView.findViewById(R.id.commentCount);
	    commentLayout = (RelativeLayout)rootView.findViewById(R.id.comment_layout);
	    progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
	    document_row = (TableRow)rootView.findViewById(R.id.document_row);
	    documentImage = (ImageView)rootView.findViewById(R.id.document_image);
	    // The document and scanned image rows start hidden. Only the loading code makes them
	    // visible, according to the flags the server sends.
	    document_row.setVisibility(View.GONE);
	    scanned_image_row = (TableRow)rootView.findViewById(R.id.scanned_image_row);
	    scannedImageLink = (TextView)rootView.findViewById(R.id.scanned_image_link);
	    scannedImage = (ImageView)rootView.findViewById(R.id.scanned_image);
	    scanned_image_row.setVisibility(View.GONE);
	    like.setOnClickListener(this);
        share.setOnClickListener(this);
        delete.setOnClickListener(this);
        calendarNote.setOnClickListener(this);
	    shareGroup.setOnClickListener(this);
	    askExpert.setOnClickListener(this);
	    documentImage.setOnClickListener(this);
	    scannedImage.setOnClickListener(this);
	    scannedImageLink.setOnClickListener(this);
	    comment.setOnClickListener(this);
	    // Runs last because it touches the like, delete and comment views bound above, and may
	    // start a load that writes into them.
	    getTenderBundle();
        
        return rootView;
    }
    
    /**
     * Re-renders from the database row keyed by the bean's serial number. When no row is cached,
     * it fetches from the web if online and shows an alert if offline. This overload takes no
     * arguments; the private overload parses a JSON reply.
     */
    public void setTenderDetailFromResult(){
		 TenderDetailBean bean = DBController.getInstance(getActivity()).getTenderDetailFromDB(this.bean.gettSrno());
		 if(bean != null){
			 setTenderAndVisibleInvisibleFromBean(bean);
		 }else{
			 if(ConnectionStatus.isOnline(getActivity().getApplicationContext())){
				 getTenderDetailReloadFromWeb();
			 }else{
				 AlertMessage.setAlert(getActivity(), "Internet is not available");
			 }
		 }
 }
	 
	/**
	 * Fetches the detail again from the web. TID is checked even though it is not sent. A missing
	 * preference or a missing TID leads to a toast and the login screen. When offline, nothing
	 * happens.
	 */
	private void getTenderDetailReloadFromWeb(){
		 String subNo = GetPreferences.getPreferences(getActivity().getApplicationContext(), "subNo");
		 String userStatus = GetPreferences.getPreferences(getActivity().getApplicationContext(), Constants.IS_USERSTATUS);
		 String token = GetPreferences.getPreferences(getActivity().getApplicationContext(), Constants.TOKEN);
		 if(ConnectionStatus.isOnline(getActivity().getApplicationContext())){
			 if(subNo != null && TID != null && userStatus != null && token != null){
				 // The argument order (serial, subNo, token, userStatus) must match the params[0]
				 // to params[3] indices read in getTenderDetail.doInBackground.
				 new getTenderDetail().execute(strSrNo,subNo,token,userStatus);
			 }else{
				 Toast.makeText(getActivity().getApplicationContext(), Constants.APP_UPDATE_LOGOUT, Toast.LENGTH_LONG).show();
				 Validation.sendLogin(getActivity());
			 }
		 }
	 }

    
    /**
     * Copies the arguments into fields and sets the like button. It then loads the detail, either
     * from cache or from the web, and finally shows or hides the group comment controls.
     */
    private void getTenderBundle(){
    	Bundle bundle = getArguments();
	    bean = (TenderBean)bundle.getSerializable("tenderBean");
	    isHot = bundle.getString("isHot");
	    type = bundle.getString("type");
	    groupId = bundle.getString("groupId");
	    boolean flag = bundle.getBoolean("flag");
		 strSrNo = bean.gettSrno();
		 isView = bean.getIsView();
		 TID = this.bean.getTcno();
		 isLike = this.bean.getIsFav();
		 tenderBrief = bean.getTenderBrief();
		 if(!TextUtils.isEmpty(isHot) && isHot.equalsIgnoreCase("1")){
			 // INVISIBLE rather than GONE, so the toolbar keeps its layout while hot tenders
			 // cannot be deleted.
			 delete.setVisibility(View.INVISIBLE);
		 }
		 // The button's tag holds the current state: "unlike" means the tender is liked and the
		 // next tap unlikes it. onClick decides its action from this tag, not from the image.
		 if(isLike != null && isLike.equals("1")){
		   like.setImageResource(R.drawable.unlike);
		   like.setTag("unlike");
		 }else {
			 like.setImageResource(R.drawable.like);
			 like.setTag("like");
		 }

	      String subNo = GetPreferences.getPreferences(getActivity().getApplicationContext(), "subNo");
	      String userStatus = GetPreferences.getPreferences(getActivity().getApplicationContext(), Constants.IS_USERSTATUS);
	      String token = GetPreferences.getPreferences(getActivity().getApplicationContext(), Constants.TOKEN);

		 // Any missing credential, or a missing tender code, stops loading entirely. The user gets
		 // the update/logout toast and is sent to login.
		 if(subNo == null || TID == null || userStatus == null || token == null){
			 Toast.makeText(getActivity().getApplicationContext(), Constants.APP_UPDATE_LOGOUT, Toast.LENGTH_LONG).show();
			 Validation.sendLogin(getActivity());
		 }else{

			 // When flag is false, this method loads nothing and the detail list stays empty.
			 if(flag){
                 // With a cached row, the tender is marked viewed locally and rendered from the
                 // database. The view is then reported to the server if online. The detail itself
                 // is not refreshed from the web on this path.
                 TenderDetailBean bean1 = DBController.getInstance(getActivity()).getTenderDetailFromDB(strSrNo);
                 if(bean1 != null){
                     enableViewed(subNo,strSrNo);
                     // get data from database
                     setTenderAndVisibleInvisibleFromBean(bean1);

                     if(ConnectionStatus.isOnline(getActivity().getApplicationContext())){
                         // set TrackViewedTenders to server
                         new EnableViewTenderToWeb(strSrNo, subNo,token).execute();
                     }

                 }else{
                     // Without a cached row, the detail is fetched from the web. Offline, only an
                     // alert is shown.
                     if(ConnectionStatus.isOnline(getActivity().getApplicationContext())){
                         new getTenderDetail().execute(strSrNo,subNo,token,userStatus);
                     }
                     else{
                         AlertMessage.setAlert(getActivity(), "Internet is not available");
                     }
                 }
			 }
		 }
		 // Comment controls appear only for a tender shared into a group with a non-empty groupId.
		 // The count badge is hidden at zero; a count of 3 shows "3".
		 if(this.type != null && this.type.equalsIgnoreCase("ShareTender") && !TextUtils.isEmpty(groupId)){
			 comment.setVisibility(View.VISIBLE);
			 commentLayout.setVisibility(View.VISIBLE);
			 int commentCountInt = this.bean.getGroupCommentCount();
			 if(commentCountInt != 0){
				 commentCount.setVisibility(View.VISIBLE);
				 commentCount.setText(String.valueOf(commentCountInt));
			 }else{
				 commentCount.setVisibility(View.GONE);
			 }
		 }else{
			comment.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
		 }
    }

    /**
     * Marks the tender viewed in the main tables. On failure the user gets a toast; on success the
     * host is asked to refresh its home screen.
     */
    private void enableViewed(String subNo, String tSrNo){
        if(!DBController.getInstance(getActivity()).enableViewed(subNo, tSrNo)){
            Toast.makeText(getActivity().getApplicationContext(), "Tender will not see in View Tender list, please View again.", Toast.LENGTH_LONG).show();
        }else{
            setTabCount();
            setRefreshHome();
        }
    }
    
    /**
     * Parses the GetTenderDetail reply and renders it. A missing GetTenderDetailWithVersionResult
     * object throws JSONException to the caller. The list handed to the adapter holds the
     * corrigendum beans (view type 1) first, with the main detail bean (view type 0) appended
     * last.
     */
    private void setTenderDetailFromResult(String result,String tsrno) throws JSONException{
    	this.result = result;
    	List<TenderDetailBean> beans = new ArrayList<TenderDetailBean>();
		 JSONObject object = new JSONObject(result);
		 object = object.getJSONObject("GetTenderDetailWithVersionResult");
		 String isLive = object.optString("IsLive");
        JSONArray corrigendumJsonArray =object.optJSONArray("listTenderCorrigendum");
        // The host activity must be a TenderDetailViewPager or this cast fails. A detached
        // fragment yields null, and the null checks below skip the title update.
        TenderDetailViewPager tenderDetailViewPager = (TenderDetailViewPager)getActivity();
        // When at least one corrigendum is parsed, the title changes and the tender is flagged in
        // the database as having a corrigendum. An absent or empty array keeps the plain title.
        if(corrigendumJsonArray != null && corrigendumJsonArray.length()>0) {
            beans = corrigendumExtract(corrigendumJsonArray);
            if(beans != null && beans.size() > 0) {
                if (tenderDetailViewPager != null) {
                    tenderDetailViewPager.setTitle("Tender Detail with Corrigendum");
                }
                DBController dbController = DBController.getInstance(getActivity().getApplicationContext());
                dbController.setCorrigendum(getActivity(), tsrno);
            }
        }else{
            if (tenderDetailViewPager != null) {
                tenderDetailViewPager.setTitle("Tender Detail");
            }
        }
		 // optString returns "" when IsLive is missing, so a missing flag simply skips rendering.
		 // Only a live tender is rendered, and only the first ListTenderDetail entry is used.
		 if(isLive.equalsIgnoreCase("1")){
			 object = object.optJSONArray("ListTenderDetail").getJSONObject(0);
			 if(object.length() > 0){
			  TenderDetailBean bean = new TenderDetailBean();
                bean.setViewType(0);
                // Joins currency and value with one space; Currency "USD" and Tendervalue "1200"
                // give "USD 1200".
                bean.setValue(object.optString("Currency")+" "+object.optString("Tendervalue"));

                String strTenderNo = object.optString("TenderNo");
                // optString turns a JSON null into the text "null", so the server's "null",
                // "N.A.", empty text and "0" all count as absent and leave the bean field unset.
                if(!TextUtils.isEmpty(strTenderNo) && !strTenderNo.equalsIgnoreCase("N.A.") && !strTenderNo.equals("null") && !strTenderNo.equals("0")){
			   	 bean.setTenderNo(strTenderNo);
			  	}
                String subscribMessage = object.optString("ShowlinkMessage");

                if(!TextUtils.isEmpty(subscribMessage) && !subscribMessage.equalsIgnoreCase("N.A.") && !subscribMessage.equals("null")){
                    bean.setSubscrbMessage(subscribMessage);
                }
                String isShowLink = object.optString("IsShowlink");
                if(!TextUtils.isEmpty(isShowLink) && !isShowLink.equalsIgnoreCase("N.A.") && !isShowLink.equals("null")){
			   	 bean.setIsShowLink(isShowLink);
			  	}
			  	
                String strcompanyName = object.optString("CompanyName");
                if(!TextUtils.isEmpty(strcompanyName) && !strcompanyName.equalsIgnoreCase("N.A.") && !strcompanyName.equals("null")){
					 bean.setCompanyName(strcompanyName);
				}
                String pq = object.optString("PreQualification");
                if(!TextUtils.isEmpty(pq) && !pq.equalsIgnoreCase("N.A.") && !pq.equalsIgnoreCase("null")){
                	bean.setPreQualification(pq);
				}
                String strTenderDetail = object.optString("ProductDetails");
	           if(!TextUtils.isEmpty(strTenderDetail) && !strTenderDetail.equalsIgnoreCase("N.A.") && !strTenderDetail.equals("null")){
	        	   bean.setProductDetails(strTenderDetail);
	           }

			 String strclosingDate = object.optString("closingDate");
	           if(!TextUtils.isEmpty(strclosingDate) && !strclosingDate.equalsIgnoreCase("N.A.") && !strclosingDate.equals("null")){
	        	   bean.setClosingDate(strclosingDate);
	           }

			 // The location always has three parts joined by " / ". A State or City that is empty,
			 // "N.A.", "null" or "Not Classified" becomes "Not Classified". For example, Country
			 // "India", an empty State and City "Pune" give "India / Not Classified / Pune".
			 String strLocation =object.optString("Country");
	           if(!TextUtils.isEmpty(object.optString("State")) && !object.optString("State").equalsIgnoreCase("Not Classified") && !object.optString("State").equalsIgnoreCase("N.A.") && !object.optString("State").equalsIgnoreCase("null")){
	        	   strLocation = strLocation+" / "+object.optString("State");
		   	 }else{
		   		strLocation = strLocation+" / "+"Not Classified";
		   	 }
	           if(!TextUtils.isEmpty(object.optString("City")) && !object.optString("City").equalsIgnoreCase("Not Classified") && !object.optString("City").equalsIgnoreCase("N.A.") && !object.optString("City").equalsIgnoreCase("null")){
	        	   strLocation = strLocation+" / "+object.optString("City");
		   	 }else{
		   		strLocation = strLocation+" / "+"Not Classified";
		   	 }
	           if(!TextUtils.isEmpty(strLocation) && !strLocation.equals("null") && !strLocation.equalsIgnoreCase("null null") && !strLocation.equalsIgnoreCase("N.A.")){
		   		   bean.setLocation(strLocation);
	           }

			 String strContact = object.optString("TenderMiscellaneous");
	           if(!TextUtils.isEmpty(strContact) && !strContact.equals("null") && !strContact.equalsIgnoreCase("N.A.")){
	        	   // The miscellaneous contact text arrives as HTML and is stored as plain text.
	        	   bean.setTenderMiscellaneous(Html.fromHtml(strContact).toString());
	           }
	           
	           String strProduct = object.optString("productname");
	           if(!TextUtils.isEmpty(strProduct) && !strProduct.equals("null") && !strProduct.equals("N.A.")){
	        	   bean.setProductname(strProduct);
			   }

	           // The field is assigned before the sentinel check. A "0" therefore still lands in
	           // strTcNo even though the bean's TcNo stays unset.
	           strTcNo = object.optString("TcNo");
	           	if(!TextUtils.isEmpty(strTcNo) && !strTcNo.equalsIgnoreCase("N.A.") && !strTcNo.equalsIgnoreCase("null") && !strTcNo.equals("0")){
			   		 bean.setTcNo(strTcNo);
			  	}

                beans.add(bean);
			  
			  // The adapter is set only while attached and with a known brief, which it receives
			  // as plain text. Otherwise the list keeps no adapter, and only the flags below are
			  // applied.
			  if(this.getActivity() != null && this.getActivity().getApplicationContext() != null && strTcNo != null && tsrno != null && tenderBrief != null && beans != null){
			     TenderDetailAdapter adapter = new TenderDetailAdapter(getActivity(),getActivity().getApplicationContext(),this.strTcNo,tsrno,Html.fromHtml(tenderBrief).toString(),beans);									
			     listView.setAdapter(adapter);
			  }
			  // Only "1" is copied into the bean's favourite flag, so a "0" never clears an
			  // earlier like. getTenderDetail.onPostExecute later reads this flag to set the like
			  // button.
			  isLike = object.optString("IsFavourite");
				if(!TextUtils.isEmpty(isLike) && isLike.equals("1")){
					this.bean.setIsFav(isLike);
				}
			 strDoc = object.optString("documentpath");
			 int showDocument = object.optInt("ShowTenderDoc");
			 strScanImage = object.optString("ScnedImg");
			 String isDocAvailable = object.optString("IsDocAvailable");
			 String userstatus = GetPreferences.getPreferences(getActivity(), Constants.IS_USERSTATUS);
			 
			 	// On this web path the user status is not consulted. ShowTenderDoc 1 reveals the
			 	// document row. A real scanned image path reveals its row, and IsDocAvailable "1"
			 	// then shows the downloadable image instead of the payment link.
			 	if(showDocument == 1){
				 document_row.setVisibility(View.VISIBLE);
			 	}

			 	if(!TextUtils.isEmpty(strScanImage) && !strScanImage.equals("N.A.") && !strScanImage.equals("null")){
			 		scanned_image_row.setVisibility(View.VISIBLE);
			 		 if(!TextUtils.isEmpty(isDocAvailable) && isDocAvailable.equalsIgnoreCase("1")){
			 			 scannedImageLink.setVisibility(View.GONE);
			 			scannedImage.setVisibility(View.VISIBLE);
			 		 }else{
			 			scannedImageLink.setVisibility(View.VISIBLE);
				 		scannedImage.setVisibility(View.GONE);
			 		 }
			 	}
			  
			 }
		 }
   }
	
/**
 * Renders a cached TenderDetailBean as a one-item list. It then applies the same row visibility
 * rules as the web path, but these depend on the stored user status.
 */
private void setTenderAndVisibleInvisibleFromBean(TenderDetailBean bean){
	List<TenderDetailBean> beans = new ArrayList<TenderDetailBean>();
	beans.add(bean);

    // The adapter is set only when the cached row has both TcNo and TenderNo.
    if(this.getActivity() != null && this.getActivity().getApplicationContext() != null && bean.getTcNo() != null && bean.getTenderNo() != null && tenderBrief != null && beans != null){
       TenderDetailAdapter adapter2 = new TenderDetailAdapter(getActivity(),getActivity().getApplicationContext(),bean.getTcNo(),bean.getTenderNo(),Html.fromHtml(tenderBrief).toString(),beans);
       listView.setAdapter(adapter2);
    }
    isLike = bean.getIsLike();
    if(!TextUtils.isEmpty(isLike) && isLike.equals("1")){
        this.bean.setIsFav(isLike);
    }
    strTcNo = bean.getTcNo();
    strDoc = bean.getDocPath();
    // The cached ShowTenderDoc must be a numeric string. Integer.parseInt throws on null or
    // non-numeric text, and nothing here catches it.
    int showDocument = Integer.parseInt(bean.getShowTenderDoc());
    strScanImage = bean.getScnedImg();
    String isDocAvailable = bean.getIsDocAvailable();
	String userstatus = GetPreferences.getPreferences(getActivity(), Constants.IS_USERSTATUS);
    // Status "2" gets the same rules as the web path. Any other status always shows the payment
    // link and hides the scanned image button, so only the payment dialog is reachable from that
    // row.
    if(userstatus != null && userstatus.equalsIgnoreCase("2")){
        if(showDocument == 1){
            document_row.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(strScanImage) && !strScanImage.equals("N.A.") && !strScanImage.equals("null")){
            scanned_image_row.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(isDocAvailable) && isDocAvailable.equalsIgnoreCase("1")){
                scannedImageLink.setVisibility(View.GONE);
                scannedImage.setVisibility(View.VISIBLE);
            }else{
                scannedImageLink.setVisibility(View.VISIBLE);
                scannedImage.setVisibility(View.GONE);
            }
        }

    }else{
        if(showDocument == 1){
            document_row.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(strScanImage) && !strScanImage.equals("N.A.") && !strScanImage.equals("null"))
            scanned_image_row.setVisibility(View.VISIBLE);
        scannedImageLink.setVisibility(View.VISIBLE);
        scannedImage.setVisibility(View.GONE);
    }


}

    /**
     * Shows the expired-subscription dialog with a contact list. It uses the server message, or a
     * default notice when the message is empty. The cached dynamicContact reply is parsed when
     * present; otherwise getContactDetail fetches it, and it fills the dialog's list through
     * listView2.
     */
    private void customDialog(String docMessages){
        final Dialog dialog = new Dialog(getActivity());
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.expire_subscription);
        final TextView notice = (TextView)dialog.findViewById(R.id.notice);
        TextView alert = (TextView)dialog.findViewById(R.id.textView1);
        alert.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(docMessages)) {
            notice.setText(docMessages);
        }else{
            notice.setText("To download documents, subscribe to our annual service. Please get in touch with us:");
        }
        listView2 = (ListView)dialog.findViewById(R.id.listView);
         if(this.dynamicContact != null){
        	ExpireSubAdapter adapter = new ExpireSubAdapter(getActivity(), contactExtract(this.dynamicContact));
			listView2.setAdapter(adapter);
         }else{
        	// call for web service
        	 String subNo = GetPreferences.getPreferences(getActivity().getApplicationContext(), "subNo");
        	 // The second argument "0" becomes getContactDetail's flag; the subscriber number is
        	 // sent as the username.
        	 new getContactDetail().execute(subNo,"0");
         }
        dialog.show();
    }
    
    public void setTabCount(){}
    
    /**
     * Turns each corrigendum entry into a view type 1 bean with its detail, document and scanned
     * image fields. A null or empty array gives an empty list.
     */
    private List<TenderDetailBean> corrigendumExtract(JSONArray jsonArray){
        List<TenderDetailBean> corrigendumBeans = new ArrayList<TenderDetailBean>();
        if(jsonArray != null && jsonArray.length() > 0){
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.optJSONObject(i);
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
                corrigendumBeans.add(bean);
            }
        }
        return corrigendumBeans;
    }

	@Override
	public void onClick(View v) {
		
		// Every button except the title ids is registered in onCreateView. Most branches read
		// fields that are only filled once the detail has loaded.
		switch (v.getId()) {
		case R.id.askExpert:
			 // Opens the ask-expert dialog for this serial number and the loaded TcNo.
			 AskExpertAlert askExpert = new AskExpertAlert(getActivity());
			 askExpert.showAlert(strSrNo, strTcNo);
			break;
		case R.id.document_image:
			// Opens TenderDocument only when online, after a load has set strTcNo and strDoc, and
			// when TID and the serial number are non-empty. The brief is passed as plain text.
			if(ConnectionStatus.isOnline(getActivity().getApplicationContext())){
				 if(strTcNo != null && strDoc != null){
					 if(!TextUtils.isEmpty(TID) && !TextUtils.isEmpty(strSrNo)){
						 Intent intent = new Intent(getActivity(),com.PriviRel.PriviRel.TenderDocument.class);
			              intent.putExtra("TID", TID);
			              intent.putExtra("tsrNo", strSrNo);
			              intent.putExtra("brief", Html.fromHtml(tenderBrief).toString());
			              startActivity(intent);
					 }
				}
			} else {
		         Toast.makeText(getActivity().getApplicationContext(), "Internet is not available", Toast.LENGTH_LONG).show();
		       }
			break;
		case R.id.scanned_image_link:
			if(ConnectionStatus.isOnline(getActivity().getApplicationContext())){
				// Opens the payment dialog for this tender.
				CommonPayment commonPayment = new CommonPayment();
				commonPayment.commonPaymentDialog(getActivity(),TID,bean.gettSrno(),bean.getTenderBrief());
			} else {
		         Toast.makeText(getActivity().getApplicationContext(), "Internet is not available", Toast.LENGTH_LONG).show();
		       }
			break;
		case R.id.scanned_image:
			if(ConnectionStatus.isOnline(getActivity().getApplicationContext())){
				if(strTcNo != null && strScanImage != null){
					// The extension goes into a field because DocumentDownload.onPostExecute reads
					// it back to name the file. The task arguments are the folder and file base
					// name, the URL, and the extension.
					strdownloadtype = ".gif";
					new DocumentDownload().execute(strTcNo,strScanImage,strdownloadtype);
					}
			} else {
		         Toast.makeText(getActivity().getApplicationContext(), "Internet is not available", Toast.LENGTH_LONG).show();
		       }
			break;
		case R.id.like_detail:
			String subNo = GetPreferences.getPreferences(getActivity().getApplicationContext(), "subNo");
	        String token = GetPreferences.getPreferences(getActivity().getApplicationContext(), Constants.TOKEN);
	        String userstatus = GetPreferences.getPreferences(getActivity().getApplicationContext(), Constants.IS_USERSTATUS);
	        // The tag set in getTenderBundle or setIsLike decides between like and unlike.
	        String tag = like.getTag().toString();
	        if(tag.equalsIgnoreCase("like")){
	    	   // The server call happens only when online with a token. The local database is
	    	   // updated whatever the outcome of the server call.
	    	   if(subNo != null && strSrNo != null){
				   if((ConnectionStatus.isOnline(getActivity())) && token != null){
					   new WebLike().execute(subNo,strSrNo,token,"like",userstatus);
				   }
			   }
			   // Likes go to the main table when isHot is "0" and to the hot table when it is "1".
			   // Any other isHot leaves both the database and the button unchanged.
			   if(!TextUtils.isEmpty(isHot) && isHot.equalsIgnoreCase("0")){
				   if(DBController.getInstance(getActivity()).enableLike(subNo, strSrNo)){
					   like.setImageResource(R.drawable.unlike);
					   like.setTag("unlike");
					   setTabCount();
					   setRefreshHome();
				   }else{
					   Toast.makeText(getActivity(), "Tender not like, please try again.", Toast.LENGTH_LONG).show();
				   }
			   }  else if(!TextUtils.isEmpty(isHot) && isHot.equalsIgnoreCase("1")){
		    	   DBHotOperation dbHotOperation = new DBHotOperation();
		    	   if(dbHotOperation.enableLike(getActivity().getApplicationContext(), subNo, strSrNo)){
		    		   like.setImageResource(R.drawable.unlike);
					   like.setTag("unlike");
					  setTabCount();
				      setRefreshHome();
		    	   }else{
		    		   Toast.makeText(getActivity(), "Tender not like, please try again.", Toast.LENGTH_LONG).show();
		    	   }
		       }
	        }else{
				// Unlike always goes to DBController, whatever isHot holds.
				if(subNo != null && strSrNo != null){
					 if((ConnectionStatus.isOnline(getActivity())) && token != null){							 
						   new WebLike().execute(subNo,strSrNo,token,"unlike",userstatus);									  
				     }
			    }
			
			   if(DBController.getInstance(getActivity()).disableLike(subNo, strSrNo)){
					 like.setImageResource(R.drawable.like);
					 like.setTag("like");
					 setTabCount();
					 setRefreshHome();
			   }else{
				   Toast.makeText(getActivity(), "Tender not like, please try again.", Toast.LENGTH_LONG).show();
			   }
		   }
			break;
		case R.id.comment_detail:
			// Marks the group comments read, then clears the bean's count and the badge before
			// opening the comments dialog with the group's name.
			DbGroupsCommentsOperation dbGroupsComments = new DbGroupsCommentsOperation();
			dbGroupsComments.setCommentsRead(getActivity(), bean.getGroupId(), bean.gettSrno());
			bean.setGroupCommentCount(0);
			commentCount.setVisibility(View.GONE);
			
			DBGroupOperation dbGroup = new DBGroupOperation();
			String groupName = dbGroup.getGroupName(getActivity(), groupId);
			GroupCommentsDialog dialog = new GroupCommentsDialog(getActivity(),groupId,bean.gettSrno(),groupName,bean.getTcno(),bean.getTenderBrief());
			dialog.show();
			
			break;
			
		case R.id.calenderNote:
		    // Needs a subscriber number and a tender code. With a null type, no rows are looked up
		    // and nothing happens.
		    String subNo2 = GetPreferences.getPreferences(getActivity().getApplicationContext(), "subNo");
			
			if(subNo2 != null &&  TID != null){
				 List<TenderBean> beans = null;
			 
				// Share rows come from the main tables unless the tender was shared into a group,
				// in which case the group tables are used.
				if(type != null && !type.equalsIgnoreCase("ShareTender")){
					DBController dbController = DBController.getInstance(getActivity().getApplicationContext());
					beans = dbController.getTenderShare(subNo2, strSrNo, getActivity().getApplicationContext());
				}  else if(type != null && type.equalsIgnoreCase("ShareTender")){
					DBGroupOperation dbGroupOperation = new DBGroupOperation();
					beans = dbGroupOperation.getTenderShare(strSrNo,getActivity().getApplicationContext());
				}
				
				try{
					if(beans != null && beans.size() > 0){
						//google calendar start code
						String str_date = beans.get(0).getClosingDate();
						 String city = null;
						   // Joins the country, state and city that are present and not "N.A."
						   // with "/". Country "India" and State "Maharashtra" with a null city
						   // give "India/Maharashtra".
						   if(beans.get(0).getCountry() != null && !beans.get(0).getCountry().equalsIgnoreCase("N.A.")){
							   city = beans.get(0).getCountry();
						   }
						   if(beans.get(0).getState() != null && !beans.get(0).getState().equalsIgnoreCase("N.A.")){
							   if(city != null){
								   city = city+"/"+beans.get(0).getState();
							   }else{
								   city = beans.get(0).getState();
							   }
						   }
						   if(beans.get(0).getCity() != null && !beans.get(0).getCity().equalsIgnoreCase("N.A.")){
							   if(city != null){
								   city = city+"/"+beans.get(0).getCity();
							   }else{
								   city = beans.get(0).getCity();
							   }
						   }
						DateFormat formatter ; 				
				        Date date ; 
				        // The closing date must be yyyy-MM-dd. It parses to midnight of that day
				        // in the default time zone. Any parse or lookup failure lands in the catch
				        // and shows a toast.
				        formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
				        date = formatter.parse(str_date);
				        Calendar cal = Calendar.getInstance();
				        
				        	Intent intent = new Intent(Intent.ACTION_EDIT);
				            intent.setType("vnd.android.cursor.item/event");
				            // The event starts now and ends at the parsed closing date. The intent
				            // asks the calendar app to edit a new event.
				            intent.putExtra("beginTime", cal.getTimeInMillis());
				            cal.setTime(date);
				            intent.putExtra("endTime", cal.getTimeInMillis());
				            intent.putExtra("allDay", false);
				            intent.putExtra("title", beans.get(0).getcompanyName()+" tender ends on ");
				            intent.putExtra("eventLocation", city);
				            intent.putExtra("description", Html.fromHtml(beans.get(0).getTenderBrief()).toString());
				            intent.putExtra("customAppUri", "com.PriviRel.PriviRel");
				            startActivity(intent);
				        }
					}catch(Exception e){
						Toast.makeText(getActivity().getApplicationContext(), "Unable to add this tender to the calendar", Toast.LENGTH_LONG).show();
					}
			  }
			
				break;
			// Sharing requires share rows to exist in the table matching type. The text shared is
			// built from the fragment's own bean.
			case R.id.share_detail:
				String subNo1 = GetPreferences.getPreferences(getActivity().getApplicationContext(), "subNo");			
				if(subNo1 != null && TID != null){
					List<TenderBean> beans1 = null;					
					if(type != null && !type.equalsIgnoreCase("ShareTender")){
						DBController dbController = DBController.getInstance(getActivity().getApplicationContext());
						beans1 = dbController.getTenderShare(subNo1, strSrNo, getActivity().getApplicationContext());					
					}else if(type != null && type.equalsIgnoreCase("ShareTender")){
						DBGroupOperation dbGroupOperation = new DBGroupOperation();
						beans1 = dbGroupOperation.getTenderShare(strSrNo,getActivity().getApplicationContext());	
					}					
					if(beans1 != null && beans1.size() > 0){
		           		 new TextShareInSocialMedia().shareTender(getActivity(), bean); 
					}
				}
				
				break;
			case R.id.share_group_detail:
				// Group sharing needs a connection and a verified mobile number; a missing number
				// or "0" counts as unverified.
				if(ConnectionStatus.isOnline(getActivity().getApplicationContext())){
					 String mobileNo = GetPreferences.getPreferences(getActivity().getApplicationContext(),"mobileNo");

					 if(TextUtils.isEmpty(mobileNo) || mobileNo.equalsIgnoreCase("0")){
						 Toast.makeText(getActivity().getApplicationContext(), getString(R.string.mobile_verify_notverify),Toast.LENGTH_LONG).show();
					 }else{
						 GroupTenderShareAlert groupTenderShare = new GroupTenderShareAlert(getActivity());
						 groupTenderShare.showGroupSharing(getActivity(),strSrNo,TID,isLike,isView,Html.fromHtml(tenderBrief).toString()); 
					}
				}else{
					 Toast.makeText(getActivity().getApplicationContext(), getString(R.string.NO_INTERNET),Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.delete_detail:
				String subNo3 = GetPreferences.getPreferences(getActivity().getApplicationContext(), "subNo");
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			    builder.setMessage("Are you sure you want to delete tender ?");
			    // The labels are deliberately swapped: the positive button reads "No" and only
			    // dismisses, while the negative "Yes" button deletes.
			    builder.setPositiveButton("No", null);
			    builder.setNegativeButton("Yes",new DialogInterface.OnClickListener() {

			    	@Override		      
			      public void onClick(DialogInterface dialog, int which) {
						// A normal tender is deleted from the main tables. A group tender with a
						// groupId is deleted from that group. Success returns to HomeActivity with
						// the stack above it cleared.
						if(subNo3 != null && strSrNo != null && type != null && !type.equalsIgnoreCase("ShareTender")){
							 DBController dbController = DBController.getInstance(getActivity().getApplicationContext());
							 if(dbController.deleteTender(subNo3, strSrNo)){
								Intent intent = new Intent(getActivity(), com.PriviRel.PriviRel.HomeActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							 }else{
								Toast.makeText(getActivity().getApplicationContext(), "Tender has been not delete, try again", Toast.LENGTH_LONG).show();
							 }						   
						} else if(type != null && type.equalsIgnoreCase("ShareTender") && !TextUtils.isEmpty(groupId)){
							 DBGroupOperation dbGroupOperation = new DBGroupOperation();
							 if(dbGroupOperation.deleteTender(getActivity().getApplicationContext(), strSrNo, groupId)){
								Intent intent = new Intent(getActivity(), com.PriviRel.PriviRel.HomeActivity.class);
 						 		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 						 		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 						 		startActivity(intent);
							 }else{
								Toast.makeText(getActivity().getApplicationContext(), "Tender has been not delete, try again", Toast.LENGTH_LONG).show();
							 }
						}								                
			      }
			    });
			    	AlertDialog deleteDialog = builder.create();
			    	deleteDialog.show();
				break;

            // No listener is set on these ids in onCreateView; if a click for them reaches this
            // handler, the host activity closes.
            case R.id.title_logo:
                getActivity().finish();
                break;

            case R.id.Title:
                getActivity().finish();
                break;

			default:
				break;
		}
		
	}
	
	/**
	 * Asks the host pager to refresh its home screen. Nothing happens when the fragment is
	 * detached.
	 */
	private void setRefreshHome(){
   	 TenderDetailViewPager tenderDetailViewPager = (TenderDetailViewPager)getActivity();
   	 if(tenderDetailViewPager != null){
   		tenderDetailViewPager.setRefreshHomeActivity();
   	 }
	}

    //Download doc..
    private class DocumentDownload extends AsyncTask<String, Integer, String>
    {
        /**
         * A horizontal dialog whose progress runs from 0 to 100, fed by onProgressUpdate.
         */
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Downloading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            try{
            // A failure to show the dialog is only logged, and the download still runs.
            progressDialog.show();
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
        }
        @Override
        protected String doInBackground(String... aurl)
        {
        	// The arguments are [0] the TcNo used for folder and file name, [1] the URL, and [2]
        	// the extension. The result is "success", "MemoryNot", "CardNot", or null when an
        	// exception occurs.
        	String root,state,result = null;
        	boolean connectionFlag;
        	File folder = null;
        	
        	state = Environment.getExternalStorageState();
            connectionFlag = ConnectionStatus.isOnline(getActivity().getApplicationContext());
            root = Environment.getExternalStorageDirectory().toString();
        	try{
        		URL url = new URL(aurl[1]);
		        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		        connection.setRequestMethod("GET");
		        connection.setDoOutput(false);
		        connection.setReadTimeout(200000);
		        connection.setConnectTimeout(200000);
		        connection.connect();
	        	long fileLength = connection.getContentLength();
	                            // When storage is not mounted, the task returns "CardNot" without
	                            // reading the body.
	                            if(Environment.MEDIA_MOUNTED.equals(state)){
	                            	// Compares the length in kilobytes with MemoryStatus's
	                            	// free-space figure. When space is short, the connection is
	                            	// closed and "MemoryNot" is returned.
	                            	if(fileLength/1024 < MemoryStatus.getAvailableExternalMemorySize()){
	                            		File rootFolder = new File(root,"PriviRel");
	                				if(!rootFolder.exists()){
	                					// mkdir creates only one level, so the PriviRel folder
	                					// must exist before the per-tender folder is created.
	                					rootFolder.mkdir();
	                				}
	                				folder = new File(root,"/PriviRel/"+aurl[0]);
	                				if(!folder.exists()){
	                					folder.mkdir();
	                				}
	                            	}else{
	                            		connection.disconnect();
	                            		return "MemoryNot";
	                      	   }
	        						// The file is named tcNo plus extension inside a folder named
	        						// tcNo, e.g. "/PriviRel/123/123.gif". onPostExecute and
	        						// showFile rebuild this path from strTcNo and strdownloadtype,
	        						// so all three must stay in step.
	        						File file2 = new File(folder,aurl[0]+aurl[2]);
	        			    	try {
									file2.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
	        			    	// The connection state is checked once, before connecting. When it
	        			    	// was offline, nothing is written, and the null result leads to
	        			    	// the network error toast.
	        			    	if(connectionFlag){
	                            	FileOutputStream f=new FileOutputStream(new File(folder,aurl[0]+aurl[2]));
	        			            InputStream in = null;
	        			            try{
	        			            in = connection.getInputStream();
	        			            byte data[] = new byte[1024];
	        			            long total = 0;
	        			            int count;
	        			            // Copies in 1 KB chunks. Progress is total*100/fileLength, so
	        			            // 51200 bytes of 204800 gives 25.
	        			            while ((count=in.read(data)) != -1) {
	        			                total+=count;
	        			                // publishing the progress....
	        			                publishProgress((int)(total*100/fileLength));
	        			                f.write(data, 0, count);
	        			            }
	        			            f.flush();
	        			            }finally{
	        			            f.close();
	        			            if(in != null){
	        			                in.close();
	        			            }
	        			            connection.disconnect();
	        			            }
	        			            return "success";
	        		        }
	                    }else{
	                        result = "CardNot";
	                    }
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}               
            return result;
        }
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);                  
            progressDialog.setProgress(progress[0]);                      
       }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try{
            progressDialog.dismiss();
            }catch(Exception e){
            	
            }
            // Results are compared by reference. This matches only because doInBackground returns
            // these exact string literals, which Java interns, so the return values must stay
            // literals.
            if(result == "success"){
            	// Rebuilds the file name from the fields, so TcNo "123" with ".gif" opens
            	// "123.gif" inside folder "123".
            	DialogShow(strTcNo+strdownloadtype,strTcNo); 
                }
            
            else if(result=="MemoryNot"){
                Toast.makeText(getActivity().getApplicationContext(), "Memory is not available", Toast.LENGTH_LONG).show();
              }
            else if(result=="CardNot"){
                Toast.makeText(getActivity().getApplicationContext(), "Please Insert SD/Memory Card for Downloading Doc", Toast.LENGTH_LONG).show();
              }else{
            	  Toast.makeText(getActivity(), "Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
              }
			             
        }
        //download doc finished dialog
        public void DialogShow(final String filename, final String tcno){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Open file");
                    builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                          showFile(filename,tcno);
                         
                     }
                 });
                     builder.setPositiveButton("No", null);
                     AlertDialog dialog = builder.create();
                     try{
                    dialog.show();
                     }
                     catch(Exception e){     	 
                     }
        }
         //show file
        public void showFile(String filename,String tcno){
            try {
           	File file = null;
           	String mimeType = null;
                	// Must match the path written in doInBackground:
                	// root/PriviRel/<tcno>/<tcno><extension>.
                	String url = Environment.getExternalStorageDirectory() + "/PriviRel/"+tcno+"/" + filename;
            file = new File(url);
            
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);

            if(!file.exists())
            {
          	  Toast.makeText(getActivity(), "file not exits, re-download", Toast.LENGTH_LONG).show();
            }
            else if(mimeType == null)
            {
          	  Toast.makeText(getActivity(), "File formate is not supported.", Toast.LENGTH_LONG).show();
            }
            else
            {		            
		            PackageManager packageManager = getActivity().getPackageManager();
		            Intent testIntent = new Intent(Intent.ACTION_VIEW);
		            testIntent.setType(mimeType);
		            // The query gives only the type, without the file URI, so a match means some
		            // app accepts that MIME type at all.
		            List<?> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
		
		            // if any activity can open this file type
		            if (list.size() > 0 && file.isFile()) {
		          	  Intent intent = new Intent();
		                  intent.setAction(android.content.Intent.ACTION_VIEW);
		                  Uri data1 = Uri.fromFile(file); 
		                  intent.setDataAndType(data1, mimeType);
		                  getActivity().startActivity(intent);
		          }
		          else
		          {
		          		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        		builder.setMessage(Constants.NO_APPLICATION_MESSAGE);
		        		// When no app can open the file, this offers a store page, but only while
		        		// online. A failure to launch the store is ignored.
		        		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		        			

		        			@Override
		        			public void onClick(DialogInterface dialogInterface, int which) {
		        				if((ConnectionStatus.isOnline(getActivity().getApplicationContext()) == true)){
		        					try {
		        				    startActivity(new Intent(Intent.ACTION_VIEW, 
		        				            Uri.parse("market://details?id=com.estrongs.android.pop")));
		        					}catch (Exception e) {
		        						
		        					}
		        				}else {
		        					AlertMessage.setAlert(getActivity(), "Internet is not available");
		        				}
		        					
		        			}
		        		});
		        		builder.setNegativeButton("No", null);
		        		AlertDialog dialog = builder.create();
		        		dialog.show();
		          }
	     }
            	  }catch (Exception e) {
            		  e.printStackTrace();
               }
        }
    }
    
   /**
    * Builds contact rows as {display text, value, kind}: kind "1" marks an email entry and "0" a
    * phone entry. Display text is "Name\nMobileNo". It reads the first DomainContactusResult
    * entry. A parse error or an empty result falls back to getHardContact.
    */
   private List<Object[]> contactExtract(String contact){
		List<Object[]> contacts = new ArrayList<Object[]>();
		try{
			JSONObject jsonObjectResult = new JSONObject(contact);
			jsonObjectResult = jsonObjectResult.getJSONArray("DomainContactusResult").getJSONObject(0);
			String emailId = jsonObjectResult.optString("Emailid");
			if(!TextUtils.isEmpty(emailId)){
				Object[] objects = {emailId,emailId,"1"};
				contacts.add(objects);
			}
			JSONArray jsonArray = jsonObjectResult.optJSONArray("ListDomainContactusBrief");
			if(jsonArray != null && jsonArray.length()>0){
				for(int i=0;i<jsonArray.length();i++){
					jsonObjectResult = jsonArray.optJSONObject(i);
					Object[] objects = {jsonObjectResult.optString("Name")+"\n"+jsonObjectResult.optString("MobileNo"),jsonObjectResult.optString("MobileNo"),"0"};
					contacts.add(objects);
				}
			}
			
		}catch(JSONException e){
			e.printStackTrace();
			contacts = getHardContact();
		}
		if(contacts == null){
			contacts = getHardContact();
		}else if(contacts.isEmpty()){
			contacts = getHardContact();
		}
		return contacts;
	}
	 
	/**
	 * A fixed fallback list: one email entry followed by three phone entries, in the same row
	 * shape contactExtract produces.
	 */
	private List<Object[]> getHardContact(){
			List<Object[]> listObjectsInsideArray = new ArrayList<Object[]>();						
			Object[] obj1 = {"support@vendor.example","support@vendor.example","1"};
			Object[] obj2 = {"Alex Morgan \n+910000000001","+910000000001","0"};
			Object[] obj3 = {"Sam Carter \n+910000000002","+910000000002","0"};
			Object[] obj4 = {"Jordan Lee\n+910000000003","+910000000003","0"};
			listObjectsInsideArray.add(obj1);
			listObjectsInsideArray.add(obj2);
			listObjectsInsideArray.add(obj3);
			listObjectsInsideArray.add(obj4);
			return listObjectsInsideArray;
	}


    /**
     * Sends a like or unlike to the server and ignores the reply. The local database has already
     * been changed by onClick. The arguments are subNo, serial number, token (sent as appuserid),
     * action and user status.
     */
    private class WebLike extends AsyncTask<String,Void,Void>{

        @Override
        protected Void doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("subno", params[0]);
                jsonObject.put("srno", params[1]);
                jsonObject.put("appuserid", params[2]);
                jsonObject.put("action", params[3]);
                jsonObject.put("userstatus",params[4]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            networkUtility.postHttp("TenderDetailService.svc/LikeTender", jsonObject.toString());
            return null;
        }

    }
    
    /**
     * Fetches the contact list while the fragment's progress bar is visible. The raw reply is kept
     * in dynamicContact so later dialogs parse it without calling the service again.
     */
    private class getContactDetail extends AsyncTask<String,Void,String>{

		private String flag = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("username", params[0]);
				flag = params[1];
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NetworkUtility networkUtility = new NetworkUtility();
			return networkUtility.postHttp("DomainContactUsService.svc/DomainContactus", jsonObject.toString());
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			List<Object[]> contacts = new ArrayList<Object[]>();
			// A null reply, such as a network failure, shows the built-in fallback contacts.
			if(result != null){
				dynamicContact = result;
				if(flag != null && flag.equalsIgnoreCase("1")){
					contacts = contactExtract(result);
				}else{
					contacts = contactExtract(result);
				}
			}else{
				contacts = getHardContact();
			}
			ExpireSubAdapter adapter = new ExpireSubAdapter(getActivity(), contacts);
			listView2.setAdapter(adapter);
			progressBar.setVisibility(View.GONE);
		}
    }

    /**
     * Reports to the server that the tender was viewed. A reply whose issuccess is not "1" shows a
     * short toast; parse errors are only logged.
     */
    private class EnableViewTenderToWeb extends AsyncTask<String,Void,String>{

        private String mTSrNo;
        private String mSubNo;
        private String mAppuserId;
        public EnableViewTenderToWeb(String tSrNo, String subNo, String appuserId){
            mTSrNo = tSrNo;
            mSubNo = subNo;
            mAppuserId = appuserId;
        }
        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("srno", mTSrNo);
                jsonObject.put("subno",mSubNo);
                jsonObject.put("appuserid", mAppuserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = null;
            if(!isCancelled()){
                result = networkUtility.postHttp("TenderDetailService.svc/TrackViewedTenders", jsonObject.toString());
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null && !result.isEmpty()){
                JSONObject jsonObject;
                try{
                    jsonObject = new JSONObject(result);
                    if(jsonObject.has("TrackViewedTendersResult")){
                        JSONObject jsonObjectTrackViewTenderResult = jsonObject.getJSONObject("TrackViewedTendersResult");
                        if(jsonObjectTrackViewTenderResult.has("issuccess")){
                            if(!jsonObjectTrackViewTenderResult.getString("issuccess").equalsIgnoreCase("1")){
                                Toast.makeText(getActivity(), "problem setting viewed tender", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }catch(Exception e ){
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * Loads the detail from the web. tSrNo and subNo are kept from doInBackground for use in
	 * onPostExecute. The progress gif is created when the task is constructed, which happens on
	 * the UI thread, and it is dismissed at the end of onPostExecute on every path.
	 */
	private class getTenderDetail extends AsyncTask<String,Void,String>{

        CustomeProgressGif cpg = new CustomeProgressGif(getActivity());
        String tSrNo = null;
        String subNo = null;

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
            cpg.Show();
		}
		@Override
		protected String doInBackground(String... params) {
            tSrNo = params[0];
            subNo = params[1];
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("srno", params[0]);
				jsonObject.put("subno",params[1]);
				jsonObject.put("appuserid", params[2]);
				jsonObject.put("userstatus",params[3]);
                jsonObject.put("appversion", DeviceInfo.getVersion(getActivity().getApplicationContext()));
                jsonObject.put("tendertype",type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            String result = null;
            if(!isCancelled()){
                result = networkUtility.postHttp("TenderDetailService.svc/GetTenderDetail", jsonObject.toString());
            }
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply skips everything below and only dismisses the progress gif.
			if(result != null){
				try {
					// The detail is rendered first. A parse error is only logged, and the flags
					// below are still read from the same reply.
					setTenderDetailFromResult(result, tSrNo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try{
					String isMessage;
					JSONObject object = new JSONObject(result).getJSONObject("GetTenderDetailWithVersionResult");
					String isLive = object.optString("IsLive");
					isMessage =  object.optString("VersionMessage");
					String isVersion = object.optString("IsUpdateVersion");
					String isViewedTender = object.optString("IsViewedTender");
					String isClientVersionMisMatch = object.optString("IsClientVersionMisMatch");
                    try{
                        JSONObject jsonObjectTenderDetail = object.getJSONArray("ListTenderDetail").getJSONObject(0);
                        // Caches the first detail entry under subNo and the serial number, so the
                        // next open takes the database path in getTenderBundle.
                        DBController.getInstance(getActivity()).insertTenderDetail(subNo,jsonObjectTenderDetail,strSrNo);
                    }catch(Exception e){
                        e.printStackTrace();
                        Log.e("RumTag", "ERROR in TenderDetailFragment... while inserting single tender into database");
                    }

					// This else-if chain has a fixed priority. A client version mismatch forces a
					// dialog whose Ok button goes to login. Next, IsUpdateVersion "0" with a
					// message offers the store listing, and any other message is shown as an
					// alert. Only when there is no message does the viewed bookkeeping run.
					if(!TextUtils.isEmpty(isClientVersionMisMatch) && isClientVersionMisMatch.equalsIgnoreCase("1")){
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    		    builder.setMessage(""+isMessage)
		    		           .setCancelable(false)
		    		           .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Validation.sendLogin(getActivity());
									}
		    		           });
		    		    	AlertDialog alert = builder.create();
		    		    	alert.show();
					}
					else if(isLive.equalsIgnoreCase("1") && isVersion != null && (isVersion.equalsIgnoreCase("0")) && isMessage != null && isMessage.length()>0){
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    		    builder.setMessage(isMessage)
		    		           .setCancelable(false)
		    		           .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									try {
				    				    startActivity(new Intent(Intent.ACTION_VIEW, 
				    				            Uri.parse("market://details?id=com.PriviRel.PriviRel")));
										}catch (Exception e) {
											
										}
									}
		    		           });
		    		    	AlertDialog alert = builder.create();
		    		    	alert.show();
					}else if(isLive.equalsIgnoreCase("1") && isMessage != null && isMessage.length()>0){
						AlertMessage.setAlert(getActivity(), isMessage);
					}else if(isLive.equalsIgnoreCase("1") && !TextUtils.isEmpty(isHot) && isHot.equalsIgnoreCase("0")){
						if(tSrNo != null){
							// Viewed bookkeeping runs only when the bean was not already marked
							// viewed.
							if(TextUtils.isEmpty(isView)){
								// Because && binds tighter than ||, this reads as: not a group
								// share, and either the server reports the tender viewed or it is
								// archived locally. So a normal tender with IsViewedTender "0"
								// that is archived is still marked viewed.
								if(type != null && !type.equalsIgnoreCase("ShareTender") && (!TextUtils.isEmpty(isViewedTender) && (isViewedTender.equals("1")) || DBController.getInstance(getActivity()).isTenderArchive(getActivity(),bean.gettSrno()))){
									enableViewed(subNo,tSrNo);
								}else if(type != null && type.equalsIgnoreCase("ShareTender") && !TextUtils.isEmpty(groupId)){
                                    if(!TextUtils.isEmpty(isViewedTender) && isViewedTender.equals("1")){
                                        DBGroupOperation dbGroupOperation = new DBGroupOperation();
                                        if(!dbGroupOperation.enableViewed(getActivity().getApplicationContext(), strSrNo, groupId)){
                                            Toast.makeText(getActivity().getApplicationContext(), "Tender will not see in View Tender list, please View again.", Toast.LENGTH_LONG).show();
                                        }
                                    }
								}
							}
						}
					}else if(isLive.equalsIgnoreCase("1") && !TextUtils.isEmpty(isHot) && isHot.equalsIgnoreCase("1") && !TextUtils.isEmpty(isViewedTender) && isViewedTender.equals("1")){
						if(tSrNo != null){
							DBHotOperation dbOperation = new DBHotOperation();
							if(!dbOperation.enableViewed(getActivity().getApplicationContext(), subNo, strSrNo)){
								Toast.makeText(getActivity().getApplicationContext(), "Tender will not see in View Tender list, please View again.", Toast.LENGTH_LONG).show();
							}else{
								setTabCount();
								setRefreshHome();
							}
						}
					}
					//for setting like status
					if("1".equals(bean.getIsFav())){
						  setIsLike(true);
					}
					//refresh home when the tender is not yet viewed
					if((!TextUtils.isEmpty(isViewedTender) && isViewedTender.equals("0"))){
						setRefreshHome();
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
            cpg.Dismiss();
		}

        /**
         * First sets the button image and tag from the bean's favourite flag. It then mirrors the
         * like into the table chosen by isHot and type: main, group or hot. With isHot "0" and a
         * null type, no table is written.
         */
        private void setIsLike(boolean isLike){

            String subNo = GetPreferences.getPreferences(getActivity().getApplicationContext(), "subNo");

            if(bean.getIsFav() != null && bean.getIsFav().equals("1")){
                like.setImageResource(R.drawable.unlike);
                like.setTag("unlike");
            }else {
                like.setImageResource(R.drawable.like);
                like.setTag("like");
            }

            if(isLike){
                if((!TextUtils.isEmpty(isHot)) && (isHot.equalsIgnoreCase("0"))){
                    if(type != null && !type.equalsIgnoreCase("ShareTender")){
                        DBController dbController = DBController.getInstance(getActivity().getApplicationContext());
                        dbController.enableLike(subNo, strSrNo);
                        setTabCount();
                        setRefreshHome();
                    }else if(type != null && type.equalsIgnoreCase("ShareTender") && !TextUtils.isEmpty(groupId)){
                        DBGroupOperation dbGroupOperation = new DBGroupOperation();
                        dbGroupOperation.enableDisableLike(getActivity().getApplicationContext(), strSrNo, groupId,"1");
                    }
                }else if((!TextUtils.isEmpty(isHot)) && (isHot.equalsIgnoreCase("1"))){
                    DBHotOperation dbOperation = new DBHotOperation();
                    dbOperation.enableLike(getActivity().getApplicationContext(), subNo, strSrNo);
                    setTabCount();
                    setRefreshHome();
                }
            }else{
                if(type != null && !type.equalsIgnoreCase("ShareTender")){
                    DBController dbController = DBController.getInstance(getActivity().getApplicationContext());
                    dbController.disableLike(subNo,strSrNo);
                    setTabCount();
                    setRefreshHome();
                }else if(type != null && type.equalsIgnoreCase("ShareTender") && !TextUtils.isEmpty(groupId)){
                    DBGroupOperation dbGroupOperation = new DBGroupOperation();
                    dbGroupOperation.enableDisableLike(getActivity().getApplicationContext(), strSrNo, groupId, "0");
                    setTabCount();
                    setRefreshHome();
                }
            }
        }
	}
		
}
