/*
 * Reads text files from the app's assets folder and turns them into strings, Gson-mapped objects
 * or JSONObjects. Both parsing methods go through loadJsonFromAssets, and they return null instead
 * of throwing when reading or parsing fails.
 */
package com.rendazo.dish.match.utils

import android.content.Context
import com.google.gson.Gson
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader

object JsonAssetsLoader {

    /**
     * Joins lines with no separators, so newlines are dropped. On any read error it logs and
     * returns whatever was read, which may be empty.
     */
    fun loadJsonFromAssets(context: Context, fileName: String): String {
        val stringBuilder = StringBuilder()
        try {
            context.assets.open(fileName).use { inputStream ->
                BufferedReader(InputStreamReader(inputStream)).use { bufferedReader ->
                    var line: String?
                    while (bufferedReader.readLine().also { line = it } != null) {
                        stringBuilder.append(line)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }

    // 通用方法，直接解析 JSON 文件。案例：extras = JsonAssetsLoader.parseJsonFromAssets<MyExtras>(this, "myJsonData") as MyExtras
    inline fun <reified T> parseJsonFromAssets(context: Context, fileName: String): T? {
        // Any exception from Gson, such as malformed JSON or a type mismatch, becomes null.
        return try {
            val gson = Gson()
            val jsonString = loadJsonFromAssets(context, fileName)
            // T is reified, so the class is taken from the call site and needs no Class argument.
            gson.fromJson(jsonString, T::class.java)
        } catch (e: Exception){
            null
        }

    }

    fun getJsonObjectFromAssets(context: Context, fileName: String): JSONObject? {
        return try {
            val jsonString = loadJsonFromAssets(context, fileName)
            // An empty string from a failed read makes JSONObject throw, so the caller gets null.
            JSONObject(jsonString)
        } catch (e: Exception){
            null
        }
    }

}
