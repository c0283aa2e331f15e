/*
 * Builds a Retrofit stack from three providers: provideRetrofit calls provideHttpClient, which
 * calls provideInterceptors, so each call builds new objects. The header values live in the
 * companion and the interceptor reads them on each request, so setClientCode and setSessionKey
 * also affect clients that are already built.
 */
package com.talnerix.apps.erplyposwrappers.service.cafaservice

import com.talnerix.apps.erplyposwrappers.constants.Constants
import dagger.Module
import dagger.Provides
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit client of the account and configuration APIs. Every call names its full URL, so the
 * base URL is only nominal. The client code and session key set here go out as headers.
 */
@Module
class ApiClient {

    @Provides
    fun provideInterceptors(): ArrayList<Interceptor> = arrayListOf(
        Interceptor { chain ->
            val request = chain.request().newBuilder()
            // An empty value sends no header, as happens before setClientCode is called; header()
            // replaces any value of the same name already on the request.
            if (clientCodeHeader.isNotEmpty()) request.header("clientCode", clientCodeHeader)
            if (sessionKeyHeader.isNotEmpty()) request.header("sessionKey", sessionKeyHeader)
            chain.proceed(request.build())
        }
    )

    @Provides
    fun provideHttpClient(): OkHttpClient = OkHttpClient.Builder().apply {
        provideInterceptors().forEach { addInterceptor(it) }
    }.build()

    @Provides
    fun provideRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(Constants.getServiceEndpoints)
        .client(provideHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * Built once per ApiClient on first use; getInstance always returns the one lazily made
     * companion instance, so callers that go through it share this ApiUseCase.
     */
    private val apiUseCase by lazy { ApiUseCase(provideRetrofit().create(ApiServices::class.java)) }

    internal fun apiUseCase(): ApiUseCase = apiUseCase

    companion object {
        private val client by lazy { ApiClient() }
        private var clientCodeHeader = ""
        private var sessionKeyHeader = ""

        @JvmStatic
        fun getInstance(): ApiClient = client

        fun setClientCode(clientCode: String) {
            clientCodeHeader = clientCode
        }

        fun setSessionKey(sessionKey: String) {
            sessionKeyHeader = sessionKey
        }
    }
}
