/*
 * Sends analytics for server-driven screens to Mixpanel through the shared nullable `mixpanel`
 * instance from the sdk package; every call on it uses a safe call, so nothing is sent while it is
 * null. setAppName, sendFlowInfo and setGroup set context that later events inherit. The three
 * view and action callbacks track events whose name comes from buildEventName and whose properties
 * come from buildProperties. performAnalytics accepts only models for the Mixpanel platform and
 * dispatches on the model's kind string to private handlers. Every public method that gets past
 * its early returns ends with a flush.
 */
package com.ralratra.sdui.internal.comps.anal.strategy

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ralratra.sdui.internal.comps.anal.AnalyticsMetadata
import com.ralratra.sdui.internal.comps.anal.AnalyticsModel
import com.ralratra.sdui.internal.comps.model.ComponentModel
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.http.ComponentIdentifier
import com.ralratra.sdui.internal.http.model.FlowInfo
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.sdk.mixpanel
import org.json.JSONObject

internal class MixpanelAnalyticsStrategy : AnalyticsStrategy {

    override fun setAppName(appName: String) {
        // Returns before building anything when Mixpanel is absent; the registered "App Name"
        // super property then rides along on every later tracked event until it is unregistered.
        if (mixpanel == null) { return }
        val jsonObject = JSONObject()
        jsonObject.put("App Name", appName)

        mixpanel?.registerSuperProperties(jsonObject)
        mixpanel?.flush()
    }

    override fun sendFlowInfo(flowInfo: FlowInfo) {
        if (mixpanel == null) { return }
        val jsonObject = JSONObject()
        // Registering the same three keys again on a later flow overwrites the earlier values, so
        // events always carry the most recent flow's version, id and name.
        jsonObject.put("Flow Version", flowInfo.version)
        jsonObject.put("Flow ID", flowInfo.id)
        jsonObject.put("Flow Name", flowInfo.name)

        mixpanel?.registerSuperProperties(jsonObject)
        mixpanel?.flush()
    }

    override fun onViewAppears(
        viewAnalyticsMetadata: AnalyticsMetadata,
        pactScreen: ScreenModel
    ) {
        // There is no null guard here, so properties are still built when Mixpanel is absent and
        // only the safe calls skip sending. A null component identifier means
        // prependComponentNameToEventName and the component-based property flags have no effect
        // for view events.
        val propertiesJSONObject = buildProperties(viewAnalyticsMetadata, pactScreen, null)
        val eventName = buildEventName(viewAnalyticsMetadata, pactScreen, null)
        mixpanel?.track(eventName, propertiesJSONObject)
        mixpanel?.flush()
    }

    override fun onViewDisappears(
        viewAnalyticsMetadata: AnalyticsMetadata,
        pactScreen: ScreenModel
    ) {
        // Built exactly like the appear event; the two are told apart only by the eventName and
        // properties the server puts in each metadata.
        val propertiesJSONObject = buildProperties(viewAnalyticsMetadata, pactScreen, null)
        val eventName = buildEventName(viewAnalyticsMetadata, pactScreen, null)
        mixpanel?.track(eventName, propertiesJSONObject)
        mixpanel?.flush()
    }

    override fun onActionTriggered(
        actionAnalyticsMetadata: AnalyticsMetadata,
        pactScreen: ScreenModel,
        componentIdentifier: ComponentIdentifier
    ) {
        // Passing the identifier lets the component name prefix, component name, group name, kind,
        // payload and parameter-driven properties be resolved against this screen's component.
        val propertiesJSONObject = buildProperties(actionAnalyticsMetadata, pactScreen, componentIdentifier)
        val eventName = buildEventName(actionAnalyticsMetadata, pactScreen, componentIdentifier)
        mixpanel?.track(eventName, propertiesJSONObject)
        mixpanel?.flush()
    }

    override fun setGroup(groupKey: String, groupId: String) {
        if (mixpanel == null) { return }
        mixpanel?.setGroup(groupKey, groupId)
        mixpanel?.flush()
    }

