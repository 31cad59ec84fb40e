/*
 * Holds the settings for a camera capture screen: nested styles for the outer component, the
 * vehicle background, the title and the subtitle, along with size proportions, add-photo icon URLs
 * and colours, two optional buttons, a list of vehicle photo slots and a list of background
 * transformations. parseJson fills an instance from a base JSON object. parseModifier then reads
 * the same fields again from keys that carry a modifier suffix. copy duplicates an instance, and
 * overrideWith merges it with a higher-priority style into a new instance. The frame, padding,
 * stroke and shadow styles of the component are all read from one JSON object, and the same holds
 * for the vehicle background.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.ImageStyle.Transformation
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle
import com.ralratra.sdui.internal.util.AppUtils

/**
 * Kode ini mengatur [CameraViewStyle]
 */

class CameraViewStyle : AbstractStyle<CameraViewStyle>() {

    // Field utama untuk style dasar komponen
    var componentFrameStyle = LayoutStyle()
    /**
     * Like componentFrameStyle, these three are filled from the componentFrameStyle JSON key, both
     * in parseJson and in parseModifier's suffixed form of that key.
     */
    var componentPaddingStyle = PaddingStyle()
    var componentStrokeStyle = StrokeStyle()
    var componentShadowStyle = ShadowStyle()

    /**
     * All four background styles are read from the single backgroundVehicleFrameStyle key and its
     * modifier-suffixed form, so one JSON object sets frame, padding, stroke and shadow together.
     */
    var backgroundVehicleFrameStyle = LayoutStyle()
    var backgroundVehiclePaddingStyle = PaddingStyle()
    var backgroundVehicleStrokeStyle = StrokeStyle()
    var backgroundVehicleShadowStyle = ShadowStyle()

    var titleTextStyle = TextStyle()
    /**
     * Despite its name this is a PaddingStyle, so only padding values are taken from the
     * titleFrameStyle object; the same applies to subtitleFrameStyle.
     */
    var titleFrameStyle = PaddingStyle()

    var subtitleTextStyle = TextStyle()
    var subtitleFrameStyle = PaddingStyle()

    /**
     * parseJson never reads this TextFieldStyle. Only parseModifier passes the modifier on to it,
     * and overrideWith merges it with its own overrideWith instead of plus.
     */
    var transformStyle = TextFieldStyle()

    /**
     * Both buttons stay null until a confirmButton or retakeButton key is parsed. An absent key
     * leaves any earlier button in place.
     */
    var confirmButton: CameraViewButton? = null
    var retakeButton: CameraViewButton? = null

    /**
     * These defaults exist only on a newly built instance. overrideWith copies the priority
     * style's proportions as they are, so an unparsed priority style passes on 0.65, 0.65, 0.67
     * and 0.13.
     */
    var componentHeightProportion: Float? = 0.65f
    var backgroundVehicleUrl: String? = null
    var backgroundVehicleHeightProportion: Float? = 0.65f
    var previewThumbnailProportion: Float? = 0.67f
    var addPhotoButtonHeightProportion: Float? = 0.13f
    var addPhotoButtonUrl : String? = null
    var addPhotoButtonIconColor : String? = null
    var addPhotoButtonAccessoryUrl : String? = null
    var addPhotoButtonIconAccessoryColor : String? = null
    /**
     * Nullable, but false on a new instance. Only parseJson, parseModifier, copy or overrideWith
     * change them.
     */
    var subtitleShowCount: Boolean? = false
    var galleryPhotosAllowed : Boolean? = false

    /**
     * parseJson clears and refills this list on every call. parseModifier never touches it.
     */
    var vehiclePhotos: MutableList<VehiclePhoto> = arrayListOf()
    /**
     * Both heights stay null until an integer is read for them in parseJson or parseModifier.
     */
    var guideImageHeight: Int? = null
    var totalHeight : Int? = null

    /**
     * After parseJson this list is sorted by ascending priority through PriorityComparator.
     */
    var backgroundVehicleTransformations: ArrayList<Transformation> = arrayListOf()
    

    /**
     * Gson builds one VehiclePhoto from each element of the vehiclePhotos array, matching JSON
     * keys to these property names. location is read as a nested object.
     */
    data class VehiclePhoto (
        val name: String,
        val priority: Int,
        val location: ButtonLocation,
        val title: String,
        val guideImageUrl: String
    )

