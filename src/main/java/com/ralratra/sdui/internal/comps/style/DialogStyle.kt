/*
 * Holds the content and look of a server-driven popup dialog: nested unit styles for the outer
 * frame, header, body and two buttons, plus header image URL, header and body text, and the two
 * button models. parseJson fills an instance from one JSON object. parseModifier then layers
 * modifier-suffixed keys over the current values. copy and overrideWith build new instances, the
 * second by merging this style with a priority style through each unit's plus. Within parseJson,
 * the fixed paddings, margins and button corners are written after the JSON blocks are read, so
 * those values always win over what the blocks set.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.PopupButton
import com.ralratra.sdui.internal.comps.model.concat
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle
import com.ralratra.sdui.internal.util.AppUtils

/**
 * Extends AbstractStyle typed on itself, so copy and overrideWith take and return DialogStyle
 * directly.
 */
class DialogStyle : AbstractStyle<DialogStyle>() {

    /**
     * Content fields, set only at the end of parseJson from top-level string keys; they stay null
     * when the key is absent.
     */
    internal var headerImageUrl: String? = null
    internal var headerText: String? = null
    internal var bodyText: String? = null

    /**
     * Button models are mapped from the whole confirmButton or rejectButton object, not just the
     * style parts read earlier.
     */
    internal var rejectButton: PopupButton? = null
    internal var confirmButton: PopupButton? = null

    /**
     * All three unit styles are fed from the same componentFrameStyle object. componentFrame's
     * corner radii are also copied onto both buttons' corners.
     */
    internal var componentFrameMargins: LayoutStyle = LayoutStyle()
    internal var componentFramePadding: PaddingStyle = PaddingStyle()
    internal var componentFrame: ShadowStyle = ShadowStyle()

    /**
     * Kept as a string, not a number. DEFAULT_HEIGHT also serves as the "not set" marker in
     * overrideWith.
     */
    internal var headerImageHeight: String = DEFAULT_HEIGHT
    internal var headerTextStyle: TextStyle = TextStyle()
    internal var headerFramePadding: PaddingStyle = PaddingStyle()
    internal var headerFrameCorners: StrokeStyle = StrokeStyle()

    internal var bodyTextStyle: TextStyle = TextStyle()
    internal var bodyFramePadding: PaddingStyle = PaddingStyle()
    internal var bodyFrameCorners: StrokeStyle = StrokeStyle()

    /**
     * The left margin is forced to "6" by parseJson. parseModifier never reassigns either button's
     * margins.
     */
    internal var rejectButtonMargins: LayoutStyle = LayoutStyle()
    internal var confirmButtonTextStyle: TextStyle = TextStyle()
    internal var confirmButtonCorners: StrokeStyle = StrokeStyle()
    internal var confirmButtonPadding: PaddingStyle = PaddingStyle()

    internal var confirmButtonMargins: LayoutStyle = LayoutStyle()
    internal var rejectButtonTextStyle: TextStyle = TextStyle()
    internal var rejectButtonCorners: StrokeStyle = StrokeStyle()
    internal var rejectButtonPadding: PaddingStyle = PaddingStyle()

    /**
     * Each unit style is replaced by its own copy() rather than shared, so changing a unit on the
     * result does not touch this instance's unit objects. headerImageHeight is an immutable
     * String, so it is assigned directly.
     */
    override fun copy(): DialogStyle {
        val response = DialogStyle()

        response.componentFrame = this.componentFrame.copy()
        response.componentFramePadding = this.componentFramePadding.copy()
        response.componentFrameMargins = this.componentFrameMargins.copy()

        response.headerImageHeight = this.headerImageHeight
        response.headerTextStyle = this.headerTextStyle.copy()
        response.headerFramePadding = this.headerFramePadding.copy()
        response.headerFrameCorners = this.headerFrameCorners.copy()

        response.bodyTextStyle = this.bodyTextStyle.copy()
        response.bodyFramePadding = this.bodyFramePadding.copy()
        response.bodyFrameCorners = this.bodyFrameCorners.copy()

        response.rejectButtonMargins = this.rejectButtonMargins.copy()
        response.confirmButtonTextStyle = this.confirmButtonTextStyle.copy()
        response.confirmButtonCorners = this.confirmButtonCorners.copy()
        response.confirmButtonPadding = this.confirmButtonPadding.copy()

        response.confirmButtonMargins = this.confirmButtonMargins.copy()
        response.rejectButtonTextStyle = this.rejectButtonTextStyle.copy()
        response.rejectButtonCorners = this.rejectButtonCorners.copy()
        response.rejectButtonPadding = this.rejectButtonPadding.copy()
        return response
    }

