/*
 * Sends a filled-in MonthlyForm to the server through MonthlyFormApi and reduces every outcome to
 * a PushedData. Request failures are turned into a synthetic error Response so they share the map
 * step with real HTTP responses. A 2xx response gives SUCCESS, and other codes give FAILED with an
 * Error taken from the body or a fixed message. Anything thrown along the way gives ERROR with
 * PF_UNKNOWN.
 */
package com.draledex.lib.ui.monthlyForm.datasource

import com.squareup.moshi.Moshi
import com.draledex.lib.ui.monthlyForm.data.PushedData
import com.draledex.lib.ui.monthlyForm.data.SourceData
import com.draledex.lib.ui.monthlyForm.data.Status
import com.draledex.lib.ui.monthlyForm.data.datasource.PushMonthlyFormRemoteDataSource
import com.draledex.lib.ui.monthlyForm.data.datasource.ServerResponseError
import com.draledex.lib.ui.monthlyForm.datasource.entities.ErrorSchema
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm
import com.draledex.lib.ui.monthlyForm.data.Error
import com.draledex.module_presentation_base.extensions.loge
import io.reactivex.Single
import kotlin.Unit
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

internal class PushMonthlyFormRemoteDataSourceImpl(val url:String,
                                                   val token:String,
                                                   val api: MonthlyFormApi)
    : PushMonthlyFormRemoteDataSource {

    private val mapper: SchemaMapper = SchemaMapper()


    override fun pushUserForm(monthlyForm: MonthlyForm): Single<PushedData> {

        return api.pushUserForm(url, mapper.transform(monthlyForm), token)
            .doOnError { loge(this, "ERROR", it) }
            .onErrorReturn { mapToUnexpectedResponseError() }
            .map { mapToPushedData(it) }
            .doOnError { loge(this, "ERROR", it) }
            .onErrorReturn { mapToPushedDataError() }
    }


    /**
     * Retrofit's Response.error rejects codes below 400, so PF_UNEXPECTED_ERROR must be at least
     * 400; otherwise this throws and the result becomes the unknown error.
     */
    private fun mapToUnexpectedResponseError(): Response<Unit> {
        return Response.error<Unit>(
            ServerResponseError.PF_UNEXPECTED_ERROR.code,
            "".toResponseBody())
    }

    private fun mapToPushedData(resp: Response<Unit>): PushedData {
        return if (resp.isSuccessful){
            PushedData(status = Status.SUCCESS,
                source = SourceData.SD_REMOTE)

        }else{

            val errorModel: Error
            // Only the code is compared, so a real server reply with the same code also gets this
            // fixed message and its body is ignored.
            if (resp.code() == ServerResponseError.PF_UNEXPECTED_ERROR.code){

                errorModel = Error(code = resp.code(),
                    message = "Server returned an unexpected error")

            }else{
                val moshiModel = Moshi.Builder().build().adapter(ErrorSchema::class.java)
                // A missing or unparsable body throws here and ends as mapToPushedDataError.
                val jsonModel = moshiModel.fromJson(resp.errorBody()!!.source())!!
                errorModel = mapper.transform(jsonModel)
            }

            PushedData(status = Status.FAILED,
                error = errorModel,
                source = SourceData.SD_REMOTE)
        }
    }

    private fun mapToPushedDataError(): PushedData {

        val error = Error(code = ServerResponseError.PF_UNKNOWN.code,
            message = "Unknown error")

        return PushedData(status = Status.ERROR,
            error = error,
            source = SourceData.SD_UNKNOWN)
    }

}
