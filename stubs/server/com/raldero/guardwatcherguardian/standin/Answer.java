/*
 * Part of the stand-in for the service's HTTP server (StandInServer): an answer, as XML with one
 * root element holding code (success or fail), detail, message, named fields and a list of items;
 * or a file (bytes with a content type and name).
 */
package com.raldero.guardwatcherguardian.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Answer {
	public final Map<String, String> fields = new LinkedHashMap<String, String>();
	public final List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	public int status = 200;
	public byte[] file;
	public String contentType;
	public String fileName;

	public static Answer success() {
		return new Answer().put("code", "success");
	}

	public static Answer fail(String detail, String message) {
		return new Answer().put("code", "fail").put("detail", detail).put("message", message);
	}

	public static Answer file(byte[] data, String contentType, String fileName) {
		Answer answer = new Answer();
		answer.file = data;
		answer.contentType = contentType;
		answer.fileName = fileName;
		return answer;
	}

	public Answer put(String name, Object value) {
		fields.put(name, value == null ? "" : String.valueOf(value));
		return this;
	}

	public Answer item(Map<String, String> item) {
		items.add(item);
		return this;
	}

	public byte[] body() {
		if (file != null)
			return file;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>");
		for (Map.Entry<String, String> e : fields.entrySet())
			element(sb, e.getKey(), e.getValue());
		if (!items.isEmpty()) {
			sb.append("<list>");
			for (Map<String, String> item : items) {
				sb.append("<item>");
				for (Map.Entry<String, String> e : item.entrySet())
					element(sb, e.getKey(), e.getValue());
				sb.append("</item>");
			}
			sb.append("</list>");
		}
		return sb.append("</response>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void element(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>');
		for (char c : (value == null ? "" : value).toCharArray()) {
			if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '&')
				sb.append("&amp;");
			else
				sb.append(c);
		}
		sb.append("</").append(name).append('>');
	}
}
