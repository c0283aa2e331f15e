/*
 * Starts the endpoint request through ApiClient and hands the outcome back to the view: the
 * records for accepted status codes, or the error message on failure.
 */
package com.talnerix.apps.erplyposwrappers.view.settingdialog

import android.util.Log

import com.talnerix.apps.erplyposwrappers.service.cafaservice.ApiClient
import com.talnerix.apps.erplyposwrappers.util.applyIoScheduler
import com.talnerix.apps.erplyposwrappers.view.base.BasePresenterImpl

class SettingDialogPresenter(val view: SettingDialogContracts.View)
    : BasePresenterImpl(), SettingDialogContracts.Presenter {

    override fun callGetServiceEndpoints(url: String, request: String, sendContentType: Int, clientCode: String) {
        Log.e("SettingDialogPresenter", "1")
        val observable =
            ApiClient.getInstance().apiUseCase().getServiceEndpoints(url, request, sendContentType, clientCode).applyIoScheduler()
        // The subscription is stored in the inherited disposable field, and each call replaces the
        // earlier reference.
        disposable = observable.subscribe({
            Log.e("SettingDialogPresenter", "3")
            Log.e("SettingDialogPresenter", it.code().toString())
            // Only 200, 201 and 202 count as success; any other status, or a null body, reaches
            // the view by neither path.
            if (it.code() in 200..202){
                it.body()?.let { endpoints -> view.loadGetServiceEndpoints(endpoints.records) }
            }
        },{
                // If the message is null, toString yields the text "null", and the view shows
                // that.
                view.responseResult(it.message.toString())
                Log.e("SettingDialogPresenter", it.message.toString())
        })
    }
}
