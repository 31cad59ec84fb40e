package com.ralratra.sdui.internal.comps.model

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.comps.view.PCScannerGroupView

/**
 * The "Scanner" group: a BarcodeScanner row, and rows whose components the decoded barcode fills
 * as [scannerData] maps them.
 */
internal class ScannerComponent : GridComponent() {

    /** Built from the group's "barcodeDataToComponentMap" and "scannerComponentName". */
    var scannerData: ScanConfig? = null

    /** The lifecycle the group's observers follow (the screen's), once it is known. */
    private var groupLifecycle: Lifecycle? = null
    private val observers = ArrayList<LifecycleObserver>()

    /**
     * An observer (the scanner view) is added to the group's lifecycle; an owner that is not an
     * observer (the screen) provides that lifecycle to the observers added so far and later.
     */
    fun addLifecycleObserver(participant: LifecycleOwner) {
        if (participant is LifecycleObserver) {
            observers.add(participant)
            groupLifecycle?.addObserver(participant)
        } else {
            groupLifecycle = participant.lifecycle
            observers.forEach { participant.lifecycle.addObserver(it) }
        }
    }

    /**
     * The group's JSON carries the mapping either at its top level or in its "parameters".
     */
    override fun onJsonBound(jsonObject: JsonObject) {
        val source = if (jsonObject.has("barcodeDataToComponentMap")) jsonObject
        else jsonObject.get("parameters")?.takeIf { it.isJsonObject }?.asJsonObject ?: return
        val map = HashMap<String, String>()
        source.get("barcodeDataToComponentMap")?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.forEach {
            map[it.key] = it.value.asString
        }
        scannerData = ScanConfig(map, source.get("scannerComponentName")?.asString ?: "")
    }

    /** Adds the views of the row's components to [parent]. */
    fun buildRowView(row: ScreenModel.ScreenGroup.ComponentRow, group: ScreenModel.ScreenGroup, parent: ViewGroup) {
        for (component in row.components) {
            parent.addView(component.createView(parent.context) as View)
        }
    }

    override fun createView(context: Context): PCScannerGroupView {
        applyStyles()
        return PCScannerGroupView(context, this).apply {
            applyStyle(style)
        }
    }
}
