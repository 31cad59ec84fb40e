/*
 * JSON keys under which TriggerManager reads a component's pre-process and post-process trigger
 * arrays.
 */
package com.ralratra.sdui.internal.comps.cigger

//Trigger actions definitions
object ActionNames {
    const val PRE_PROCESS_ACTION = "preProcessAction"
    const val POST_PROCESS_ACTION = "postProcessAction"
}
