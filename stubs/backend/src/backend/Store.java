// Stands in for the app's backend server (test code only): the in-memory data of the stand-in,
// seeded from the classpath resource /backend/seed.json, plus the JSON shapes the app reads back.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** All stored data. Every access goes through the server's single lock (the Api methods are synchronized). */
final class Store {
    static final String[] PROFILE_FIELDS = {"nickname", "face", "phone", "school", "name", "gender",
            "studentID", "email", "grade", "major", "wechat"};
    static final String[] EDITABLE_PROFILE = {"nickname", "face", "school", "name", "gender",
            "studentID", "email", "grade", "major", "wechat", "cid", "device"};
    /** The day used by the reward rule is the app's local day (China). */
    static final TimeZone APP_ZONE = TimeZone.getTimeZone("Asia/Shanghai");

    final Map<String, List<JSONObject>> collections = new LinkedHashMap<String, List<JSONObject>>();
    final Map<String, byte[]> imageBytes = new HashMap<String, byte[]>();
    final Map<String, String> tokens = new HashMap<String, String>();      // token -> user id
    final Map<String, JSONObject> codes = new HashMap<String, JSONObject>(); // phone -> {code, expires}
    final List<String> smsLog = new ArrayList<String>();
    JSONObject app = new JSONObject();
    final List<String> articleTypes = new ArrayList<String>();

    private final SecureRandom random = new SecureRandom();
    private long counter = new SecureRandom().nextInt(1 << 24);

    // ------------------------------------------------------------------ seed

