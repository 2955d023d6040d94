/*
 * Hosts the post wall, either as a tabbed ViewPager of feeds or as a wall plus a workgroup member
 * list. newInstance packs the mode, workgroup id and workgroup list into arguments, which onCreate
 * reads before onCreateView picks a layout by mode. onViewCreated then checks whether that layout
 * has a tab bar: with one, it wires SectionsPagerAdapter to the pager; without one, it places a
 * feed and a member list into fixed containers. SectionsPagerAdapter and getPageTitle both branch
 * on mIsWorkgroup, so page count, pages and titles stay consistent.
 */
package com.draledex.lib.ui.wall;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.data.profile.Workgroup;
import com.studilib.R;

import java.util.ArrayList;
import java.util.List;

// Fragment contenant les listes d'articles

public class PostListFragmentContainer extends MyAbstractFragment	{
    // = Constantes ======================================================================================================================================
    public static final String ARG_COMMENT_ID      = "arg_comment_id";
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    public static final String ARG_IS_WORKGROUP    = "is_workgroup";
    public static final String ARG_ID_WORKGROUP    = "id_workgroup";
    public static final String ARG_LIST_WORKGROUP  = "workgroup_list";
    
    // = Variables =======================================================================================================================================
    private int mGoToComment = -1;
    /**
     * Chooses the layout, page count, pages and tab titles.
     */
    private boolean mIsWorkgroup;
    /**
     * Workgroup whose members the member page lists.
     */
    private String mIdWorkgroup;

    // = Fonctions =======================================================================================================================================
    // Type d'instanciation du fragment
    public static PostListFragmentContainer newInstance() {
        // Without arguments the constructor defaults apply: workgroup mode with an empty workgroup
        // id.
        return new PostListFragmentContainer();
    }

    // Type d'instanciation du fragment
    public static PostListFragmentContainer newInstance(String commentId, Boolean isWorkgroup, List<Workgroup> workgroupList, String idWorkgroup) {
        PostListFragmentContainer fragment = new PostListFragmentContainer();
        Bundle args = new Bundle();
        
        args.putString(ARG_COMMENT_ID, commentId);
        // isWorkgroup is unboxed here, so a null value throws NullPointerException.
        args.putBoolean(ARG_IS_WORKGROUP, isWorkgroup);
        args.putString(ARG_ID_WORKGROUP, idWorkgroup);
        // Copied into an ArrayList because putParcelableArrayList takes only that type; a null
        // list throws here.
        ArrayList<Workgroup> mWorkgroupList = new ArrayList<>(workgroupList);
        args.putParcelableArrayList(ARG_LIST_WORKGROUP, mWorkgroupList);

        fragment.setArguments(args);

        return fragment;
    }

    public PostListFragmentContainer() {
        // Defaults kept when no arguments are set.
        this.mIsWorkgroup = true;
        this.mIdWorkgroup = "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)	{
        super.onCreate(savedInstanceState);
        if ( getArguments() != null )	{
            // getBoolean gives false when the key is absent, unlike the constructor default of
            // true.
            this.mIsWorkgroup = getArguments().getBoolean(ARG_IS_WORKGROUP);
            this.mIdWorkgroup = getArguments().getString(ARG_ID_WORKGROUP);

            getArguments().getParcelableArrayList(ARG_LIST_WORKGROUP);
        }
    }

    @Override
    protected String getPageNameForAnalytics()  {
        return getResources().getString(R.string.GA_SCREEN_WALL);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)	{
        // Workgroup mode uses a layout that may lack the tab bar, which onViewCreated detects.
        if (mIsWorkgroup)
            return inflater.inflate(R.layout.fragment_new_post_list, container, false);
        else
            return inflater.inflate(R.layout.fragment_container_pager_wall_only, container, false);
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presence of the tab bar, not mIsWorkgroup, decides between pager and fixed
        // containers.
        if (view.findViewById(R.id.tabLayout)!=null) {
            // Create the adapter that will return a fragment for each
            // section of the pager.
            SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

            TabLayout mTabLayout = view.findViewById(R.id.tabLayout);

            // Set up the ViewPager with the sections adapter.
            ViewPager mViewPager = view.findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            // The limit keeps every page alive: 1 neighbour covers the 2 workgroup pages, 2 covers
            // all 3 wall pages from either end.
            if (mIsWorkgroup)
                mViewPager.setOffscreenPageLimit(1);
            else
                mViewPager.setOffscreenPageLimit(2);
            mTabLayout.setupWithViewPager(mViewPager);
        } else {
            // Insert workgroup wall pages
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container_workgroup_wall_fragment, PostListFragment.newInstance())
                    .replace(R.id.container_workgroup_members_fragment,
                            ListMembersWorkgroupFragment.newInstance(this.mIdWorkgroup))
                    .commit();
        }

        Activity activity = getActivity();
        activity.setTitle("Mon Fil");
    }


    @Override
    public void getAllViews(View rootView)	{
    }


    @Override
    protected void isConnected() {

    }

    @Override
    protected void notConnected() {

    }


    @Override
    protected String getTitle() {
        return "Mon fil";
    }


    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // In workgroup mode, page 1 is the member list and page 0 the whole feed. The three
            // wall pages show the feed filtered by their position: all, official, pinned.
            if (mIsWorkgroup && 1==position)
                return ListMembersWorkgroupFragment.newInstance(PostListFragmentContainer.this.mIdWorkgroup);
            else
                return PostListFragment.newInstance(mIsWorkgroup ? 0 : position);

        }

        @Override
        public int getCount() {
            // Must match the positions getItem and getPageTitle handle.
            if (mIsWorkgroup)
                return 2;
            else
                return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Workgroup mode returns here for positions 0 and 1; any other position falls through
            // to the second switch, whose call still takes the workgroup branch and yields an
            // empty title.
            if (mIsWorkgroup) {
                switch (position) {
                    case 0:
                        return PostListFragmentContainer.this.getPageTitle(position, true);
                    case 1:
                        return PostListFragmentContainer.this.getPageTitle(position, false);
                }
            }
            switch (position) {
                case 0:
                    return PostListFragmentContainer.this.getPageTitle(position, true);
                case 1:
                    return PostListFragmentContainer.this.getPageTitle(position, false);
                case 2:
                    return PostListFragmentContainer.this.getPageTitle(position, false);
            }
            return null;
        }
    }

    /**
     * The title depends only on mode and position; an unknown position returns an empty string.
     */
    private String getPageTitle(int position, boolean isAllCategories) {
        String title = "";
        if (mIsWorkgroup) {
            switch (position) {
                case 0:
                    title = "MON FIL";
                    break;
                case 1:
                    title = "MEMBRES";
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    title = "TOUS";
                    break;
                case 1:
                    title = "OFFICIELS";
                    break;
                case 2:
                    title = "ÉPINGLÉS";
                    break;
            }
        }
        return title;
    }
}
