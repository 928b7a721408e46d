package com.rendazo.dish.match.base

/**
 * The server's answer envelope: code 200 carries result, any other code an error message.
 */
data class BaseReq<T>(
    var code: Int = 0,
    var message: String? = null,
    var result: T? = null
)
