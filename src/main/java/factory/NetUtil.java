package factory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Writes a multipart/form-data body part by part to an upload connection's stream. The callers
 * send the header "multipart/form-data; boundary=--my_boundary--", so every part starts with
 * "--" + BOUNDARY and paramsEnd closes the body with "--" + BOUNDARY + "--".
 */
public class NetUtil {
	private static final String BOUNDARY = "--my_boundary--";
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";
	private static final String CHARSET = "UTF-8";

	/**
	 * One text part per entry, named by its key.
	 */
	public static void writeStringParams(Map<String, String> textParams, DataOutputStream ds) throws IOException {
		if (textParams == null) {
			return;
		}
		for (Map.Entry<String, String> entry : textParams.entrySet()) {
			writeStringPart(entry.getKey(), entry.getValue(), ds);
		}
	}

	/**
	 * One text part per array element, all under the entry's key, in array order.
	 */
	public static void writeStringArrayParams(Map<String, String[]> arrayParams, DataOutputStream ds) throws IOException {
		if (arrayParams == null) {
			return;
		}
		for (Map.Entry<String, String[]> entry : arrayParams.entrySet()) {
			String[] values = entry.getValue();
			if (values == null) {
				continue;
			}
			for (String value : values) {
				writeStringPart(entry.getKey(), value, ds);
			}
		}
	}

	/**
	 * One file part per entry, named by its key, with the file's own name as filename.
	 */
	public static void writeFileParams(Map<String, File> fileParams, DataOutputStream ds) throws IOException {
		if (fileParams == null) {
			return;
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			writeFilePart(entry.getKey(), entry.getValue(), ds);
		}
	}

	/**
	 * One file part per file, each under the name "file", in list order.
	 */
	public static void writeFileParams2(List<File> files, DataOutputStream ds) throws IOException {
		if (files == null) {
			return;
		}
		for (File file : files) {
			writeFilePart("file", file, ds);
		}
	}

	/**
	 * Closes the body with the final boundary.
	 */
	public static void paramsEnd(DataOutputStream ds) throws IOException {
		ds.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes(CHARSET));
		ds.flush();
	}

	/**
	 * Reads the whole stream as UTF-8 text.
	 */
	public static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		return new String(out.toByteArray(), CHARSET);
	}

	private static void writeStringPart(String name, String value, DataOutputStream ds) throws IOException {
		StringBuilder head = new StringBuilder();
		head.append(PREFIX).append(BOUNDARY).append(LINE_END);
		head.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_END);
		head.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
		head.append(LINE_END);
		ds.write(head.toString().getBytes(CHARSET));
		ds.write((value == null ? "" : value).getBytes(CHARSET));
		ds.write(LINE_END.getBytes(CHARSET));
	}

	private static void writeFilePart(String name, File file, DataOutputStream ds) throws IOException {
		String type = URLConnection.guessContentTypeFromName(file.getName());
		if (type == null) {
			type = "application/octet-stream";
		}
		StringBuilder head = new StringBuilder();
		head.append(PREFIX).append(BOUNDARY).append(LINE_END);
		head.append("Content-Disposition: form-data; name=\"").append(name)
				.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
		head.append("Content-Type: ").append(type).append(LINE_END);
		head.append(LINE_END);
		ds.write(head.toString().getBytes(CHARSET));
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				ds.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		ds.write(LINE_END.getBytes(CHARSET));
	}
}
