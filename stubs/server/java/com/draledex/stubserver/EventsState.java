// Stand-in for the school's lives and campus events (part of the LMS server replacement): lives
// by formation, school or all, with each user's participation and favourites and the meeting state
// of each; campus events with their seats, participants, closing rules and attendance. Dates are
// set from the seed's offsets, in hours from noon (Paris) of the day the server starts, so that a
// live of the day begins and ends on that day whatever the hour. Answers the app's requests
// 300 to 316 (ObservableTaskPlanningEvent).
package com.draledex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class EventsState {

    private static final long HOUR = 3600_000L;

    private final LmsState lms;
    private final String baseUrl;
    private final long start = noonOfToday();
    private final Map<Integer, JsonObject> lives = new HashMap<>();
    private final Map<Integer, JsonObject> campusEvents = new HashMap<>();
    private final JsonArray campuses;
    /** "userId:liveId" -> 1 yes, 3 maybe, 0 no. */
    private final Map<String, Integer> participations = new HashMap<>();
    private final Set<String> favorites = new HashSet<>();

    EventsState(LmsState lms, String baseUrl, JsonObject seed) {
        this.lms = lms;
        this.baseUrl = baseUrl;
        for (JsonElement element : seed.getAsJsonArray("lives")) {
            JsonObject live = element.getAsJsonObject().deepCopy();
            lives.put(live.get("id").getAsInt(), live);
            for (Map.Entry<String, JsonElement> answer : live.getAsJsonObject("participants").entrySet())
                participations.put(answer.getKey() + ":" + live.get("id").getAsInt(), answer.getValue().getAsInt());
        }
        for (JsonElement element : seed.getAsJsonArray("campusEvents")) {
            JsonObject event = element.getAsJsonObject().deepCopy();
            campusEvents.put(event.get("id").getAsInt(), event);
        }
        campuses = seed.getAsJsonArray("campuses");
    }

    private static long noonOfToday() {
        Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        return noon.getTimeInMillis();
    }

    private String date(JsonObject item, boolean end) {
        double hours = item.get("startsInHours").getAsDouble() + (end ? item.get("hours").getAsDouble() : 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        return format.format(new Date(start + (long) (hours * HOUR)));
    }

    private long startOf(JsonObject item) {
        return start + (long) (item.get("startsInHours").getAsDouble() * HOUR);
    }

    private long endOf(JsonObject item) {
        return startOf(item) + (long) (item.get("hours").getAsDouble() * HOUR);
    }

    // ---- Lives ----

    private JsonObject live(int liveId) {
        JsonObject live = lives.get(liveId);
        if (live == null)
            throw LmsState.failure(404, "LIVE_NOT_FOUND");
        return live;
    }

    private JsonObject participation(int userId, int liveId) {
        JsonObject participation = new JsonObject();
        Integer answer = participations.get(userId + ":" + liveId);
        participation.add("participation", answer == null ? JsonNull.INSTANCE : new JsonPrimitive(answer));
        participation.addProperty("favorited", favorites.contains(userId + ":" + liveId));
        return participation;
    }

    /** The lives of a scope ("formation": those of the user's parcours, "school", "all"), with their hosts. */
    public synchronized String lives(int userId, String scope) {
        Set<Integer> parcours = new HashSet<>();
        for (JsonElement id : lms.user(userId).getAsJsonArray("parcours"))
            parcours.add(id.getAsInt());
        JsonArray answer = new JsonArray();
        JsonArray users = new JsonArray();
        Set<Integer> hosts = new HashSet<>();
        int type = scope.equals("formation") ? 0 : scope.equals("school") ? 1 : 2;
        for (JsonObject live : lives.values()) {
            if (!live.get("scope").getAsString().equals(scope))
                continue;
            boolean followed = false;
            for (JsonElement id : live.getAsJsonArray("parcours"))
                followed |= parcours.contains(id.getAsInt());
            if (type == 0 && !followed)
                continue;
            int id = live.get("id").getAsInt();
            JsonObject row = new JsonObject();
            for (String key : new String[]{"id", "title", "description", "ownerUserId", "parcours", "matieres"})
                row.add(key, live.get(key));
            row.addProperty("startDate", date(live, false));
            row.addProperty("endDate", date(live, true));
            row.addProperty("image", baseUrl + "files/lives/" + id + ".png");
            row.addProperty("serverUrl", baseUrl + "meetings/" + id);
            row.addProperty("type", type);
            row.addProperty("replayAvailable", live.get("replay").getAsBoolean());
            row.addProperty("viewed", false);
            row.add("participation", participation(userId, id));
            answer.add(row);
            if (hosts.add(live.get("ownerUserId").getAsInt()))
                users.add(lms.contactOf(live.get("ownerUserId").getAsInt()));
        }
        JsonObject container = new JsonObject();
        container.add("lives", answer);
        container.add("users", users);
        return container.toString();
    }

    /** A live's detail, with its host, those who take part, its replay and the user's answer. */
    public synchronized String liveDetail(int userId, int liveId) {
        JsonObject live = live(liveId);
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"id", "title", "description"})
            detail.add(key, live.get(key));
        detail.addProperty("startDate", date(live, false));
        detail.addProperty("endDate", date(live, true));
        detail.addProperty("serverUrl", baseUrl + "meetings/" + liveId);
        if (live.get("replay").getAsBoolean())
            detail.addProperty("replayUrl", baseUrl + "files/lives/" + liveId + "/replay.html");
        detail.add("host", lms.contactOf(live.get("ownerUserId").getAsInt()));
        JsonArray participating = new JsonArray();
        for (Map.Entry<String, Integer> answer : participations.entrySet()) {
            String[] key = answer.getKey().split(":");
            if (Integer.parseInt(key[1]) == liveId && answer.getValue() == 1)
                participating.add(lms.contactOf(Integer.parseInt(key[0])));
        }
        detail.add("participatingUsers", participating);
        detail.add("participation", participation(userId, liveId));
        return detail.toString();
    }

    /** The user's answer: "1" yes, "3" maybe, "0" no. */
    public synchronized String participate(int userId, int liveId, String answer) {
        live(liveId);
        int value = Integer.parseInt(answer.replace("\"", "").trim());
        if (value != 0 && value != 1 && value != 3)
            throw LmsState.failure(400, "BAD_PARTICIPATION");
        participations.put(userId + ":" + liveId, value);
        return LmsState.ok();
    }

    public synchronized String favorite(int userId, int liveId, boolean undo) {
        live(liveId);
        if (undo)
            favorites.remove(userId + ":" + liveId);
        else
            favorites.add(userId + ":" + liveId);
        return LmsState.ok();
    }

    /** Whether the live's meeting is running: "true" or "false". */
    public synchronized String meetingState(int liveId) {
        return String.valueOf(live(liveId).get("meeting").getAsBoolean());
    }

    /** The address of the running meeting, as a JSON string. */
    public synchronized String joinMeeting(int liveId) {
        if (!live(liveId).get("meeting").getAsBoolean())
            throw LmsState.failure(403, "MEETING_NOT_STARTED");
        return new JsonPrimitive(baseUrl + "files/lives/" + liveId + "/meeting.html").toString();
    }

    /** The school cancels a live. */
    public synchronized void cancelLive(int liveId) {
        lives.remove(liveId);
    }

    // ---- Campus events ----

    private JsonObject campusEvent(int eventId) {
        JsonObject event = campusEvents.get(eventId);
        if (event == null)
            throw LmsState.failure(404, "EVENT_NOT_FOUND");
        return event;
    }

    /** An event as the list shows it: dates, seats taken and the user's answer. */
    private JsonObject eventRow(int userId, JsonObject event) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "title", "description", "ownerUserId", "participantsMax", "campusId"})
            row.add(key, event.get(key));
        row.addProperty("startDate", date(event, false));
        row.addProperty("endDate", date(event, true));
        JsonObject participants = event.getAsJsonObject("participants");
        row.addProperty("participantsCount", participants.size());
        JsonObject participation = new JsonObject();
        participation.add("participation", participants.has(String.valueOf(userId)) ? new JsonPrimitive(1) : JsonNull.INSTANCE);
        participation.addProperty("favorited", false);
        row.add("participation", participation);
        return row;
    }

    public synchronized String campusEvents(int userId) {
        JsonArray events = new JsonArray();
        JsonArray users = new JsonArray();
        Set<Integer> owners = new HashSet<>();
        for (JsonObject event : campusEvents.values()) {
            events.add(eventRow(userId, event));
            if (owners.add(event.get("ownerUserId").getAsInt()))
                users.add(lms.contactOf(event.get("ownerUserId").getAsInt()));
        }
        JsonObject container = new JsonObject();
        container.add("events", events);
        container.add("campuses", campuses);
        container.add("users", users);
        return container.toString();
    }

    /** An event with its host, campus, attached files and participants (each with their attendance). */
    public synchronized String campusEventDetail(int userId, int eventId) {
        JsonObject event = campusEvent(eventId);
        JsonObject detail = eventRow(userId, event);
        detail.add("host", lms.contactOf(event.get("ownerUserId").getAsInt()));
        for (JsonElement campus : campuses) {
            if (campus.getAsJsonObject().get("id").equals(event.get("campusId")))
                detail.add("campus", campus);
        }
        JsonArray files = new JsonArray();
        for (JsonElement file : event.getAsJsonArray("attachedFiles")) {
            JsonObject row = file.getAsJsonObject().deepCopy();
            row.addProperty("filename", baseUrl + row.get("filename").getAsString());
            files.add(row);
        }
        detail.add("attachedFiles", files);
        JsonArray participants = new JsonArray();
        for (Map.Entry<String, JsonElement> participant : event.getAsJsonObject("participants").entrySet()) {
            JsonObject user = lms.contactOf(Integer.parseInt(participant.getKey()));
            user.add("attendance", participant.getValue());
            participants.add(user);
        }
        detail.add("participants", participants);
        return detail.toString();
    }

    /** Taking a seat closes 24 hours before the start; a full event takes no one more. */
    public synchronized String takePart(int userId, int eventId) {
        JsonObject event = campusEvent(eventId);
        JsonObject participants = event.getAsJsonObject("participants");
        if (startOf(event) - System.currentTimeMillis() < 24 * HOUR)
            throw LmsState.failure(409, "SUBSCRIPTION_CLOSED");
        if (!participants.has(String.valueOf(userId)) && participants.size() >= event.get("participantsMax").getAsInt())
            throw LmsState.failure(409, "EVENT_FULL");
        if (!participants.has(String.valueOf(userId)))
            participants.add(String.valueOf(userId), JsonNull.INSTANCE);
        return LmsState.ok();
    }

    public synchronized String decline(int userId, int eventId) {
        JsonObject event = campusEvent(eventId);
        if (System.currentTimeMillis() > endOf(event))
            throw LmsState.failure(409, "EVENT_CLOSED");
        event.getAsJsonObject("participants").remove(String.valueOf(userId));
        return LmsState.ok();
    }

    /** After the event, its host or a member of the school tells who came (true), who did not (false), or neither (null). */
    public synchronized String attendance(int userId, int eventId, JsonObject body) {
        JsonObject event = campusEvent(eventId);
        boolean allowed = event.get("ownerUserId").getAsInt() == userId || lms.user(userId).get("internal").getAsBoolean();
        if (!allowed)
            throw LmsState.failure(403, "NOT_ALLOWED");
        if (System.currentTimeMillis() < endOf(event))
            throw LmsState.failure(409, "EVENT_NOT_OVER");
        String participant = body.get("UserId").getAsString();
        JsonObject participants = event.getAsJsonObject("participants");
        if (!participants.has(participant))
            throw LmsState.failure(404, "PARTICIPANT_NOT_FOUND");
        participants.add(participant, body.get("Presence"));
        return LmsState.ok();
    }

    /** The attendance held for a participant of an event: true, false or null. */
    public synchronized JsonElement attendanceOf(int eventId, int participantId) {
        return campusEvent(eventId).getAsJsonObject("participants").get(String.valueOf(participantId));
    }
}
