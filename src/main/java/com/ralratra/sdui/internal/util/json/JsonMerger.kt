package com.ralratra.sdui.internal.util.json

import com.google.gson.JsonObject

/**
 * Deep merge of JSON objects.
 */
object JsonMerger {

    /**
     * Merges [source] into [target] in place, key by key: where both hold an object the two are
     * merged recursively, otherwise the source value wins (a deep copy of it is stored). A null
     * source leaves the target unchanged.
     */
    fun merge(target: JsonObject, source: JsonObject?): JsonObject {
        if (source == null) return target
        for ((key, value) in source.entrySet()) {
            val existing = target.get(key)
            if (existing != null && existing.isJsonObject && value.isJsonObject) {
                merge(existing.asJsonObject, value.asJsonObject)
            } else {
                target.add(key, value.deepCopy())
            }
        }
        return target
    }
}
