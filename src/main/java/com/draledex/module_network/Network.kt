/*
 * Builds a Retrofit client for the given base URL that parses bodies with Moshi and can return
 * RxJava2 types. It sits on an OkHttp client from OkHttpClientFactory, which is chosen by the
 * debug flag and the device SDK level.
 */
package com.draledex.module_network

import android.os.Build
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

fun createNetworkClient(baseUrl: String, debug: Boolean = false): Retrofit =
        retrofitClient(baseUrl, OkHttpClientFactory().get(debug, Build.VERSION.SDK_INT))

private fun retrofitClient(baseUrl: String, httpClient: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(httpClient)
        .addConverterFactory(MoshiConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // Callbacks on the main thread, as Retrofit gives them on a device, whatever the VM.
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
