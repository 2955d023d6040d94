/*
 * Checks the MutableLiveData extensions that wrap values in Data. setSuccess stores the data and
 * its source, while setLoading and setError carry over the previous data. The setError overload
 * that takes new data replaces it and sets the source to SD_UNKNOWN.
 */
package com.draledex.module_presentation_base

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.draledex.module_presentation_base.extensions.setError
import com.draledex.module_presentation_base.extensions.setLoading
import com.draledex.module_presentation_base.extensions.setSuccess
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.DefaultDataStatus
import com.draledex.module_presentation_base.livedata.Error
import com.draledex.module_presentation_base.livedata.SourceData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveDataStatusTest {

    private val liveData = MutableLiveData<Data<String>>()

    /**
     * The extensions only take effect once the main looper runs, so it is idled before reading the
     * value.
     */
    private fun posted(): Data<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return liveData.value!!
    }

    @Test
    fun loadingAndErrorKeepTheLastDataUnlessGivenNew() {
        liveData.setSuccess("form", SourceData.SD_REMOTE)
        assertEquals(Data(DefaultDataStatus.SUCCESS, "form", null, SourceData.SD_REMOTE), posted())

        liveData.setLoading()
        // Loading keeps "form", while the error and source are left to the defaults of Data's
        // shorter constructor.
        assertEquals(Data<String>(DefaultDataStatus.LOADING, "form"), posted())

        liveData.setError("offline", SourceData.SD_SYSTEM)
        assertEquals(Data(DefaultDataStatus.ERROR, "form", Error("offline"), SourceData.SD_SYSTEM), posted())

        // Given "draft" and "refused", the data becomes "draft"; the error message itself is not
        // checked here.
        liveData.setError("draft", "refused")
        val replaced = posted()
        assertEquals(DefaultDataStatus.ERROR, replaced.responseType)
        assertEquals("draft", replaced.data)
        assertEquals(SourceData.SD_UNKNOWN, replaced.source)
    }
}
