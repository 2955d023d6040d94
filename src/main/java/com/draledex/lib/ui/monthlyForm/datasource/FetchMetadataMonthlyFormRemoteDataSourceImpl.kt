/*
 * Fetches the monthly-form metadata through MonthlyFormApi and turns every outcome into a
 * RequestedData, so the Single never fails. A valid schema becomes SUCCESS. An HTTP error body, or
 * an error schema built in code, becomes FAILED with the server's code. Anything that throws while
 * mapping becomes ERROR with FMF_UNKNOWN. One MonthlyFormMetadataSchema type holds both payload
 * and error fields, which lets the error path rejoin the normal map step.
 */
package com.draledex.lib.ui.monthlyForm.datasource

import com.squareup.moshi.Moshi
import com.draledex.lib.ui.monthlyForm.data.RequestedData
import com.draledex.lib.ui.monthlyForm.data.SourceData
import com.draledex.lib.ui.monthlyForm.data.Status
import com.draledex.lib.ui.monthlyForm.data.datasource.FetchMetadataMonthlyFormRemoteDataSource
import com.draledex.lib.ui.monthlyForm.data.datasource.ServerResponseError
import com.draledex.lib.ui.monthlyForm.datasource.entities.MonthlyFormMetadataSchema
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormMetaData
import com.draledex.lib.ui.monthlyForm.data.Error
import com.draledex.module_presentation_base.extensions.loge
import io.reactivex.Single
import retrofit2.HttpException

internal class FetchMetadataMonthlyFormRemoteDataSourceImpl(val url:String,
                                                            val token:String,
                                                            val api: MonthlyFormApi)
    : FetchMetadataMonthlyFormRemoteDataSource {

    private val mapper:SchemaMapper = SchemaMapper()


    override fun fetchFormMetadata(): Single<RequestedData<MonthlyFormMetaData>> {
        // The order matters. The first onErrorReturn turns request failures into a schema so they
        // pass through map. The second catches anything thrown by mapToErrorSchema or map, such as
        // an unparsable body or a non-numeric codeError.
        return api.fetchFormMetadata(url, token)
            .doOnError { loge(this, "ERROR", it) }
            .onErrorReturn { throwable:Throwable -> mapToErrorSchema(throwable) }
            .map { metadataSchema:MonthlyFormMetadataSchema -> mapToRequestedData(metadataSchema) }
            .doOnError { loge(this, "ERROR", it) }
            .onErrorReturn { getRequestedDataForUnknownError() }
    }


    private fun mapToErrorSchema(throwable: Throwable): MonthlyFormMetadataSchema {

        // Only an HttpException carries a body. Other throwables, such as I/O failures, give null
        // here and take the built-in branch. string() reads and consumes the body.
        val errorResponseJson: String? = (throwable as? HttpException)?.response()?.errorBody()?.string()
        val errorModel: MonthlyFormMetadataSchema

        if (errorResponseJson.isNullOrEmpty()) {
            errorModel = MonthlyFormMetadataSchema(
                codeError = ServerResponseError.FMF_UNEXPECTED_ERROR.code.toString(),
                messageError = "Server returned an unexpected error")

        }else{
            val moshiModel = Moshi.Builder().build().adapter(MonthlyFormMetadataSchema::class.java)
            errorModel = moshiModel.fromJson(errorResponseJson)!!
        }

        return errorModel
    }

    private fun mapToRequestedData(metadataSchema:MonthlyFormMetadataSchema): RequestedData<MonthlyFormMetaData> {
        val requestedData:RequestedData<MonthlyFormMetaData>

        // An empty or missing codeError means success. For example, codeError "404" with
        // messageError "x" gives FAILED with Error(404, "x"), while "abc" makes parseInt throw and
        // ends as the unknown-error result.
        if (metadataSchema.codeError.isNullOrEmpty()){
            requestedData = RequestedData(status = Status.SUCCESS,
                data = mapper.transform(metadataSchema),
                source = SourceData.SD_REMOTE)


        }else{
            val error = Error(code = Integer.parseInt(metadataSchema.codeError),
                message = metadataSchema.messageError)

            requestedData = RequestedData(status = Status.FAILED,
                error = error,
                data = null,
                source = SourceData.SD_REMOTE)
        }

        return requestedData
    }

    private fun getRequestedDataForUnknownError(): RequestedData<MonthlyFormMetaData> {

        val error = Error(code = ServerResponseError.FMF_UNKNOWN.code,
            message = "Unknown error")

        return RequestedData(status = Status.ERROR,
            error = error,
            data = null,
            source = SourceData.SD_UNKNOWN)
    }
}
