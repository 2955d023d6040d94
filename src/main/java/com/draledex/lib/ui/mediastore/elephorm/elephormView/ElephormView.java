package com.draledex.lib.ui.mediastore.elephorm.elephormView;

import android.view.View;

import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper;

/**
 * One pane of the Elephorm catalogue (categories, sub-categories or courses).
 */
public interface ElephormView<L extends ElephormView.Listener> {
    void setListener(L listener);

    void setViewConfiguration(ElephormHelper.ElephormViewConfig viewConfig);

    ElephormHelper.ElephormViewConfig getViewConfiguration();

    /** Highlights the item with this id, once the pane holds it. */
    void selectItem(String itemId);

    void unSelectCurrentItem();

    /** Empties the pane. */
    void reset();

    View getRootView();

    interface Listener {
        void onUserSwipedBack();
    }
}
