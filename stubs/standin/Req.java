// Stand-in for the app's server: one parsed request (form body, query string or multipart), as
// util/HttpUtil sends it.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Req {

	/** Text fields: form pairs, query pairs and multipart text parts. */
	public final Map<String, String> params = new HashMap<String, String>();
	/** Multipart file parts by field name. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The file name each multipart file part was sent with. */
	public final Map<String, String> fileNames = new HashMap<String, String>();

	Req(String contentType, String rawQuery, byte[] body) {
		if (rawQuery != null) {
			form(rawQuery.getBytes(StandardCharsets.ISO_8859_1));
		}
		String boundary = boundary(contentType);
		if (boundary != null) {
			multipart(body, boundary);
		} else if (body.length > 0) {
			form(body);
		}
	}

	public String p(String name) {
		return params.get(name);
	}

	public int i(String name, int def) {
		String v = params.get(name);
		if (v == null) {
			return def;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * HttpUtil joins k=v with '&' and does not encode the values; some callers encode them first.
	 * Each part is percent-decoded once as UTF-8 ('+' is a space); raw UTF-8 bytes and a '%' not
	 * followed by two hex digits are kept as they are.
	 */
	private void form(byte[] body) {
		int start = 0;
		for (int i = 0; i <= body.length; i++) {
			if (i == body.length || body[i] == '&') {
				if (i > start) {
					int eq = start;
					while (eq < i && body[eq] != '=') {
						eq++;
					}
					String key = decode(body, start, eq);
					String value = eq < i ? decode(body, eq + 1, i) : "";
					params.put(key, value);
				}
				start = i + 1;
			}
		}
	}

	private static String decode(byte[] b, int from, int to) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = from; i < to; i++) {
			byte c = b[i];
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && hex(b, i + 1, to) >= 0 && hex(b, i + 2, to) >= 0) {
				out.write(hex(b, i + 1, to) * 16 + hex(b, i + 2, to));
				i += 2;
			} else {
				out.write(c);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte[] b, int i, int to) {
		if (i >= to) {
			return -1;
		}
		return Character.digit(b[i], 16);
	}

	private static String boundary(String contentType) {
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
			return null;
		}
		for (String part : contentType.split(";")) {
			String p = part.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				String b = p.substring(9);
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	/** Splits the body on "--boundary"; each part is headers, a blank line, then its bytes. */
	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int partStart = pos + delim.length;
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
				break; // closing delimiter
			}
			partStart = skipLine(body, partStart);
			int next = indexOf(body, delim, partStart);
			if (next < 0) {
				break;
			}
			int partEnd = next;
			// the CRLF before the delimiter belongs to it
			if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
				partEnd -= 2;
			} else if (partEnd >= 1 && body[partEnd - 1] == '\n') {
				partEnd -= 1;
			}
			part(body, partStart, partEnd);
			pos = next;
		}
	}

	private void part(byte[] body, int from, int to) {
		String name = null;
		String fileName = null;
		int i = from;
		while (i < to) {
			int eol = i;
			while (eol < to && body[eol] != '\n') {
				eol++;
			}
			String line = new String(body, i, eol - i, StandardCharsets.UTF_8).trim();
			i = eol + 1;
			if (line.length() == 0) {
				break;
			}
			if (line.toLowerCase().startsWith("content-disposition")) {
				name = attr(line, "name");
				fileName = attr(line, "filename");
			}
		}
		if (name == null) {
			return;
		}
		int len = Math.max(0, to - i);
		byte[] data = new byte[len];
		System.arraycopy(body, Math.min(i, to), data, 0, len);
		if (fileName != null) {
			files.put(name, data);
			fileNames.put(name, fileName);
		} else {
			params.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	private static String attr(String line, String key) {
		for (String part : line.split(";")) {
			String p = part.trim();
			if (p.toLowerCase().startsWith(key + "=")) {
				String v = p.substring(key.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int skipLine(byte[] b, int i) {
		while (i < b.length && b[i] != '\n') {
			i++;
		}
		return i + 1;
	}

	private static int indexOf(byte[] b, byte[] d, int from) {
		outer:
		for (int i = from; i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++) {
				if (b[i + j] != d[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
