// Stand-in for the school's forum (part of the LMS server replacement): questions, answers and
// comments with their votes, favourites, accepted and certified answers and the trainers' handled
// flags, each kept per user. Answers the app's forum calls (ObservableTaskForum).
package com.draledex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForumState {

    private final LmsState lms;
    /** Questions, answers and comments by id; answers and comments name their "ParentId". */
    private final Map<Integer, JsonObject> posts = new HashMap<>();
    private final Map<String, Integer> votes = new HashMap<>();
    private final Set<String> favorites = new HashSet<>();
    private int lastId = 5000;

    ForumState(LmsState lms, JsonObject seed) {
        this.lms = lms;
        for (JsonElement element : seed.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject().deepCopy();
            JsonArray answers = question.has("Answers") ? (JsonArray) question.remove("Answers") : new JsonArray();
            add(question, null);
            for (JsonElement answer : answers)
                add(answer.getAsJsonObject().deepCopy(), question.get("Id").getAsInt());
        }
        // Older questions, enough to fill more than one page.
        for (int i = 1; i <= seed.get("generated").getAsInt(); i++) {
            JsonObject question = new JsonObject();
            question.addProperty("Id", 4100 + i);
            question.addProperty("Title", "Question d'archive n°" + i);
            question.addProperty("Body", "Une question plus ancienne.");
            question.addProperty("Tags", "archives");
            question.addProperty("CreationDate", String.format("2026-09-%02dT10:00:00", 30 - i));
            question.addProperty("UpdateDate", String.format("2026-09-%02dT10:00:00", 30 - i));
            question.addProperty("OwnerId", 102);
            question.addProperty("CategoryId", 3);
            add(question, null);
        }
    }

    private void add(JsonObject post, Integer parentId) {
        if (!post.has("Id")) post.addProperty("Id", ++lastId);
        if (parentId != null) post.addProperty("ParentId", parentId);
        for (String count : new String[]{"Score", "ViewCount"})
            if (!post.has(count)) post.addProperty(count, 0);
        for (String flag : new String[]{"IsHandled", "IsCertified", "IsAccepted"})
            if (!post.has(flag)) post.addProperty(flag, false);
        posts.put(post.get("Id").getAsInt(), post);
    }

    private JsonObject post(String id) {
        JsonObject post = posts.get(Integer.parseInt(id));
        if (post == null) throw LmsState.failure(404, "POST_NOT_FOUND");
        return post;
    }

    private List<JsonObject> children(int parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject post : posts.values())
            if (post.has("ParentId") && post.get("ParentId").getAsInt() == parentId) list.add(post);
        list.sort(Comparator.comparing(p -> p.get("CreationDate").getAsString()));
        return list;
    }

    private boolean isQuestion(JsonObject post) {
        return !post.has("ParentId");
    }

    private JsonObject owner(JsonObject post) {
        JsonObject user = lms.user(post.get("OwnerId").getAsInt());
        JsonObject owner = new JsonObject();
        owner.add("userId", user.get("userId"));
        owner.add("pseudo", user.get("pseudo"));
        owner.add("isInterne", user.get("internal"));
        return owner;
    }

    /** A post as the app reads it, with what this user did to it. */
    private JsonObject view(JsonObject post, int userId) {
        JsonObject view = post.deepCopy();
        view.remove("OwnerId");
        view.add("OwnerUser", owner(post));
        view.addProperty("UserVote", votes.getOrDefault(userId + "/" + post.get("Id").getAsInt(), 0));
        if (isQuestion(post)) {
            JsonObject category = new JsonObject();
            JsonObject seedCategory = lms.forumCategory(post.get("CategoryId").getAsInt());
            category.add("id", seedCategory.get("id"));
            category.add("code", seedCategory.get("code"));
            view.remove("CategoryId");
            view.add("category", category);
            view.addProperty("IsFavorited", favorites.contains(userId + "/" + post.get("Id").getAsInt()));
            int answers = 0;
            for (JsonObject child : children(post.get("Id").getAsInt()))
                if (!child.has("IsComment")) answers++;
            view.addProperty("AnswersCount", answers);
        }
        return view;
    }

    private boolean answeredBy(JsonObject question, int userId) {
        for (JsonObject child : children(question.get("Id").getAsInt()))
            if (child.get("OwnerId").getAsInt() == userId) return true;
        return false;
    }

    /** A page of questions, newest update first, after "start" when given. */
    synchronized String questions(int userId, Map<String, String> query) {
        String sort = query.getOrDefault("sort", "new");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject post : posts.values()) {
            if (!isQuestion(post) || !matches(post, query)) continue;
            int id = post.get("Id").getAsInt();
            if (sort.equals("favorites") && !favorites.contains(userId + "/" + id)) continue;
            if (sort.equals("activity") && post.get("OwnerId").getAsInt() != userId && !answeredBy(post, userId)) continue;
            if (sort.equals("unhandled") && post.get("IsHandled").getAsBoolean()) continue;
            list.add(post);
        }
        list.sort(Comparator.comparing((JsonObject p) -> p.get("UpdateDate").getAsString()).reversed());
        String start = query.getOrDefault("start", "");
        int size = Integer.parseInt(query.getOrDefault("pageSize", "20"));
        JsonArray content = new JsonArray();
        for (JsonObject post : list)
            if ((start.isEmpty() || post.get("UpdateDate").getAsString().compareTo(start) < 0) && content.size() < size)
                content.add(view(post, userId));
        JsonObject answer = new JsonObject();
        answer.add("Content", content);
        return answer.toString();
    }

    private static boolean matches(JsonObject question, Map<String, String> query) {
        for (String key : new String[]{"parcours", "matiere", "module", "PageUrl", "ressourceObjectId"}) {
            String wanted = query.get(key);
            if (wanted != null && !wanted.isEmpty() && !(question.has(key) && question.get(key).getAsString().equals(wanted)))
                return false;
        }
        String terms = query.get("searchTerms");
        if (terms != null && !terms.isEmpty()) {
            String text = (question.get("Title").getAsString() + " " + question.get("Body").getAsString()).toLowerCase();
            for (String term : terms.toLowerCase().split("\\s+"))
                if (!text.contains(term)) return false;
        }
        return true;
    }

    /** A question with its answers, each with its comments; the question's views count one more. */
    synchronized String question(int userId, String id) {
        JsonObject question = post(id);
        question.addProperty("ViewCount", question.get("ViewCount").getAsInt() + 1);
        JsonObject detail = new JsonObject();
        detail.add("Question", withComments(question, userId));
        JsonArray answers = new JsonArray();
        for (JsonObject child : children(question.get("Id").getAsInt()))
            if (!child.has("IsComment")) answers.add(withComments(child, userId));
        detail.add("Answers", answers);
        return detail.toString();
    }

    private JsonObject withComments(JsonObject post, int userId) {
        JsonObject view = view(post, userId);
        JsonArray comments = new JsonArray();
        for (JsonObject child : children(post.get("Id").getAsInt()))
            if (child.has("IsComment")) comments.add(view(child, userId));
        view.add("Comments", comments);
        return view;
    }

    private static String stamp(JsonObject post) {
        String now = LmsState.now();
        post.addProperty("CreationDate", now);
        post.addProperty("UpdateDate", now);
        return now;
    }

    synchronized String ask(int userId, JsonObject body) {
        JsonObject asked = body.getAsJsonObject("Question");
        JsonObject question = new JsonObject();
        question.add("Title", asked.get("Title"));
        question.add("Body", asked.get("Body"));
        question.add("Tags", asked.get("Tags"));
        question.addProperty("CategoryId", lms.forumCategory(asked.get("Category").getAsString()).get("id").getAsInt());
        if (asked.has("PageUrl") && !asked.get("PageUrl").isJsonNull()) question.add("PageUrl", asked.get("PageUrl"));
        if (asked.has("RessourceVersionId") && !asked.get("RessourceVersionId").isJsonNull())
            question.add("ressourceObjectId", asked.get("RessourceVersionId"));
        question.add("Files", body.get("Files"));
        question.addProperty("OwnerId", userId);
        stamp(question);
        add(question, null);
        JsonObject answer = new JsonObject();
        answer.add("Id", question.get("Id"));
        return answer.toString();
    }

    /** An answer, or with "comment" a comment of a question or an answer; the question moves up. */
    synchronized String reply(int userId, String parentId, JsonObject body, boolean comment) {
        JsonObject parent = post(parentId);
        JsonObject reply = new JsonObject();
        reply.add("Body", body.get("Content"));
        if (body.has("Files")) reply.add("Files", body.get("Files"));
        reply.addProperty("OwnerId", userId);
        if (comment) reply.addProperty("IsComment", true);
        String now = stamp(reply);
        add(reply, parent.get("Id").getAsInt());
        JsonObject question = parent;
        while (!isQuestion(question)) question = post(question.get("ParentId").getAsString());
        question.addProperty("UpdateDate", now);
        if (!comment && body.has("Certify") && body.get("Certify").getAsBoolean() && lms.user(userId).get("internal").getAsBoolean())
            reply.addProperty("IsCertified", true);
        return LmsState.ok();
    }

    /** Sets this user's vote on a post (1, -1, or 0 to undo) and moves its score. */
    synchronized String vote(int userId, String id, int vote) {
        JsonObject post = post(id);
        String key = userId + "/" + post.get("Id").getAsInt();
        int previous = votes.getOrDefault(key, 0);
        post.addProperty("Score", post.get("Score").getAsInt() - previous + vote);
        if (vote == 0) votes.remove(key); else votes.put(key, vote);
        return LmsState.ok();
    }

    public synchronized String favorite(int userId, String id, boolean on) {
        String key = userId + "/" + post(id).get("Id").getAsInt();
        if (on) favorites.add(key); else favorites.remove(key);
        return LmsState.ok();
    }

    /** The asker accepts one answer of their question. */
    synchronized String accept(int userId, String id, boolean on) {
        JsonObject answer = post(id);
        JsonObject question = post(answer.get("ParentId").getAsString());
        if (question.get("OwnerId").getAsInt() != userId) throw LmsState.failure(403, "NOT_THE_ASKER");
        for (JsonObject child : children(question.get("Id").getAsInt()))
            child.addProperty("IsAccepted", false);
        answer.addProperty("IsAccepted", on);
        if (on) question.addProperty("AcceptedAnswerId", answer.get("Id").getAsInt());
        else question.remove("AcceptedAnswerId");
        return LmsState.ok();
    }

    /** The school's staff (trainers) certify answers and mark questions handled. */
    synchronized String staffFlag(int userId, String id, String flag, boolean on) {
        if (!lms.user(userId).get("internal").getAsBoolean()) throw LmsState.failure(403, "STAFF_ONLY");
        JsonObject post = post(id);
        post.addProperty(flag, on);
        if (flag.equals("IsCertified") && !isQuestion(post)) {
            JsonObject question = post(post.get("ParentId").getAsString());
            question.addProperty("IsCertified", on);
        }
        return LmsState.ok();
    }

    synchronized String tags() {
        Set<String> tags = new HashSet<>();
        for (JsonObject post : posts.values())
            if (isQuestion(post) && post.has("Tags"))
                for (String tag : post.get("Tags").getAsString().split(";"))
                    if (!tag.isEmpty()) tags.add(tag);
        JsonArray answer = new JsonArray();
        tags.stream().sorted().forEach(answer::add);
        return answer.toString();
    }

    synchronized JsonObject post(int id) {
        return posts.get(id);
    }
}
