// Stands in for the app's backend server (test code only): every call the app makes, answered from
// the in-memory Store. Dispatch is on the path; the host only matters for the image hosts.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Api {

    /** One request as the server saw it. */
    static final class Req {
        String method, path, host, rawQuery, contentType, authorization;
        Map<String, String> query = new LinkedHashMap<String, String>();
        byte[] body = new byte[0];

        String q(String k) {
            return query.get(k);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JSONObject json() {
            String s = bodyText().trim();
            if (s.isEmpty()) return new JSONObject(true);
            try {
                Object o = JSON.parse(s, Feature.OrderedField);
                if (o instanceof JSONObject) return (JSONObject) o;
            } catch (Exception ignored) {
            }
            throw new ApiError(400, "请求格式不正确");
        }
    }

    /** One answer. */
    static final class Res {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        Map<String, String> headers = new LinkedHashMap<String, String>();

        static Res json(int status, Object o) {
            Res r = new Res();
            r.status = status;
            r.body = JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Res bytes(String type, byte[] b) {
            Res r = new Res();
            r.contentType = type;
            r.body = b;
            return r;
        }
    }

    /** An error answer: {message: <text or object>}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final Object message;

        ApiError(int status, Object message) {
            super(String.valueOf(message));
            this.status = status;
            this.message = message;
        }
    }

    static final Set<String> INFO_TYPES = new HashSet<String>(Arrays.asList("二手", "公告", "朝遗夕拾", "活动", "兼职", "实习"));
    static final String APK_URL_BASE = "http://www.app.example/download/";
    static final String LOGIN_WARNING = "您正在一台新设备上登陆，为了账号安全，请点击“发送验证码”，填写发到您手机上的验证码后再登陆";

    final Store db;

    Api(Store db) {
        this.db = db;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i);
            String v = i < 0 ? "" : part.substring(i + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    // ================================================================== dispatch

    synchronized Res handle(Req r) {
        try {
            Res res = route(r);
            return res != null ? res : Res.json(404, msg("接口不存在: " + r.method + " /" + r.path));
        } catch (ApiError e) {
            JSONObject o = new JSONObject(true);
            o.put("message", e.message);
            Res res = Res.json(e.status, o);
            if (e.status == 401) res.headers.put("WWW-Authenticate", "Bearer realm=\"app\"");
            return res;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Res.json(500, msg("服务器错误: " + e));
        }
    }

    private Res route(Req r) {
        String p = r.path;
        String m = r.method;
        String host = r.host == null ? "" : r.host.toLowerCase();
        if ("GET".equals(m) || "HEAD".equals(m)) {
            if (host.startsWith("images.") || host.startsWith("cdn.") || db.imageBytes.containsKey(p)) return image(p);
            switch (p) {
                case "api/verificationCode": return sendVerificationCode(r);
                case "api/getCodeByUsername": return codeByUsername(r);
                case "api/requestPhoneUnique": return phoneUnique();
                case "api/user": return getUser(r);
                case "api/cities": return cities();
                case "api/schoolBySecondProvince": return schoolsOfProvince(r);
                case "api/searchSchool": return searchSchool(r);
                case "api/schoolLocate": return schoolLocate(r);
                case "admin/schoolList": return schoolList(r);
                case "good/doubleCategory": return doubleCategory();
                case "api/goodsCategory": return goodsCategory(r);
                case "api/good": return goods(r);
                case "api/userCollect": return userCollect(r);
                case "information": return informationList(r);
                case "information/newget": return informationPage(r);
                case "information/takePartIn": return takePartIn(r);
                case "information/enrollSimple": return enrollSimple(r);
                case "information/enrollComplex": return enrollComplex(r);
                case "api/sendSMS": return sendSMS(r);
                case "api/waiter": return waiter(r);
                case "chat": return chats(r);
                case "api/articleType": return Res.json(200, db.articleTypes);
                case "api/articleList": return articleList(r);
                case "api/article/detail": return articleDetail(r);
                case "api/updateApp": return updateApp(r);
                case "information/detail":
                case "information/phoneRender": return informationPageHtml(r);
                case "api/renderProfitPage": return profitPage(r);
                default:
                    if (p.startsWith("download/")) return download(p.substring("download/".length()));
                    return html(p, "<p>This page is a WebView page of the app; the stand-in backend answers it with plain HTML.</p>");
            }
        }
        if ("POST".equals(m)) {
            switch (p) {
                case "api/verificationCode": return checkVerificationCode(r);
                case "newRegister": return register(r);
                case "newLogin": return login(r);
                case "changePassword": return changePassword(r);
                case "api/image": return uploadImage(r);
                case "information": return addInformation(r);
                case "information/enroll": return addEnroll(r);
                case "api/requestHasProfit": return requestProfit(r);
                case "api/wechatUniform": return wechatUniform(r);
                case "chat": return sendChat(r);
                default: return null;
            }
        }
        if ("PUT".equals(m)) {
            switch (p) {
                case "api/user": return putUser(r);
                case "information": return putInformation(r);
                case "chat": return receipt(r, "chats", "toUser");
                case "information/comment": return receipt(r, "comments", "toUser");
                default: return null;
            }
        }
        if ("DELETE".equals(m)) {
            switch (p) {
                case "information": return deleteInformation(r);
                case "information/enroll": return deleteEnroll(r);
                default: return null;
            }
        }
        return null;
    }

    // ================================================================== helpers

    static JSONObject msg(String text) {
        JSONObject o = new JSONObject(true);
        o.put("message", text);
        return o;
    }

    static Res ok(String text) {
        return Res.json(200, msg(text));
    }

    /** The user of a valid "Bearer <token>", or a 401 with {message}. */
    JSONObject auth(Req r) {
        String h = r.authorization;
        String token = h == null ? null : h.trim();
        if (token != null && token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7).trim();
        String id = token == null || token.isEmpty() || "null".equals(token) ? null : db.tokens.get(token);
        JSONObject u = db.find("users", id);
        if (u == null) throw new ApiError(401, "登陆已失效，请重新登陆");
        return u;
    }

    /** The user of the token if there is a valid one, else null (never refuses). */
    JSONObject optionalAuth(Req r) {
        try {
            return auth(r);
        } catch (ApiError e) {
            return null;
        }
    }

    static String need(String v, String message) {
        if (v == null || v.trim().isEmpty()) throw new ApiError(400, message);
        return v.trim();
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    static int intParam(String v, int def) {
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数格式不正确: " + v);
        }
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty() || "null".equals(s) || "undefined".equals(s);
    }

    static Res html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + "<!-- page of the stand-in backend server -->" + body + "</body></html>";
        return Res.bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        if (pageSize <= 0) pageSize = 10;
        if (pageNum < 0) pageNum = 0;
        int from = Math.min(all.size(), pageNum * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        return new ArrayList<T>(all.subList(from, to));
    }

    static long time(JSONObject o, String f) {
        Long t = Store.millis(o.get(f));
        return t == null ? 0 : t;
    }

    static final Comparator<JSONObject> NEWEST_FIRST = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            return Long.compare(time(b, "addDate"), time(a, "addDate"));
        }
    };

    // ================================================================== accounts

    private Res sendVerificationCode(Req r) {
        String phone = r.q("phone") == null ? null : r.q("phone").trim();
        if (!isPhone(phone)) throw new ApiError(400, "手机号格式不正确");
        boolean registered = db.userByPhone(phone) != null;
        if ("register".equals(r.q("type"))) {
            if (registered) throw new ApiError(400, "手机号已经注册过");
            db.sendCode(phone, "register");
        } else {
            if (!registered) throw new ApiError(400, "该手机号还没有注册");
            db.sendCode(phone, "password");
        }
        return ok("验证码已发送");
    }

    private Res checkVerificationCode(Req r) {
        JSONObject b = r.json();
        String phone = need(b.getString("phone"), "请填写手机号码");
        String code = need(b.getString("code"), "请填写验证码");
        if (!db.checkCode(phone, code)) throw new ApiError(400, "验证码错误或已过期");
        db.codes.get(phone).put("verified", true);
        return ok("验证成功");
    }

    private Res register(Req r) {
        JSONObject b = r.json();
        String phone = need(b.getString("phone"), "请填写手机号码");
        String password = b.getString("password");
        if (!isPhone(phone)) throw new ApiError(400, "手机号格式不正确");
        if (db.userByPhone(phone) != null || db.userByName(phone) != null) throw new ApiError(400, "手机号已经注册过");
        JSONObject code = db.codes.get(phone);
        if (code == null || !code.getBooleanValue("verified") || code.getLongValue("expires") < System.currentTimeMillis())
            throw new ApiError(400, "请先验证手机号");
        if (password == null || password.length() < 5) throw new ApiError(400, "密码长度至少5位");
        db.codes.remove(phone);
        JSONObject u = new JSONObject(true);
        u.put("_id", db.newId());
        u.put("username", phone);
        u.put("phone", phone);
        u.put("password", password);
        u.put("nickname", "用户" + phone.substring(phone.length() - 4));
        u.put("face", "images/face-default.png");
        u.put("devices", new JSONArray());
        u.put("addDate", System.currentTimeMillis());
        db.insert("users", u);
        JSONObject o = msg("注册成功");
        o.put("_id", u.getString("_id"));
        return Res.json(200, o);
    }

    private Res codeByUsername(Req r) {
        String name = need(r.q("phone"), "请填写用户名");
        JSONObject u = db.userByName(name.trim());
        if (u == null) throw new ApiError(400, "该用户不存在");
        if (!isPhone(u.getString("phone"))) throw new ApiError(400, "该账号没有绑定手机号");
        db.sendCode(u.getString("phone"), "login");
        return ok("验证码已发送");
    }

    /**
     * Login. The loginWarning rule: a login that names a non-empty `unique` device id which this
     * user has never logged in with, while the user already has at least one known device, must
     * carry the code sent by api/getCodeByUsername; without it the answer is 403
     * {message: {loginWarning: ...}}. A good login remembers the device.
     */
    private Res login(Req r) {
        JSONObject b = r.json();
        String username = need(b.getString("username"), "请填写用户名");
        String password = b.getString("password");
        JSONObject u = db.userByName(username);
        if (u == null) throw new ApiError(400, "该用户不存在");
        if (password == null || !password.equals(u.getString("password"))) throw new ApiError(400, "用户名或密码错误");
        if (u.getBooleanValue("disabled")) {
            JSONObject m = new JSONObject(true);
            m.put("error", 1);
            m.put("alert", "您的账号已被停用，请联系客服");
            throw new ApiError(403, m);
        }
        String unique = b.getString("unique") == null ? "" : b.getString("unique").trim();
        JSONArray devices = u.getJSONArray("devices");
        if (devices == null) {
            devices = new JSONArray();
            u.put("devices", devices);
        }
        if (!unique.isEmpty() && !devices.contains(unique)) {
            if (!devices.isEmpty()) {
                String code = b.getString("code");
                if (code == null) {
                    JSONObject m = new JSONObject(true);
                    m.put("loginWarning", LOGIN_WARNING);
                    throw new ApiError(403, m);
                }
                if (!db.checkCode(u.getString("phone"), code)) throw new ApiError(400, "验证码错误或已过期");
                db.codes.remove(u.getString("phone"));
            }
            devices.add(unique);
        }
        u.put("lastLogin", System.currentTimeMillis());
        JSONObject o = new JSONObject(true);
        o.put("token", db.issueToken(u));
        return Res.json(200, o);
    }

    private Res changePassword(Req r) {
        JSONObject b = r.json();
        String phone = need(b.getString("phone"), "请填写手机号码");
        String auth = need(b.getString("auth"), "请填写验证码");
        String password = b.getString("password");
        JSONObject u = db.userByPhone(phone);
        if (u == null) throw new ApiError(400, "该手机号还没有注册");
        if (!db.checkCode(phone, auth)) throw new ApiError(400, "验证码错误或已过期");
        if (password == null || password.length() < 5) throw new ApiError(400, "密码长度至少5位");
        db.codes.remove(phone);
        u.put("password", password);
        db.revokeTokens(u.getString("_id"));
        return ok("修改密码成功");
    }

    private Res phoneUnique() {
        String id = db.randomHex(32);
        JSONObject rec = new JSONObject(true);
        rec.put("_id", id);
        rec.put("addDate", System.currentTimeMillis());
        db.insert("uniques", rec);
        return ok(id);
    }

    private Res getUser(Req r) {
        JSONObject me = auth(r);
        String id = empty(r.q("userId")) ? me.getString("_id") : r.q("userId");
        JSONObject u = db.find("users", id);
        if (u == null) throw new ApiError(404, "用户不存在");
        JSONObject full = id.equals(me.getString("_id")) ? Store.profile(u) : Store.publicUser(u);
        String select = r.q("select");
        if (select == null) return Res.json(200, full);
        JSONObject o = new JSONObject(true);
        o.put("_id", full.get("_id"));
        for (String f : select.split("[,\\s]+"))
            if (!f.isEmpty() && full.get(f) != null) o.put(f, full.get(f));
        return Res.json(200, o);
    }

    private Res putUser(Req r) {
        JSONObject me = auth(r);
        JSONObject b = r.json();
        String id = b.getString("userId");
        if (!empty(id) && !id.equals(me.getString("_id"))) throw new ApiError(403, "只能修改自己的资料");
        if (b.containsKey("school") && b.getString("school") != null && !b.getString("school").isEmpty()) {
            boolean known = false;
            for (JSONObject s : db.list("schools")) if (b.getString("school").equals(s.getString("school"))) known = true;
            if (!known) throw new ApiError(400, "学校不存在");
        }
        for (String f : Store.EDITABLE_PROFILE) {
            if (b.containsKey(f)) {
                Object v = b.get(f);
                if (v == null) me.remove(f);
                else me.put(f, String.valueOf(v));
            }
        }
        return Res.json(200, Store.profile(me));
    }

    // ================================================================== schools

    private static String initial(JSONObject p) {
        String s = p.getString("pinyin");
        return s == null || s.isEmpty() ? "" : s.substring(0, 1).toLowerCase();
    }

    private static JSONObject province(JSONObject p) {
        JSONObject o = new JSONObject(true);
        o.put("_id", p.getString("_id"));
        o.put("name", p.getString("name"));
        return o;
    }

    private static final Comparator<JSONObject> BY_PINYIN = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            return String.valueOf(a.getString("pinyin")).compareTo(String.valueOf(b.getString("pinyin")));
        }
    };

    private Res cities() {
        List<JSONObject> all = new ArrayList<JSONObject>(db.list("provinces"));
        Collections.sort(all, BY_PINYIN);
        JSONArray content = new JSONArray();
        for (char c = 'a'; c <= 'z'; c++) {
            JSONArray group = new JSONArray();
            for (JSONObject p : all) if (initial(p).equals(String.valueOf(c))) group.add(province(p));
            content.add(group);
        }
        JSONObject o = new JSONObject(true);
        o.put("content", content);
        return Res.json(200, o);
    }

    private static JSONObject school(JSONObject s) {
        JSONObject o = new JSONObject(true);
        o.put("_id", s.getString("_id"));
        o.put("school", s.getString("school"));
        return o;
    }

    private JSONArray schoolsOfCity(String cityId) {
        JSONArray a = new JSONArray();
        for (JSONObject s : db.list("schools")) if (cityId.equals(s.getString("city"))) a.add(school(s));
        return a;
    }

    private Res schoolsOfProvince(Req r) {
        JSONObject p = db.find("provinces", r.q("province"));
        if (p == null) throw new ApiError(404, "省份不存在");
        List<JSONObject> cs = new ArrayList<JSONObject>();
        for (JSONObject c : db.list("cities")) if (p.getString("_id").equals(c.getString("province"))) cs.add(c);
        Collections.sort(cs, BY_PINYIN);
        JSONArray city = new JSONArray(), school = new JSONArray();
        for (JSONObject c : cs) {
            city.add(province(c));
            school.add(schoolsOfCity(c.getString("_id")));
        }
        JSONObject o = new JSONObject(true);
        o.put("city", city);
        o.put("school", school);
        return Res.json(200, o);
    }

    private Res searchSchool(Req r) {
        String kw = r.q("keyword") == null ? "" : r.q("keyword").trim();
        JSONArray a = new JSONArray();
        if (!kw.isEmpty())
            for (JSONObject s : db.list("schools")) if (s.getString("school").contains(kw)) a.add(school(s));
        return Res.json(200, a);
    }

    private Res schoolLocate(Req r) {
        String address = r.q("address") == null ? "" : r.q("address");
        JSONArray a = new JSONArray();
        for (JSONObject c : db.list("cities")) {
            String name = c.getString("name");
            String shortName = name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
            if (!shortName.isEmpty() && address.contains(shortName)) a.addAll(schoolsOfCity(c.getString("_id")));
        }
        return Res.json(200, a);
    }

    /** Schools a post can be shared with: the other schools of the same city. */
    private Res schoolList(Req r) {
        String name = r.q("school");
        JSONObject mine = null;
        for (JSONObject s : db.list("schools")) if (s.getString("school").equals(name)) mine = s;
        JSONArray a = new JSONArray();
        if (mine != null)
            for (JSONObject s : db.list("schools"))
                if (mine.getString("city").equals(s.getString("city")) && s != mine) a.add(school(s));
        return Res.json(200, a);
    }

    // ================================================================== categories, goods, collects

    private Res doubleCategory() {
        JSONArray a = new JSONArray();
        for (JSONObject c : db.list("categories"))
            if (c.getString("parentCategory") == null && !c.getBooleanValue("information"))
                a.add(db.category(c.getString("_id"), true, false));
        return Res.json(200, a);
    }

    private Res goodsCategory(Req r) {
        if (!"oneCategory".equals(r.q("type"))) throw new ApiError(400, "不支持的分类查询");
        JSONObject c = null;
        if (!empty(r.q("id"))) c = db.find("categories", r.q("id"));
        else if (!empty(r.q("name")))
            for (JSONObject k : db.list("categories"))
                if (k.getString("parentCategory") == null && r.q("name").equals(k.getString("name"))) c = k;
        if (c == null) throw new ApiError(404, "分类不存在");
        JSONArray children = new JSONArray();
        for (JSONObject k : db.children(c.getString("_id"))) children.add(db.category(k.getString("_id"), true, false));
        JSONObject o = new JSONObject(true);
        o.put("_id", c.getString("_id"));
        o.put("name", c.getString("name"));
        o.put("childCategory", children.toJSONString());
        return Res.json(200, o);
    }

    private Res goods(Req r) {
        JSONArray a = new JSONArray();
        for (String id : idList(r.q("ids"))) {
            JSONObject g = db.find("goods", id);
            if (g != null) a.add(db.good(g));
        }
        return Res.json(200, a);
    }

    static List<String> idList(String ids) {
        List<String> l = new ArrayList<String>();
        if (ids == null) return l;
        for (String s : ids.split(",")) if (!empty(s.trim())) l.add(s.trim());
        return l;
    }

    private Res userCollect(Req r) {
        JSONObject me = auth(r);
        if (!empty(r.q("user")) && !r.q("user").equals(me.getString("_id"))) throw new ApiError(403, "只能查看自己的收藏");
        String type = r.q("type");
        if (!"good".equals(type) && !"information".equals(type)) throw new ApiError(400, "收藏类型不正确");
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject c : db.list("collects"))
            if (me.getString("_id").equals(c.getString("user")) && c.getString(type) != null) mine.add(c);
        Collections.sort(mine, NEWEST_FIRST);
        JSONArray a = new JSONArray();
        for (JSONObject c : mine) {
            JSONObject o = new JSONObject(true);
            o.put("_id", c.getString("_id"));
            o.put(type, c.getString(type));
            a.add(o);
        }
        return Res.json(200, a);
    }

    // ================================================================== information

    private boolean inSchool(JSONObject info, String school) {
        return empty(school) || school.equals(info.getString("school")) || info.getBooleanValue("shareInSchools");
    }

    private JSONArray shapes(List<JSONObject> infos) {
        JSONArray a = new JSONArray();
        for (JSONObject i : infos) a.add(db.information(i));
        return a;
    }

    private Res informationList(Req r) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        if (r.query.containsKey("ids")) {
            for (String id : idList(r.q("ids"))) {
                JSONObject i = db.find("information", id);
                if (i != null) out.add(i);
            }
            return Res.json(200, shapes(out));
        }
        if (r.query.containsKey("author")) {
            String author = r.q("author");
            for (JSONObject i : db.list("information")) if (!empty(author) && author.equals(i.getString("author"))) out.add(i);
            Collections.sort(out, NEWEST_FIRST);
            return Res.json(200, shapes(out));
        }
        String school = r.q("school");
        String kw = r.q("keyword");
        for (JSONObject i : db.list("information")) {
            if (!inSchool(i, school)) continue;
            if (kw != null) {
                String k = kw.trim();
                if (k.isEmpty()) continue;
                boolean hit = false;
                for (String f : new String[]{"name", "descriptionPhone", "company", "address", "type"})
                    if (i.getString(f) != null && i.getString(f).contains(k)) hit = true;
                if (!hit) continue;
            }
            out.add(i);
        }
        if ("true".equals(r.q("hot"))) {
            // hot: the most visited posts of the school that have not expired, at most 10
            long now = System.currentTimeMillis();
            List<JSONObject> live = new ArrayList<JSONObject>();
            for (JSONObject i : out) if ("正常".equals(Store.status(i, now))) live.add(i);
            Collections.sort(live, NEWEST_FIRST);
            Collections.sort(live, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Integer.compare(b.getIntValue("visit"), a.getIntValue("visit"));
                }
            });
            return Res.json(200, shapes(page(live, 0, 10)));
        }
        Collections.sort(out, NEWEST_FIRST);
        return Res.json(200, shapes(out));
    }

    /** newget: one page, pinned posts first, then newest first. */
    private Res informationPage(Req r) {
        String root = r.q("rootCategory");
        List<String> cats = idList(r.q("category"));
        String school = r.q("school");
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject i : db.list("information")) {
            if (!inSchool(i, school)) continue;
            String cat = i.getString("category");
            if (root != null) {
                JSONObject c = db.find("categories", cat);
                boolean hit = root.equals(cat) || (c != null && root.equals(c.getString("parentCategory")));
                if (!hit) continue;
            }
            if (r.query.containsKey("category") && !cats.contains(cat)) continue;
            out.add(i);
        }
        Collections.sort(out, NEWEST_FIRST);
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Boolean.compare(b.getBooleanValue("isTop"), a.getBooleanValue("isTop"));
            }
        });
        int pageSize = intParam(r.q("pageSize"), 10);
        int pageNum = intParam(r.q("pageNum"), 0);
        return Res.json(200, shapes(page(out, pageNum, pageSize)));
    }

    private Res takePartIn(Req r) {
        JSONObject me = auth(r);
        if (!empty(r.q("user")) && !r.q("user").equals(me.getString("_id"))) throw new ApiError(403, "只能查看自己参与的信息");
        List<JSONObject> enrolls = new ArrayList<JSONObject>();
        for (JSONObject e : db.list("enrolls")) if (me.getString("_id").equals(e.getString("user"))) enrolls.add(e);
        Collections.sort(enrolls, NEWEST_FIRST);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject e : enrolls) {
            JSONObject i = db.find("information", e.getString("information"));
            if (i != null && !out.contains(i)) out.add(i);
        }
        return Res.json(200, shapes(out));
    }

    /** Validates and copies the editable fields of a posted information (NetworkUtil.information2JSONObject). */
    private void fillInformation(JSONObject target, JSONObject b, JSONObject author) {
        String type = need(b.getString("type"), "请选择信息类型");
        if (!INFO_TYPES.contains(type)) throw new ApiError(400, "信息类型不正确: " + type);
        need(b.getString("name"), "请填写标题");
        JSONObject cat = db.find("categories", b.getString("category"));
        if (cat == null) throw new ApiError(400, "分类不存在");
        String sell = b.getString("sellAddress");
        if (!empty(sell)) {
            JSONObject rcv = db.find("receivers", sell);
            if (rcv == null || !author.getString("_id").equals(rcv.getString("user"))) throw new ApiError(400, "地址不存在");
        }
        for (String f : new String[]{"postBy", "type", "name", "category", "shareInSchools", "contact", "company",
                "capacity", "address", "enrollRequired", "images", "descriptionPhone", "dispatchWay", "sellAddress",
                "originPrice", "price", "inSell", "startDate", "endDate", "enrollStartDate"})
            target.remove(f);
        target.put("postBy", b.getString("postBy") == null ? "android" : b.getString("postBy"));
        target.put("type", type);
        target.put("name", b.getString("name").trim());
        target.put("category", cat.getString("_id"));
        target.put("shareInSchools", b.getBooleanValue("shareInSchools"));
        target.put("inSell", b.getBooleanValue("inSell"));
        for (String f : new String[]{"contact", "company", "address", "descriptionPhone", "originPrice", "price"})
            if (b.get(f) != null) target.put(f, b.getString(f));
        if (b.get("capacity") != null) target.put("capacity", b.getIntValue("capacity"));
        for (String f : new String[]{"enrollRequired", "images", "dispatchWay"}) {
            JSONArray a = b.getJSONArray(f);
            if (a != null) target.put(f, a);
        }
        if (!empty(sell)) target.put("sellAddress", sell);
        for (String f : new String[]{"startDate", "endDate", "enrollStartDate"}) {
            Long t = Store.millis(b.get(f));
            if (t != null) target.put(f, t);
        }
    }

    private Res addInformation(Req r) {
        JSONObject me = auth(r);
        JSONObject b = r.json();
        JSONObject info = new JSONObject(true);
        fillInformation(info, b, me);
        info.put("author", me.getString("_id"));
        info.put("school", me.getString("school"));
        info.put("visit", 0);
        info.put("isTop", false);
        info.put("addDate", System.currentTimeMillis());
        db.insert("information", info);
        return Res.json(200, db.information(info));
    }

    private JSONObject ownInformation(JSONObject me, String id) {
        JSONObject info = db.find("information", need(id, "缺少信息 id"));
        if (info == null) throw new ApiError(404, "信息不存在");
        if (!me.getString("_id").equals(info.getString("author"))) throw new ApiError(403, "只有发布者可以操作这条信息");
        return info;
    }

    private Res putInformation(Req r) {
        JSONObject me = auth(r);
        JSONObject b = r.json();
        JSONObject info = ownInformation(me, b.getString("id") != null ? b.getString("id") : b.getString("_id"));
        if ("true".equals(b.getString("infTop"))) {
            info.put("isTop", true);
            info.put("topDate", System.currentTimeMillis());
            return Res.json(200, db.information(info));
        }
        fillInformation(info, b, me);
        info.put("updateDate", System.currentTimeMillis());
        return Res.json(200, db.information(info));
    }

    private Res deleteInformation(Req r) {
        JSONObject me = auth(r);
        JSONObject info = ownInformation(me, r.q("id"));
        db.list("information").remove(info);
        String id = info.getString("_id");
        for (JSONObject e : new ArrayList<JSONObject>(db.list("enrolls")))
            if (id.equals(e.getString("information"))) db.list("enrolls").remove(e);
        for (JSONObject c : new ArrayList<JSONObject>(db.list("collects")))
            if (id.equals(c.getString("information"))) db.list("collects").remove(c);
        return ok("删除成功");
    }

    private Res informationPageHtml(Req r) {
        JSONObject info = db.find("information", r.q("id"));
        if (info == null) return html("信息不存在", "<p>信息不存在</p>");
        if ("information/detail".equals(r.path)) info.put("visit", info.getIntValue("visit") + 1);
        return html(info.getString("name"), "<h1>" + esc(info.getString("name")) + "</h1><p>" + esc(info.getString("descriptionPhone")) + "</p>");
    }

    // ================================================================== enrolments and comments

    private Res addEnroll(Req r) {
        JSONObject me = auth(r);
        JSONObject b = r.json();
        JSONObject info = db.find("information", need(b.getString("information"), "缺少信息 id"));
        if (info == null) throw new ApiError(404, "信息不存在");
        if (!"活动".equals(info.getString("type"))) throw new ApiError(400, "这条信息不需要报名");
        long now = System.currentTimeMillis();
        Long start = Store.millis(info.get("enrollStartDate"));
        if (start != null && start > now) throw new ApiError(400, "报名还没有开始");
        Long end = Store.millis(info.get("endDate"));
        if (end != null && end < now) throw new ApiError(400, "活动已经结束");
        String id = info.getString("_id");
        int number = 0;
        for (JSONObject e : db.list("enrolls")) {
            if (!id.equals(e.getString("information"))) continue;
            number++;
            if (me.getString("_id").equals(e.getString("user"))) throw new ApiError(400, "您已经报名了");
        }
        int capacity = info.getIntValue("capacity");
        if (capacity > 0 && number >= capacity) throw new ApiError(400, "报名人数已满");
        // keys: the required ones in their order, then any other field sent
        List<String> keys = new ArrayList<String>();
        JSONArray required = info.getJSONArray("enrollRequired");
        if (required != null)
            for (Object k : required) {
                String key = String.valueOf(k);
                if (b.getString(key) == null || b.getString(key).trim().isEmpty()) throw new ApiError(400, "请填写" + label(key));
                keys.add(key);
            }
        for (String k : b.keySet()) if (!"information".equals(k) && !keys.contains(k)) keys.add(k);
        JSONArray key = new JSONArray(), val = new JSONArray();
        for (String k : keys) {
            key.add(k);
            val.add(b.getString(k) == null ? "" : b.getString(k).trim());
        }
        JSONObject e = new JSONObject(true);
        e.put("user", me.getString("_id"));
        e.put("information", id);
        e.put("key", key);
        e.put("val", val);
        e.put("addDate", now);
        db.insert("enrolls", e);
        return Res.json(200, enroll(e));
    }

    private static String label(String key) {
        String[] eng = {"name", "phone", "email", "studentID", "gender", "major", "grade", "wechat"};
        String[] chn = {"姓名", "手机", "邮箱", "学号", "性别", "专业", "年级", "微信"};
        for (int i = 0; i < eng.length; i++) if (eng[i].equals(key)) return chn[i];
        return key;
    }

    private static JSONObject enroll(JSONObject e) {
        JSONObject o = new JSONObject(true);
        for (String f : new String[]{"_id", "user", "information", "key", "val"}) o.put(f, e.get(f));
        return o;
    }

    private Res deleteEnroll(Req r) {
        JSONObject me = auth(r);
        String info = need(r.q("information"), "缺少信息 id");
        for (JSONObject e : new ArrayList<JSONObject>(db.list("enrolls")))
            if (info.equals(e.getString("information")) && me.getString("_id").equals(e.getString("user"))) {
                db.list("enrolls").remove(e);
                return ok("取消报名成功");
            }
        throw new ApiError(404, "您还没有报名");
    }

    private Res enrollSimple(Req r) {
        String id = need(r.q("id"), "缺少信息 id");
        if (db.find("information", id) == null) throw new ApiError(404, "信息不存在");
        String user = r.q("user");
        int number = 0;
        boolean mine = false;
        for (JSONObject e : db.list("enrolls")) {
            if (!id.equals(e.getString("information"))) continue;
            number++;
            if (!empty(user) && user.equals(e.getString("user"))) mine = true;
        }
        JSONObject o = new JSONObject(true);
        o.put("number", number);
        o.put("enroll", mine);
        return Res.json(200, o);
    }

    private Res enrollComplex(Req r) {
        String id = need(r.q("id"), "缺少信息 id");
        if (db.find("information", id) == null) throw new ApiError(404, "信息不存在");
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject e : db.list("enrolls")) if (id.equals(e.getString("information"))) l.add(e);
        Collections.sort(l, NEWEST_FIRST);
        Collections.reverse(l); // oldest first: the app reverses it to show the newest on top
        JSONArray a = new JSONArray();
        for (JSONObject e : l) a.add(enroll(e));
        return Res.json(200, a);
    }

    /** PUT chat?id= / information/comment?id=: the addressee confirms it received the message. */
    private Res receipt(Req r, String collection, String toField) {
        JSONObject me = auth(r);
        JSONObject rec = db.find(collection, need(r.q("id"), "缺少 id"));
        if (rec == null) throw new ApiError(404, "消息不存在");
        if (!me.getString("_id").equals(rec.getString(toField))) throw new ApiError(403, "这不是发给您的消息");
        rec.put("received", true);
        rec.put("receivedDate", System.currentTimeMillis());
        return ok("已接收");
    }

    // ================================================================== images

    private Res uploadImage(Req r) {
        JSONObject me = auth(r);
        byte[] data = r.body;
        String type = r.contentType == null ? "application/octet-stream" : r.contentType;
        if (type.toLowerCase().startsWith("multipart/")) {
            Multipart part = Multipart.firstFile(r.body, type);
            if (part == null) throw new ApiError(400, "没有收到图片");
            data = part.data;
            type = part.contentType == null ? "application/octet-stream" : part.contentType;
        }
        if (data.length == 0) throw new ApiError(400, "没有收到图片");
        String ext = type.contains("png") ? ".png" : type.contains("gif") ? ".gif" : ".jpg";
        String key = "upload/" + db.newId() + ext;
        db.imageBytes.put(key, data);
        JSONObject img = new JSONObject(true);
        img.put("_id", key);
        img.put("key", key);
        img.put("user", me.getString("_id"));
        img.put("contentType", type);
        img.put("size", data.length);
        img.put("addDate", System.currentTimeMillis());
        db.insert("images", img);
        JSONObject o = new JSONObject(true);
        o.put("url", key);
        return Res.json(200, o);
    }

    private Res image(String key) {
        byte[] b = db.imageBytes.get(key);
        if (b == null) {
            Res res = Res.bytes("text/plain; charset=utf-8", ("no image " + key).getBytes(StandardCharsets.UTF_8));
            res.status = 404;
            return res;
        }
        JSONObject meta = db.find("images", key);
        String type = meta == null || meta.getString("contentType") == null ? "image/png" : meta.getString("contentType");
        return Res.bytes(type, b);
    }

    /** The one file part of a multipart/form-data body. */
    static final class Multipart {
        String contentType;
        byte[] data;

        static Multipart firstFile(byte[] body, String contentType) {
            String boundary = null;
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
            }
            if (boundary == null) return null;
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            Multipart first = null;
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
                if (next < 0) break;
                Multipart m = new Multipart();
                m.data = Arrays.copyOfRange(body, headEnd + 4, next);
                for (String line : head.split("\r\n"))
                    if (line.toLowerCase().startsWith("content-type:")) m.contentType = line.substring(13).trim();
                if (head.contains("filename=")) return m;
                if (first == null) first = m;
                pos = next + 2;
            }
            return first;
        }

        static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    // ================================================================== the rest

    private Res sendSMS(Req r) {
        auth(r);
        List<String> phones = idList(r.q("phone"));
        if (phones.isEmpty()) throw new ApiError(400, "请选择收信人");
        for (String p : phones) if (!isPhone(p)) throw new ApiError(400, "手机号格式不正确: " + p);
        String text = need(r.q("msg"), "请填写短信内容");
        StringBuilder all = new StringBuilder();
        for (String p : phones) all.append(all.length() == 0 ? "" : ",").append(p);
        db.sms(all.toString(), text);
        JSONObject o = msg("发送成功");
        o.put("count", phones.size());
        return Res.json(200, o);
    }

    /**
     * Reward rule: action "post" earns one reward a day (the app's local day) for a user who has
     * published at least one information post that day; any other action, or a second request the
     * same day, earns nothing ({}).
     */
    private Res requestProfit(Req r) {
        JSONObject me = auth(r);
        JSONObject key = r.json().getJSONObject("key");
        if (key == null) throw new ApiError(400, "缺少 key");
        if (!empty(key.getString("user")) && !key.getString("user").equals(me.getString("_id"))) throw new ApiError(403, "用户不匹配");
        String action = key.getString("action");
        String today = Store.day(System.currentTimeMillis());
        if (!"post".equals(action)) return Res.json(200, new JSONObject());
        for (JSONObject p : db.list("profits"))
            if (me.getString("_id").equals(p.getString("user")) && "post".equals(p.getString("action")) && today.equals(p.getString("day")))
                return Res.json(200, new JSONObject());
        boolean postedToday = false;
        for (JSONObject i : db.list("information"))
            if (me.getString("_id").equals(i.getString("author")) && today.equals(Store.day(time(i, "addDate")))) postedToday = true;
        if (!postedToday) return Res.json(200, new JSONObject());
        JSONObject p = new JSONObject(true);
        p.put("user", me.getString("_id"));
        p.put("action", "post");
        p.put("day", today);
        p.put("points", 10);
        p.put("key", key);
        p.put("addDate", System.currentTimeMillis());
        db.insert("profits", p);
        JSONObject o = new JSONObject(true);
        o.put("_id", p.getString("_id"));
        return Res.json(200, o);
    }

    private Res profitPage(Req r) {
        JSONObject p = db.find("profits", r.q("id"));
        if (p == null) return html("奖励", "<p>奖励不存在</p>");
        return html("奖励", "<h1>恭喜您获得 " + p.getIntValue("points") + " 积分</h1>");
    }

    private Res waiter(Req r) {
        String school = r.q("school");
        JSONObject fallback = null;
        for (JSONObject u : db.list("users")) {
            JSONArray of = u.getJSONArray("waiterOf");
            if (of == null) continue;
            if (school != null && of.contains(school)) return Res.json(200, Store.chatUser(u));
            if (of.contains("*")) fallback = u;
        }
        if (fallback == null) throw new ApiError(404, "暂时没有客服");
        return Res.json(200, Store.chatUser(fallback));
    }

    /** Chats addressed to the token's user that it has not confirmed yet, grouped by sender. */
    private Res chats(Req r) {
        JSONObject me = auth(r);
        String id = me.getString("_id");
        Map<String, JSONArray> bySender = new LinkedHashMap<String, JSONArray>();
        List<JSONObject> l = new ArrayList<JSONObject>(db.list("chats"));
        Collections.sort(l, NEWEST_FIRST);
        Collections.reverse(l);
        for (JSONObject c : l) {
            if (!id.equals(c.getString("toUser")) || c.getBooleanValue("received")) continue;
            String from = c.getString("fromUser");
            if (!bySender.containsKey(from)) bySender.put(from, new JSONArray());
            bySender.get(from).add(db.chat(c));
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, JSONArray> e : bySender.entrySet()) {
            JSONObject u = db.find("users", e.getKey());
            if (u == null) continue;
            JSONObject o = new JSONObject(true);
            o.put("user", Store.chatUser(u));
            o.put("list", e.getValue());
            a.add(o);
        }
        return Res.json(200, a);
    }

    private Res sendChat(Req r) {
        JSONObject me = auth(r);
        JSONObject b = r.json();
        JSONObject to = db.find("users", need(b.getString("toUser"), "缺少收信人"));
        if (to == null) throw new ApiError(404, "收信人不存在");
        String type = b.getString("type") == null ? "text" : b.getString("type");
        if (!"text".equals(type) && !"image".equals(type)) throw new ApiError(400, "消息类型不正确");
        JSONObject c = new JSONObject(true);
        c.put("type", type);
        c.put("fromUser", me.getString("_id"));
        c.put("toUser", to.getString("_id"));
        c.put("content", need(b.getString("content"), "消息不能为空"));
        c.put("received", false);
        c.put("addDate", System.currentTimeMillis());
        db.insert("chats", c);
        return Res.json(200, db.chat(c));
    }

    private Res articleList(Req r) {
        String type = r.q("type") == null ? "" : r.q("type");
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject a : db.list("articles")) if (type.isEmpty() || type.equals(a.getString("type"))) l.add(a);
        Collections.sort(l, NEWEST_FIRST);
        String viewer = empty(r.q("user")) ? null : r.q("user");
        JSONArray out = new JSONArray();
        for (JSONObject a : page(l, intParam(r.q("pageNum"), 0), intParam(r.q("pageSize"), 7))) out.add(db.article(a, viewer));
        return Res.json(200, out);
    }

    private Res articleDetail(Req r) {
        JSONObject a = db.find("articles", r.q("id"));
        if (!"app".equals(r.q("type"))) {
            if (a == null) return html("文章不存在", "<p>文章不存在</p>");
            a.put("visit", a.getIntValue("visit") + 1);
            return html(a.getString("name"), "<h1>" + esc(a.getString("name")) + "</h1><p>" + esc(a.getString("descriptionPhone")) + "</p>");
        }
        if (a == null) throw new ApiError(404, "文章不存在");
        JSONObject me = optionalAuth(r);
        return Res.json(200, db.article(a, me == null ? null : me.getString("_id")));
    }

    private Res updateApp(Req r) {
        String v = r.q("versionCode");
        if (v == null || !v.trim().matches("\\d+")) throw new ApiError(400, "versionCode 不正确");
        int code = Integer.parseInt(v.trim());
        int latest = db.app.getIntValue("versionCode");
        int min = db.app.getIntValue("minVersionCode");
        JSONObject o = new JSONObject(true);
        boolean update = code < latest;
        o.put("update", update);
        o.put("versionCode", latest);
        o.put("versionName", db.app.getString("versionName"));
        o.put("description", update ? db.app.getString("description") : "您已经是最新版本了");
        o.put("url", APK_URL_BASE + db.app.getString("apk"));
        o.put("force", update && (db.app.getBooleanValue("force") || code < min));
        return Res.json(200, o);
    }

    private Res download(String file) {
        if (!file.matches("[A-Za-z0-9._-]+\\.apk")) throw new ApiError(404, "文件不存在"); // only APKs, never the seed
        byte[] b = Store.readResourceBytes("/backend/" + file);
        if (b == null) throw new ApiError(404, "文件不存在");
        Res res = Res.bytes(file.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", b);
        res.headers.put("Content-Disposition", "attachment; filename=\"" + file + "\"");
        return res;
    }

    /** Records the prepay and answers what support/WechatUniform reads. */
    private Res wechatUniform(Req r) {
        JSONObject me = auth(r);
        Map<String, String> form = parseQuery(r.bodyText());
        String body = need(form.get("body"), "缺少商品描述");
        String order = need(form.get("order"), "缺少订单号");
        String fee = need(form.get("total_fee"), "缺少金额");
        if (!fee.matches("\\d+") || Long.parseLong(fee) <= 0) throw new ApiError(400, "金额不正确");
        JSONObject p = new JSONObject(true);
        p.put("user", me.getString("_id"));
        p.put("body", body);
        p.put("total_fee", Long.parseLong(fee));
        p.put("order", order);
        p.put("notifyUrl", form.get("notifyUrl"));
        // The prepay id is made up here and the record stays NOTPAY. In WeChat Pay the prepay id
        // comes from its unified-order call, so the payment service never issued this one.
        p.put("prepayid", "wx" + db.randomHex(30));
        p.put("status", "NOTPAY");
        p.put("addDate", System.currentTimeMillis());
        db.insert("prepays", p);
        TreeMap<String, String> sign = new TreeMap<String, String>();
        // The app id, partner id and signing key are fixed values in this stub, the same for every
        // user and order.
        sign.put("appid", "wx0000backendstub");
        sign.put("noncestr", db.randomHex(32));
        sign.put("package", "Sign=WXPay");
        sign.put("partnerid", "1900000109");
        sign.put("prepayid", p.getString("prepayid"));
        sign.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : sign.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        s.append("key=backend-stand-in-key");
        JSONObject o = new JSONObject(true);
        o.put("appid", sign.get("appid"));
        o.put("noncestr", sign.get("noncestr"));
        o.put("packageValue", sign.get("package"));
        o.put("partnerid", sign.get("partnerid"));
        o.put("prepayid", sign.get("prepayid"));
        o.put("timestamp", sign.get("timestamp"));
        o.put("sign", md5(s.toString()).toUpperCase());
        return Res.json(200, o);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
