package com.draledex.lib.data.event;

import com.draledex.lib.data.provider.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

/**
 * Campus events with their campuses and the users they name; mapUser indexes those users by id
 * once filled.
 */
public class EventCampusContainer {
    @Expose
    @SerializedName("events")
    public List<EventCampus> mEvents;

    @Expose
    @SerializedName("campuses")
    public List<EventCampus.Campus> mCampuses;

    @Expose
    @SerializedName("users")
    public List<User> mUsers;

    public HashMap<Integer, User> mapUser = new HashMap<>();

    public EventCampusContainer() {
    }
}