    /**
     * Order matters here: componentFrame must be initialised before its corner radii are copied to
     * the buttons further down.
     */
    override fun parseJson(jsonObject: JsonObject) {
        // An explicit JSON null or a non-object value here is not Kotlin null, so the as
        // JsonObject cast throws. Only a missing key skips the block.
        if (jsonObject.get("componentFrameStyle") != null) {
            val galleryObject = jsonObject.get("componentFrameStyle") as JsonObject
            componentFrameMargins.init(galleryObject)
            componentFramePadding.init(galleryObject)
            componentFrame.init(galleryObject)
        }

        // A missing key restores "64" even if an earlier call had set another height.
        headerImageHeight = jsonObject.get("headerImageHeight")?.asString ?: DEFAULT_HEIGHT

        // The same pattern applies to the header and body blocks: a missing key leaves that unit
        // style with its previous values.
        if (jsonObject.get("headerTextStyle") != null) {
            val galleryObject = jsonObject.get("headerTextStyle") as JsonObject
            headerTextStyle.init(galleryObject)
        }
        if (jsonObject.get("headerFrameStyle") != null) {
            val galleryObject = jsonObject.get("headerFrameStyle") as JsonObject
            headerFramePadding.init(galleryObject)
            headerFrameCorners.init(galleryObject)
        }

        if (jsonObject.get("bodyTextStyle") != null) {
            val galleryObject = jsonObject.get("bodyTextStyle") as JsonObject
            bodyTextStyle.init(galleryObject)
        }
        if (jsonObject.get("bodyFrameStyle") != null) {
            val galleryObject = jsonObject.get("bodyFrameStyle") as JsonObject
            bodyFramePadding.init(galleryObject)
            bodyFrameCorners.init(galleryObject)
        }

        // Unlike the frame blocks above, a non-object confirmButton value is skipped by takeIf
        // instead of throwing.
        jsonObject.get("confirmButton")?.takeIf { it is JsonObject }?.let {
            val obj = it as JsonObject
            // Inside a present button object, a missing buttonTextStyle or buttonFrameStyle is
            // skipped; a non-object value makes the cast throw.
            obj.get("buttonTextStyle")?.let { confirmButtonTextStyle.init(it as JsonObject) }
            // The one buttonFrameStyle object feeds both corners and padding. The corner radii
            // read here are overwritten below by componentFrame's radii.
            obj.get("buttonFrameStyle")?.let { confirmButtonCorners.init(it as JsonObject) }
            obj.get("buttonFrameStyle")?.let { confirmButtonPadding.init(it as JsonObject) }
        }


        // This mirrors the confirm branch, using the rejectButton object.
        jsonObject.get("rejectButton")?.takeIf { it is JsonObject }?.let {
            val obj = it as JsonObject
            obj.get("buttonTextStyle")?.let { rejectButtonTextStyle.init(it as JsonObject) }
            obj.get("buttonFrameStyle")?.let { rejectButtonCorners.init(it as JsonObject) }
            obj.get("buttonFrameStyle")?.let { rejectButtonPadding.init(it as JsonObject) }
        }
        // Fixed horizontal inset and button spacing; button corners follow the component frame
        componentFramePadding.paddingLeft = "12"
        // These run after every init call above, so JSON values for these four fields never
        // survive parseJson.
        componentFramePadding.paddingRight = "12"
        confirmButtonMargins.rightMargin = "6"
        rejectButtonMargins.leftMargin = "6"

        // Copying from componentFrame makes the buttons share the dialog frame's radii. For
        // example, a frame with top-left 16 gives both buttons top-left 16, whatever
        // buttonFrameStyle held.
        rejectButtonCorners.cornerRadiusTopLeft = componentFrame.cornerRadiusTopLeft
        rejectButtonCorners.cornerRadiusTopRight = componentFrame.cornerRadiusTopRight
        rejectButtonCorners.cornerRadiusBottomRight = componentFrame.cornerRadiusBottomRight
        rejectButtonCorners.cornerRadiusBottomLeft = componentFrame.cornerRadiusBottomLeft

        confirmButtonCorners.cornerRadiusTopLeft = componentFrame.cornerRadiusTopLeft
        confirmButtonCorners.cornerRadiusTopRight = componentFrame.cornerRadiusTopRight
        confirmButtonCorners.cornerRadiusBottomRight = componentFrame.cornerRadiusBottomRight
        confirmButtonCorners.cornerRadiusBottomLeft = componentFrame.cornerRadiusBottomLeft

        // asString is applied only when the key exists. A missing key resets the field to null.
        headerImageUrl = jsonObject.get("headerImageUrl")?.asString
        headerText = jsonObject.get("headerText")?.asString
        bodyText = jsonObject.get("bodyText")?.asString

        // The has check plus isJsonObject means a missing or non-object value leaves the previous
        // button model in place.
        if (jsonObject.has("rejectButton")) {
            jsonObject.get("rejectButton")
                ?.takeIf { it.isJsonObject }
                ?.let {
                    // The same JsonObject is fetched again and mapped as a whole by Gson into
                    // PopupButton.
                    rejectButton = AppUtils.helpers.gson.fromJson(
                        jsonObject.get("rejectButton"),
                        PopupButton::class.java
                    )
                }
        }
        if (jsonObject.has("confirmButton")) {
            jsonObject.get("confirmButton")
                ?.takeIf { it.isJsonObject }
                ?.let {
                    confirmButton = AppUtils.helpers.gson.fromJson(
                        jsonObject.get("confirmButton"),
                        PopupButton::class.java
                    )
                }
        }
    }

