@file:JvmName("ConnectivityExtensions")

package com.draledex.module_presentation_base.extensions

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * Checks if we are connected to the network
 */
fun Context.isConnectedToNetwork(): Boolean {
    val connectionManager = (this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    // From API 23 only the active network's Wi-Fi or cellular transport counts, so an
    // Ethernet-only connection reports false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val networkCapabilities = connectionManager.activeNetwork?.let { connectionManager.getNetworkCapabilities(it) }

        if (networkCapabilities != null) {
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        }

        return false
    }

    // Older releases fall back to NetworkInfo. With no active network the result is false.
    return connectionManager.activeNetworkInfo?.isConnected ?: false
}

/**
 * Checks if we are NOT connected to the network
 */
fun Context.isNotConnectedToNetwork(): Boolean {
    return !isConnectedToNetwork()
}

/**
 * The same checks as static calls, for Java and for Kotlin callers that name the helper.
 */
object ConnectivityHelper {
    @JvmStatic
    fun isConnectedToNetwork(context: Context): Boolean = context.isConnectedToNetwork()

    @JvmStatic
    fun isNotConnectedToNetwork(context: Context): Boolean = context.isNotConnectedToNetwork()
}
