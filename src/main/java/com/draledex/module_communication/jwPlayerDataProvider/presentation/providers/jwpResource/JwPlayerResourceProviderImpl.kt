/*
 * Fetches a JW Player resource for a request and reports loading, success, not-found or failure to
 * listeners on the main thread. getResourceUrl builds a requester in a doAsync worker, subscribes
 * to its fetch on the io scheduler and stores the subscription in the shared CompositeDisposable.
 * The requester turns each fetched resource into a result, or into null. destroy clears the
 * listeners and disposes any pending fetches.
 */
package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource

import android.os.Handler
import android.os.Looper

import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpResource
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceResult
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.requester.JwPlayerResourceRequester
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.requester.JwPlayerResourceRequesterFactory
import com.draledex.module_features_base.observables.BaseObservable

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.doAsync

class JwPlayerResourceProviderImpl(
    private val factory: JwPlayerResourceRequesterFactory
) : BaseObservable<JwPlayerResourceProvider.Listener>(), JwPlayerResourceProvider {

    /**
     * Holds every fetch subscription so that destroy can cancel them; subscriptions are added to
     * it only from the main thread.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun getResourceUrl(jwpResourceRequest: JwPlayerResourceRequest) {
        doAsync {
            val requester = factory.getRequester(jwpResourceRequest)

            // doOnSubscribe reports loading before the fetch starts, and the error path maps a
            // null message to an empty string.
            val disposable = requester.fetchResource()
                .doOnSubscribe(
                    { onFetchResourceStart() }
                )
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { jwpResource -> onFetchResourceSuccess(requester, jwpResource) },
                    { throwable -> onFetchResourceFailed(throwable.message ?: "") }
                )

            // The add runs on the main thread, so the doAsync worker never mutates the composite;
            // if destroy has already disposed it, the add disposes this subscription at once.
            uiThread {
                compositeDisposable.add(disposable)
            }
        }
    }

    private fun onFetchResourceStart() {
        notifyLoading()
    }

    private fun onFetchResourceFailed(message: String) {
        notifyFailure(message)
    }

    private fun onFetchResourceSuccess(
        requester: JwPlayerResourceRequester<out JwPlayerResourceRequest>,
        jwpResource: JwpResource
    ) {
        // A null result means the fetch succeeded but the requester found nothing usable, which is
        // reported as not-found with the original request.
        val resourceResult: JwPlayerResourceResult? = requester.getResourceResult(jwpResource)

        if (resourceResult == null) {
            notifyResourceNotFound(requester.resourceRequest)
        } else {
            notifySuccess(resourceResult)
        }
    }

    private fun notifySuccess(result: JwPlayerResourceResult) {
        uiThread {
            listeners.forEach {
                it.onJwPlayerResourceSuccess(result)
            }
        }
    }

    private fun notifyFailure(message: String) {
        uiThread {
            listeners.forEach {
                it.onJwPlayerResourceFailed(message)
            }
        }
    }

    private fun notifyLoading() {
        uiThread {
            listeners.forEach {
                it.onJwPlayerResourceLoading()
            }
        }
    }

    private fun notifyResourceNotFound(jwpResourceRequest: JwPlayerResourceRequest) {
        uiThread {
            listeners.forEach {
                it.onJwPlayerResourceNotFound(jwpResourceRequest)
            }
        }
    }

    override fun destroy() {
        clearListeners()
        compositeDisposable.dispose()
    }

    // Posts the given block to the main thread
    fun uiThread(f: () -> Unit) {
        // Each call makes a new Handler on the main looper, where posted blocks run in posting
        // order, so listeners see loading before the success or failure of the same fetch.
        Handler(Looper.getMainLooper()).post { f() }
    }
}
