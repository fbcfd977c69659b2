/*
 * Keeps a local SQLite copy of tender listings, tender details, groups, shared tenders, comments
 * and ads, and turns server JSON into rows and rows back into TenderBean and TenderDetailBean
 * objects. One shared helper from getInstance owns the schema: onCreate builds all nine tables and
 * onUpgrade migrates versions one to four by adding columns and rebuilding tblTenders. Nearly
 * every query is scoped to one subscription and customer through getSubCondition, and most also
 * read user status, filter and sort choices from app preferences. Viewed, liked and deleted flags
 * change locally, and the archive methods later remove closed tenders nobody viewed or liked and
 * rows soft-deleted five or more days back.
 */
package com.PriviRel.TTDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.PriviRel.PriviRel.GCMIntentService;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.beans.TenderDetailBean;
import com.PriviRel.other.Constants;
import com.PriviRel.other.ContinentXML;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.Validation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One SQLiteOpenHelper serves the whole app: the schema strings below are run by onCreate and
 * onUpgrade, and each public method opens the database through getReadableDatabase or
 * getWritableDatabase on every call rather than keeping a handle. Most methods read user status,
 * customer id, subscription number, filter and sort settings from GetPreferences, so their results
 * depend on what other screens have stored there.
 */
public class DBController extends SQLiteOpenHelper {

	/**
	 * exportDatabse hard-codes this same file name in its source path, so renaming the database
	 * here also means changing that path.
	 */
	private static final String DATABASE_NAME = "DBTenders.db";
	/**
	 * Every branch in onUpgrade tests newVersion == 6 and onCreate sets version 6 explicitly, so
	 * raising this number means adding matching upgrade branches and changing that setVersion
	 * call; with a higher number and no new branches, an upgraded database would run no migration
	 * step at all.
	 */
	private static final int DATABASE_VERSION = 6;
	private static final String DATABASE_TABLE_HOT_TENDERS = "tblHotTenders";
	private static final String DATABASE_TABLE_TENDERS = "tblTenders";	
	private static final String DATABASE_TABLE_GROUP = "tblGroup";
	private static final String DATABASE_TABLE_USER_TENDERS = "tblUser";
	private static final String DATABASE_TABLE_GROUP_TENDERS = "tblGroupTenders";
	private static final String DATABASE_TABLE_GROUP_SCAN_TENDER = "tblGroupScanTenders";
	private static final String DATABASE_TABLE_GROUPCOMMENTS = "tblGroupComments";
	private static final String DATABASE_TABLE_ADS = "tblAds";
	private static final String DATABASE_TABLE_TENDER_DETAIL = "tblTenderDetail";
	private static final String BUYER_SELLER = "Buyer/Seller:";

	/**
	 * Column names for tblTenders and tblHotTenders. Several constants in this class spell the
	 * same column under different names (key_group_id and key_groupId are both groupId, key_custId
	 * and Key_custId are both custId), so a query built from either form addresses the same
	 * column.
	 */
	private static final String key_id = "id";
	private static final String key_tcno = "refno";
	private static final String key_tenderValue = "tenderValue";
	private static final String key_deptName = "department";
	/**
	 * The column is named tenderdetail, yet insertTenders fills it from the ProductDetails field
	 * of the server JSON and the list methods hand it out as the tender brief.
	 */
	private static final String key_tenderBrief = "tenderdetail";
	private static final String key_closingDate = "lastdate";
	private static final String key_state = "state";
	private static final String key_country = "country";
	private static final String key_companyName = "company";
	private static final String key_subNo = "subno";
	private static final String key_tSrno = "tsrno";
	private static final String key_city = "city";
	private static final String key_currency = "currency";
	private static final String key_updateDate = "updatedate";
	private static final String key_imagePath = "scannedimage";
	private static final String key_docPath = "docpath";
	private static final String key_KeyWord = "keyword";
	private static final String key_isDelete = "isDelete";
	/**
	 * The column name is spelled isViewd; changeTenderValueDataType lists it literally in its copy
	 * statement, so a rename has to be made there as well as here.
	 */
	private static final String key_view = "isViewd";
	private static final String key_fav = "isFav";
	/**
	 * Numeric form of the tender value, filled from TenderValueNumeric; getSortOrderQuery casts it
	 * to INTEGER when ordering so values sort by magnitude rather than as text, e.g. 900 comes
	 * before 1200 in ascending order instead of after it.
	 */
	private static final String key_tenderValueFull = "tenderValueFull";
	private static final String key_tenderDate = "tenderDate";
	private static final String key_continent = "continent";
	private static final String key_custId = "custId";
	private static final String key_isDocument = "isDocument";
	private static final String key_isCorrigendum = "isCorrigendum";
	private static final String key_isPq = "isPq";
	private static final String key_isGroup = "isgroup";

	/**
	 * Public keys shared with other classes. Key_subNo is subNo while key_subNo is subno; SQLite
	 * matches column names without regard to case, so insertTenders can put Key_subNo into
	 * ContentValues and still update the subno column of tblTenders.
	 */
	public static final String key_groupId = "groupId";
	public static final String Key_custId = "custId";
	public static final String Key_subNo = "subNo";
	private static final String key_subscrbMessage = "subscrbMessage";
	private static final String key_isShowLink = "isShowLink";
	private static final String key_preQualification = "preQualification";
	private static final String key_productname = "productname";
	private static final String key_location = "location";
	private static final String key_TenderMiscellaneous = "TenderMiscellaneous";
	private static final String key_corrigendumDetail = "corrigendumDetail";
	private static final String key_corrigendumDoc = "corrigendumDoc";
	private static final String key_corrigendumDocName = "corrigendumDocName";
	private static final String key_corrigendumId = "corrigendumId";
	private static final String key_corrigendumPublishedOn = "corrigendumPublishedOn";
	private static final String key_corrigendumScnimg = "corrigendumScnimg";
	private static final String key_corrigendumScnimgName = "corrigendumScnimgName";
	private static final String key_corrigendumDocMessage  = "corrigendumDocMessage";
	private static final String key_isDocAvailable  = "IsDocAvailable";
	private static final String key_ShowTenderDoc  = "ShowTenderDoc";
	private static final String key_ScnedImg  = "ScnedImg";
	private static final String key_DocMessage  = "DocMessage";
	private static final String key_ScanImgMessage  = "ScanImgMessage";
	private static final String key_ProductDetails  = "ProductDetails";
	private static final String key_group_id = "groupId";
	private static final String key_group_name = "name";
	private static final String key_group_creationDate = "creationDate";

	/**
	 * Columns of tblUser, one row per group member; getAllTendersCount joins this table to
	 * tblGroup on groupId and filters members by custId or subNo.
	 */
	private static final String key_user_id = "userId";
	private static final String key_user_name = "name";
	private static final String key_user_number = "number";
	private static final String key_user_status = "status";
	private static final String key_user_subNo = "subNo";
	private static final String key_user_custId = "custId";

	/**
	 * Columns of tblGroupTenders. Its view, like and delete flags belong to the group share and
	 * are separate from the flags of the same names in tblTenders; enableLike and disableLike
	 * update both, and the archive methods test these share flags.
	 */
	private static final String key_group_tsrno = "tsrno";
	private static final String key_group_tcno = "refno";
	private static final String key_group_subno = "subno";
	private static final String key_group_custId = "custId";
	private static final String key_group_view = "isViewd";
	private static final String key_group_fav = "isFav";
	private static final String key_group_delete = "isDelete";
	private static final String key_group_shareDate = "shareDate";
	private static final String key_group_updateDate = "updateDate";
	private static final String key_group_firstShareTender = "firstShareTender";

	/**
	 * Columns of tblGroupScanTenders; in this class they are only used by CREATE_IMG_TABLE.
	 */
	public static final String key_img_id = "imgId";
	public static final String key_img_path = "imgPath";
	public static final String key_img_file_name = "imgFileName";
	public static final String key_img_group_id = "groupId";
	public static final String key_img_cust_id = "custId";
	public static final String key_img_sub_no = "subNo";
	public static final String key_img_share_date = "shareDate";
	public static final String key_img_update_date = "updateDate";
	public static final String key_img_first_share = "firstShareTender";
	public static final String key_img_is_delete = "isDelete";
	public static final String key_img_primary_id = "id";

	public static final String key_groupComments_id_pk = "id"; 
	public static final String key_groupComments_id = "commentId"; 
	public static final String key_groupTender_id = "tenderID"; 
	public static final String key_comment = "comment"; 
	public static final String key_comment_date = "commentDate"; 
	/**
	 * The name ends in a space; inside CREATE_GROUPCOMMENTS_TABLE that space only separates the
	 * name from its type, so the column is created as mobileNo, but a ContentValues key or raw
	 * query built from this constant would carry the space.
	 */
	public static final String key_mobileNo = "mobileNo "; 
	public static final String key_comment_is_delete = "isDelete"; 
	public static final String key_isRead = "isRead"; 

	/**
	 * Columns of tblAds, a table created by onCreate and by every upgrade branch.
	 */
	public static final String key_ad_id_primary = "id"; 
	public static final String key_ad_id = "adId"; 
	public static final String key_ad_title = "title"; 
	public static final String key_ad_description = "description"; 
	public static final String Key_ad_isCheck = "isCheck"; 
	public static final String key_ad_creationDate = "creationDate"; 
	public static final String key_ad_user_status = "userStatus"; 
	public static final String key_ad_url = "isUrl"; 
	public static final String key_ad_is_delete = "isDelete"; 

	/**
	 * Holds one detailed record per tender, subscription and customer. The table has no primary
	 * key; insertTenderDetail keeps rows unique by counting matches on tsrno, subno and custId
	 * before it inserts, and updates the matching row otherwise. tsrno is INTEGER here, unlike the
	 * TEXT tsrno of the other tables.
	 */
	private static String CREATE_TENDER_DETAIL_TABLE = "Create Table "
			+ DATABASE_TABLE_TENDER_DETAIL + "( "
			+ key_tSrno + " INTEGER ,"
			+ key_companyName + " TEXT, "
			+ key_preQualification + " TEXT, "
			+ key_tenderBrief + " TEXT, "
			+ key_closingDate + " TEXT, "
			+ key_location + " TEXT, "
			+ key_TenderMiscellaneous + " TEXT, "
			+ key_productname + " TEXT, "
			+ key_tcno + " TEXT, "
			+ key_isShowLink + " TEXT, "
			+ key_subscrbMessage + " TEXT, "
			+ key_corrigendumDetail + " TEXT, "
			+ key_corrigendumDoc + " TEXT, "
			+ key_corrigendumDocName + " TEXT, "
			+ key_corrigendumId + " TEXT, "
			+ key_corrigendumPublishedOn + " TEXT, "
			+ key_corrigendumScnimg + " TEXT, "
			+ key_corrigendumScnimgName + " TEXT, "
			+ key_isCorrigendum + " bit default 0  ,"
			+ key_corrigendumDocMessage + " TEXT, "
			+ key_subNo + " TEXT, "
			+ key_custId + " TEXT, "
			+ key_isDocAvailable + " TEXT, "
			+ key_docPath + " TEXT, "
			+ key_ShowTenderDoc + " TEXT, "
			+ key_ScnedImg + " TEXT, "
			+ key_DocMessage + " TEXT, "
			+ key_ScanImgMessage + " TEXT, "
			+ key_ProductDetails + " TEXT, "
			+ key_tenderValue + " TEXT  )";

	/**
	 * Main tender table. id is an INTEGER PRIMARY KEY, so SQLite assigns it when insertTenders
	 * leaves it out. The bit type name gives those columns numeric affinity, so a bound string "1"
	 * is stored as the integer 1 and matches the "= 1" tests in the queries. isViewd has no
	 * default here and insertTenders binds NULL for it, which is why the archive queries test IS
	 * NULL as well as 0.
	 */
	private static String CREATE_TENDERS_TABLE = "Create Table "
			+ DATABASE_TABLE_TENDERS
			+ "( "+key_id+" INTEGER PRIMARY KEY" + ","
			+ key_tcno + " TEXT, "
			+ key_tenderValue + " TEXT, "
			+ key_deptName + " TEXT, "
			+ key_tenderBrief + " TEXT, "
			+ key_closingDate + " TEXT, "
			+ key_state + " TEXT, "
			+ key_country + " TEXT, "
			+ key_companyName + " TEXT, "
			+ key_subNo + " TEXT, "
			+ key_tSrno + " TEXT, "
			+ key_city + " TEXT, "
			+ key_currency + " TEXT, "
			+ key_updateDate + " DATE, "
			+ key_imagePath + " TEXT, "
			+ key_docPath + " TEXT, "
			+ key_KeyWord + " TEXT, "
			+ key_view + " bit, "
			+ key_fav + " bit, "
			+ key_isDelete + " bit, "
			+ key_tenderValueFull + " INTEGER DEFAULT 0, "
			+ key_tenderDate + " TEXT , "
			+ key_continent + " TEXT , "
			+ key_custId + " TEXT  ,"
			+ key_isGroup + " bit default 0 ,"
			+ key_isDocument + " bit default 0  ,"
			+ key_isCorrigendum + " bit default 0  ,"
			+ key_isPq + " bit default 0   )";

	/**
	 * Same columns as tblTenders minus scannedimage, docpath and isgroup; the flags default to 0
	 * and tenderValueFull is TEXT here. The like, view and delete methods update matching rows
	 * here alongside tblTenders, using the same tsrno, subno and custId match.
	 */
	private static final String CREATE_HOT_TENDERS_TABLE = "Create Table "
			+ DATABASE_TABLE_HOT_TENDERS
			+ "( "+key_id+" INTEGER PRIMARY KEY" + ","
			+ key_tcno + " TEXT, "
			+ key_tenderValue + " TEXT, "
			+ key_deptName + " TEXT, "
			+ key_tenderBrief + " TEXT, "
			+ key_closingDate + " TEXT, "
			+ key_state + " TEXT, "
			+ key_country + " TEXT, "
			+ key_companyName + " TEXT, "
			+ key_subNo + " TEXT, "
			+ key_tSrno + " TEXT, "
			+ key_city + " TEXT, "
			+ key_currency + " TEXT, "
			+ key_updateDate + " DATE, "
			+ key_KeyWord + " TEXT, "
			+ key_view + " bit DEFAULT 0 , "
			+ key_fav + " bit DEFAULT 0 , "
			+ key_isDelete + " bit DEFAULT 0 , "
			+ key_tenderValueFull + " TEXT , "
			+ key_tenderDate + " TEXT , "
			+ key_continent + " TEXT , "
			+ key_custId + " TEXT  ,"
			+ key_isDocument + " bit default 0  ,"
			+ key_isCorrigendum + " bit default 0  ,"
			+ key_isPq + " bit default 0   )";

