/*
 * Shows one conversation's messages full screen by passing the intent extras url, id, subject and
 * user_list to MessagesListFragment under a toolbar with an up arrow.
 */
package com.draledex.lib.ui.messagerie;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.studilib.R;

public class MessagesListActivity extends MyAbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a large screen in landscape the activity finishes. finish does not return, so the
        // rest of onCreate still runs.
        if (!mIsSmallScreen && Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            finish();
        }

        setContentView(R.layout.messagerie_messages_list_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar is non-null here only because the toolbar was just installed as the
        // support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.messages_list_action_bar_title));

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.containerMessage, MessagesListFragment.newInstance(getIntent().getStringExtra("url"), getIntent().getStringExtra("id"), getIntent().getStringExtra("subject"), getIntent().getStringExtra("user_list")),"MessagesListFragment")
                    .commit();
        }


    }

    @Override
    public String getPageNameForAnalytics() {
        return null;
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
}
