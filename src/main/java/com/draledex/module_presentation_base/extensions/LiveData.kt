/*
 * Posts Data wrappers into a MutableLiveData with postValue, so updates can come from any thread
 * and are delivered later on the main thread. setLoading and the message-only setError copy the
 * payload from the current value when called, so the last data stays visible while loading and
 * after a failure.
 */
package com.draledex.module_presentation_base.extensions

import androidx.lifecycle.MutableLiveData

import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.DefaultDataStatus
import com.draledex.module_presentation_base.livedata.Error
import com.draledex.module_presentation_base.livedata.SourceData

fun <T> MutableLiveData<Data<T>>.setSuccess(data: T, sourceData: SourceData) {
    this.postValue(Data(
        status = DefaultDataStatus.SUCCESS,
        data = data,
        error = null,
        source = sourceData
    ))
}

/**
 * If an earlier postValue has not been delivered yet, value still holds the older payload, and
 * that older payload is what gets copied.
 */
fun <T> MutableLiveData<Data<T>>.setLoading() {
    this.postValue(Data(
        status = DefaultDataStatus.LOADING,
        data = this.value?.data
    ))
}

fun <T> MutableLiveData<Data<T>>.setError(message: String? = null, sourceData: SourceData = SourceData.SD_UNKNOWN) {
    this.postValue(Data(
        status = DefaultDataStatus.ERROR,
        data = this.value?.data,
        error = Error(message = message),
        source = sourceData
    ))
}

/**
 * Unlike the other overload, this one uses the data passed in, even if null, in place of what the
 * LiveData held.
 */
fun <T> MutableLiveData<Data<T>>.setError(data: T?, message: String? = null, sourceData: SourceData = SourceData.SD_UNKNOWN) {
    this.postValue(Data(
        status = DefaultDataStatus.ERROR,
        data = data,
        error = Error(message = message),
        source = sourceData
    ))
}
