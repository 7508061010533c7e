// Stand-in for the app's backend services (content API, likes, paywall, comedy service, header
// enrichment, stream and thumbnail hosts): those services cannot run here. It answers from the JSON
// files in stubs/backend/data and keeps views, likes, feedback answers and one-time codes in memory.
// Its billing never charges anyone, so no number is ever subscribed.
package com.zalvarel.goonj.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /**
     * The app's remote-config defaults; the port comes from its api_base_url.
     */
    private static final String DEFAULTS_FILE = "src/main/res/xml/remote_config_defaults.xml";
    private static final String DATA_DIR = "stubs/backend/data/";

    private static final Pattern LIVE_STREAM = Pattern.compile("/live/(.+?)(_low|_medium|_high)?\\.m3u8");
    private static final Pattern VOD_STREAM = Pattern.compile("/vod/(.+?)(_low|_medium|_high)?(\\.[^./]+)/(index\\.m3u8|segment\\.aac)");

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Random mRandom = new SecureRandom();

    private final JsonArray mVideos;
    private final JsonArray mAnchors;
    private final JsonArray mPrograms;
    private final JsonArray mTopics;
    private final JsonArray mChannels;
    private final JsonArray mQuestions;
    private final JsonArray mPaywalls;
    private final JsonObject mComedy;
    private final byte[] mPlaceholder;
    private final Set<String> mVodFiles = new HashSet<>();

    private final List<String> mRequests = new ArrayList<>();
    private final List<String> mAnswers = new ArrayList<>();
    private final Map<String, Integer> mViews = new HashMap<>();
    private final Map<String, Set<String>> mLikes = new HashMap<>();
    /** The one-time codes waiting for verification, by "service:number". */
    private final Map<String, String> mCodes = new HashMap<>();
    /** The paths whose requests fail, by their start. */
    private final List<String> mFailing = new ArrayList<>();

    protected BackendServer(int port) throws IOException {
        mVideos = readJson("videos.json", port).getAsJsonArray();
        mAnchors = readJson("anchors.json", port).getAsJsonArray();
        mPrograms = readJson("programs.json", port).getAsJsonArray();
        mTopics = readJson("topics.json", port).getAsJsonArray();
        mChannels = readJson("channels.json", port).getAsJsonArray();
        mQuestions = readJson("questions.json", port).getAsJsonArray();
        mPaywalls = readJson("paywalls.json", port).getAsJsonArray();
        mComedy = readJson("comedy.json", port).getAsJsonObject();
        mPlaceholder = Files.readAllBytes(Paths.get(DATA_DIR + "placeholder.png"));

        // The VOD files that exist: the videos' file names and the comedy stream links.
        for (JsonElement video : mVideos) {
            String fileName = str(video.getAsJsonObject(), "file_name");
            if (fileName != null) mVodFiles.add(fileName);
        }
        for (JsonElement item : mComedy.getAsJsonArray("videos")) {
            addVodLink(str(item.getAsJsonObject(), "video_url"));
            if (item.getAsJsonObject().has("episodes")) {
                for (JsonElement episode : item.getAsJsonObject().getAsJsonArray("episodes")) {
                    addVodLink(str(episode.getAsJsonObject(), "file_url"));
                }
            }
        }

        mServer = HttpServer.create(new InetSocketAddress(port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /**
     * Starts on the port of the app's api_base_url default.
     */
    public static BackendServer start() throws IOException {
        return new BackendServer();
    }

    protected BackendServer() throws IOException {
        this(portFrom(DEFAULTS_FILE));
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdown();
    }

    /**
     * Every request so far as "METHOD /path?query", with the query as sent and repeated slashes in
     * the path collapsed.
     */
    public synchronized List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    /**
     * From now on, requests whose path starts with the given one fail with status 500, as those of
     * a failing service would.
     */
    public synchronized void fail(String pathStart) {
        mFailing.add(pathStart);
    }

    /**
     * The one-time code last sent to a number by a service ("paywall" or "comedy") and not yet
     * used, as the number's owner would read it.
     */
    public synchronized String sentCode(String service, String number) {
        return mCodes.get(service + ":" + number);
    }

    /**
     * The bodies of the feedback answers posted so far.
     */
    public synchronized List<String> answers() {
        return new ArrayList<>(mAnswers);
    }

    /**
     * The views recorded so far, by video or channel id.
     */
    public synchronized Map<String, Integer> views() {
        return new HashMap<>(mViews);
    }

    /**
     * The users who like each video, by video id.
     */
    public synchronized Map<String, Set<String>> likes() {
        Map<String, Set<String>> copy = new HashMap<>();
        for (Map.Entry<String, Set<String>> entry : mLikes.entrySet()) {
            copy.put(entry.getKey(), new HashSet<>(entry.getValue()));
        }
        return copy;
    }

    /**
     * Starts on the port of the given defaults file (the app's one when no argument is given).
     * The server's threads keep the JVM running.
     */
    public static void main(String[] args) throws IOException {
        int port = portFrom(args.length > 0 ? args[0] : DEFAULTS_FILE);
        start(port);
        System.out.println("Backend stand-in listening on http://localhost:" + port + "/");
    }

    private static int portFrom(String defaultsFile) throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get(defaultsFile)), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<key>api_base_url</key>\\s*<value>([^<]*)</value>").matcher(xml);
        if (!m.find()) throw new IOException("No api_base_url in " + defaultsFile);
        return URI.create(m.group(1).trim()).getPort();
    }

    /**
     * A data file, with its links ("{host}/...") pointing at this server.
     */
    private static JsonElement readJson(String name, int port) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_DIR + name)), StandardCharsets.UTF_8)
                .replace("{host}", "http://localhost:" + port));
    }

    private void addVodLink(String link) {
        if (link == null) return;
        int start = link.indexOf("/vod/");
        int end = link.lastIndexOf("/index.m3u8");
        if (start >= 0 && end > start) mVodFiles.add(link.substring(start + 5, end));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String request = method + " " + path + (rawQuery == null ? "" : "?" + rawQuery);
        Reply reply;
        synchronized (this) {
            mRequests.add(request);
            reply = mFailing.stream().anyMatch(path::startsWith) ? Reply.json(500, message(1, "Service failed"))
                    : route(method, path, params(rawQuery), body);
        }
        System.out.println(request + " " + reply.status);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, String body) {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        if (path.startsWith("/api/")) {
            return api(get, post, path.substring("/api/".length()), query, body);
        } else if (path.startsWith("/likes/")) {
            return likes(get, post, path.substring("/likes/".length()), query, body);
        } else if (path.startsWith("/paywall/payment/") && post) {
            return payment(path.substring("/paywall/payment/".length()), jsonBody(body));
        } else if (path.startsWith("/paywall/") && get) {
            return paywall(path.substring("/paywall/".length()), query);
        } else if (path.startsWith("/comedy/")) {
            return comedy(get, post, path.substring("/comedy/".length()), query, body);
        } else if (path.equals("/he") && get) {
            // No operator network adds a number here, so the answer has none, as on wifi.
            return Reply.json(200, new JsonObject());
        } else if (path.startsWith("/live/") && get) {
            Matcher m = LIVE_STREAM.matcher(path);
            if (m.matches() && find(mChannels, "hls_link", m.group(1)) != null) return Reply.playlist(false);
        } else if (path.startsWith("/vod/") && get) {
            Matcher m = VOD_STREAM.matcher(path);
            if (m.matches() && mVodFiles.contains(m.group(1) + m.group(3))) {
                return m.group(4).equals("segment.aac") ? Reply.segment() : Reply.playlist(true);
            }
        } else if (path.startsWith("/images/") && get) {
            return new Reply(200, "image/png", mPlaceholder);
        }
        return Reply.notFound();
    }

    // ---- Content API ----

    private Reply api(boolean get, boolean post, String path, Map<String, String> query, String body) {
        if (get) {
            switch (path) {
                case "anchor":
                    return Reply.json(200, mAnchors);
                case "program":
                    return Reply.json(200, mPrograms);
                case "topic":
                    return Reply.json(200, mTopics);
                case "questions":
                    return Reply.json(200, mQuestions);
                case "live":
                    return Reply.json(200, channels(query));
                case "video":
                    return Reply.json(200, page(videos(query), query));
                case "search":
                    return Reply.json(200, page(search(query.getOrDefault("term", "")), query));
                default:
                    return Reply.notFound();
            }
        }
        if (post) {
            switch (path) {
                case "answer":
                    mAnswers.add(body);
                    return Reply.json(200, message(0, "Answer recorded"));
                case "live/views":
                    return countView(mChannels, jsonBody(body));
                case "video/views":
                    return countView(mVideos, jsonBody(body));
                default:
                    return Reply.notFound();
            }
        }
        return Reply.notFound();
    }

    /**
     * The channels, narrowed to a slug when one is given; those of the given package come first
     * (the others follow, for the app to show as not included).
     */
    private JsonArray channels(Map<String, String> query) {
        String slug = query.get("slug");
        JsonPrimitive packageId = new JsonPrimitive(String.valueOf(query.get("package_id")));
        JsonArray included = new JsonArray();
        JsonArray others = new JsonArray();
        for (JsonElement element : mChannels) {
            JsonObject channel = element.getAsJsonObject();
            if (slug != null && !slug.equals(str(channel, "slug"))) continue;
            (channel.getAsJsonArray("package_id").contains(packageId) ? included : others).add(withViews(channel));
        }
        included.addAll(others);
        return included;
    }

    /**
     * The videos (and ad tiles) that the query selects, newest first. One video by _id; the
     * followed anchors, topics and programs (comma-separated); a source; a category; or, with none
     * of these, every video.
     */
    protected List<JsonObject> videos(Map<String, String> query) {
        List<JsonObject> result = new ArrayList<>();
        boolean following = query.containsKey("anchor") || query.containsKey("topics") || query.containsKey("program");
        List<String> anchors = names(query.get("anchor"));
        List<String> topics = names(query.get("topics"));
        List<String> programs = names(query.get("program"));
        for (JsonElement element : mVideos) {
            JsonObject video = element.getAsJsonObject();
            boolean match;
            if (query.containsKey("_id")) {
                match = query.get("_id").equals(str(video, "_id"));
            } else if (following) {
                match = anchors.contains(str(video, "anchor")) || programs.contains(str(video, "program"))
                        || !Collections.disjoint(topics, topics(video));
            } else if (query.containsKey("source")) {
                match = query.get("source").equals(str(video, "source"));
            } else if (query.containsKey("category")) {
                match = query.get("category").equals(str(video, "category"));
            } else {
                match = !video.has("tile_type");
            }
            if (match) result.add(withViews(video));
        }
        sortNewestFirst(result);
        return result;
    }

    /**
     * The videos whose title, description, anchor, program or a topic contains the term, ignoring
     * case, newest first.
     */
    private List<JsonObject> search(String term) {
        String needle = term.toLowerCase();
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : mVideos) {
            JsonObject video = element.getAsJsonObject();
            List<String> fields = new ArrayList<>(topics(video));
            fields.addAll(Arrays.asList(str(video, "title"), str(video, "description"), str(video, "anchor"), str(video, "program")));
            for (String field : fields) {
                if (field != null && field.toLowerCase().contains(needle)) {
                    result.add(withViews(video));
                    break;
                }
            }
        }
        sortNewestFirst(result);
        return result;
    }

    private Reply countView(JsonArray items, JsonObject body) {
        String id = str(body, "id");
        JsonObject item = find(items, "_id", id);
        if (item == null) return Reply.notFound();
        mViews.merge(id, 1, Integer::sum);
        JsonObject ack = message(0, "View recorded");
        ack.addProperty("views_count", withViews(item).get("views_count").getAsInt());
        return Reply.json(200, ack);
    }

    // ---- Likes ----

    private Reply likes(boolean get, boolean post, String path, Map<String, String> query, String body) {
        if (get && path.startsWith("total/")) {
            return Reply.json(200, totalLikes(path.substring("total/".length())));
        } else if (get && path.startsWith("check/")) {
            Set<String> users = mLikes.get(path.substring("check/".length()));
            JsonObject answer = new JsonObject();
            answer.addProperty("like", users != null && users.contains(query.get("uid")));
            return Reply.json(200, answer);
        } else if (post && path.equals("like")) {
            JsonObject like = jsonBody(body);
            String videoId = str(like, "video_id");
            Set<String> users = mLikes.computeIfAbsent(videoId, id -> new HashSet<>());
            if (like.has("like") && like.get("like").getAsBoolean()) {
                users.add(str(like, "uid"));
            } else {
                users.remove(str(like, "uid"));
            }
            return Reply.json(200, totalLikes(videoId));
        }
        return Reply.notFound();
    }

    private JsonObject totalLikes(String videoId) {
        JsonObject total = new JsonObject();
        total.addProperty("totalcounts", mLikes.containsKey(videoId) ? mLikes.get(videoId).size() : 0);
        return total;
    }

    // ---- Paywall ----

    private Reply paywall(String path, Map<String, String> query) {
        if (path.equals("paywall")) {
            JsonArray active = new JsonArray();
            for (JsonElement paywall : mPaywalls) {
                if (paywall.getAsJsonObject().get("active").getAsBoolean()) active.add(paywall);
            }
            JsonObject answer = new JsonObject();
            answer.add("data", active);
            return Reply.json(200, answer);
        } else if (path.equals("package")) {
            // The packages of the slug's paywall, each with the slug; the default one first when
            // asked for.
            List<JsonObject> packages = new ArrayList<>();
            JsonObject paywall = find(mPaywalls, "slug", query.get("slug"));
            if (paywall != null) {
                for (JsonElement element : paywall.getAsJsonArray("packages")) {
                    JsonObject pack = element.getAsJsonObject().deepCopy();
                    pack.addProperty("slug", str(paywall, "slug"));
                    packages.add(pack);
                }
            }
            if ("true".equals(query.get("is_default"))) {
                packages.sort((a, b) -> Boolean.compare(b.get("is_default").getAsBoolean(), a.get("is_default").getAsBoolean()));
            }
            return Reply.json(200, toArray(packages));
        }
        return Reply.notFound();
    }

    /**
     * The billing requests of the paywall. Codes are issued and checked, but nothing is ever
     * billed, so every number stays unsubscribed.
     */
    private Reply payment(String path, JsonObject body) {
        String msisdn = str(body, "msisdn");
        switch (path) {
            case "otp/send":
                issueCode("paywall", msisdn);
                return Reply.json(200, message(0, "OTP sent"));
            case "otp/verify":
                if (!checkCode("paywall", msisdn, str(body, "otp"))) {
                    return Reply.json(200, message(1, "OTP mismatched"));
                }
                JsonObject verified = message(7, "OTP verified");
                verified.addProperty("user_id", userId(msisdn));
                verified.addProperty("subscribed_package_id", "");
                verified.addProperty("is_allowed_to_stream", false);
                return Reply.json(200, verified);
            case "status":
                return Reply.json(200, status(msisdn));
            case "subscribe":
                return Reply.json(200, message(2, "Billing is not available, subscription not activated"));
            case "recharge":
                return Reply.json(200, message(2, "Billing is not available, recharge not processed"));
            case "unsubscribe":
                // Only a number whose status shows a subscription has one to end.
                return Reply.json(200, "not_billed".equals(str(status(msisdn).getAsJsonObject("data"), "subscription_status"))
                        ? message(1, "No active subscription") : message(0, "Unsubscribed"));
            default:
                return Reply.notFound();
        }
    }

    /**
     * The subscription of a number, as payment/status answers it: the billing stand-in bills no
     * one.
     */
    protected JsonObject status(String msisdn) {
        JsonObject data = new JsonObject();
        data.addProperty("subscription_status", "not_billed");
        data.addProperty("auto_renewal", false);
        data.addProperty("user_id", userId(msisdn));
        data.addProperty("is_allowed_to_stream", false);
        data.addProperty("queued", false);
        data.addProperty("is_billable_in_this_cycle", false);
        JsonObject status = new JsonObject();
        status.addProperty("code", 0);
        status.addProperty("subscribed_package_id", "");
        status.add("data", data);
        return status;
    }

    // ---- Comedy service ----

    private Reply comedy(boolean get, boolean post, String path, Map<String, String> query, String body) {
        if (get && path.equals("rest-api/v100/videos")) {
            JsonArray result = new JsonArray();
            for (JsonElement element : mComedy.getAsJsonArray("videos")) {
                if (element.getAsJsonObject().get("category").getAsString().equals(query.get("category"))) {
                    JsonObject video = element.getAsJsonObject().deepCopy();
                    video.remove("category");
                    video.remove("episodes");
                    result.add(video);
                }
            }
            return Reply.json(200, result);
        } else if (get && path.equals("rest-api/v100/packages")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "success");
            answer.add("package", mComedy.getAsJsonArray("plans"));
            return Reply.json(200, answer);
        } else if (post && path.equals("payment/subscribe")) {
            return payment("subscribe", jsonBody(body));
        } else if (!post) {
            return Reply.notFound();
        }
        Map<String, String> form = params(body);
        switch (path) {
            case "rest-api/v100/episodes":
                JsonObject show = find(mComedy.getAsJsonArray("videos"), "videos_id", form.get("videos_id"));
                return Reply.json(200, show != null && show.has("episodes") ? show.getAsJsonArray("episodes") : new JsonArray());
            case "rest-api/v100/check_subscription":
                JsonObject check = new JsonObject();
                check.addProperty("message", "User is not subscribed");
                return Reply.json(200, check);
            case "rest-api/v100/signin":
                issueCode("comedy", form.get("phone"));
                return Reply.json(200, status("success", "OTP sent"));
            case "rest-api/v100/verify_otp":
                return Reply.json(200, checkCode("comedy", form.get("phone"), form.get("code"))
                        ? status("success", "No active subscription") : status("failed", "Invalid OTP"));
            case "rest-api/v100/cancel_subscription":
                return Reply.json(200, status("failed", "No active subscription"));
            default:
                return Reply.notFound();
        }
    }

    // ---- Helpers ----

    private void issueCode(String service, String number) {
        String code = String.format("%04d", mRandom.nextInt(10000));
        mCodes.put(service + ":" + number, code);
        System.out.println("OTP for " + number + " (" + service + "): " + code);
    }

    /**
     * True when the code is the one issued for the number; a right code is used up.
     */
    private boolean checkCode(String service, String number, String code) {
        String key = service + ":" + number;
        if (code == null || !code.equals(mCodes.get(key))) return false;
        mCodes.remove(key);
        return true;
    }

    /**
     * The same user id every time for the same number.
     */
    private static String userId(String msisdn) {
        return UUID.nameUUIDFromBytes(("user:" + msisdn).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * The item with its recorded views added to its views_count.
     */
    private JsonObject withViews(JsonObject item) {
        Integer extra = mViews.get(str(item, "_id"));
        if (extra == null) return item;
        JsonObject copy = item.deepCopy();
        copy.addProperty("views_count", item.get("views_count").getAsInt() + extra);
        return copy;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        if (value == null) return null;
        for (JsonElement element : items) {
            if (value.equals(str(element.getAsJsonObject(), key))) return element.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static List<String> topics(JsonObject video) {
        List<String> topics = new ArrayList<>();
        if (video.has("topics")) {
            for (JsonElement topic : video.getAsJsonArray("topics")) topics.add(topic.getAsString());
        }
        return topics;
    }

    /**
     * The non-empty names of a comma-separated list.
     */
    private static List<String> names(String list) {
        List<String> names = new ArrayList<>();
        if (list == null) return names;
        for (String name : list.split(",")) {
            if (!name.trim().isEmpty()) names.add(name.trim());
        }
        return names;
    }

    private static void sortNewestFirst(List<JsonObject> videos) {
        videos.sort((a, b) -> String.valueOf(str(b, "publish_dtm")).compareTo(String.valueOf(str(a, "publish_dtm"))));
    }

    /**
     * The items from skip on, at most limit of them (all when no limit is given).
     */
    private static JsonArray page(List<JsonObject> items, Map<String, String> query) {
        int skip = Integer.parseInt(query.getOrDefault("skip", "0"));
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : items.size();
        return toArray(items.subList(Math.min(skip, items.size()), Math.min(skip + limit, items.size())));
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item);
        return array;
    }

    private static JsonObject message(int code, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("code", code);
        message.addProperty("message", text);
        return message;
    }

    private static JsonObject status(String status, String data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("data", data);
        return answer;
    }

    private static JsonObject jsonBody(String body) {
        JsonElement element = body.isEmpty() ? null : JsonParser.parseString(body);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /**
     * The pairs of a query string or form body, each value decoded once.
     */
    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * One answer: status, content type and body.
     */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            JsonObject message = new JsonObject();
            message.addProperty("message", "Not found");
            return json(404, message);
        }

        /**
         * A media playlist: a VOD one is complete with its one-second segment, a live one stays
         * open without segments.
         */
        static Reply playlist(boolean vod) {
            String text = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + (vod ? "#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:1.0,\nsegment.aac\n#EXT-X-ENDLIST\n" : "");
            return new Reply(200, "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * About a second of AAC frames (ADTS, LC, 44.1 kHz, stereo) with silent, empty payloads.
         */
        static Reply segment() {
            int frameLength = 7 + 8;
            ByteArrayOutputStream audio = new ByteArrayOutputStream();
            for (int frame = 0; frame < 44; frame++) {
                audio.write(0xFF);
                audio.write(0xF1);
                audio.write((1 << 6) | (4 << 2));
                audio.write((2 << 6) | (frameLength >> 11));
                audio.write(frameLength >> 3);
                audio.write(((frameLength & 7) << 5) | 0x1F);
                audio.write(0xFC);
                audio.write(new byte[8], 0, 8);
            }
            return new Reply(200, "audio/aac", audio.toByteArray());
        }
    }
}
