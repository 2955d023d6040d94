package com.draledex.module_network

import android.os.Build
import android.util.Log
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * OkHttp client shared by the Retrofit clients: request lines are logged in debug, and devices
 * older than Lollipop MR1 may also negotiate the older TLS versions.
 */
class OkHttpClientFactory {

    fun get(debug: Boolean, sdkInt: Int): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)

        if (sdkInt < Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder.connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
        }

        if (debug) {
            builder.addInterceptor { chain ->
                val request = chain.request()
                val response = chain.proceed(request)
                Log.d(TAG, "${request.method} ${request.url} -> ${response.code}")
                response
            }
        }

        return builder.build()
    }

    companion object {
        private const val TAG = "OkHttpClientFactory"
        private const val TIMEOUT_SECONDS = 30L
    }
}
