/*
 * Base presenter that holds one RxJava subscription and disposes it in onStop.
 */
package com.talnerix.apps.erplyposwrappers.view.base

import io.reactivex.disposables.Disposable

open class BasePresenterImpl : BasePresenter{

    var disposable: Disposable? = null

    override fun onStop() {
        disposable?.dispose()
    }



}