    /**
     * Read by Gson as the nested location object of each vehicle photo, holding x, y and angle as
     * floats.
     */
    data class ButtonLocation (
        val x: Float,
        val y: Float,
        val angle: Float
    )

    /**
     * Only parseButton builds these. All properties are val, so changing one field of a button
     * means building a new button.
     */
    data class CameraViewButton (
        val buttonType: String,
        val buttonText: String,
        val buttonTextStyle: TextStyle,
        val buttonPaddingStyle: PaddingStyle,
        val buttonStrokeStyle: StrokeStyle
    )

    /**
     * Each nested style goes through its own copy, and scalar fields are assigned directly.
     */
    override fun copy(): CameraViewStyle = CameraViewStyle().also {
        it.transformStyle = transformStyle.copy()
        it.componentFrameStyle = componentFrameStyle.copy()
        it.componentPaddingStyle = componentPaddingStyle.copy()
        it.componentStrokeStyle = componentStrokeStyle.copy()
        it.componentShadowStyle = componentShadowStyle.copy()
        it.titleTextStyle = titleTextStyle.copy()
        it.titleFrameStyle = titleFrameStyle.copy()
        it.subtitleTextStyle = subtitleTextStyle.copy()
        it.subtitleFrameStyle = subtitleFrameStyle.copy()
        it.backgroundVehicleFrameStyle = backgroundVehicleFrameStyle.copy()
        it.backgroundVehiclePaddingStyle = backgroundVehiclePaddingStyle.copy()
        it.backgroundVehicleStrokeStyle = backgroundVehicleStrokeStyle.copy()
        it.backgroundVehicleShadowStyle = backgroundVehicleShadowStyle.copy()
        it.componentHeightProportion = componentHeightProportion
        it.backgroundVehicleUrl = backgroundVehicleUrl
        it.backgroundVehicleHeightProportion = backgroundVehicleHeightProportion
        it.previewThumbnailProportion = previewThumbnailProportion
        it.addPhotoButtonHeightProportion = addPhotoButtonHeightProportion
        it.addPhotoButtonUrl = addPhotoButtonUrl
        it.addPhotoButtonIconColor = addPhotoButtonIconColor
        it.addPhotoButtonAccessoryUrl = addPhotoButtonAccessoryUrl
        it.addPhotoButtonIconAccessoryColor = addPhotoButtonIconAccessoryColor
        it.subtitleShowCount = subtitleShowCount
        it.galleryPhotosAllowed = galleryPhotosAllowed
        // Buttons are not copied. The copy and the source share the same CameraViewButton objects,
        // along with the style objects inside them.
        it.confirmButton = confirmButton
        it.retakeButton = retakeButton
        it.guideImageHeight = guideImageHeight
        it.totalHeight = totalHeight
        // Both lists get new ArrayList containers, so adding to or removing from one instance's
        // list leaves the other's alone. The elements are still shared.
        it.vehiclePhotos = ArrayList(vehiclePhotos)
        it.backgroundVehicleTransformations = ArrayList(backgroundVehicleTransformations)
    }

