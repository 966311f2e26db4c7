/*
 * Answers the app's HTTP calls from in-memory JSON records: start() keeps one server per port, and
 * handle() serves stored files, generated PNGs, uploads and the captcha itself, or runs the
 * handler that routes() registered for the path after merging the form body over the query
 * parameters. A Refusal from a handler becomes a {code,msg} reply still sent with HTTP 200, while
 * any other runtime exception gives a 500 with its text. A captcha from GetVCode is used up by the
 * first GetPhoneCode that names its key, and /upload needs a token from GetQiNiuToken; new sids
 * share one counter starting above 1000.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.IntBinaryOperator;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's own backend (the maker's API server behind R.string.setting_host): a plain JDK HTTP
 * server that keeps users, codes, content, forms and uploaded files in memory, seeded from /backend/data/*.json.
 * Protocol as ApiService/ApiResponHandler use it: form-encoded POST (GET for the captcha) to /api/...,
 * reply {"code":200,"msg":..,"data":{..}}; refusals carry another code and a message; calls acting for the
 * user read the `token` field and answer 555 when it is missing or unknown.
 * Also: POST /upload?key=&token= and GET /files/KEY (the Qiniu stand-in's storage), GET /static/NAME.png
 * (generated images, e.g. /static/avatar.png), and the second API under /API/ (SecondApi).
 *
 * Seeded accounts (passwords as typed in the app, which sends Md5Util.Md5(password + "zhujia")):
 *   13900000001 / 123456  ordinary user USER_1, token "token-user-1", city 108 (合肥)
 *   13900000002 / 123456  designer      USER_2, token "token-designer-2"
 * Run alone: mvn exec:java -Dexec.mainClass=backend.BackendServer [-Dexec.args=PORT] (default port 18431).
 */
public class BackendServer {

    public static final int PORT = 18431;
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();
    /** 3x5 glyphs of the digits 0-9 for the captcha image. */
    private static final String FONT = "111101101101111" + "010110010010111" + "111001111100111" + "111001111001111"
            + "101101111001001" + "111100111001111" + "111100111101111" + "111001001001001" + "111101111101111"
            + "111101111001111";
    private static final String[] USER_KEYS = {"sid", "phone", "nickName", "headPic", "bannerPic", "fansNum", "score",
            "concernNum", "cityId", "sex", "token", "requirementNum", "isChecking", "yunToken", "userType"};

    interface Call {
        JsonObject run(Map<String, String> p);
    }

    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final String base;
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> upTokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private final List<JsonObject> users, cities, banners, cases, pictures, articles, designForms, requirements;
    private final JsonObject dict, app;
    private int seq = 1000;

    /** Starts the server on the port, or returns the one this JVM already runs there. */
    public static synchronized BackendServer start(int port) throws IOException {
        BackendServer s = RUNNING.get(port);
        if (s == null) {
            s = new BackendServer(port);
            RUNNING.put(port, s);
        }
        return s;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Backend stand-in listening on " + s.base);
        Thread.currentThread().join();
    }

    public synchronized void stop() {
        http.stop(0);
        RUNNING.values().remove(this);
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        users = list("users.json");
        users.addAll(list("designers.json"));
        for (JsonObject u : users) {
            u.add("collections", new JsonArray());
            u.add("flows", new JsonArray());
        }
        cities = list("cities.json");
        banners = list("banners.json");
        cases = list("cases.json");
        pictures = list("pictures.json");
        articles = list("articles.json");
        JsonObject forms = load("forms.json").getAsJsonObject();
        designForms = items(forms.getAsJsonArray("designForms"));
        requirements = items(forms.getAsJsonArray("requirements"));
        dict = load("dictionaries.json").getAsJsonObject();
        app = load("app.json").getAsJsonObject();
        routes();
        http.createContext("/", this::handle);
        http.createContext("/API/", new SecondApi(this));
        http.start();
    }

