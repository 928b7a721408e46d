/*
 * Holds one lazily built OkHttpClient with 15 s connect and write timeouts and a 30 s read
 * timeout. It is reached through the companion instance, and callers get calls from newCall. An
 * interceptor logs each request's method and URL, and each response's status and URL.
 */
package com.rendazo.dish.match.http

import android.util.Log
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

class HttpClient private constructor() {

    companion object {
        /**
         * The default lazy is synchronized, so the first access from any thread creates the one
         * shared instance.
         */
        val instance: HttpClient by lazy { HttpClient() }
    }

    /**
     * Built on the first newCall, so the timeouts and interceptor are fixed from then on.
     */
    private val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(LoggingInterceptor())
        builder.build()
    }

    fun newCall(request: Request): Call = client.newCall(request)

    inner class LoggingInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            Log.d("OkHttp", "--> ${request.method} ${request.url}")
            // proceed hands the request to the rest of the chain and blocks until a response
            // returns. response.request is the final request, so the logged URL can differ from
            // the first one after a redirect.
            val response = chain.proceed(request)
            Log.d("OkHttp", "<-- ${response.code} ${response.request.url}")
            return response
        }
    }

    fun createSSLSocketFactory(): SSLSocketFactory {
        val sslContext = SSLContext.getInstance("TLS")
        // Null trust managers fall back to the platform's default certificate validation
        sslContext.init(null, null, SecureRandom())
        return sslContext.socketFactory
    }

    class TrustAllCerts : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {}

        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {}

        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }
}
