package com.rendazo.dish.match.http

import com.rendazo.dish.match.base.BaseApp

internal fun getToken(): String{
    return BaseApp.instance?.token ?: ""
}
