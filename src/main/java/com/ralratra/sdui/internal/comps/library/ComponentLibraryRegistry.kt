/*
 * Keeps a shared registry, per flow name, of default style parameters for each named component or
 * component group and of each flow's analytics JSON, and builds component models from type names.
 * registerLibrary fills the two maps from a library JSON, and the getters and
 * createComponentWithDefaults read them afterwards, so a lookup for an unregistered flow or name
 * finds an empty object instead of failing. Component creation draws defaults only from the local
 * and app flows, attaching each to the model separately, while analytics for any flow other than
 * app are layered over the app flow's analytics.
 */
package com.ralratra.sdui.internal.comps.library

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ralratra.sdui.internal.comps.anal.AnalyticsTracker
import com.ralratra.sdui.internal.comps.library.FlowNames.APP_FLOW
import com.ralratra.sdui.internal.comps.library.FlowNames.LOCAL_FLOW
import com.ralratra.sdui.internal.comps.model.AudioRecorderComponent
import com.ralratra.sdui.internal.comps.model.AudioRecordingModel
import com.ralratra.sdui.internal.comps.model.AutocompleteModel
import com.ralratra.sdui.internal.comps.model.ButtonCtaModel
import com.ralratra.sdui.internal.comps.model.CarsComponent
import com.ralratra.sdui.internal.comps.model.ColumnsComponent
import com.ralratra.sdui.internal.comps.model.ComponentModel
import com.ralratra.sdui.internal.comps.model.DatePickerModel
import com.ralratra.sdui.internal.comps.model.ErrorComponent
import com.ralratra.sdui.internal.comps.model.GridComponent
import com.ralratra.sdui.internal.comps.model.HeaderModel
import com.ralratra.sdui.internal.comps.model.IconAndTextCtaModel
import com.ralratra.sdui.internal.comps.model.ImageModel
import com.ralratra.sdui.internal.comps.model.LocationComponent
import com.ralratra.sdui.internal.comps.model.MultiSelectModel
import com.ralratra.sdui.internal.comps.model.NavBarIconButtonModel
import com.ralratra.sdui.internal.comps.model.NavBarTextButtonModel
import com.ralratra.sdui.internal.comps.model.ParagraphInputModel
import com.ralratra.sdui.internal.comps.model.PermissionComponent
import com.ralratra.sdui.internal.comps.model.PhotoBatchComponent
import com.ralratra.sdui.internal.comps.model.PhotoUploadComponent
import com.ralratra.sdui.internal.comps.model.PickerComponent
import com.ralratra.sdui.internal.comps.model.ScannerComponent
import com.ralratra.sdui.internal.comps.model.ScrollComponent
import com.ralratra.sdui.internal.comps.model.SingleSelectComponent
import com.ralratra.sdui.internal.comps.model.SlideCtaComponent
import com.ralratra.sdui.internal.comps.model.StyledComponentModel
import com.ralratra.sdui.internal.comps.model.SubtitleSecondaryModel
import com.ralratra.sdui.internal.comps.model.SubtitleTextModel
import com.ralratra.sdui.internal.comps.model.TextComponent
import com.ralratra.sdui.internal.comps.model.TextInputComponent
import com.ralratra.sdui.internal.comps.model.VehiclePhotoComponent
import com.ralratra.sdui.internal.comps.style.AbstractStyle
import com.ralratra.sdui.internal.util.AppConfig
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.json.JsonMerger

/**
 * Registry of component types, their parameter defaults per flow, and flow analytics.
 */
object ComponentLibraryRegistry {

    // Storage for parameter defaults indexed by flow name and component name
    private val flowLibraries: HashMap<String, HashMap<String, JsonObject>> = HashMap()
    /**
     * Analytics JSON per flow name, written only by storeFlow; a flow whose library has no
     * analytics object keeps any entry from an earlier registration, or has none.
     */
    private val flowJsons: HashMap<String, JsonObject> = HashMap()

