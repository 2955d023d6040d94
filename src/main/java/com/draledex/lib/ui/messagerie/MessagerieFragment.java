/*
 * Hosts the conversations list as a child fragment and, when the inflated layout has a message
 * container, adds the messages list beside it. The presence of R.id.recycler_msg decides which
 * case applies. The selected-conversation argument is forwarded to the list, or -1 when this
 * fragment has no arguments.
 */
package com.draledex.lib.ui.messagerie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.studilib.R;

public class MessagerieFragment extends Fragment {

    public static MessagerieFragment newInstance() {
        MessagerieFragment fragment = new MessagerieFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.messagerie_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (view.findViewById(R.id.recycler_msg) != null) {
            // The tag check stops a recreated view from adding the pair again when the messages
            // fragment survives in the child manager.
            if (getChildFragmentManager().findFragmentByTag("MessagesListFragment") == null) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.container_conversation_list, ConversationsListFragment.newInstance((null != getArguments()) ? getArguments().getInt(ConversationsListFragment.ARG_SELECTED_CONVERSATION) : -1))
                        .replace(R.id.recycler_msg, MessagesListFragment.newInstance(null,null,null,null), "MessagesListFragment")
                        .commit();
            }
        } else {
            // In the single-pane layout the list is replaced on every view creation, with no tag
            // check.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container_conversation_list, ConversationsListFragment.newInstance((null != getArguments()) ? getArguments().getInt(ConversationsListFragment.ARG_SELECTED_CONVERSATION) : -1))
                    .commit();
        }
    }


}