    /**
     * Each unit is reassigned with whatever applyStyleModifier returns for the base key combined
     * with the modifier by concat. The existing value is passed in as the starting point.
     */
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {

        componentFrameMargins = applyStyleModifier(
            componentFrameMargins,
            jsonObject,
            concat("componentFrameStyle", modifier), LayoutStyle::class.java
        )
        componentFramePadding = applyStyleModifier(
            componentFramePadding,
            jsonObject,
            concat("componentFrameStyle", modifier), PaddingStyle::class.java
        )
        componentFrame =
            applyStyleModifier(
                componentFrame,
                jsonObject, concat("componentFrameStyle", modifier),
                ShadowStyle::class.java
            )

        // The key is built by plain string interpolation, not concat; for example, modifier "_x"
        // gives "headerImageHeight_x". When readString yields null, the Elvis keeps the current
        // height.
        headerImageHeight = readString(headerImageHeight, jsonObject, "headerImageHeight$modifier") ?: headerImageHeight

        headerTextStyle = applyStyleModifier(
            headerTextStyle,
            jsonObject, concat("headerTextStyle", modifier), TextStyle::class.java
        )

        headerFramePadding = applyStyleModifier(
            headerFramePadding,
            jsonObject,
            concat("headerFrameStyle", modifier), PaddingStyle::class.java
        )
        headerFrameCorners = applyStyleModifier(
            headerFrameCorners,
            jsonObject, concat("headerFrameStyle", modifier), StrokeStyle::class.java
        )

        bodyTextStyle = applyStyleModifier(
            bodyTextStyle,
            jsonObject, concat("bodyTextStyle", modifier), TextStyle::class.java
        )

        bodyFramePadding = applyStyleModifier(
            bodyFramePadding,
            jsonObject,
            concat("bodyFrameStyle", modifier), PaddingStyle::class.java
        )
        bodyFrameCorners = applyStyleModifier(
            bodyFrameCorners,
            jsonObject, concat("bodyFrameStyle", modifier), StrokeStyle::class.java
        )

        // Both buttons read the same top-level buttonTextStyle and buttonFrameStyle keys, not keys
        // nested under confirmButton or rejectButton, so one modified entry reaches both buttons.
        confirmButtonTextStyle = applyStyleModifier(
            confirmButtonTextStyle, jsonObject, concat(
                "buttonTextStyle",
                modifier
            ), TextStyle::class.java
        )
        confirmButtonCorners =
            applyStyleModifier(
                confirmButtonCorners, jsonObject, concat(
                    "buttonFrameStyle",
                    modifier
                ), StrokeStyle::class.java
            )
        confirmButtonPadding =
            applyStyleModifier(
                confirmButtonPadding, jsonObject, concat(
                    "buttonFrameStyle",
                    modifier
                ), PaddingStyle::class.java
            )

        rejectButtonTextStyle = applyStyleModifier(
            rejectButtonTextStyle, jsonObject, concat(
                "buttonTextStyle",
                modifier
            ), TextStyle::class.java
        )
        // The reject corners are reassigned from the modifier key. The frame-derived radii that
        // parseJson set are not reapplied here.
        rejectButtonCorners =
            applyStyleModifier(
                rejectButtonCorners, jsonObject,
                concat("buttonFrameStyle", modifier), StrokeStyle::class.java
            )
        rejectButtonPadding =
            applyStyleModifier(
                rejectButtonPadding, jsonObject, concat(
                    "buttonFrameStyle",
                    modifier
                ), PaddingStyle::class.java
            )
    }

