/*
 * Turns GCM push messages into local work: background syncs of tenders, saved queries, continents,
 * broadcast messages and groups, forced logouts, and status-bar notifications. onMessage decodes
 * the "message" extra, matches it against fixed command strings, and otherwise parses it as JSON
 * carrying messageJSON, messageURL, messageTEXT and messageTITLE fields. Most syncs are AsyncTasks
 * that post a JSON body through NetworkUtility and hand the response to a database helper, and
 * some then post notifications. isFlag and isGroupFlag keep tender and group syncs from
 * overlapping and are cleared when their task ends. Notification ids are fixed per kind, so a
 * newer notification with the same id replaces the one already shown.
 */
package com.PriviRel.PriviRel;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBAdOperation;
import com.PriviRel.TTDatabase.DBContinent;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.other.ClearData;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.DeviceInfo;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.LogoutService;
import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	// Set while a tender sync is running so that repeated pushes don't start another one
	public static volatile boolean isFlag = false;
	/**
	 * Unlike the static isFlag, this guard belongs to one service instance; it is set in onMessage
	 * before getGroupList starts and cleared in that task's onPostExecute.
	 */
	private boolean isGroupFlag = false;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Errors reported by the GCM library are dropped without any action.
	 */
	@Override
	protected void onError(Context ctx, String errorId) {
	}

	/**
	 * Builds a notification that opens this app's Play Store page, whatever msg says; msg is only
	 * the text, shown with a trailing space. id is both the PendingIntent request code and the
	 * notification id. Any exception while building or posting is caught, and the notification is
	 * then silently not shown.
	 */
	public static void generateNotificationSendPlayStore(Context context,
			String msg, int id) {
		String title = context.getString(R.string.app_name);
		Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.PriviRel.PriviRel"));
		try{
		PendingIntent intent = PendingIntent.getActivity(context, id,
				resultIntent, 0);

		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.logo)
				.setContentTitle(title).setSound(soundUri).setTicker("PriviRel")
				.setAutoCancel(true).setContentText(msg + " ")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg + " "));
		mBuilder.setContentIntent(intent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, mBuilder.build());
		}catch(Exception e){
			
		}
	
	}

	/**
	 * Posts a notification that brings HomeActivity to the front, with CLEAR_TOP removing
	 * activities above it. Unlike the Play Store variant, exceptions reach the caller. msg gets a
	 * trailing space, so a null msg shows as "null ".
	 */
	public static void generateNotification(Context context, String msg, int id) {
		System.out.println("generateNotification called, message = "+msg);
		String title = context.getString(R.string.app_name);
		Intent resultIntent = new Intent(context, HomeActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent intent = PendingIntent.getActivity(context, id,
				resultIntent, 0);
		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.logo)
				.setContentTitle(title).setSound(soundUri).setTicker("PriviRel")
				.setAutoCancel(true).setContentText(msg + " ")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg + " "));
		mBuilder.setContentIntent(intent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, mBuilder.build());
	}

	@Override
	protected void onMessage(Context ctx, Intent intent) {

		// Pushes can be switched off through "PUSH_STATUS" in the "PriviRel" preferences; a
		// missing key counts as "ON", and any other stored value drops every message.
		SharedPreferences setting = ctx.getSharedPreferences(
				"PriviRel", Context.MODE_PRIVATE);
		String PUSH_STATUS = setting.getString("PUSH_STATUS",
				"ON");
		if (PUSH_STATUS.equals("ON")) {

			String message = intent.getStringExtra("message");
			if (message == null) {
				return;
			}
			// Markup is stripped and entities are decoded before matching, so a quoted JSON
			// payload sent as &quot; still parses below.
			message  = Html.fromHtml(message).toString();
			// Commands match case-insensitively, so "sync now" also triggers a tender sync.
			if (message.equalsIgnoreCase("Sync Now")) {
				String subno;
				subno = GetPreferences.getPreferences(getApplicationContext(),
						"subNo");
				String userstatus = GetPreferences.getPreferences(ctx,
						Constants.IS_USERSTATUS);
				String token = GetPreferences.getPreferences(ctx,
						Constants.TOKEN);
				boolean flag = ConnectionStatus.isOnline(getApplicationContext());
				// A tender sync needs a token, a connection and no sync already running. isFlag is
				// set before execute, so a second "Sync Now" arriving meanwhile is dropped. The
				// arguments fill getTender's params as subno, startrow "1", ismore "1", type
				// "fresh", appuserid and userstatus.
				if (token != null && flag && !isFlag) {
					if (subno != null && userstatus != null) {
						isFlag = true;
						new getTender().execute(subno, "1", "1", "fresh",
								token, userstatus);
					}
				}
			} else if (message.equalsIgnoreCase("Sync Query")) {
				String token = GetPreferences.getPreferences(ctx,
						Constants.TOKEN);
				String userStatus = GetPreferences.getPreferences(ctx,
						Constants.IS_USERSTATUS);
				String subno = GetPreferences.getPreferences(ctx,
						"subNo");
				if (token != null && userStatus != null && subno != null) {
					// Only user statuses "1" and "4" fetch the web-saved query.
					if (userStatus.equalsIgnoreCase("1")
							|| userStatus.equalsIgnoreCase("4")) {
						new getQuery().execute(token,userStatus,subno);
					}
				}
			} else if (message.equalsIgnoreCase("Logout")) {
				// The category name is read before logout runs, so the removal notice uses the
				// value stored beforehand.
				String categoryName = GetPreferences.getPreferences(ctx,
						Constants.categoryName);
				ClearData other = new ClearData();
				other.logout(ctx, true);
				if (categoryName != null) {
					generateNotification(ctx, "You have removed " + categoryName
							+ " on web", 5);
				} else {
					generateNotification(ctx,
							"You have removed category from web", 5);
				}
			} else if (message
					.equalsIgnoreCase("Sync Continent")) {
				new GetContinent().execute();
			} else if (message
					.equalsIgnoreCase("Sync brodcast message")) {

				GetBrodcastMessage message1 = new GetBrodcastMessage();
				message1.execute();
			} else if (message != null) {
				// Any other text is parsed as JSON; text that is not JSON throws JSONException,
				// which is caught, and the push is ignored.
				try {
					JSONObject jsonObject = new JSONObject(message);
					// optString returns "" for absent keys, so the TextUtils.isEmpty checks below
					// treat a missing field as empty.
					String messageJson = jsonObject.optString("messageJSON");
					String url = jsonObject.optString("messageURL");
					String messageText = jsonObject.optString("messageTEXT");
					String messageTITLE = jsonObject.optString("messageTITLE");
					// A messageJSON of "Logout" tells the server to log out with subNo, token and
					// gcmID, clears local data and posts id 4. That notification always links to
					// the Play Store page; messageURL, when present, is only used as its text.
					if (messageJson!=null && messageJson.equalsIgnoreCase("Logout")) {
						String gcmID = GetPreferences.getPreferences(ctx,
								Constants.GCM_ID);
						String token = GetPreferences.getPreferences(ctx,
								Constants.TOKEN);
						String subNo = GetPreferences.getPreferences(ctx,
								"subNo");
						new LogoutService().execute(subNo, token, gcmID);
						ClearData other = new ClearData();
						other.logout(ctx, true);
						
						if (!TextUtils.isEmpty(url)) {
							generateNotificationSendPlayStore(ctx, url, 4);
						} else {
							generateNotificationSendPlayStore(
									ctx,
									"Update with the Release of New Version of PriviRel.",
									4);
						}

					} else {
						// Order decides the case. messageJSON with a URL gives a browser
						// notification (id 3), and messageJSON alone a home notification (id 4).
						// Only after those are messageTITLE "Sync Group"/"Exit Group" and
						// messageTEXT "Update Group" checked, so a payload with both messageJSON
						// and a group title is shown as a plain notification.
						if (!TextUtils.isEmpty(messageJson)
								&& !TextUtils.isEmpty(url)) {
							generateNotificationSendURL(ctx, messageJson, url, 3);
						} else if (!TextUtils.isEmpty(messageJson)
								&& TextUtils.isEmpty(url)) {
							generateNotification(ctx, messageJson, 4);
						} else if (!TextUtils.isEmpty(messageTITLE)
								&& messageTITLE.equalsIgnoreCase("Sync Group")) {
							// The group notification below is posted whether or not a new group
							// sync was started.
							if (!isGroupFlag) {
								String userStatus = GetPreferences
										.getPreferences(ctx,
												Constants.IS_USERSTATUS);
								String token = GetPreferences.getPreferences(
										ctx, Constants.TOKEN);
								if (!TextUtils.isEmpty(userStatus)
										&& !TextUtils.isEmpty(token)) {
									isGroupFlag = true;
									new getGroupList().execute(token,
											userStatus);
								}
							}
							if (!TextUtils.isEmpty(messageText)) {
								groupNotification(ctx, messageText, 6);
							}
						} else if (!TextUtils.isEmpty(messageTITLE)
								&& messageTITLE.equalsIgnoreCase("Exit Group")) {
							// The local group row is deleted by groupId before the user is told,
							// so HomeActivity opened from the notification no longer lists it.
							String groupId = jsonObject.optString("groupId");
							if (!TextUtils.isEmpty(groupId)) {
								DBGroupOperation dbGroupOperation = new DBGroupOperation();
								dbGroupOperation.deleteGroup(ctx, groupId);
							}
							if (!TextUtils.isEmpty(messageText)) {
								groupNotification(ctx, messageText, 6);
							}
						} else if (!TextUtils.isEmpty(messageText)
								&& messageText.equalsIgnoreCase("Update Group")) {
							String groupId = jsonObject.optString("groupId");
							String groupName = jsonObject
									.optString("groupName");
							if (!TextUtils.isEmpty(groupName)
									&& !TextUtils.isEmpty(groupId)) {
								DBGroupOperation dbGroupOperation = new DBGroupOperation();
								if (true == dbGroupOperation.changeGroupName(ctx,
										groupName, groupId)) {
									groupNotification(ctx, messageTITLE, 6);
								}
							}
						}
					}
				} catch (JSONException e) {

				}
			}
		}
	}

	@Override
	protected void onRegistered(Context ctx, String regId) {

	}

	@Override
	protected void onUnregistered(Context ctx, String regId) {

	}

	/**
	 * Opens HomeActivity in a fresh task (NEW_TASK with CLEAR_TASK) with the extra groupSync "1".
	 * Every caller uses id 6, so each group notice replaces the previous one. Callers pass
	 * non-empty text, and no trailing space is added.
	 */
	public void groupNotification(Context context, String message, int id) {
		Intent resultIntent = new Intent(context, HomeActivity.class);
		resultIntent.putExtra("groupSync", "1");
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent intent = PendingIntent.getActivity(context, id,
				resultIntent, 0);

		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.logo)
				.setContentTitle(context.getString(R.string.app_name))
				.setSound(soundUri).setTicker("PriviRel")
				.setAutoCancel(true).setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		mBuilder.setContentIntent(intent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, mBuilder.build());
	}

	/**
	 * params are subno, startrow, ismore, type, appuserid and userstatus, in the order onMessage
	 * passes them. The response is stored through the DBController singleton under params[0].
	 */
	private class getTender extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			NetworkUtility networkUtility = new NetworkUtility();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("subno", params[0]);
				jsonObject.put("startrow", params[1]);
				jsonObject.put("ismore", params[2]);
				jsonObject.put("type", params[3]);
				jsonObject.put("appuserid", params[4]);
				jsonObject.put("userstatus", params[5]);

				String response = networkUtility.postHttp(
						"MyTendersService.svc/GetTenders", jsonObject.toString());
				// A null response stores nothing, but the finally block still clears isFlag.
				if (response != null) {
					DBController dbController = DBController
							.getInstance(getApplicationContext());
					dbController.insertTenders(getApplicationContext(),
							params[0], response, false);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Clearing in finally releases the guard even after an exception, so a later "Sync
				// Now" can start a sync.
				isFlag = false;
			}
			return null;
		}
	}

	/**
	 * Opens url in whatever app handles ACTION_VIEW for it. Nothing is posted when either message
	 * or url is empty. The short text gets a trailing space; the expanded text does not.
	 */
	public void generateNotificationSendURL(Context context, String message,
			String url, int id) {
		if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(url)) {
			String title = context.getString(R.string.app_name);
			Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			PendingIntent intent = PendingIntent.getActivity(context, id,
					resultIntent, 0);

			Uri soundUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context).setSmallIcon(R.drawable.logo)
					.setContentTitle(title).setSound(soundUri).setTicker("PriviRel")
					.setAutoCancel(true).setContentText(message + " ")
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
			mBuilder.setContentIntent(intent);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(id, mBuilder.build());
		}
	}

	/**
	 * params are token and userStatus. doInBackground returns the raw response so the database
	 * write and flag reset happen in onPostExecute on the main thread.
	 */
	private class getGroupList extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("appuserid", params[0]);
				jsonObject.put("userstatus", params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			NetworkUtility networkUtility = new NetworkUtility();
			return networkUtility.postHttp("MyGroupService.svc/GetGrouplist",
					jsonObject.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty or null response leaves stored groups unchanged, and the guard is reset
			// below in either case.
			if (!TextUtils.isEmpty(result)) {
				DBGroupOperation dbGroupOperation = new DBGroupOperation();
				dbGroupOperation
						.addGroup(getApplicationContext(), result, true);
			}
			isGroupFlag = false;
		}
	}

	/**
	 * params are token, userStatus and subno. The response is expected as
	 * {"GetPreferenceQueryResult":{"Query":…, "QueryTextDisplay":…, "Searchfor":…}}.
	 */
	private class getQuery extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("appuserid", params[0]);
				jsonObject.put("userstatus", params[1]);
				jsonObject.put("subno", params[2]);
				NetworkUtility networkUtility = new NetworkUtility();
				String response = networkUtility.postHttp("SavePreferenceQueryService.svc/GetPreferenceQuery",
						jsonObject.toString());
				if (response != null) {
					JSONObject jsonObject1= new JSONObject(response);
					JSONObject object= jsonObject1.optJSONObject("GetPreferenceQueryResult");
					if (object == null) {
						return null;
					}
					String queryText= object.optString("QueryTextDisplay");
					String query= object.optString("Query");
					String searchFor = object.optString("Searchfor");
					// The literal string "null" counts as absent, so a server-side null never
					// overwrites a saved filter. Both Query and QueryTextDisplay must be usable
					// before anything is written or notified.
					if(!TextUtils.isEmpty(query) && !TextUtils.isEmpty(queryText) && !query.equalsIgnoreCase("null") && !queryText.equalsIgnoreCase("null")){
						GetPreferences.writePreferences(getApplicationContext(), Constants.filterBy, query);
						GetPreferences.writePreferences(getApplicationContext(), Constants.filterByText, queryText);
						generateNotification(getApplicationContext(),"Filter set on web is available here.",2);
						// searchText is optional; a filter can be saved and announced without it.
						if(!TextUtils.isEmpty(searchFor) && !searchFor.equalsIgnoreCase("null")){
							GetPreferences.writePreferences(getApplicationContext(), "searchText", searchFor);
						}
					}
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Sends the highest stored message id as "messageid", along with userstatus, app version and
	 * "Android", then stores any returned messages through DBAdOperation. Posting to the screen or
	 * the status bar happens only when insertAd reports true.
	 */
	public class GetBrodcastMessage extends AsyncTask<String, Void, Void> {

		private DBAdOperation dbAdOperation = new DBAdOperation();

		@Override
		protected Void doInBackground(String... params) {

			if (ConnectionStatus.isOnline(getApplicationContext())) {

				String userstatus = GetPreferences.getPreferences(
						getApplicationContext(), Constants.IS_USERSTATUS);

				JSONObject jsonObject = new JSONObject();

				try {
					jsonObject.put("userstatus", userstatus);
					jsonObject.put("messageid",
							dbAdOperation.getMaxId(getApplicationContext()));
					jsonObject.put("appversion",
							DeviceInfo.getVersion(getApplicationContext()));
					jsonObject.put("manufacturename", "Android");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				NetworkUtility networkUtility = new NetworkUtility();

				String response = networkUtility.postHttp(
						"BoradcastMessage.svc/GetBrodcastMessage", jsonObject.toString());

				if (!TextUtils.isEmpty(response)) {
					boolean flag = dbAdOperation.insertAd(
							getApplicationContext(), response);

					if (flag) {

						// While an activity is visible, HomeActivity is told through a broadcast
						// on its ACTION with brodcastFlag true, and no status-bar notification is
						// posted.
						if (ApplicationContext
								.isActivityVisible()) {
							// Send Broadcast to activity
							Intent intentBroadCast = new Intent();
							intentBroadCast
									.setAction(HomeActivity.ACTION);
							intentBroadCast.putExtra("brodcastFlag", true);
							GCMIntentService.this
									.sendBroadcast(intentBroadCast);
						} else {
							// If app not in front send advertisment to status
							// bar

							try {
								JSONObject jsonObject1 = new JSONObject(
										response);
								if (jsonObject1 != null) {

									JSONObject child = jsonObject1
											.optJSONObject("GetBrodcastMessageResult");
									if (child != null) {
										JSONArray messageArray = child
												.optJSONArray("lstmessage");
										if (messageArray != null
												&& messageArray.length() > 0) {
											// Every message uses id 2, so posting them in a loop
											// leaves only the last one in the status bar. For
											// three messages, the third replaces the first two.
											for (int i = 0; i < messageArray
													.length(); i++) {

												JSONObject innerchild = messageArray
														.optJSONObject(i);
												String title = null;
												String Body = null;
												if (innerchild != null) {
													title = innerchild
															.optString("Title");
													Body = innerchild
															.optString("Body");
												}
											
												String subNo =GetPreferences.getPreferences(getApplicationContext(),"subNo");
											    String custNo= GetPreferences.getPreferences(getApplicationContext(),Constants.CUST_ID);
											    
											    // Both subNo and custNo set with a non-empty title
											    // shows the title; both set with no title shows
											    // Body; subNo set and custNo null shows the title.
											    // For example, subNo "12" with custNo "" matches no
											    // branch, and nothing is posted.
											    if(!TextUtils.isEmpty(subNo)&& !TextUtils.isEmpty(custNo) && !TextUtils.isEmpty(title)){
											    	generateNotification(getApplicationContext(),Html.fromHtml(title + " ").toString(), 2);
											    }else if(!TextUtils.isEmpty(subNo) && !TextUtils.isEmpty(custNo)){
											    	generateNotification(getApplicationContext(),Html.fromHtml(Body + " ").toString(), 2);
											    }else if(!TextUtils.isEmpty(subNo) && custNo==null){
											    	generateNotification(getApplicationContext(),Html.fromHtml(title + " ").toString(), 2);
											    }
												
											}

										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Posts an empty body to GetCountryList and passes a non-null response to the DBContinent
	 * singleton's syncContinent. Exceptions are only logged.
	 */
	private class GetContinent extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			NetworkUtility networkUtility = new NetworkUtility();
			try {
				String response = networkUtility.postHttp("GeoLocationService.svc/GetCountryList","");
				if(response!=null){
				DBContinent continent = DBContinent.getInstance(GCMIntentService.this.getApplicationContext());
				continent.syncContinent(response);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