    override fun performAnalytics(
        analyticsModel: AnalyticsModel,
        pactScreen: ScreenModel,
        componentIdentifier: ComponentIdentifier?
    ) {
        if (mixpanel == null) { return }
        // The platform match is exact and case-sensitive; models for any other platform return
        // without a flush.
        if (analyticsModel.platform != "MixPanel") { return }

        // An unmatched kind runs no handler but still reaches the flush. View and Action variants
        // differ: ViewSetIdentity and ViewSetProfileProperties use only a literal identity,
        // ViewSetAlias falls back to the traversal id, and the Action variants fall back to a
        // value read from a component.
        when (analyticsModel.kind) {
            "ViewSetProfileProperties" -> {setProfileProperties(analyticsModel, pactScreen)}
            "ActionSetProfileProperties" -> {setActionProfileProperties(analyticsModel, pactScreen, componentIdentifier)}
            "ViewSetIdentity" -> {identify(analyticsModel)}
            "ViewSetAlias" -> {setAlias(analyticsModel, pactScreen)}
            "ActionSetAlias" -> {applyAlias(analyticsModel, pactScreen)}
            "ViewAnalyticsEvent" -> {trackViewEvent(analyticsModel, pactScreen)}
            "ActionAnalyticsEvent" -> {trackActionEvent(analyticsModel, pactScreen, componentIdentifier)}
            "ViewSetSuperProperties" -> {registerViewSuperProperties(analyticsModel, pactScreen, componentIdentifier)}
            "ActionSetSuperProperties" -> {registerSuperProperties(analyticsModel, pactScreen, componentIdentifier)}
            "ViewUnsetSuperProperties" -> {unregisterSuperProperties(analyticsModel)}
            "ActionSetIdentity" -> {identifyUser(analyticsModel, pactScreen)}
            "ActionUnsetSuperProperties" -> {unregisterActionSuperProperties(analyticsModel)}
        }
        mixpanel?.flush()
    }

    // handlers for the analytics kinds dispatched by performAnalytics
    private fun trackViewEvent(analyticsModel: AnalyticsModel, pactScreen: ScreenModel) {
        // The `return` inside this inline let leaves trackViewEvent itself. The event is tracked
        // only when properties is a JSON object and eventName is set. Only static properties are
        // sent, and with no component identifier only the view-name prefix can apply, e.g.
        // "Opened" on screen "Home" with that flag becomes "HomeOpened".
        analyticsModel.metadata?.let { metadata ->
            if (metadata.properties == null) { return }
            if (metadata.properties!!.isJsonObject &&
                metadata.eventName != null) {
                val propertiesJSONObject = JSONObject()
                addStaticProperties(metadata, propertiesJSONObject, pactScreen)
                val eventName = buildEventName(metadata, pactScreen, null)
                mixpanel?.track(eventName, propertiesJSONObject)
            }
        }
    }

