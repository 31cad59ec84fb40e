/*
 * Optional metadata for one analytics action, parsed from JSON. It holds an event name, plain or
 * data-field-driven identity and alias values, property payloads, and nullable flags about adding
 * screen or component details to the properties or putting names in front of the event name.
 */
package com.ralratra.sdui.internal.comps.anal

import com.google.gson.JsonElement
import com.google.gson.JsonObject

data class AnalyticsMetadata(
    val addComponentGroupNameToProperties: Boolean?,
    val addComponentNameToProperties: Boolean?,
    val addPayloadToProperties: Boolean?,
    val addViewIdentifierToProperties: Boolean?,
    val alias: String?,
    val dataFieldDrivenAlias: JsonObject?,
    val dataFieldDrivenIdentity: JsonObject?,
    val dataFieldDrivenProperties: JsonObject?,
    val eventName: String?,
    val identity: String?,
    val properties: JsonElement?,
    val parameterDrivenProperties: JsonElement?,
    val setFlowTraversalIdAsAlias: Boolean?,
    val addComponentKindToProperties: Boolean?,
    val prependViewNameToEventName: Boolean?,
    val prependComponentNameToEventName: Boolean?
)
