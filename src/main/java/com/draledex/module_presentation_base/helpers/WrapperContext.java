package com.draledex.module_presentation_base.helpers;

import android.content.Context;
import android.content.Intent;

/**
 * Starts activities for a result through a fragment or an activity, so the result comes back to it.
 */
interface WrapperContext {
    void startActivityForResult(Intent intent, int requestCode);

    Context getContext();
}