    /**
     * Fields whose keys are missing keep their current values, and nested styles are updated in
     * place through init. The two lists are the exception: they are always cleared. A style key
     * whose value is not a JSON object makes the as JsonObject cast throw ClassCastException.
     */
    override fun parseJson(jsonObject: JsonObject) {
        // One componentFrameStyle object is read by the frame, padding, stroke and shadow styles alike.
        if (jsonObject.get("componentFrameStyle") != null) {
            val styleObj = jsonObject.get("componentFrameStyle") as JsonObject
            componentFrameStyle.init(styleObj)
            componentPaddingStyle.init(styleObj)
            componentStrokeStyle.init(styleObj)
            componentShadowStyle.init(styleObj)
        }

        // The title and subtitle keys each feed one style only, unlike the frame keys above and
        // below.
        if (jsonObject.get("titleTextStyle") != null) {
            val styleObj = jsonObject.get("titleTextStyle") as JsonObject
            titleTextStyle.init(styleObj)
        }

        if (jsonObject.get("titleFrameStyle") != null) {
            val styleObj = jsonObject.get("titleFrameStyle") as JsonObject
            titleFrameStyle.init(styleObj)
        }

        if (jsonObject.get("subtitleTextStyle") != null) {
            val styleObj = jsonObject.get("subtitleTextStyle") as JsonObject
            subtitleTextStyle.init(styleObj)
        }

        if (jsonObject.get("subtitleFrameStyle") != null) {
            val styleObj = jsonObject.get("subtitleFrameStyle") as JsonObject
            subtitleFrameStyle.init(styleObj)
        }

        if (jsonObject.get("backgroundVehicleFrameStyle") != null) {
            val styleObj = jsonObject.get("backgroundVehicleFrameStyle") as JsonObject
            backgroundVehicleFrameStyle.init(styleObj)
            backgroundVehiclePaddingStyle.init(styleObj)
            backgroundVehicleStrokeStyle.init(styleObj)
            backgroundVehicleShadowStyle.init(styleObj)
        }

        // has is also true for a key set to JSON null. In that case asFloat throws, as it does for
        // any value Gson cannot turn into a float.
        if (jsonObject.has("componentHeightProportion")) {
            componentHeightProportion = jsonObject["componentHeightProportion"].asFloat
        }

        // asString is used as read. An empty string is stored like any other value.
        if (jsonObject.has("backgroundVehicleUrl")) {
            backgroundVehicleUrl = jsonObject["backgroundVehicleUrl"].asString
        }

        if (jsonObject.has("backgroundVehicleHeightProportion")) {
            backgroundVehicleHeightProportion = jsonObject["backgroundVehicleHeightProportion"].asFloat
        }

        if (jsonObject.has("previewThumbnailProportion")) {
            previewThumbnailProportion = jsonObject["previewThumbnailProportion"].asFloat
        }

        if (jsonObject.has("addPhotoButtonHeightProportion")) {
            addPhotoButtonHeightProportion = jsonObject["addPhotoButtonHeightProportion"].asFloat
        }

        if (jsonObject.has("addPhotoButtonUrl")) {
            addPhotoButtonUrl = jsonObject["addPhotoButtonUrl"].asString
        }

        if (jsonObject.has("addPhotoButtonIconColor")) {
            addPhotoButtonIconColor = jsonObject["addPhotoButtonIconColor"].asString
        }

        if (jsonObject.has("addPhotoButtonAccessoryUrl")) {
            addPhotoButtonAccessoryUrl = jsonObject["addPhotoButtonAccessoryUrl"].asString
        }

        if (jsonObject.has("addPhotoButtonIconAccessoryColor")) {
            addPhotoButtonIconAccessoryColor = jsonObject["addPhotoButtonIconAccessoryColor"].asString
        }

        if (jsonObject.has("subtitleShowCount")) {
            subtitleShowCount = jsonObject["subtitleShowCount"].asBoolean
        }

        if (jsonObject.has("galleryPhotosAllowed")) {
            galleryPhotosAllowed = jsonObject["galleryPhotosAllowed"].asBoolean
        }

        // The button is rebuilt from scratch by parseButton, which replaces the previous button
        // instead of merging with it.
        if (jsonObject.has("confirmButton")) {
            confirmButton = parseButton(jsonObject["confirmButton"] as JsonObject)
        }

        if (jsonObject.has("retakeButton")) {
            retakeButton = parseButton(jsonObject["retakeButton"] as JsonObject)
        }

        // The clear runs before the key check. A missing key, or a vehiclePhotos value that is not
        // an array, therefore leaves the list empty instead of keeping its old contents.
        vehiclePhotos.clear()
        if (jsonObject.has("vehiclePhotos")) {
            if (jsonObject["vehiclePhotos"].isJsonArray) {
                val vehiclePhotos = jsonObject["vehiclePhotos"].asJsonArray
                for (item in vehiclePhotos) {
                    // Photos keep their JSON array order. Unlike the transformations, they are not
                    // sorted by priority here.
                    val data = AppUtils.gson.fromJson(item, VehiclePhoto::class.java)
                    this.vehiclePhotos.add(data)
                }
            }
        }

        if (jsonObject.has("guideImageHeight")) {
            guideImageHeight = jsonObject["guideImageHeight"].asInt
        }

        if (jsonObject.has("totalHeight")) {
            totalHeight = jsonObject["totalHeight"].asInt
        }

        // Cleared for the same reason as vehiclePhotos, so parsing a second time replaces the
        // transformations instead of adding to them.
        backgroundVehicleTransformations.clear()
        if (jsonObject.has("backgroundVehicleTransformations")) {
            if (jsonObject["backgroundVehicleTransformations"].isJsonArray) {
                val transformations = jsonObject["backgroundVehicleTransformations"].asJsonArray
                for (item in transformations) {
                    val data = AppUtils.gson.fromJson(item, Transformation::class.java)
                    backgroundVehicleTransformations.add(data)
                }
                // Sorts by ascending priority, so priorities 3, 1, 2 end up as 1, 2, 3. The sort
                // is stable, so items with equal priority keep their JSON order. A list of zero or
                // one item is left as it is.
                if (backgroundVehicleTransformations.size > 1) backgroundVehicleTransformations.sortWith(PriorityComparator())
            }
        }
    }

