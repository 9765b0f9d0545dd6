package com.cyou.ywzd.gp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Reads what the stand-in backend holds through its /stub/ paths. */
public final class Backend {

    public static final String BASE = "http://127.0.0.1:" + System.getProperty("backend.port", "18080");

    private Backend() {
    }

    /** GET of a path with its query; the body, whatever the status. */
    public static String get(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + pathAndQuery).openConnection();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
