/*
 * Opens a screen for starting a conversation. The window fills the display, a touch outside closes
 * it, and the toolbar's up arrow finishes it. The int profile id extra is converted to a string
 * and handed to NewConversationFragment on first creation.
 */
package com.draledex.lib.ui.messagerie;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.studilib.R;

public class NewConversationActivity extends MyAbstractActivity {

    public static final String PROFILE_ID = "ProfileId";
    public static final String ID_CONVERSATION = "id_conv";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to take effect on the window. Devices whose
        // resources declare portrait orientation get the no-action-bar theme.
        if("portrait".equals(getResources().getString(R.string.device_orientation))) {
            setTheme(R.style.AppTheme_NoActionBar);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.messagerie_new_conversation_activity);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getWindow().
                setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setFinishOnTouchOutside(true);

        // A missing extra falls back to -1, so the fragment receives the string "-1".
        String profilId = String.valueOf(getIntent().getIntExtra(PROFILE_ID, -1));

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.containerNewConversation, NewConversationFragment.newInstance(profilId),"NewConversationFragment")
                    .commit();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating any items leaves the toolbar with just the up arrow.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes this activity, returning to whatever started it; other
        // items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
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