    /**
     * Orders Transformation items by priority alone. Other fields do not affect the order.
     */
    class PriorityComparator : Comparator<Transformation> {
        /**
         * compareValues gives a negative, zero or positive result, which puts the lower priority
         * first.
         */
        override fun compare(o1: Transformation, o2: Transformation): Int {
            return compareValues(o1.priority, o2.priority)
        }
    }

    /**
     * Builds one button from its JSON object. buttonTextStyle sets the text style.
     * buttonFrameStyle sets both padding and stroke. buttonComponentFrameStyle is then read into
     * new padding and stroke styles and combined onto them. Every key is optional, and a missing
     * one leaves that style at its default.
     */
    fun parseButton(jsonObject: JsonObject): CameraViewButton {
        var buttonTextStyle = TextStyle()
        var buttonPaddingStyle = PaddingStyle()
        var buttonStrokeStyle = StrokeStyle()
        // A missing buttonType or buttonText becomes an empty string, never null, because the data
        // class needs non-null values.
        var buttonType = if (jsonObject.has("buttonType")) jsonObject["buttonType"].asString else ""
        var buttonText = if (jsonObject.has("buttonText")) jsonObject["buttonText"].asString else ""

        if (jsonObject.get("buttonTextStyle") != null) {
            val styleObj = jsonObject.get("buttonTextStyle") as JsonObject
            buttonTextStyle.init(styleObj)
        }

        if (jsonObject.get("buttonFrameStyle") != null) {
            val styleObj = jsonObject.get("buttonFrameStyle") as JsonObject
            buttonPaddingStyle.init(styleObj)
            buttonStrokeStyle.init(styleObj)
        }

        // This step runs after buttonFrameStyle, so the component-frame styles are always the
        // right operand of += when both keys are present.
        if (jsonObject.get("buttonComponentFrameStyle") != null) {
            val styleObj = jsonObject.get("buttonComponentFrameStyle") as JsonObject

            val paddingStyle = PaddingStyle()
            paddingStyle.init(styleObj)

            val strokeStyle = StrokeStyle()
            strokeStyle.init(styleObj)

            buttonPaddingStyle += paddingStyle
            buttonStrokeStyle += strokeStyle
        }

        return CameraViewButton(
            buttonType,
            buttonText,
            buttonTextStyle,
            buttonPaddingStyle,
            buttonStrokeStyle
        )
    }

