package com.sap.cloud.mobile.foundation.networking

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * This interceptor will update the header with passport data every time a request is send.
 */
class PassportInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The header is read from PassportManager on each request, so a changed passport applies
        // from the next request. add() keeps any SAP-PASSPORT header already present.
        val builder = chain.request().run {
            headers.newBuilder().apply{
                add(HEADER_NAME, PassportManager.passportHeader)
            }
        }
        return chain.proceed(chain.request().newBuilder().headers(builder.build()).build())
    }

    companion object {
        private const val HEADER_NAME = "SAP-PASSPORT"
    }
}
