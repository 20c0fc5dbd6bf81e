// Stand-in for the Dropbox API v2 servers (api.dropboxapi.com, content.dropboxapi.com), written from
// this app's calls; not the service. Plugged into the Dropbox SDK as its HttpRequestor.
package server;

import com.dropbox.core.http.HttpRequestor;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Serves files/upload, files/list_folder, files/download and auth/token/revoke over the files under
 * a local folder (paths kept in lower case, as Dropbox compares them). A revoked token is refused
 * from then on.
 */
public class DropboxServer extends HttpRequestor {

  private static final String NOT_FOUND = "{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}";
  private final File root;
  private final Set<String> revoked = new HashSet<>();

  public DropboxServer(File root) {
    this.root = root;
  }

  @Override
  public Response doGet(String url, Iterable<Header> headers) {
    return reply(404, new byte[0], null);
  }

  @Override
  public Uploader startPut(String url, Iterable<Header> headers) {
    return startPost(url, headers);
  }

  @Override
  public Uploader startPost(final String url, final Iterable<Header> headers) {
    final ByteArrayOutputStream body = new ByteArrayOutputStream();
    return new Uploader() {
      @Override
      public OutputStream getBody() {
        return body;
      }

      @Override
      public void close() {
      }

      @Override
      public void abort() {
      }

      @Override
      public Response finish() throws IOException {
        return serve(url.substring(url.indexOf("/2/") + 3), headers, body.toByteArray());
      }
    };
  }

  private synchronized Response serve(String route, Iterable<Header> headers, byte[] body)
      throws IOException {
    Map<String, String> h = new HashMap<>();
    for (Header header : headers) h.put(header.getKey(), header.getValue());
    String token = String.valueOf(h.get("Authorization")).replace("Bearer ", "");
    if (revoked.contains(token)) {
      return error(401, "invalid_access_token/", "{\".tag\":\"invalid_access_token\"}");
    }
    if (route.equals("auth/token/revoke")) {
      revoked.add(token);
      return reply(200, "null".getBytes(StandardCharsets.UTF_8), null);
    }
    String arg = h.containsKey("Dropbox-API-Arg") ? h.get("Dropbox-API-Arg")
        : new String(body, StandardCharsets.UTF_8);
    JsonObject request = JsonParser.parseString(arg).getAsJsonObject();
    File file = new File(root, request.get("path").getAsString().toLowerCase(Locale.ROOT));
    switch (route) {
      case "files/upload":
        // Overwrites an existing file and ignores mode and autorename, whereas Dropbox's default
        // add mode answers an existing file with different content with a path/conflict error.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        return json(metadata(file));
      case "files/list_folder":
        File[] children = file.listFiles();
        // A path that names a file also gets not_found here, where Dropbox answers
        // path/not_folder.
        if (children == null) return error(409, "path/not_found/", NOT_FOUND);
        Arrays.sort(children);
        JsonArray entries = new JsonArray();
        for (File child : children) entries.add(metadata(child));
        JsonObject result = new JsonObject();
        result.add("entries", entries);
        // The cursor is only the path and has_more is always false; Dropbox gives an opaque cursor
        // and may page results through list_folder/continue, which this server answers with 404.
        result.addProperty("cursor", request.get("path").getAsString());
        result.addProperty("has_more", false);
        return json(result);
      case "files/download":
        // Only the current revision can be fetched; Dropbox also serves a file's earlier revs.
        if (!file.isFile() || request.has("rev") && !request.get("rev").getAsString().equals(rev(file))) {
          return error(409, "path/not_found/", NOT_FOUND);
        }
        return reply(200, Files.readAllBytes(file.toPath()), metadata(file).toString());
      default:
        return reply(404, new byte[0], null);
    }
  }

  private JsonObject metadata(File file) {
    String path = "/" + root.toPath().relativize(file.toPath()).toString();
    JsonObject meta = new JsonObject();
    meta.addProperty(".tag", file.isDirectory() ? "folder" : "file");
    meta.addProperty("name", file.getName());
    meta.addProperty("id", "id:" + Integer.toHexString(path.hashCode()));
    meta.addProperty("path_lower", path);
    meta.addProperty("path_display", path);
    if (file.isFile()) {
      SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
      utc.setTimeZone(TimeZone.getTimeZone("UTC"));
      meta.addProperty("client_modified", utc.format(file.lastModified()));
      meta.addProperty("server_modified", utc.format(file.lastModified()));
      meta.addProperty("rev", rev(file));
      meta.addProperty("size", file.length());
    }
    return meta;
  }

  private static String rev(File file) {
    return String.format("%015x", file.lastModified());
  }

  private static Response json(JsonObject body) {
    return reply(200, body.toString().getBytes(StandardCharsets.UTF_8), null);
  }

  private static Response error(int status, String summary, String error) {
    String body = "{\"error_summary\":\"" + summary + "\",\"error\":" + error + "}";
    return reply(status, body.getBytes(StandardCharsets.UTF_8), null);
  }

  // A download's metadata travels in the Dropbox-API-Result header, its bytes in the body.
  private static Response reply(int status, byte[] body, String apiResult) {
    Map<String, List<String>> headers = new HashMap<>();
    headers.put("Content-Type", Collections.singletonList(apiResult == null
        ? "application/json" : "application/octet-stream"));
    if (apiResult != null) headers.put("dropbox-api-result", Collections.singletonList(apiResult));
    return new Response(status, new ByteArrayInputStream(body), headers);
  }
}