    /**
     * Key looked up inside each component and group entry; an entry without it is stored with an
     * empty defaults object.
     */
    const val PARAMETER_DEFAULTS_KEY = "parameterDefaults"

    /**
     * All operations live here but read and write the outer object's two maps, so registrations
     * from every caller share one state.
     */
    object ComponentLoader {

        /**
         * Registers an entire component library from a JSON object.
         *
         * Expected structure:
         * ```json
         * {
         *   "screenBackgroundColor": "#FFFFFF",
         *   "components": {
         *     "SummaryCell": { "parameterDefaults": { ... } },
         *     "PrimaryCta": { "parameterDefaults": { ... } }
         *   },
         *   "componentGroups": {
         *     "Body": { "parameterDefaults": { ... } },
         *     "Cta": { "parameterDefaults": { ... } }
         *   },
         *   "analytics": { ... }
         * }
         * ```
         *
         * @param componentLibraryJson The component library JSON object
         * @param flowName The flow the library belongs to
         */
        fun registerLibrary(componentLibraryJson: JsonObject, flowName: String = APP_FLOW) {
            // Store screen background color if present
            if (componentLibraryJson.has("screenBackgroundColor")) {
                // The value is used only when it is a primitive; an object, array or JSON null
                // leaves AppConfig.backgroundColor unchanged. The color is not keyed by flowName,
                // so the last library registered with this key sets it for all flows, with
                // "#FFFFFFFF" passed to the helper as the fallback.
                val bgColorElement = componentLibraryJson.get("screenBackgroundColor")
                if (bgColorElement is JsonPrimitive) {
                    val colorHex = bgColorElement.asString
                    val color = AppUtils.helpers.parseColorOrDefault(colorHex, "#FFFFFFFF")
                    AppConfig.backgroundColor = color
                }
            }

            // Store all component defaults
            val componentsJson = componentLibraryJson.get("components").asJsonObject
            // Both "components" and "componentGroups" must be present as objects: a missing key
            // gives null and a non-object fails asJsonObject, so the call throws after the
            // background color was already applied and, for a bad groups value, after the
            // components were stored.
            storeParameterDefaults(componentsJson, flowName)
            val componentGroupsJson = componentLibraryJson.get("componentGroups").asJsonObject
            // Groups go into the same per-flow map as components and are written after them, so a
            // group sharing a name with a component replaces its defaults; a library with "Cta"
            // under both components and componentGroups ends up holding the group's object.
            storeComponentGroups(componentGroupsJson, flowName)

            // Analytics are optional; anything other than an object under "analytics" is ignored.
            if (componentLibraryJson.get("analytics") != null && componentLibraryJson.get("analytics").isJsonObject) {
                val analyticsJson = componentLibraryJson.get("analytics").asJsonObject
                storeFlow(analyticsJson, flowName)
            }
        }

        /**
         * Store parameter defaults for all components from JSON.
         * Input is expected to be a JsonObject with "parameterDefaults".
         */
        private fun storeParameterDefaults(jsonObject: JsonObject, flowName: String) {
            // The flow's map is created on first use and reused afterwards, so registering a flow
            // again overwrites the names it repeats and keeps those it omits: a library with
            // SummaryCell and PrimaryCta followed by one with only PrimaryCta leaves both,
            // PrimaryCta taken from the second.
            var libraryForFlow = flowLibraries[flowName]
            if (libraryForFlow == null) {
                libraryForFlow = hashMapOf()
                flowLibraries[flowName] = libraryForFlow
            }
            jsonObject.keySet().forEach { componentName ->
                // Skip entries that are not objects
                if (!jsonObject.get(componentName).isJsonObject) return@forEach

                val componentJson = jsonObject.get(componentName).asJsonObject

                // A missing key gives the empty object, but a parameterDefaults value that is not
                // an object, JSON null included, makes asJsonObject throw, ending the loop with
                // earlier entries already stored.
                val defaults = componentJson.get(PARAMETER_DEFAULTS_KEY)?.asJsonObject
                    ?: JsonObject() // Default to an empty JsonObject if null

                // The object from the input JSON is stored by reference, so later edits to that
                // JSON show up in the registry.
                libraryForFlow[componentName] = defaults
            }
        }