    /**
     * Builds a new DialogStyle with this style as the base and priorityStyle layered on top
     * through each unit's plus. For height, a priority value of "64" with this at "80" yields
     * "80", while a priority value of "100" yields "100". Content fields and button models are not
     * carried into the result.
     */
    override fun overrideWith(priorityStyle: DialogStyle): DialogStyle {
        val response = DialogStyle()
        response.componentFrame = this.componentFrame.plus(priorityStyle.componentFrame)
        response.componentFramePadding =
            this.componentFramePadding.plus(priorityStyle.componentFramePadding)
        response.componentFrameMargins =
            this.componentFrameMargins.plus(priorityStyle.componentFrameMargins)

        // parseJson fills the height with "64" when absent, so a priority style holding that
        // default keeps this style's height.
        response.headerImageHeight = priorityStyle.headerImageHeight.takeIf { it != DEFAULT_HEIGHT } ?: headerImageHeight
        response.headerTextStyle = this.headerTextStyle.plus(priorityStyle.headerTextStyle)
        response.headerFramePadding = this.headerFramePadding.plus(priorityStyle.headerFramePadding)
        response.headerFrameCorners = this.headerFrameCorners.plus(priorityStyle.headerFrameCorners)

        response.bodyTextStyle = this.bodyTextStyle.plus(priorityStyle.bodyTextStyle)
        response.bodyFramePadding = this.bodyFramePadding.plus(priorityStyle.bodyFramePadding)
        response.bodyFrameCorners = this.bodyFrameCorners.plus(priorityStyle.bodyFrameCorners)

        // Margins are merged too, so a priority style's values take part here, even though
        // parseJson fixes them to "6".
        response.rejectButtonMargins =
            this.rejectButtonMargins.plus(priorityStyle.rejectButtonMargins)
        response.confirmButtonTextStyle =
            this.confirmButtonTextStyle.plus(priorityStyle.confirmButtonTextStyle)
        response.confirmButtonCorners =
            this.confirmButtonCorners.plus(priorityStyle.confirmButtonCorners)
        response.confirmButtonPadding =
            this.confirmButtonPadding.plus(priorityStyle.confirmButtonPadding)

        response.confirmButtonMargins =
            this.confirmButtonMargins.plus(priorityStyle.confirmButtonMargins)
        response.rejectButtonTextStyle =
            this.rejectButtonTextStyle.plus(priorityStyle.rejectButtonTextStyle)
        response.rejectButtonCorners =
            this.rejectButtonCorners.plus(priorityStyle.rejectButtonCorners)
        response.rejectButtonPadding =
            this.rejectButtonPadding.plus(priorityStyle.rejectButtonPadding)

        // Neither input instance is reassigned here. All merged values sit on the new response.
        return response
    }

    companion object {
        /**
         * This is the default in parseJson and the sentinel in overrideWith. A priority style that
         * deliberately sets "64" cannot be told apart from one that left the height unset.
         */
        internal const val DEFAULT_HEIGHT = "64"
    }
}
