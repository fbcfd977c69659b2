// Stand-in backend for the app's server, for running and testing here: the in-memory data, seeded from stubs/seed.json.
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
    static class Group { int id; String name, created, admin; List<Member> members = new ArrayList<Member>(); }
    static class Member { int id; String mobile; boolean admin; }
    /** A tender (item = its SrNo) or a scanned image (item = its ImgId) shared into a group. */
    static class Share { int group; String item, by, date, updated; boolean scan; }
    static class Comment { int id, group; String item, mobile, text, date; boolean deleted; }

    final List<JSONObject> accounts = new ArrayList<JSONObject>();
    final List<JSONObject> tenders = new ArrayList<JSONObject>();
    final List<Group> groups = new ArrayList<Group>();
    final List<Share> shares = new ArrayList<Share>();
    final List<Comment> comments = new ArrayList<Comment>();
    final Map<String, byte[]> scans = new HashMap<String, byte[]>();
    final Map<String, JSONObject> verifications = new HashMap<String, JSONObject>();
    final Set<String> files = new LinkedHashSet<String>();
    final Map<String, Set<String>> likes = new HashMap<String, Set<String>>(), views = new HashMap<String, Set<String>>();
    /** Mobile numbers (as norm gives them) that have been invited to the app. */
    final Set<String> invited = new HashSet<String>();
    JSONObject seed;
    int nextId = 100;

    Store(String seedPath) throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        JSONArray a = seed.getJSONArray("accounts");
        for (int i = 0; i < a.length(); i++) accounts.add(a.getJSONObject(i));
        a = seed.getJSONArray("tenders");
        for (int i = 0; i < a.length(); i++) tenders.add(dated(a.getJSONObject(i)));
        a = seed.optJSONArray("tenderSeries");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject s = a.getJSONObject(i);
            for (int n = 0; n < s.getInt("count"); n++) {
                JSONObject t = new JSONObject(s.toString());
                t.remove("count");
                t.put("srNo", String.valueOf(s.getInt("srNoFrom") + n));
                t.put("tcNo", String.valueOf(s.getLong("tcNoFrom") + n));
                t.put("brief", String.format(s.getString("brief"), n + 1));
                t.put("tenderNo", "LOT/" + (n + 1));
                tenders.add(dated(t));
            }
        }
        a = seed.getJSONArray("groups");
        for (int i = 0; i < a.length(); i++) {
            JSONObject g = a.getJSONObject(i);
            JSONObject admin = account(g.getString("admin"));
            Group group = newGroup(admin, g.getString("name"), g.getJSONArray("members"));
            group.id = g.getInt("id");
            group.created = day(g.optInt("createdDay")) + " 10:00:00";
            JSONArray ts = g.getJSONArray("tenders");
            for (int j = 0; j < ts.length(); j++) share(group.id, ts.getString(j), false, admin.optString("mobile"), group.created);
        }
        a = seed.getJSONArray("comments");
        for (int i = 0; i < a.length(); i++) {
            JSONObject c = a.getJSONObject(i);
            comment(c.getInt("group"), c.getString("srNo"), c.getString("mobile"), c.getString("text"), day(c.optInt("day")) + " 09:30:00");
        }
    }

    private JSONObject dated(JSONObject t) throws JSONException {
        t.put("uploaded", day(t.optInt("uploadDay")));
        t.put("tenderDate", day(t.optInt("tenderDay")));
        t.put("closing", day(t.optInt("closeDay")));
        if (!t.has("corrigenda")) t.put("corrigenda", new JSONArray());
        if (!t.has("documents")) t.put("documents", new JSONArray());
        JSONArray c = t.getJSONArray("corrigenda");
        for (int i = 0; i < c.length(); i++) c.getJSONObject(i).put("date", day(c.getJSONObject(i).optInt("day")));
        return t;
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** A mobile number as members are matched: digits only, the last 10. */
    static String norm(String m) {
        String d = m == null ? "" : m.replaceAll("[^0-9]", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    // ---- the few mutators a test needs ----

    /** The account with this e-mail, or null. Its fields (password, status, mobile, credit...) may be read. */
    public synchronized JSONObject account(String email) {
        for (JSONObject a : accounts) if (a.optString("email").equalsIgnoreCase(email)) return a;
        return null;
    }

    /** Gives the account a paid subscription (all tender details and documents open), or takes it away. */
    public synchronized void setPaid(String email, boolean paid) throws JSONException { account(email).put("paid", paid); }

    /** Sets the account's status ("1".."4") and whether its subscription is live ("1"/"0"). */
    public synchronized void setStatus(String email, String status, String islive) throws JSONException {
        JSONObject a = account(email);
        a.put("status", status);
        JSONArray p = a.optJSONArray("profiles");
        for (int i = 0; p != null && i < p.length(); i++) p.getJSONObject(i).put("islive", islive);
    }

    /** Names the app's current version: an app below it is asked to update. */
    public synchronized void setVersion(String version) throws JSONException { seed.put("version", version); }

    /** The tender with this SrNo, or null. */
    public synchronized JSONObject tender(String srNo) {
        for (JSONObject t : tenders) if (t.optString("srNo").equals(srNo) || t.optString("tcNo").equals(srNo)) return t;
        return null;
    }

    /** Comments stored for a tender or scanned image (not deleted), oldest first. */
    public synchronized List<String> comments(String item) {
        List<String> l = new ArrayList<String>();
        for (Comment c : comments) if (!c.deleted && c.item.equals(item)) l.add(c.text);
        return l;
    }

    /** Group names in which this mobile number is a member. */
    public synchronized List<String> groupsOf(String mobile) {
        List<String> l = new ArrayList<String>();
        for (Group g : groups) if (member(g, mobile) != null) l.add(g.name);
        return l;
    }

    // ---- shared by the services ----

    JSONObject byToken(String token) {
        for (JSONObject a : accounts) if (a.optString("token").equals(token)) return a;
        return null;
    }

    Group group(String id) {
        for (Group g : groups) if (String.valueOf(g.id).equals(id)) return g;
        return null;
    }

    static Member member(Group g, String mobile) {
        for (Member m : g.members) if (m.mobile.equals(norm(mobile))) return m;
        return null;
    }

    Group newGroup(JSONObject admin, String name, JSONArray mobiles) throws JSONException {
        Group g = new Group();
        g.id = ++nextId;
        g.name = name;
        g.created = now();
        g.admin = admin.getString("token");
        addMember(g, admin.optString("mobile"), true);
        for (int i = 0; i < mobiles.length(); i++) {
            Object o = mobiles.get(i);
            addMember(g, o instanceof JSONObject ? ((JSONObject) o).optString("mobileno") : o.toString(), false);
        }
        groups.add(g);
        return g;
    }

    void addMember(Group g, String mobile, boolean admin) {
        mobile = norm(mobile);
        if (mobile.length() < 6 || member(g, mobile) != null) return;
        Member m = new Member();
        m.id = ++nextId;
        m.mobile = mobile;
        m.admin = admin;
        g.members.add(m);
    }

    void share(int group, String item, boolean scan, String by, String date) {
        for (Share s : shares) if (s.group == group && s.item.equals(item) && s.scan == scan) { s.updated = date; return; }
        Share s = new Share();
        s.group = group; s.item = item; s.scan = scan; s.by = by; s.date = date; s.updated = date;
        shares.add(s);
    }

    Comment comment(int group, String item, String mobile, String text, String date) {
        Comment c = new Comment();
        c.id = ++nextId;
        c.group = group; c.item = item; c.mobile = mobile; c.text = text; c.date = date;
        comments.add(c);
        return c;
    }
}
