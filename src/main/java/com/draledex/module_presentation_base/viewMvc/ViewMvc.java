/*
 * Exposes the root Android view of a view abstraction.
 */
package com.draledex.module_presentation_base.viewMvc;

import android.view.View;

public interface ViewMvc {
    View getRootView();
}
