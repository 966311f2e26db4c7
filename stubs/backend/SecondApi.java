package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import static backend.BackendServer.find;
import static backend.BackendServer.num;
import static backend.BackendServer.obj;
import static backend.BackendServer.str;

/**
 * Stand-in for the app's second API (/API/ZhuJiaWebApi.ashx?action=...), served by BackendServer under /API/:
 * a JSON body whose values are strings, reply {"status":1,"msg":..,"data":{..}}, or status 0 with a message.
 * Open cities, service pictures per city, foremen and their house projects (steps, reports, comments) come from
 * data/second_*.json; what the app changes (step acceptance, ratings, bookings) is kept in memory.
 * A project's steps are numbered "1".."N"; a step's state is "" not begun, "99" awaiting acceptance, "1" accepted,
 * "0" refused (delayed). A project is finished when every step is accepted. The report list gives the states as
 * the step view reads them: "1" accepted, "-1" not begun, "0" otherwise.
 */
class SecondApi implements HttpHandler {

    /** The app's own fall-back city (ZGZActivity, ZXGDActivity); regions without pictures get its pictures. */
    private static final String DEFAULT_REGION = "153";

    private final BackendServer server;
    private final Map<String, Function<JsonObject, JsonObject>> actions = new HashMap<>();
    private final List<JsonObject> cities, foremen, projects, appointments = new ArrayList<>();
    private final JsonObject services;
    private final JsonArray steps;
    private final String files;

    SecondApi(BackendServer server) {
        this.server = server;
        cities = items(server.load("second_cities.json").getAsJsonArray());
        foremen = items(server.load("second_foremen.json").getAsJsonArray());
        services = server.load("second_services.json").getAsJsonObject();
        JsonObject p = server.load("second_projects.json").getAsJsonObject();
        steps = p.getAsJsonArray("steps");
        projects = items(p.getAsJsonArray("projects"));
        files = str(p, "files");
        routes();
    }