    /**
     * Precedence is a literal alias first, then a value read from a component. Either one is
     * linked to Mixpanel's current distinct id.
     */
    private fun applyAlias(analyticsModel: AnalyticsModel, pactScreen: ScreenModel) {
        if (analyticsModel.metadata == null) { return }
        analyticsModel.metadata?.let { metadata ->
            // primitive > data field driven > assigned
            if (!metadata.alias.isNullOrEmpty()) {
                // Returning here keeps the data-field lookup from issuing a second alias call.
                mixpanel?.alias(metadata.alias, mixpanel?.distinctId)
                return
            }

            // The JSON object names a component on this screen; only a ValueComponent supplies an
            // alias, and any other kind or a missing component is ignored.
            metadata.dataFieldDrivenAlias?.let { dataFieldDrivenAlias ->
                if (dataFieldDrivenAlias.isJsonObject) {
                    resolveComponent(dataFieldDrivenAlias, pactScreen)?.let { component ->
                        if (component is ValueComponent<*>) {
                            var aliasName = component.value
                            if (aliasName != null) {
                                // Unwrapping with asString matters because toString on a Gson
                                // JsonPrimitive string keeps its JSON quotes, so "abc" would
                                // otherwise be sent as "\"abc\"".
                                if (aliasName is JsonPrimitive) {
                                    aliasName = aliasName.asString
                                }
                                // An empty value is skipped; non-primitive values are sent as
                                // their toString text.
                                if (aliasName.toString().isNotEmpty()) {
                                    mixpanel?.alias(aliasName.toString(), mixpanel?.distinctId)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Identifies the people profile only from a literal identity, then sets the static properties
     * even when no identity was given or the object is empty.
     */
    private fun setProfileProperties(analyticsModel: AnalyticsModel, pactScreen: ScreenModel) {
        if (analyticsModel.metadata == null) { return }
        analyticsModel.metadata?.let { metadata ->
            // primitive > assigned
            if (!metadata.identity.isNullOrEmpty()) {
                mixpanel?.people?.identify(metadata.identity)
            }

            val mixpanelJSONObject = JSONObject()
            addStaticProperties(metadata, mixpanelJSONObject, pactScreen)

            mixpanel?.people?.set(mixpanelJSONObject)
        }
    }

    private fun setActionProfileProperties(analyticsModel: AnalyticsModel, pactScreen: ScreenModel, componentIdentifier: ComponentIdentifier?) {
        if (analyticsModel.metadata == null) { return }
        analyticsModel.metadata?.let { metadata ->
            // primitive > data field driven > assigned
            if (!metadata.identity.isNullOrEmpty()) {
                mixpanel?.people?.identify(metadata.identity)
            } else {
                // Falls back to the component-driven identity, passing people.identify as the
                // callback so the resolved value updates the profile identity.
                resolveIdentity(metadata, pactScreen) { mixpanel?.people?.identify(it) }
            }

            val mixpanelJSONObject = JSONObject()
            // Data-driven properties are written first and static ones second, so a key present in
            // both keeps the static value; e.g. both defining "plan" sends the static "plan".
            addDataDrivenProperties(metadata, pactScreen, mixpanelJSONObject)
            addStaticProperties(metadata, mixpanelJSONObject, pactScreen, componentIdentifier)

            mixpanel?.people?.set(mixpanelJSONObject)
        }
    }

    /**
     * A literal alias wins; otherwise the screen's traversal id is used only when
     * setFlowTraversalIdAsAlias is exactly true, and a null or false flag makes no call.
     */
    private fun setAlias(analyticsModel: AnalyticsModel, pactScreen: ScreenModel) {
        if (analyticsModel.metadata == null) { return }
        analyticsModel.metadata?.let {metadata ->
            if (!metadata.alias.isNullOrEmpty()) {
                mixpanel?.alias(metadata.alias, mixpanel?.distinctId)
            } else if (metadata.setFlowTraversalIdAsAlias == true) {
                mixpanel?.alias(pactScreen.traversalId, mixpanel?.distinctId)
            }
        }
    }

    /**
     * Uses only a literal, non-empty identity and never reads component values, unlike
     * identifyUser.
     */
    private fun identify(analyticsModel: AnalyticsModel) {
        if (analyticsModel.metadata == null) { return }
        analyticsModel.metadata?.let { metadata ->
            if (!metadata.identity.isNullOrEmpty()) {
                mixpanel?.identify(metadata.identity)
            }
        }
    }

    /**
     * Same precedence as setActionProfileProperties, but identifies the event-tracking user
     * through mixpanel.identify rather than the people profile.
     */
    private fun identifyUser(analyticsModel: AnalyticsModel, pactScreen: ScreenModel) {
        if (analyticsModel.metadata == null) { return }
        analyticsModel.metadata?.let { metadata ->
            // primitive > data field driven > assigned
            if (!metadata.identity.isNullOrEmpty()) {
                mixpanel?.identify(metadata.identity)
            } else {
                resolveIdentity(metadata, pactScreen) { mixpanel?.identify(it) }
            }
        }
    }

    /**
     * Unlike trackViewEvent, this sends the full property set from buildProperties and lets the
     * component identifier drive the name prefix and component properties.
     */
    private fun trackActionEvent(
        analyticsModel: AnalyticsModel,
        pactScreen: ScreenModel,
        componentIdentifier: ComponentIdentifier?
    ) {
        val propertiesJSONObject = buildProperties(analyticsModel.metadata, pactScreen, componentIdentifier)
        val eventName: String? = buildEventName(analyticsModel.metadata, pactScreen, componentIdentifier)
        mixpanel?.track(eventName, propertiesJSONObject)
    }

    /**
     * Builds the same property set an action event would carry and registers it, so matching keys
     * overwrite existing super properties.
     */
    private fun registerSuperProperties(analyticsModel: AnalyticsModel, pactScreen: ScreenModel, componentIdentifier: ComponentIdentifier?) {
        val propertiesJSONObject = buildProperties(analyticsModel.metadata, pactScreen, componentIdentifier)
        mixpanel?.registerSuperProperties(propertiesJSONObject)
    }

    /**
     * Registers the full buildProperties result, so with a null identifier the component-based
     * helpers add empty names or nothing.
     */
    private fun registerViewSuperProperties(analyticsModel: AnalyticsModel, pactScreen: ScreenModel, componentIdentifier: ComponentIdentifier?) {
        val propertiesJSONObject = buildProperties(analyticsModel.metadata, pactScreen, componentIdentifier)
        mixpanel?.registerSuperProperties(propertiesJSONObject)
    }

    /**
     * Expects properties to be a JSON array of super property names; a JSON object or any other
     * shape removes nothing.
     */
    private fun unregisterSuperProperties(analyticsModel: AnalyticsModel) {
        if (analyticsModel.metadata == null || analyticsModel.metadata!!.properties == null) { return }
        analyticsModel.metadata!!.properties!!.let {
            if (it.isJsonArray) {
                // Each primitive element is removed by its string form, e.g. ["Flow ID", 3]
                // removes "Flow ID" and "3"; nested arrays and objects are skipped.
                it.asJsonArray.forEach { element ->
                    if (element.isJsonPrimitive) {
                        mixpanel?.unregisterSuperProperty(element.asString)
                    }
                }
            }
        }
    }

    /**
     * Handles ActionUnsetSuperProperties with the same rule as the View variant: an array of
     * names, with only primitive entries acted on.
     */
    private fun unregisterActionSuperProperties(analyticsModel: AnalyticsModel) {
        if (analyticsModel.metadata == null || analyticsModel.metadata!!.properties == null) { return }
        analyticsModel.metadata!!.properties!!.let {
            if (it.isJsonArray) {
                it.asJsonArray.forEach { element ->
                    if (element.isJsonPrimitive) {
                        mixpanel?.unregisterSuperProperty(element.asString)
                    }
                }
            }
        }
    }

    // helpers driven by the flags in AnalyticsMetadata

    // the following builds events
    private fun buildEventName(analyticsMetadata: AnalyticsMetadata?,
                               pactScreen: ScreenModel,
                               componentIdentifier: ComponentIdentifier?
    ): String? {
        // A null metadata gives a null event name, which the callers pass straight to track.
        if (analyticsMetadata == null) { return null }

        // A null eventName stays null when no prefix flag is set, but becomes the text "null"
        // after a prefix is prepended, e.g. "Homenull".
        var eventNameToBuild = analyticsMetadata.eventName

        // The component prefix is applied first and the view prefix outside it, e.g. "Tapped",
        // component "Submit", screen "Checkout" with both flags gives "CheckoutSubmitTapped".
        if (analyticsMetadata.prependComponentNameToEventName == true) {
            // Without an identifier the component prefix is silently skipped even when its flag is
            // true.
            componentIdentifier?.let {
                eventNameToBuild = "${componentIdentifier.componentName}$eventNameToBuild"
            }
        }

        if (analyticsMetadata.prependViewNameToEventName == true) {
            eventNameToBuild = pactScreen.name + eventNameToBuild
        }

        return eventNameToBuild
    }

    // the following builds properties
    private fun buildProperties(analyticsMetadata: AnalyticsMetadata?,
                                pactScreen: ScreenModel,
                                componentIdentifier: ComponentIdentifier?): JSONObject {

        // All helpers write into this one object in a fixed order, and put overwrites an existing
        // key, so later steps win: view identifier, payload, group name, component name, kind,
        // static, parameter-driven, then data-driven values.
        val propertiesJSONObject = JSONObject()

        // View Properties

        addViewIdentifier(analyticsMetadata, pactScreen, propertiesJSONObject)

        // Component Properties

        addPayloadProperties(analyticsMetadata, pactScreen, componentIdentifier, propertiesJSONObject)
        addComponentGroupNameIfEnabled(analyticsMetadata, propertiesJSONObject, componentIdentifier)
        addComponentNameIfEnabled(analyticsMetadata, propertiesJSONObject, componentIdentifier)
        addComponentKind(analyticsMetadata, pactScreen, propertiesJSONObject, componentIdentifier)

        addStaticProperties(analyticsMetadata, propertiesJSONObject, pactScreen, componentIdentifier)
        addParameterDrivenProperties(analyticsMetadata, pactScreen, componentIdentifier, propertiesJSONObject)
        addDataDrivenProperties(analyticsMetadata, pactScreen, propertiesJSONObject)

        return propertiesJSONObject
    }

    private fun addPayloadProperties(
        analyticsMetadata: AnalyticsMetadata?,
        pactScreen: ScreenModel,
        componentIdentifier: ComponentIdentifier?,
        superPropertiesJsonObject: JSONObject
    ) {
        analyticsMetadata?.let {
            if (analyticsMetadata.addPayloadToProperties == true) {
                // A missing identifier is looked up with empty group and component names instead
                // of skipping the lookup.
                val componentGroupName = componentIdentifier?.componentGroupName ?: ""
                val componentName = componentIdentifier?.componentName ?: ""
                pactScreen.findComponent(componentGroupName, componentName)?.also { component ->
                    val finalStyleJson = component.styleJson
                    if (finalStyleJson != null) {
                        // Every top-level key of the component's styleJson is copied and
                        // overwrites any value already under that key.
                        for (key in finalStyleJson.keySet()) {
                            superPropertiesJsonObject.put(key, finalStyleJson.get(key))
                        }
                    }
                }
            }
        }
    }

    private fun addComponentNameIfEnabled(analyticsMetadata: AnalyticsMetadata?,
                                          superPropertiesJsonObject: JSONObject,
                                          componentIdentifier: ComponentIdentifier?
    ) {
        analyticsMetadata?.let {
            if (analyticsMetadata.addComponentNameToProperties == true) {
                putComponentName(superPropertiesJsonObject, componentIdentifier)
            }
        }
    }

    private fun putComponentName(
        propertiesJSONObject: JSONObject,
        componentIdentifier: ComponentIdentifier?
    ) {
        // The key is written even without an identifier, holding an empty string.
        val componentName: String = componentIdentifier?.componentName ?: ""
        propertiesJSONObject.put("componentName", componentName)
    }

    private fun addComponentGroupNameIfEnabled(
        analyticsMetadata: AnalyticsMetadata?,
        superPropertiesJsonObject: JSONObject,
        componentIdentifier: ComponentIdentifier?
    ) {
        analyticsMetadata?.let {
            if (analyticsMetadata.addComponentGroupNameToProperties == true) {
                putComponentGroupName(superPropertiesJsonObject, componentIdentifier)
            }
        }
    }

    private fun putComponentGroupName(
        propertiesJSONObject: JSONObject,
        componentIdentifier: ComponentIdentifier?
    ) {
        // As with componentName, the key is always written once the flag is true, with an empty
        // string when there is no identifier.
        val componentGroupName = componentIdentifier?.componentGroupName ?: ""
        propertiesJSONObject.put("componentGroupName", componentGroupName)
    }

    private fun addComponentKind(essentialMetadata: AnalyticsMetadata?,
                                 pactScreen: ScreenModel,
                                 superPropertiesJsonObject: JSONObject,
                                 componentIdentifier: ComponentIdentifier?
    ) {
        // The kind is added only when its flag is exactly true and an identifier exists; if no
        // component matches, no "kind" key is written.
        if (essentialMetadata?.addComponentKindToProperties != true || componentIdentifier == null) { return }
        pactScreen.findComponent(
            componentIdentifier.componentGroupName,
            componentIdentifier.componentName
        )?.also {
                // The value stored under "kind" is the component's libraryName.
                component -> putKind(superPropertiesJsonObject, component.libraryName)
        }
    }

    private fun putKind(propertiesJSONObject: JSONObject, componentKind: String) {
        propertiesJSONObject.put(
            "kind",
            componentKind
        )
    }

    /**
     * Primitive values are stored as strings, e.g. 3 becomes "3" and true becomes "true"; arrays
     * and objects are stored as the Gson elements themselves.
     */
    private fun addStaticProperties(
        analyticsMetadata: AnalyticsMetadata?,
        superPropertiesJsonObject: JSONObject,
        pactScreen: ScreenModel,
        componentIdentifier: ComponentIdentifier? = null
    ) {
        analyticsMetadata?.let { metadata ->
            if (metadata.properties != null && metadata.properties!!.isJsonObject) {
                val properties = metadata.properties!!.asJsonObject
                properties.keySet().forEach { key ->
                    superPropertiesJsonObject.put(
                        key,
                        if (properties.get(key).isJsonPrimitive) properties.get(key).asString else properties.get(
                            key
                        )
                    )
                }
            }
        }
    }

    private fun addParameterDrivenProperties(
        analyticsMetadata: AnalyticsMetadata?,
        pactScreen: ScreenModel,
        componentIdentifier: ComponentIdentifier?,
        superPropertiesJsonObject: JSONObject
    ) {
        // Missing metadata or a missing parameterDrivenProperties ends the step without changes; a
        // value that is not a JSON object is ignored.
        val metadata = analyticsMetadata ?: return
        val parameterDrivenProperties = metadata.parameterDrivenProperties ?: return
        if (parameterDrivenProperties.isJsonObject) {
            for ((propertyName, propertyValue) in parameterDrivenProperties.asJsonObject.entrySet()) {
                // Only primitive values can name a style key, so nested objects and arrays are
                // skipped.
                if (propertyValue !is JsonPrimitive) continue
                val propertyValueAsString = propertyValue.asString
                val component = if (componentIdentifier != null) {
                    pactScreen.findComponent(
                        componentIdentifier.componentGroupName,
                        componentIdentifier.componentName
                    )
                } else {
                    null
                }
                // Each property value names a key in the component's screenStyleJsonObject. For example,
                // {"buttonColor": "color"} stores screenStyleJsonObject["color"] under "buttonColor". With
                // no identifier, no component or no such key, the property is set to an empty
                // string.
                val propertyValueToBeUsedUnzipped = if (component != null && component.screenStyleJsonObject.get(propertyValueAsString) != null) {
                    // A primitive style value is stored as a string, anything else as the Gson
                    // element itself.
                    if (component.screenStyleJsonObject.get(propertyValueAsString)?.isJsonPrimitive == true) {
                        component.screenStyleJsonObject.get(propertyValueAsString)?.asString
                    } else {
                        component.screenStyleJsonObject.get(propertyValueAsString)
                    }
                } else {
                    ""
                }
                superPropertiesJsonObject.put(propertyName, propertyValueToBeUsedUnzipped)
            }
        }
    }

    /**
     * Pages get "pageName"; other screens get "sectionName" plus "stepName", where the step name
     * is the screen's own name, e.g. step "Address" in section "Checkout".
     */
    private fun addViewIdentifier(analyticsMetadata: AnalyticsMetadata?, pactScreen: ScreenModel, superPropertiesJsonObject: JSONObject) {
        analyticsMetadata?.let {metadata ->
            if (metadata.addViewIdentifierToProperties == true) {
                if (pactScreen.isPage) {
                    putPageName(superPropertiesJsonObject, pactScreen)
                } else {
                    putSectionName(superPropertiesJsonObject, pactScreen)
                    putStepName(superPropertiesJsonObject, pactScreen)
                }
            }
        }

    }

    private fun putPageName(propertiesJSONObject: JSONObject, pactScreen: ScreenModel) {
        propertiesJSONObject.put("pageName", pactScreen.name)
    }

    private fun putSectionName(
        propertiesJSONObject: JSONObject,
        pactScreen: ScreenModel
    ) {
        propertiesJSONObject.put("sectionName", pactScreen.sectionName)
    }

    private fun putStepName(
        propertiesJSONObject: JSONObject,
        pactScreen: ScreenModel
    ) {
        propertiesJSONObject.put("stepName", pactScreen.name)
    }

    private fun addDataDrivenProperties(
        analyticsMetadata: AnalyticsMetadata?,
        pactScreen: ScreenModel,
        superPropertiesJsonObject: JSONObject
    ) {
        val metadata = analyticsMetadata ?: return
        // Each entry maps a property name to a JSON object identifying a component; non-object
        // entries are skipped.
        val dataFieldDrivenProperties = metadata.dataFieldDrivenProperties ?: return
        if (dataFieldDrivenProperties.isJsonObject) {
            val dataFieldDrivenPropertiesJsonObject = dataFieldDrivenProperties.asJsonObject
            for (propertyName in dataFieldDrivenPropertiesJsonObject.keySet()) {
                if (!dataFieldDrivenPropertiesJsonObject.get(propertyName).isJsonObject) { continue }
                val component: ComponentModel<*, *>? = resolveComponent(dataFieldDrivenPropertiesJsonObject.get(propertyName).asJsonObject, pactScreen)
                // Only ValueComponent results contribute; other component types and missing
                // components leave the property untouched.
                if (component is ValueComponent<*>) {
                    var propertyToAdd = component.value
                    // Unwrapped so string values are stored without their JSON quotes.
                    if (propertyToAdd is JsonPrimitive) {
                        propertyToAdd = propertyToAdd.asString
                    }
                    // With org.json, putting a null value removes the key, so a component whose
                    // value is null erases any value already stored under that name.
                    superPropertiesJsonObject.put(propertyName, propertyToAdd)
                }
            }
        }
    }

    // helper for when an identity has to be resolved given a metadata and a screen
    // set either mixpanel?.people?.identify or mixpanel?.identify as lambda
    private fun resolveIdentity(metadata: AnalyticsMetadata, pactScreen: ScreenModel,
                                setIdentifyIfPresent: (name: String) -> Unit) {
        // The callback runs only when the identity object resolves to a ValueComponent whose value
        // is non-null and whose text is non-empty; in every other case no identify call is made.
        metadata.dataFieldDrivenIdentity?.let { dataFieldDrivenIdentity ->
            if (dataFieldDrivenIdentity.isJsonObject) {
                resolveComponent(dataFieldDrivenIdentity, pactScreen)?.let { component ->
                    if (component is ValueComponent<*>) {
                        var value = component.value
                        if (value != null) {
                            if (value is JsonPrimitive) {
                                // Unwrapping a primitive avoids the quoted JSON text that toString
                                // would give for a string.
                                value = value.asString
                            }
                            if (value.toString().isNotEmpty()) {
                                setIdentifyIfPresent(value.toString())
                            }
                        }
                    }
                }
            }
        }
    }

    private fun resolveComponent(
        componentIdentifierJsonObject: JsonObject,
        pactScreen: ScreenModel
    ): ComponentModel<*, *>? {
        // Gson fills a ComponentIdentifier from the object's keys, and its group and component
        // names are then used to search the current screen.
        val componentIdentifier = AppUtils.gson.fromJson(componentIdentifierJsonObject, ComponentIdentifier::class.java)
        return pactScreen.findComponent(componentIdentifier.componentGroupName, componentIdentifier.componentName)
    }

}
