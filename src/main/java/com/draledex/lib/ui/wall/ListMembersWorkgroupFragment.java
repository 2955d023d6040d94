/*
 * Shows workgroup members as rows of a pseudo and a round photo. onCreateView wires the list, then
 * starts an ObservableTaskWall request for the members. update receives the result, refills
 * mMembers, the list the inline adapter reads, and redraws.
 */
package com.draledex.lib.ui.wall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.ObservableTask.ObservableTaskWall;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.studilib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The members of a workgroup, or of all the user's workgroups when no id is given.
 */
public class ListMembersWorkgroupFragment extends MyAbstractFragment implements Observer {

    private static final String ARG_ID_WORKGROUP = "id_workgroup";

    /**
     * Filled in place by update, so the adapter, which reads this list directly, sees the current
     * members.
     */
    private final List<User> mMembers = new ArrayList<>();
    private RecyclerView mList;

    /**
     * A null id is stored as is and later sent as an empty string.
     */
    public static ListMembersWorkgroupFragment newInstance(String idWorkgroup) {
        ListMembersWorkgroupFragment fragment = new ListMembersWorkgroupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID_WORKGROUP, idWorkgroup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wall_members_fragment, container, false);
        // Views are set up first so the adapter exists before the request's result can reach
        // update.
        getAllViews(view);
        String workgroup = getArguments() != null ? getArguments().getString(ARG_ID_WORKGROUP) : null;
        // A missing id is sent as an empty string; a new request starts each time the view is
        // created.
        new ObservableTaskWall(mContext, ObservableTaskWall.GET_WORKGROUP_MEMBERS, null, workgroup == null ? "" : workgroup, null).addObserver(this);
        return view;
    }

    @Override
    public void getAllViews(View view) {
        mList = view.findViewById(R.id.recycler_view_members);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; views
                // are found on each bind rather than held.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wall_member_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                User member = mMembers.get(position);
                ((TextView) holder.itemView.findViewById(R.id.tv_wall_member)).setText(member.mPseudo);
                // Glide is tied to the fragment, so loads follow its lifecycle; the default icon
                // shows while loading and on error.
                Glide.with(ListMembersWorkgroupFragment.this).load(StringUtils.getSmallImageUrl(member.mUrlProfileImg))
                        .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_user_default_big).error(R.drawable.ic_user_default_big))
                        .into((ImageView) holder.itemView.findViewById(R.id.iv_wall_member_photo));
            }

            @Override
            public int getItemCount() {
                return mMembers.size();
            }
        });
    }

    @Override
    public void update(Observable observable, Object code) {
        String result = ((ObservableTaskWall) observable).getmResult();
        // Results for a fragment that is no longer added, or that start with an ERROR object,
        // leave the list untouched.
        if (!isAdded() || result.startsWith("{\"ERROR\":"))
            return;
        mMembers.clear();
        // The TypeToken keeps the element type, so Gson builds User objects rather than maps; the
        // old members are cleared first.
        mMembers.addAll(new Gson().fromJson(result, new TypeToken<List<User>>() {}.getType()));
        // The whole list is redrawn, since all of its contents were replaced.
        mList.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected String getPageNameForAnalytics() {
        return null;
    }

    @Override
    protected void isConnected() {
    }

    @Override
    protected void notConnected() {
    }
}
