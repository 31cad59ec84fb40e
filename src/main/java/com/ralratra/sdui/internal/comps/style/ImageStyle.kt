/*
 * Holds the style of an image component and builds it from JSON. parseJson fills the frame values,
 * the address, the height and a priority-sorted list of transformations. parseModifier re-reads
 * only the frame values, under a key that ends in a modifier. copy gives an independent instance,
 * and overrideWith merges two styles into a new one without changing either. The nested data
 * classes are what Gson builds from each element of the transformations array, and the comparator
 * orders them by priority.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.ralratra.sdui.internal.comps.model.StringConcat
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle
import com.ralratra.sdui.internal.util.AppUtils

class ImageStyle : AbstractStyle<ImageStyle>() {

    var size = LayoutStyle()
    var spacing = StrokeStyle()
    var border = ShadowStyle()
    var imageUrl = ""
    var height = 28
    /**
     * Kept in ascending priority order after parseJson; overrideWith treats an empty list as not
     * set.
     */
    var transformations = arrayListOf<Transformation>()

    override fun copy() : ImageStyle {
        return ImageStyle().apply {
            size = this@ImageStyle.size.copy()
            spacing = this@ImageStyle.spacing.copy()
            border = this@ImageStyle.border.copy()
            imageUrl = this@ImageStyle.imageUrl
            height = this@ImageStyle.height
            // A new list is made so that adding to or removing from the copy's list leaves this
            // one unchanged; the Transformation objects inside are shared, and their properties
            // are read-only.
            transformations = ArrayList(this@ImageStyle.transformations)
        }
    }

    override fun parseJson(jsonObject: JsonObject) {
        // Both frame parts read from the same nested object, which must be a JSON object for the
        // cast to succeed; when the key is absent neither init runs.
        if(jsonObject["componentFrameStyle"] != null) {
            val frameObject = jsonObject["componentFrameStyle"] as JsonObject
            spacing.init(frameObject)
            border.init(frameObject)
        }

        // An absent address resets to empty, but an absent height keeps the current value, which
        // is 28 on a fresh instance.
        imageUrl = jsonObject["imageUrl"]?.asString ?: ""
        height = jsonObject["height"]?.asInt ?: height

        // Cleared even when the key is missing, so a parse without transformations leaves the list
        // empty.
        transformations.clear()
        if(jsonObject.has("transformations") && jsonObject["transformations"].isJsonArray) {
            val transform = jsonObject["transformations"].asJsonArray
            for (t in transform) {
                val transformation = AppUtils.gson.fromJson(t, Transformation::class.java)
                transformations.add(transformation)
            }

            // Sorts by ascending priority, so priorities 3, 1, 2 become 1, 2, 3; the sort is
            // stable, so equal priorities keep their JSON order.
            if(transformations.size > 1) transformations.sortWith(ImageTransformationComparator())
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        // Both parts look up the same key, built from componentFrameStyle and the modifier, and
        // each call returns the value to store back.
        spacing = applyStyleModifier(spacing, jsonObject, StringConcat.concat("componentFrameStyle", modifier), StrokeStyle::class.java)
        border = applyStyleModifier(border, jsonObject, StringConcat.concat("componentFrameStyle", modifier), ShadowStyle::class.java)
    }

    override fun overrideWith(overrideStyle: ImageStyle) : ImageStyle {
        return ImageStyle().apply {
            size = this@ImageStyle.size + overrideStyle.size
            spacing = this@ImageStyle.spacing + overrideStyle.spacing

            border = this@ImageStyle.border + overrideStyle.border
            // An override's empty address, default height 28 or empty list keeps this style's value.
            imageUrl = overrideStyle.imageUrl.ifEmpty { this@ImageStyle.imageUrl }
            // With a base height of 40, an override of 50 gives 50, but an override of exactly 28
            // gives 40, because 28 cannot be told apart from unset.
            height = overrideStyle.height.takeIf { it != 28 } ?: this@ImageStyle.height
            transformations = ArrayList(if (overrideStyle.transformations.isNotEmpty()) overrideStyle.transformations else this@ImageStyle.transformations)
        }
    }

    data class Transformation(
        @SerializedName("priority")
        val priority: Int,
        @SerializedName("transformationType")
        val transformationType: String,
        @SerializedName("rotateAngle")
        val rotateAngle: Float,
        @SerializedName("cropAspectRatio")
        val cropAspectRatio: CropAspectRatio?,
        @SerializedName("roundedCorners")
        val roundedCorners: RoundedCorners
    )

    data class RoundedCorners(
        @SerializedName("topLeft")
        val topLeft: Float,
        @SerializedName("topRight")
        val topRight: Float,
        @SerializedName("bottomRight")
        val bottomRight: Float,
        @SerializedName("bottomLeft")
        val bottomLeft: Float
    )

    data class CropAspectRatio(
        @SerializedName("width")
        val width: Float?,
        @SerializedName("height")
        val height: Float?
    )

    internal class ImageTransformationComparator : Comparator<Transformation> {
        override fun compare(a: Transformation, b: Transformation): Int {
            return a.priority.compareTo(b.priority)
        }
    }
}
