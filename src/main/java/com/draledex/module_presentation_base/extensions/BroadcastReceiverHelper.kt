/*
 * Wraps a lambda in a BroadcastReceiver, registers it on the context and returns it so the caller
 * can unregister it later. The network variant listens for CONNECTIVITY_ACTION. For each broadcast
 * with extras, it checks isConnectedToNetwork and then calls either the connected or the
 * disconnected callback.
 */
@file:JvmName("BroadcastReceiverHelper")

package com.draledex.module_presentation_base.extensions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * Function to register broadcastReceiver
 */
fun Context.registerReceiver(
    intentFilter: IntentFilter,
    onReceive: (intent: Intent?) -> Unit
): BroadcastReceiver {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            onReceive.invoke(intent)
        }
    }
    registerReceiver(receiver, intentFilter)

    return receiver
}

/**
 * Function to register a CONNECTIVITY_ACTION BroadcastReceiver
 */
fun Context.registerNetworkChangeReceiver(
    onNetworkConnected: () -> Unit = {},
    onNetworkDisconnected: () -> Unit = {},
    notifyOnSubscription: Boolean = true
): BroadcastReceiver {
    val receiver = object : BroadcastReceiver() {
        // Per-receiver flag. With notifyOnSubscription false, the first broadcast with extras is
        // skipped and the flag flips, so every later one notifies.
        private var notify = notifyOnSubscription

        override fun onReceive(context: Context, intent: Intent?) {
            // A broadcast without extras is ignored and does not use up the skipped first one.
            if (intent?.extras != null) {
                if(!notify) {
                    notify = true
                    return
                }

                if (isConnectedToNetwork())
                    onNetworkConnected()
                else
                    onNetworkDisconnected()
            }
        }
    }
    registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

    return receiver
}
