/*
 * Checks and requests a fixed set of runtime permissions for either a fragment or an activity,
 * whichever the constructor was given, and turns the platform's answer into one callback outcome.
 * request stores the callback and starts the platform request with this helper's request code. The
 * host passes its results to onRequestPermissionsResult, which ignores other codes and any result
 * that arrives before a callback was set. The app's details page in settings is a way out once
 * permissions can no longer be requested.
 */
package com.draledex.module_presentation_base.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a set of runtime permissions through a fragment or an activity, which must forward
 * onRequestPermissionsResult here.
 */
public class PermissionHelper {
    /**
     * Exactly one of mFragment and mActivity is non-null, depending on the constructor used;
     * getActivity and request branch on it.
     */
    private final Fragment mFragment;
    private final Activity mActivity;
    private final String[] mPermissions;
    private final int mRequestCode;
    private PermissionCallback mCallback;

    /** The request code of the helpers built without one. */
    public static final int DEFAULT_REQUEST_CODE = 7301;

    public PermissionHelper(Fragment fragment, String[] permissions) {
        this(fragment, permissions, DEFAULT_REQUEST_CODE);
    }

    public PermissionHelper(Activity activity, String[] permissions) {
        this(activity, permissions, DEFAULT_REQUEST_CODE);
    }

    public PermissionHelper(Fragment fragment, String[] permissions, int requestCode) {
        mFragment = fragment;
        mActivity = null;
        mPermissions = permissions;
        mRequestCode = requestCode;
    }

    public PermissionHelper(Activity activity, String[] permissions, int requestCode) {
        mFragment = null;
        mActivity = activity;
        mPermissions = permissions;
        mRequestCode = requestCode;
    }

    private Activity getActivity() {
        // The fragment's activity is looked up on each call, so the fragment must be attached;
        // requireActivity throws otherwise.
        return mFragment != null ? mFragment.requireActivity() : mActivity;
    }

    /** True when every permission of the set is granted. */
    public boolean hasPermission() {
        for (String permission : mPermissions) {
            // Returns at the first permission that is not granted; an empty set counts as granted.
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public void request(PermissionCallback callback) {
        mCallback = callback;
        if (mFragment != null)
            mFragment.requestPermissions(mPermissions, mRequestCode);
        else
            ActivityCompat.requestPermissions(mActivity, mPermissions, mRequestCode);
    }

    public void openAppDetailsActivity() {
        Activity activity = getActivity();
        // Opens this app's own page in the system settings, named by a package uri built from the
        // package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Reports a full grant, else the permissions granted (if any) and then a denial; a denial is
     * "by system" when a refused permission may no longer be asked for.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mRequestCode || mCallback == null)
            return;

        List<String> granted = new ArrayList<>();
        boolean deniedBySystem = false;
        // Walks both arrays only as far as the shorter one. A refusal with no rationale to show
        // marks the denial as coming from the system.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                granted.add(permissions[i]);
            else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]))
                deniedBySystem = true;
        }

        // Example: with two permissions asked and both granted, only onPermissionGranted is
        // called. With one of two granted, onIndividualPermissionGranted gets that one and a
        // denial follows. An empty result never counts as a grant.
        if (permissions.length > 0 && granted.size() == permissions.length) {
            mCallback.onPermissionGranted();
            return;
        }
        if (!granted.isEmpty())
            mCallback.onIndividualPermissionGranted(granted.toArray(new String[0]));
        if (deniedBySystem)
            mCallback.onPermissionDeniedBySystem();
        else
            mCallback.onPermissionDenied();
    }

    public interface PermissionCallback {
        void onPermissionGranted();

        void onIndividualPermissionGranted(String[] grantedPermissions);

        void onPermissionDenied();

        void onPermissionDeniedBySystem();
    }
}
