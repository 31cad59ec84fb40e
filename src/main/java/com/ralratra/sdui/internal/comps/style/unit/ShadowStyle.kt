/*
 * Holds a component's background, shadow, border and corner-radius settings as raw strings taken
 * from JSON, plus a flag that switches on a fixed drop shadow. init fills the fields from a JSON
 * object. plus lays a higher-priority style over this one field by field and returns a new style.
 * The values stay as unparsed strings, and nothing here checks colors or sizes.
 */
package com.ralratra.sdui.internal.comps.style.unit

import com.google.gson.JsonObject

data class ShadowStyle(
    var backgroundColor: String? = null,
    var shadowColor: String? = null,
    var strokeWidth: String? = null,
    var strokeColor: String? = null,
    var elevation: String? = null,
    var cornerRadius: String? = null,
    var cornerRadiusTopLeft: String? = null,
    var cornerRadiusTopRight: String? = null,
    var cornerRadiusBottomLeft: String? = null,
    var cornerRadiusBottomRight: String? = null,
    var dropShadow: Boolean = false
) : BaseStyle<ShadowStyle>() {

    /**
     * Every field is reassigned here, so a key missing from the object resets that field to null
     * (false for dropShadow) instead of keeping an earlier value. A key that is present with a
     * JSON null value gives a JsonNull, and Gson's asString throws on that.
     */
    override fun init(jsonObject: JsonObject) {

        backgroundColor = jsonObject["backgroundColor"]?.asString
        shadowColor = jsonObject["shadowColor"]?.asString
        // The JSON keys are borderWidth and borderColor, but they are stored under the stroke
        // names.
        strokeWidth = jsonObject["borderWidth"]?.asString
        strokeColor = jsonObject["borderColor"]?.asString
        elevation = jsonObject["elevation"]?.asString
        cornerRadius = jsonObject["cornerRadius"]?.asString
        cornerRadiusTopLeft =jsonObject["cornerRadiusTopLeft"]?.asString
        cornerRadiusTopRight = jsonObject["cornerRadiusTopRight"]?.asString
        cornerRadiusBottomLeft = jsonObject["cornerRadiusBottomLeft"]?.asString
        cornerRadiusBottomRight = jsonObject["cornerRadiusBottomRight"]?.asString
        dropShadow = jsonObject["dropShadow"]?.asBoolean ?: false
        // dropShadow overrides any explicit elevation and shadow color
        if(dropShadow){
            // This runs after the individual keys are read, so {"dropShadow": true, "elevation":
            // "10"} ends with elevation "4".
            elevation = "4"
            shadowColor = "black"
        }
    }

    /**
     * Each non-null field of priorityStyle wins; otherwise this style's value is kept. For
     * example, a base with elevation "4" and shadowColor "black" merged with a priority that has
     * only elevation "8" gives elevation "8" and shadowColor "black".
     */
    override fun plus(priorityStyle: ShadowStyle): ShadowStyle {
        val style = ShadowStyle()

        style.backgroundColor = priorityStyle.backgroundColor ?: backgroundColor
        style.shadowColor = priorityStyle.shadowColor ?: shadowColor
        style.strokeWidth = priorityStyle.strokeWidth ?: strokeWidth
        style.strokeColor = priorityStyle.strokeColor ?: strokeColor
        style.elevation = priorityStyle.elevation ?: elevation
        style.cornerRadius = priorityStyle.cornerRadius ?: cornerRadius
        style.cornerRadiusTopLeft = priorityStyle.cornerRadiusTopLeft ?: cornerRadiusTopLeft
        style.cornerRadiusTopRight = priorityStyle.cornerRadiusTopRight ?: cornerRadiusTopRight
        style.cornerRadiusBottomLeft = priorityStyle.cornerRadiusBottomLeft ?: cornerRadiusBottomLeft
        style.cornerRadiusBottomRight = priorityStyle.cornerRadiusBottomRight ?: cornerRadiusBottomRight
        // dropShadow does not fall back to the base. The priority value is taken even when it is
        // false, so a base with dropShadow true merged with a default priority ends up false. The
        // elevation and shadowColor that the base's init set still carry through.
        style.dropShadow = priorityStyle.dropShadow

        return style
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShadowStyle) return false
        if (backgroundColor != other.backgroundColor) return false
        if (shadowColor != other.shadowColor) return false
        if (strokeWidth != other.strokeWidth) return false
        if (strokeColor != other.strokeColor) return false
        if (elevation != other.elevation) return false
        if (cornerRadius != other.cornerRadius) return false
        if (cornerRadiusTopLeft != other.cornerRadiusTopLeft) return false
        if (cornerRadiusTopRight != other.cornerRadiusTopRight) return false
        if (cornerRadiusBottomLeft != other.cornerRadiusBottomLeft) return false
        if (cornerRadiusBottomRight != other.cornerRadiusBottomRight) return false
        if (dropShadow != other.dropShadow) return false
        return true
    }

    /**
     * A null string adds 0 and dropShadow adds 1 or 0. The hash covers the same eleven fields that
     * equals compares.
     */
    override fun hashCode(): Int {
        var result = backgroundColor?.hashCode() ?: 0
        result = 31 * result + (shadowColor?.hashCode() ?: 0)
        result = 31 * result + (strokeWidth?.hashCode() ?: 0)
        result = 31 * result + (strokeColor?.hashCode() ?: 0)
        result = 31 * result + (elevation?.hashCode() ?: 0)
        result = 31 * result + (cornerRadius?.hashCode() ?: 0)
        result = 31 * result + (cornerRadiusTopLeft?.hashCode() ?: 0)
        result = 31 * result + (cornerRadiusTopRight?.hashCode() ?: 0)
        result = 31 * result + (cornerRadiusBottomLeft?.hashCode() ?: 0)
        result = 31 * result + (cornerRadiusBottomRight?.hashCode() ?: 0)
        result = 31 * result + (if (dropShadow) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ShadowStyle(backgroundColor=$backgroundColor, shadowColor=$shadowColor, strokeWidth=$strokeWidth, strokeColor=$strokeColor, elevation=$elevation, cornerRadius=$cornerRadius, cornerRadiusTopLeft=$cornerRadiusTopLeft, cornerRadiusTopRight=$cornerRadiusTopRight, cornerRadiusBottomLeft=$cornerRadiusBottomLeft, cornerRadiusBottomRight=$cornerRadiusBottomRight, dropShadow=$dropShadow)"
    }
}