    /** The user holding this token, or null. */
    public JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : find(users, "token", token);
    }

    /** The user with this phone, or null. */
    public JsonObject userByPhone(String phone) {
        return phone == null || phone.isEmpty() ? null : find(users, "phone", phone);
    }

    /** The code drawn in the captcha image last served for this key (for tests running in the same JVM). */
    public String captcha(String key) {
        return captchas.get(key);
    }

    /** The SMS code last sent to this phone (for tests running in the same JVM). */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ------------------------------------------------------------------ the calls

    private void routes() {
        // Account
        calls.put("/api/Users/GetPhoneCode", p -> {
            String want = captchas.remove(s(p, "key"));
            if (want == null || !want.equalsIgnoreCase(s(p, "vcode"))) throw no(400, "图形验证码错误");
            String phone = s(p, "phone");
            if (!phone.matches("1\\d{10}")) throw no(400, "手机号格式不正确");
            if ("zhuce".equals(s(p, "type")) && userByPhone(phone) != null) throw no(400, "该手机号已注册");
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            return obj("code", code);
        });
        calls.put("/api/Users/UserRegister", p -> {
            String phone = s(p, "phone");
            if (!phone.matches("1\\d{10}") || s(p, "password").isEmpty()) throw no(400, "手机号或密码不能为空");
            if (userByPhone(phone) != null) throw no(400, "该手机号已注册");
            JsonObject u = newUser(phone, "用户" + phone.substring(7), base + "/static/avatar.png");
            u.addProperty("password", s(p, "password"));
            return obj("model", userModel(u));
        });
        calls.put("/api/Users/LoginByPass", p -> {
            JsonObject u = userByPhone(s(p, "phone"));
            if (u == null || str(u, "password").isEmpty() || !str(u, "password").equalsIgnoreCase(s(p, "password")))
                throw no(400, "手机号或密码错误");
            return obj("model", userModel(u));
        });
        calls.put("/api/Users/LoginByPhone", p -> {
            checkSms(p);
            JsonObject u = userByPhone(s(p, "phone"));
            if (u == null) throw no(888, "该手机号尚未注册，请设置密码");
            return obj("model", userModel(u));
        });
        calls.put("/api/Users/ResetPass", p -> {
            JsonObject u = userByPhone(s(p, "phone"));
            if (u == null) throw no(400, "该手机号尚未注册");
            if (s(p, "password").isEmpty()) throw no(400, "密码不能为空");
            u.addProperty("password", s(p, "password"));
            return new JsonObject();
        });
        calls.put("/api/v2/User/ThirdLogin", p -> {
            if (s(p, "thirdId").isEmpty()) throw no(400, "授权信息无效");
            JsonObject u = find(users, "thirdId", s(p, "thirdId"));
            if (u == null) {
                u = newUser(null, p.getOrDefault("nickName", "微信用户"), p.getOrDefault("headPic", base + "/static/avatar.png"));
                u.addProperty("thirdId", s(p, "thirdId"));
            }
            return obj("model", userModel(u), "isFirstLogin", str(u, "phone").isEmpty() ? 0 : 1);
        });
        calls.put("/api/v2/User/UpdateUserPhone", p -> {
            JsonObject me = me(p);
            checkSms(p);
            JsonObject other = userByPhone(s(p, "phone"));
            if (other != null && other != me) throw no(400, "该手机号已绑定其他账号");
            me.addProperty("phone", s(p, "phone"));
            if (!s(p, "password").isEmpty()) me.addProperty("password", s(p, "password"));
            return obj("model", userModel(me));
        });
        calls.put("/api/Users/LoginByQrcode", p -> {
            me(p);
            if (s(p, "webId").isEmpty()) throw no(400, "二维码无效");
            return new JsonObject();
        });
        calls.put("/api/Users/GetUserCenterData", p -> obj("model", userModel(me(p))));
        calls.put("/api/Users/UpdateUserInfo", p -> {
            JsonObject me = me(p);
            for (String k : new String[]{"headPic", "bannerPic", "nickName"}) if (p.containsKey(k)) me.addProperty(k, p.get(k));
            for (String k : new String[]{"cityId", "sex"}) if (p.containsKey(k)) me.addProperty(k, num(p, k));
            return obj("model", userModel(me));
        });
        calls.put("/api/Other/GetShareInfo", p -> obj("model", app.get("shareInfo")));

        // Home and lists
        calls.put("/api/v2/Home/GetHomePageList", p -> {
            JsonObject viewer = userByToken(s(p, "token"));
            List<JsonObject> all = new ArrayList<>();
            for (List<JsonObject> store : Arrays.asList(cases, articles, pictures))
                for (JsonObject it : store) if (num(it, "isStatus") == 1) all.add(it);
            return page(newest(all), p, it -> feedItem(it, viewer));
        });
        calls.put("/api/Home/GetRunPicList", p -> obj("list", map(filter(banners, b -> str(b, "type").equals(s(p, "type"))),
                b -> obj("image", str(b, "image"), "runCmd", str(b, "runCmd")))));
        calls.put("/api/Other/GetCityInfoByJW", p -> {
            double lat = dbl(p, "latitude"), lng = dbl(p, "longitude"), best = Double.MAX_VALUE;
            JsonObject city = null;
            for (JsonObject c : cities) {
                double dy = c.get("lat").getAsDouble() - lat, dx = (c.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    city = c;
                }
            }
            return obj("model", cityModel(city));
        });
        calls.put("/api/Other/GetTopCityList", p -> obj("list", map(filter(cities, c -> c.get("hot").getAsBoolean()), this::cityModel)));
        calls.put("/api/Other/GetCityList", p -> {
            List<JsonObject> all = new ArrayList<>(cities);
            all.sort(Comparator.comparing((JsonObject c) -> str(c, "sortLetters")).thenComparing(c -> num(c, "cityId")));
            return obj("list", map(all, this::cityModel));
        });
        calls.put("/api/Home/GetCaseListTotal", p -> {
            JsonObject d = dict.getAsJsonObject("case").deepCopy();
            for (String k : new String[]{"houseClassList", "styleClassList", "areaClassList"}) {
                JsonArray withAll = new JsonArray();
                withAll.add(obj("sid", "", "title", "全部"));
                withAll.addAll(d.getAsJsonArray(k));
                d.add(k, withAll);
            }
            return d;
        });
        calls.put("/api/Home/GetCaseDictionaryData", p -> dict.getAsJsonObject("case"));
        calls.put("/api/Home/GetCaseList", p -> {
            JsonObject viewer = userByToken(s(p, "token")), f = json(p.get("typeJson"));
            String kw = str(f, "keyWord");
            List<JsonObject> found = newest(filter(cases, c -> num(c, "isStatus") == 1
                    && match(str(f, "houseClass"), str(c, "houseClassSid")) && match(str(f, "styleClass"), str(c, "styleClassSid"))
                    && match(str(f, "areaClass"), str(c, "areaClassSid"))
                    && (str(c, "title").contains(kw) || str(c, "designerTalk").contains(kw) || str(author(c), "nickName").contains(kw))));
            if ("1".equals(str(f, "orderClass"))) found.sort(Comparator.comparingInt((JsonObject c) -> -num(c, "beCollectionNum")));
            return page(found, p, c -> obj("sid", str(c, "sid"), "title", str(c, "title"), "coverPic", str(c, "coverPic"),
                    "contents", str(c, "designerTalk"), "userName", str(author(c), "nickName"), "userImage", str(author(c), "headPic"),
                    "isRecommend", num(c, "isRecommend"), "hasCollection", collected(viewer, c), "beCollectionNum", num(c, "beCollectionNum")));
        });
        calls.put("/api/v2/PicInfo/GetPicInfoDic", p -> dict.getAsJsonObject("picture"));
        calls.put("/api/v2/PicInfo/GetPicInfoList", p -> {
            JsonObject viewer = userByToken(s(p, "token")), f = json(p.get("jsonObject"));
            return page(newest(filter(pictures, it -> num(it, "isStatus") == 1 && match(str(f, "styleName"), str(it, "styleName"))
                    && match(str(f, "areaName"), str(it, "areaName")))), p, it -> obj("sid", str(it, "sid"), "img", str(it, "img"),
                    "imgWidth", num(it, "imgWidth"), "imgHeight", num(it, "imgHeight"), "desc", str(it, "desc"),
                    "userName", str(author(it), "nickName"), "userImage", str(author(it), "headPic"),
                    "hasCollection", collected(viewer, it), "beCollectionNum", num(it, "beCollectionNum")));
        });
        calls.put("/api/Home/GetDesignerList", p -> {
            JsonObject f = json(p.get("typeJson"));
            String kw = str(f, "keyWord"), price = str(f, "priceType");
            List<JsonObject> found = filter(users, u -> num(u, "userType") == 1 && in(u, "services", str(f, "serviceType"))
                    && in(u, "directions", str(f, "spaceType")) && in(u, "styles", str(f, "styleType"))
                    && (price.isEmpty() || price.equals(str(u, "priceLevel")))
                    && (str(u, "nickName").contains(kw) || userCity(u).contains(kw)));
            int order = num(p, "orderType");
            if (order == 1 || order == 2) found.sort(Comparator.comparingInt((JsonObject u) -> (order == 1 ? 1 : -1) * minPrice(u)));
            if (order == 3) found.sort(Comparator.comparingInt((JsonObject u) -> -num(u, "consultNum")));
            return page(found, p, u -> obj("sid", str(u, "sid"), "nickName", str(u, "nickName"), "headPic", str(u, "headPic"),
                    "cityName", userCity(u), "score", str(u, "score"), "priceLevel", str(u, "priceLevel"),
                    "beCollectionNum", num(u, "beCollectionNum"), "images", works(u)));
        });
        calls.put("/api/Users/GetDesignerCheckDictionaryData", p -> dict.getAsJsonObject("designerCheck"));
        calls.put("/api/Concern/DealCollectCaseEvent", p -> collect(cases, p));
        calls.put("/api/v2/PicInfo/DealCollectPicInfoEvent", p -> collect(pictures, p));
        calls.put("/api/v2/Article/DealCollectArticleEvent", p -> collect(articles, p));

        // Designer application
        calls.put("/api/Other/GetDesignerCheckImage", p -> obj("model", obj("image", str(app, "designerCheckImage"))));
        calls.put("/api/Users/AddUserFlow", p -> {
            JsonObject me = me(p);
            if (s(p, "content").isEmpty()) throw no(400, "请输入服务流程");
            JsonObject flow = obj("sid", "FLOW_" + (++seq), "title", s(p, "content"), "type", num(p, "type"));
            me.getAsJsonArray("flows").add(flow);
            return obj("model", obj("sid", str(flow, "sid"), "title", str(flow, "title")));
        });
        calls.put("/api/Users/AddDesignerCheck", p -> {
            JsonObject me = me(p);
            if (s(p, "realName").isEmpty() || num(p, "cityId") == 0) throw no(400, "请填写姓名和城市");
            me.add("designerCheck", record(p));
            me.addProperty("isChecking", 1);
            return new JsonObject();
        });
        calls.put("/api/Users/GetDesignerCheck", p -> {
            JsonObject me = me(p);
            JsonObject m = me.has("designerCheck") ? me.getAsJsonObject("designerCheck").deepCopy() : new JsonObject();
            JsonObject city = find(cities, "cityId", str(m, "cityId"));
            m.addProperty("cityName", city == null ? "" : str(city, "cityName"));
            for (int type = 0; type < 2; type++) {
                final int t = type;
                m.add(t == 0 ? "tongchengUserFlowList" : "yuanchengUserFlowList", map(filter(items(me.getAsJsonArray("flows")),
                        fl -> num(fl, "type") == t), fl -> obj("sid", str(fl, "sid"), "title", str(fl, "title"))));
            }
            return obj("model", m);
        });

        // Publishing
        calls.put("/api/Other/GetQiNiuToken", p -> {
            String key = UUID.randomUUID().toString().replace("-", ""), token = "up-" + UUID.randomUUID();
            upTokens.put(token, key);
            return obj("bucket", "buildhome", "domain", base + "/files", "key", key, "token", token);
        });
        calls.put("/api/v2/Case/EditCase", p -> {
            JsonObject c = own(cases, "CASE_", p);
            names(c);
            return obj("sid", str(c, "sid"));
        });
        calls.put("/api/v2/Case/GetEditCaseInfo", p -> {
            JsonObject c = find(cases, "sid", s(p, "sid"));
            if (c == null) throw no(400, "案例不存在");
            JsonObject m = c.deepCopy();
            JsonObject city = find(cities, "cityId", str(c, "cityId"));
            m.addProperty("housingClassSid", str(c, "houseClassSid"));
            m.addProperty("cityName", city == null ? "" : str(city, "cityName"));
            return obj("model", m);
        });
        calls.put("/api/Users/GetMyHalfCaseList", p -> {
            JsonObject me = me(p);
            return page(newest(filter(cases, c -> num(c, "isStatus") == 0 && str(c, "userSid").equals(str(me, "sid")))), p,
                    c -> obj("sid", str(c, "sid"), "title", str(c, "title"), "desc", str(c, "designerTalk"), "coverPic", str(c, "coverPic"),
                            "userName", str(me, "nickName"), "userImage", str(me, "headPic")));
        });
        calls.put("/api/Home/DeleteEditCaseInfo", p -> {
            JsonObject me = me(p), c = find(cases, "sid", s(p, "sid"));
            if (c == null || !str(c, "userSid").equals(str(me, "sid"))) throw no(400, "草稿不存在");
            cases.remove(c);
            return new JsonObject();
        });
        calls.put("/api/v2/PicInfo/EditPicInfo", p -> {
            me(p);
            if (s(p, "img").isEmpty()) throw no(400, "图片至少需要上传一张");
            JsonObject it = own(pictures, "PIC_", p);
            it.addProperty("isStatus", 1);
            return obj("sid", str(it, "sid"));
        });
        calls.put("/api/v2/Article/GetArticleDic", p -> obj("list", dict.get("article")));
        calls.put("/api/v2/Article/EditArticle", p -> obj("sid", str(own(articles, "ARTICLE_", p), "sid")));
        calls.put("/api/v2/PicInfo/GetPicInfoEditData", p -> obj("model", mine(pictures, p)));
        calls.put("/api/v2/Article/GetArticleEditData", p -> obj("model", mine(articles, p)));
        calls.put("/api/v2/Form/EditDesignForm", p -> {
            JsonObject f = own(designForms, "FORM_", p);
            names(f);
            if (!f.has("readBy")) f.add("readBy", new JsonArray());
            return obj("sid", str(f, "sid"));
        });

        // Work center
        calls.put("/api/v2/Form/GetRequirementList", p -> {
            JsonObject me = me(p);
            return page(newest(filter(requirements, r -> str(r, "designerSid").equals(str(me, "sid")))), p, r -> formBean(r, me));
        });
        calls.put("/api/v2/Form/GetDesignFormList", p -> {
            JsonObject me = me(p);
            return page(newest(designForms), p, f -> formBean(f, me));
        });
        calls.put("/api/v2/Form/UpdateRequirement", p -> markRead(requirements, p));
        calls.put("/api/v2/Form/UpdateDesignFormStatus", p -> markRead(designForms, p));
    }

    // ------------------------------------------------------------------ state helpers

    private JsonObject me(Map<String, String> p) {
        JsonObject u = userByToken(s(p, "token"));
        if (u == null) throw no(555, "登录已失效，请重新登录");
        return u;
    }

    private JsonObject newUser(String phone, String nickName, String headPic) {
        JsonObject u = obj("sid", "USER_" + (++seq), "phone", phone, "password", "", "nickName", nickName, "headPic", headPic,
                "bannerPic", "", "fansNum", "0", "score", "0", "concernNum", "0", "cityId", 0, "sex", 0,
                "token", UUID.randomUUID().toString().replace("-", ""), "requirementNum", 0, "isChecking", 0,
                "yunToken", UUID.randomUUID().toString().replace("-", ""), "userType", 0,
                "collections", new JsonArray(), "flows", new JsonArray());
        users.add(u);
        return u;
    }

    private void checkSms(Map<String, String> p) {
        String code = smsCodes.get(s(p, "phone"));
        if (code == null || !code.equals(s(p, "code"))) throw no(400, "短信验证码错误");
    }

    /** The user's own record with this sid (or a new one when sid is absent or unknown), updated from the form. */
    private JsonObject own(List<JsonObject> store, String prefix, Map<String, String> p) {
        JsonObject me = me(p), found = find(store, "sid", s(p, "sid"));
        if (found != null && !str(found, "userSid").equals(str(me, "sid"))) throw no(400, "无权修改此内容");
        if (found == null) {
            found = obj("sid", prefix + (++seq), "userSid", str(me, "sid"));
            store.add(found);
        }
        JsonObject r = found;
        record(p).entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        r.addProperty("time", System.currentTimeMillis());
        return r;
    }

    /** The caller's own record with the sid sent, as stored. */
    private JsonObject mine(List<JsonObject> store, Map<String, String> p) {
        JsonObject me = me(p), found = find(store, "sid", s(p, "sid"));
        if (found == null || !str(found, "userSid").equals(str(me, "sid"))) throw no(400, "内容不存在");
        return found.deepCopy();
    }

    /** The form fields as a record, without the token and sid. */
    private static JsonObject record(Map<String, String> p) {
        JsonObject r = new JsonObject();
        p.forEach((k, v) -> {
            if (!k.equals("token") && !k.equals("sid")) r.addProperty(k, v);
        });
        return r;
    }

    /** Fills xClassName from the case dictionary for every xClassSid the record carries. */
    private void names(JsonObject r) {
        JsonObject d = dict.getAsJsonObject("case");
        for (String k : new String[]{"house", "area", "price", "style", "houseStatus", "pet", "permanent", "search"}) {
            JsonObject e = find(items(d.getAsJsonArray(k + "ClassList")), "sid", str(r, k + "ClassSid"));
            if (e != null) r.addProperty(k + "ClassName", str(e, "title"));
        }
    }

    private JsonObject collect(List<JsonObject> store, Map<String, String> p) {
        JsonObject me = me(p), it = find(store, "sid", s(p, "sid"));
        if (it == null) throw no(400, "内容不存在");
        JsonArray mine = me.getAsJsonArray("collections");
        JsonPrimitive sid = new JsonPrimitive(str(it, "sid"));
        boolean has = !mine.remove(sid);
        if (has) mine.add(sid);
        it.addProperty("beCollectionNum", Math.max(0, num(it, "beCollectionNum") + (has ? 1 : -1)));
        return obj("hasCollection", has ? 1 : 0, "beCollectionNum", num(it, "beCollectionNum"));
    }

    private JsonObject markRead(List<JsonObject> store, Map<String, String> p) {
        JsonObject me = me(p), f = find(store, "sid", s(p, "sid"));
        if (f == null) throw no(400, "表单不存在");
        if (!f.getAsJsonArray("readBy").contains(me.get("sid"))) f.getAsJsonArray("readBy").add(me.get("sid"));
        return new JsonObject();
    }

    private int collected(JsonObject viewer, JsonObject item) {
        return viewer != null && viewer.getAsJsonArray("collections").contains(item.get("sid")) ? 1 : 0;
    }

    private JsonObject author(JsonObject item) {
        JsonObject u = find(users, "sid", str(item, "userSid"));
        return u == null ? new JsonObject() : u;
    }

    private JsonObject userModel(JsonObject u) {
        JsonObject m = new JsonObject();
        for (String k : USER_KEYS) if (u.has(k)) m.add(k, u.get(k));
        m.addProperty("cityName", userCity(u));
        return m;
    }

    /** "province city" of the user's city, as UserModel.getCityName expects. */
    private String userCity(JsonObject u) {
        JsonObject c = find(cities, "cityId", str(u, "cityId"));
        return c == null ? "" : str(c, "province") + " " + str(c, "cityName");
    }

    private JsonObject cityModel(JsonObject c) {
        return obj("cityId", num(c, "cityId"), "cityName", str(c, "cityName"), "sortLetters", str(c, "sortLetters"));
    }

    /** A RecommendItemModel: type 0 case, 1 article, 2 picture. */
    private JsonObject feedItem(JsonObject it, JsonObject viewer) {
        String sid = str(it, "sid");
        int type = sid.startsWith("CASE_") ? 0 : sid.startsWith("ARTICLE_") ? 1 : 2;
        String desc = type == 0 ? str(it, "designerTalk") : type == 2 ? str(it, "desc") : "";
        if (type == 1) {
            try {
                for (JsonElement e : JsonParser.parseString(str(it, "contents")).getAsJsonArray())
                    if (desc.isEmpty() && "p".equals(str(e.getAsJsonObject(), "type")))
                        desc = str(e.getAsJsonObject(), "text").replaceAll("<[^>]*>", "").trim();
            } catch (RuntimeException ignored) {
                // contents that is not a JSON array leaves the summary empty
            }
        }
        JsonObject u = author(it);
        return obj("sid", sid, "type", type, "image", str(it, type == 2 ? "img" : "coverPic"), "imgWidth", num(it, "imgWidth"),
                "imgHeight", num(it, "imgHeight"), "title", str(it, "title"), "desc", desc, "userSid", str(u, "sid"),
                "userName", str(u, "nickName"), "userImage", str(u, "headPic"), "beCollectionNum", num(it, "beCollectionNum"),
                "hasCollection", collected(viewer, it));
    }

    /** Up to three covers of the designer's published cases and pictures, comma-joined. */
    private String works(JsonObject u) {
        List<String> urls = new ArrayList<>();
        for (JsonObject c : newest(filter(cases, c -> num(c, "isStatus") == 1 && str(c, "userSid").equals(str(u, "sid"))))) urls.add(str(c, "coverPic"));
        for (JsonObject it : newest(filter(pictures, it -> str(it, "userSid").equals(str(u, "sid"))))) urls.add(str(it, "img"));
        return String.join(",", urls.subList(0, Math.min(3, urls.size())));
    }

    private JsonObject formBean(JsonObject f, JsonObject me) {
        JsonObject b = f.deepCopy();
        b.remove("readBy");
        b.remove("time");
        b.remove("designerSid");
        b.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(f.get("time").getAsLong())));
        b.addProperty("isRead", f.getAsJsonArray("readBy").contains(me.get("sid")) ? 1 : 0);
        return b;
    }

    private static int minPrice(JsonObject u) {
        String digits = str(u, "priceLevel").replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/files/")) {
                byte[] b = files.get(path.substring("/files/".length()));
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, type(b), b);
            } else if (path.startsWith("/static/") && path.endsWith(".png")) {
                int color = path.hashCode() & 0x7f7f7f | 0x404040;
                send(ex, 200, "image/png", png(160, 120, (x, y) -> color));
            } else if (path.equals("/upload")) {
                String key = upTokens.get(s(p, "token"));
                if (key == null) {
                    send(ex, 401, "application/json", "{\"error\":\"invalid upload token\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                key = p.getOrDefault("key", key);
                byte[] b = bytes(ex.getRequestBody());
                files.put(key, b);
                sendJson(ex, 200, obj("key", key, "hash", md5(b)));
            } else if (path.equals("/api/Home/GetVCode")) {
                String code = String.format("%04d", random.nextInt(10000));
                captchas.put(s(p, "key"), code);
                send(ex, 200, "image/png", png(104, 40, (x, y) -> {
                    int d = (x - 8) / 24, gx = (x - 8) % 24 / 6, gy = (y - 5) / 6;
                    boolean ink = x >= 8 && d < 4 && gx < 3 && y >= 5 && gy < 5
                            && FONT.charAt((code.charAt(d) - '0') * 15 + gy * 3 + gx) == '1';
                    return ink ? 0x2050a0 : 0xeef2f6;
                }));
            } else {
                Call call = calls.get(path);
                if (call == null) {
                    sendJson(ex, 404, obj("code", 404, "msg", "no such call: " + path));
                    return;
                }
                p.putAll(form(new String(bytes(ex.getRequestBody()), StandardCharsets.UTF_8)));
                JsonObject reply;
                try {
                    JsonObject data = call.run(p);
                    reply = obj("code", 200, "msg", "操作成功", "data", data);
                } catch (Refusal r) {
                    reply = obj("code", r.code, "msg", r.getMessage());
                }
                sendJson(ex, 200, reply);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static String type(byte[] b) throws IOException {
        String t = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(b));
        return t == null ? "application/octet-stream" : t;
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A w x h RGB PNG whose pixels come from rgb(x, y). */
    static byte[] png(int w, int h, IntBinaryOperator rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + 3 * w];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = rgb.applyAsInt(x, y);
                    row[1 + 3 * x] = (byte) (c >> 16);
                    row[2 + 3 * x] = (byte) (c >> 8);
                    row[3 + 3 * x] = (byte) c;
                }
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ------------------------------------------------------------------ JSON helpers

    /** A data file from the class path, with {host} replaced by this server's address. */
    JsonElement load(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data/" + name)) {
            if (in == null) throw new IllegalStateException("missing data file /backend/data/" + name);
            return JsonParser.parseString(new String(bytes(in), StandardCharsets.UTF_8).replace("{host}", base));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<JsonObject> list(String name) {
        return items(load(name).getAsJsonArray());
    }

    private static List<JsonObject> items(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private static List<JsonObject> filter(List<JsonObject> l, Predicate<JsonObject> keep) {
        return l.stream().filter(keep).collect(Collectors.toList());
    }

    private static JsonArray map(List<JsonObject> l, Function<JsonObject, JsonObject> f) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(f.apply(o));
        return a;
    }

    private static List<JsonObject> newest(List<JsonObject> l) {
        List<JsonObject> sorted = new ArrayList<>(l);
        sorted.sort(Comparator.comparingLong((JsonObject o) -> -o.get("time").getAsLong()));
        return sorted;
    }

    /** data {list} holding page pageIndex (from 1) of pageSize items, each mapped by f. */
    private static JsonObject page(List<JsonObject> all, Map<String, String> p, Function<JsonObject, JsonObject> f) {
        int size = Math.max(1, p.containsKey("pageSize") ? num(p, "pageSize") : 10);
        int from = (Math.max(1, num(p, "pageIndex")) - 1) * size;
        return obj("list", map(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())), f));
    }

    static JsonObject find(List<JsonObject> l, String key, String value) {
        for (JsonObject o : l) if (str(o, key).equals(value)) return o;
        return null;
    }

    private static JsonObject json(String s) {
        return s == null || s.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    /** A filter value matches when it is empty or one of the comma-separated values held. */
    private static boolean match(String want, String held) {
        return want.isEmpty() || Arrays.asList(held.split(",")).contains(want);
    }

    private static boolean in(JsonObject o, String arrayKey, String want) {
        return want.isEmpty() || o.has(arrayKey) && o.getAsJsonArray(arrayKey).contains(new JsonPrimitive(want));
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String s(Map<String, String> p, String k) {
        return p.getOrDefault(k, "").trim();
    }

    private static int num(Map<String, String> p, String k) {
        try {
            return (int) Double.parseDouble(s(p, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double dbl(Map<String, String> p, String k) {
        try {
            return Double.parseDouble(s(p, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static Refusal no(int code, String msg) {
        return new Refusal(code, msg);
    }
}
