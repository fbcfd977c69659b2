// Stand-in backend for the app's server, for running and testing here: each Xxx.svc/Method, computed from the store.
package stubs.backend;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Api {
    private static final int PAGE = 30;
    private final Backend backend;
    private final Store s;
    private final Random random = new Random();

    Api(Backend backend, Store store) {
        this.backend = backend;
        this.s = store;
    }

    /** The reply to one call, or null for an unknown path. */
    Object call(String path, JSONObject q) throws Exception {
        JSONObject me = s.byToken(q.optString("appuserid"));
        switch (path) {
            case "LoginService.svc/GetloginDetailObj": return w("GetloginDetailObjResult", login(q));
            case "LoginService.svc/GetMultipleProfile": return w("GetMultipleProfileResult", multipleProfiles(q));
            case "LoginService.svc/LoginMultipleProfile": return w("LoginMultipleProfileResult", loginProfile(q));
            case "LoginService.svc/loginlogout": return w("loginlogoutResult", switchCategory(me, q));
            case "LoginService.svc/logout":
                if (me != null) me.remove("gcmId");
                return w("logoutResult", o("IsSuccess", me == null ? "0" : "1"));
            case "LoginService.svc/ChangePassword": return w("ChangePasswordResult", o("issuccess", changePassword(me, q)));
            case "ForgotPassword.svc/GetForgotPasswordObj": return w("GetForgotPasswordObjResult", forgotPassword(q));
            case "CustomerProfile.svc/GetCustomerProfileDetail":
                return w("GetCustomerProfileDetailResult", me == null ? new JSONObject()
                        : new JSONObject(me.getJSONObject("customer").toString()).put("emailid", me.getString("email")));
            case "CustomerProfile.svc/UpdateCustomerProfileDetail": return w("UpdateCustomerProfileDetailResult", o("issuccess", updateProfile(me, q)));
            case "MobileVerification.svc/SendVerificationMsg": return w("SendVerificationMsgResult", sendCode(me, q));
            case "MobileVerification.svc/GetVerificationResponse": return w("GetVerificationResponseResult", verify(me, q));
            case "CategoryServiceList.svc/CategoryList": return w("CategoryListResult", categories(q.optString("search").trim().toLowerCase()));
            case "SwitchCategoryService.svc/GetSwitchCategoryList": return w("GetSwitchCategoryListResult", switchList(me));
            case "SwitchCategoryService.svc/DeleteCategoryList": return w("DeleteCategoryListResult", deleteCategory(q));
            case "MyTendersService.svc/GetTenders": return w("GetTendersResult", tenders(me, q));
            case "HotTenderService.svc/GetHotTenders": return w("GetHotTendersResult", hotTenders(me, q));
            case "TenderDetailService.svc/GetTenderDetail": return w("GetTenderDetailWithVersionResult", detail(me, q));
            case "TenderDetailService.svc/GetTenderDocument": return w("GetTenderDocumentResult", documents(me, q));
            case "TenderDetailService.svc/LikeTender":
                return w("LikeTenderResult", o("issuccess", mark(s.likes, me, q.optString("srno"), !"unlike".equalsIgnoreCase(q.optString("action")))));
            case "TenderDetailService.svc/TrackViewedTenders": return w("TrackViewedTendersResult", o("issuccess", mark(s.views, me, q.optString("srno"), true)));
            case "MyGroupService.svc/CreateGroup": return w("CreateGroupResult", createGroup(me, q));
            case "MyGroupService.svc/CreateGroupShareTender":
                return w("CreateGroupAndShareTenderResult", createAndShare(me, q, new JSONArray().put(o("SrNo", q.optString("srno")))));
            case "MyGroupService.svc/CreateGroupAndShareMultipleTender":
                return w("CreateGroupAndShareMultipleTenderResult", createAndShare(me, q, q.optJSONArray("srnos")));
            case "MyGroupService.svc/ShareTenderToGroup":
                return w("ShareTenderToGroupResult", shareTenders(me, q, q.optJSONArray("usergroup"), new JSONArray().put(o("SrNo", q.optString("srno")))));
            case "MyGroupService.svc/ShareMultipleTender":
                return w("ShareMultipleTenderResult", shareTenders(me, q, q.optJSONArray("grouplist"), q.optJSONArray("srnos")));
            case "MyGroupService.svc/GetGrouplist": return w("GetGroupListResult", myGroups(me, null));
            case "MyGroupService.svc/GetGroupIdList": return w("GetGroupIdListResult", myGroups(me, q.optString("groupid")));
            case "MyGroupService.svc/GetGroupTenderList": return w("GetGroupTenderListResult", groupTenders(me));
            case "MyGroupService.svc/UpdateUserDate":
                if (me != null) me.put("groupSyncDate", Store.now());
                return w("UpdateUserDateResult", o("IsSuccess", me == null ? "0" : "1"));
            case "MyGroupService.svc/UpdateGroup": return w("UpdateGroupResult", renameGroup(me, q));
            case "MyGroupService.svc/ExitGroupUser": return w("ExitGroupUserResult", exitGroup(me, q));
            case "MyGroupService.svc/GetTenderComments": return w("GetTenderCommentsResult", comments(me, q.optInt("maxcommentid")));
            case "MyGroupService.svc/SharedComments": return w("TenderSharedCommentsResult", addComment(me, q));
            case "MyGroupService.svc/DeleteTenderComments": return w("DeleteTenderCommentsResult", deleteComment(me, q.optInt("commentid")));
            case "ScanImage.svc/AddScanTender": return addScan(me, q);
            case "ScanImage.svc/CreateGroupAndShareScanTender":
            case "ScanImage.svc/CreateGroupAndShareMultipleScanTender": return createAndShareScan(me, q);
            case "SavePreferenceQueryService.svc/SavePreferenceQuery": return w("SavePreferenceQueryResult", savePreference(me, q));
            case "SavePreferenceQueryService.svc/GetPreferenceQuery":
                return w("GetPreferenceQueryResult", me == null ? new JSONObject() : preference(me, current(me).optString("subNo")));
            case "SavePreferenceQueryService.svc/GetBuyerList": return w("GetBuyerListResult", list(s.seed.getJSONArray("buyers"), "BuyerName"));
            case "GeoLocationService.svc/GetGeolocationList": return w("GetGeolocationListResult", geo(q.optString("SearchName"), q.optString("SearchValue")));
            case "GeoLocationService.svc/GetCountryList": return w("GetCountryListResult", countries());
            case "DomainContactUsService.svc/DomainContactus": return w("DomainContactusResult", new JSONArray().put(contacts()));
            case "Advertisement.svc/GetAdvertisment": return w("GetAdvertismentResult", ads(q.optString("userstatus")));
            case "BoradcastMessage.svc/GetBrodcastMessage": return w("GetBrodcastMessageResult", broadcasts(q.optInt("messageid")));
            case "SharingApplicationService.svc/ShareApplication": return w("ShareApplicationResult", shareApp(me, q.optJSONArray("moblielist")));
            case "SubscriptionPlan.svc/GetPlanList": return w("GetPlanListResult", plans(q.optString("srno")));
            default: return null;
        }
    }

    // ---- helpers ----

    private static JSONObject w(String key, Object value) throws JSONException { return new JSONObject().put(key, value); }

    private static JSONObject o(Object... kv) throws JSONException {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    private static JSONArray list(JSONArray values, String key) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i < values.length(); i++) a.put(o(key, values.getString(i)));
        return a;
    }

    private static String decode(String v) {
        try { return URLDecoder.decode(v, "UTF-8"); } catch (Exception e) { return v; }
    }

    private static boolean isCategory(JSONObject a) { return a.has("groupType"); }

    private String status(JSONObject a) { return a.optString("status"); }

    private boolean customer(JSONObject a) { return "1".equals(status(a)) || "4".equals(status(a)); }

    /** The profile the account is using now: {subNo, name, islive}; for status 1/4, the public category it is logged in to. */
    private JSONObject current(JSONObject a) throws JSONException {
        String cur = a.optString("current");
        if (customer(a) && !cur.isEmpty() && s.account(cur) != null) {
            JSONObject p = s.account(cur).getJSONArray("profiles").getJSONObject(0);
            return o("subNo", p.getString("subNo"), "name", p.getString("name"), "islive", p.optString("islive"));
        }
        JSONArray ps = a.optJSONArray("profiles");
        if (ps == null || ps.length() == 0) return o("subNo", "0", "name", "", "islive", "1");
        return ps.getJSONObject(Math.min(a.optInt("cur"), ps.length() - 1));
    }

    private JSONObject preference(JSONObject a, String subNo) throws JSONException {
        JSONObject prefs = a.optJSONObject("prefs");
        JSONObject p = prefs == null ? null : prefs.optJSONObject(subNo);
        if (p == null) p = o("Query", "", "QueryTextDisplay", "", "Searchfor", ("Search tenders " + current(a).optString("name")).trim());
        return p;
    }

    private String mobile(JSONObject a) {
        return "1".equals(a.optString("mobileVerified")) ? Store.norm(a.optString("mobile")) : "";
    }

    private JSONObject byMobile(String mobile) {
        for (JSONObject a : s.accounts) if (!mobile(a).isEmpty() && mobile(a).equals(Store.norm(mobile))) return a;
        return null;
    }

    // ---- login, profiles, categories ----

    private JSONObject sessionFields(JSONObject a, JSONObject into) throws JSONException {
        JSONObject p = current(a), pref = preference(a, p.optString("subNo"));
        return into.put("CategoryName", p.optString("name")).put("SubNo", p.optString("subNo"))
                .put("Query", pref.optString("Query")).put("QueryTextDisplay", pref.optString("QueryTextDisplay"))
                .put("Searchfor", pref.optString("Searchfor")).put("isFilter", pref.optString("Query").isEmpty() ? "0" : "1")
                .put("Islive", p.optString("islive")).put("SuccessMessage", "Success")
                .put("isMobileVerified", a.optString("mobileVerified")).put("MobileNo", a.optString("mobile"))
                .put("Credit", a.optString("credit", "0"));
    }

    private JSONObject loginReply(JSONObject a, JSONObject q) throws JSONException {
        JSONArray joined = a.optJSONArray("joined");
        return versionFields(q, sessionFields(a, new JSONObject()).put("ismultiple", 0).put("AppuserId", a.getString("token"))
                .put("UserStatus", status(a)).put("custId", a.optString("custId"))
                .put("IsFormfilled", a.optString("formFilled")).put("IsSwitchProfile", joined != null && joined.length() > 0 ? "1" : "0"));
    }

    /** IsUpdateVersion "0" with a message when the request's appversion is below the seed's current version, else "1". */
    private JSONObject versionFields(JSONObject q, JSONObject into) throws JSONException {
        String current = s.seed.optString("version");
        String[] have = q.optString("appversion").split("\\."), want = current.split("\\.");
        int cmp = 0;
        for (int i = 0; cmp == 0 && i < Math.max(have.length, want.length); i++)
            cmp = Integer.compare(i < have.length ? parseInt(have[i], 0) : 0, i < want.length ? parseInt(want[i], 0) : 0);
        return cmp < 0 ? into.put("IsUpdateVersion", "0").put("VersionMessage", "Version " + current + " is available. Please update the app.")
                : into.put("IsUpdateVersion", "1").put("VersionMessage", "");
    }

    private JSONObject checkPassword(String email, String encodedPassword) {
        JSONObject a = s.account(email);
        return a != null && a.optString("password").equals(decode(encodedPassword)) ? a : null;
    }

    private JSONObject login(JSONObject q) throws JSONException {
        JSONObject a = checkPassword(q.optString("username"), q.optString("password"));
        if (a == null) return o("SuccessMessage", "InValid", "ismultiple", 0);
        a.put("gcmId", q.optString("gcmId"));
        JSONArray ps = a.optJSONArray("profiles");
        if (ps != null && ps.length() > 1) {
            a.put("authenticated", true);
            return o("SuccessMessage", "Success", "ismultiple", 1);
        }
        return loginReply(a, q);
    }

    private JSONObject multipleProfiles(JSONObject q) throws JSONException {
        JSONObject a = checkPassword(q.optString("emailid"), q.optString("password"));
        JSONArray l = new JSONArray();
        JSONArray ps = a == null ? new JSONArray() : a.getJSONArray("profiles");
        for (int i = 0; i < ps.length(); i++) l.put(o("hostprofile", ps.getJSONObject(i).getString("name"), "subno", ps.getJSONObject(i).getString("subNo")));
        if (a != null) a.put("authenticated", true);
        return o("lstmultiprofile", l);
    }

    private JSONObject loginProfile(JSONObject q) throws JSONException {
        JSONObject a = s.account(q.optString("username"));
        JSONArray ps = a == null ? null : a.optJSONArray("profiles");
        if (ps != null && a.optBoolean("authenticated")) {
            for (int i = 0; i < ps.length(); i++) {
                if (ps.getJSONObject(i).getString("subNo").equals(q.optString("subno"))) {
                    a.put("cur", i).put("gcmId", q.optString("gcmId"));
                    JSONObject r = loginReply(a, q);
                    r.remove("ismultiple");
                    return r;
                }
            }
        }
        return o("SuccessMessage", "InValid");
    }

    private JSONObject switchCategory(JSONObject me, JSONObject q) throws JSONException {
        JSONObject cat = s.account(q.optString("username"));
        if (me == null || cat == null || !isCategory(cat) || !customer(me)) return o("SuccessMessage", "InValid", "SubNo", "0");
        if (!q.optString("gcmId").isEmpty()) me.put("gcmId", q.optString("gcmId"));
        JSONArray joined = me.optJSONArray("joined");
        if (joined == null) me.put("joined", joined = new JSONArray());
        if (!joined.toString().contains("\"" + cat.getString("email") + "\"")) joined.put(cat.getString("email"));
        me.put("current", cat.getString("email"));
        return sessionFields(me, new JSONObject()).put("CustId", me.optString("custId"));
    }

    private JSONArray categories(String search) throws JSONException {
        Map<String, JSONArray> byType = new LinkedHashMap<String, JSONArray>();
        for (JSONObject a : s.accounts) {
            if (!isCategory(a)) continue;
            String name = a.getJSONArray("profiles").getJSONObject(0).getString("name");
            if (!search.isEmpty() && !name.toLowerCase().contains(search) && !a.getString("groupType").toLowerCase().contains(search)) continue;
            if (!byType.containsKey(a.getString("groupType"))) byType.put(a.getString("groupType"), new JSONArray());
            byType.get(a.getString("groupType")).put(o("CategoryName", name, "Emailid", a.getString("email"),
                    "Password", a.getString("password"), "ImagePath", backend.fileUrl("img/" + a.optString("imagePath"))));
        }
        JSONArray r = new JSONArray();
        for (Map.Entry<String, JSONArray> e : byType.entrySet()) r.put(o("GroupType", e.getKey(), "ListCategoryBrief", e.getValue()));
        return r;
    }

    private JSONArray switchList(JSONObject me) throws JSONException {
        if (me == null) return new JSONArray();
        JSONArray rows = new JSONArray();
        String cur = me.optString("current");
        if (isCategory(me) && me.optJSONArray("joined") == null) cur = me.getString("email");
        JSONArray joined = me.optJSONArray("joined");
        List<String> emails = new ArrayList<String>();
        if (isCategory(me)) emails.add(me.getString("email"));
        for (int i = 0; joined != null && i < joined.length(); i++) if (!emails.contains(joined.getString(i))) emails.add(joined.getString(i));
        for (String e : emails) {
            JSONObject c = s.account(e);
            rows.put(o("CategoryName", c.getJSONArray("profiles").getJSONObject(0).getString("name"), "Emailid", e,
                    "Password", c.getString("password"), "IsLogin", e.equalsIgnoreCase(cur) ? "1" : "0"));
        }
        rows.put(o("CategoryName", "Other", "Emailid", "Other", "Password", "", "IsLogin", "0"));
        return new JSONArray().put(o("ListSwitchCategoryBrief", rows));
    }

    private JSONObject deleteCategory(JSONObject q) throws JSONException {
        JSONObject me = null;
        for (JSONObject a : s.accounts) if (!q.optString("gcmid").isEmpty() && q.optString("gcmid").equals(a.optString("gcmId"))) me = a;
        JSONArray joined = me == null ? null : me.optJSONArray("joined");
        for (int i = 0; joined != null && i < joined.length(); i++) {
            if (!joined.getString(i).equalsIgnoreCase(q.optString("emailid"))) continue;
            if (joined.getString(i).equalsIgnoreCase(me.optString("current"))) return o("SuccessMessage", "Success", "Isdelete", "0");
            joined.remove(i);
            return o("SuccessMessage", "Success", "Isdelete", "1");
        }
        return o("SuccessMessage", "Failure", "Isdelete", "0");
    }

    // ---- account ----

    private int changePassword(JSONObject me, JSONObject q) throws JSONException {
        if (me == null || !me.getString("password").equals(q.optString("password")) || q.optString("newpassword").isEmpty()) return 0;
        me.put("password", q.optString("newpassword"));
        return 1;
    }

    private JSONObject forgotPassword(JSONObject q) throws JSONException {
        JSONObject a = s.account(q.optString("emailid").trim());
        if (a == null) return o("SuccessMessage", "Invalid");
        backend.send("MAIL to " + a.getString("email") + ": your password is " + a.getString("password"));
        return o("SuccessMessage", "Success");
    }

    private int updateProfile(JSONObject me, JSONObject q) throws JSONException {
        if (me == null) return 0;
        JSONObject c = me.getJSONObject("customer");
        for (String k : new String[] {"customername", "designation", "address", "city", "state", "country", "pincode", "phoneno", "faxno"})
            if (q.has(k)) c.put(k, q.optString(k));
        if (!c.optString("customername").trim().isEmpty()) me.put("formFilled", "1");
        return 1;
    }

    private JSONObject sendCode(JSONObject me, JSONObject q) throws JSONException {
        String mobile = q.optString("mobileno").replaceAll("[^0-9]", "");
        if (me == null) return o("Message", "Please log in again.", "VerficationMessage", "Invalid", "VerificationId", "0");
        if (mobile.length() < 6 || mobile.length() > 15) return o("Message", "Please enter a valid mobile number.", "VerficationMessage", "Invalid", "VerificationId", "0");
        String id = String.valueOf(++s.nextId), code = String.valueOf(1000 + random.nextInt(9000));
        s.verifications.put(id, o("token", me.getString("token"), "mobile", mobile, "countryCode", q.optString("countrycode"), "code", code));
        backend.send("SMS to " + q.optString("countrycode") + mobile + ": your verification code is " + code);
        return o("Message", "Verification code sent to " + q.optString("countrycode") + " " + mobile + ".", "VerficationMessage", "Success", "VerificationId", id);
    }

    private JSONObject verify(JSONObject me, JSONObject q) throws JSONException {
        JSONObject v = s.verifications.get(q.optString("verificationid"));
        if (me == null || v == null || !v.getString("token").equals(me.getString("token")) || !v.getString("code").equals(q.optString("verificationcode").trim()))
            return o("IsVerify", "0", "Message", "Invalid verification code.");
        s.verifications.remove(q.optString("verificationid"));
        me.put("mobile", v.getString("mobile")).put("countryCode", v.getString("countryCode")).put("mobileVerified", "1");
        return o("IsVerify", "1", "Message", "Your mobile number has been verified.");
    }

    private JSONObject shareApp(JSONObject me, JSONArray numbers) throws JSONException {
        if (me == null || numbers == null || numbers.length() == 0) return o("IsSuccess", "0", "Message", "No contact selected.");
        int earned = 0;
        for (int i = 0; i < numbers.length(); i++) {
            String mobile = numbers.getJSONObject(i).optString("mobileno");
            backend.send("SMS to " + mobile + ": " + me.getJSONObject("customer").optString("customername") + " invites you to the tenders app.");
            // A number earns a credit the first time it is invited, unless it already holds an account.
            if (s.invited.add(Store.norm(mobile)) && byMobile(mobile) == null) earned++;
        }
        me.put("credit", String.valueOf(me.optInt("credit") + earned));
        return o("IsSuccess", "1", "Message", "Invitation sent to " + numbers.length() + " contact(s). Your credit is now " + me.getString("credit") + ".");
    }

    private JSONObject savePreference(JSONObject me, JSONObject q) throws JSONException {
        if (me == null) return o("SuccessMessage", "Failure", "Searchfor", "");
        String subNo = q.optString("subno", current(me).optString("subNo"));
        JSONObject p = preference(me, subNo).put("Query", q.optString("query")).put("QueryTextDisplay", filterText(q.optString("query")));
        if (me.optJSONObject("prefs") == null) me.put("prefs", new JSONObject());
        me.getJSONObject("prefs").put(subNo, p);
        return o("SuccessMessage", "Success", "Searchfor", p.optString("Searchfor"));
    }

    private static final Pattern CRITERION = Pattern.compile(
            "(continent|country|state|city|department)\\s*(?:=\\s*(.+?)\\s+COLLATE NOCASE|COLLATE NOCASE\\s+in\\s*\\(\\s*(.+?)\\s*\\))"
            + "|tenderValueFull\\s*(\\S+)\\s+(\\S+)");

    /** The filter's text as the app lists it, "Current Filter%Label:values%...", made from the query that FilterTender builds. */
    private static String filterText(String query) {
        StringBuilder text = new StringBuilder("Current Filter");
        Matcher m = CRITERION.matcher(query);
        while (m.find()) {
            if (m.group(1) == null) {
                text.append("%Tender Value:").append(m.group(4)).append(' ').append(m.group(5));
                continue;
            }
            String field = m.group(1), label = field.equals("department") ? "Buyer" : Character.toUpperCase(field.charAt(0)) + field.substring(1);
            text.append('%').append(label).append(':').append((m.group(2) != null ? m.group(2) : m.group(3)).replace("'", "").replace(",", ", "));
        }
        return query.trim().isEmpty() ? "" : text.toString();
    }

    // ---- tenders ----

    private boolean has(Map<String, Set<String>> m, JSONObject me, String srNo) {
        return me != null && m.containsKey(me.optString("token")) && m.get(me.optString("token")).contains(srNo);
    }

    private String mark(Map<String, Set<String>> m, JSONObject me, String srNo, boolean on) throws JSONException {
        if (me == null || s.tender(srNo) == null) return "0";
        if (!m.containsKey(me.getString("token"))) m.put(me.getString("token"), new HashSet<String>());
        if (on) m.get(me.getString("token")).add(s.tender(srNo).getString("srNo"));
        else m.get(me.getString("token")).remove(s.tender(srNo).getString("srNo"));
        return "1";
    }

    private JSONObject brief(JSONObject t, JSONObject me) throws JSONException {
        String sr = t.getString("srNo");
        return o("SrNo", sr, "TcNo", t.getString("tcNo"), "TenderValue", new DecimalFormat("#,##0").format(Double.parseDouble(t.getString("value"))),
                "TenderValueNumeric", t.getString("value"), "Currency", t.optString("currency"), "Department", t.optString("department"),
                "CompanyName", t.optString("company"), "ProductDetails", t.optString("brief"), "ClosingDate", t.getString("closing"),
                "TenderDate", t.getString("tenderDate"), "uploadeddate", t.getString("uploaded"), "Continent", t.optString("continent"),
                "Country", t.optString("country"), "State", t.optString("state"), "City", t.optString("city"),
                "IsFavourite", has(s.likes, me, sr) ? "1" : "0", "IsViewed", has(s.views, me, sr) ? "1" : "0",
                "IsOtherDocAvailable", t.getJSONArray("documents").length() > 0 ? "1" : "0",
                "IsCorrAvailable", t.getJSONArray("corrigenda").length() > 0 ? "1" : "0", "IsPQavailable", t.optString("pq").isEmpty() ? "0" : "1");
    }

    /** "fresh": uploaded on or after uploadeddate (all uploads so far without it); "live": not yet closed. Rows by SrNo, 30 a page: startrow 1..30 is the first page, 60 the second... */
    private JSONObject tenders(JSONObject me, JSONObject q) throws JSONException {
        if (me == null) return o("IsLive", "0", "ListTenderBrief", new JSONArray());
        String today = Store.day(0), from = q.optString("uploadeddate");
        from = from.length() >= 10 ? from.substring(0, 10) : "";
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject t : sorted(me, q)) {
            String up = t.getString("uploaded");
            boolean in = "live".equalsIgnoreCase(q.optString("type")) ? t.getString("closing").compareTo(today) >= 0
                    : up.compareTo(today) <= 0 && up.compareTo(from) >= 0;
            if (in) rows.add(t);
        }
        int start = Math.max(0, parseInt(q.optString("startrow"), 1) - PAGE);
        JSONArray l = new JSONArray();
        for (int i = start; i < rows.size() && i < start + PAGE; i++) l.put(brief(rows.get(i), me));
        return o("IsLive", current(me).optString("islive"), "ListTenderBrief", l);
    }

    /** The tenders of the profile that the request's subno names (else the one in use), by SrNo. */
    private List<JSONObject> sorted(JSONObject me, JSONObject q) throws JSONException {
        String subNo = q.optString("subno").isEmpty() ? current(me).optString("subNo") : q.optString("subno");
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject t : s.tenders) if (t.getJSONArray("subNos").toString().contains("\"" + subNo + "\"")) l.add(t);
        l.sort((a, b) -> Long.compare(Long.parseLong(a.optString("srNo")), Long.parseLong(b.optString("srNo"))));
        return l;
    }

    private static int parseInt(String v, int dflt) {
        try { return Integer.parseInt(v.trim()); } catch (Exception e) { return dflt; }
    }

    /** Open tenders of the requested profile that are marked hot or that someone liked or viewed, the most liked and viewed first. */
    private JSONObject hotTenders(JSONObject me, JSONObject q) throws JSONException {
        if (me == null) return o("IsLive", "0", "ListHotTenderBrief", new JSONArray());
        List<JSONObject> hot = new ArrayList<JSONObject>();
        final Map<String, Integer> score = new LinkedHashMap<String, Integer>();
        for (JSONObject t : sorted(me, q)) {
            int n = 0;
            for (Set<String> set : s.likes.values()) if (set.contains(t.getString("srNo"))) n++;
            for (Set<String> set : s.views.values()) if (set.contains(t.getString("srNo"))) n++;
            if (t.getString("closing").compareTo(Store.day(0)) >= 0 && (n > 0 || t.optBoolean("hot"))) {
                hot.add(t);
                score.put(t.getString("srNo"), n);
            }
        }
        hot.sort((a, b) -> score.get(b.optString("srNo")) - score.get(a.optString("srNo")));
        JSONArray l = new JSONArray();
        for (JSONObject t : hot) {
            JSONObject b = brief(t, me);
            l.put(b.put("Keywords", t.optString("product")).put("IsView", b.getString("IsViewed")));
        }
        return o("IsLive", current(me).optString("islive"), "ListHotTenderBrief", l);
    }

    /** Whether the account sees the paid parts of a tender: a paid subscription (set by a test), or one of its free credits spent on it. */
    private boolean open(JSONObject me, JSONObject t) throws JSONException {
        if (me.optBoolean("paid")) return true;
        JSONArray free = me.optJSONArray("freeTenders");
        if (free != null && free.toString().contains("\"" + t.getString("srNo") + "\"")) return true;
        if (me.optInt("credit") <= 0) return false;
        if (free == null) me.put("freeTenders", free = new JSONArray());
        free.put(t.getString("srNo"));
        me.put("credit", String.valueOf(me.optInt("credit") - 1));
        return true;
    }

    private JSONObject detail(JSONObject me, JSONObject q) throws JSONException {
        JSONObject t = s.tender(q.optString("srno"));
        JSONObject r = versionFields(q, o("IsLive", "0", "Credit", me == null ? "0" : me.optString("credit"),
                "IsViewedTender", "0", "IsClientVersionMisMatch", "0", "listTenderCorrigendum", new JSONArray(), "ListTenderDetail", new JSONArray()));
        if (me == null || t == null) return r;
        String sr = t.getString("srNo");
        boolean open = open(me, t);
        mark(s.views, me, sr, true);
        JSONArray corr = new JSONArray(), docs = t.getJSONArray("documents");
        JSONArray cs = t.getJSONArray("corrigenda");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            corr.put(o("CorrigendumId", c.optString("id"), "CorrigendumDetail", c.optString("detail"), "CorrigendumPublishedOn", c.getString("date"),
                    "CorrigendumDoc", backend.fileUrl("corr/" + sr + "/" + c.optString("id") + ".zip"), "CorrigendumDocName", "Corrigendum" + c.optString("id") + ".zip",
                    "CorrigendumScnimg", backend.fileUrl("corr/" + sr + "/" + c.optString("id") + ".gif"), "CorrigendumScnimgName", "Corrigendum" + c.optString("id") + ".gif",
                    "IsShowdocCorri", open ? "1" : "0", "CorriDocMessage", open ? "" : "Subscribe to download the corrigendum."));
        }
        JSONObject d = o("SrNo", sr, "TcNo", t.getString("tcNo"), "TenderNo", open ? t.optString("tenderNo") : "N.A.",
                "IsShowlink", open ? "0" : "1", "ShowlinkMessage", open ? "" : "Subscribe to view", "CompanyName", t.optString("company"),
                "PreQualification", t.optString("pq"), "ProductDetails", t.optString("brief"), "TenderDetails", t.optString("detail"),
                "closingDate", t.getString("closing"), "Country", t.optString("country"), "State", t.optString("state"), "City", t.optString("city"),
                "TenderMiscellaneous", open ? t.optString("misc") : "N.A.", "productname", t.optString("product"),
                "Currency", t.optString("currency"), "Tendervalue", t.getString("value"), "IsFavourite", has(s.likes, me, sr) ? "1" : "0",
                "ShowTenderDoc", docs.length() > 0 ? 1 : 0, "documentpath", docs.length() > 0 ? backend.fileUrl("doc/" + sr + "/" + docs.getJSONObject(0).getString("name")) : "",
                "ScnedImg", backend.fileUrl("tender/" + sr + ".gif"), "IsDocAvailable", open ? "1" : "0",
                "DocMessage", open ? "" : "Subscribe to download the documents.", "ScanImgMessage", open ? "" : "Subscribe to view the scanned tender.");
        return r.put("IsLive", current(me).optString("islive")).put("Credit", me.optString("credit")).put("IsViewedTender", "1")
                .put("listTenderCorrigendum", corr).put("ListTenderDetail", new JSONArray().put(d));
    }

    private JSONObject documents(JSONObject me, JSONObject q) throws JSONException {
        JSONObject t = s.tender(q.optString("srno"));
        JSONArray l = new JSONArray();
        if (me == null || t == null) return o("lstdoc", l);
        boolean open = open(me, t);
        JSONArray docs = t.getJSONArray("documents");
        for (int i = 0; i < docs.length(); i++) {
            JSONObject d = docs.getJSONObject(i);
            l.put(o("DocName", d.getString("name"), "DocPath", backend.fileUrl("doc/" + t.getString("srNo") + "/" + d.getString("name")),
                    "DocMessage", open ? "" : "Subscribe to download this document.", "IsOtherDocAvailable", open ? "1" : "0", "IsNit", d.optInt("nit")));
        }
        return o("lstdoc", l);
    }

    // ---- groups ----

    private JSONObject memberJson(Store.Member m) throws JSONException {
        JSONObject a = byMobile(m.mobile);
        boolean c = a != null && customer(a);
        return o("GroupUserId", String.valueOf(m.id), "MobileNo", m.mobile, "DisplayText", m.admin ? "Group Admin" : a != null ? "Accepted" : "Pending Request",
                "SubNo", a == null || c ? "0" : current(a).optString("subNo"), "CustId", c ? a.optString("custId") : "0");
    }

    private JSONObject groupJson(Store.Group g) throws JSONException {
        JSONArray ms = new JSONArray();
        for (Store.Member m : g.members) ms.put(memberJson(m));
        return o("GroupId", String.valueOf(g.id), "GroupName", g.name, "CreateGroupDate", g.created, "lstGroupUserList", ms);
    }

    private Store.Group mine(JSONObject me, String groupId) {
        Store.Group g = s.group(groupId);
        return me == null || g == null || Store.member(g, mobile(me)) == null ? null : g;
    }

    private JSONArray myGroups(JSONObject me, String only) throws JSONException {
        JSONArray r = new JSONArray();
        for (Store.Group g : s.groups) if (mine(me, String.valueOf(g.id)) != null && (only == null || only.equals(String.valueOf(g.id)))) r.put(groupJson(g));
        return r;
    }

    private void invite(JSONObject me, Store.Group g, int from) throws JSONException {
        for (int i = from; i < g.members.size(); i++)
            if (byMobile(g.members.get(i).mobile) == null)
                backend.send("SMS to " + g.members.get(i).mobile + ": " + me.getJSONObject("customer").optString("customername", me.getString("email"))
                        + " added you to the group \"" + g.name + "\". Install the tenders app to see what is shared there.");
    }

    private Store.Group create(JSONObject me, JSONObject q) throws JSONException {
        if (me == null || mobile(me).isEmpty() || q.optString("groupname").trim().isEmpty()) return null;
        JSONArray ms = q.optJSONArray("usermobileno");
        Store.Group g = s.newGroup(me, q.optString("groupname").trim(), ms == null ? new JSONArray() : ms);
        invite(me, g, 1);
        return g;
    }

    private JSONArray createGroup(JSONObject me, JSONObject q) throws JSONException {
        if ("update".equalsIgnoreCase(q.optString("command"))) {
            Store.Group g = mine(me, q.optString("groupid"));
            if (g == null) return new JSONArray().put(o("Message", "You are not a member of this group."));
            int before = g.members.size();
            JSONArray ms = q.optJSONArray("usermobileno");
            for (int i = 0; ms != null && i < ms.length(); i++) s.addMember(g, ms.getJSONObject(i).optString("mobileno"), false);
            invite(me, g, before);
            return new JSONArray().put(groupJson(g).put("Message", (g.members.size() - before) + " member(s) added to " + g.name + "."));
        }
        Store.Group g = create(me, q);
        if (g == null) return new JSONArray().put(o("Message", "Verify your mobile number and give the group a name."));
        return new JSONArray().put(groupJson(g).put("Message", "Group " + g.name + " created."));
    }

    private void shareInto(JSONObject me, Store.Group g, String item, boolean scan, String comment) {
        String now = Store.now();
        s.share(g.id, item, scan, mobile(me), now);
        if (comment != null && !comment.trim().isEmpty()) s.comment(g.id, item, mobile(me), comment.trim(), now);
    }

    private List<String> srNos(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<String>();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject t = s.tender(a.getJSONObject(i).optString("SrNo"));
            if (t != null) l.add(t.getString("srNo"));
        }
        return l;
    }

    private JSONArray createAndShare(JSONObject me, JSONObject q, JSONArray srnos) throws JSONException {
        List<String> items = srNos(srnos);
        Store.Group g = items.isEmpty() ? null : create(me, q);
        if (g == null) return new JSONArray().put(o("Message", "The group could not be created."));
        for (String sr : items) shareInto(me, g, sr, false, q.optString("comments"));
        return new JSONArray().put(groupJson(g).put("Message", items.size() + " tender(s) shared in the new group " + g.name + "."));
    }

    private JSONObject shareTenders(JSONObject me, JSONObject q, JSONArray groups, JSONArray srnos) throws JSONException {
        List<String> items = srNos(srnos);
        List<Store.Group> gs = new ArrayList<Store.Group>();
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject j = groups.getJSONObject(i);
            Store.Group g = mine(me, j.has("GroupId") ? j.optString("GroupId") : j.optString("groupid"));
            if (g == null) return o("IsSuccess", "0", "Id", "0", "Message", "You are not a member of one of these groups.");
            gs.add(g);
        }
        if (gs.isEmpty() || items.isEmpty()) return o("IsSuccess", "0", "Id", "0", "Message", "Select a group and a tender.");
        for (Store.Group g : gs) for (String sr : items) shareInto(me, g, sr, false, q.optString("comments"));
        return o("IsSuccess", "1", "Id", String.valueOf(s.nextId), "Message", items.size() + " tender(s) shared in " + gs.size() + " group(s).");
    }

    private JSONObject groupTenders(JSONObject me) throws JSONException {
        JSONArray tenders = new JSONArray(), scans = new JSONArray();
        Map<String, List<Store.Share>> byItem = new LinkedHashMap<String, List<Store.Share>>();
        for (Store.Share sh : s.shares) {
            if (mine(me, String.valueOf(sh.group)) == null) continue;
            String key = (sh.scan ? "s" : "t") + sh.item;
            if (!byItem.containsKey(key)) byItem.put(key, new ArrayList<Store.Share>());
            byItem.get(key).add(sh);
        }
        for (List<Store.Share> l : byItem.values()) {
            StringBuilder ids = new StringBuilder(), up = new StringBuilder(), first = new StringBuilder();
            for (Store.Share sh : l) {
                String sep = ids.length() == 0 ? "" : ",";
                ids.append(sep).append(sh.group);
                up.append(sep).append(sh.updated);
                first.append(sep).append(sh.date);
            }
            Store.Share sh = l.get(0);
            JSONObject r;
            if (sh.scan) {
                r = o("ImgId", sh.item, "ImgURL", scanUrl(sh.item));
                scans.put(r);
            } else {
                JSONObject b = brief(s.tender(sh.item), me);
                r = b.put("Keywords", s.tender(sh.item).optString("product")).put("isDocument", b.remove("IsOtherDocAvailable"))
                        .put("isCorrigendum", b.remove("IsCorrAvailable")).put("isPq", b.remove("IsPQavailable"));
                tenders.put(r);
            }
            r.put("GroupIds", ids.toString()).put("UpdateDateList", up.toString()).put("FirstSharedDate", first.toString()).put("FirstShareTenderMobileNo", sh.by);
        }
        return o("lstSharelist", tenders, "lstScanImagelist", scans);
    }

    private JSONObject renameGroup(JSONObject me, JSONObject q) throws JSONException {
        Store.Group g = mine(me, q.optString("groupid"));
        if (g == null || !g.admin.equals(me.getString("token"))) return o("IsSuccess", "0", "Message", "Only the group admin can rename the group.");
        if (q.optString("groupname").trim().isEmpty()) return o("IsSuccess", "0", "Message", "Enter a group name.");
        g.name = q.optString("groupname").trim();
        return o("IsSuccess", "1", "Message", "Group renamed to " + g.name + ".");
    }

    private JSONObject exitGroup(JSONObject me, JSONObject q) throws JSONException {
        for (Store.Group g : new ArrayList<Store.Group>(s.groups)) {
            for (Store.Member m : g.members) {
                if (!String.valueOf(m.id).equals(q.optString("groupuserid"))) continue;
                boolean self = me != null && m.mobile.equals(mobile(me));
                if (!self && (mine(me, String.valueOf(g.id)) == null || !g.admin.equals(me.getString("token"))))
                    return o("IsSuccess", "0", "Message", "Only the group admin can remove a member.");
                g.members.remove(m);
                if (g.members.isEmpty()) s.groups.remove(g);
                else if (m.admin) {
                    g.members.get(0).admin = true;
                    JSONObject next = byMobile(g.members.get(0).mobile);
                    g.admin = next == null ? "" : next.getString("token");
                }
                return o("IsSuccess", "1", "Message", self ? "You have left " + g.name + "." : m.mobile + " has been removed from " + g.name + ".");
            }
        }
        return o("IsSuccess", "0", "Message", "Member not found.");
    }

    // ---- comments ----

    private JSONObject comments(JSONObject me, int max) throws JSONException {
        JSONArray l = new JSONArray();
        StringBuilder deleted = new StringBuilder();
        for (Store.Comment c : s.comments) {
            if (mine(me, String.valueOf(c.group)) == null) continue;
            if (c.deleted) deleted.append(deleted.length() == 0 ? "" : ",").append(c.id);
            else if (c.id > max) l.put(o("CommentId", c.id, "Comment", c.text, "EntryDate", c.date, "GroupId", c.group, "MobileNo", c.mobile, "SrNo", parseInt(c.item, 0)));
        }
        return o("DeletedCommentIds", deleted.toString(), "lstComments", l);
    }

    private JSONObject addComment(JSONObject me, JSONObject q) throws JSONException {
        Store.Group g = mine(me, q.optString("groupid"));
        if (g == null || q.optString("comments").trim().isEmpty()) return o("Message", "", "Id", 0);
        Store.Comment c = s.comment(g.id, q.optString("srno"), mobile(me), q.optString("comments").trim(), Store.now());
        return o("Message", "Comment posted.", "Id", c.id);
    }

    private JSONObject deleteComment(JSONObject me, int id) throws JSONException {
        for (Store.Comment c : s.comments) {
            if (c.id != id || c.deleted) continue;
            Store.Group g = mine(me, String.valueOf(c.group));
            if (g == null || (!c.mobile.equals(mobile(me)) && !g.admin.equals(me.getString("token"))))
                return o("IsSuccess", "0", "Message", "You can delete only your own comments.");
            c.deleted = true;
            return o("IsSuccess", "1", "Message", "Comment deleted.");
        }
        return o("IsSuccess", "0", "Message", "Comment not found.");
    }

    // ---- scanned tenders (replies without a root key) ----

    private String scanUrl(String id) { return backend.url() + "files/scan/" + id + ".jpg"; }

    /** The image ids of a request: a new upload in "scanimage" (stored), else the "imgid" array or string. */
    private List<String> images(JSONObject q) throws JSONException {
        List<String> ids = new ArrayList<String>();
        String img = q.optString("scanimage");
        if (!img.isEmpty() && !"null".equals(img)) {
            String id = String.valueOf(++s.nextId);
            s.scans.put(id, Base64.getMimeDecoder().decode(img));
            ids.add(id);
            return ids;
        }
        JSONArray a = q.optJSONArray("imgid");
        if (a == null && !q.optString("imgid").isEmpty()) a = new JSONArray().put(o("ScanImgId", q.optString("imgid")));
        for (int i = 0; a != null && i < a.length(); i++) {
            String id = a.getJSONObject(i).optString("ScanImgId");
            if (s.scans.containsKey(id)) ids.add(id);
        }
        return ids;
    }

    private JSONObject addScan(JSONObject me, JSONObject q) throws JSONException {
        JSONArray groups = q.optJSONArray("usergroup");
        List<Store.Group> gs = new ArrayList<Store.Group>();
        for (int i = 0; groups != null && i < groups.length(); i++) {
            Store.Group g = mine(me, groups.getJSONObject(i).optString("groupid"));
            if (g != null) gs.add(g);
        }
        if (gs.isEmpty()) return o("IsSuccess", "0", "ImgId", "", "ImgURL", "", "Message", "Select a group of yours.");
        List<String> ids = images(q);
        if (ids.isEmpty()) return o("IsSuccess", "0", "ImgId", "", "ImgURL", "", "Message", "No image received.");
        for (Store.Group g : gs) for (String id : ids) shareInto(me, g, id, true, q.optString("comments"));
        return o("IsSuccess", "1", "ImgId", ids.get(0), "ImgURL", scanUrl(ids.get(0)), "Message", ids.size() + " scanned tender(s) shared in " + gs.size() + " group(s).");
    }

    private JSONObject createAndShareScan(JSONObject me, JSONObject q) throws JSONException {
        List<String> ids = images(q);
        Store.Group g = ids.isEmpty() ? null : create(me, q);
        if (g == null) return o("Message", "The group could not be created.");
        for (String id : ids) shareInto(me, g, id, true, q.optString("comments"));
        JSONObject r = groupJson(g).put("Message", "Group " + g.name + " created and " + ids.size() + " scanned tender(s) shared.");
        if (ids.size() == 1) r.put("ImgId", ids.get(0)).put("ImgURL", scanUrl(ids.get(0)));
        return r;
    }

    // ---- lists ----

    private JSONArray geo(String kind, String value) throws JSONException {
        JSONObject geo = s.seed.getJSONObject("geo");
        JSONArray r = new JSONArray();
        if ("State".equalsIgnoreCase(kind) && geo.has(value)) {
            JSONArray names = geo.getJSONObject(value).names();
            for (int i = 0; names != null && i < names.length(); i++) r.put(o("geolist", names.getString(i)));
        } else if ("City".equalsIgnoreCase(kind) && value.contains(",")) {
            String state = value.substring(0, value.lastIndexOf(',')).trim(), country = value.substring(value.lastIndexOf(',') + 1).trim();
            JSONObject states = geo.optJSONObject(country);
            JSONArray cities = states == null ? null : states.optJSONArray(state);
            if (cities != null) r = list(cities, "geolist");
        }
        return r;
    }

    private JSONArray countries() throws JSONException {
        JSONArray c = s.seed.getJSONArray("countries"), r = new JSONArray();
        for (int i = 0; i < c.length(); i++) r.put(o("Continent", c.getJSONObject(i).getString("continent"), "Country", c.getJSONObject(i).getString("country")));
        return r;
    }

    private JSONObject contacts() throws JSONException {
        JSONObject c = s.seed.getJSONObject("contacts");
        return o("Emailid", c.getString("Emailid"), "ListDomainContactusBrief", c.getJSONArray("people"));
    }

    private JSONObject ads(String status) throws JSONException {
        JSONArray ads = s.seed.getJSONArray("ads"), l = new JSONArray();
        for (int i = 0; i < ads.length(); i++)
            if (ads.getJSONObject(i).getJSONArray("statuses").toString().contains("\"" + status + "\""))
                l.put(o("advertismentid", ads.getJSONObject(i).getString("id"), "avertismenttext", ads.getJSONObject(i).getString("html")));
        return o("issuccess", l.length() > 0 ? 1 : 0, "lstadvertisment", l);
    }

    private JSONObject broadcasts(int after) throws JSONException {
        JSONArray all = s.seed.getJSONArray("broadcasts"), l = new JSONArray();
        for (int i = 0; i < all.length(); i++) if (parseInt(all.getJSONObject(i).getString("MessageId"), 0) > after) l.put(all.getJSONObject(i));
        return o("lstmessage", l);
    }

    private JSONArray plans(String srNo) throws JSONException {
        JSONArray all = s.seed.getJSONArray("plans"), l = new JSONArray();
        boolean tender = s.tender(srNo) != null;
        for (int i = 0; i < all.length(); i++) if (tender || !"TOD".equals(all.getJSONObject(i).getString("PlanType"))) l.put(all.getJSONObject(i));
        return new JSONArray().put(o("ListSubscriptinPlan", l, "ListDomainContactusBrief", new JSONArray().put(contacts())));
    }
}
