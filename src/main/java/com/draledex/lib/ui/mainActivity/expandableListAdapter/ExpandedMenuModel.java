package com.draledex.lib.ui.mainActivity.expandableListAdapter;

/**
 * An entry of the drawer: its name, which is also the screen it opens, and its icon.
 */
public class ExpandedMenuModel {

    private final String mIconName;
    private final int mIconImg;

    public ExpandedMenuModel(String iconName, int iconImg) {
        mIconName = iconName;
        mIconImg = iconImg;
    }

    public String getIconName() {
        return mIconName;
    }

    public int getIconImg() {
        return mIconImg;
    }
}
