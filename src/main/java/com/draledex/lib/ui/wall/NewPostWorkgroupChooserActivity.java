/*
 * Lets the user pick workgroups for a new post and hands the choice back to the calling activity.
 * onCreate inflates one checkbox row per workgroup into a LinearLayout, and each row's change
 * listener adds or removes the matching Workgroup in mSelectedWorkgroups. An "all" row, when
 * present, is kept mutually exclusive with the single rows through the shared isAllChecked flag.
 * Tapping OK returns the current selection as the "SELECTED_WORKGROUPS" extra with RESULT_OK.
 * WorkgroupAdapter offers the same choice as a RecyclerView list and writes to the same
 * mSelectedWorkgroups.
 */
package com.draledex.lib.ui.wall;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.profile.Workgroup;
import com.studilib.R;

import java.util.ArrayList;
import java.util.List;

public class NewPostWorkgroupChooserActivity extends MyAbstractActivity {

    /**
     * Source list for name lookups, and the full set copied in when "all" is chosen.
     */
    private List<Workgroup> mList;
    /**
     * True only after the "all" box has filled the selection with every workgroup; checking any
     * single row resets it.
     */
    private boolean isAllChecked = false;
    /**
     * The result list; only the checkbox listeners and the adapter change it, and it is empty
     * until something is checked.
     */
    private ArrayList<Workgroup> mSelectedWorkgroups;
    private CheckBox mAllCheckBox;
    /**
     * Every per-workgroup checkbox, kept so selecting "all" can uncheck them in one pass.
     */
    private ArrayList<CheckBox> mWorkgroupChecks;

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

