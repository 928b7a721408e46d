package com.rendazo.dish.match.utils

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class DecimalAdapter : TypeAdapter<Number>() {
    override fun write(out: JsonWriter, value: Number) {
        // 把数字输出为字符串
        out.value(value.toString())
    }

    /**
     * Accepts JSON numbers or numeric strings and always yields a Double. A non-numeric string
     * throws NumberFormatException; any other value (null among them) is skipped and reads as 0.
     */
    override fun read(reader: JsonReader): Number = when (reader.peek()) {
        JsonToken.NUMBER -> reader.nextDouble()
        JsonToken.STRING -> reader.nextString().toDouble()
        else -> {
            reader.skipValue()
            0.0
        }
    }
}
