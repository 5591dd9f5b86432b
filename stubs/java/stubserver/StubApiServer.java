/*
 * Stand-in for the app's REST API server (which can't be had), written for this project.
 * A small HTTP server on 127.0.0.1 that answers the REST API the app calls
 * from a JSON data file: users, pins, groups, assets and tags. Every answer is computed from that file.
 * authorization.json takes HTTP Basic; every other endpoint must carry an HMAC signature as
 * com.belvalix.auth.HmacAuth makes it, checked against the raw path and query received.
 *
 * Run: java stubserver.StubApiServer PORT DATA_FILE   (tests: StubApiServer.start(0, file))
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StubApiServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern AUTH_HEADER =
            Pattern.compile("APIAuth ([^:]+):([^&]*)&NONCE:([^&]*)&(\\S+)");
    private static final Pattern ASSET_PATH = Pattern.compile("/assets/(\\d+)\\.json");
    private static final Pattern TAG_PATH = Pattern.compile("/tags/(\\d+)/location_summary\\.json");

    /** A reply: HTTP status and JSON body. */
    private record Reply(int status, JsonNode body) {}

    private final JsonNode data;
    private final HttpServer server;
    private final ExecutorService executor;

    private StubApiServer(int port, File dataFile) throws IOException {
        data = JSON.readTree(dataFile);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) serving the given data file. */
    public static StubApiServer start(int port, File dataFile) throws IOException {
        StubApiServer s = new StubApiServer(port, dataFile);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubApiServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stub API server listening on http://127.0.0.1:" + s.getPort() + "/ (data " + args[1] + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (RuntimeException e) {
            reply = error(500, e.toString());
        }
        byte[] body = JSON.writeValueAsBytes(reply.body());
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(reply.status(), body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        if (!"GET".equals(ex.getRequestMethod())) {
            return error(404, "not found");
        } else if (path.equals("/authorization.json")) {
            return authorization(ex.getRequestHeaders().getFirst("Authorization"));
        }
        String rejected = checkSignature(ex);
        if (rejected != null) {
            System.err.println("StubApiServer: 401 for " + ex.getRequestURI().getRawPath() + ": " + rejected);
            return error(401, "unauthorized");
        }
        List<String[]> query = parseQuery(ex.getRequestURI().getRawQuery());
        Matcher m;
        if (path.equals("/map_pins.json")) {
            return mapPins(intParam(query, "page", 1), intParam(query, "per_page", 500));
        } else if (path.equals("/labels.json")) {
            return labels();
        } else if (path.equals("/labels/asset_relations.json")) {
            return assetRelations(query);
        } else if ((m = ASSET_PATH.matcher(path)).matches()) {
            return asset(m.group(1));
        } else if ((m = TAG_PATH.matcher(path)).matches()) {
            return locationSummary(m.group(1));
        }
        return error(404, "not found");
    }

    private Reply authorization(String header) {
        String decoded = ""; // "email:password"; stays "" (matching no user) without good Basic credentials
        if (header != null && header.startsWith("Basic ")) {
            try {
                decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException notBase64) {
                decoded = "";
            }
        }
        for (JsonNode u : data.path("users")) {
            if (decoded.equals(u.path("email").asText() + ":" + u.path("password").asText())) {
                ObjectNode user = copy(u, "id", "email", "first_name", "last_name");
                user.set("access_token", copy(u, "api_key", "user_key"));
                return new Reply(200, JSON.createObjectNode().set("user", user));
            }
        }
        return error(401, "unauthorized");
    }

    /** Returns null when the request is correctly signed, else the reason it is not. */
    private String checkSignature(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = header == null ? null : AUTH_HEADER.matcher(header.trim());
        if (m == null || !m.matches()) {
            return "missing or malformed Authorization header";
        }
        JsonNode user = find("users", "api_key", m.group(1));
        if (user == null) {
            return "unknown api_key";
        }
        String userKey = user.path("user_key").asText();
        String rawQuery = ex.getRequestURI().getRawQuery(); // path and query as received, not decoded
        String uri = ex.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery);
        String canonical = "application/json," + ex.getRequestHeaders().getFirst("Content-MD5") + "," + uri + ","
                + ex.getRequestHeaders().getFirst("Date") + ",GET";
        if (!sameText(hmac(userKey, canonical), m.group(2))) {
            return "signature mismatch (server signed \"" + canonical + "\")";
        }
        if (!sameText(hmac(userKey, m.group(4)), m.group(3))) {
            return "nonce signature mismatch";
        }
        return null;
    }

    private static String hmac(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean sameText(String a, String b) {
        return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
    }

    private Reply mapPins(int page, int perPage) {
        JsonNode pins = data.path("pins");
        ArrayNode list = JSON.createArrayNode();
        long from = (long) Math.max(0, page - 1) * perPage;
        for (long i = from; i < pins.size() && i < from + perPage; i++) {
            JsonNode p = pins.get((int) i);
            ObjectNode pin = list.addObject().putObject("map_pin").setAll(copy(p, "id", "latitude", "longitude"));
            JsonNode asset = p.has("asset_id") ? find("assets", "id", p.get("asset_id").asText()) : null;
            if (asset != null) {
                pin.set("asset_id", asset.get("id"));
                pin.put("asset_name", asset.path("name").asText());
                pin.put("asset_number", asset.path("number").asText());
            }
            pin.set("tag_id", p.get("tag_id"));
            JsonNode tag = find("tags", "id", p.path("tag_id").asText());
            if (tag != null) {
                pin.put("tag_num", tag.path("tag_num").asText());
            }
            pin.put("pin_image", p.path("pin_image").asText());
        }
        ObjectNode root = JSON.createObjectNode().set("map_pins", list);
        return new Reply(200, root.put("total_records", Integer.toString(pins.size())));
    }

    private Reply labels() {
        ObjectNode root = JSON.createObjectNode();
        ArrayNode list = root.putArray("labels");
        for (JsonNode g : data.path("groups")) {
            list.add(copy(g, "label_id", "name").put("assets_count", Integer.toString(g.path("asset_ids").size())));
        }
        return new Reply(200, root);
    }

    private Reply assetRelations(List<String[]> query) {
        ObjectNode root = JSON.createObjectNode();
        ArrayNode list = root.putArray("labels");
        for (String[] kv : query) {
            JsonNode g = kv[0].equals("label_ids[]") ? find("groups", "label_id", kv[1]) : null;
            if (g != null) {
                list.addObject().set("label", copy(g, "label_id", "asset_ids"));
            }
        }
        return new Reply(200, root);
    }

    private Reply asset(String id) {
        JsonNode a = find("assets", "id", id);
        if (a == null) {
            return error(404, "asset not found");
        }
        ObjectNode asset = copy(a, "id", "name", "number", "description");
        ArrayNode measures = asset.putArray("measures");
        for (JsonNode ms : a.path("measures")) {
            measures.add(copy(ms, "name", "reading"));
        }
        return new Reply(200, JSON.createObjectNode().set("asset", asset));
    }

    private Reply locationSummary(String tagId) {
        JsonNode t = find("tags", "id", tagId);
        if (t == null) {
            return error(404, "tag not found");
        }
        return new Reply(200, JSON.createObjectNode().set("location", copy(t, "last_seen_location", "last_seen_time")));
    }

    /** A new object with the named fields of row (those it has), in that order. */
    private static ObjectNode copy(JsonNode row, String... fields) {
        ObjectNode out = JSON.createObjectNode();
        for (String f : fields) {
            if (row.has(f)) {
                out.set(f, row.get(f));
            }
        }
        return out;
    }

    /** The first row of the table whose field, as text, equals value; null if none. */
    private JsonNode find(String table, String field, String value) {
        for (JsonNode row : data.path(table)) {
            if (row.path(field).asText().equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** Decoded key/value pairs of a raw query, in order (keys may repeat, e.g. label_ids[]). */
    private static List<String[]> parseQuery(String rawQuery) {
        List<String[]> pairs = new ArrayList<>();
        for (String part : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            pairs.add(new String[] {URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8)});
        }
        return pairs;
    }

    private static int intParam(List<String[]> query, String name, int dflt) {
        for (String[] kv : query) {
            if (kv[0].equals(name) && kv[1].matches("\\d{1,9}")) {
                return Integer.parseInt(kv[1]);
            }
        }
        return dflt;
    }

    private static Reply error(int status, String message) {
        return new Reply(status, JSON.createObjectNode().put("error", message));
    }
}
