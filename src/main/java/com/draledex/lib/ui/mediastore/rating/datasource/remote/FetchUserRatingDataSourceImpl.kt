package com.draledex.lib.ui.mediastore.rating.datasource.remote

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.draledex.R
import com.draledex.lib.ui.mediastore.rating.data.dataSource.FetchRatingRemoteDataSource
import com.draledex.lib.ui.mediastore.rating.datasource.entities.UserRatingSchema
import com.draledex.lib.ui.mediastore.rating.datasource.mappers.DataSourceRatingMapper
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
 * Implementation of [FetchRatingRemoteDataSource] that fetch rating info on the remote database.
 */
class FetchUserRatingDataSourceImpl
/**
 * Serves as its own Retrofit callback, so every fetch reports to the same LiveData. When fetches
 * overlap, the last response to arrive wins, whatever the request order.
 */
constructor(
  private val mContext : Context,
  private val mUploadFileApi : FetchRatingApi,
  private val mToken: String,
  private val mRatingMapper: DataSourceRatingMapper
) : FetchRatingRemoteDataSource, Callback<UserRatingSchema> {
  companion object {
    /**
     * Kept to 23 characters, the log tag length limit on older Android versions.
     */
    private const val TAG = "FetchUserRatingDataS..."
  }

  //////////////////////////////////////////////////////////
  // ATTRIBUTES
  //////////////////////////////////////////////////////////

  /** [LiveData] of the rating. */
  private var mRatingDomainData = MutableLiveData<Data<DomainUserRating>>()

  //////////////////////////////////////////////////////////
  // METHODS
  //////////////////////////////////////////////////////////

  /**
   * Fetch the rating data on the remote database.
   */
  override fun fetchModuleRating(promoId: String, resourceVersionId: String) {
    // LOGS
    val cal: Calendar = Calendar.getInstance()
    Log.i(TAG, "fetchModuleRating() - Started at ${cal.time}")

    // UPDATE STATUS
    mRatingDomainData.postValue(
        Data(
            status = DomainRatingStatus.LOADING,
            source = SourceData.SD_REMOTE))

    // LOADING is posted before the request is enqueued. postValue keeps only the latest pending
    // value, so a very fast result can replace LOADING before observers see it.
    val apiBaseUrl = mContext.getString(R.string.PREFIX_LMS_URL)
    // Example: promoId "p1" and resourceVersionId "r2" end the page path with
    // "?promotionId=p1&resourceVersionId=r2".
    val apiPageUrl = mContext.resources.getString(R.string.LMS_GET_LAST_RATING_RESSOURCE)+ "?promotionId="+promoId+ "&resourceVersionId="+resourceVersionId;
    // The token goes with each call. The result arrives later through onResponse or onFailure.
    mUploadFileApi.fetchUserRating(apiBaseUrl + apiPageUrl, mToken).enqueue(this)
  }

  /**
   * Give the [LiveData] that the [FetchRatingRemoteDataSource] will update with the data fetched from the remote
   * database. The [LiveData] can be related to the [DomainRatingStatus] LOADING, SUCCESSFUL or ERROR.
   */
  override fun getRatingDomainLiveData() : LiveData<Data<DomainUserRating>> {
    return mRatingDomainData
  }

  //////////////////////////////////////////////////////////
  // METHODS above [Callback]
  //////////////////////////////////////////////////////////

  /**
   * Invoked when fetch rating data operation fail.
   */
  override fun onFailure(call: Call<UserRatingSchema>, t: Throwable) {
    // NOTIFY END WITH ERROR
    notifyOnError(t.message?: "")
  }

  /**
   * Invoked when fetch rating data operation gets a response.
   */
  override fun onResponse(call: Call<UserRatingSchema>, response: Response<UserRatingSchema>) {
    // NOTIFY END WITH SUCCESS
    if (response.isSuccessful) {
      // A successful response must carry a body. A null body, as with HTTP 204, throws here and
      // nothing is posted.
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
   * Notify result of fetch rating data operation is a success.
   */
  private fun notifyOnSuccess(userRatingSchema: UserRatingSchema) {
    // LOGS
    val cal: Calendar = Calendar.getInstance()
    Log.i(TAG, "fetchModuleRating() - Ended at ${cal.time} " +
        "-  Status: SUCCESS - Content: $userRatingSchema\"")

    // UPDATE DATA
    mRatingDomainData.postValue(Data(
        status = DomainRatingStatus.SUCCESSFUL,
        data = mRatingMapper.transformRating(userRatingSchema),
        source = SourceData.SD_REMOTE))
  }

  /**
   * Notify result of fetch rating data operation is an error.
   */
  private fun notifyOnError(errorMessage: String) {
    // LOGS
    val cal: Calendar = Calendar.getInstance()
    Log.e(TAG, "fetchModuleRating() - Ended at ${cal.time} " +
        "-  Status: ERROR - Message: $errorMessage")

    // UPDATE STATUS
    mRatingDomainData.postValue(Data(
        status = DomainRatingStatus.ERROR,
        source = SourceData.SD_REMOTE,
        error = Error(errorMessage)))
  }
}
