/*
 * Gson accessors that return a value only when the key or element holds the expected JSON kind. A
 * JSON null, a missing key or a wrong kind all give null instead of an exception.
 */
package com.selvevio.lib.basic.json

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

// Each gives null when the value is absent or of another kind.

fun JsonObject.string(key: String) = get(key)?.string()

/**
 * A number such as 2.7 passes the isNumber check, and asInt truncates it to 2.
 */
fun JsonObject.int_(key: String) =
    get(key)?.let { if (it.isJsonPrimitive && it.asJsonPrimitive.isNumber) it.asInt else null }

fun JsonObject.array(key: String): JsonArray? = get(key)?.let { if (it.isJsonArray) it.asJsonArray else null }

fun JsonElement.obj(): JsonObject? = if (isJsonObject) asJsonObject else null

fun JsonElement.string(): String? = if (isJsonPrimitive && asJsonPrimitive.isString) asString else null
