package com.draledex.lib.ui.mediastore.rating.datasource.remote

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.draledex.R
import com.draledex.lib.ui.mediastore.rating.data.dataSource.PushRatingRemoteDataSource
import com.draledex.lib.ui.mediastore.rating.datasource.entities.GlobalRatingModuleSchema
import com.draledex.lib.ui.mediastore.rating.datasource.mappers.DataSourceRatingMapper
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainGlobalRating
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingStatus
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.Error
import com.draledex.module_presentation_base.livedata.SourceData

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementation of [PushRatingRemoteDataSource] that pushes rating info on the remote database.
 */
class PushUserRatingDataSourceImpl
/**
 * Serves as its own Retrofit callback, so every push reports to the same LiveData. When pushes
 * overlap, the last response to arrive decides its final state.
 */
constructor(
  private val mContext : Context,
  private val mApi: PushUserRatingApi,
  private val mToken: String,
  private val mRatingMapper: DataSourceRatingMapper
) : PushRatingRemoteDataSource, Callback<GlobalRatingModuleSchema> {
  companion object {
    /**
     * Kept to 23 characters, the log tag length limit on older Android versions.
     */
    private const val TAG = "PushUserRatingDataSo..."
  }

  //////////////////////////////////////////////////////////
  // ATTRIBUTES
  //////////////////////////////////////////////////////////

  /** [LiveData] of the global rating. */
  private var mGlobalRatingDomainData = MutableLiveData<Data<DomainGlobalRating>>()

  //////////////////////////////////////////////////////////
  // METHODS
  //////////////////////////////////////////////////////////

  /**
   * Push the rating data on the remote database.
   */
  override fun pushModuleRating(domainUserRating: DomainUserRating) {
    // LOGS
    val cal: Calendar = Calendar.getInstance()
    Log.i(TAG, "pushModuleRating() - Started at ${cal.time}")

    // UPDATE STATUS
    mGlobalRatingDomainData.postValue(
        Data(
            status = DomainRatingStatus.LOADING,
            source = SourceData.SD_REMOTE))

    // LOADING is posted before the request is enqueued. postValue keeps only the latest pending
    // value, so a fast result can replace LOADING before observers see it.
    val apiBaseUrl = mContext.getString(R.string.PREFIX_LMS_URL)
    val apiPageUrl = mContext.resources.getString(R.string.LMS_POST_RATE_RESSSOURCE)
    // The rating is mapped to the request schema on the caller's thread before enqueueing. If
    // mapping throws, LOADING stays posted and no callback runs.
    mApi.pushUserRating(apiBaseUrl + apiPageUrl, mRatingMapper.transformRating(domainUserRating), mToken).enqueue(this)
  }

  /**
   * Give the [LiveData] that the [PushRatingRemoteDataSource] will update with the data pushed on the remote
   * database. The [LiveData] can be related to the [DomainRatingStatus] LOADING, SUCCESSFUL or ERROR.
   */
  override fun getRatingDomainLiveData() : LiveData<Data<DomainGlobalRating>> {
    return mGlobalRatingDomainData
  }

  //////////////////////////////////////////////////////////
  // METHODS above [Callback]
  //////////////////////////////////////////////////////////

  /**
   * Invoked when push rating data operation fail.
   */
  override fun onFailure(call: Call<GlobalRatingModuleSchema>, t: Throwable) {
    // NOTIFY END WITH ERROR
    notifyOnError(t.message?: "")
  }

  /**
   * Invoked when push rating data operation gets a response.
   */
  override fun onResponse(call: Call<GlobalRatingModuleSchema>, response: Response<GlobalRatingModuleSchema>) {
    // NOTIFY END WITH SUCCESS
    if (response.isSuccessful) {
      // On success the posted data is the global rating returned by the server, not the rating
      // that was sent. A successful response must carry a body, or this throws.
      notifyOnSuccess(response.body()!!)
    }
    // NOTIFY END WITH ERROR
    else {
      // For a non-2xx status this is the HTTP reason phrase, which can be empty, for example over
      // HTTP/2.
      notifyOnError(response.message())
    }
  }

  //////////////////////////////////////////////////////////
  // METHODS above [Callback::onResponse, Callback::onFailure]
  //////////////////////////////////////////////////////////

  /**
   * Notify result of push rating data operation is a success.
   */
  private fun notifyOnSuccess(globalRatingSchema: GlobalRatingModuleSchema) {
    // LOGS
    val cal: Calendar = Calendar.getInstance()
    Log.i(TAG, "pushModuleRating() - Ended at ${cal.time} " +
        "-  Status: SUCCESS - Content: $globalRatingSchema")

    // UPDATE DATA
    mGlobalRatingDomainData.postValue(Data(
        status = DomainRatingStatus.SUCCESSFUL,
        data = mRatingMapper.transformRating(globalRatingSchema),
        source = SourceData.SD_REMOTE))
  }

  /**
   * Notify result of push rating data operation is an error.
   */
  private fun notifyOnError(errorMessage: String) {
    // LOGS
    val cal: Calendar = Calendar.getInstance()
    Log.e(TAG, "pushModuleRating() - Ended at ${cal.time} " +
        "-  Status: ERROR - Message: $errorMessage")

    // UPDATE STATUS
    mGlobalRatingDomainData.postValue(Data(
        status = DomainRatingStatus.ERROR,
        source = SourceData.SD_REMOTE,
        error = Error(errorMessage)))
  }
}
