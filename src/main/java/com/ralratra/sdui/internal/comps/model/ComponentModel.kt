package com.ralratra.sdui.internal.comps.model

import android.content.Context
import carbon.widget.LinearLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.library.ComponentLibraryRegistry
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.style.AbstractStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.view.StyledLifecycleView
import com.ralratra.sdui.internal.http.ComponentIdentifier
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.json.JsonMerger

abstract class ComponentModel<T : AbstractStyle<*>, V : StyledLifecycleView<*>> {
    
    // State management
    var stateSet = linkedSetOf<String>()

    // Style references (lateinit)
    lateinit var localLibraryStyleJsonObject: JsonObject
    lateinit var appLibraryStyleJsonObject: JsonObject
    lateinit var screenStyleJsonObject: JsonObject
    var styleJson: JsonObject? = null

    // Core properties
    var name: String = ""
    var tag: String = ""
    var elementId: String = ""
    var selector: String = ""
    var libraryName = ""
    var endpoint = ""
    var parent: ComponentModel<*, *>? = null
    var mode = "" 
    var text = ""
    var flagged = false
    var weight = 1f

    // Merges the local library, app library, registry and screen styles, then parses them
    // into the style, first without a modifier and then once per active state
    open fun applyStyles() {
        // Copied so that the merges below never write into the local library object itself.
        val mergedStyles = if (this::localLibraryStyleJsonObject.isInitialized) 
            localLibraryStyleJsonObject.deepCopy()
        else 
            JsonObject()

        if (this::appLibraryStyleJsonObject.isInitialized)
            JsonMerger.merge(mergedStyles, appLibraryStyleJsonObject)

        val styles = ComponentLibraryRegistry.ComponentLoader
                .getParameterDefaults(libraryName, name)

        // Sources are merged in the order local library, app library, registry, screen; reordering
        // these calls changes which source is merged last.
        JsonMerger.merge(mergedStyles, styles)
        if (this::screenStyleJsonObject.isInitialized)
            JsonMerger.merge(mergedStyles, screenStyleJsonObject)

        // The base style JSON is parsed only when an app library style has been set, while the
        // modifier passes below always run.
        if (this::appLibraryStyleJsonObject.isInitialized)
            style.parseJson(mergedStyles)
        style.parseModifier(mergedStyles, "")
        // Each active state is parsed after the unmodified pass, in stateSet order.
        for (state in stateSet) {
            style.parseModifier(mergedStyles, ":$state")
        }
    }

    abstract var style: T
    // Primary lifecycle methods
    abstract fun createView(context: Context): V
    // Data integration
    abstract fun updateFromJson(jsonObject: JsonObject)
    
    internal fun buildRequest() : ComponentIdentifier {
        return ComponentIdentifier(text, endpoint)
    }

    /**
     * True only for ValueComponent instances.
     */
    val isPciModel: Boolean get() = (this is ValueComponent<*>)

    open fun onJsonBound(jsonObject: JsonObject) {}

    // Apply styles and return the resulting style
     fun resolveStyle(): T {
        // Re-runs the whole merge on every call and returns the same style instance.
        applyStyles()
        return style
    }

    // Helper for enabled/disabled state
    fun updateEnabledState(enabled: Boolean) {
        // Exactly one of "enabled" and "disabled" remains in stateSet afterwards; any other states
        // are left alone.
        if (enabled) {
            stateSet.remove("disabled")
            stateSet.add("enabled")
        } else {
            stateSet.add("disabled")
            stateSet.remove("enabled")
        }
    }

    companion object {
        const val STATE_ENABLED = "enabled"
        const val STATE_DISABLED = "disabled"

        const val FIRST_CHILD = "first-child"
        const val LAST_CHILD = "last-child"
    }

    // Helper for finding error messages by category in JsonArray
    fun findErrorMessageByCategory(
        errorArray: JsonArray?,
        category: String
    ): String {
        // A null or empty array gives the same "" as a category that is never found.
        if (errorArray == null || errorArray.size() == 0) return ""

        for (i in 0 until errorArray.size()) {
            val errorObj = errorArray[i]?.asJsonObject ?: continue

            // Check metadata → category
            val metadata = errorObj.get("metadata")?.asJsonObject ?: continue
            // Entries lacking metadata or a category are skipped, and the first matching entry
            // wins.
            val cat = metadata.get("category")?.asString ?: continue

            if (cat == category) {
                return errorObj.get("errorMessage")?.asString ?: ""
            }
        }

        return ""
    }

    // Helper for finding metadata field value in JsonArray
    fun findMetadataField(
        errorArray: JsonArray?,
        fieldName: String
    ): String {
        if (errorArray == null || errorArray.size() == 0) return ""

        for (i in 0 until errorArray.size()) {
            val errorObj = errorArray[i]?.asJsonObject ?: continue

            // Check if metadata contains the specified field
            val metadata = errorObj.get("metadata")?.asJsonObject ?: continue
            // Returns the field's own value, unlike findErrorMessageForField, which returns the
            // entry's errorMessage.
            val fieldElement = metadata.get(fieldName) ?: continue

            // Return the field value as string
            return fieldElement.asString ?: ""
        }

        return ""
    }

    // Helper for finding error message by metadata field
    // Returns the errorMessage from the first error that has the specified metadata field
    fun findErrorMessageForField(
        errorArray: JsonArray?,
        fieldName: String
    ): String {
        if (errorArray == null || errorArray.size() == 0) return ""

        for (i in 0 until errorArray.size()) {
            val errorObj = errorArray[i]?.asJsonObject ?: continue

            // Check if metadata contains the specified field
            val metadata = errorObj.get("metadata")?.asJsonObject ?: continue
            // Only the presence of the field matters here, not its value.
            if (metadata.get(fieldName) == null) continue

            // Found an error with the specified field in metadata
            return errorObj.get("errorMessage")?.asString ?: ""
        }

        return ""
    }

    // Apply width weight from style to LinearLayout.LayoutParams
    // When width is a ratio value, set weight instead of width
    fun applyWidthWeight(
        layoutStyle: LayoutStyle,
        currentLayoutParams: LinearLayout.LayoutParams
    ) {
        // A zero width lets LinearLayout share the free space by weight, so widths 1 and 2 get one
        // third and two thirds of it.
        if (AppUtils.helpers.isRatioValue(layoutStyle.width)) {
            // Set weight to the ratio value and width to 0 for proper weight distribution
            currentLayoutParams.weight = layoutStyle.width?.toFloat() ?: 1f
            currentLayoutParams.width = 0
        }
    }
}
