/*
 * Uploads one file as multipart form data to the application's upload endpoint and passes the
 * returned id list to listener. Each uploadFile call builds a new client and enqueues the request.
 * A successful response goes to onSuccess, while a transport failure or an error status goes to
 * onError. listener is read when the response arrives, not when the call is made.
 */
package com.draledex.lib.ui.doorbell

import android.content.Context
import android.util.Log
import com.draledex.module_network.createNetworkClient
import com.studilib.R
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DoorbellUploader(private val context: Context, private val id: String, private val apiKey: String) {

    var listener: Listener? = null

    interface Listener {
        fun onSuccess(ids: List<Int>)
        fun onError()
    }

    private val baseUrl = context.getString(R.string.DOORBELL_API_URL)
    /**
     * With id "42" this is "applications/42/upload". It is joined to baseUrl without a separator,
     * so baseUrl needs a trailing slash.
     */
    private val endPoint = "applications/$id/upload"

    fun uploadFile(file: File) {
        val uploadLogService = createNetworkClient(baseUrl, false).create(UploadLogApi::class.java)
        // The file is always sent as text/plain in a part named "file".
        val requestBody = file.asRequestBody("text/plain".toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
        // apiKey travels as the "key" query parameter, alongside a fixed User-Agent value.
        uploadLogService.upload("$baseUrl$endPoint", part, apiKey, "Doorbell Android SDK").enqueue(object : Callback<List<Int>> {

            override fun onFailure(call: Call<List<Int>>, t: Throwable) {
                Log.e("DoorbellUploader", "Upload error:" + t.message)
                listener?.onError()
            }

            override fun onResponse(call: Call<List<Int>>, response: Response<List<Int>>) {
                if (response.isSuccessful) {
                    Log.v("DoorbellUploader", "Upload success")
                    listener?.onSuccess(response.body()!!)
                } else {
                    // Only the status code is logged: the request URL carries the API key
                    Log.v("DoorbellUploader", "Upload failed. ERROR -> ${response.code()}")
                    listener?.onError()
                }
            }
        })
    }
}