	/**
	 * A group has a numeric id, a name and a creation date; its members live in tblUser.
	 */
	private static final String CREATE_GROUP_TABLE = "Create Table "
			+ DATABASE_TABLE_GROUP
			+ "( "+key_group_id+" INTEGER PRIMARY KEY" + ","
			+ key_group_name + " TEXT, "
			+ key_group_creationDate + " DATE )";

	/**
	 * Group membership rows keyed by userId and groupId. The FOREIGN KEY clause names tblGroup,
	 * which onCreate and each upgrade branch create before this table.
	 */
	private static final String CREATE_USER_TENDERS_TABLE = "Create Table "
			+ DATABASE_TABLE_USER_TENDERS
			+ "( "+key_user_id+" INTEGER" + " ,"
			+ key_group_id + " INTEGER" + " ,"
			+ key_user_name + " TEXT" + " , "
			+ key_user_number + " TEXT"+ " , "
			+ key_user_status + " TEXT"+ " , "
			+ key_user_custId + " TEXT"+ " , "
			+ key_user_subNo + " TEXT"+ " , "
			+ " FOREIGN KEY (groupId) REFERENCES "+DATABASE_TABLE_GROUP+" (groupId) )";


	/**
	 * Tenders shared into groups, one row per share, with AUTOINCREMENT keeping row ids
	 * increasing. The archive methods match these rows by custId or subno depending on user status
	 * and delete them together with the tblTenders row of the same tsrno.
	 */
	private static final String CREATE_GROUP_TENDERS_TABLE = " create table "
			+ DATABASE_TABLE_GROUP_TENDERS
			+ " ( "
			+ key_id + " INTEGER PRIMARY KEY AUTOINCREMENT"  + " , "
			+ key_group_tcno + " TEXT" + " , "
			+ key_group_tsrno + " TEXT" + " , "
			+ key_groupId + " TEXT" + " , "
			+ key_group_custId + " TEXT" + " , "
			+ key_group_subno + " TEXT" + " , "
			+ key_group_fav + " bit default 0 , "	
			+ key_group_view + " bit default 0, "
			+ key_group_delete + " bit default 0, "
			+ key_group_shareDate + " date" + " , "
			+ key_group_updateDate + " date" + " , "
			+ key_group_firstShareTender + " TEXT  )";


	/**
	 * Ads received for the user, with the server adId kept apart from the local autoincrement id,
	 * plus checked and deleted flags defaulting to 0.
	 */
	private static final String CREATE_ADS_TABLE = "Create Table "
			+ DATABASE_TABLE_ADS
			+ "( "
			+ key_ad_id_primary + " INTEGER PRIMARY KEY AUTOINCREMENT"  + ","
			+ key_ad_id + " INTEGER" + ", "
			+ key_ad_title + " TEXT" + ", "
			+ key_ad_description + " TEXT" + ", "
			+ Key_ad_isCheck + " bit default 0, "
			+ key_ad_creationDate + " DATE "  + ","
			+ key_ad_user_status + " TEXT"+ " ,"
			+ key_ad_url + " TEXT"+ ", "
			+ key_ad_is_delete + "  bit default 0  )";

	/**
	 * Comments on group tenders, linked to a tender by tenderID and to a group by groupId, with
	 * read and delete flags defaulting to 0.
	 */
	private static final String CREATE_GROUPCOMMENTS_TABLE = "Create Table "
			+ DATABASE_TABLE_GROUPCOMMENTS
			+ "( "
			+ key_groupComments_id_pk + " INTEGER PRIMARY KEY AUTOINCREMENT"  + ","
			+ key_groupComments_id + " INTEGER" + ", "
			+ key_groupTender_id + " INTEGER" + ", "
			+ key_groupId + " INTEGER" + ", "
			+ Key_custId + " INTEGER, "
			+ Key_subNo + " INTEGER"  + " ,"
			+ key_mobileNo + " INTEGER"+ " ,"
			+ key_comment + " TEXT"+ " ,"
			+ key_comment_date + " DATETIME "+ ", "
			+ key_isRead + " bit default 0 , "
			+ key_comment_is_delete + " bit default 0  )";

	/**
	 * Scanned images shared to groups, keyed by a plain INTEGER PRIMARY KEY id, with a soft-delete
	 * flag defaulting to 0.
	 */
	private static final String CREATE_IMG_TABLE = " create table "
			+ DATABASE_TABLE_GROUP_SCAN_TENDER
			+ " ( "
			+ key_id + " INTEGER PRIMARY KEY" + ", "
			+ key_img_id + " TEXT" + ", "
			+ key_img_path + " TEXT" + ", "
			+ key_img_file_name + " TEXT" + ", "
			+ key_img_group_id + " TEXT" + ", "
			+ key_img_cust_id + " TEXT" + ", "
			+ key_img_sub_no + " TEXT" + ", "
			+ key_img_share_date + " date" + ", "
			+ key_img_update_date + " date" + ", "
			+ key_img_first_share + " TEXT" + " , "
			+ key_img_is_delete + " bit DEFAULT 0  ) ";

	/**
	 * The single instance handed out by getInstance.
	 */
	private static DBController dbController;
	/**
	 * Context from the first getInstance call; preference reads, the continent lookup and the
	 * toasts in methods without their own Context parameter all go through it.
	 */
	private Context context;

