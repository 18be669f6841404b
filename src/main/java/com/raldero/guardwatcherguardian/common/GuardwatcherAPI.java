package com.raldero.guardwatcherguardian.common;

import android.os.Bundle;

import com.raldero.guardwatcherguardian.protocol.ServiceResponse;
import com.raldero.guardwatcherguardian.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's one HTTP client. A request is a Bundle:
 * <ul>
 * <li>service_type, service_connection: the URL is base + service_type + "/" + service_connection + "/";</li>
 * <li>method: GET or POST, in any case (POST when absent);</li>
 * <li>setReadTimeout: "yes" sets a read timeout of READ_TIMEOUT ms, so that a silent server ends
 * the request with a SocketTimeoutException;</li>
 * <li>userfile: path of a local file, sent as the file part of a multipart/form-data POST;</li>
 * <li>every other non-null entry: a form field (GET: in the query string; POST: the
 * application/x-www-form-urlencoded body, or a part of the multipart body).</li>
 * </ul>
 * The base is the system property guardwatcher.server (default DEFAULT_SERVER). The answer's body
 * text goes into ServiceResponse.setResult and the HTTP status into setResponseCode.
 */
public class GuardwatcherAPI {

	public static final String TAG = "GuardwatcherAPI";

	public static final String SERVER_PROPERTY = "guardwatcher.server";
	public static final String DEFAULT_SERVER = "https://api.service.example:8100/api/";

	public static final int CONNECT_TIMEOUT = 15000;
	public static final int READ_TIMEOUT = 30000;

	private static final String CHARSET = "UTF-8";
	private static final String KEY_SERVICE_TYPE = "service_type";
	private static final String KEY_SERVICE_CONNECTION = "service_connection";
	private static final String KEY_METHOD = "method";
	private static final String KEY_READ_TIMEOUT = "setReadTimeout";
	private static final String KEY_USERFILE = "userfile";

	/**
	 * The server base address, ending with '/'.
	 */
	public static String getServerBase() {
		String base = System.getProperty(SERVER_PROPERTY);
		if (base == null || base.length() == 0)
			base = DEFAULT_SERVER;
		if (!base.endsWith("/"))
			base = base + "/";
		return base;
	}

	public static ServiceResponse openUrl(Bundle params) throws MalformedURLException, IOException {
		ServiceResponse response = new ServiceResponse();

		String url = getServerBase() + params.getString(KEY_SERVICE_TYPE) + "/"
				+ params.getString(KEY_SERVICE_CONNECTION) + "/";
		String method = params.getString(KEY_METHOD);
		boolean isGet = method != null && method.equalsIgnoreCase("GET");
		String userfile = params.getString(KEY_USERFILE);
		boolean readTimeout = "yes".equalsIgnoreCase(params.getString(KEY_READ_TIMEOUT));

		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String key : params.keySet()) {
			if (key.equals(KEY_SERVICE_TYPE) || key.equals(KEY_SERVICE_CONNECTION)
					|| key.equals(KEY_METHOD) || key.equals(KEY_READ_TIMEOUT)
					|| key.equals(KEY_USERFILE))
				continue;
			Object value = params.get(key);
			if (value instanceof String || value instanceof Boolean || value instanceof Number)
				fields.put(key, String.valueOf(value));
		}

		boolean multipart = userfile != null && userfile.length() > 0;
		if (isGet && !multipart) {
			String query = encodeForm(fields);
			if (query.length() > 0)
				url = url + "?" + query;
		}

		Log.d(TAG, (isGet && !multipart ? "GET " : "POST ") + url);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			if (readTimeout)
				conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoInput(true);

			if (multipart) {
				String boundary = "----GuardWatcherBoundary" + System.currentTimeMillis();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				writeMultipart(out, boundary, fields, userfile);
				out.close();
			} else if (isGet) {
				conn.setRequestMethod("GET");
			} else {
				byte[] body = encodeForm(fields).getBytes(CHARSET);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + CHARSET);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}

			int code = conn.getResponseCode();
			response.setResponseCode(code);
			InputStream in = (code >= 400) ? conn.getErrorStream() : conn.getInputStream();
			response.setResult(in == null ? "" : readAll(in));
		} finally {
			conn.disconnect();
		}
		Log.d(TAG, "response " + response.getResponseCode() + " : " + response.getResult());
		return response;
	}

	private static String encodeForm(Map<String, String> fields) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : fields.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(entry.getKey(), CHARSET));
			sb.append('=');
			sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
		}
		return sb.toString();
	}

	private static void writeMultipart(OutputStream os, String boundary, Map<String, String> fields,
			String path) throws IOException {
		DataOutputStream out = new DataOutputStream(os);
		for (Map.Entry<String, String> entry : fields.entrySet()) {
			out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
			out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n")
					.getBytes(CHARSET));
			out.write(("Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
			out.write(entry.getValue().getBytes(CHARSET));
			out.write("\r\n".getBytes(CHARSET));
		}
		File file = new File(path);
		out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
		out.write(("Content-Disposition: form-data; name=\"" + KEY_USERFILE + "\"; filename=\""
				+ file.getName() + "\"\r\n").getBytes(CHARSET));
		out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes(CHARSET));
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		} finally {
			in.close();
		}
		out.write("\r\n".getBytes(CHARSET));
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		out.flush();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				bos.write(buf, 0, n);
		} finally {
			in.close();
		}
		return bos.toString(CHARSET);
	}
}