    @Override
    protected void userDataUpdated() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workgroup_chooser);
        mSelectedWorkgroups = new ArrayList<>();
        mWorkgroupChecks = new ArrayList<>();
        mList = UserLMS.getInstance(this).mWorkgroups;

        Button ok_workgroups = findViewById(R.id.ok_workgroups);
        LinearLayout wkList = findViewById(R.id.list_workgroups);
        // Each row uses the workgroup name as both label and lookup key; rows created here never
        // take the "all" branch.
        for (Workgroup wg : mUserLMS.mWorkgroups) {
            setWorkgroupItem(wkList, wg.name, false);
        }

        ok_workgroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // The list is sent as it stands when OK is tapped, so an untouched screen returns
                // an empty list.
                i.putExtra("SELECTED_WORKGROUPS", mSelectedWorkgroups);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    private void setWorkgroupItem(LinearLayout listlayout, String title, boolean isButtonAll) {
        View process = null;
        // Inflated without a parent and attached at the end with addView, so rows appear in
        // workgroup order.
        process = LayoutInflater.from(this).inflate(R.layout.item_checkbox_workgroup_chooser, null);
        CheckBox chckbx = process.findViewById(R.id.checkBox_workgroup);
        if (!isButtonAll) {
            mWorkgroupChecks.add(chckbx);
        } else {
            mAllCheckBox = chckbx;
        }
        TextView tv = process.findViewById(R.id.title_promotion);
        tv.setText(title);
        // The tag carries the name back to the listener, which resolves it against mList; two
        // workgroups with the same name would both resolve to the first.
        chckbx.setTag(title);

        chckbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isButtonAll) {
                    if (isChecked) {
                        // Leaving "all" mode first: unchecking the "all" box fires its own
                        // listener, which clears the whole selection, and only then is this one
                        // workgroup added, so the result holds just it.
                        if (isAllChecked) {
                            isAllChecked = false;
                            mAllCheckBox.setChecked(false);
                        }
                        addWorkgroupByName((String) buttonView.getTag());
                    } else {
                        deleteWorkgroupByName((String) buttonView.getTag());
                    }
                } else {
                    if (isChecked) {
                        // Selecting "all" switches the single rows off and replaces the selection
                        // with every workgroup.
                        uncheckAllWorkgroup();
                    } else {
                        // Unchecking "all" drops everything, including rows picked before "all"
                        // was chosen.
                        isAllChecked = false;
                        mSelectedWorkgroups.clear();
                    }
                }
            }
        });

        View viewContent = process.findViewById(R.id.content_chooser);
        // A tap anywhere on the row toggles the checkbox, so it runs the same change listener as a
        // direct tap.
        viewContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chckbx.isChecked()) {
                    chckbx.setChecked(false);
                } else {
                    chckbx.setChecked(true);
                }
            }
        });
        listlayout.addView(process);
    }

    private void uncheckAllWorkgroup() {
        // Set before the loop so the state reads "all" while each row is being unchecked.
        isAllChecked = true;
        for (CheckBox cb : mWorkgroupChecks) {
            cb.setChecked(false);
        }
        // Cleared after the loop because each setChecked(false) already ran deleteWorkgroupByName;
        // e.g. with 3 workgroups and 2 checked, both are removed, then addAll leaves all 3.
        mSelectedWorkgroups.clear();
        mSelectedWorkgroups.addAll(mList);
    }

    private void addWorkgroupByName(String name) {
        // Adds the first workgroup whose name matches; an unknown name adds nothing.
        for (Workgroup wg : mList) {
            if (wg.name.equals(name)) {
                mSelectedWorkgroups.add(wg);
                break;
            }
        }
    }

    private void deleteWorkgroupByName(String name) {
        for (Workgroup wg : mSelectedWorkgroups) {
            if (wg.name.equals(name)) {
                // The loop stops right after remove so it never steps on through the changed list,
                // which would throw ConcurrentModificationException.
                mSelectedWorkgroups.remove(wg);
                break;
            }
        }
    }

    /**
     * Row 0 is the "all" entry and row n shows mList.get(n - 1), so 3 workgroups give 4 rows; this
     * mList shadows the activity's field.
     */
    private class WorkgroupAdapter extends RecyclerView.Adapter<WorkgroupAdapter.WorkgroupHolder> {

        private final List<Workgroup> mList;
        private boolean isAllSelected;

        WorkgroupAdapter(List<Workgroup> result) {
            mList = result;
            isAllSelected = false;
        }

        @NonNull
        @Override
        public WorkgroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkbox_workgroup_chooser, parent, false);
            return new WorkgroupHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final WorkgroupHolder holder, final int position) {
            if (position == 0) {
                // The "all" row is redrawn from isAllSelected on every bind, so
                // notifyDataSetChanged keeps it in step.
                if (isAllSelected) {
                    holder.mCheckBox.setChecked(true);
                } else {
                    holder.mCheckBox.setChecked(false);
                }
                holder.mTitlePromo.setText(getString(R.string.all));

                holder.mContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.mCheckBox.isChecked()) {
                            holder.mCheckBox.setChecked(false);
                        } else {
                            holder.mCheckBox.setChecked(true);
                        }
                    }
                });

                holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setCheckedAll(isChecked);
                        // Rebinding every row lets the workgroup rows see the new isAllSelected
                        // value.
                        notifyDataSetChanged();
                    }
                });
            } else {
                final Workgroup wg = mList.get(position - 1);
                holder.mTitlePromo.setText(wg.name);

                holder.mContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.mCheckBox.isChecked()) {
                            holder.mCheckBox.setChecked(false);
                        } else {
                            holder.mCheckBox.setChecked(true);
                        }
                    }
                });

                holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setCheckedItem(isChecked, wg, holder);
                        notifyDataSetChanged();
                    }
                });
                // While "all" is active, each workgroup row is shown unchecked when bound.
                if (this.isAllSelected)
                    holder.mCheckBox.setChecked(false);
            }
        }

        /**
         * Fills the shared selection from the adapter's own list when checked and empties it when
         * not.
         */
        private void setCheckedAll(boolean isChecked) {
            if (isChecked) {
                this.isAllSelected = true;
                mSelectedWorkgroups.clear();
                mSelectedWorkgroups.addAll(mList);
            } else {
                this.isAllSelected = false;
                mSelectedWorkgroups.clear();
            }
        }

        private void setCheckedItem(boolean isChecked, Workgroup wg, WorkgroupHolder holder) {
            // Any single-row change leaves "all" mode.
            isAllSelected = false;
            if (isChecked) {
                mSelectedWorkgroups.remove(wg);
            } else {
                mSelectedWorkgroups.add(wg);
            }
        }

        @Override
        public int getItemCount() {
            return mList.size() + 1;
        }


        class WorkgroupHolder extends RecyclerView.ViewHolder {

            private final View mContent;
            private final TextView mTitlePromo;
            private final CheckBox mCheckBox;

            public WorkgroupHolder(View view) {
                super(view);
                mContent = view.findViewById(R.id.content_chooser);
                mTitlePromo = view.findViewById(R.id.title_promotion);
                mCheckBox = view.findViewById(R.id.checkBox_workgroup);
            }
        }
    }
}
