/*
 * Builds OkHttp GET and JSON POST requests, adds the app token when one is set, and enqueues them
 * on the shared HttpClient with a CallbackImpl. Every result therefore reaches the caller's
 * lambdas on the main thread. The string-URL get and postJson send the token as X-Access-Token,
 * while the builder-based get sends it as Authorization.
 */
package com.rendazo.dish.match.http

import android.os.Handler
import android.os.Looper
import com.rendazo.dish.match.base.BaseApp
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object HttpUtil {
    fun runMainThread(action: () -> Unit) {
        // A new Handler is made on each call. post queues the action, so it runs later even when
        // called from the main thread.
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post(action)
    }

    fun get(url: String, doSuccess: (Any) -> Unit, doFailure: (Int?, String?) -> Unit) {
        val token = getToken()
        val builder = Request.Builder()
            .url(url)
        if (token.isNotBlank()){
            builder.addHeader("X-Access-Token", token)
        }
        val request = builder.get()
            .build()
        HttpClient.instance.newCall(request).enqueue(CallbackImpl(doSuccess,doFailure))
    }
    fun get(
        isHttps: Boolean = false,
        host: String = "vip.company.example",
        pathSegmentList: List<String>,
        queryParams: Map<String, String>,
        doSuccess: (Any) -> Unit,
        doFailure: (Int?, String?) -> Unit
    ) {
        val token = getToken()
        var httpUrlBuilder = HttpUrl.Builder()
            .scheme(if (isHttps) "https" else "http")
            .host(host)
        // 添加路径
        for(pathSegment in pathSegmentList){
            httpUrlBuilder.addPathSegment(pathSegment)
        }
        // 添加 Query 参数
       for (entry in queryParams){
           httpUrlBuilder.addQueryParameter(entry.key,entry.value)
       }
        val url=httpUrlBuilder.build()
        val builder = Request.Builder().url(url)
        if (token.isNotBlank()){
            builder.addHeader("Authorization",token)
        }
        val request = builder
            .get()
            .build()
        HttpClient.instance.newCall(request).enqueue(CallbackImpl(doSuccess,doFailure))
    }
    fun postJson(url: String, json: String,doSuccess: (Any) -> Unit, doFailure: (Int?, String?) -> Unit) {
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = json.toRequestBody(mediaType)
        val token = getToken()
        val builder = Request.Builder()
            .url(url)
        if (token.isNotBlank()){
            builder.addHeader("X-Access-Token", token)
        }
        val request = builder.post(requestBody)
            .build()
        HttpClient.instance.newCall(request).enqueue(CallbackImpl(doSuccess,doFailure))
    }
}

/**
 * Returns an empty string when BaseApp has no instance or no token, and each caller then leaves
 * out the header.
 */
internal fun getToken(): String{
    return BaseApp.instance?.token ?: ""
}
