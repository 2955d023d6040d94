/*
 * Supplies an ExpandableListView with a navigation menu: each group row is an ExpandedMenuModel
 * from the header list, and its children are the strings mapped to that model in the child map.
 * The hosting code records the selected group and child through the setters, and those values only
 * take effect the next time rows are drawn. Group rows are tinted from that selection and from
 * whether UserLMS reports a connection, while child rows get a background that marks the selected
 * index. The adapter keeps the caller's list and map references, so their contents at draw time
 * decide what appears.
 */
package com.draledex.lib.ui.mainActivity.expandableListAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draledex.lib.data.profile.UserLMS;
import com.studilib.R;

import java.util.HashMap;
import java.util.List;

/*
** Adapter for expandable list
*/
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<ExpandedMenuModel> mListDataHeader;
    public final ExpandableListView mExpandList;

    // child data in format of header data, child data
    private final HashMap<ExpandedMenuModel, List<String>> mListDataChild;
    /**
     * Index of the highlighted group; starting at 0 marks the first header as selected before any
     * selection is recorded.
     */
    private int mLastGroupSelected = 0;

    /**
     * Index of the highlighted child; -1 matches no position, so no child is highlighted until one
     * is set.
     */
    private int mLastChildSelected = -1;

    public int getmLastChildSelected() {
        return mLastChildSelected;
    }

    public void setmLastChildSelected(int mLastChildSelected) {
        this.mLastChildSelected = mLastChildSelected;
    }

    public int getmLastGroupSelected() {
        return mLastGroupSelected;
    }

    public void setmLastGroupSelected(int lastGroupSelected) {
        this.mLastGroupSelected = lastGroupSelected;
    }

    public ExpandableListAdapter(Context context, List<ExpandedMenuModel> listDataHeader,
                                 HashMap<ExpandedMenuModel, List<String>> listDataChild, ExpandableListView list) {
        this.mContext = context;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listDataChild;
        this.mExpandList = list;
    }

    @Override
    public int getGroupCount() {
        return this.mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in the map (HashMap lookup by the model's equality) reports zero
        // children, e.g. a plain menu item with no submenu.
        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition)) != null ? this.mListDataChild.get(this.mListDataHeader.get(groupPosition)).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mListDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids; hasStableIds returns false, so the list does not rely on an id
        // staying tied to an item.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ExpandedMenuModel headerTitle = (ExpandedMenuModel) getGroup(groupPosition);
        // A fresh row is inflated on every call and convertView is ignored, so each visual
        // property below starts from the layout defaults.
        View rowView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listheader, null);

        ImageView iconImage = rowView.findViewById(R.id.iconimage);
        TextView ticketItem = rowView.findViewById(R.id.submenu);
        ticketItem.setText(headerTitle.getIconName());

        String currentMenuTitle = ((TextView) rowView.findViewById(R.id.submenu)).getText().toString();
        // Only a header whose displayed text equals this one fixed title shows the expand arrow,
        // pointing up while expanded and down while collapsed; every other header hides it.
        if ("\u00c9v\u00e8nements".equals(currentMenuTitle)) {
            ImageView eventsIcon = rowView.findViewById(R.id.iconimage_expand);
            eventsIcon.setVisibility(View.VISIBLE);

            if (isExpanded) {
                eventsIcon.setImageResource(R.drawable.ic_expand_up);
            } else {
                eventsIcon.setImageResource(R.drawable.ic_expand_down);
            }
        } else {
            ImageView eventsIcon = rowView.findViewById(R.id.iconimage_expand);
            eventsIcon.setVisibility(View.GONE);
        }
        iconImage.setImageResource(headerTitle.getIconImg());

        // The selected group gets the background color; its icon and text use the secondary color
        // when the user is connected or the title is Accueil, and grey otherwise.
        if (mLastGroupSelected == groupPosition) {
            rowView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.backgroundColor));
            if (UserLMS.getInstance(mContext).isConnected() || headerTitle.getIconName().equals("Accueil")) {
                iconImage.setColorFilter(ContextCompat.getColor(mContext, R.color.secondaryColor));
                ticketItem.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
            }
            else {
                iconImage.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
                ticketItem.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            }
        }
        else {
            // Unselected available entries (connected user, or the Accueil entry) are black with
            // the icon at 60% opacity; unavailable ones are grey at full opacity.
            if (UserLMS.getInstance(mContext).isConnected() || headerTitle.getIconName().equals("Accueil")) {
                iconImage.setAlpha(0.6f);
                iconImage.setColorFilter(ContextCompat.getColor(mContext, R.color.black));
                ticketItem.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            }
            else {
                iconImage.setAlpha(1.0f);
                iconImage.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
                ticketItem.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            }
        }
        return rowView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_submenu, null);
        }

        TextView txtListChild = convertView.findViewById(R.id.submenu);
        txtListChild.setText(childText);

        // Both branches set the background, so a recycled row never keeps an old highlight; only
        // the child index is compared, so with index 2 selected the third child of any expanded
        // group is highlighted.
        if (mLastChildSelected == childPosition) {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.backgroundColor));
        }
        else {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver click events for every child row.
        return true;
    }

}
