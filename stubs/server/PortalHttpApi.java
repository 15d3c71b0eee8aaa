/*
 * Part of the stand-in for the app's servers (stubs/server): the JCT portal API (cg_unit/...:
 * member login with the RSA-encrypted user name, member info, collections) and the red-packet
 * and wallet API (api/...), answering from ServerState.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;

final class PortalHttpApi {
    /** The portal features a member may use; a unit may use these and its own. */
    private static final String[] MEMBER_AUTHORITY = {"user:information:management", "user:my:concern",
            "user:advisory:advice", "user:questioning:complaints", "user:minister:mailbox"};
    private static final String[] UNIT_AUTHORITY = {"user:information:management", "user:my:concern",
            "user:publication:management", "user:demand:docking", "user:signup:exhibitors",
            "user:product:recommendation", "user:product:solicitation", "user:monitoring:center"};

    /** Lifetime of a JCT session. */
    static final long SESSION_MILLIS = 24L * 60 * 60 * 1000;

    private final ServerState state;
    private final PrivateKey jctKey;
    private final AppHttpApi app;
    private final Random random = new Random();
    private final Map<String, Long> jctExpiry = new LinkedHashMap<>();

    PortalHttpApi(ServerState state, PrivateKey jctKey, AppHttpApi app) {
        this.state = state;
        this.jctKey = jctKey;
        this.app = app;
    }

    void install(Http http) {
        http.route("POST", "cg_unit/front/cgmember/login", this::jctLogin);
        http.route("GET", "cg_unit/front/cgmember/info/{id}", this::jctMemberInfo);
        http.route("POST", "cg_unit/front/cg/demand/collectALL", r -> jctCollect(r, "demand"));
        http.route("POST", "cg_unit/front/cg/directory/collectALL", r -> jctCollect(r, "directory"));

        http.route("GET", "api/pocket/list", r -> wallet(r, this::pocketList));
        http.route("POST", "api/pocket/receive", r -> wallet(r, this::pocketReceive));
        http.route("POST", "api/pocket/send", r -> wallet(r, this::pocketSend));
        http.route("GET", "api/pocket/pockettheme", r -> wallet(r, (q, u) -> ok().fluentPut("themes", state.pocketThemes)));
        http.route("GET", "api/pocket/themeimg", this::themeImage);
        http.route("GET", "api/pocket/checkpocket", r -> wallet(r, this::pocketCheck));
        http.route("GET", "api/pocket/detail", r -> wallet(r, this::pocketDetail));
        http.route("POST", "api/pocket/checkredpocket", r -> wallet(r, this::checkAmount));
        http.route("POST", "api/finance/myfinance", r -> wallet(r, this::fortune));
        http.route("POST", "api/user/login", r -> wallet(r, (q, u) -> ok().fluentPut("username", u)
                .fluentPut("has_trans_pwd", walletOf(u).transPassword != null && !walletOf(u).transPassword.isEmpty())));
        http.route("POST", "api/user/settranspwd", r -> wallet(r, this::setTransPassword));
    }

    private static JSONObject ok() {
        return AppHttpApi.code(0, "success").fluentPut("code", 0).fluentPut("msg", "success");
    }

    private static JSONObject fail(int code, String text) {
        return AppHttpApi.code(code, text).fluentPut("code", code).fluentPut("msg", text);
    }

    // ------------------------------------------------------------------ JCT

    private Http.Response jctLogin(Http.Request r) throws Exception {
        JSONObject body = r.json();
        String name;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, jctKey);
            name = new String(cipher.doFinal(Base64.getMimeDecoder().decode(body.getString("userName"))), "UTF-8");
        } catch (Exception e) {
            return Http.Response.json(fail(400, "user name not readable"));
        }
        ServerState.Account a = state.findByKey(name);
        if (a == null || !a.password.equals(body.getString("password"))) {
            return Http.Response.json(fail(401, "wrong user name or password"));
        }
        String token = state.newAccessToken(state.jctTokens, a.username);
        long expire = System.currentTimeMillis() + SESSION_MILLIS;
        synchronized (jctExpiry) {
            jctExpiry.put(token, expire);
        }
        JSONObject o = ok();
        o.put("token", token);
        o.put("expire", String.valueOf(expire));
        JSONArray authority = new JSONArray();
        for (String f : a.memberType == 10 ? MEMBER_AUTHORITY : UNIT_AUTHORITY) {
            authority.add(f);
        }
        o.put("authority", authority);
        o.put("user", jctUser(a));
        return Http.Response.json(o);
    }

    private String jctUserOf(Http.Request r) {
        String token = r.header("token");
        if (token == null) {
            return null;
        }
        synchronized (jctExpiry) {
            Long expire = jctExpiry.get(token);
            if (expire == null || expire < System.currentTimeMillis()) {
                return null;
            }
        }
        return state.jctTokens.get(token);
    }

    private Http.Response jctMemberInfo(Http.Request r) {
        if (jctUserOf(r) == null) {
            return Http.Response.json(fail(401, "not logged in"));
        }
        String id = r.pathVars.get("id");
        synchronized (state) {
            for (ServerState.Account a : state.accounts.values()) {
                if (id.equals(a.jctId) || id.equals(a.username)) {
                    return Http.Response.json(ok().fluentPut("cgMember", jctUser(a)));
                }
            }
        }
        return Http.Response.json(fail(404, "no such member"));
    }

    /** Collects the content, or removes it when it is collected already. */
    private Http.Response jctCollect(Http.Request r, String kind) {
        String user = jctUserOf(r);
        if (user == null) {
            return Http.Response.json(fail(401, "not logged in"));
        }
        JSONObject body = r.json();
        String key = kind + ":" + body.getString("contentId");
        boolean removed;
        synchronized (state) {
            Map<String, JSONObject> mine = state.jctCollections.computeIfAbsent(user, k -> new LinkedHashMap<>());
            removed = mine.remove(key) != null;
            if (!removed) {
                mine.put(key, body);
            }
        }
        return Http.Response.json(ok().fluentPut("delCollect", removed));
    }

    private JSONObject jctUser(ServerState.Account a) {
        JSONObject u = new JSONObject(true);
        u.put("id", a.jctId != null ? a.jctId : a.username);
        u.put("userName", a.jctUserName != null ? a.jctUserName : a.username);
        u.put("trueName", a.nickname);
        u.put("idCard", AppIqs.nz(a.idCard));
        u.put("email", AppIqs.nz(a.email));
        u.put("telphone", AppIqs.nz(a.phone));
        u.put("unitName", AppIqs.nz(a.unitName));
        u.put("unitAddr", AppIqs.nz(a.unitAddr));
        u.put("memberType", a.memberType);
        u.put("auditState", a.auditState);
        u.put("memberState", 1);
        u.put("militaryName", AppIqs.nz(a.militaryName));
        u.put("largeUnitName", AppIqs.nz(a.largeUnitName));
        u.put("directlyUnitName", AppIqs.nz(a.directlyUnitName));
        u.put("deptName", AppIqs.nz(a.deptName));
        u.put("address", AppIqs.nz(a.address));
        return u;
    }

    // ------------------------------------------------------------------ red packets and wallet

    private interface WalletRoute {
        JSONObject handle(Http.Request r, String user) throws Exception;
    }

    private Http.Response wallet(Http.Request r, WalletRoute route) throws Exception {
        String user = app.userOf(r);
        if (user == null) {
            return Http.Response.json(fail(401, "access token missing or unknown"));
        }
        synchronized (state) {
            return Http.Response.json(route.handle(r, user));
        }
    }

    private ServerState.Wallet walletOf(String user) {
        return state.wallets.computeIfAbsent(user, k -> new ServerState.Wallet(new JSONObject()));
    }

    private static double money(String s) {
        try {
            return Math.round(Double.parseDouble(s) * 100) / 100.0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private JSONObject pocketJson(ServerState.Pocket p, boolean withReceivers) {
        JSONObject o = new JSONObject(true);
        o.put("walletid", p.id);
        o.put("sender", p.sender);
        o.put("total", p.total);
        o.put("num", p.count);
        o.put("left", p.left());
        o.put("left_num", p.count - p.received.size());
        o.put("greeting", p.greeting);
        o.put("themeid", p.themeId);
        o.put("create_time", p.createTime);
        if (withReceivers) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Double> e : p.received.entrySet()) {
                list.add(new JSONObject(true).fluentPut("username", e.getKey()).fluentPut("amount", e.getValue()));
            }
            o.put("receivers", list);
        }
        return o;
    }

    private JSONObject pocketList(Http.Request r, String user) {
        List<ServerState.Pocket> mine = new ArrayList<>();
        for (ServerState.Pocket p : state.pockets.values()) {
            if (user.equals(p.sender) || p.received.containsKey(user)) {
                mine.add(0, p);
            }
        }
        int page = r.param("page") == null ? 0 : Integer.parseInt(r.param("page"));
        JSONArray list = new JSONArray();
        for (ServerState.Pocket p : AppIqs.page(mine, page, AppIqs.PAGE_SIZE)) {
            JSONObject o = pocketJson(p, false);
            if (p.received.containsKey(user)) {
                o.put("my_amount", p.received.get(user));
            }
            list.add(o);
        }
        return ok().fluentPut("page", page).fluentPut("total", mine.size()).fluentPut("list", list);
    }

    private JSONObject pocketSend(Http.Request r, String user) {
        double total = money(r.param("total"));
        int num = r.param("num") == null ? 0 : Integer.parseInt(r.param("num"));
        JSONObject check = amountCheck(user, total, num);
        if (check.getIntValue("return_code") != 0) {
            return check;
        }
        ServerState.Wallet w = walletOf(user);
        if (w.transPassword != null && !w.transPassword.isEmpty() && !w.transPassword.equals(r.param("pwd"))) {
            return fail(4, "wrong trade password");
        }
        ServerState.Pocket p = new ServerState.Pocket("p" + state.nextSeq(), user, total, num,
                r.param("greeting") != null ? r.param("greeting") : r.param("message"), r.param("themeid"));
        state.pockets.put(p.id, p);
        w.balance = Math.round((w.balance - total) * 100) / 100.0;
        w.spending = Math.round((w.spending + total) * 100) / 100.0;
        return ok().fluentPut("walletid", p.id).fluentPut("pocket", pocketJson(p, false));
    }

    /** A random share of what is left; the last share takes all of it. */
    private JSONObject pocketReceive(Http.Request r, String user) {
        ServerState.Pocket p = state.pockets.get(r.param("walletid"));
        if (p == null) {
            return fail(1, "no such red packet");
        }
        if (p.received.containsKey(user)) {
            return fail(2, "already received");
        }
        int leftNum = p.count - p.received.size();
        if (leftNum <= 0) {
            return fail(3, "nothing left");
        }
        double left = p.left();
        double amount;
        if (leftNum == 1) {
            amount = left;
        } else {
            double max = left - 0.01 * (leftNum - 1);
            amount = Math.max(0.01, Math.round(random.nextDouble() * Math.min(max, 2 * left / leftNum) * 100) / 100.0);
        }
        p.received.put(user, amount);
        ServerState.Wallet w = walletOf(user);
        w.balance = Math.round((w.balance + amount) * 100) / 100.0;
        w.income = Math.round((w.income + amount) * 100) / 100.0;
        return ok().fluentPut("amount", amount);
    }

    private JSONObject pocketCheck(Http.Request r, String user) {
        ServerState.Pocket p = state.pockets.get(r.param("walletid"));
        if (p == null) {
            return fail(1, "no such red packet");
        }
        boolean received = p.received.containsKey(user);
        return ok().fluentPut("valid", !received && p.received.size() < p.count)
                .fluentPut("received", received).fluentPut("finished", p.received.size() >= p.count);
    }

    private JSONObject pocketDetail(Http.Request r, String user) {
        ServerState.Pocket p = state.pockets.get(r.param("walletid"));
        return p == null ? fail(1, "no such red packet") : ok().fluentPut("pocket", pocketJson(p, true));
    }

    private JSONObject checkAmount(Http.Request r, String user) {
        int num;
        try {
            num = Integer.parseInt(r.param("num"));
        } catch (RuntimeException e) {
            num = 0;
        }
        return amountCheck(user, money(r.param("total")), num);
    }

    private JSONObject amountCheck(String user, double total, int num) {
        if (total <= 0 || num <= 0) {
            return fail(1, "amount and number must be positive");
        }
        if (total / num < 0.01) {
            return fail(2, "at least 0.01 a share");
        }
        if (total > walletOf(user).balance) {
            return fail(3, "balance too low");
        }
        return ok();
    }

    /** My wallet in "data", under the names FortuneData reads. */
    private JSONObject fortune(Http.Request r, String user) {
        ServerState.Wallet w = walletOf(user);
        return ok().fluentPut("data", new JSONObject(true).fluentPut("balance", w.balance).fluentPut("income", w.income)
                .fluentPut("expend", w.spending).fluentPut("integral", w.points).fluentPut("coupon", w.coupons));
    }

    private JSONObject setTransPassword(Http.Request r, String user) {
        String pwd = r.param("pwd");
        if (pwd == null || pwd.isEmpty() || !pwd.equals(r.param("pwd_confirmation"))) {
            return fail(1, "passwords differ");
        }
        walletOf(user).transPassword = pwd;
        return ok();
    }

    private Http.Response themeImage(Http.Request r) {
        for (JSONObject t : state.pocketThemes) {
            if (t.getString("id").equals(r.param("themeid"))) {
                String image = t.getString(("top".equals(r.param("position")) ? "top" : "bottom") + "_image_base64");
                if (image != null) {
                    return new Http.Response(200, "image/png", Base64.getMimeDecoder().decode(image));
                }
            }
        }
        return Http.Response.text(404, "no image");
    }
}
