// Stand-in for the school's LMS server (not available here): an HTTP server on this machine that
// answers the app's calls from LmsState. The app finds it through R.string.PREFIX_LMS_URL.
package com.draledex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LmsServer {

    public static final int DEFAULT_PORT = 18080;
    private static final String HUB_PATH = "/realtime/signalr/";

    private static LmsServer sRunning;
    private static LmsState sState;

    private final HttpServer server;
    public final LmsState state;

    private LmsServer(int port, LmsState state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server on the app's port once, with the data it had when stopped; later calls return it. */
    public static synchronized LmsServer start() {
        if (sRunning == null) {
            if (sState == null)
                sState = new LmsState("http://localhost:" + DEFAULT_PORT + "/");
            try {
                sRunning = new LmsServer(DEFAULT_PORT, sState);
            } catch (IOException e) {
                throw new IllegalStateException("LMS server replacement cannot listen on " + DEFAULT_PORT, e);
            }
        }
        return sRunning;
    }

    /** Stops listening; the data stays for the next start(). */
    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.state.hub.closeAll();
            sRunning.server.stop(0);
            sRunning = null;
        }
    }

    /** Stops and forgets the data: the next start() begins again from the seed. */
    public static synchronized void reset() {
        stop();
        sState = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("LMS server replacement on http://localhost:" + DEFAULT_PORT + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(HUB_PATH)) {
            try {
                state.hub.handle(exchange, path.substring(HUB_PATH.length()), query(exchange));
            } catch (LmsState.Failure failure) {
                byte[] bytes = failure.body.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(failure.status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            return;
        }
        if (path.startsWith("/files/") && exchange.getRequestMethod().equals("GET")) {
            serveFile(exchange, path.substring(1));
            return;
        }
        if (path.equals("/api/files") && exchange.getRequestMethod().equals("POST")) {
            try {
                state.authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
                reply(exchange, 200, state.upload(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes()));
            } catch (LmsState.Failure failure) {
                reply(exchange, failure.status, failure.body.toString());
            }
            return;
        }
        if (path.startsWith("/pages/") && exchange.getRequestMethod().equals("GET")) {
            byte[] bytes = state.page(path.substring("/pages/".length()), query(exchange)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        Matcher doorbell = Pattern.compile("/doorbell/api/applications/(\\d+)/(upload|submit)").matcher(path);
        if (doorbell.matches() && exchange.getRequestMethod().equals("POST")) {
            // The feedback service: its key is checked, an upload answers the file's number.
            if (query(exchange).getOrDefault("key", "").isEmpty()) {
                reply(exchange, 401, "{\"error\":\"key\"}");
            } else if (doorbell.group(2).equals("upload")) {
                reply(exchange, 200, state.doorbellUpload(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes()));
            } else {
                state.record("doorbell", null, JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                reply(exchange, 201, "{\"success\":true}");
            }
            return;
        }
        int status = 200;
        String body;
        try {
            body = route(exchange);
        } catch (LmsState.Failure failure) {
            status = failure.status;
            body = failure.body.toString();
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"success\":false,\"errorCode\":\"BAD_REQUEST\",\"message\":\"" + e + "\"}";
        }
        reply(exchange, status, body);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A document, or its end from the "Range: bytes=N-" it is asked with. */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] bytes;
        try {
            bytes = state.file(path, query(exchange));
        } catch (LmsState.Failure failure) {
            exchange.sendResponseHeaders(failure.status, -1);
            exchange.close();
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, bytes.length - from);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private String route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement json = text.isBlank() ? null : JsonParser.parseString(text);
        String route = method + " " + path;

        if (route.equals("POST /api/auth/login"))
            return state.login(json.getAsJsonObject());
        if (route.equals("POST /api/prospects"))
            return state.record("prospect", null, json);
        if (route.equals("GET /api/remote-config"))
            return state.remoteConfig();

        int user = state.authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
        Matcher m;
        switch (route) {
            case "POST /api/auth/impersonate":
                return state.impersonate(user, query(exchange).get("email"));
            case "GET /api/me":
                return state.me(user);
            case "GET /api/me/parcours":
                return state.parcours(user);
            case "POST /api/me/progress/todo":
                return state.setProgress(user, json.getAsJsonArray(), 0);
            case "POST /api/me/progress/doing":
                return state.setProgress(user, json.getAsJsonArray(), 50);
            case "POST /api/me/progress/done":
                return state.setProgress(user, json.getAsJsonArray(), 100);
            case "POST /api/me/favorites": {
                Map<String, String> params = query(exchange);
                return state.setFavorite(user, params.get("resourceId"), Boolean.parseBoolean(params.get("undo")));
            }
            case "POST /api/quiz/attempts":
                return state.quizAttempts(user, json.getAsJsonArray());
            case "POST /api/tracking/courses":
                return state.record("tracking.courses", user, json);
            case "POST /api/tracking/global":
                return state.record("tracking.global", user, json);
            case "POST /api/me/devices":
                return state.record("device", user, json);
            case "GET /api/me/notifications":
                return state.notifications(user);
            case "POST /api/me/notifications/read":
                return state.updateNotifications(user, json.getAsJsonArray(), false);
            case "POST /api/me/notifications/deleted":
                return state.updateNotifications(user, json.getAsJsonArray(), true);
            case "GET /api/school":
                return state.school();
            case "GET /api/messenger/conversations":
                return state.conversations(user);
            case "POST /api/messenger/conversations":
                return state.newConversation(user, json.getAsJsonObject());
            case "GET /api/messenger/contacts":
                return state.contacts(user);
            case "GET /api/messenger/officials":
                return state.officials();
            case "GET /api/forum/categories":
                return state.forumCategories();
            case "GET /api/forum/tags":
                return state.forum.tags();
            case "GET /api/forum/questions":
            case "GET /api/forum/trainer/questions":
                return state.forum.questions(user, query(exchange));
            case "POST /api/forum/questions":
                return state.forum.ask(user, json.getAsJsonObject());
            case "GET /api/services/scholarvox":
                return state.scholarVox(user);
            case "GET /api/services/elephorm/categories":
                return state.elephormCategories();
            case "GET /api/ratings/last":
                return state.lastRating(user, query(exchange));
            case "POST /api/ratings":
                return state.rate(user, json.getAsJsonObject());
            case "GET /api/monthly-form/v1/monthlyForm":
                return state.monthlyForm(user);
            case "POST /api/monthly-form/v1/responses":
                return state.monthlyResponse(user, json.getAsJsonObject());
            default:
                break;
        }
        if ((m = Pattern.compile("GET /api/forum/questions/(\\d+)").matcher(route)).matches())
            return state.forum.question(user, m.group(1));
        if ((m = Pattern.compile("POST /api/forum/(questions|posts)/(\\d+)/(answers|comments)").matcher(route)).matches())
            return state.forum.reply(user, m.group(2), json.getAsJsonObject(), m.group(3).equals("comments"));
        if ((m = Pattern.compile("POST /api/forum/(?:trainer/)?(questions|answers|comments)/(\\d+)/(\\w+)(/undo)?").matcher(route)).matches()) {
            boolean on = m.group(4) == null;
            switch (m.group(3)) {
                case "upvote":
                    return state.forum.vote(user, m.group(2), on ? 1 : 0);
                case "downvote":
                    return state.forum.vote(user, m.group(2), on ? -1 : 0);
                case "favorite":
                    return state.forum.favorite(user, m.group(2), on);
                case "accept":
                    return state.forum.accept(user, m.group(2), on);
                case "certify":
                    return state.forum.staffFlag(user, m.group(2), "IsCertified", on);
                case "handled":
                    return state.forum.staffFlag(user, m.group(2), "IsHandled", on);
                default:
                    break;
            }
        }
        if ((m = Pattern.compile("GET /api/services/elephorm/categories/([^/]+)/courses").matcher(route)).matches())
            return state.elephormCourses(m.group(1));
        if ((m = Pattern.compile("GET /api/lives/(formation|school|all)").matcher(route)).matches())
            return state.events.lives(user, m.group(1));
        if ((m = Pattern.compile("GET /api/lives/(\\d+)").matcher(route)).matches())
            return state.events.liveDetail(user, Integer.parseInt(m.group(1)));
        if ((m = Pattern.compile("POST /api/lives/(\\d+)/participation").matcher(route)).matches())
            return state.events.participate(user, Integer.parseInt(m.group(1)), json.getAsString());
        if ((m = Pattern.compile("POST /api/lives/(\\d+)/(favorite|unfavorite)").matcher(route)).matches())
            return state.events.favorite(user, Integer.parseInt(m.group(1)), m.group(2).equals("unfavorite"));
        if ((m = Pattern.compile("POST /api/lives/(\\d+)/meeting/state").matcher(route)).matches())
            return state.events.meetingState(Integer.parseInt(m.group(1)));
        if ((m = Pattern.compile("POST /api/lives/(\\d+)/meeting/join").matcher(route)).matches())
            return state.events.joinMeeting(Integer.parseInt(m.group(1)));
        if (route.equals("GET /api/campus/events"))
            return state.events.campusEvents(user);
        if ((m = Pattern.compile("GET /api/campus/events/(\\d+)").matcher(route)).matches())
            return state.events.campusEventDetail(user, Integer.parseInt(m.group(1)));
        if ((m = Pattern.compile("POST /api/campus/events/(\\d+)/participate").matcher(route)).matches())
            return state.events.takePart(user, Integer.parseInt(m.group(1)));
        if ((m = Pattern.compile("POST /api/campus/events/(\\d+)/decline").matcher(route)).matches())
            return state.events.decline(user, Integer.parseInt(m.group(1)));
        if ((m = Pattern.compile("POST /api/campus/events/(\\d+)/attendance").matcher(route)).matches())
            return state.events.attendance(user, Integer.parseInt(m.group(1)), json.getAsJsonObject());
        if ((m = Pattern.compile("GET /api/jwplayer/resources/([^/]+)").matcher(route)).matches())
            return state.jwResource(m.group(1));
        if ((m = Pattern.compile("POST /api/jwplayer/resources/([^/]+)/download-link").matcher(route)).matches())
            return state.jwDownloadLink(m.group(1), json.getAsJsonObject());
        if ((m = Pattern.compile("POST /api/jwplayer/resources/([^/]+)/hls-link").matcher(route)).matches())
            return state.jwHlsLink(m.group(1));
        if ((m = Pattern.compile("POST /api/messenger/conversations/(\\d+)/messages").matcher(route)).matches())
            return state.sendMessage(user, m.group(1), json.getAsJsonObject());
        if (route.equals("GET /api/me/activity-tracking"))
            return state.activityTracking(user);
        if ((m = Pattern.compile("POST /api/me/picture/(profile|cover)").matcher(route)).matches())
            return state.setPicture(user, m.group(1), json.getAsJsonObject().get("body").getAsString());
        if (route.equals("GET /api/wall/posts"))
            return state.wall.feed(user, query(exchange));
        if (route.equals("POST /api/wall/posts"))
            return state.wall.publish(user, json.getAsJsonObject());
        if ((m = Pattern.compile("GET /api/wall/posts/(\\d+)").matcher(route)).matches())
            return state.wall.one(user, m.group(1));
        if ((m = Pattern.compile("POST /api/wall/posts/(\\d+)/(like|unlike)").matcher(route)).matches())
            return state.wall.like(user, m.group(1), m.group(2).equals("like"));
        if ((m = Pattern.compile("POST /api/wall/posts/(\\d+)/comments").matcher(route)).matches())
            return state.wall.comment(user, m.group(1), json.getAsJsonObject());
        if ((m = Pattern.compile("POST /api/wall/comments/(\\d+)/(like|unlike)").matcher(route)).matches())
            return state.wall.likeComment(user, m.group(1), m.group(2).equals("like"));
        if (route.equals("GET /api/workgroups/members"))
            return state.wall.members(user, query(exchange).getOrDefault("workgroup", ""));
        if ((m = Pattern.compile("POST /api/messenger/conversations/(\\d+)/read").matcher(route)).matches())
            return state.markConversationRead(user, m.group(1));
        throw new LmsState.Failure(404, JsonParser.parseString("{\"success\":false,\"errorCode\":\"NOT_FOUND\"}").getAsJsonObject());
    }
}
