/*
 * The stand-in backend's endpoint for the game's login server (see StubBackend): the game client
 * posts the SDK session it signed in with; the server checks the sign, then that the session is the
 * account's current one on the account server (AccountApi), and answers with the game account of
 * that SDK account (made on its first login). A stale or unknown session is refused with 900.
 */
import java.util.HashMap;
import java.util.Map;

class GameApi {

    /** the game client's sign secret (LoginManager2) */
    static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    /** SDK account (cyid) -> game account id */
    static final Map<String, String> PLAYERS = new HashMap<>();

    static void register() {
        StubBackend.route("/backstage/sdk/login/game", GameApi::login);
    }

    static StubBackend.Resp login(StubBackend.Req req) {
        String token = req.param("token");
        String cyid = req.param("cyid");
        String sign = StubBackend.md5(req.param("channel_id") + req.param("tag") + req.param("device_id")
                + token + cyid + SIGN_SECRET);
        if (!sign.equals(req.param("sign"))) {
            return answer(1, StubBackend.Json.map("message", "sign does not match"));
        }
        synchronized (AccountApi.ACCOUNTS) {
            AccountApi.Account account = AccountApi.ACCOUNTS.get(cyid);
            if (account == null || token == null || !token.equals(account.cysid)) {
                return answer(900, StubBackend.Json.map("message", "the session has expired, please sign in again"));
            }
            String uid = PLAYERS.get(cyid);
            if (uid == null) {
                uid = String.valueOf(500001 + PLAYERS.size());
                PLAYERS.put(cyid, uid);
            }
            Map<String, Object> out = StubBackend.Json.map("errorCode", 0, "uid", uid,
                    "token", StubBackend.md5(uid + ":" + token),
                    "info", StubBackend.Json.map("cyid", cyid, "channel_id", req.param("channel_id"),
                            "clientVersion", req.param("clientVersion")));
            return StubBackend.ok(StubBackend.Json.write(out));
        }
    }

    static StubBackend.Resp answer(int errorCode, Map<String, Object> info) {
        return StubBackend.ok(StubBackend.Json.obj("errorCode", errorCode, "info", info));
    }
}
