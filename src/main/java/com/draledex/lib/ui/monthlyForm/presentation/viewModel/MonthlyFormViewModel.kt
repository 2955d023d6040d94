package com.draledex.lib.ui.monthlyForm.presentation.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.draledex.lib.ui.monthlyForm.data.datasource.ServerResponseError
import com.draledex.lib.ui.monthlyForm.domain.entities.ErrorSource
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainErrorData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormAnswers
import com.draledex.lib.ui.monthlyForm.domain.usecases.UserMonthlyFormUseCase
import com.draledex.lib.ui.monthlyForm.presentation.entities.AccompagnementRating
import com.draledex.lib.ui.monthlyForm.presentation.entities.AccueilRating
import com.draledex.lib.ui.monthlyForm.presentation.entities.ContenuRating
import com.draledex.lib.ui.monthlyForm.presentation.entities.FormateurRating
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormFailureCause
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel
import com.draledex.lib.ui.monthlyForm.presentation.entities.ToolsRating
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyForm
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyFormImpl
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.extensions.logw
import com.draledex.module_presentation_base.extensions.loge
import com.draledex.module_presentation_base.extensions.setError
import com.draledex.module_presentation_base.extensions.setLoading
import com.draledex.module_presentation_base.extensions.setSuccess
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.DefaultDataStatus.ERROR
import com.draledex.module_presentation_base.livedata.DefaultDataStatus.LOADING
import com.draledex.module_presentation_base.livedata.DefaultDataStatus.SUCCESS
import com.draledex.module_presentation_base.livedata.SourceData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * This class manages these use cases:
 *  - Fetch monthly form data ;
 *  - Push new values for monthly form data.
 *
 */
class MonthlyFormViewModel(internal val usecase: UserMonthlyFormUseCase) : ViewModel() {

    /**
     * ==============================================================================================
     *
     * Internal and Private properties
     *
     * ==============================================================================================
     */

    internal var isFormTerminated: Boolean = false
    /**
     * Null until the first successful fetch. pushUserAnswers requires it.
     */
    private var monthlyForm: MonthlyForm? = null
    internal var failureCause: MonthlyFormFailureCause = MonthlyFormFailureCause.UNKNOWN

    internal val compositeDisposable = CompositeDisposable()

    internal val fetchMutableLiveData = MutableLiveData<Data<UserMonthlyForm>>()
    internal val pushMutableLiveData = MutableLiveData<Data<ServerResponseError>>()

    private val mediatorLiveData = MediatorLiveData<Data<UserMonthlyForm>>()

    init {
        // The source must be registered at construction so that the first fetch result is already
        // observed.
        initMediatorLiveData()
    }

    /**
     * ==============================================================================================
     *
     * Use cases
     *
     * ==============================================================================================
     */

    /**
     * Use case to fetch user's answers
     */
    fun fetchUserAnswers() {
        /** Data must be fetched only if the status is neither SUCCESS nor LOADING! */
        if (fetchMutableLiveData.value?.responseType == SUCCESS) {
            logw("Action NOT performed: Data status = SUCCESS -> Data already fetched!")
            return
        } else if (fetchMutableLiveData.value?.responseType == LOADING) {
            logw("Action NOT performed: Data status = LOADING -> Waiting for repository response")
            return
        }

        doAsync {

            // Subscription happens on the io scheduler. Mapping and both callbacks run on the main
            // thread because of observeOn.
            val disposable = usecase.fetchUsersAnswers()
                .doOnSubscribe { fetchMutableLiveData.setLoading() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    mapToPresentation(it)
                }
                .doOnError {
                    loge("ERROR", it)
                }
                .subscribe(
                    {
                        onFetchTerminated(it)
                    },
                    {
                        onFetchError(it)
                    }
                )

            // The disposable is registered on the main thread
            uiThread {
                compositeDisposable.add(disposable)
            }
        }
    }

    /**
     * Use case to push user's answers for the new monthly form
     */
    fun pushUserAnswers() {
        monthlyForm?.also { safeMonthlyForm ->

            updateAnswers(safeMonthlyForm.answers, fetchMutableLiveData.value!!.data!!)

            doAsync {

                val disposable = usecase.pushUserAnswers(safeMonthlyForm)
                    .doOnSubscribe { pushMutableLiveData.setLoading() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        mapToPresentation(it)
                    }
                    .doOnError {
                        loge("ERROR", it)
                    }
                    .subscribe(
                        {
                            onPushTerminated(it)
                        },
                        {
                            onPushError(it)
                        }
                    )

                // The disposable is registered on the main thread
                uiThread {
                    compositeDisposable.add(disposable)
                }
            }
        } ?: kotlin.run {
            // monthlyForm is only set by a successful fetch, so pushing before one throws
            // IllegalStateException.
            error("${this.TAG} - pushUserAnswers() : monthlyForm must be NOT null!")
        }
    }