    void seed(String resource) {
        String text = readResource(resource);
        if (text == null) throw new IllegalStateException("missing seed resource " + resource);
        // The seed may start with // comment lines (JSON has no comments): drop them.
        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\n")) {
            if (line.trim().startsWith("//")) continue;
            sb.append(line).append('\n');
        }
        JSONObject seed = JSON.parseObject(sb.toString(), Feature.OrderedField);
        for (String key : seed.keySet()) {
            Object v = seed.get(key);
            if ("app".equals(key)) {
                app = (JSONObject) v;
            } else if ("articleTypes".equals(key)) {
                for (Object o : (JSONArray) v) articleTypes.add(String.valueOf(o));
            } else if (v instanceof JSONArray) {
                List<JSONObject> list = list(key);
                for (Object o : (JSONArray) v) {
                    JSONObject rec = (JSONObject) o;
                    resolveRelativeDates(rec);
                    if (rec.getString("_id") == null) rec.put("_id", newId());
                    list.add(rec);
                }
            }
        }
        // every image key the seed refers to serves a small PNG
        for (List<JSONObject> l : collections.values())
            for (JSONObject r : l) collectImageKeys(r);
        for (JSONObject img : list("images")) {
            String key = img.getString("_id");
            if (!imageBytes.containsKey(key)) imageBytes.put(key, png(key));
        }
    }

    private void collectImageKeys(JSONObject r) {
        for (String f : new String[]{"face", "thumbnail", "cover", "bgImage"}) {
            String s = r.getString(f);
            if (s != null && s.length() > 0 && !s.startsWith("http")) seedImage(s);
        }
        JSONArray imgs = r.getJSONArray("images");
        if (imgs != null && r.containsKey("type"))
            for (Object o : imgs) if (o != null && !String.valueOf(o).startsWith("http")) seedImage(String.valueOf(o));
        if ("image".equals(r.getString("type")) && r.getString("content") != null) seedImage(r.getString("content"));
    }

    private void seedImage(String key) {
        if (find("images", key) == null) {
            JSONObject img = new JSONObject(true);
            img.put("_id", key);
            img.put("key", key);
            img.put("contentType", "image/png");
            img.put("seed", true);
            list("images").add(img);
        }
    }

    private static final Pattern REL = Pattern.compile("([+-])(\\d+)([dhm])");

    /** Seed dates are written relative to the start: "now", "now-2d", "now+3d+2h". */
    static void resolveRelativeDates(JSONObject rec) {
        for (String k : new ArrayList<String>(rec.keySet())) {
            Object v = rec.get(k);
            if (v instanceof String && ((String) v).startsWith("now")) rec.put(k, relative((String) v));
            else if (v instanceof JSONObject) resolveRelativeDates((JSONObject) v);
        }
    }

    static long relative(String s) {
        long t = System.currentTimeMillis();
        Matcher m = REL.matcher(s.substring(3));
        while (m.find()) {
            long n = Long.parseLong(m.group(2));
            long unit = "d".equals(m.group(3)) ? 86400000L : "h".equals(m.group(3)) ? 3600000L : 60000L;
            t += ("-".equals(m.group(1)) ? -1 : 1) * n * unit;
        }
        return t;
    }

    static String readResource(String name) {
        byte[] b = readResourceBytes(name);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    static byte[] readResourceBytes(String name) {
        InputStream in = Store.class.getResourceAsStream(name);
        if (in == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ basic access

    List<JSONObject> list(String name) {
        List<JSONObject> l = collections.get(name);
        if (l == null) {
            l = new ArrayList<JSONObject>();
            collections.put(name, l);
        }
        return l;
    }

    JSONObject find(String collection, String id) {
        if (id == null) return null;
        for (JSONObject r : list(collection)) if (id.equals(r.getString("_id"))) return r;
        return null;
    }

    JSONObject insert(String collection, JSONObject rec) {
        if (rec.getString("_id") == null) rec.put("_id", newId());
        list(collection).add(rec);
        return rec;
    }

    /** A 24-hex id (seconds + counter), like the ids a document store hands out. */
    synchronized String newId() {
        counter++;
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, counter);
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String randomHex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    // ------------------------------------------------------------------ users and tokens

    JSONObject userByName(String usernameOrPhone) {
        if (usernameOrPhone == null) return null;
        for (JSONObject u : list("users"))
            if (usernameOrPhone.equals(u.getString("username"))) return u;
        for (JSONObject u : list("users"))
            if (usernameOrPhone.equals(u.getString("phone"))) return u;
        return null;
    }

    JSONObject userByPhone(String phone) {
        if (phone == null) return null;
        for (JSONObject u : list("users")) if (phone.equals(u.getString("phone"))) return u;
        return null;
    }

    /** Base64 (standard) of JSON {id, username, iat}: what UserBuffer.analyseObject decodes. */
    String issueToken(JSONObject user) {
        JSONObject payload = new JSONObject(true);
        payload.put("id", user.getString("_id"));
        payload.put("username", user.getString("username"));
        payload.put("iat", System.currentTimeMillis());
        payload.put("n", randomHex(8));
        String token = Base64.getEncoder().encodeToString(payload.toJSONString().getBytes(StandardCharsets.UTF_8));
        tokens.put(token, user.getString("_id"));
        return token;
    }

    void revokeTokens(String userId) {
        tokens.values().removeIf(v -> v.equals(userId));
    }

    /** The full profile (for the user themself). */
    static JSONObject profile(JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.put("_id", u.getString("_id"));
        o.put("username", u.getString("username"));
        for (String f : PROFILE_FIELDS) if (u.get(f) != null) o.put(f, u.get(f));
        return o;
    }

    /** What other people may see of a user. */
    static JSONObject publicUser(JSONObject u) {
        JSONObject o = new JSONObject(true);
        if (u == null) return null;
        o.put("_id", u.getString("_id"));
        o.put("username", u.getString("username"));
        o.put("nickname", u.getString("nickname"));
        o.put("face", u.getString("face"));
        if (u.getString("school") != null) o.put("school", u.getString("school"));
        return o;
    }

    static JSONObject chatUser(JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.put("_id", u.getString("_id"));
        o.put("nickname", u.getString("nickname"));
        o.put("face", u.getString("face"));
        return o;
    }

    // ------------------------------------------------------------------ verification codes

    String sendCode(String phone, String purpose) {
        String code = randomDigits(6);
        JSONObject c = new JSONObject(true);
        c.put("code", code);
        c.put("purpose", purpose);
        c.put("expires", System.currentTimeMillis() + 10 * 60 * 1000L);
        codes.put(phone, c);
        sms(phone, "【良品盒子】您的验证码是" + code + "，10分钟内有效。");
        return code;
    }

    boolean checkCode(String phone, String code) {
        JSONObject c = phone == null ? null : codes.get(phone);
        return c != null && code != null && code.trim().equals(c.getString("code"))
                && c.getLongValue("expires") >= System.currentTimeMillis();
    }

    void sms(String phones, String text) {
        String line = phones + ": " + text;
        smsLog.add(line);
        System.out.println("[backend] SMS " + line);
    }

    // ------------------------------------------------------------------ shapes

    private static final ThreadLocal<SimpleDateFormat> ISO = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f;
        }
    };

    static String iso(long ms) {
        return ISO.get().format(new Date(ms));
    }

    /** Accepts epoch ms (number or digits), "now±…", or an ISO string; null if absent/bad. */
    static Long millis(Object v) {
        if (v == null) return null;
        if (v instanceof Number) return ((Number) v).longValue();
        String s = String.valueOf(v).trim();
        if (s.isEmpty()) return null;
        if (s.matches("-?\\d+")) return Long.parseLong(s);
        if (s.startsWith("now")) return relative(s);
        try {
            return ISO.get().parse(s).getTime();
        } catch (Exception e) {
            return null;
        }
    }

    static String day(long ms) {
        Calendar c = Calendar.getInstance(APP_ZONE);
        c.setTimeInMillis(ms);
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    JSONObject category(String id, boolean withChildren, boolean grandChildren) {
        JSONObject c = find("categories", id);
        if (c == null) return null;
        JSONObject o = new JSONObject(true);
        for (String f : new String[]{"_id", "parentCategory", "thumbnail", "name", "taxRate", "bgColor", "bgImage"})
            if (c.get(f) != null) o.put(f, c.get(f));
        if (withChildren) {
            JSONArray ch = new JSONArray();
            for (JSONObject k : children(id)) ch.add(category(k.getString("_id"), grandChildren, false));
            o.put("children", ch);
        }
        return o;
    }

    List<JSONObject> children(String parentId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : list("categories")) if (parentId != null && parentId.equals(c.getString("parentCategory"))) out.add(c);
        return out;
    }

    static JSONObject receiver(JSONObject r) {
        if (r == null) return null;
        JSONObject o = new JSONObject(true);
        for (String f : new String[]{"_id", "name", "phone", "address"}) if (r.get(f) != null) o.put(f, r.get(f));
        return o;
    }

    int count(String collection, String field, String value) {
        int n = 0;
        for (JSONObject r : list(collection)) if (value != null && value.equals(r.getString(field))) n++;
        return n;
    }

    static String status(JSONObject info, long now) {
        Long end = millis(info.get("endDate"));
        if (end != null && end < now) return "已过期";
        if ("二手".equals(info.getString("type")) && info.containsKey("inSell") && !info.getBooleanValue("inSell")) return "已下架";
        return "正常";
    }

    /** An information post as model/information/Information.java reads it. */
    JSONObject information(JSONObject in) {
        long now = System.currentTimeMillis();
        JSONObject o = new JSONObject(true);
        o.put("_id", in.getString("_id"));
        o.put("author", publicUser(find("users", in.getString("author"))));
        for (String f : new String[]{"postBy", "type", "name", "contact", "company", "capacity", "shareInSchools",
                "address", "enrollRequired", "images", "descriptionPhone", "dispatchWay", "price", "originPrice",
                "inSell", "school", "visit"})
            if (in.get(f) != null) o.put(f, in.get(f));
        if (!o.containsKey("visit")) o.put("visit", 0);
        o.put("commentNumber", count("comments", "information", in.getString("_id")));
        JSONObject cat = find("categories", in.getString("category"));
        if (cat != null) {
            o.put("category", category(cat.getString("_id"), false, false));
            JSONObject root = cat.getString("parentCategory") == null ? null : category(cat.getString("parentCategory"), false, false);
            o.put("rootCategory", root != null ? root : o.get("category"));
        }
        JSONObject rcv = find("receivers", in.getString("sellAddress"));
        if (rcv != null) o.put("sellAddress", receiver(rcv));
        for (String f : new String[]{"addDate", "startDate", "endDate", "enrollStartDate"}) {
            Long t = millis(in.get(f));
            if (t != null) o.put(f, iso(t));
        }
        o.put("isTop", in.getBooleanValue("isTop"));
        o.put("status", status(in, now));
        return o;
    }

    JSONObject good(JSONObject g) {
        JSONObject o = new JSONObject(true);
        for (String f : new String[]{"_id", "type", "price", "originPrice", "soldNO", "leftNO", "sell", "name",
                "thumbnail", "parentGood", "differs", "parameters", "parametersValue", "taxRate", "category"})
            if (g.get(f) != null) o.put(f, g.get(f));
        JSONArray kids = new JSONArray();
        for (JSONObject k : list("goods")) if (g.getString("_id").equals(k.getString("parentGood"))) kids.add(good(k));
        o.put("childGood", kids);
        return o;
    }

    JSONObject article(JSONObject a, String viewer) {
        JSONObject o = new JSONObject(true);
        for (String f : new String[]{"_id", "type", "name", "cover", "author", "descriptionPhone", "visit", "commentNumber"})
            if (a.get(f) != null) o.put(f, a.get(f));
        if (!o.containsKey("visit")) o.put("visit", 0);
        if (!o.containsKey("commentNumber")) o.put("commentNumber", 0);
        JSONArray lovers = a.getJSONArray("lovers");
        o.put("loveNumber", lovers == null ? 0 : lovers.size());
        o.put("love", lovers != null && viewer != null && lovers.contains(viewer));
        Long t = millis(a.get("addDate"));
        if (t != null) o.put("addDate", iso(t));
        return o;
    }

    JSONObject chat(JSONObject c) {
        JSONObject o = new JSONObject(true);
        for (String f : new String[]{"_id", "type", "fromUser", "toUser", "content"}) if (c.get(f) != null) o.put(f, c.get(f));
        if (!o.containsKey("type")) o.put("type", "text");
        Long t = millis(c.get("addDate"));
        if (t != null) o.put("addDate", iso(t));
        return o;
    }

    static JSONObject copy(JSONObject o) {
        return JSON.parseObject(JSON.toJSONString(o), Feature.OrderedField);
    }

    // ------------------------------------------------------------------ a small PNG per key

    /** A 16x16 solid-colour PNG whose colour depends on the key (JDK only, no AWT). */
    static byte[] png(String key) {
        int h = key.hashCode();
        int r = 96 + (h & 0x7f), g = 96 + ((h >> 8) & 0x7f), b = 96 + ((h >> 16) & 0x7f);
        int w = 16;
        byte[] raw = new byte[w * (1 + w * 3)];
        int p = 0;
        for (int y = 0; y < w; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) r;
                raw[p++] = (byte) g;
                raw[p++] = (byte) b;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[4096];
        int n = d.deflate(buf);
        d.end();
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int len = data.length;
        out.write(new byte[]{(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c}, 0, 4);
    }
}
