/*
 * Hosts CommentsFragment and answers its InterfaceWall queries from the launching intent. onCreate
 * reads the user map and wall type and adds the fragment only on first creation, since the
 * fragment manager restores it afterwards. getCommentsList and getPostId read their intent extras
 * again on every call.
 */
package com.draledex.lib.ui.wall;

import android.os.Bundle;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.data.wall.Post;
import com.studilib.R;

import java.util.HashMap;

public class CommentsActivity extends MyAbstractActivity implements CommentsFragment.InterfaceWall {

    public HashMap<Integer,User> mUserMap;

    public static final String ARG_POST_ID = "arg_post_id";
    private static final String LOG_TAG = "CommentsActivity";

    public int mWallType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wall_comments_activity);

        mUserMap = (HashMap<Integer,User>) getIntent().getSerializableExtra("userMap");
        // getExtras must be non-null; a missing "isWorkGroup" key yields 0.
        mWallType = getIntent().getExtras().getInt("isWorkGroup");

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_comments, CommentsFragment.newInstance(mWallType, mUserMap), "CommentsFragment")
                    .commit();
        }
    }


    @Override
    public void isConnected() {

    }

    @Override
    public void notConnected() {

    }

    @Override
    public void userDataUpdated() {

    }

    @Override
    public Post getCommentsList() {

        return (Post) getIntent().getSerializableExtra("WallPostComments");
    }

    @Override
    public String getPostId() {

        // The ARG_POST_ID extra must be a String, or this cast throws ClassCastException.
        return (String) getIntent().getSerializableExtra(ARG_POST_ID);
    }

    @Override
    public String getPageNameForAnalytics() {
        return null;
    }

}
