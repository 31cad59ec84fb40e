/*
 * Holds the style of a map-with-address component: map height, pin image and colour, title,
 * address text and coordinates, plus nested container, frame and border styles. parseJson fills it
 * from a base JSON object, and parseModifier overlays keys that carry a modifier suffix. copy
 * duplicates the style, and overrideWith merges it with a higher-priority instance into a new one.
 * In both parse methods the container style is parsed first, because later steps read or adjust
 * its nested frame and border styles.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.concat
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle

class MapAddressStyle: AbstractStyle<MapAddressStyle>() {

    var mapHeight: String? = null

    var pinUrl: String? = null
    var pinColor: String? = null
    var title: String = ""
    var address: String = ""
    var latitude: String? = null
    var longitude: String? = null

    /**
     * parseJson replaces this at its end with a copy of the container's componentFrameStyle, so
     * any earlier value is discarded on each base parse.
     */
    var border: ShadowStyle = ShadowStyle()

    var container: TextFieldStyle = TextFieldStyle()
    /**
     * Declared val, so copy assigns its fields onto the new instance's own LayoutStyle instead of
     * replacing the object.
     */
    val margins = LayoutStyle()

    var frame: PaddingStyle = PaddingStyle()
    var frameBorder: ShadowStyle = ShadowStyle()

    override fun copy(): MapAddressStyle {
        return MapAddressStyle().also {
            it.container = container.copy()

            it.frame = frame.copy()
            it.frameBorder = frameBorder.copy()
            it.border = border.copy()
            // Only left, right and bottom margins are carried over; these are the three that
            // parseJson sets.
            it.margins.leftMargin = margins.leftMargin
            it.margins.rightMargin = margins.rightMargin
            it.margins.bottomMargin = margins.bottomMargin

            it.mapHeight = mapHeight
            it.pinUrl = pinUrl
            it.pinColor = pinColor
            it.title = title
            it.address = address
            it.latitude = latitude
            it.longitude = longitude
        }
    }

    override fun parseJson(jsonObject: JsonObject) {
        // Must run first: the frameBorder corner radii below and the border at the end are read
        // from the container's componentFrameStyle.
        container.parseJson(jsonObject)

        jsonObject.get("mapFrameStyle")?.asJsonObject
            ?.let { frameJson ->
                frame.init(frameJson)
                frameBorder.init(frameJson)

                // These fixed margins (12, 12, 8) are set only when mapFrameStyle is present;
                // otherwise the margins keep their current values.
                margins.leftMargin = "12"
                margins.rightMargin = "12"
                margins.bottomMargin = "8"

                // copy some from contained style
                frameBorder.cornerRadiusTopLeft = container.componentFrameStyle.cornerRadiusTopLeft
                frameBorder.cornerRadiusTopRight = container.componentFrameStyle.cornerRadiusTopRight
                frameBorder.cornerRadiusBottomLeft = container.componentFrameStyle.cornerRadiusBottomLeft
                frameBorder.cornerRadiusBottomRight = container.componentFrameStyle.cornerRadiusBottomRight
            }

        // An absent mapHeight resets to defaultHeight "224", whereas an absent title keeps the
        // current title.
        mapHeight = jsonObject.get("mapHeight")?.asString ?: defaultHeight
        pinUrl = jsonObject.get("pinUrl")?.asString
        pinColor = jsonObject.get("pinColor")?.asString
        title = jsonObject.get("title")?.asString ?: title

        jsonObject.get("addressValue")?.asJsonObject
            ?.let { addr ->
                address = addr.get("address")?.asString ?: ""
                addr.get("coordinates")?.asJsonObject
                    ?.let { coordinates ->
                        latitude = coordinates.get("latitude")?.asString ?: ""
                        longitude = coordinates.get("longitude")?.asString ?: ""
                    }
            }

        border = container.componentFrameStyle.copy()
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        container.parseModifier(jsonObject, modifier)

        // Runs after the container's modifier parse, so any top or bottom margin the modifier set
        // on the border style is overwritten with "0".
        container.componentBorderStyle.also {
            it.topMargin = "0"
            it.bottomMargin = "0"
        }

        frame = applyStyleModifier(frame, jsonObject, "mapFrameStyle".concat(modifier), PaddingStyle::class.java)
        frameBorder = applyStyleModifier(frameBorder, jsonObject, "mapFrameStyle".concat(modifier), ShadowStyle::class.java)

        // A null from readString turns the field into "" rather than null, which overrideWith
        // treats the same as null when merging.
        mapHeight = readString(mapHeight, jsonObject, "mapHeight$modifier") ?: ""
        pinUrl = readString(pinUrl, jsonObject, "pinUrl$modifier") ?: ""
        pinColor = readString(pinColor, jsonObject, "pinColor$modifier") ?: ""

        title = readString(title, jsonObject, "title$modifier") ?: ""

        // A missing suffixed addressValue falls back to an empty object, so the nested reads below
        // run against an empty object instead of null.
        val addrJson = jsonObject.get("addressValue$modifier")?.asJsonObject ?: JsonObject()
        address = readString(address, addrJson, "address") ?: ""

        val coordinateJson = addrJson.get("coordinates")?.asJsonObject ?: JsonObject()
        latitude = readString(latitude, coordinateJson, "latitude") ?: ""
        longitude = readString(longitude, coordinateJson, "longitude") ?: ""
    }

    /**
     * Builds a new instance in which each scalar takes the priority value unless that is null or
     * empty. For example, priority mapHeight "" with this mapHeight "224" gives "224", while
     * priority "300" gives "300".
     */
    override fun overrideWith(priorityStyle: MapAddressStyle): MapAddressStyle {
        return MapAddressStyle().also {
            it.container = container.overrideWith(priorityStyle.container)

            it.frame = frame.plus(priorityStyle.frame)
            it.frameBorder = frameBorder.plus(priorityStyle.frameBorder)

            it.mapHeight = priorityStyle.mapHeight.let { mh -> (if (mh.isNullOrEmpty()) mapHeight else mh) }
            it.pinUrl = priorityStyle.pinUrl.let { pu -> (if (pu.isNullOrEmpty()) pinUrl else pu) }
            it.pinColor = priorityStyle.pinColor.let { pc -> (if (pc.isNullOrEmpty()) pinColor else pc) }
            it.title = if (priorityStyle.title.isEmpty()) title else priorityStyle.title
            it.address = if (priorityStyle.address.isEmpty()) address else priorityStyle.address
            it.latitude = priorityStyle.latitude.let { lt -> (if (lt.isNullOrEmpty()) latitude else lt) }
            it.longitude = priorityStyle.longitude.let { lg -> (if (lg.isNullOrEmpty()) longitude else lg) }
        }
    }

    companion object {
        const val defaultHeight = "224"
    }
}