    private void routes() {
        actions.put("GetOpenCity", b -> ok(obj("cityList", map(cities, c -> pick(c, "regionId", "regionCode", "regionCodeTitle")))));
        actions.put("GetServiceInfo", b -> ok(services.has(str(b, "regionId"))
                ? services.getAsJsonObject(str(b, "regionId")) : services.getAsJsonObject(DEFAULT_REGION)));
        actions.put("GetForemanPageList", b -> ok(obj("foremanInfo",
                map(page(filter(foremen, f -> str(f, "regionId").equals(str(b, "regionId"))), b), this::foremanBean))));
        actions.put("GetForemanInfo", b -> ok(obj("foremanInfo", foremanBean(foreman(str(b, "userId"))))));
        actions.put("GetForemanHouseProjectCommentPageList", b -> {
            List<JsonObject> all = comments(foreman(str(b, "userId")));
            return ok(obj("houseProjectComment", map(page(all, b), c -> c), "allcount", all.size() + ""));
        });
        actions.put("IndexHouseProjectPageList", b -> {
            String state = str(b, "hProjectState");
            List<JsonObject> all = filter(projects, p -> str(p, "foremanId").equals(str(b, "userId"))
                    && (state.isEmpty() || state.equals(finished(p) ? "1" : "0")));
            return ok(obj("houseProject", map(page(all, b), this::projectBean), "allcount", all.size() + ""));
        });
        actions.put("GetAllBuildingProjectPageList", b -> {
            String stepId = str(b, "stepId");
            List<JsonObject> all = filter(projects, p -> str(p, "regionId").equals(str(b, "regionId"))
                    && (stepId.isEmpty() || stepId.equals(str(current(p), "stepId"))));
            return ok(obj("houseProject", map(page(all, b), this::projectBean), "allcount", all.size() + "", "stepIdInfo", steps.deepCopy()));
        });
        actions.put("GetProjectInfo", b -> ok(projectInfo(project(b))));
        actions.put("GetMasterProjectInfo", b -> {
            List<JsonObject> mine = filter(projects, p -> !str(b, "masterMobile").isEmpty() && str(p, "masterMobile").equals(str(b, "masterMobile")));
            if (mine.isEmpty()) throw no("暂无房屋项目");
            return ok(projectInfo(mine.get(0)));
        });
        actions.put("GetMasterProjectStepStateCount", b -> {
            List<JsonObject> of = "-1".equals(str(b, "hProjectId")) || str(b, "hProjectId").isEmpty()
                    ? filter(projects, p -> str(p, "masterMobile").equals(str(b, "masterMobile"))) : list(project(b));
            int n = 0;
            for (JsonObject p : of) n += filter(items(p.getAsJsonArray("steps")), s -> str(s, "state").equals(str(b, "state"))).size();
            return ok(obj("allcount", n + ""));
        });
        actions.put("GetProjectReportPageList", b -> {
            JsonObject p = project(b);
            return ok(obj("houseProjectStepInfo", map(items(p.getAsJsonArray("steps")), s -> obj("stepName", stepName(s),
                    "state", "1".equals(str(s, "state")) ? "1" : str(s, "state").isEmpty() ? "-1" : "0")),
                    "houseProjectReport", map(page(items(p.getAsJsonArray("reports")), b), r -> obj("reportDate", str(r, "reportDate"),
                            "title", str(r, "title"), "reportPicList", pics(r, "picture")))));
        });
        actions.put("GetProjectStepInfo", b -> ok(obj("stepInfo", map(items(project(b).getAsJsonArray("steps")),
                s -> obj("stepReportTitle", str(s, "stepReportTitle"), "stepName", stepName(s), "stepId", str(s, "stepId"),
                        "state", str(s, "state"), "stepReportPic", pics(s, "picture"))))));
        actions.put("CheckHouseProjectStep", b -> {
            JsonObject s = find(items(project(b).getAsJsonArray("steps")), "stepId", str(b, "stepId"));
            if (s == null) throw no("验收阶段不存在");
            if (!"99".equals(str(s, "state"))) throw no("该阶段不在待验收状态");
            if ("1".equals(str(b, "state"))) {
                s.addProperty("state", "1");
                return obj("status", 1, "msg", "验收成功");
            }
            if (!"-1".equals(str(b, "state"))) throw no("验收状态无效");
            s.addProperty("state", "0");
            s.addProperty("remark", str(b, "remark"));
            return obj("status", 1, "msg", "已提交延迟验收");
        });
        actions.put("CommentHouseProjectStep", b -> {
            JsonObject p = project(b);
            if (!finished(p)) throw no("项目尚未竣工验收，暂不能评价");
            JsonArray pics = new JsonArray();
            for (String key : str(b, "picPath").split("\\|")) if (!key.isEmpty()) pics.add(files + key);
            JsonObject c = obj("title", str(b, "title"), "commentDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "pics", pics);
            for (int k = 1; k <= 4; k++) c.addProperty("subCommStar" + k, num(b, "subCommStar" + k) + "");
            p.getAsJsonArray("comments").add(c);
            p.addProperty("pingState", "1");
            return obj("status", 1, "msg", "评价成功，感谢您的反馈");
        });
        actions.put("MasterAppointment", b -> {
            if (str(b, "masterName").trim().isEmpty()) throw no("请填写姓名");
            if (!str(b, "masterMobile").matches("1\\d{10}")) throw no("请输入正确的手机号");
            if (find(cities, "regionId", str(b, "regionId")) == null) throw no("请选择已开通的城市");
            if (!str(b, "userId").isEmpty()) foreman(str(b, "userId"));
            appointments.add(obj("masterName", str(b, "masterName"), "masterMobile", str(b, "masterMobile"),
                    "regionId", str(b, "regionId"), "userId", str(b, "userId"), "time", System.currentTimeMillis()));
            return obj("status", 1, "msg", "预约成功");
        });
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String action = "";
            String query = ex.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&"))
                if (pair.startsWith("action=")) action = pair.substring("action=".length());
            String text = new String(BackendServer.bytes(ex.getRequestBody()), StandardCharsets.UTF_8);
            JsonElement body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            Function<JsonObject, JsonObject> call = actions.get(action);
            JsonObject reply;
            if (call == null) reply = obj("status", 0, "msg", "unknown action");
            else {
                try {
                    reply = call.apply(body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
                } catch (BackendServer.Refusal r) {
                    reply = obj("status", 0, "msg", r.getMessage());
                }
            }
            BackendServer.sendJson(ex, 200, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            BackendServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------ beans

    private JsonObject foremanBean(JsonObject f) {
        JsonObject m = pick(f, "userId", "realName", "mobile", "positionalTitles", "workingYear", "userPic");
        JsonObject city = find(cities, "regionId", str(f, "regionId"));
        m.addProperty("regionCodeTitle", str(city, "regionCodeTitle"));
        m.addProperty("parentRegionCodeTitle", str(city, "province"));
        List<JsonObject> comments = comments(f);
        m.addProperty("allStar", average(comments, "commentStar"));
        m.addProperty("houseMasterStar", average(comments, "commentStar"));
        for (int k = 1; k <= 3; k++) m.addProperty("houseMasterStar" + k, average(comments, "subCommStar" + k));
        return m;
    }

    /** The comments on the foreman's projects as HouseProjectComment beans, newest first. */
    private List<JsonObject> comments(JsonObject f) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject p : filter(projects, p -> str(p, "foremanId").equals(str(f, "userId")))) {
            JsonObject owner = server.userByPhone(str(p, "masterMobile"));
            JsonObject info = obj("picPath", str(p, "picture"), "title", str(p, "title"),
                    "subTitle", str(p, "area") + "㎡ | " + str(p, "houseStyleTitle"),
                    "masterMobile", str(p, "masterMobile").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"),
                    "masterName", owner == null ? str(p, "masterName") : str(owner, "nickName"),
                    "masterPicPath", owner == null ? str(p, "masterPic") : str(owner, "headPic"));
            for (JsonObject c : items(p.getAsJsonArray("comments"))) {
                JsonObject bean = pick(c, "title", "subCommStar1", "subCommStar2", "subCommStar3", "subCommStar4", "commentDate");
                bean.add("hProjectInfo", info);
                bean.addProperty("commentStar", String.format(Locale.ROOT, "%.1f",
                        (num(c, "subCommStar1") + num(c, "subCommStar2") + num(c, "subCommStar3")) / 3.0));
                JsonArray pics = new JsonArray();
                for (JsonElement url : c.getAsJsonArray("pics")) pics.add(obj("picture", url.getAsString(), "index", pics.size() + 1));
                bean.add("commentPicList", pics);
                all.add(bean);
            }
        }
        all.sort(Comparator.comparing((JsonObject c) -> str(c, "commentDate")).reversed());
        return all;
    }

    /** A HouseProject / BuildingProject list row. */
    private JsonObject projectBean(JsonObject p) {
        JsonObject m = obj("id", str(p, "hProjectId"), "stepId", str(current(p), "stepId"), "stepState", finished(p) ? "1" : "0");
        m.addProperty("regionCodeTitle", regionTitle(p));
        m.addProperty("nowStepName", finished(p) ? "已竣工" : stepName(current(p)));
        for (String k : new String[]{"title", "picture", "area", "houseStyleTitle"}) m.addProperty(k, str(p, k));
        return m;
    }

    /** ForemanInfoInner: the project summary and its foreman. */
    private JsonObject projectInfo(JsonObject p) {
        JsonObject info = pick(p, "hProjectId", "title", "area", "houseStyleTitle", "picture", "pingState");
        info.addProperty("regionCodeTitle", regionTitle(p));
        info.addProperty("stepState", finished(p) ? "1" : "0");
        return obj("houseProjectInfo", info, "foremanInfo", foremanBean(foreman(str(p, "foremanId"))));
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject foreman(String userId) {
        JsonObject f = find(foremen, "userId", userId);
        if (f == null) throw no("工长不存在");
        return f;
    }

    private JsonObject project(JsonObject body) {
        JsonObject p = find(projects, "hProjectId", str(body, "hProjectId"));
        if (p == null) throw no("项目不存在");
        return p;
    }

    private static boolean finished(JsonObject p) {
        return filter(items(p.getAsJsonArray("steps")), s -> !"1".equals(str(s, "state"))).isEmpty();
    }

    /** The first step not yet accepted, or the last step of a finished project. */
    private static JsonObject current(JsonObject p) {
        List<JsonObject> open = filter(items(p.getAsJsonArray("steps")), s -> !"1".equals(str(s, "state")));
        JsonArray all = p.getAsJsonArray("steps");
        return open.isEmpty() ? all.get(all.size() - 1).getAsJsonObject() : open.get(0);
    }

    private String stepName(JsonObject step) {
        return str(find(items(steps), "stepId", str(step, "stepId")), "stepIdName");
    }

    private String regionTitle(JsonObject p) {
        return str(find(cities, "regionId", str(p, "regionId")), "regionCodeTitle");
    }

    /** The average of a numeric key over the list with one decimal, "5.0" when it is empty. */
    private static String average(List<JsonObject> l, String key) {
        double sum = 0;
        for (JsonObject o : l) sum += Double.parseDouble(str(o, key));
        return String.format(Locale.ROOT, "%.1f", l.isEmpty() ? 5 : sum / l.size());
    }

    /** [{key: url}] from the item's "pics" array. */
    private static JsonArray pics(JsonObject item, String key) {
        JsonArray a = new JsonArray();
        for (JsonElement url : item.getAsJsonArray("pics")) a.add(obj(key, url.getAsString()));
        return a;
    }

    /** Page pageIndex (from 1) of pageSize items (20 when not given). */
    private static List<JsonObject> page(List<JsonObject> all, JsonObject body) {
        int size = num(body, "pageSize") > 0 ? num(body, "pageSize") : 20;
        int from = Math.min((Math.max(1, num(body, "pageIndex")) - 1) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject m = new JsonObject();
        for (String k : keys) if (o.has(k)) m.add(k, o.get(k).deepCopy());
        return m;
    }

    private static JsonObject ok(JsonElement data) {
        return obj("status", 1, "msg", "获取成功", "data", data);
    }

    private static BackendServer.Refusal no(String msg) {
        return new BackendServer.Refusal(0, msg);
    }

    private static List<JsonObject> items(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private static List<JsonObject> list(JsonObject o) {
        List<JsonObject> l = new ArrayList<>();
        l.add(o);
        return l;
    }

    private static List<JsonObject> filter(List<JsonObject> l, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) if (keep.test(o)) out.add(o);
        return out;
    }

    private static JsonArray map(List<JsonObject> l, Function<JsonObject, JsonObject> f) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(f.apply(o));
        return a;
    }
}
