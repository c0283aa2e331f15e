/*
 * Passes both calls unchanged to the injected ApiServices, with no retries, threading or error
 * mapping, so the returned Single still performs the request only when subscribed.
 */
package com.talnerix.apps.erplyposwrappers.service.cafaservice

import com.talnerix.apps.erplyposwrappers.model.remot.ResponseGetServiceEndpoints
import com.talnerix.apps.erplyposwrappers.model.remot.ResponsesCreateApplication
import io.reactivex.Single
import retrofit2.Response

internal open class ApiUseCase(private val apiServices: ApiServices) {

    fun getServiceEndpoints(
        url: String,
        request: String,
        sendContentType: Int,
        clientCode: String
    ) : Single<Response<ResponseGetServiceEndpoints>> =
        apiServices.getServiceEndpoints(url, request, sendContentType, clientCode)

    /**
     * The return type is inferred from ApiServices.add: a Single of the Response.
     */
    fun putApplicationData(
        url: String,
        headers: Map<String, String>,
        application: ResponsesCreateApplication
    ) = apiServices.add(url, headers, application)

}