    /**
     * ==============================================================================================
     *
     * Getters
     *
     * ==============================================================================================
     */

    /**
     * This [MutableLiveData] stores data of type [UserMonthlyForm]
     *
     * @return [MutableLiveData]
     */
    val fetchLiveData: MutableLiveData<Data<UserMonthlyForm>> get() {
        // This is the same instance pushUserAnswers reads the ratings from, so values set on it
        // are the ones sent.
        return fetchMutableLiveData
    }

    /**
     * This [LiveData] stores data for pushing response
     *
     * @return [LiveData]
     */
    val pushLiveData: LiveData<Data<ServerResponseError>> get() {
        return pushMutableLiveData
    }

    /**
     * ==============================================================================================
     *
     * Callback methods
     *
     * ==============================================================================================
     */

    /**
     * This method is called to notify that the [Data] which had been fetch was a success or not.
     *
     * @param data : [Data] the fetched data
     */
    internal fun onFetchTerminated(data: Data<MonthlyForm>) {
        when (data.responseType) {
            // mapToPresentation only produces ERROR or SUCCESS, so LOADING here means an invalid
            // state and throws IllegalStateException.
            LOADING -> error(
                "$TAG" +
                        "  - onFetchTerminated() - ERROR: responseType can NOT be 'DefaultDataStatus.LOADING'"
            )
            ERROR -> fetchMutableLiveData.setError(data.error?.message, data.source)
            SUCCESS -> {
                // The domain form is kept before the SUCCESS value is set. pushUserAnswers and the
                // mediator source both read it once that value is seen.
                monthlyForm = data.data
                val form = mapToUserMonthlyForm(data.data!!)
                fetchMutableLiveData.setSuccess(form, data.source)
            }
        }
    }

    /**
     * This method is called to notify that an error has been thrown
     * during the fetching data operation.
     *
     * @param it : [Throwable]
     */
    internal fun onFetchError(it: Throwable) {
        loge("ERROR", it)
        // Errors thrown by the stream have no known origin, and their message may be null.
        fetchMutableLiveData.setError(it.message, SourceData.SD_UNKNOWN)
    }

    /**
     * This method is called to notify that the [ServerResponseError] which had been pushed was
     * a success or not.
     *
     * @param data : [Data]
     */
    internal fun onPushTerminated(data: Data<ServerResponseError>) {
        when (data.responseType) {
            // As for fetch, the push mapping never yields LOADING.
            LOADING -> error(
                "$TAG" +
                        "  - onPushTerminated() - ERROR: responseType can NOT be 'DefaultDataStatus.LOADING'"
            )
            // For a server error, data holds the mapped ServerResponseError. For an unknown error
            // it is null.
            ERROR -> pushMutableLiveData.setError(data.data, data.error?.message, data.source)
            SUCCESS -> pushMutableLiveData.setSuccess(data.source)
        }
    }

    /**
     * This method is called to notify that an error has been thrown
     * during pushing operation.
     *
     * @param it : [Throwable]
     */
    internal fun onPushError(it: Throwable) {
        loge("ERROR", it)
        // Same handling as onFetchError: no known origin, and the message may be null.
        pushMutableLiveData.setError(it.message, SourceData.SD_UNKNOWN)
    }

    /**
     * ==============================================================================================
     *
     * Override fun
     *
     * ==============================================================================================
     */

    override fun onCleared() {
        // Disposing cancels any pending fetch or push. A disposable added later by the uiThread
        // block is disposed as soon as it is added.
        compositeDisposable.dispose()
        // Detaches the fetch source so the mediator stops reacting to it once the model is
        // cleared.
        mediatorLiveData.removeSource(fetchMutableLiveData)
        super.onCleared()
    }

    /**
     * ==============================================================================================
     *
     * All private methods for initializing [MediatorLiveData]
     *
     * ==============================================================================================
     */

    private fun initMediatorLiveData() {
        // On each SUCCESS value, the displayed ratings are written back into the kept domain
        // form's answers.
        mediatorLiveData.addSource(fetchMutableLiveData) {
            if (it.responseType == SUCCESS) {
                monthlyForm?.also { monthlyForm ->
                    monthlyForm.answers?.also { answers ->
                        updateAnswers(answers, it.data!!)
                    }
                }
            }
        }
    }

