/*
 * Holds the style of a Lottie animation component and builds it from JSON. The address, inline
 * animation JSON and height are nullable so that overrideWith can tell unset values from set ones.
 * parseJson reads the frame values, the source, the height and a priority-sorted transformation
 * list. parseModifier re-reads the frame values, address and height under modifier-suffixed keys.
 * copy gives an independent instance, and overrideWith merges two styles into a new one, where
 * inline JSON in the override takes precedence over an address inherited from the base.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.ralratra.sdui.internal.comps.model.StringConcat
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle
import com.ralratra.sdui.internal.util.AppUtils

class LottieStyle : AbstractStyle<LottieStyle>() {

    var size = LayoutStyle()
    var spacing = StrokeStyle()
    var border = ShadowStyle()
    var lottieUrl : String? = null
    /**
     * Holds the animation object as serialized JSON text, not as a parsed tree.
     */
    var lottieJson : String? = null
    var height : Int? = null
    var transformations = arrayListOf<Transformation>()

    override fun copy() : LottieStyle {
        return LottieStyle().apply {
            size = this@LottieStyle.size.copy()
            spacing = this@LottieStyle.spacing.copy()
            border = this@LottieStyle.border.copy()

            lottieUrl = this@LottieStyle.lottieUrl
            lottieJson = this@LottieStyle.lottieJson
            height = this@LottieStyle.height
            transformations = ArrayList(this@LottieStyle.transformations)
        }
    }

    override fun parseJson(jsonObject: JsonObject) {

        if(jsonObject["componentFrameStyle"] != null) {
            val frameObject = jsonObject["componentFrameStyle"] as JsonObject
            spacing.init(frameObject)
            border.init(frameObject)
        }

        // Set on every parse, whatever the JSON holds.
        size.width = "-1"

        // An absent address keeps the current value, but an absent height always becomes 100
        // rather than the prior value.
        lottieUrl = jsonObject["lottieUrl"]?.asString ?: lottieUrl
        height = jsonObject["height"]?.asInt ?: 100
        if(jsonObject.has("lottieJson")){
            // The value must be a JSON object; it is stored after being serialized back to text.
            lottieJson = jsonObject["lottieJson"].asJsonObject.toString()
        }

        if(jsonObject.has("transformations") && jsonObject["transformations"].isJsonArray) {
            val transform = jsonObject["transformations"].asJsonArray
            // Only a non-empty array replaces the list; an empty array or a missing key keeps the
            // current transformations.
            if(transform.size() > 0) transformations.clear()
            for (t in transform) {
                val transformation = AppUtils.gson.fromJson(t, Transformation::class.java)
                transformations.add(transformation)
            }

            // Sorts by ascending priority; the sort is stable, so ties keep their input order.
            if(transformations.size > 1) transformations.sortWith(LottieTransformationComparator())
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        spacing = applyStyleModifier(spacing, jsonObject, StringConcat.concat("componentFrameStyle", modifier), StrokeStyle::class.java)
        border = applyStyleModifier(border, jsonObject, StringConcat.concat("componentFrameStyle", modifier), ShadowStyle::class.java)

        // Keys are the plain field names with the modifier appended.
        lottieUrl = readString(lottieUrl, jsonObject, "lottieUrl$modifier")
        height = readInteger(height, jsonObject, "height$modifier")
    }

    override fun overrideWith(overrideStyle: LottieStyle) : LottieStyle {
        return LottieStyle().apply {
            size = this@LottieStyle.size + overrideStyle.size
            spacing = this@LottieStyle.spacing + overrideStyle.spacing
            border = this@LottieStyle.border + overrideStyle.border

            lottieJson = overrideStyle.lottieJson ?: this@LottieStyle.lottieJson
            // An override with its own address uses it. An override with only inline JSON drops
            // the base address so the two sources do not mix. Otherwise the base address stays.
            // For example, base address A with an override holding JSON J and no address gives
            // JSON J and a null address.
            lottieUrl = overrideStyle.lottieUrl ?: if(overrideStyle.lottieJson != null) null else this@LottieStyle.lottieUrl

            // Null means unset here, so any set height wins, including 100.
            height = overrideStyle.height ?: this@LottieStyle.height
            // An empty override list counts as unset, and the base list is copied instead.
            transformations = ArrayList(if (overrideStyle.transformations.isNotEmpty()) overrideStyle.transformations else this@LottieStyle.transformations)
        }
    }

    data class Transformation(
        @SerializedName("transformationType")
        val transformationType: String,
        @SerializedName("speedMultiplier")
        val speedMultiplier: Float,
        @SerializedName("priority")
        val priority: Int
    )

    internal class LottieTransformationComparator : Comparator<Transformation> {
        override fun compare(a: Transformation, b: Transformation): Int {
            return a.priority.compareTo(b.priority)
        }
    }
}
