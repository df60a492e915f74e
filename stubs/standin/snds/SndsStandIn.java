/*
 * Stand-in for the SNDS service (the social networking data service behind the library's
 * operations), used by the tests. It runs in-process on loopback over HTTPS and answers the
 * requests the operations in com.amazon.social.operations send, working on data held in memory:
 * the user, friends, posts, places, albums, each network's link status and whatever is published.
 */
package standin.snds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SndsStandIn implements Closeable {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String ERROR_TYPE = "com.amazon.identity.socialnetworkdataimportservice#";
    /** The one FQL form the friend reads use; groups: fields, updated after, limit, offset. */
    private static final Pattern FQL = Pattern.compile("SELECT\\s+(.+?)\\s+FROM\\s+user\\s+WHERE\\s+uid\\s+IN\\s*"
            + "\\(\\s*SELECT\\s+uid2\\s+FROM\\s+friend\\s+WHERE\\s+uid1\\s*=\\s*me\\(\\)\\s*\\)"
            + "(?:\\s+AND\\s+profile_update_time\\s*>\\s*(\\d+))?(?:\\s+LIMIT\\s+(\\d+))?(?:\\s+OFFSET\\s+(\\d+))?\\s*",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern PICTURE_FIELD = Pattern.compile("picture(?:\\.width\\((\\d+)\\)\\.height\\((\\d+)\\))?");
    private static final Pattern STREAM_PATH = Pattern.compile("/snds/networks/(\\w+)/stream");
    private static final Pattern CONTEXT_TYPE = Pattern.compile(".*#(Facebook|Twitter|Weibo)FederationContext");
    private static final Map<String, String> FQL_TO_GRAPH = Map.of("uid", "id",
            "current_location", "location", "profile_update_time", "updated_time");
    private static final Map<String, String> NOT_LINKED_CODES = Map.of("facebook", "190",
            "twitter", "89", "weibo", "21327");

    /** The fixed Weibo stream host (127.0.0.1:443) serves the newest open stand-in. */
    private static final ExecutorService FIXED_HOST_POOL = daemonPool("snds-standin-443");
    private static HttpsServer sFixedHost;
    private static volatile SndsStandIn sCurrent;

    private final HttpsServer mServer;
    private final ExecutorService mExecutor = daemonPool("snds-standin");
    private final JSONObject mUser;
    private final List<JSONObject> mFriends = new ArrayList<>(), mPosts = new ArrayList<>();
    private final List<JSONObject> mPlaces = new ArrayList<>(), mAlbums = new ArrayList<>();
    private final Map<String, Boolean> mLinked = new HashMap<>();
    private final Set<String> mFailingReads = new HashSet<>();
    private final List<JSONObject> mRequests = new ArrayList<>();
    private final Map<String, JSONObject> mPublished = new LinkedHashMap<>();
    private final Map<String, byte[]> mMedia = new HashMap<>();
    private long mNextId = 1000;

    /** An error answer: HTTP status and the fields of the SNDS error body. */
    private static final class SndsError extends RuntimeException {
        final int status;
        final String code, networkCode;

        SndsError(int status, String code, String message, String networkCode) {
            super(message);
            this.status = status;
            this.code = code;
            this.networkCode = networkCode;
        }
    }

    private SndsStandIn(JSONObject data) throws Exception {
        mUser = data.getJSONObject("user");
        addAll(mFriends, data.optJSONArray("friends"));
        addAll(mPosts, data.optJSONArray("posts"));
        addAll(mPlaces, data.optJSONArray("places"));
        addAll(mAlbums, data.optJSONArray("albums"));
        mPosts.sort((a, b) -> b.optString("created_time").compareTo(a.optString("created_time")));
        JSONObject links = data.optJSONObject("links");
        for (String network : NOT_LINKED_CODES.keySet()) {
            mLinked.put(network, links != null && links.optBoolean(network));
        }
        SSLContext ssl = sslContext();
        mServer = serve(0, ssl, this::handle, mExecutor);
        synchronized (SndsStandIn.class) {
            if (sFixedHost == null) {
                sFixedHost = serve(443, ssl, exchange -> {
                    SndsStandIn current = sCurrent;
                    if (current != null) {
                        current.handle(exchange);
                    }
                    exchange.close();
                }, FIXED_HOST_POOL);
            }
            sCurrent = this;
        }
    }

    /** Starts a stand-in holding the given data (see src/test/resources/snds/data.json). */
    public static SndsStandIn start(String dataJson) throws Exception {
        return new SndsStandIn(new JSONObject(dataJson));
    }

    /** The URL to store as the library's SNDS endpoint setting. */
    public String endpoint() {
        return "https://snds-service.example:" + mServer.getAddress().getPort() + "/snds/";
    }

    public synchronized void setLinked(String network, boolean linked) {
        mLinked.put(network, linked);
    }

    /** Adds a friend (Graph field names, "updated_time" in seconds), or replaces the one with its id. */
    public synchronized void putFriend(JSONObject friend) {
        int index = mFriends.indexOf(find(mFriends, friend.optString("id")));
        if (index < 0) {
            mFriends.add(friend);
        } else {
            mFriends.set(index, friend);
        }
    }

    public synchronized void removeFriend(String id) {
        mFriends.removeIf(f -> f.optString("id").equals(id));
    }

    /** Makes Graph reads of the given path ("/fql", "me/friends", "search"...) answer HTTP 500. */
    public synchronized void failGraphReads(String path, boolean fail) {
        if (fail) {
            mFailingReads.add(path);
        } else {
            mFailingReads.remove(path);
        }
    }

    /**
     * Every request received, oldest first: {"method","path","query":{decoded parameters},
     * "target","body","port","accessToken"}; body is the JSON object sent, or the bytes in base64
     * when not JSON; port is the local port it came to (443 for the fixed Weibo host).
     */
    public synchronized List<JSONObject> requests() {
        return copies(mRequests);
    }

    /** What was published under this id (Facebook post or action, tweet, weibo), or null. */
    public synchronized JSONObject post(String id) {
        return mPublished.containsKey(id) ? copy(mPublished.get(id)) : null;
    }

    /** The media bytes received with the post of this id, or null. */
    public synchronized byte[] media(String id) {
        return mMedia.get(id);
    }

    @Override
    public void close() {
        synchronized (SndsStandIn.class) {
            if (sCurrent == this) {
                sCurrent = null;
                sFixedHost.stop(0);
                sFixedHost = null;
            }
        }
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("snds.standin.keystore");
        if (path == null) {
            throw new IllegalStateException("system property snds.standin.keystore is not set");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static HttpsServer serve(int port, SSLContext ssl, HttpHandler handler, ExecutorService pool)
            throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", handler);
        server.setExecutor(pool);
        server.start();
        return server;
    }

    private static ExecutorService daemonPool(String name) {
        return Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            JSONObject record = new JSONObject().put("port", exchange.getLocalAddress().getPort())
                    .put("accessToken", String.valueOf(exchange.getRequestHeaders().getFirst("x-amz-access-token")));
            Object answer = answer(exchange.getRequestMethod(), exchange.getRequestURI(),
                    exchange.getRequestHeaders().getFirst("x-amz-target"), body, record);
            out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json");
        } catch (Exception e) {
            SndsError error = e instanceof SndsError ? (SndsError) e : new SndsError(500, "InternalFailure", String.valueOf(e), "");
            status = error.status;
            out = errorBody(error).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static String errorBody(SndsError error) {
        try {
            return new JSONObject().put("__type", ERROR_TYPE + error.code).put("errorcode", error.code)
                    .put("message", error.getMessage()).put("socialNetworkErrorCode", error.networkCode).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized Object answer(String method, URI uri, String target, byte[] body, JSONObject record)
            throws Exception {
        String path = uri.getPath();
        Map<String, String> query = decodeQuery(uri.getRawQuery());
        JSONObject json = parseObject(body);
        mRequests.add(record.put("method", method).put("path", path).put("query", new JSONObject(query))
                .put("target", target == null ? "" : target)
                .put("body", json != null ? json : Base64.getEncoder().encodeToString(body)));
        if ("GET".equals(method) && path.startsWith("/snds/pictures/")) {
            return picture(path.substring("/snds/pictures/".length()), query);
        }
        Matcher stream = STREAM_PATH.matcher(path);
        if ("PUT".equals(method) && stream.matches() && target != null && target.endsWith(".publishSocialNetworkStream")) {
            return stream(stream.group(1), query, body);
        }
        if (!"POST".equals(method) || !"/snds/".equals(path) || json == null || target == null) {
            throw new SndsError(400, "InvalidInputException", "Unsupported request " + method + " " + path, "");
        }
        JSONObject context = json.optJSONObject("context");
        Matcher contextType = CONTEXT_TYPE.matcher(context == null ? "" : context.optString("__type"));
        if (!contextType.matches()) {
            throw new SndsError(400, "InvalidInputException", "Missing or unknown context", "");
        }
        String network = contextType.group(1).toLowerCase(Locale.ROOT);
        if (target.endsWith(".getConnectionStatus")) {
            boolean linked = mLinked.get(network);
            return new JSONObject().put("isConnected", linked).put("optIn", linked);
        }
        requireLinked(network);
        JSONObject snRequest = json.optJSONObject("snRequest");
        if (snRequest != null && target.endsWith(".getSocialNetworkData") && "facebook".equals(network)) {
            return facebookAnswer(graphRead(snRequest));
        } else if (snRequest != null && target.endsWith(".publishSocialNetworkData")) {
            return publish(network, snRequest);
        }
        throw new SndsError(400, "InvalidInputException", "Unknown operation " + target + " or no snRequest", "");
    }

    private void requireLinked(String network) {
        if (!mLinked.get(network)) {
            throw new SndsError(400, "NotConnectedException",
                    "The customer has not linked a " + network + " account", NOT_LINKED_CODES.get(network));
        }
    }

    // ---- Graph reads ----

    private JSONObject graphRead(JSONObject request) throws Exception {
        String path = request.optString("path");
        JSONObject params = request.has("parameters") ? request.getJSONObject("parameters") : new JSONObject();
        if (mFailingReads.contains(path)) {
            throw new SndsError(500, "FacebookFailureException", "Graph read of " + path + " failed", "2");
        }
        String fields = params.optString("fields", "");
        List<JSONObject> rows = new ArrayList<>();
        if ("/fql".equals(path)) {
            return new JSONObject().put("data", fql(params.optString("q")));
        } else if ("me/friends".equals(path)) {
            for (JSONObject friend : mFriends) {
                rows.add(select(friend, fields.isEmpty() ? "name" : fields, true));
            }
        } else if ("me/home".equals(path) || path.endsWith("/posts")) {
            String owner = "me/home".equals(path) ? null : path.substring(0, path.length() - "/posts".length());
            String userId = mUser.getString("id");
            for (JSONObject post : mPosts) {
                String from = post.getJSONObject("from").getString("id");
                if (owner == null ? from.equals(userId) || find(mFriends, from) != null
                        : from.equals("me".equals(owner) ? userId : owner)) {
                    rows.add(fields.isEmpty() ? copy(post) : select(post, fields, false));
                }
            }
        } else if ("search".equals(path)) {
            rows = searchPlaces(params);
        } else if ("me/albums".equals(path)) {
            rows = copies(mAlbums);
        } else {
            throw new SndsError(400, "FacebookFailureException", "(#803) Unknown path " + path, "803");
        }
        int offset = Math.min(params.optInt("offset", 0), rows.size());
        int end = Math.min(rows.size(), offset + params.optInt("limit", 25));
        // Only a data array is returned, without the paging object the Graph API adds to list
        // answers, so a caller finds no next link and must page by offset.
        return new JSONObject().put("data", new JSONArray(rows.subList(offset, end)));
    }

    private JSONArray fql(String query) throws JSONException {
        Matcher m = FQL.matcher(query.trim());
        if (!m.matches()) {
            throw new SndsError(400, "FacebookFailureException", "(#601) Parser error: " + query, "601");
        }
        long after = m.group(2) == null ? Long.MIN_VALUE : Long.parseLong(m.group(2));
        int limit = m.group(3) == null ? Integer.MAX_VALUE : Integer.parseInt(m.group(3));
        int skip = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
        JSONArray rows = new JSONArray();
        for (JSONObject friend : mFriends) {
            if (rows.length() == limit) {
                break;
            } else if (friend.optLong("updated_time") <= after || skip-- > 0) {
                continue;
            }
            JSONObject row = new JSONObject();
            for (String field : m.group(1).split("\\s*,\\s*")) {
                row.putOpt(field, friend.opt(FQL_TO_GRAPH.getOrDefault(field, field)));
            }
            rows.put(row);
        }
        return rows;
    }

    /** The Graph object with "id" and the asked fields it has; a user's "picture" may carry a size. */
    private JSONObject select(JSONObject source, String fields, boolean user) throws JSONException {
        JSONObject out = new JSONObject().put("id", source.get("id"));
        for (String field : fields.split(",")) {
            Matcher picture = PICTURE_FIELD.matcher(field.trim());
            if (user && picture.matches()) {
                int width = picture.group(1) == null ? 50 : Integer.parseInt(picture.group(1));
                int height = picture.group(2) == null ? 50 : Integer.parseInt(picture.group(2));
                out.put("picture", new JSONObject().put("data", new JSONObject()
                        .put("url", pictureUrl(source.getString("id"), width, height))
                        .put("width", width).put("height", height).put("is_silhouette", false)));
            } else if (source.has(field.trim())) {
                out.put(field.trim(), source.get(field.trim()));
            }
        }
        return out;
    }

    /** Places whose name holds "q", or within "distance" metres of "center", nearest first. */
    private List<JSONObject> searchPlaces(JSONObject params) throws JSONException {
        String name = params.optString("q", "").toLowerCase(Locale.ROOT);
        String[] center = params.optString("center", "").split(",");
        if (!"place".equals(params.optString("type")) || (name.isEmpty() && center.length != 2)) {
            throw new SndsError(400, "FacebookFailureException", "(#100) Place search needs type=place and q or center", "100");
        }
        double distance = params.optDouble("distance", Double.MAX_VALUE);
        Map<JSONObject, Double> found = new LinkedHashMap<>();
        for (JSONObject place : mPlaces) {
            JSONObject location = place.getJSONObject("location");
            double metres = center.length != 2 ? 0 : haversine(Double.parseDouble(center[0]),
                    Double.parseDouble(center[1]), location.getDouble("latitude"), location.getDouble("longitude"));
            if (place.getString("name").toLowerCase(Locale.ROOT).contains(name) && metres <= distance) {
                found.put(copy(place), metres);
            }
        }
        List<JSONObject> places = new ArrayList<>(found.keySet());
        places.sort(Comparator.comparing(found::get));
        return places;
    }

    /** Great-circle distance in metres. */
    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private String pictureUrl(String id, int width, int height) {
        return endpoint() + "pictures/" + id + "?width=" + width + "&height=" + height;
    }

    /** A PNG of the asked size in a colour of the friend's own. */
    private byte[] picture(String id, Map<String, String> query) throws IOException {
        if (find(mFriends, id) == null && !id.equals(mUser.optString("id"))) {
            throw new SndsError(404, "ResourceNotFoundException", "No picture for " + id, "");
        }
        int width = Math.min(2048, Integer.parseInt(query.getOrDefault("width", "50")));
        int height = Math.min(2048, Integer.parseInt(query.getOrDefault("height", "50")));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, id.hashCode() & 0xffffff);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- Publishing ----

    private JSONObject publish(String network, JSONObject request) throws JSONException {
        JSONObject params = request.has("parameters") ? request.getJSONObject("parameters") : new JSONObject();
        String resource = request.optString("resource");
        if ("facebook".equals(network)) {
            String path = request.optString("path");
            boolean feed = "me/feed".equals(path);
            // Open Graph actions are the app's own (namespace:action) or built-in ones (og.likes, books.reads).
            if (!feed && !path.matches("me/\\w+[:.]\\w+")) {
                throw new SndsError(400, "FacebookFailureException", "(#2500) Unknown path " + path, "2500");
            }
            if (feed && params.optString("message").isEmpty() && !params.has("link")
                    && !params.has("place")) {
                throw new SndsError(400, "FacebookFailureException", "(#100) Missing message or attachment", "100");
            }
            JSONObject post = facebookPost(params.has("link") || !feed ? "link" : "status",
                    params, params.optString("message", null));
            if (!feed) {
                // An Open Graph action: the object's URL is the parameter named by the object type.
                post.put("story", mUser.getString("name") + " " + path.substring(3));
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.matches("privacy|message|place|tags|fb:explicitly_shared|image\\[.*")) {
                        post.put("link", params.getString(key)).put("object_type", key);
                    }
                }
            }
            return facebookAnswer(new JSONObject().put("id", post.getString("id")));
        }
        boolean withMedia = "statuses/update_with_media".equals(resource) && "twitter".equals(network);
        if (!"statuses/update".equals(resource) && !withMedia) {
            throw new SndsError(400, "InvalidInputException", "Unknown resource " + resource, "");
        }
        byte[] media = !withMedia ? null : Base64.getMimeDecoder().decode(
                request.getJSONObject("mediaParameters").getJSONObject("media[]").getString("data"));
        return networkAnswer(status(network, params.optString("status", null), media));
    }

    /** Stores a tweet or weibo of the user. */
    private JSONObject status(String network, String text, byte[] media) throws JSONException {
        if (text == null || text.isEmpty()) {
            throw new SndsError(400, "InvalidInputException", "Missing required parameter: status",
                    "twitter".equals(network) ? "170" : "10016");
        }
        String id = String.valueOf(mNextId++);
        // A tweet here has only id_str, while Twitter's status objects carry both a numeric id and
        // id_str; created_at comes from Date.toString() in the JVM's zone rather than Twitter's
        // format with a +0000 offset.
        JSONObject status = new JSONObject().put("twitter".equals(network) ? "id_str" : "id", id)
                .put("text", text).put("created_at", new Date().toString()).put("user",
                        new JSONObject().put("screen_name", mUser.getJSONObject("screen_names").getString(network)));
        if (media != null) {
            status.put("media_size", media.length);
            mMedia.put(id, media);
        }
        mPublished.put(id, status);
        return status;
    }

    /** Stores a post on the user's timeline from the publish or stream parameters. */
    private JSONObject facebookPost(String type, JSONObject params, String message) throws JSONException {
        String userId = mUser.getString("id");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = format.format(new Date());
        JSONObject post = new JSONObject().put("id", userId + "_" + mNextId++).put("type", type)
                .put("from", new JSONObject().put("id", userId).put("name", mUser.getString("name")))
                .put("created_time", now).put("updated_time", now)
                .putOpt("message", message).putOpt("link", params.optString("link", null));
        if (params.has("place")) {
            JSONObject place = find(mPlaces, params.getString("place"));
            post.put("place", place != null ? copy(place) : new JSONObject().put("id", params.getString("place")));
        }
        if (params.has("tags")) {
            JSONArray tags = new JSONArray(params.getString("tags"));
            JSONArray with = new JSONArray();
            for (int i = 0; i < tags.length(); i++) {
                String id = tags.optJSONObject(i) != null ? tags.getJSONObject(i).getString("tag_uid") : tags.getString(i);
                JSONObject friend = find(mFriends, id);
                with.put(new JSONObject().put("id", id).put("name", friend == null ? "" : friend.optString("name")));
            }
            post.put("with_tags", new JSONObject().put("data", with));
        }
        if (params.has("privacy")) {
            String privacy = params.getString("privacy");
            post.put("privacy", privacy.startsWith("{") ? new JSONObject(privacy) : new JSONObject().put("value", privacy));
        }
        mPosts.add(0, post);
        mPublished.put(post.getString("id"), post);
        return post;
    }

    /** A media upload: Facebook photo (timeline or album) or video, or a Weibo picture status. */
    private JSONObject stream(String network, Map<String, String> query, byte[] bytes) throws JSONException {
        requireLinked(network);
        String size = query.get("fileSize");
        if (size != null && size.matches("\\d+") && Long.parseLong(size) != bytes.length) {
            throw new SndsError(400, "InvalidInputException", "fileSize " + size + " but " + bytes.length + " bytes came", "");
        }
        String path = query.getOrDefault("path", "");
        if ("weibo".equals(network) && "statuses/upload".equals(path)) {
            return networkAnswer(status(network, query.get("status"), bytes));
        } else if (!"facebook".equals(network) || !path.matches("me/videos|\\w+/photos")) {
            throw new SndsError(400, "InvalidInputException", "Unknown stream path " + path, "");
        }
        String album = path.substring(0, path.indexOf('/'));
        JSONObject albumObject = find(mAlbums, album);
        if (!"me".equals(album) && (albumObject == null || !albumObject.optBoolean("can_upload"))) {
            throw new SndsError(400, "FacebookFailureException", "(#120) Invalid album id " + album, "120");
        }
        boolean video = "me/videos".equals(path);
        JSONObject post = facebookPost(video ? "video" : "photo", new JSONObject(query),
                query.get(video ? "description" : "caption"));
        post.put("file_name", query.get("fileName")).putOpt("album", "me".equals(album) ? null : album);
        mMedia.put(post.getString("id"), bytes);
        return facebookAnswer(new JSONObject().put("id", post.getString("id")));
    }

    // ---- Helpers ----

    private static JSONObject facebookAnswer(JSONObject graphAnswer) throws JSONException {
        return new JSONObject().put("data", new JSONObject().put("response", graphAnswer.toString()));
    }

    private static JSONObject networkAnswer(JSONObject status) throws JSONException {
        return new JSONObject().put("output", new JSONObject().put("data", status.toString()));
    }

    private static JSONObject find(List<JSONObject> objects, String id) {
        for (JSONObject object : objects) {
            if (object.optString("id").equals(id)) {
                return object;
            }
        }
        return null;
    }

    private static Map<String, String> decodeQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : rawQuery == null || rawQuery.isEmpty() ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return query;
    }

    private static JSONObject parseObject(byte[] body) {
        try {
            return body.length == 0 ? null : new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> copies(List<JSONObject> objects) {
        List<JSONObject> out = new ArrayList<>();
        objects.forEach(object -> out.add(copy(object)));
        return out;
    }

    private static void addAll(List<JSONObject> target, JSONArray source) throws JSONException {
        for (int i = 0; source != null && i < source.length(); i++) {
            target.add(source.getJSONObject(i));
        }
    }
}
