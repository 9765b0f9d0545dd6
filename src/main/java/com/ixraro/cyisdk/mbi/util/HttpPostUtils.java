/*
 * Builds a multipart/form-data body by hand over an HttpURLConnection. Each text field becomes one
 * part, then each file is streamed into its own part, and a closing boundary ends the body. The
 * answer is read into memory only after the status has been checked, and any exception along the
 * way is logged and turns into the empty result.
 */
package com.ixraro.cyisdk.mbi.util;

import com.ixraro.cyisdk.mbi.log.MBILog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 上传文件
 */
public class HttpPostUtils {

	private static MBILog log = MBILog.getInstance();
	/**
	 * Each part opens with --BOUNDARY, and after the last part the body closes with --BOUNDARY--,
	 * so this text must not appear inside any field or file.
	 */
	private static final String BOUNDARY = "----MBIFormBoundary7d4a6d158c9";

	/**
	 * Sends the form fields and the files (each under its map key, with its file name) in one
	 * multipart/form-data POST. Returns the answer's body on HTTP 200, "not200" on any other
	 * status, and "" when the request fails.
	 */
	public static String httpPostFile(String url, Map<String, String> params, Map<String, File> files) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The connection gets ten seconds to connect and thirty for each read, so a dead
			// server ends in the catch and returns "".
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> param : params.entrySet()) {
				// For params {"a":"1"} this writes --BOUNDARY, CRLF, Content-Disposition:
				// form-data; name="a", a blank line, 1 and CRLF.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
						+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
			}
			byte[] buffer = new byte[8192];
			for (Map.Entry<String, File> file : files.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
						+ "\"; filename=\"" + file.getValue().getName()
						+ "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file.getValue());
				try {
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "not200";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			log.e(e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