    /**
     * The [mapToPresentation] method maps some data to Presentation layer.
     *
     * @param domainData : [MFDomainData] of type [MonthlyForm]
     *
     * @return [Data] of type [MonthlyForm]
     */
    private fun mapToPresentation(domainData: MFDomainData<MonthlyForm>): Data<MonthlyForm> {
        return when (domainData.errorSource) {
            // A server error on fetch carries no code. Only the push mapping turns codes into
            // ServerResponseError.
            ErrorSource.SERVER -> Data(
                status = ERROR,
                source = SourceData.SD_REMOTE
            )
            ErrorSource.NONE -> Data(
                status = SUCCESS,
                data = domainData.data,
                source = SourceData.SD_REMOTE
            )
            ErrorSource.UNKNOWN -> Data(
                status = ERROR,
                source = SourceData.SD_UNKNOWN
            )
        }
    }

    /**
     * The [mapToPresentation] method maps some data to Presentation layer.
     *
     * @param domainErrorData : [MFDomainErrorData]
     *
     * @return [Data] of type [ServerResponseError]
     */
    private fun mapToPresentation(domainErrorData: MFDomainErrorData): Data<ServerResponseError> {
        return when (domainErrorData.errorSource) {
            ErrorSource.SERVER -> Data(
                status = ERROR,
                data = mapToServerResponseError(domainErrorData.codeError),
                source = SourceData.SD_REMOTE
            )
            ErrorSource.NONE -> Data(
                status = SUCCESS,
                source = SourceData.SD_REMOTE
            )
            ErrorSource.UNKNOWN -> Data(
                status = ERROR,
                source = SourceData.SD_UNKNOWN
            )
        }
    }

    /**
     * The function `mapToServerResponseError` map an integer to a [ServerResponseError] type
     *
     * @param code : [Int] : code
     *
     * @return [ServerResponseError]
     */
    private fun mapToServerResponseError(code: Int): ServerResponseError {
        // Codes with no matching constant fall back to PF_UNKNOWN. If two constants share a code,
        // the first declared wins.
        return ServerResponseError.values().find { it.code == code } ?: ServerResponseError.PF_UNKNOWN
    }

    /**
     * [mapToUserMonthlyForm] Converts a [MonthlyForm] to a [UserMonthlyForm]
     *
     * @param form : [MonthlyForm]
     *
     * @return [UserMonthlyForm]
     */
    private fun mapToUserMonthlyForm(form: MonthlyForm): UserMonthlyForm =
        with(form.answers) {
            // Ratings are passed by position in this fixed order: accueil, contenu, formateur,
            // tools, accompagnement.
            UserMonthlyFormImpl(
                AccueilRating(id = accueilAnswer.id, level = accueilAnswer.value.toRateLevel()),
                ContenuRating(id = contenuAnswer.id, level = contenuAnswer.value.toRateLevel()),
                FormateurRating(id = formateurAnswer.id, level = formateurAnswer.value.toRateLevel()),
                ToolsRating(id = toolsAnswer.id, level = toolsAnswer.value.toRateLevel()),
                AccompagnementRating(
                    id = accompagnementAnswer.id,
                    level = accompagnementAnswer.value.toRateLevel()
                )
            )
        }

    /**
     * [updateAnswers] updates the [MonthlyFormAnswers] object with the [UserMonthlyForm] values
     *
     * @param answers : [MonthlyFormAnswers]
     * @param data : [UserMonthlyForm]
     */
    private fun updateAnswers(answers: MonthlyFormAnswers, data: UserMonthlyForm) {
        with(data) {
            // Each rating is stored as the ordinal of its MonthlyFormRateLevel, written as a
            // string: the third constant becomes "2". Reordering or inserting constants therefore
            // changes the values sent and read back.
            answers.accueilAnswer.value = accueilRating.level.ordinal.toString()
            answers.contenuAnswer.value = contenuRating.level.ordinal.toString()
            answers.formateurAnswer.value = formateurRating.level.ordinal.toString()
            answers.toolsAnswer.value = toolsRating.level.ordinal.toString()
            answers.accompagnementAnswer.value = accompagnementRating.level.ordinal.toString()
        }
    }

    /**
     * [setSuccess] Refresh the [MutableLiveData] value with [Data] whose status is SUCCESS
     *
     * @param sourceData : [SourceData]
     */
    private fun MutableLiveData<Data<ServerResponseError>>.setSuccess(sourceData: SourceData) {
        // postValue may be called from any thread. Values posted before the main thread dispatches
        // are merged, so only the last one is delivered.
        this.postValue(Data(status = SUCCESS, source = sourceData))
    }

    /**
     * The [toRateLevel] extension function to convert a [String] to a [MonthlyFormRateLevel] type
     *
     * @receiver [String]
     */
    private fun String.toRateLevel(): MonthlyFormRateLevel {
        // toInt() throws NumberFormatException for an empty or non-numeric answer value, so every
        // stored answer must hold a plain integer such as "2".
        return MonthlyFormRateLevel.getRateTypeFromInt(this.toInt())
    }
}
