/*
 * Sends an application configuration to the server with a PUT request and reports the outcome to
 * the view. callPutApplication builds the headers, subscribes to the API call and stores the
 * subscription in the inherited disposable, so onStop from BasePresenterImpl can cancel it. Failed
 * calls and some HTTP error codes reach the view as short messages; other responses are only
 * logged.
 */
package com.talnerix.apps.erplyposwrappers.view.common

import android.annotation.SuppressLint
import android.util.Log
import com.talnerix.apps.erplyposwrappers.model.remot.ResponsesCreateApplication
import com.talnerix.apps.erplyposwrappers.service.cafaservice.ApiClient
import com.talnerix.apps.erplyposwrappers.util.applyIoScheduler
import com.talnerix.apps.erplyposwrappers.view.base.BasePresenterImpl

class CommonPresenter(
     val view: CommonContracts.View
): BasePresenterImpl(), CommonContracts.Presenter {

    @SuppressLint("CheckResult")
    override fun callPutApplication(
        url: String,
        clientCode: String,
        sessionKey: String,
        application: ResponsesCreateApplication
    ) {
        Log.e("CommonPresenter", "1")
        // Each call replaces the stored disposable, so onStop disposes only the most recent
        // request.
        disposable = ApiClient.getInstance().apiUseCase().putApplicationData(
            url,
            prepareHeaders(clientCode, sessionKey),
            application
        )
            .applyIoScheduler()
            .subscribe(
                { response ->
                    Log.e("CommonPresenter", "2")
                    Log.e(
                        "CommonPresenter",
                        "${response.code()} ${response.message()} "
                    )
                    // Only 400 and 500 reach the view, with their error body; 201 is just logged,
                    // and other codes such as 401 or 404 are silently ignored.
                    when (response.code()) {
                        // A 201 with a null body logs nothing and notifies no one.
                        201 -> {
                            if (response.body() != null) {
                                Log.e(
                                    "CommonPresenter",
                                    response.body().toString()
                                )
                            }
                        }

                        // The view is told only when an error body is present; a 400 without one
                        // is dropped, and 500 follows the same rule.
                        400 -> {
                            if (response.errorBody() != null) {
                                Log.e(
                                    "CommonPresenter",
                                    response.errorBody().toString()
                                )
                                view.responseResult("Error 400")
                            }
                        }

                        500 -> {
                            if (response.errorBody() != null) {
                                Log.e(
                                    "CommonPresenter",
                                    response.errorBody().toString()
                                )
                                view.responseResult("Error 500")
                            }
                        }

                        else -> {}
                    }
                },
                {
                    // Network or parsing failures end here; a null exception message becomes the
                    // text "null" through toString and is still shown to the view.
                    view.responseResult(it.message.toString())
                    Log.e("error message : CommonPresenter", it.message.toString())
                }
            )
    }

    /**
     * The client code and session key are sent as custom headers alongside the JSON content-type
     * and accept headers.
     */
    private fun prepareHeaders(clientCode:String,  sessionKey:String): Map<String, String> {
        return mapOf(
            "Content-Type" to "application/json",
            "Accept" to "application/json",
            "clientCode" to clientCode,
            "sessionKey" to sessionKey
        )
    }

}