        /**
         * Store parameter defaults for component groups from JSON.
         * Entries that are not objects are skipped.
         */
        private fun storeComponentGroups(jsonObject: JsonObject, flowName: String) {
            // Same steps as storeParameterDefaults, applied to the componentGroups object and
            // writing into the same per-flow map.
            var libraryForFlow = flowLibraries[flowName]
            if (libraryForFlow == null) {
                libraryForFlow = hashMapOf()
                flowLibraries[flowName] = libraryForFlow
            }
            jsonObject.keySet().forEach { componentName ->
                // Skip entries that are not objects
                if (!jsonObject.get(componentName).isJsonObject) return@forEach

                val componentJson = jsonObject.get(componentName).asJsonObject

                val defaults = componentJson.get(PARAMETER_DEFAULTS_KEY)?.asJsonObject
                    ?: JsonObject() // Default to an empty JsonObject if null

                libraryForFlow[componentName] = defaults
            }
        }

        /**
         * Store the analytics JSON of a flow.
         */
        private fun storeFlow(jsonObject: JsonObject, flowName: String) {
            flowJsons[flowName] = jsonObject
        }

        /**
         * Get the analytics of a flow. For flows other than the app flow, the flow's analytics
         * are merged over a copy of the app flow's analytics.
         */
        fun getFlowAnalytics(flowName: String): AnalyticsTracker {
            // An unregistered flow is treated as having an empty analytics object, for the app
            // flow and for others alike.
            val flowJson = flowJsons[flowName] ?: JsonObject()
            if (flowName == APP_FLOW) {
                return AppUtils.gson.fromJson(flowJson, AnalyticsTracker::class.java)
            }
            // The app JSON is deep-copied so whatever JsonMerger.merge writes into its first
            // argument goes to the copy, and the stored app analytics stay as registered for later
            // calls.
            val merged = (flowJsons[APP_FLOW] ?: JsonObject()).deepCopy()
            try {
                JsonMerger.merge(merged, flowJson)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Returning from finally means a failed merge is only printed, and the method
                // still parses merged in whatever state the merge left it.
                return AppUtils.gson.fromJson(merged, AnalyticsTracker::class.java)
            }
        }

        /**
         * Get parameter defaults for a component.
         *
         * @param type The name of the component
         * @return JsonObject containing the default parameters, or empty JsonObject if not found
         */
        fun getParameterDefaults(type: String, flowName: String): JsonObject {
            // Unlike createComponentWithDefaults, this reads any flow. A found object is the
            // registry's own instance, so edits to it persist for later lookups; a miss returns a
            // new empty object on each call.
            val libraryForFlow = flowLibraries[flowName] ?: hashMapOf()
            return libraryForFlow[type] ?: JsonObject()
        }

        /**
         * Create a component with its default parameters pre-applied.
         *
         * @param componentName The name of the component
         * @return A ComponentModel with defaults applied to the styleJson
         */
        fun createComponentWithDefaults(componentName: String?): ComponentModel<out AbstractStyle<*>, *> {
            // Reads only the local and app flows, whatever other flows were registered, and
            // attaches each library's defaults to the model separately rather than combining them.
            // Example: PrimaryCta registered only in app gets its app defaults and an empty local
            // object.
            val component = instantiateComponent(componentName)

            val localLibrary = flowLibraries[LOCAL_FLOW] ?: hashMapOf()
            // A null name matches no entry, since keys only come from JSON key sets, so both style
            // objects are empty; found objects are the registry's own instances, not copies.
            component.localLibraryStyleJsonObject = localLibrary[componentName] ?: JsonObject()
            val appLibrary = flowLibraries[APP_FLOW] ?: hashMapOf()
            component.appLibraryStyleJsonObject = appLibrary[componentName] ?: JsonObject()
            return component
        }

