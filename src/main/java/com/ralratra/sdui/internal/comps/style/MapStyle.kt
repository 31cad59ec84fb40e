/*
 * Holds the style of a map component layered on an AutoSuggestStyle base, adding map height, pin
 * URL and colour, and a title. Both parse methods delegate to the base first and then read the
 * map-specific keys. overrideWith merges with a higher-priority instance into a new object, and
 * copy duplicates the style.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject

class MapStyle: AbstractStyle<MapStyle>() {
    var base = AutoSuggestStyle()

    var mapHeight: String? = null

    var pinUrl: String? = null
    var pinColor: String? = null
    var title: String = ""

    override fun copy(): MapStyle {
        return MapStyle().also {
            it.base = base.copy()
            it.mapHeight = mapHeight
            it.pinUrl = pinUrl
            it.pinColor = pinColor
            it.title = title
        }
    }

    override fun parseJson(jsonObject: JsonObject) {
        base.parseJson(jsonObject)

        // Applied after base.parseJson, so these margins (16 horizontal, 8 bottom) replace
        // whatever the base parse produced.
        base.frameStyle.apply {
            horizontalMargin = "16"
            bottomMargin = "8"
        }

        // An absent mapHeight falls back to defaultHeight "300"; an absent title keeps the current
        // title.
        mapHeight = jsonObject.get("mapHeight")?.asString ?: defaultHeight
        pinUrl = jsonObject.get("pinUrl")?.asString
        pinColor = jsonObject.get("pinColor")?.asString
        title = jsonObject.get("title")?.asString ?: title
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        base.parseModifier(jsonObject, modifier)

        // The title is not read here, so it is set only by parseJson.
        mapHeight = readString(mapHeight, jsonObject, "mapHeight$modifier") ?: ""
        pinUrl = readString(pinUrl, jsonObject, "pinUrl$modifier") ?: ""
        pinColor = readString(pinColor, jsonObject, "pinColor$modifier") ?: ""
    }

    override fun overrideWith(priorityStyle: MapStyle): MapStyle {
        return MapStyle().also {
            it.base = base.overrideWith(priorityStyle.base)
            // The priority value wins unless it is null or empty. For example, priority mapHeight
            // "" with this mapHeight "300" gives "300".
            it.mapHeight = priorityStyle.mapHeight.let { mh -> (if (mh.isNullOrEmpty()) mapHeight else mh) }
            it.pinUrl = priorityStyle.pinUrl.let { pu -> (if (pu.isNullOrEmpty()) pinUrl else pu) }
            it.pinColor = priorityStyle.pinColor.let { pc -> (if (pc.isNullOrEmpty()) pinColor else pc) }
            it.title = priorityStyle.title.let { t -> (if (t.isEmpty()) title else t) }
        }
    }

    companion object {
        const val defaultHeight = "300"
    }
}
