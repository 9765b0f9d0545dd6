/*
 * The stand-in backend's endpoints for the user server (form posts under /foreign, signed with the
 * account-server sign) and the account server (JSON posts, signed with the gateway sign), and the
 * server list (see StubBackend). Accounts live in memory: a guest account per device, third-party
 * and e-mail bindings, take-over codes with their passwords, sessions and account-server tokens.
 * The e-mail verification code it "sends" is printed, and /stub/account/emailcode?email= gives it.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountApi {

    /** A game account: its ids, bindings (type -> openid: 5 Facebook, 6 Google, 9 e-mail), take-over code. */
    static class Account {
        String cyid;
        String cysid;
        Map<String, String> binds = new LinkedHashMap<>();
        Map<String, String> nicks = new HashMap<>();
        String yjcode;
        String yjpassword;
    }

    static final Map<String, Account> ACCOUNTS = new HashMap<>();
    /** device -> cyid of the account that plays as guest there */
    static final Map<String, String> DEVICES = new HashMap<>();
    /** "type:openid" -> cyid */
    static final Map<String, String> OPENIDS = new HashMap<>();
    /** e-mail -> password */
    static final Map<String, String> PASSWORDS = new HashMap<>();
    /** e-mail -> "code:sendtype" of the last code sent */
    static final Map<String, String> CODES = new HashMap<>();
    static final Map<String, String> YJCODES = new HashMap<>();
    /** account-server token -> cyid */
    static final Map<String, String> TOKENS = new HashMap<>();
    static final List<String> LOGIN_TYPES = Arrays.asList("guest", "facebook", "google", "jianguo");
    static final String[][] SERVERS = {{"1", "サーバー1"}, {"2", "サーバー2"}};
    static int serial;

    static void register() {
        user("/V3/login/guest", AccountApi::guest);
        user("/V3/yjcode/loginguest", AccountApi::guest);
        user("/V3/yjcode/create", AccountApi::yjCreate);
        user("/V3/yjcode/findbycyid", req -> ok(StubBackend.Json.map("yjcodes",
                account(req).yjcode == null ? new ArrayList<>() : Arrays.asList(account(req).yjcode))));
        user("/V3/yjcode/updatepwd", AccountApi::yjUpdate);
        user("/V3/yjcode/login", AccountApi::yjLogin);
        user("/V3/login/openid", AccountApi::openidLogin);
        user("/V3/switch/openid", AccountApi::openidLogin);
        user("/V3/bind/openid", AccountApi::bind);
        user("/V3/get/bindInfo", AccountApi::bindInfo);
        user("/V3/get/loginType", req -> ok(LOGIN_TYPES));
        user("/V3/get/userInfoByOpenId", AccountApi::userInfoByOpenId);
        user("/email/send", AccountApi::emailSend);
        user("/V3/register/email", AccountApi::emailRegister);
        user("/V3/login/email", AccountApi::emailLogin);
        user("/V3/switch/email", AccountApi::emailLogin);
        user("/V3/update/emailpwdNobinding", AccountApi::emailPassword);
        user("/V3/get/ppmsg", AccountApi::agreement);
        gateway("/account/regist", AccountApi::regist);
        gateway("/account/openid", AccountApi::openId);
        gateway("/account/unbind", AccountApi::unbind);
        gateway("/billing/server/list", AccountApi::serverList);
        StubBackend.route("/stub/account/emailcode", req -> {
            synchronized (ACCOUNTS) {
                String code = CODES.get(req.param("email"));
                return code == null ? StubBackend.error(404, "no code sent to " + req.param("email"))
                        : StubBackend.ok(StubBackend.Json.obj("email", req.param("email"), "code", code.split(":")[0]));
            }
        });
    }

    /** A refusal the app reads from "code"; its text comes from the app's isdk_errormessage_<code>. */
    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static void user(String path, StubBackend.Handler h) {
        signed("/foreign" + path, StubBackend::checkNewAccountSign, "code", h);
    }

    static void gateway(String path, StubBackend.Handler h) {
        signed(path, StubBackend::checkGatewaySign, "status", h);
    }

    /** A route that checks its sign, then answers under the accounts' lock; a refusal's code goes under codeKey. */
    static void signed(String path, java.util.function.Function<StubBackend.Req, StubBackend.Resp> signCheck,
                       String codeKey, StubBackend.Handler h) {
        StubBackend.route(path, req -> {
            StubBackend.Resp bad = signCheck.apply(req);
            if (bad != null) {
                return bad;
            }
            synchronized (ACCOUNTS) {
                try {
                    return h.handle(req);
                } catch (Refusal r) {
                    return StubBackend.ok(StubBackend.Json.obj(codeKey, r.code, "message", r.getMessage()));
                }
            }
        });
    }

    static StubBackend.Resp ok(Object info) {
        return StubBackend.ok(StubBackend.Json.obj("code", 0, "info", info));
    }

    static String need(StubBackend.Req req, String name) throws Refusal {
        String v = req.param(name);
        if (v == null || v.isEmpty()) {
            throw new Refusal(12, "missing " + name);
        }
        return v;
    }

    static Account account(StubBackend.Req req) throws Refusal {
        Account a = ACCOUNTS.get(need(req, "cyid"));
        if (a == null) {
            throw new Refusal(1001, "no account " + req.param("cyid"));
        }
        return a;
    }

    static Account newAccount() {
        Account a = new Account();
        a.cyid = String.valueOf(10000001 + ACCOUNTS.size());
        ACCOUNTS.put(a.cyid, a);
        return a;
    }

    /** A new session for the account: its ids as the app stores them. */
    static Map<String, Object> session(Account a) {
        a.cysid = StubBackend.md5(a.cyid + ":" + (++serial)).substring(0, 24);
        return StubBackend.Json.map("cyid", a.cyid, "cysid", a.cysid);
    }

    static void password(String password, int code) throws Refusal {
        if (password == null || !password.matches(code == 10993 ? "[a-zA-Z0-9]{6,8}" : ".{6,18}")) {
            throw new Refusal(code, "bad password");
        }
    }

    static StubBackend.Resp guest(StubBackend.Req req) throws Refusal {
        String device = need(req, "device");
        Account a = ACCOUNTS.get(DEVICES.get(device));
        if (a == null) {
            a = newAccount();
            DEVICES.put(device, a.cyid);
        }
        return ok(session(a));
    }

    static StubBackend.Resp yjCreate(StubBackend.Req req) throws Refusal {
        Account a = account(req);
        password(req.param("password"), 10993);
        while (a.yjcode == null || (YJCODES.containsKey(a.yjcode) && !a.cyid.equals(YJCODES.get(a.yjcode)))) {
            a.yjcode = String.valueOf(1000000 + Long.parseLong(StubBackend.md5(a.cyid + ":" + (++serial)).substring(0, 8), 16) % 9000000);
        }
        YJCODES.put(a.yjcode, a.cyid);
        a.yjpassword = req.param("password");
        return ok(StubBackend.Json.map("yjCode", a.yjcode));
    }

    static StubBackend.Resp yjUpdate(StubBackend.Req req) throws Refusal {
        Account a = account(req);
        password(req.param("password"), 10993);
        if (a.yjcode == null) {
            throw new Refusal(10994, "the account has no take-over code");
        }
        a.yjpassword = req.param("password");
        return ok(StubBackend.Json.map("pwdupdate", "0"));
    }

    /** Signs in with a take-over code: the account moves to this device. */
    static StubBackend.Resp yjLogin(StubBackend.Req req) throws Refusal {
        Account a = ACCOUNTS.get(YJCODES.get(need(req, "yjcode")));
        if (a == null) {
            throw new Refusal(10994, "unknown take-over code");
        }
        if (!a.yjpassword.equals(req.param("password"))) {
            throw new Refusal(10993, "wrong password");
        }
        DEVICES.values().remove(a.cyid);
        DEVICES.put(need(req, "device"), a.cyid);
        return ok(session(a));
    }

    /** Signs in (or switches) with a Facebook or Google id; an unknown one gets a new account. */
    static StubBackend.Resp openidLogin(StubBackend.Req req) throws Refusal {
        String type = need(req, "type");
        String openid = need(req, "openid");
        Account a = ACCOUNTS.get(OPENIDS.get(type + ":" + openid));
        if (a == null) {
            a = newAccount();
            a.binds.put(type, openid);
            OPENIDS.put(type + ":" + openid, a.cyid);
        }
        a.nicks.put(type, req.param("nick"));
        return ok(session(a));
    }

    static void bind(Account a, String type, String openid) throws Refusal {
        String owner = OPENIDS.get(type + ":" + openid);
        if (owner != null && !owner.equals(a.cyid)) {
            throw new Refusal(1002, "already bound to another account");
        }
        String old = a.binds.put(type, openid);
        if (old != null) {
            OPENIDS.remove(type + ":" + old);
        }
        OPENIDS.put(type + ":" + openid, a.cyid);
    }

    static StubBackend.Resp bind(StubBackend.Req req) throws Refusal {
        Account a = account(req);
        String type = need(req, "type");
        bind(a, type, need(req, "openid"));
        a.nicks.put(type, req.param("nick"));
        return ok(StubBackend.Json.map("cyid", a.cyid, "type", type, "openid", req.param("openid")));
    }

    static StubBackend.Resp bindInfo(StubBackend.Req req) throws Refusal {
        Account a = account(req);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : a.binds.entrySet()) {
            list.add(StubBackend.Json.map("type", e.getKey(), "openid", e.getValue(), "nick", a.nicks.get(e.getKey())));
        }
        return ok(StubBackend.Json.map("cyid", a.cyid, "yjcode", a.yjcode != null, "bind_info", list));
    }

    /** openid is "[id1,id2]": the game accounts of those Facebook (5) or Google (6) ids. */
    static StubBackend.Resp userInfoByOpenId(StubBackend.Req req) throws Refusal {
        String type = need(req, "type");
        String ids = need(req, "openid").replaceAll("[\\[\\]\\s]", "");
        List<Object> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            String cyid = OPENIDS.get(type + ":" + id);
            if (cyid != null) {
                list.add(StubBackend.Json.map("userId", id, "cyid", cyid));
            }
        }
        return ok(list);
    }

    /** sendtype 3: a code to register the address with; 4: a code to reset its password. */
    static StubBackend.Resp emailSend(StubBackend.Req req) throws Refusal {
        String email = need(req, "email");
        String type = need(req, "sendtype");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal(242, "bad e-mail address");
        }
        if (type.equals("3") && PASSWORDS.containsKey(email)) {
            throw new Refusal(201, "already registered");
        }
        if (type.equals("4") && !PASSWORDS.containsKey(email)) {
            throw new Refusal(101, "not registered");
        }
        String code = String.valueOf(100000 + Long.parseLong(StubBackend.md5(email + ":" + (++serial)).substring(0, 8), 16) % 900000);
        CODES.put(email, code + ":" + type);
        System.out.println("StubBackend: e-mail to " + email + " (" + req.param("lag") + "): verification code " + code);
        return StubBackend.ok(StubBackend.Json.obj("code", 0, "message", "sent"));
    }

    static void checkCode(String email, String code, String type) throws Refusal {
        if (code == null || !(code + ":" + type).equals(CODES.get(email))) {
            throw new Refusal(202, "wrong verification code");
        }
        CODES.remove(email);
    }

    /** Registers the address, as a new account (version=v3) or bound to the account cyid. */
    static StubBackend.Resp emailRegister(StubBackend.Req req) throws Refusal {
        String email = need(req, "email");
        if (PASSWORDS.containsKey(email)) {
            throw new Refusal(201, "already registered");
        }
        password(req.param("password"), 245);
        Account a = req.param("cyid") != null ? account(req) : null;
        if (a != null && a.binds.containsKey("9")) {
            throw new Refusal(1003, "the account already has an e-mail address");
        }
        checkCode(email, req.param("verifycode"), "3");
        if (a == null) {
            a = newAccount();
        }
        bind(a, "9", email);
        PASSWORDS.put(email, req.param("password"));
        return ok(req.param("cyid") == null ? session(a) : StubBackend.Json.map("cyid", a.cyid, "cysid", a.cysid));
    }

    /** Signs in (or switches) with e-mail and password; with cyid, checks the address is that account's. */
    static StubBackend.Resp emailLogin(StubBackend.Req req) throws Refusal {
        String email = need(req, "email");
        if (!PASSWORDS.containsKey(email)) {
            throw new Refusal(101, "not registered");
        }
        if (!PASSWORDS.get(email).equals(req.param("password"))) {
            throw new Refusal(102, "wrong password");
        }
        Account a = ACCOUNTS.get(OPENIDS.get("9:" + email));
        if (req.param("cyid") != null && !a.cyid.equals(req.param("cyid"))) {
            throw new Refusal(1002, "already bound to another account");
        }
        return ok(req.param("cyid") != null ? StubBackend.Json.map("cyid", a.cyid, "cysid", a.cysid) : session(a));
    }

    static StubBackend.Resp emailPassword(StubBackend.Req req) throws Refusal {
        String email = need(req, "email");
        if (!PASSWORDS.containsKey(email)) {
            throw new Refusal(101, "not registered");
        }
        password(req.param("newPassword"), 245);
        checkCode(email, req.param("verifycode"), "4");
        PASSWORDS.put(email, req.param("newPassword"));
        return StubBackend.ok(StubBackend.Json.obj("code", 0, "message", "password changed"));
    }

    static StubBackend.Resp agreement(StubBackend.Req req) throws Refusal {
        String type = need(req, "type");
        String platform = need(req, "platform");
        if (!type.equals("tos") && !type.equals("pp")) {
            throw new Refusal(12, "unknown type " + type);
        }
        boolean ja = String.valueOf(req.param("lag")).toLowerCase().startsWith("ja");
        String title = type.equals("tos") ? (ja ? "利用規約" : "Terms of Service") : (ja ? "プライバシーポリシー" : "Privacy Policy");
        String body = ja ? "本" + title + "は、" + platform + " が提供するゲームとサービスの利用について定めるものです。"
                : "This " + title + " governs the games and services that " + platform + " provides.";
        return StubBackend.ok(StubBackend.Json.obj("code", 0, "msg", title + "\n\n" + body));
    }

    /** Account server: the device's account and a new token for it. */
    static StubBackend.Resp regist(StubBackend.Req req) throws Refusal {
        String device = req.param("device_id");
        if (device == null) {
            throw new Refusal(1, "missing device_id");
        }
        Account a = ACCOUNTS.get(DEVICES.get(device));
        if (a == null) {
            a = newAccount();
            DEVICES.put(device, a.cyid);
        }
        String token = StubBackend.md5("token:" + a.cyid + ":" + (++serial));
        TOKENS.put(token, a.cyid);
        return StubBackend.ok(StubBackend.Json.obj("status", 0, "token", token, "cnmaster", a.cyid, "message", "ok"));
    }

    static String platform(String type) {
        return type.equals("5") ? "facebook" : type.equals("6") ? "googleplus" : null;
    }

    static StubBackend.Resp openId(StubBackend.Req req) throws Refusal {
        Account a = ACCOUNTS.get(TOKENS.get(req.param("token")));
        if (a == null) {
            throw new Refusal(1, "invalid token");
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : a.binds.entrySet()) {
            if (platform(e.getKey()) != null) {
                list.add(StubBackend.Json.map("platform", platform(e.getKey()), "open_oid", e.getValue()));
            }
        }
        return StubBackend.ok(StubBackend.Json.obj("status", 0, "data", StubBackend.Json.map("oid", a.cyid, "bind_info", list)));
    }

    static StubBackend.Resp unbind(StubBackend.Req req) throws Refusal {
        Account a = ACCOUNTS.get(String.valueOf(req.param("user_id")));
        if (a == null) {
            throw new Refusal(1, "no account " + req.param("user_id"));
        }
        String type = "facebook".equals(req.param("platform")) ? "5" : "googleplus".equals(req.param("platform")) ? "6" : "";
        String openid = a.binds.get(type);
        if (openid == null || !openid.equals(req.param("open_oid"))) {
            throw new Refusal(2, req.param("platform") + " " + req.param("open_oid") + " is not bound to " + a.cyid);
        }
        a.binds.remove(type);
        OPENIDS.remove(type + ":" + openid);
        return StubBackend.ok(StubBackend.Json.obj("status", 0, "message", "unbound " + req.param("platform")));
    }

    static StubBackend.Resp serverList(StubBackend.Req req) throws Refusal {
        if (req.param("app_version") == null || req.param("time") == null) {
            return StubBackend.error(400, "app_version and time are needed");
        }
        List<Object> list = new ArrayList<>();
        for (String[] s : SERVERS) {
            list.add(StubBackend.Json.map("id", s[0], "name", s[1]));
        }
        return StubBackend.ok(StubBackend.Json.obj("status", 0, "app_version", req.param("app_version"),
                "os", req.param("os"), "time", req.param("time"), "servers", list));
    }
}