        /**
         * Instantiate a component object by name.
         */
        private fun instantiateComponent(componentName: String?): ComponentModel<out AbstractStyle<*>, *> {
            // Several names share one model class, such as the three CTA names all yielding
            // ButtonCtaModel, so the libraryName set below is the only record here of which name
            // was requested.
            val component: ComponentModel<out AbstractStyle<*>, *> = when (componentName) {
                COMPONENT_HEADER1,
                COMPONENT_HEADER2,
                COMPONENT_HEADER3,
                COMPONENT_ENDNOTE -> HeaderModel()

                COMPONENT_SUMMARY_CELL -> SubtitleTextModel()
                COMPONENT_SUMMARY_CELL_BUTTON -> SubtitleSecondaryModel()
                COMPONENT_TWO_COLUMNS_SUMMARY_CELL, COMPONENT_TWO_COLUMNS_SUMMARY_CELL_BUTTON -> ColumnsComponent()

                COMPONENT_TERTIARY_CTA,
                COMPONENT_SECONDARY_CTA,
                COMPONENT_PRIMARY_CTA -> ButtonCtaModel()

                COMPONENT_LOTTIE_HOLDER -> StyledComponentModel()
                COMPONENT_IMAGE_HOLDER -> ImageModel()
                COMPONENT_PICKER -> PickerComponent()
                COMPONENT_DATE_PICKER -> DatePickerModel()
                COMPONENT_MULTI_SELECT -> MultiSelectModel()
                COMPONENT_SINGLE_SELECT -> SingleSelectComponent()
                COMPONENT_PERMISSION_TOGGLE -> PermissionComponent()
                COMPONENT_ACTION_CONFIRMATION_POPUP -> ErrorComponent()
                COMPONENT_SLIDE_CTA -> SlideCtaComponent()
                COMPONENT_TEXT_INPUT -> TextInputComponent()
                COMPONENT_PARAGRAPH_INPUT -> ParagraphInputModel()
                COMPONENT_AUTOCOMPLETE -> AutocompleteModel()
                COMPONENT_ICON_AND_TEXT_BUTTON -> IconAndTextCtaModel()
                COMPONENT_AUDIO_RECORDING_UPLOAD -> AudioRecordingModel()
                COMPONENT_AUDIO_RECORDING_PREVIEW -> AudioRecorderComponent()

                COMPONENT_BARCODE_SCANNER -> ScrollComponent()
                COMPONENT_SCANNER -> ScannerComponent()
                COMPONENT_CAROUSEL -> CarsComponent()

                COMPONENT_PHOTO_BATCH_PREVIEW -> PhotoBatchComponent()
                COMPONENT_PHOTO_BATCH_UPLOAD -> PhotoUploadComponent()
                COMPONENT_PHOTO_VEHICLE_UPLOAD -> VehiclePhotoComponent()
                COMPONENT_NAV_BAR_ICON_BUTTON -> NavBarIconButtonModel()
                COMPONENT_NAV_BAR_TEXT_BUTTON -> NavBarTextButtonModel()

                COMPONENT_ADDRESS_PIN -> LocationComponent()
                COMPONENT_ADDRESS_PIN_PREVIEW -> TextComponent()

                // These three section names match the componentGroups entries a library can
                // define, such as "Body" and "Cta", so their group defaults reach a GridComponent
                // through createComponentWithDefaults.
                COMPONENT_NAV_BAR, COMPONENT_CTA, COMPONENT_BODY -> GridComponent()
                else -> AppUtils.helpers.createTextComponent("Unknown component")
            }
            // The component's libraryName is the type name, or empty when no type was given
            component.libraryName = componentName ?: ""
            // For an unrecognized name such as "Foo" the returned model is the helper's text
            // component with libraryName "Foo".
            return component
        }

        // =========================================================================
        // Component Names by Category
        // =========================================================================

