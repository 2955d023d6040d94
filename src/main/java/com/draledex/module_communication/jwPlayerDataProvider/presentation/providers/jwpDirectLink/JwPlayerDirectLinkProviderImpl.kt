/*
 * Fetches a direct playback link through a requester that the factory picks for each request, and
 * reports loading, success or failure to registered listeners. Each request builds its Rx chain on
 * an Anko background thread and runs the fetch on the IO scheduler. Every listener notification is
 * posted to the main looper. All subscriptions go into one CompositeDisposable, which destroy
 * disposes after removing the listeners.
 */
package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink

import android.os.Handler
import android.os.Looper

import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerDirectLinkRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.requester.JwPlayerDirectLinkRequesterFactory
import com.draledex.module_features_base.observables.BaseObservable

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.doAsync

class JwPlayerDirectLinkProviderImpl(private val factory: JwPlayerDirectLinkRequesterFactory) : BaseObservable<JwPlayerDirectLinkProvider.Listener>(),
    JwPlayerDirectLinkProvider {
    private val compositeDisposable = CompositeDisposable()

    override fun getResourceUrl(jwpDLRequest: JwPlayerDirectLinkRequest) {
        doAsync {
            // doOnSubscribe runs on subscription, so listeners get a loading call before any
            // result. A null exception message reaches listeners as an empty string.
            val disposable = factory
                .getRequester(jwpDLRequest)
                .fetchResource()
                .doOnSubscribe { onFetchLinkStart() }
                .subscribeOn(Schedulers.io())
                .subscribe({ url -> onFetchLinkSuccess(url) },
                    { exception -> onFetchLinkFailed(exception.message ?: "") })

            // The disposable is added later by a posted main-thread task. If destroy has already
            // disposed the composite, CompositeDisposable disposes the added subscription at once.
            uiThread { compositeDisposable.add(disposable) }
        }
    }

    override fun destroy() {
        clearListeners()
        // Listeners are cleared first, so notifications that are already posted find no listeners
        // when they run.
        compositeDisposable.dispose()
    }

    private fun onFetchLinkSuccess(url: String) {
        notifySuccess(url)
    }

    private fun onFetchLinkStart() {
        notifyLoading()
    }

    private fun onFetchLinkFailed(message: String) {
        notifyFailure(message)
    }

    private fun notifySuccess(url: String) {
        uiThread {
            for (listener in listeners) {
                listener.onJwPlayerDirectLinkSuccess(url)
            }
        }
    }

    private fun notifyFailure(message: String) {
        uiThread {
            for (listener in listeners) {
                listener.onJwPlayerDirectLinkFailed(message)
            }
        }
    }

    private fun notifyLoading() {
        uiThread {
            for (listener in listeners) {
                listener.onJwPlayerDirectLinkLoading()
            }
        }
    }

    // Runs f on the main thread.
    fun uiThread(f: () -> Unit) {
        // A new Handler is made per call. Posting delays f until the main queue reaches it, even
        // when the caller is already on the main thread.
        Handler(Looper.getMainLooper()).post { f() }
    }
}
