/*
 * Adapts an activity to WrapperContext. Activities started through it return their results to that
 * activity, which also serves as the context.
 */
package com.draledex.module_presentation_base.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

class WrapperActivity implements WrapperContext {
    private final Activity mActivity;

    WrapperActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Context getContext() {
        return mActivity;
    }
}