        // Header Components
        private const val COMPONENT_HEADER1 = "Header1"
        private const val COMPONENT_HEADER2 = "Header2"
        private const val COMPONENT_HEADER3 = "Header3"

        // List Components
        private const val COMPONENT_SUMMARY_CELL = "SummaryCell"
        private const val COMPONENT_SUMMARY_CELL_BUTTON = "SummaryCellButton"
        private const val COMPONENT_TWO_COLUMNS_SUMMARY_CELL = "TwoColumnsSummaryCell"
        private const val COMPONENT_TWO_COLUMNS_SUMMARY_CELL_BUTTON = "TwoColumnsSummaryCellButton"

        // CTA Components
        private const val COMPONENT_TERTIARY_CTA = "TertiaryCta"
        private const val COMPONENT_SECONDARY_CTA  = "SecondaryCta"
        private const val COMPONENT_PRIMARY_CTA = "PrimaryCta"

        // Input Components
        private const val COMPONENT_TEXT_INPUT = "TextInput"
        private const val COMPONENT_PARAGRAPH_INPUT = "ParagraphInput"
        private const val COMPONENT_AUTOCOMPLETE = "Autocomplete"
        private const val COMPONENT_ICON_AND_TEXT_BUTTON = "IconAndTextButton"

        // Asset Image Components
        private const val COMPONENT_IMAGE_HOLDER = "ImageHolder"
        private const val COMPONENT_LOTTIE_HOLDER = "LottieHolder"

        // Toggle / Permission Components
        private const val COMPONENT_PERMISSION_TOGGLE  = "PermissionToggle"

        // Popup/Dialog Components
        private const val COMPONENT_ACTION_CONFIRMATION_POPUP  = "ActionConfirmationPopup"

        // Picker Components
        private const val COMPONENT_PICKER       = "Picker"
        private const val COMPONENT_DATE_PICKER  = "DatePicker"
        private const val COMPONENT_MULTI_SELECT = "MultiSelect"
        private const val COMPONENT_SINGLE_SELECT = "SingleSelect"

        // Slide to Activate
        private const val COMPONENT_SLIDE_CTA  = "SlideCta"

        // Ending Components
        private const val COMPONENT_ENDNOTE = "Endnote"

        // Carousel Components
        private const val COMPONENT_CAROUSEL = "Carousel"

        // Scanner Components
        const val COMPONENT_BARCODE_SCANNER = "BarcodeScanner"
        /**
         * Only BarcodeScanner, PhotoBatchPreview, PhotoBatchUpload and PhotoVehicleUpload are
         * public; the other names, Scanner included, are usable only inside ComponentLoader.
         */
        private const val COMPONENT_SCANNER = "Scanner"

        // Photo Components
        const val COMPONENT_PHOTO_BATCH_PREVIEW = "PhotoBatchPreview"
        const val COMPONENT_PHOTO_BATCH_UPLOAD = "PhotoBatchUpload"
        const val COMPONENT_PHOTO_VEHICLE_UPLOAD = "PhotoVehicleUpload"

        // Navigation Bar Components
        private const val COMPONENT_NAV_BAR_ICON_BUTTON = "NavBarIconButton"
        private const val COMPONENT_NAV_BAR_TEXT_BUTTON = "NavBarTextButton"

        // Location
        private const val COMPONENT_ADDRESS_PIN = "AddressPin"
        private const val COMPONENT_ADDRESS_PIN_PREVIEW = "AddressPinPreview"

        // Audio Recording Components
        private const val COMPONENT_AUDIO_RECORDING_PREVIEW = "AudioRecordingPreview"
        private const val COMPONENT_AUDIO_RECORDING_UPLOAD = "AudioRecordingUpload"

        // Main body sections
        private const val COMPONENT_NAV_BAR = "NavBar"
        private const val COMPONENT_BODY = "Body"
        /**
         * These values must equal the keys used in library JSON exactly, since both the map
         * lookups and the when branches compare strings case-sensitively.
         */
        private const val COMPONENT_CTA = "Cta"
    }
}
