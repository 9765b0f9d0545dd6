/*
 * The stand-in backend's endpoints for the BI log server (see StubBackend).
 *
 * POST /mbi/upload  multipart/form-data: form fields (project) and one or more zip files of .log
 *                   files. Every line of every log is kept with the zip and the log file it came
 *                   from. {"success":true} when each file part is a zip with at least one entry,
 *                   else {"success":false} and nothing of that upload is kept.
 * GET /stub/mbi/logs[?file=gameevent.log][&has=text]  {"uploads":n,"lines":[{"project","zip","file","line"}]},
 *                   the lines kept, optionally only those of one log file and holding a text.
 */
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class MbiApi {

    static final List<Map<String, Object>> LINES = new ArrayList<>();
    static int uploads;

    static void register() {
        StubBackend.route("/mbi/upload", MbiApi::upload);
        StubBackend.route("/stub/mbi/logs", MbiApi::logs);
    }

    static StubBackend.Resp upload(StubBackend.Req req) {
        String type = String.valueOf(req.header("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!"POST".equals(req.method) || !type.startsWith("multipart/form-data") || b < 0) {
            return StubBackend.ok(StubBackend.Json.obj("success", false));
        }
        // ISO-8859-1 keeps one char per byte, so the zips come back unchanged
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(b + "boundary=".length()).replace("\"", "");
        Map<String, String> fields = new LinkedHashMap<>();
        List<Map<String, Object>> lines = new ArrayList<>();
        int zips = 0;
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.endsWith("\r\n")) {
                continue;   // the preamble and the closing "--"
            }
            String head = part.substring(0, end);
            byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (filename == null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
                continue;
            }
            zips++;
            if (!unzip(filename, content, lines)) {
                return StubBackend.ok(StubBackend.Json.obj("success", false));
            }
        }
        if (zips == 0) {
            return StubBackend.ok(StubBackend.Json.obj("success", false));
        }
        synchronized (LINES) {
            for (Map<String, Object> line : lines) {
                line.put("project", fields.get("project"));
                LINES.add(line);
            }
            uploads++;
        }
        return StubBackend.ok(StubBackend.Json.obj("success", true));
    }

    /** Adds each line of each entry of the zip; false when it is no zip or holds no entry. */
    static boolean unzip(String zipName, byte[] zip, List<Map<String, Object>> lines) {
        int entries = 0;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                entries++;
                String text = new String(StubBackend.readAll(in), StandardCharsets.UTF_8);
                for (String line : text.split("\r?\n")) {
                    if (!line.isEmpty()) {
                        lines.add(StubBackend.Json.map("zip", zipName, "file", e.getName(), "line", line));
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return entries > 0;
    }

    static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static StubBackend.Resp logs(StubBackend.Req req) {
        String file = req.param("file");
        String has = req.param("has");
        List<Object> out = new ArrayList<>();
        synchronized (LINES) {
            for (Map<String, Object> line : LINES) {
                if ((file == null || file.equals(line.get("file")))
                        && (has == null || ((String) line.get("line")).contains(has))) {
                    out.add(line);
                }
            }
            return StubBackend.ok(StubBackend.Json.obj("uploads", uploads, "lines", out));
        }
    }
}
