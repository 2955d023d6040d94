/*
 * Compares a remotely fetched app version with the installed one and tells registered listeners
 * when an update should be offered. At construction the checker subscribes itself to the use case
 * and reads the installed version code and name once. isAppUpdateAvailableAsync starts a fetch,
 * and the result arrives through the use-case callbacks, which either notify listeners or log the
 * failure.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.FetchRemoteAppVersionUseCase
import com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.entity.RemoteAppVersion
import com.draledex.module_features_base.observables.BaseObservable

/**
 * Checks whether a newer app version is available.
 * Use [registerListener] to be notified about new versions
 */
class AppUpdateChecker(
        context: Context,
        private val mUseCase: FetchRemoteAppVersionUseCase
) : BaseObservable<AppUpdateChecker.Listener>(),
    FetchRemoteAppVersionUseCase.Listener {

    interface Listener {
        fun onAppUpdateAvailable(newVersionName: String, currentVersionName: String)
    }

    private val mCurrentAppVersionCode: Long
    private val mCurrentAppVersionName: String

    init {
        mUseCase.registerListener(this)
        mCurrentAppVersionCode = getCurrentAppVersionCode(context)
        mCurrentAppVersionName = getCurrentAppVersionName(context)
    }

    /**
     * Returns nothing, because the answer arrives later through onRemoteAppVersionFetched or
     * onRemoteAppVersionFailed.
     */
    fun isAppUpdateAvailableAsync() {
        mUseCase.fetchRemoteAppVersion()
    }

    override fun onRemoteAppVersionFetched(remoteAppVersion: RemoteAppVersion) {
        // Both conditions must hold. For example, remote code 42 with doNotify true against
        // installed 41 notifies listeners, while code 41 or doNotify false stays silent.
        if (remoteAppVersion.doNotify && remoteAppVersion.versionCode > mCurrentAppVersionCode) {
            for (listener in listeners) {
                listener.onAppUpdateAvailable(remoteAppVersion.versionName, mCurrentAppVersionName)
            }
        }
    }

    /**
     * Failures are only logged, so listeners hear nothing.
     */
    override fun onRemoteAppVersionFailed(errorMessage: String) {
        Log.e(TAG, "onRemoteAppVersionFailed() - ErrorMessage: $errorMessage")
    }

    private fun getCurrentAppVersionName(context: Context): String {
        val packageManager = context.packageManager
        return try {
            val info = packageManager.getPackageInfo(context.packageName, 0)
            info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "1.0.0"
        }
    }

    private fun getCurrentAppVersionCode(context: Context): Long {
        val packageManager = context.packageManager
        return try {
            val info = packageManager.getPackageInfo(context.packageName, 0)
            PackageInfoCompat.getLongVersionCode(info)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // A fallback of 0 makes any positive remote version code look newer.
            0
        }
    }
    companion object {
        private const val TAG = "AppUpdateChecker"
    }
}
