/*
 * Adapts a fragment to WrapperContext. Activities start through the fragment so their results
 * return to it. The context is the fragment's own, which is null while the fragment is detached.
 */
package com.draledex.module_presentation_base.helpers;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

class WrapperFragment implements WrapperContext {
    private final Fragment mFragment;

    WrapperFragment(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mFragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public Context getContext() {
        return mFragment.getContext();
    }
}
