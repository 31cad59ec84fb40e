package com.ralratra.sdui.internal.comps.cigger.action

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.ComponentModel
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.util.AppUtils

/**
 * Base for screen actions. The string that execute returns is checked with isOk, isCancel, isExit
 * and isContinue.
 */
abstract class ScreenAction {

    companion object {
        /**
         * Takes null, and null is not a cancel.
         */
        fun isCancel(executeResult: String?) =
            ActionConstants.CANCEL == executeResult
        fun isExit(executeResult: String) =
            ActionConstants.EXIT == executeResult
        /** True when [executeResult] is none of CANCEL, OK or EXIT, e.g. an error message. */
        fun isContinue(executeResult: String) =
            !isCancel(executeResult) && !isOk(executeResult) && !isExit(executeResult)
        fun isOk(executeResult: String) =
            ActionConstants.OK == executeResult
    }

    var model : ComponentModel<*,*>? = null

    /**
     * Returns OK, CANCEL, EXIT or any other text, such as an error message, which isContinue
     * treats as continue.
     */
    abstract fun execute(metadata: JsonObject, pactScreen: ScreenModel): String

    /** Collects the resolved `dataFieldDrivenAttributes` entries and the primitive `attributes` entries. */
    fun collectAttributes(
        metadata: JsonObject,
        pactScreen: ScreenModel
    ): HashMap<String, String> {
        val out = HashMap<String, String>()

        // If present, the key must hold a JSON object, or Gson's asJsonObject throws.
        val dfobj = metadata.get(ActionConstants.DATA_FIELD_ATTRIBUTES_KEY)?.asJsonObject

        // Non-object entries are skipped. Each bound value is resolved against the screen and
        // stored as text.
        dfobj?.entrySet()?.forEach { (k, v) ->
            if (v.isJsonObject) {
                out[k] = AppUtils.helpers.getComponentValue(v.asJsonObject, pactScreen, true).toString()
            }
        }

        val attrobj = metadata.get(ActionConstants.ATTRIBUTES_KEY)?.asJsonObject

        // Runs after the data-field entries, so a key in both maps ends up with the static value.
        attrobj?.entrySet()?.forEach { (k, v) ->
            if (v.isJsonPrimitive) {
                // Objects, arrays and JsonNull are skipped. Only primitives are kept.
                out[k] = v.asString
            }
        }

        return out
    }

    /** "dataFieldDriven" + [attr] with its first letter capitalized. */
    fun dataFieldDrivenName(attr: String): String =
        "${ActionConstants.DATA_FIELD_PREFIX}${attr.replaceFirstChar { it.uppercaseChar() }}"

    /** Returns the `dataFieldDrivenXxx` JsonObject for [attr], or null. */
    fun getDataFieldObject(metadata: JsonObject, attr: String): JsonObject? =
        metadata.get(dataFieldDrivenName(attr))?.asJsonObject

    /**
     * Resolves a parameter value from two sources:
     * 1. Static string value (e.g. `"<attr>":"someValue"`).
     * 2. Data binding (`"dataFieldDriven<Attr>":{ ... }`), resolved against [pactScreen].
     */
    fun resolveAttribute(attr: String, metadata: JsonObject, pactScreen: ScreenModel): String {
        // A static value wins over a data binding for the same attribute.
        metadata.get(attr)?.asString?.let { return it }
        // With neither source present the result is an empty string.
        val componentJson = getDataFieldObject(metadata, attr) ?: return ""
        return AppUtils.helpers.getComponentValue(componentJson, pactScreen, true).toString()
    }

    /**
     * Builds the failure message: the `toastMessages.onFailure` text if present,
     * else the error's message (or the default one) ending in a period.
     */
    fun errorMessage(metadata: JsonObject, error: Exception): String {
        // onFailure is used only when it is a primitive, and it is returned as is, with no period
        // added.
        metadata.getAsJsonObject("toastMessages")
            ?.takeIf { it.has("onFailure") }?.get("onFailure")
            ?.takeIf { it.isJsonPrimitive }?.asString
            ?.let { return it }
        val message = error.message ?: ActionConstants.defaultErrorMessage
        // For example, "Network down" becomes "Network down.", while "Failed." is left unchanged.
        return if (message.endsWith(".")) message else "$message."
    }

}
