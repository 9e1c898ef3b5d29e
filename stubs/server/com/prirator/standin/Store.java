// Stand-in server for the app's servers: the seed data from stubs/data and the studyfun API (api-cn.example/services/...).
package com.prirator.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;

/** All state (in memory, from the seed files); public methods are synchronized on the store. */
public final class Store {
    static final TimeZone CN = TimeZone.getTimeZone("Asia/Shanghai");
    static final String NAME_CHARS = "[A-Za-z0-9@+.\\-_]{3,30}";

    /** A refusal: the API answers {"code":code,"message":...}. */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    final File dir;
    final List<JSONObject> users = new ArrayList<>(), codes = new ArrayList<>(), courses = new ArrayList<>();
    final JSONArray countries;
    final Map<String, List<JSONObject>> records = new HashMap<>(), items = new HashMap<>();
    final Map<String, File> files = new HashMap<>();
    final Map<String, byte[]> downloads = new HashMap<>();
    final JSONObject update;
    final byte[] apk;
    final Map<String, Object[]> tokens = new HashMap<>(), registKeys = new HashMap<>(), sms = new LinkedHashMap<>();
    public long tokenTtl = Long.getLong("standin.tokenMinutes", 24 * 60) * 60000L;
    public long registKeyTtl = Long.getLong("standin.registKeyMinutes", 30) * 60000L;
    final Random random = new SecureRandom();
    int nextUserId = 2001;

    Store(File dir) throws IOException {
        this.dir = dir;
        for (Object o : JSON.parseArray(text("users.json"))) users.add((JSONObject) o);
        for (Object o : JSON.parseArray(text("regcodes.json"))) codes.add((JSONObject) o);
        countries = JSON.parseArray(text("countries.json"));
        update = JSON.parseObject(text("update.json"), Feature.OrderedField);
        apk = Files.readAllBytes(new File(dir, update.getString("apk")).toPath());
        for (String[] f : table("files.txt")) files.put(f[0], new File(dir, "files/" + f[1]));
        for (String[] d : table("downloads.txt")) downloads.put(d[0], makeDownload(d[2], Integer.parseInt(d[1])));
        JSONArray template = JSON.parseObject("{\"t\":" + text("records.json") + "}", Feature.OrderedField).getJSONArray("t");
        SimpleDateFormat day = fmt("yyyy-MM-dd HH:mm");
        for (String[] c : table("courses.txt")) {
            String[] t = c[3].split("-");
            JSONObject course = obj("teachingSnapshotId", c[0], "subjectName", c[4], "courseName", c[5], "teacherName", c[6]);
            try {
                course.put("startTime", day.parse(c[2] + " " + t[0]).getTime());
                course.put("endTime", day.parse(c[2] + " " + t[1]).getTime());
            } catch (ParseException e) { throw new IOException("courses.txt: " + c[0], e); }
            course.put("className", c[1]);
            courses.add(course);
            records.put(c[0], makeRecords(course, template));
        }
        // newest day first, earliest lesson first within a day (the order the app's list expects)
        courses.sort(Comparator.comparing((JSONObject c) -> dayOf(c.getLongValue("startTime"))).reversed()
                .thenComparing(c -> c.getLongValue("startTime")));
    }

