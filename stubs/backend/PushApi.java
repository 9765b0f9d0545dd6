/*
 * The stand-in backend's endpoints for the push and banner servers (see StubBackend).
 * Push: the manifest's meta-data isdk.regist.push_url and isdk.reply.push_url point at /push/regist
 * (a device's token) and /push/reply (a message receipt); both take the JSON the SDK posts.
 * Banner: isdk.get.banner_url points at /banner/list, {"data":[...]} in the form JSONUtil reads;
 * each banner's image is /banner/image/N.png, a solid PNG whose size and colour follow N.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class PushApi {

    static final List<Object> registrations = new ArrayList<>();
    static final List<Object> receipts = new ArrayList<>();
    static List<Object> banners;

    static final Color[] COLORS = {
            new Color(0xE53935), new Color(0x1E88E5), new Color(0x43A047), new Color(0xFDD835), new Color(0x8E24AA)};

    static void register() {
        banners = defaultBanners();
        StubBackend.route("/push/regist", req -> record(req, registrations, "code", "token", "appKey"));
        StubBackend.route("/push/reply", req -> record(req, receipts, "sendId", "code", "appKey"));
        // what was registered and received, oldest first; ?token=... keeps those of one token
        StubBackend.route("/stub/push/regist", req -> list(registrations, req.params.get("token")));
        StubBackend.route("/stub/push/reply", req -> list(receipts, req.params.get("token")));
        StubBackend.route("/banner/list", req -> {
            synchronized (PushApi.class) {
                return StubBackend.ok(StubBackend.Json.obj("data", banners));
            }
        });
        // the banners the list serves: POST a JSON array to replace them, GET to read them
        StubBackend.route("/stub/banner/list", req -> {
            synchronized (PushApi.class) {
                if ("POST".equals(req.method)) {
                    @SuppressWarnings("unchecked")
                    List<Object> given = (List<Object>) StubBackend.Json.parse(req.bodyText());
                    banners = given;
                }
                return StubBackend.ok(StubBackend.Json.write(banners));
            }
        });
        for (int n = 1; n <= 9; n++) {
            StubBackend.route("/banner/image/" + n + ".png", PushApi::image);
        }
    }

    /** Keeps the JSON the SDK posted when it has the given fields and a known appKey. */
    static StubBackend.Resp record(StubBackend.Req req, List<Object> into, String... required) {
        if (!(req.json instanceof Map)) {
            return StubBackend.error(400, "a JSON body is expected");
        }
        for (String field : required) {
            String v = req.param(field);
            if (v == null || v.isEmpty()) {
                return StubBackend.error(400, field + " is missing");
            }
        }
        if (!StubBackend.SECRETS.containsKey(req.param("appKey"))) {
            return StubBackend.error(400, "unknown appKey");
        }
        synchronized (into) {
            into.add(req.json);
        }
        return StubBackend.ok(StubBackend.Json.obj("code", 0, "message", "success"));
    }

    static StubBackend.Resp list(List<Object> from, String token) {
        List<Object> out = new ArrayList<>();
        synchronized (from) {
            for (Object o : from) {
                if (token == null || token.equals(((Map<?, ?>) o).get("token"))) {
                    out.add(o);
                }
            }
        }
        return StubBackend.ok(StubBackend.Json.write(out));
    }

    /** /banner/image/N.png: (80 + 40 N) x (40 + 20 N) pixels, all of the N-th colour. */
    static StubBackend.Resp image(StubBackend.Req req) throws Exception {
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        int n;
        try {
            n = Integer.parseInt(name.replace(".png", ""));
        } catch (NumberFormatException e) {
            return StubBackend.error(404, "no such image");
        }
        BufferedImage img = new BufferedImage(80 + 40 * n, 40 + 20 * n, BufferedImage.TYPE_INT_RGB);
        int rgb = COLORS[(n - 1) % COLORS.length].getRGB();
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StubBackend.Resp(200, "", "image/png", out.toByteArray());
    }

    static List<Object> defaultBanners() {
        String base = "http://127.0.0.1:" + StubBackend.port;
        List<Object> list = new ArrayList<>();
        list.add(StubBackend.Json.map("image", base + "/banner/image/1.png", "isForced", false, "type", 3,
                "urlAnd", "", "gameJson", "{\"event\":\"open_shop\"}", "id", 1));
        list.add(StubBackend.Json.map("image", base + "/banner/image/2.png", "isForced", true, "type", 2,
                "urlAnd", "http://127.0.0.1:" + StubBackend.port + "/banner/image/2.png", "gameJson", "", "id", 2));
        return list;
    }
}