    /**
     * Reads each field from its base key with the modifier string appended. For example, modifier
     * "X" reads "titleTextStyleX". Nested styles go through applyStyleModifier and scalars through
     * readFloat, readString, readBoolean or readInteger. In each case the current value is passed
     * in and the result is assigned back. The two lists are not read here.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        // transformStyle gets the whole object and the same modifier, and looks up its own keys
        // itself.
        transformStyle.parseModifier(jsonObject, modifier)
        // Like parseJson, this step reads all four component styles from one key,
        // "componentFrameStyle" plus the modifier.
        componentFrameStyle = applyStyleModifier(
            componentFrameStyle,
            jsonObject,
            "componentFrameStyle$modifier",
            LayoutStyle::class.java
        )
        componentPaddingStyle = applyStyleModifier(
            componentPaddingStyle,
            jsonObject,
            "componentFrameStyle$modifier",
            PaddingStyle::class.java
        )
        componentStrokeStyle = applyStyleModifier(
            componentStrokeStyle,
            jsonObject,
            "componentFrameStyle$modifier",
            StrokeStyle::class.java
        )
        componentShadowStyle = applyStyleModifier(
            componentShadowStyle,
            jsonObject,
            "componentFrameStyle$modifier",
            ShadowStyle::class.java
        )
        titleTextStyle =
            applyStyleModifier(
                titleTextStyle,
                jsonObject,
                "titleTextStyle$modifier",
                TextStyle::class.java
            )
        titleFrameStyle =
            applyStyleModifier(
                titleFrameStyle,
                jsonObject,
                "titleFrameStyle$modifier",
                PaddingStyle::class.java
            )
        subtitleTextStyle =
            applyStyleModifier(
                subtitleTextStyle,
                jsonObject,
                "subtitleTextStyle$modifier",
                TextStyle::class.java
            )
        subtitleFrameStyle =
            applyStyleModifier(
                subtitleFrameStyle,
                jsonObject,
                "subtitleFrameStyle$modifier",
                PaddingStyle::class.java
            )

        // The four background styles likewise share the one "backgroundVehicleFrameStyle" plus
        // modifier key.
        backgroundVehicleFrameStyle = applyStyleModifier(
            backgroundVehicleFrameStyle,
            jsonObject,
            "backgroundVehicleFrameStyle$modifier",
            LayoutStyle::class.java
        )
        backgroundVehiclePaddingStyle = applyStyleModifier(
            backgroundVehiclePaddingStyle,
            jsonObject,
            "backgroundVehicleFrameStyle$modifier",
            PaddingStyle::class.java
        )
        backgroundVehicleStrokeStyle = applyStyleModifier(
            backgroundVehicleStrokeStyle,
            jsonObject,
            "backgroundVehicleFrameStyle$modifier",
            StrokeStyle::class.java
        )
        backgroundVehicleShadowStyle = applyStyleModifier(
            backgroundVehicleShadowStyle,
            jsonObject,
            "backgroundVehicleFrameStyle$modifier",
            ShadowStyle::class.java
        )

        // Float proportions are read from their suffixed keys. With modifier "X", the first one
        // comes from "componentHeightProportionX".
        componentHeightProportion = readFloat(
            componentHeightProportion,
            jsonObject,
            "componentHeightProportion$modifier"
        )
        backgroundVehicleUrl = readString(backgroundVehicleUrl,jsonObject, "backgroundVehicleUrl$modifier" )
        backgroundVehicleHeightProportion = readFloat(
            backgroundVehicleHeightProportion,
            jsonObject,
            "backgroundVehicleHeightProportion$modifier"
        )
        previewThumbnailProportion = readFloat(
            previewThumbnailProportion,
            jsonObject,
            "previewThumbnailProportion$modifier"
        )
        addPhotoButtonHeightProportion = readFloat(
            addPhotoButtonHeightProportion,
            jsonObject,
            "addPhotoButtonHeightProportion$modifier"
        )
        addPhotoButtonUrl = readString(
            addPhotoButtonUrl,
            jsonObject,
            "addPhotoButtonUrl$modifier"
        )
        addPhotoButtonIconColor = readString(
            addPhotoButtonIconColor,
            jsonObject,
            "addPhotoButtonIconColor$modifier"
        )
        addPhotoButtonAccessoryUrl = readString(
            addPhotoButtonAccessoryUrl,
            jsonObject,
            "addPhotoButtonAccessoryUrl$modifier"
        )
        addPhotoButtonIconAccessoryColor = readString(
            addPhotoButtonIconAccessoryColor,
            jsonObject,
            "addPhotoButtonIconAccessoryColor$modifier"
        )
        subtitleShowCount = readBoolean(
            subtitleShowCount,
            jsonObject,
            "subtitleShowCount$modifier"
        )
        galleryPhotosAllowed = readBoolean(
            galleryPhotosAllowed,
            jsonObject,
            "galleryPhotosAllowed$modifier"
        )

        // Unlike every other field in this method, the buttons are read from the plain
        // confirmButton and retakeButton keys with no suffix, and are replaced whole whenever
        // those keys are present.
        if (jsonObject.has("confirmButton")) {
            confirmButton = parseButton(jsonObject["confirmButton"] as JsonObject)
        }

        if (jsonObject.has("retakeButton")) {
            retakeButton = parseButton(jsonObject["retakeButton"] as JsonObject)
        }

        // The integer heights are read from their suffixed keys, with the current values passed in
        // as the first argument.
        guideImageHeight = readInteger(
            guideImageHeight,
            jsonObject,
            "guideImageHeight$modifier"
        )

        totalHeight = readInteger(
            totalHeight,
            jsonObject,
            "totalHeight$modifier"
        )
    }

    /**
     * Nested styles combine with plus, with this style on the left and priorityStyle on the right.
     * Scalar fields are always taken from priorityStyle as they are, so a null there gives null in
     * the result even when this style has a value. Only the two buttons and the two lists fall back
     * to this style's values when priorityStyle has none.
     */
    override fun overrideWith(priorityStyle: CameraViewStyle): CameraViewStyle {
        // Builds a new CameraViewStyle, assigning each field from the two inputs instead of
        // changing this instance.
        return CameraViewStyle().also {
            it.componentFrameStyle = componentFrameStyle.plus(priorityStyle.componentFrameStyle)
            it.componentPaddingStyle = componentPaddingStyle.plus(priorityStyle.componentPaddingStyle)
            it.componentStrokeStyle = componentStrokeStyle.plus(priorityStyle.componentStrokeStyle)
            it.componentShadowStyle = componentShadowStyle.plus(priorityStyle.componentShadowStyle)
            // transformStyle is merged with its own overrideWith, while every other nested style
            // is combined with plus.
            it.transformStyle = transformStyle.overrideWith(priorityStyle.transformStyle)
            it.titleTextStyle = titleTextStyle.plus(priorityStyle.titleTextStyle)
            it.titleFrameStyle = titleFrameStyle.plus(priorityStyle.titleFrameStyle)
            it.subtitleTextStyle = subtitleTextStyle.plus(priorityStyle.subtitleTextStyle)
            it.subtitleFrameStyle = subtitleFrameStyle.plus(priorityStyle.subtitleFrameStyle)
            it.backgroundVehicleFrameStyle = backgroundVehicleFrameStyle.plus(priorityStyle.backgroundVehicleFrameStyle)
            it.backgroundVehiclePaddingStyle = backgroundVehiclePaddingStyle.plus(priorityStyle.backgroundVehiclePaddingStyle)
            it.backgroundVehicleStrokeStyle = backgroundVehicleStrokeStyle.plus(priorityStyle.backgroundVehicleStrokeStyle)
            it.backgroundVehicleShadowStyle = backgroundVehicleShadowStyle.plus(priorityStyle.backgroundVehicleShadowStyle)
            // For example, if this style has 0.8 and priorityStyle was never parsed, the result
            // gets priorityStyle's default of 0.65, not 0.8.
            it.componentHeightProportion = priorityStyle.componentHeightProportion
            it.backgroundVehicleUrl = priorityStyle.backgroundVehicleUrl
            it.backgroundVehicleHeightProportion = priorityStyle.backgroundVehicleHeightProportion
            it.previewThumbnailProportion = priorityStyle.previewThumbnailProportion
            it.addPhotoButtonHeightProportion = priorityStyle.addPhotoButtonHeightProportion
            it.addPhotoButtonUrl = priorityStyle.addPhotoButtonUrl
            it.addPhotoButtonIconColor = priorityStyle.addPhotoButtonIconColor
            it.addPhotoButtonAccessoryUrl = priorityStyle.addPhotoButtonAccessoryUrl
            it.addPhotoButtonIconAccessoryColor = priorityStyle.addPhotoButtonIconAccessoryColor
            it.subtitleShowCount = priorityStyle.subtitleShowCount
            it.galleryPhotosAllowed = priorityStyle.galleryPhotosAllowed
            // Falls back to this style's button only when priorityStyle's button is null.
            // Whichever one is chosen is shared, not copied.
            it.confirmButton = priorityStyle.confirmButton ?: confirmButton
            it.retakeButton = priorityStyle.retakeButton ?: retakeButton
            it.guideImageHeight = priorityStyle.guideImageHeight
            it.totalHeight = priorityStyle.totalHeight
            // A non-empty priority list replaces this style's list whole, with no merging of
            // items. If this style has four photos and priorityStyle has one, the result has one.
            // Either way the result gets a new ArrayList.
            it.vehiclePhotos = ArrayList(if (priorityStyle.vehiclePhotos.isNotEmpty()) priorityStyle.vehiclePhotos else vehiclePhotos)
            it.backgroundVehicleTransformations = ArrayList(if (priorityStyle.backgroundVehicleTransformations.isNotEmpty()) priorityStyle.backgroundVehicleTransformations else backgroundVehicleTransformations)

        }
    }
}