    String text(String name) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String l : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8))
            if (!l.startsWith("#")) sb.append(l).append('\n');
        return sb.toString();
    }

    List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String l : text(name).split("\n")) if (!l.trim().isEmpty()) rows.add(l.trim().split("\\|"));
        return rows;
    }

    static SimpleDateFormat fmt(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(CN);
        f.setLenient(false);
        return f;
    }

    static String dayOf(long ms) { return fmt("yyyy-MM-dd").format(new Date(ms)); }

    /** Deterministic text: numbered lines, cut to exactly size bytes. */
    static byte[] makeDownload(String name, int size) {
        StringBuilder sb = new StringBuilder(size + 64);
        for (int i = 1; sb.length() < size; i++) sb.append(String.format("%s line %06d of the stand-in download\n", name, i));
        return sb.substring(0, size).getBytes(StandardCharsets.US_ASCII);
    }

    List<JSONObject> makeRecords(JSONObject course, JSONArray template) {
        SimpleDateFormat f = fmt("yyyy-MM-dd HH:mm:ss");
        long start = course.getLongValue("startTime");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < template.size(); i++) {
            JSONObject t = template.getJSONObject(i);
            String id = course.getString("teachingSnapshotId") + "-" + (i + 1);
            JSONObject r = new JSONObject(true);
            r.put("teachingSnapshotRecordId", id);
            for (String k : t.keySet())
                if (!k.equals("at") && !k.equals("len") && !k.equals("items")) r.put(k, fill(t.get(k), course));
            long at = start + t.getLongValue("at") * 60000L;
            r.put("startTime", f.format(new Date(at)));
            r.put("endTime", f.format(new Date(at + (t.containsKey("len") ? t.getLongValue("len") : 2) * 60000L)));
            if (r.containsKey("images")) r.put("resourceFileId", r.getJSONObject("images").getString("type0"));
            List<JSONObject> its = new ArrayList<>();
            JSONArray ti = t.getJSONArray("items");
            for (int j = 0; ti != null && j < ti.size(); j++) {
                JSONObject it = (JSONObject) fill(ti.get(j), course);
                it.put("itemScreenshotId", it.getJSONObject("images").getString("type0"));
                its.add(it);
            }
            items.put(id, its);
            list.add(r);
        }
        return list;
    }

    /** Deep copy with {s} {c} {t} replaced by the course's subject, name and teacher. */
    static Object fill(Object v, JSONObject c) {
        if (v instanceof String) return ((String) v).replace("{s}", c.getString("subjectName"))
                .replace("{c}", c.getString("courseName")).replace("{t}", c.getString("teacherName"));
        if (v instanceof JSONObject) {
            JSONObject o = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) o.put(e.getKey(), fill(e.getValue(), c));
            return o;
        }
        if (v instanceof JSONArray) {
            JSONArray a = new JSONArray();
            for (Object e : (JSONArray) v) a.add(fill(e, c));
            return a;
        }
        return v;
    }

    // ---- the studyfun API ----

    /** Answers one /services call with its value, or throws Fail; returns NOT_FOUND for an unknown path. */
    public synchronized Object api(String method, String path, Function<String, String> p, List<String> dates) {
        switch (method + " " + path) {
            case "POST /services/session": return login(need(p, "userName"), need(p, "userPassword"));
            case "DELETE /services/session": tokens.remove(p.apply("token")); return null;
            case "GET /services/users": return profile(user(p));
            case "PUT /services/users": setProfile(user(p), p); return null;
            case "GET /services/countries": return countries(p.apply("code"), tokens.containsKey(p.apply("token")) ? user(p) : null);
            case "PUT /services/user-name": return setUserName(user(p), need(p, "userName"), p.apply("token"));
            case "PUT /services/passwords": return setPassword(user(p), need(p, "oldPassword"), need(p, "newPassword"));
            case "GET /services/sms/valid": {
                JSONObject u = user(p);
                String code = p.apply("mobilePhoneCode");
                sendSms(code == null || code.isEmpty() ? or(u.getString("mobilePhoneCode"), "+86") : code, need(p, "mobilePhone"));
                return null;
            }
            case "GET /services/regist": return registCode(need(p, "registCode"));
            case "POST /services/regist": regist(registKey(p), need(p, "userRealName"), need(p, "userName"), need(p, "password")); return null;
            case "GET /services/regist/countries": registKey(p); return countries(p.apply("code"), null);
            case "GET /services/regist/valid": registKey(p); sendSms(or(p.apply("mobilePhoneCode"), "+86"), need(p, "mobilePhone")); return null;
            case "POST /services/regist/valid": bindRegistered(registKey(p), p); return null;
            case "GET /services/teaching-snapshots": return courseList(user(p), p);
            case "GET /services/teaching-snapshots/calendar": return calendar(user(p), dates);
            case "GET /services/teaching-snapshots/records":
                return records.get(visibleCourse(user(p), need(p, "teachingSnapshotId")).getString("teachingSnapshotId"));
            case "GET /services/teaching-snapshots/record-details": {
                String id = need(p, "teachingSnapshotRecordId");
                visibleCourse(user(p), id.contains("-") ? id.substring(0, id.lastIndexOf('-')) : id);
                if (!items.containsKey(id)) throw new Fail(10006, "no such record");
                return items.get(id);
            }
            default: return NOT_FOUND;
        }
    }

    static final Object NOT_FOUND = new Object();

    static String need(Function<String, String> p, String name) {
        String v = p.apply(name);
        if (v == null || v.isEmpty()) throw new Fail(10000, "missing parameter " + name);
        return v;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String or(String v, String dflt) { return v == null || v.isEmpty() ? dflt : v; }

    JSONObject userByName(String name) {
        for (JSONObject u : users) if (u.getString("userName").equals(name)) return u;
        return null;
    }

    String issueToken(JSONObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Object[]{u, System.currentTimeMillis() + tokenTtl});
        return token;
    }

    /** The user owning the request's token (query or form); 10005 when unknown or expired, 10007 when disabled. */
    JSONObject user(Function<String, String> p) {
        Object[] s = tokens.get(p.apply("token"));
        if (s == null || (long) s[1] < System.currentTimeMillis()) {
            if (s != null) tokens.remove(p.apply("token"));
            throw new Fail(10005, "token missing, unknown or expired");
        }
        JSONObject u = (JSONObject) s[0];
        if (u.getBooleanValue("disabled")) throw new Fail(10007, "account disabled");
        return u;
    }

    JSONObject login(String name, String password) {
        JSONObject u = userByName(name);
        if (u == null || !u.getString("password").equals(password)) throw new Fail(10001, "wrong user name or password");
        if (u.getBooleanValue("disabled")) throw new Fail(10010, "account disabled");
        return obj("token", issueToken(u), "userId", u.getString("userId"), "type", u.getIntValue("type"));
    }

    static JSONObject profile(JSONObject u) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"userName", "userRealName", "className", "schoolName", "userEmail", "userMobilePhone", "mobilePhoneCode"})
            v.put(k, or(u.getString(k), ""));
        v.put("userFace", obj("type0", or(u.getString("avatar"), ""), "type2", or(u.getString("avatar"), "")));
        return v;
    }

    void setProfile(JSONObject u, Function<String, String> p) {
        String phone = or(p.apply("userMobilePhone"), ""), code = or(p.apply("mobilePhoneCode"), or(u.getString("mobilePhoneCode"), "+86"));
        String email = p.apply("userEmail");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+")) throw new Fail(10000, "bad e-mail address");
        boolean changed = !phone.equals(or(u.getString("userMobilePhone"), ""))
                || !phone.isEmpty() && !plain(code).equals(plain(u.getString("mobilePhoneCode")));
        if (changed && !phone.isEmpty() && !checkSms(code, phone, p.apply("smsCode"))) throw new Fail(10013, "wrong SMS code");
        if (p.apply("userRealName") != null && !p.apply("userRealName").isEmpty()) u.put("userRealName", p.apply("userRealName"));
        if (email != null) u.put("userEmail", email);
        u.put("userMobilePhone", phone);
        u.put("mobilePhoneCode", code);
    }

    JSONArray countries(String code, JSONObject user) {
        String want = code != null && !code.isEmpty() ? code : user != null ? user.getString("mobilePhoneCode") : null;
        boolean known = false;
        for (Object o : countries) known |= plain(((JSONObject) o).getString("mobilePhoneCode")).equals(plain(want));
        JSONArray a = new JSONArray();
        for (Object o : countries) {
            JSONObject c = (JSONObject) ((JSONObject) o).clone();
            if (known) c.put("selected", plain(c.getString("mobilePhoneCode")).equals(plain(want)));
            a.add(c);
        }
        return a;
    }

    static String plain(String phoneCode) { return phoneCode == null ? "" : phoneCode.replace("+", "").trim(); }

    JSONObject setUserName(JSONObject u, String name, String oldToken) {
        if (!name.matches(NAME_CHARS)) throw new Fail(10000, "user name must be 3-30 of A-Z a-z 0-9 @ + . - _");
        JSONObject other = userByName(name);
        if (other != null && other != u) throw new Fail(10002, "user name taken");
        u.put("userName", name);
        u.put("type", 0);
        tokens.remove(oldToken);
        return obj("newToken", issueToken(u));
    }

    String setPassword(JSONObject u, String oldPassword, String newPassword) {
        if (!u.getString("password").equals(oldPassword)) throw new Fail(10003, "wrong old password");
        if (!newPassword.matches("\\S{6,20}")) throw new Fail(10000, "password must be 6-20 characters without spaces");
        u.put("password", newPassword);
        return "ok";
    }

    public synchronized String sendSms(String phoneCode, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(plain(phoneCode) + " " + phone, new Object[]{code, System.currentTimeMillis() + 10 * 60000L});
        System.out.println("[standin] SMS to +" + plain(phoneCode) + " " + phone + ": code " + code);
        return code;
    }

    /** The last SMS code sent to this phone (any country code), or null. */
    public synchronized String smsCode(String phone) {
        String last = null;
        for (Map.Entry<String, Object[]> e : sms.entrySet()) if (e.getKey().endsWith(" " + phone)) last = (String) e.getValue()[0];
        return last;
    }

    boolean checkSms(String phoneCode, String phone, String given) {
        Object[] s = sms.get(plain(phoneCode) + " " + phone);
        if (s == null || given == null || !s[0].equals(given.trim()) || (long) s[1] < System.currentTimeMillis()) return false;
        sms.remove(plain(phoneCode) + " " + phone);
        return true;
    }

    JSONObject registCode(String registCode) {
        for (JSONObject c : codes)
            if (c.getString("registCode").equals(registCode.trim()) && !c.getBooleanValue("used")) {
                String key = UUID.randomUUID().toString().replace("-", "");
                registKeys.put(key, new Object[]{c, System.currentTimeMillis() + registKeyTtl, null});
                return obj("registKey", key, "user", obj("userRealName", c.getString("userRealName")));
            }
        throw new Fail(10004, "unknown or used registration code");
    }

    /** The live registration session {code, expiry, new user or null}; 10012 when expired or unknown. */
    Object[] registKey(Function<String, String> p) {
        Object[] k = registKeys.get(p.apply("registKey"));
        if (k == null || (long) k[1] < System.currentTimeMillis()) throw new Fail(10012, "registration key expired");
        return k;
    }

    void regist(Object[] key, String realName, String name, String password) {
        JSONObject code = (JSONObject) key[0];
        if (key[2] != null || code.getBooleanValue("used")) throw new Fail(10004, "registration code already used");
        if (!code.getString("userRealName").equals(realName.trim())) throw new Fail(10014, "real name does not match the code");
        if (!name.matches(NAME_CHARS)) throw new Fail(10000, "user name must be 3-30 of A-Z a-z 0-9 @ + . - _");
        if (userByName(name) != null) throw new Fail(10002, "user name taken");
        if (!password.matches("\\S{6,20}")) throw new Fail(10000, "password must be 6-20 characters without spaces");
        JSONObject u = obj("userId", String.valueOf(nextUserId++), "userName", name, "password", password, "type", 0,
                "userRealName", code.getString("userRealName"), "className", code.getString("className"),
                "schoolName", code.getString("schoolName"), "userEmail", "", "userMobilePhone", "", "mobilePhoneCode", "", "avatar", "avatar0");
        users.add(u);
        code.put("used", true);
        key[2] = u;
        System.out.println("[standin] registered user " + name + " (" + realName + ", id " + u.getString("userId") + ")");
    }

    void bindRegistered(Object[] key, Function<String, String> p) {
        JSONObject u = (JSONObject) key[2];
        if (u == null) throw new Fail(10000, "register the user first");
        String phone = p.apply("mobilePhone"), code = or(p.apply("mobilePhoneCode"), "+86"), email = p.apply("email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+")) throw new Fail(10000, "bad e-mail address");
        if (phone != null && !phone.isEmpty()) {
            if (!checkSms(code, phone, p.apply("validCode"))) throw new Fail(10013, "wrong SMS code");
            u.put("userMobilePhone", phone);
            u.put("mobilePhoneCode", code);
        }
        if (email != null && !email.isEmpty()) u.put("userEmail", email);
    }

    List<JSONObject> visible(JSONObject u) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : courses) if (c.getString("className").equals(u.getString("className"))) l.add(c);
        return l;
    }

    JSONObject visibleCourse(JSONObject u, String id) {
        for (JSONObject c : visible(u)) if (c.getString("teachingSnapshotId").equals(id)) return c;
        throw new Fail(10006, "no such course");
    }

    static int number(Function<String, String> p, String name, int dflt) {
        try {
            int n = Integer.parseInt(or(p.apply(name), String.valueOf(dflt)));
            if (n < 1) throw new NumberFormatException();
            return n;
        } catch (NumberFormatException e) { throw new Fail(10000, name + " must be a positive number"); }
    }

    JSONObject courseList(JSONObject u, Function<String, String> p) {
        int page = number(p, "currentPage", 1), per = number(p, "perPageInt", 10);
        String day = p.apply("currentDay");
        if (day != null && !day.isEmpty()) {
            try { day = dayOf(fmt("yyyy-MM-dd").parse(day).getTime()); } catch (ParseException e) { throw new Fail(10000, "currentDay must be yyyy-MM-dd"); }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : visible(u))
            if (day == null || day.isEmpty() || dayOf(c.getLongValue("startTime")).equals(day)) {
                JSONObject r = (JSONObject) c.clone();
                r.remove("className");
                rows.add(r);
            }
        int from = Math.min((page - 1) * per, rows.size());
        return obj("count", rows.size(), "list", new ArrayList<>(rows.subList(from, Math.min(from + per, rows.size()))));
    }

    /** One entry per asked month with courses; "2016-0" is December 2015 and "2015-13" January 2016. */
    JSONArray calendar(JSONObject u, List<String> dates) {
        JSONArray a = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (String d : dates) {
            String[] ym = d.trim().split("-");
            int y, m;
            try { y = Integer.parseInt(ym[0]); m = Integer.parseInt(ym[1]); } catch (RuntimeException e) { throw new Fail(10000, "dates[] must be YYYY-M"); }
            y += Math.floorDiv(m - 1, 12);
            m = Math.floorMod(m - 1, 12) + 1;
            if (!seen.add(y + "-" + m)) continue;
            TreeSet<Integer> days = new TreeSet<>();
            Calendar cal = Calendar.getInstance(CN);
            for (JSONObject c : visible(u)) {
                cal.setTimeInMillis(c.getLongValue("startTime"));
                if (cal.get(Calendar.YEAR) == y && cal.get(Calendar.MONTH) + 1 == m) days.add(cal.get(Calendar.DAY_OF_MONTH));
            }
            if (days.isEmpty()) continue;
            a.add(obj("year", String.valueOf(y), "months", String.valueOf(m), "days", days));
        }
        return a;
    }

    /** Token check for the image and file URLs (token in the query). */
    public synchronized boolean validToken(String token) {
        Object[] s = tokens.get(token);
        return s != null && (long) s[1] >= System.currentTimeMillis();
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    static int num(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }
}
