/*
 * Holds the style settings for an audio-recording component, read from Gson JSON objects, and can
 * copy them and merge them. parseJson fills the base values and then forces fixed horizontal
 * paddings. parseModifier overlays variants whose keys end in a modifier suffix, using
 * applyStyleModifier and readString inherited from AbstractStyle. overrideWith builds a new
 * instance in which the priority style's values win. The cancel-button and timer spacings are
 * fixed `val` instances, so copy and merge write their left and right paddings in place instead of
 * replacing the objects.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.model.StringConcat
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle
import com.ralratra.sdui.internal.util.AppUtils

open class AudioRecordingStyle : AbstractStyle<AudioRecordingStyle>() {

    companion object {
        /**
         * Both defaults are read from Android string resources once, when the companion is
         * initialized, and every instance shares them as its starting text.
         */
        val defaultStartText = AppUtils.helpers.getString(R.string.label_audioRecording_defaultStartText)
        val defaultCancelText = AppUtils.helpers.getString(R.string.label_audioRecording_defaultCancelText)
    }

    /**
     * parseJson never sets componentLayout, so it changes only through parseModifier or a merge.
     */
    var componentLayout = LayoutStyle()
    var componentFrameDecor = ShadowStyle()
    var componentFrameSpacing = PaddingStyle()

    var titleTextStyle = TextStyle()
    var titleFrameSpacing = PaddingStyle()
    var titleFrameDecor = ShadowStyle()

    /**
     * An empty string means "not set": overrideWith falls back to the base value when the priority
     * style holds "" here, and the same holds for iconColor, audioAnimationColor and
     * audioAnimationHeight.
     */
    var iconUrl = ""
    var iconColor = ""

    /**
     * Starts as the shared default, so it is never empty; overrideWith copies it from the priority
     * style with no emptiness check.
     */
    var noAudioTitle = defaultStartText

    var cancelButtonText = defaultCancelText
    var cancelButtonTextStyle = TextStyle()
    /**
     * Declared `val`, so the object itself is never replaced; its paddings are set by parseJson
     * and written field by field in copy and overrideWith, and the same applies to
     * timerFrameSpacing.
     */
    val cancelButtonFrameSpacing = PaddingStyle()

    var timerTextStyle = TextStyle()
    val timerFrameSpacing = PaddingStyle()

    var audioAnimationColor = ""
    var audioAnimationHeight = ""
    var audioAnimationFrameSpacing = PaddingStyle()
    var audioAnimationFrameDecor = ShadowStyle()

    var controlsFrameSpacing = PaddingStyle()
    var controlsFrameDecor = ShadowStyle()

    /**
     * Nested styles are duplicated through their own copy(), so changing the copy's sub-styles
     * does not touch this instance; string fields are plain assignments.
     */
    override fun copy(): AudioRecordingStyle {
        val copy = AudioRecordingStyle()
        copy.componentLayout = this.componentLayout.copy()
        copy.componentFrameDecor = this.componentFrameDecor.copy()
        copy.componentFrameSpacing = this.componentFrameSpacing.copy()
        copy.titleTextStyle = this.titleTextStyle.copy()
        copy.titleFrameSpacing = this.titleFrameSpacing.copy()
        copy.titleFrameDecor = this.titleFrameDecor.copy()
        copy.iconUrl = this.iconUrl
        copy.iconColor = this.iconColor
        copy.noAudioTitle = this.noAudioTitle
        copy.cancelButtonText = this.cancelButtonText
        copy.cancelButtonTextStyle = this.cancelButtonTextStyle.copy()
        copy.timerTextStyle = this.timerTextStyle.copy()
        // Only left and right paddings are carried into the copy's fixed instances; any other
        // PaddingStyle fields keep the values of a freshly built PaddingStyle.
        copy.cancelButtonFrameSpacing.paddingLeft = this.cancelButtonFrameSpacing.paddingLeft
        copy.cancelButtonFrameSpacing.paddingRight = this.cancelButtonFrameSpacing.paddingRight
        copy.timerFrameSpacing.paddingLeft = this.timerFrameSpacing.paddingLeft
        copy.timerFrameSpacing.paddingRight = this.timerFrameSpacing.paddingRight
        copy.audioAnimationColor = this.audioAnimationColor
        copy.audioAnimationHeight = this.audioAnimationHeight
        copy.audioAnimationFrameSpacing = this.audioAnimationFrameSpacing.copy()
        copy.audioAnimationFrameDecor = this.audioAnimationFrameDecor.copy()
        copy.controlsFrameSpacing = this.controlsFrameSpacing.copy()
        copy.controlsFrameDecor = this.controlsFrameDecor.copy()
        return copy
    }

    /**
     * Object-valued keys are tested with get() != null and then cast. A present value that is not
     * an object, including an explicit JSON null, makes the cast throw ClassCastException. Plain
     * string keys are tested with has(). Keys that are absent leave the current values untouched.
     */
    override fun parseJson(jsonObject: JsonObject) {
        if (jsonObject.get("componentFrameStyle") != null) {
            // One frame object initializes both the spacing part and the decor part, so both read
            // from the same JSON block.
            val jsonFrameStyle = jsonObject.get("componentFrameStyle") as JsonObject
            this.componentFrameSpacing.init(jsonFrameStyle)
            this.componentFrameDecor.init(jsonFrameStyle)
        }

        if (jsonObject.get("titleTextStyle") != null) {
            val jsonTitleTextStyle = jsonObject.get("titleTextStyle") as JsonObject
            this.titleTextStyle.init(jsonTitleTextStyle)
        }

        if (jsonObject.get("titleFrameStyle") != null) {
            val jsonTitleFrameStyle = jsonObject.get("titleFrameStyle") as JsonObject
            this.titleFrameSpacing.init(jsonTitleFrameStyle)
            this.titleFrameDecor.init(jsonTitleFrameStyle)
        }

        if (jsonObject.has("iconUrl")) {
            this.iconUrl = jsonObject.get("iconUrl").asString
        }

        if (jsonObject.has("iconColor")) {
            this.iconColor = jsonObject.get("iconColor").asString
        }

        // The key is the literal "title:noAudio", colon included.
        if (jsonObject.has("title:noAudio")) {
            this.noAudioTitle = jsonObject.get("title:noAudio").asString
        }

        if (jsonObject.has("cancelButtonText")) {
            this.cancelButtonText = jsonObject.get("cancelButtonText").asString
        }

        if (jsonObject.get("cancelButtonTextStyle") != null) {
            val jsonCancelButtonTextStyle = jsonObject.get("cancelButtonTextStyle") as JsonObject
            this.cancelButtonTextStyle.init(jsonCancelButtonTextStyle)
        }

        if (jsonObject.get("timerTextStyle") != null) {
            val jsonTimerTextStyle = jsonObject.get("timerTextStyle") as JsonObject
            this.timerTextStyle.init(jsonTimerTextStyle)
        }

        if (jsonObject.has("audioAnimationColor")) {
            this.audioAnimationColor = jsonObject.get("audioAnimationColor").asString
        }

        if (jsonObject.has("audioAnimationHeight")) {
            this.audioAnimationHeight = jsonObject.get("audioAnimationHeight").asString
        }

        if (jsonObject.get("audioAnimationFrameStyle") != null) {
            val jsonAudioAnimationStyle = jsonObject.get("audioAnimationFrameStyle") as JsonObject
            this.audioAnimationFrameSpacing.init(jsonAudioAnimationStyle)
            this.audioAnimationFrameDecor.init(jsonAudioAnimationStyle)
        }

        if (jsonObject.get("controlsFrameStyle") != null) {
            val jsonControlsFrameStyle = jsonObject.get("controlsFrameStyle") as JsonObject
            this.controlsFrameSpacing.init(jsonControlsFrameStyle)
            this.controlsFrameDecor.init(jsonControlsFrameStyle)
        }

        // Force fixed horizontal paddings
        this.componentFrameSpacing.paddingLeft = "12"
        this.componentFrameSpacing.paddingRight = "12"

        // These assignments run after every JSON read, so any horizontal padding given in
        // componentFrameStyle is always replaced with "12". The cancel and timer spacings are
        // never read from JSON, so "8" is their only value after parsing.
        this.cancelButtonFrameSpacing.paddingLeft = "8"
        this.cancelButtonFrameSpacing.paddingRight = "8"

        this.timerFrameSpacing.paddingLeft = "8"
        this.timerFrameSpacing.paddingRight = "8"
    }

    /**
     * Each key is the base name with the modifier appended; for a modifier "M" the title text is
     * read from "titleTextStyleM". The layout, decor and spacing of the component all read the
     * same "componentFrameStyle"+modifier block. Each applyStyleModifier result replaces the
     * field.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        this.componentLayout = this.applyStyleModifier(this.componentLayout, jsonObject, StringConcat.concat("componentFrameStyle", modifier), LayoutStyle::class.java)
        this.componentFrameDecor = this.applyStyleModifier(this.componentFrameDecor, jsonObject, StringConcat.concat("componentFrameStyle", modifier), ShadowStyle::class.java)
        this.componentFrameSpacing = this.applyStyleModifier(this.componentFrameSpacing, jsonObject, StringConcat.concat("componentFrameStyle", modifier), PaddingStyle::class.java)

        this.titleTextStyle = this.applyStyleModifier(this.titleTextStyle, jsonObject, StringConcat.concat("titleTextStyle", modifier), TextStyle::class.java)
        this.titleFrameSpacing = this.applyStyleModifier(this.titleFrameSpacing, jsonObject, StringConcat.concat("titleFrameStyle", modifier), PaddingStyle::class.java)
        this.titleFrameDecor = this.applyStyleModifier(this.titleFrameDecor, jsonObject, StringConcat.concat("titleFrameStyle", modifier), ShadowStyle::class.java)

        // When readString returns null, the field becomes "" rather than keeping its previous
        // value; the two text fields below keep theirs instead.
        this.iconUrl = this.readString(this.iconUrl, jsonObject, "iconUrl${modifier}") ?: ""
        this.iconColor = this.readString(this.iconColor, jsonObject, "iconColor${modifier}") ?: ""

        // These two keys get no modifier suffix, so every modifier pass reads the same base keys.
        // The fixed cancel and timer spacings are not touched in this method.
        this.noAudioTitle = this.readString(this.noAudioTitle, jsonObject, "title:noAudio") ?: this.noAudioTitle
        this.cancelButtonText = this.readString(this.cancelButtonText, jsonObject, "cancelButtonText") ?: this.cancelButtonText
        this.cancelButtonTextStyle = this.applyStyleModifier(this.cancelButtonTextStyle, jsonObject, StringConcat.concat("cancelButtonTextStyle", modifier), TextStyle::class.java)
        this.timerTextStyle = this.applyStyleModifier(this.timerTextStyle, jsonObject, StringConcat.concat("timerTextStyle", modifier), TextStyle::class.java)

        this.audioAnimationColor = this.readString(this.audioAnimationColor, jsonObject, "audioAnimationColor${modifier}") ?: ""
        this.audioAnimationHeight = this.readString(this.audioAnimationHeight, jsonObject, "audioAnimationHeight${modifier}") ?: ""
        this.audioAnimationFrameSpacing = this.applyStyleModifier(this.audioAnimationFrameSpacing, jsonObject, StringConcat.concat("audioAnimationFrameStyle", modifier), PaddingStyle::class.java)
        this.audioAnimationFrameDecor = this.applyStyleModifier(this.audioAnimationFrameDecor, jsonObject, StringConcat.concat("audioAnimationFrameStyle", modifier), ShadowStyle::class.java)

        this.controlsFrameSpacing = this.applyStyleModifier(this.controlsFrameSpacing, jsonObject, StringConcat.concat("controlsFrameStyle", modifier), PaddingStyle::class.java)
        this.controlsFrameDecor = this.applyStyleModifier(this.controlsFrameDecor, jsonObject, StringConcat.concat("controlsFrameStyle", modifier), ShadowStyle::class.java)
    }

    /**
     * Returns a new instance and leaves both inputs as they are. Nested styles are combined with
     * plus, passing the priority style's part as the argument. Empty-string fields fall back to
     * this style's value.
     */
    override fun overrideWith(priorityStyle: AudioRecordingStyle): AudioRecordingStyle {
        val merged = AudioRecordingStyle()

        merged.componentLayout = this.componentLayout.plus(priorityStyle.componentLayout)
        merged.componentFrameDecor = this.componentFrameDecor.plus(priorityStyle.componentFrameDecor)
        merged.componentFrameSpacing = this.componentFrameSpacing.plus(priorityStyle.componentFrameSpacing)

        merged.titleTextStyle = this.titleTextStyle.plus(priorityStyle.titleTextStyle)
        merged.titleFrameSpacing = this.titleFrameSpacing.plus(priorityStyle.titleFrameSpacing)
        merged.titleFrameDecor = this.titleFrameDecor.plus(priorityStyle.titleFrameDecor)

        merged.iconUrl = if (priorityStyle.iconUrl == "") this.iconUrl else priorityStyle.iconUrl
        merged.iconColor = if (priorityStyle.iconColor == "") this.iconColor else priorityStyle.iconColor

        // Taken from the priority style unconditionally. A priority style that still holds the
        // default text therefore replaces a customized text in this style.
        merged.noAudioTitle = priorityStyle.noAudioTitle
        merged.cancelButtonText = priorityStyle.cancelButtonText
        merged.cancelButtonTextStyle = this.cancelButtonTextStyle.plus(priorityStyle.cancelButtonTextStyle)
        merged.timerTextStyle = this.timerTextStyle.plus(priorityStyle.timerTextStyle)
        // The spacings are combined into a temporary object, and only its left and right paddings
        // are copied into merged's fixed instances; other padding fields stay at PaddingStyle
        // defaults.
        val cancelSpacing = this.cancelButtonFrameSpacing.plus(priorityStyle.cancelButtonFrameSpacing)
        merged.cancelButtonFrameSpacing.paddingLeft = cancelSpacing.paddingLeft
        merged.cancelButtonFrameSpacing.paddingRight = cancelSpacing.paddingRight
        val timerSpacing = this.timerFrameSpacing.plus(priorityStyle.timerFrameSpacing)
        merged.timerFrameSpacing.paddingLeft = timerSpacing.paddingLeft
        merged.timerFrameSpacing.paddingRight = timerSpacing.paddingRight

        // Example: if the priority height is "" and this style has "40", merged gets "40"; if the
        // priority height is "24", merged gets "24".
        merged.audioAnimationColor = if (priorityStyle.audioAnimationColor == "") this.audioAnimationColor else priorityStyle.audioAnimationColor
        merged.audioAnimationHeight = if (priorityStyle.audioAnimationHeight == "") this.audioAnimationHeight else priorityStyle.audioAnimationHeight
        merged.audioAnimationFrameSpacing = this.audioAnimationFrameSpacing.plus(priorityStyle.audioAnimationFrameSpacing)
        merged.audioAnimationFrameDecor = this.audioAnimationFrameDecor.plus(priorityStyle.audioAnimationFrameDecor)

        // The controls frame merges like the other frames: spacing and decor are combined
        // separately, so the priority style can override one without the other.
        merged.controlsFrameSpacing = this.controlsFrameSpacing.plus(priorityStyle.controlsFrameSpacing)
        merged.controlsFrameDecor = this.controlsFrameDecor.plus(priorityStyle.controlsFrameDecor)

        return merged
    }
}
