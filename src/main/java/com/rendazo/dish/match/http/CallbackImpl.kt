/*
 * Adapts an OkHttp Callback to two lambdas: the body is read on OkHttp's thread, then parsing and
 * the chosen lambda run on the main thread through HttpUtil.runMainThread. A reply whose code is
 * 200 goes to doSuccess with its result; any other code, a network error, an empty body or JSON
 * that fails to parse goes to doFailure with a code and message.
 */
package com.rendazo.dish.match.http

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rendazo.dish.match.base.BaseReq
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class CallbackImpl(private val doSuccess: (Any) -> Unit, private val doFailure: (Int?, String?) -> Unit) :Callback {
    override fun onFailure(call: Call, e: IOException) {
        HttpUtil.runMainThread {
            e.printStackTrace()
            doFailure(-1,"服务异常，${e.message}")
        }
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // Read here rather than inside the posted block, because string() blocks and the body can
        // be read only once.
        val str = response.body?.string()
        HttpUtil.runMainThread {
            Log.d("HttpUtil", str ?: "")
            try {
                val data = str?.let {
                    Gson().fromJson<BaseReq<Any>>(
                        it,
                        object : TypeToken<BaseReq<Any>>() {}.type
                    )
                }
                if (data != null) {
                    if (data.code == 200) {
                        // A null result is passed on as an empty string, so doSuccess never gets
                        // null.
                        doSuccess.invoke(data.result?:"")
                    } else {
                        doFailure.invoke(data.code,data.message)
                    }
                } else {
                    doFailure.invoke(-1,"查询数据失败")
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                doFailure.invoke(-1,"解析异常")
            }
        }
    }

}
