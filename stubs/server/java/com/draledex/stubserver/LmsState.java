// Stand-in for the school's LMS server (not available here): its state, seeded from lms-seed.json,
// and the rules of each call. Own code, written from the app's requests and the JSON it parses.
package com.draledex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class LmsState {

    /** Thrown to answer a call with an HTTP error and a JSON body. */
    public static class Failure extends RuntimeException {
        final int status;
        final JsonObject body;

        Failure(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    private final JsonObject seed;
    private final String baseUrl;
    private final long started = System.currentTimeMillis();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, Map<String, Integer>> progress = new HashMap<>();
    private final Map<Integer, Set<String>> favorites = new HashMap<>();
    private final List<JsonObject> received = new ArrayList<>();
    private int lastId = 900000;
    public final Hub hub = new Hub(this);
    public final ForumState forum;
    public final EventsState events;
    public final WallState wall;

    public LmsState(String baseUrl) {
        this.baseUrl = baseUrl;
        seed = JsonParser.parseReader(new InputStreamReader(
                LmsState.class.getResourceAsStream("/lms-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        forum = new ForumState(this, seed.getAsJsonObject("forum"));
        events = new EventsState(this, baseUrl, seed.getAsJsonObject("events"));
        wall = new WallState(this, baseUrl, seed.getAsJsonObject("wall"));
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        return format.format(new Date());
    }

    static Failure failure(int status, String errorCode) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("errorCode", errorCode);
        return new Failure(status, body);
    }

    JsonArray seedUsers() {
        return seed.getAsJsonArray("users");
    }

    JsonObject user(int id) {
        for (JsonElement user : seed.getAsJsonArray("users"))
            if (user.getAsJsonObject().get("userId").getAsInt() == id)
                return user.getAsJsonObject();
        throw failure(404, "ACCOUNT_NOT_FOUND");
    }

    private JsonObject userByEmail(String email) {
        for (JsonElement user : seed.getAsJsonArray("users"))
            if (user.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email))
                return user.getAsJsonObject();
        return null;
    }

    private String openSession(JsonObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.get("userId").getAsInt());
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        return answer.toString();
    }

    /** The user of a bearer token; the JW Player calls send the token without "Bearer ". */
    public synchronized int authenticate(String authorization) {
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        Integer id = sessions.get(token);
        if (id == null)
            throw failure(401, "UNAUTHORIZED");
        return id;
    }

    /** Unknown accounts and wrong passwords get the same answer; other states have their own. */
    public synchronized String login(JsonObject credentials) {
        JsonObject user = userByEmail(credentials.get("email").getAsString());
        if (user == null || !user.get("password").getAsString().equals(credentials.get("password").getAsString()))
            throw failure(401, "ACCOUNT_NOT_FOUND");
        String status = user.get("status").getAsString();
        switch (status) {
            case "ACTIVE":
                return openSession(user);
            case "TRIAL_OVER":
                throw failure(403, "ACCOUNT_TRIAL_OVER");
            default:
                throw failure(403, "ACCOUNT_" + status);
        }
    }

    /** Staff only: a session as another account. */
    public synchronized String impersonate(int userId, String email) {
        if (!user(userId).get("internal").getAsBoolean())
            throw failure(403, "FORBIDDEN");
        JsonObject target = userByEmail(email);
        if (target == null)
            throw failure(404, "ACCOUNT_NOT_FOUND");
        return openSession(target);
    }

    private static final String[] PROFILE_KEYS = {"userId", "email", "pseudo", "firstName", "lastName", "internal", "profilePicture", "coverPicture", "userType", "promotions", "workgroups"};

    private JsonObject profile(JsonObject user) {
        JsonObject profile = new JsonObject();
        for (String key : PROFILE_KEYS)
            profile.add(key, user.get(key));
        return profile;
    }

    public synchronized String me(int userId) {
        return profile(user(userId)).toString();
    }

    // ---- Courses: the seed's tree, with the user's progress and favourites rolled up ----

    public synchronized String parcours(int userId) {
        Set<Integer> allowed = new HashSet<>();
        for (JsonElement id : user(userId).getAsJsonArray("parcours"))
            allowed.add(id.getAsInt());
        JsonArray answer = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("parcours")) {
            JsonObject parcours = element.getAsJsonObject().deepCopy();
            if (!allowed.contains(parcours.get("id").getAsInt()))
                continue;
            rollUp(userId, parcours, 0);
            answer.add(parcours);
        }
        return answer.toString();
    }

    private static final String[] LEVELS = {"matieres", "modules", "themes", "resources"};

    /** Sets progress and nbFavorites of a node from its children: the mean and the sum. */
    private int[] rollUp(int userId, JsonObject node, int level) {
        // A module's dates are kept as days from the server's start.
        if (node.has("beginsInDays")) {
            node.addProperty("beginingDate", started + node.remove("beginsInDays").getAsLong() * 86_400_000L);
            node.addProperty("endingDate", started + node.remove("endsInDays").getAsLong() * 86_400_000L);
        }
        if (level == LEVELS.length) {
            String id = node.get("id").getAsString();
            int done = progress.getOrDefault(userId, new HashMap<>()).getOrDefault(id, 0);
            boolean favorite = favorites.getOrDefault(userId, new HashSet<>()).contains(id);
            node.addProperty("progress", done);
            node.addProperty("isFavorited", favorite);
            for (JsonElement document : node.getAsJsonArray("documents")) {
                JsonObject doc = document.getAsJsonObject();
                String url = doc.get("url").getAsString();
                if (url.startsWith("files/"))
                    doc.addProperty("url", baseUrl + url);
            }
            JsonObject rating = globalRating(userId, node.get("versionId").getAsInt());
            node.addProperty("averageRating", rating.has("average") ? rating.get("average").getAsString() : "");
            node.addProperty("userRating", rating.get("userRating").getAsInt());
            return new int[]{done, favorite ? 1 : 0};
        }
        int sum = 0;
        int count = 0;
        int nbFavorites = 0;
        for (JsonElement child : node.getAsJsonArray(LEVELS[level])) {
            int[] childValues = rollUp(userId, child.getAsJsonObject(), level + 1);
            sum += childValues[0];
            nbFavorites += childValues[1];
            count++;
        }
        int mean = count == 0 ? 0 : sum / count;
        node.addProperty("progress", mean);
        node.addProperty("nbFavorites", nbFavorites);
        return new int[]{mean, nbFavorites};
    }

    public synchronized String setProgress(int userId, JsonArray resourceIds, int value) {
        for (JsonElement id : resourceIds)
            progress.computeIfAbsent(userId, k -> new HashMap<>()).put(id.getAsString(), value);
        return ok();
    }

    // ---- Ratings: each resource version's average satisfaction comes from the ratings held ----

    private JsonObject ratingOf(int userId, int versionId) {
        for (JsonElement element : seed.getAsJsonArray("ratings")) {
            JsonObject rating = element.getAsJsonObject();
            if (rating.get("userId").getAsInt() == userId && rating.get("resourceVersionId").getAsInt() == versionId)
                return rating;
        }
        return null;
    }

    /** The user's last rating of a version; only the ids when there is none. */
    public synchronized String lastRating(int userId, Map<String, String> query) {
        int versionId = Integer.parseInt(query.get("resourceVersionId"));
        JsonObject rating = ratingOf(userId, versionId);
        JsonObject answer = rating == null ? new JsonObject() : rating.deepCopy();
        answer.remove("userId");
        answer.addProperty("promotionId", Integer.parseInt(query.get("promotionId")));
        answer.addProperty("resourceVersionId", versionId);
        return answer.toString();
    }

    /** Stores the user's rating in place of the last one, and answers with the version's new average. */
    public synchronized String rate(int userId, JsonObject rating) {
        int versionId = rating.get("resourceVersionId").getAsInt();
        JsonArray ratings = seed.getAsJsonArray("ratings");
        ratings.remove(ratingOf(userId, versionId));
        JsonObject stored = rating.deepCopy();
        stored.addProperty("userId", userId);
        ratings.add(stored);
        return globalRating(userId, versionId).toString();
    }

    /** The user's satisfaction level (0 when not rated), and the mean and count of the levels given; no mean without any. */
    private JsonObject globalRating(int userId, int versionId) {
        int sum = 0;
        int count = 0;
        int userRating = 0;
        for (JsonElement element : seed.getAsJsonArray("ratings")) {
            JsonObject rating = element.getAsJsonObject();
            int level = rating.get("satisfactionLevel").getAsInt();
            if (rating.get("resourceVersionId").getAsInt() != versionId || level <= 0)
                continue;
            sum += level;
            count++;
            if (rating.get("userId").getAsInt() == userId)
                userRating = level;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("userRating", userRating);
        if (count > 0)
            answer.addProperty("average", (float) sum / count);
        answer.addProperty("count", count);
        return answer;
    }

    /** Whether the resource is in one of the user's parcours. */
    private boolean follows(int userId, String resourceId) {
        for (JsonElement parcours : JsonParser.parseString(parcours(userId)).getAsJsonArray()) {
            if (holds(parcours.getAsJsonObject(), 0, resourceId))
                return true;
        }
        return false;
    }

    private static boolean holds(JsonObject node, int level, String resourceId) {
        if (level == LEVELS.length)
            return node.get("id").getAsString().equals(resourceId);
        for (JsonElement child : node.getAsJsonArray(LEVELS[level])) {
            if (holds(child.getAsJsonObject(), level + 1, resourceId))
                return true;
        }
        return false;
    }

    /** The school takes a resource out of its parcours. */
    public synchronized void withdrawResource(String resourceId) {
        for (JsonElement parcours : seed.getAsJsonArray("parcours"))
            withdraw(parcours.getAsJsonObject(), 0, resourceId);
    }

    private static void withdraw(JsonObject node, int level, String resourceId) {
        JsonArray children = node.getAsJsonArray(LEVELS[level]);
        for (int i = children.size() - 1; i >= 0; i--) {
            JsonObject child = children.get(i).getAsJsonObject();
            if (level + 1 == LEVELS.length && child.get("id").getAsString().equals(resourceId))
                children.remove(i);
            else if (level + 1 < LEVELS.length)
                withdraw(child, level + 1, resourceId);
        }
    }

    /** A resource outside the user's parcours can't be a favourite: 404. */
    public synchronized String setFavorite(int userId, String resourceId, boolean undo) {
        if (!follows(userId, resourceId))
            throw failure(404, "RESOURCE_NOT_FOUND");
        Set<String> userFavorites = favorites.computeIfAbsent(userId, k -> new HashSet<>());
        if (undo)
            userFavorites.remove(resourceId);
        else
            userFavorites.add(resourceId);
        return ok();
    }

    public synchronized String quizAttempts(int userId, JsonArray documentIds) {
        Set<String> wanted = new HashSet<>();
        for (JsonElement id : documentIds)
            wanted.add(id.getAsString());
        JsonArray answer = new JsonArray();
        for (JsonElement attempt : seed.getAsJsonArray("quizAttempts")) {
            JsonObject row = attempt.getAsJsonObject();
            if (row.get("userId").getAsInt() == userId && wanted.contains(row.get("ressource_object_id").getAsString()))
                answer.add(row);
        }
        return answer.toString();
    }

    /** Tracking reports, devices and demo requests are kept as received. */
    public synchronized String record(String kind, Integer userId, JsonElement body) {
        JsonObject row = new JsonObject();
        row.addProperty("kind", kind);
        if (userId != null)
            row.addProperty("userId", userId);
        row.add("body", body);
        received.add(row);
        return ok();
    }

    public synchronized List<JsonObject> received(String kind) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : received)
            if (row.get("kind").getAsString().equals(kind))
                rows.add(row);
        return rows;
    }

    static String ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer.toString();
    }

    // ---- Files and JW Player links ----

    private int jwLinkGeneration = 1;

    /** The JW Player links given so far stop working, as expired ones do. */
    public synchronized void expireJwLinks() {
        jwLinkGeneration++;
    }

    /** A direct link to download a JW Player resource, as a JSON string. */
    public synchronized String jwDownloadLink(String resourceId, JsonObject body) {
        String quality = body.has("videoQuality") && !body.get("videoQuality").isJsonNull() ? "-" + body.get("videoQuality").getAsInt() : "";
        return new com.google.gson.JsonPrimitive(baseUrl + "files/jw/" + resourceId + "/" + body.get("type").getAsString()
                + quality + ".mp4?link=" + jwLinkGeneration).toString();
    }

    /** A JW Player resource: its stream, its downloads (HD, SD, audio), poster and thumbnails. */
    public synchronized String jwResource(String resourceId) {
        String base = baseUrl + "files/jw/" + resourceId + "/";
        String link = "?link=" + jwLinkGeneration;
        return ("{\"mediaId\": \"m-" + resourceId + "\", \"images\": [{\"url\": \"" + base + "poster.jpg\", \"width\": 720}],"
                + " \"tracks\": [{\"kind\": \"thumbnails\", \"url\": \"" + base + "thumbnails.vtt\"}],"
                + " \"hlsSource\": {\"url\": \"" + base + "stream.m3u8" + link + "\"},"
                + " \"videosSources\": [{\"url\": \"" + base + "video-720.mp4" + link + "\", \"quality\": 720},"
                + " {\"url\": \"" + base + "video-360.mp4" + link + "\", \"quality\": 360}],"
                + " \"audiosSources\": [{\"url\": \"" + base + "audio.mp4" + link + "\"}]}");
    }

    /** The HLS stream of a JW Player resource, as a JSON string. */
    public synchronized String jwHlsLink(String resourceId) {
        return new com.google.gson.JsonPrimitive(baseUrl + "files/jw/" + resourceId + "/stream.m3u8?link=" + jwLinkGeneration).toString();
    }

    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> uploadNames = new HashMap<>();

    /** Keeps the file of a multipart upload and answers its guuid and address. */
    public synchronized String upload(String contentType, byte[] body) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf(boundary);
        int headersEnd = text.indexOf("\r\n\r\n", part);
        int end = text.indexOf("\r\n" + boundary, headersEnd);
        java.util.regex.Matcher name = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(part, headersEnd));
        String guuid = UUID.randomUUID().toString();
        uploads.put(guuid, java.util.Arrays.copyOfRange(body, headersEnd + 4, end));
        uploadNames.put(guuid, name.find() ? name.group(1) : guuid);
        JsonObject answer = new JsonObject();
        answer.addProperty("guuid", guuid);
        answer.addProperty("url", baseUrl + "files/" + guuid);
        return answer.toString();
    }

    private final List<String> doorbellFiles = new ArrayList<>();

    /** The feedback service's upload: the file is kept and its number answered, as [n]. */
    public synchronized String doorbellUpload(String contentType, byte[] body) {
        doorbellFiles.add(JsonParser.parseString(upload(contentType, body)).getAsJsonObject().get("guuid").getAsString());
        return "[" + doorbellFiles.size() + "]";
    }

    /** The name and bytes of the feedback service's file number [n]. */
    public synchronized Map.Entry<String, byte[]> doorbellFile(int n) {
        return uploaded(doorbellFiles.get(n - 1));
    }

    /**
     * The attendance of the user's training projects: the seed gives their hours and their dates as
     * days from today; the days left and the hours expected by now follow from them.
     */
    public synchronized String activityTracking(int userId) {
        JsonArray answer = new JsonArray();
        JsonObject all = seed.getAsJsonObject("assiduity");
        if (!all.has(String.valueOf(userId)))
            return answer.toString();
        java.time.LocalDate today = java.time.LocalDate.now();
        for (JsonElement element : all.getAsJsonArray(String.valueOf(userId))) {
            JsonObject seeded = element.getAsJsonObject();
            java.time.LocalDate begin = today.plusDays(seeded.get("beginsInDays").getAsLong());
            java.time.LocalDate end = today.plusDays(seeded.get("endsInDays").getAsLong());
            long length = java.time.temporal.ChronoUnit.DAYS.between(begin, end);
            long elapsed = Math.min(Math.max(java.time.temporal.ChronoUnit.DAYS.between(begin, today), 0), length);
            JsonObject project = new JsonObject();
            project.add("projectId", seeded.get("projectId"));
            project.add("doneHours", seeded.get("doneHours"));
            project.add("totalHours", seeded.get("totalHours"));
            project.addProperty("begin", begin + "T00:00:00");
            project.addProperty("end", end + "T00:00:00");
            project.add("financer", seeded.get("financer"));
            project.add("units", seeded.get("units"));
            project.addProperty("remainingDays", Math.max(java.time.temporal.ChronoUnit.DAYS.between(today, end), 0));
            project.addProperty("plannedProgressionHours", (float) seeded.get("totalHours").getAsInt() * elapsed / length);
            answer.add(project);
        }
        return answer.toString();
    }

    /** The user's new profile or cover picture, an uploaded file; answers its address. */
    public synchronized String setPicture(int userId, String kind, String guuid) {
        if (!uploads.containsKey(guuid))
            throw failure(404, "FILE_NOT_FOUND");
        String url = baseUrl + "files/" + guuid + "/" + uploadNames.get(guuid);
        user(userId).addProperty(kind.equals("profile") ? "profilePicture" : "coverPicture", url);
        JsonObject answer = new JsonObject();
        answer.addProperty("url", url);
        return answer.toString();
    }

    /** The school's web pages: suggestions (for the pseudo and e-mail given), blog, FAQ and the others. */
    public String page(String name, Map<String, String> query) {
        String title = name.equals("suggestions") ? "Vos suggestions" : name.equals("blog") ? "Le blog de l'école" : name;
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h1>").append(title).append("</h1>");
        if (query.containsKey("pseudo"))
            html.append("<p>Bonjour ").append(query.get("pseudo").replace("<", "&lt;")).append(", dites-nous ce qui vous aiderait.</p>");
        html.append("<p><a href=\"").append(baseUrl).append("pages/a-propos\">À propos de l'école</a></p></body></html>");
        return html.toString();
    }

    /** The name and bytes of an uploaded file, or null. */
    public synchronized Map.Entry<String, byte[]> uploaded(String guuid) {
        return uploads.containsKey(guuid) ? Map.entry(uploadNames.get(guuid), uploads.get(guuid)) : null;
    }

    /** The content of a document: its bytes follow from its path, so a download can be checked. */
    public synchronized byte[] file(String path, Map<String, String> query) {
        String upload = path.substring("files/".length()).split("/")[0];
        if (uploads.containsKey(upload))
            return uploads.get(upload);
        if (path.startsWith("files/jw/") && !String.valueOf(jwLinkGeneration).equals(query.get("link")))
            throw failure(403, "LINK_EXPIRED");
        if (path.endsWith(".html"))
            return ("<html><head><meta charset=\"utf-8\"></head><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        if (path.endsWith(".pdf"))
            return ("%PDF-1.4\n% " + path + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[256 * 1024];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) (path.hashCode() + i);
        return bytes;
    }

    // ---- Complementary services ----

    /** The address of the user's digital library session, as a JSON string. */
    public synchronized String scholarVox(int userId) {
        return new JsonPrimitive(baseUrl + "files/scholarvox/session-" + userId + ".html").toString();
    }

    public synchronized String elephormCategories() {
        return seed.getAsJsonObject("elephorm").getAsJsonArray("categories").toString();
    }

    /** The courses of a sub-category, with their images on this server. */
    public synchronized String elephormCourses(String subCategoryId) {
        JsonElement courses = seed.getAsJsonObject("elephorm").getAsJsonObject("courses").get(subCategoryId);
        if (courses == null)
            throw failure(404, "CATEGORY_NOT_FOUND");
        JsonArray answer = courses.getAsJsonArray().deepCopy();
        for (JsonElement course : answer)
            course.getAsJsonObject().addProperty("image", baseUrl + course.getAsJsonObject().get("image").getAsString());
        return answer.toString();
    }

    // ---- Remote config (Firebase's, served here) ----

    public synchronized String remoteConfig() {
        return seed.getAsJsonObject("remoteConfig").toString();
    }

    public synchronized void setRemoteConfig(String key, String value) {
        seed.getAsJsonObject("remoteConfig").addProperty(key, value);
    }

    // ---- Monthly form ----

    private final Map<String, JsonObject> monthlyResponses = new HashMap<>();

    private static Failure formFailure(int status, String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return new Failure(status, body);
    }

    /** The current form, shown to a user until they have answered it. */
    public synchronized String monthlyForm(int userId) {
        JsonObject form = seed.getAsJsonObject("monthlyForm").deepCopy();
        form.addProperty("show", !monthlyResponses.containsKey(form.get("id").getAsInt() + "/" + userId));
        return form.toString();
    }

    /** One response a user for the current form; a second one is refused with code 1001. */
    public synchronized String monthlyResponse(int userId, JsonObject body) {
        JsonObject form = seed.getAsJsonObject("monthlyForm");
        JsonObject answered = body.getAsJsonObject("form");
        if (answered.get("id").getAsInt() != form.get("id").getAsInt()
                || answered.get("version").getAsInt() != form.get("version").getAsInt())
            throw formFailure(400, "1002", "Unknown form");
        String key = form.get("id").getAsInt() + "/" + userId;
        if (monthlyResponses.containsKey(key))
            throw formFailure(409, "1001", "Form already submitted");
        for (JsonElement response : body.getAsJsonArray("responsesList")) {
            int value = response.getAsJsonObject().get("value").getAsInt();
            if (value < 0 || value > 5)
                throw formFailure(400, "1003", "Value out of range");
        }
        monthlyResponses.put(key, body);
        return ok();
    }

    public synchronized JsonObject monthlyResponse(int formId, int userId) {
        return monthlyResponses.get(formId + "/" + userId);
    }

    // ---- Notifications ----

    public synchronized String notifications(int userId) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("notifications")) {
            JsonObject notification = element.getAsJsonObject();
            if (notification.get("userId").getAsInt() != userId)
                continue;
            JsonObject row = notification.deepCopy();
            row.remove("userId");
            row.add("sender", contact(user(notification.get("senderId").getAsInt())));
            answer.add(row);
        }
        return answer.toString();
    }

    /** Marks read (with the date given) or deletes the user's notifications of the list. */
    public synchronized String updateNotifications(int userId, JsonArray changes, boolean delete) {
        JsonArray notifications = seed.getAsJsonArray("notifications");
        for (JsonElement change : changes) {
            int id = change.getAsJsonObject().get("NotificationId").getAsInt();
            for (int i = notifications.size() - 1; i >= 0; i--) {
                JsonObject notification = notifications.get(i).getAsJsonObject();
                if (notification.get("notificationId").getAsInt() != id || notification.get("userId").getAsInt() != userId)
                    continue;
                if (delete)
                    notifications.remove(i);
                else
                    notification.add("readDate", change.getAsJsonObject().get("DateTime"));
            }
        }
        return ok();
    }

    // ---- School ----

    public synchronized String school() {
        JsonObject school = seed.getAsJsonObject("school").deepCopy();
        school.add("pedagogicalContact", contact(user(school.remove("pedagogicalContactId").getAsInt())));
        for (JsonElement service : school.getAsJsonArray("services"))
            service.getAsJsonObject().addProperty("url", baseUrl + service.getAsJsonObject().get("url").getAsString());
        return school.toString();
    }

    public synchronized JsonObject contactOf(int userId) {
        return contact(user(userId));
    }

    /** A user as the app reads users with Gson. */
    private static JsonObject contact(JsonObject user) {
        JsonObject contact = new JsonObject();
        for (String key : new String[]{"userId", "pseudo", "internal", "profilePicture", "coverPicture", "userType", "promotions"})
            contact.add(key, user.get(key));
        return contact;
    }

    // ---- Messenger ----

    private JsonObject conversation(int userId, String id) {
        for (JsonElement element : seed.getAsJsonArray("conversations")) {
            JsonObject conversation = element.getAsJsonObject();
            if (conversation.get("id").getAsString().equals(id) && members(conversation).contains(userId))
                return conversation;
        }
        throw failure(404, "CONVERSATION_NOT_FOUND");
    }

    private static Set<Integer> members(JsonObject conversation) {
        Set<Integer> ids = new HashSet<>();
        for (JsonElement id : conversation.getAsJsonArray("userIds"))
            ids.add(id.getAsInt());
        return ids;
    }

    public synchronized String conversations(int userId) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("conversations")) {
            JsonObject conversation = element.getAsJsonObject();
            if (!members(conversation).contains(userId))
                continue;
            JsonObject row = new JsonObject();
            row.add("id", conversation.get("id"));
            row.add("subject", conversation.get("subject"));
            JsonArray messages = new JsonArray();
            String date = "";
            for (JsonElement message : conversation.getAsJsonArray("messages")) {
                JsonObject copy = message.getAsJsonObject().deepCopy();
                copy.addProperty("senderPicture", user(copy.get("senderId").getAsInt()).get("profilePicture").getAsString());
                for (JsonElement file : copy.getAsJsonArray("files")) {
                    String path = file.getAsJsonObject().get("urlPath").getAsString();
                    if (path.startsWith("files/"))
                        file.getAsJsonObject().addProperty("urlPath", baseUrl + path);
                }
                messages.add(copy);
                date = copy.get("date").getAsString();
            }
            row.addProperty("date", date);
            row.addProperty("lastMessageRead", conversation.getAsJsonArray("readBy").contains(new com.google.gson.JsonPrimitive(userId)));
            JsonArray users = new JsonArray();
            for (int member : members(conversation)) {
                JsonObject user = user(member);
                JsonObject summary = new JsonObject();
                summary.addProperty("id", member);
                summary.add("pseudo", user.get("pseudo"));
                summary.add("profilePicture", user.get("profilePicture"));
                users.add(summary);
            }
            row.add("users", users);
            row.add("messages", messages);
            answer.add(row);
        }
        return answer.toString();
    }

    private JsonObject newMessage(int userId, String content, JsonArray files) {
        JsonObject message = new JsonObject();
        message.addProperty("id", ++lastId);
        message.addProperty("senderId", userId);
        message.addProperty("content", content);
        message.addProperty("date", now());
        JsonArray attached = new JsonArray();
        for (JsonElement guuid : files) {
            JsonObject file = new JsonObject();
            String name = uploadNames.getOrDefault(guuid.getAsString(), guuid.getAsString());
            file.addProperty("name", name);
            file.addProperty("urlPath", "files/" + guuid.getAsString() + "/" + name);
            attached.add(file);
        }
        message.add("files", attached);
        return message;
    }

    /** A message makes the conversation unread for everybody but its sender. */
    public synchronized String sendMessage(int userId, String conversationId, JsonObject body) {
        JsonObject conversation = conversation(userId, conversationId);
        JsonObject message = newMessage(userId, body.get("content").getAsString(), body.getAsJsonArray("files"));
        conversation.getAsJsonArray("messages").add(message);
        JsonArray readBy = new JsonArray();
        readBy.add(userId);
        conversation.add("readBy", readBy);
        JsonObject pushed = message.deepCopy();
        JsonObject author = new JsonObject();
        author.addProperty("id", userId);
        pushed.add("Users", author);
        for (int member : members(conversation))
            if (member != userId)
                hub.sendTo(member, "messengerHub", "messageReceived", user(member).get("pseudo").getAsString(), pushed);
        return ok();
    }

    public synchronized String newConversation(int userId, JsonObject body) {
        JsonObject content = body.getAsJsonObject("content");
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", ++lastId);
        conversation.add("subject", content.get("subject"));
        JsonArray userIds = new JsonArray();
        userIds.add(userId);
        for (JsonElement recipient : content.getAsJsonArray("Conversations_destinataire_user"))
            userIds.add(user(recipient.getAsJsonObject().get("id").getAsInt()).get("userId"));
        conversation.add("userIds", userIds);
        JsonArray readBy = new JsonArray();
        readBy.add(userId);
        conversation.add("readBy", readBy);
        JsonArray messages = new JsonArray();
        for (JsonElement message : content.getAsJsonArray("Messages"))
            messages.add(newMessage(userId, message.getAsJsonObject().get("body").getAsString(), body.getAsJsonArray("files")));
        conversation.add("messages", messages);
        seed.getAsJsonArray("conversations").add(conversation);
        for (JsonElement member : userIds)
            if (member.getAsInt() != userId)
                hub.sendTo(member.getAsInt(), "messengerHub", "conversationReceived", conversation);
        JsonObject answer = new JsonObject();
        answer.add("id", conversation.get("id"));
        return answer.toString();
    }

    public synchronized String markConversationRead(int userId, String conversationId) {
        JsonArray readBy = conversation(userId, conversationId).getAsJsonArray("readBy");
        if (!readBy.contains(new com.google.gson.JsonPrimitive(userId)))
            readBy.add(userId);
        return ok();
    }

    /** Everybody the user may write to, as the messenger lists them (user type as its number). */
    public synchronized String contacts(int userId) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("userId").getAsInt() == userId || "PROSPECT".equals(user.getAsJsonObject("userType").get("code").getAsString()))
                continue;
            JsonObject contact = new JsonObject();
            contact.add("userId", user.get("userId"));
            contact.add("pseudo", user.get("pseudo"));
            contact.add("userType", user.getAsJsonObject("userType").get("id"));
            contact.addProperty("official", user.has("official") && user.get("official").getAsBoolean());
            contact.add("profilePicture", user.get("profilePicture"));
            contact.add("coverPicture", user.get("coverPicture"));
            answer.add(contact);
        }
        return answer.toString();
    }

    public synchronized String officials() {
        JsonArray answer = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has("official") && user.get("official").getAsBoolean())
                answer.add(contact(user));
        }
        return answer.toString();
    }

    // ---- Forum ----

    /** A forum category by its id, or by its code. */
    synchronized JsonObject forumCategory(Object idOrCode) {
        for (JsonElement category : seed.getAsJsonArray("forumCategories"))
            if (category.getAsJsonObject().get(idOrCode instanceof Integer ? "id" : "code").getAsString().equals(idOrCode.toString()))
                return category.getAsJsonObject();
        throw failure(400, "UNKNOWN_CATEGORY");
    }

    /** A forum question, answer or comment as the forum keeps it. */
    public JsonObject forumPost(int id) {
        return forum.post(id);
    }

    public synchronized String forumCategories() {
        return seed.getAsJsonArray("forumCategories").toString();
    }
}
