// Stand-in for the Google Drive v3 server (www.googleapis.com/drive/v3 and /upload/drive/v3),
// written from this app's calls; not the service. Plugged into the Drive client as its HttpTransport.
package server;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Serves files.list (a q of "field = 'value'", "trashed=false" and "'id' in parents" clauses joined
 * by "and"), files.create (metadata only, or a resumable media upload), files.update (resumable
 * media), files.get and files.get with alt=media (honouring Range). Each file is kept in a local
 * folder as its content, named by its id, and its metadata, id.json.
 */
public class DriveServer extends HttpTransport {

  private static final Pattern IN_PARENTS = Pattern.compile("'([^']*)'\\s+in\\s+parents");
  private static final Pattern EQUALS = Pattern.compile("(\\w+)\\s*=\\s*'?([^']*)'?");
  private final File root;
  private final Map<String, Upload> uploads = new HashMap<>();

  private static class Upload {
    String id;
    JsonObject metadata;
    ByteArrayOutputStream content = new ByteArrayOutputStream();
  }

  public DriveServer(File root) {
    this.root = root;
    root.mkdirs();
  }

  @Override
  public boolean supportsMethod(String method) {
    return true;
  }

  @Override
  protected LowLevelHttpRequest buildRequest(final String method, final String url) {
    final Map<String, String> headers = new HashMap<>();
    return new LowLevelHttpRequest() {
      @Override
      public void addHeader(String name, String value) {
        headers.put(name.toLowerCase(Locale.ROOT), value);
      }

      @Override
      public LowLevelHttpResponse execute() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (getStreamingContent() != null) getStreamingContent().writeTo(body);
        InputStream in = new ByteArrayInputStream(body.toByteArray());
        if ("gzip".equals(getContentEncoding())) in = new GZIPInputStream(in);
        return serve(method, new GenericUrl(url), headers, in.readAllBytes());
      }
    };
  }

  private synchronized LowLevelHttpResponse serve(String method, GenericUrl url,
      Map<String, String> headers, byte[] body) throws IOException {
    List<String> path = url.getPathParts();
    String id = path.get(path.size() - 1).equals("files") ? null : path.get(path.size() - 1);
    if (id != null && !new File(root, id + ".json").isFile()) {
      return error(404, "File not found: " + id + ".");
    }
    String uploadId = (String) url.getFirst("upload_id");
    if (uploadId != null) {
      Upload upload = uploads.get(uploadId);
      upload.content.write(body);
      // "bytes first-last/total": the upload ends with the chunk that reaches the total.
      if (!headers.get("content-range").endsWith("/" + upload.content.size())) {
        return new Response(308, null, new byte[0], "Range", "bytes=0-" + (upload.content.size() - 1));
      }
      uploads.remove(uploadId);
      return json(save(upload.id, upload.metadata, upload.content.toByteArray()));
    }
    if ("resumable".equals(url.getFirst("uploadType"))) {
      Upload upload = new Upload();
      upload.id = id;
      upload.metadata = object(body);
      if (!upload.metadata.has("mimeType") && headers.containsKey("x-upload-content-type")) {
        upload.metadata.addProperty("mimeType", headers.get("x-upload-content-type"));
      }
      String newId = UUID.randomUUID().toString().replace("-", "");
      uploads.put(newId, upload);
      return new Response(200, null, new byte[0], "Location", url.build() + "&upload_id=" + newId);
    }
    if (method.equals("POST") && id == null) {
      return json(save(null, object(body), new byte[0]));
    }
    if (method.equals("GET") && id == null) {
      // All matching files come back in one list with no nextPageToken, and pageSize is not read,
      // whereas Drive returns one page at a time, 100 files by default.
      JsonArray files = new JsonArray();
      File[] all = root.listFiles((dir, name) -> name.endsWith(".json"));
      Arrays.sort(all);
      for (File f : all) {
        JsonObject file = read(f.getName().replace(".json", ""));
        Boolean match = matches(file, (String) url.getFirst("q"));
        // A clause this server cannot parse, such as one using contains, or, not or !=, gets 400
        // here, although Drive accepts it.
        if (match == null) return error(400, "Invalid Value");
        if (match) files.add(file);
      }
      JsonObject list = new JsonObject();
      list.addProperty("kind", "drive#fileList");
      list.add("files", files);
      return json(list);
    }
    if (method.equals("GET") && "media".equals(url.getFirst("alt"))) {
      byte[] data = Files.readAllBytes(new File(root, id).toPath());
      String range = headers.get("range");
      if (range == null) return new Response(200, "application/octet-stream", data);
      String[] ends = range.replace("bytes=", "").split("-");
      int first = Integer.parseInt(ends[0]);
      int last = Math.min(ends.length > 1 ? Integer.parseInt(ends[1]) : data.length - 1, data.length - 1);
      return new Response(206, "application/octet-stream", Arrays.copyOfRange(data, first, last + 1),
          "Content-Range", "bytes " + first + "-" + last + "/" + data.length);
    }
    // Gives back every stored property and ignores fields, while Drive v3 returns only kind, id,
    // name and mimeType unless fields asks for more.
    if (method.equals("GET")) return json(read(id));
    // Anything else, such as DELETE or a PATCH of metadata alone, gets 404 here, although Drive
    // serves both.
    return error(404, "Not Found");
  }

  // True or false, or null for a clause this server does not know.
  private static Boolean matches(JsonObject file, String q) {
    if (q == null) return true;
    for (String clause : q.trim().split("(?i)\\s+and\\s+")) {
      Matcher parent = IN_PARENTS.matcher(clause.trim());
      Matcher equals = EQUALS.matcher(clause.trim());
      if (parent.matches()) {
        if (!file.has("parents") || !file.getAsJsonArray("parents").contains(new JsonPrimitive(parent.group(1)))) {
          return false;
        }
      } else if (equals.matches()) {
        if (!file.has(equals.group(1)) || !file.get(equals.group(1)).getAsString().equals(equals.group(2))) {
          return false;
        }
      } else {
        return null;
      }
    }
    return true;
  }

  private JsonObject save(String id, JsonObject changes, byte[] content) throws IOException {
    JsonObject file = id == null ? new JsonObject() : read(id);
    // A file created without parents keeps none here, so no "in parents" clause matches it,
    // whereas Drive puts it in the user's root folder.
    if (id == null) {
      id = UUID.randomUUID().toString().replace("-", "");
      file.addProperty("kind", "drive#file");
      file.addProperty("id", id);
      file.addProperty("mimeType", "application/octet-stream");
      file.addProperty("trashed", false);
    }
    for (Map.Entry<String, JsonElement> change : changes.entrySet()) file.add(change.getKey(), change.getValue());
    Files.write(new File(root, id).toPath(), content);
    Files.write(new File(root, id + ".json").toPath(), file.toString().getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private JsonObject read(String id) throws IOException {
    return object(Files.readAllBytes(new File(root, id + ".json").toPath()));
  }

  private static JsonObject object(byte[] json) {
    return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
  }

  private static LowLevelHttpResponse json(JsonObject body) {
    return new Response(200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static LowLevelHttpResponse error(int code, String message) {
    return new Response(code, "application/json; charset=UTF-8", ("{\"error\":{\"code\":" + code
        + ",\"message\":\"" + message + "\"}}").getBytes(StandardCharsets.UTF_8));
  }

  private static class Response extends LowLevelHttpResponse {
    private final int code;
    private final String type;
    private final byte[] body;
    private final String[] headers;

    Response(int code, String type, byte[] body, String... headers) {
      this.code = code;
      this.type = type;
      this.body = body;
      this.headers = headers;
    }

    @Override public InputStream getContent() { return new ByteArrayInputStream(body); }
    @Override public String getContentEncoding() { return null; }
    @Override public long getContentLength() { return body.length; }
    @Override public String getContentType() { return type; }
    @Override public String getStatusLine() { return "HTTP/1.1 " + code; }
    @Override public int getStatusCode() { return code; }
    @Override public String getReasonPhrase() { return null; }
    @Override public int getHeaderCount() { return headers.length / 2; }
    @Override public String getHeaderName(int i) { return headers[2 * i]; }
    @Override public String getHeaderValue(int i) { return headers[2 * i + 1]; }
  }
}
