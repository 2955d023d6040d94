// Stand-in for the school's wall, "Mon fil" (part of the LMS server replacement): posts to the
// whole school or to workgroups, their comments with at most one attached file, the likes of
// both, and the members of the workgroups. Each user sees isLiked for himself, and every change
// is broadcast on the hub's newsfeedv2 to the users who can see the post.
package com.draledex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WallState {

    private final LmsState lms;
    private final String baseUrl;
    /** Newest first. */
    private final List<JsonObject> posts = new ArrayList<>();
    private int lastId = 810000;

    WallState(LmsState lms, String baseUrl, JsonObject seed) {
        this.lms = lms;
        this.baseUrl = baseUrl;
        for (JsonElement post : seed.getAsJsonArray("posts"))
            posts.add(post.getAsJsonObject().deepCopy());
    }

    private Set<Integer> workgroupsOf(int userId) {
        Set<Integer> ids = new HashSet<>();
        for (JsonElement workgroup : lms.user(userId).getAsJsonArray("workgroups"))
            ids.add(workgroup.getAsJsonObject().get("id").getAsInt());
        return ids;
    }

    private boolean visible(int userId, JsonObject post) {
        JsonArray workgroups = post.getAsJsonArray("workgroups");
        if (workgroups.size() == 0)
            return true;
        Set<Integer> mine = workgroupsOf(userId);
        for (JsonElement workgroup : workgroups)
            if (mine.contains(workgroup.getAsInt()))
                return true;
        return false;
    }

    private List<Integer> audience(JsonObject post) {
        List<Integer> users = new ArrayList<>();
        for (JsonElement user : lms.seedUsers()) {
            int id = user.getAsJsonObject().get("userId").getAsInt();
            if (visible(id, post))
                users.add(id);
        }
        return users;
    }

    private JsonObject post(int userId, String id) {
        for (JsonObject post : posts)
            if (post.get("id").getAsString().equals(id) && visible(userId, post))
                return post;
        throw LmsState.failure(404, "POST_NOT_FOUND");
    }

    private JsonObject postOfComment(int userId, String commentId) {
        for (JsonObject post : posts)
            if (visible(userId, post) && comment(post, commentId) != null)
                return post;
        throw LmsState.failure(404, "COMMENT_NOT_FOUND");
    }

    private static JsonObject comment(JsonObject post, String id) {
        for (JsonElement comment : post.getAsJsonArray("comments"))
            if (comment.getAsJsonObject().get("id").getAsString().equals(id))
                return comment.getAsJsonObject();
        return null;
    }

    private static boolean setLiker(JsonObject item, int userId, boolean on) {
        JsonArray likers = item.getAsJsonArray("likers");
        boolean had = likers.remove(new JsonPrimitive(userId));
        if (on)
            likers.add(userId);
        return had != on;
    }

    /** The post as [userId] sees it: his likes flagged and the files' addresses made whole. */
    private JsonObject seenBy(int userId, JsonObject post) {
        JsonObject copy = post.deepCopy();
        copy.addProperty("isLiked", copy.getAsJsonArray("likers").contains(new JsonPrimitive(userId)));
        wholeAddresses(copy);
        for (JsonElement comment : copy.getAsJsonArray("comments")) {
            comment.getAsJsonObject().addProperty("isLiked", comment.getAsJsonObject().getAsJsonArray("likers").contains(new JsonPrimitive(userId)));
            wholeAddresses(comment.getAsJsonObject());
        }
        return copy;
    }

    private void wholeAddresses(JsonObject item) {
        for (JsonElement attachment : item.getAsJsonArray("attachments"))
            if (attachment.getAsJsonObject().get("filename").getAsString().startsWith("files/"))
                attachment.getAsJsonObject().addProperty("filename", baseUrl + attachment.getAsJsonObject().get("filename").getAsString());
    }

    private JsonArray attachments(JsonArray guuids) {
        JsonArray attachments = new JsonArray();
        for (JsonElement guuid : guuids) {
            Map.Entry<String, byte[]> file = lms.uploaded(guuid.getAsString());
            String name = file == null ? guuid.getAsString() : file.getKey();
            JsonObject attachment = new JsonObject();
            attachment.addProperty("filename", "files/" + guuid.getAsString() + "/" + name);
            attachment.addProperty("label", name);
            attachments.add(attachment);
        }
        return attachments;
    }

    /** {"items": {"posts": [...], "users": [...]}} with every author, commenter and liker. */
    private String page(int userId, List<JsonObject> shown) {
        Set<Integer> ids = new HashSet<>();
        JsonArray list = new JsonArray();
        for (JsonObject post : shown) {
            list.add(seenBy(userId, post));
            ids.add(post.get("user").getAsInt());
            for (JsonElement liker : post.getAsJsonArray("likers"))
                ids.add(liker.getAsInt());
            for (JsonElement comment : post.getAsJsonArray("comments"))
                ids.add(comment.getAsJsonObject().get("user").getAsInt());
        }
        JsonArray users = new JsonArray();
        for (int id : ids)
            users.add(lms.contactOf(id));
        JsonObject items = new JsonObject();
        items.add("posts", list);
        items.add("users", users);
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer.toString();
    }

    /** The posts [userId] can see: "filter" all, official (by the school's staff) or pinned; "workgroup" one of his. */
    public synchronized String feed(int userId, Map<String, String> query) {
        String filter = query.getOrDefault("filter", "all");
        String workgroup = query.getOrDefault("workgroup", "");
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject post : posts) {
            if (!visible(userId, post))
                continue;
            if (!workgroup.isEmpty() && !post.getAsJsonArray("workgroups").contains(new JsonPrimitive(Integer.parseInt(workgroup))))
                continue;
            if (filter.equals("official") && !lms.user(post.get("user").getAsInt()).get("internal").getAsBoolean())
                continue;
            if (filter.equals("pinned") && !(post.has("pinned") && post.get("pinned").getAsBoolean()))
                continue;
            shown.add(post);
        }
        return page(userId, shown);
    }

    public synchronized String one(int userId, String id) {
        return page(userId, List.of(post(userId, id)));
    }

    /** A new post to the chosen workgroups of the author, or to the whole school when none is chosen. */
    public synchronized String publish(int userId, JsonObject body) {
        JsonArray workgroups = body.has("workgroups") ? body.getAsJsonArray("workgroups") : new JsonArray();
        for (JsonElement workgroup : workgroups)
            if (!workgroupsOf(userId).contains(workgroup.getAsInt()))
                throw LmsState.failure(403, "NOT_A_MEMBER");
        JsonObject post = new JsonObject();
        post.addProperty("id", ++lastId);
        post.addProperty("user", userId);
        post.add("content", body.get("Body"));
        post.addProperty("creationDate", LmsState.now());
        post.add("workgroups", workgroups);
        post.add("attachments", attachments(body.has("files") ? body.getAsJsonArray("files") : new JsonArray()));
        post.add("likers", new JsonArray());
        post.add("comments", new JsonArray());
        posts.add(0, post);
        for (int member : audience(post)) {
            JsonObject event = new JsonObject();
            JsonArray users = new JsonArray();
            users.add(lms.contactOf(userId));
            event.add("users", users);
            JsonArray published = new JsonArray();
            published.add(seenBy(member, post));
            event.add("posts", published);
            lms.hub.sendTo(member, "newsfeedv2", "onNewPostPublished", event);
        }
        return seenBy(userId, post).toString();
    }

    public synchronized String like(int userId, String postId, boolean on) {
        JsonObject post = post(userId, postId);
        if (setLiker(post, userId, on))
            for (int member : audience(post))
                if (on)
                    lms.hub.sendTo(member, "newsfeedv2", "onPostLiked", postId, lms.contactOf(userId));
                else
                    lms.hub.sendTo(member, "newsfeedv2", "onPostUnliked", Integer.parseInt(postId), userId);
        return LmsState.ok();
    }

    /** Adds a comment, with the file of body "file" if any, and answers it. */
    public synchronized String comment(int userId, String postId, JsonObject body) {
        JsonObject post = post(userId, postId);
        JsonObject comment = new JsonObject();
        comment.addProperty("id", ++lastId);
        comment.addProperty("user", userId);
        comment.add("content", body.get("CommentText"));
        comment.addProperty("creationDate", LmsState.now());
        JsonArray files = new JsonArray();
        if (body.has("file") && !body.get("file").isJsonNull())
            files.add(body.get("file"));
        comment.add("attachments", attachments(files));
        comment.add("likers", new JsonArray());
        post.getAsJsonArray("comments").add(comment);
        JsonObject shown = comment.deepCopy();
        wholeAddresses(shown);
        JsonObject event = new JsonObject();
        JsonArray users = new JsonArray();
        users.add(lms.contactOf(userId));
        event.add("users", users);
        JsonArray commented = new JsonArray();
        commented.add(seenBy(userId, post));
        event.add("posts", commented);
        for (int member : audience(post))
            lms.hub.sendTo(member, "newsfeedv2", "onNewCommentPublished", postId, event, shown);
        shown.addProperty("isLiked", false);
        return shown.toString();
    }

    public synchronized String likeComment(int userId, String commentId, boolean on) {
        JsonObject post = postOfComment(userId, commentId);
        String postId = post.get("id").getAsString();
        if (setLiker(comment(post, commentId), userId, on))
            for (int member : audience(post))
                if (on)
                    lms.hub.sendTo(member, "newsfeedv2", "onCommentLiked", postId, commentId, lms.contactOf(userId));
                else
                    lms.hub.sendTo(member, "newsfeedv2", "onCommentUnliked", postId, commentId, String.valueOf(userId));
        return LmsState.ok();
    }

    /** The members of a workgroup of [userId], or of all his workgroups when none is named. */
    public synchronized String members(int userId, String workgroup) {
        Set<Integer> groups = workgroupsOf(userId);
        if (!workgroup.isEmpty()) {
            if (!groups.contains(Integer.parseInt(workgroup)))
                throw LmsState.failure(403, "NOT_A_MEMBER");
            groups = Set.of(Integer.parseInt(workgroup));
        }
        JsonArray members = new JsonArray();
        for (JsonElement user : lms.seedUsers()) {
            int id = user.getAsJsonObject().get("userId").getAsInt();
            Set<Integer> theirs = workgroupsOf(id);
            theirs.retainAll(groups);
            if (!theirs.isEmpty())
                members.add(lms.contactOf(id));
        }
        return members.toString();
    }

    /** A post as the server keeps it, whatever the user. */
    public synchronized JsonObject post(int id) {
        for (JsonObject post : posts)
            if (post.get("id").getAsInt() == id)
                return post;
        return null;
    }
}
