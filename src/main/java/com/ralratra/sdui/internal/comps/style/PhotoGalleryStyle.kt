/*
 * Holds the style of a photo gallery component: nested unit styles for the image frame, the
 * component frame and the add-photo button, plus scalar settings such as images per row, image
 * height, placeholders and button icons. parseJson fills the nested styles in place with init, and
 * several unit styles are fed from one frame-style JSON object. parseModifier then replaces fields
 * with values read from modifier-suffixed keys, falling back to the current value when nothing is
 * read. overrideWith merges two instances into a new one, and copy builds an independent instance
 * by copying each nested style through its own copy.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.StringConcat
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle

open class PhotoGalleryStyle : AbstractStyle<PhotoGalleryStyle>() {
    /**
     * parseJson never reads into base; it changes through copy, overrideWith and parseModifier.
     */
    var base = TextFieldStyle()

    var imagePadding = PaddingStyle()
    var imageCorners = StrokeStyle()

    var componentMargins = LayoutStyle()
    var componentBorder = ShadowStyle()
    var componentPadding = PaddingStyle()
    var componentCorners = StrokeStyle()

    var addPhotoButtonStyle = IconTitleComponentStyle()

    var placeholderImageUrl: String = ""

    /**
     * Stays 0 when the JSON key is missing or holds an empty string; the same holds for
     * imagesPerRow, imageHeight and spaceBetweenImages.
     */
    var defaultPlaceholderCount = 0

    var imagesPerRow: Int = 0

    var imageHeight: Int = 0

    var spaceBetweenImages: Int = 0

    var galleryPhotosAllowed: Boolean = false

    var addPhotoButtonTitle: String = ""

    var addPhotoButtonIconUrl: String = ""

    var addPhotoButtonIconColor: String = ""

    var deletePhotoButtonIconUrl: String = ""

    var deletePhotoButtonIconColor: String = ""

    /**
     * Nested styles are copied through their own copy so that editing the copy leaves this
     * instance untouched, while the String, Int and Boolean fields are simply assigned. A subclass
     * that does not override this gets back a plain PhotoGalleryStyle without its own fields.
     */
    override fun copy(): PhotoGalleryStyle {
        val style = PhotoGalleryStyle()
        style.base = base.copy()

        style.imagePadding = imagePadding.copy()
        style.imageCorners = imageCorners.copy()

        style.componentMargins = componentMargins.copy()
        style.componentBorder = componentBorder.copy()
        style.componentPadding = componentPadding.copy()
        style.componentCorners = componentCorners.copy()

        style.addPhotoButtonStyle = addPhotoButtonStyle.copy()

        style.defaultPlaceholderCount = defaultPlaceholderCount
        style.placeholderImageUrl = placeholderImageUrl

        style.imagesPerRow = imagesPerRow

        style.imageHeight = imageHeight

        style.spaceBetweenImages = spaceBetweenImages

        style.galleryPhotosAllowed = galleryPhotosAllowed

        style.addPhotoButtonTitle = addPhotoButtonTitle
        style.addPhotoButtonIconUrl = addPhotoButtonIconUrl
        style.addPhotoButtonIconColor = addPhotoButtonIconColor

        style.deletePhotoButtonIconUrl = deletePhotoButtonIconUrl
        style.deletePhotoButtonIconColor = deletePhotoButtonIconColor

        return style
    }

    override fun parseJson(jsonObject: JsonObject) {
        // Each frame and text key is read only when present, and the cast throws
        // ClassCastException if the value is not a JSON object.
        if (jsonObject["addPhotoButtonTitleTextStyle"] != null) {
            addPhotoButtonStyle.titleTextStyle.init(
                jsonObject["addPhotoButtonTitleTextStyle"] as JsonObject,
            )
        }

        // One JSON object initialises three unit styles of the add-photo button: layout, frame
        // (shadow) and padding.
        if (jsonObject["addPhotoButtonTitleFrameStyle"] != null) {
            addPhotoButtonStyle.layoutStyle.init(jsonObject["addPhotoButtonTitleFrameStyle"] as JsonObject)
            addPhotoButtonStyle.frameStyle.init(jsonObject["addPhotoButtonTitleFrameStyle"] as JsonObject)
            addPhotoButtonStyle.padding.init(jsonObject["addPhotoButtonTitleFrameStyle"] as JsonObject)
        }

        if (jsonObject.has("addPhotoButtonTitle")) {
            addPhotoButtonTitle = jsonObject["addPhotoButtonTitle"].asString
        }

        if (jsonObject.has("addPhotoButtonIconUrl")) {
            addPhotoButtonIconUrl = jsonObject["addPhotoButtonIconUrl"].asString
        }

        // The color goes into addPhotoButtonStyle.iconColor; the addPhotoButtonIconColor field
        // itself is set only by parseModifier, copy and overrideWith.
        if (jsonObject.has("addPhotoButtonIconColor")) {
            addPhotoButtonStyle.iconColor = jsonObject["addPhotoButtonIconColor"].asString
        }

        // This block must run before the image frame block, because the image fallbacks below read
        // componentCorners after it has been filled here.
        if (jsonObject["componentFrameStyle"] != null) {
            componentMargins.init(jsonObject["componentFrameStyle"] as JsonObject)
            componentPadding.init(jsonObject["componentFrameStyle"] as JsonObject)
            componentBorder.init(jsonObject["componentFrameStyle"] as JsonObject)
            componentCorners.init(jsonObject["componentFrameStyle"] as JsonObject)
        }

        // For example, with componentFrameStyle giving all four radii as 16 and imageFrameStyle
        // giving only cornerRadiusTopLeft 4, the image ends with top-left 4, the other three
        // corners 16, and the component's background color. If componentFrameStyle is absent, the
        // fallbacks copy whatever componentCorners already held.
        if (jsonObject[KEY_IMAGE_FRAME_STYLE] != null) {
            val frameStyle = jsonObject["imageFrameStyle"] as JsonObject
            imagePadding.init(frameStyle)
            imageCorners.init(frameStyle)
            // Values missing from the image frame fall back to the component frame
            if (!frameStyle.has(KEY_BACKGROUND_COLOR)) {
                imageCorners.backgroundColor = componentCorners.backgroundColor
            }
            if (!frameStyle.has(KEY_CORNER_RADIUS_TOP_LEFT)) {
                imageCorners.cornerRadiusTopLeft = componentCorners.cornerRadiusTopLeft
            }
            if (!frameStyle.has(KEY_CORNER_RADIUS_TOP_RIGHT)) {
                imageCorners.cornerRadiusTopRight = componentCorners.cornerRadiusTopRight
            }
            if (!frameStyle.has(KEY_CORNER_RADIUS_BOTTOM_LEFT)) {
                imageCorners.cornerRadiusBottomLeft = componentCorners.cornerRadiusBottomLeft
            }
            if (!frameStyle.has(KEY_CORNER_RADIUS_BOTTOM_RIGHT)) {
                imageCorners.cornerRadiusBottomRight = componentCorners.cornerRadiusBottomRight
            }
        }

        // These values are set after the JSON has been applied, so they replace whatever
        // componentFrameStyle supplied for bottom margin and horizontal padding on every parseJson
        // call.
        componentMargins.bottomMargin = "8"
        componentPadding.paddingLeft = "12"
        componentPadding.paddingRight = "12"

        if (jsonObject.has("placeholderImageUrl")) {
            placeholderImageUrl = jsonObject["placeholderImageUrl"].asString
        }

        // The value is read as a string first, so both 3 and "3" become 3 through asInt, while ""
        // is skipped and leaves the previous value; a non-numeric string makes asInt throw
        // NumberFormatException.
        if (jsonObject.has("defaultPlaceholderCount") && jsonObject.get("defaultPlaceholderCount").asString.isNullOrEmpty().not()) {
            defaultPlaceholderCount = jsonObject["defaultPlaceholderCount"].asInt
        }

        if (jsonObject.has("imagesPerRow") && jsonObject.get("imagesPerRow").asString.isNullOrEmpty().not()) {
            imagesPerRow = jsonObject["imagesPerRow"].asInt
        }

        if (jsonObject.has("imageHeight") && jsonObject.get("imageHeight").asString.isNullOrEmpty().not()) {
            imageHeight = jsonObject["imageHeight"].asInt
        }

        if (jsonObject.has("spaceBetweenImages") && jsonObject.get("spaceBetweenImages").asString.isNullOrEmpty().not()) {
            spaceBetweenImages = jsonObject["spaceBetweenImages"].asInt
        }

        if (jsonObject.has("deletePhotoButtonIconUrl")) {
            deletePhotoButtonIconUrl = jsonObject["deletePhotoButtonIconUrl"].asString
        }

        if (jsonObject.has("deletePhotoButtonIconColor")) {
            deletePhotoButtonIconColor = jsonObject["deletePhotoButtonIconColor"].asString
        }

        // asBoolean accepts a JSON boolean; a string primitive is parsed by Gson, so "true" gives
        // true and any other text gives false.
        if (jsonObject.has("galleryPhotosAllowed")) {
            galleryPhotosAllowed = jsonObject["galleryPhotosAllowed"].asBoolean
        }
    }

    /**
     * Builds a new style and leaves both inputs unchanged. Nested unit styles are merged with
     * plus, and base and addPhotoButtonStyle use their own overrideWith.
     */
    override fun overrideWith(priorityStyle: PhotoGalleryStyle): PhotoGalleryStyle {
        val style = PhotoGalleryStyle()
        // base and addPhotoButtonStyle combine through overrideWith rather than plus.
        style.base = base.overrideWith(priorityStyle.base)
        style.imagePadding = imagePadding.plus(priorityStyle.imagePadding)
        style.imageCorners = imageCorners.plus(priorityStyle.imageCorners)
        style.componentMargins = componentMargins.plus(priorityStyle.componentMargins)
        style.componentBorder = componentBorder.plus(priorityStyle.componentBorder)
        style.componentPadding = componentPadding.plus(priorityStyle.componentPadding)
        style.componentCorners = componentCorners.plus(priorityStyle.componentCorners)
        style.addPhotoButtonStyle = addPhotoButtonStyle.overrideWith(priorityStyle.addPhotoButtonStyle)
        // Every scalar is taken from priorityStyle even when it still holds its default, so a
        // receiver with imagesPerRow 3 merged with a priority style holding 0 yields 0.
        style.placeholderImageUrl = priorityStyle.placeholderImageUrl
        style.defaultPlaceholderCount = priorityStyle.defaultPlaceholderCount
        style.imagesPerRow = priorityStyle.imagesPerRow
        style.imageHeight = priorityStyle.imageHeight
        style.spaceBetweenImages = priorityStyle.spaceBetweenImages
        style.galleryPhotosAllowed = priorityStyle.galleryPhotosAllowed

        style.addPhotoButtonTitle = priorityStyle.addPhotoButtonTitle
        style.addPhotoButtonIconUrl = priorityStyle.addPhotoButtonIconUrl
        style.addPhotoButtonIconColor = priorityStyle.addPhotoButtonIconColor

        style.deletePhotoButtonIconUrl = priorityStyle.deletePhotoButtonIconUrl
        style.deletePhotoButtonIconColor = priorityStyle.deletePhotoButtonIconColor

        return style
    }

    /**
     * The Class argument tells applyStyleModifier which unit style type to produce for each key;
     * the declared exceptions are listed for Java callers.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        base.parseModifier(jsonObject, modifier)

        // The image frame key with the modifier appended feeds both imagePadding and imageCorners,
        // mirroring how parseJson feeds them from imageFrameStyle.
        imagePadding =
            applyStyleModifier(
                imagePadding,
                jsonObject,
                StringConcat.concat(KEY_IMAGE_FRAME_STYLE, modifier),
                PaddingStyle::class.java,
            )

        imageCorners =
            applyStyleModifier(
                imageCorners,
                jsonObject,
                StringConcat.concat(KEY_IMAGE_FRAME_STYLE, modifier),
                StrokeStyle::class.java,
            )

        // The four component unit styles all read the same componentFrameStyle-plus-modifier key,
        // each as its own type.
        componentMargins =
            applyStyleModifier(
                componentMargins,
                jsonObject,
                StringConcat.concat("componentFrameStyle", modifier),
                LayoutStyle::class.java,
            )

        componentPadding =
            applyStyleModifier(
                componentPadding,
                jsonObject,
                StringConcat.concat("componentFrameStyle", modifier),
                PaddingStyle::class.java,
            )

        componentBorder =
            applyStyleModifier(
                componentBorder,
                jsonObject,
                StringConcat.concat("componentFrameStyle", modifier),
                ShadowStyle::class.java,
            )

        componentCorners =
            applyStyleModifier(
                componentCorners,
                jsonObject,
                StringConcat.concat("componentFrameStyle", modifier),
                StrokeStyle::class.java,
            )

        // Inside run, the property names refer to addPhotoButtonStyle, and each result is cast
        // back to the property's type; a mismatch at runtime throws ClassCastException.
        addPhotoButtonStyle.run {
            titleTextStyle =
                applyStyleModifier(
                    titleTextStyle,
                    jsonObject,
                    StringConcat.concat("addPhotoButtonTitleTextStyle", modifier),
                    TextStyle::class.java,
                ) as TextStyle

            padding =
                applyStyleModifier(
                    padding,
                    jsonObject,
                    StringConcat.concat("addPhotoButtonTitleFrameStyle", modifier),
                    PaddingStyle::class.java,
                ) as PaddingStyle

            frameStyle =
                applyStyleModifier(
                    frameStyle,
                    jsonObject,
                    StringConcat.concat("addPhotoButtonTitleFrameStyle", modifier),
                    ShadowStyle::class.java,
                ) as ShadowStyle

            layoutStyle =
                applyStyleModifier(
                    layoutStyle,
                    jsonObject,
                    StringConcat.concat("addPhotoButtonTitleFrameStyle", modifier),
                    LayoutStyle::class.java,
                ) as LayoutStyle

            // The elvis keeps the current icon color whenever readString yields null.
            iconColor = readString(iconColor, jsonObject, "addPhotoButtonIconColor" + modifier) ?: iconColor
        }

        addPhotoButtonTitle = readString(addPhotoButtonTitle, jsonObject, "addPhotoButtonTitle" + modifier) ?: addPhotoButtonTitle
        addPhotoButtonIconUrl = readString(addPhotoButtonIconUrl, jsonObject, "addPhotoButtonIconUrl" + modifier) ?: addPhotoButtonIconUrl
        addPhotoButtonIconColor = readString(addPhotoButtonIconColor, jsonObject, "addPhotoButtonIconColor" + modifier) ?: addPhotoButtonIconColor
        // The count goes through readString as text and is converted with toInt. If "4" is read,
        // the count becomes 4; a null result keeps the current count; a non-numeric string makes
        // toInt throw NumberFormatException.
        defaultPlaceholderCount = readString(defaultPlaceholderCount.toString(), jsonObject, "defaultPlaceholderCount" + modifier)?.toInt()
            ?: defaultPlaceholderCount
        placeholderImageUrl = readString(placeholderImageUrl, jsonObject, "placeholderImageUrl" + modifier) ?: placeholderImageUrl
        // Unlike defaultPlaceholderCount, these three Int fields are read with readInteger, and a
        // null result keeps the current value.
        imagesPerRow = readInteger(imagesPerRow, jsonObject, "imagesPerRow" + modifier) ?: imagesPerRow
        imageHeight = readInteger(imageHeight, jsonObject, "imageHeight" + modifier) ?: imageHeight
        spaceBetweenImages = readInteger(spaceBetweenImages, jsonObject, "spaceBetweenImages" + modifier) ?: spaceBetweenImages

        deletePhotoButtonIconUrl = readString(deletePhotoButtonIconUrl, jsonObject, "deletePhotoButtonIconUrl" + modifier)
            ?: deletePhotoButtonIconUrl
        deletePhotoButtonIconColor = readString(deletePhotoButtonIconColor, jsonObject, "deletePhotoButtonIconColor" + modifier)
            ?: deletePhotoButtonIconColor
    }

    /**
     * Only the image frame key and the corner and background keys used by the image fallback are
     * named here; every other key is written inline.
     */
    companion object {
        private const val KEY_IMAGE_FRAME_STYLE = "imageFrameStyle"
        private const val KEY_BACKGROUND_COLOR = "backgroundColor"
        private const val KEY_CORNER_RADIUS_TOP_LEFT = "cornerRadiusTopLeft"
        private const val KEY_CORNER_RADIUS_TOP_RIGHT = "cornerRadiusTopRight"
        private const val KEY_CORNER_RADIUS_BOTTOM_LEFT = "cornerRadiusBottomLeft"
        private const val KEY_CORNER_RADIUS_BOTTOM_RIGHT = "cornerRadiusBottomRight"
    }
}