	/**
	 * Private constructor, use getInstance
	 * @param context
	 */
	private DBController(Context context) {
		// The helper creates or upgrades the database lazily, on the first getReadableDatabase or
		// getWritableDatabase call, not here.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Get Instance of  DBController
	 * @param context
	 * @return
	 */
	public static DBController getInstance(Context context){
		// The instance is built on the first call and kept for the life of the process, so the
		// context passed on later calls is ignored; only methods that take their own Context use
		// the caller's.
		if(dbController == null)
			dbController = new DBController(context);
		return dbController;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh install gets all nine tables in their version 6 form, so none of the ALTER TABLE
		// steps in onUpgrade ever apply to it. tblGroup is created before tblUser, whose foreign
		// key names it.
		db.execSQL(CREATE_TENDERS_TABLE);
		db.execSQL(CREATE_TENDER_DETAIL_TABLE);
		db.execSQL(CREATE_HOT_TENDERS_TABLE);
		db.execSQL(CREATE_GROUP_TABLE);
		db.execSQL(CREATE_USER_TENDERS_TABLE);
		db.execSQL(CREATE_GROUP_TENDERS_TABLE);
		db.execSQL(CREATE_ADS_TABLE);
		db.execSQL(CREATE_GROUPCOMMENTS_TABLE);
		db.execSQL(CREATE_IMG_TABLE);
		db.setVersion(6);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade ending at version 6 first creates tblTenderDetail, since the older schemas
		// handled below never had it. A database at version 5 matches none of the branches below
		// and gets only this step.
		if(newVersion==6){
			db.execSQL(CREATE_TENDER_DETAIL_TABLE);
		}

		// From version 1, tblTenders still lacks tenderDate, custId, continent, isgroup and the
		// document flags, and no group, hot, ads, comment or image tables exist; this branch adds
		// all of them before the final rebuild.
		if(oldVersion==1 && newVersion==6) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, -1);
			Date date = c.getTime();

			// Existing rows get yesterday's date as tenderDate through the column default: when
			// the upgrade runs on day D the default is D minus one in yyyy-MM-dd form. This
			// formatter uses the device's default locale, unlike the ENGLISH locale of the query
			// dates elsewhere.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			String currentDate= dateFormat.format(date);
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_tenderDate + " TEXT DEFAULT '"+currentDate+"'");
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_custId + " TEXT DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_continent + " TEXT ");
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_isGroup + " bit DEFAULT 0 ");
			// setCotinent reads and writes the continent column, so it has to run after the ALTER
			// TABLE that adds that column.
			setCotinent(db);
			db.execSQL(CREATE_HOT_TENDERS_TABLE);
			db.execSQL(CREATE_GROUP_TABLE);
			db.execSQL(CREATE_GROUP_TENDERS_TABLE);
			db.execSQL(CREATE_USER_TENDERS_TABLE);
			db.execSQL("alter table " + DATABASE_TABLE_GROUP_TENDERS + " ADD COLUMN " + key_group_firstShareTender + " TEXT DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_GROUP_TENDERS + " ADD COLUMN " + key_group_updateDate + " DATE "); 
			// Existing share rows get updateDate copied from shareDate so they have a value to
			// sort and compare on.
			db.execSQL("update " + DATABASE_TABLE_GROUP_TENDERS+ " set "+ key_group_updateDate + " = " + key_group_shareDate); 
			db.execSQL(CREATE_ADS_TABLE);
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_isDocument + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_isCorrigendum + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_isPq + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_HOT_TENDERS + " ADD COLUMN " + key_isDocument + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_HOT_TENDERS + " ADD COLUMN " + key_isCorrigendum + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_HOT_TENDERS + " ADD COLUMN " + key_isPq + " bit DEFAULT 0 ");
			db.execSQL(CREATE_GROUPCOMMENTS_TABLE);
			db.execSQL(CREATE_IMG_TABLE);
			// The rebuild copies 28 named columns from the old table, so it must come after every
			// ALTER TABLE above has added them; run earlier, the copy would name columns the old
			// table does not have.
			changeTenderValueDataType(db);
			db.setVersion(6);
		}
		else if(oldVersion==2 && newVersion==6) {
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_custId + " TEXT DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_continent + " TEXT ");
			setCotinent(db);
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_isGroup + " bit DEFAULT 0 ");
			db.execSQL(CREATE_HOT_TENDERS_TABLE);
			db.execSQL(CREATE_GROUP_TABLE);
			db.execSQL(CREATE_GROUP_TENDERS_TABLE);
			db.execSQL(CREATE_USER_TENDERS_TABLE);
			db.execSQL("alter table " + DATABASE_TABLE_GROUP_TENDERS + " ADD COLUMN " + key_group_firstShareTender + " TEXT DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_GROUP_TENDERS + " ADD COLUMN " + key_group_updateDate + " DATE "); 
			db.execSQL("update " + DATABASE_TABLE_GROUP_TENDERS+ " set "+ key_group_updateDate + " = " + key_group_shareDate); 
			db.execSQL(CREATE_ADS_TABLE);
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_isDocument + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_isCorrigendum + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_isPq + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_HOT_TENDERS + " ADD COLUMN " + key_isDocument + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_HOT_TENDERS + " ADD COLUMN " + key_isCorrigendum + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_HOT_TENDERS + " ADD COLUMN " + key_isPq + " bit DEFAULT 0 ");
			db.execSQL(CREATE_GROUPCOMMENTS_TABLE);
			db.execSQL(CREATE_IMG_TABLE);
			changeTenderValueDataType(db);
			db.setVersion(6);
		}
		else if(oldVersion==3 && newVersion==6) {
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_isGroup + " bit DEFAULT 0 ");
			db.execSQL(CREATE_HOT_TENDERS_TABLE);
			db.execSQL(CREATE_GROUP_TABLE);
			db.execSQL(CREATE_GROUP_TENDERS_TABLE);
			db.execSQL(CREATE_USER_TENDERS_TABLE);
			db.execSQL("alter table " + DATABASE_TABLE_GROUP_TENDERS + " ADD COLUMN " + key_group_firstShareTender + " TEXT DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_GROUP_TENDERS + " ADD COLUMN " + key_group_updateDate + " DATE "); 
			db.execSQL("update " + DATABASE_TABLE_GROUP_TENDERS+ " set "+ key_group_updateDate + " = " + key_group_shareDate); 
			db.execSQL(CREATE_ADS_TABLE);
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_isDocument + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_isCorrigendum + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_isPq + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_HOT_TENDERS + " ADD COLUMN " + key_isDocument + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_HOT_TENDERS + " ADD COLUMN " + key_isCorrigendum + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_HOT_TENDERS + " ADD COLUMN " + key_isPq + " bit DEFAULT 0 ");
			db.execSQL(CREATE_GROUPCOMMENTS_TABLE);
			db.execSQL(CREATE_IMG_TABLE);
			changeTenderValueDataType(db);
			db.setVersion(6);
		}
		else if(oldVersion==4 && newVersion==6) {
			db.execSQL("alter table " + DATABASE_TABLE_GROUP_TENDERS + " ADD COLUMN " + key_group_firstShareTender + " TEXT DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_GROUP_TENDERS + " ADD COLUMN " + key_group_updateDate + " DATE "); 
			db.execSQL("update " + DATABASE_TABLE_GROUP_TENDERS+ " set "+ key_group_updateDate + " = " + key_group_shareDate); 
			db.execSQL(CREATE_ADS_TABLE);
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_isDocument + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_isCorrigendum + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_TENDERS + " ADD COLUMN " + key_isPq + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_HOT_TENDERS + " ADD COLUMN " + key_isDocument + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_HOT_TENDERS + " ADD COLUMN " + key_isCorrigendum + " bit DEFAULT 0 ");
			db.execSQL("alter table " + DATABASE_TABLE_HOT_TENDERS + " ADD COLUMN " + key_isPq + " bit DEFAULT 0 ");
			db.execSQL(CREATE_GROUPCOMMENTS_TABLE);
			db.execSQL(CREATE_IMG_TABLE);
			changeTenderValueDataType(db);
			db.setVersion(6);
		}
	}

	/**
	 * Rebuilds tblTenders under the current CREATE_TENDERS_TABLE definition: the old table is
	 * renamed, a new one created, every listed column copied across by name, and the renamed table
	 * dropped. Copying into the new tenderValueFull column, declared INTEGER DEFAULT 0, lets
	 * SQLite store numeric text there as integers. The id values are copied too, so row ids
	 * survive the rebuild.
	 */
	private void changeTenderValueDataType(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + DATABASE_TABLE_TENDERS + " RENAME TO tempTblTenders");
		db.execSQL(CREATE_TENDERS_TABLE);
		db.execSQL(CREATE_TENDER_DETAIL_TABLE);
		db.execSQL("insert into tblTenders (id, refno, tenderValue, department,tenderdetail,lastdate,state,country,company,subno,tsrno,city,currency,updatedate,scannedimage,docpath,keyword,isViewd,isFav,isDelete, tenderValueFull,tenderDate,continent,custId,isgroup,isDocument,isCorrigendum,isPq)  select id, refno, tenderValue, department,tenderdetail,lastdate,state,country,company,subno,tsrno,city,currency,updatedate,scannedimage,docpath,keyword,isViewd,isFav,isDelete, tenderValueFull,tenderDate,continent,custId,isgroup,isDocument,isCorrigendum,isPq from tempTblTenders;");
		db.execSQL("DROP TABLE tempTblTenders;");
	}

	/**
	 * Fills the continent column for rows that have none, one country at a time. Each pass takes
	 * the first row whose continent is NULL, asks ContinentXML for that country's continent and
	 * writes it to every row with the same country, so a country with many tenders costs one
	 * lookup. A blank lookup result is written as N.A. rather than left NULL; the loop ends when
	 * the query finds no NULL continent.
	 */
	private void setCotinent(SQLiteDatabase db) {
		ContinentXML continentXML = new ContinentXML();
		while(true){
			String selectQuery = "select "+key_country+" from tblTenders where continent IS NULL ";
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				String country = cursor.getString(cursor.getColumnIndex(key_country));
				String cotinent = continentXML.getCotinent(country,context);
				ContentValues values = new ContentValues();
				if(!TextUtils.isEmpty(cotinent))
					values.put("continent", cotinent);
				else
					values.put("continent", "N.A.");
				db.update("tblTenders", values, "country =? ", new String[]{country}); 
			}
			else 
				break;
		}
		
	}

	/**
	 * insert tenders to data base
	 * @param context
	 * @param subNo
	 * @param response 
	 * @param isRefresh 
	 * @return comma separated SrNo list of the received tenders, empty when no new tender was inserted
	 */
	public String insertTenders(Context context, String subNo, String response, boolean isRefresh) {
		String srNumbersCSVString = "";
		SQLiteDatabase db = this.getWritableDatabase();
		String Cust_id;
		int insertedCount = 0;
		// User status is read once here and only used to pick the preferences key that
		// increasePageNumberAndSaveToPreff advances.
		String userStatus = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
		// getCustId turns a missing or "0" customer id into "0", so the insert and update below
		// use the same custId value that getSubCondition matches on in the existence count.
		Cust_id = getCustId(context);
		SQLiteStatement stmt = null;
		// Set only after setTransactionSuccessful; the catch block uses it to tell a failure
		// before commit, whose inserts are rolled back, from a failure afterwards, whose inserts
		// stay.
		boolean committed = false;
		try{
			db.beginTransaction();
			// 26 columns and 26 placeholders; the bindString indices below follow this column
			// order, so 17 is isDelete, 18 tenderValueFull, 19 isFav and 23 isViewd. id is left
			// out for SQLite to assign.
			String inserQuery = "INSERT INTO "+DATABASE_TABLE_TENDERS+" ("+key_tcno+
					"," + key_tenderValue + " , " + key_deptName + " , " + key_tenderBrief + " , " + key_closingDate +
					" , " + key_state + " , " + key_country + " , " + key_companyName + " , " + key_subNo +
					" , " + key_tSrno + " , " + key_city + " , " + key_currency + " , " + key_updateDate +
					" , " + key_imagePath + " , " + key_docPath + " , " + key_KeyWord + " , " + key_isDelete +
					" , " + key_tenderValueFull + " , " + key_fav + " , " + key_tenderDate +
					" ," + key_continent + " , " + key_custId + " , " + key_view + " , " + key_isDocument +
					" , " + key_isCorrigendum + " , " + key_isPq + " ) VALUES (?, ?, ?, ?, ?, " +
					"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
					"?, ?, ?, ? , ? , ? , ? , ? , ? , ? , ? )";
			// Compiled once and reused for every new row; clearBindings after each insert resets
			// it for the next one.
			stmt = db.compileStatement(inserQuery);
			JSONObject jsonObject = new JSONObject(response);
			// If the response has no GetTendersResult object, the next line throws a
			// NullPointerException, which the catch below turns into an empty result with nothing
			// written.
			jsonObject = jsonObject.optJSONObject("GetTendersResult");
			JSONArray jsonArray = jsonObject.optJSONArray("ListTenderBrief");
			if(jsonArray!=null && jsonArray.length()>0){
				if(jsonObject!=null){
					// Rows are written only when the result is flagged IsLive "1"; any other value
					// leaves the transaction unmarked, so nothing is committed, the page counter
					// is not advanced and an empty string is returned.
					if(jsonObject.optString("IsLive").equalsIgnoreCase("1")){
						for(int i=0;i<jsonArray.length();i++){
							jsonObject = jsonArray.getJSONObject(i);
							// Existence check per SrNo using the same subscription and customer
							// condition as the list queries; a tender stored only under another
							// subscription or customer counts as new here and gets its own row.
							Cursor mCount = db.rawQuery("SELECT count(*)  FROM tblTenders where tsrno = ? and "+getSubCondition(context, subNo), new String[]{jsonObject.optString("SrNo")});
							mCount.moveToFirst();
							int row = mCount.getInt(0);
							mCount.close();
							// Every received SrNo is appended, new or already stored, each
							// followed by a comma, e.g. "101,102,".
							srNumbersCSVString+= jsonObject.optString("SrNo") + ",";
							if(row==0){
								stmt.bindString(1, jsonObject.optString("TcNo"));
								stmt.bindString(2, jsonObject.optString("TenderValue"));
								stmt.bindString(3, jsonObject.optString("Department"));
								stmt.bindString(4, jsonObject.optString("ProductDetails"));
								stmt.bindString(5, jsonObject.optString("ClosingDate"));
								stmt.bindString(6, jsonObject.optString("State"));
								stmt.bindString(7, jsonObject.optString("Country"));
								stmt.bindString(8, jsonObject.optString("CompanyName"));
								stmt.bindString(9, subNo);
								stmt.bindString(10, jsonObject.optString("SrNo"));
								stmt.bindString(11, jsonObject.optString("City"));
								stmt.bindString(12, jsonObject.optString("Currency"));
								stmt.bindString(13, jsonObject.optString("uploadeddate"));
								// scannedimage, docpath and keyword start empty and isDelete
								// starts as "0" for every new row.
								stmt.bindString(14, "");
								stmt.bindString(15, "");
								stmt.bindString(16, "");
								stmt.bindString(17, "0");
								stmt.bindString(18, jsonObject.optString("TenderValueNumeric"));
								// Server flags are normalised: only the string "1" (any case) is
								// kept, and anything else, including an empty or absent field, is
								// stored as "0". The document, corrigendum and PQ flags below
								// follow the same rule.
								if(!TextUtils.isEmpty(jsonObject.optString("IsFavourite")) && jsonObject.optString("IsFavourite").equalsIgnoreCase("1") )
									stmt.bindString(19, jsonObject.optString("IsFavourite"));
								else
									stmt.bindString(19, "0");
								stmt.bindString(20, jsonObject.optString("TenderDate"));
								stmt.bindString(21, jsonObject.optString("Continent"));
								stmt.bindString(22, Cust_id);
								// Unlike the other flags, a viewed value other than "1" is stored
								// as NULL, which the archive queries treat the same as 0.
								if(!TextUtils.isEmpty(jsonObject.optString("IsViewed")) && jsonObject.optString("IsViewed").equalsIgnoreCase("1") )
									stmt.bindString(23, jsonObject.optString("IsViewed"));
								else
									stmt.bindNull(23);
								if(!TextUtils.isEmpty(jsonObject.optString("IsOtherDocAvailable")) && jsonObject.optString("IsOtherDocAvailable").equalsIgnoreCase("1") )
									stmt.bindString(24, jsonObject.optString("IsOtherDocAvailable"));
								else
									stmt.bindString(24, "0");
								if(!TextUtils.isEmpty(jsonObject.optString("IsCorrAvailable")) && jsonObject.optString("IsCorrAvailable").equalsIgnoreCase("1") )
									stmt.bindString(25, jsonObject.optString("IsCorrAvailable"));
								else
									stmt.bindString(25, "0");
								if(!TextUtils.isEmpty(jsonObject.optString("IsPQavailable")) && jsonObject.optString("IsPQavailable").equalsIgnoreCase("1") )
									stmt.bindString(26, jsonObject.optString("IsPQavailable"));
								else
									stmt.bindString(26, "0");
								stmt.executeInsert();
								stmt.clearBindings();
								insertedCount++;
							}else{
								ContentValues values = new ContentValues();
								values.put(key_tcno, jsonObject.optString("TcNo"));
								values.put(key_tenderValue, jsonObject.optString("TenderValue"));
								values.put(key_deptName, jsonObject.optString("Department"));
								values.put(key_tenderBrief, jsonObject.optString("ProductDetails"));
								values.put(key_closingDate, jsonObject.optString("ClosingDate"));
								values.put(key_state, jsonObject.optString("State"));
								values.put(key_country, jsonObject.optString("Country"));
								values.put(key_companyName, jsonObject.optString("CompanyName"));
								values.put(Key_subNo, subNo);
								values.put(key_KeyWord, "");
								values.put(key_city, jsonObject.optString("City"));
								values.put(key_currency, jsonObject.optString("Currency"));
								values.put(key_tenderValueFull, jsonObject.optString("TenderValueNumeric"));
								// As on insert, the liked flag is overwritten with the server
								// value, so a stored 1 becomes 0 when the server does not report
								// IsFavourite as "1".
								if(!TextUtils.isEmpty(jsonObject.optString("IsFavourite")) && jsonObject.optString("IsFavourite").equalsIgnoreCase("1") )
									values.put(key_fav, jsonObject.optString("IsFavourite"));
								else
									values.put(key_fav, "0");
								values.put(key_tenderDate, jsonObject.optString("TenderDate"));
								values.put(key_updateDate, jsonObject.optString("uploadeddate"));
								values.put(key_continent, jsonObject.optString("Continent"));
								values.put(key_custId, Cust_id);
								// The viewed flag is only ever set here, never cleared, so a
								// tender viewed locally stays viewed after a refresh that reports
								// otherwise.
								if(!TextUtils.isEmpty(jsonObject.optString("IsViewed")) && jsonObject.optString("IsViewed").equalsIgnoreCase("1") )
									values.put(key_view, jsonObject.optString("IsViewed"));
								if(!TextUtils.isEmpty(jsonObject.optString("IsOtherDocAvailable")) && jsonObject.optString("IsOtherDocAvailable").equalsIgnoreCase("1") )
									values.put(key_isDocument, jsonObject.optString("IsOtherDocAvailable"));
								else
									values.put(key_isDocument, "0");
								if(!TextUtils.isEmpty(jsonObject.optString("IsCorrAvailable")) && jsonObject.optString("IsCorrAvailable").equalsIgnoreCase("1") )
									values.put(key_isCorrigendum, jsonObject.optString("IsCorrAvailable"));
								else
									values.put(key_isCorrigendum, "0");
								if(!TextUtils.isEmpty(jsonObject.optString("IsPQavailable")) && jsonObject.optString("IsPQavailable").equalsIgnoreCase("1") )
									values.put(key_isPq, jsonObject.optString("IsPQavailable"));
								else
									values.put(key_isPq, "0");
								// Matches on SrNo plus subno and the customer id resolved above;
								// this is the row the existence count found, since getSubCondition
								// and getCustId resolve the customer id the same way.
								db.update(DATABASE_TABLE_TENDERS, values, key_tSrno+" = ? and "+key_subNo+" = ? and "+key_custId+" = ? ", new String[]{jsonObject.optString("SrNo"),subNo,Cust_id}); 
							}
						}
						// Marking success before advancing the page counter means a failure in
						// increasePageNumberAndSaveToPreff no longer rolls back the rows;
						// committed records that for the catch block.
						db.setTransactionSuccessful();
						committed = true;
						
						// Advanced once per successful live batch, whether or not any row in it
						// was new.
						increasePageNumberAndSaveToPreff(isRefresh, subNo, userStatus);
					}
				}
			}
		}
		catch(Exception e){
			// Any exception empties the returned list. insertedCount survives only when the
			// transaction had already been marked successful, e.g. when the page counter
			// preference could not be parsed, so the notification still reports those committed
			// rows.
			srNumbersCSVString = "";
			if(!committed) insertedCount = 0;
			e.printStackTrace();
		}
		finally{
			// endTransaction commits when setTransactionSuccessful was reached and rolls back
			// otherwise; it sits in finally so the transaction does not stay open after an
			// exception.
			db.endTransaction();
			if(stmt != null) stmt.close();
		}
		System.out.println("insertion complete, now going to show notification...");
		// The notification goes out only after the transaction has ended, and the list is cleared
		// whenever no row was new, so a non-empty result always means at least one new row was
		// inserted.
		if (insertedCount != 0) {
			System.out.println("in DBController, going to generate notification.. is = " + insertedCount);
			GCMIntentService.generateNotification(context, insertedCount + " new tender(s) found", 1);
		}else {
			
			srNumbersCSVString = "";
			System.out.println("in DBController, not going to generate notification.. is = " + insertedCount);
		}
		
		
		return srNumbersCSVString;
	}
	
	/**
	 * Advances a paging counter kept in preferences by Constants.TENDER_COUNT: the live counter
	 * when isRefresh is true, the fresh counter otherwise, each keyed by its prefix plus the name
	 * Validation.getSubNo returns. The stored value must already parse as an int; an empty or
	 * non-numeric value throws NumberFormatException back into insertTenders. Example: a stored
	 * "30" is rewritten as 30 plus TENDER_COUNT.
	 */
	private void increasePageNumberAndSaveToPreff(boolean isRefresh, String subNo, String userStatus){
		if(isRefresh){
			String name = Validation.getSubNo(context, userStatus, subNo);
			int pageNo = Integer.parseInt(GetPreferences.getPreferences(context, Constants.LIVE_COUNT+name));
			pageNo += Constants.TENDER_COUNT;
			GetPreferences.writePreferences(context, Constants.LIVE_COUNT+name, String.valueOf(pageNo));	
		}
		else{
			String name = Validation.getSubNo(context, userStatus, subNo);
			int pageNo = Integer.parseInt(GetPreferences.getPreferences(context, Constants.FRESH_COUNT+name));
			pageNo += Constants.TENDER_COUNT;
			GetPreferences.writePreferences(context, Constants.FRESH_COUNT+name, String.valueOf(pageNo));	
		}
	}

	/**
	 * Splits a GetTenderDetailDataMultipleResult response into its ListTenderDetail items and
	 * stores each through insertTenderDetail with an empty srNo, so each item's own SrNo field
	 * identifies it. Each item runs in its own transaction and insertTenderDetail catches its own
	 * exceptions, so a failing item does not undo the ones before it. Nothing is stored unless the
	 * result is flagged IsLive "1"; a parse failure is printed and swallowed.
	 */
	public void insertTenderDetailList(String subNo, String response) {
		try{
			JSONObject jsonObject = new JSONObject(response);
			jsonObject = jsonObject.optJSONObject("GetTenderDetailDataMultipleResult");
			JSONArray jsonArray = jsonObject.optJSONArray("ListTenderDetail");
			if(jsonArray != null && jsonArray.length()>0){
				if(jsonObject != null && jsonObject.optString("IsLive").equalsIgnoreCase("1")){
					for(int i=0;i<jsonArray.length();i++){
						jsonObject = jsonArray.getJSONObject(i);
						insertTenderDetail(subNo,jsonObject,"");
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Inserts or updates one tblTenderDetail row inside its own transaction. A non-empty srNo
	 * argument overrides the SrNo field of the JSON. The row is identified by that SrNo plus the
	 * subscription and customer condition; if none exists the compiled insert fills 29 columns,
	 * otherwise the same fields are overwritten from the JSON. Exceptions are printed and the
	 * transaction rolled back.
	 */
	public void insertTenderDetail(String subNo,JSONObject jsonObject, String srNo) {
		SQLiteDatabase db = this.getWritableDatabase();
		GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
		// Resolved the same way as in insertTenders: "0" when no customer id is stored.
		String Cust_id = DBController.getInstance(context).getCustId(context);
		try{
			db.beginTransaction();
			String inserQuery = "INSERT INTO "+DATABASE_TABLE_TENDER_DETAIL+" ("+key_tSrno+","+key_companyName+" , "+key_preQualification+
					" , "+key_tenderBrief+" , "+key_closingDate+" , "+key_location+" , "+key_TenderMiscellaneous+
					" , "+key_productname+" , "+key_tcno+" , "+key_isShowLink+" , "+key_subscrbMessage+
					" , "+key_corrigendumDetail+" , "+key_corrigendumDoc+" , "+key_corrigendumDocName+
					" , "+key_corrigendumPublishedOn+" , "+key_corrigendumScnimg+" , "+key_corrigendumScnimgName+
					" , "+key_isCorrigendum+" , "+key_corrigendumDocMessage+" , "+key_subNo+
					" , "+key_custId+" , "+key_isDocAvailable+
					" , "+key_docPath+" , "+key_ShowTenderDoc+" , "+key_ScnedImg+" , "+key_DocMessage+" , "+key_ScanImgMessage+
					" , "+key_ProductDetails+" , "+key_tenderValue+" ) "+
					"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
					", ?, ?, ?, ?, ?, ?, ?, ?,?)";
			SQLiteStatement stmt = db.compileStatement(inserQuery);
			// The count uses the same SrNo the insert or update will use: srNo when given,
			// otherwise the JSON field.
			Cursor mCount = db.rawQuery("SELECT count(*)  FROM "+DATABASE_TABLE_TENDER_DETAIL+" where "+key_tSrno+" = ? and "+getSubCondition(context, subNo), new String[]{((srNo != null && !srNo.isEmpty()) ? srNo : jsonObject.optString("SrNo"))});
			mCount.moveToFirst();
			int row = mCount.getInt(0);
			mCount.close();
			if(row==0){
				if(srNo != null && !srNo.isEmpty()) {
					stmt.bindString(1, srNo);
				}else {
					stmt.bindString(1, jsonObject.optString("SrNo"));
				}
				stmt.bindString(2, jsonObject.optString("CompanyName"));
				stmt.bindString(3, jsonObject.optString("PreQualification"));
				stmt.bindString(4, jsonObject.optString("TenderDetails"));
				stmt.bindString(5, jsonObject.optString("closingDate"));
				// location is stored pre-joined as Country / State / City, e.g. "A / B / C"; an
				// absent part leaves an empty segment such as "A /  / C", since optString yields
				// an empty string.
				String locationtemp = jsonObject.optString("Country") + " / " + jsonObject.optString("State") + " / " + jsonObject.optString("City");
				stmt.bindString(6, locationtemp);
				stmt.bindString(7, jsonObject.optString("TenderMiscellaneous"));
				stmt.bindString(8, jsonObject.optString("productname"));
				stmt.bindString(9, jsonObject.optString("TcNo"));
				stmt.bindString(10, jsonObject.optString("IsShowlink"));
				stmt.bindString(11, jsonObject.optString("subscrbMessage"));
				stmt.bindString(12, jsonObject.optString("corrigendumDetail"));
				stmt.bindString(13, jsonObject.optString("corrigendumDoc"));
				stmt.bindString(14, jsonObject.optString("corrigendumDocName"));
				stmt.bindString(15, jsonObject.optString("corrigendumPublishedOn"));
				stmt.bindString(16, jsonObject.optString("corrigendumScnimg"));
				stmt.bindString(17, jsonObject.optString("corrigendumScnimgName"));
				stmt.bindString(18, jsonObject.optString("isCorrigendum"));
				stmt.bindString(19, jsonObject.optString("corrigendumDocMessage"));
				stmt.bindString(20, subNo);
				stmt.bindString(21, Cust_id);
				stmt.bindString(22, jsonObject.optString("IsDocAvailable"));
				stmt.bindString(23, jsonObject.optString("documentpath"));
				stmt.bindString(24, jsonObject.optString("ShowTenderDoc"));
				stmt.bindString(25, jsonObject.optString("ScnedImg"));
				stmt.bindString(26, jsonObject.optString("DocMessage"));
				stmt.bindString(27, jsonObject.optString("ScanImgMessage"));
				stmt.bindString(28, jsonObject.optString("ProductDetails"));
				// tenderValue is stored as currency and amount joined by a space, e.g. "USD 5000";
				// with both fields absent it is a single space.
				stmt.bindString(29, jsonObject.optString("Currency")+" "+jsonObject.optString("Tendervalue"));
				stmt.executeInsert();
				stmt.clearBindings();
			}else{
				// The update rewrites every column the insert fills, from the same JSON fields, so
				// a re-sent detail replaces the stored one entirely, empty fields included.
				ContentValues values = new ContentValues();
				if(srNo != null && !srNo.isEmpty()) {
					values.put("tsrno",srNo);
				}else {
					values.put("tsrno",jsonObject.optString("SrNo"));
				}
				values.put("company",jsonObject.optString("CompanyName"));
				values.put("preQualification",jsonObject.optString("PreQualification"));
				values.put("tenderdetail",jsonObject.optString("TenderDetails"));
				values.put("lastdate",jsonObject.optString("closingDate"));
				values.put("location",jsonObject.optString("Country") + " / " + jsonObject.optString("State") + " / " + jsonObject.optString("City"));
				values.put("TenderMiscellaneous",jsonObject.optString("TenderMiscellaneous"));
				values.put("productname",jsonObject.optString("productname"));
				values.put("refno",jsonObject.optString("TcNo"));
				values.put("isShowLink",jsonObject.optString("IsShowlink"));
				values.put("subscrbMessage",jsonObject.optString("subscrbMessage"));
				values.put("corrigendumDetail",jsonObject.optString("corrigendumDetail"));
				values.put("corrigendumDoc",jsonObject.optString("corrigendumDoc"));
				values.put("corrigendumDocName",jsonObject.optString("corrigendumDocName"));
				values.put("corrigendumPublishedOn",jsonObject.optString("corrigendumPublishedOn"));
				values.put("corrigendumScnimg",jsonObject.optString("corrigendumScnimg"));
				values.put("corrigendumScnimgName",jsonObject.optString("corrigendumScnimgName"));
				values.put("isCorrigendum",jsonObject.optString("isCorrigendum"));
				values.put("corrigendumDocMessage",jsonObject.optString("corrigendumDocMessage"));
				values.put("subno",subNo);
				values.put("custId",Cust_id);
				values.put("IsDocAvailable",jsonObject.optString("IsDocAvailable"));
				values.put("docpath",jsonObject.optString("documentpath"));
				values.put("ShowTenderDoc",jsonObject.optString("ShowTenderDoc"));
				values.put("ScnedImg",jsonObject.optString("ScnedImg"));
				values.put("DocMessage",jsonObject.optString("DocMessage"));
				values.put("ScanImgMessage",jsonObject.optString("ScanImgMessage"));
				values.put("ProductDetails",jsonObject.optString("ProductDetails"));
				values.put("tenderValue",jsonObject.optString("Currency")+" "+jsonObject.optString("Tendervalue"));
				// values.getAsString("tsrno") is the SrNo chosen just above, so the update targets
				// the row the count found.
				db.update(DATABASE_TABLE_TENDER_DETAIL, values, key_tSrno + " = ? and " + key_subNo + " = ? and " + key_custId + " = ?",
						new String[]{values.getAsString("tsrno"), subNo, Cust_id});
			}

			// Reached only when the insert or update did not throw; otherwise endTransaction in
			// finally rolls the single row back.
			db.setTransactionSuccessful();
			stmt.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
		}
	}
	/**
	 * Builds a TenderDetailBean from the first tblTenderDetail row with this SrNo, or returns null
	 * when none exists. The lookup has no subscription or customer condition, so when several
	 * subscriptions stored the same SrNo, whichever row SQLite returns first is used. The like
	 * flag comes from tblTenders through getLikeFromSrNo, not from the detail table.
	 */
	public TenderDetailBean getTenderDetailFromDB(String srNo){
		TenderDetailBean tenderDetailBean = null;
		SQLiteDatabase db = this.getReadableDatabase();
		GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
		GetPreferences.getPreferences(context, "subNo");
		String selectQuery = "Select * from "+DATABASE_TABLE_TENDER_DETAIL+" Where "+key_tSrno+" = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{srNo});
		if (cursor != null && cursor.moveToFirst()) {
			tenderDetailBean = new TenderDetailBean();
			// The bean's tender number is the requested SrNo, not a value read from the row.
			tenderDetailBean.setTenderNo(srNo);
			tenderDetailBean.setSubscrbMessage(cursor.getString(cursor.getColumnIndex(key_subscrbMessage)));
			tenderDetailBean.setIsShowLink(cursor.getString(cursor.getColumnIndex(key_isShowLink)));
			tenderDetailBean.setCompanyName(cursor.getString(cursor.getColumnIndex(key_companyName)));
			tenderDetailBean.setPreQualification(cursor.getString(cursor.getColumnIndex(key_preQualification)));
			tenderDetailBean.setProductDetails(cursor.getString(cursor.getColumnIndex(key_ProductDetails)));
			tenderDetailBean.setClosingDate(cursor.getString(cursor.getColumnIndex(key_closingDate)));
			tenderDetailBean.setLocation(cursor.getString(cursor.getColumnIndex(key_location)));
			tenderDetailBean.setTenderMiscellaneous(cursor.getString(cursor.getColumnIndex(key_TenderMiscellaneous)));
			tenderDetailBean.setProductname(cursor.getString(cursor.getColumnIndex(key_productname)));
			tenderDetailBean.setTcNo(cursor.getString(cursor.getColumnIndex(key_tcno)));
			tenderDetailBean.setIsDocAvailable(cursor.getString(cursor.getColumnIndex(key_isDocAvailable)));
			tenderDetailBean.setDocPath(cursor.getString(cursor.getColumnIndex(key_docPath)));
			tenderDetailBean.setShowTenderDoc(cursor.getString(cursor.getColumnIndex(key_ShowTenderDoc)));
			tenderDetailBean.setScnedImg(cursor.getString(cursor.getColumnIndex(key_ScnedImg)));
			tenderDetailBean.setDocMessage(cursor.getString(cursor.getColumnIndex(key_DocMessage)));
			tenderDetailBean.setScanImgMessage(cursor.getString(cursor.getColumnIndex(key_ScanImgMessage)));
			tenderDetailBean.setIsLike(getLikeFromSrNo(srNo));
			tenderDetailBean.setValue(cursor.getString(cursor.getColumnIndex(key_tenderValue)));
		}
		if (cursor != null) cursor.close();
		return tenderDetailBean;
	}
	/**
	 * get like value from sr number
	 * @param srNo
	 * @return
	 */
	private String getLikeFromSrNo(String srNo){
		String isFav = "0";
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "Select isFav from tblTenders Where "+key_tSrno+" = ?";
			Cursor cursor = db.rawQuery(selectQuery, new String[]{srNo});
			if (cursor != null && cursor.moveToFirst()) {
				isFav= cursor.getString(cursor.getColumnIndex(key_fav));
				if(isFav == null || isFav.isEmpty()) isFav = "0"; 
			}
			if (cursor != null) cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return isFav;
	}
	/**
	 * Marks a tender liked for the current subscription and customer in tblTenders and
	 * tblHotTenders, then in tblGroupTenders by user status: 1 and 4 match the share by customer
	 * id, 2 and 3 by the subNo stored in preferences rather than the subNo argument; other
	 * statuses skip the group table. Only the tblTenders update decides the result: true when a
	 * row there changed, false when none did or an exception was thrown.
	 */
	public boolean enableLike(String subNo,String tsrno){
		boolean flag = false;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(key_fav,"1");
		int row = 0;
		try{
			row =  db.update(DATABASE_TABLE_TENDERS, values, key_tSrno+" =? and "+key_subNo+" =? and "+key_custId+" =? ", new String[]{tsrno,subNo,getCustId(context)});
			db.update(DATABASE_TABLE_HOT_TENDERS, values, key_tSrno+" =? and "+key_subNo+" =? and "+key_custId+" =? ", new String[]{tsrno,subNo,getCustId(context)});
			//updating flag According User
			try{
				String status = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
				if(!TextUtils.isEmpty(status) && (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("4"))){
					db.update(DATABASE_TABLE_GROUP_TENDERS, values, key_tSrno+" =? and "+key_custId+" =? ", new String[]{tsrno,getCustId(context)});
				}
				else if(!TextUtils.isEmpty(status) && (status.equalsIgnoreCase("2") || status.equalsIgnoreCase("3"))){
					db.update(DATABASE_TABLE_GROUP_TENDERS, values, key_tSrno+" =? and "+key_group_subno+" =? ", new String[]{tsrno,getSubNo(context)});
				}	 
			}catch(Exception e){
				e.printStackTrace();
			}
			if(row !=0) flag = true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * Same three updates as enableLike with the flag set to 0. Here only the group step is wrapped
	 * in try, so an exception from the tblTenders or tblHotTenders update reaches the caller
	 * instead of returning false.
	 */
	public boolean disableLike(String subNo,String tsrno){
		boolean flag = false;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(key_fav,"0");
		int row =  db.update(DATABASE_TABLE_TENDERS, values, key_tSrno+" =? and "+key_subNo+" = ? and "+key_custId+" =? ", new String[]{tsrno,subNo,getCustId(context)});
		db.update(DATABASE_TABLE_HOT_TENDERS, values, key_tSrno+" =? and "+key_subNo+" = ? and "+key_custId+" =? ", new String[]{tsrno,subNo,getCustId(context)});
		//updating flag According User
		try{
			String status = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
			if(!TextUtils.isEmpty(status) && (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("4"))){
				db.update(DATABASE_TABLE_GROUP_TENDERS, values, key_tSrno+" =? and "+key_custId+" =? ", new String[]{tsrno,getCustId(context)});
			}
			else if(!TextUtils.isEmpty(status) && (status.equalsIgnoreCase("2") || status.equalsIgnoreCase("3"))){
				db.update(DATABASE_TABLE_GROUP_TENDERS, values, key_tSrno+" =? and "+key_group_subno+" =? ", new String[]{tsrno,getSubNo(context)});
			}	 
		}catch(Exception e){
			e.printStackTrace();
		}
		if(row !=0) flag = true;
		return flag;
	}
	/**
	 * Sets isViewd to 1 in tblTenders and tblHotTenders for the subscription and customer; unlike
	 * the like methods, tblGroupTenders is not changed. Returns true when a tblTenders row
	 * changed. Nothing in this class sets the flag back to 0.
	 */
	public boolean enableViewed(String subNo,String tsrno){
		boolean flag = false;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(key_view,"1");
		int row =  db.update(DATABASE_TABLE_TENDERS, values, key_tSrno+" =? and "+key_subNo+" = ? and "+key_custId+" = ?", new String[]{tsrno,subNo,getCustId(context)});
		db.update(DATABASE_TABLE_HOT_TENDERS, values, key_tSrno+" =? and "+key_subNo+" = ? and "+key_custId+" = ?", new String[]{tsrno,subNo,getCustId(context)});
		if(row != 0) flag = true;
		return flag;
	}
	/**
	 * Returns a page-accumulated list of tenders for the subscription chosen by index: 1 viewed, 2
	 * archived (closing before today), 3 liked, 4 updated today, anything else live (closing today
	 * or later). Live, archived, liked and today apply the stored filter; the viewed list ignores
	 * it and has no closing-date condition. Order comes from getSortOrderQuery, and the LIMIT
	 * grows with start, so page n returns the first n*30 rows, not only the nth block.
	 */
	public ArrayList<TenderBean> getAllTenders(Context context,String subNo, String start,int index){
		SQLiteDatabase db = this.getReadableDatabase();
		String status = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
		ArrayList<TenderBean> arrayList = new ArrayList<TenderBean>();
		
		String orderByQuery = getSortOrderQuery(context, status, subNo);
		// filterBy holds a condition fragment that is pasted into the SQL; it is prefixed with
		// "and" so it can follow the other conditions, or replaced by a space when empty.
		String filter = GetPreferences.getPreferences(context, Constants.filterBy);
		if (TextUtils.isEmpty(filter)) {
			filter = " ";
		} else {
			filter = " and " + filter;
		}
		
		// date('now') is SQLite's current UTC date as yyyy-MM-dd, compared as text with lastdate,
		// so the live/archive split holds only when lastdate is stored in that same format, and it
		// moves at UTC midnight rather than local midnight.
		String selectQuery = "Select "+key_tcno+" , "+key_tenderValue+" , "+key_deptName+" , "+key_tenderBrief+" , "+key_closingDate
				+" , "+key_state+" , "+key_country+" , "+key_companyName +" , "+key_subNo+" , "+key_tSrno+" , "+key_city+
				" , "+key_currency+" , "+key_updateDate+" , "+key_tenderBrief+" , "+key_fav+" , "+key_view+
				" , "+key_isDocument+" , "+key_isCorrigendum+" , "+key_isPq+
				" from "+DATABASE_TABLE_TENDERS+" Where "+key_closingDate+" >= date('now') and "+getSubCondition(context, subNo)+" and "+key_isDelete
				+" = 0 "+filter+" "+orderByQuery+" LIMIT "+Integer.parseInt(start) * 30 ;
		if (index == 1) {
			selectQuery = "Select "+key_tcno+" , "+key_tenderValue+" , "+key_deptName+" , "+key_tenderBrief+" , "+key_closingDate
					+" , "+key_state+" , "+key_country+" , "+key_companyName +" , "+key_subNo+" , "+key_tSrno+" , "+key_city+
					" , "+key_currency+" , "+key_updateDate+" , "+key_tenderBrief+" , "+key_fav+" , "+key_view+
					" , "+key_isDocument+" , "+key_isCorrigendum+" , "+key_isPq+
					" from "+DATABASE_TABLE_TENDERS+" Where "+getSubCondition(context, subNo)+" and "+key_isDelete+" = 0  and (" + key_view +
					"= 1 )" +  orderByQuery + " LIMIT "+Integer.parseInt(start) * 30 ;
		} else if(index == 2) {
			selectQuery = "Select "+key_tcno+" , "+key_tenderValue+" , "+key_deptName+" , "+key_tenderBrief+" , "+key_closingDate
					+" , "+key_state+" , "+key_country+" , "+key_companyName +" , "+key_subNo+" , "+key_tSrno+" , "+key_city+
					" , "+key_currency+" , "+key_updateDate+" , "+key_tenderBrief+" , "+key_fav+" , "+key_view+
					" , "+key_isDocument+" , "+key_isCorrigendum+" , "+key_isPq+
					" from "+DATABASE_TABLE_TENDERS+" Where "+key_closingDate+" < date('now') and "+getSubCondition(context, subNo)+" and "+key_isDelete
					+" = 0 "+filter+" "+orderByQuery+" LIMIT "+Integer.parseInt(start) * 30 ;
		} else if(index == 3) {
		
			// select * is fine here because the loop below reads columns by name and ignores the
			// extra ones.
			selectQuery = "select * from "+DATABASE_TABLE_TENDERS+" Where "+key_fav+" = 1 and "+
					getSubCondition(context, subNo)+" and "+key_isDelete+" = 0 "+
					filter+" "+orderByQuery +  " LIMIT "+Integer.parseInt(start) * 30 ;

		}else if (index == 4 ) {		// UPDATED TODAY
			
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd",Locale.ENGLISH);
			Date date = new Date();
			String myDate = dateFormat.format(date);
			selectQuery= "select * from "+DATABASE_TABLE_TENDERS+" Where "+key_updateDate+
					" LIKE '%"+myDate+"%' and "+
					getSubCondition(context, subNo)+" and "+key_isDelete+" = 0 "+
					filter+" "+orderByQuery+" LIMIT "+Integer.parseInt(start) * 30 ;
		}

		// No bound arguments: every value in this query is already written into the SQL text.
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				 TenderBean tenderBean = new TenderBean();
				 tenderBean.setTcno(cursor.getString(cursor.getColumnIndex(key_tcno)));
				 tenderBean.setTenderValue(cursor.getString(cursor.getColumnIndex(key_tenderValue)));
				 // Status "2" shows the company name; every other status gets the department,
				 // prefixed with Buyer/Seller, in the company slot. The department slot always
				 // carries the prefix.
				 if (status.equalsIgnoreCase("2")) {
					 tenderBean.setcompanyName(cursor.getString(cursor.getColumnIndex(key_companyName)));
				 }else {
					 tenderBean.setcompanyName("Buyer/Seller: " + cursor.getString(cursor.getColumnIndex(key_deptName)));
				 }
				 tenderBean.setDeptName("Buyer/Seller: " + cursor.getString(cursor.getColumnIndex(key_deptName)));
				 tenderBean.setTenderBrief(cursor.getString(cursor.getColumnIndex(key_tenderBrief)));
				 tenderBean.setClosingDate(cursor.getString(cursor.getColumnIndex(key_closingDate)));
				 tenderBean.setState(cursor.getString(cursor.getColumnIndex(key_state)));
				 tenderBean.setCountry(cursor.getString(cursor.getColumnIndex(key_country)));
				 tenderBean.setSubNo(cursor.getString(cursor.getColumnIndex(key_subNo)));
				 tenderBean.settSrno(cursor.getString(cursor.getColumnIndex(key_tSrno)));
				 tenderBean.setCity(cursor.getString(cursor.getColumnIndex(key_city)));
				 tenderBean.setCurrency(cursor.getString(cursor.getColumnIndex(key_currency)));
				 tenderBean.setupdatedate(cursor.getString(cursor.getColumnIndex(key_updateDate)));
				 tenderBean.setIsView(cursor.getString(cursor.getColumnIndex(key_view)));
				 tenderBean.setIsFav(cursor.getString(cursor.getColumnIndex(key_fav)));
				 tenderBean.setIsDocument(cursor.getString(cursor.getColumnIndex(key_isDocument)));
				 tenderBean.setIsCorrigendum(cursor.getString(cursor.getColumnIndex(key_isCorrigendum)));
				 tenderBean.setIsPq(cursor.getString(cursor.getColumnIndex(key_isPq)));

				 arrayList.add(tenderBean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Paged search over the same lists as getAllTenders. The search text is matched as a substring
	 * of several columns joined end to end, bound as one LIKE argument. Index 1 here means viewed
	 * or liked, where getAllTenders' index 1 is viewed only; the other indices mirror
	 * getAllTenders, with the stored filter applied everywhere except index 1.
	 */
	public ArrayList<TenderBean> getSearchTender(String subNo, String start ,String seachText, Context context, int index) {
		SQLiteDatabase db = this.getReadableDatabase();
		String status = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
		ArrayList<TenderBean> arrayList = new ArrayList<TenderBean>();
		
		String orderByQuery = getSortOrderQuery(context, status, subNo);
		String filter = GetPreferences.getPreferences(context, Constants.filterBy);
		if (TextUtils.isEmpty(filter)) {
			filter = " ";
		} else {
			filter = " and " + filter;
		}
		
		// || binds tighter than LIKE, so the columns are concatenated first and the pattern is
		// tested against the whole string; a match may span the join between two fields. If any of
		// these columns is NULL the concatenation is NULL and that row cannot match. SQLite LIKE
		// ignores case only for ASCII letters.
		String Searchcheck = " " + key_tenderValue + " || " + key_tenderBrief + " || " + key_deptName + " || " + key_state + " || " + key_country + " || " + key_companyName + " || " + key_city
				+ " || " + key_tcno + " || " + key_KeyWord + " like ?";
		
		// Users whose status is not "2" see the department instead of the company, and the company
		// column is left out of what they can search.
		if(!status.equalsIgnoreCase("2")) {
			Searchcheck = " " + key_tenderValue + " || " + key_tenderBrief + " || " + key_deptName + " || " + key_state + " || " + key_country + " || " +  key_city
					+ " || " + key_tcno + " || " + key_KeyWord + " like ?";
		}
		// Each query variant holds exactly one ? placeholder, so this single argument fits all of
		// them; adding another placeholder needs a second argument here. Example: "pump" becomes
		// "%pump%"; a % or _ typed by the user acts as a LIKE wildcard.
		String[] searchArgs = new String[]{"%" + seachText + "%"};
		String selectQuery = "Select "+key_tcno+" , "+key_tenderValue+" , "+key_deptName+" , "+key_tenderBrief+" , "+key_closingDate
				+" , "+key_state+" , "+key_country+" , "+key_companyName +" , "+key_subNo+" , "+key_tSrno+" , "+key_city+
				" , "+key_currency+" , "+key_updateDate+" , "+key_tenderBrief+" , "+key_fav+" , "+key_view
				+" , "+key_isDocument+" , "+key_isCorrigendum+" , "+key_isPq
				+" from "+DATABASE_TABLE_TENDERS+" Where"+Searchcheck+" and "+key_closingDate+" >=  date('now') and "+getSubCondition(context, subNo)+" and "+key_isDelete
				+" = 0 "+filter+" "+orderByQuery+" LIMIT "+Integer.parseInt(start) * 30 ;
		
		if (index == 1) {
			selectQuery = "Select "+key_tcno+" , "+key_tenderValue+" , "+key_deptName+" , "+key_tenderBrief+" , "+key_closingDate
					+" , "+key_state+" , "+key_country+" , "+key_companyName +" , "+key_subNo+" , "+key_tSrno+" , "+key_city+
					" , "+key_currency+" , "+key_updateDate+" , "+key_tenderBrief+" , "+key_fav+" , "+key_view+
					" , "+key_isDocument+" , "+key_isCorrigendum+" , "+key_isPq
					+" from "+DATABASE_TABLE_TENDERS+" Where"+Searchcheck+" and ("+key_view+"= 1 or "+
					key_fav+"= 1 )"+" and "+getSubCondition(context, subNo)+" and "+key_isDelete+" = 0 " +  orderByQuery + " LIMIT "+Integer.parseInt(start) * 30 ;
		}else if (index == 2) {
			selectQuery = "Select "+key_tcno+" , "+key_tenderValue+" , "+key_deptName+" , "+key_tenderBrief+" , "+key_closingDate
					+" , "+key_state+" , "+key_country+" , "+key_companyName +" , "+key_subNo+" , "+key_tSrno+" , "+key_city+
					" , "+key_currency+" , "+key_updateDate+" , "+key_tenderBrief+" , "+key_fav+" , "+key_view
					+" , "+key_isDocument+" , "+key_isCorrigendum+" , "+key_isPq
					+" from "+DATABASE_TABLE_TENDERS+" Where"+Searchcheck+" and "+key_closingDate+" <  date('now') and "+getSubCondition(context, subNo)+" and "+key_isDelete
					+" = 0 "+filter+" "+orderByQuery+" LIMIT "+Integer.parseInt(start) * 30 ;
		}else if (index == 3 ) {
			selectQuery= "Select *  from "+DATABASE_TABLE_TENDERS+" Where "+Searchcheck+" and "+getSubCondition(context, subNo)+" and "+key_fav+" = 1 and "+key_isDelete+" = 0 "+
					filter+" "+orderByQuery + " LIMIT "+Integer.parseInt(start) * 30 ;
		}
		else if (index == 4 ) {
			
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd",Locale.ENGLISH);
			Date date = new Date();
			String myDate = dateFormat.format(date);
			selectQuery= "Select *  from "+DATABASE_TABLE_TENDERS+" Where "+Searchcheck+" and "+getSubCondition(context, subNo)+" and "+key_updateDate+
					" LIKE '%"+myDate+"%' and "+key_isDelete+" = 0 "+
					filter+" "+orderByQuery + " LIMIT "+Integer.parseInt(start) * 30 ;
		}
		
		Cursor cursor = db.rawQuery(selectQuery, searchArgs);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				TenderBean tenderBean = new TenderBean();
				tenderBean.setTcno(cursor.getString(cursor.getColumnIndex(key_tcno)));
				tenderBean.setTenderValue(cursor.getString(cursor.getColumnIndex(key_tenderValue)));
				if (status.equalsIgnoreCase("2")) {
					tenderBean.setcompanyName(cursor.getString(cursor.getColumnIndex(key_companyName)));
				}else {
					tenderBean.setcompanyName("Buyer/Seller: " + cursor.getString(cursor.getColumnIndex(key_deptName)));
				}
				tenderBean.setDeptName("Buyer/Seller: " + cursor.getString(cursor.getColumnIndex(key_deptName)));
				tenderBean.setTenderBrief(cursor.getString(cursor.getColumnIndex(key_tenderBrief)));
				tenderBean.setClosingDate(cursor.getString(cursor.getColumnIndex(key_closingDate)));
				tenderBean.setState(cursor.getString(cursor.getColumnIndex(key_state)));
				tenderBean.setCountry(cursor.getString(cursor.getColumnIndex(key_country)));
				tenderBean.setSubNo(cursor.getString(cursor.getColumnIndex(key_subNo)));
				tenderBean.settSrno(cursor.getString(cursor.getColumnIndex(key_tSrno)));
				tenderBean.setCity(cursor.getString(cursor.getColumnIndex(key_city)));
				tenderBean.setCurrency(cursor.getString(cursor.getColumnIndex(key_currency)));
				tenderBean.setupdatedate(cursor.getString(cursor.getColumnIndex(key_updateDate)));
				tenderBean.setIsView(cursor.getString(cursor.getColumnIndex(key_view)));
				tenderBean.setIsFav(cursor.getString(cursor.getColumnIndex(key_fav)));
				tenderBean.setIsDocument(cursor.getString(cursor.getColumnIndex(key_isDocument)));
				tenderBean.setIsCorrigendum(cursor.getString(cursor.getColumnIndex(key_isCorrigendum)));
				tenderBean.setIsPq(cursor.getString(cursor.getColumnIndex(key_isPq)));

				arrayList.add(tenderBean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}
	/**
	 * Unpaged variant of getAllTenders: the same index choices, conditions and order, but no
	 * LIMIT, so every matching row comes back at once.
	 */
	public ArrayList<TenderBean> getTendersAll(Context context,String subNo,int index){
		SQLiteDatabase db = this.getReadableDatabase();
		String status = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
		ArrayList<TenderBean> arrayList = new ArrayList<TenderBean>();
		
		String orderByQuery = getSortOrderQuery(context, status, subNo);
		String filter = GetPreferences.getPreferences(context, Constants.filterBy);
		if (TextUtils.isEmpty(filter)) {
			filter = " ";
		} else {
			filter = " and " + filter;
		}
		
		
		String selectQuery = "Select "+key_tcno+" , "+key_tenderValue+" , "+key_deptName+" , "+key_tenderBrief+" , "+key_closingDate
				+" , "+key_state+" , "+key_country+" , "+key_companyName +" , "+key_subNo+" , "+key_tSrno+" , "+key_city+
				" , "+key_currency+" , "+key_updateDate+" , "+key_tenderBrief+" , "+key_fav+" , "+key_view
				+" , "+key_isDocument+" , "+key_isCorrigendum+" , "+key_isPq
				+" from "+DATABASE_TABLE_TENDERS+" Where "+key_closingDate+" >= date('now') and "+getSubCondition(context, subNo)+" and "+key_isDelete
				+" = 0 "+filter+" "+orderByQuery;
		
		if (index == 1) {
			selectQuery = "Select "+key_tcno+" , "+key_tenderValue+" , "+key_deptName+" , "+key_tenderBrief+" , "+key_closingDate
					+" , "+key_state+" , "+key_country+" , "+key_companyName +" , "+key_subNo+" , "+key_tSrno+" , "+key_city+
					" , "+key_currency+" , "+key_updateDate+" , "+key_tenderBrief+" , "+key_fav+" , "+key_view
					+" , "+key_isDocument+" , "+key_isCorrigendum+" , "+key_isPq
					+" from "+DATABASE_TABLE_TENDERS+" Where "+getSubCondition(context, subNo)+" and "+key_isDelete+" = 0  and (" + key_view +
					"= 1 )" +  orderByQuery  ;
		}else if (index == 2) {
			selectQuery = "Select "+key_tcno+" , "+key_tenderValue+" , "+key_deptName+" , "+key_tenderBrief+" , "+key_closingDate
					+" , "+key_state+" , "+key_country+" , "+key_companyName +" , "+key_subNo+" , "+key_tSrno+" , "+key_city+
					" , "+key_currency+" , "+key_updateDate+" , "+key_tenderBrief+" , "+key_fav+" , "+key_view
					+" , "+key_isDocument+" , "+key_isCorrigendum+" , "+key_isPq
					+" from "+DATABASE_TABLE_TENDERS+" Where "+key_closingDate+" < date('now') and "+getSubCondition(context, subNo)+" and "+key_isDelete
					+" = 0 "+filter+" "+orderByQuery;
		}else if (index == 3) {
			selectQuery = "select * from "+DATABASE_TABLE_TENDERS+" Where "+key_fav+" = 1 and "+
					getSubCondition(context, subNo)+" and "+key_isDelete+" = 0 "+
					filter+" "+orderByQuery ;

		}
		else if (index == 4) {
			
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd",Locale.ENGLISH);
			Date date = new Date();
			String myDate = dateFormat.format(date);
			selectQuery= "select * from "+DATABASE_TABLE_TENDERS+" Where "+key_updateDate+
					" LIKE '%"+myDate+"%' and "+
					getSubCondition(context, subNo)+" and "+key_isDelete+" = 0 "+
					filter+" "+orderByQuery;
		}
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				TenderBean tenderBean = new TenderBean();
				tenderBean.setTcno(cursor.getString(cursor.getColumnIndex(key_tcno)));
				tenderBean.setTenderValue(cursor.getString(cursor.getColumnIndex(key_tenderValue)));
				if (status.equalsIgnoreCase("2")) {
					tenderBean.setcompanyName(cursor.getString(cursor.getColumnIndex(key_companyName)));
				}else {
					tenderBean.setcompanyName("Buyer/Seller: " + cursor.getString(cursor.getColumnIndex(key_deptName)));
				}
				tenderBean.setDeptName("Buyer/Seller: " + cursor.getString(cursor.getColumnIndex(key_deptName)));
				tenderBean.setTenderBrief(cursor.getString(cursor.getColumnIndex(key_tenderBrief)));
				tenderBean.setClosingDate(cursor.getString(cursor.getColumnIndex(key_closingDate)));
				tenderBean.setState(cursor.getString(cursor.getColumnIndex(key_state)));
				tenderBean.setCountry(cursor.getString(cursor.getColumnIndex(key_country)));
				tenderBean.setSubNo(cursor.getString(cursor.getColumnIndex(key_subNo)));
				tenderBean.settSrno(cursor.getString(cursor.getColumnIndex(key_tSrno)));
				tenderBean.setCity(cursor.getString(cursor.getColumnIndex(key_city)));
				tenderBean.setCurrency(cursor.getString(cursor.getColumnIndex(key_currency)));
				tenderBean.setupdatedate(cursor.getString(cursor.getColumnIndex(key_updateDate)));
				tenderBean.setIsView(cursor.getString(cursor.getColumnIndex(key_view)));
				tenderBean.setIsFav(cursor.getString(cursor.getColumnIndex(key_fav)));
				tenderBean.setIsDocument(cursor.getString(cursor.getColumnIndex(key_isDocument)));
				tenderBean.setIsCorrigendum(cursor.getString(cursor.getColumnIndex(key_isCorrigendum)));
				tenderBean.setIsPq(cursor.getString(cursor.getColumnIndex(key_isPq)));

				arrayList.add(tenderBean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}


	/**
	 * Unpaged variant of getSearchTender for indices 0 to 2 only: 1 is viewed or liked, 2
	 * archived, and every other index, 3 and 4 included, falls back to the live search.
	 */
	public ArrayList<TenderBean> getAllSearchTender(Context context, String subNo, String seachText, int index) {
		SQLiteDatabase db = this.getReadableDatabase();
		String status = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
		ArrayList<TenderBean> arrayList = new ArrayList<TenderBean>();
		
		String orderByQuery = getSortOrderQuery(context, status, subNo);
		String filter = GetPreferences.getPreferences(context, Constants.filterBy);
		if (TextUtils.isEmpty(filter)) {
			filter = " ";
		} else {
			filter = " and " + filter;
		}
		
		
		
		String Searchcheck = " " + key_tenderValue + " || " + key_tenderBrief + " || " + key_deptName + " || " + key_state + " || " + key_country + " || " + key_companyName + " || " + key_city
				+ " || " + key_tcno + " || " + key_KeyWord + " like ?";
		if(!status.equalsIgnoreCase("2")) {
			Searchcheck = " " + key_tenderValue + " || " + key_tenderBrief + " || " + key_deptName + " || " + key_state + " || " + key_country + " || "  + key_city
					+ " || " + key_tcno + " || " + key_KeyWord + " like ?";
		}
		String[] searchArgs = new String[]{"%" + seachText + "%"};
		String selectQuery = "Select "+key_tcno+" , "+key_tenderValue+" , "+key_deptName+" , "+key_tenderBrief+" , "+key_closingDate
				+" , "+key_state+" , "+key_country+" , "+key_companyName +" , "+key_subNo+" , "+key_tSrno+" , "+key_city+
				" , "+key_currency+" , "+key_updateDate+" , "+key_tenderBrief+" , "+key_fav+" , "+key_view
				+" , "+key_isDocument+" , "+key_isCorrigendum+" , "+key_isPq
				+" from "+DATABASE_TABLE_TENDERS+" Where"+Searchcheck+" and "+key_closingDate+" >=  date('now') and "+getSubCondition(context, subNo)+" and "+key_isDelete
				+" = 0 "+filter+" "+orderByQuery;
		
		if (index == 1) {
			selectQuery = "Select "+key_tcno+" , "+key_tenderValue+" , "+key_deptName+" , "+key_tenderBrief+" , "+key_closingDate
					+" , "+key_state+" , "+key_country+" , "+key_companyName +" , "+key_subNo+" , "+key_tSrno+" , "+key_city+
					" , "+key_currency+" , "+key_updateDate+" , "+key_tenderBrief+" , "+key_fav+" , "+key_view+" , "+key_isDocument+" , "+key_isCorrigendum+" , "+key_isPq
					+" from "+DATABASE_TABLE_TENDERS+" Where"+Searchcheck+" and ("+key_view+"= 1 or "+
					key_fav+"= 1 )"+" and "+getSubCondition(context, subNo)+" and "+key_isDelete+" = 0 " +  orderByQuery ;
		}else if (index == 2) {
			selectQuery = "Select "+key_tcno+" , "+key_tenderValue+" , "+key_deptName+" , "+key_tenderBrief+" , "+key_closingDate
					+" , "+key_state+" , "+key_country+" , "+key_companyName +" , "+key_subNo+" , "+key_tSrno+" , "+key_city+
					" , "+key_currency+" , "+key_updateDate+" , "+key_tenderBrief+" , "+key_fav+" , "+key_view+" , "+key_isDocument+" , "+key_isCorrigendum+" , "+key_isPq
					+" from "+DATABASE_TABLE_TENDERS+" Where"+Searchcheck+" and "+key_closingDate+" <  date('now') and "+getSubCondition(context, subNo)+" and "+key_isDelete
					+" = 0 "+filter+" "+orderByQuery;
		}
		Cursor cursor = db.rawQuery(selectQuery, searchArgs);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				TenderBean tenderBean = new TenderBean();
				tenderBean.setTcno(cursor.getString(cursor.getColumnIndex(key_tcno)));
				tenderBean.setTenderValue(cursor.getString(cursor.getColumnIndex(key_tenderValue)));
				if (status.equalsIgnoreCase("2")) {
					tenderBean.setcompanyName(cursor.getString(cursor.getColumnIndex(key_companyName)));
				}else {
					tenderBean.setcompanyName("Buyer/Seller: " + cursor.getString(cursor.getColumnIndex(key_deptName)));
				}
				tenderBean.setDeptName("Buyer/Seller: " + cursor.getString(cursor.getColumnIndex(key_deptName)));
				tenderBean.setTenderBrief(cursor.getString(cursor.getColumnIndex(key_tenderBrief)));
				tenderBean.setClosingDate(cursor.getString(cursor.getColumnIndex(key_closingDate)));
				tenderBean.setState(cursor.getString(cursor.getColumnIndex(key_state)));
				tenderBean.setCountry(cursor.getString(cursor.getColumnIndex(key_country)));
				tenderBean.setSubNo(cursor.getString(cursor.getColumnIndex(key_subNo)));
				tenderBean.settSrno(cursor.getString(cursor.getColumnIndex(key_tSrno)));
				tenderBean.setCity(cursor.getString(cursor.getColumnIndex(key_city)));
				tenderBean.setCurrency(cursor.getString(cursor.getColumnIndex(key_currency)));
				tenderBean.setupdatedate(cursor.getString(cursor.getColumnIndex(key_updateDate)));
				tenderBean.setIsView(cursor.getString(cursor.getColumnIndex(key_view)));
				tenderBean.setIsFav(cursor.getString(cursor.getColumnIndex(key_fav)));
				tenderBean.setIsDocument(cursor.getString(cursor.getColumnIndex(key_isDocument)));
				tenderBean.setIsCorrigendum(cursor.getString(cursor.getColumnIndex(key_isCorrigendum)));
				tenderBean.setIsPq(cursor.getString(cursor.getColumnIndex(key_isPq)));


				arrayList.add(tenderBean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}


	/**
	 * Returns tab counts as strings in this order: live, viewed-or-liked, groups, then hot
	 * tenders. The hot count is added only for user status 1 or 4, so other statuses get a
	 * three-entry list. The live and hot counts apply the stored filter; the viewed-or-liked count
	 * does not.
	 */
	public List<String> getAllTendersCount(String subNo,Context context) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<String> arrayList = new ArrayList<String>();
		String status = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
		String filter = GetPreferences.getPreferences(context, Constants.filterBy);
		if (TextUtils.isEmpty(filter)) {
			filter = " ";
		} else {
			filter = " and " + filter;
		}
		
		
		for (int index = 0; index<4; index++) {
			if (index == 0) {
				// Live count: the same conditions as the default list query of getAllTenders,
				// filter included.
				String selectQuery = "select count(*) from " + DATABASE_TABLE_TENDERS
						+ " where " + getSubCondition(context, subNo) + " and "
						+ key_isDelete + " = 0 and " + key_closingDate
						+ " >= date('now') " + filter;
				Cursor mCount = db.rawQuery(selectQuery, null);
				mCount.moveToFirst();
				arrayList.add(String.valueOf(mCount.getInt(0)));
				mCount.close();
			}else if (index == 1) {

				String selectQuery = "select count(*) from " + DATABASE_TABLE_TENDERS
						+ " where (" + key_view + "= 1 or " + key_fav
						+"= 1)" + " and " + getSubCondition(context, subNo)
						+ " and " + key_isDelete + " = 0 ";
				Cursor mCount = db.rawQuery(selectQuery, null);
				mCount.moveToFirst();
				arrayList.add(String.valueOf(mCount.getInt(0)));
				mCount.close();
			}else if (index == 2){
				
				// Groups are counted only when a mobile number is stored and is not "0"; otherwise
				// the slot holds "0" so the position of the hot count stays fixed.
				String mobileno = GetPreferences.getPreferences(context, "mobileNo");
				if (!TextUtils.isEmpty(mobileno) && !mobileno.equalsIgnoreCase("0")) {
					// Counts distinct groups that have at least one tblUser row matching
					// getGroupCondition; the custId or subNo column in that condition exists only
					// in tblUser, and count(distinct) collapses the many member rows of one group
					// into one.
					String selectQuery = "select "+" count(distinct g"+"."+key_groupId+") "+"from "+ DATABASE_TABLE_GROUP + " g Inner join " +  DATABASE_TABLE_USER_TENDERS + " u"+" on "+ "g." +
							key_group_id + "=u" + "." +key_group_id+" where "+getGroupCondition(context);
					Cursor mCount = db.rawQuery(selectQuery, null);
					mCount.moveToFirst();
					arrayList.add(String.valueOf(mCount.getInt(0)));
					mCount.close();
				}else {
					arrayList.add("0");
				}
			} else if (index == 3 && (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("4"))) {
				String selectQuery = "select count(*) from "+ DATABASE_TABLE_HOT_TENDERS + " where "+getSubCondition(context, subNo) + " and " + key_isDelete + " = 0 " + filter;
				Cursor mCount = db.rawQuery(selectQuery, null);
				mCount.moveToFirst();
				arrayList.add(String.valueOf(mCount.getInt(0)));
				mCount.close();
			}
		}
		return arrayList;
	}
	/**
	 * Returns a single count as a string for indext 0 live (with filter), 1 updated today (with
	 * filter), 2 viewed, 3 liked and 4 hot tenders; the viewed, liked and hot counts ignore the
	 * filter. Any other value returns an empty string.
	 */
	public String getTendersCount(int indext,String subNo) {
		SQLiteDatabase db = this.getReadableDatabase();
		GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
		String filter = GetPreferences.getPreferences(context, Constants.filterBy);
		if (TextUtils.isEmpty(filter)) {
			filter = " ";
		} else {
			filter = " and " + filter;
		}
		
		String countString = "";

		switch (indext) {
		//To get Live tenders count
		case 0:
			String selectQuery = "select count(*) from " + DATABASE_TABLE_TENDERS
			+ " where " + getSubCondition(context, subNo) + " and "
			+ key_isDelete + " = 0 and " + key_closingDate
			+ " >= date('now') " + filter;
			Cursor mCount = db.rawQuery(selectQuery, null);
			mCount.moveToFirst();
			countString = String.valueOf(mCount.getInt(0));
			mCount.close();
			break;

			//To get Updated Today count
		case 1:
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd",Locale.ENGLISH);
			Date date = new Date();
			String myDate = dateFormat.format(date);
			String selectQuery1 = "select count(*) from "+DATABASE_TABLE_TENDERS+" Where "+key_updateDate+
					" LIKE '%"+myDate+"%' and "+
					getSubCondition(context, subNo)+" and "+key_isDelete+" = 0 "+ filter;
			Cursor mCount1 = db.rawQuery(selectQuery1, null);
			mCount1.moveToFirst();
			countString = String.valueOf(mCount1.getInt(0));
			mCount1.close();
			break;

			//To get visited count
		case 2:
			String Visited = "Select count(*) from "+DATABASE_TABLE_TENDERS+" Where "+getSubCondition(context, subNo)+" and "+key_isDelete+" = 0  and (" + key_view +
			"= 1 )";
			Cursor cursor1 = db.rawQuery(Visited, null);
			cursor1.moveToFirst();
			countString = String.valueOf(cursor1.getInt(0));
			cursor1.close();
			break;

			//To get likes count
		case 3:
			String Likes = "Select count(*) from "+DATABASE_TABLE_TENDERS+" Where "+getSubCondition(context, subNo)+" and "+key_isDelete+" = 0  and (" + key_fav +
			"= 1 )";
			Cursor cursorLikes = db.rawQuery(Likes, null);
			cursorLikes.moveToFirst();
			countString = String.valueOf(cursorLikes.getInt(0));
			cursorLikes.close();
			break;
			
		//To get hot tenders count
		case 4:
			String hotTendwes = "Select count(*) from "+DATABASE_TABLE_HOT_TENDERS+" Where "+getSubCondition(context, subNo)+" and "+key_isDelete+" = 0 ";
			Cursor hotTendwesCursor = db.rawQuery(hotTendwes, null);
			hotTendwesCursor.moveToFirst();
			countString = String.valueOf(hotTendwesCursor.getInt(0));
			hotTendwesCursor.close();
			break;

		default:
			break;
		}
		return countString;
	}



	/**
	 * get count of all tenders matching the search text
	 * @param subNo
	 * @param text
	 * @param context
	 */
	public List<String> getAllTendersCount(String subNo,String text, Context context) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<String> arrayList = new ArrayList<String>();
		String filter = GetPreferences.getPreferences(context, Constants.filterBy);
		if (TextUtils.isEmpty(filter)) {
			filter = " ";
		} else {
			filter = " and " + filter;
		}

		String status = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
		String Searchcheck = " " + key_tenderValue + " || " + key_tenderBrief + " || " + key_deptName + " || " + key_state + " || " + key_country + " || " + key_companyName + " || " + key_city
				+ " || " + key_tcno + " || " + key_KeyWord + " like ? ";
		
		if(!status.equalsIgnoreCase("2")) {
			Searchcheck = " " + key_tenderValue + " || " + key_tenderBrief + " || " + key_deptName + " || " + key_state + " || " + key_country + " || "  + key_city
					+ " || " + key_tcno + " || " + key_KeyWord + " like ? ";
		}
		String[] searchArgs = new String[]{"%" + text + "%"};

		for (int i = 0; i<5; i++) {
			if (i == 0) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd",Locale.ENGLISH);
				Date date = new Date();
				String myDate = dateFormat.format(date);
				String selectQuery = "select count(*) from " + DATABASE_TABLE_TENDERS + " Where"+Searchcheck + " and "+key_updateDate+ " LIKE '%"+myDate+"%' and " + 
						getSubCondition(context, subNo) + " and " + key_isDelete + " = 0 " + filter;
				Cursor mCount = db.rawQuery(selectQuery, searchArgs);
				mCount.moveToFirst();
				arrayList.add(String.valueOf(mCount.getInt(0)));
				mCount.close();
			}
			else if (i == 1) {
				String selectQuery = "select count(*) from " + DATABASE_TABLE_TENDERS + " where"+Searchcheck + " and " +
						getSubCondition(context, subNo) + " and " + key_isDelete + 
						" = 0 and " + key_closingDate + " >= date('now') " + filter ; 						
				Cursor mCount = db.rawQuery(selectQuery, searchArgs);
				mCount.moveToFirst();
				arrayList.add(String.valueOf(mCount.getInt(0)));
				mCount.close();
			}

			else if (i == 2) {
				String seenQuery = "Select count(*) from "+DATABASE_TABLE_TENDERS+" Where"+Searchcheck + " and "+getSubCondition(context, subNo)+" and "+key_isDelete+" = 0  and (" + key_view +
				"= 1 )";
				Cursor mCount = db.rawQuery(seenQuery, searchArgs);
				mCount.moveToFirst();
				arrayList.add(String.valueOf(mCount.getInt(0)));
				mCount.close();
			}

			else if (i == 3) {
				String likeQuery =  "Select count(*) from "+DATABASE_TABLE_TENDERS+" Where"+Searchcheck + " and "+getSubCondition(context, subNo)+" and "+key_isDelete+" = 0  and (" + key_fav +
				"= 1 )";
				Cursor mCount = db.rawQuery(likeQuery, searchArgs);
				mCount.moveToFirst();
				arrayList.add(String.valueOf(mCount.getInt(0)));
				mCount.close();
			}
			else if (i == 4 && (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("4"))) {
				String selectQuery= "Select count(*) from "+DATABASE_TABLE_HOT_TENDERS+" Where "+Searchcheck+" and "+
						getSubCondition(context, subNo)+" and "+key_isDelete
						+" = 0 "+filter+" order by "+key_view+" desc , "+key_fav+" desc ";
				Cursor mCount = db.rawQuery(selectQuery, searchArgs);
				mCount.moveToFirst();
				arrayList.add(String.valueOf(mCount.getInt(0)));
				mCount.close();
			}
		}
		return arrayList;
	}

	/**
	 * Soft-deletes a tender by setting isDelete to 1 in tblTenders and tblHotTenders for the
	 * current subscription and customer; the list and tab-count queries skip such rows.
	 * deleteArchiveCount and deleteArchiveRecord purge them once their updatedate is five or more
	 * days back. A null argument returns false without touching the database.
	 */
	public boolean deleteTender( String subNo,String tsno) {
		boolean flag = false;

		SQLiteDatabase db = this.getWritableDatabase();
		if(tsno!=null && subNo!=null){
			ContentValues values = new ContentValues();
			values.put(key_isDelete,"1");
			int row =  db.update(DATABASE_TABLE_TENDERS, values, key_tSrno+" =? and "+key_subNo+" = ? and "+key_custId+" =? ", new String[]{tsno,subNo,getCustId(context)});
			db.update(DATABASE_TABLE_HOT_TENDERS, values, key_tSrno+" =? and "+key_subNo+" = ? and "+key_custId+" =? ", new String[]{tsno,subNo,getCustId(context)});
			if(row !=0) flag = true;
		}
		return flag;
	}

	/**
	 * Get Tender detail for share and scan 
	 * @param subNo
	 * @param TId
	 * @param context
	 * @return
	 */
	public List<TenderBean> getTenderShare(String subNo,String TId,Context context){
		List<TenderBean> arrayListShareTenders = new ArrayList<TenderBean>();
		SQLiteDatabase db = this.getReadableDatabase();
		String status = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
		String selectQuery = "Select "+key_tcno+" , "+key_tenderValue
				+" , "+key_deptName+" , "+key_tenderBrief+" , "+key_state+
				" , "+key_country+" , "+key_companyName+" , "+key_city
				+" , "+key_currency+" , "+key_closingDate+" , "+key_tenderBrief+
				" , "+key_isDocument+" , "+key_isCorrigendum+" , "+key_isPq+
				" from "+DATABASE_TABLE_TENDERS+" Where "+getSubCondition(context, subNo)+" and "+key_isDelete+" = 0 and "+key_tSrno+" = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{TId});
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				TenderBean tenderBean = new TenderBean();
				tenderBean.setTcno(cursor.getString(cursor.getColumnIndex(key_tcno)));
				tenderBean.setTenderValue(cursor.getString(cursor.getColumnIndex(key_tenderValue)));
				if (status.equalsIgnoreCase("2")) {
					tenderBean.setcompanyName(cursor.getString(cursor.getColumnIndex(key_companyName)));
				}else {
					tenderBean.setcompanyName("Buyer/Seller: " + cursor.getString(cursor.getColumnIndex(key_deptName)));
				}
				tenderBean.setDeptName("Buyer/Seller: " + cursor.getString(cursor.getColumnIndex(key_deptName)));
				tenderBean.setTenderBrief(cursor.getString(cursor.getColumnIndex(key_tenderBrief)));
				tenderBean.setState(cursor.getString(cursor.getColumnIndex(key_state)));
				tenderBean.setCountry(cursor.getString(cursor.getColumnIndex(key_country)));
				tenderBean.setCity(cursor.getString(cursor.getColumnIndex(key_city)));	
				tenderBean.setCurrency(cursor.getString(cursor.getColumnIndex(key_currency)));	
				tenderBean.setClosingDate(cursor.getString(cursor.getColumnIndex(key_closingDate)));
				tenderBean.setIsDocument(cursor.getString(cursor.getColumnIndex(key_isDocument)));
				tenderBean.setIsCorrigendum(cursor.getString(cursor.getColumnIndex(key_isCorrigendum)));
				tenderBean.setIsPq(cursor.getString(cursor.getColumnIndex(key_isPq)));
				arrayListShareTenders.add(tenderBean);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayListShareTenders;
	}

	/**
	 * Count archived tenders that are neither viewed nor liked, and purge tenders marked deleted
	 * @param subNo
	 * @return
	 */
	public int deleteArchiveCount(String subNo){
		SQLiteDatabase db = this.getWritableDatabase();
		Calendar c = Calendar.getInstance();
		// previousDate is five days before today on the device clock: run on day D it is D minus 5
		// in yyyy-MM-dd, and the purge compares updatedate to it as text.
		c.add(Calendar.DATE, -5);
		Date date = c.getTime();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
		String previousDate= dateFormat.format(date);
		String filter = GetPreferences.getPreferences(context, Constants.filterBy);
		if (TextUtils.isEmpty(filter)) {
			filter = " ";
		} else {
			filter = " and " + filter;
		}
		
		String selectQuery = "select count(*) from " + DATABASE_TABLE_TENDERS + 
				" Where "+key_closingDate+" < date('now') and "+getSubCondition(context, subNo)+" and (" + key_view +
				" IS NULL or " + key_view + " = 0 ) and (" + key_fav + " = 0 or "+key_fav+" IS NULL ) "+filter;
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		int response = cursor.getInt(0);
		cursor.close();
		if(response == 0){
			String condition = "";
			String consditionValue = "";
			String status = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
			if(!TextUtils.isEmpty(status) && (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("4"))){
				consditionValue = GetPreferences.getPreferences(context, Constants.CUST_ID);
				condition = key_group_custId;
			}
			else if(!TextUtils.isEmpty(status) && (status.equalsIgnoreCase("2") || status.equalsIgnoreCase("3"))){
				consditionValue = GetPreferences.getPreferences(context, "subNo");
				condition = key_group_subno;
			}
			//archived group tenders
			if (!TextUtils.isEmpty(consditionValue) && !TextUtils.isEmpty(condition)) {
				// The inner isViewd and isFav resolve to tblGroupTenders, the table of the inner
				// FROM, so the view and like state checked is that of the group share, not of the
				// tender row.
				selectQuery = "select count(*) from "+DATABASE_TABLE_TENDERS+" where isGroup=1 and "+key_closingDate+" < date('now') and "+key_tSrno+
						" in (SELECT "+key_group_tsrno+" FROM "+DATABASE_TABLE_GROUP_TENDERS+
						" where "+condition+" = "+consditionValue+" and (" + key_view +
						" IS NULL or " + key_view + " = 0 ) and (" + key_fav + " = 0 or "+key_fav+" IS NULL ))";
				cursor = db.rawQuery(selectQuery, null);	
				cursor.moveToFirst();
				response = cursor.getInt(0);
				cursor.close();
			}
		}
		// Purge of rows deleteTender soft-deleted; rows of other subscriptions or customers are
		// left alone.
		String deleteQuery = "delete  from "+DATABASE_TABLE_TENDERS+" Where "+
				key_updateDate+" <= '"+previousDate+"' and "+key_isDelete+" = 1 and "+getSubCondition(context, subNo);
		cursor = db.rawQuery(deleteQuery, null);
		// stepping the cursor runs the delete
		cursor.getCount();
		cursor.close();
		return response;
	}

	/**
	 * Removes archive data in three steps: closed tenders of this subscription that were neither
	 * viewed nor liked; closed group tenders whose share is unviewed and unliked, together with
	 * their tblGroupTenders rows; and soft-deleted rows five or more days old, as in
	 * deleteArchiveCount.
	 */
	public void deleteArchiveRecord(String subNo) {
		SQLiteDatabase db = this.getWritableDatabase();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -5);
		Date date = c.getTime();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
		String previousDate= dateFormat.format(date);
		String filter = GetPreferences.getPreferences(context, Constants.filterBy);
		if (TextUtils.isEmpty(filter)) {
			filter = " ";
		} else {
			filter = " and " + filter;
		}
		
		// These rows are removed outright, not soft-deleted; the stored filter narrows which ones
		// go, so tenders the filter hides are kept.
		String deleteQuery = "delete from "+DATABASE_TABLE_TENDERS+" Where "+
				key_closingDate+" < date('now') and "+getSubCondition(context, subNo)+" and (" + key_view +
				" IS NULL or " + key_view + " = 0 ) and (" + key_fav + " = 0 or "+key_fav+" IS NULL ) "+filter;
		
		Cursor cursor = db.rawQuery(deleteQuery, null);
		// stepping the cursor runs the delete
		cursor.getCount();
		cursor.close();

		String condition = "";
		String consditionValue = "";
		String status = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
		if(!TextUtils.isEmpty(status) && (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("4"))){
			consditionValue = GetPreferences.getPreferences(context, Constants.CUST_ID);
			condition = key_group_custId;
		}
		else if(!TextUtils.isEmpty(status) && (status.equalsIgnoreCase("2") || status.equalsIgnoreCase("3"))){
			consditionValue = GetPreferences.getPreferences(context, "subNo");
			condition = key_group_subno;
		}
		//archived group tenders
		if (!TextUtils.isEmpty(consditionValue) && !TextUtils.isEmpty(condition)) {
			// SrNos are collected first and deleted afterwards, one SrNo at a time, with bound
			// arguments.
			String selectQuery = "select "+key_tSrno+" from "+DATABASE_TABLE_TENDERS+" where isGroup=1 and "+key_closingDate+" < date('now') and "+key_tSrno+
					" in (SELECT "+key_group_tsrno+" FROM "+DATABASE_TABLE_GROUP_TENDERS+
					" where "+condition+" = "+consditionValue+" and (" + key_view +
					" IS NULL or " + key_view + " = 0 ) and (" + key_fav + " = 0 or "+key_fav+" IS NULL ))";
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					String tSrno = cursor.getString(0);
					if (!TextUtils.isEmpty(tSrno)) {
						// The share row for this user and the group tender row are deleted as a
						// pair; the tender delete is limited to isgroup = 1 rows, so a normal
						// subscription row with the same SrNo stays.
						String deletGroup = "delete from "+DATABASE_TABLE_GROUP_TENDERS+" where "+condition+" = "+consditionValue+" and "+key_group_tsrno+" = ?";
						String deleteTender = "delete from "+DATABASE_TABLE_TENDERS+" where "+key_isGroup+" = 1 and "+key_tSrno+" = ?";
						db.execSQL(deletGroup, new Object[]{tSrno});
						db.execSQL(deleteTender, new Object[]{tSrno});
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		deleteQuery = "delete  from "+DATABASE_TABLE_TENDERS+" Where "+
				key_updateDate+" <= '"+previousDate+"' and "+key_isDelete+" = 1 and "+getSubCondition(context, subNo);
		cursor = db.rawQuery(deleteQuery, null);
		// stepping the cursor runs the delete
		cursor.getCount();
		cursor.close();

	}
	/**
	 * get like flag from TID
	 * @param subNo
	 * @param TID
	 * @return
	 */
	public boolean getIsLike(String subNo,String TID) {
		boolean flag = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "select  "+key_fav+" from "+DATABASE_TABLE_TENDERS+" Where "+
				getSubCondition(context, subNo) +" and "+key_fav+" = 1 and "+key_tSrno+" = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{TID});
		if (cursor.getCount()!=0) {
			flag = true;
		}
		cursor.close();
		return flag;
	}

	/**
	 * Count of liked tenders closing today
	 * @return
	 */
	public int getCountLikeClosedTender(){
		int get_closed_count = 0;
		SQLiteDatabase database1 = getReadableDatabase();
		String querry = "select count(*) from " + DATABASE_TABLE_TENDERS + " where " + key_closingDate + " = " + "date('now')" + " and " + key_fav + " = 1";
		Cursor cur = database1.rawQuery(querry, null);
		if(cur != null && cur.moveToFirst())
		{
			get_closed_count = cur.getInt(0);
			cur.close();
			cur = null;
		}
	return get_closed_count;
	}

	/**
	 * Sets isCorrigendum to 1 on every tblTenders row with this SrNo, across subscriptions and
	 * customers; tblHotTenders is not changed. Returns true when at least one row changed.
	 */
	public boolean setCorrigendum(Context context,String tSrno) {
		boolean flag = false;
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(key_isCorrigendum,1);
		int response = db.update(DATABASE_TABLE_TENDERS, values, key_tSrno+"=?", new String[]{tSrno});
		if (response != 0) {
			flag = true;	
		}
		return flag;
	}
	
	/**
	 * Getting Max Updated date 
	 * @param subNo
	 * @param context
	 * @return
	 */
	public String getMaxUpdateDate(String subNo, Context context) {
		String countQuery = "select max("+key_updateDate+") FROM "+DATABASE_TABLE_TENDERS+" where "+getSubCondition(context, subNo);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		String updated = null;
		cursor.moveToFirst();
		updated = cursor.getString(0);
		cursor.close();
		return updated;
	}
	/**
	 * Checks the SrNo against the subscription stored in preferences, not one passed in, for a
	 * closed and non-deleted row. select * puts id first, so getInt(0) reads the row's id and any
	 * matching row with a non-zero id sets the flag.
	 */
	public boolean isTenderArchive(Context context, String tsrno) {
		boolean flag = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String subNo = GetPreferences.getPreferences(context, "subNo");
		//Query for getting tender archive 
		String selectQuery = "Select * from "+DATABASE_TABLE_TENDERS+" Where "+key_tSrno+" = ? and "+key_closingDate+" < date('now') and "+getSubCondition(context, subNo)+" and "+key_isDelete
				+" = 0 ";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{tsrno});
		if (cursor != null && cursor.moveToFirst()) {
			int isDelete = cursor.getInt(0);	
			if(isDelete != 0){
				flag = true;
			}
		}
		if (cursor != null) cursor.close();
		return flag;
	}

	/**
	 * Query for order by clause based on the sort selection stored for the subscription
	 * 
	 * 1) company / department, 2) tender value, 3) end date, 4) country, 5) tender state, 6) tender ID,
	 * otherwise update date
	 * 
	 * @param context
	 * @param userStatus
	 * @param storedSubNo
	 * @return
	 */
	private String getSortOrderQuery(Context context, String userStatus, String storedSubNo) {
		String queryPart = "";
		
		String subNo = Validation.getSubNo(context, userStatus, storedSubNo);
		
		String sortNoFromPref = GetPreferences.getPreferences(context, Constants.sortBy + subNo);
		String sortOrderNoFromPref = GetPreferences.getPreferences(context, Constants.orderBy + subNo);
		
		if (TextUtils.isEmpty(sortOrderNoFromPref)) {
			sortOrderNoFromPref = "0";
			
			GetPreferences.writePreferences(context, Constants.orderBy + subNo, "0");
		}
		
		// Any stored order value other than "0" means ascending.
		String orderBy = sortOrderNoFromPref.equalsIgnoreCase("0") ? "DESC" : "ASC";

		
		// An absent sort choice is stored as "0", which matches none of the numbered cases below
		// and so ends in the update-date ordering of the final else.
		if (TextUtils.isEmpty(sortNoFromPref)) {
			sortNoFromPref = "0";
			queryPart = " ORDER BY " + key_updateDate + " " + orderBy + ", CAST( "+ key_tenderValueFull + " AS INTEGER) " + orderBy;
			
			GetPreferences.writePreferences(context, Constants.sortBy + subNo, "0");
		}
		
		if (sortNoFromPref.equalsIgnoreCase("3")) {
			queryPart = " ORDER BY " + key_closingDate  + " " + orderBy;
		} else if (sortNoFromPref.equalsIgnoreCase("2")) {
			queryPart = " ORDER BY CAST( "+ key_tenderValueFull + " AS INTEGER) " + orderBy;
		} else if (sortNoFromPref.equalsIgnoreCase("1") && userStatus.equalsIgnoreCase("2")) {
			queryPart = " ORDER BY " + key_companyName  + " " + orderBy;
		} else if (sortNoFromPref.equalsIgnoreCase("1")) {
			queryPart = " ORDER BY " + key_deptName  + " " + orderBy;
		} else if (sortNoFromPref.equalsIgnoreCase("5")) {
			queryPart = " ORDER BY " + key_state  + " " + orderBy;
		} else if (sortNoFromPref.equalsIgnoreCase("4")) {
			queryPart = " ORDER BY " + key_country  + " " + orderBy;
		} else if (sortNoFromPref.equalsIgnoreCase("6")) {
			// Sort 6 casts refno to int, so a reference number beginning with digits sorts by that
			// leading number and one without leading digits sorts as 0.
			queryPart = " ORDER BY CAST( " + key_tcno +  "  as int)" + " " + orderBy;
		} else {
			queryPart = " ORDER BY " + key_updateDate + " " + orderBy + " , CAST( "+ key_tenderValueFull + " AS INTEGER) " + orderBy;
		}
		
		return queryPart;
	}
	/**
	 * Builds the WHERE fragment that scopes tenders to a subscription and customer, padded with
	 * spaces so callers can join it with "and". The subscription number is inserted as given and
	 * the customer id is taken from preferences, with an absent or "0" id matching custId = 0.
	 * Example: subno "12" and stored id "55" give " subno = 12 and custId = 55 "; with no stored
	 * id, " subno = 12 and custId = 0 ".
	 */
	private String getSubCondition(Context context,String subno) {
		String condition = " "+key_subNo+" = "+subno+" and "+key_custId+" = 0 ";
		String custId = GetPreferences.getPreferences(context, Constants.CUST_ID);
		if (!TextUtils.isEmpty(custId) && !custId.equalsIgnoreCase("0")) {
			condition = " "+key_subNo+" = "+subno+" and "+key_custId+" = "+custId+" ";
		}

		return condition;
	}

	/**
	 * Customer id for bound parameters and stored rows: the stored id, or "0" when none is stored,
	 * which lines up with the custId = 0 case of getSubCondition.
	 */
	private String getCustId(Context context){
		String Cust_id = "0";
		String custString = GetPreferences.getPreferences(context, Constants.CUST_ID);
		if (!TextUtils.isEmpty(custString) && !custString.equalsIgnoreCase("0")) {
			Cust_id = custString;
		}
		return Cust_id;
	}
	/**
	 * Subscription number from preferences, or "0" when absent or "0"; the like methods use it for
	 * the group table instead of their subNo argument.
	 */
	private String getSubNo(Context context){
		String SubNo = "0" ;
		String sno =  GetPreferences.getPreferences(context, "subNo");
		if (!TextUtils.isEmpty(sno) && !sno.equalsIgnoreCase("0")) {
			SubNo  = sno;
		}
		return SubNo;
	}

	/**
	 * Count of every tblTenders row for the subscription and customer, soft-deleted and closed
	 * ones included, returned as the text of the count.
	 */
	public String DBCount(String subno) {
		String countQuery = "SELECT count(*) from "+ DATABASE_TABLE_TENDERS + " where "+getSubCondition(context, subno) ;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		cursor.moveToFirst();
		String count = cursor.getString(0);
		cursor.close();
		return count;
	}
	/**
	 * Returns a condition for the group member count: status 1 or 4 compares custId to the stored
	 * customer id, status 2 or 3 compares subNo to the stored subNo. Example: status "2" with
	 * stored subNo "12" gives "subNo = 12".
	 */
	private String getGroupCondition(Context context){
		String subNo = "";
		String userStatus = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
		String condition = key_group_custId;
		if(!TextUtils.isEmpty(userStatus) && (userStatus.equalsIgnoreCase("1") || userStatus.equalsIgnoreCase("4"))){
			subNo = GetPreferences.getPreferences(context, Constants.CUST_ID);
			condition = key_group_custId;
		}
		else if(!TextUtils.isEmpty(userStatus) && (userStatus.equalsIgnoreCase("2") || userStatus.equalsIgnoreCase("3"))){
			subNo = GetPreferences.getPreferences(context, "subNo");
			condition = Key_subNo;
		}
		condition = condition + " = "+subNo;
		return condition;
	}

	/**
	 * Copies the database file to the external storage root as TT_DB_BKUP followed by the current
	 * time in milliseconds and .db, moving the whole file with one FileChannel transfer. The copy
	 * is skipped when external storage is not writable or the file is absent; the exported toast
	 * is shown whenever no exception occurs, and an exception prints its trace and shows the
	 * problem toast instead.
	 */
	public void exportDatabse() {

		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			if (sd.canWrite()) {
				// The path is joined to Environment.getDataDirectory(), so it points into the
				// app's databases folder; the package and file names are fixed here and must agree
				// with the installed package and DATABASE_NAME.
				String currentDBPath = "//data//com.PriviRel.PriviRel//databases//DBTenders.db";
				String backupDBPath = "TT_DB_BKUP"+System.currentTimeMillis()+".db";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);
				if (currentDB.exists()) {
					FileChannel src;
					src = new FileInputStream(currentDB).getChannel();
					FileChannel dst = new FileOutputStream(backupDB).getChannel();
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
				}
			}
			Toast.makeText(context, "database exported...", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "problem exporting database", Toast.LENGTH_SHORT).show();
		}

	}
}
