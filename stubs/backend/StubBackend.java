/*
 * Stand-in for the SDK's servers (account, billing, BI log, push, banner) and the game's login server.
 * Not one of the app's classes: stubs/backend/run compiles this folder and starts it on a loopback port.
 * It keeps its state in memory and computes every answer from the request; a request it does not know
 * gets a 404 with a message. Each area's endpoints sit in a file of their own (AccountApi, PayApi, ...).
 * Paths under /stub/ are for tests and runs to read back what it holds.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * main sets port (default 18080) before anything else, because registrars such as PushApi build
 * banner URLs from it. It then reads the platform JSON and files its appSecret under both appKey
 * and appId in SECRETS. It binds a loopback HttpServer and only then has each area fill ROUTES, so
 * a start on a taken port returns early with no routes. Each exchange passes through handle: read
 * builds a Req from query parameters plus form fields or a JSON body, and the exact path picks the
 * Handler. A thrown exception becomes a 500 carrying its text.
 */
public class StubBackend {

    /** One request as the handlers see it. */
    static class Req {
        String method;
        String path;
        String rawQuery;
        Map<String, List<String>> headers;
        byte[] body;
        /** query parameters, then form fields, in the order they came */
        Map<String, String> params = new LinkedHashMap<>();
        /** the body parsed as JSON when it is JSON, else null */
        Object json;

        String header(String name) {
            List<String> v = headers.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** a JSON body field, else a query or form parameter */
        String param(String name) {
            if (json instanceof Map) {
                Object v = ((Map<?, ?>) json).get(name);
                if (v != null) {
                    return v instanceof Double && ((Double) v) == Math.rint((Double) v)
                            ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
                }
            }
            return params.get(name);
        }
    }

    /** An answer: status and body. */
    static class Resp {
        final int status;
        final String body;
        final String type;
        final byte[] bytes;

        Resp(int status, String body) {
            this(status, body, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        }

        Resp(int status, String body, String type, byte[] bytes) {
            this.status = status;
            this.body = body;
            this.type = type;
            this.bytes = bytes;
        }
    }

    interface Handler {
        Resp handle(Req req) throws Exception;
    }

    static final Map<String, Handler> ROUTES = new LinkedHashMap<>();
    /** appKey and appId -> appSecret, read from the app's CYPlatform.json */
    static final Map<String, String> SECRETS = new LinkedHashMap<>();
    static int port;

    static void route(String path, Handler h) {
        ROUTES.put(path, h);
    }

    public static void main(String[] args) throws Exception {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String config = args.length > 1 ? args[1] : "src/main/assets/CYPlatform.json";
        @SuppressWarnings("unchecked")
        Map<String, Object> platform = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(config)), StandardCharsets.UTF_8));
        SECRETS.put((String) platform.get("appKey"), (String) platform.get("appSecret"));
        SECRETS.put((String) platform.get("appId"), (String) platform.get("appSecret"));
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (java.net.BindException e) {
            System.out.println("StubBackend: port " + port + " is taken, the running backend serves");
            return;
        }
        CoreApi.register();
        MbiApi.register();
        AccountApi.register();
        PayApi.register();
        PushApi.register();
        GameApi.register();
        server.createContext("/", StubBackend::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("StubBackend: listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = read(ex);
            Handler h = ROUTES.get(req.path);
            resp = h == null
                    ? new Resp(404, Json.obj("message", "unknown request " + req.method + " " + req.path))
                    : h.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            resp = new Resp(500, Json.obj("message", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.bytes.length == 0 ? -1 : resp.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.bytes);
        }
    }

    static Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        req.rawQuery = ex.getRequestURI().getRawQuery();
        req.headers = ex.getRequestHeaders();
        try (InputStream in = ex.getRequestBody()) {
            req.body = readAll(in);
        }
        req.params.putAll(decodeForm(req.rawQuery));
        String type = String.valueOf(req.header("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            req.params.putAll(decodeForm(req.bodyText()));
        } else if (type.startsWith("application/json") || type.startsWith("text/plain")) {
            // loopj 1.4.6 drops HttpUtil's application/json type when it is given an entity and sends
            // the StringEntity's own text/plain: the JSON bodies of HttpUtil.post come as text/plain
            req.json = Json.parse(req.bodyText());
        }
        return req;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> decodeForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- signs, made the way the app's SignUtil makes them ----

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The gateway sign: md5(content + appSecret), where content is the JSON body of a POST, or the
     * query of a GET as "k=v&k=v" unencoded, in the order sent. Null when the sign is good, else the
     * 401 answer to send.
     */
    static Resp checkGatewaySign(Req req) {
        String secret = SECRETS.get(req.header("app_key"));
        String content;
        if ("GET".equals(req.method)) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : decodeForm(req.rawQuery).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
            content = sb.toString();
        } else {
            content = req.bodyText();
        }
        if (secret == null || !md5(content + secret).equals(req.header("sign"))) {
            return new Resp(401, Json.obj("code", 401, "message", "sign does not match"));
        }
        return null;
    }

    /**
     * The account-server sign: md5 of the form fields but sign, sorted by name, as "k=v&k=v",
     * followed by the appSecret of the form's appId. Null when good, else the 401 answer.
     */
    static Resp checkNewAccountSign(Req req) {
        String secret = SECRETS.get(req.params.get("appId"));
        Map<String, String> sorted = new TreeMap<>(req.params);
        sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        if (secret == null || !md5(sb + secret).equals(req.params.get("sign"))) {
            return new Resp(401, Json.obj("code", 401, "message", "sign does not match"));
        }
        return null;
    }

    static Resp ok(String json) {
        return new Resp(200, json);
    }

    static Resp error(int status, String message) {
        return new Resp(status, Json.obj("message", message));
    }

    /** A small JSON reader and writer: objects are LinkedHashMap, arrays ArrayList, numbers Double. */
    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json p = new Json(s);
            p.ws();
            Object v = p.value();
            p.ws();
            if (p.i != s.length()) {
                throw new IllegalArgumentException("trailing text at " + p.i);
            }
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    ws();
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                        continue;
                    }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    ws();
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                        continue;
                    }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            return Double.parseDouble(s.substring(start, i));
        }

        private void expect(char c) {
            if (s.charAt(i) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + i);
            }
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
            i++;
            return sb.toString();
        }

        /** Writes a value: Map, List, String, Number, Boolean or null. */
        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object v) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    quote(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
                sb.append(((Double) v).longValue());
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                quote(sb, String.valueOf(v));
            }
        }

        private static void quote(StringBuilder sb, String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }

        /** An object from key, value pairs, in order. */
        static String obj(Object... kv) {
            return write(map(kv));
        }

        static Map<String, Object> map(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int k = 0; k < kv.length; k += 2) {
                m.put(String.valueOf(kv[k]), kv[k + 1]);
            }
            return m;
        }
    }
}
