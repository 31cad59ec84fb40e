/*
 * Stores, per component identifier, ordered lists of pre-process and post-process triggers parsed
 * from a component's JSON, and runs them against the screen given at construction. Callers
 * register first through registerActions or the add methods, then check and run the lists with the
 * has and run methods. Both maps are filled by parseActions and read by the has, run and
 * executeActionsOfKind methods.
 */
package com.ralratra.sdui.internal.comps.cigger

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.cigger.action.ScreenAction
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.http.ComponentIdentifier
import com.ralratra.sdui.internal.util.AppUtils
import kotlinx.coroutines.CoroutineScope

class TriggerManager(val pactScreen: ScreenModel) {

    /**
     * Lookups in both maps depend on ComponentIdentifier equality, and parseActions replaces a
     * key's whole list rather than appending to it.
     */
    val preProcessActions = HashMap<ComponentIdentifier, List<TriggerModel>>()
    val postProcessActions = HashMap<ComponentIdentifier, List<TriggerModel>>()

    fun addPostProcessActions(componentIdentifier: ComponentIdentifier, jsonObject: JsonObject) {
        parseActions(jsonObject, componentIdentifier,ActionNames.POST_PROCESS_ACTION,  postProcessActions)
    }

    fun addPreProcessActions(componentIdentifier: ComponentIdentifier, jsonObject: JsonObject) {
        parseActions(jsonObject, componentIdentifier,ActionNames.PRE_PROCESS_ACTION,  preProcessActions)
    }

    /**
     * Each side only changes when its key is present, so JSON holding only postProcessAction keeps
     * the earlier pre-process triggers.
     */
    fun registerActions(componentIdentifier: ComponentIdentifier, jsonObject: JsonObject) {
        addPreProcessActions(componentIdentifier, jsonObject)
        addPostProcessActions(componentIdentifier, jsonObject)
    }

    fun parseActions(
        dataModel: JsonObject,
        componentIdentifier  : ComponentIdentifier,
        nodeName: String,
        actionPoolMap: HashMap<ComponentIdentifier, List<TriggerModel>>
    ) {
        // An absent or non-array node returns before the map is touched.
        if (!dataModel.has(nodeName)) {
            return
        }

        if (!dataModel[nodeName].isJsonArray){
            return
        }

        val actionsElement = dataModel[nodeName].asJsonArray
        val actions = ArrayList<TriggerModel>()

        // Non-object elements are dropped: [{...}, "x", {...}] stores two triggers, and [] stores
        // an empty list that the has methods report as false.
        for (arrayElement in actionsElement) {
            if(arrayElement.isJsonObject){
                val element = arrayElement.asJsonObject
                val triggerModel = parseTrigger(element)

                actions.add(triggerModel)
            }
        }

        actionPoolMap[componentIdentifier] = actions
    }

    /**
     * Actions run in list order, and the first result that isOk rejects is returned,
     * skipping the rest. No actions, or an empty list, gives "OK".
     */
    fun runPreProcessActions(componentIdentifier: ComponentIdentifier, coroutineScope: CoroutineScope) : String {
        val actions = preProcessActions[componentIdentifier]

        actions?.forEach {
            val result = it.execute(componentIdentifier, pactScreen,coroutineScope)
            if (!ScreenAction.isOk(result)) {
                return result
            }
        }
        return "OK"
    }

    fun hasPreProcessActions(componentIdentifier: ComponentIdentifier) : Boolean{
         val myPreActions = preProcessActions[componentIdentifier]

        // A component that was never registered and one with an empty list both give false.
        return (myPreActions?.size?:0) > 0
    }

    /**
     * Fields are filled by name from the JSON through the shared gson instance.
     */
    fun parseTrigger(element: JsonObject) : TriggerModel{
        val triggerModel =  AppUtils.gson.fromJson(element, TriggerModel::class.java)
        return triggerModel
    }

    /**
     * Applies the same stop-at-first-failure contract as runPreProcessActions to the post-process
     * list.
     */
    fun runPostProcessActions(componentIdentifier: ComponentIdentifier, coroutineScope: CoroutineScope) : String {
        val actions = postProcessActions[componentIdentifier]

        actions?.forEach {
            val result = it.execute(componentIdentifier, pactScreen, coroutineScope)
            if (!ScreenAction.isOk(result)) {
                return result
            }
        }

        return "OK"
    }

    fun hasPostProcessActions(componentIdentifier: ComponentIdentifier) : Boolean {
        val myPostActions = postProcessActions[componentIdentifier]
        return (myPostActions?.size?:0) > 0
    }

    /**
     * Only the pre-process list is searched. Each trigger whose kind matches exactly runs in
     * order, and the results are discarded, so one failure does not stop later matches.
     */
    fun executeActionsOfKind(
        componentIdentifier: ComponentIdentifier,
        kind: String,
        coroutineScope: CoroutineScope
    ) {
        val actions = preProcessActions[componentIdentifier]
        actions?.forEach {
            if (it.kind == kind) {
                it.execute(componentIdentifier, pactScreen, coroutineScope)
            }
        }
    }
}
