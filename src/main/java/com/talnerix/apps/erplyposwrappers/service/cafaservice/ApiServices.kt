/*
 * Declares two Retrofit calls that each take their full target URL at call time through @Url. Each
 * returns a Single that emits the whole HTTP Response, so non-2xx replies arrive as values and
 * callers must check the status themselves.
 */
package com.talnerix.apps.erplyposwrappers.service.cafaservice

import com.talnerix.apps.erplyposwrappers.model.remot.ResponseGetServiceEndpoints
import com.talnerix.apps.erplyposwrappers.model.remot.ResponsesCreateApplication
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiServices {

    @GET
    fun getServiceEndpoints(
        @Url url: String,
        @Query("request") request: String,
        @Query("sendContentType") sendContentType: Int,
        @Query("clientCode") clientCode: String
    ) : Single<Response<ResponseGetServiceEndpoints>>

    /**
     * Sends application as the PUT body, with the given headers added to this request only.
     */
    @PUT
    fun add(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
        @Body application: ResponsesCreateApplication
    ) : Single<Response<ResponsesCreateApplication>>
}
