package com.draledex.lib.data.live;

import com.draledex.lib.data.provider.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A page of lives with the users they name; mapUser indexes those users by id once filled.
 */
public class LivesContainer {
    @Expose
    @SerializedName("lives")
    public List<Live> mLives = new ArrayList<>();

    @Expose
    @SerializedName("users")
    public List<User> mTempCacheUsers;

    public HashMap<Integer, User> mapUser = new HashMap<>();

    public LivesContainer() {
    }
}
