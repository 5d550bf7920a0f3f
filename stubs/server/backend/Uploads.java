// Stand-in backend: image uploads (multipart/form-data). Files are stored in memory and served back
// under upload_images/; service/upload/simple answers the stored file's URL as a JSON string, which
// the order form sends on as it is; service/upload/multy1 answers the URLs in the usual reply.
package backend;

import com.sun.net.httpserver.HttpExchange;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class Uploads {
  private Uploads() {}

  /** One part of a multipart body. */
  static final class Part {
    String name;
    String filename;
    byte[] body;
  }

  /** The raw replies of the two upload calls; false when the path is not an upload. */
  static boolean serve(Backend b, String path, String contentType, byte[] raw, HttpExchange ex) throws Exception {
    boolean simple = path.equals("service/upload/simple");
    if (!simple && !path.equals("service/upload/multy1")) return false;
    List<Part> parts = parse(contentType, raw);
    JSONArray urls = new JSONArray();
    String uploader = "";
    for (Part p : parts) if (p.filename == null && p.name.equals("uploader")) uploader = new String(p.body, StandardCharsets.UTF_8);
    for (Part p : parts) {
      if (p.filename == null || p.body.length == 0) continue;
      String stored = "upload_images/" + (uploader.isEmpty() ? "anon" : uploader) + "/" + b.data.newId() + ".jpg";
      b.files.put(stored, p.body);
      urls.put(Backend.BASE + stored);
    }
    String reply;
    if (simple) {
      if (urls.length() == 0) {
        reply = new JSONObject().put("errorCode", 1).put("errorMessage", "没有文件").toString();
      } else {
        reply = "\"" + urls.getString(0) + "\"";
      }
    } else {
      JSONObject r = new JSONObject().put("errorCode", urls.length() == 0 ? 1 : 0);
      r.put("errorMessage", urls.length() == 0 ? "没有文件" : "");
      r.put("result", urls);
      reply = r.toString();
    }
    Backend.send(ex, "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    return true;
  }

  /** Splits a multipart/form-data body by the boundary its Content-Type names. */
  static List<Part> parse(String contentType, byte[] raw) {
    List<Part> out = new ArrayList<>();
    int bi = contentType.indexOf("boundary=");
    if (bi < 0) return out;
    byte[] delim = ("--" + contentType.substring(bi + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
    int pos = indexOf(raw, delim, 0);
    while (pos >= 0) {
      int start = pos + delim.length;
      if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break; // the closing boundary
      start += 2; // CRLF after the boundary
      int next = indexOf(raw, delim, start);
      if (next < 0) break;
      int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      if (headEnd < 0 || headEnd > next) break;
      String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
      Part p = new Part();
      p.name = attr(head, "name");
      p.filename = attr(head, "filename");
      int bodyEnd = next - 2; // CRLF before the next boundary
      p.body = java.util.Arrays.copyOfRange(raw, headEnd + 4, Math.max(headEnd + 4, bodyEnd));
      out.add(p);
      pos = next;
    }
    return out;
  }

  private static String attr(String head, String key) {
    int i = head.indexOf("; " + key + "=\"");
    if (i < 0) return null;
    int s = i + key.length() + 4;
    return head.substring(s, head.indexOf('"', s));
  }

  private static int indexOf(byte[] hay, byte[] needle, int from) {
    outer:
    for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
      for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
      return i;
    }
    return -1;
  }
}
