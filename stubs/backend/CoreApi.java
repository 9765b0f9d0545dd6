/*
 * The stand-in backend's endpoints for the core (new-version check) (see StubBackend).
 * The billing server sits under billing_url + HttpConstants.URL_PROD_BILLING ("/billing").
 */
import java.util.Map;
import java.util.TreeMap;

class CoreApi {

    static final String BILLING = "/billing";

    /** the latest version, the lowest one that may still run, and where the latest is had */
    static String latest = "1.0.0";
    static String minimum = "1.0.0";
    static String downloadUrl = "https://play.google.com/store/apps/details?id=com.cyou.ywzd.gp";

    static void register() {
        StubBackend.route(BILLING + "/cyou/version/getNewVersion.json", CoreApi::getNewVersion);
        // /stub/core/version?latest=2.0.0&minimum=1.5.0&download_url=...: sets what getNewVersion compares to
        StubBackend.route("/stub/core/version", req -> {
            latest = req.params.getOrDefault("latest", latest);
            minimum = req.params.getOrDefault("minimum", minimum);
            downloadUrl = req.params.getOrDefault("download_url", downloadUrl);
            return StubBackend.ok(StubBackend.Json.obj("latest", latest, "minimum", minimum, "download_url", downloadUrl));
        });
        // checks a gateway-signed request (GET params or JSON body) and echoes its headers and content
        StubBackend.route("/stub/core/gateway", req -> {
            StubBackend.Resp refused = StubBackend.checkGatewaySign(req);
            if (refused != null) {
                return refused;
            }
            Map<String, Object> headers = new TreeMap<>();
            for (String h : new String[]{"sign", "debug", "app_key", "media_channel_id", "channel_id", "tag", "clientVersion"}) {
                headers.put(h, req.header(h));
            }
            return StubBackend.ok(StubBackend.Json.obj("method", req.method, "headers", headers,
                    "content", req.json != null ? req.json : req.params));
        });
        // checks an account-server form and its sign, and echoes the form
        StubBackend.route("/stub/core/account", req -> {
            StubBackend.Resp refused = StubBackend.checkNewAccountSign(req);
            return refused != null ? refused : StubBackend.ok(StubBackend.Json.write(req.params));
        });
    }

    static StubBackend.Resp getNewVersion(StubBackend.Req req) {
        StubBackend.Resp refused = StubBackend.checkGatewaySign(req);
        if (refused != null) {
            return refused;
        }
        String version = req.param("app_version");
        if (version == null || version.isEmpty()) {
            return StubBackend.error(400, "app_version is missing");
        }
        int level = compare(version, minimum) < 0 ? 2 : compare(version, latest) < 0 ? 1 : 0;
        return StubBackend.ok(StubBackend.Json.obj(
                "update_level", level,
                "download_url", level == 0 ? "" : downloadUrl,
                "update_title", level == 0 ? "" : "バージョン " + latest,
                "update_description", level == 0 ? ""
                        : "新しいバージョン " + latest + " があります（現在 " + version + "）。"
                        + (level == 2 ? "更新しないとプレイできません。" : "更新しますか？")));
    }

    /** compares dotted versions number by number; a missing or non-numeric part counts as 0 */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
